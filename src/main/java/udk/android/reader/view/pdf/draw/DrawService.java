/*
 * Starts and ends a drawing session over a PDFView by inserting a DrawViewSpec view among its
 * children and removing it again. Confirming returns the drawn bitmap, while cancelling discards
 * it.
 */
package udk.android.reader.view.pdf.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;

import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.menu.AdvancedToolbar;
import udk.android.util.LogUtil;

public class DrawService {
	private PDFView pdfView;
	private DrawViewSpec drawViewSpec;

	public DrawService(PDFView pdfView) {
		this.pdfView = pdfView;
	}

	public DrawViewSpec getDrawViewSpec() {
		return drawViewSpec;
	}

	public boolean isDrawingNow() {
		// Checks the actual children rather than the stored drawViewSpec, so it reports any
		// drawing view present.
		for (int i = pdfView.getChildCount() - 1; i >= 0; i--) {
			View childView = pdfView.getChildAt(i);

			if (childView instanceof DrawViewSpec) {
				return true;
			}
		}

		return false;
	}

	public void uiEndCancel() {
		if (drawViewSpec == null) {
			return;
		}

		drawViewSpec.endCancel();

		// The view may already be detached, so it is removed only if it is still a child.
		if (pdfView.indexOfChild((View) drawViewSpec) >= 0) {
			pdfView.removeView((View) drawViewSpec);
		}
	}

	public Bitmap uiEndConfirm() {
		if (drawViewSpec == null) {
			return null;
		}

		Bitmap bitmap = drawViewSpec.endConfirm();

		if (pdfView.indexOfChild((View) drawViewSpec) >= 0) {
			pdfView.removeView((View) drawViewSpec);
		}

		return bitmap;
	}

	public boolean uiStart(Class<?> drawViewClass) {
		// Ends any earlier session, so the previous drawing view is removed before a new one is
		// added.
		uiEndCancel();

		try {
			// drawViewClass needs a public constructor taking a Context and must be both a View
			// and a DrawViewSpec. Otherwise the exception is logged and false is returned.
			Constructor<?> c = drawViewClass.getConstructor(new Class[] { Context.class });
			DrawViewSpec spec = (DrawViewSpec) c.newInstance(new Object[] { pdfView.getContext() });

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;

			// the drawing view goes right below the toolbar
			for (int i = 0; i < pdfView.getChildCount(); i++) {
				View child = pdfView.getChildAt(i);

				if (child instanceof AdvancedToolbar) {
					pdfView.addView((View) spec, i, lp);
					drawViewSpec = spec;
					return true;
				}
			}

			// Without an AdvancedToolbar child, nothing is added and drawViewSpec keeps its
			// previous value.
			return false;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		}
	}

}

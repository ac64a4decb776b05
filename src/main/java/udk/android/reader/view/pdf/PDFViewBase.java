/*
 * Declares, as an abstract RelativeLayout with the two standard view constructors, the
 * package-private operations a PDF page view must supply: recycling, zoom and scale, page and
 * image bounds, render switching, refresh and readiness.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

abstract class PDFViewBase extends RelativeLayout {

	public PDFViewBase(Context context) {
		super(context);
	}

	public PDFViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	abstract void recycle();
	
	abstract void setZoom(float zoom);
	
	abstract void setPageBounds(int pageWidth, int pageHeight, int imageWidth, int imageHeight);

	abstract void setRenderEnabled(boolean render);
	
	abstract void refresh();

	abstract void setScale(float scale);
	
	abstract boolean isReady();

	abstract float getZoom();
}

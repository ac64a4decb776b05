/*
 * A transparent, non-cancelable dialog centred horizontally that shows a single image and starts
 * its animation when shown. setSpinnerResource must be called before show, because show reads the
 * ImageView that setSpinnerResource creates.
 */
package com.garvirio.crema.module.ui.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavolio.ebook.einkstore.R;

public class ProgressDialog2 extends Dialog {
	
	private ImageView spinner;

	public ProgressDialog2(Context context) {
		super(context, R.style.TransparentProgressDialog);
		WindowManager.LayoutParams wlmp = getWindow().getAttributes();
		wlmp.gravity = Gravity.CENTER_HORIZONTAL;
		getWindow().setAttributes(wlmp);
		setTitle(null);
		// Back presses and outside touches cannot dismiss it; callers must dismiss it themselves.
		setCancelable(false);
		setOnCancelListener(null);
	}

	/**
	 * Each call adds another layout to the dialog, and the field then points only to the newest
	 * image.
	 */
	public void setSpinnerResource(int resid) {
		LinearLayout layout = new LinearLayout(getContext());
		spinner = new ImageView(getContext());
		spinner.setImageResource(resid);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(spinner, lp);
		addContentView(layout, lp);
	}

	@Override
	public void show() {
		super.show();
		Drawable drawable = spinner.getDrawable();
		// Only Animatable drawables, such as an animation-list, are started, and only after the
		// dialog is shown.
		if (drawable instanceof Animatable) {
			((Animatable) drawable).start();
		}
	}

}

/*
 * Shows a menu dialog anchored beside a given view. show(View) stores the anchor, and
 * onWindowFocusChanged then moves the window so that its right edge meets the anchor's left edge
 * and its bottom lines up with the anchor's bottom. Tapping any of the eight menu entries only
 * closes the dialog.
 */
package com.quavolio.ebook.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavolio.ebook.einkstore.R;

public class DialogMenu extends Dialog implements View.OnClickListener {

	LinearLayout llDialog;
	/**
	 * Anchor view set by show(View); onWindowFocusChanged reads it, so the dialog has to be opened
	 * through show(View) and not plain show().
	 */
	View mVeiw;

	public DialogMenu(Context context) {
		super(context, R.style.DialogMenu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_control_dialog_menu);

		llDialog = (LinearLayout) findViewById(R.id.ll_dialog);

		TextView tvMain = (TextView) findViewById(R.id.tv_main);
		TextView tvSetting = (TextView) findViewById(R.id.tv_setting);
		TextView tvSearch = (TextView) findViewById(R.id.tv_search);
		TextView tvBest = (TextView) findViewById(R.id.tv_best);
		TextView tvNew = (TextView) findViewById(R.id.tv_new);
		TextView tvCategory = (TextView) findViewById(R.id.tv_category);
		TextView tvEvent = (TextView) findViewById(R.id.tv_event);
		TextView tvRomance = (TextView) findViewById(R.id.tv_romance);

		tvMain.setOnClickListener(this);
		tvSetting.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		tvBest.setOnClickListener(this);
		tvNew.setOnClickListener(this);
		tvCategory.setOnClickListener(this);
		tvEvent.setOnClickListener(this);
		tvRomance.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The same handler serves every menu entry, so a tap on any of them just closes the menu.
		dismiss();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		Rect viewRect = new Rect();
		mVeiw.getGlobalVisibleRect(viewRect);

		Rect displayRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRect);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// For example, an anchor whose left edge is at 500 and a 200-pixel-wide menu give x = 300,
		// which puts the menu directly to the left of the anchor.
		layoutParams.x = viewRect.left - llDialog.getWidth();
		// The anchor's bottom is made relative to the top of the visible frame (below the status
		// bar), and the menu height is subtracted so the bottoms line up.
		layoutParams.y = (viewRect.bottom - displayRect.top) - llDialog.getHeight();
		getWindow().setAttributes(layoutParams);
	}

	public void show(View v) {
		mVeiw = v;
		super.show();
	}
}

package com.garvirio.crema.lunar.ui.sidemenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavolio.ebook.einkstore.R;

/**
 * Slide-out menu: prepare() takes a picture of the calling screen's content view; the menu
 * activity then shows that picture over its menu (the view slideout_placeholder) and slides it
 * aside by the menu's width to open, and back to close.
 */
public class SlideoutHelper {

	private static Bitmap sCoverBitmap = null;
	private static int sWidth = -1;

	/**
	 * Pictures the view with the given id in the activity, and keeps the menu's width in pixels.
	 */
	public static void prepare(Activity activity, int id, int width) {
		if (sCoverBitmap != null) {
			sCoverBitmap.recycle();
		}
		sCoverBitmap = null;
		View v = activity.findViewById(id);
		if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
			sCoverBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(sCoverBitmap));
		}
		sWidth = width;
	}

	private final Activity mActivity;
	/** true: the menu is at the left edge and the picture slides right; false: the other way. */
	private final boolean mReverse;
	private ImageView mCover;

	public SlideoutHelper(Activity activity, boolean reverse) {
		mActivity = activity;
		mReverse = reverse;
	}

	public void activate() {
		FrameLayout root = new FrameLayout(mActivity);

		FrameLayout menu = new FrameLayout(mActivity);
		menu.setId(R.id.slideout_placeholder);
		root.addView(menu, new FrameLayout.LayoutParams(sWidth > 0 ? sWidth : ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, mReverse ? Gravity.LEFT : Gravity.RIGHT));

		mCover = new ImageView(mActivity);
		mCover.setScaleType(ImageView.ScaleType.FIT_XY);
		if (sCoverBitmap != null) {
			mCover.setImageBitmap(sCoverBitmap);
		}
		mCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		root.addView(mCover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mActivity.setContentView(root);
	}

	public void open() {
		mCover.animate().translationX(mReverse ? sWidth : -sWidth).setDuration(250).start();
	}

	public void close() {
		mCover.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}
		}).start();
	}

	/**
	 * Closes the menu, leaving the pressed button's id and its tag as the activity's result.
	 */
	public void close(int id, String tag) {
		Intent data = new Intent();
		data.putExtra("id", id);
		data.putExtra("tag", tag);
		mActivity.setResult(Activity.RESULT_OK, data);
		close();
	}
}

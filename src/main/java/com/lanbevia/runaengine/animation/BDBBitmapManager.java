/*
 * Holds up to three page bitmaps for the view, creating each lazily at the stored size and
 * repainting it through the view every time it is fetched. It recycles them on reset or
 * replacement.
 */
package com.lanbevia.runaengine.animation;

import android.graphics.Bitmap;

public class BDBBitmapManager {
	private int width;
	private int height;
	private float dpi;
	private final BDBAnimationView view;

	private final Bitmap[] bitmaps = new Bitmap[3];

	public BDBBitmapManager(final BDBAnimationView p_view) {
		view = p_view;
		bitmaps[0] = null;
		bitmaps[1] = null;
		bitmaps[2] = null;
	}

	/**
	 * Allocates in RGB_565 only when the slot is empty, so an existing bitmap keeps its old size.
	 * A width or height of 0 makes createBitmap throw, and an index outside 0 to 2 throws.
	 */
	public Bitmap getBitmap(int p_index) {
		if (bitmaps[p_index] == null) {
			bitmaps[p_index] = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
		view.drawOnBitmap(bitmaps[p_index], p_index);

		return bitmaps[p_index];
	}

	public float getDPI() {
		return dpi;
	}

	public void reset() {

		if (bitmaps[0] != null) {
			if (!bitmaps[0].isRecycled()) {
				bitmaps[0].recycle();
			}
			bitmaps[0] = null;
		}
		if (bitmaps[1] != null) {
			if (!bitmaps[1].isRecycled()) {
				bitmaps[1].recycle();
			}
			bitmaps[1] = null;
		}
		if (bitmaps[2] != null) {
			if (!bitmaps[2].isRecycled()) {
				bitmaps[2].recycle();
			}
			bitmaps[2] = null;
		}
	}

	/**
	 * Recycles whatever the slot held and stores a mutable copy. If copying fails, the slot is
	 * left empty.
	 */
	public void setBitmap(final Bitmap p_bitmap, int p_index) {
		try {
			if (bitmaps[p_index] != null) {
				if (!bitmaps[p_index].isRecycled()) {
					bitmaps[p_index].recycle();
				}
				bitmaps[p_index] = null;
			}
			System.gc();
			System.gc();
			System.gc();
			bitmaps[p_index] = p_bitmap.copy(p_bitmap.getConfig(), true);
		} catch (final Exception eOP) {
			bitmaps[p_index] = null;
			return;
		}
	}

	public void setDPI(final float p_dpi) {
		this.dpi = p_dpi;
	}

	public void shift(final boolean direction) {

	}

	/**
	 * Only records the size; bitmaps already created are not resized.
	 */
	public void setSize(int p_width, int p_height) {
		if ((width != p_width) || (height != p_height)) {
			this.width = p_width;
			this.height = p_height;
		}
	}
}

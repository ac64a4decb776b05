package com.lanbevia.runaengine.animation;

import android.graphics.Canvas;

/**
 * The canvas and size a page bitmap is painted with.
 */
public class BDBPaintContext {
	public final Canvas canvas;
	public final int width;
	public final int height;
	public final int scrollbarWidth;

	public BDBPaintContext(final Canvas p_canvas, final int p_width, final int p_height, final int p_scrollbarWidth) {
		canvas = p_canvas;
		width = p_width;
		height = p_height;
		scrollbarWidth = p_scrollbarWidth;
	}
}

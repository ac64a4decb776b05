package com.lanbevia.runaengine.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lanbevia.runaengine.animation.BDBAnimationView.Direction;
import com.lanbevia.runaengine.animation.BDBAnimationView.PageIndex;

/**
 * Base of the page-turn animations: keeps the drag start and end points, the speed and the mode,
 * and hands the bitmaps of the bitmap manager (slot 0 previous, 1 current, 2 next) to the
 * subclass that draws the frame.
 */
public abstract class BDBAnimationProvider {

	public interface onAnimationEndListener {
		void onAnimated();
	}

	public enum Mode {
		NoScrolling(false),
		ManualScrolling(false),
		AnimatedScrollingForward(true),
		AnimatedScrollingBackward(true);

		public final boolean Auto;

		Mode(boolean auto) {
			Auto = auto;
		}
	}

	private final BDBBitmapManager bitmapManager;
	private final onAnimationEndListener listener;
	private Mode mode = Mode.NoScrolling;

	protected int myStartX;
	protected int myStartY;
	protected int myEndX;
	protected int myEndY;
	protected Direction myDirection;
	protected float mySpeed;
	protected int myWidth;
	protected int myHeight;

	protected BDBAnimationProvider(final BDBBitmapManager p_bmpManager, final onAnimationEndListener p_listener) {
		bitmapManager = p_bmpManager;
		listener = p_listener;
	}

	public Mode getMode() {
		return mode;
	}

	public boolean inProgress() {
		return mode != Mode.NoScrolling;
	}

	public void setup(final Direction p_direction, final int p_width, final int p_height) {
		myDirection = p_direction;
		myWidth = p_width;
		myHeight = p_height;
	}

	public void startManualScrolling(final int p_x, final int p_y) {
		if (!mode.Auto) {
			mode = Mode.ManualScrolling;
			myStartX = myEndX = p_x;
			myStartY = myEndY = p_y;
		}
	}

	public void scrollTo(final int p_x, final int p_y) {
		if (mode == Mode.ManualScrolling) {
			myEndX = p_x;
			myEndY = p_y;
		}
	}

	/**
	 * Finishes a manual drag: the page turns on when it was dragged far enough, else it falls back.
	 */
	public void startAnimatedScrolling(final int p_x, final int p_y, final int p_speed) {
		if (mode != Mode.ManualScrolling) {
			return;
		}
		if (getPageToScrollTo(p_x, p_y) == PageIndex.current) {
			return;
		}
		final int diff = myDirection.IsHorizontal ? p_x - myStartX : p_y - myStartY;
		final int minDiff = (myDirection.IsHorizontal ? myWidth : myHeight) / 4;
		final boolean forward = Math.abs(diff) > minDiff;
		mode = forward ? Mode.AnimatedScrollingForward : Mode.AnimatedScrollingBackward;
		float velocity = 15;
		if (myDirection.IsHorizontal ? myStartX > myWidth / 2 : myStartY > myHeight / 2) {
			velocity = -velocity;
		}
		mySpeed = forward ? -velocity : velocity;
		startAnimatedScrollingInternal(p_speed);
	}

	public void startAnimatedScrolling(final PageIndex p_page, final Integer p_x, final Integer p_y, final int p_speed) {
		if (mode.Auto) {
			return;
		}
		terminate();
		mode = Mode.AnimatedScrollingForward;
		mySpeed = p_page == PageIndex.next ? -15 : 15;
		setupAnimatedScrollingStart(p_x, p_y);
		startAnimatedScrollingInternal(p_speed);
	}

	public PageIndex getPageToScrollTo() {
		return getPageToScrollTo(myEndX, myEndY);
	}

	public void terminate() {
		final boolean wasRunning = mode != Mode.NoScrolling;
		mode = Mode.NoScrolling;
		mySpeed = 0;
		if (wasRunning && listener != null) {
			listener.onAnimated();
		}
	}

	public void draw(final Canvas p_canvas) {
		drawInternal(p_canvas);
	}

	protected Bitmap getBitmapFrom() {
		return bitmapManager.getBitmap(1);
	}

	protected Bitmap getBitmapTo() {
		return bitmapManager.getBitmap(getPageToScrollTo() == PageIndex.next ? 2 : 0);
	}

	protected Bitmap getBitmapBlankFrom() {
		return bitmapManager.getBitmap(1);
	}

	public abstract void doStep();

	protected abstract void drawInternal(Canvas p_canvas);

	public abstract PageIndex getPageToScrollTo(int p_x, int p_y);

	protected abstract void setupAnimatedScrollingStart(Integer p_xFrom, Integer p_yFrom);

	protected abstract void startAnimatedScrollingInternal(int p_speed);
}

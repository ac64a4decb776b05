/*
 * A custom view that draws a page bitmap and hands page-turn animation to a provider picked from
 * the animation type. onDraw either draws the bitmap manager's bitmap at index 1 directly or steps
 * the provider and lets it draw, re-posting invalidation while the provider's mode is automatic.
 * The start methods pass the direction and the stored width and height to the provider before
 * starting it. Width and height come only from setters, not from layout, so they must be set
 * before scrolling starts.
 */
package com.lanbevia.cpub.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lanbevia.cpub.controller.BDBBitmapManager;
import com.garvirio.crema.module.util.Log;

public class BDBAnimationImageView extends View implements BDBAnimationView{
	private final String TAG = "BUILDBOOK";
	private final String CLASS = "BDBAnimationImageView";
	private final boolean D = true;
	
	private int mWidth, mHeight;
	private Direction direction;
	private String ViewName = null;
	private BDBAnimationProvider.onAnimationEndListener mListener;
	
	private BDBAnimationProvider mAnimationProvider;
	/**
	 * Read only when the provider is first built, so changing it later has no effect on an
	 * existing provider.
	 */
	private AnimationType mAnimationType = AnimationType.slide;
	
	private final Paint myPaint = new Paint();
	/**
	 * Shared with whichever provider is built, so the provider and the static draw work on the
	 * same bitmaps.
	 */
	private final BDBBitmapManager mBitmapManager = new BDBBitmapManager(this);
	
	public BDBAnimationImageView(Context context) {
		super(context);
		init();
	}
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return true;
	}
	public BDBAnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public BDBAnimationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init() {
		setFocusableInTouchMode(true);
		setDrawingCacheEnabled(false);
	}
	
	public BDBBitmapManager getBitmapManager() {
		return mBitmapManager;
	}
	
	public void setDirection(Direction d) {
		direction = d;
	}
	public void setViewWidth(int width) {
		mWidth = width;
	}
	
	public int getViewWidth() {
		return mWidth;
	}
	
	public Direction getDirection() {
		return direction;
		
	}
	
	public void setAnimationType(AnimationType animationType) {
		mAnimationType = animationType;
	}
	
	public AnimationType getAnimationType() {
		return mAnimationType;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		BDBAnimationProvider animator = getAnimationProvider();
		if (animator != null && animator.inProgress()) {
			onDrawInScrolling(canvas);
		} else {
			onDrawStatic(canvas);
		}
	}
	
	/**
	 * Builds the provider once, from the type and listener set at that moment, and caches it. For
	 * none no case matches, so it returns null and onDraw falls back to the static path.
	 */
	private BDBAnimationProvider getAnimationProvider() {
		if (mAnimationProvider == null) {
			switch (mAnimationType) {
				case curl:
					mAnimationProvider = new BDBCurlAnimationProvider(mBitmapManager, mListener);
					break;

				case slide:
					mAnimationProvider = new BDBSlideAnimationProvider(mBitmapManager, mListener);
					break;
			}
		}
		
		return mAnimationProvider;
	}
	
	private void onDrawInScrolling(Canvas canvas) {
		BDBAnimationProvider animator = getAnimationProvider();
		// The mode is captured before doStep because the step can end the animation, and the old
		// mode is what tells which way it finished.
		BDBAnimationProvider.Mode oldMode = animator.getMode();
		animator.doStep();
		
		if (animator.inProgress()) {
			animator.draw(canvas);

			// Automatic modes schedule the next frame themselves; in manual mode a frame is drawn
			// only when scrollManuallyTo posts one.
			if (animator.getMode().Auto) {
				postInvalidate();
			}
		} else {
		
			switch (oldMode) {
				case AnimatedScrollingForward:
					PageIndex indx = animator.getPageToScrollTo();
					// A forward finish shifts the bitmaps toward the next page when the target is
					// next, otherwise the other way; a backward finish shifts nothing.
					mBitmapManager.shift(indx == PageIndex.next);
					onScrollingFinished(0);
					break;
				case AnimatedScrollingBackward:
					onScrollingFinished(1);
					break;
			}
			
			// Drawing the static frame in the same pass shows the settled page without waiting for
			// another frame.
			onDrawStatic(canvas);
		}
	}
	
	public void reset() {
		mBitmapManager.reset();
	}
	
	public void repaint() {
		postInvalidate();
	}
	
	public synchronized void paint(BDBPaintContext context, int index) {
	}
	
	private synchronized void onScrollingFinished(int pageTurn) {
	}

	public void startManualScrolling(int x, int y, Direction d) {
		BDBAnimationProvider animator = getAnimationProvider();
		// Uses the stored width and height from setViewWidth and setViewHeight, not the laid-out
		// size.
		animator.setup(d, getViewWidth(), getViewHeight());
		animator.startManualScrolling(x, y);
		if(D) Log.i(TAG, ViewName + ", startManualScrolling [" + x + ", "  + y + "]");
	}

	public void scrollManuallyTo(int x, int y) {
		getAnimationProvider().scrollTo(x, y);
		postInvalidate();
	}
	
	public void startAnimatedScrolling(PageIndex direction, int x, int y, Direction d, int speed) {
		// Current means no page change, so no animation is set up or started.
		if (direction == PageIndex.current) {
			return;
		}
		BDBAnimationProvider animator = getAnimationProvider();
		animator.setup(d, getViewWidth(), getViewHeight());
		
		animator.startAnimatedScrolling(direction, x, y, speed);
		if (animator.getMode().Auto) {
			postInvalidate();
		}
		
		if(D) Log.i(TAG, ViewName + ", startAnimatedScrolling [" + x + ", "  + y + "]");
	}
	
	public void startAnimatedScrolling(PageIndex direction, Direction d, int speed) {
		if (direction == PageIndex.current) {
			return;
		}
		BDBAnimationProvider animator = getAnimationProvider();
		animator.setup(d, getViewWidth(), getViewHeight());
		// Passes null for both coordinates instead of a touch point.
		animator.startAnimatedScrolling(direction, null, null, speed);
		if (animator.getMode().Auto) {
			postInvalidate();
		}
	}
	
	public void startAnimatedScrolling(int x, int y, int speed) {
		BDBAnimationProvider animator = getAnimationProvider();
		// No setup call here, so direction and size stay as set by the last start call;
		// invalidation is posted whatever the mode.
		animator.startAnimatedScrolling(x, y, speed);
		postInvalidate();
		
		if(D) Log.i(TAG, ViewName + ", startAnimatedScrolling [" + x + ", "  + y + "]");
	}
	
	public void drawOnBitmap(Bitmap bitmap, int index) {
		// Wraps the bitmap in its own canvas sized by the stored width and height, so the page is
		// drawn off screen.
		BDBPaintContext context = new BDBPaintContext(new Canvas(bitmap), getViewWidth(), getViewHeight(), 0);
		paint(context, index);
	}
	
	public void setViewHeight(int height) {
		mHeight = height;
	}
	
	public int getViewHeight() {
		return mHeight;
	}
	
	public void setViewName (String name) {
		ViewName = name;
	}
	
	public String getViewName () {
		return ViewName;
	}
	public void setAnimationListener(BDBAnimationProvider.onAnimationEndListener listener) {
		mListener = listener;
	}
	
	public BDBAnimationProvider.onAnimationEndListener getAnimationListener() {
		return mListener;
	}
	
	private void onDrawStatic(Canvas canvas) {
		try{
			// The size is applied on every static draw; any exception is swallowed, and printed
			// only when D is set.
			mBitmapManager.setSize(getViewWidth(), getViewHeight());
			canvas.drawBitmap(mBitmapManager.getBitmap(1), 0, 0, myPaint);
		}catch(Exception e){
			if(D) e.printStackTrace();
		}
	}
	
	private int mPressedX, mPressedY;
	/**
	 * Remembers where the press began and, on move, compares the distance against the system touch
	 * slop; returning true consumes every event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPressedX = x;
			mPressedY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			final ViewConfiguration config = ViewConfiguration.get(getContext());
			final int touchSlop = config.getScaledTouchSlop();
			if (Math.abs(mPressedX - x) > touchSlop || Math.abs(mPressedY - y) > touchSlop) {
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return true;
	}
	
	public enum PageIndex {
		previous,
		current,
		next;
		
		/**
		 * At the ends there is no neighbour: next.getNext() and previous.getPrevious() return
		 * null.
		 */
		public PageIndex getNext() {
			switch (this) {
				case previous:
					return current;
				case current:
					return next;
				default:
					return null;
			}
		}
	
		public PageIndex getPrevious() {
			switch (this) {
				case current:
					return previous;
				case next:
					return current;
				default:
					return null;
			}
		}
	}
	
	public enum Direction {
		leftToRight(true),
		rightToLeft(true),
		up(false),
		down(false);
	
		/**
		 * True for leftToRight and rightToLeft, false for up and down.
		 */
		public final boolean IsHorizontal;
		private Direction(boolean horizontal) {
			IsHorizontal = horizontal;
		}
	}
	
	public static enum AnimationType {
		none, curl, slide
	}
}

/*
 * Displays one page bitmap and, while a page turn runs, hands each frame to an animation provider
 * built from the chosen AnimationType. onDraw advances the provider one step and draws its frame,
 * and it posts another invalidate while the mode is automatic. Once the provider stops, a forward
 * scroll shifts the bitmap manager's pages and the middle bitmap is drawn. The manager fills page
 * bitmaps by calling back into drawOnBitmap and paint. Drawing size comes from setViewWidth and
 * setViewHeight, and the listener must be set before the type because providers receive it when
 * they are built.
 */
package com.lanbevia.runaengine.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lanbevia.runaengine.animation.BDBAnimationProvider.Mode;
import com.lanbevia.runaengine.animation.BDBAnimationProvider.onAnimationEndListener;

public class BDBAnimationView extends View implements BDBIAnimationView {
	public enum AnimationType {
		none, curl, twocurl, slide;
	}
	public enum Direction {
		leftToRight(true), rightToLeft(true), up(false), down(false);

		private Direction(final boolean isHorizontal) {
			IsHorizontal = isHorizontal;
		}

		public final boolean IsHorizontal;
	}
	/**
	 * getNext and getPrevious walk previous, current and next in that order, and return null past
	 * either end.
	 */
	public enum PageIndex {
		previous, current, next;

		public final PageIndex getNext() {
			switch (this) {
				case previous:
					return current;
				case current:
					return next;
				default:
					return null;
			}
		}
		public final PageIndex getPrevious() {
			switch (this) {
				case next:
					return current;
				case current:
					return previous;
				default:
					return null;
			}
		}
	}

	private String viewName = null;
	private int viewWidth;
	private int viewHeight;
	private final Paint paint = new Paint();
	private int touchDownX;
	private int touchDownY;

	/**
	 * Owns the page bitmaps and holds this view so that it can ask the view to draw into them.
	 */
	private final BDBBitmapManager bitmapManager;
	private BDBAnimationProvider.onAnimationEndListener animationListener;

	private AnimationType animationType;

	private Direction direction;

	private BDBAnimationProvider animationProvider;

	public BDBAnimationView(final Context p_context) {
		super(p_context);
		bitmapManager = new BDBBitmapManager(this);
		init();
	}

	public BDBAnimationView(final Context p_context, final AttributeSet p_attrs) {
		super(p_context, p_attrs);
		bitmapManager = new BDBBitmapManager(this);
		init();
	}

	public BDBAnimationView(final Context p_context, final AttributeSet p_attrs, final int p_defStyle) {
		super(p_context, p_attrs, p_defStyle);
		bitmapManager = new BDBBitmapManager(this);
		init();
	}

	private void init() {
		setFocusableInTouchMode(true);
		setDrawingCacheEnabled(false);
	}

	/**
	 * Passes the current view size to the manager before asking for bitmap 1, which the manager
	 * repaints on every call. An exception from either step leaves this frame without the page.
	 */
	private void drawPage(final Canvas p_canvas) {

		try {
			bitmapManager.setSize(getViewWidth(), getViewHeight());
			p_canvas.drawBitmap(bitmapManager.getBitmap(1), 0, 0, paint);
		} catch (final Exception e) {}
	}

	/**
	 * Builds the provider lazily from the type map. For none, slide or an unset type it stays
	 * null, so scrollManuallyTo, startManualScrolling and the startAnimatedScrolling methods
	 * require curl or twocurl.
	 */
	private BDBAnimationProvider getAnimationProvider() {
		if (animationProvider == null && animationType != null) {
			switch (buildAnimationTypeMap()[animationType.ordinal()]) {
				case 2: {
					animationProvider = new BDBCurlAnimationProvider(bitmapManager, animationListener);
					break;
				}
				case 3: {
					animationProvider = new BDBTwoCurlAnimationProvider(bitmapManager, animationListener);
					break;
				}
			}
		}
		return animationProvider;
	}

	private synchronized void onStepFinished() {

	}

	private static int[] animationTypeMap;

	/**
	 * Built once and cached, this maps each AnimationType ordinal to a case number: none 1, curl
	 * 2, twocurl 3, slide 4. For example, twocurl has ordinal 2, map[2] is 3, and case 3 builds
	 * the two-curl provider.
	 */
	private static int[] buildAnimationTypeMap() {
		if (animationTypeMap != null) {
			return animationTypeMap;
		}
		final int[] map = new int[AnimationType.values().length];
		try {
			map[AnimationType.curl.ordinal()] = 2;
		} catch (final NoSuchFieldError er) {}
		try {
			map[AnimationType.none.ordinal()] = 1;
		} catch (final NoSuchFieldError er) {}
		try {
			map[AnimationType.slide.ordinal()] = 4;
		} catch (final NoSuchFieldError er) {}
		try {
			map[AnimationType.twocurl.ordinal()] = 3;
		} catch (final NoSuchFieldError er) {}
		return animationTypeMap = map;
	}

	private static int[] modeMap;

	/**
	 * Uses the same scheme for Mode: NoScrolling 1, ManualScrolling 2, AnimatedScrollingForward 3,
	 * AnimatedScrollingBackward 4.
	 */
	private static int[] buildModeMap() {
		if (modeMap != null) {
			return modeMap;
		}
		final int[] map = new int[Mode.values().length];
		try {
			map[Mode.AnimatedScrollingBackward.ordinal()] = 4;
		} catch (final NoSuchFieldError er) {}
		try {
			map[Mode.AnimatedScrollingForward.ordinal()] = 3;
		} catch (final NoSuchFieldError er) {}
		try {
			map[Mode.ManualScrolling.ordinal()] = 2;
		} catch (final NoSuchFieldError er) {}
		try {
			map[Mode.NoScrolling.ordinal()] = 1;
		} catch (final NoSuchFieldError er) {}
		return modeMap = map;
	}

	/**
	 * The bitmap manager calls this for each bitmap it hands out. A null or recycled bitmap is
	 * skipped; otherwise the page is painted through a context sized to the view.
	 */
	public void drawOnBitmap(final Bitmap p_bitmap, int p_index) {
		if (p_bitmap == null || p_bitmap.isRecycled()) {
			return;
		}
		final BDBPaintContext p_bpCxt = new BDBPaintContext(new Canvas(p_bitmap), getViewWidth(), getViewHeight(), 0);
		paint(p_bpCxt, p_index);
	}

	public onAnimationEndListener getAnimationListener() {
		return animationListener;
	}

	public AnimationType getAnimationType() {
		return animationType;
	}

	public BDBBitmapManager getBitmapManager() {
		return bitmapManager;
	}

	public Direction getDirection() {
		return direction;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public String getViewName() {
		return viewName;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	@Override
	protected void onDraw(final Canvas p_canvas) {
		super.onDraw(p_canvas);

		final BDBAnimationProvider provider = getAnimationProvider();
		if (provider != null && provider.inProgress()) {
			// Mode is read before doStep so the switch below acts on the mode this animation ran
			// in, even when the step has ended it.
			final Mode mode = provider.getMode();
			provider.doStep();
			if (provider.inProgress()) {
				provider.draw(p_canvas);
				// Automatic modes keep redrawing by re-posting, while manual scrolling waits for
				// scrollManuallyTo to invalidate.
				if (provider.getMode().Auto) {
					postInvalidate();
				}
			} else {
				// A forward scroll shifts the pages (true when the target is next) before the page
				// is drawn. A backward scroll only finishes the step.
				switch (buildModeMap()[mode.ordinal()]) {
					case 4: {
						onStepFinished();
						break;
					}
					case 3: {
						final PageIndex idx = provider.getPageToScrollTo();
						bitmapManager.shift(idx == PageIndex.next);
						onStepFinished();
						break;
					}
				}
				drawPage(p_canvas);
			}
		} else {
			drawPage(p_canvas);
		}
	}

	@Override
	protected void onSizeChanged(final int p_width, final int p_height, final int p_oldWidth, final int p_oldHeight) {
		super.onSizeChanged(p_width, p_height, p_oldWidth, p_oldHeight);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent p_event) {
		final int x = (int) p_event.getX();
		final int y = (int) p_event.getY();

		switch (p_event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = x;
				touchDownY = y;
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE: {
				final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(touchDownX - x) > slop || touchDownY - y > slop) {}
			}
		}
		return true;
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent p_event) {
		return true;
	}

	public synchronized void paint(final BDBPaintContext p_bpContext, int p_index) {
	}

	@Override
	public void repaint() {
		this.postInvalidate();
	}

	@Override
	public void reset() {
		final BDBAnimationProvider animator = getAnimationProvider();
		if (animator != null) {
			animator.terminate();
		}
		bitmapManager.reset();
	}

	@Override
	public void scrollManuallyTo(final int p_newX, final int p_newY) {
		// Manual mode does not re-post itself, so each drag point needs this invalidate to be
		// drawn.
		getAnimationProvider().scrollTo(p_newX, p_newY);
		postInvalidate();
	}

	public void setAnimationListener(final onAnimationEndListener p_listener) {
		animationListener = p_listener;
	}

	/**
	 * An existing provider is terminated and dropped before a new one is built, so switching type
	 * mid-animation ends that animation. The new provider takes the listener set at this moment.
	 */
	public void setAnimationType(final AnimationType p_type) {
		animationType = p_type;

		if (animationProvider == null) {
			switch (buildAnimationTypeMap()[p_type.ordinal()]) {
				case 1:
					return;
				case 2:
					animationProvider = new BDBCurlAnimationProvider(bitmapManager, animationListener);
					break;
				case 3:
					animationProvider = new BDBTwoCurlAnimationProvider(bitmapManager, animationListener);
					break;
				default:
					return;
			}
		} else {
			animationProvider.terminate();
			animationProvider = null;

			switch (buildAnimationTypeMap()[p_type.ordinal()]) {
				case 1:
					return;
				case 2:
					animationProvider = new BDBCurlAnimationProvider(bitmapManager, animationListener);
					break;
				case 3:
					animationProvider = new BDBTwoCurlAnimationProvider(bitmapManager, animationListener);
					break;
				default:
					return;
			}
		}
	}

	public void setDirection(Direction nextDirection) {
		direction = nextDirection;
	}

	public void setViewHeight(int p_height) {
		this.viewHeight = p_height;
	}

	public void setViewName(String p_name) {
		viewName = p_name;
	}

	public void setViewWidth(int p_width) {
		this.viewWidth = p_width;
	}

	@Override
	public void startAnimatedScrolling(final int p_xTo, final int p_yTo, final int p_speed) {
		getAnimationProvider().startAnimatedScrolling(p_xTo, p_yTo, p_speed);
		postInvalidate();
	}

	@Override
	public void startAnimatedScrolling(final PageIndex p_page, final int p_xFrom, final int p_yFrom, final Direction p_direction, final int p_speed) {
		// A turn to the current page does nothing. Setup must run before the start call so the
		// provider has the direction and size. The invalidate starts onDraw's loop only in
		// automatic modes.
		if (p_page == PageIndex.current) {
			return;
		}
		final BDBAnimationProvider provider = getAnimationProvider();
		provider.setup(p_direction, getViewWidth(), getViewHeight());
		provider.startAnimatedScrolling(p_page, p_xFrom, p_yFrom, p_speed);

		if (provider.getMode().Auto) {
			postInvalidate();
		}
	}

	@Override
	public void startAnimatedScrolling(final PageIndex p_page, final Direction p_direction, final int p_speed) {
		if (p_page == PageIndex.current) {
			return;
		}
		final BDBAnimationProvider provider = getAnimationProvider();
		provider.setup(p_direction, getViewWidth(), getViewHeight());
		// Null start coordinates let the provider place the start point itself.
		provider.startAnimatedScrolling(p_page, null, null, p_speed);

		if (provider.getMode().Auto) {
			postInvalidate();
		}
	}

	@Override
	public void startManualScrolling(final int p_x, final int p_y, final Direction p_direction) {
		final BDBAnimationProvider provider = getAnimationProvider();
		provider.setup(p_direction, getViewWidth(), getViewHeight());
		provider.startManualScrolling(p_x, p_y);
	}
}

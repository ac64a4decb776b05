/*
 * Shows one page image in an ImageView through a hand-managed transform matrix: it fits the image
 * to the view, lets the user pinch-zoom and drag it, and turns taps and horizontal flings into
 * page events. Setting an image, or the first layout, runs init. init clamps the matrix with
 * matrixTurning and then computes the fitted scale in setImagePit, and that scale becomes the zoom
 * floor. onTouch sends two-finger gestures to the pinch code and all other touches to a gesture
 * detector, whose scroll, tap and fling callbacks share the matrix, the savedMatrix snapshot and
 * the start point. matrixTurning records in mUpdown which vertical edge the image rests on, and
 * the tap handlers read it to choose between scrolling a tall page and asking the listener for
 * another page.
 */
package com.lanbevia.cpub.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import com.lanbevia.cpub.controller.BDBImageController.DISPLAY_MODE;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.touchevent.TouchAreaHelper;

/**
 * @brief 이미지를 그리는 화면 부분
 */
public class BDBImageView extends ImageView implements OnTouchListener {

	private final String TAG = "BUILDBOOK";
	private final String CLASS = "BDBImageView";
	/**
	 * When true, setImagePit logs each fitting step and the pinch code logs when a zoom starts.
	 */
	private final boolean DEBUG = true;

	/**
	 * WIDTH and HEIGHT are the values of the local bound variable, which picks the view axis the
	 * image scale is fitted to.
	 */
	private final int WIDTH = 0;
	private final int HEIGHT = 1;

	// We can be in one of these 3 states
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	// const matrix 가 사양
	private final Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix taken in onDown and when a second finger lands. Pan and pinch rebuild
	 * matrix from it, so each move is applied relative to where the gesture started instead of
	 * piling up per event.
	 */
	private final Matrix savedMatrix = new Matrix();
	/**
	 * Copy of the last matrix produced by matrixTurning or setUpDown. matrixTurning falls back to
	 * its scale and translation when a zoom goes past ten times.
	 */
	private final Matrix savedMatrix2 = new Matrix();

	// 화면표시(2페이지일지, 1페이지일지... 그런거)
	private DISPLAY_MODE mDisplayMode = DISPLAY_MODE.ONE_PAGE;
	// 최소 조절 크기
	private float MIN_SCALE_VALUE = 1.0f;

	// 화면 크기 및 상태를 관리
	private int mode = NONE;
	/**
	 * Picks the fitting branch in setImagePit, and together with mDisplayMode decides whether a
	 * tap scrolls a tall page or turns it.
	 */
	private SCREEN_ORIENTATION mScreenMode = SCREEN_ORIENTATION.VERTICAL;
	/**
	 * Records where the image sits vertically: at its top (IMAGE_UP), at its bottom (IMAGE_DOWN),
	 * fully visible in height (IMAGE_HEIGHT_SMALL), marked by a fling (IMAGE_PASS), or in between
	 * (IMAGE_NONE).
	 */
	private BIG_UPDOWN mUpdown = BIG_UPDOWN.IMAGE_NONE;

	// const pointer
	private final PointF start = new PointF();
	/**
	 * Midpoint between the two fingers when a pinch begins; the pinch scale pivots around it.
	 * start holds the onDown point, which is the origin of the pan offset.
	 */
	private final PointF mid = new PointF();

	// floats
	private float oldDist = 1f;
	/**
	 * Stops onLayout from refitting on every layout pass. The setImage methods clear it so that
	 * the next layout refits the image with the real view size.
	 */
	private boolean isInit = false;

	// center 를 체크하기 위해서는 모두.. 필요함..
	public TouchAreaHelper mTouchAreaHelper;

	// 여기서는.. 터치만 처리하면서... 줌만 처리...
	GestureDetectorCompat mGestureDetectorCompat;

	/**
	 * @brief 페이지 이동 시...
	 */
	public interface onPageEventListener {
		/**
		 * Called from the next-page tap handler when the page should advance rather than scroll.
		 */
		public void onRightToLeft();

		/**
		 * Called from the previous-page tap handler when the page should go back rather than
		 * scroll.
		 */
		public void onLeftToRight();

		/**
		 * Called when a tap lands in the center area.
		 */
		public void onOverlay();
	};

	/**
	 * getWidth and getHeight stay zero until layout, so a fit computed earlier is wrong. The first
	 * layout after construction or after an image change fits the image again.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Log.v(TAG, " onLayout, left : " + left + ", top : " + top + ", right : " + right + ", bottom : " + bottom);
		super.onLayout(changed, left, top, right, bottom);
		// 올바른 타이밍을 찾아서..
		if (isInit == false) {
			init();
			isInit = true;
		}
	}

	/**
	 * @brief 세로 모드인지 가로 모드인지
	 * 
	 */
	public enum SCREEN_ORIENTATION {
		VERTICAL,
		HORIZONTAL
	};

	public static enum BIG_UPDOWN {
		IMAGE_UP,
		IMAGE_DOWN,
		IMAGE_NONE,
		IMAGE_HEIGHT_SMALL,
		IMAGE_PASS,
	};

	/**
	 * The MATRIX scale type is needed so that setImageMatrix takes effect. The touch area layout
	 * is read as an ordinal from the "pref" store, with LTOR as the default, and the page handler
	 * below maps touch areas onto the listener.
	 */
	public BDBImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
		setScaleType(ScaleType.MATRIX);

		mGestureDetectorCompat = new GestureDetectorCompat(context, mOnGestureListener);

		mGestureDetectorCompat.setOnDoubleTapListener(mDoubleTapListener);

		mTouchAreaHelper = new TouchAreaHelper();
		JHPreferenceManager JPM = JHPreferenceManager.getInstance(context, "pref");
		int touchArea = JPM.getInt("key_touch_area",
				TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
		mTouchAreaHelper.setTouchArea(touchArea);

		mTouchAreaHelper.setPageHandleListener(new TouchAreaHelper.PageHandleListener() {

			@Override
			public void onClickedNextPageArea() {
				// IMAGE_DOWN, IMAGE_HEIGHT_SMALL and IMAGE_PASS mean there is nothing further down
				// to show, so the page advances. Otherwise, in landscape two-page mode, the first
				// tap only moves a tall page to its bottom edge, and a second tap advances.
				// Example: a page shown at its top gets two next taps, the first scrolls it down,
				// the second calls onRightToLeft.
				switch (mUpdown) {
					case IMAGE_PASS:
					case IMAGE_HEIGHT_SMALL:
					case IMAGE_DOWN:
						// 다음 페이지를 처리...
						if (mListener != null) {
							mListener.onRightToLeft();
						}
						break;
					default:
						if (mScreenMode == SCREEN_ORIENTATION.HORIZONTAL
								&& mDisplayMode == DISPLAY_MODE.TWO_PAGE) {
							setUpDown(BIG_UPDOWN.IMAGE_DOWN);
						} else {
							// 다음 페이지를 처리...
							if (mListener != null) {
								mListener.onRightToLeft();
							}
						}
						break;
				}
			}

			@Override
			public void onClickedPreviousPageArea() {

				// This mirrors the next-page case. At the top, fully visible in height, or after a
				// fling, the page goes back. Otherwise, in landscape two-page mode, the tap first
				// scrolls the image to its top edge.
				switch (mUpdown) {
					case IMAGE_UP:
					case IMAGE_HEIGHT_SMALL:
					case IMAGE_PASS:
						// 이전 페이지를 처리...
						if (mListener != null) {
							mListener.onLeftToRight();
						}
						break;
					default:
						if (mScreenMode == SCREEN_ORIENTATION.HORIZONTAL
								&& mDisplayMode == DISPLAY_MODE.TWO_PAGE) {
							setUpDown(BIG_UPDOWN.IMAGE_UP);
						} else {
							// 이전 페이지를 처리...
							if (mListener != null) {
								mListener.onLeftToRight();
							}
						}
						break;
				}

			}

			@Override
			public void onClickedCenter() {
				// Overlay 보이기...
				if (mListener != null) {
					mListener.onOverlay();
				}
			}
		});

	}

	/**
	 * @brief Android Event Handler 임
	 */
	private onPageEventListener mListener = null;

	/**
	 * @brief Android Event Handler 임
	 */
	public void SetPageEventListener(onPageEventListener mListener) {
		// The listener may stay null; every call site checks for null before using it.
		this.mListener = mListener;
	}

	/**
	 * @brief xml에서 생성되는 경우
	 * @param context
	 * @param attrs
	 */
	public BDBImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @brief 코드에서 생성되는 경우
	 * @param context
	 */
	public BDBImageView(Context context) {
		this(context, null);
	}

	/**
	 * Keeps the current scale and horizontal offset and only moves the image vertically to its top
	 * or bottom edge. The result is also stored in savedMatrix2. Example: with a view height of
	 * 1000 and a scaled image height of 1800, IMAGE_DOWN sets the Y translation to 1000 - 1800 =
	 * -800. mUpdown changes even when there is no drawable.
	 */
	private void setUpDown(BIG_UPDOWN updownMode) {
		mUpdown = updownMode;
		float beforeMatrix[] = new float[9];
		matrix.getValues(beforeMatrix);
		float beforeMatrix2[] = new float[9];
		savedMatrix2.getValues(beforeMatrix2);

		int width = getWidth();
		int height = getHeight();
		Drawable draw = getDrawable();
		if (draw == null) {
			return;
		}
		int bitmapWidth = draw.getIntrinsicWidth();
		int bitmapHeight = draw.getIntrinsicHeight();
		float values[] = beforeMatrix;
		float scaleX = values[Matrix.MSCALE_X];
		float scaleY = values[Matrix.MSCALE_Y];
		int scaleHeigth = (int) (bitmapHeight * scaleY);
		// 원본을 보존
		matrix.set(savedMatrix);
		values = beforeMatrix;
		switch (mUpdown) {
			case IMAGE_UP:
				values[Matrix.MTRANS_Y] = 0;
				break;
			case IMAGE_DOWN:
				values[Matrix.MTRANS_Y] = height - scaleHeigth;
				break;
			default:

				break;
		}
		matrix.setValues(values);
		savedMatrix2.set(matrix);
		setImageMatrix(matrix);

	}

	/**
	 * @brief 화면 모드를 변경하고 2페이지로 넓힐지.. 1페이지로 줄일지를 결정
	 *        사실 폭이 같아서 크게 유의미하진 않음.
	 * @param Smode
	 * @param displayMode
	 */
	public void setScreenMode(SCREEN_ORIENTATION Smode, DISPLAY_MODE displayMode) {
		// The one-argument overload resets the display mode to ONE_PAGE, so displayMode has to be
		// assigned after that call or it would be lost.
		setScreenMode(Smode);
		mDisplayMode = displayMode;
	}

	/**
	 * @brief screen mode를 설정
	 * @param mScreenMode
	 * 
	 */
	public void setScreenMode(SCREEN_ORIENTATION mScreenMode) {
		// Changing orientation always goes back to single-page display. Neither setter refits the
		// current image; the new modes take effect at the next init, clamp or setScale.
		this.mScreenMode = mScreenMode;
		mDisplayMode = DISPLAY_MODE.ONE_PAGE;
	}

	/**
	 * @brief Bitmap 객체를 업데이트 합니다.
	 * @param bm
	 * @param scale
	 */
	public void setImageBitmap(Bitmap bm, float scale) {
		// Fits first so that MIN_SCALE_VALUE is up to date. setScale then ignores any scale below
		// that fitted minimum.
		setImageBitmap(bm);
		setScale(scale);
	};

	/**
	 * @brief Overriding 함수... 페이지를 변경할 때도 초기화 할 필요 있어 ...
	 * @param bm
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

		// isInit is cleared because the size used here may be stale, and the next layout refits.
		// Setting IMAGE_UP after init overrides whatever matrixTurning recorded, so a new page
		// counts as being at its top.
		isInit = false;
		init();
		mUpdown = BIG_UPDOWN.IMAGE_UP;
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		isInit = false;
		// ImageView's own constructor can call this override before this class's field
		// initializers have run, while matrix is still null; init is skipped in that case.
		if (matrix != null) {
			init();
		}
		mUpdown = BIG_UPDOWN.IMAGE_UP;
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
		isInit = false;
		init();
		mUpdown = BIG_UPDOWN.IMAGE_UP;
	}

	/**
	 * @brief 초기화 하기... 위치 정렬...
	 */
	protected void init() {
		// setImagePit recomputes every scale and translation value. The clamp before it still
		// refreshes mUpdown and savedMatrix2 for the new drawable.
		matrixTurning(matrix, BDBImageView.this);
		// 여기서는 터치 이벤트 발생 시점에서..
		setImageMatrix(matrix);
		setImagePit();
	}

	/**
	 * @brief 최초 화면 비율 정렬을 수행한다.
	 */
	private void setImagePit() {
		// In portrait, an image that fits is first scaled to fill the view's longer axis and then
		// shrunk to the other axis if it overflows. Example: view 1080x1920, image 500x600:
		// 1920/600 = 3.2 gives a width of 1600, which is more than 1080, so the scale becomes
		// 1080/500 = 2.16. The height is then 1296, centered with a Y offset of (1920-1296)/2 =
		// 312. Larger images fit their longer side and are corrected the same way.
		float[] values = new float[9];
		matrix.getValues(values);

		int bound = 0;
		int width = getWidth();
		int height = getHeight();
		Drawable draw = getDrawable();

		if (draw == null) {
			return;
		}

		int bitmapWidth = draw.getIntrinsicWidth();
		int bitmapHeight = draw.getIntrinsicHeight();

		// 실 이미지의 사이즈(단말기와 무관하게)
		float scaleDrawWidth = bitmapWidth;
		float scaleDrawHeight = bitmapHeight;
		float scaleX = values[Matrix.MSCALE_X];
		float scaleY = values[Matrix.MSCALE_Y];

		// 모두 0으로 설정해 주자...
		values[Matrix.MTRANS_X] = 0;
		values[Matrix.MTRANS_Y] = 0;

		if (mScreenMode == SCREEN_ORIENTATION.VERTICAL) {

			// 장축에 딱 맞는 비율을 찾자..
			// 최초에 화면에 비율을 맞춰야 하므로
			if (bitmapWidth <= width && bitmapHeight <= height) {

				// 작은 이미지의 경우에는
				// 장축에 다 차도록 해야 한다...

				// 1. 일단 채우도록 시도 해 보자...
				if (width > height) {
					bound = WIDTH;
				} else {
					bound = HEIGHT;
				}

				// 2. 채운다..
				if (bound == WIDTH) {
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = width / scaleDrawWidth;
				}
				if (bound == HEIGHT) {
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = height / scaleDrawHeight;
				}
				// 변경된 값을 기준으로 width와 height를 다시 계산하자..

				int _width = (int) (scaleDrawWidth * values[Matrix.MSCALE_X]);
				int _height = (int) (scaleDrawHeight * values[Matrix.MSCALE_Y]);
				if (DEBUG)
					Log.i(TAG, "setImagePit(1) , scaleWidth : " + _width + ", width : " + width
							+ ", height : " + height
							+ ", scaleHeight : " + _height
							+ ", target : " + bound);

				// 그래도 문제가 있으면 다시 또 이미지 사이즈에 맞추자..
				if (_width > width) {
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = width / scaleDrawWidth;
				} else if (_height > height) {
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = height / scaleDrawHeight;
				}
			} else {
				// 이미지 크기가 충분한 경우에는...
				if (bitmapHeight > bitmapWidth) {
					bound = HEIGHT;
				} else {
					bound = WIDTH;
				}
				if (bound == HEIGHT) {
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = height / scaleDrawHeight;
				}
				if (bound == WIDTH) {
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = width / scaleDrawWidth;
				}

				// 변경된 값을 기준으로 width와 height를 다시 계산하자..
				int _width = (int) (scaleDrawWidth * values[Matrix.MSCALE_X]);
				int _height = (int) (scaleDrawHeight * values[Matrix.MSCALE_Y]);
				if (DEBUG)
					Log.i(TAG, "setImagePit(0) , scaleWidth : " + _width + ", width : " + width
							+ ", height : " + height
							+ ", scaleHeight : " + _height
							+ ", target : " + bound);
				// 그래도 문제가 있으면 다시 또 이미지 사이즈에 맞추자..
				if (_width > width) {
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = width / scaleDrawWidth;
				}
				if (_height > height) {
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = height / scaleDrawHeight;
				}
			}

			// 여기서 Value 값을 finally 설정 해야 한다.
			int _width = (int) (scaleDrawWidth * values[Matrix.MSCALE_X]);
			int _height = (int) (scaleDrawHeight * values[Matrix.MSCALE_Y]);

			if (DEBUG)
				Log.i(TAG, "setImagePit(2) , scaleWidth : " + _width + ", width : " + width
						+ ", height : " + height + ", scaleHeight : " + _height);

			// 화면보다 작을 경우 중간에 두자
			if (_width < width) {
				values[Matrix.MTRANS_X] = (width / 2.0f) - (_width / 2.0f);
			}
			if (_height < height) {
				values[Matrix.MTRANS_Y] = (height / 2.0f) - (_height / 2.0f);
			}

		} else {
			// 장축에 딱 맞는 비율을 찾자..
			// 최초에 화면에 비율을 맞춰야 하므로
			if (bitmapWidth <= width && bitmapHeight <= height) {
				// Small image can fit in
				// 1. 일단 채우도록 시도 해 보자...
				if (width < height) {
					bound = WIDTH;
				} else {
					bound = HEIGHT;
				}

				// 2. 채운다..
				if (bound == HEIGHT) {
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = width / scaleDrawWidth;
				}
				if (bound == WIDTH) {
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = height / scaleDrawHeight;
				}
				// 변경된 값을 기준으로 width와 height를 다시 계산하자..
				int _width = (int) (scaleDrawWidth * values[Matrix.MSCALE_X]);
				int _height = (int) (scaleDrawHeight * values[Matrix.MSCALE_Y]);
				if (DEBUG)
					Log.i(TAG, "setImagePit(4) , scaleWidth : " + _width + ", width : " + width
							+ ", height : " + height
							+ ", scaleHeight : " + _height
							+ ", target : " + bound);
				// 그래도 문제가 있으면 다시 또 이미지 사이즈에 맞추자..
				if (_width > width) {
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = height / scaleDrawHeight;
				}
				if (_height > height) {
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = width / scaleDrawWidth;
				}
			} else {
				// 이미지 크기가 충분한 경우에는...
				if (width < height) {
					bound = WIDTH;
				} else {
					bound = HEIGHT;
				}

				// A joined spread fits the view width and then shrinks to the height if it is
				// still too tall, so the whole spread stays visible.
				if (mDisplayMode == DISPLAY_MODE.JOIN_PAGE) {
					// 1. 2페이지 화면에서는 폭이 기준이 되도록 처리하고..
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = width / scaleDrawWidth;

					// 2. 실제값을 기준으로 사이즈를 계산하자.
					int _width = (int) (scaleDrawWidth * values[Matrix.MSCALE_X]);
					int _height = (int) (scaleDrawHeight * values[Matrix.MSCALE_Y]);
					if (DEBUG)
						Log.i(TAG, "setImagePit(3) , scaleWidth : " + _width + ", width : " + width
								+ ", height : " + height
								+ ", scaleHeight : " + _height
								+ ", target : " + 1);
					// 그래도 문제가 있으면 다시 또 이미지 사이즈에 맞추자..
					if (_height > height) {
						values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = height / scaleDrawHeight;
					}

				} else {
					if (bound == HEIGHT) {
						values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = width / scaleDrawWidth;
					}
					if (bound == WIDTH) {
						values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = height / scaleDrawHeight;
					}
					int _width = (int) (scaleDrawWidth * values[Matrix.MSCALE_X]);
					int _height = (int) (scaleDrawHeight * values[Matrix.MSCALE_Y]);
					if (DEBUG)
						Log.i(TAG, "setImagePit(3) , scaleWidth : " + _width + ", width : " + width
								+ ", height : " + height
								+ ", scaleHeight : " + _height
								+ ", target : " + bound);
					// 그래도 문제가 있으면 다시 또 이미지 사이즈에 맞추자..
					if (_width > width) {
						values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = height / scaleDrawHeight;
					}
					if (_height > height) {
						values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = width / scaleDrawWidth;
					}
				}
			}

			// 여기서 Value 값을 finally 설정 해야 한다.
			int _width = (int) (scaleDrawWidth * values[Matrix.MSCALE_X]);
			int _height = (int) (scaleDrawHeight * values[Matrix.MSCALE_Y]);

			if (DEBUG)
				Log.i(TAG, "setImagePit(-) , scaleWidth : " + _width + ", width : " + width
						+ ", height : " + height + ", scaleHeight : " + _height);

			// 화면보다 작을 경우 중간에 두자
			if (_width < width) {
				values[Matrix.MTRANS_X] = (width / 2.0f) - (_width / 2.0f);
			}
			if (_height < height) {
				values[Matrix.MTRANS_Y] = (height / 2.0f) - (_height / 2.0f);
			}

		}

		matrix.setValues(values);

		// The fitted scale becomes the floor for pinch zoom and for setScale.
		MIN_SCALE_VALUE = values[Matrix.MSCALE_X];
		setImageMatrix(matrix);
	}

	/**
	 * Turns true as soon as a second finger appears and stays true until ACTION_UP or
	 * ACTION_CANCEL. While it is set, the rest of the gesture, even after one finger lifts, goes
	 * to the pinch code, and the tap, scroll and fling callbacks do nothing.
	 */
	boolean isActionZoomControl = false;

	/**
	 * 핀치줌, 화면이동 이벤트 처리
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// A pinch is rebuilt on each move from the snapshot, scaled by the ratio of the current
		// finger distance to the starting distance around the starting midpoint. Example: fingers
		// 200 px apart at the start and 300 px now give a scale of 1.5 relative to the snapshot.
		// Distances of 10 px or less are ignored so the ratio stays stable.
		boolean isMultiTouch = isMultiTouch(event);

		if (isMultiTouch || isActionZoomControl) {
			isActionZoomControl = true;
			ImageView imageView = (ImageView) view;
			int width = getWidth();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					// 핀치줌 오리지널 설정
					// 화면 비율

					oldDist = spacing(event);

					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						if (DEBUG)
							Log.e(TAG, "ZOOM");
					}
					break;

				case MotionEvent.ACTION_POINTER_UP:
					isMultiTouch(event);
					mode = NONE;
					break;

				case MotionEvent.ACTION_UP:
					isActionZoomControl = false;
					// Ending the gesture returns before the clamp below, so the matrix from the
					// last move stays as it is.
					return true;

				case MotionEvent.ACTION_MOVE:
					if (isMultiTouch) {
						float newDist = spacing(event);

						if (newDist > 10f) {
							matrix.set(savedMatrix);
							float scale = newDist / oldDist;
							matrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					isActionZoomControl = false;
					return true;

				default:
					break;
			}// switch 끝

			// 이미지처리 완료
			matrixTurning(matrix, imageView);

			// 최소 비율보다 작아지면 최소 비율로 맞춘다
			float scale = getScale();

			// setScale accepts a value equal to the minimum, so it resets the image to the fitted
			// scale and positions it again.
			if (scale <= MIN_SCALE_VALUE) {
				setScale(MIN_SCALE_VALUE);
			}

			imageView.setImageMatrix(matrix);
			return true;
		}

		// Handle touch events here...
		final int action = event.getAction() & MotionEvent.ACTION_MASK;

		// UP and CANCEL still go to the detector so it can finish tap and fling detection. The
		// method returns true whatever the detector answers, which keeps the flag reset above from
		// depending on it.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isActionZoomControl = false;
			mGestureDetectorCompat.onTouchEvent(event);
			return true;
		} else {
			return mGestureDetectorCompat.onTouchEvent(event);
		}
	}

	OnDoubleTapListener mDoubleTapListener = new OnDoubleTapListener() {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			// A tap that closes a pinch gesture is ignored.
			if (isActionZoomControl)
				return false;

			Log.i("park", "onSingleTapConfirmed");

			BDBImageView view = BDBImageView.this;
			float values[] = new float[9];
			int width = view.getWidth();
			int height = getHeight();

			matrix.getValues(values);
			float transValue = values[Matrix.MTRANS_X];
			Drawable draw = view.getDrawable();

			if (draw != null) {
				int bitmapWidth = draw.getIntrinsicWidth();
				int scaleDrawWidth = (int) (bitmapWidth * values[Matrix.MSCALE_X]);
				int maxTranslateValue = view.getWidth() - scaleDrawWidth;
			}

			// 터치 영역에 따라 페이지 이동 또는 오버레이 처리
			mTouchAreaHelper.processEvent((int) ev.getX(), (int) ev.getY(), width, height);
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent ev) {
			Log.i("park", "onDoubleTapEvent");
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			Log.i("park", "onDoubleTap");
			return false;
		}

	};

	OnGestureListener mOnGestureListener = new OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent ev) {

			Log.i("park", "onSingleTapUp");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent ev) {
			Log.i("park", "onShowPress");
		}

		@Override
		public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float x, float y) {
			// Moves the image by the total finger travel since onDown, applied to the snapshot
			// taken there, then clamps it. Example: down at (500,800) and now at (500,600) shifts
			// the snapshot up by 200 px. The clamp also updates mUpdown, so a later tap knows
			// whether an edge was reached.
			if (isActionZoomControl)
				return false;

			BDBImageView view = BDBImageView.this;
			matrix.set(savedMatrix);
			matrix.postTranslate(ev2.getX() - start.x, ev2.getY() - start.y);

			Log.i("park", "onScroll move" + ev2.getX());
			matrixTurning(matrix, view);
			view.setImageMatrix(matrix);

			return true;
		}

		@Override
		public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
			if (isActionZoomControl)
				return false;

			Log.i("park", "onFling");
			try {
				// 세로 이동이 크면 페이지를 넘기지 않는다.
				if (Math.abs(ev1.getY() - ev2.getY()) > 250) {
					return false;
				}

				// right to left swipe
				if (ev1.getX() - ev2.getX() > 120 && Math.abs(velocityX) > 200) {

					if (mListener != null) {
						mUpdown = BIG_UPDOWN.IMAGE_PASS;
						mTouchAreaHelper.onClickedNextPageArea(true);
					}
				}

				// left to right swipe
				else if (ev2.getX() - ev1.getX() > 120 && Math.abs(velocityX) > 200) {
					if (mListener != null) {
						mUpdown = BIG_UPDOWN.IMAGE_PASS;
						mTouchAreaHelper.onClickedPreviousPageArea(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent ev) {
			Log.i("park", "onDown");
			// Every scroll in this gesture is measured from this point and this matrix.
			savedMatrix.set(matrix);
			start.set(ev.getX(), ev.getY());
			return true;
		}

		@Override
		public void onLongPress(MotionEvent ev) {
		}

	};

	/**
	 * Measures the distance between the first two pointers. It must only be called when at least
	 * two pointers are down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 멀티터치 체크
	 * 
	 * @param event
	 * @return
	 */
	private boolean isMultiTouch(MotionEvent event) {
		// At ACTION_POINTER_UP the count still includes the lifting finger, so a gesture going
		// from two fingers to one still counts as multi-touch for that event.
		boolean isMultiTouch = false;

		if (event.getPointerCount() > 1) {
			isMultiTouch = true;
		}

		return isMultiTouch;
	}

	/**
	 * 손가락 중심점 좌표 설정
	 * 
	 * @param point
	 * @param event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2f, y / 2f);
	}

	/**
	 * 화면 비율 및 위치 조절
	 * 
	 * @param matrix
	 * @param view
	 */
	private void matrixTurning(Matrix matrix, ImageView view) {
		// The parameter shadows the field; each caller passes the field matrix. The right and
		// bottom clamps run before the left and top ones, so for an image smaller than the view
		// the top-left wins and IMAGE_UP replaces IMAGE_DOWN, and the centering step later moves
		// it again. Example: with a view height of 1000, a scaled height of 1800 and a Y
		// translation of -900, the translation is clamped to -800 and IMAGE_DOWN is recorded.
		float beforeMatrix[] = new float[9];
		matrix.getValues(beforeMatrix);
		float beforeMatrix2[] = new float[9];
		savedMatrix2.getValues(beforeMatrix2);

		int width = view.getWidth();
		int height = view.getHeight();
		Drawable draw = view.getDrawable();
		if (draw == null) {
			return;
		}
		int bitmapWidth = draw.getIntrinsicWidth();
		int bitmapHeight = draw.getIntrinsicHeight();

		float scaleDrawWidth = bitmapWidth;
		float scaleDrawHeight = bitmapHeight;

		// 현재 비율에 의한 실 이미지 크기
		int scaleWidth = (int) (bitmapWidth * beforeMatrix[Matrix.MSCALE_X]);
		int scaleHeight = (int) (bitmapHeight * beforeMatrix[Matrix.MSCALE_Y]);

		// 오른쪽이 더 작을경우
		if (beforeMatrix[Matrix.MTRANS_X] < width - scaleWidth) {
			beforeMatrix[Matrix.MTRANS_X] = width - scaleWidth;
		}
		// 아래쪽이 더 작을 경우
		mUpdown = BIG_UPDOWN.IMAGE_NONE;
		if (beforeMatrix[Matrix.MTRANS_Y] <= height - scaleHeight) {
			beforeMatrix[Matrix.MTRANS_Y] = height - scaleHeight;
			mUpdown = BIG_UPDOWN.IMAGE_DOWN;
		}

		// 왼쪽
		if (beforeMatrix[Matrix.MTRANS_X] > 0) {
			// the left is too far
			beforeMatrix[Matrix.MTRANS_X] = 0;
		}

		// 위쪽
		if (beforeMatrix[Matrix.MTRANS_Y] >= 0) {
			beforeMatrix[Matrix.MTRANS_Y] = 0;
			mUpdown = BIG_UPDOWN.IMAGE_UP;

		}

		// A scale above ten is undone by copying the previous result's scale and translation, so
		// the zoom stops at its last accepted state.
		if (beforeMatrix[Matrix.MSCALE_X] > 10 || beforeMatrix[Matrix.MSCALE_Y] > 10) {
			// 10배를 넘으면 이전에 저장한 값으로 되돌린다
			beforeMatrix[Matrix.MSCALE_X] = beforeMatrix2[Matrix.MSCALE_X];
			beforeMatrix[Matrix.MSCALE_Y] = beforeMatrix2[Matrix.MSCALE_Y];

			beforeMatrix[Matrix.MTRANS_X] = beforeMatrix2[Matrix.MTRANS_X];
			beforeMatrix[Matrix.MTRANS_Y] = beforeMatrix2[Matrix.MTRANS_Y];
		}

		// 이미지가 화면보다 작으면 원본 크기보다 작아지지 않도록 한다
		if (bitmapWidth <= width && bitmapHeight <= height) {
			if (beforeMatrix[Matrix.MSCALE_X] < 1) {
				beforeMatrix[Matrix.MSCALE_X] = 1;
			}
			if (beforeMatrix[Matrix.MSCALE_Y] < 1) {
				beforeMatrix[Matrix.MSCALE_Y] = 1;
			}
		} else if (scaleWidth < width && scaleHeight < height) {
			// 축소된 이미지가 화면보다 작으면 화면에 맞춘다
			int bound = 0;
			if (bitmapWidth < bitmapHeight) {
				bound = HEIGHT;
			} else {
				bound = WIDTH;
			}
			if (bound == WIDTH) {
				beforeMatrix[Matrix.MSCALE_Y] = beforeMatrix[Matrix.MSCALE_X] = width / scaleDrawWidth;
			}
			if (bound == HEIGHT) {
				beforeMatrix[Matrix.MSCALE_Y] = beforeMatrix[Matrix.MSCALE_X] = height / scaleDrawHeight;
			}

			int _scaleWidth = (int) (bitmapWidth * beforeMatrix[Matrix.MSCALE_X]);
			int _scaleHeight = (int) (bitmapHeight * beforeMatrix[Matrix.MSCALE_Y]);

			if (mDisplayMode == DISPLAY_MODE.JOIN_PAGE) {
				if (_scaleHeight > height) {
					// 비율을 강제로 다시 한번 계산하자..
					beforeMatrix[Matrix.MSCALE_Y] = beforeMatrix[Matrix.MSCALE_X] = height / scaleDrawHeight;
				}
				Log.i("park",
						String.format(
								"Width = %s/%s/%s  , Heigth = %s/%s/%s",
								bitmapWidth,
								width,
								_scaleWidth,
								bitmapHeight,
								height,
								_scaleHeight));
			} else {
				if (_scaleWidth > width) {
					beforeMatrix[Matrix.MSCALE_Y] = beforeMatrix[Matrix.MSCALE_X] = width / scaleDrawWidth;
				}
				if (_scaleHeight > height) {
					// 비율을 강제로 다시 한번 계산하자..
					beforeMatrix[Matrix.MSCALE_Y] = beforeMatrix[Matrix.MSCALE_X] = height / scaleDrawHeight;
				}
			}

		}

		// 비율에 의한 실 이미지 크기를 계산해서 끼워 맞춘다...
		int value_scaleWidth = (int) (scaleDrawWidth * beforeMatrix[Matrix.MSCALE_X]);
		int value_scaleHeight = (int) (scaleDrawHeight * beforeMatrix[Matrix.MSCALE_Y]);

		if (value_scaleWidth < width) {
			// x축을 설정하고... 폭을 중앙으로... 보일 수 있도록 맞춘다.
			beforeMatrix[Matrix.MTRANS_X] = (width / 2.0f) - (value_scaleWidth / 2.0f);
		}

		if (value_scaleHeight < height) {
			beforeMatrix[Matrix.MTRANS_Y] = (height / 2.0f) - (value_scaleHeight / 2.0f);
		}

		// storing...
		int _scaleHeight = (int) (bitmapHeight * beforeMatrix[Matrix.MSCALE_Y]);
		// A page whose whole height is visible is marked IMAGE_HEIGHT_SMALL, so either tap side
		// turns the page at once.
		if (_scaleHeight <= height) {
			// 이미지 높이가 화면 안에 들어온 경우
			mUpdown = BIG_UPDOWN.IMAGE_HEIGHT_SMALL;
		}

		matrix.setValues(beforeMatrix);
		savedMatrix2.set(matrix);
	}

	/**
	 * 줌 가져오기
	 * 
	 * @return
	 */
	public float getScale() {
		// Only the X scale is read. Every scale set in this class is uniform, so X and Y are
		// equal.
		float values[] = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 줌 설정
	 * 
	 * @param scale
	 */
	public void setScale(float scale) {
		// Scales below the fitted minimum, and calls made when there is no drawable, are ignored.
		// setScale drops the old translation and positions the image again without running the
		// matrixTurning clamp.
		if (scale < MIN_SCALE_VALUE) {
			return;
		}

		Drawable drawable = getDrawable();

		if (drawable == null) {
			return;
		}
		float values[] = new float[9];
		matrix.getValues(values);
		// remove old scale
		matrix.setScale(scale, scale);

		float scaledValues[] = new float[9];
		matrix.getValues(scaledValues);
		// In landscape without joining, the image is centered horizontally and pinned to an edge
		// vertically. With IMAGE_DOWN it is aligned to the bottom. Otherwise the Y offset is
		// getHeight()/2 - getHeight()/2f, because the scaled height cancels out with topY, which
		// puts the top edge at or near 0; an odd height of 1001 gives 500 - 500.5 = -0.5.
		if (mScreenMode == SCREEN_ORIENTATION.HORIZONTAL
				&& mDisplayMode != DISPLAY_MODE.JOIN_PAGE) {
			float topY = getHeight() - getDrawable().getIntrinsicHeight() * scaledValues[Matrix.MSCALE_Y];
			if (mUpdown == BIG_UPDOWN.IMAGE_DOWN) {
				matrix.postTranslate(getWidth() / 2 - getDrawable().getIntrinsicWidth()
						* scaledValues[Matrix.MSCALE_X] / 2f, topY);
			} else {
				matrix.postTranslate(getWidth() / 2 - getDrawable().getIntrinsicWidth()
						* scaledValues[Matrix.MSCALE_X] / 2f, getHeight() / 2
						- (getDrawable().getIntrinsicHeight() * scaledValues[Matrix.MSCALE_Y] + topY)
						/ 2f);
			}
		} else {
			// 그냥 이동한다...?
			matrix.postTranslate(
					getWidth() / 2
							- getDrawable().getIntrinsicWidth()
							* scaledValues[Matrix.MSCALE_X] / 2f,
					getHeight() / 2
							- getDrawable()
									.getIntrinsicHeight() * scaledValues[Matrix.MSCALE_Y] / 2f);
		}

		setImageMatrix(matrix);
	}

	public void destroy() {

	}

	private boolean isInverse = false;

	public boolean isInverse() {
		return isInverse;
	}

	/**
	 * The touch area helper is created in the constructor, so it exists whenever this setter runs;
	 * the flag changes how the helper maps taps.
	 */
	public void setInverse(boolean isInverse) {
		this.isInverse = isInverse;
		mTouchAreaHelper.setInverse(this.isInverse);
	}

	public DISPLAY_MODE getmDisplayMode() {
		return mDisplayMode;
	}

	/**
	 * Only stores the mode. It changes the fit at the next init, clamp or setScale.
	 */
	public void setmDisplayMode(DISPLAY_MODE mDisplayMode) {
		this.mDisplayMode = mDisplayMode;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	}

}

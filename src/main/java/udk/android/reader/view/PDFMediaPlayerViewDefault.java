/*
 * Embeds a media player view that fills this layout, forwards playback calls to it, and can pair
 * it with a control toolbar. initResource only stores the media address and range, and play passes
 * them to the player. Once dispose has released the player, each forwarding method does nothing or
 * returns a default. setControllerSetting creates the toolbar, and layout passes and toolbar
 * requests place it through updateToolbarLayout. The player's activation and deactivation
 * callbacks attach and detach the toolbar's listeners, and for sound with controller type 1 a long
 * press drags the toolbar to where it is dropped over the PDF view.
 */
package udk.android.reader.view;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.view.pdf.MediaControlService;
import udk.android.reader.view.pdf.menu.bottomtoolbar.PDFMediaControlToolbar;
import udk.android.util.LogUtil;
import udk.android.widget.media.MediaPlayView;

public class PDFMediaPlayerViewDefault extends PDFMediaPlayerView implements
		MediaPlayView.Listener, View.OnClickListener,View.OnLongClickListener, View.OnDragListener, PDFMediaControlToolbar.PDFMediaControlToolbarListener {

	/**
	 * External listener given to setOnClickListener; it receives clicks only when the toolbar
	 * toggle is not active.
	 */
	private OnClickListener clickListener;

	private Uri mediaUri;
	private boolean mediaAutoStart;
	private int mediaStartPosition, mediaEndPosition;

	private MediaControlService controlService;

	private MediaPlayView mediaView;
	private boolean toolbarEnabled;
	private PDFMediaControlToolbar toolbar;
	/**
	 * Set once a type-1 sound toolbar has been placed, so later layouts keep a position the user
	 * dragged it to; setControllerSetting clears it.
	 */
	private boolean toolbarPositioned;
	private int controllerType;
	/**
	 * Rectangle from setControllerSetting, or getRectF() when none was given; onActivated sizes
	 * the toolbar from it, and the default sound case takes its base width for scaling from it.
	 */
	private RectF viewRect;
	private int controllerFlags;
	/**
	 * Becomes true only after the drag has moved over the PDF view; a drop without that is
	 * ignored.
	 */
	private boolean dragging = false;

	public PDFMediaPlayerViewDefault(Context ctx, MediaControlService controlService) {
		super(ctx);
		this.controlService = controlService;


		// A factory from the control service may supply the player; if there is none or it yields
		// null, a plain MediaPlayView is made instead.
		if(controlService != null && controlService.getInstanceFactoryForMediaView()!=null) {
			this.mediaView = (MediaPlayView)controlService.getInstanceFactoryForMediaView().newInstance();
		}
		if(mediaView==null){
			this.mediaView = new MediaPlayView(ctx);
		}
		mediaView.addListener(this);
		addView(mediaView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

	}

	/**
	 * Places and scales the toolbar against the given rect, which shadows the field of the same
	 * name; the field is reached only as this.viewRect.
	 */
	private void updateToolbarLayout(RectF viewRect) {
		if (!LibConfiguration.USE_MEDIA_ADVANCED_CONTROL_TOOLBAR)
			return;
		if (toolbar == null)
			return;

		float width = toolbar.getMeasuredWidth();
		float height = toolbar.getMeasuredHeight();

		// An unmeasured toolbar would make the scale below divide by zero, so placement waits for
		// a later layout.
		if (width <= 0 || height <= 0)
			return;

		if (LibConfiguration.USE_MEDIA_ADVANCED_CONTROL_TOOLBAR_FOR_VIDEO && isVideo()) {
			// Assuming the toolbar keeps the default centre pivot, scaling shrinks it around its
			// middle, so x and y are shifted to put its scaled left edge on the rect's left and
			// its scaled bottom on the rect's bottom. Example: a 400x100 toolbar in a 200x300 rect
			// gives scale 0.5, x = left - 100, y = bottom - 75, so the visible 200x50 bar spans
			// the rect's width along its bottom.
			float scale = Math.min(viewRect.width() / width, viewRect.height() / height);

			float x = (viewRect.left - ((width * (1 - scale) / 2)));
			float y = (viewRect.bottom - ((height * (1 + scale) / 2)));

			toolbar.setScaleX(scale);
			toolbar.setScaleY(scale);

			toolbar.setX(x);
			toolbar.setY(y);
		} else if (LibConfiguration.USE_MEDIA_ADVANCED_CONTROL_TOOLBAR_FOR_SOUND && !isVideo()) {
			// Sound placement needs the configured rect stored by setControllerSetting.
			if (this.viewRect == null)
				return;

			LogUtil.d("updateToolbarView Sound : " + controllerType);
			switch (controllerType) {
				case 1:
					// Only the first layout places it, so a position set by dragging survives
					// later layouts.
					if (!toolbarPositioned) {
						toolbar.setX(viewRect.left);
						toolbar.setY(viewRect.top);
					}
					toolbarPositioned = true;
					break;
				case 2:

					// Type 2 first resizes the toolbar's layout params to the rect's size.
					ViewGroup.LayoutParams params = toolbar.getLayoutParams();
					params.width = (int) viewRect.width();
					params.height = (int) viewRect.height();

					toolbar.setLayoutParams(params);
					// falls through to the plain positioning
				case 0:
					toolbar.setX(viewRect.left);
					toolbar.setY(viewRect.top);
					break;
				default:

					// Other types scale by the current width over the configured width, and y =
					// top - height*(1+scale)/2 puts the scaled bottom edge on the rect's top, so
					// the toolbar sits just above the rect. Example: configured width 200, current
					// width 100 and a 400x100 toolbar give scale 0.5, x = left - 100, y = top -
					// 75.
					float scale = viewRect.width() / this.viewRect.width();
					float x = (viewRect.left - ((width * (1 - scale) / 2)));
					float y = (viewRect.top - ((height * (1 + scale) / 2)));

					toolbar.setScaleX(scale);
					toolbar.setScaleY(scale);

					toolbar.setX(x);
					toolbar.setY(y);
					break;

			}
		}
	}

	/**
	 * Sets this view as the toolbar's listener, or clears it when remove is true. Drag handlers
	 * are set only for a type-1 sound toolbar, and the PDF view gets one as well so that drag
	 * locations and drops over it reach onDrag.
	 */
	private void setToolbarListeners(boolean remove) {
		if (!LibConfiguration.USE_MEDIA_ADVANCED_CONTROL_TOOLBAR)
			return;


		this.toolbar.setMediaControlToolbarListener(remove ? null : this);

		if (!isVideo() && this.controllerType == 1) {
			toolbar.setOnLongClickListener(remove ? null : this);
			toolbar.setOnDragListener(remove ? null : this);
			getPDFView().setOnDragListener(remove ? null : this);
		}
	}

	@Override
	public boolean dispose() {
		return dispose(false);
	}

	@Override
	public boolean dispose(boolean force) {
		// There is nothing left to release once the player is gone, so repeated calls return
		// false.
		if (this.mediaView == null)
			return false;

		// The player decides whether it deactivates; only then are the listener and references
		// dropped, otherwise this view stays usable.
		boolean disposed = this.mediaView.uiDeactivateMedia(force);
		if (disposed) {
			this.mediaView.removeListener(this);
			this.mediaView = null;

			if(toolbar!=null){
				toolbar = null;
			}
		}
		return disposed;
	}

	@Override
	public int getControllerType() {
		return this.controllerType;
	}

	public View getControllerView() {
		return this.toolbar;
	}

	@Override
	public Uri getCurrentMedia() {
		return (this.mediaView == null) ? null : this.mediaView.getCurrentMedia();
	}

	@Override
	public int getCurrentPosition() {
		return (this.mediaView == null) ? 0 : this.mediaView.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return (this.mediaView == null) ? 0 : this.mediaView.getDuration();
	}

	public View getMediaPlayerView() {
		return this.mediaView;
	}

	@Override
	public RectF getMinimumViewRect() {
		// Falls back to getRectF() until setControllerSetting has stored a rect.
		return (viewRect != null) ? viewRect : getRectF();
	}

	@Override
	public void initResource(Uri uri, boolean autoStart, int startPosition, int endPosition) {
		// These values are only stored here; play hands them to the player.
		this.mediaUri = uri;
		this.mediaAutoStart = autoStart;
		this.mediaStartPosition = startPosition;
		this.mediaEndPosition = endPosition;
	}

	@Override
	public boolean isMediaActivated() {
		return (this.mediaView == null) ? false : this.mediaView.isMediaActivated();
	}

	@Override
	public boolean isMediaInFadeOut() {
		return (this.mediaView == null) ? false : this.mediaView.isMediaInFadeOut();
	}

	@Override
	public boolean isMediaUseFadeOut() {
		return (this.mediaView == null) ? false : this.mediaView.isMediaUseFadeOut();
	}

	@Override
	public boolean isOneView() {
		return false;
	}

	@Override
	public boolean isPlayCompletion() {
		return (this.mediaView == null) ? false : this.mediaView.isPlayCompletion();
	}

	@Override
	public boolean isPlaying() {
		return (this.mediaView == null) ? false : this.mediaView.isPlaying();
	}

	@Override
	public boolean isRepeat() {
		return (this.mediaView == null) ? false : this.mediaView.isRepeat();
	}

	@Override
	public void onActivated(MediaPlayView mediaView) {
		if (this.toolbar != null) {
			// The toolbar is set up only here, after the player reports activation, using the
			// configured rect's size, or 0 when there is none. The parameter shadows the field, so
			// initFor gets the field and toolbar.onActivated gets the argument.
			setToolbarListeners(false);

			this.toolbar.initFor(
					getPDFView(),
					this.mediaView,
					getTitle(),
					getPage(),
					isVideo(),
					controllerFlags,
										viewRect != null ? (int) viewRect.width() : 0,
										viewRect != null ? (int) viewRect.height() : 0
								);

						this.toolbar.onActivated(mediaView);
				}

				fireActivated();
	}

	@Override
	public void onClick(View v) {

		// With the toolbar on, a click only toggles it between VISIBLE and GONE; INVISIBLE is left
		// as it is. Otherwise the click goes to the listener stored by setOnClickListener, if one
		// is set.
		if (LibConfiguration.USE_MEDIA_ADVANCED_CONTROL_TOOLBAR && this.toolbarEnabled) {

			if (this.toolbar != null) {
				if (this.toolbar.getVisibility() == View.VISIBLE) {
					this.toolbar.setVisibility(View.GONE);
				} else if (this.toolbar.getVisibility() == View.GONE) {
					this.toolbar.setVisibility(View.VISIBLE);
				}
			}
		} else if (clickListener != null) {
			clickListener.onClick(v);
		}
	}

	@Override
	public void onDeactivated(MediaPlayView mediaView) {
		if (this.toolbar != null) {
			// Listeners come off on deactivation so the toolbar and the PDF view stop calling back
			// into this view.
			setToolbarListeners(true);
		}

		fireDeactivated();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {

		switch (event.getAction()) {

			case DragEvent.ACTION_DRAG_STARTED: {
				//첫번째 이벤트, Start Dragging 일때 View의 상태 변화.
				dragging = false;
				// The toolbar is hidden while its drag shadow moves and is shown again at
				// ACTION_DRAG_ENDED.
				this.toolbar.setVisibility(View.GONE);
				break;

			}

			case DragEvent.ACTION_DRAG_LOCATION: {
				//DragView의 움직임이 있을때,
				if (v != null && v.equals(getPDFView())) {
					// Only locations reported for the PDF view arm the drop handling below.
					dragging = true;
				}

				break;
			}

			case DragEvent.ACTION_DROP: {
				//View의 Drop 처리
				if (v != null && dragging) {
					// The local state is the toolbar passed to startDrag in onLongClick. Its
					// centre goes to the drop point, and it is then clamped inside the PDF view.
					// Example: a 200x80 toolbar dropped at (50, 30) gives (-50, -10), clamped to
					// (0, 0); dropped at x 950 in a 1000-wide PDF view it gives 850, clamped to
					// 800.
					View vi = (View) event.getLocalState();
					if (vi != null) {
						float x = event.getX() - vi.getWidth() / 2;
						float y = event.getY() - vi.getHeight() / 2;

						if (x < 0)
							x = 0;
						if (y < 0)
							y = 0;

						View pdfView = getPDFView();
						if (pdfView != null) {
							if (x + vi.getWidth() > pdfView.getWidth()) {
								x = pdfView.getWidth() - vi.getWidth();
							}
							if (y + vi.getHeight() > pdfView.getHeight()) {
								y = pdfView.getHeight() - vi.getHeight();
							}
						}
						vi.setX(x);
						vi.setY(y);
					}
				}
				break;
			}

			case DragEvent.ACTION_DRAG_ENDED: {
				//Dragging이 끝났을때의 처리
				this.toolbar.setVisibility(View.VISIBLE);
				break;
			}
		}

		// Returning true for every event keeps this listener receiving the rest of the drag after
		// ACTION_DRAG_STARTED.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Passes this view's own bounds in its parent's coordinates.
		updateToolbarLayout(new RectF(left, top, right, bottom));
	}

	@Override
	public boolean onLongClick(View view) {

		if (view != null) {

			String [] type = {ClipDescription.MIMETYPE_TEXT_PLAIN};

			// The clip is a plain-text label and item naming this class; the drop handling reads
			// only the local state, not the clip.
			ClipData.Item clippedItem = new ClipData.Item(PDFMediaPlayerViewDefault.class.getSimpleName());
			ClipData dragData = new ClipData(PDFMediaPlayerViewDefault.class.getSimpleName(),type,clippedItem);

			View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(this.toolbar);
			// The toolbar is both the shadow and the local state, which ACTION_DROP reads to move
			// it.
			this.toolbar.startDrag(dragData, shadowBuilder,this.toolbar,0);

			return true;
		}
		return false;
	}


	@Override
	public void onPlayStateChanged(MediaPlayView mediaView, boolean playing) {
		// Starting playback reports a status change, and any non-playing state reports a setting
		// change instead.
		if (playing) {
			firePlayStatusChanged();
		} else {
			firePlaySettingChanged();
		}
	}

	@Override
	public void onToolbarRemoved() {
		// Called back by the toolbar when it goes away; with the reference cleared, later toolbar
		// steps skip it.
		this.toolbar = null;
	}

	@Override
	public void onUpdateToolbar() {
		if(mediaView == null)
			return;

		// Unlike the layout bounds used in onLayout, getX and getY include any translation, so
		// this rect follows the view's current position in its parent.
		RectF viewrect = new RectF(getX(),getY(),getX()+getWidth(),getY()+getHeight());
		updateToolbarLayout(viewrect);
	}

	@Override
	public void pause() {
		if (this.mediaView == null)
			return;

		this.mediaView.pauseMedia();
	}

	@Override
	public void play() {
		if (this.mediaView == null)
			return;

		// Uses the values saved by initResource; before that call they are null, false and 0.
		this.mediaView.playMedia(this.mediaUri, this.mediaAutoStart, this.mediaStartPosition, this.mediaEndPosition);
	}

	@Override
	public void resume() {
		if (this.mediaView == null)
			return;

		this.mediaView.resumeMedia();
	}

	@Override
	public void seekBy(int milliSeconds) {
		if (this.mediaView == null)
			return;

		this.mediaView.seekBy(milliSeconds);
	}

	@Override
	public boolean seekTo(int milliSeconds) {
		return (this.mediaView == null) ? false : this.mediaView.seekTo(milliSeconds);
	}

	@Override
	public void setControllerSetting(
										boolean toolbar,
										int type,
										int flags,
										RectF viewRect) {
		this.toolbarEnabled = toolbar;
		this.controllerType = type;
		this.controllerFlags = flags;
		// A missing rect falls back to this view's own rect, and resetting toolbarPositioned lets
		// a type-1 toolbar be placed afresh.
		this.viewRect = (viewRect == null) ? getRectF() : viewRect;
		this.toolbarPositioned = false;

		// Disabling returns before a toolbar is created, but a toolbar from an earlier call is
		// kept.
		if (!toolbar) {
			return;
		}

		// As with the player, a control service factory may supply the toolbar; otherwise a
		// default one is made.
		if(controlService != null && controlService.getInstanceFactoryForMediaControlToolbar()!=null) {
			this.toolbar = (PDFMediaControlToolbar) controlService.getInstanceFactoryForMediaControlToolbar().newInstance();
		}
		if(this.toolbar==null){
			this.toolbar = new PDFMediaControlToolbar(getContext());
		}
	}

	@Override
	public void setEffectFadeDuration(int fadeDuration) {
		if (this.mediaView == null)
			return;

		this.mediaView.setEffectFadeDuration(fadeDuration);
	}

	@Override
	public void setEffectUseFadeIn(boolean fadeIn) {
		if (this.mediaView == null)
			return;

		this.mediaView.setEffectUseFadeIn(fadeIn);
	}

	@Override
	public void setEffectUseFadeOut(boolean fadeOut) {
		if (this.mediaView == null)
			return;

		this.mediaView.setEffectUseFadeOut(fadeOut);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
		// This view registers itself, so every click passes through onClick, which may toggle the
		// toolbar instead of calling l.
		super.setOnClickListener(this);
	}

	@Override
	public void setPreventTouch(boolean preventTouch) {
		if (this.mediaView == null)
			return;

		this.mediaView.setPreventTouch(preventTouch);
	}

	@Override
	public void setRepeat(boolean repeat) {
		if (this.mediaView == null)
			return;

		this.mediaView.setRepeat(repeat);
	}

	@Override
	public void stop() {
		// Stopping forces disposal; once that succeeds the player is released, and play and the
		// other calls do nothing.
		dispose(true);
	}

	@Override
	public RectF updateViewPosition(View currentView, RectF currentViewRect) {
		// Returns the rect as given; this view never adjusts its own position.
		return currentViewRect;
	}

}

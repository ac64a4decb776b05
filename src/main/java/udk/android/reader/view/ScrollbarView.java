/*
 * Draws a vertical scrollbar thumb from the PDF view's page bounds and hides it after an idle
 * delay. onFrameRendered shows the bar and asks for a redraw when the page bounds change and the
 * content is taller than the view. Each draw restarts the hide timer, whose message 101 later
 * hides the view, and dispose cancels a pending hide.
 */
package udk.android.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.view.pdf.PDFView;

public class ScrollbarView extends View {

	private PDFView pdfView;

	private Paint thumbPaint;
	
	private RectF lastPageBounds;
	
	// hides the scrollbar once the delayed message 101 arrives
	private Handler hideHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 101) {
				// The hide runs as a post and is skipped when the view is detached or already not
				// shown.
				post(new Runnable() {
					@Override
					public final void run() {
						
						if (!isWindowAttached()) {
							return;
						}
						
						if (!isShown()) {
							return;
						}
						
						setVisibility(View.GONE);
					}
				});
			}
		};
	};

	public ScrollbarView(Context ctx, PDFView pdfView) {
		super(ctx);
		this.pdfView = pdfView;
		
		setBackgroundColor(LibConfiguration.DEFAULT_SCROLLBAR_BACKGROUND_COLOR);

		this.thumbPaint = new Paint();
		this.thumbPaint.setStyle(Paint.Style.FILL);
		this.thumbPaint.setColor(LibConfiguration.DEFAULT_SCROLLBAR_THUMB_COLOR);
	}
	
	/**
	 * The change is posted, so this can be called off the UI thread; it is skipped when the
	 * visibility already matches.
	 */
	private void setVisibilityAsync(final int visibility) {
		if (getVisibility() != visibility) {
			post(new Runnable() {
				@Override
				public final void run() {
					setVisibility(visibility);
				}
			});
		}
	}

	private boolean isWindowAttached() {
		// isAttachedToWindow exists only from API 19, so older versions are treated as attached.
		if (Build.VERSION.SDK_INT < 19) {
			return true;
		} else {
			return isAttachedToWindow();
		}
	}

	public void dispose() {

		if (this.hideHandler.hasMessages(101)) {
			this.hideHandler.removeMessages(101);
		}	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!isWindowAttached()) {
			return;
		}

		if (!isShown()) {
			return;
		}

		RectF pageBounds = this.pdfView.getPageBounds();
		
		float viewHeight = (float) getHeight();
		// The thumb's size and offset use the view-to-page ratio. Example: a view 1000 high over a
		// page 4000 high with top -2000 gives ratio 0.25 and a 250-high thumb from 500 to 750.
		float ratio = viewHeight / (float) pageBounds.height();
		float height = ratio * viewHeight;
		float top = Math.abs(pageBounds.top) * ratio;
		float bottom = top + height;
		
		if (top < 0) {
			top = 0;
		}
		if (bottom > viewHeight) {
			bottom = viewHeight;
		}
		
		canvas.drawRect(new RectF(0, top, getWidth(), bottom), this.thumbPaint);
		
		starthiddenTimer();
	}

	public void onFrameRendered() {

		if (!isWindowAttached()) {
			return;
		}
		
		RectF pageBounds = this.pdfView.getPageBounds();
		
		float viewHeight = (float) getHeight();
		
		// Content within 2% of the view height needs no scrollbar: a 1010-high page in a 1000-high
		// view hides it, since 1000 >= 989.8.
		if (viewHeight >= pageBounds.height() * 0.98f) {
			setVisibilityAsync(View.GONE);
			return;
		}

		RectF currentPageBounds = this.pdfView.getPageBounds();
		boolean pageSetChanged = (lastPageBounds == null || !lastPageBounds.equals(currentPageBounds));
		lastPageBounds = currentPageBounds;
		
		// Unchanged bounds mean no scrolling happened, so the bar is left to the hide timer.
		if (!pageSetChanged) {
			return;
		}
		
		setVisibilityAsync(View.VISIBLE);
		
		if (isShown()) {
			postInvalidate();
		}
	}

	public void starthiddenTimer() {

		if (LibConfiguration.USE_ALWAYS_VISIBLE_SCROLLBAR) {
			return;
		}

		// Dropping the pending message restarts the delay, so the bar hides only after draws stop.
		if (this.hideHandler.hasMessages(101)) {
			this.hideHandler.removeMessages(101);
		}
		this.hideHandler.sendEmptyMessageDelayed(101, LibConfiguration.DEFAULT_SCROLLBAR_HIDE_DELAY);
	}
}

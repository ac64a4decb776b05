/*
 * An Android View that draws PDF pages by passing its canvas to a PdfDocumentView kept in the
 * public engine field, which callers must set. While engine is null, drawing, page jumps, touch
 * handling and touch-helper setup all do nothing. A color filter received through
 * ColorFilterTarget is stored and put on the reused Paint at the next draw. The measure, layout,
 * inflate and size callbacks only log timings when debugLog is on, and a size change also
 * schedules a delayed look at the engine's current page.
 */
package com.radaee.pdf;

import app.image.contrast.ColorFilterTarget;
import app.pdf.view.PdfDocumentView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.garvirio.crema.touchevent.TouchAreaHelper;

public class PDFReader extends View implements ColorFilterTarget {

	/**
	 * Gates every Log.d call in the class; while false, getMillis is never called.
	 */
	private boolean debugLog = false;
	/**
	 * Returns the gap since the previous call and records the new time; the first call returns the
	 * raw clock because lastMillis starts at 0. Example: calls at 1000 and 1250 give 1000, then
	 * 250. The value is shared by all callbacks, so a "start" figure counts from whichever
	 * callback logged last.
	 */
	private long getMillis(){
		long millis = System.currentTimeMillis();
		long ret = millis;
		if( lastMillis > 0 ) ret = millis-lastMillis;
		lastMillis = millis;
		return ret;
	}
	long lastMillis;
	public PdfDocumentView engine = null;
	private boolean autoScrollMode;

	public PDFReader(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One Paint is made here and reused for every draw that has a color filter.
		paint = new Paint();
	}

	public void resetView(int pageNo) {
		boolean old = autoScrollMode;
		if (engine != null) {
			engine.clearCache();
			throw null;
		}
	}

	@Override
	public void computeScroll() {
		if (engine != null) {
			throw null;
		}
	}

	/** Shows page pageno (0 = the first): the engine lays it out for the view's width. */
	public void PDFGotoPage(int pageno) {
		if (engine != null) {
			engine.getPageView(pageno, getWidth());
			invalidate();
		}
	}

	public boolean getAutoScrollMode() {
		return autoScrollMode;
	}

	public float getScale() {
		engine.getZoom();
		throw null;
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		// A null filter makes onDraw take the plain drawPages branch; invalidate schedules that
		// redraw.
		this.colorFilter = colorFilter;
		invalidate();
	}

	private ColorFilter colorFilter;

	@Override
	protected void onDraw(Canvas canvas) {
		if (debugLog) {
			Log.d("PDFReader", "onDraw");
			Log.d("PDFReader", "start : " + getMillis());
		}

		if (engine == null) {
			return;
		}
		if(colorFilter != null) {
			paint.setColorFilter(colorFilter);
			engine.setPaint(paint);
			throw null;
		}
		else {
			engine.drawPages(canvas);
			throw null;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (debugLog) {
			Log.d("PDFReader", "onFinishInflate");
			Log.d("PDFReader", "start : " + getMillis());
			Log.d("PDFReader", "end : " + getMillis());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (debugLog) {
			Log.d("PDFReader", "onLayout");
			Log.d("PDFReader", "start : " + getMillis());
			Log.d("PDFReader", "end : " + getMillis());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (debugLog){
			Log.d("PDFReader", "onMeasure");
			Log.d("PDFReader", "start : " + getMillis());
			Log.d("PDFReader", "end : " + getMillis());
		}
	}

	private int progress = 0;
	private Paint paint;

	private Bitmap bitmap = null;
	@Override
	protected void onSizeChanged(final int w, final int h, int oldw,
			int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (debugLog) {
			Log.d("PDFReader", "onSizeChanged");
			Log.d("PDFReader", "start : " + getMillis());
		}
		// postDelayed runs this on the view's thread 1000 ms later, so engine is checked again
		// inside the Runnable.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if(engine!=null && progress != 100) {
					int curPage;
					// When both new sizes are positive this is 0, otherwise the current width; for
					// example, w=800, h=600 gives 0.
					int viewWidth = w > 0 && h > 0 ? 0 : (PDFReader.this.getWidth());
					int vieHeight = w > 0 && h > 0 ? 0 : (PDFReader.this.getHeight());
					curPage = engine.getCurrentPage();
					throw null;
            	}
			}
		},1000);	
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(engine != null) {
			engine.getPageCount();
			throw null;
		}
		// Returning false leaves the touch unconsumed while no engine is set.
		return false;
	}

	public void setAutoScrollMode(boolean autoScrollMode) {
		this.autoScrollMode = autoScrollMode;
	}

	public void setTouchAreaHelper(TouchAreaHelper helper) {
		if (engine != null) {
			engine.setTouchHelper(helper);
			throw null;
		}
	}

	private int lastIndex = -1;
	private float zoom = -1f;
}

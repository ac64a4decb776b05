/*
 * Draws a segmented toggle: a rounded rectangle inside the padding, split into equal-width cells,
 * one per title, with the selected cell filled. onDraw and onTouchEvent both derive the cell width
 * from the current titles array, so drawing and hit testing agree. Setters update the shared
 * titles, selectedIndex and paints, then invalidate so onDraw repaints. A touch release changes
 * the selection and reports the new index to the listener.
 */
package udk.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Switcher extends View {
	
	private String[] titles;
	private int selectedIndex;
	private boolean drawSeparator;
	private OnStateChangeListener stateChangeListener;
	private Paint backgroundPaint;
	private Paint borderPaint;
	private Paint textPaint;
	private Paint selectedTextPaint;
	
	public Switcher(Context context) {
		super(context);
		init();
	}

	public Switcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Switcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Defaults to two titles with the first selected. The border and unselected-text paints are
	 * copied from the background paint, so they start in its colour.
	 */
	private void init() {
		this.titles = new String[] {"On", "Off"};
		this.selectedIndex = 0;
		
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(0xff33b5e5);
		
		borderPaint = new Paint(backgroundPaint);
		borderPaint.setStyle(Paint.Style.STROKE);
		
		textPaint = new Paint(backgroundPaint);
		
		selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedTextPaint.setColor(0xffffffff);
	}
	
	public int getSelected() {
		return selectedIndex;
	}
	
	public String getSelectedTitle() {
		return titles[selectedIndex];
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Corner radius is 20% of the content height, so a height of 50 gives a radius of 10.
		RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		
		Path rectPath = new Path();
		rectPath.addRoundRect(rect, rect.height() * 0.2f, rect.height() * 0.2f, Path.Direction.CW);
		
		// save/restore keeps the cell clip from also cutting the border and titles drawn
		// afterwards.
		canvas.save();
		
		// Draw inner background.
		float itemWidth = rect.width() / titles.length;
		// Clipping the full rounded path to one cell fills only the selected cell, so only the end
		// cells show rounded corners; with width 300 and three titles, index 1 fills x 100 to 200.
		float itemLeft = selectedIndex * itemWidth;
		canvas.clipRect(itemLeft, 0, itemLeft + itemWidth, getHeight());
		canvas.drawPath(rectPath, backgroundPaint);
		
		canvas.restore();
		
		// Draw border.
		canvas.drawPath(rectPath, borderPaint);
		
		// Draw separator.
		if (drawSeparator && titles.length > 1) {
			RectF separatorRect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			float width = rect.width() / titles.length;
			float x = separatorRect.left;
			// One line per inner boundary, so three titles give two lines.
			for(int i = 0; i < titles.length - 1; i++) {
				x += width;
				canvas.drawLine(x, 0, x, getHeight(), borderPaint);
			}
		}
		
		// Draw titles.
		for(int i = 0; i < titles.length; i++) {
			float width = rect.width() / titles.length;
			float left = i * width;
			RectF titleRect = new RectF(left, 0, left + width, getHeight());
			Paint paint = (i == selectedIndex ? selectedTextPaint : textPaint);
			Rect bounds = new Rect();
			paint.getTextBounds(titles[i], 0, titles[i].length(), bounds);
			// drawText takes a baseline point, so subtracting the text bounds' centre from the
			// cell centre centres the glyphs both ways.
			canvas.drawText(titles[i], titleRect.centerX() - bounds.centerX(), titleRect.centerY() - bounds.centerY(), paint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Returning true for every action, DOWN included, keeps the view receiving the gesture so
		// that the UP arrives here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			float width = rect.width() / titles.length;
			// Truncates touch x to a cell index. With two cells of 150px, x=200 gives index 1. A
			// release outside the view can give an index that is negative or past the last title,
			// and such a release is ignored.
			int index = (int)(event.getX() / width);
			// The listener fires only when a touch actually changes the selection.
			if (index >= 0 && index < titles.length && index != selectedIndex) {
				selectedIndex = index;
				this.invalidate();
				
				if (stateChangeListener != null) {
					stateChangeListener.onStateChanged(selectedIndex);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Recolours the fill and border but leaves the unselected text colour unchanged.
	 */
	public void setBackGroundColor(int color) {
		this.backgroundPaint.setColor(color);
		this.borderPaint.setColor(color);
		invalidate();
	}
	
	public void setDrawSeparator(boolean drawSeparator) {
		this.drawSeparator = drawSeparator;
		this.invalidate();
	}
	
	public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
		this.stateChangeListener = onStateChangeListener;
	}

	public void setSelctedTextColor(int color) {
		this.selectedTextPaint.setColor(color);
		invalidate();
	}
	
	/**
	 * The listener is not notified here, and the index is not range-checked, so callers must keep
	 * it within titles before getSelectedTitle or onDraw runs.
	 */
	public void setSelected(int index) {
		this.selectedIndex = index;
		postInvalidate();
	}
	
	public void setTextColor(int color) {
		this.textPaint.setColor(color);
		invalidate();
	}
	
	public void setTitleTextSize(float size) {
		this.textPaint.setTextSize(size);
		this.selectedTextPaint.setTextSize(size);
		this.invalidate();
	}
	
	/**
	 * Titles and index are set together so the selection always refers to the new array.
	 */
	public void setTitles(String[] titles, int index) {
		this.titles = titles;
		this.selectedIndex = index;
		this.invalidate();
	}

	/**
	 * Listener notified when the selected item changes.
	 */
	public interface OnStateChangeListener {
		void onStateChanged(int selectedIndex);
	}
}

/*
 * Draws a circular progress ring: a light gray disc, a dark gray wedge for the filled share, and a
 * white inner disc that hollows the centre. setPercentage stores the value and invalidates the
 * view so onDraw repaints with the new share.
 */
package com.quavolio.ebook.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PercentView extends View {

	Paint bgpaint;
	Paint bgpaintCenter;
	Paint paint;
	float percentage;
	RectF rect;
	RectF rectCenter;
	final int CENTER_VALUE = 40;

	public PercentView(Context context) {
		super(context);
		init();
	}

	public PercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PercentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		bgpaint = new Paint();
		bgpaint.setColor(Color.LTGRAY);
		bgpaint.setAntiAlias(true);
		bgpaint.setStyle(Paint.Style.FILL);
		
		bgpaintCenter = new Paint();
		bgpaintCenter.setColor(Color.WHITE);
		bgpaintCenter.setAntiAlias(true);
		bgpaintCenter.setStyle(Paint.Style.FILL);

		paint = new Paint();
		paint.setColor(Color.DKGRAY);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		rect = new RectF();
		rectCenter = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The geometry is fixed at 300 by 300 pixels from the top-left, whatever the view's size;
		// insetting the centre by CENTER_VALUE leaves a ring 40 pixels thick.
		rect.set(0, 0, 300, 300);
		rectCenter.set(CENTER_VALUE, CENTER_VALUE, 300-CENTER_VALUE, 300-CENTER_VALUE);
		
		
		// Angles start at -90, the top, and sweep clockwise; at 25 percent the wedge spans 90
		// degrees to the right-hand side.
		canvas.drawArc(rect, -90, 360, true, bgpaint);
		
		if (percentage != 0) {
			canvas.drawArc(rect, -90, 360*percentage, true, paint);
		}
		canvas.drawArc(rectCenter, -90, 360, true, bgpaintCenter);
	}
	
	public void setPercentage(float percentage)
	{
		// Takes a value on a 0 to 100 scale and stores it as a fraction, so 25 becomes 0.25.
		this.percentage = percentage/100f;
		this.invalidate();
	}

}

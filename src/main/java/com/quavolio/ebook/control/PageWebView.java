/*
 * WebView that feeds each touch to a GestureDetector. On a fast vertical fling it scrolls by a
 * fixed 500 px step, clamped at the top and at the content height. The other gesture callbacks
 * decline, so those touches fall through to WebView's own handling.
 */
package com.quavolio.ebook.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class PageWebView extends WebView implements GestureDetector.OnGestureListener {
	
	private GestureDetector mGestureDetector = null;
	
	
	public PageWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		init(context);
	}

	public PageWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PageWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public PageWebView(Context context) {
		super(context);
		init(context);
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		
		// The detector sees the event first. When it consumes the event, which here happens only
		// on a qualifying fling, WebView's own handler is skipped.
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event); 
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false leaves ACTION_DOWN to WebView; the detector still tracks the gesture.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		int deltaY = 500;
		if(Math.abs(velocityY) < 500) {
			return false;
		}
		
		if(velocityY > 0) {	// DOWN
			// For example, at scrollY 300 a downward fling would reach -200, so the view snaps to
			// the top instead.
			if(getScrollY() - deltaY < 0) {
				scrollTo(0, 0);
			} else {
				scrollBy(0, - deltaY);
			}
		}  else {
			// For example, at scrollY 1800 with content height 2000, 1800+500 exceeds the content
			// height, so the view scrolls to 2000.
			if(getScrollY() + deltaY > getContentHeight()) {
				scrollTo(0, this.getContentHeight());
			} else {
				scrollBy(0, deltaY);
			}
			
		}  
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Every constructor calls this, so the detector exists before any touch event arrives.
	 */
	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, this); 
	}

}

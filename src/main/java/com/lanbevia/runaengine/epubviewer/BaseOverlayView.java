/*
 * Base frame layout for the reader's overlay dialogs. It holds the context, the listener
 * subclasses use, and the epub view and web view that the overlay acts on. It consumes every touch
 * it receives and wires a close button, found by resource name, to clear the dialogs. It also
 * keeps a visibility flag that show and dismiss set. setWebView must run before the close button
 * or hideSoftInput can act, because both check the stored web view.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.lanbevia.runaengine.common.BDBUtil;

class BaseOverlayView 
extends FrameLayout 
implements View.OnTouchListener
{
	protected Context mBrowserActivity;
	protected BDBePubView mEpubView = null;
	protected BDBWebView mWebView = null;
	IBDBePubViewListener listener = null;
	private boolean visible;

	BaseOverlayView(Context browserActivity, IBDBePubViewListener epubViewListener)
	{
		super(browserActivity);
		
		mBrowserActivity = browserActivity;
		this.listener = epubViewListener;
		setOnTouchListener(this);
	}
	
	public boolean onTouch(View v, MotionEvent event)
	{
		int nAction = event.getAction();
		switch (nAction)
		{
			case MotionEvent.ACTION_DOWN:
				break;
				
			case MotionEvent.ACTION_MOVE:
				break;
				
			case MotionEvent.ACTION_UP:
				break;
				
			case MotionEvent.ACTION_OUTSIDE:
				break;
		}
		// Returning true for every action, including the ones the switch ignores, marks the event
		// as handled.
		return true;
	}
	
	private final OnClickListener closeClickListener = new CloseClickListener(this);
	
	protected void addCancel()
	{
		// Layouts without a view of this name get no close handler.
		View btnCancel = findViewById(BDBUtil.getResourceId(mBrowserActivity, "closeButton"));
		if (null != btnCancel)
		{
			btnCancel.setOnClickListener(closeClickListener);
		}
	}
	

    protected void dismiss () 
    {
        visible = false;
    }
	
    protected void show () 
    {
        visible = true;
    }
    
	protected boolean isVisible() 
    {
        return visible;
    }
	
	protected void hideSoftInput() 
	{
		InputMethodManager imm = (InputMethodManager) mBrowserActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != mWebView)
		{
			imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
		}
	}
	
	protected void setWebView(BDBePubView epubView, BDBWebView activeWebView)
	{
		mEpubView = epubView;
		mWebView = activeWebView;
	}
}

/*
 * Chrome client for a BDBWebView that shows web video full screen by putting the custom view into
 * a black container on the activity's decor view, and undoes this on hide. The full-screen state
 * lives on the web view itself: the custom view, its callback, the container and the saved
 * orientation. onShowCustomView must store this state before onHideCustomView has anything to
 * undo. Console messages are swallowed and the media player callbacks do nothing.
 */
package com.lanbevia.runaengine.epubviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

final class FullscreenChromeClient 
extends WebChromeClient  
implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	private BDBWebView webView;

	FullscreenChromeClient(BDBWebView mWebView) 
	{
		super();
		this.webView = mWebView;
	}
	
	public final Bitmap getDefaultVideoPoster() 
    {
        return super.getDefaultVideoPoster();
    }
	
	public final boolean onConsoleMessage(ConsoleMessage cmsg)
	{
		return true;
	}
	
	public final void onCloseWindow(WebView window) 
	{
	}
	
	public final void onShowCustomView(android.view.View view,
			CustomViewCallback callback) 
	{
		// On e-book devices no custom view is shown, and the superclass is not called either.
		if (this.webView.mParentView.isEbookDevice())
		{
			return;
		}
		
		// Only API level 14 and up take this path; below that, only the superclass handler runs.
		if (Build.VERSION.SDK_INT >= 14)
		{
	        // A second request while a custom view is already showing is refused by telling its
	        // callback that it was hidden.
	        if (null != this.webView.mCustomView) 
	        {
	            callback.onCustomViewHidden();
	            return;
	        }
	        // The orientation is saved so that onHideCustomView can restore it.
	        this.webView.mOriginalOrientation = ((Activity)this.webView.mContext).getRequestedOrientation();
	        FrameLayout decor = (FrameLayout) ((Activity) this.webView.mContext).getWindow().getDecorView();
	        this.webView.mFullscreenContainer = new FullscreenContainer(this.webView.mContext);
	        this.webView.mFullscreenContainer.addView(view, BDBWebView.COVER_SCREEN_PARAMS);
	        decor.addView(this.webView.mFullscreenContainer, BDBWebView.COVER_SCREEN_PARAMS);
	        this.webView.mCustomView = view;
	        this.webView.setFullscreen(true);
	        this.webView.mCustomViewCallback = callback;
		}
        super.onShowCustomView(view, callback);    
	}
	
	public void onShowCustomView(View view, int requestedOrientation,
			WebChromeClient.CustomViewCallback callback) 
	{
		if (this.webView.mParentView.isEbookDevice())
		{
			return;
		}

		super.onShowCustomView(view, callback); 
	}

    
	public final void onHideCustomView() 
	{
		if (null == this.webView.mCustomView) 
		{
			return;
		}
		// Teardown reverses the show steps: leave full screen, detach the container, clear the
		// stored references, then notify the callback and restore the orientation.
		this.webView.setFullscreen(false);
		FrameLayout decor = (FrameLayout) ((Activity) this.webView.mContext).getWindow().getDecorView();
		decor.removeView(this.webView.mFullscreenContainer);
		this.webView.mFullscreenContainer = null;
		this.webView.mCustomView = null;
		this.webView.mCustomViewCallback.onCustomViewHidden();
		((Activity)this.webView.mContext).setRequestedOrientation(this.webView.mOriginalOrientation);
	}
	
	public final void onProgressChanged(WebView view, int newProgress) 
	{
		super.onProgressChanged(view, newProgress);
	}
	
	   public void onReceivedTitle(WebView view, String title) 
	   {
		  ;
	   }
	
    public void onCompletion(MediaPlayer mediaplayer) 
    {
    ;	
    }


    public boolean onError(MediaPlayer mediaplayer, int i, int j) 
    {
        return false;
    }

    public void onPrepared(MediaPlayer mediaplayer) 
    {
    ;    
    }
    
	public void onRequestFocus(WebView view) 
	{
	
	}
}

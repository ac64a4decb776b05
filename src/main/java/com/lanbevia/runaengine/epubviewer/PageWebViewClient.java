/*
 * Web view client for one page view of the reader. It tracks load state on the owning BDBWebView,
 * resolves fragment anchors after a load, reloads the spine on errors and routes link clicks. A
 * page start clears mPageFinished and bLoaded, and a finish sets mPageFinished. A finished URL
 * with a fragment is looked up in the parent's anchor list; any other URL except about:blank
 * starts page setup. shouldOverrideUrlLoading always returns true, so the web view never navigates
 * on its own. Web, mail and image links are sent outward, and file links move within the book.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

final class PageWebViewClient 
extends WebViewClient 
{
	private BDBWebView webView;

	PageWebViewClient(BDBWebView mWebView)
	{
		super();
		this.webView = mWebView;
	}
	
	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) 
	{
		super.doUpdateVisitedHistory(view,  url,  isReload);		
	}
	
    @Override
    public void onLoadResource(WebView view, String url) 
    {
        super.onLoadResource(view, url);
    }    
    
    public void onPageFinished(WebView view, String url)
    {
       super.onPageFinished(view, url);
       
       this.webView.mPageFinished = true;
       
       int nStart = url.indexOf("#");
       if (nStart > 0)
       {
    	   String path = url.substring(nStart + 1);
    	   
    	   if (null != this.webView.mParentView)
    	   {
    		   BDBePubAnchor pathAnchorItem = this.webView.mParentView.anchorList.findLink(this.webView.mScriptHelper.spineIndex, path);
    		   if (pathAnchorItem != null)
    		   {
    			   // The anchor's Href is filled in from its spine index before it reaches the
    			   // listener.
    			   pathAnchorItem.Href = this.webView.mParentView.getHrefBySpine(pathAnchorItem.SpineIdx);
    			   if (this.webView.mListener != null)
    			   {
    				   this.webView.mListener.OnAnchorFired(pathAnchorItem, true);
    			   }
    		   }
    		   else if (this.webView.mScriptHelper != null)
    		   {
    			   // An anchor that is not in the list goes to the script helper, which finds its
    			   // page.
    			   this.webView.mScriptHelper.GotoPageByAnchor(path);
    		   }
    	   }
       }
       else if (!url.equalsIgnoreCase("about:blank"))
       {
    	   // Pages without a fragment are set up through InitPage.
    	   this.webView.InitPage();
       }
       this.webView.mParentView.invalidate();
    }
    
    public void onPageStarted (WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        this.webView.bLoaded = false;
        this.webView.mPageFinished = false;
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
    	BDBWebView webView = (BDBWebView) view;
    	{
    		// Any load error reloads the current spine index into the same web view.
    		webView.mParentView.loadPageAsync(webView, webView.mScriptHelper.spineIndex, false);
    	}
    }
    
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) 
    {  
    	return;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) 
    {
    	// While TTS is active, every link is consumed and ignored.
    	if (this.webView.mParentView.ttsActive)
        {
        	return true;
        }
        
        if (url.startsWith("http://") || url.startsWith("https://")) 
        {
        	// A web URL that contains mailto: becomes a mail intent. The recipient is the text
        	// after mailto: with every slash removed.
        	if (url.contains("mailto:"))
        	{
        		String[] data = url.split("mailto:");
        		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        		emailIntent.setType("text/plain");
        		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{data[1].replace("/", "")});
        		this.webView.mContext.startActivity(emailIntent);     
        		return true;
        	}
        	
        	Intent intent = null;
        	
        	if (this.webView.mParentView != null)
        	{
        		// With secondary pages on and a listener set, the listener opens the link. In
        		// every other case the link goes to an external viewer.
        		if (this.webView.mParentView.useSecondaryPage)
        		{
        			if (this.webView.mListener != null)
        			{
        				this.webView.mListener.OnStartBrowseWithLink(url);
                		return true;
        			}
        			else
        			{
        				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        			}
        		}
        		else
        		{
        			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        		}
        	}
        	else
        	{
        		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        	}
        	
            this.webView.mContext.startActivity(intent);
            
            return true;
        }
        
        
        
        if (url.startsWith("file://")) 
        {
        	// Links into the book's own files are resolved by moveAnchor instead of being loaded.
        	this.webView.moveAnchor(url);
            return true;
        }
        
        // SMS and phone links are consumed and do nothing.
        if (url.startsWith("sms:"))
        {
        	return true;
        }
        
        if (url.startsWith("tel:"))
        {
        	return true;
        }
        
        
        if (url.startsWith("mailto:")) 
        {
        	// The recipient is the percent-decoded text between mailto: and any further colon. If
        	// no mail app can take the intent, the exception is swallowed.
        	String[] data = url.split(":");
    		try {
         		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
         		emailIntent.setType("text/plain");
         		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{URLDecoder.decode(data[1])});
         		this.webView.mContext.startActivity(emailIntent);     
         	} catch (ActivityNotFoundException e) {
         		// no email app available
         	}
            return true;
        }  
        
        // Image links pass their query string to the parent view as the selected image.
        if (url.startsWith("runaimg:"))
        {
        	Uri imageUri = Uri.parse(url);
        	if (this.webView.mParentView != null)
        	{
        		this.webView.mParentView.notifyImageSelected(imageUri.getQuery());
        	}
        	return true;
        }

        // Any other scheme is loaded by hand into the same view and still reported as handled.
        view.loadUrl(url);
		return true;
    }
    
    @Override
    public boolean shouldOverrideKeyEvent (WebView view, KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        // A left or right D-pad key is claimed only when the view has history in that direction.
        // Returning true keeps the web view from handling the key; otherwise it handles the key
        // itself.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
            if (view.canGoBack())
            {
            	return true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        {
            if (view.canGoForward())
            {
            	return true;
            }
        }
        return false;
    }
    
    public WebResourceResponse shouldInterceptRequest (WebView view, String url)
    {
        return super.shouldInterceptRequest(view, url);
    }  	
}

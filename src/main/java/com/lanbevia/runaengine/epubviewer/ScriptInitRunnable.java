/*
 * Runnable that initialises the web view's script helper with the content width and height, the
 * parent's double-page setting and the display's scaled density.
 */
package com.lanbevia.runaengine.epubviewer;

final class ScriptInitRunnable 
implements Runnable
{
	private BDBWebView webView;

	ScriptInitRunnable(BDBWebView mWebView)
	{
		this.webView = mWebView;
	}
	
	public final void run()
	{
        if (null != this.webView.mScriptHelper)
        {
        	this.webView.mScriptHelper.Init(this.webView.mContentWidth,
        			this.webView.mContentHeight, 
        			this.webView.mParentView.mUseDoublePage,
        			this.webView.dm.scaledDensity);
        }
	}
}

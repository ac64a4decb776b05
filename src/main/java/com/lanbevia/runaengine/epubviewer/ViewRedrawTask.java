/*
 * Runnable that tells the epub view that the helper's web view has loaded its page, when the epub
 * view is set.
 */
package com.lanbevia.runaengine.epubviewer;

final class ViewRedrawTask 
implements Runnable 
{
	private BDBePubScriptHelper helper;

	ViewRedrawTask(BDBePubScriptHelper scriptHelper)
	{
		super();
		this.helper = scriptHelper;
	}
	
	public final void run()
	{
        if (helper.epubView != null)
        {
        	helper.epubView.handlePageLoaded(helper.webView);
        }
	} 
}

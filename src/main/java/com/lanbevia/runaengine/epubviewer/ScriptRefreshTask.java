/*
 * Runnable that sets the epub view's selection state to 2 and then clears its dialogs on the
 * helper's web view, passing false.
 */
package com.lanbevia.runaengine.epubviewer;

final class ScriptRefreshTask 
implements Runnable 
{
	private BDBePubScriptHelper helper;
	
	ScriptRefreshTask(BDBePubScriptHelper scriptHelper)
	{
		super();
		this.helper = scriptHelper;
	}
	
	public final void run()
	{
        if (this.helper.epubView != null)
        {
        	this.helper.epubView.selectionState = 2;
            this.helper.epubView.clearDialogs(this.helper.webView, false);
        }
	}
}

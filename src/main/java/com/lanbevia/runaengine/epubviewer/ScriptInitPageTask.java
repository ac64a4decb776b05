/*
 * Runnable that runs InitPage on the helper's web view and does nothing when that web view is not
 * set.
 */
package com.lanbevia.runaengine.epubviewer;

final class ScriptInitPageTask 
implements Runnable 
{
	private BDBePubScriptHelper helper;

	ScriptInitPageTask(BDBePubScriptHelper scriptHelper)
	{
		this.helper = scriptHelper;
	}
	
	public final void run()
	{
        if (null != this.helper.webView)
        {
        	this.helper.webView.InitPage();

        }
	} 
}

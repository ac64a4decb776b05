/*
 * Runnable that drops an annotation from the helper's annotation map and passes the deletion, with
 * the result code it was built with, to the epub view. It does nothing unless the web view helper,
 * epub view and web view are all set.
 */
package com.lanbevia.runaengine.epubviewer;

final class AnnotationRemoveTask
implements Runnable 
{
	private BDBePubScriptHelper helper;
	private final String annotationId;
	private final int result;	

	AnnotationRemoveTask(BDBePubScriptHelper scriptHelper, String removedId, int removeResult)
	{
		super();
		this.helper = scriptHelper;
		this.annotationId = removedId;
		this.result = removeResult;
	}
	
	public final void run()
	{
        if ((this.helper.webViewHelper != null) && (this.helper.epubView != null) && (this.helper.webView != null))
        {
            BDBePubAnnotationItem selection = this.helper.webViewHelper.annotationItems.get(annotationId);
            if (null != selection)
            {
            	this.helper.webViewHelper.annotationItems.remove(annotationId);
            }
            if (this.helper.epubView != null)
            {
            	// The epub view is notified even when the id was not in the map.
            	this.helper.epubView.notifyAnnotationDeleted(annotationId, result);
            }
        }
	}    
}

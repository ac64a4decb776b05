/*
 * Runnable that, given an annotation id, clears the dialogs on the helper's web view and then
 * opens the highlight or memo dialog that matches the stored annotation's type. It reads its
 * shared state from the script helper: the web view, epub view, annotation map and listener. It
 * does nothing unless both views are set.
 */
package com.lanbevia.runaengine.epubviewer;

final class AnnotationOpenTask 
implements Runnable
{
	private BDBePubScriptHelper helper;
	private final String annotationId;
	
	AnnotationOpenTask(BDBePubScriptHelper scriptHelper, String annotationId)
	{
		super();
		this.helper = scriptHelper;
		this.annotationId = annotationId;
	}
	
	public final void run()
	{
        if ((this.helper.webView != null) && (this.helper.epubView != null))
        {
        	this.helper.epubView.clearDialogs(this.helper.webView, true);
        	// An unknown id leaves the dialogs cleared and opens nothing.
        	BDBePubAnnotationItem selection = this.helper.webViewHelper.annotationItems.get(annotationId);
        	if (null != selection)
        	{
        		helper.epubView.selectionWebView = helper.webView;
        		if (BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT == selection.type)
        		{
        			this.helper.epubView.showHighlightDialog(this.helper.webView, this.helper.listener, annotationId);
        		}
        		else if (BDBEPUB_ANNOTATION_TYPE.MEMO == selection.type)
        		{
        			this.helper.epubView.showMemoDialog(this.helper.webView, this.helper.listener, annotationId);
        		}
        	}
        }
	}
}

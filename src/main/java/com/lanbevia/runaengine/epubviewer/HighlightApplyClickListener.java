/*
 * Click handler for the highlight dialog's apply action. It clears the dialogs and opens the share
 * dialog for the dialog's annotation, passing its spine, positions, XPaths, selected text, first
 * bounding box and id.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class HighlightApplyClickListener 
implements View.OnClickListener
{
	private BDBePubHighlightDialog dialog;

	HighlightApplyClickListener(BDBePubHighlightDialog highlightDialog)
	{
		super();
		this.dialog = highlightDialog;
		
	}
	
	public final void onClick(View view)
	{
	        if ((this.dialog.mWebView != null) && (this.dialog.mEpubView != null))
	        {
	        	this.dialog.mEpubView.clearDialogs(this.dialog.mWebView, true);
	        	// SpineId is held as a string and must parse as an int. Only element zero of each
	        	// geometry list is used, so each list needs at least one entry, and a second
	        	// rectangle is ignored.
	        	this.dialog.mEpubView.showShareDialog(this.dialog.mWebView, this.dialog.listener,
	        			Integer.parseInt(this.dialog.annotation.SpineId),
	        			this.dialog.annotation.StartPosition,
	        			this.dialog.annotation.EndPosition,
	        			this.dialog.annotation.StartXPath,
	        			this.dialog.annotation.StartXPathOffset,
	        			this.dialog.annotation.EndXPath,
	        			this.dialog.annotation.EndXPathOffset,
	        			this.dialog.annotation.SelectedText,
	        			this.dialog.annotation.LeftList.get(0).intValue(),
	        			this.dialog.annotation.TopList.get(0).intValue(),
	        			this.dialog.annotation.Width.get(0).intValue(),
	        			this.dialog.annotation.Height.get(0).intValue(),
	        			this.dialog.annotationId);
	        }
	}
}

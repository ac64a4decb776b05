/*
 * Click handler for the memo dialog's apply action. It clears the dialogs and opens the share
 * dialog with the memo's spine, positions, XPaths, selected text, first bounding box and id.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class MemoApplyClickListener 
implements View.OnClickListener
{
	private BDBePubMemoDialog dialog;

	MemoApplyClickListener(BDBePubMemoDialog memoDialog)
	{
		super();
		this.dialog = memoDialog;
	}
	
	public final void onClick(View view)
	{
	     if ((this.dialog.mWebView != null) && (this.dialog.mEpubView != null))
	     {
	        this.dialog.mEpubView.clearDialogs(this.dialog.mWebView, true);

	        // This reads the Left and Top lists, where the highlight apply handler reads LeftList
	        // and TopList. Only element zero of each list is passed, and SpineId must parse as an
	        // int.
	        this.dialog.mEpubView.showShareDialog(this.dialog.mWebView,
	        		this.dialog.listener,
	        		Integer.parseInt(this.dialog.annotation.SpineId),
	        		this.dialog.annotation.StartPosition,
	        		this.dialog.annotation.EndPosition,
        			this.dialog.annotation.StartXPath,
        			this.dialog.annotation.StartXPathOffset,
        			this.dialog.annotation.EndXPath,
        			this.dialog.annotation.EndXPathOffset,
	        		this.dialog.annotation.SelectedText,
	        		this.dialog.annotation.Left.get(0).intValue(), 
	        		this.dialog.annotation.Top.get(0).intValue(),  
	        		this.dialog.annotation.Width.get(0).intValue(), 
	        		this.dialog.annotation.Height.get(0).intValue(), 
	                this.dialog.annotationId);
	     }
	}
}

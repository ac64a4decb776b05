/*
 * Click handler for the memo dialog's delete action. It forwards a delete-memo request with the
 * memo's id, type, color and text to the listener and then clears the dialogs. It removes nothing
 * itself.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class MemoDeleteClickListener 
implements View.OnClickListener
{
	private BDBePubMemoDialog dialog;

	MemoDeleteClickListener(BDBePubMemoDialog memoDialog)
	{
		super();
		this.dialog = memoDialog;
	}
	
	public final void onClick(View view)
	{
	     if (this.dialog.listener != null)
	     {
	    	 this.dialog.listener.OnAnnotationSelected(BDBePubMenuType.DELETE_MEMO_MENU, 
	    			 this.dialog.annotationId, this.dialog.annotationType, this.dialog.annotationColor, this.dialog.annotation.SelectedText);
	     }
	     
	     if ((this.dialog.mWebView != null) && (this.dialog.mEpubView != null))
	     {
	    	 this.dialog.mEpubView.clearDialogs(this.dialog.mWebView, true);
	     }
	}
}

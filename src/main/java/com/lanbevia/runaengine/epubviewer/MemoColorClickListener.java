/*
 * Click handler for the memo dialog's color action. It sends a change-color request for the memo
 * to the listener, when one is set, and then clears the dialogs on the active web view.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class MemoColorClickListener 
implements View.OnClickListener
{
	private BDBePubMemoDialog dialog;

	MemoColorClickListener(BDBePubMemoDialog memoDialog)
	{
		super();
		this.dialog = memoDialog;
	}
	
	public final void onClick(View view)
	{
	     if (this.dialog.listener != null)
	     {
	    	 this.dialog.listener.OnAnnotationSelected(BDBePubMenuType.CHANGE_COLOR_MENU, 
	    			 this.dialog.annotationId, this.dialog.annotationType, this.dialog.annotationColor, this.dialog.annotation.SelectedText);
	     }
	     
	     if ((this.dialog.mWebView != null) && (this.dialog.mEpubView != null))
	     {
	    	 this.dialog.mEpubView.clearDialogs(this.dialog.mWebView, true);
	     }
	}
}

/*
 * Click handler that asks the listener to show the memo, passing its id, type, color and selected
 * text. It then clears the dialogs when the epub view and web view are both set.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class MemoViewClickListener 
implements View.OnClickListener
{
	private BDBePubMemoDialog dialog;

	MemoViewClickListener(BDBePubMemoDialog memoDialog)
	{
		super();
		this.dialog = memoDialog;
	}
	
	public final void onClick(View view)
	{
	     if (this.dialog.listener != null)
	     {
	    	 this.dialog.listener.OnAnnotationSelected(BDBePubMenuType.VIEW_MEMO_MENU, 
	    			 this.dialog.annotationId, this.dialog.annotationType, this.dialog.annotationColor, this.dialog.annotation.SelectedText);
	     }
	     
	     if ((this.dialog.mWebView != null) && (this.dialog.mEpubView != null))
	     {
	    	 this.dialog.mEpubView.clearDialogs(this.dialog.mWebView, true);
	     }
	}
}

/*
 * Click handler that asks the listener to turn the dialog's highlight into a memo, sending its id,
 * type, color and selected text. It then clears the dialogs when the epub view and web view are
 * set.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class HighlightMemoClickListener 
implements View.OnClickListener
{
	private BDBePubHighlightDialog dialog;

	HighlightMemoClickListener(BDBePubHighlightDialog highlightDialog)
	{
		this.dialog = highlightDialog;
	}
	
	public final void onClick(View view)
	{
	     if (this.dialog.listener != null)
	     {
	    	 this.dialog.listener.OnAnnotationSelected(BDBePubMenuType.HIGHLIGHT_TO_MEMO_MENU, 
	    			 this.dialog.annotationId, this.dialog.annotationType, this.dialog.annotationColor, this.dialog.annotation.SelectedText);
	     }
	     
	     if ((this.dialog.mWebView != null) && (this.dialog.mEpubView != null))
	     {
	    	 this.dialog.mEpubView.clearDialogs(this.dialog.mWebView, true);
	     }
	}
}

/*
 * Click handler for the highlight dialog's delete action. It passes a delete-highlight request
 * with the annotation's id, type, color and text to the listener, then clears the dialogs. Nothing
 * is removed here; the deletion is left to the listener.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class HighlightDeleteClickListener 
implements View.OnClickListener
{
	private BDBePubHighlightDialog dialog;

	HighlightDeleteClickListener(BDBePubHighlightDialog highlightDialog)
	{
		this.dialog = highlightDialog;
	}
	
	 public final void onClick(View view)
     {
	         if (this.dialog.listener != null)
	         {
	        	 this.dialog.listener.OnAnnotationSelected(BDBePubMenuType.DELETE_HIGHLIGHT_MENU, 
	        			 this.dialog.annotationId, this.dialog.annotationType, this.dialog.annotationColor, this.dialog.annotation.SelectedText);
	         }
	         if ((this.dialog.mWebView != null) && (this.dialog.mEpubView != null))
	         {
	        	 this.dialog.mEpubView.clearDialogs(this.dialog.mWebView, true);
	         }
    }
}

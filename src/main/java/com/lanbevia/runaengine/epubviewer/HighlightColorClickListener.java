/*
 * Click handler for the highlight dialog's color action. It reports a change-color request for the
 * annotation to the listener, if one is set, and then clears the dialogs.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class HighlightColorClickListener 
implements android.view.View.OnClickListener
{
	private BDBePubHighlightDialog dialog;

	HighlightColorClickListener(BDBePubHighlightDialog highlightDialog)
	{
		this.dialog = highlightDialog;
	}
	
	public final void onClick(View view)
	{
        if (null != dialog.listener)
        {
        	dialog.listener.OnAnnotationSelected(BDBePubMenuType.CHANGE_COLOR_MENU, dialog.annotationId, dialog.annotationType, dialog.annotationColor, dialog.annotation.SelectedText);
        }
        if ((dialog.mWebView != null) && (dialog.mEpubView != null))
        {
        	dialog.mEpubView.clearDialogs(dialog.mWebView, true);
        }
	}
}

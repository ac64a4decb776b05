/*
 * Click handler for an overlay's close button that clears the epub view's dialogs on the overlay's
 * web view, once both are set.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class CloseClickListener 
implements View.OnClickListener
{
	private BaseOverlayView overlay;

	CloseClickListener(BaseOverlayView newOverlay)
	{
		this.overlay = newOverlay;
	}
	
	public final void onClick(View view)
	{
		if ((overlay.mWebView != null) && (overlay.mEpubView != null))
        {
        	overlay.mEpubView.clearDialogs(overlay.mWebView, true);
        }
	}
}

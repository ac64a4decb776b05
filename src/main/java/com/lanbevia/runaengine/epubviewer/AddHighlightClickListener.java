package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class AddHighlightClickListener
implements View.OnClickListener
{
	private BDBePubSelectionDialog dialog;

	AddHighlightClickListener(BDBePubSelectionDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		// Hands the selection on to the listener: spine, cfi range, xpath range, text and its rectangle.
		if (dialog.listener != null)
		{
			dialog.listener.OnSelectionData(BDBePubMenuType.ADD_HIGHLIGHT_MENU, dialog.pageNo, dialog.endNo, dialog.spineId, dialog.text, dialog.startPage,
					dialog.selectedText, dialog.endPage, dialog.startNo, dialog.startOffset, dialog.endOffset, dialog.startIndex, dialog.endIndex);
		}
		if ((dialog.mWebView != null) && (dialog.mEpubView != null))
		{
			dialog.mEpubView.clearDialogs(dialog.mWebView, false);
		}
	}
}

package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class TypingErrorClickListener
implements View.OnClickListener
{
	private BDBePubSelectionDialog dialog;

	TypingErrorClickListener(BDBePubSelectionDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		if ((dialog.mWebView != null) && (dialog.mEpubView != null))
		{
			dialog.mEpubView.reportTypingError(dialog.text, dialog.startNo, dialog.pageNo, dialog.mWebView);
		}
	}
}

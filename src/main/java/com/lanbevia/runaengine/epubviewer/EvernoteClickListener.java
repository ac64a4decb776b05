package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class EvernoteClickListener
implements View.OnClickListener
{
	private BDBePubShareDialog dialog;

	EvernoteClickListener(BDBePubShareDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		if (dialog.listener != null)
		{
			dialog.listener.OnSelectionData(BDBePubMenuType.EVERNOTE_MENU, dialog.spineIndex, "", "", "", 0, "", 0, dialog.shareText, 0, 0, 0, 0);
		}
		if ((dialog.mWebView != null) && (dialog.mEpubView != null))
		{
			dialog.mEpubView.clearDialogs(dialog.mWebView, true);
		}
	}
}

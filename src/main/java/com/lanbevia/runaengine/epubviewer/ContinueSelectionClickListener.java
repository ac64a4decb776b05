package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class ContinueSelectionClickListener
implements View.OnClickListener
{
	private BDBePubSelectionDialog dialog;

	ContinueSelectionClickListener(BDBePubSelectionDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		dialog.mode = 1;
		dialog.updateMenuState();
	}
}

package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class NextAreaClickListener
implements View.OnClickListener
{
	private BDBePubSelectionDialog dialog;

	NextAreaClickListener(BDBePubSelectionDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		dialog.mode = 2;
		dialog.updateMenuState();
	}
}

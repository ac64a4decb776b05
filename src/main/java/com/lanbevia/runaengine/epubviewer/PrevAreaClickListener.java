package com.lanbevia.runaengine.epubviewer;

import android.view.View;

final class PrevAreaClickListener
implements View.OnClickListener
{
	private BDBePubSelectionDialog dialog;

	PrevAreaClickListener(BDBePubSelectionDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		dialog.mode = 1;
		dialog.updateMenuState();
	}
}

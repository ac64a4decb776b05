/*
 * Swaps the two dialog button slots. Text and listener given to setNegativeButton go into the
 * positive slot, and those given to setPositiveButton go into the negative slot.
 */
package com.garvirio.crema.module.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ReversedButtonDialogBuilder extends AlertDialog.Builder
{

	public ReversedButtonDialogBuilder(Context context)
	{
		super(context);
	}

	@Override
	public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
	{
		// The listener receives BUTTON_POSITIVE as its which argument, even though it was
		// registered as the negative button.
		return super.setPositiveButton(text, listener);
	}

	@Override
	public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
	{
		return super.setNegativeButton(text, listener);
	}
}

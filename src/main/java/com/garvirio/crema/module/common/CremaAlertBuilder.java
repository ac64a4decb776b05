/*
 * Swaps the positive and negative button slots of AlertDialog.Builder, so the button given as
 * positive takes the platform's negative position, and the reverse.
 */
package com.garvirio.crema.module.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

@SuppressWarnings( "unchecked" )
public class CremaAlertBuilder extends AlertDialog.Builder
{
	/**
	 * The values are swapped to match, so getButton(CREMA_POSITIVE_BUTTON) finds the button given
	 * to setPositiveButton.
	 */
	public static final int CREMA_NEGATIVE_BUTTON = AlertDialog.BUTTON_POSITIVE;
	public static final int CREMA_POSITIVE_BUTTON = AlertDialog.BUTTON_NEGATIVE;
	
	public CremaAlertBuilder( Context context, int theme )
	{
		super( context, theme );
	}

	public CremaAlertBuilder( Context context )
	{
		super( context );
	}
	
	@Override
	public AlertDialog.Builder setPositiveButton( CharSequence text,
			android.content.DialogInterface.OnClickListener listener )
	{
		// Routed to the other slot; calling setPositiveButton twice still replaces the earlier
		// button.
		return super.setNegativeButton( text, listener );
	}
	
	@Override
	public AlertDialog.Builder setNegativeButton( CharSequence text,
			android.content.DialogInterface.OnClickListener listener )
	{
		return super.setPositiveButton( text, listener );
	}

}

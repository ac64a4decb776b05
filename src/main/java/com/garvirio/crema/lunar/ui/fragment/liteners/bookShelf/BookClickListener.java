/*
 * Logs an info message tagged with this class's name on each click and does nothing else.
 */
package com.garvirio.crema.lunar.ui.fragment.liteners.bookShelf;

import android.view.View;

import com.garvirio.crema.module.util.Log;

public class BookClickListener implements View.OnClickListener
{
	@Override
	public void onClick(View v)
	{
		Log.i(this.getClass().getName(), "Book OPEN!");
	}
}

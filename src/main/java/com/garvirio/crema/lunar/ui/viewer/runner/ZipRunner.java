/*
 * Runner for zip books that opens nothing: run() returns false and run(int) starts no activity.
 */
package com.garvirio.crema.lunar.ui.viewer.runner;

import android.content.Context;

import com.garvirio.crema.module.db.object.BookInfo;

public class ZipRunner extends Runner {

	public ZipRunner(Context context, BookInfo bookInfo) {
		super(context, bookInfo);
	}

	@Override
	public boolean run() {
		return false;
	}

	@Override
	public void run(final int requestCode) {

	}

}

/*
 * Base of the format-specific launchers: it holds the context and book given at construction and
 * declares two ways to open a viewer.
 */
package com.garvirio.crema.lunar.ui.viewer.runner;

import android.content.Context;

import com.garvirio.crema.module.db.object.BookInfo;

public abstract class Runner {
	Context _context = null;
	BookInfo _bookInfo = null;
	
	public Runner(final Context context, final BookInfo bookInfo){
		this._context = context;
		this._bookInfo = bookInfo;
	}
	
	public BookInfo getBookInfo(){
		return this._bookInfo;
	}
	public abstract boolean run();
	
	public abstract void run(final int requestCode);
}

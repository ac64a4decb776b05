package com.quavolio.ebook.control;

import android.app.Dialog;
import android.content.Context;

/*
 * 기본 Dialog
 */
public class BaseDialog extends Dialog {
	
	/**
	 * Passes the subclass's context to Dialog; only subclasses can call it.
	 */
	protected BaseDialog(Context context) {		
		super(context);
	}
	
}

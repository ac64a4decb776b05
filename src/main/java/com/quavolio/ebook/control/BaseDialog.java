package com.quavolio.ebook.control;

import android.app.Dialog;

/*
 * 기본 Dialog
 */
public class BaseDialog extends Dialog {
	
	/**
	 * Passes a null context to Dialog; only subclasses can call it.
	 */
	protected BaseDialog() {		
		super(null);
	}
	
}

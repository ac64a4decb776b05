/*
 * Stand-in for Radaee PDF's com.radaee.pdf.Global (native library set-up, not available).
 * Init loads nothing: Document hands its work on to Apache PDFBox.
 */
package com.radaee.pdf;

import android.content.Context;

public class Global {

	private static boolean inited;

	public boolean Init(Context context) {
		inited = true;
		return true;
	}

	public static boolean isInited() {
		return inited;
	}
}

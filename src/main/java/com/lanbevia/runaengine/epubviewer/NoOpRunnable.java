/*
 * Runnable that does nothing; the helper argument is ignored.
 */
package com.lanbevia.runaengine.epubviewer;

final class NoOpRunnable implements Runnable {

	NoOpRunnable(BDBePubScriptHelper helper) {
	}

	public final void run() {

	}

}

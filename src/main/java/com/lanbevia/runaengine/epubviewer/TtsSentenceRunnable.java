/*
 * Asks for the next TTS sentence unless mode is 0 and a listener exists; in that case it reports
 * the spine end for the current direction.
 */
package com.lanbevia.runaengine.epubviewer;

final class TtsSentenceRunnable implements Runnable {

	private BDBePubScriptHelper helper;
	private final int mode;

	TtsSentenceRunnable(BDBePubScriptHelper helper, int mode) {
		this.helper = helper;
		this.mode = mode;
	}

	public final void run() {

		if((mode != 0) || (helper.listener == null)){
			helper.GetTTSNextSentence();
		}else{
			helper.notifyTtsSpineEnd(helper.epubView.getIsRightDirection());
		}

	}

}

/*
 * Continues a chunked read-aloud when the engine reports an utterance done. It either speaks the
 * next remainder or clears the service state and runs the finish callback.
 */
package udk.android.tts;

import android.speech.tts.TextToSpeech;

import udk.android.util.AssignChecker;

final class UtteranceCompletedListener implements TextToSpeech.OnUtteranceCompletedListener {
	final SpeakTask task;
	final String utteranceId;
	
	UtteranceCompletedListener(SpeakTask task, String utteranceId) {
		this.task = task;
		this.utteranceId = utteranceId;
	}
	
	@Override
	public final void onUtteranceCompleted(String utteranceId) {
		
		// A newer speak call is under way, so this completion is stale.
		if(task.service.pendingSpeech)
			return;
		
		if(this.utteranceId.equals(utteranceId) && task.done != null) {
			if(AssignChecker.isEmpty(task.rest)) {
				task.service.currentText = null;
				task.service.doneCallback = null;
				task.done.run();
			} else {
				
				task.service.speak(task.context, task.rest, task.done);
			}
		}
	}
}

/*
 * Speaks one chunk of text for TTSService. It hands the remainder to an
 * UtteranceCompletedListener, which continues with rest or runs done once the engine reports that
 * this utterance has finished.
 */
package udk.android.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.UUID;

final class SpeakTask implements Runnable {
	final TTSService service;
	final Runnable done;
	final String rest;
	final Context context;
	final String chunk;
	
	SpeakTask(TTSService service, Runnable done, String rest, Context context, String chunk) {
		this.service = service;
		this.done = done;
		this.rest = rest;
		this.context = context;
		this.chunk = chunk;
	}
	
	@Override
	public final void run() {
		if(service.tts.isSpeaking())
			service.tts.stop();

		// A fresh id for each chunk lets the listener ignore completion callbacks from earlier
		// utterances.
		final String utteranceId = UUID.randomUUID().toString();
		HashMap<String, String> speakRequestParams = new HashMap<String, String>();
		speakRequestParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
		
		service.tts.setOnUtteranceCompletedListener(new UtteranceCompletedListener(SpeakTask.this, utteranceId));
		
		service.tts.speak(chunk, TextToSpeech.QUEUE_FLUSH, speakRequestParams);
		
		// The flag is cleared only after speak has been issued, so the listener starts acting on
		// completions again from here on.
		service.pendingSpeech = false;
	}
}

/*
 * Takes media play and pause button broadcasts for the app's text-to-speech player while it is in
 * use, and lets other buttons and states pass to other receivers. onReceive filters on the action
 * and key, asks getTTSPlaying whether TTS should own the button, and forwards it to the TTSPlayer
 * singleton. It aborts the ordered broadcast only after handling the button.
 */
package kr.co.evvitia.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFEduFragment;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFTTSFragment;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

	private boolean getTTSPlaying() {
		boolean isPlaying = false;
		TTSPlayer tts = TTSPlayer.getTTSPlayer();

		if (tts != null)
			isPlaying = tts.getTTSUiPlaying();

		// the PDF TTS and edu viewers always take the media buttons
		if (CremaPDFTTSFragment.isVisible || CremaPDFEduFragment.isVisible) {
			isPlaying = true;
		}

		return isPlaying;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			return;
		}

		KeyEvent event = (KeyEvent) intent
				.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

		int action = event.getAction();
		int keyCode = event.getKeyCode();
        // Only key-up is handled, so each press acts once; key-down and other keys return before
        // abortBroadcast and stay available to other receivers.
        if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY && action == KeyEvent.ACTION_UP){
			TTSPlayer tts = TTSPlayer.getTTSPlayer();
			if (tts == null || !getTTSPlaying())
				return;
			tts.onMediaButtonPlay();
        } else if(keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE && action == KeyEvent.ACTION_UP){
			TTSPlayer tts = TTSPlayer.getTTSPlayer();
			if (tts == null || !getTTSPlaying())
				return;
			tts.onMediaButtonPause();
        } else {
			return;
		}
		abortBroadcast();
	}
}

/*
 * Keeps a SeekBar and the music stream volume in sync in both directions. The constructor sets up
 * the bar's range, position and drag listener, and builds a ContentObserver. The observer only
 * runs between registContentObserver and unregistContentObserver. When it runs, it copies any
 * change to system settings back into the bar.
 */
package com.garvirio.crema.lunar.common;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.widget.SeekBar;

/*
 * seekbar 조정 class
 */

public class VolumeSeekBarManager {

	public SeekBar volumeSeekbar = null;
	private AudioManager audioManager;
	Context mContext;
	
	/**
	 * Created in initControls. It is bound to a Handler on the thread that built this manager, so
	 * callbacks arrive on that thread's looper.
	 */
	SettingContentObserver mContentObserver ;

	public VolumeSeekBarManager(Context context, SeekBar seekbar) {
		mContext = context;
		volumeSeekbar = seekbar;
		initControls();
	}

	/**
	 * Watches all of Settings.System, including descendant URIs. Must be paired with
	 * unregistContentObserver to stop the callbacks.
	 */
	public void registContentObserver(){
		mContext.getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true,
				mContentObserver);		
	}
	
	public void unregistContentObserver(){
		mContext.getContentResolver().unregisterContentObserver(mContentObserver);
	}
	
	private class SettingContentObserver extends ContentObserver {
		private AudioManager audioManager;

		public SettingContentObserver(Context c, Handler handler) {
			super(handler);
			audioManager = (AudioManager) c
					.getSystemService(Context.AUDIO_SERVICE);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return false;
		}

		/**
		 * Runs on any settings change, not only volume ones. It re-reads the music volume and
		 * moves the bar to match.
		 */
		@Override
		public void onChange(boolean selfChange) {
			int currentVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			volumeSeekbar.setProgress(currentVolume);
			
			// Setting the progress above also fires the bar's listener, which sets the same volume
			// again. The flag 0 keeps the system volume UI hidden.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0); //0표시줄 안뜨게 1표시줄 뜨게
			
		}
	}

	// Init
	private void initControls() {
		try {
			
			mContentObserver = new SettingContentObserver(mContext,new Handler());
			
			audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			// The bar's range is 0 to the stream maximum, so progress maps one to one onto volume
			// steps.
			volumeSeekbar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						// fromUser is ignored, so programmatic progress changes also write the
						// volume.
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress, 0); //0표시줄 안뜨게 1표시줄 뜨게
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

/*
 * Holds the text-to-speech choices: Korean and English speaker ids, speed, pitch, bracket and
 * auto-change flags, and a selection mode. These are stored in a private SharedPreferences file
 * named after the app package. readSetting loads every value that saveSetting writes and also sets
 * the language flag, and saveSetting commits them synchronously. getSpeakerType and getTotalText
 * use isEnglish and isAutoChange to choose which speaker to use or describe.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavolio.ebook.einkstore.R;

public class TTS_SETTING {

	/**
	 * Only these four ids are matched in getTotalText; any other stored id gives an empty speaker
	 * label.
	 */
	static final int VOICE_JULIE = 103;
	static final int VOICE_JAMES = 104;
	static final int VOICE_MINJUNE = 18;
	static final int VOICE_YUJIN = 14;

	/**
	 * These starting values last only until readSetting, which uses other defaults (VOICE_YUJIN,
	 * VOICE_JULIE, 1.0f, 1.0f) when nothing is stored.
	 */
	int				speakerTypeKor = VOICE_MINJUNE;
	int				speakerTypeEn = VOICE_JAMES;

	float			Speed = 2.4f;
	float			pitch = 1.2f;

	boolean			isEnglish;
	boolean			isBracket;
	boolean			isAutoChange;
	String			TTSselectionMode;


	private static final String	PREF_KEY_SPEAKER_KOR = "tts_speaker_kor";
	private static final String	PREF_KEY_SPEAKER_EN = "tts_speaker_en";
	private static final String	PREF_KEY_SPEAKER = "tts_speaker";
	private static final String	PREF_KEY_SPEED = "tts_speed";
	private static final String	PREF_KEY_PTICH = "tts_pitch";

	private static final String	PREF_KEY_SELECTION_MODE = "PREF_KEY_SELECTION_MODE";
	private static final String	PREF_KEY_BRACKET = "KEY_TTS_BRACKET";
	private static final String	PREF_KEY_AUTO_CHANGE = "KEY_TTS_AUTO_CHANGE";

	static final String	KEY_PREFERENCE = "pref";




	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Starts at -1 in the constructor and is held in memory only; neither saveSetting nor
	 * readSetting touches it.
	 */
	int SpeakerListeningPage;

	public TTS_SETTING(Context context) {
		super();
		this.SpeakerListeningPage = -1;
		this.context = context;
		// The editor is made once here and reused by every saveSetting call.
		preferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public int getSpeakerType() {
		// Only isEnglish decides here; isAutoChange is not consulted.
		if(isEnglish){
			return speakerTypeEn;
		}else{
			return speakerTypeKor;
		}
	}

	public int getSpeakerTypeKor() {
		return speakerTypeKor;
	}

	public void setSpeakerTypeKor(int speakerTypeKor) {
		this.speakerTypeKor = speakerTypeKor;
	}

	public int getSpeakerTypeEn() {
		return speakerTypeEn;
	}

	public void setSpeakerTypeEn(int speakerTypeEn) {
		this.speakerTypeEn = speakerTypeEn;
	}

	public float getSpeed() {
		return Speed;
	}

	public void setSpeed(float speed) {
		Speed = speed;
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public boolean isBracket() {
		return isBracket;
	}

	public void setBracket(boolean isBracket) {
		this.isBracket = isBracket;
	}

	public boolean isChineseCharacterExclude() {
		return isChineseCharacterExclude;
	}

	public void setChineseCharacterExclude(boolean isChineseCharacterExclude) {
		this.isChineseCharacterExclude = isChineseCharacterExclude;
	}

	public boolean isAutoChange() {
		return isAutoChange;
	}

	public void setAutoChange(boolean isAutoChange) {
		this.isAutoChange = isAutoChange;
	}

	public void setSelectionMode(String selectionMode) {
		this.TTSselectionMode = selectionMode;
	}

	public String getSelectionMode() {
		return TTSselectionMode;
	}

	/**
	 * Held in memory only; it is not saved or read back.
	 */
	boolean isChineseCharacterExclude;

	public boolean isEnglish() {
		return isEnglish;
	}

	public void setEnglish(boolean isEnglish) {
		this.isEnglish = isEnglish;
	}

	public int getSpeakerListeningPage() {
		return SpeakerListeningPage;
	}

	public void setSpeakerListeningPage(int speakerListeningPage) {
		SpeakerListeningPage = speakerListeningPage;
	}

	/**
	 * With auto-change on, the Korean and English labels are joined by a space; otherwise only the
	 * label for the current language is used. Then the speed is appended with one decimal and an
	 * "x". Example: auto-change off, English, speakerTypeEn VOICE_JAMES, Speed 2.4f gives the
	 * tts_speaker3 text followed by " 2.4x".
	 */
	public String getTotalText(Context context){
		String totalText ="";
		if(isAutoChange){

			switch (speakerTypeKor) {
			case VOICE_YUJIN:
				totalText = context.getString(R.string.tts_speaker2);
				break;
			case VOICE_MINJUNE:
				totalText = context.getString(R.string.tts_speaker1);
			}
			switch (speakerTypeEn) {
			case VOICE_JULIE:
				totalText += " "+context.getString(R.string.tts_speaker4);
				break;
			case VOICE_JAMES:
				totalText += " "+context.getString(R.string.tts_speaker3);
			}
		}else if(isEnglish){
			switch (speakerTypeEn) {
			case VOICE_JULIE:
				totalText = context.getString(R.string.tts_speaker4);
				break;
			case VOICE_JAMES:
				totalText = context.getString(R.string.tts_speaker3);
			}
		}else{
			switch (speakerTypeKor) {
			case VOICE_YUJIN:
				totalText = context.getString(R.string.tts_speaker2);
				break;
			case VOICE_MINJUNE:
				totalText = context.getString(R.string.tts_speaker1);
			}
		}
		// String.format uses the default locale, so the decimal separator follows the device
		// locale.
		totalText = String.format("%s %.1f", totalText, Speed)+"x";
		
		return totalText;
	}

	public void saveSetting(){
		editor.putBoolean(PREF_KEY_BRACKET,isBracket);
		editor.putBoolean(PREF_KEY_AUTO_CHANGE, isAutoChange);
		editor.putInt(PREF_KEY_SPEAKER_KOR, speakerTypeKor);
		editor.putInt(PREF_KEY_SPEAKER_EN, speakerTypeEn);

		editor.putFloat(PREF_KEY_SPEED, Speed);
		editor.putFloat(PREF_KEY_PTICH, pitch);

		editor.putFloat(PREF_KEY_PTICH, pitch);
		editor.putString(PREF_KEY_SELECTION_MODE, TTSselectionMode);

		// commit writes to disk on the calling thread before returning.
		editor.commit();
	}

	public void readSetting(boolean isEnglish){
		// isEnglish comes from the caller, since it is never stored.
		this.isEnglish = isEnglish;
		isBracket = preferences.getBoolean(PREF_KEY_BRACKET, false);
		isAutoChange = preferences.getBoolean(PREF_KEY_AUTO_CHANGE, false);
		speakerTypeKor = preferences.getInt(PREF_KEY_SPEAKER_KOR, VOICE_YUJIN);
		speakerTypeEn = preferences.getInt(PREF_KEY_SPEAKER_EN, VOICE_JULIE);
		Speed = preferences.getFloat(PREF_KEY_SPEED, 1.0f);
		pitch = preferences.getFloat(PREF_KEY_PTICH, 1.0f);
		TTSselectionMode = preferences.getString(PREF_KEY_SELECTION_MODE, "#800080");
		
	}

}

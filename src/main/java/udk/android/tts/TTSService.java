/*
 * Wraps one shared TextToSpeech engine that reads text aloud chunk by chunk, with pause, resume
 * and stop, plus a dialog flow to pick and save the speech language. Every entry point goes
 * through initTts, which creates the engine once and runs a follow-up Runnable when it is ready.
 * speak splits the text into a first chunk and a remainder and runs a SpeakTask.
 * UtteranceCompletedListener then calls speak again with the remainder until nothing is left.
 * currentText and doneCallback hold the unread part so that resume can restart it.
 */
package udk.android.tts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;

public class TTSService {

	private boolean paused;
	String currentText;
	Runnable doneCallback;
	/**
	 * True from a speak call until its SpeakTask has issued the utterance; while it is set,
	 * completion callbacks are ignored.
	 */
	boolean pendingSpeech = false;
	
	TextToSpeech tts;
	/**
	 * Starts as ERROR and dispose resets it to ERROR, so it reads SUCCESS only after onInit has
	 * reported success for the current engine.
	 */
	private int initStatus = TextToSpeech.ERROR; 
	
	private void initTts(final Context context, final Runnable onReady) {
		
		// Once the engine exists, onReady runs at once only if init succeeded. While the first
		// onInit is still pending, initStatus still holds its initial ERROR, so the Runnable is
		// dropped.
		if(tts != null) { // Non-first
			
			if(initStatus == TextToSpeech.SUCCESS) {
				
				if(onReady != null)
					onReady.run();
			} else if(initStatus == TextToSpeech.ERROR) // Initialization is not retried.
				return;
		} else {
			tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				
				@Override
				public void onInit(int status) {
					initStatus = status;
					if(status == TextToSpeech.SUCCESS) {
						if(onReady != null) {
							onReady.run();
						}
					} else if(status == TextToSpeech.ERROR) {
						if(onReady != null)
							onReady.run();
					}
				}
			});
		}
	}
	
	final void speak(Context context, String currentPartText, Runnable doneCallback) {
		// While paused nothing is spoken, and this also halts the chain of chunk callbacks.
		if(paused)
			return;
		
		pendingSpeech = true;
		// The whole remaining text is kept, not just the first chunk, so resume replays the chunk
		// that was playing and everything after it.
		this.currentText = currentPartText;
		this.doneCallback = doneCallback;
		
		String speakText = currentPartText.trim();
		int firstNewLinePos = speakText.indexOf("\n");
		// Example: "Title\nBody text" gives firstLine "Title" and restLines "Body text". Without a
		// newline the whole trimmed text is the first chunk and restLines is empty.
		String firstLine = firstNewLinePos < 0 ? speakText : speakText.substring(0, firstNewLinePos + 1).trim();
		String restLines = (firstNewLinePos < 0 ? "" : speakText.substring(firstNewLinePos + 1).trim());
		
		// A long first line is cut at its first sentence end, then at its first comma; the remainder is spoken later.
		int posDotSpace = firstLine.indexOf(". ");
		// Only lines over 70 characters are cut. The dot stays with firstLine, and the tail, which
		// starts with the space, goes in front of restLines with no separator added.
		if(firstLine.length() > 70 && posDotSpace >= 0 && posDotSpace < firstLine.length() -1) {
			String restLineAppendant = firstLine.substring(posDotSpace + 1);
			firstLine = firstLine.substring(0, posDotSpace + 1);
			restLines = restLineAppendant + restLines;
		}
		// This runs on the line the sentence cut may already have shortened, so a first sentence
		// that is still long is cut again at its first comma.
		int posComma = firstLine.indexOf(", ");
		if(firstLine.length() > 70 && posComma >= 0 && posComma < firstLine.length() -1) {
			String restLineAppendant = firstLine.substring(posComma + 1);
			firstLine = firstLine.substring(0, posComma + 1);
			restLines = restLineAppendant + restLines;
		}
		
		initTts(context, new SpeakTask(this, doneCallback, restLines, context, firstLine));
	}

	public void dispose() {
		
		if(tts != null) {
			
			tts.stop();
			tts.shutdown();
			initStatus = TextToSpeech.ERROR;
			tts = null;
		}
	}

	public List<Locale> getAvailableLanguages() {
		
		if(tts == null || initStatus != TextToSpeech.SUCCESS)
			return null;
		
		List<Locale> filteredAvailableLanguages = new ArrayList<Locale>();
			
		for (Locale locale : Locale.getAvailableLocales()) {
			
			// Locales are reduced to their language so each language appears once. For example,
			// en_US and en_GB both map to en, which is added if either full locale is reported
			// exactly LANG_AVAILABLE.
			Locale languageOnly = new Locale(locale.getLanguage());
			if (!filteredAvailableLanguages.contains(languageOnly)
					&& tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
				filteredAvailableLanguages.add(languageOnly);
            }
        }
		
		return filteredAvailableLanguages;
	}

	public void init(final Context context, final Locale language, final Runnable onReady) {
		
		initTts(context, new Runnable() {
			
			@Override
			public void run() {
				tts.setLanguage(language);
				if(onReady != null) {
					onReady.run();
				}
			}
		});
	}

	public boolean isPaused() {
		
		// Reports paused only while there is unread text and a callback to resume with; after stop
		// it is false.
		return paused && AssignChecker.isAssigned(currentText) && doneCallback != null;
	}

	public void pause(Context context) {
		
		paused = true;
		initTts(context, new Runnable() {
			
			@Override
			public void run() {
				if(tts.isSpeaking())
					tts.stop();
			}
		});
	}

	public void play(Context context, String text, Runnable doneCallback) {
		
		paused = false;
		speak(context, text, doneCallback);
	}
	
	public void resume(Context context) {
		if(!paused)
			return;
		if(currentText != null && doneCallback != null) {
			
			play(context, currentText, doneCallback);
		}
	}
	
	public void stop(Context context) {
		// Clearing the text and callback first makes the following pause final: resume finds
		// nothing to play.
		this.currentText = null;
		this.doneCallback = null;
		pause(context);
	}

	public void uiInit(final Context context, final Runnable onDone, 
			final String title, String messageTTSLanguageWillUse, String languageButtonText,
			String okButtonText, String messageTTSUnavailable,
			String libButtonOK, String libButtonCancel) {
		
		initTts(context, new Runnable() {
			
			@Override
			public void run() {
				
				final List<Locale> availableLanguages = getAvailableLanguages();
				AlertDialog.Builder builder;
				
				// With no languages, OK continues through onDone and the other button opens the
				// engine's voice data installer; a failed launch is only logged.
				if(AssignChecker.isEmpty(availableLanguages)) {
					builder = new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(messageTTSUnavailable)
					.setPositiveButton(libButtonOK, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDone.run();
						}
					}).setNegativeButton(libButtonCancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent i = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	 							context.startActivity(i);
							}  catch(Exception e) {
								LogUtil.e(e);
							}
						}
					});
				} else {
					String[] langNames = new String[availableLanguages.size()];
					for(int i = 0 ; i < availableLanguages.size() ; i++) {
						langNames[i] = availableLanguages.get(i).getDisplayName();
					}
					
					// Order of preference: the saved LibConfiguration language if the engine
					// accepts it, then the engine's current language, then the first listed
					// language.
					Locale defaultLanguage = tts.getLanguage();
					Locale configuredLanguage = new Locale(LibConfiguration.TTS_LANGUAGE);
					if(tts.isLanguageAvailable(configuredLanguage) == TextToSpeech.SUCCESS) {
						defaultLanguage = configuredLanguage;
						tts.setLanguage(configuredLanguage);
					}
					
					int defaultLanguageIndex = -1;
					if(defaultLanguage != null) {
						for(int i = 0 ; i < availableLanguages.size() ; i++) {
							// Matching uses the display language, so an engine locale with a
							// country still selects the language-only entry.
							if(availableLanguages.get(i).getDisplayLanguage().equals(defaultLanguage.getDisplayLanguage())) {
								defaultLanguageIndex = i;
								break;
							}
						}
					}
					if(defaultLanguageIndex < 0) {
						defaultLanguage = availableLanguages.get(0);
						defaultLanguageIndex = 0;
						tts.setLanguage(defaultLanguage);
					}
					
					final int initialSelection = defaultLanguageIndex;
					
					builder = new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(messageTTSLanguageWillUse +  "\n" + defaultLanguage.getDisplayName())
					.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// onDone runs before the engine's current language code is saved, so
							// the choice made in the chooser is what gets saved.
							onDone.run();
							LibConfiguration.TTS_LANGUAGE = tts.getLanguage().getLanguage();
							LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_TTS_LANGUAGE, LibConfiguration.TTS_LANGUAGE);
						}
					}).setNegativeButton(languageButtonText, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							new AlertDialog.Builder(context)
							.setSingleChoiceItems(langNames, initialSelection, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Tapping an item switches the engine language at once; it is
									// saved only when the chooser's OK is pressed.
									Locale newLanguage = availableLanguages.get(which);
									tts.setLanguage(newLanguage);
								}
							}).setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onDone.run();
									LibConfiguration.TTS_LANGUAGE = tts.getLanguage().getLanguage();
									LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_TTS_LANGUAGE, LibConfiguration.TTS_LANGUAGE);
								}
							}).show();
						}
					});
				}
				builder.show();
			}
		});
	}
}

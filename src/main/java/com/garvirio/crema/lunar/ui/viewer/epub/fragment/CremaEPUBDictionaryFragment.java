/*
 * Shows a dictionary lookup dialog over the EPUB viewer that talks to separate dictionary apps
 * only through broadcast intents. A search strips the typed word, picks the Korean or English
 * request action from the word's first character, and broadcasts the request. Replies arrive on a
 * receiver running on a background HandlerThread, which posts every view change back to mHandler.
 * A keyword reply either fills a list shown five entries per page, whose first entry's body is
 * requested at once, or asks to download the dictionary database. That download drives a progress
 * dialog through size, start, progress and completion broadcasts, and a text-to-speech player
 * reads the current word once its license files exist.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.network.downloader.PublishTimeUtil;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.quavolio.ebook.einkstore.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.evvitia.comm.TTSPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment that is at once the click listener for its buttons, the list's item listener and
 * the TTS player's callback target, so all three paths share the page index, the Korean flag and
 * the views below.
 */
public class CremaEPUBDictionaryFragment extends DialogFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TTSPlayer.TTSPlayerImpl {

	/**
	 * Created with the fragment, so it runs posted work on the looper of the constructing thread;
	 * the receiver's background thread uses it for every view update.
	 */
	Handler mHandler = new Handler();

	public static int DICTIONARY_ENGLISH = 0;
	public static int DICTIONARY_KOREAN = 1;
	/**
	 * Page size of the result list; getCount, getItem, bindView and the paging buttons all offset
	 * positions by mCurrentPage times this value.
	 */
	public static final int DICTIONARY_LIST_ITEM_COUNT = 5;
	/**
	 * Sent as a string extra named SearchCount, capping how many headwords the dictionary app
	 * returns for one search.
	 */
	public static final String DICTIONARY_REQUEST_KEYWORD_COUNT = "15";
	/**
	 * Zero-based result page, read by the inner adapter; searchKeyword resets it to 0 for every
	 * new search.
	 */
	int mCurrentPage = 0;
	/**
	 * Rewritten by every isKoreaDictionary call, including the TTS path, and later read to choose
	 * the body request and which database to download.
	 */
	public boolean mIsKoreanDictionary = false;
	TTSPlayer mTTSPlayer = null;

	String mKeyword;
	Typeface mFont;
	View mSearchView;
	ListView mListView;
	ImageView mPrevBtn;
	ImageView mNextBtn;
	ProgressDialog mDownloadProgressDialog;

	RelativeLayout mPrevBtnArea;
	RelativeLayout mNextBtnArea;
	Button mTtsBtn;
	Button mCloseBtn;
	Button mSearchBtn;
	Button mClearBtn;

	TextView mNoResultTextView;
	TextView mDetailTextView;
	RelativeLayout mContentArea;

	EditText mTitleTextView;
	JSONObject mCurrentDictionaryItem;
	Context mContext;
	/**
	 * Set when a TTS tap had to fetch the license first, so vtLicenseDownloaded only starts speech
	 * for a tap that is waiting.
	 */
	boolean mIsTTSClick;
	PublishTimeUtil mTimeUtil;
	HandlerThread mBroadcastThread;
	Handler mBroadcastHandler;
	/**
	 * Regex class of the middle dot and the Unicode private use range, removed from the word
	 * before it is spoken.
	 */
	String mPrivateUnicodeArea = "[·\uE000-\uF8FF]";

	/**
	 * Each search and body action comes as a request sent from here and a response caught by
	 * mBroadcastReceiver, one pair per dictionary language.
	 */
	public static String SEARCH_KEYOWRD_ENG_REQUEST = "prime.eng.kor.action.word.search";
	public static String SEARCH_KEYOWRD_ENG_RESPONSE = "prime.eng.kor.action.word.sendrequest";
	public static String SEARCH_KEYOWRD_KOR_REQUEST = "prime.kor.kor.action.word.search";
	public static String SEARCH_KEYOWRD_KOR_RESPONSE = "prime.kor.kor.action.word.sendrequest";

	public static String SEARCH_BODY_ENG_REQUEST = "prime.eng.kor.action.word.body";
	public static String SEARCH_BODY_ENG_RESPONSE = "prime.eng.kor.action.body.sendrequest";
	public static String SEARCH_BODY_KOR_REQUEST = "prime.kor.kor.action.word.body";
	public static String SEARCH_BODY_KOR_RESPONSE = "prime.kor.kor.action.body.sendrequest";

	/**
	 * The SIZE actions ask the dictionary app for the database size; the app answers with
	 * FILEDOWN_PROGRESSSHOW_ACTION, after which the START actions begin the download.
	 */
	public static String ENG_DB_DOWNLOAD_START = "prime.eng.kor.action.downstart";
	public static String ENG_DB_DOWNLOAD_SIZE = "prime.eng.kor.action.filedownprogress.sendrequest";
	public static String KOR_DB_DOWNLOAD_START = "prime.kor.kor.action.downstart";
	public static String KOR_DB_DOWNLOAD_SIZE = "prime.kor.kor.action.filedownprogress.sendrequest";

	public static String FILEDOWN_PROGRESSSHOW_ACTION = "prime.action.progress.show";
	public static String FILEDOWN_NOTICHANGE_ACTION = "prime.action.download.noti";
	public static String FILEDOWN_COMPLATE_ACTION = "prime.action.downcomplate";
	public static String FILEDOWN_EXCEPTION_MSG = "prime.action.exception.msg";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.epub_dictionary_fragment, null);
		mContext = getActivity();
		mKeyword = getArguments().getString("keyword");
		// Registers the receiver before the first search below, so the reply to that search cannot
		// arrive unheard.
		setBroadCastReceiver();

		mSearchView = v.findViewById(R.id.layout_submenu_search);
		mDetailTextView = (TextView) v.findViewById(R.id.tv_dictionary_detail);
		mNoResultTextView = (TextView) v.findViewById(R.id.tv_no_result);
		mTitleTextView = (EditText) mSearchView.findViewById(R.id.edittext_search);

		mCloseBtn = (Button) mSearchView.findViewById(R.id.button_search_close);
		mSearchBtn = (Button) mSearchView.findViewById(R.id.btn_search_run);
		mClearBtn = (Button) mSearchView.findViewById(R.id.btn_search_delete);
		mPrevBtnArea = (RelativeLayout) v.findViewById(R.id.rl_prev_btn_area);
		mNextBtnArea = (RelativeLayout) v.findViewById(R.id.rl_next_btn_area);
		mPrevBtn = (ImageView) v.findViewById(R.id.prev_btn);
		mNextBtn = (ImageView) v.findViewById(R.id.next_btn);
		mPrevBtnArea.setOnClickListener(this);
		mNextBtnArea.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mClearBtn.setOnClickListener(this);
		v.findViewById(R.id.rl_arrow_up_area).setOnClickListener(this);
		v.findViewById(R.id.rl_arrow_down_area).setOnClickListener(this);
		mListView = (ListView) v.findViewById(R.id.lv_dictionary);
		mContentArea = (RelativeLayout) v.findViewById(R.id.rl_dictionary_content_area);

		mListView.setOnItemClickListener(this);

		mFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/DSTOT.mp3");
		mTitleTextView.setHint(null);
		mTitleTextView.setText(mKeyword);
		mTitleTextView.setTypeface(mFont);
		mDetailTextView.setMovementMethod(new ScrollingMovementMethod());
		mDetailTextView.setTypeface(mFont);

		// Creates the adapter when the list has none; the receiver later fetches it from the list
		// to hand over results.
		DictionaryListAdapter adapter = (DictionaryListAdapter) mListView.getAdapter();
		if (adapter == null) {
			mListView.setAdapter(new DictionaryListAdapter(mContext));
		} else {
			mListView.setAdapter(adapter);
		}

		mTitleTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
					case EditorInfo.IME_ACTION_SEARCH:
						searchKeyword();
						return true;
				}
				return false;
			}
		});

		// Runs only after the listeners and adapter are set, because the reply handler fills this
		// adapter.
		searchKeyword();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(">>>>", "dictionary onrsume");

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Undoes setBroadCastReceiver: the receiver is unregistered and its thread's looper
		// stopped; any failure, such as a receiver that is not registered, is only printed.
		super.onDismiss(dialog);

		try {
			mContext.unregisterReceiver(mBroadcastReceiver);
			if (mBroadcastThread != null) {
				mBroadcastThread.quit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns keep-screen-on, together with the system-bar-background flag, on or off for the
	 * hosting activity, touching the window only when the keep-screen bit differs from the
	 * request. Any exception, such as a context that is not an Activity, is ignored.
	 */
	public void setKeppScreenFalg(boolean isKeepScreen) {
		try {
			int flag = ((Activity) mContext).getWindow().getAttributes().flags;
			if (isKeepScreen) {
				if ((flag & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
					((Activity) mContext).getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
									| WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				}
			} else {
				if ((flag & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
					((Activity) mContext).getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
									| WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Because the group is optional, find() always succeeds at index 0, so only the first
	 * character decides. "apple" yields an empty group and false; a word starting with Hangul
	 * yields that character and true; "a사과" gives false. An empty keyword gives false. The result
	 * is also stored in mIsKoreanDictionary.
	 */
	public boolean isKoreaDictionary(String keyword) {
		Pattern p = Pattern.compile("([^a-zA-ZÄ-ÿ\n\r\t\\s])?");
		Matcher m = p.matcher(keyword);
		if (m.find()) {
			mIsKoreanDictionary = !m.group().isEmpty();
			return mIsKoreanDictionary;
		} else {
			return false;
		}
	}

	public void setBroadCastReceiver() {
		// A dedicated thread is used so that onReceive runs off the main thread; view work is
		// therefore re-posted through mHandler by the set methods.
		mBroadcastThread = new HandlerThread("download_progress_broadcast_handle_thread");
		mBroadcastThread.start();
		Looper looper = mBroadcastThread.getLooper();
		mBroadcastHandler = new Handler(looper);

		mTimeUtil = new PublishTimeUtil();

		IntentFilter filter = new IntentFilter();
		filter.addAction(SEARCH_KEYOWRD_ENG_RESPONSE);
		filter.addAction(SEARCH_KEYOWRD_KOR_RESPONSE);
		filter.addAction(SEARCH_BODY_ENG_RESPONSE);
		filter.addAction(SEARCH_BODY_KOR_RESPONSE);
		filter.addAction(FILEDOWN_PROGRESSSHOW_ACTION);
		filter.addAction(FILEDOWN_NOTICHANGE_ACTION);
		filter.addAction(FILEDOWN_COMPLATE_ACTION);
		filter.addAction(FILEDOWN_EXCEPTION_MSG);

		try {
			// Passing mBroadcastHandler makes the system deliver onReceive on the background
			// thread started above.
			mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(filter), null,
					mBroadcastHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The page step is the number of whole lines that fit in the view times the line height;
		// with a height of 500 and a line height of 48 that is 10 lines, a margin of 480.
		int scrollY = mDetailTextView.getScrollY();
		int margin = (mDetailTextView.getHeight() / mDetailTextView.getLineHeight())
				* mDetailTextView.getLineHeight();

		switch (v.getId()) {
			case R.id.rl_arrow_up_area:
				// Moves up one page, clamped at the top; from scrollY 300 with margin 480 the
				// target is -180, so it scrolls to 0.
				int upScrollY = scrollY - margin;
				if (upScrollY < 0) {
					mDetailTextView.scrollTo(0, 0);
				} else {
					mDetailTextView.scrollTo(0, upScrollY);
				}
				break;

			case R.id.btn_search_run:
				mTitleTextView.requestFocus();
				searchKeyword();
				break;

			case R.id.rl_arrow_down_area:
				// No scrolling when all lines fit in the view.
				if (mDetailTextView.getLineHeight() * mDetailTextView.getLineCount() <= mDetailTextView
						.getHeight()) {
					break;
				}
				// With 30 lines of 48 the content is 1440: from 0 the target 480 is within 1440 -
				// 480 = 960, so it scrolls to 432, keeping one line of overlap; from 960 the
				// target 1440 is beyond, so it stops at the last page, 960.
				int setScrollY = scrollY + margin;
				if (setScrollY <= mDetailTextView.getLineHeight() * mDetailTextView.getLineCount()
						- margin) {
					mDetailTextView.scrollTo(0, setScrollY - mDetailTextView.getLineHeight());
				} else {
					mDetailTextView.scrollTo(0,
							mDetailTextView.getLineHeight() * mDetailTextView.getLineCount() - margin);
				}
				break;

			case R.id.button_search_close:
				dismissDictionaryDialog();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTitleTextView.getWindowToken(), 0);
				break;

			case R.id.button_tts:
				// The word is taken from the edit field, not the last search, with private-use
				// characters and the middle dot removed before speaking.
				String dictionaryWord = mTitleTextView.getText().toString()
						.replaceAll(mPrivateUnicodeArea, "").trim();
				File ttsDbPath = new File(getString(R.string.tts_db_path));
				if (!ttsDbPath.exists()) {
					Toast.makeText(getActivity(), getResources().getString(R.string.tts_db_not_exist),
							Toast.LENGTH_LONG).show();
					break;
				}

				File licenseFile = new File(getString(R.string.tts_license_path)
						+ TTSPlayer.LICENSE_NAME);
				File deviceInfoFile = new File(getString(R.string.tts_license_path)
						+ TTSPlayer.DEVICE_INFO_NAME);

				// A missing license or device-info file must be fetched first, which needs a
				// network; the dialog names whichever file is missing, the license taking
				// priority.
				if (!licenseFile.exists() || !deviceInfoFile.exists()) {
					if (!NetworkUtil.isNetworkStat(getActivity())) {
						if (!licenseFile.exists()) {
							showNetworkDialog(getActivity(),
									getString(R.string.need_to_wifi_for_tts_license));
						} else {
							showNetworkDialog(getActivity(),
									getString(R.string.need_to_wifi_for_tts_device_info));
						}
						break;
					}
					// Marks this tap as waiting, so that vtLicenseDownloaded starts speech when
					// the player reports the license is in place.
					mIsTTSClick = true;
					mTTSPlayer.vtCheckLisense();
					break;
				}

				// Speaks only when the player is not already marked as playing; the vt end and
				// error callbacks clear that mark again.
				if (!mTTSPlayer.getTTSUiPlaying()) {
					if (licenseFile.exists() && deviceInfoFile.exists()) {
						mTTSPlayer.setTTSUiPlaying(true);
						int speakerID;
						// Korean-detected words use speaker 14, others 103; engChange is true when
						// that differs from the player's current speaker.
						speakerID = isKoreaDictionary(dictionaryWord) ? 14 : 103;
						boolean engChange = false;
						if (mTTSPlayer.getCurrentSpeakerId() != speakerID) {
							engChange = true;
						}

						boolean ret = mTTSPlayer.initTTS(engChange, (!isKoreaDictionary(dictionaryWord)), false);
						if (ret) {
							mTTSPlayer.setTTSUiPlaying(true);
							mTTSPlayer.bufferThread(dictionaryWord, 1);
						}
					}
				}

				break;
			case R.id.btn_search_delete:
				mTitleTextView.requestFocus();
				mTitleTextView.setText(null);
				break;
			case R.id.rl_prev_btn_area:
				// Moves back one page and redraws the list, whose adapter reads mCurrentPage.
				if (mCurrentPage > 0) {
					mCurrentPage--;
					((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
				}
				setButtonEnable();
				break;
			case R.id.rl_next_btn_area:
				DictionaryListAdapter adapter = (DictionaryListAdapter) mListView.getAdapter();
				JSONArray dictionaryItems = adapter.getDictionaryItems();
				int listItemCount = dictionaryItems.length();

				// Advances only when items remain past the current page: with 12 items, page 0
				// moves on (12 > 5), page 1 moves on (12 > 10), page 2 stays (12 > 15 is false).
				if (listItemCount > (mCurrentPage + 1) * DICTIONARY_LIST_ITEM_COUNT) {
					mCurrentPage++;
					((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
				}
				setButtonEnable();
				break;
			default:
				break;
		}
	}

	/**
	 * Alert whose Yes opens the Wi-Fi settings screen and whose No only closes it; a null context
	 * shows nothing.
	 */
	public void showNetworkDialog(Context context, String message) {

		if (context == null)
			return;

		CremaAlertBuilder builder = new CremaAlertBuilder(context);
		builder.setTitle(getText(R.string.alert));
		builder.setMessage(message);
		builder.setCancelable(false);

		builder.setPositiveButton(getText(com.radaee.viewlib.R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent goWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(goWifi);

						dialog.dismiss();
					}
				});

		builder.setNegativeButton(getText(com.radaee.viewlib.R.string.no), null);

		builder.show();

	}

	/**
	 * Syncs the arrow images with mCurrentPage; before any results exist the adapter holds no
	 * items and nothing changes.
	 */
	public void setButtonEnable() {
		if (((DictionaryListAdapter) mListView.getAdapter()).getDictionaryItems() == null) {
			return;
		}

		// Previous is disabled only on the first page; every later page enables it.
		if (mCurrentPage == 0) {
			mPrevBtn.setEnabled(false);
		} else if (mCurrentPage == 2) {
			mPrevBtn.setEnabled(true);
		} else {
			mPrevBtn.setEnabled(true);
		}

		// Next is disabled once the current page reaches the end: 10 items on page 1 gives 10 <=
		// 10, so disabled.
		if (((DictionaryListAdapter) mListView.getAdapter()).getDictionaryItems().length() <= ((mCurrentPage + 1) * DICTIONARY_LIST_ITEM_COUNT)) {
			mNextBtn.setEnabled(false);
		} else {
			mNextBtn.setEnabled(true);
		}
	}

	/**
	 * Starts a new search from page 0 using the edit field's text; "Hello, world 2" is sent as
	 * "Helloworld", while mKeyword keeps the unstripped text. Nothing is sent if the stripping
	 * leaves no characters.
	 */
	public void searchKeyword() {
		mCurrentPage = 0;
		mKeyword = mTitleTextView.getText().toString();
		String keyword = mKeyword.replaceAll("\\p{Digit}|\\p{Space}|\\p{Punct}", "");// 숫자, 공백, 문장부호 삭제
		if (!keyword.isEmpty()) {
			sendSearchKeywordIntent(keyword);
		}
	}

	/**
	 * Chooses the Korean or English request by the keyword's first character and sends the word
	 * with the result limit; the reply returns as a SEARCH_KEYOWRD response.
	 */
	public void sendSearchKeywordIntent(String keyword) {
		if (isKoreaDictionary(keyword)) {
			Intent tmpIntent = new Intent(SEARCH_KEYOWRD_KOR_REQUEST);
			tmpIntent.putExtra("SearchWord", keyword);
			tmpIntent.putExtra("SearchCount", DICTIONARY_REQUEST_KEYWORD_COUNT);
			tmpIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(tmpIntent);
		} else {
			Intent tmpIntent = new Intent(SEARCH_KEYOWRD_ENG_REQUEST);
			tmpIntent.putExtra("SearchWord", keyword);
			tmpIntent.putExtra("SearchCount", DICTIONARY_REQUEST_KEYWORD_COUNT);
			tmpIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(tmpIntent);
		}
	}

	/**
	 * Asks for one entry's body by its serial and dictionary numbers, choosing the language from
	 * mIsKoreanDictionary as last set; each language uses its own bundle extra name.
	 */
	public void sendSearchBodyIntent(String serialNum, String dicNum) {

		if (mIsKoreanDictionary) {
			Intent tmpIntent = new Intent(SEARCH_BODY_KOR_REQUEST);
			Bundle returnBundle = new Bundle();
			returnBundle.putString("serialNum", serialNum);
			returnBundle.putString("dicNum", dicNum);
			tmpIntent.putExtra("KKreturnData", returnBundle);
			tmpIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(tmpIntent);
		} else {
			Intent tmpIntent = new Intent(SEARCH_BODY_ENG_REQUEST);
			Bundle returnBundle = new Bundle();
			returnBundle.putString("serialNum", serialNum);
			returnBundle.putString("dicNum", dicNum);
			tmpIntent.putExtra("EKreturnData", returnBundle);
			tmpIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(tmpIntent);
		}
	}

	/**
	 * Uses dismissAllowingStateLoss, so it can be called from alert buttons after the activity has
	 * saved its state; it does nothing once the dialog is gone or hidden.
	 */
	public void dismissDictionaryDialog() {
		if (getDialog() == null) {
			return;
		}

		if (getDialog().isShowing()) {
			dismissAllowingStateLoss();
		}
	}

	/**
	 * Posted to mHandler because it is called from the receiver's background thread. Accepting
	 * without a network offers the Wi-Fi settings and closes the dictionary either way; accepting
	 * with a network keeps the screen on and asks for the database size, and cancelling closes the
	 * dictionary.
	 */
	public void setDownloadDialogShow(final int dictionaryType) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTitleTextView.getWindowToken(), 0);

				CremaAlertBuilder alert = new CremaAlertBuilder(mContext);
				alert.setTitle(mContext.getText(R.string.epub_dictionary_download_title));
				if (dictionaryType == DICTIONARY_ENGLISH) {
					alert.setMessage(mContext.getText(R.string.epub_eng_dictionary_download_msg));
				} else {
					alert.setMessage(mContext.getText(R.string.epub_kor_dictionary_download_msg));
				}
				alert.setCancelable(false);
				alert.setPositiveButton(mContext.getText(R.string.accept),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (!NetworkUtil.isNetworkStat(getActivity())) {
									CremaAlertBuilder alert = new CremaAlertBuilder(getActivity());
									alert.setTitle(getText(R.string.alert));
									alert.setMessage(getText(R.string.alert_network_not_use));
									alert.setCancelable(false);
									alert.setPositiveButton(getText(com.radaee.viewlib.R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent goWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
													startActivity(goWifi);

													dialog.dismiss();
													dismissDictionaryDialog();
												}
											});
									alert.setNegativeButton(getText(com.radaee.viewlib.R.string.no),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													dismissDictionaryDialog();
												}
											});
									alert.show();
									return;
								}

								setKeppScreenFalg(true);
								// The database requested is the language from the last
								// isKoreaDictionary call, not dictionaryType.
								if (mIsKoreanDictionary) {
									Intent tmpIntent = new Intent(KOR_DB_DOWNLOAD_SIZE);
									tmpIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
									mContext.sendBroadcast(tmpIntent);
								} else {
									Intent tmpIntent = new Intent(ENG_DB_DOWNLOAD_SIZE);
									tmpIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
									mContext.sendBroadcast(tmpIntent);
								}
								dialog.dismiss();
							}
						});
				alert.setNegativeButton(mContext.getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								dismissDictionaryDialog();
							}
						});
				alert.show();
			}
		});
	}

	/**
	 * Builds the progress bar with the reported total as its maximum, and only then broadcasts the
	 * download start, so progress broadcasts find a dialog to update.
	 */
	public void setProgressDialogShow(final int fileSize) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDownloadProgressDialog = new ProgressDialog(mContext);
				mDownloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				mDownloadProgressDialog.setCancelable(true);
				mDownloadProgressDialog.setCanceledOnTouchOutside(false);
				mDownloadProgressDialog.setTitle(mContext
						.getString(R.string.epub_dictionary_downloading));
				mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mDownloadProgressDialog.setProgress(0);
				mDownloadProgressDialog.setMax(fileSize);
				mDownloadProgressDialog.show();
				if (mIsKoreanDictionary) {
					Intent tmpIntent = new Intent(KOR_DB_DOWNLOAD_START);
					tmpIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					mContext.sendBroadcast(tmpIntent);
				} else {
					Intent tmpIntent = new Intent(ENG_DB_DOWNLOAD_START);
					tmpIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					mContext.sendBroadcast(tmpIntent);
				}
			}
		});
	}

	/**
	 * Called only after setProgressDialogShow has created mDownloadProgressDialog; the receiver
	 * gates these calls through mTimeUtil.
	 */
	public void setNotiChage(final int currentSize) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDownloadProgressDialog.setProgress(currentSize);
			}
		});
	}

	/**
	 * Ends a download either way: hides the progress bar if still showing and releases the
	 * keep-screen flag set when the download was accepted.
	 */
	public void dismissProgressDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDownloadProgressDialog != null && mDownloadProgressDialog.isShowing()) {
					mDownloadProgressDialog.dismiss();
				}
				setKeppScreenFalg(false);
			}
		});
	}

	/**
	 * Inner, non-static adapter: it reads the fragment's mCurrentPage and mFont and calls
	 * sendSearchBodyIntent, so it only shows the slice of results for the current page.
	 */
	public class DictionaryListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private JSONArray mDictionaryItems;

		public DictionaryListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Requires a non-empty array, which setKeywordData ensures; it requests the body of entry
		 * 0 at once, so the detail pane shows the first result without a tap.
		 */
		public void setDictionaryItems(Context context, JSONArray items) throws JSONException {
			mDictionaryItems = items;
			mInflater = LayoutInflater.from(context);
			JSONObject _item = mDictionaryItems.getJSONObject(0);
			sendSearchBodyIntent(_item.getString("serialNum"), _item.getString("dicNum"));
			notifyDataSetChanged();
		}

		public JSONArray getDictionaryItems() {
			return mDictionaryItems;
		}

		@Override
		public int getCount() {
			if (mDictionaryItems == null || mDictionaryItems.length() == 0) {
				return 0;
			} else {
				// Full pages give 5 and the last partial page gives the remainder: 12 items on
				// page 2 gives 15 > 12, so 12 % 5 = 2 rows; 10 items on page 1 gives 10 >= 10, so
				// 5.
				int pageMaxItem = (mCurrentPage + 1) * DICTIONARY_LIST_ITEM_COUNT;
				int lastPageCount = mDictionaryItems.length() % DICTIONARY_LIST_ITEM_COUNT;
				return mDictionaryItems.length() >= pageMaxItem ? DICTIONARY_LIST_ITEM_COUNT
						: lastPageCount;
			}
		}

		@Override
		public JSONObject getItem(int position) {
			// Turns a row position into an array index; row 1 on page 2 is index 11. Out-of-range
			// indices give null.
			position = position + mCurrentPage * DICTIONARY_LIST_ITEM_COUNT;
			JSONObject item = null;

			if (mDictionaryItems == null || mDictionaryItems.length() == 0) {
				return null;
			} else if (position < 0 || position >= mDictionaryItems.length()) {
				return null;
			} else {
				try {
					item = mDictionaryItems.getJSONObject(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return item;
		}

		/**
		 * Always 0; rows are identified by position, which onItemClick passes to getItem.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = newView(parent);
			}
			try {
				bindView(position, convertView);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		public View newView(ViewGroup parent) {
			return mInflater.inflate(R.layout.epub_dictionary_list_item, parent, false);
		}

		public void bindView(int position, View v) throws JSONException {
			if (mContext == null) {
				return;
			}
			// Same page offset as getItem; the row label is the entry's pyoje value.
			position = position + mCurrentPage * DICTIONARY_LIST_ITEM_COUNT;
			JSONObject item = mDictionaryItems.getJSONObject(position);
			String keyword = item.getString("pyoje");

			TextView tv = (TextView) v.findViewById(R.id.tv_dictionary_item);
			tv.setTypeface(mFont);
			tv.setText(keyword);
		}
	}

	/**
	 * Shows the tapped entry: requests its body, puts its headword in the search field without
	 * searching again, and clears and rewinds the detail text until the body reply arrives.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		BaseAdapter adapter = (BaseAdapter) mListView.getAdapter();

		if (mContext == null) {
			return;
		}

		if (adapter == null) {
			return;
		}

		JSONObject item = (JSONObject) adapter.getItem(position);

		String keyword = null;
		String serialNum = null;
		String dicNum = null;

		try {
			keyword = item.getString("pyoje");
			serialNum = item.getString("serialNum");
			dicNum = item.getString("dicNum");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendSearchBodyIntent(serialNum, dicNum);
		mTitleTextView.setText(keyword);
		mDetailTextView.setText(null);
		mDetailTextView.scrollTo(0, 0);
	}

	// 사전 본문 설정.
	public void setBodyData(final Bundle returnBundle) {
		// Runs on mHandler. Angle-bracket groups without lowercase letters are escaped so
		// Html.fromHtml shows them as text, while lowercase tags stay markup; "run <V> 1.\nto go"
		// becomes "run &lt;V&gt; 1.<br>to go".
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String strBody = returnBundle.getString("bodyData");
				strBody = strBody.replaceAll("<([^a-z]*)>", "&lt;$1&gt;").replaceAll("\\n", "<br>");
				mDetailTextView.setText(Html.fromHtml(strBody));
			}
		});
	}

	// 검색 결과 Keyword 목록 설정.
	public void setKeywordData(final Context context, final JSONArray jsonDataArray) {

		// Runs on mHandler; a null or empty array, including one left null by a JSON parse failure
		// in the receiver, shows the no-result text instead of the list. The paging arrows are
		// refreshed in both cases.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				if (jsonDataArray == null || jsonDataArray.length() == 0) {
					// 데이터가 없는 경우 리스트 영역을 Invisible 처리.
					mContentArea.setVisibility(View.INVISIBLE);
					mNoResultTextView.setVisibility(View.VISIBLE);
				} else {
					mContentArea.setVisibility(View.VISIBLE);
					mNoResultTextView.setVisibility(View.INVISIBLE);

					DictionaryListAdapter adapter = (DictionaryListAdapter) mListView.getAdapter();
					try {
						adapter.setDictionaryItems(context, jsonDataArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				setButtonEnable();

			}

		});
	}

	/**
	 * Runs on mBroadcastThread. Keyword replies either start the download prompt or pass the
	 * parsed list to setKeywordData, body replies go to setBodyData, and download broadcasts drive
	 * the progress dialog. Completion or failure of a download repeats the current search so
	 * results appear from the new database.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String ACTION = intent.getAction();
			if (ACTION.equals(SEARCH_KEYOWRD_ENG_RESPONSE)) {
				final Bundle returnBundle = intent.getBundleExtra("EKdata");

				// startDownload set by the dictionary app means its database is missing, so the
				// download prompt replaces the result list.
				Boolean isNeedDownload = returnBundle.getBoolean("startDownload");

				if (isNeedDownload) {
					setDownloadDialogShow(DICTIONARY_ENGLISH);
				} else {
					String strReturnData = returnBundle.getString("data");
					JSONArray jsonData = null;

					try {
						// A malformed or absent data string leaves jsonData null, which
						// setKeywordData shows as no result.
						JSONObject json = new JSONObject(strReturnData);
						jsonData = json.getJSONArray("primeEkData");
					} catch (Exception e) {
					}

					setKeywordData(context, jsonData);
				}
			} else if (ACTION.equals(SEARCH_KEYOWRD_KOR_RESPONSE)) {
				final Bundle returnBundle = intent.getBundleExtra("KKdata");

				Boolean isNeedDownload = returnBundle.getBoolean("startDownload");

				if (isNeedDownload) {
					setDownloadDialogShow(DICTIONARY_KOREAN);
				} else {
					String strReturnData = returnBundle.getString("data");
					JSONArray jsonData = null;

					try {
						JSONObject json = new JSONObject(strReturnData);
						jsonData = json.getJSONArray("primeKkData");
					} catch (Exception e) {
					}

					setKeywordData(context, jsonData);
				}

			} else if (ACTION.equals(SEARCH_BODY_ENG_RESPONSE)) {
				final Bundle returnBundle = intent.getBundleExtra("EKBodyRequest");
				setBodyData(returnBundle);

			} else if (ACTION.equals(SEARCH_BODY_KOR_RESPONSE)) {
				final Bundle returnBundle = intent.getBundleExtra("KKBodyRequest");
				setBodyData(returnBundle);

			} else if (intent.getAction() == FILEDOWN_PROGRESSSHOW_ACTION) {

				final Bundle dataBundle = intent.getBundleExtra("TotalFileSize");
				// Total size in the units the progress dialog counts, used as its maximum.
				int totalFileSize = dataBundle.getInt("Size");
				setProgressDialogShow(totalFileSize);

			} else if (intent.getAction() == FILEDOWN_NOTICHANGE_ACTION) {

				final Bundle dataBundle = intent.getBundleExtra("CurNotiBundle");
				int currentSize = dataBundle.getInt("CurSize");

				// mTimeUtil decides from the current size and the dialog maximum whether this
				// update is passed on to setNotiChage.
				if ((mTimeUtil != null)
						&& (mTimeUtil.isAvailablePublish(currentSize, mDownloadProgressDialog.getMax()))) {
					setNotiChage(currentSize);
				}
			} else if (intent.getAction() == FILEDOWN_COMPLATE_ACTION) {
				dismissProgressDialog();
				searchKeyword();
			} else if (intent.getAction() == FILEDOWN_EXCEPTION_MSG) {
				dismissProgressDialog();
				final Bundle returnBundle = intent.getBundleExtra("BundleEx");
				String msg = returnBundle.getString("exMsg");
				// Shows the failure message from the dictionary app before searching again.
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				searchKeyword();
			}

		}

	};

	/**
	 * The end and error callbacks clear the player's playing mark so the next TTS tap can speak
	 * again.
	 */
	@Override
	public void vtPlayEnd() {
		mTTSPlayer.setTTSUiPlaying(false);
	}

	@Override
	public void vtVtPlayEnd() {
		mTTSPlayer.setTTSUiPlaying(false);
	}

	@Override
	public void vtPlayError(int errorCode) {
		mTTSPlayer.setTTSUiPlaying(false);
	}

	@Override
	public void vtMediaButtonPlay() {

	}

	@Override
	public void vtMediaButtonPause() {

	}

	/**
	 * Called when the player reports the license downloaded; it repeats the TTS tap's checks and
	 * speaks the current field text, but only if a tap set mIsTTSClick and both license files now
	 * exist.
	 */
	@Override
	public void vtLicenseDownloaded() {
		String dictionaryWord = mTitleTextView.getText().toString()
				.replaceAll(mPrivateUnicodeArea, "").trim();
		File ttsDbPath = new File(getString(R.string.tts_db_path));
		if (!ttsDbPath.exists()) {
			Toast.makeText(getActivity(), getResources().getString(R.string.tts_db_not_exist),
					Toast.LENGTH_LONG).show();
			return;
		}

		File licenseFile = new File(getString(R.string.tts_license_path) + TTSPlayer.LICENSE_NAME);
		File deviceInfoFile = new File(getString(R.string.tts_license_path)
				+ TTSPlayer.DEVICE_INFO_NAME);

		if (!mIsTTSClick) {
			return;
		}

		if (!mTTSPlayer.getTTSUiPlaying()) {
			if (licenseFile.exists() && deviceInfoFile.exists()) {
				mTTSPlayer.setTTSUiPlaying(true);
				int speakerID;
				speakerID = isKoreaDictionary(dictionaryWord) ? 14 : 103;
				boolean engChange = false;
				if (mTTSPlayer.getCurrentSpeakerId() != speakerID) {
					engChange = true;
				}

				boolean ret = mTTSPlayer.initTTS(engChange, (!isKoreaDictionary(dictionaryWord)), false);

				if (ret) {
					mTTSPlayer.setTTSUiPlaying(true);
					mTTSPlayer.bufferThread(dictionaryWord, 1);
				}
			}
		}
	}
}

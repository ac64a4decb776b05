package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lanbevia.UnDrmHelper;
import com.lanbevia.runaengine.epubviewer.BDBEPUB_ANNOTATION_TYPE;
import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.lanbevia.runaengine.epubviewer.BDBePubPosition;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.lanbevia.runaengine.epubviewer.BDBePubViewConfig;
import com.lanbevia.runaengine.epubviewer.BDBePubViewGlobalConfig;
import com.lanbevia.runaengine.epubviewer.BDBePubViewTheme;
import com.lanbevia.runaengine.epubviewer.IBDBePubDrmHelper;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.ShareSNSUtil;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.tts.TTS_alertDialog;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.touchevent.TouchAreaHelper;
import com.quavolio.ebook.einkstore.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.lanbevia.runaengine.epubviewer.BDB_EPUB_POS_TYPE;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.EpdUtil;
import android.content.res.Configuration;
import android.support.v4.app.FragmentTransaction;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;
import com.garvirio.crema.module.db.DBHelper;
import java.util.TimerTask;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;
import com.lanbevia.runaengine.epubviewer.BDBePubViewThemeItem;
import com.lanbevia.runaengine.epubviewer.PAGE_ANIMATION_EFFECT;
import com.lanbevia.runaengine.epubviewer.PARAGRAPH_ALIGN_MODE;
import com.garvirio.crema.lunar.manager.DrmManager;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.lanbevia.runaengine.epubviewer.BDBePubMenuType;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqTypingErrorReport;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.graphics.BitmapUtil;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import android.widget.FrameLayout;
import com.lanbevia.runaengine.epub.BDBePubNcxItem;
import com.lanbevia.runaengine.epub.BDBePubTocItem;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookKepubGoodsNo;
import com.garvirio.crema.module.db.DBService;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import java.util.UUID;
import com.garvirio.crema.lunar.ui.ImageActivity;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;
import com.lanbevia.runaengine.epubviewer.BDBePubAnchor;
import com.lanbevia.runaengine.epubviewer.BDBePubSearchItem;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
/**
 * Besides clicks, the fragment listens for orientation events, book sync results from
 * CremaBookSyncManager, hardware keys forwarded by BaseActivity (onMenu, onBack, onNextPage,
 * onPreviousPage) and HTTP results. Those results carry either the typing-error report answer or a
 * goods number used for sharing.
 */
public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener,
		OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener,
		BaseActivity.onKeyPressedListener, JHHttpConnection.IConnListener {

	public static final String FRAGMENT_ID = CremaEPUBMainFragment.class.getSimpleName();

	/**
	 * Static so other screens and GotoPageByAnnotion can drive the open book. It is taken from the
	 * inflated layout in onCreateView and set to null by the teardown runnable in onDestroy; any
	 * static call through it after that fails.
	 */
	public static BDBePubView mEpubView = null;
	/**
	 * Built in initControl from mGlobalConfig plus per-book overrides and handed to InitView once
	 * DRM preparation succeeds; static so other screens can read the active settings.
	 */
	public static BDBePubViewConfig mConfig = null;
	/**
	 * Base values for every reader setting (font size, spacing, align, theme); mConfig is built on
	 * top of it and overrides per book.
	 */
	private BDBePubViewGlobalConfig mGlobalConfig = null;

	public LinearLayout topContainer = null;
	public RelativeLayout bottomContainer = null;
	private RelativeLayout loadingContainer = null;
	/**
	 * Receives two theme items in initControl, "white" and "noTheme"; both configs name "noTheme"
	 * as the selected one, so the book is drawn without a forced theme until a setting changes it.
	 */
	private BDBePubViewTheme viewerTheme = new BDBePubViewTheme();
	/**
	 * Its max is the page count and its progress the current page, both set by the page-change and
	 * page-calc callbacks; releasing the thumb jumps there with GotoPage.
	 */
	private SeekBar sbNavigator = null;


	// horizontal mode comps.
	ImageButton _screenBookmark = null;
	TextView _textCurrentPage = null;
	TextView _textTotalPage = null;
	TextView _text_space_page = null;
	View _rootView = null;

	TextView mBookTitle = null;
	TextView mTocTitle = null;
	TextView mBookAuthor = null;
	Button _buttonscraplist = null;
	View _buttonsearch = null;
	Button _buttonsetting = null;
	Button _buttonbookmark = null;
	Button _buttonViewerLock = null;
	private Button mTTSButton;
	View _buttonStyleSetting;
	LinearLayout mBottomMenuPageArea;

	/**
	 * Set by the orientation poller in onConfigurationChanged; in landscape the keyboard Done
	 * action of the typing-error dialog reopens the dialog instead of sending the report.
	 */
	boolean _isOrientationLandscape = false;
	boolean _isChangeColor = false;
	/**
	 * Parts of the start position read from BookInfo in iniSettBook: the path (CFI or XPath,
	 * chosen by syncType) and the spine index, still as a string.
	 */
	String lastReadPos = null;
	String lastReadFile = null;
	/**
	 * Current page as the engine numbers it, or the left page in dual mode; it keys the bookmark
	 * map, feeds the TOC index of the scrap list and drives the first/last-page checks.
	 */
	int cur = 0;
	/**
	 * Page count from the last page-change callback; it bounds the move-page dialog and is passed
	 * to the annotation store with each saved annotation.
	 */
	int total = 0;
	int checkclk = 0;
	OrientationManager _orientationManager = null;
	/**
	 * False while the engine is still counting pages, true once a page-change or calc-end callback
	 * arrives; the move-page dialog, TTS start, the read-complete check and the first/last-page
	 * alerts all wait for it.
	 */
	Boolean _endOfPageCal = false;
	Boolean _isBookmark = false;
	Dialog _settingDialog = null;
	/**
	 * Set when the memo menu is chosen on a selection; the next colour broadcast with annotation
	 * type "3" then opens the memo editor instead of creating the memo at once, and clears the
	 * flag.
	 */
	Boolean _isMemoCreated = false;

	View mBttomSinglePageNo = null;
	TextView mBottomCurrentPageNo = null;
	TextView mBottomCurrentNo = null;
	TextView mBottomCurrentTotalNo = null;
	TextView mBottomBookTitle = null;
	TextView mBottomTocTitle = null;

	// common comps...
	Button _buttonUndo = null;
	Button _buttonRedo = null;

	// global variables
	int _undoPage = 0;
	/**
	 * _undoPage and _redoPage are target pages where 0 means none; _prePage is the page the last
	 * page-change callback saw, and _useUndo/_useRedo mark that the coming page change was caused
	 * by the undo or redo button.
	 */
	int _redoPage = 0;
	int _prePage = 0;
	Boolean _useUndo = false;
	Boolean _useRedo = false;
	/**
	 * Pixel sizes computed in onCreateView from 21dp and 15dp.
	 */
	int _memoIconSize = 0;
	int _memoIconRightMargin = 0;
	/**
	 * Set by OnDualPageChangedOnUI in dual mode; elsewhere they are only logged.
	 */
	int _leftPage = 0;
	int _rightPage = 0;
	static int TTS_DEFAULT_PERCENT = 100;
	boolean _isDualPage = false;

	/**
	 * Names the popup that is open so onPopupClose can tidy up after it; only POPUP_SETTING and
	 * SHOW_DOWN_POPUP get special handling there.
	 */
	String _popupType = null;
	String POPUP_SETTING = "setting";
	String POPUP_SCRAP = "scrap";
	String POPUP_SEARCH = "scrap";
	String POPUP_MEMO = "scrap";
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructed it; used
	 * for delayed screen refreshes and the idle broadcast.
	 */
	Handler mHandler = new Handler();
	/**
	 * Rotate button whose selected state means landscape is requested; the state is saved under
	 * KEY_ROTATION_EPUB and restored in onCreateView.
	 */
	View CheckRotation = null;
	int _orientation = 0;
	/**
	 * Timer that polls every 10 ms after a configuration change; it is cancelled and set to null
	 * once the view's size matches the new orientation.
	 */
	Timer _orientationChecker = null;
	/**
	 * Bookmarks of this book keyed by page number as a decimal string, e.g. "7"; rebuilt from the
	 * database by reloadBookmarkMap before each lookup that matters.
	 */
	HashMap<String, BookAnnotation> _bookmarkMap = new HashMap<String, BookAnnotation>();

	private TTS_alertDialog mTTS_Setting_SPEED;

	/**
	 * A page to open on the next onResume, or -1 for none; onResume jumps there and resets it to
	 * -1.
	 */
	static int _reserveMovePage = -1;

	static boolean _isSearch = false;

	public final String TagListener = "ePUBListener";
	ShareSNSUtil mShareSNSUtil;
	/**
	 * The book being read, shared statically; the receiver, the DRM adapter and the listener read
	 * it, and a "lastpagesyncFrist" sync result replaces it with the synced record.
	 */
	public static BookInfo _bookInfo = null;
	/**
	 * Static menu overlay shown and hidden by toggleMenu; assigned in initControl.
	 */
	private static View _layoutMenu = null;
	private TouchAreaHelper mTouchAreaHelper;
	/**
	 * Annotations handed to InitView. Afterwards it is swapped for an empty list that
	 * syncBookProcess refills for RecalAnnotation, and it becomes null when that refill finds
	 * nothing.
	 */
	private ArrayList<BDBePubAnnotationItem> mAnnotationList = new ArrayList<BDBePubAnnotationItem>();
	private ImageView ivHelper;
	/**
	 * Start position built by iniSettBook and passed to InitView once DRM preparation succeeds.
	 */
	private BDBePubPosition mBdBePubPosition;
	/**
	 * Recreated on every onCreateView; its isDestroy flag tells the page keys, the sentence
	 * callback and setTTS_CurrentPage whether the TTS panel is active.
	 */
	private CremaEPUBTTSFragment ttsFragment;
	/**
	 * The anchor preview dialog; an older one is dismissed before a new one opens, so at most one
	 * is shown.
	 */
	private Dialog mAncherDialog;
	private MyIBDBePubViewListenerWrapper mEpubViewListener;
	/**
	 * Mirrors the engine's ready flag; hardware page keys do nothing until it is true, and
	 * OnPrepareContentOnUI sets it back to false.
	 */
	boolean mIsReadyContents;

	private View ivMenuUnlock;
	private View buttonFixScreen;

	/**
	 * One-shot request read by onResume for a full screen refresh one second later.
	 */
	public static boolean isRefeshNoew = false;
	static final String KEY_PREFERENCE = "pref";
	public static final String PREFIX_OLD = "com.quavolio.ebook.shine.carta";
	public static final String PREFIX = "com.quavolio.ebook.einkstore";
	/**
	 * SENDMSG and CANCEL are the two actions registered in onCreate, where the same values appear
	 * as literals; MSG names the colour extra the receiver reads.
	 */
	public static final String SENDMSG = PREFIX + ".HighlightColor";

	public static final String MSG = PREFIX + ".Color";
	public static final String CANCEL = PREFIX + ".CANCEL";
	/**
	 * These name the action and extras of the per-hit search broadcasts sent by
	 * OnSearchStatusOnUI, which spells the same strings out.
	 */
	public static final String SEARCHMSG = PREFIX + ".SearchText";
	public static final String SEND = PREFIX + ".SearchTextEnd";
	public static final String SSTART = PREFIX + ".SearchTextStart";
	public static final String SPAGE = PREFIX + ".Page";
	public static final String STEXT = PREFIX + ".Text";
	/**
	 * An annotation waiting to be shown: OnReadyContentOnUI jumps to it by CFI and clears it,
	 * OnAnnotationDataOnUI refreshes its chapter and offset, and OnXPathToCfiErrorOnUI deletes it.
	 */
	private static BookAnnotation mTempBookAnnotation3G = null;


	private static final String Tag = "EpubViewer";

	static {
		// Runs once per class load; a failure caught here is only logged and the class still
		// loads.
		try {
			System.loadLibrary("xsync-keygen");
			Log.d(Tag, "-- XSync20 Native Libray Loaded --");
		} catch (Exception e) {
			Log.e(Tag, "system laod libray err: " + e.getMessage());
		}
	}

	String HighlightColor;
	int setHcolor;
	int h_spineId = 0;
	String h_start;
	String h_end;
	String h_text = null;

	/**
	 * Kept in a field so the keyboard Done handler can dismiss the dialog it belongs to.
	 */
	AlertDialog pageMoveDialog;

	/**
	 * The "PrefName" preferences act as a hand-off to the colour and memo fragments. Selection
	 * coordinates, ids and flags are put here and committed before the fragment opens, so it reads
	 * current values.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor mEdit1;


	/**
	 * Same key that initControl reads by its literal "epubAnim".
	 */
	final String KEY_EPUB_ANIM = "epubAnim";
	/**
	 * One-shot flag: when set, the next OnPageChangedOnUI refreshes the e-ink screen and clears
	 * it. The page-area handlers clear it when they do the refresh themselves, so a page turn is
	 * refreshed once.
	 */
	public boolean mIsNeedRefreshOnPageChangedUI = false;

	/**
	 * The popup type for the colour picker opened by showDownArrowPopup; onPopupClose drops the
	 * text selection when this popup closes.
	 */
	String SHOW_DOWN_POPUP = "showDownPopup";

	private final boolean D = true;
	private final String CLASS = "BookActivity";

	/**
	 * ContentId comes from ebookCode and goes into the view config; BookPath comes from savePath
	 * and is used to release DRM state in onDestroy.
	 */
	private String ContentId = "";
	private String BookPath = "";

	/**
	 * Resolves the platform "status_bar_height" dimension by name and returns 0 when no such
	 * resource id exists. The annotation makes it callable from JavaScript in a WebView this
	 * object is exposed to.
	 */
	@Override
	@JavascriptInterface
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * True only while a sync started from the sync button is running; it allows the success toast
	 * and is cleared on back and right after the toast.
	 */
	private boolean isNeedAlert;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public CremaEPUBMainFragment() {
	}


	/**
	 * Registers for hardware keys as soon as the activity is known; onCreateView adds the listener
	 * again, and onBack and onDestroy remove it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseActivity) activity).addKeyPressedListener(this);
	}

	/**
	 * Native DRM helper, configured in onCreateView before initDrm uses it. It decrypts files of
	 * drmType "1" for mDrmHelper and is released with unInitBook in onDestroy.
	 */
	private UnDrmHelper drmHelper = new UnDrmHelper();

	/**
	 * One flattened table-of-contents entry. pageno drives the page-to-chapter lookups; for NCX
	 * entries, filename and startpage come from splitting the content link at '#'.
	 */
	private class TocObject {
		public String text = "";
		public int pageno = 0;
		public String filename = "";
		public String startpage = "";
		public int depth;

		public TocObject() {
		}

		public TocObject(String t, int p, String f, String s, int d) {
			this.text = t;
			this.pageno = p;
			this.filename = f;
			this.startpage = s;
			this.depth = d;
		}
	}

	/**
	 * Adapter the engine uses to read book files. Only drmType "1" counts as DRM, and for it the
	 * decrypted bytes become a String in the platform default charset; every other case returns
	 * null, as does getRootContentPath.
	 */
	private IBDBePubDrmHelper mDrmHelper = new IBDBePubDrmHelper() {
		@Override
		public boolean isDrm() {
			if (_bookInfo.drmType.equals("1")) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public String getFileContent(String path) {
			if (_bookInfo.drmType.equals("1")) {
				byte[] data = drmHelper.getFileContent(path);
				if (data == null) {
					return null;
				} else {
					return new String(data);
				}
			} else {
				return null;
			}
		}

		@Override
		public String getRootContentPath() {
			return null;
		}
	};

	/**
	 * Filled on the UI thread by setTocArray and read by getTocTitle and getTocIndex.
	 */
	List<TocObject> mTocObjects = new ArrayList<TocObject>();



	private BroadcastReceiver mBroadcastReceiver;
	{
		// Handles the colour result (SENDMSG) and a cancel (CANCEL); the intent's extras are all
		// strings and are copied to locals inside the UI-thread task.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				/* メインスレッド以外からのView操作版 */
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final String action = intent.getAction();
						BookAnnotation tempBook ;
						Log.w(Tag, "===== mBroadcastReceiver" + getActivity().getPackageName());

						if (action.equals(SENDMSG)) {
							/* 色変更 */
							String Channge_Color = "0";
							Channge_Color = intent.getStringExtra("changeColor");
							if (Channge_Color == null) {
								Channge_Color = "0";
							}
							final String color_y = intent.getStringExtra(MSG);
							final String spineId = intent.getStringExtra("spineId");
							final String textStart = intent.getStringExtra("start");
							final String textEnd = intent.getStringExtra("end");
							final String strkey = intent.getStringExtra("text");
							final String left = intent.getStringExtra("left");
							final String top = intent.getStringExtra("top");
							final String width = intent.getStringExtra("width");
							final String height = intent.getStringExtra("height");
							final String page = intent.getStringExtra("page");
							final String memo = intent.getStringExtra("memo");
							final String status = intent.getStringExtra("Status");
							// The book ids are taken from the static _bookInfo at the moment the
							// broadcast is handled.
							final String ebookId = _bookInfo.ebookId;
							final String ebookSeq = _bookInfo.ebookSeq;
							final String storeId = _bookInfo.storeId;
							final String annotationId = intent.getStringExtra("annotationId");
							String annotationType = intent.getStringExtra("annotationType");
							final String startXPath = intent.getStringExtra("startXPath");
							final String endXPath = intent.getStringExtra("endXPath");
							int startXPathOffset = 0;
							int endXPathOffset = 0;
							// Integer.parseInt(null) also throws NumberFormatException, so a
							// missing offset extra, like a non-numeric one, leaves 0.
							try {
								startXPathOffset = Integer.parseInt(intent.getStringExtra("startXPathOffset"));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							try {
								endXPathOffset = Integer.parseInt(intent.getStringExtra("endXPathOffset"));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

							// Recolour an existing annotation: the stored record is loaded by id
							// and given the new colour, status and a fresh timestamp; it is saved,
							// and the engine repaints it.
							if(Channge_Color.equals("1")){

								tempBook=getDBHelper().selectBookAnnotation(annotationId);
								tempBook.backColor=color_y;

								tempBook.statusCd=status;

								// A "C" status stays "C"; any other status, e.g. "S", becomes "U".
								if("C".equals(tempBook.statusCd)){
									tempBook.statusCd="C";
								}else{
									tempBook.statusCd="U";
								}

								// Local time in "yyyy-MM-dd HH:mm:ss", the same form
								// readCompleteSync and toggleBookmark store.
								SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

								Date date = new Date(System.currentTimeMillis());

								tempBook.lastUpdateDate=format1.format(date);
								// Remembers the chosen colour under the same preference key that
								// OnSelectionDataOnUI reads; once this holds a value, later
								// selections skip the picker and save directly.
								JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("", color_y);
								getDBHelper().updateBookAnnotation(tempBook);
								mEpubView.ChangeAnnotationColor(annotationId, color_y);

							}else{
								Log.d(Tag, "------------mBroadcastReceiver-----------");
								Log.d(Tag, "color_y : " + color_y);
								Log.d(Tag, "------------mBroadcastReceiver-----------");
								// Type "2" is a highlight, created by the engine at once;
								// OnAnnotationCreatedOnUI then stores it in the database.
								if (annotationType.equals("2")) {
									JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("", color_y);
									mEpubView
											.CreateAnnotation("1", BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT,
													spineId, textStart,
													textEnd, startXPath,
													startXPathOffset, endXPath, endXPathOffset, color_y, strkey, "");
								} else if (annotationType.equals("3")) {
									// First colour choice after the memo menu: the whole selection
									// is copied to "PrefName" with status "C", and the memo editor
									// opens, as a popup on tablets and as a modal screen
									// otherwise.
									if (_isMemoCreated) {
										mEdit1.putString("color", color_y);
										mEdit1.putString("h_spineId", spineId);
										mEdit1.putString("h_start", textStart);
										mEdit1.putString("h_end", textEnd);
										mEdit1.putString("h_text", strkey);
										mEdit1.putString("h_left", left);
										mEdit1.putString("h_top", top);
										mEdit1.putString("h_width", width);
										mEdit1.putString("h_height", height);
										mEdit1.putString("h_page", page);
										mEdit1.putString("ebookId", ebookId);
										mEdit1.putString("ebookSeq", ebookSeq);
										mEdit1.putString("storeId", storeId);
										mEdit1.putString("annotationType", annotationType);
										mEdit1.putString("changeHcolor", "0");
										mEdit1.putString("annotationId", annotationId);
										mEdit1.putString("Status", "C");
										mEdit1.putString("momoCreated", "Y");
										mEdit1.putString("posType", "1");
										mEdit1.putString("startXPath", startXPath + "");
										mEdit1.putString("startXPathOffset", startXPathOffset + "");
										mEdit1.putString("endXPath", endXPath + "");
										mEdit1.putString("endXPathOffset", endXPathOffset + "");
										mEdit1.commit();
										_isMemoCreated = false;
										CremaEPUBEditMemoFragment fragment = new CremaEPUBEditMemoFragment();
										if (Utils.isTablet(getActivity())) {
											_popupType = POPUP_MEMO;
											showArrowPopup(null);
											replaceFragment(R.id.popup_fragment_container, fragment);
										} else {
											pushModalFragment(R.id.fragment_container, fragment);
										}
									} else {
										/* 色選択、HighlightからMEMOを作成する場合 */
										JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("", color_y);
										mEpubView
												.CreateAnnotation("1", BDBEPUB_ANNOTATION_TYPE.MEMO,
														spineId, textStart,
														textEnd, startXPath,
														startXPathOffset, endXPath, endXPathOffset, color_y, strkey, memo);
									}
								}

							}
						}
						
						else if (action.equals(CANCEL)) {
							/* 取り消し */
							mEpubView.DeleteSelection();
						}
					}
				});
			}
		};
	}

    /**
     * The colour and memo broadcasts are registered once for the fragment's life (onDestroy
     * unregisters): onCreateView runs again whenever a screen pushed over the reader (the memo
     * editor) is popped, and each registration delivers every broadcast once more.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two literals equal SENDMSG and CANCEL.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavolio.ebook.einkstore.HighlightColor");
        filter.addAction("com.quavolio.ebook.einkstore.CANCEL");
        // Registration errors are ignored, so the fragment is created even if the receiver cannot
        // be registered.
        try {
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(filter));
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DRM setup must happen here, before iniSettBook reaches initControl, where
        // DrmManager.initDrm uses this helper.
        drmHelper.setContext(getActivity());
        drmHelper.setDownloadPath(Const.getCachePath());
        drmHelper.setBookBasePath(Const.getBookBasePath());
        drmHelper.setDeviceID(DeviceUUID.getDeviceId());

        // Enabled here and disabled in onDestroy; its onOrientationChange callback in this class
        // is empty.
        _orientationManager = new OrientationManager(getActivity(), 3, this);
        _orientationManager.enable();

        // The editor is kept for the whole fragment; every hand-off through it ends with commit.
        sp = getActivity().getSharedPreferences("PrefName", 0);
        mEdit1 = sp.edit();

        // Values are truncated to whole pixels, e.g. 21dp at density 2.0 gives 42.
        _memoIconSize = getDpToPixel(getActivity(), 21);
        _memoIconRightMargin = getDpToPixel(getActivity(), 15);

        // A stored brightness of 0 or more is applied to this window; the default -1 leaves the
        // system brightness.
        float bright = JHPreferenceManager.getInstance(getActivity(), "peub_viewer").getFloat("bright", -1);
        if(bright>=0)
        {
            WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
            layout.screenBrightness = bright;
            getActivity().getWindow().setAttributes(layout);
        }

        // The root view is inflated once per instance. When the fragment returns from the back
        // stack, the cached view is detached from its old parent and reused, so the setup in this
        // branch runs only the first time.
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.epub_viewer_main_fragment, null);

            mEpubView = (BDBePubView) _rootView.findViewById(R.id.epubview);

            // The top-to-bottom and bottom-to-top touch layouts turn off portrait touch handling;
            // every other layout, including the default left-to-right, turns it on.
            int nTouchPortrait = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
            if(nTouchPortrait == TouchAreaHelper.TOUCH_AREA.TTOB.ordinal() || nTouchPortrait == TouchAreaHelper.TOUCH_AREA.BTOT.ordinal()) {
                mEpubView.setTouchPortrait(false);
            } else {
                mEpubView.setTouchPortrait(true);
            }

            CheckRotation = _rootView.findViewById(R.id.button_rotate);
            boolean nRotation = JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_ROTATION_EPUB", false);
            CheckRotation.setSelected(nRotation);

            // A book restored from saved state wins over the book currently selected in
            // CremaBookManager.
            if (savedInstanceState != null && savedInstanceState.getParcelable("bookinfo") != null) {
                _bookInfo = (BookInfo)savedInstanceState.getParcelable("bookinfo");
            } else {
                _bookInfo = CremaBookManager.getInstance().getSelectedBook();
            }

            // Without a book the activity is finished and nothing below runs.
            if (_bookInfo == null) {
                getActivity().finish();
                return _rootView;
            }

            if (mShareSNSUtil == null && _bookInfo != null) {
                mShareSNSUtil = new ShareSNSUtil(getActivity(), this, _bookInfo, this);
            }


            // Builds the start position and the controls and starts DRM preparation; the book
            // itself opens later, in the DRM success callback.
            iniSettBook();
            ivHelper = (ImageView) _rootView.findViewById(R.id.epub_guide);
            // ShowViewerHelp hides the guide and returns "Y", so this listener is set on a hidden
            // view.
            if(!ShowViewerHelp().equals("N")) {
                // 첫실행 가이드창.
                ivHelper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ivHelper.setVisibility(View.GONE);
                        JHPreferenceManager.getInstance(getActivity(), "pref").setString("key_first_epub_action", "Y");
                    }
                });

            }
        } else {
            ViewGroup parent = (ViewGroup) _rootView.getParent();
            if (parent != null) {
                parent.removeView(_rootView);
            }
        }

        // A new TTS panel is created on every pass, even when the root view is reused, and it gets
        // the book language.
        ttsFragment = new CremaEPUBTTSFragment();
        Bundle args = new Bundle();
        args.putString("key_language", _bookInfo.language);
        ttsFragment.setArguments(args);

        // Rebuilt on every pass so a changed touch-area setting takes effect when the screen
        // returns.
        setTouchAreaHelper();


        ((BaseActivity)getActivity()).addKeyPressedListener(this);

        mEpubView.setUseSelectionContinuously(false);

        return _rootView;
    }

    @Override
    public boolean onMenu() {
        // Returns true so the activity does not handle the menu key further.
        toggleMenu(_layoutMenu.getVisibility() == View.GONE);
        return true;
    }

    @Override
    public boolean onBack() {
        // A visible menu is closed and the screen refreshed, consuming the key; otherwise the key
        // listener is removed and false lets the activity go back.
        if(_layoutMenu.getVisibility() == View.VISIBLE) {
            toggleMenu(false);
            EpdUtil.screenRefreshByPageChanged(getView());
            return true;
        } else {
            ((BaseActivity)getActivity()).removeKeyPressedListener(this);
            return false;
        }
    }

    /**
     * Page keys are ignored until the content is ready, but are always reported as handled. An
     * active TTS panel takes the key. On devices flagged by the Utils device check,
     * key_save_btn_direction remaps the keys: 1 sends both keys back, 2 sends both forward, and
     * any other value keeps the normal direction.
     */
    @Override
    public boolean onNextPage() {
        Log.i("pagetest", "onNextPage", false);
        if(mIsReadyContents) {
            if(ttsFragment!=null && !ttsFragment.isDestroy) {
                ttsFragment.ttsNext();
            }
            else if(Utils.isOnyx()) {

                int nBtnPathProperty = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("key_save_btn_direction", 0);

                Log.v("qq","qq btnPath onNextPage:"+nBtnPathProperty);

                if(nBtnPathProperty == 1) {
                    mTouchAreaHelper.onClickedPreviousPageArea(false);
                } else if(nBtnPathProperty == 2) {
                    mTouchAreaHelper.onClickedNextPageArea(false);
                } else {
                    mTouchAreaHelper.onClickedNextPageArea(false);
                }
            }
            else {
                mTouchAreaHelper.onClickedNextPageArea(false);
            }
        }
        return true;
    }

    /**
     * Mirror of onNextPage with the same remapping, so with key_save_btn_direction 1 this key also
     * goes back and with 2 it goes forward.
     */
    @Override
    public boolean onPreviousPage() {

        Log.w("qq", "qq mIsReadyContents  onPreviousPage  :" + mIsReadyContents);
        if(mIsReadyContents) {
            if(ttsFragment!=null && !ttsFragment.isDestroy) {
                ttsFragment.ttsPrev();
            }
            else if(Utils.isOnyx()) {

                int nBtnPathProperty = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("key_save_btn_direction", 0);
                Log.v("qq","qq btnPath onPreviousPage:"+nBtnPathProperty);
                if(nBtnPathProperty == 1) {
                    mTouchAreaHelper.onClickedPreviousPageArea(false);
                } else if(nBtnPathProperty == 2) {
                    mTouchAreaHelper.onClickedNextPageArea(false);
                } else {
                    mTouchAreaHelper.onClickedPreviousPageArea(false);
                }

            }else {
                mTouchAreaHelper.onClickedPreviousPageArea(false);
            }
        }
        return true;
    }

    /**
     * Hardware keys and the engine's own page requests also arrive here, so the refresh and the
     * first/last-page alerts are the same for taps, keys and swipes.
     */
    public void setTouchAreaHelper() {
        mTouchAreaHelper = new TouchAreaHelper();
        int nTouchArea = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
        mTouchAreaHelper.setTouchArea(nTouchArea);

        mTouchAreaHelper.setPageHandleListener(new TouchAreaHelper.PageHandleListener() {
            @Override
            public void onClickedPreviousPageArea() {
                // A refresh happens only when a move can succeed or the page count is still
                // unknown; e.g. on page 1 with counting done, no refresh occurs and
                // GotoPreviousPage then fails.
                if ((cur - 1) > 0 || !_endOfPageCal) {
                    // On devices flagged by the Utils device check with TTS available, the refresh
                    // is posted 10 ms later on the page view itself. The flag is cleared in both
                    // branches so OnPageChangedOnUI does not refresh a second time.
                    if (Utils.isOnyx() && Utils.isTTSAvailable(_bookInfo.tts)) {
                        mIsNeedRefreshOnPageChangedUI = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIsNeedRefreshOnPageChangedUI = false;
                                EpdUtil.screenRefreshByPageChanged(mEpubView);
                            }
                        }, 10);

                    } else {
                        mIsNeedRefreshOnPageChangedUI = false;
                        EpdUtil.screenRefreshByPageChanged(getView());
                    }
                }

                Log.w("viewerlog", "OnPreviousPage : ");

                if (mEpubView != null) {
                    // The first-page alert appears only after counting, so a failed move while
                    // pages are still counted is silent.
                    boolean isSuccessMove = mEpubView.GotoPreviousPage();
                    if (!isSuccessMove && _endOfPageCal) // 더 이상 이전 페이지로 이동하지 못함.
                    {
                        new CremaAlertBuilder(getActivity()).setTitle(getActivity().getText(R.string.alert)).setMessage(getActivity().getText(R.string.this_is_first_page)).setPositiveButton(getActivity().getText(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }

            }

            @Override
            public void onClickedCenter() {

            }

            @Override
            public void onClickedNextPageArea() {
                // Example: with cur 120 and total 120 after counting, no refresh is done and the
                // move then fails.
                if ((cur + 1) <= total || !_endOfPageCal) {
                    if (Utils.isOnyx() && Utils.isTTSAvailable(_bookInfo.tts)) {
                        mIsNeedRefreshOnPageChangedUI = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIsNeedRefreshOnPageChangedUI = false;
                                EpdUtil.screenRefreshByPageChanged(mEpubView);
                            }
                        }, 10);

                    } else {
                        mIsNeedRefreshOnPageChangedUI = false;
                        EpdUtil.screenRefreshByPageChanged(getView());
                    }
                }
                Log.i("pagetest", "GotoNextPage", false);
                if (mEpubView != null) {
                    boolean isSuccessMove = mEpubView.GotoNextPage();
                    // At the last page after counting, the end-of-book alert's callback runs
                    // onBackPressed with a non-null listener, so finishViewerComplete goes on to
                    // look for the next book of the series.
                    if (!isSuccessMove && _endOfPageCal) {
                        Log.d("ePUBListener", "OnNextPage : 페이지 이동 안될때 = serialNumber: " + _bookInfo.serialNumber + " /seriesCode:" + _bookInfo.seriesCode);
                        showPageEndAlert(_bookInfo, new CremaFragment.DialogCallbackListener() {
                            @Override
                            public void onPostClick(CremaFragment.DialogCallbackListener dialog) {
                                CremaEPUBMainFragment.this.onBackPressed(dialog);
                            }
                        });
                    } else if (_isDualPage) {
                        Log.d("ePUBListener", "===== currentPage : " + cur);
                        Log.d("ePUBListener", "===== leftPage, rightPage : " + _leftPage + ", " + _rightPage);
                    }
                }
            }
        });
    }

    /**
     * Stores the book so onCreateView can restore it before falling back to CremaBookManager.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("bookinfo", _bookInfo);
    }

    /**
     * Rebuilds the bookmark map, then sets the bookmark button from it; the order matters because
     * checkBookmark only reads the map.
     */
    public void reloadBookmark ()
    {
        reloadBookmarkMap();
        checkBookmark();
    }

    /**
     * Turns the saved BookInfo fields into mBdBePubPosition, then builds the controls (which
     * starts DRM preparation) and sets up the sync button. syncType "1" uses the CFI in startPath,
     * "0" uses startXPath plus startOffset, and a missing chapter, path or offset opens the book
     * at spine 0.
     */
    public void iniSettBook()
    {
        // An empty chapter number becomes "0", so it parses as spine 0 below instead of being
        // dropped.
        if(_bookInfo != null && TextUtils.isEmpty(_bookInfo.chapterNo)){
            _bookInfo.chapterNo = "0";
        }

        Log.d("viewerlog", "------------onCreateView-----------");
        Log.d("viewerlog", "BookPath : " + _bookInfo.savePath);
        Log.d("viewerlog", "ContentId : " + _bookInfo.uniqueId);
        Log.d("viewerlog", "startPath : " + _bookInfo.startPath);
        Log.d("viewerlog", "startXPath : " + _bookInfo.startXPath);
        Log.d("viewerlog", "syncType : " + _bookInfo.syncType);
        Log.d("viewerlog", "lastReadOffset : " + _bookInfo.startOffset);
        Log.d("viewerlog", "lastReadFileIndex : " + _bookInfo.chapterNo);
        Log.d("viewerlog", "title : " + _bookInfo.title);
        Log.d("viewerlog", "------------onCreateView-----------");


        BookPath = _bookInfo.savePath;
        ContentId = _bookInfo.ebookCode;

        mBdBePubPosition = new BDBePubPosition();

        lastReadFile = _bookInfo.chapterNo;
        // Any other syncType leaves lastReadPos null.
        if("1".equals(_bookInfo.syncType)) {
            lastReadPos = _bookInfo.startPath;
        } else if("0".equals(_bookInfo.syncType)) {
            lastReadPos = _bookInfo.startXPath;
        }

        // A negative or non-numeric chapter number is discarded, which sends the position to the
        // start of the book below.
        try
        {
            if (lastReadFile != null)
            {
                int tempCurFile = Integer.parseInt(lastReadFile);
                if (tempCurFile < 0)
                {
                    lastReadFile = null;
                }
            }
        }
        catch (NumberFormatException e)
        {
            lastReadFile = null;
        }

        // A startPath made only of digits is blanked: "1234" becomes "", while a path containing
        // any other character is kept.
        String startPath = _bookInfo.startPath.replaceAll("^[0-9]*$", "").trim();
        // This default is applied after lastReadPos was picked, so it only steers the branch
        // chosen below.
        if(TextUtils.isEmpty(_bookInfo.syncType)){
            _bookInfo.syncType = "1";
        }
        // Example: syncType "0" with startPath "" opens at spine 0, while syncType "1" with
        // chapter "3" opens the CFI held in startPath within spine 3.
        if(_bookInfo.syncType.equals("0") && TextUtils.isEmpty(startPath)){
            mBdBePubPosition.LastReadPosition = "";
            mBdBePubPosition.lastReadPosiStringXPath = "";
            mBdBePubPosition.SpineIdx = 0;
        }
        else if (TextUtils.isEmpty(lastReadFile)){
            mBdBePubPosition.LastReadPosition = "";
            mBdBePubPosition.lastReadPosiStringXPath = "";
            mBdBePubPosition.SpineIdx = 0;
        }
        else{
            if(_bookInfo.syncType.equals("1")) {
                mBdBePubPosition.Type = BDB_EPUB_POS_TYPE.CFI;
                mBdBePubPosition.LastReadPosition = lastReadPos;
                mBdBePubPosition.SpineIdx = Integer.parseInt(lastReadFile);

            } else if(_bookInfo.syncType.equals("0")) {

                // 저장된 오프셋이 없으면 처음부터 읽는다.
                if(TextUtils.isEmpty(_bookInfo.startOffset)) {
                    mBdBePubPosition.LastReadPosition = "";
                    mBdBePubPosition.lastReadPosiStringXPath = "";
                    mBdBePubPosition.SpineIdx = 0;
                } else {
                    // XPath positions keep LastReadPosition empty and carry the offset parsed from
                    // startOffset.
                    mBdBePubPosition.Type = BDB_EPUB_POS_TYPE.XPATH;
                    mBdBePubPosition.lastReadPosiStringXPath = lastReadPos;
                    mBdBePubPosition.SpineIdx = Integer.parseInt(lastReadFile);
                    mBdBePubPosition.LastReadPosition = "";
                    mBdBePubPosition.Offset = Integer.parseInt(_bookInfo.startOffset);
                }
            }
        }

        Log.d("viewerlog", "------------mBdBePubPosition-----------");
        Log.d("viewerlog", "SpineIdx\t\t \t\t: " + mBdBePubPosition.SpineIdx);
        Log.d("viewerlog", "LastReadPosition \t\t: " + mBdBePubPosition.LastReadPosition);
        Log.d("viewerlog", "Offset \t\t\t\t\t: " + mBdBePubPosition.Offset);
        Log.d("viewerlog", "lastReadPosiStringXPath : " + mBdBePubPosition.lastReadPosiStringXPath);
        Log.d("viewerlog", "------------mBdBePubPosition-----------");

        // initControl needs _bookInfo, ContentId and mBdBePubPosition, which are all set above.
        initControl(_rootView);

        // The sync button is optional in the layout and hidden for user books, which syncBookData
        // also skips.
        if(_rootView.findViewById(R.id.button_sync) != null) {
            _rootView.findViewById(R.id.button_sync).setOnClickListener(this);

            if(Utils.isUserBook(_bookInfo.storeId)) {
                _rootView.findViewById(R.id.button_sync).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the side-key setting straight to the engine when a view exists.
     */
    @Override
    public void changeSideKeyVal(int val) {
        if(mEpubView != null)
        {
            Log.e(">>>>", "val = "+val);
            mEpubView.setUseSideKey(val);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("viewerstate", "setting -- onResume");

        // A pending request gives one full refresh a second later and clears itself; otherwise
        // EpdUtil.getRefreshCount is called with the activity.
        if(isRefeshNoew) {
            isRefeshNoew = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EpdUtil.ScreenRefreshNow(getView());
                }
            }, 1000);
        } else {
            EpdUtil.getRefreshCount(getActivity());
        }

        // Runs on every resume, so the bookmark button matches the database even after another
        // screen changed it.
        reloadBookmark();
        // onResume runs on the UI thread, and runOnUiThread runs the task at once there, so
        // GotoPage reads the reserved page before it is reset to -1.
        if (_reserveMovePage >= 0) {
            //해당 페이지로 이동
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run ()
                {
                    mEpubView.GotoPage(_reserveMovePage);
                }
            });
            _reserveMovePage = -1;
            _isSearch = false;
        }

    }

    @Override
    public void onStop() {
	Log.i("redpig", "BookActivity, onStop");
	super.onStop();
    }
	
    /**
     * When the screen lock is not engaged, a 10 ms timer waits until the view has taken the new
     * shape, then stops itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	if (!_buttonViewerLock.isSelected()) {
	    _orientation = newConfig.orientation;
	    _orientationChecker = new Timer();
	    // poll until the view's size matches the new orientation
	    _orientationChecker.schedule(new TimerTask() {
		public void run() {
		 if (getActivity() == null) return;
		 getActivity().runOnUiThread(new Runnable() {
		     public void run() {
			// A tick queued before cancel can still run, so a null timer ends it.
			if (_orientationChecker == null)
			    return;
			// 2 and 1 are the values of Configuration.ORIENTATION_LANDSCAPE and
			// ORIENTATION_PORTRAIT. The landscape flag is updated at once, but the timer stops
			// only when width and height agree with it.
			if (_orientation == 2) {
			    _isOrientationLandscape = true;
			    if (getView().getWidth() > getView().getHeight()) {
				Log.d("redpig", "start orintation change runnable 1");
				long startTime = System.currentTimeMillis();
				_orientationChecker.cancel();
				_orientationChecker = null;
				Log.d("redpig", "orintation change time 1 - " + (System.currentTimeMillis() - startTime));
				Log.d("redpig", "end orintation change runnable 1 ");
				System.gc();
			    }
			} else if (_orientation == 1) {
			    _isOrientationLandscape = false;
			    if (getView().getHeight() > getView().getWidth()) {
				Log.d("redpig", "start orintation change runnable 2");
				long startTime = System.currentTimeMillis();
				_orientationChecker.cancel();
				 _orientationChecker = null;
				Log.d("redpig", "orintation change time 2 - " + (System.currentTimeMillis() - startTime));
				Log.d("redpig", "end orintation change runnable 2 ");
				System.gc();
			    }
			}

			// Runs on every tick and keeps the first-run guide hidden.
			ShowViewerHelp();
		     }
		 });
		}
	    }, 10L, 10L);
	}
    }

    /**
     * Saves the position and starts a sync with ViewerRunner as listener, so the auto-sync setting
     * decides whether it runs. A percent other than "100" clears the finished flags. At exactly
     * "100" after counting, the book counts as read; the completion dialog appears only when the
     * stored read status is not already 1 and the last-page-sync alert setting is on.
     */
    public void onBackPressed(CremaFragment.DialogCallbackListener listener) {
        isNeedAlert = false;
        // Without a view there is no position to save, so nothing happens at all.
        if (mEpubView == null) return;
        SavePageState();
        syncBookData(ViewerRunner.getInstance());

        if (!"100".equals(_bookInfo.lastReadPercent)) {
            _bookInfo.isFinishReading = "";
            _bookInfo.finishRead = "0";
        }

        boolean showReadCompleteDialog = false;
        boolean readComplete = false;

        if (_endOfPageCal && !TextUtils.isEmpty(_bookInfo.lastReadPercent) && "100".equals(_bookInfo.lastReadPercent) && getDBHelper().getBookReadStatus(_bookInfo) != 1) {
            showReadCompleteDialog = true;
        }

        if (_endOfPageCal && !TextUtils.isEmpty(_bookInfo.lastReadPercent) && "100".equals(_bookInfo.lastReadPercent)) {
            readComplete = true;
        }

        boolean visibleAlert = SettingFragment.useLastPageSyncVisibleAlert(getActivity());

        // With the alert setting off, a finished book is marked read silently; e.g.
        // lastReadPercent "100" with counting done leads to readCompleteSync and then
        // finishViewer(true).
        if (!visibleAlert) {
            if (readComplete) {
                readCompleteSync();
                finishViewer(true, listener);
            } else {
                finishViewer(false, listener);
            }
        } else {
            if (showReadCompleteDialog) {
                CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
                builder.setTitle(getActivity().getText(R.string.read_finish_complete));
                builder.setMessage(getActivity().getText(R.string.completion_message));
                builder.setCancelable(false);
                builder.setPositiveButton(getActivity().getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        readCompleteSync();
                        dialog.dismiss();
                        finishViewer(true, listener);
                    }
                });
                // Declining leaves without marking the book read.
                builder.setNegativeButton(getText(com.radaee.viewlib.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishViewer(false, listener);
                    }
                });
                builder.show();
            } else {
                finishViewer(false, listener);
            }
        }
    }

    /**
     * Marks the book finished and bumps its count: "2" becomes "3", while a missing or unparsable
     * count is taken as 0 and becomes "1". The record is then written with updateBookReadStatus.
     */
    private void readCompleteSync() {
        _bookInfo.isFinishReading = "TRUE";
        int finishReadCount = 0;
        try {
            finishReadCount = Integer.parseInt(_bookInfo.finishReadCount);
        } catch (Exception e) {
        }

        _bookInfo.finishRead = Integer.toString(1);
        _bookInfo.finishReadCount = String.valueOf(finishReadCount + 1);
        _bookInfo.finishReadDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        getDBHelper().updateBookReadStatus(_bookInfo);
    }

    /**
     * Shown when last-page sync is off and its alert is still wanted. Cancel leaves without
     * turning sync on; Accept turns it on and reruns finishViewer, which then goes straight to
     * finishViewerComplete.
     */
    private void showLastPageSyncAlert(final boolean isNeedLastPageFlag, final CremaFragment.DialogCallbackListener listener) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View deleteView = inflater.inflate(R.layout.checkbox_delete_view, null);

        TextView tvDescription = (TextView) deleteView.findViewById(R.id.tv_description);
        tvDescription.setText(com.radaee.viewlib.R.string.alert_btn_neverseen);

        // Ticking the box stores that the alert should no longer be shown; unticking stores the
        // opposite.
        CheckBox cbDontShow = (CheckBox) deleteView.findViewById(com.vallezo.android.sdk.R.id.checkbox);
        cbDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingFragment.setLastPageSyncOptionAlertNeedShow(getActivity(), !isChecked);

            }
        });

        AlertDialog lastPageSyncAlert = new CremaAlertBuilder(getActivity()).setView(deleteView).setTitle(R.string.notice).setMessage(com.radaee.viewlib.R.string.alert_message_nedd_lastpageSync).create();
        lastPageSyncAlert.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishViewerComplete(isNeedLastPageFlag, listener);
            }
        });

        lastPageSyncAlert.setButton2(getText(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingFragment.setLastPageSync(getActivity(), true);
                finishViewer(isNeedLastPageFlag, listener);
            }
        });

        // Not cancelable, so one of the two buttons must be pressed to leave.
        lastPageSyncAlert.setCancelable(false);
        lastPageSyncAlert.show();
        lastPageSyncAlert.show();
    }

    /**
     * Goes to finishViewerComplete directly when last-page sync is on or its alert has been turned
     * off; otherwise it asks first.
     */
    private void finishViewer(boolean isNeedLastPageFlag, CremaFragment.DialogCallbackListener listener) {
        if (SettingFragment.useLastPageSync(getActivity())) {
            finishViewerComplete(isNeedLastPageFlag, listener);
        }  else {
            if (SettingFragment.getLastPageSyncOptionAlertNeedShow(getActivity())) {
                showLastPageSyncAlert(isNeedLastPageFlag, listener);
            } else {
                finishViewerComplete(isNeedLastPageFlag, listener);
            }
        }
    }

    /**
     * With no listener the activity finishes. With one, the next series book is looked up a second
     * later; if one is found, this fragment is detached and a new instance opens it, and if none
     * is found nothing further happens.
     */
    private void finishViewerComplete(boolean isNeedLastPageFlag, final CremaFragment.DialogCallbackListener listener) {
        if (isNeedLastPageFlag) {
            // Only the in-memory BookInfo is changed here.
            _bookInfo.finishRead = Integer.toString(1);
        }
        JHPreferenceManager.getInstance(getActivity(), "pref").setString("key_last_book_bookshelf", "bookshelf");
        Log.v("qq", "qq CremaEPUBMainFragment listener:" + listener);
        if (listener != null) {
            final CremaEPUBMainFragment parent = this;
            // open the next book of the series, if any
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The fragment may have been detached during the one-second delay.
                    if (getFragmentManager() == null)        return;

                    BookInfo nextBook = getDBHelper().selectNextSeriesBook(_bookInfo.seriesCode,_bookInfo.serialNumber);
                    if (nextBook != null) {
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.detach(parent);
                        fragmentTransaction.commit();
                        setSelectedBook(nextBook);
                        DBHelper.getInstance(getActivity()).updateLastReadTime(nextBook);
                        Log.v("qq", "qq BookShelfFragment nextBook.lastReadDate:" +nextBook.lastReadDate);
                        if (getActivity() != null) {
                            // Unregistered here because the new instance registers its own
                            // receiver in onCreate; onDestroy wraps its own unregister in a try,
                            // so a second attempt does not escape.
                            getActivity().unregisterReceiver(mBroadcastReceiver);
                        }
                        CremaEPUBMainFragment bookView = new CremaEPUBMainFragment();
                        replaceFragment(R.id.fragment_container, bookView);
                    }
                }
            }, 1000L);
        } else {
            getActivity().finish();
        }
    }
    
    /**
     * Reads the first-run flag but does not use it, hides the guide and returns "Y" on every call.
     */
    private String ShowViewerHelp() {
	JHPreferenceManager.getInstance(getActivity(), "pref").getString("key_first_epub_action");
	ivHelper.setVisibility(View.GONE);
	return "Y";
    }
    
    /**
     * Showing is skipped while the unlock icon is visible, which keeps a locked menu closed.
     */
    public void toggleMenu(boolean status) {
    	if (status) {
    		if (ivMenuUnlock == null || ivMenuUnlock.getVisibility() != View.VISIBLE) {
    			_layoutMenu.setVisibility(View.VISIBLE);
    		}
    	} else {
    		_layoutMenu.setVisibility(View.GONE);
            EpdUtil.ScreenRefreshNow(getView());    // refresh the e-ink screen after hiding the menu
        }
    }

	/**
	 * Builds the themes and both configs, wires every control and starts DRM preparation, whose
	 * success callback opens the book; it runs once per inflated root view.
	 */
	private void initControl(View view) {
		// 0. ViewerTheme 셋팅
		BDBePubViewThemeItem themeItemNoTheme = new BDBePubViewThemeItem(
				"noTheme", "", "");
		// The "white" item pairs a white background with black text; the "noTheme" item carries
		// empty colours.
		BDBePubViewThemeItem themeItemWhite = new BDBePubViewThemeItem("white","#ffffff","#000000");
		viewerTheme.Add(themeItemWhite);
		viewerTheme.Add(themeItemNoTheme);

		final PAGE_ANIMATION_EFFECT pageEffact;
		// Only the stored name of the CURL effect turns curling on; any other value means no page
		// animation.
		if(JHPreferenceManager.getInstance(getActivity(),"pref").getString("epubAnim").equals(PAGE_ANIMATION_EFFECT.CURL.toString())) {
			pageEffact = PAGE_ANIMATION_EFFECT.CURL;
		} else {
			pageEffact = PAGE_ANIMATION_EFFECT.NONE;
		}

		// 2. 뷰어설정 셋팅
		mGlobalConfig = new BDBePubViewGlobalConfig(
				getActivity().getApplicationContext(),
				"swage",
				"", "",
				(int) (CremaShineEPUBSettingFragments.DEFAULT_FONT_SIZE),
				"initial",
				1.920f,
				1.000f,
				2.000f,
				0.000f,
				PARAGRAPH_ALIGN_MODE.NONE_ALIGN,
				0.00f,
				PAGE_ANIMATION_EFFECT.NONE,
				viewerTheme,
				"noTheme");


		// 3. VieweConfig 초기화 (Global + Override )
		if(Utils.isExpert) {
			// The two configs differ only in font style ("bold" against "initial") and word
			// spacing (2.0 against 1.0); both keep mGlobalConfig as their base.
			mConfig = new BDBePubViewConfig(
					getActivity().getApplicationContext(),
					_bookInfo.storeId,
					ContentId, // Document ID or book ID, it is not defined Please set as an empty string (Mandatory)
					"", // Document fontFamily
					"", // Document justifyOption
					(int) CremaShineEPUBSettingFragments.DEFAULT_FONT_SIZE, // Font Size
					"bold", // Font Style
					1.920f, // Line Height
					2.000f, // word Spacing
					2.000f, // Letter Spacing.
					0.000f, // Paragraph Spacing
					PARAGRAPH_ALIGN_MODE.NONE_ALIGN, // Text Align
					0.00f, // First Line Indent
					pageEffact, // Page Flipping Effects
					viewerTheme,
					"noTheme",
					JHPreferenceManager.getInstance(getActivity(),"pref").getBoolean("KEY_EPUB_COMMON_STYLE", false), // isKeepBookStyle // 전자책 원본 보기를 셋팅
					mGlobalConfig
			);

		} else {
			mConfig = new BDBePubViewConfig(
					getActivity().getApplicationContext(),
					_bookInfo.storeId,
					ContentId, // Document ID or book ID, it is not defined Please set as an empty string (Mandatory)
					"", // Document fontFamily
					"", // Document justifyOption
					(int) CremaShineEPUBSettingFragments.DEFAULT_FONT_SIZE, // Font Size
					"initial", // Font Style
					1.920f, // Line Height
					1.000f, // word Spacing
					2.000f, // Letter Spacing.
					0.000f, // Paragraph Spacing
					PARAGRAPH_ALIGN_MODE.NONE_ALIGN, // Text Align
					0.00f, // First Line Indent
					pageEffact, // Page Flipping Effects
					viewerTheme,
					"noTheme",
					JHPreferenceManager.getInstance(getActivity(),"pref").getBoolean("KEY_EPUB_COMMON_STYLE", false), // isKeepBookStyle // 전자책 원본 보기를 셋팅
					mGlobalConfig
			);
		}

		// The dimension is cast to int, so fractional pixels are dropped.
		mConfig.setOldFontSize((int) (getResources().getDimension(R.dimen.epub_font_size)));

		//전자책 원본보기 default false -> 기존 설정있어도 default는 false
		mConfig.setKeepBookStyle(false);


		mTTSButton = (Button)view.findViewById(R.id.button_tts);
		// The TTS button is shown and wired only for books whose tts field allows it.
		if (Utils.isTTSAvailable(_bookInfo.tts)) {
			mTTSButton.setVisibility(View.VISIBLE);
			mTTSButton.setOnClickListener(this);
		} else {
			mTTSButton.setVisibility(View.GONE);
		}

		// The menu bookmark button and the on-page bookmark button both reach toggleBookmark
		// through onClick.
		view.findViewById(R.id.button_bookmark).setOnClickListener(this);

		_screenBookmark = (ImageButton)view.findViewById(R.id.button_screen_bookmark);
		_screenBookmark.setOnClickListener(this);

		_buttonRedo = (Button)view.findViewById(R.id.button_redo);
		_buttonRedo.setOnClickListener(this);
		// A target of 0 means no history yet, so each button starts disabled.
		if (_redoPage == 0)
			_buttonRedo.setEnabled(false);

		_buttonUndo = (Button)view.findViewById(R.id.button_undo);
		_buttonUndo.setOnClickListener(this);
		if (_undoPage == 0)
			_buttonUndo.setEnabled(false);

		_layoutMenu = view.findViewById(R.id.layout_menu);
		topContainer = (LinearLayout) view.findViewById(R.id.ll_top_container);
		bottomContainer = (RelativeLayout) view.findViewById(R.id.rl_bottom_container);

		loadingContainer = (RelativeLayout) view.findViewById(R.id.LoadingContainer);

		mBttomSinglePageNo = view.findViewById(R.id.single_page_no);
		mBottomCurrentPageNo = (TextView) view.findViewById(R.id.bottom_current_page_no);
		mBottomCurrentNo = (TextView) view.findViewById(R.id.bottom_page_no);
		mBottomCurrentTotalNo = (TextView) view.findViewById(R.id.bottom_total_page_no);
	 	mBottomBookTitle = (TextView) view.findViewById(R.id.tv_bottom_book_title);
		mBottomTocTitle = (TextView) view.findViewById(R.id.tv_bottom_toc_title);
		mBookTitle = (TextView) view.findViewById(R.id.tv_book_title);
		mTocTitle = (TextView) view.findViewById(R.id.tv_toc_title);
		mBookAuthor = (TextView) view.findViewById(R.id.tv_book_author);

		_textCurrentPage = (TextView)view.findViewById(R.id.text_current_page);
		_textTotalPage = (TextView)view.findViewById(R.id.text_total_page);
		_text_space_page = (TextView)view.findViewById(R.id.text_space_page);

		view.findViewById(R.id.button_move_bookshelf).setOnClickListener(this);
		view.findViewById(R.id.button_rotate).setOnClickListener(this);

		//			EPUB는 현재 음영과 그리기 기능을 제외합니다.
		if (view.findViewById(R.id.button_inverse)!=null) {
			view.findViewById(R.id.button_inverse).setVisibility(View.GONE);
		}
		if (view.findViewById(R.id.button_drawing)!=null) {
			view.findViewById(R.id.button_drawing).setVisibility(View.GONE);
		}
		_buttonscraplist = (Button)view.findViewById(R.id.button_scraplist);
		_buttonscraplist.setOnClickListener(this);
		_buttonsearch = view.findViewById(R.id.button_search);
		_buttonsearch.setOnClickListener(this);
		_buttonsetting = (Button)view.findViewById(R.id.button_setting);
		_buttonsetting.setOnClickListener(this);
		_buttonStyleSetting = view.findViewById(R.id.button_style_setting);
		if(_buttonStyleSetting!=null){
			_buttonStyleSetting.setOnClickListener(this);
		}
		_buttonbookmark = (Button)view.findViewById(R.id.button_bookmark);

		_buttonViewerLock = (Button)view.findViewById(R.id.button_screen_lock);
		_buttonViewerLock.setOnClickListener(this);

		//		EPUB에서는 잠금 버튼을 숨깁니다.
		_buttonViewerLock.setVisibility(View.GONE);

		// The page labels stay hidden until OnPageCalcEndOnUI fills them in and shows them.
		_textCurrentPage.setVisibility(View.INVISIBLE);
		//		EPUB는 현재 사용하지 않습니다.
		_textTotalPage.setVisibility(View.INVISIBLE);
		_text_space_page.setText(R.string.loading_ebook);
		sbNavigator = (SeekBar)view.findViewById(R.id.progressbar);

		// Replaces the thumb with a bitmap scaled to 30dp square.
		seekBarThumbChange(sbNavigator,R.drawable.custom_progress_handle,30.0f,30.0f);

		sbNavigator.setThumbOffset(3);

		mBookTitle.setText(_bookInfo.title);
		mBottomBookTitle.setText(_bookInfo.title);
		mBookAuthor.setText(_bookInfo.authorName);

		mBottomMenuPageArea = (LinearLayout)view.findViewById(R.id.ll_page_area);
		mBottomMenuPageArea.setOnClickListener(this);

		ivMenuUnlock = view.findViewById(R.id.iv_menu_unlock);
		if(ivMenuUnlock!=null){
			ivMenuUnlock.setOnClickListener(this);
		}

		buttonFixScreen = view.findViewById(R.id.button_fix_screen);
		if(buttonFixScreen!=null){
			buttonFixScreen.setOnClickListener(this);
		}


		// setEpubBottomStyle needs the bottom views found above.
		setEpubBottomStyle();

		sbNavigator.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.w("EpubViewer", "onStopTrackingTouch : "
								+ seekBar.getProgress());
						int curProgress = seekBar.getProgress();
						// Pages start at 1, so a thumb at 0 goes to page 1.
						if(curProgress==0){
							curProgress=curProgress+1;
						}
						Log.i("EpubViewer", "currentProgress : " + curProgress);
						// Set before the jump so the page change it causes refreshes the e-ink
						// screen once.
						mIsNeedRefreshOnPageChangedUI = true;
						mEpubView.GotoPage(curProgress);

					}
				});

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Runs for programmatic setProgress as well as drags, since fromUser is not checked,
			// and updates the page label and chapter title as the thumb moves.
			@Override
			public void onProgressChanged(final SeekBar seekBar, int progress,
										  boolean fromUser) {
				if (mEpubView != null) {
					Log.w("EpubViewer", "onProgressChanged : " + progress);
					if (progress > 0) {
						_textCurrentPage.setText(progress + "");
						String title = getTocTitle(progress);
						mTocTitle.setText(title);

						// In dual mode the label shows a pair: progress 10 gives "9-10", progress
						// 1 gives "1", and progress one past total shows only the earlier page.
						if (_isDualPage) {
							_textCurrentPage.setText(progress + "");

							_textCurrentPage.setText((progress - 1) + "-"
									+ progress);
							if ((progress - 1) <= 0) {
								_textCurrentPage.setText(progress + "");
							}
							if ((progress - 1) == total) {
								_textCurrentPage.setText((progress - 1) + "");
							}
						}
					}
				}

			}
		});

		// The loading cover stays until OnReadyContentOnUI hides it or DRM preparation fails.
		loadingContainer.setVisibility(View.VISIBLE);
		DrmManager drmManager = new DrmManager();
		drmManager.setCallback(new DrmManager.DrmCallback() {

			@Override
			public void onSuccess(String sExtractPath) {
				// The screen may be gone by the time DRM preparation finishes.
				if (getActivity() == null) {
					return;
				}
				Log.d("EpubViewer","===== sExtractPath :" + _bookInfo.drmType +" = "+sExtractPath );
				WindowManager wm = getActivity().getWindowManager();
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				// This value is only logged.
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,46,getActivity().getResources().getDisplayMetrics());
				Log.i("EpubViewer","===== px : "+px );


				if (mEpubView != null) {

					Rect margin = new Rect(0, 0, 0, 0);
					// epub 여기서 그림
					mEpubViewListener = new MyIBDBePubViewListenerWrapper(
							getActivity());

					// Fills mAnnotationList from the database before InitView receives it.
					makeAnnotationList();

					boolean supportTTS = Utils.isTTSAvailable(_bookInfo.tts);

					// 기존EPUB 이거 반드사용해야함
					mEpubView.setEbookDevice(true);
					// The double-page setting and the content type go straight from preferences
					// and BookInfo to the engine.
					mEpubView.InitView(getActivity(), sExtractPath,
							mBdBePubPosition, mConfig, margin, mDrmHelper,
							mEpubViewListener, mAnnotationList, supportTTS, true,
							JHPreferenceManager.getInstance(getActivity(),"pref").getBoolean("KEY_EPUB_SETTING_DOUBLE_PAGE"),_bookInfo.contentsType,false);
							
					Log.w("EpubViewer", "------------InitControl not mEpubView-----------");
					Log.d("EpubViewer", "this : " +
							getActivity().getApplication());
					Log.d("EpubViewer", "BookPath : " + BookPath);
					Log.d("EpubViewer", "lastReadPosiStringXPath : " +  mBdBePubPosition.lastReadPosiStringXPath);
					Log.d("EpubViewer", "LastReadPosition : " + mBdBePubPosition.LastReadPosition);
					Log.d("EpubViewer", "SpineIdx : " + mBdBePubPosition.SpineIdx);
					Log.d("EpubViewer", "Offset : " + mBdBePubPosition.Offset);
					Log.d("EpubViewer", "margin : " + margin);
					Log.d("EpubViewer", "mConfig : " + mConfig);
					Log.d("EpubViewer", "------------InitControl not mEpubView-----------");
					// The list passed to InitView is let go; syncBookProcess fills the fresh one
					// after a sync.
					mAnnotationList = null;
					mAnnotationList = new ArrayList<BDBePubAnnotationItem>();
					mEpubView.setPageEffect(pageEffact);
					Log.v("qq'", "qq lastPageSync(Const.KEY_LASTPAGE_SYNC_FIRST);");
				}
			}

			@Override
			public void onFail(String sExtractPath, int errorCode) {
				// The activity finishes, and the toast looks up the error as lowercase hex plus
				// "L" through Utils.getUndrmErrormessage, e.g. code 255 becomes "ffL".
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (getActivity() != null) {
					getActivity().finish();
				}
				String errorCodeStr = Integer.toHexString(errorCode);
				errorCodeStr = errorCodeStr + "L";
				Toast.makeText(
						getActivity(),
						Utils.getUndrmErrormessage(
								getActivity(), errorCodeStr), Toast.LENGTH_LONG)
						.show();
			}
		});
		// Asynchronous: the outcome arrives in one of the two callbacks above.
		drmManager.initDrm(_bookInfo, drmHelper, getActivity());
	}

	/**
	 * 이펍 뷰어 하단 뷰어 타입 설정
	 */
	public void setEpubBottomStyle(){
		/*
	 		0 : 페이지 번호, 책 제목, 목차 제목 가리기
	 		1 : 페이지 번호만 보이기
			2 : 페이지 번호, 책 제목, 목차 제목 보이기
		 */
		int intBottomStyle = JHPreferenceManager.getInstance(getActivity(),"pref").getInt("KEY_EPUB_BOTTOM_STYLE", 0);
		// Values outside 0 to 2 leave the bottom views as inflated.
		switch (intBottomStyle){
			case 0://모두 가림

				mBttomSinglePageNo.setVisibility(View.GONE);

				mBottomBookTitle.setVisibility(View.GONE);
				mBottomTocTitle.setVisibility(View.GONE);

				break;
			case 1://페이지 번호만

				mBttomSinglePageNo.setVisibility(View.VISIBLE);

				mBottomBookTitle.setVisibility(View.GONE);
				mBottomTocTitle.setVisibility(View.GONE);
				break;

			case 2://페이지 번호, 책 제목, 목차 제목
				mBttomSinglePageNo.setVisibility(View.VISIBLE);
				mBottomBookTitle.setVisibility(View.VISIBLE);
				mBottomTocTitle.setVisibility(View.VISIBLE);
				break;
		}


	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Passing null makes the exit end with the activity finishing, never with the next
            // series book.
            case R.id.button_move_bookshelf:
                // 책장가기
                onBackPressed(null);
                break;
            case R.id.button_bookmark:
            case R.id.button_screen_bookmark:
                toggleBookmark();
                break;
            case R.id.ll_page_area:
                // The dialog needs the page count, so it opens only after counting.
                if (_endOfPageCal) {
                    showMovePageDialog(getActivity());
                }
                break;
            // Locking pins the current orientation and keeps onConfigurationChanged from polling;
            // unlocking lets the system choose again.
            case R.id.button_screen_lock:
                // 화면 고정
                _buttonViewerLock.setSelected(!_buttonViewerLock.isSelected());

                if (_buttonViewerLock.isSelected()) {
                    int oritation = getResources().getConfiguration().orientation;
                    switch (oritation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                    }
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }

                break;
            case R.id.button_scraplist:
                CremaEPUBScrapListFragment fragment = new CremaEPUBScrapListFragment();
                // The scrap list opens at the chapter that holds the current page.
                fragment.setTocIndex(getTocIndex(cur));
                fragment.setDatas(mEpubView, this);
                if (Utils.isTablet(getActivity())) {
                    _popupType = POPUP_SCRAP;
                    showArrowPopup(v);
                    replaceFragment(R.id.popup_fragment_container, fragment);
                } else {
                    pushModalFragment(R.id.fragment_container, fragment);
                }
                break;
            case R.id.button_search:
                CremaEPUBSearchFragment searchFragment = new CremaEPUBSearchFragment();
                searchFragment.setBookInfo(_bookInfo);
                if (Utils.isTablet(getActivity())) {
                    _popupType = POPUP_SEARCH;
                    showArrowPopup(v);
                    replaceFragment(R.id.popup_fragment_container, searchFragment);
                } else {
                    pushModalFragment(R.id.fragment_container, searchFragment);
                }
                break;
            case R.id.button_rotate:
                // Toggles between landscape and portrait and saves the choice for the next open;
                // the loading cover is shown again.
                loadingContainer.setVisibility(View.VISIBLE);
                CheckRotation.setSelected(!CheckRotation.isSelected());
                setRotation();

                JHPreferenceManager preferenceManager = JHPreferenceManager.getInstance(getActivity(), "pref");
                preferenceManager.setBoolean("KEY_ROTATION_EPUB", CheckRotation.isSelected());
                break;
            case R.id.button_sync:
                // Offline, an error is shown and nothing else happens.
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetNotUseError(com.radaee.viewlib.R.string.need_check_network);
                    return;
                }

                showLoadingDialog();
                // Passing this fragment as listener lets the sync run even with auto sync off; its
                // callbacks dismiss the loading dialog and isNeedAlert allows the success toast.
                isNeedAlert = true;
                syncBookData(this);

                break;
            case R.id.button_undo:
                // Example: reading page 50 after a jump from 12 leaves _undoPage 12. Undo stores
                // 50 as _redoPage and goes to 12, and the next page change disables undo and
                // enables redo.
                checkclk = 1;
                _useUndo = true;
                _redoPage = cur;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEpubView.GotoPage(_undoPage);
                    }
                });
                break;
            case R.id.button_redo:
                // Mirror of undo: the current page becomes the undo target before the jump.
                checkclk = 1;
                _useRedo = true;
                _undoPage = cur;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEpubView.GotoPage(_redoPage);
                    }
                });
                break;
            case R.id.iv_menu_unlock:
                showMenuUnlockDialog(ivMenuUnlock);

                break;
            case R.id.button_fix_screen:
                showMenuLockDialog(ivMenuUnlock);
                toggleMenu(false);
                break;
            case R.id.button_tts:
                // TTS needs the page count and a book that allows it. The start callback begins
                // reading at _bookInfo.startPath, which SavePageState keeps at the current page,
                // with the page text the panel supplies.
                if (_endOfPageCal) {
                    if (Utils.isTTSAvailable(_bookInfo.tts)) {
                            ttsFragment.setStartTTS(new CremaEPUBTTSFragment.IStartTTS() {
							@Override
							public void start(String pageText) {
								mEpubView.StartTTSSpine(_bookInfo.startPath, pageText, false);
							}
						});

                        pushFragmentNoAni(R.id.layout_menu, ttsFragment);
                    } else {
                        Toast.makeText(getActivity(), R.string.tts_error_disable, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.tts_cal_end, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_setting:

                // Without a visible style button, the full settings screen opens as a modal.
                if (_buttonStyleSetting == null || _buttonStyleSetting.getVisibility() != View.VISIBLE)
                {
                    pushModalFragment(R.id.fragment_container, new CremaShineEPUBSettingFragments());
                }
                else
                {
                    // Added over the reader, as the PDF and comic readers add theirs: its choices
                    // reach the reader through getPrevFragment, which sees only added fragments.
                    AddModalFragment(R.id.fragment_container, new CremaEPUBSettingFragment());
                }

                break;
            case R.id.button_style_setting:
                pushModalFragment(R.id.fragment_container, new CremaShineEPUBSettingFragments());
                break;
            default:
                break;
        }
    }

    /**
     * Selected means landscape, reversed on one device flag; unselected forces portrait.
     */
    public void setRotation() {
        if (CheckRotation.isSelected()) {
            if (Utils.isGrande) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The hint shows the valid range, e.g. "1~245"; both the keyboard Done action and the accept
     * button move to the typed page.
     */
    public void showMovePageDialog(Context context) {

        final LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        final CremaAlertBuilder builder = new CremaAlertBuilder(context);
        builder.setTitle(R.string.move);

        View movePageView = mLayoutInflater.inflate(R.layout.popup_input_layout, null);

        ((TextView) movePageView.findViewById(R.id.text_comment)).setText(R.string.jump_page);

        final EditText _editText = (EditText) movePageView.findViewById(R.id.et_content);
        _editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        _editText.setHint("1~" + total);
        _editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    pageMoveDialog.dismiss();

                    editorMovePage(_editText.getText().toString());
                }
                return true;
            }
        });

        builder.setView(movePageView).setPositiveButton(context.getText(R.string.accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                editorMovePage(_editText.getText().toString());
            }
        }).setNegativeButton(context.getText(R.string.cancel), null);
        pageMoveDialog = builder.create();
        pageMoveDialog.show();

    }

    /**
     * Spaces are removed first, so "1 2" goes to page 12. A number outside 1..total is ignored
     * silently, and null or non-numeric text shows a format error.
     */
    public void editorMovePage(String cur) {
        try {

            if (cur != null) {
                cur = cur.replace(" ", "");
            }

            int page = Integer.parseInt(cur);
            if (page > 0 && page <= total) {
                mEpubView.GotoPage(page);
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), getResources().getString(R.string.tts_page_popup_error_numberformat), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type "1" selects bookmarks. Keys are normalised through parseInt, so "007" becomes "7" and
     * an empty page number becomes "0"; of two bookmarks on one page, the one listed later stays
     * in the map.
     */
    public void reloadBookmarkMap() {
        _bookmarkMap.clear();
        List<BookAnnotation> bookmaklist = getDBHelper().selectBookAnnotationList(_bookInfo.ebookId,
                _bookInfo.storeId, "1", false, SettingFragment.isOldBookmark(getActivity()));
        for (BookAnnotation ba : bookmaklist) {
            if (ba.pageNo.length() == 0) {
                ba.pageNo = "0";
            }
            _bookmarkMap.put("" + Integer.parseInt(ba.pageNo), ba);
        }
    }

    /**
     * With no bookmark on the current page, the engine creates one and OnGetBookmarkInfoOnUI
     * stores it. With one, it is deleted from the database and then from the engine. Either way,
     * editAnnotationDate is stamped and the map rebuilt.
     */
    public void toggleBookmark() {
        reloadBookmarkMap();
         final BookAnnotation bookAnnotation = _bookmarkMap.get(Integer.toString(cur));

        if (bookAnnotation == null) {
            _screenBookmark.setSelected(true);
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    mEpubView.CreateBookmark();
                }
            });
        } else {
            getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, bookAnnotation.annotationId);
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    _screenBookmark.setSelected(false);
                    mEpubView.DeleteBookmark(bookAnnotation.annotationId);
                }
            });
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        _bookInfo.editAnnotationDate = sdf.format(new Date(System.currentTimeMillis()));
        // 데이터 업데이트
        getDBHelper().updateBookInfo(
                _bookInfo.storeId, _bookInfo.userNo, _bookInfo.ebookCode,
                _bookInfo.productCode, "editAnnotationDate", _bookInfo.editAnnotationDate);
        reloadBookmark();
    }

    /**
     * True when the map has an entry for the current page.
     */
    boolean isBookmark() {
        BookAnnotation ba = _bookmarkMap.get(Integer.toString(cur));
        if (ba != null) {
            return true;
        }

        return false;
    }

    void checkBookmark() {
        _screenBookmark.setSelected(isBookmark());
    }

    /**
     * Converts the dp size to pixels, scales the drawable resource to it and installs it as the
     * thumb.
     */
    public void seekBarThumbChange(SeekBar seekBar, int newthump, float width, float height) {
        int w = (int) DPIUtil.getInstance().dp2px(width);
        int h = (int) DPIUtil.getInstance().dp2px(height);
        Bitmap bitmap = BitmapUtil.loadResizeBitmap(getResources(),
                newthump, w, h);
        Drawable thumb = new BitmapDrawable(getResources(), bitmap);
        seekBar.setThumb(thumb);
    }

    /**
     * In landscape, the keyboard Done action reopens the dialog with the typed text kept as the
     * memo instead of sending; in portrait, Done sends. The report button always sends.
     */
    public void showReportTyppingError(final String selectedText, final String selectedContext, final String chapterName, String memo) {


        final Dialog repotTyppingErrorDialog = new Dialog(getActivity());
        final LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());

        final View report_typping_error_view = mLayoutInflater.inflate(R.layout.repot_typping_error, null);

        Button btn_report = (Button) report_typping_error_view.findViewById(R.id.btn_report);
        Button btn_cancel = (Button) report_typping_error_view.findViewById(R.id.btn_cancel);

        EditText et_error_tittle = (EditText) report_typping_error_view.findViewById(R.id.et_error_tittle);
        et_error_tittle.setText(selectedText);

        final EditText et_content= (EditText) report_typping_error_view.findViewById(R.id.et_content);
        if(memo!=null){
        	et_content.setText(memo);
        }
        
        repotTyppingErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The window background is made transparent except on the large models Utils names.
        if(!Utils.isCustomLargeModel()) {
            repotTyppingErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        repotTyppingErrorDialog.setContentView(report_typping_error_view);
        repotTyppingErrorDialog.setCancelable(true);

        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    if(_isOrientationLandscape){
                        repotTyppingErrorDialog.dismiss();
                        showReportTyppingError(selectedText, selectedContext,chapterName, et_content.getText().toString());
                    }else{
                        reportTyppingError(selectedText, selectedContext,chapterName, et_content.getText().toString());
                        repotTyppingErrorDialog.dismiss();
                    }

                }
                return true;
            }
        });

        btn_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reportTyppingError(selectedText, selectedContext,chapterName, et_content.getText().toString());
                repotTyppingErrorDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                repotTyppingErrorDialog.dismiss();
            }
        });

        repotTyppingErrorDialog.show();

    }

    /**
     * Offline shows the network dialog. The body fills the typing_error_desc format in the
     * argument order below, and the server answer arrives in connectionSuccess or connectionFailed
     * under "KEY_REPORT_TYPPING_ERROR".
     */
    public void reportTyppingError(String selectedText, String selectedContext, String chapterName, String memo) {
        if (!NetworkUtil.isNetworkStat(getActivity())) {
            showNetworkDialog(getActivity());
            return;
        }

        ReqTypingErrorReport request = new ReqTypingErrorReport();
        String titie = "오탈자 신고 : " + _bookInfo.title + "(" + _bookInfo.publishingName + ")";
        String contents = String.format(getText(R.string.typing_error_desc).toString(),
                _bookInfo.title,
                _bookInfo.publishingName,
                _bookInfo.ebookCode,
                _bookInfo.chapterNo,
                chapterName,
                _bookInfo.lastReadPercent + "%",
                selectedText,
                selectedContext,
                memo);

        request.setData(titie, contents);

        Log.longMessage(">>>>", "===== typingErrorReport : " + request.toJson());

        CremaRequest.send(getActivity(), this, Const.TYPING_ERROR_URL, request, "KEY_REPORT_TYPPING_ERROR",
                new CremaDataSet(ReqTypingErrorReport.class));
    }

    /**
     * Hands the annotation id, menu type and stored status to the memo editor through "PrefName",
     * then opens the editor as a popup on tablets or a modal screen otherwise.
     */
    public void ViewMemoMenu(String readPos, final BookAnnotation a, final BDBePubMenuType mType) {
        BookAnnotation  annotation = getDBHelper().selectBookAnnotation(a.annotationId);
        mEdit1.putString("menuType", mType + "");
        mEdit1.putString("ebookId", _bookInfo.ebookId);
        mEdit1.putString("annotationId", readPos);
        mEdit1.putString("Status", annotation.statusCd);
        mEdit1.commit();

        CremaEPUBEditMemoFragment memoFragment = new CremaEPUBEditMemoFragment();
        if (Utils.isTablet(getActivity())) {
            _popupType = POPUP_MEMO;
            showArrowPopup(null);
            replaceFragment(R.id.popup_fragment_container, memoFragment);
        } else {
            pushModalFragment(R.id.fragment_container, memoFragment);
        }

    }

    /**
     * StopSearch is called on the UI thread, and only while a view exists.
     */
    public void stopSearch() {
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                if (mEpubView != null) {
                    mEpubView.StopSearch(true);
                }
            }
        });
    }

    /**
     * Copies the engine's position into _bookInfo and writes the whole record. syncType is set to
     * "1" on every save, so the next open reads the CFI in startPath; the status becomes "U" and
     * finishReadDate the current time. It runs on every page change.
     */
    public void SavePageState() {
        Log.w("redpig", "------------SavePageState()-----------");
        if (mEpubView != null && mEpubView.getLastReadPosition() != null) {

            android.util.Log.i("yes24", "spineIdx = " + mEpubView.getLastReadPosition().SpineIdx);
            android.util.Log.i("yes24", "LastReadPosition = " + mEpubView.getLastReadPosition().LastReadPosition);
            android.util.Log.i("yes24", "lastReadPosiStringXPath = " + mEpubView.getLastReadPosition().lastReadPosiStringXPath);
            _bookInfo.chapterNo = "" + mEpubView.getLastReadPosition().SpineIdx;
            _bookInfo.startPath = mEpubView.getLastReadPosition().LastReadPosition;
            _bookInfo.startXPath = mEpubView.getLastReadPosition().lastReadPosiStringXPath;
        }

        _bookInfo.lastPageSyncStatusCd = "U";

        _bookInfo.syncType = "1";
        _bookInfo.finishReadDate = Utils.getCurrentTimeStamp();

        Log.d("redpig", "lastReadPercent : " + _bookInfo.lastReadPercent);
        Log.d("redpig", "chapterNo : " + _bookInfo.chapterNo);
        Log.d("redpig", "startPath : " + _bookInfo.startPath);
        Log.d("redpig", "startXPath : " + _bookInfo.startXPath);
        Log.d("redpig", "total : " + total);

        getDBHelper().updateBookInfo(_bookInfo);
    }

    /**
     * The engine teardown runs inside runOnUiThread, which on the UI thread runs at once. drmType
     * "1" releases the DRM book, and "2" or "3" deletes the extracted folder. Nothing is torn down
     * when mEpubView is already null.
     */
    @Override
    public void onDestroy() {
        Log.v("qq", "qq restartCheck onDestroy CremaEPUBMainFragment");
        Log.d("redpig", "===== onDestroy");

        if (_orientationManager != null) {
            _orientationManager.disable();
        }

        if (mEpubView != null) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mEpubView.saveState();
                        mEpubView.UnInitView();
                        mEpubView = null;

                        Log.i("park", "onBackPressed");

                        if (mShareSNSUtil != null) {
                            if (mShareSNSUtil.accessTokenTracker != null) {
                                mShareSNSUtil.accessTokenTracker.stopTracking();
                            }
                        }

                        if (_bookInfo.drmType.equals("1")) {
                            drmHelper.unInitBook(BookPath, "EPUB", false);
                        }

                        if (_bookInfo.drmType.equals("2") || _bookInfo.drmType.equals("3")) {
                            Utils.DeleteDir(_bookInfo.getExtractPath());
                        }

                    }
                });

                _rootView.clearFocus();
                if (getActivity() != null) {

                    try {
                        // Wrapped because finishViewerComplete may already have unregistered this
                        // receiver.
                        getActivity().unregisterReceiver(mBroadcastReceiver);
                    } catch (Exception e) {
                    }

                    // Leaves the activity in portrait for the screen that follows.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ((BaseActivity) getActivity()).removeKeyPressedListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();

    }

    /**
     * Returns without any callback when offline, for personal or free books, or when auto sync is
     * off and the sync was not requested by this viewer's sync button.
     */
    private void syncBookData(CremaBookSyncManager.CremaSyncListener cremaSyncListener) {

        if (NetworkUtil.isNetworkStat(getActivity())) {

            if (isUserOrFreeBook(_bookInfo)) //개인 콘텐츠는 패스
                return;

            if (!SettingFragment.useAutoSync(getActivity()) && cremaSyncListener != this) { //자동 동기화 설정값 체크
                return;
            }

            // syncAll reports under "KEY_SYNC_ALL" to syncBookInfoSuccess or syncBookInfoFailed of
            // the given listener.
            CremaBookSyncManager cremaBookSyncManager = new CremaBookSyncManager();
            cremaBookSyncManager.setContxt(getActivity());
            cremaBookSyncManager.setDBHelper(getDBHelper());
            cremaBookSyncManager.setsyncdBookInfo(_bookInfo);
            cremaBookSyncManager.setBookSyncListener(cremaSyncListener);
            cremaBookSyncManager.syncAll("KEY_SYNC_ALL");
        }
    }

    /**
     * The list is cleared at once but filled on the UI thread, so lookups in between see it empty.
     * NCX content "ch01.xhtml#sec2" gives filename "ch01.xhtml" and startpage "sec2", and without
     * '#' startpage stays empty. Plain TOC items get a null file and anchor.
     */
    private void setTocArray()
    {
        mTocObjects.clear();

        getActivity().runOnUiThread(new Runnable(){

            @Override
            public void run()
            {
                try
                {
                    if (mEpubView != null && mEpubView.GetToc() != null)
                    {
                        ArrayList tocList = (ArrayList) mEpubView.GetToc();
                        if ( tocList == null || tocList.size() == 0)
                        {
                            Log.d("redpig", "===== Toc null");
                            return;
                        }

                        for (Object obj : tocList)
                        {
                            TocObject to = new TocObject();
                            if ( obj instanceof BDBePubNcxItem)
                            {
                                BDBePubNcxItem toc = (BDBePubNcxItem)obj;

                                to.depth = toc.depth;
                                to.text		= toc.Text;

                                String[] contents	= toc.Content.split("#");

                                to.pageno = toc.pageNo;
                                to.filename	= contents[0];
                                if( contents.length > 1 )
                                    to.startpage	= contents[1];
                            }
                            else if ( obj instanceof BDBePubTocItem)
                            {
                                BDBePubTocItem toc = (BDBePubTocItem)obj;
                                to.depth = toc.depth;
                                to.text		= toc.Text;
                                to.filename	= null;
                                to.startpage= null;
                                to.pageno = toc.pageNo;

                            }

                            Log.d("redpig", "===== depth : " + to.depth + ", text : " + to.text + ",pageno : " + to.pageno);
                            mTocObjects.add(to);
                        }



                    }
                }
                catch (Exception exception)
                {
                    // A failure while reading the TOC leaves the list partly filled.
                    exception.printStackTrace();
                }
            }

        });

    }



    /**
     * Finds the entry whose page range holds pageno, where a range runs from one entry's page up
     * to the next entry's page. The first entry's pageno is overwritten with -1 in the stored
     * list, so pages before the second entry map to it. With pages -1, 5, 12, page 3 gives the
     * first title and page 12 the last; an empty list gives null.
     */
    private String getTocTitle(int pageno)
    {
        TocObject prev = new TocObject();
        if(mTocObjects.size() > 0)
        {
            prev = mTocObjects.get(0);
            prev.pageno = -1;
        }

        for (TocObject toc : mTocObjects)
        {
            if( prev.pageno <= pageno && pageno < toc.pageno )
            {
                Log.i("park", ":" + pageno + "/" + prev.pageno + "= " + prev.text);
                return prev.text;
            }

            prev = toc;
        }

        if ( mTocObjects.size() > 0 )
        {
            TocObject last = mTocObjects.get(mTocObjects.size()-1);

            if ( last.pageno <= pageno )
            {
                Log.i("park", ":" + pageno + "/" + last.pageno + "= " + last.text);
                return last.text;
            }
        }

        return null;
    }

    /**
     * Same walk as getTocTitle, but it returns a position. With entry pages -1, 5, 12, page 3
     * returns 0, page 7 returns 1 and page 20 returns 2; an empty list, or a page before every
     * entry, returns 0.
     */
    private int getTocIndex(int pageno)
    {
        TocObject prev = new TocObject();
        int index = 0;
        if(mTocObjects.size() > 0)
        {
            prev = mTocObjects.get(0);
            prev.pageno = -1;
        }

        for (TocObject toc : mTocObjects)
        {
            if( prev.pageno <= pageno && pageno < toc.pageno )
            {
                return index-1;
            }

            index++;
            prev = toc;
        }

        if ( mTocObjects.size() > 0 )
        {
            TocObject last = mTocObjects.get(mTocObjects.size()-1);

            if ( last.pageno <= pageno )
            {
                return index-1;
            }
        }

        return 0;
    }





	@Override
	public void changeScreenOff()
	{
	}

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation orientation) {

    }

    @Override
    public void connectionProgress(int requestState, int value) {

    }

    /**
     * Any other identifier carries a goods number, which the identifier routes to the matching
     * share call on mShareSNSUtil.
     */
    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet data, String identifier) {

        // 오타신고
        if ( identifier.equals("KEY_REPORT_TYPPING_ERROR") )
        {
            Toast.makeText(getActivity(), getActivity().getText(R.string.typing_error_report_success), Toast.LENGTH_LONG).show();

        }
        else
        {
            ResEbookKepubGoodsNo mResObj = (ResEbookKepubGoodsNo)((GSONDataSet) data).getData();

            if ( "IDENTIFIER_GETDATAfacebook".equals(identifier))
            {
                mShareSNSUtil.excutePublishRequest(mResObj.GOODS_NO);
            }
            else if ( "IDENTIFIER_GETDATAtwitter".equals(identifier))
            {
                mShareSNSUtil.publishStoryTwitter(mResObj.GOODS_NO);
            }
            else if ( "IDENTIFIER_GETDATAevernote".equals(identifier))
            {
                mShareSNSUtil.publishEvernote(mResObj.GOODS_NO);
            }
        }

    }

    /**
     * The state code is shown in upper-case hex with the "L" suffix, so 255 gives "[0xFFL]"; the
     * typing-error key appends the failure text.
     */
    @Override
    public void connectionFailed(int stateCode, String resultMessage, String identifier) {

        String resultMsg = String.format("[0x%s]", (Integer.toHexString(stateCode)+"L").toUpperCase() );
        if ( identifier.equals("KEY_REPORT_TYPPING_ERROR") )
            resultMsg = resultMsg + getText(R.string.typing_error_report_fail) ;

        Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();

    }

    /**
     * Places the colour picker above the point (px, py) and keeps it inside the view's width. The
     * popup is sized arrowWidth by arrowHeight; the given width and height only move the anchor to
     * the middle of the selection. Example at density 2 (234 x 120 px) with a view 1000 wide, px
     * 900 and width 100: left is 970 and the right edge 1087, so the popup shifts left by 87 to
     * 766 and the arrow sits 204 px in.
     */
    protected void showDownArrowPopup(int px, int py, int width, int height)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.annotation_background_main, null);
        View arrowView = view.findViewById(R.id.view_arrow);
        FrameLayout.LayoutParams LP = new FrameLayout.LayoutParams(width, height);
        FrameLayout.LayoutParams LP_arrow = (FrameLayout.LayoutParams)arrowView.getLayoutParams();

        int arrowWidth = (int) DPIUtil.getInstance().dp2px(117);
        int arrowHeight = (int)DPIUtil.getInstance().dp2px(60);

        int left = px+width/2 + 20;
        int top = py + 20;


        int screenWidth = this.getView().getWidth();
        int screenHeight = this.getView().getHeight();
        Log.d("redpig", "===== screenWidth : " + screenWidth );

        int overSize = 0;
        int realLeft = 0;
        int arrow_leftMargin = 0;

        int endPoint = left+(arrowWidth/2);
        int startPoint = left-(arrowWidth/2);
        if( endPoint > screenWidth )
        {
            overSize = endPoint - screenWidth;
            realLeft = startPoint - overSize;
            arrow_leftMargin = (arrowWidth/2) + overSize;
        }
        else if( startPoint < 0 )
        {
            arrow_leftMargin = (arrowWidth/2) - Math.abs(startPoint);
            realLeft = 1;
        }
        else
        {
            realLeft = startPoint;
            arrow_leftMargin = (arrowWidth/2);
        }

        int real_top = top - arrowHeight;
        // With no room above, the arrow is hidden and the popup is placed arrowHeight from the
        // top; e.g. py 50 gives top 70, and 70 - 120 is below 0.
        if( real_top < 0 )
        {
            arrowView.setVisibility(View.GONE);
            real_top = arrowHeight;
        }
        else
        {
            arrowView.setVisibility(View.VISIBLE);
        }

        LP_arrow.leftMargin = arrow_leftMargin;

        LP.leftMargin 	= realLeft;
        LP.topMargin 	= real_top;
        LP.width 		= arrowWidth;
        LP.height 		= arrowHeight;
        view.setLayoutParams(LP);
        _popupType = SHOW_DOWN_POPUP;
        showPopup(view, false);
    }
    /**
     * The result is truncated, e.g. 15dp at density 1.5 is 22.5 and becomes 22; any failure yields
     * 0.
     */
    public static int getDpToPixel(Context context, int nDValue)
    {
        float fValue = (float)nDValue;
        int nValue	= 0;

        try
        {
            fValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)nDValue, context.getResources().getDisplayMetrics());
            nValue = (int)fValue;
        }
        catch(Exception exception)
        {

        }
        return nValue;
    }

	/**
	 * Does nothing unless the TTS panel is active.
	 */
	private void setTTS_CurrentPage(int curPage, int nTotalPage)
	{

        if( ttsFragment == null || ttsFragment.isDestroy )
            return;

		ttsFragment.mTTS_CurentPage.setText(curPage + "");
		ttsFragment.mTTS_TotalPage.setText(nTotalPage + "");
	}

	/**
	 * XPath annotations (syncType "0") are kept only if Utils.is3G accepts their chapter and start
	 * path; the rest are deleted from the database for good. All other annotations are converted
	 * as they are.
	 */
	private void makeAnnotationList()
	{
		DBService service = new DBService();
		DBHelper db = getDBHelper();

		ArrayList<BookAnnotation> AnnotationList = db.selectBookAnnotationList(_bookInfo.ebookId, _bookInfo.storeId, false, SettingFragment.isOldBookmark(getActivity()));

		Log.d("redpig", "AnnotationList : " + AnnotationList);
		for ( int i = 0; i < AnnotationList.size(); i++ )
		{
			BookAnnotation bookAnnotation = AnnotationList.get(i);
			if ( bookAnnotation.syncType.equals("0") )
			{
				if (Utils.is3G(bookAnnotation.chapterNo, bookAnnotation.startPath))
				{
					mAnnotationList.add(service.makeBDBePubAnnotationItem(bookAnnotation));
				} else
				{
					Log.i("park", "Failds ---------");
					getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, bookAnnotation.annotationId);
				}
			}
			else
				mAnnotationList.add(service.makeBDBePubAnnotationItem(bookAnnotation));
		}
	}

	/**
	 * After a sync, rebuilds the engine items straight from the database. syncTypeCd "1", "2" and
	 * "3" map to bookmark, highlight and memo. XPath records carry parsed offsets, and bookmarks
	 * end where they start; CFI records use startPath and endPath. Empty rect fields become 0, and
	 * each item gets exactly one rect.
	 */
	private void syncBookProcess()
	{
		if ( mEpubView != null && getActivity() != null )
		{	
	    	DBHelper db = getDBHelper();
	    	
	    	ArrayList<BookAnnotation> AnnotationList = db.selectBookAnnotationList(_bookInfo.ebookId, _bookInfo.storeId, false, SettingFragment.isOldBookmark(getActivity()));
	    	
	    	Log.d("redpig", "AnnotationList : " + AnnotationList);
	    	for ( int i = 0; i < AnnotationList.size(); i++ )
	    	{
				BookAnnotation bookAnnotation = AnnotationList.get(i);
				Log.d("redpig", "------------------" + bookAnnotation.syncType);
	    		
	    		Log.d("redpig", "Annotation json : " + bookAnnotation.toJson());
	    		String syncType 		= bookAnnotation.syncType;
	    		
	    		String annotId 			= bookAnnotation.annotationId;
	    		String pageNo 			= bookAnnotation.chapterNo;
	    		BDBEPUB_ANNOTATION_TYPE annotType	= null;
				if ( bookAnnotation.syncTypeCd.equals("1") )
		    		annotType	= BDBEPUB_ANNOTATION_TYPE.BOOKMARK;
				else if ( bookAnnotation.syncTypeCd.equals("2") )
		    		annotType	= BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT;
				else if ( bookAnnotation.syncTypeCd.equals("3") )
		    		annotType	= BDBEPUB_ANNOTATION_TYPE.MEMO;
				
	    		String startXPath = null;
	    		String endXPath = bookAnnotation.endPath;
	    		
	    		String startRef	=null;
	    		String endRef=bookAnnotation.endPath;
	    		
	    		int startOffset = 0;
	    		int endOffset = 0;
				
				String color = bookAnnotation.backColor;
				// A missing colour becomes "#ffd700" and "ff0000" becomes "#ff0000"; "UNDERLINE"
				// is kept as is.
				if (TextUtils.isEmpty(color))
					color = "#ffd700";
				
				if (!color.equalsIgnoreCase("UNDERLINE") && color.indexOf("#") != 0)
					color = "#" + color;
				color = color.trim();
	    		
	    		if( syncType.equals("0") )
	    		{
	    			startXPath 	= bookAnnotation.startPath;
	    			
	    			try
	    			{
	    				// A non-numeric offset is logged and leaves 0.
	    				startOffset = Integer.parseInt(bookAnnotation.startOffset);
		    			
		    			if ( bookAnnotation.endOffset != null && !TextUtils.isEmpty(bookAnnotation.endOffset) )
		    				endOffset = Integer.parseInt(bookAnnotation.endOffset);
	    			}
	    			catch (NumberFormatException e)
	    			{
	    				e.printStackTrace();
	    			}
	    			
	    			startRef 	= bookAnnotation.startPath;
	    			
	    			if ( annotType == BDBEPUB_ANNOTATION_TYPE.BOOKMARK )
	    			{
	    				endXPath	= startXPath;
	    				endRef 		= startRef;
	    				endOffset 	= startOffset;
	    			}
	    		}
	    		else
	    		{
					if ( syncType.equals("1") )
					{
						startXPath 	= bookAnnotation.startPath;
		    			startRef 	= bookAnnotation.startPath;
					}
	    		}
	    		
				int _x 		= 0;
				int _y 		= 0;
				int _width 	= 0;
				int _height = 0;
				
				if (bookAnnotation.x != null && bookAnnotation.x.length() > 0)
					_x = Integer.parseInt(bookAnnotation.x);
				if (bookAnnotation.y != null && bookAnnotation.y.length() > 0)
					_y = Integer.parseInt(bookAnnotation.y);
				if (bookAnnotation.width != null && bookAnnotation.width.length() > 0)
					_width = Integer.parseInt(bookAnnotation.width);
				if (bookAnnotation.height != null && bookAnnotation.height.length() > 0)
					_height = Integer.parseInt(bookAnnotation.height);
				
				String selText = bookAnnotation.selectedText;
				if (TextUtils.isEmpty(selText))
					selText = "";
				
				String noteText = bookAnnotation.memo;
				if (TextUtils.isEmpty(noteText))
					noteText = "";
	    		
	    		BDBePubAnnotationItem annotItem = null;
	    		if( syncType.equals("0") )
	    		{
	    			annotItem = new BDBePubAnnotationItem(annotId, pageNo, annotType, startXPath, endXPath, startRef, endRef, startOffset, endOffset, color, new ArrayList<Integer>(), new ArrayList<Integer>(), new ArrayList<Integer>(), new ArrayList<Integer>(), selText, noteText );
	    			annotItem.Left.add(Integer.valueOf(_x));
	    			annotItem.Top.add(Integer.valueOf(_y));
	    			annotItem.Width.add(Integer.valueOf(_width));
	    			annotItem.Height.add(Integer.valueOf(_height));
	    		}
	    		else if( syncType.equals("1") )
	    		{
	    			annotItem = new BDBePubAnnotationItem(syncType, annotId, pageNo, annotType, startXPath, endXPath, color, new ArrayList<Integer>(), new ArrayList<Integer>(), new ArrayList<Integer>(), new ArrayList<Integer>(), selText, noteText );
	    			annotItem.Left.add(Integer.valueOf(_x));
	    			annotItem.Top.add(Integer.valueOf(_y));
	    			annotItem.Width.add(Integer.valueOf(_width));
	    			annotItem.Height.add(Integer.valueOf(_height));
	    		}
	    		
	    		if( syncType.equals("0") )
	    		{
					// A rejected XPath annotation is removed from both the database and the
					// engine.
					if (Utils.is3G(bookAnnotation.chapterNo, bookAnnotation.startPath))
					{
						mAnnotationList.add(annotItem);
					} else
					{
						Log.i("park", "Failds ---------");
						Log.ShowFiled(annotItem);
						getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, bookAnnotation.annotationId);
						mEpubView.DeleteAnyAnnotation(bookAnnotation.annotationId);
					}
	    		}
	    		else
	    			mAnnotationList.add(annotItem);
	    		Log.i("park", annotItem.toString());

	    	}
	    	
	    	Log.d("redpig", "===== mAnnotationList : " + mAnnotationList.size());
	    	// An empty result is handed to RecalAnnotation as null.
	    	if ( mAnnotationList.size() <= 0 )
	    		mAnnotationList = null;
	    }
	}

	// CremaSyncListener interface Method
	@Override
	public void syncBookInfoSuccess(final String key, final BookInfo _bookInfo)
	{
		// The _bookInfo parameter hides the static field, which is reached as
		// CremaEPUBMainFragment._bookInfo. For "KEY_SYNC_ALL", the annotations are rebuilt and
		// handed to the engine on the UI thread, with a toast only for a sync started by the
		// button.
		dismissLoadingDialog();
		
		if ( key.equals("KEY_SYNC_ALL") )
		{
			Log.d("redpig", "Annotation Sync down Success : " + _bookInfo.title);
			mAnnotationList	= null;
			mAnnotationList = new ArrayList<BDBePubAnnotationItem>();
			
			if (mEpubView == null || getActivity() == null )
				return;
			
			syncBookProcess();

			
    		if (getActivity() != null)
    		{
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
                        if(isNeedAlert && getContext() != null)
						    Toast.makeText(getContext(), com.radaee.viewlib.R.string.sync_annotiation_success_toast_msg, Toast.LENGTH_SHORT).show();
                        isNeedAlert = false;
			    		mEpubView.RecalAnnotation(mAnnotationList);
						
					}});
    		}

		}
		else if (key.equals("lastpagesyncFrist"))
		{
			// For "lastpagesyncFrist", the view jumps only when the chapter, path or offset
			// differs from the open book; afterwards the synced record replaces _bookInfo.
			if ( mEpubView != null )
			{
				if ( ! (CremaEPUBMainFragment._bookInfo.chapterNo.equals(_bookInfo.chapterNo) && CremaEPUBMainFragment._bookInfo.startPath.equals(_bookInfo.startPath) && CremaEPUBMainFragment._bookInfo.startOffset.equals(_bookInfo.startOffset)) )
				{
					if (_bookInfo.syncType.equals("0"))
						mEpubView.GotoPageByXPath(Integer.parseInt(_bookInfo.chapterNo), _bookInfo.startPath, Integer.parseInt(_bookInfo.startOffset));
					else
						mEpubView.GotoPageByCfi(_bookInfo.chapterNo, _bookInfo.startPath);
				}
				
				CremaEPUBMainFragment._bookInfo = _bookInfo;

			}
		}

		dismissLoadingDialog();
	}

	/**
	 * Only a failed "KEY_SYNC_ALL" is reported; other keys are ignored.
	 */
	@Override
	public void syncBookInfoFailed(int resultCode, String resultMessage, String key, BookInfo _bookInfo)
	{
        if(key != null && key.equals("KEY_SYNC_ALL")) {
            Log.d("redpig", "Annotation Sync Faild : " + key + ", " + resultCode + " , " + resultMessage);
            if(getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (getContext() != null)
                            Toast.makeText(getContext(), com.radaee.viewlib.R.string.sync_annotiation_fail_toast_msg, Toast.LENGTH_SHORT).show();
                    }
                });
        }
	}




	/**
	 * XPath annotations jump by spine number, path and offset, and CFI ones by chapter string and
	 * path. It goes through the static view, so it needs an open book.
	 */
	public static void GotoPageByAnnotion(BookAnnotation annot)
	{
		if( annot.syncType.equals("0") )
			mEpubView.GotoPageByXPath(Integer.parseInt(annot.chapterNo), annot.startPath, Integer.parseInt(annot.startOffset));
		else
			mEpubView.GotoPageByCfi(annot.chapterNo, annot.startPath);
	}


    /**
     * Both this hook and onActivityResult are passed on to the share helper when it exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if(mShareSNSUtil != null)
            mShareSNSUtil.onActivityCreated();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(mShareSNSUtil != null)
            mShareSNSUtil.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Types of two characters or fewer are ignored. Closing the colour picker also drops the
     * engine's selection; the superclass handler runs only while a view exists.
     */
    @Override
    public void onPopupClose()
    {
        Log.d("redpig", "===== popup closed in EPUB main : " + _popupType);
        if(_popupType != null && _popupType.length() > 2)
        {
            if (_popupType.equals(POPUP_SETTING))
            {

                _popupType = null;
            }
            else if (_popupType.equals(SHOW_DOWN_POPUP))
            {
				if (_popupType.equals(SHOW_DOWN_POPUP))
				{
					_popupType = null;
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mEpubView.DeleteSelection();

						}
					});
				}
		}
		}

        if(mEpubView != null)
            super.onPopupClose();
    }

	/**
	 * An active TTS panel receives the key first. Volume keys are consumed unless music is
	 * playing, and page and arrow keys are always consumed; anything else returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(ttsFragment == null)
            return false;
        if(ttsFragment.isVisible()) {
            return ttsFragment.onKeyDown(event);
        }

        switch (keyCode) {
            case 	KeyEvent.KEYCODE_VOLUME_UP:
            case 	KeyEvent.KEYCODE_VOLUME_DOWN:{
                if ( audioManager != null && audioManager.isMusicActive() ){
                    return false;
                }
                return true;
            }
            case 	KeyEvent.KEYCODE_PAGE_UP:
            case 	KeyEvent.KEYCODE_PAGE_DOWN:
                return true;
            case 	KeyEvent.KEYCODE_DPAD_LEFT:
            case 	KeyEvent.KEYCODE_DPAD_RIGHT:
            case 	KeyEvent.KEYCODE_DPAD_UP:
            case 	KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
        }

            return false;
	}

    /**
     * Receives the engine's callbacks; the handlers here update views and fragment state directly,
     * without posting.
     */
    class MyIBDBePubViewListenerWrapper extends IBDBePubViewListenerWrapper
    {

        public MyIBDBePubViewListenerWrapper(Activity base)
        {
            super(base);
        }

    



        /**
         * Each selection gets a new random annotation id, and its data is put into "PrefName". For
         * the highlight and memo menus, the remembered colour decides: with none, the puts are
         * committed and the colour picker opens at the selection; with one, saveAnnotationItem
         * stores the annotation directly.
         */
        @Override
        public void OnSelectionDataOnUI(BDBePubMenuType menuType, final int spineId, final String start, final String end,
                                        String startXPath, int startXPathOffset, String endXPath, int endXPathOffset, final String text,final int left, final int top, final int width, final int height) {

            Log.w("ePUBListener", "OnSelectionData spineId : " + spineId);
            Log.w("ePUBListener", "------------OnSelectionData-----------");
            Log.d("ePUBListener", "menuType : " + menuType);
            Log.d("ePUBListener", "spineId : " + spineId);
            Log.d("ePUBListener", "start : " + start);
            Log.d("ePUBListener", "end : " + end);
            Log.d("ePUBListener", "text : " + text);
            Log.d("ePUBListener", "left : " + left);
            Log.d("ePUBListener", "top : " + top);
            Log.d("ePUBListener", "width : " + width);
            Log.d("ePUBListener", "height : " + height);
            Log.d("ePUBListener", "startXPath : " + startXPath);
            Log.d("ePUBListener", "startXPathOffset : " + startXPathOffset);
            Log.d("ePUBListener", "endXPath : " + endXPath);
            Log.d("ePUBListener", "endXPathOffset : " + endXPathOffset);
            Log.d("ePUBListener", "------------OnSelectionData-----------");

            mEdit1.putString("h_spineId", spineId + "");
            mEdit1.putString("h_start", start);
            mEdit1.putString("h_end", end);
            mEdit1.putString("h_text", text);
            mEdit1.putString("h_left", left + "");
            mEdit1.putString("h_top", top + "");
            mEdit1.putString("h_width", width + "");
            mEdit1.putString("h_height", height + "");
            mEdit1.putString("ebookId", _bookInfo.ebookId);
            mEdit1.putString("ebookSeq", _bookInfo.ebookSeq);
            mEdit1.putString("storeId", _bookInfo.storeId);
            final String annotationId = UUID.randomUUID().toString();
            mEdit1.putString("annotationId", annotationId);
            mEdit1.putString("changeHcolor", "0");
            mEdit1.putString("menuType", menuType + "");
            mEdit1.putString("startXPath", startXPath + "");
            mEdit1.putString("startXPathOffset", startXPathOffset + "");
            mEdit1.putString("endXPath", endXPath + "");
            mEdit1.putString("endXPathOffset", endXPathOffset + "");

            if (menuType == BDBePubMenuType.ADD_HIGHLIGHT_MENU) {

                if (mEpubView != null) {

                    // Reads the value the receiver stores after each colour choice; when set, it
                    // is passed to saveAnnotationItem in three argument positions.
                    String prev_annotationId = JHPreferenceManager
                            .getInstance(getActivity(),
                                    "pref").getString(
                                    "");

                    if (TextUtils.isEmpty(prev_annotationId)) {
                        mEdit1.putString("annotationType", "2");
                        mEdit1.commit();

                        CremaEPUBHilightColorFragment hilightColorFragment = new CremaEPUBHilightColorFragment();
                        showDownArrowPopup(left, top, width, height);
                        replaceFragment(R.id.popup_fragment_container, hilightColorFragment);
                    } else {
                        CremaEPUBHilightColorFragment.saveAnnotationItem(getActivity(), prev_annotationId,
                                spineId + "", start, end, text, left + "", top + "",
                                width + "", height + "", _bookInfo.ebookId, annotationId, "2", prev_annotationId, "0",
                                prev_annotationId, null, null, startXPath, startXPathOffset + "", endXPath, endXPathOffset + "");
                    }
                }
            } else if (menuType == BDBePubMenuType.ADD_MEMO_MENU) {
                if (mEpubView != null) {
                    _isMemoCreated = true;
                    String prev_annotationId = JHPreferenceManager.getInstance(getActivity(), "pref").getString("");
                    if (TextUtils.isEmpty(prev_annotationId)) {
                        mEdit1.putString("annotationType", "3");
                        mEdit1.commit();

                        CremaEPUBHilightColorFragment hilightColorFragment = new CremaEPUBHilightColorFragment();
                        showDownArrowPopup(left, top, width, height);
                        replaceFragment(R.id.popup_fragment_container, hilightColorFragment);
                    } else {
                        CremaEPUBHilightColorFragment.saveAnnotationItem(getActivity(), prev_annotationId,
                                spineId + "", start, end, text, left + "", top + "",
                                width + "", height + "", _bookInfo.ebookId, annotationId, "3", prev_annotationId, "0",
                                prev_annotationId, null, null, startXPath, startXPathOffset + "", endXPath, endXPathOffset + "");
                    }
                }
            } else if (menuType == BDBePubMenuType.SEARCH_MENU) {
                // One character is too short. Digits, whitespace and punctuation are stripped, so
                // "Hello, 2" looks up "Hello"; text with nothing left shows an alert.
                if (text.length() > 1) {
                    String regex = "\\p{Digit}|\\p{Space}|\\p{Punct}";
                    String tmp = text.replaceAll(regex, "");
                    Log.e("dev", "[" + tmp + "]");
                    if (!tmp.isEmpty()) {
                        Bundle fragmentArgument = new Bundle();
                        fragmentArgument.putString("keyword", tmp);
                        CremaEPUBDictionaryFragment eubEpubDictionaryFragment = new CremaEPUBDictionaryFragment();
                        eubEpubDictionaryFragment.setArguments(fragmentArgument);
                        eubEpubDictionaryFragment.show(getActivity()
                                .getSupportFragmentManager(), "cremaEpubDictionaryFragment");
                    } else {
                        if (getActivity() != null) {
                            new CremaAlertBuilder(getActivity())
                                    .setTitle(getActivity().getText(R.string.alert))
                                    .setMessage(
                                            getActivity().getText(R.string.epub_dictionary_search_unavailable))
                                    .setPositiveButton(getActivity().getText(R.string.accept),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                        }
                    }
                } else {
                    new CremaAlertBuilder(getActivity())
                            .setTitle(getActivity().getText(R.string.alert))
                            .setMessage(getActivity().getText(R.string.choice_more_character))
                            .setPositiveButton(getActivity().getText(R.string.accept),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
            } else if (menuType == BDBePubMenuType.FACEBOOK_MENU) {
                // Sharing needs a network. For store STORE_CODES[5] the post goes out at once;
                // other stores first request a goods number, which connectionSuccess passes to the
                // matching publish call.
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                } else {
                    mShareSNSUtil.setBookInfo(_bookInfo);
                    mShareSNSUtil.setSelectedText(text);
                    mShareSNSUtil.publishStoryFacebook(text);
                }
            } else if (menuType == BDBePubMenuType.TWITTER_MENU) {

                Log.d("ePUBListener", "===== TWITTER_MENU");

                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                } else {
                    mShareSNSUtil.setSelectedText(text);
                    if (_bookInfo.storeId.equals(Const.STORE_CODES[5])) {
                        mShareSNSUtil.publishStoryTwitter(null);
                    } else {
                        mShareSNSUtil.requestPublishingSNS("twitter", _bookInfo);
                    }
                }
            } else if (menuType == BDBePubMenuType.EVERNOTE_MENU) {
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                } else {
                    mShareSNSUtil.setSelectedText(text);
                    if (_bookInfo.storeId.equals(Const.STORE_CODES[5])) {
                        mShareSNSUtil.publishEvernote(null);
                    } else {
                        mShareSNSUtil.requestPublishingSNS("evernote", _bookInfo);
                    }
                }

            } else if (menuType == BDBePubMenuType.TTS_MENU) {
                // The panel is pushed only when it is not already showing; its start callback
                // begins TTS at the selection with the option the panel chooses.
                if (Utils.isTTSAvailable(_bookInfo.tts)) {
                    final String fSpineId = spineId + "";
                    ttsFragment.setStartTTS(new CremaEPUBTTSFragment.IStartTTS() {
                        @Override
                        public void start(String TTSOption) {
                            mEpubView.StartTTSWithSelection(fSpineId, start, end, text, left,
                                    top, width, height, TTSOption);
                        }
                    });
                    if (ttsFragment.isDestroy)
                        pushFragmentNoAni(R.id.layout_menu, ttsFragment);
                }else{
                    Toast.makeText(getActivity(), R.string.tts_error_disable, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void OnReadyContentOnUI(boolean isReady, String message) {

            if (mEpubView != null) {
                // mIsReadyContents follows the engine flag even when it reports not ready, and the
                // TOC is rebuilt either way.
                mIsReadyContents = isReady;
                Log.w("ePUBListener", "OnReadyContent : " + isReady + ", " + message);
                setTocArray();
                mBookTitle.setVisibility(View.VISIBLE);
                mTocTitle.setVisibility(View.VISIBLE);

                // After 500 ms, a pending annotation is opened and the loading cover removed.
                loadingContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Jump to a pending annotation position once the content is ready
                        if (mTempBookAnnotation3G != null) {
                            Log.w("ePUBListener", "OnReadyContent goto : " + mTempBookAnnotation3G.annotationId);
                            mEpubView.GotoPageByCfi(mTempBookAnnotation3G.chapterNo, mTempBookAnnotation3G.startOffset);
                            mTempBookAnnotation3G = null;
                        }

                        loadingContainer.setVisibility(View.GONE);
                    }
                }, 500);
            }

        }

        @Override
        public void OnPrepareContentOnUI() {
            // Readiness is cleared and the cover takes the theme colour: "0" white, "1" black, "2"
            // sepia, "3" gray; other codes keep the current colour. The refresh flag makes the
            // first page change refresh the screen.
            mIsReadyContents = false;
            Log.w("ePUBListener", "OnPrepareContent : " + _bookInfo.theme);

            String theme = _bookInfo.theme;
            if (theme.equals("0")) {
                loadingContainer.setBackgroundColor(getResources().getColor(R.color.epub_backround_white));
                Log.i("ePUBListener", "setBackgroundColor : epub_backround_white");
            } else if (theme.equals("1")) {
                loadingContainer.setBackgroundColor(getResources().getColor(R.color.epub_backround_black));
                Log.i("ePUBListener", "setBackgroundColor : epub_backround_black");
            } else if (theme.equals("2")) {
                loadingContainer.setBackgroundColor(getResources().getColor(R.color.epub_backround_sepia));
                Log.i("ePUBListener", "setBackgroundColor : epub_backround_sepia");
            } else if (theme.equals("3")) {
                loadingContainer.setBackgroundColor(getResources().getColor(R.color.epub_backround_gray));
                Log.i("ePUBListener", "setBackgroundColor : epub_backround_gray");
            }
            loadingContainer.setVisibility(View.VISIBLE);
            mIsNeedRefreshOnPageChangedUI = true;
        }

        /**
         * Pages below 0 count as 1. The percent is ceil(page / total * 100), so page 37 of 245
         * gives 15.1 and is stored as "16". Every call also saves the position and updates the
         * bookmark button.
         */
        @Override
        public void OnPageChangedOnUI(final int page, final int total) {
            Log.w("ePUBListener", "OnPageChanged : " + page + "/" + total);

            int totalPageCount = page;
            if (page < 0)
                totalPageCount = 1;

            int totalCur = totalPageCount;

            // Compared before cur is updated, so it reflects a real page move.
            boolean isChangedPage = (CremaEPUBMainFragment.this.cur == page) ? false : true;

            if (mIsNeedRefreshOnPageChangedUI) {
                mIsNeedRefreshOnPageChangedUI = false;
                EpdUtil.screenRefreshByPageChanged(getView());
            }

            if (mEpubView != null) {
                _endOfPageCal = true;

                _isDualPage = false;
                if (totalCur <= total) {

                    CremaEPUBMainFragment.this.cur = (page < 0) ? 1 : page;

                    CremaEPUBMainFragment.this.total = total;

                    int progress = (int) Math.ceil( (totalCur / (double) total) * 100);
                    _bookInfo.lastReadPercent = Integer.toString(progress);
                }


                mBottomCurrentPageNo.setVisibility(View.VISIBLE);

                String tocTitle = getTocTitle(page);

                mTocTitle.setText(tocTitle);
                mBottomTocTitle.setText(tocTitle);

                mBottomCurrentPageNo.setText("" + totalCur);
                mBottomCurrentTotalNo.setText("" + total);

                _textCurrentPage.setText("" + totalCur);
                _textTotalPage.setText("" + total);

                if (sbNavigator != null) {
                    sbNavigator.setMax(total);
                    sbNavigator.setProgress(cur);
                }

                // Track page history for the undo / redo buttons
                if (_prePage != totalCur) {
                    // Example: _prePage 12 and a jump to 50 without undo make _undoPage 12, enable
                    // undo and disable redo; while _prePage is still 0, both buttons stay
                    // disabled.
                    if (_useUndo) {
                        _useUndo = false;

                        _prePage = totalCur;
                        _undoPage = 0;
                        _buttonUndo.setEnabled(false);
                        _buttonRedo.setEnabled(true);
                    }
                    else if (_useRedo) {
                        _useRedo = false;

                        _prePage = totalCur;
                        _redoPage = 0;
                        _buttonUndo.setEnabled(true);
                        _buttonRedo.setEnabled(false);
                    } else {
                        if (_prePage < 1) {
                            _prePage = totalCur;
                            _buttonUndo.setEnabled(false);
                            _buttonRedo.setEnabled(false);
                        }
                        else {
                            _undoPage = _prePage;
                            _prePage = totalCur;
                            _buttonUndo.setEnabled(true);
                            _buttonRedo.setEnabled(false);
                        }
                    }
                }

                checkclk = 0;

                setTTS_CurrentPage(cur, CremaEPUBMainFragment.this.total);
            }


            checkBookmark();

            SavePageState();

            // When the device flag is set and the page moved, an idle broadcast follows 2 seconds
            // later.
            if( Utils.isCartaPlus && isChangedPage ) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(">>>>", "onPageChnaged send idle broadast");
                        getActivity().sendBroadcast(new Intent("com.sylelix.setting.SET_IDLE"));
                    }
                }, 2000);

            }
        }


    
		/**
		 * Counting progress as a whole percent, e.g. 30 of 120 gives "25%".
		 */
		@Override
		public void OnPageCalcStatusOnUI(int currentPage, int totalPage)
		{
			CremaEPUBMainFragment.this._endOfPageCal = false;// 현재 페이지 Calc 중이면

			_text_space_page.setText(" "+(int) ((float) currentPage / totalPage * 100)+"%");
			mBottomCurrentNo.setText((int) ((float) currentPage / totalPage * 100)+"%");			
		}
		/**
		 * Controls that need page numbers are disabled while counting, and the menu is hidden;
		 * settings stay available.
		 */
		@Override
		public void OnPageCalcStartOnUI()
		{
			Log.w("ePUBListener","OnPageCalcStart : ");
			CremaEPUBMainFragment.this._endOfPageCal = false;// 현재 페이지 Calc 중이면
			
			CremaEPUBMainFragment.this._buttonscraplist.setEnabled(false);
			CremaEPUBMainFragment.this._buttonsearch.setEnabled(false);
			CremaEPUBMainFragment.this._buttonsetting.setEnabled(true);
			
			CremaEPUBMainFragment.this._screenBookmark.setEnabled(false);
			CremaEPUBMainFragment.this._buttonbookmark.setEnabled(false);
			CremaEPUBMainFragment.this.sbNavigator.setEnabled(false);
			CremaEPUBMainFragment.this.CheckRotation.setEnabled(false);
			CremaEPUBMainFragment.this.mTTSButton.setEnabled(false);
			
	
			CremaEPUBMainFragment.this._textCurrentPage.setVisibility(View.GONE);
			CremaEPUBMainFragment.this._textTotalPage.setVisibility(View.GONE);
			
			CremaEPUBMainFragment.this._text_space_page.setText(R.string.loading_ebook);
			
			mBottomCurrentPageNo.setVisibility(View.GONE);
			mBottomCurrentTotalNo.setVisibility(View.GONE);
			
			toggleMenu(false);
		}
		@Override
		public void OnPageCalcEndOnUI(int currentPage, int totalPage)//totalPage : 전체페이지수, currentPage : 현재페이지
		{
			Log.w("ePUBListener","OnPageCalcEndOnUI : "+currentPage + ", " + totalPage);
			
			// Set even when the view is gone.
			cur = currentPage;
			
			if (mEpubView != null)// mEpubView가 있을 때
			{
				Log.w("ePUBListener","OnPageCalcEnd : "+currentPage + ", "+totalPage);			
				
				if (sbNavigator != null)sbNavigator.setMax(totalPage);
				
				_textCurrentPage.setVisibility(View.VISIBLE);
				_textTotalPage.setVisibility(View.VISIBLE);
				_text_space_page.setText("/");
				_textCurrentPage.setText(""+cur);
				_textTotalPage.setText(""+totalPage);				

				mBottomCurrentNo.setText("/");
				mBottomCurrentPageNo.setText("" + cur);
				mBottomCurrentTotalNo.setText(""+totalPage);
				mBottomCurrentPageNo.setVisibility(View.VISIBLE);			
				mBottomCurrentTotalNo.setVisibility(View.VISIBLE);

				CremaEPUBMainFragment.this.CheckRotation.setEnabled(true);
				
				CremaEPUBMainFragment.this._buttonscraplist.setEnabled(true);
				CremaEPUBMainFragment.this._buttonsearch.setEnabled(true);
				CremaEPUBMainFragment.this._buttonsetting.setEnabled(true);

				
				CremaEPUBMainFragment.this._screenBookmark.setEnabled(true);
				CremaEPUBMainFragment.this._buttonbookmark.setEnabled(true);
				CremaEPUBMainFragment.this.sbNavigator.setEnabled(true);
				
				CremaEPUBMainFragment.this.mTTSButton.setEnabled(true);
				
				toggleMenu(false);				
							
				_endOfPageCal = true; // 현재 페이지 Calc 완료							
				
				// The TOC is rebuilt once counting ends, so page-based chapter lookups use the new
				// page numbers.
				setTocArray();
			}
		}		

		
		@Override
		public void OnGetLastCfiOnUI(String cfi)
		{
			Log.w("ePUBListener","OnGetLastCfi : "+cfi);	
			
		}
		
	
		
		/**
		 * The record is loaded by id first. The delete menus remove it from the database and then
		 * from the engine, the colour change opens the picker at (arg2, arg3), and the memo menus
		 * open the editor.
		 */
		@Override
		public void OnAnnotationSelectedOnUI(BDBePubMenuType menuType, String annotationId ,int arg2, int arg3) {
			Log.w("ePUBListener", "------------OnAnnotationSelected-----------");
			Log.d("ePUBListener", "menuType : "+menuType);
			Log.d("ePUBListener", "AnnotationId : "+annotationId);
		
		
			Log.d("ePUBListener", "------------OnAnnotationSelected-----------");

			//DB에 annotationId로 이정보를 찾는다.
			BookAnnotation bookAnnotation = getDBHelper().selectBookAnnotation(annotationId);
			

			Log.d("ePUBListener", "bookAnnotation.selectedText : "+bookAnnotation.selectedText);
			
			String selectedText = bookAnnotation.selectedText;
			
			if (menuType == BDBePubMenuType.DELETE_HIGHLIGHT_MENU)//형광펜 삭제
			{
				if (mEpubView != null)
				{
					getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, annotationId);
					
					mEpubView.DeleteAnnotation(annotationId);
				}
			}
			else if (menuType == BDBePubMenuType.CHANGE_COLOR_MENU)//형광펜 색변경
			{
				if (mEpubView != null)
				{					
					// Marks the "PrefName" hand-off as a colour change of this annotation and
					// records its id and status.
					_isChangeColor = true;
					
					mEdit1.putString("Status", bookAnnotation.statusCd);
					mEdit1.putString("changeHcolor", "1"); 	
					mEdit1.putString("annotationId",annotationId);
					mEdit1.commit();
					
					// The stored width and height strings size the picker's anchor.
					int _width = Integer.parseInt(bookAnnotation.width);
					int _height = Integer.parseInt(bookAnnotation.height);

					//-----> 팝업색상			
					CremaEPUBHilightColorFragment hilightColorFragment = new CremaEPUBHilightColorFragment();
					
					showDownArrowPopup(arg2, arg3, _width, _height);
					replaceFragment(R.id.popup_fragment_container, hilightColorFragment);
				}
			}
			
			else if (menuType == BDBePubMenuType.VIEW_MEMO_MENU)//메모 보기
			{
				mEdit1.putString("menuType",BDBePubMenuType.VIEW_MEMO_MENU+"");
				mEdit1.putString("ebookId", CremaEPUBMainFragment._bookInfo.ebookId);
				mEdit1.putString("annotationId", annotationId);		
				
				mEdit1.putString("Status", bookAnnotation.statusCd);
				
			
				mEdit1.commit();
				
				CremaEPUBEditMemoFragment editMemoFragment = new CremaEPUBEditMemoFragment();
				//메모 보기, 메모 편집에 사용한다. 
				if(Utils.isTablet(getActivity())){
					_popupType = POPUP_MEMO;
					showArrowPopup(null);
					replaceFragment(R.id.popup_fragment_container, editMemoFragment);
				}else{
					pushModalFragment(R.id.fragment_container, editMemoFragment);
					
				}
			}
			else if (menuType == BDBePubMenuType.DELETE_MEMO_MENU)//메모삭제
			{
				if (mEpubView != null)
				{
					getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, annotationId);
					
					mEpubView.DeleteAnnotation(annotationId);

				}
			}
			else if (menuType == BDBePubMenuType.HIGHLIGHT_TO_MEMO_MENU)//형광펜 메모
			{
				ViewMemoMenu(annotationId, bookAnnotation, menuType);
			}
			
				
			else if (menuType == BDBePubMenuType.FACEBOOK_MENU)//페이스북
			{
				if(!NetworkUtil.isNetworkStat(getActivity())) {
					showNetworkDialog(getActivity());
					return ;
				}
				
				mShareSNSUtil.publishStoryFacebook(selectedText);
			}
			else if (menuType == BDBePubMenuType.TWITTER_MENU)//트위터
			{	
				Log.d("ePUBListener", "===== TWITTER_MENU");

                if(!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                    return ;
                }
				
				mShareSNSUtil.setSelectedText(selectedText);
				if(_bookInfo.storeId.equals(Const.STORE_CODES[5])) {
					mShareSNSUtil.publishStoryTwitter(null);
				} else {
					 mShareSNSUtil.requestPublishingSNS("twitter", _bookInfo);
				}
			}
			else if (menuType == BDBePubMenuType.EVERNOTE_MENU)//evernote
			{
                if(!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                    return ;
                }
                
                mShareSNSUtil.setSelectedText(selectedText);
                if(_bookInfo.storeId.equals(Const.STORE_CODES[5])) {
                    mShareSNSUtil.publishEvernote(null);
                } else {
                     mShareSNSUtil.requestPublishingSNS("evernote", _bookInfo);
                }
			}
			
			
			
		}

		@Override
		public void OnAnnotationDeletedOnUI(int result, String annotationId) {		
			
			Log.w("ePUBListener", "===== OnAnnotationDeleted : " + annotationId);
			Log.w("ePUBListener", "===== result : " + result);
			
			// The record is removed whatever the result code.
			getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, annotationId);
		}

		@Override
		public void OnAnnotationCreatedOnUI(int result, BDBePubAnnotationItem annotationItem) {
			Log.w("ePUBListener", "------------OnAnnotationCreated-----------" +getActivity().getPackageName());
			
			// Items without an id are not stored.
			if(annotationItem != null && !TextUtils.isEmpty(annotationItem.AnnotationId) ) { 
                Log.ShowFiled(annotationItem);
				
				Log.d("redpig", "------------OnAnnotationCreated-----------");
				
				DBService service = new DBService();
				service.setDBHelper(getDBHelper());
				
				service.insertOrUpdateAnnotationInEPUB(_bookInfo, annotationItem, total);
			}
			
			
		}

		/**
		 * Engine page requests reuse the touch-area path, so refresh and alerts match tap
		 * behaviour.
		 */
		@Override
		public void OnPreviousPageOnUI(boolean arg0) {			
			mTouchAreaHelper.onClickedPreviousPageArea(arg0);
		}

		@Override
		public void OnNextPageOnUI(boolean arg0) {
			Log.w("ePUBListener", "OnNextPage");
			
			mTouchAreaHelper.onClickedNextPageArea(arg0);
		}

		@Override
		public void OnShowMenuOnUI() {
			Log.w("ePUBListener", "===== OnShowMenu");
			
			toggleMenu(_layoutMenu.getVisibility() == View.GONE);
		}

		/**
		 * A bookmark with neither text nor memo takes the chapter title. The record is updated
		 * only when it exists, with status "U" if its pagePercent is "-1" and "S" otherwise.
		 */
		@Override
		public void OnAnnotationDataOnUI(BDBePubAnnotationItem annotationItem) {
			Log.w("ePUBListener", "------------OnAnnotationData-----------");
			Log.d("ePUBListener", "AnnotationId : "+annotationItem.AnnotationId);
			Log.d("ePUBListener", "left : "+annotationItem.Left);
			Log.d("ePUBListener", "top : "+annotationItem.Top);
			Log.d("ePUBListener", "width : "+annotationItem.Width);
			Log.d("ePUBListener", "height : "+annotationItem.Height);
			Log.d("ePUBListener", "type : "+annotationItem.type);
			Log.d("ePUBListener", "page : "+annotationItem.PageNo);
			Log.d("ePUBListener", "selectText : "+annotationItem.SelectedText);
			Log.d("ePUBListener", "Version : "+annotationItem.Version);
			
			Log.d("ePUBListener", "total : "+total);
			Log.d("ePUBListener", "------------OnAnnotationData-----------");
			
			
			DBService service = new DBService();
			service.setDBHelper(getDBHelper());			
			
			String tocTitle = getTocTitle(annotationItem.PageNo);
			
			BDBEPUB_ANNOTATION_TYPE type = annotationItem.type;
			// A missing type is treated as a bookmark for the title fill-in.
			if (type == null) type = BDBEPUB_ANNOTATION_TYPE.BOOKMARK;
			BDBEPUB_ANNOTATION_TYPE type2 = annotationItem.type;
			String targetType2 = BDBEPUB_ANNOTATION_TYPE.toString(type);
			// 내용이 없는 북마크는 목차 제목으로 채운다
			if ("1".equals(targetType2)) {
			  if (TextUtils.isEmpty(annotationItem.SelectedText) && TextUtils.isEmpty(annotationItem.Memo)) {
			    if (tocTitle != null) {
			      annotationItem.Memo = tocTitle;
			      annotationItem.SelectedText = tocTitle;
			      
			    }
			  }
			}
			
			BookAnnotation bA = getDBHelper().selectBookAnnotation(annotationItem.AnnotationId);

			 if (bA != null) {
			   if (bA.pagePercent.equals("-1")) {
			     service.insertOrUpdateAnnotationInEPUB(_bookInfo, annotationItem, total, "U");
			   } else {
			     service.insertOrUpdateAnnotationInEPUB(_bookInfo, annotationItem, total, "S");
			   }
			 }

			// The pending annotation takes the spine and position the engine computed for it.
			if (mTempBookAnnotation3G != null) {
				
			
				if (mTempBookAnnotation3G.annotationId.equals(annotationItem.AnnotationId)) {
					Log.d("ePUBListener", "AnnotationId : "+mTempBookAnnotation3G.annotationId);
					/**
					 * Bookmark SAVE 후 OffSet/ChapterId 값 업데이트 (3G Network only)
					 */
					mTempBookAnnotation3G.chapterNo = annotationItem.SpineId;
					mTempBookAnnotation3G.startOffset = annotationItem.StartPosition;
				}
			}

			
			
		}

		@Override
		public void OnGotoPageOnUI(String spinePath, String anchor) {
			Log.w("ePUBListener", "OnGotoPage : "+spinePath+ " - "+ anchor);
			if (mEpubView != null)
			{
				// Anchor 위치로 이동(화면에 표시) 
				mEpubView.GotoPageByAnchor(spinePath, anchor);
			}			
		}

		@Override
		public void OnSelectImageOnUI(String imagePath) {
			Log.w("ePUBListener", "------------OnSelectImage-----------");
			Log.d("ePUBListener", "arg0 : "+imagePath);
			Log.d("ePUBListener", "------------OnSelectImage-----------");
			
           // The tapped image opens full screen in ImageActivity.
           final Intent intent = new Intent(getActivity(), ImageActivity.class);
           intent.putExtra("extra_image_path", imagePath);
           getActivity().startActivity(intent);
		}

		@Override
		public void OnBookmarkExistOnUI(boolean exist) {
			Log.w("ePUBListener", "OnBookmarkExist : "+exist);
			
			
			// Engine-reported state; later page changes recompute the button from the bookmark
			// map.
			_isBookmark = exist;// Bookmark 여부 설정
			_screenBookmark.setSelected(_isBookmark);// Bookmark 버튼 처리
		}
	
		/**
		 * The shown page is the left one when it is the last page, else the right one. Example:
		 * pages 9 and 10 of 200 give ceil(10 / 200 * 100) = 5 percent and the label "9-10"; a left
		 * page of 0 or less shows only the right one. cur takes the left page.
		 */
		@Override
		public void OnDualPageChangedOnUI(int leftPage, int rightPage, int pagecount) {
			Log.w("ePUBListener", "OnDualPageChanged : "+leftPage+"/"+pagecount);
			
			total = pagecount;
			_endOfPageCal = true;

			int showPage = 0;
			if(leftPage == pagecount){
				showPage = leftPage;	
			}else{
				showPage = rightPage;
			}


			if(showPage<0)
				showPage=1;
			
			if(showPage <= pagecount){
				double p = (double)(showPage) / (double)(pagecount) * (double)100;
				_bookInfo.lastReadPercent = Integer.toString((int)Math.ceil(p));				
			}

			_leftPage = leftPage;
			cur = leftPage;
			_rightPage = rightPage;
			_isDualPage = true;

			Log.w("ePUBListener", "OnDualPageChanged : "+leftPage+", "+rightPage+", "+pagecount);


			_textCurrentPage.setText((leftPage)+"-"+(rightPage));
			
			_text_space_page.setText(" / ");
			_textTotalPage.setText((pagecount)+"");
			mBottomCurrentPageNo.setText((leftPage)+"-"+(rightPage));
			mBottomCurrentTotalNo.setText((pagecount)+"");



			if(leftPage <= 0){
				_textCurrentPage.setText((rightPage)+"");
			}

			if(leftPage == pagecount){
				_textCurrentPage.setText((leftPage)+"");	
			}

			if(sbNavigator!=null){
				sbNavigator.setMax(pagecount);

				if(leftPage == pagecount){
					sbNavigator.setProgress(leftPage);
				}else{
					sbNavigator.setProgress(rightPage);
				}

			}

			int showPage1 = 0;
			if(leftPage == pagecount){
				showPage1 = leftPage;	
			}else{
				showPage1 = rightPage;
			}
			// Same undo/redo history as single-page mode, keyed on the shown page.
			if(_prePage != showPage1){

				if(_useUndo)
				{
					_useUndo = false;
					_prePage = showPage1;
					_undoPage = 0;
					_buttonUndo.setEnabled(false);
					_buttonRedo.setEnabled(true);
				}
				else if(_useRedo)
				{
					_useRedo = false;
					_prePage = showPage1;
					_redoPage = 0;
					_buttonUndo.setEnabled(true);
					_buttonRedo.setEnabled(false);
				}
				else
				{
					if(_prePage>=1)
					{
						_undoPage = _prePage ;
						_prePage =  showPage1;
						_buttonUndo.setEnabled(true);
						_buttonRedo.setEnabled(false);
					}
					else
					{
						_prePage =  showPage1;
						_buttonUndo.setEnabled(false);
						_buttonRedo.setEnabled(false);
					}
				}
				
			}

			setTTS_CurrentPage(cur, total);
			SavePageState();
		}

		@Override
		public void OnSearchEndOnUI() 
		{
			Log.w("ePUBListener","OnSearchEnd");


			// Search start and end share the action "isSearchEnd" and differ only in the two
			// booleans; the flag limits delivery to dynamically registered receivers.
			Intent intent = new Intent("isSearchEnd");
			intent.putExtra("searchEnd", true);
			intent.putExtra("searchStart", false);
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			getActivity().sendBroadcast(intent);
		}

		@Override
		public void OnSearchStartOnUI() 
		{
			Log.w("ePUBListener","OnSearchStart");

			Intent intent = new Intent("isSearchEnd");
			intent.putExtra("searchEnd", false);
			intent.putExtra("searchStart", true);
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			getActivity().sendBroadcast(intent);
		}

		@Override
		public void OnGetBookmarkInfoOnUI(BDBePubAnnotationItem item) 
		{

			// Stores the bookmark the engine created, then refreshes the bookmark button.
			Log.w("ePUBListener","OnGetBookmarkInfo : " + item.PageNo + ", " + item.StartXPath +","+item.StartPosition+ ", " + item.SelectedText);

			DBService dbSrv = new DBService();
			dbSrv.setDBHelper(getDBHelper());
			dbSrv.insertOrUpdateAnnotationInEPUB(_bookInfo, item, total);

			reloadBookmark();
		}



		@Override
		public void onNextPageOnScroll() {

		}

		@Override
		public void onPreviousPageOnScroll() {

		}


		@Override
		public void OnMultimediaTimeUpdate(BDBePubMultimediaItem mediaItem) {
		}

		@Override
		public void OnEndedMultiMedia(BDBePubMultimediaItem mediaItem) {
		}

		@Override
		public void OnStartMultiMedia(BDBePubMultimediaItem mediaItem) {
		}

		@Override
		public void OnPausedMultiMedia(BDBePubMultimediaItem mediaItem) {
		}


		@Override
		public void onChangedBrightness(float brightness) {

		}


		@Override
		public void OnEndPageForTTSOnUI(boolean bEOF, boolean bLeft)
		{
			Log.e(">>>>", "OnEndPageForTTSOnUI");

			// Stops TTS when the engine reports the end of the page it was reading.
			mEpubView.EndTTS();
		}

		@Override
		public void OnGetSentenceForTTSOnUI(String text)
		{
			Log.e("ttstest", "OnGetSentenceForTTSOnUI text = " + text);

			// Sentences are forwarded only while the panel is active.
			if( ttsFragment != null && !ttsFragment.isDestroy )
			{
				ttsFragment.setTTSString(text);
			}
		}


		@Override
		public void onSelection(boolean arg0) {

		}


		@Override
		public void OnSearchStatusOnUI(int nResult, int nPageNo, Object objRect)
		{

			// One broadcast goes out per hit, carrying its text, page and start/end markers; an
			// empty list sends nothing.
			ArrayList<BDBePubSearchItem> rectList = (ArrayList<BDBePubSearchItem>)objRect;

			Log.i("ePUBListener", "Search Result : " + rectList.size());
			if(rectList.size()>0){
				for(BDBePubSearchItem ssItem : rectList){

					Log.w("ePUBListener","---------------------OnSearchStatus---------------------------");
					Log.i("ePUBListener", "Search Result : " + ssItem.StartNo);
					Log.i("ePUBListener", "Search Result : " + ssItem.PageNo);
					Log.i("ePUBListener", "Search Result : " + ssItem.EndNo);
					Log.i("ePUBListener", "Search Result : " + ssItem.Text);
					Log.i("ePUBListener","--------------------OnSearchStatus---------------------------");
					String text = ssItem.Text;
					int pageNo = ssItem.PageNo;
					String start = ssItem.StartNo;
					String end = ssItem.EndNo;

					Intent intent = new Intent("com.quavolio.ebook.einkstore.SearchText");
					intent.putExtra("com.quavolio.ebook.einkstore.Text", text);
					intent.putExtra("com.quavolio.ebook.einkstore.Page", pageNo);
					intent.putExtra("com.quavolio.ebook.einkstore.SearchTextStart", start);
					intent.putExtra("com.quavolio.ebook.einkstore.SearchTextEnd", end);
					intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					getActivity().sendBroadcast(intent);
				}
			}
		}

		@Override
		public void OnFileErrorOnUI() {
			Log.w("ePUBListener","---------------------OnFileErrorOnUI--------------------------- = ");

			   // The OK button finishes the activity.
			   if( getActivity() != null )
			   {
				   new AlertDialog.Builder(getActivity())
			         .setTitle(R.string.alert)
			         .setMessage(com.radaee.viewlib.R.string.alert_message_sdcard_removed)
			         .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			             @Override
			             public void onClick(DialogInterface dialog, int whichButton)
			             {
			            	 getActivity().finish();
			             }
			         }).show();
			   }
		}

		@Override
		public void OnXPathToCfiErrorOnUI(String tempBookAnnotationId) {

			Log.w("ePUBListener","---------------------OnXPathToCfiErrorOnUI--------------------------- = " + tempBookAnnotationId);


			// Only the pending annotation is handled: it is deleted outright, and a toast names
			// its type; an unknown type code leaves the name empty.
			if( mTempBookAnnotation3G != null && mTempBookAnnotation3G.annotationId.equals( tempBookAnnotationId ) )
			{
				getDBHelper().forceDeleteBookAnnotation(_bookInfo.ebookId, tempBookAnnotationId);

				String alertMessage = "";

				// sync type codes: 1 = bookmark, 2 = highlight, 3 = memo
				if( "1".equals( mTempBookAnnotation3G.syncTypeCd ) )
				{
					alertMessage = getString(R.string.bookmark);
				}
				else if( "2".equals( mTempBookAnnotation3G.syncTypeCd ) )
				{
					alertMessage = getString(R.string.highlight);
				}
				else if( "3".equals( mTempBookAnnotation3G.syncTypeCd ) )
				{
					alertMessage = getString(R.string.memo);
				}

				alertMessage = String.format(getString(R.string.noTrans3Gto4G), alertMessage);

				Toast.makeText(getActivity(), alertMessage, Toast.LENGTH_SHORT).show();

				Log.i("dev", mTempBookAnnotation3G.toJson() );
			}

		}

		@Override
		public void OnTypingErrorReportMenuSelected(String selectedText, String paragraph, String fileName) {
			Log.e(">>>>", "OnTypingErrorReportMenuSelected selectedText = " + selectedText + " para = " + paragraph + " filename  = " + fileName);

			// Reports are turned off for store STORE_CODES[5]; otherwise a network check comes
			// before the dialog.
			if( Const.STORE_CODES[5].equals(_bookInfo.storeId))
			{
				Toast.makeText(getActivity(), getString(R.string.typing_error_report_unavailable), Toast.LENGTH_LONG).show();
				return;
			}

			if( !NetworkUtil.isNetworkStat(getActivity()) )
			{

				showNetworkDialog(getActivity() );

			}
			else
			{
				showReportTyppingError( selectedText, paragraph, fileName, null );
			}




		}


		

		@Override
		public void OnAnchorFired(final BDBePubAnchor bdbePubAnchor, boolean fired)
		{


			// A link within the same spine or pointing backwards jumps at once.
			if( bdbePubAnchor == null )
				return;


			// a link pointing forward shows the target text in a dialog first
			if( bdbePubAnchor.SpineIdx < bdbePubAnchor.TargetSpineIdx )
			{

				if( mAncherDialog != null )
				{
					mAncherDialog.dismiss();
				}

				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ancher_alert, null);

				TextView ancherView = (TextView)layout.findViewById(R.id.TextView_AncherTitle);
				ancherView.setText(bdbePubAnchor.Text);

				final TextView achorView = (TextView)layout.findViewById(R.id.TextView_AncherTitletext);				
				achorView.setMovementMethod(new ScrollingMovementMethod());
				achorView.setText(bdbePubAnchor.TargetText);

				View.OnClickListener clickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {

						// Scroll steps are a screenful of whole lines. Example: height 600, line
						// height 30 and 50 lines; down from 0 goes to 570 (one line overlaps),
						// then to 900, the bottom, and up from 900 goes to 300.
						int yVal = achorView.getScrollY();
						int line = achorView.getHeight() / achorView.getLineHeight();
						int scrollH = achorView.getLineHeight() * line;

						switch( v.getId() )
						{
						case R.id.rl_arrow_down_area:

							if( achorView.getLineHeight() * achorView.getLineCount() <= achorView.getHeight() )
							{
								return;
							}
							else if( yVal + scrollH <= achorView.getLineHeight() * achorView.getLineCount()-scrollH )
							{
								achorView.scrollTo(0, yVal+scrollH-achorView.getLineHeight() );
							}
							else
							{
								achorView.scrollTo(0,  (achorView.getLineHeight() *  achorView.getLineCount()) - scrollH );
							}							

							break;

						case R.id.rl_arrow_up_area:
							if( yVal-scrollH >=0  )
								achorView.scrollTo(0, yVal-scrollH);
							else
								achorView.scrollTo(0, 0);


							break;


						case R.id.btn_Ancher_move:
							if( mAncherDialog != null )
							{
								mAncherDialog.dismiss();
								mAncherDialog = null;
							}


							// The anchor travels in the button's tag.
							BDBePubAnchor an = (BDBePubAnchor)v.getTag();

							GotoAncher( an );



							break;
						case R.id.btn_Ancher_cancel:
							if( mAncherDialog != null )
							{
								mAncherDialog.dismiss();
								mAncherDialog = null;							
							}


						}

					}
				};



				layout.findViewById(R.id.btn_Ancher_move).setTag(bdbePubAnchor);
				layout.findViewById(R.id.btn_Ancher_move).setOnClickListener(clickListener);
				layout.findViewById(R.id.btn_Ancher_cancel).setOnClickListener(clickListener);

				layout.findViewById(R.id.rl_arrow_up_area).setOnClickListener(clickListener);
				layout.findViewById(R.id.rl_arrow_down_area).setOnClickListener(clickListener);

				mAncherDialog= new Dialog(getActivity(), R.style.NewDialog);
				mAncherDialog.setContentView(layout);	
				mAncherDialog.setCancelable(true);

				// Cancelling with back or an outside touch also clears the field.
				mAncherDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog) {

						if( mAncherDialog != null )
						{
							mAncherDialog.dismiss();
							mAncherDialog = null;							
						}
					}
				});

				mAncherDialog.show();
			}
			else
			{
				GotoAncher( bdbePubAnchor );
			}			

		}

		/**
		 * An Href with exactly one '#' is split and URL-decoded, e.g.
		 * "Text%20One/ch2.xhtml#note%201" gives "Text One/ch2.xhtml" and "note 1", and "//" is
		 * collapsed. Any other shape, including a trailing '#' that split drops, goes to the
		 * engine as the whole anchor.
		 */
		private void GotoAncher( BDBePubAnchor an )
		{
			String strs[] = an.Href.split("#");

			if( strs != null )
			{
				if( strs.length == 2 )
				{
					String filepath = "";
					String nodeid = "";

					try {
						filepath = URLDecoder.decode(strs[0],"UTF-8");
						nodeid = URLDecoder.decode(strs[1],"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					filepath = filepath.replace("//", "/");

					if( mEpubView != null )
						mEpubView.GotoPageByAnchor(filepath, nodeid);
				}
				else
				{					
					if( mEpubView != null )
						mEpubView.GotoPageByAnchor(an);
				}

			}

		}


		@Override
		public void OnStartBrowseWithLinkOnUI(String link)
		{
			// External links go to whichever app handles ACTION_VIEW.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(link));
			startActivity(i);
		}

		@Override
		public void OnCurrentEpubPosition(BDBePubPosition position) 
		{
			// Each position report from the engine is saved.
			SavePageState();
		}

		@Override
		public void onCheckPlayStateMedia(List list) {
			
		}
	
    }
}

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

public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener,
		OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener,
		BaseActivity.onKeyPressedListener, JHHttpConnection.IConnListener {

	public static final String FRAGMENT_ID = CremaEPUBMainFragment.class.getSimpleName();

	/**
	 * Static, so only one view and config exist at a time; a new fragment instance overwrites what
	 * an earlier one set.
	 */
	public static BDBePubView mEpubView = null;
	public static BDBePubViewConfig mConfig = null;
	private BDBePubViewGlobalConfig mGlobalConfig = null;

	public LinearLayout topContainer = null;
	public RelativeLayout bottomContainer = null;
	private RelativeLayout loadingContainer = null;
	private BDBePubViewTheme viewerTheme = new BDBePubViewTheme();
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

	boolean _isOrientationLandscape = false;
	boolean _isChangeColor = false;
	String lastReadPos = null;
	String lastReadFile = null;
	int cur = 0;
	int total = 0;
	int checkclk = 0;
	OrientationManager _orientationManager = null;
	Boolean _endOfPageCal = false;
	Boolean _isBookmark = false;
	Dialog _settingDialog = null;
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
	int _redoPage = 0;
	int _prePage = 0;
	Boolean _useUndo = false;
	Boolean _useRedo = false;
	int _memoIconSize = 0;
	int _memoIconRightMargin = 0;
	int _leftPage = 0;
	int _rightPage = 0;
	static int TTS_DEFAULT_PERCENT = 100;
	boolean _isDualPage = false;

	String _popupType = null;
	String POPUP_SETTING = "setting";
	String POPUP_SCRAP = "scrap";
	String POPUP_SEARCH = "scrap";
	String POPUP_MEMO = "scrap";
	Handler mHandler = new Handler();
	View CheckRotation = null;
	int _orientation = 0;
	Timer _orientationChecker = null;
	HashMap<String, BookAnnotation> _bookmarkMap = new HashMap<String, BookAnnotation>();

	private TTS_alertDialog mTTS_Setting_SPEED;

	static int _reserveMovePage = -1;

	static boolean _isSearch = false;

	public final String TagListener = "ePUBListener";
	ShareSNSUtil mShareSNSUtil;
	/**
	 * Static and shared with the DRM helper and the receiver, which both read it without a null
	 * check.
	 */
	public static BookInfo _bookInfo = null;
	private static View _layoutMenu = null;
	private TouchAreaHelper mTouchAreaHelper;
	private ArrayList<BDBePubAnnotationItem> mAnnotationList = new ArrayList<BDBePubAnnotationItem>();
	private ImageView ivHelper;
	private BDBePubPosition mBdBePubPosition;
	private CremaEPUBTTSFragment ttsFragment;
	private Dialog mAncherDialog;
	private MyIBDBePubViewListenerWrapper mEpubViewListener;
	boolean mIsReadyContents;

	private View ivMenuUnlock;
	private View buttonFixScreen;

	public static boolean isRefeshNoew = false;
	static final String KEY_PREFERENCE = "pref";
	public static final String PREFIX_OLD = "com.quavolio.ebook.shine.carta";
	public static final String PREFIX = "com.quavolio.ebook.einkstore";
	/**
	 * SENDMSG and CANCEL are the broadcast actions the receiver acts on; MSG is the extra that
	 * carries the color.
	 */
	public static final String SENDMSG = PREFIX + ".HighlightColor";

	public static final String MSG = PREFIX + ".Color";
	public static final String CANCEL = PREFIX + ".CANCEL";
	public static final String SEARCHMSG = PREFIX + ".SearchText";
	public static final String SEND = PREFIX + ".SearchTextEnd";
	public static final String SSTART = PREFIX + ".SearchTextStart";
	public static final String SPAGE = PREFIX + ".Page";
	public static final String STEXT = PREFIX + ".Text";
	private static BookAnnotation mTempBookAnnotation3G = null;


	private static final String Tag = "EpubViewer";

	static {
		// Runs once, when the class is first initialized, before any fragment instance exists.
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

	AlertDialog pageMoveDialog;

	SharedPreferences sp;
	SharedPreferences.Editor mEdit1;


	final String KEY_EPUB_ANIM = "epubAnim";
	public boolean mIsNeedRefreshOnPageChangedUI = false;

	String SHOW_DOWN_POPUP = "showDownPopup";

	private final boolean D = true;
	private final String CLASS = "BookActivity";

	private String ContentId = "";
	private String BookPath = "";

	@Override
	@JavascriptInterface
	public int getStatusBarHeight() {
		// Looks up the system status bar dimension; if it is not found, 0 is returned.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private boolean isNeedAlert;

	public CremaEPUBMainFragment() {
	}


	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host activity to be a BaseActivity. Key presses are then delivered
		// to this fragment.
		super.onAttach(activity);
		((BaseActivity) activity).addKeyPressedListener(this);
	}

	private UnDrmHelper drmHelper = new UnDrmHelper();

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
	 * Gives the engine DRM-aware file access. Only drmType "1" reads through UnDrmHelper; for any
	 * other type getFileContent returns null.
	 */
	private IBDBePubDrmHelper mDrmHelper = new IBDBePubDrmHelper() {
		@Override
		public boolean isDrm() {
			// Throws if _bookInfo or its drmType is still null when the engine asks.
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
					// The bytes are decoded with the platform default charset, which is UTF-8 on
					// Android.
					String content = new String(data);
					return content;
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

	List<TocObject> mTocObjects = new ArrayList<TocObject>();



	private BroadcastReceiver mBroadcastReceiver;
	{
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

						// Only SENDMSG and CANCEL are handled; other actions are ignored. The
						// action must be non-null.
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
							// _bookInfo must already be set when a broadcast arrives.
							final String ebookId = _bookInfo.ebookId;
							final String ebookSeq = _bookInfo.ebookSeq;
							final String storeId = _bookInfo.storeId;
							final String annotationId = intent.getStringExtra("annotationId");
							String annotationType = intent.getStringExtra("annotationType");
							final String startXPath = intent.getStringExtra("startXPath");
							final String endXPath = intent.getStringExtra("endXPath");
							int startXPathOffset = 0;
							int endXPathOffset = 0;
							// Integer.parseInt(null) throws NumberFormatException, so a missing or
							// non-numeric offset extra leaves the offset at 0.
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

							// "1" recolors an existing annotation. Any other value, including a
							// missing extra (defaulted to "0" above), creates a new one.
							if(Channge_Color.equals("1")){

								// The result is used at once, so annotationId must name an
								// annotation already in the database.
								tempBook=getDBHelper().selectBookAnnotation(annotationId);
								tempBook.backColor=color_y;

								tempBook.statusCd=status;

								// The stored status ends up "C" only when the incoming Status
								// extra is "C"; any other value, null included, is saved as "U".
								if("C".equals(tempBook.statusCd)){
									tempBook.statusCd="C";
								}else{
									tempBook.statusCd="U";
								}

								// Gives a 24-hour, 19-character timestamp in the form yyyy-MM-dd
								// HH:mm:ss.
								SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

								Date date = new Date(System.currentTimeMillis());

								tempBook.lastUpdateDate=format1.format(date);
								// Remembers the chosen color in the "pref" store; every branch
								// that applies a color writes this same entry.
								JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("", color_y);
								// The database row is updated before the view is recolored, so the
								// stored color and the view agree once both calls return.
								getDBHelper().updateBookAnnotation(tempBook);
								mEpubView.ChangeAnnotationColor(annotationId, color_y);

							}else{
								Log.d(Tag, "------------mBroadcastReceiver-----------");
								Log.d(Tag, "color_y : " + color_y);
								Log.d(Tag, "------------mBroadcastReceiver-----------");
								// annotationType must be present: "2" creates a highlight, "3" a
								// memo, and any other value does nothing.
								if (annotationType.equals("2")) {
									JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setString("", color_y);
									mEpubView
											.CreateAnnotation("1", BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT,
													spineId, textStart,
													textEnd, startXPath,
													startXPathOffset, endXPath, endXPathOffset, color_y, strkey, "");
								} else if (annotationType.equals("3")) {
									// When a memo is pending, the selection is handed to the memo
									// editor through preferences instead of being created here.
									// The flag is cleared so the next broadcast takes the direct
									// path.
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
										// Concatenating with "" turns a null extra into the text
										// "null" rather than a missing key.
										mEdit1.putString("startXPath", startXPath + "");
										mEdit1.putString("startXPathOffset", startXPathOffset + "");
										mEdit1.putString("endXPath", endXPath + "");
										mEdit1.putString("endXPathOffset", endXPathOffset + "");
										// commit() writes synchronously, so the values are stored
										// before the editor fragment below is created.
										mEdit1.commit();
										_isMemoCreated = false;
										// The editor reads the values committed above.
										CremaEPUBEditMemoFragment fragment = new CremaEPUBEditMemoFragment();
										// Tablets show the editor in the arrow popup; phones push
										// it as a full modal.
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

}

package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbevia.UnDrmHelper;
import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.lanbevia.runaengine.epubviewer.BDBePubPosition;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.lanbevia.runaengine.epubviewer.BDBePubViewConfig;
import com.lanbevia.runaengine.epubviewer.BDBePubViewGlobalConfig;
import com.lanbevia.runaengine.epubviewer.BDBePubViewTheme;
import com.lanbevia.runaengine.epubviewer.BDBePubViewThemeItem;
import com.lanbevia.runaengine.epubviewer.IBDBePubDrmHelper;
import com.lanbevia.runaengine.epubviewer.PAGE_ANIMATION_EFFECT;
import com.lanbevia.runaengine.epubviewer.PARAGRAPH_ALIGN_MODE;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.manager.DrmManager;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;
import java.util.ArrayList;

public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener, OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener, BaseActivity.onKeyPressedListener, JHHttpConnection.IConnListener {

	/**
	 * Public static fields are shared by all instances and reachable from other classes, so
	 * opening another viewer replaces them.
	 */
	public static BDBePubView mEpubView;
	public static BDBePubViewConfig mConfig;
	public static BookInfo _bookInfo;
	private static View _layoutMenu;

	LinearLayout mBottomMenuPageArea;
	View _buttonStyleSetting;

	private View buttonFixScreen;
	private View ivMenuUnlock;
	private BDBePubPosition mBdBePubPosition;
	private MyIBDBePubViewListenerWrapper mEpubViewListener;
	private Button mTTSButton;
	/**
	 * Tells page-change handling that the UI needs a refresh after a seek-bar jump.
	 */
	public boolean mIsNeedRefreshOnPageChangedUI=false;

	private String ContentId ;
	private String BookPath ;
	private BDBePubViewGlobalConfig mGlobalConfig;

	public LinearLayout topContainer;
	public RelativeLayout bottomContainer;
	private RelativeLayout loadingContainer;

	private SeekBar sbNavigator;
	private UnDrmHelper drmHelper;
	private BDBePubViewTheme viewerTheme;

	ImageButton _screenBookmark;
	TextView _textCurrentPage;
	TextView _textTotalPage;
	TextView _text_space_page;
	TextView mBookTitle;
	TextView mTocTitle;

	TextView mBookAuthor;

	Button _buttonscraplist;
	View _buttonsearch;
	Button _buttonsetting;
	Button _buttonbookmark;
	Button _buttonViewerLock;

	View mBttomSinglePageNo;
	TextView mBottomCurrentPageNo;
	TextView mBottomCurrentNo;
	TextView mBottomCurrentTotalNo;

	TextView mBottomBookTitle;
	TextView mBottomTocTitle;

	Button _buttonUndo;
	Button _buttonRedo;
	int _undoPage;
	int _redoPage;
	/**
	 * Last page number, used to trim the final spread label to a single page in dual-page mode.
	 */
	int total;

	boolean _isDualPage;

	private ArrayList<BDBePubAnnotationItem> mAnnotationList;
	private IBDBePubDrmHelper mDrmHelper;

	private void initControl(View view) {
		// 0. ViewerTheme 셋팅
		BDBePubViewThemeItem themeItemNoTheme = new BDBePubViewThemeItem(
				"noTheme", "", "");
		// The selected theme is named "noTheme" in both configs below, so that name must match the
		// item added here.
		BDBePubViewThemeItem themeItemWhite = new BDBePubViewThemeItem("white","#ffffff","#000000");
		viewerTheme.Add(themeItemWhite);
		viewerTheme.Add(themeItemNoTheme);

		final PAGE_ANIMATION_EFFECT pageEffact;
		// Only a stored value equal to the name of CURL turns on the curl effect; any other stored
		// value falls back to NONE.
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
				(float) 1.920f,
				(float) 1.000f,
				(float) 2.000f,
				(float) 0.000f,
				PARAGRAPH_ALIGN_MODE.NONE_ALIGN,
				(float) 0.00f,
				PAGE_ANIMATION_EFFECT.NONE,
				viewerTheme,
				"noTheme");


		// 3. VieweConfig 초기화 (Global + Override )
		if(Utils.isExpert) {
			// The two branches differ only in font style ("bold" vs "initial") and word spacing
			// (2.0 vs 1.0). The global config always uses NONE for page animation, while the
			// per-book config takes the stored effect.
			mConfig = new BDBePubViewConfig(
					getActivity().getApplicationContext(),
					_bookInfo.storeId,
					ContentId, // Document ID or book ID, it is not defined Please set as an empty string (Mandatory)
					"", // Document fontFamily
					"", // Document justifyOption
					(int) CremaShineEPUBSettingFragments.DEFAULT_FONT_SIZE, // Font Size
					"bold", // Font Style
					(float) 1.920f, // Line Height
					(float) 2.000f, // word Spacing
					(float) 2.000f, // Letter Spacing.
					(float) 0.000f, // Paragraph Spacing
					PARAGRAPH_ALIGN_MODE.NONE_ALIGN, // Text Align
					(float) 0.00f, // First Line Indent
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
					(float) 1.920f, // Line Height
					(float) 1.000f, // word Spacing
					(float) 2.000f, // Letter Spacing.
					(float) 0.000f, // Paragraph Spacing
					PARAGRAPH_ALIGN_MODE.NONE_ALIGN, // Text Align
					(float) 0.00f, // First Line Indent
					pageEffact, // Page Flipping Effects
					viewerTheme,
					"noTheme",
					JHPreferenceManager.getInstance(getActivity(),"pref").getBoolean("KEY_EPUB_COMMON_STYLE", false), // isKeepBookStyle // 전자책 원본 보기를 셋팅
					mGlobalConfig
			);
		}

		// The dimension resource is in pixels and is truncated to int, so 15.6px becomes 15.
		mConfig.setOldFontSize((int) (getResources().getDimension(R.dimen.epub_font_size)));

		//전자책 원본보기 default false -> 기존 설정있어도 default는 false
		mConfig.setKeepBookStyle(false);


		mTTSButton = (Button)view.findViewById(R.id.button_tts);
		if (Utils.isTTSAvailable(_bookInfo.tts)) {
			mTTSButton.setVisibility(View.VISIBLE);
			mTTSButton.setOnClickListener(this);
		} else {
			mTTSButton.setVisibility(View.GONE);
		}

		view.findViewById(R.id.button_bookmark).setOnClickListener(this);

		_screenBookmark = (ImageButton)view.findViewById(R.id.button_screen_bookmark);
		_screenBookmark.setOnClickListener(this);

		_buttonRedo = (Button)view.findViewById(R.id.button_redo);
		_buttonRedo.setOnClickListener(this);
		// A page value of 0 means there is no redo target, so the button starts disabled.
		if (_redoPage == 0)
			_buttonRedo.setEnabled(false);

		_buttonUndo = (Button)view.findViewById(R.id.button_undo);
		_buttonUndo.setOnClickListener(this);
		// Same rule for undo: page 0 means nothing to go back to.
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

		// Kept invisible but still updated by onProgressChanged, so the label text stays current.
		_textCurrentPage.setVisibility(View.INVISIBLE);
		//		EPUB는 현재 사용하지 않습니다.
		_textTotalPage.setVisibility(View.INVISIBLE);
		// Shows the loading text until the book has opened.
		_text_space_page.setText(R.string.loading_ebook);
		sbNavigator = (SeekBar)view.findViewById(R.id.progressbar);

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
						// Progress 0 is sent as page 1, so page numbers passed to GotoPage start
						// at 1. For example, 0 goes to page 1 and 5 goes to page 5.
						if(curProgress==0){
							curProgress=curProgress+1;
						}
						Log.i("EpubViewer", "currentProgress : " + curProgress);
						// Set before GotoPage so that any page-change callback the jump triggers
						// already sees it as true.
						mIsNeedRefreshOnPageChangedUI = true;
						mEpubView.GotoPage(curProgress);

					}
				});

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, int progress,
										  boolean fromUser) {
				if (mEpubView != null) {
					Log.w("EpubViewer", "onProgressChanged : " + progress);
					// Progress 0 leaves the page label and TOC title unchanged.
					if (progress > 0) {
						_textCurrentPage.setText(progress + "");
						String title = getTocTitle(progress);
						mTocTitle.setText(title);

						// In dual-page mode the label shows a spread. Progress 5 gives "4-5",
						// progress 1 gives "1", and with total 120, progress 121 gives "120".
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

		// Stays visible until DRM handling ends. onFail hides it, and this callback's onSuccess
		// does not.
		loadingContainer.setVisibility(View.VISIBLE);
		DrmManager drmManager = new DrmManager();
		drmManager.setCallback(new DrmManager.DrmCallback() {

			@Override
			public void onSuccess(String sExtractPath) {
				// The callback can arrive after the fragment has detached, and the code below
				// needs an activity.
				if (getActivity() == null) {
					return;
				}
				Log.d("EpubViewer","===== sExtractPath :" + _bookInfo.drmType +" = "+sExtractPath );
				// The metrics and px are only logged here. For example, 46dp at density 2.0 gives
				// px 92.
				WindowManager wm = getActivity().getWindowManager();
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,46,getActivity().getResources().getDisplayMetrics());
				Log.i("EpubViewer","===== px : "+px );


				// With no view, onSuccess does nothing and the loading container stays visible.
				if (mEpubView != null) {

					// Zero margins, so pages fill the whole view.
					Rect margin = new Rect(0, 0, 0, 0);
					// epub 여기서 그림
					mEpubViewListener = new MyIBDBePubViewListenerWrapper(
							getActivity());

					// Fills mAnnotationList, which must be ready before it is handed to InitView.
					makeAnnotationList();

					boolean supportTTS = Utils.isTTSAvailable(_bookInfo.tts);

					// 기존EPUB 이거 반드사용해야함
					mEpubView.setEbookDevice(true);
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
					// The field is replaced with a new empty list after the built one has gone to
					// InitView, so later additions through the field do not touch the list given
					// to the engine.
					mAnnotationList = null;
					mAnnotationList = new ArrayList<BDBePubAnnotationItem>();
					// Applied again after InitView with the effect chosen from the preference.
					mEpubView.setPageEffect(pageEffact);
					Log.v("qq'", "qq lastPageSync(Const.KEY_LASTPAGE_SYNC_FIRST);");
				}
			}

			@Override
			public void onFail(String sExtractPath, int errorCode) {
				if (loadingContainer != null) {
					loadingContainer.setVisibility(View.GONE);
				}
				if (getActivity() != null) {
					getActivity().finish();
				}
				// The code is shown in lowercase hex with an "L" suffix. For example, 4096 becomes
				// "1000L" and -1 becomes "ffffffffL".
				String errorCodeStr = Integer.toHexString(errorCode);
				errorCodeStr = errorCodeStr + "L";
				Toast.makeText(
						getActivity(),
						Utils.getUndrmErrormessage(
								getActivity(), errorCodeStr), Toast.LENGTH_LONG)
						.show();
			}
		});
		// Started only after the callback is registered, so no result can arrive before a listener
		// is set.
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
		// 0 hides page number, book title and TOC title; 1 shows only the page number; 2 shows all
		// three. Other values leave the layout's visibility unchanged, and an unset preference
		// reads as 0.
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

}

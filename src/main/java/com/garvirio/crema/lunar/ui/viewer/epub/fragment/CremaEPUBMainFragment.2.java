package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanbevia.UnDrmHelper;
import com.lanbevia.runaengine.epubviewer.BDB_EPUB_POS_TYPE;
import com.lanbevia.runaengine.epubviewer.BDBePubPosition;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.ShareSNSUtil;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.touchevent.TouchAreaHelper;
import com.quavolio.ebook.einkstore.R;

/**
 * EPUB viewer screen. The view, book, pending page jump and menu layout are static, so every
 * instance of this fragment shares them.
 */
public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener,
        OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener,
        BaseActivity.onKeyPressedListener, JHHttpConnection.IConnListener
{
    public static BDBePubView mEpubView;
    /**
     * A page index to jump to on the next onResume. Any negative value means no jump is pending,
     * and onResume resets it to -1 after using it.
     */
    static int _reserveMovePage;
    static boolean _isSearch;
    static public BookInfo _bookInfo;
    private static View _layoutMenu;
    public static boolean isRefeshNoew;

    private ImageView     ivHelper;
    private BDBePubPosition mBdBePubPosition;
    SharedPreferences.Editor mEdit1;
    boolean mIsReadyContents;
    ShareSNSUtil mShareSNSUtil;
    private TouchAreaHelper mTouchAreaHelper;
    SharedPreferences sp;

    private CremaEPUBTTSFragment ttsFragment;

    public boolean mIsNeedRefreshOnPageChangedUI;
    private String ContentId;
    private String BookPath;

    private UnDrmHelper drmHelper;

    View _rootView;
    String lastReadPos;
    String lastReadFile;
    int cur;
    int total;
    OrientationManager _orientationManager;
    Boolean _endOfPageCal;
    int _memoIconSize;
    int _memoIconRightMargin;
    int _leftPage;
    int _rightPage;
    boolean _isDualPage;
    Handler mHandler;
    View CheckRotation;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drmHelper.setContext(getActivity());
        drmHelper.setDownloadPath(Const.getCachePath());
        drmHelper.setBookBasePath(Const.getBookBasePath());
        drmHelper.setDeviceID(DeviceUUID.getDeviceId());

        _orientationManager = new OrientationManager(getActivity(), 3, this);
        _orientationManager.enable();

        sp = getActivity().getSharedPreferences("PrefName", 0);
        mEdit1 = sp.edit();

        _memoIconSize = getDpToPixel(getActivity(), 21);
        _memoIconRightMargin = getDpToPixel(getActivity(), 15);

        // -1 is the default when no brightness was stored. Only a stored value of 0 or more
        // overrides the window brightness.
        float bright = JHPreferenceManager.getInstance(getActivity(), "peub_viewer").getFloat("bright", -1);
        if(bright>=0)
        {
            WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
            layout.screenBrightness = bright;
            getActivity().getWindow().setAttributes(layout);
        }

        // The inflated root is kept and reused. When the fragment's view is created again, the
        // else branch detaches it from its old parent, because a view can have only one parent.
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.epub_viewer_main_fragment, null);

            mEpubView = (BDBePubView) _rootView.findViewById(R.id.epubview);

            // Only the top-to-bottom and bottom-to-top touch layouts turn portrait touch off. LTOR
            // is the default and every other layout keeps it on.
            int nTouchPortrait = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
            if(nTouchPortrait == TouchAreaHelper.TOUCH_AREA.TTOB.ordinal() || nTouchPortrait == TouchAreaHelper.TOUCH_AREA.BTOT.ordinal()) {
                mEpubView.setTouchPortrait(false);
            } else {
                mEpubView.setTouchPortrait(true);
            }

            CheckRotation = _rootView.findViewById(R.id.button_rotate);
            boolean nRotation = JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_ROTATION_EPUB", false);
            CheckRotation.setSelected(nRotation);

            // Book info saved with the instance state wins. The currently selected book is used
            // only when nothing was saved.
            if (savedInstanceState != null && savedInstanceState.getParcelable("bookinfo") != null) {
                _bookInfo = (BookInfo)savedInstanceState.getParcelable("bookinfo");
            } else {
                _bookInfo = CremaBookManager.getInstance().getSelectedBook();
            }

            // Without a book the activity closes, and the early return skips all setup below,
            // including the TTS fragment and the receiver.
            if (_bookInfo == null) {
                getActivity().finish();
                return _rootView;
            }

            if (mShareSNSUtil == null && _bookInfo != null) {
                mShareSNSUtil = new ShareSNSUtil(getActivity(), this, _bookInfo, this);
            }


            iniSettBook();
            ivHelper = (ImageView) _rootView.findViewById(R.id.epub_guide);
            // The guide image only gets its click handler when ShowViewerHelp() is not "N". The
            // click hides the image and stores "Y" under key_first_epub_action.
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

        // A new TTS fragment is created on every onCreateView call, carrying the book's language.
        ttsFragment = new CremaEPUBTTSFragment();
        Bundle args = new Bundle();
        args.putString("key_language", _bookInfo.language);
        ttsFragment.setArguments(args);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavolio.ebook.einkstore.HighlightColor");
        filter.addAction("com.quavolio.ebook.einkstore.CANCEL");
        // Registration errors are ignored, so view creation continues even if the receiver cannot
        // be registered.
        try {
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(filter));
        } catch (Exception e) {
        }

        setTouchAreaHelper();


        ((BaseActivity)getActivity()).addKeyPressedListener(this);

        mEpubView.setUseSelectionContinuously(false);

        return _rootView;
    }

    @Override
    public boolean onMenu() {
        // The menu is shown only when it is GONE. INVISIBLE counts as shown, so the call hides it.
        toggleMenu(_layoutMenu.getVisibility() == View.GONE);
        return true;
    }

    @Override
    public boolean onBack() {
        // Back is consumed only to close an open menu. Otherwise the key listener is removed and
        // false lets the activity handle back.
        if(_layoutMenu.getVisibility() == View.VISIBLE) {
            toggleMenu(false);
            EpdUtil.screenRefreshByPageChanged(getView());
            return true;
        } else {
            ((BaseActivity)getActivity()).removeKeyPressedListener(this);
            return false;
        }
    }

    @Override
    public boolean onNextPage() {
        Log.i("pagetest", "onNextPage", false);
        // Hardware keys are consumed even before the content is ready. An active TTS fragment
        // takes the key instead of the page turn.
        if(mIsReadyContents) {
            if(ttsFragment!=null && !ttsFragment.isDestroy) {
                ttsFragment.ttsNext();
            }
            else if(Utils.isOnyx()) {

                int nBtnPathProperty = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("key_save_btn_direction", 0);

                Log.v("qq","qq btnPath onNextPage:"+nBtnPathProperty);

                // On Onyx, direction 1 sends both page keys backward and 2 sends both forward. Any
                // other value keeps each key's own direction.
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

    @Override
    public boolean onPreviousPage() {

        Log.w("qq", "qq mIsReadyContents  onPreviousPage  :" + mIsReadyContents);
        if(mIsReadyContents) {
            if(ttsFragment!=null && !ttsFragment.isDestroy) {
                ttsFragment.ttsPrev();
            }
            else if(Utils.isOnyx()) {

                // Mirrors onNextPage: 1 pages backward, 2 pages forward, anything else pages
                // backward for this key.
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

    public void setTouchAreaHelper() {
        mTouchAreaHelper = new TouchAreaHelper();
        // Uses the same key_touch_area preference and LTOR default as the portrait check in
        // onCreateView.
        int nTouchArea = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());
        mTouchAreaHelper.setTouchArea(nTouchArea);

        mTouchAreaHelper.setPageHandleListener(new TouchAreaHelper.PageHandleListener() {
            @Override
            public void onClickedPreviousPageArea() {
                // Refreshes only when a previous page exists or paging is still being calculated.
                // For example, cur = 1 with calculation done gives 0 > 0, so there is no refresh.
                if ((cur - 1) > 0 || !_endOfPageCal) {
                    if (Utils.isOnyx() && Utils.isTTSAvailable(_bookInfo.tts)) {
                        mIsNeedRefreshOnPageChangedUI = false;
                        // On Onyx with TTS, the refresh targets the EPUB view and is deferred 10
                        // ms. Otherwise the whole fragment view is refreshed at once.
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
                    boolean isSuccessMove = mEpubView.GotoPreviousPage();
                    // A failed move is reported as the first page only after page calculation has
                    // finished. Before that, the failure is silent.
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
                // For example, cur = 10 and total = 10 gives 11 <= 10, which is false, so the last
                // page skips the refresh unless calculation is still running.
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
                    if (!isSuccessMove && _endOfPageCal) {
                        Log.d("ePUBListener", "OnNextPage : 페이지 이동 안될때 = serialNumber: " + _bookInfo.serialNumber + " /seriesCode:" + _bookInfo.seriesCode);
                        // At the end of the book the alert's button leaves the viewer through
                        // onBackPressed.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the "bookinfo" key that onCreateView checks on restore.
        outState.putSerializable("bookinfo", _bookInfo);
    }

    public void reloadBookmark ()
    {
        reloadBookmarkMap();
        checkBookmark();
    }

    public void iniSettBook()
    {
        // An empty chapter number falls back to spine 0.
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
        // Sync type "1" resumes from the CFI in startPath and "0" from startXPath. Any other type
        // leaves lastReadPos unset.
        if("1".equals(_bookInfo.syncType)) {
            lastReadPos = _bookInfo.startPath;
        } else if("0".equals(_bookInfo.syncType)) {
            lastReadPos = _bookInfo.startXPath;
        }

        try
        {
            if (lastReadFile != null)
            {
                int tempCurFile = Integer.parseInt(lastReadFile);
                // A negative or non-numeric chapter becomes null, which opens the book at spine 0
                // below.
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

        // A startPath that is empty or all digits becomes empty. For example, "123" gives "",
        // while "/4/2" is kept.
        String startPath = _bookInfo.startPath.replaceAll("^[0-9]*$", "").trim();
        if(TextUtils.isEmpty(_bookInfo.syncType)){
            _bookInfo.syncType = "1";
        }
        // Type "0" with no usable startPath starts from the beginning, just like a missing
        // chapter.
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
                // lastReadFile was checked above to be a non-negative integer, so this parse
                // cannot fail.
                mBdBePubPosition.SpineIdx = Integer.parseInt(lastReadFile);

            } else if(_bookInfo.syncType.equals("0")) {

                // 저장된 오프셋이 없으면 처음부터 읽는다.
                if(TextUtils.isEmpty(_bookInfo.startOffset)) {
                    mBdBePubPosition.LastReadPosition = "";
                    mBdBePubPosition.lastReadPosiStringXPath = "";
                    mBdBePubPosition.SpineIdx = 0;
                } else {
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

        // The controls must exist before the sync button lookup below.
        initControl(_rootView);

        if(_rootView.findViewById(R.id.button_sync) != null) {
            _rootView.findViewById(R.id.button_sync).setOnClickListener(this);

            // The sync button is hidden for user-added books.
            if(Utils.isUserBook(_bookInfo.storeId)) {
                _rootView.findViewById(R.id.button_sync).setVisibility(View.GONE);
            }
        }
    }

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

        // One-shot flag. It is cleared before the full refresh is posted 1 s later, so only one
        // resume triggers it.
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

        reloadBookmark();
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

}

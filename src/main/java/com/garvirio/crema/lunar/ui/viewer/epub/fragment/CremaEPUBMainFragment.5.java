package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbevia.UnDrmHelper;
import com.lanbevia.runaengine.epubviewer.BDBePubMenuType;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.ShareSNSUtil;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqTypingErrorReport;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.BitmapUtil;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Main EPUB reader screen: routes menu buttons, handles bookmarks, page jumps, typo reports and
 * sync, and tears down the shared viewer on destroy.
 */
public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener, OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener,
        BaseActivity.onKeyPressedListener, JHHttpConnection.IConnListener {

    View _rootView;
    /**
     * Static, so the book and the viewer below are shared by every instance and by other
     * fragments; onDestroy sets mEpubView back to null.
     */
    public static BookInfo _bookInfo;

    private String BookPath;
    int cur;
	int total;

    public static BDBePubView mEpubView;

    private UnDrmHelper drmHelper;

    SharedPreferences.Editor mEdit1;

    private View ivMenuUnlock;
    Button _buttonViewerLock;
    View _buttonStyleSetting;
    ImageButton _screenBookmark;
    View CheckRotation;

    boolean _isOrientationLandscape;

    private boolean isNeedAlert;

    int checkclk;
    private RelativeLayout loadingContainer;
    AlertDialog pageMoveDialog;

    private CremaEPUBTTSFragment ttsFragment;

    Boolean _endOfPageCal;

    ShareSNSUtil mShareSNSUtil;

    /**
     * Undo and redo targets hold one page each; each button stores the current page as the target
     * of the other button.
     */
    int _undoPage;
    int _redoPage;

    Boolean _useUndo;
    Boolean _useRedo;

    String _popupType;
    String POPUP_SCRAP;
    String POPUP_SEARCH;
    String POPUP_MEMO;

    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_move_bookshelf:
                // 책장가기
                onBackPressed(null);
                break;
            case R.id.button_bookmark:
            case R.id.button_screen_bookmark:
                toggleBookmark();
                break;
            case R.id.ll_page_area:
                if (_endOfPageCal) {
                    showMovePageDialog(getActivity());
                }
                break;
            case R.id.button_screen_lock:
                // 화면 고정
                _buttonViewerLock.setSelected(!_buttonViewerLock.isSelected());

                // The selected state was flipped just above, so selected here means the lock was
                // just turned on. It pins the orientation currently shown; any other orientation
                // value leaves the request unchanged.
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
                // The loading view is shown before the orientation request, which may recreate or
                // relayout the viewer.
                loadingContainer.setVisibility(View.VISIBLE);
                CheckRotation.setSelected(!CheckRotation.isSelected());
                setRotation();

                JHPreferenceManager preferenceManager = JHPreferenceManager.getInstance(getActivity(), "pref");
                // The choice is saved as KEY_ROTATION_EPUB in the "pref" store.
                preferenceManager.setBoolean("KEY_ROTATION_EPUB", CheckRotation.isSelected());
                break;
            case R.id.button_sync:
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetNotUseError(com.radaee.viewlib.R.string.need_check_network);
                    return;
                }

                // isNeedAlert is set before the sync starts, so the sync callback can tell this
                // run was started by the user.
                showLoadingDialog();
                isNeedAlert = true;
                syncBookData(this);

                break;
            case R.id.button_undo:
                checkclk = 1;
                _useUndo = true;
                // Going back: the current page becomes the redo target before the jump.
                _redoPage = cur;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEpubView.GotoPage(_undoPage);
                    }
                });
                break;
            case R.id.button_redo:
                checkclk = 1;
                _useRedo = true;
                // Going forward: the current page becomes the undo target before the jump.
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

                // The plain settings screen opens only when the style-setting button exists and is
                // visible; otherwise the other settings fragment opens.
                if (_buttonStyleSetting == null || _buttonStyleSetting.getVisibility() != View.VISIBLE)
                {
                    pushModalFragment(R.id.fragment_container, new CremaShineEPUBSettingFragments());
                }
                else
                {
                    pushModalFragment(R.id.fragment_container, new CremaEPUBSettingFragment());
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
     * Selected means landscape. Devices where Utils.isGrande is set get reverse landscape instead;
     * unselected always forces portrait.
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

    public void showMovePageDialog(Context context) {

        final LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        final CremaAlertBuilder builder = new CremaAlertBuilder(context);
        builder.setTitle(R.string.move);

        View movePageView = mLayoutInflater.inflate(R.layout.popup_input_layout, null);

        ((TextView) movePageView.findViewById(R.id.text_comment)).setText(R.string.jump_page);

        final EditText _editText = (EditText) movePageView.findViewById(R.id.et_content);
        _editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The hint shows the valid 1-based range, so total must already be known; callers open
        // this only once _endOfPageCal is true.
        _editText.setHint("1~" + total);
        _editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Reads the pageMoveDialog field when the key is pressed. The field is
                    // assigned further down, before the dialog is shown.
                    pageMoveDialog.dismiss();

                    editorMovePage(_editText.getText().toString());
                }
                // Returning true for every action keeps the keyboard from also acting on the key.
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
     * The parameter hides the current-page field of the same name. Spaces are removed first, so "1
     * 2" jumps to page 12. Pages outside 1..total are ignored with no message. Null or non-numeric
     * text shows the number-format toast.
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

    HashMap<String, BookAnnotation> _bookmarkMap;

    /**
     * Rebuilds the page-to-bookmark index from the database. Keys go through parseInt so they
     * match Integer.toString(cur): "007" is stored as "7". An empty pageNo is filed under page 0.
     * When two bookmarks share a page, the later one in the list replaces the earlier.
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

    public void toggleBookmark() {
        // The map is reloaded first, so the database decides whether this page already has a
        // bookmark.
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
            // The database row is removed here. The viewer copy is removed on the UI thread using
            // the same annotationId.
            getDBHelper().deleteBookAnnotation(_bookInfo.ebookId, bookAnnotation.annotationId);
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    _screenBookmark.setSelected(false);
                    mEpubView.DeleteBookmark(bookAnnotation.annotationId);
                }
            });
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The edit time is updated for both adding and removing.
        _bookInfo.editAnnotationDate = sdf.format(new Date(System.currentTimeMillis()));
        // 데이터 업데이트
        getDBHelper().updateBookInfo(
                _bookInfo.storeId, _bookInfo.userNo, _bookInfo.ebookCode,
                _bookInfo.productCode, "editAnnotationDate", _bookInfo.editAnnotationDate);
        reloadBookmark();
    }

    /**
     * Uses the map from the last reload; it does not query the database.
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
     * width and height are in dp and are converted to pixels before the thumb image is scaled.
     */
    public void seekBarThumbChange(SeekBar seekBar, int newthump, float width, float height) {
        int w = (int) DPIUtil.getInstance().dp2px(width);
        int h = (int) DPIUtil.getInstance().dp2px(height);
        Bitmap bitmap = BitmapUtil.loadResizeBitmap(getResources(),
                newthump, w, h);
        Drawable thumb = new BitmapDrawable(getResources(), bitmap);
        seekBar.setThumb(thumb);
    }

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
        
        // Window features must be requested before setContentView.
        repotTyppingErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        if(!Utils.isCustomLargeModel()) {
            repotTyppingErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        repotTyppingErrorDialog.setContentView(report_typping_error_view);
        repotTyppingErrorDialog.setCancelable(true);

        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    // In landscape the Done key does not send. It closes the dialog and opens it
                    // again, carrying the typed memo over.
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

    public void reportTyppingError(String selectedText, String selectedContext, String chapterName, String memo) {
        if (!NetworkUtil.isNetworkStat(getActivity())) {
            showNetworkDialog(getActivity());
            return;
        }

        ReqTypingErrorReport request = new ReqTypingErrorReport();
        String titie = "오탈자 신고 : " + _bookInfo.title + "(" + _bookInfo.publishingName + ")";
        // The arguments are passed in this order to fill the typing_error_desc format; the read
        // percent already has "%" added.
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

        // The reply comes back through the IConnListener callbacks under
        // "KEY_REPORT_TYPPING_ERROR".
        CremaRequest.send(getActivity(), this, Const.TYPING_ERROR_URL, request, "KEY_REPORT_TYPPING_ERROR",
                new CremaDataSet(ReqTypingErrorReport.class));
    }

    public void ViewMemoMenu(String readPos, final BookAnnotation a, final BDBePubMenuType mType) {
        // The status code comes from the stored annotation, so a matching row must exist for
        // a.annotationId.
        BookAnnotation  annotation = getDBHelper().selectBookAnnotation(a.annotationId);
        mEdit1.putString("menuType", mType + "");
        mEdit1.putString("ebookId", _bookInfo.ebookId);
        // The "annotationId" key holds readPos, not the annotation's own id.
        mEdit1.putString("annotationId", readPos);
        mEdit1.putString("Status", annotation.statusCd);
        // commit writes synchronously, so the memo fragment created below can read these values at
        // once.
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
     * The position fields change only while the viewer has a last-read position; otherwise the
     * earlier values are kept. The sync status, sync type and finish time are always set before
     * the row is saved.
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

    @Override
    public void onDestroy() {
        Log.v("qq", "qq restartCheck onDestroy CremaEPUBMainFragment");
        Log.d("redpig", "===== onDestroy");

        if (mEpubView != null) {
            try {
                // onDestroy runs on the UI thread, so runOnUiThread runs this at once. The viewer
                // is saved, released and nulled before the code below runs.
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

                        // drmType "1" books are closed through the DRM helper. Types "2" and "3"
                        // were extracted to disk, so that folder is deleted.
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

                    // unregisterReceiver throws if the receiver was never registered; that case is
                    // ignored.
                    try {
                        getActivity().unregisterReceiver(mBroadcastReceiver);
                    } catch (Exception e) {
                    }

                    // The reader may have locked the orientation, so portrait is restored for the
                    // screens that follow.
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
     * off.
     */
    private void syncBookData(CremaBookSyncManager.CremaSyncListener cremaSyncListener) {

        if (NetworkUtil.isNetworkStat(getActivity())) {

            if (isUserOrFreeBook(_bookInfo)) //개인 콘텐츠는 패스
                return;

            if (!SettingFragment.useAutoSync(getActivity())) { //자동 동기화 설정값 체크
                return;
            }

            CremaBookSyncManager cremaBookSyncManager = new CremaBookSyncManager();
            cremaBookSyncManager.setContxt(getActivity());
            cremaBookSyncManager.setDBHelper(getDBHelper());
            cremaBookSyncManager.setsyncdBookInfo(_bookInfo);
            cremaBookSyncManager.setBookSyncListener(cremaSyncListener);
            cremaBookSyncManager.syncAll("KEY_SYNC_ALL");
        }
    }
}

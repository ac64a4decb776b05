package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.lanbevia.runaengine.epubviewer.BDBePubMenuType;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.ShareSNSUtil;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;
import java.util.UUID;

public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener,
    OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener,
    BaseActivity.onKeyPressedListener, JHHttpConnection.IConnListener {

    private SeekBar sbNavigator;
    private RelativeLayout loadingContainer;


    boolean mIsReadyContents;
    public static BDBePubView mEpubView;

    public static BookInfo _bookInfo;


    TextView mBookTitle;
    TextView mTocTitle;
    public boolean mIsNeedRefreshOnPageChangedUI;

    private CremaEPUBTTSFragment ttsFragment;


    /**
     * A pending jump target shared across instances. OnReadyContentOnUI consumes it once the
     * content is ready and then resets it to null.
     */
    private static BookAnnotation mTempBookAnnotation3G;


    /**
     * cur and total hold the last page position accepted by OnPageChangedOnUI. Pages below 1 are
     * stored as 1.
     */
    int cur;
    int total;
    int checkclk;


    Boolean _endOfPageCal;
    Boolean _isMemoCreated;

    Button _buttonUndo;
    Button _buttonRedo;

    TextView _textCurrentPage;
    TextView _textTotalPage;
    TextView mBottomTocTitle;
    TextView mBottomCurrentPageNo;
    TextView mBottomCurrentTotalNo;

    /**
     * Page history for undo and redo. A value of 0 in _undoPage or _redoPage means there is no
     * target.
     */
    int _undoPage;
    int _redoPage;
    int _prePage;
    Boolean _useUndo;
    Boolean _useRedo;

    boolean _isDualPage;

    Handler mHandler;


    SharedPreferences.Editor mEdit1;
    ShareSNSUtil mShareSNSUtil;


    /**
     * Relays engine events to the viewer UI. Every handler reads the static _bookInfo, so it must
     * be set before any event arrives.
     */
    class MyIBDBePubViewListenerWrapper extends IBDBePubViewListenerWrapper {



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

            // All selection data is staged in the editor for every menu type. Only the highlight
            // and memo branches commit it in this method.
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
            // A new id is created for every selection, even when the selection ends up saved under
            // a previous annotation id.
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

                    String prev_annotationId = JHPreferenceManager
                            .getInstance(getActivity(),
                                    "pref").getString(
                                    "");

                    // With no previous annotation id, the staged data is committed as type "2" and
                    // the colour popup finishes the save. Otherwise the highlight is saved at
                    // once, using the previous id in several fields.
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
                    // Set before the branch, so it is true even when the memo is saved directly
                    // without the popup.
                    _isMemoCreated = true;
                    String prev_annotationId = JHPreferenceManager.getInstance(getActivity(), "pref").getString("");
                    // Same flow as the highlight branch, but with annotation type "3".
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
                // Selections of one character or none are rejected before any cleanup.
                if (text.length() > 1) {
                    // Strips digits, whitespace and punctuation, so "apple." becomes "apple" and
                    // "42, " becomes empty, which triggers the alert. Without the
                    // UNICODE_CHARACTER_CLASS flag, Java's \p{Punct} and \p{Space} match only
                    // ASCII characters, so other punctuation is kept.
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
                    // For the store code at index 5, the text is published directly. Other stores
                    // go through requestPublishingSNS with the book info.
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
                if (Utils.isTTSAvailable(_bookInfo.tts)) {
                    final String fSpineId = spineId + "";
                    // The callback captures this selection, so TTS starts from it whenever the TTS
                    // fragment calls start.
                    ttsFragment.setStartTTS(new CremaEPUBTTSFragment.IStartTTS() {
                        @Override
                        public void start(String TTSOption) {
                            mEpubView.StartTTSWithSelection(fSpineId, start, end, text, left,
                                    top, width, height, TTSOption);
                        }
                    });
                    // The fragment is pushed only when isDestroy is set. Otherwise only the start
                    // callback is replaced on the fragment already shown.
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
                mIsReadyContents = isReady;
                Log.w("ePUBListener", "OnReadyContent : " + isReady + ", " + message);
                setTocArray();
                mBookTitle.setVisibility(View.VISIBLE);
                mTocTitle.setVisibility(View.VISIBLE);

                // The jump and the hiding of the loading overlay wait 500 ms. The pending
                // annotation is cleared after one use, so a later ready event does not jump again.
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
            // Cleared here and set again by OnReadyContentOnUI, so it is false while the overlay
            // is shown for a new load.
            mIsReadyContents = false;
            Log.w("ePUBListener", "OnPrepareContent : " + _bookInfo.theme);

            String theme = _bookInfo.theme;
            // Only themes "0" to "3" set a background. Any other value leaves the overlay's
            // previous background in place.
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

        @Override
        public void OnPageChangedOnUI(final int page, final int total) {
            Log.w("ePUBListener", "OnPageChanged : " + page + "/" + total);

            // A negative page is shown and stored as page 1. totalPageCount and totalCur both hold
            // this clamped current page, not a page total.
            int totalPageCount = page;
            if (page < 0)
                totalPageCount = 1;

            int totalCur = totalPageCount;

            // Computed before cur is overwritten below, so it compares against the page shown
            // before this callback; moving it after the update would make it always false.
            boolean isChangedPage = (CremaEPUBMainFragment.this.cur == page) ? false : true;

            // OnPrepareContentOnUI sets this flag, so only the first page change after content is
            // prepared triggers the full e-paper refresh.
            if (mIsNeedRefreshOnPageChangedUI) {
                mIsNeedRefreshOnPageChangedUI = false;
                EpdUtil.screenRefreshByPageChanged(getView());
            }

            if (mEpubView != null) {
                _endOfPageCal = true;

                _isDualPage = false;
                // totalCur is never below 1, so a total of 0 fails this check and the division
                // below can never divide by zero. Out-of-range pages leave cur, total and the read
                // percent unchanged.
                if (totalCur <= total) {

                    CremaEPUBMainFragment.this.cur = (page < 0) ? 1 : page;

                    CremaEPUBMainFragment.this.total = total;

                    // Rounds up, so any progress shows as at least 1 percent. For page 3 of 7, 3 /
                    // 7 * 100 is about 42.86, which is stored as "43".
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
                    // Uses cur rather than totalCur. The two differ only when the page was out of
                    // range and cur kept its old value.
                    sbNavigator.setProgress(cur);
                }

                // Track page history for the undo / redo buttons
                if (_prePage != totalCur) {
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
                        // Below 1 means no page has been recorded yet, so the first page change
                        // only sets the baseline and enables neither button.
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

                // Reset on every page change that reaches this point.
                checkclk = 0;

                // Receives cur rather than totalCur, so an out-of-range page reports the last
                // accepted page.
                setTTS_CurrentPage(cur, CremaEPUBMainFragment.this.total);
            }


            checkBookmark();

            // Runs even when mEpubView is null, after the bookmark check.
            SavePageState();

            // The idle broadcast goes out only on this device flag and only when the page number
            // actually changed, two seconds after the change.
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


    }



}

/*
 * Serves as the base fragment for library, store and viewer screens. It uses the host activity as
 * context from onCreate, listens for storage, side-key and screen broadcasts while resumed, and
 * shares helpers for dialogs, popups, opening, deleting and downloading books. Requests go out
 * through CremaRequest with this fragment as listener. Replies return to connectionSuccess or
 * connectionFailed, routed by the identifier string they were sent with. requestBookClubUserInfo
 * stores membership state. getEbookFlatRateList rebuilds book-club purchase rows, then calls
 * extendRentDateBookClubList, whose license renewals are counted down in updateCount. Subclasses
 * react to device events by overriding empty hook methods.
 */
package com.garvirio.crema.lunar.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbevia.UnDrmAuthHelper;
import com.lanbevia.runaengine.common.BDBUtil;
import com.google.gson.Gson;
import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqBookClubList;
import com.garvirio.crema.lunar.sync.connection.request.ReqEbookBookClubUserInfo;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetDRMLicense;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetEbookFlatRateList;
import com.garvirio.crema.lunar.sync.connection.request.ReqSetFlatRateEbookSelect;
import com.garvirio.crema.lunar.sync.connection.response.ResBookClubList;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookBookClubUserInfo;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.lunar.sync.connection.response.ResLicenseDRM;
import com.garvirio.crema.lunar.ui.fragment.BookClubListFragment;
import com.garvirio.crema.lunar.ui.fragment.BookShelfFragment;
import com.garvirio.crema.lunar.ui.fragment.BookShelfListFragment;
import com.garvirio.crema.lunar.ui.fragment.PurchaseListBookInfoFragment;
import com.garvirio.crema.lunar.ui.fragment.SetBookShelfFragment;
import com.garvirio.crema.lunar.ui.fragment.dialog.DialogBookClubLoading;
import com.garvirio.crema.lunar.ui.fragment.interfaces.PasswordCheckResult;
import com.garvirio.crema.lunar.ui.fragment.mypage.ReadStateFragment;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFEduFragment;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.utilPdfThumNail;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.common.StorageUtil;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.EbookCategory;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.ui.view.LoadingDialog;
import com.garvirio.crema.module.ui.view.activity.BaseFragment;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.control.PurchaseInfoSync;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class CremaFragment extends BaseFragment implements JHHttpConnection.IConnListener {

    /**
     * Identifier strings are passed with each CremaRequest.send and handed back to
     * connectionSuccess and connectionFailed. Those compare them with equals to decide how to
     * parse and apply the reply, so each new request type needs its own distinct string.
     */
    public static final String IDENTIFIER_LOGIN = "IDENTIFIER_LOGIN";
    public static final String IDENTIFIER_DEVICE_AUTH = "IDENTIFIER_DEVICE_AUTH";
    public static final String IDENTIFIER_SYNC = "IDENTIFIER_SYNC";
    public static final String IDENTIFIER_GETDATA = "IDENTIFIER_GETDATA";
    public static final String IDENTIFIER_BOOK_CLUB_LIST = "IDENTIFIER_BOOK_CLUB_LIST";
    public static final String IDENTIFIER_GET_EBOOK_FLAT_RATE_LIST = "IDENTIFIER_GET_EBOOK_FLAT_RATE_LIST";
    public static final String IDENTIFIER_SET_SET_FLAT_RATE_EBOOK_SELECT = "IDENTIFIER_SET_SET_FLAT_RATE_EBOOK_SELECT";
    public static final String IDENTIFIER_GET_BOOK_CLUB_USER_INFO = "IDENTIFIER_GET_BOOK_CLUB_USER_INFO";
    public static final String IDENTIFIER_GET_BOOK_CLUB_USER_INFO_WITH_SYNC = "IDENTIFIER_GET_BOOK_CLUB_USER_INFO_WITH_SYNC";

    public static final String IDENTIFIER_GET_BESTSELLER_LIST = "IDENTIFIER_GET_BESTSELLER_LIST";
    protected final String IDENTIFIER_DEVICECHECK = "IDENTIFIER_DEVICECHECK";
    protected final String IDENTIFIER_DEVICECHECK_PARTIAL = "IDENTIFIER_DEVICECHECK_PARTIAL";

    /**
     * Private tags for the two DRM license flows: the single-book renewal counted by updateCount,
     * and the bulk renewal counted by the bookClubLicenseRefresh counters. Each has its own branch
     * in the response handlers.
     */
    private static final String IDENTIFIER_LICENSE_UPDATE = "IDENTIFIER_LICENSE_UPDATE";
    private static final String IDENTIFIER_LICENSE_UPDATE_ALL = "IDENTIFIER_LICENSE_UPDATE_ALL";


    /**
     * Name of the preference store read and written through JHPreferenceManager everywhere in this
     * class, for example key_save_path, bookshelfId and the flat-rate sync date.
     */
    public static final String KEY_PREFERENCE = "pref";
    public static final String KEY_PARENT_BOOK_KEY = "KEY_PARENT_BOOK_KEY";
    /**
     * Host activity, assigned in onCreate. Until then it is null, so the null-guarded helpers
     * (loading dialogs, notifications, alerts) do nothing and the unguarded ones must not be
     * called.
     */
    protected Context context;

    protected AudioManager audioManager;

    protected FragmentActivity mBaseActivity;

    /**
     * Single receiver instance shared by all three filters. Non-null means it is registered, which
     * keeps onResume from registering twice and lets unRegisterReceiver act only once.
     */
    private sdCardRecevier mSdcardR;

    /**
     * Last value carried by a side-key value broadcast. It stays 0 until one arrives and is then
     * passed to changeSideKeyVal.
     */
    public int mSidekeyVal = 0;


    protected CommonLogic cLogic;

    /**
     * Shelf search text and sort value set from outside. addDownloadBook passes them to onDelete
     * as the title filter and sort value when replacing a book, so they stay null unless a caller
     * sets them.
     */
    public String searchTextFromBookShelf;
    public String _bookInfoSordIdFromBookShelf;

    private LoadingDialog loadingDialog;

    /**
     * Overloads that take a loading image or a context ignore those arguments and show the same
     * host-activity dialog.
     */
    public void showLoadingDialog(int loadingImage, Context context) {
        showLoadingDialog();
    }

    /**
     * Delegates to the host activity's own loading dialog, posted to the UI thread so background
     * code such as extendRentDateBookClubList can call it. The host must be a BaseFragmentActivity
     * or a CremaActivity, since any other host fails the cast. With a null context nothing
     * happens.
     */
    public void showLoadingDialog() {
        Log.i("storetest", "showLoadingDialog = " + getClass().getSimpleName(), true);
        if (context != null)
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (context instanceof BaseFragmentActivity)
                        ((BaseFragmentActivity) context).showLoadingDialog();
                    else
                        ((CremaActivity) context).showLoadingDialog();

                }
            });

    }

    public void showLoadingDialog(int loadingImage) {
        showLoadingDialog();
    }

    /**
     * Mirrors showLoadingDialog: it runs on the UI thread and asks the same host activity to
     * dismiss. Show and dismiss calls made from different threads therefore stay ordered on the UI
     * queue.
     */
    public void dismissLoadingDialog() {
        Log.i("storetest", "dismissLoadingDialog = " + getClass().getSimpleName(), true);
        if (context != null)
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (context instanceof BaseFragmentActivity)
                        ((BaseFragmentActivity) context).dismissLoadingDialog();
                    else
                        ((CremaActivity) context).dismissLoadingDialog();

                }
            });

    }

    // DB 헬퍼
    public static DBHelper getDBHelper(Context context) {
        return DBHelper.getInstance(context);
    }

    /**
     * Uses the context set in onCreate, so it must not be called before onCreate.
     */
    public DBHelper getDBHelper() {
        return DBHelper.getInstance(context);
    }

    /**
     * Every instance starts with an empty arguments bundle, so getArguments() is never null and
     * callers can add values before the fragment is added. setArguments is only accepted before
     * the fragment is attached.
     */
    public CremaFragment() {
        setArguments(new Bundle());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a FragmentActivity for support fragment transactions; the cast fails if the host
        // is a plain Activity.
        mBaseActivity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cLogic = new CommonLogic(getActivity());

        // Assigned before the AudioManager lookup below uses it; from here on every helper relies
        // on it.
        context = getActivity();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called from both onDestroy and onDetach. The second call does nothing because
        // unRegisterReceiver clears mSdcardR after unregistering.
        unRegisterReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unRegisterReceiver();
    }

    /**
     * One unregister call removes the receiver from all three filters it was registered with. Any
     * exception, such as the platform's error for a receiver not registered with this context, is
     * only printed.
     */
    private void unRegisterReceiver() {
        try {
            if (mSdcardR != null) {
                context.unregisterReceiver(mSdcardR);
                mSdcardR = null;
                Log.i(">>>>", "unregisterReceiver(mSdcardR);");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Only the first resume after creation or after unregistering builds and registers the
            // receiver; later resumes reuse the existing registration.
            if (mSdcardR == null) {
                IntentFilter filter = new IntentFilter();
                // The media filter requires a file data scheme because media intents carry the
                // mount path as a file URI. The side-key and screen intents carry no data, so they
                // need separate filters without a scheme or they would never match.
                filter.addDataScheme("file");
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_REMOVED);
                filter.addAction(Intent.ACTION_MEDIA_EJECT);
                filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
                filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
                mSdcardR = new sdCardRecevier();
                IntentFilter sideKeyFilter = new IntentFilter();
                sideKeyFilter.addAction("com.sylelix.setting.SIDE_KEY_VALUE");

                IntentFilter screenFilter = new IntentFilter();
                screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
                screenFilter.addAction(Intent.ACTION_SCREEN_ON);

                context.registerReceiver(mSdcardR, filter);
                context.registerReceiver(mSdcardR, sideKeyFilter);
                context.registerReceiver(mSdcardR, screenFilter);
            }
        } catch (Exception e) {

        }

        // Sent on every resume, after registration, so a reply with the side-key value action, if
        // one is broadcast, reaches the receiver above.
        context.sendBroadcast(new Intent("com.sylelix.setting.SIDE_KEY"));
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * Shares the single Gson instance exposed by CremaActivity instead of building one per
     * fragment.
     */
    public static Gson getGson() {
        return CremaActivity.getGson();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Runs on the main thread for each matching broadcast and dispatches by action to the
     * overridable hooks. It reads key_save_path fresh each time, so a settings change applies to
     * the next event.
     */
    public class sdCardRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int SaveUtil = JHPreferenceManager.getInstance(context, KEY_PREFERENCE).getInt("key_save_path");

            if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED) || intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                // With save-path setting 2, an unmount goes to checkUnMountSdcard; any other
                // setting goes to changeSdcardState with the action string.
                if (SaveUtil == 2) {
                    checkUnMountSdcard();
                } else {
                    changeSdcardState(intent.getAction());
                }

            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {

            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {

                // After a media scan, the activity re-initialises its storage paths and a visible
                // shelf is reloaded by calling its onResume directly. If the host is not a
                // CremaActivity, the ClassCastException is swallowed and nothing is refreshed.
                if (getActivity() != null) {
                    try {
                        CremaActivity sActivity = (CremaActivity) getActivity();
                        if (sActivity != null) {

                            sActivity.initPath();

                            android.support.v4.app.Fragment myFragment = getActivity().getSupportFragmentManager().findFragmentByTag("BookShelfFragment");
                            if (myFragment != null) {
                                BookShelfFragment bookShelfFragment = (BookShelfFragment) myFragment;
                                if (bookShelfFragment != null && bookShelfFragment.isVisible()) {
                                    bookShelfFragment.onResume();
                                }

                            }

                        }
                    } catch (ClassCastException e) {

                    }

                }
            } else if (intent.getAction().equals("com.sylelix.setting.SIDE_KEY_VALUE")) {

                // A broadcast without the value extra yields 0.
                mSidekeyVal = intent.getIntExtra("value", 0);
                changeSideKeyVal(mSidekeyVal);
                Log.e(">>>>", "mSideKeyVal = " + mSidekeyVal);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Only screen-off reaches a hook; mount, scan-start and screen-on actions are
                // received but ignored.
                changeScreenOff();
            }
        }
    }

    /**
     * Two-stage callback used by the page-end and page-previous flows. The fragment passes in an
     * inner listener whose onPostClick performs the navigation, and the outer listener chooses
     * whether and when to call it. The implementations here do not read the argument.
     */
    public interface DialogCallbackListener {
        void onPostClick(DialogCallbackListener listener);
    }

    /**
     * Empty hooks called from sdCardRecevier; subclasses override them to respond to screen off,
     * side-key values, unmounts and storage changes.
     */
    public void changeScreenOff() {

    }

    public void changeSideKeyVal(int keyVal) {

    }

    public void changeSdcardState(String action) {

    }

    public void checkUnMountSdcard() {

    }

    /**
     * Hides the soft keyboard using the given field's window token, or the focused view's token
     * when edit is null; with no focused view nothing is hidden. When refresh is true, the
     * fragment's view is redrawn through EpdUtil after hiding.
     */
    protected void hideKeyboard(EditText edit, boolean refresh) {

        if (getActivity() == null) {
            return;
        }

        if (edit != null && getActivity() != null) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

        } else {
            if (getActivity().getCurrentFocus() != null) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }

        if (refresh) {
            EpdUtil.ScreenRefreshNow(getView());
        }
    }

    /**
     * Focus is requested first because showSoftInput only opens the keyboard for a focused view.
     * edit must be non-null and the fragment attached.
     */
    protected void showKeyboard(EditText edit) {
        edit.requestFocus();
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(edit, 0);
    }

    /**
     * Returns the y position of the content frame in window coordinates, so screen positions can
     * be turned into content positions. Example: content starting 50 px down the window returns
     * 50.
     */
    public int topOffset() {
        View content = getActivity().findViewById(android.R.id.content);
        int[] t = new int[2];
        content.getLocationInWindow(t);
        return t[1];
    }

    /**
     * Places a popup under v, centred on v horizontally and shifted to stay inside the fragment's
     * width. The arrow is moved the opposite way so it still points at v, and the height is cut to
     * fit below. With v null, the popup is centred on the display and the arrow is hidden.
     */
    protected void showArrowPopup(View v, int width, int height) {
        View popup = getActivity().getLayoutInflater().inflate(R.layout.pad_arrow_popup, null);

        int[] pos = new int[2];
        if (v != null) {
            v.getLocationOnScreen(pos);

            View arrow = popup.findViewById(R.id.view_arrow);

            int top = topOffset();
            int pivotX = pos[0] + v.getWidth() / 2;

            int frameWidth = getView().getWidth();
            int frameHeight = getView().getHeight();

            int arrowSize = (int) DPIUtil.getInstance().dp2px(10);
            // oldX is where a centred popup would start; shift starts equal to it and becomes the
            // overflow to correct.
            float oldX = pivotX - width / 2;
            // 팝업이 화면 밖으로 나가는 만큼 이동시키고, 화살표는 반대로 옮긴다
            int shift = pivotX - width / 2;
            float y = pos[1] + v.getHeight() - (top + arrowSize);

            // Example with frame width 1000 and popup width 400. Pivot 900 overflows right by 100,
            // so shift is 100 and x is 700 - 100 = 600. Pivot 100 leaves shift at -100 (left
            // overflow), giving x = 0. Pivot 500 fits, so shift is 0.
            if (pivotX + width / 2 > frameWidth) {
                shift = pivotX + width / 2 - frameWidth;
            } else if (shift >= 0) {
                shift = 0;
            }

            float x = oldX - shift;

            float dy = y;
            int newHeight = height;

            // Example: frame height 1200, y 900 and requested height 640 give newHeight 300, so
            // the popup ends at the frame bottom.
            if (dy + newHeight > frameHeight) {
                newHeight = (int) (frameHeight - dy);
            }

            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) arrow.getLayoutParams();
            // The arrow sits at the popup's centre plus shift, keeping it under v. For pivot 900
            // above, it lands at 200 + 100 = 300 inside a popup starting at 600, which is screen x
            // 900.
            p.leftMargin = width / 2 - arrow.getLayoutParams().width / 2 + shift;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, newHeight);
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            popup.setLayoutParams(params);

            // The popup is handed to showPopup with alpha 0, moved 100 px lower and scaled by 1.2.
            popup.setTranslationY(100);
            popup.setScaleX(1.2f);
            popup.setScaleY(1.2f);
            popup.setAlpha(0f);

            showPopup(popup, false);
        } else {
            // No anchor: centre using the raw display size. For example, a 1080-wide display and a
            // 400-wide popup give x = 340.
            int layoutWidth = ((Activity) getActivity()).getWindowManager().getDefaultDisplay().getWidth();
            int layoutHeight = ((Activity) getActivity()).getWindowManager().getDefaultDisplay().getHeight();
            int x = (layoutWidth - width) / 2;
            int y = (layoutHeight - height) / 2;
            int newHeight = height;

            View arrow = popup.findViewById(R.id.view_arrow);
            arrow.setVisibility(View.GONE);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, newHeight);

            params.leftMargin = x;
            params.topMargin = y;
            popup.setLayoutParams(params);

            popup.setTranslationY(100);
            popup.setScaleX(1.2f);
            popup.setScaleY(1.2f);
            popup.setAlpha(0f);

            showPopup(popup, true);
        }
    }

    protected void showNextBookPopup(View v, int width, int height) {
        View popup = getActivity().getLayoutInflater().inflate(R.layout.nextbook_popup_main, null);
        showPopup(popup, false);
    }

    /**
     * Default popup size of 400 by 640 dp, converted to pixels for the current density.
     */
    protected void showArrowPopup(View v) {
        showArrowPopup(v, (int) DPIUtil.getInstance().dp2px(400), (int) DPIUtil.getInstance().dp2px(640));
    }

    protected void showNextBookPopup(View v) {
        showNextBookPopup(v, (int) DPIUtil.getInstance().dp2px(400), (int) DPIUtil.getInstance().dp2px(640));
    }

    /**
     * Shows a popup covering the whole display from the top-left corner, unscaled but starting at
     * alpha 0 and 100 px lower, the same entry values showArrowPopup uses.
     */
    public void showBookInfoPopUp() {
        View popup = getActivity().getLayoutInflater().inflate(R.layout.bookshelf_bookinfo_popup, null);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int displayWidth = displayMetrics.widthPixels - 0;
        int displayHeight = displayMetrics.heightPixels - 0;


        getStatusBarHeight(); // 상태바의 높이를 구한다

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayWidth, displayHeight);
        params.leftMargin = 0;
        params.topMargin = 0;
        popup.setLayoutParams(params);

        popup.setTranslationY(100);
        popup.setScaleX(1.0f);
        popup.setScaleY(1.0f);
        popup.setAlpha(0f);

        showPopup(popup, false);
    }


    public void showPurchaseListBookInfoPopUp() {

        showBookInfoPopUp();
    }


    /**
     * Reads the platform's status_bar_height dimension by name; returns 0 when the resource id is
     * not found.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);

        return statusBarHeight;
    }

    /**
     * Single-button alert for a message resource; needs context set.
     */
    protected void showNetNotUseError(int msgId) {
        new CremaAlertBuilder(context).setTitle(getText(R.string.alert)).setMessage(getText(msgId)).setPositiveButton(getText(R.string.accept), null).show();
    }

    /**
     * Transfer progress is ignored here.
     */
    @Override
    public void connectionProgress(int size, int totalSize) {

    }

    /**
     * Tablets load the fragment into the popup container, other devices into the main container.
     */
    public void pushFragmentisTablet(android.support.v4.app.Fragment fragment) {

        if (Utils.isTablet(context)) {
            pushFragment(R.id.popup_fragment_container, fragment);
        } else {
            pushFragment(R.id.fragment_container, fragment);
        }

    }

    public void pushFragmentisTablet(android.support.v4.app.Fragment fragment, String tag) {

        if (Utils.isTablet(context)) {
            pushFragment(R.id.popup_fragment_container, tag, fragment);
        } else {
            pushFragment(R.id.fragment_container, tag, fragment);
        }

    }

    /**
     * Replaces whatever is in resId and records the transaction on the back stack, so Back
     * restores the previous fragment; no animations are set.
     */
    public void pushFragmentNoAni(int resId, android.support.v4.app.Fragment fragment) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.replace(resId, fragment);
        ft.commit();
    }

    public boolean isHONEYCOMBupper() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Records the book as selected in CremaBookManager and mirrors its identifying fields into the
     * "pref" store, marking the last selection as a book. bookInfo must be non-null.
     */
    public void setSelectedBook(BookInfo bookInfo) {
        CremaBookManager.getInstance().setSelectedBook(bookInfo);
        JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("key_last_book_bookshelf", "book");

        JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("storeId", bookInfo.storeId);
        JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("userNo", bookInfo.userNo);
        JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("ebookCode", bookInfo.ebookCode);
        JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("productCode", bookInfo.productCode);
        JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("saleType", bookInfo.saleType);
        JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("uniqueId", bookInfo.uniqueId);
    }

    public void showPageEndAlert(BookInfo bookInfo, final DialogCallbackListener listener) {
        showPageEndAlert(bookInfo, null, listener, true);
    }

    /**
     * Finds the next book of the same series and either opens it through the listener or asks
     * first; without a series code or a next book it only shows an alert. When isNextBookProduct
     * is false, the listener gets a callback that shows a wait message, closes the PDF edu viewer
     * after 500 ms and opens the next book after 1000 ms, so the old viewer closes first. When
     * true, a confirm dialog runs the opening on accept.
     */
    public void showPageEndAlert(BookInfo bookInfo, final CremaPDFEduFragment pdfEduFragment, final DialogCallbackListener listener, boolean isNextBookProduct) {

        if (TextUtils.isEmpty(bookInfo.seriesCode)) {

            String msg = getString(R.string.next_book_popup_title);
            if (!isNextBookProduct)
                msg = "다음책이 없습니다.";

            new AlertDialog.Builder(context).setTitle(R.string.alert).setMessage(msg).setPositiveButton(R.string.accept, null).show();
            return;
        }


        // Series order comes from the database; the current serialNumber selects the following
        // volume.
        final BookInfo nextBook = getDBHelper().selectNextSeriesBook(bookInfo.seriesCode, bookInfo.serialNumber);
        if (nextBook == null) {

            String msg = getString(R.string.next_book_popup_title);
            if (!isNextBookProduct)
                msg = "다음책이 없습니다.";

            new AlertDialog.Builder(context).setTitle(R.string.alert).setMessage(msg).setPositiveButton(R.string.accept, null).show();
            return;
        }

        String title = nextBook.title;

        String msg;
        // A blank or spaces-only title leaves the title line out of the message.
        if (title == null || (title.replace(" ", "").equals("")))
            msg = (isNextBookProduct ? getText(R.string.next_book_popup_title).toString() : "다음책 보기");
        else
            msg = isNextBookProduct ? getText(R.string.next_book_popup_title).toString() + "\n다음책 : " + title + "\n" + getText(R.string.next_book_popup_title2).toString() : "다음책 : " + title;

        // Without the product flag no confirmation is shown; a null listener means nothing happens
        // at all.
        if (!isNextBookProduct) {
            if (listener != null) {
                listener.onPostClick(new DialogCallbackListener() {

                    @Override
                    public void onPostClick(DialogCallbackListener listener) {
                        showAlertOnlyMsg(context, "책을 여는 중 입니다. 잠시만 기다려 주세요.");
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (pdfEduFragment != null)
                                    pdfEduFragment.btnClose.performClick();
                            }
                        }, 500);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ViewerRunner.run(context, nextBook, true);
                            }
                        }, 1000);
                    }
                });
            }

        } else {

            JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).getBoolean("KEY_NEXT_BOOK_VISIBLE_ALERT");

            new AlertDialog.Builder(context).setTitle(R.string.alert).setMessage(
                    msg).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // A null listener makes accept only close the dialog.
                    if (listener != null) {
                        listener.onPostClick(new DialogCallbackListener() {

                            @Override
                            public void onPostClick(DialogCallbackListener listener) {
                                ViewerRunner.run(context, nextBook, true);
                            }
                        });
                    }
                }
            }).setNegativeButton(R.string.cancel, null).show();
        }
    }

    /**
     * Same two-stage flow as showPageEndAlert but for the previous volume and always without a
     * confirm dialog. The listener decides whether the close-then-open sequence runs.
     */
    public void showPagePrevAlert(BookInfo bookInfo, final CremaPDFEduFragment pdfEduFragment, final DialogCallbackListener listener) {
        if (TextUtils.isEmpty(bookInfo.seriesCode)) {
            new AlertDialog.Builder(context).setTitle(R.string.alert).setMessage("이전책 정보가 없습니다.").setPositiveButton(R.string.accept, null).show();
            return;
        }

        final BookInfo prevBook = getDBHelper().selectPrevSeriesBook(bookInfo.seriesCode, bookInfo.serialNumber);
        if (prevBook == null) {
            new AlertDialog.Builder(context).setTitle(R.string.alert).setMessage("이전책이 없습니다.").setPositiveButton(R.string.accept, null).show();
            return;
        }

        String title = prevBook.title;
        String msg;
        if (title == null || (title.replace(" ", "").equals("")))
            msg = "이전책 : " + title;
        else
            msg = "이전책 : " + title;

        if (listener != null) {
            listener.onPostClick(new DialogCallbackListener() {

                @Override
                public void onPostClick(DialogCallbackListener listener) {
                    showAlertOnlyMsg(context, getString(R.string.alert_message_plz_waiting_for_openning_plz));
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (pdfEduFragment != null)
                                pdfEduFragment.btnClose.performClick();

                        }
                    }, 500);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ViewerRunner.run(context, prevBook, true);
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * Shows a single-button alert. A null context shows nothing, and any exception while building
     * or showing it is swallowed.
     */
    public void showAlertOnlyMsg(Context context, String msg) {
        if (context == null)
            return;
        try {
            new AlertDialog.Builder(context).setTitle(R.string.alert).setMessage(msg).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Non-cancelable offline alert. Its positive button opens the system Wi-Fi settings; its
     * negative button only closes.
     */
    public void showNetworkDialog(Context context) {

        if (context == null) {
            return;
        }
        CremaAlertBuilder builder = new CremaAlertBuilder(context);
        builder.setTitle(getText(R.string.alert));
        builder.setMessage(getText(R.string.alert_network_not_use));
        builder.setCancelable(false);
        builder.setPositiveButton(getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent gpsOptionsIntent = new Intent(
                        android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(gpsOptionsIntent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getText(com.radaee.viewlib.R.string.no),
                null);
        builder.show();
    }

    /**
     * Offline alert for the book-club list. The positive button triggers the fragment's
     * move-to-shelf button and the negative one opens Wi-Fi settings; with a null fragment the
     * positive button only closes.
     */
    public void showNetworkDialogForBookClub(Context context, final BookClubListFragment fragment) {

        if (context == null) {
            return;
        }
        CremaAlertBuilder builder = new CremaAlertBuilder(context);
        builder.setTitle(getText(R.string.alert));

        builder.setMessage(getText(R.string.alert_network_not_use_bookclublist));
        builder.setCancelable(false);
        builder.setPositiveButton("책장으로 이동", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (fragment != null) {
                    fragment.btnMoveShelf.performClick();
                }
            }
        });
        builder.setNegativeButton("네트워크 연결", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent gpsOptionsIntent = new Intent(
                        android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(gpsOptionsIntent);
                dialog.dismiss();

            }
        });
        builder.show();
    }

    /**
     * Same dialog as showNetworkDialog(Context), but with a caller-supplied message.
     */
    public void showNetworkDialog(Context context, String message) {

        if (context == null) {
            return;
        }
        CremaAlertBuilder builder = new CremaAlertBuilder(context);
        builder.setTitle(getText(R.string.alert));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent gpsOptionsIntent = new Intent(
                        android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(gpsOptionsIntent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getText(com.radaee.viewlib.R.string.no),
                null);
        builder.show();
    }

    /**
     * True for a top-level set (productType "1" with no parentCode) or any series ("2"). Example:
     * productType "1" with parentCode "A" is a child volume and returns false. productType must be
     * non-null.
     */
    protected boolean isParentBook(PurchaseInfo pi) {
        return (TextUtils.isEmpty(pi.parentCode) && pi.productType.equals(Integer.toString(1))) || pi.productType.equals(Integer.toString(2));
    }

    protected void runBookViewer(final BookInfo bookInfo) {
        runBookViewer(bookInfo, null);
    }

    /**
     * Opens a book after a chain of gates, in order. Null info shows a toast; a book-club item
     * with userSelected "2" shows the select dialog; an expired book-club period may show the
     * end-date popup; a set or series parent opens the set shelf; a locked book asks for its
     * password; otherwise the viewer starts. Each gate that shows UI returns, so later steps run
     * only through its callbacks.
     */
    protected void runBookViewer(final BookInfo bookInfo, String popupType) {
        if (bookInfo == null) {
            Toast.makeText(context, "읽을 책의 정보가 없습니다. ", Toast.LENGTH_SHORT).show();
            return;
        }

        PurchaseInfo purchaseInfo = getDBHelper().selectPurchaseInfo(bookInfo);
        // saleType and userSelected are compared as strings, so both must be non-null whenever a
        // purchase row exists.
        if (purchaseInfo != null && purchaseInfo.saleType.equals("3") && purchaseInfo.userSelected.equals("2")) {
            showBookClubSelectDialog(purchaseInfo);
            return;
        }

        //북클럽 이용기간만료 호출 로직
        //만일 북클럽 도서이면서 이용기간이 만료되었다면
        //이용기간만료팝업 표시
        try {
            // A null or unparseable end date throws and is caught below. That skips the end-date
            // popup entirely and continues to the normal opening path.
            DateTime endDate = DateTime.parse(bookInfo.bookclubEndDate);
            DateTime currentDate = DateTime.now();

            if ("3".equals(bookInfo.saleType) && endDate.isBefore(currentDate)) {
                if (!Boolean.parseBoolean(bookInfo.bookClubEndPopupFlag)) {

                    // The message shows the end date plus 30 days, split into year, month and day.
                    endDate = endDate.plusDays(30);
                    LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
                    View layout = mInflater.inflate(R.layout.dialog_book_club_end_date, null);
                    TextView tvBookClubEndDateMessage = (TextView) layout.findViewById(R.id.tv_book_club_end_date_message);
                    final CheckBox cbBookClubEndDateFlag = (CheckBox) layout.findViewById(R.id.cb_book_club_end_date_flag);
                    String endDateText = String.format(getString(R.string.msg_book_club_dialog_end_date),
                            endDate.getYear(),
                            endDate.getMonthOfYear(),
                            endDate.getDayOfMonth());
                    tvBookClubEndDateMessage.setText(endDateText);

                    new AlertDialog.Builder(context).setTitle(R.string.alert).setView(layout).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Ticking the box saves "true" in bookClubEndPopupFlag so the popup is
                            // skipped next time; either way the book opens.
                            if (cbBookClubEndDateFlag.isChecked()) {
                                bookInfo.bookClubEndPopupFlag = "true";
                                getDBHelper().updateBookInfo(bookInfo);
                            }
                            ViewerRunner.run(context, bookInfo);
                        }
                    }).show();
                    return;
                }
            }
        } catch (Exception e) {

        }

        if (isParentBook(bookInfo)) {
            // The set shelf receives the parent's title, product code, the SET_SHELF type ordinal
            // and selection type 0. The parent is stored in CremaBookManager for that screen.
            Bundle args = new Bundle();
            CremaBookManager.getInstance().setParentBook(bookInfo);
            args.putString("shelf_title", bookInfo.title);
            args.putString("product_code", bookInfo.productCode);
            args.putInt("shelf_type", BookShelfListFragment.ShelfType.SET_SHELF.ordinal());
            args.putInt("selection_type", 0);

            SetBookShelfFragment setBookShelfFragment = new SetBookShelfFragment();
            setBookShelfFragment.setArguments(args);
            AddModalFragment(R.id.fragment_container, setBookShelfFragment);

        } else {
            // A non-empty lockPW routes through the shared password dialog. A wrong password shows
            // the incorrect-password dialog and does not open the book.
            if (!TextUtils.isEmpty(bookInfo.lockPW)) {
                BookShelfFragment.showPasswordCheckDialog(context, bookInfo.lockPW, new PasswordCheckResult() {
                    @Override
                    public void onResult(boolean isCorrectPW) {

                        if (isCorrectPW) {
                            ViewerRunner.run(context, bookInfo);
                        } else {
                            BookShelfFragment.showIncorrectPasswordDialog(context);
                        }
                    }
                });
                return;
            } else {
                ViewerRunner.run(context, bookInfo);
            }
        }
    }

    /**
     * Offers an update for bookInfo. Accepting needs a network and checks the download path, then
     * toggles: a book being downloaded only shows a toast, one already queued is cancelled, and
     * otherwise addToDownLoadManager decides whether to queue it. Declining opens the current
     * copy.
     */
    protected void showLeadToUpdateAlert(final BookInfo bookInfo, final Context _context) {
        CremaAlertBuilder alertBuilder = new CremaAlertBuilder(context);
        alertBuilder.setTitle(R.string.alert);
        alertBuilder.setMessage(R.string.alert_message_needto_update);
        alertBuilder.setPositiveButton(getText(R.string.button_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!NetworkUtil.isNetworkStat(_context)) {
                    showNetworkDialog(_context);
                    return;
                }
                // Can reset the save path to internal storage and show an alert before anything is
                // queued.
                checkAndShowDownloadPathAlertDialog(_context);

                PurchaseInfo purchaseInfo = getDBHelper().selectPurchaseInfo(bookInfo);
                if (CremaBookDownloadManager.getInstance(_context).isCurrentDownloadingItem(purchaseInfo)) {
                    Toast.makeText(_context, purchaseInfo.title + " 업데이트 중입니다.", Toast.LENGTH_LONG).show();
                } else {
                    if (CremaBookDownloadManager.getInstance(_context).hasPurchase(purchaseInfo)) {
                        Toast.makeText(_context, purchaseInfo.title + " 업데이트를 취소합니다.", Toast.LENGTH_LONG).show();
                        CremaBookDownloadManager.getInstance(_context).cancelDownloadBook(purchaseInfo);
                    } else {
                        addToDownLoadManager(purchaseInfo, bookInfo, _context);
                    }
                }
            }
        }).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ViewerRunner.run(_context, bookInfo);
            }
        }).show();
    }

    /**
     * 도서가 없거나 대출 연장, 콘텐츠 갱신이 필요한 경우 다운로드 매니저에 추가한다.
     *
     * @param purchaseInfo
     * @param bookInfo
     * @param _context
     */
    public void addToDownLoadManager(PurchaseInfo purchaseInfo, BookInfo bookInfo, Context _context) {

        // 책이 없을 경우는 새로 다운로드 받아야하니깐
        if (bookInfo == null) {
            // A missing local copy is always queued.
            addDownloadBook(purchaseInfo, bookInfo, _context);
        }
        // 대출 연장: 날짜가 서버 정보가 더 최신이라면 업데이트
        else if (Utils.isRentType(bookInfo) && bookInfo.rentEndDate.compareTo(purchaseInfo.rentEndDate) < 0) {
            // The string comparison matches time order only when both dates use the same
            // fixed-width pattern, such as "yyyy-MM-dd HH:mm:ss".
            addDownloadBook(purchaseInfo, bookInfo, _context);
        }
        // 업데이트 BookInfo.downloadDate 와 PurchaseInfo.contentsModDate 비교
        // PurchaseInfo 가 최신이라면 업데이트
        // 결국, contentsModDate 로 판단함.
        else {
            // An equal date is not an update; when none of the three cases applies, nothing is
            // queued and no message is shown.
            if (!TextUtils.isEmpty(purchaseInfo.contentsModDate)
                    && purchaseInfo.contentsModDate.compareTo(bookInfo.downloadDate) > 0) {
                addDownloadBook(purchaseInfo, bookInfo, _context);
            }
        }
    }

    /**
     * 도서를 다운로드 매니저에 넣어줌.
     *
     * @param purchaseInfo
     * @param bookInfo
     * @param mContext
     */
    private void addDownloadBook(PurchaseInfo purchaseInfo, BookInfo bookInfo, Context mContext) {
        // 다운로드 중이 없는 상태임.
        if (CremaBookDownloadManager.getInstance(mContext).isEmpty()) {

            // Only when the queue is empty: the target shelf is the one saved under bookshelfId,
            // or else the first shelf of type '1', which must exist or get(0) throws.
            String bookshelfId = JHPreferenceManager.getInstance(mContext, KEY_PREFERENCE)
                    .getString("bookshelfId");
            if (TextUtils.isEmpty(bookshelfId)) {
                BookShelf bookShelf = getDBHelper().selectBookShelfList("type = '1'").get(0);
                bookshelfId = bookShelf.bookshelfId;
            }

            // Uses a per-shelf key when shelves keep separate styles (see getPreferenceKey); the
            // stored selection type defaults to 0.
            String key = getPreferenceKey("KEY_BOOKSHELF_SELECTION_TYPE", mContext,
                    getDBHelper().selectBookShelf(bookshelfId));

            Toast.makeText(mContext, purchaseInfo.title + " 업데이트를 시작합니다", Toast.LENGTH_LONG).show();

            int selectionType = JHPreferenceManager.getInstance(mContext, KEY_PREFERENCE).getInt(key, 0);
            //기존거를 삭제하고 다시 다운로드받음.
            //1. 기존거 삭제
            //2. 다운로드
            //3. 북셀프 갱신
            if (bookInfo != null) {
                // The old copy is removed with the shelf's current sort value and search text,
                // which onDelete uses for its remaining-child check on sets.
                onDelete(bookInfo, mContext, _bookInfoSordIdFromBookShelf, searchTextFromBookShelf, selectionType);
            }
            // 강제로 리스트 갱신을 살짝 잠시 있다가 북셀프 새로고침
            android.support.v4.app.Fragment fragment = this.getActivity().getSupportFragmentManager()
                    .findFragmentByTag(BookShelfFragment.FRAGMENT_ID);
            if (fragment != null) {
                 final BookShelfFragment bookshelfFragment = (BookShelfFragment) fragment;
                if (bookshelfFragment != null && bookshelfFragment.isVisible()) {
                    android.os.Handler handler = new android.os.Handler();

                    // The refresh is delayed 600 ms and runs on the main thread after this method
                    // returns, so both the deletion and the queueing at the end of the method
                    // happen first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bookshelfFragment.refresh();
                        }
                    }, 600);
                }
            }

        }
        // 다운로드 중인 것이 존재함. 현재 다운로드 중이거나 이미 매니저에 입력되어 있으면 안내 메시지를 보여줌.
        else {
            // Queue busy: a message is shown only when this book is already downloading or queued,
            // and the method still continues below.
            if (CremaBookDownloadManager.getInstance(mContext).isCurrentDownloadingItem(purchaseInfo)
                    || CremaBookDownloadManager.getInstance(mContext).hasPurchase(purchaseInfo)) {
                Log.d("devtag", "=====이미 다운중임");
                Toast.makeText(mContext, purchaseInfo.title + " 이미 업데이트 진행 중 입니다. 잠시만 기다려 주세요.", Toast.LENGTH_LONG).show();
            }
        }

        // In both branches, a visible shelf shows its update sign and the book is handed to the
        // download manager.
        android.support.v4.app.Fragment fragment = this.getActivity().getSupportFragmentManager()
                .findFragmentByTag(BookShelfFragment.FRAGMENT_ID);
        if (fragment != null) {
            BookShelfFragment bookshelfFragment = (BookShelfFragment) fragment;
            if (bookshelfFragment != null && bookshelfFragment.isVisible()) {
                bookshelfFragment.showUpdateSignMessage();
            }
        }

        CremaBookDownloadManager.getInstance(mContext).addDownloadBook(purchaseInfo);
    }

    /**
     * Appends the shelf id when the KEY_BOOKSHELF_KEEP_STYEL_EACH_ORTHER preference is on.
     * Example: key KEY_BOOKSHELF_SELECTION_TYPE and shelf id 7 give KEY_BOOKSHELF_SELECTION_TYPE7.
     * With the preference off or a null shelf, the key is unchanged.
     */
    public String getPreferenceKey(String key, Context context, BookShelf bookShelf) {
        String newKey = key;

        boolean isBookshelfSame = JHPreferenceManager.getInstance(context, KEY_PREFERENCE)
                .getBoolean("KEY_BOOKSHELF_KEEP_STYEL_EACH_ORTHER", false);
        if (isBookshelfSame && null != bookShelf)
            newKey = key + bookShelf.bookshelfId;
        return newKey;
    }

    /**
     * Returns false, after switching storage to internal, when key_save_path is 1 or 2 but no
     * removable card is mounted. The alert only informs; the caller decides whether to continue.
     * Any other value returns true without checking.
     */
    public boolean checkAndShowDownloadPathAlertDialog(Context _context) {
        int downloadPath = JHPreferenceManager.getInstance(_context, KEY_PREFERENCE).getInt("key_save_path");
        Log.d("devtag", "===== " + downloadPath);
        Log.d("devtag", "===== " + Const.getBookBasePath());

        boolean shouldCheckMount = (downloadPath == 1
                || downloadPath == 2);
        StorageUtil storageUtil = new StorageUtil();
        if (shouldCheckMount && !storageUtil.isRemovebleSDCardMounted(_context)) {
            JHPreferenceManager.getInstance(_context, KEY_PREFERENCE).setInt("key_save_path", 0);
            Const.setBookPath(_context, Const.BOOK_PATH_INTERNAL);

            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            builder
                    .setTitle(R.string.alert)
                    .setMessage(com.radaee.viewlib.R.string.alert_message_download_path_is_internal)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            return false;
        }
        return true;
    }

    /**
     * Confirming deletes the expired rental through onDelete with sort "downloadDate", no title
     * filter and read type 0, then refreshes the list named by Fragment_ID. A false result shows
     * an error toast, and the loading dialog wraps the deletion.
     */
    protected void showRentDateExpiredAlert(final BookInfo bookInfo, final Context mContext, final String Fragment_ID) {
        CremaAlertBuilder alertBuilder = new CremaAlertBuilder(context);
        alertBuilder.setTitle(R.string.alert);
        alertBuilder.setMessage(R.string.alert_message_rent_over_date);
        alertBuilder.setPositiveButton(getText(R.string.alert_rent_over_date_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoadingDialog(R.drawable.loading_circle_ani, mContext);
                if (onDelete(bookInfo, context, "downloadDate", "", 0)) {
                    refreshAllBookShelves(Fragment_ID);
                } else {
                    Toast.makeText(mContext, "도서 삭제 오류", Toast.LENGTH_LONG).show();
                }
                dismissLoadingDialog();

            }
        }).setNegativeButton(getText(R.string.cancel), null).show();
    }

    /**
     * Refreshes only the screen whose id matches: the shelf, the shelf list or the read-state
     * list. Other ids do nothing, and fragments not found are skipped. fragmentId must be
     * non-null.
     */
    public void refreshAllBookShelves(String fragmentId) {
        if (fragmentId.equals(BookShelfFragment.FRAGMENT_ID)) {
            BookShelfFragment bookShelf = ((BookShelfFragment) findFragmentByTag(BookShelfFragment.FRAGMENT_ID));
            if (bookShelf != null) {
                bookShelf.refresh();
            }
        } else if (fragmentId.equals(BookShelfListFragment.FRAGMENT_ID)) {
            BookShelfListFragment bookShelfList = (BookShelfListFragment) findFragmentByTag(BookShelfListFragment.FRAGMENT_ID);
            if (bookShelfList != null) {
                bookShelfList.refreshList();
            }
        } else if (fragmentId.equals(ReadStateFragment.FRAGMENT_ID)) {
            ReadStateFragment readStageList = (ReadStateFragment) findFragmentByTag(ReadStateFragment.FRAGMENT_ID);
            if (readStageList != null) {
                readStageList.refreshList();
            }
        }

    }

    /**
     * Deletes a book's local data without any UI: annotations, database rows, downloaded files
     * through Utils.DeleteBook, and the per-book .cfg file. Any productType other than "0" is
     * treated as a container: its child books are deleted first, then every row with its product
     * code.
     */
    protected void deleteBook(BookInfo bookInfo) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        // The config file lives under the path BDBUtil returns for the store and is named after
        // the book's uniqueId; it is deleted only if it exists.
        File filedir = new File(BDBUtil.CheckAndBaseConfigPath(context, bookInfo.storeId)
                + File.separator, bookInfo.uniqueId + ".cfg");
        Log.d("devtag", "===== filedir : " + filedir);

        // 하이라이트 키 삭제
        getDBHelper().forceDeleteBookAnnotationAll(bookInfo.ebookId, bookInfo.storeId);

        if (!(bookInfo.productType.equals(Integer.toString(0)))) {
            // 세트/시리즈 도서: 자식 도서를 모두 삭제
            ArrayList<BookInfo> bookList = dbHelper.selectBookInfoSetBook(bookInfo.storeId,
                    bookInfo.userNo, bookInfo.productCode, bookInfo.saleType);
            for (int i = 0; i < bookList.size(); i++) {
                BookInfo eachBookInfo = bookList.get(i);
                getDBHelper().forceDeleteBookAnnotationAll(bookList.get(i).ebookId, bookList.get(i).storeId);
                Utils.DeleteBook(eachBookInfo);

                File luxafiledir = new File(BDBUtil.CheckAndBaseConfigPath(context, "swage") + File.separator, bookInfo.uniqueId + ".cfg");
                if (luxafiledir.exists())
                    luxafiledir.delete();
            }

            dbHelper.deleteBookInfoUseProductCode(bookInfo.productCode, bookInfo.sellerOrderCd, bookInfo.saleType);

            if (filedir.exists()) {
                filedir.delete();
            }

        } else {
            getDBHelper().forceDeleteBookAnnotationAll(bookInfo.ebookId, bookInfo.storeId);
            dbHelper.deleteBookInfo(bookInfo.storeId, bookInfo.userNo, bookInfo.ebookCode, bookInfo.productCode, bookInfo.sellerOrderCd, bookInfo.saleType);
            Utils.DeleteBook(bookInfo);

            // Only PDF and PDF_KPC content has thumbnails to clear.
            if (bookInfo.contentsType.equals("PDF") || bookInfo.contentsType.equals("PDF_KPC")) {
                utilPdfThumNail.deleteThumNailAll(bookInfo);
            }

            if (filedir.exists()) {
                filedir.delete();
            }
        }

    }

    /**
     * 서재에서 도서를 삭제한다.
     *
     * @param bookInfo
     * @param context
     * @param _sort_value
     * @param _book_title
     * @param _readType
     * @return 세트의 마지막 자식 도서를 삭제해 세트가 비게 되면 false
     */
    public boolean onDelete(final BookInfo bookInfo, Context context, String _sort_value, String _book_title, int _readType) {
        final DBHelper dbHelper;
        File filedir = new File(BDBUtil.CheckAndBaseConfigPath(context, bookInfo.storeId)
                + File.separator, bookInfo.uniqueId + ".cfg");
        dbHelper = getDBHelper();
        Log.d("devtag", "===== filedir : " + filedir);

        // 하이라이트 키 삭제
        getDBHelper().forceDeleteBookAnnotationAll(bookInfo.ebookId, bookInfo.storeId);

        // Set parent: every child volume is removed from the database, annotations and storage.
        // After each child, any set or series it belonged to that is now empty is removed too.
        // Returns true.
        if (bookInfo.productType.equals(Integer.toString(1))
                && TextUtils.isEmpty(bookInfo.parentCode)) {
            // 세트 부모 도서: 자식 도서를 모두 삭제
            ArrayList<BookInfo> bookList = dbHelper.selectSetBookInfoPage(bookInfo.productCode, "lastReadDate", 0, 0, "", 0,
                    bookInfo.sellerOrderCd, bookInfo.saleType);
            for (int i = 0; i < bookList.size(); i++) {
                BookInfo eachBookInfo = bookList.get(i);
                dbHelper.deleteBookInfo(eachBookInfo);
                dbHelper.forceDeleteBookAnnotationAll(bookList.get(i).ebookId, bookList.get(i).storeId);
                Utils.DeleteBook(eachBookInfo);

                File luxafiledir = new File(BDBUtil.CheckAndBaseConfigPath(context, "swage") + File.separator, bookInfo.uniqueId + ".cfg");
                if (luxafiledir.exists())
                    luxafiledir.delete();

                if (eachBookInfo.productType.equals(Integer.toString(1))) {
                    ArrayList<BookInfo> setBookList = dbHelper.selectSetBookInfoPage(eachBookInfo.productCode,
                            "lastReadDate", 0, 0, "", 0, bookInfo.sellerOrderCd, bookInfo.saleType);
                    // A set whose child list comes back empty is removed as a whole through
                    // deleteBookInfoUseProductCode.
                    if (setBookList.size() == 0)
                        dbHelper.deleteBookInfoUseProductCode(eachBookInfo.productCode, eachBookInfo.sellerOrderCd, eachBookInfo.saleType);
                }
                // A series code of "0" skips the series check; otherwise the series parent row is
                // removed once no member is left. seriesCode must be non-null.
                if (!eachBookInfo.seriesCode.equals("0")) {
                    ArrayList<BookInfo> seriesBookList = dbHelper.selectSeriesBookInfo(eachBookInfo.seriesCode, null, null, null, false);

                    if (seriesBookList.size() == 0)
                        dbHelper.deleteSeriesParentBookInfo(eachBookInfo.seriesCode);
                }

            }

            if (filedir.exists()) {
                filedir.delete();
            }
            return true;
        } else if (bookInfo.productType.equals(Integer.toString(2))) {

            // 시리즈 부모 도서: 시리즈 자식 도서를 모두 삭제
            ArrayList<BookInfo> bookList = dbHelper.selectSeriesBookInfo(bookInfo.seriesCode, null, null, null, false);

            // Series parent: the same per-child cleanup as for sets, driven by the series member
            // list instead.
            for (int i = 0; i < bookList.size(); i++) {
                BookInfo eachBookInfo = bookList.get(i);
                dbHelper.deleteBookInfo(eachBookInfo);
                dbHelper.forceDeleteBookAnnotationAll(bookList.get(i).ebookId, bookList.get(i).storeId);
                Utils.DeleteBook(eachBookInfo);

                File luxafiledir = new File(BDBUtil.CheckAndBaseConfigPath(context, "swage") + File.separator, bookInfo.uniqueId + ".cfg");
                Log.d("devtag", "===== filedir : " + filedir);
                if (luxafiledir.exists())
                    luxafiledir.delete();

                if (eachBookInfo.productType.equals(Integer.toString(1))) {
                    ArrayList<BookInfo> bookshelflist = null;
                    bookshelflist = dbHelper.selectSetBookInfoPage(eachBookInfo.productCode,
                            "lastReadDate", 0, 0, "", 0, bookInfo.sellerOrderCd, bookInfo.saleType);
                    if (bookshelflist.size() == 0) {
                        dbHelper.deleteBookInfoUseProductCode(eachBookInfo.productCode, eachBookInfo.sellerOrderCd, eachBookInfo.saleType);
                    }
                }
                if (!eachBookInfo.seriesCode.equals("0")) {
                    ArrayList<BookInfo> seriesBookList = dbHelper.selectSeriesBookInfo(eachBookInfo.seriesCode, null, null, null, false);

                    if (seriesBookList.size() == 0)
                        dbHelper.deleteSeriesParentBookInfo(eachBookInfo.seriesCode);
                }

            }

            if (filedir.exists()) {
                filedir.delete();
            }
            return true;

        } else {
            // Single book or child volume: its row is deleted by all identifying fields, then its
            // files, PDF thumbnails and config file.
            getDBHelper().forceDeleteBookAnnotationAll(bookInfo.ebookId, bookInfo.storeId);
            dbHelper.deleteBookInfo(bookInfo.storeId, bookInfo.userNo, bookInfo.ebookCode, bookInfo.productCode, bookInfo.sellerOrderCd, bookInfo.saleType);
            Utils.DeleteBook(bookInfo);

            if (bookInfo.contentsType.equals("PDF") || bookInfo.contentsType.equals("PDF_KPC")) {
                utilPdfThumNail.deleteThumNailAll(bookInfo);
            }

            if (filedir.exists()) {
                filedir.delete();
            }

            // Child of a set: the set is re-queried with the caller's sort value, title and read
            // type. When nothing is left, the set row, its annotations and config are removed, the
            // back stack is popped to leave the set screen, and false is returned.
            if (bookInfo.productType.equals(Integer.toString(1))) {
                ArrayList<BookInfo> bookShelfList = null;

                bookShelfList = dbHelper.selectSetChildBookFromBookInfo(bookInfo.storeId,
                        bookInfo.productCode, _sort_value, _book_title, _readType, bookInfo.sellerOrderCd, bookInfo.saleType);
                if (bookShelfList.size() == 0) {
                    // 세트에 남은 자식 도서가 없으면 세트 자체를 삭제하고 이전 화면으로 돌아감
                    getDBHelper().deleteBookInfoUseProductCode(bookInfo.productCode, bookInfo.sellerOrderCd, bookInfo.saleType);

                    getDBHelper().forceDeleteBookAnnotationAll(bookInfo.ebookId, bookInfo.storeId);
                    File configFile = new File(BDBUtil.CheckAndBaseConfigPath(this.context, bookInfo.storeId) + File.separator, bookInfo.uniqueId + ".cfg");

                    if (configFile.exists()) {
                        configFile.delete();
                    }

                    popBackStack();

                    return false;
                }

            }

            // Checks the set again with default sorting and no filter, and removes the set row
            // when that list is empty.
            if (bookInfo.productType.equals(Integer.toString(1))) {
                ArrayList<BookInfo> bookShelfList = null;
                bookShelfList = dbHelper.selectSetBookInfoPage(bookInfo.productCode,
                        "lastReadDate", 0, 0, "", 0, bookInfo.sellerOrderCd, bookInfo.saleType);
                if (bookShelfList.size() == 0) {
                    dbHelper.deleteBookInfoUseProductCode(bookInfo.productCode, bookInfo.sellerOrderCd, bookInfo.saleType);
                }
            }
            if (!bookInfo.seriesCode.equals("0")) {
                ArrayList<BookInfo> seriesBookList = dbHelper.selectSeriesBookInfo(bookInfo.seriesCode, null, null, null, false);

                if (seriesBookList.size() == 0)
                    dbHelper.deleteSeriesParentBookInfo(bookInfo.seriesCode);

            }

        }

        return true;
    }

    /**
     * When the server reports this device removed, all local data of the user is deleted before
     * the message is shown.
     */
    protected void resultCodeRemovedThisDevice(String userId, String userNo) {
        deleteAllBookshelfBooks(userId, userNo);
        new CremaAlertBuilder(context).setTitle(getText(R.string.alert)).setMessage(getString(com.radaee.viewlib.R.string.error_Device_Authentication_No_Data)).setNegativeButton(getText(com.radaee.viewlib.R.string.close), null).show();

    }

    /**
     * Deletes the account's data through CremaAccountManager, then refreshes a shelf fragment if
     * one is found by tag.
     */
    protected void deleteAllBookshelfBooks(String userId, String userNo) {
        CremaAccountManager.getInstance().deleteUser(context, userId, userNo);

        BookShelfFragment fragment = (BookShelfFragment) findFragmentByTag("BookShelfFragment");
        if (fragment != null)
            fragment.refresh();
    }

    /**
     * Stores one purchase entry and recurses into its ebookList, passing this entry's productCode
     * as the root for the children, so a whole set tree is written depth-first.
     */
    protected void insertPurchaseInfo(final ResGetPurchaseList.EbookInfo ebookInfo, String storeId, String userNo, String rootProductCode) {

        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setEbookInfo(ebookInfo, storeId, userNo, rootProductCode, "");

        String productCode = purchaseInfo.productCode;

        // Empty or null product codes become "parent" in the key.
        if (productCode == null || productCode.length() == 0) {
            productCode = "parent";
        }

        // Example: store "S", user "10", ebook "E1", no product code, sale type "1" and product
        // type "0" give uniqueId "S10E1parent10".
        String uniqueId = purchaseInfo.storeId + purchaseInfo.userNo
                + purchaseInfo.ebookCode + productCode + purchaseInfo.saleType + purchaseInfo.productType;
        purchaseInfo.uniqueId = uniqueId;

        getDBHelper().insertPurchaseInfo(purchaseInfo);
        getDBHelper().updateBookInfoCategoryData(purchaseInfo);

        if (ebookInfo.ebookList != null) {
            for (ResGetPurchaseList.EbookInfo childInfo : ebookInfo.ebookList) {
                insertPurchaseInfo(childInfo, storeId, userNo,
                        ebookInfo.productCode);
            }
        }
    }

    /**
     * The result comes solely from Utils.isOnlySoundAvailable(bookInfo).
     */
    public boolean checkPdfEduContents(Context context, BookInfo bookInfo) {

        return Utils.isOnlySoundAvailable(bookInfo);
    }

    public void getSeriesThumbnailImage(final String thumbnailType, final String cataLogUrl) {
        AsyncImageView image = new AsyncImageView(context);

        if (thumbnailType != null && cataLogUrl != null) {
            if (thumbnailType.equals(2)) {
                if (TextUtils.isEmpty(cataLogUrl)) {
                    if (image.getHardCache(cataLogUrl) == null) {
                        image.setIsAsyncFileLoad(true);
                        image.loadImage(cataLogUrl, false);
                    }
                }
            }
        }
    }

    // tts 사용가능 여부 flag 체크
    public boolean isTTSenable(BookInfo bookInfo, boolean isShowToast) {

        // A null book is never TTS-enabled. The toast appears only when TTS is disabled and
        // isShowToast is true.
        boolean isEnable = bookInfo != null && Utils.isTTSAvailable(bookInfo.tts);

        android.util.Log.v("reader", "CremaFragment isTTSenable isEnable:" + isEnable + " /bookInfo:" + bookInfo);
        if (bookInfo != null)
            android.util.Log.v("reader", "CremaFragment isTTSenable bookInfo.tts:" + bookInfo.tts);

        if (isEnable == false && isShowToast)
            Toast.makeText(context, getString(R.string.tts_not_enalbe), Toast.LENGTH_SHORT).show();

        return isEnable;
    }

    // 청소년보호 여부 가져오기
    public boolean refreshIs19BanValue() {
    	// Reads kidsLock through the application context and caches it in the static
    	// Utils.is19BanGlobal, shared across the process; returns that value.
    	Utils.is19BanGlobal = JHPreferenceManager.getInstance(MYYESApplication.getAppContext(), KEY_PREFERENCE).getBoolean("kidsLock");
    	return Utils.is19BanGlobal;
    }

    /**
     * Posts a notification with only a small icon, and only for id 99 or 199; any other id, or a
     * null context, posts nothing. Posting again with the same id replaces the earlier
     * notification.
     */
    public void showNotification(int notificationId)
    {

        if ( context == null )
            return;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if (notificationId == 99)
            builder.setSmallIcon(R.drawable.btn_tts_nor);
        else if (notificationId == 199)
            builder.setSmallIcon(R.drawable.kidslock_02);
        else
            return;

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notification);

    }

    /**
     * Cancels by the same id used in showNotification; a null context does nothing.
     */
    public void hideNotification(int notificationId) {
        if ( context == null )
            return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Returns false only when a user is logged in, the store is not STORE_CODES[5], and the book's
     * userNo matches that user; every other case returns true.
     */
    public boolean isUserOrFreeBook(BookInfo bookInfo)
    {
        if (Const.STORE_CODES[5].equals(bookInfo.storeId))
            return true;

        else if (CremaAccountManager.getInstance().getYes24UserInfo() == null)
            return true;

        else if (!CremaAccountManager.getInstance().getYes24UserInfo().userNo.equals(bookInfo.userNo))
            return true;

        else
            return false;

    }

    /**
     * True for a top-level set or series (productType 1 or 2 with empty parentCode). productType
     * must parse as an int, or NumberFormatException is thrown.
     */
    public boolean isSetSeriesCheck(PurchaseInfo pi) {
        return (Integer.parseInt(pi.productType) == 1 || Integer
                .parseInt(pi.productType) == 2)
                && TextUtils.isEmpty(pi.parentCode);
    }

    /**
     * Shows the cached thumbnail, falling back to the cached catalog image only when isOnline is
     * set but the network is actually down. On a miss it shows the placeholder, starts an async
     * load of thumbNailURL and returns null; a hit returns the bitmap.
     */
    public Bitmap setBookShelfThumbImage(AsyncImageView mBookThumbImageView, String thumbNailURL, String catalogURL,
                                         boolean isOnline) {

        if(mBookThumbImageView == null)
            return null;

        Bitmap bitmap = mBookThumbImageView.getHardCache(thumbNailURL);

        if (bitmap == null && isOnline) {
            if (!NetworkUtil.isNetworkStat(context))
                bitmap = mBookThumbImageView.getHardCache(catalogURL);
        }

        if (bitmap == null) {
            mBookThumbImageView.setImageResource(R.drawable.icon_noimage);
            mBookThumbImageView.setIsAsyncFileLoad(true);
            mBookThumbImageView.loadImage(thumbNailURL, false);
        } else {
            mBookThumbImageView.setImageBitmap(bitmap);
        }

        return bitmap;
    }

    /**
     * Shows the lock notice on a transparent background, dismisses it after 3 s, and makes view
     * visible straight away. view must be attached so its postDelayed runs.
     */
    protected void showMenuLockDialog(View view) {
        final Dialog dialogMenuLock = new Dialog(context);
        // Window feature 1 is requested before setContentView, the order the platform requires for
        // window features.
        dialogMenuLock.requestWindowFeature(1);
        dialogMenuLock.setContentView(R.layout.dialog_menu_lock);
        dialogMenuLock.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialogMenuLock.show();

        // 잠시 보여준 뒤 자동으로 닫음
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogMenuLock.dismiss();
            }
        }, 3000);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Unlock counterpart: a 2 s notice, with view hidden immediately.
     */
    protected void showMenuUnlockDialog(View view) {
        final Dialog dialogMenuUnLock = new Dialog(context);
        dialogMenuUnLock.requestWindowFeature(1);
        dialogMenuUnLock.setContentView(R.layout.dialog_menu_unlock);
        dialogMenuUnLock.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialogMenuUnLock.show();

        // 잠시 보여준 뒤 자동으로 닫음
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogMenuUnLock.dismiss();
            }
        }, 2000);
        view.setVisibility(View.GONE);
    }

    // 북클럽 선택/해제 결과 코드에 대한 안내 메시지
    protected String getBookClubSelectMessage(String resultCode, String resultMessage) {
        // Maps server codes -101 to -105 to fixed user messages; for example, "-102" returns the
        // 24-book limit message. Any other code, including null, falls through to a network
        // message with resultMessage appended.
        if ("-101".equals(resultCode)) {
            return "이용기간이 만료된 계정입니다.";
        } else if ("-102".equals(resultCode)) {
            return "24권을 모두 선택하셨습니다. 현재 선택중인 도서를 해제 후 선택 가능합니다.";
        } else if ("-103".equals(resultCode)) {
            return "이미 선택한 도서입니다.";
        } else if ("-104".equals(resultCode)) {
            return "이미 선택해제한 도서입니다.";
        } else if ("-105".equals(resultCode)) {
            return "북클럽 이용권한이 없습니다. 고객센터로 문의 해 주시기 바랍니다.";
        }
        return "네트워크 상태를 확인해 주세요. - " + resultMessage;
    }

    /**
     * Opens the purchase details as a modal fragment in the main container.
     */
    protected void showPurchaseListBookInfoFragment(PurchaseInfo purchaseInfo) {
        AddModalFragment(R.id.fragment_container, PurchaseListBookInfoFragment.newInstance(purchaseInfo));
    }

    /**
     * Formats the low 32 bits as hex plus "L", so 255 becomes "ffL". Code 0 becomes "0L" and is
     * treated as success, showing nothing.
     */
    protected void showDownloadBookErrorMsg(long errorCode) {
        String code = Integer.toHexString((int) errorCode) + "L";
        android.util.Log.i("store", "unDrmError code = " + code);

        if (code.equalsIgnoreCase("0L"))
            return;

        if (context == null)
            return;

        Toast.makeText(context, Utils.getUndrmErrormessage(context, code), Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds or clears the keep-screen-on flag together with one extra flag bit, only when the
     * keep-screen-on bit is not already in that state. Exceptions, such as when the fragment has
     * no activity, are swallowed.
     */
    public void setKeppScreenFalg(boolean bKeepScreen){

        try{
            int mFlag = this.getActivity().getWindow().getAttributes().flags;
            if(bKeepScreen)
            {
                if((mFlag & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0)
                    this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 0x80000000);
            }
            else
            {
                if((mFlag &WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                    this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 0x80000000);
            }
        }catch(Exception e)
        {
        }
    }

    /**
     * Null codes are looked up as "". Returns the first match's dispNm, or "" when there is no
     * match.
     */
    protected String getCategoryName(String cateCode)
    {
        if(cateCode == null)
            cateCode = "";

        ArrayList<EbookCategory> arrCategory = getDBHelper().getCategoryName(cateCode);

        String result = "";
        if(arrCategory != null && arrCategory.size() > 0)
            result = arrCategory.get(0).dispNm;

        return result;
    }

    /**
     * Number of single-book license requests still awaiting a reply. It is set by
     * extendRentDateBookClubList and decremented by both response handlers for
     * IDENTIFIER_LICENSE_UPDATE.
     */
    private int updateCount;
    /**
     * Sends a license renewal for every book-club book (sale type "3") that has a purchase row, is
     * not userSelected "2" and passes Utils.isExtendRentDate. Example: three eligible books set
     * updateCount to 3, and the list broadcast goes out with the third reply, or at once when none
     * qualify. It runs on the flat-rate task's background thread, which is why the dialog helpers
     * post to the UI thread.
     */
    protected void extendRentDateBookClubList() {
        Log.i("storetest", "extendRentDateBookClubList", true);
        updateCount = 0;
        ArrayList<BookInfo> bookList = getDBHelper().selectBookInfoList("3");
        for (BookInfo bookInfo : bookList) {
            PurchaseInfo purchaseInfo = getDBHelper().selectPurchaseInfo(bookInfo);
            if(purchaseInfo != null && !purchaseInfo.userSelected.equals("2")) {
                // 이용기간 연장 대상이면 라이선스를 다시 요청
                if (Utils.isExtendRentDate(bookInfo, purchaseInfo)) {
                    showLoadingDialog();
                    updateCount++;
                    requestLicense(purchaseInfo);
                }
            }
        }
        if (updateCount == 0) {
            dismissLoadingDialog();
            broadcastListRefresh();
        }
    }

    /**
     * Missing rental dates are replaced with the current time in "yyyy-MM-dd HH:mm:ss".
     */
    private void requestLicense(PurchaseInfo purchaseInfo) {
        Log.i("storetest", "requestLicense");
        String rentStartDate = TextUtils.isEmpty(purchaseInfo.rentStartDate) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())) : purchaseInfo.rentStartDate;
        String rentEndDate = TextUtils.isEmpty(purchaseInfo.rentEndDate) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())) : purchaseInfo.rentEndDate;
        ReqGetDRMLicense req = new ReqGetDRMLicense();
        req.setData(purchaseInfo.storeId, purchaseInfo.userNo, purchaseInfo.drmType
                , purchaseInfo.productType, purchaseInfo.productCode
                , purchaseInfo.ebookCode, purchaseInfo.orderDetailSeq
                , purchaseInfo.purchaseListSeq, purchaseInfo.rentPeriod
                , rentStartDate, rentEndDate
                , purchaseInfo.saleType, purchaseInfo.sellerOrderCd
                , purchaseInfo.ebookId, 2);

        Log.i("storetest", req.toJson());

        // The reply comes back as IDENTIFIER_LICENSE_UPDATE and is counted against updateCount.
        CremaRequest.send(context, this, Const.LICENSE_URL, req, IDENTIFIER_LICENSE_UPDATE, new CremaDataSet(ResLicenseDRM.class));
    }

    /**
     * State of one bulk license refresh: the expected number of replies, the success and failure
     * counts so far, and failure labels. All are reset at the start of requestLicenseAll.
     */
    ArrayList<String> bookClubLicensRefreshFailList;
    int bookClubLicenseRefreshCnt = 0;
    int bookClubLicenseRefreshSuccessCnt = 0;
    int bookClubLicenseRefreshFailCnt = 0;

    /**
     * Renews licenses for every book-club book whose rental is not available, using the caller's
     * rentEndDate for all of them. Counters reset even when offline, and then nothing is sent. A
     * first pass counts eligible books before any request goes out, so the handler knows how many
     * replies to expect. Example: 5 books with 2 eligible give a count of 2; one success and one
     * failure then trigger the completion toast noting failures.
     */
    public void requestLicenseAll(final ArrayList<BookInfo> bookList, String rentEndDate) {
        bookClubLicenseRefreshCnt =0;
        bookClubLicenseRefreshSuccessCnt =0;
        bookClubLicenseRefreshFailCnt =0;

        bookClubLicensRefreshFailList = null;
        bookClubLicensRefreshFailList = new ArrayList<>();

        // 네트워크 연결 안되면 리턴..
        if (!NetworkUtil.isNetworkStat(context)) {
            return;
        }

        for (int i=0; i< bookList.size(); i ++) {
            // Each BookInfo in the list is used directly as a PurchaseInfo here.
            final  PurchaseInfo purchaseInfo = bookList.get(i);

            // Both passes use the same eligibility test, so the expected count equals the number
            // of requests sent.
            if ( purchaseInfo.saleType.equals("3")
                    && !Utils.isAvailableRent(purchaseInfo) ) {
                bookClubLicenseRefreshCnt++;
            }
        }


        for (int i=0; i< bookList.size(); i ++) {
            final  PurchaseInfo purchaseInfo = bookList.get(i);

            if ( purchaseInfo.saleType.equals("3")
                    && !Utils.isAvailableRent(purchaseInfo) ) {

                String rentStartDate = !TextUtils.isEmpty(purchaseInfo.rentStartDate) ? purchaseInfo.rentStartDate : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                // Unlike requestLicense, the end date comes from the argument rather than the
                // book; empty dates become the current time.
                String endDate = !TextUtils.isEmpty(rentEndDate) ? rentEndDate : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                ReqGetDRMLicense req = new ReqGetDRMLicense();

                req.setData(purchaseInfo.storeId, purchaseInfo.userNo, purchaseInfo.drmType
                        , purchaseInfo.productType, purchaseInfo.productCode
                        , purchaseInfo.ebookCode, purchaseInfo.orderDetailSeq
                        , purchaseInfo.purchaseListSeq, purchaseInfo.rentPeriod
                        , rentStartDate, endDate
                        , purchaseInfo.saleType, purchaseInfo.sellerOrderCd
                        , purchaseInfo.ebookId, 2);

                CremaRequest.send(context, this, Const.LICENSE_URL, req, IDENTIFIER_LICENSE_UPDATE_ALL, new CremaDataSet(ResLicenseDRM.class));
            }
        }

        return;
    }


    /**
     * Sends a fixed-action broadcast after data changes; this class's own receiver does not
     * register for it. A null context sends nothing.
     */
    protected void broadcastListRefresh( ) {
        if (null != context) {
            Intent intent = new Intent(
                    "com.garvirio.crema.publicmodule.MYYES_DOWN_OK");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Downloads every listed book not yet on the device. It aborts when the save path had to fall
     * back to internal storage, reloads each purchase row from the database, skips rows not found,
     * and expands set and series parents into their children.
     */
    protected void downloadAll(List<PurchaseInfo> infoList) {
        // 다운로드 경로 확인 하고
        if (!checkAndShowDownloadPathAlertDialog(context))
            return;

        if (infoList == null)
            return;

        for (PurchaseInfo pi : infoList) {

            final PurchaseInfo purchaseInfo = getDBHelper().selectPurchaseInfoNoReflection(pi);
            if(purchaseInfo == null)
                continue;

            // 세트/시리즈 부모는 자식 도서들을 다운로드
            if (purchaseInfo.productType.equals(Integer.toString(1))
                    && TextUtils.isEmpty(purchaseInfo.parentCode)) {

                ArrayList<PurchaseInfo> list = getDBHelper().selectSetChildBookPruchaseInfo(purchaseInfo.userNo, purchaseInfo.productCode, purchaseInfo.sellerOrderCd
                        , "orderDate", "", false, null, null, null, null);
                for (PurchaseInfo info : list) {
                    downloadBook(info);
                }

            } else if (purchaseInfo.productType.equals(Integer.toString(2))) {
                ArrayList<PurchaseInfo> list = getDBHelper().selectSeriesChildPurchase(purchaseInfo.userNo
                        , purchaseInfo.seriesCode, "orderDate", "", false, null, null, null, null, null);
                for (PurchaseInfo info : list) {
                    downloadBook(info);
                }

            } else {
                downloadBook(purchaseInfo);
            }
        }
    }

    /**
     * Queues a single book unless cLogic.is19banProduct flags it, it is sound-only, or it already
     * has a local BookInfo row.
     */
    private void downloadBook(final PurchaseInfo info) {

        // 19금이면 JUMP
        if(cLogic.is19banProduct(info)) {
            return;
        }

        // 사운드북이면 JUMP
        if (Utils.isOnlySoundAvailable(info)) {
            return;
        }

        BookInfo bookInfo = getDBHelper().selectBookInfo(info);
        if(bookInfo == null) {
            CremaBookDownloadManager.getInstance(context).addDownloadBook(info);
        }
    }

    /**
     * Requests the flat-rate book-club list. An empty stored sync date means full sync, which
     * shows the long loading dialog with a two-minute timeout; otherwise the normal loading dialog
     * is shown. isFullSync is read later by the success and failure handlers to close the right
     * dialog.
     */
    protected void getEbookFlatRateList() {
        android.util.Log.i("storetest", "getEbookFlatRateList");
        UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
        if (userInfo == null) {
            Toast.makeText(context, "계정 정보가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtil.isNetworkStat(context)) {
            showNetworkDialog(context);
            return;
        }

        ReqGetEbookFlatRateList req = new ReqGetEbookFlatRateList();
        req.version = 2;
        req.storeId = userInfo.storeId;
        req.userNo = userInfo.userNo;
        req.userId = userInfo.userId;
        req.syncDate = JHPreferenceManager.getInstance(context, KEY_PREFERENCE).getString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE");
        Log.v("qq", "qq req.syncDate:" + req.syncDate);

        isFullSync = false;
        // syncDate is compared with equals, so the preference must return "" rather than null when
        // unset.
        if (req.syncDate.equals(""))
            isFullSync = true;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isFullSync) {
                    mDialogBookClubLoading = new DialogBookClubLoading(getActivity());
                    mDialogBookClubLoading.show();
                    mDialogBookClubLoading.setTimeOut(2 * 60 * 1000); // milisec
                }
                else
                    showLoadingDialog();

            }
        });

        // The reply is parsed as ResGetPurchaseList.PurchaseInfo and handled in the flat-rate
        // branch of connectionSuccess.
        CremaRequest.send(context, this, Const.PRODUCT_URL, req, IDENTIFIER_GET_EBOOK_FLAT_RATE_LIST, new CremaDataSet(ResGetPurchaseList.PurchaseInfo.class));
    }

    protected DialogBookClubLoading mDialogBookClubLoading;
    /**
     * Fetches one page of the book-club catalogue for the logged-in user, whose userNo must parse
     * as an int. seriNo 0 asks for the plain list and any other value asks for the series list.
     * Both replies use IDENTIFIER_BOOK_CLUB_LIST, which no branch of this class's
     * connectionSuccess handles.
     */
    protected void getBookClubList(String searchWord, String corner, String SaleType, int choiceDv, int sort, int curPage
            , int page, int seriNo) {

        UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
        if (userInfo == null) {
            Toast.makeText(context, "로그인 된 계정이 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtil.isNetworkStat(context)) {
            showNetworkDialog(context);
            return;
        }

        showLoadingDialog();

        ReqBookClubList req = new ReqBookClubList();
        req.memNo = Integer.parseInt(userInfo.userNo);
        req.seriNo = seriNo;
        req.searchWord = searchWord == null ? "" : searchWord;
        req.dispNo = corner;
        req.selectYn = "Y";
        req.contentType = SaleType;

        req.orderBy = choiceDv;
        req.sort = sort;
        req.pageNo = curPage;
        req.pageSize = page;

        if (seriNo == 0)
            CremaRequest.send(context, this, "https://api.bookstore.example/digital/BookClub/BookClubList", req, IDENTIFIER_BOOK_CLUB_LIST, new CremaDataSet(ResBookClubList.class));
        else
            CremaRequest.send(context, this, "https://api.bookstore.example/digital/BookClub/BookClubSeriList", req, IDENTIFIER_BOOK_CLUB_LIST, new CremaDataSet(ResBookClubList.class));

    }

    /**
     * isSelect true sends the deselect method and first cancels any pending download of the book;
     * false sends the select method. The reply updates the stored rows in connectionSuccess.
     */
    protected void changeBookClubSelecte(boolean isSelect, final PurchaseInfo purchaseInfo) {
        UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
        if (userInfo == null) {
            Toast.makeText(context, "계정 정보가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!NetworkUtil.isNetworkStat(context)) {
            showNetworkDialog(context);
            return;
        }

        showLoadingDialog();

        ReqSetFlatRateEbookSelect req = new ReqSetFlatRateEbookSelect();
        req.storeId = userInfo.storeId;
        req.userNo = userInfo.userNo;
        req.ebook.ebookCode = purchaseInfo.ebookCode;

        if (!isSelect)
            req.methodName = "SetFlatRateEbookSelect";
        else{

            CremaBookDownloadManager.getInstance(context).cancelDownloadBook(purchaseInfo);

            req.methodName = "SetFlatRateEbookDeSelect";
        }

        // Select and deselect reply under the same identifier.
        CremaRequest.send(context, this, Const.PRODUCT_URL, req, IDENTIFIER_SET_SET_FLAT_RATE_EBOOK_SELECT, new CremaDataSet(ResGetPurchaseList.PurchaseInfo.class));
    }

    /**
     * True while a full flat-rate sync is running with its long dialog. It is cleared when that
     * dialog is dismissed on success, server error or connection failure.
     */
    boolean isFullSync = false;

    protected void requestBookClubUserInfo() {

        requestBookClubUserInfo(true, false);
    }

    /**
     * Without a logged-in user, the membership flag is cleared and nothing is sent; offline, the
     * method returns silently. isLicenseRefresh picks the WITH_SYNC identifier, whose reply also
     * starts requestLicenseAll when the membership is active.
     */
    protected void requestBookClubUserInfo(boolean isShowLoadingDialog, boolean isLicenseRefresh) {
        Log.i("storetest", "requestBookClubUserInfo()", true);

        UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();


        if(userInfo != null) {

            // 네트워크 연결 안되면 리턴..
            if (!NetworkUtil.isNetworkStat(context)) {
                return;
            }

            if (isShowLoadingDialog)
                showLoadingDialog();

            ReqEbookBookClubUserInfo req = new ReqEbookBookClubUserInfo();
            req.memNo = userInfo.userNo;

            if (isLicenseRefresh) {
                CremaRequest.send(context, this, "https://api.bookstore.example/digital/Order/BookClubUserInfo", req, IDENTIFIER_GET_BOOK_CLUB_USER_INFO_WITH_SYNC, new CremaDataSet(ResEbookBookClubUserInfo.class));
            }
            else {
                CremaRequest.send(context, this, "https://api.bookstore.example/digital/Order/BookClubUserInfo", req, IDENTIFIER_GET_BOOK_CLUB_USER_INFO, new CremaDataSet(ResEbookBookClubUserInfo.class));
            }
        }
        else
        {
            Yes24PrefrenceManager.getInstance(context).setBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN", false);

        }

    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet iDataSet, String identifier) {

        // Single renewal: the book is found by the identifiers echoed in the response, and its DRM
        // license is renewed on savePath. New rental dates are saved only when renewal returns 0.
        // Every outcome decrements updateCount, and the last reply closes the dialog and
        // broadcasts.
        if (IDENTIFIER_LICENSE_UPDATE.equals(identifier)) {
            ResLicenseDRM response = (ResLicenseDRM) ((CremaDataSet) iDataSet).getData();
            Log.i("storetest", "license response resultCode = " + response.resultCode + ", resultMessage = " + response.resultMessage);
            if (response.isSuccess()) {
                BookInfo bookInfo = getDBHelper().selectBookInfo(response.storeId, response.userNo, response.ebookCode, response.productCode, response.saleType, response.sellerOrderCd);

                if (bookInfo != null) {
                    UnDrmAuthHelper undrmHelper = new UnDrmAuthHelper();
                    undrmHelper.setContext(context);
                    undrmHelper.setDeviceID(DeviceUUID.getDeviceId());
                    undrmHelper.setBaseInfo(response.license);
                    long ret = undrmHelper.reNewAuthDRMProcess(bookInfo.savePath);
                    if (ret == 0) {
                        bookInfo.rentStartDate = response.rentStartDate;
                        bookInfo.rentEndDate = response.rentEndDate;
                        DBHelper.getInstance(context).updateBookInfo(bookInfo);
                    } else {
                        // A nonzero result is shown in decimal but looked up in hex for the
                        // message text; for example, 255 is looked up as "ff".
                        String errorCode = Integer.toHexString((int) ret);
                        String errorMessage = Utils.getUndrmErrormessage(context, errorCode);
                        Toast.makeText(context, String.format("이용기간 업데이트 실패. 고객센터로 문의해 주세요.\nerrorCode = %d, errorMessage = %s", ret, errorMessage), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, String.format("이용기간 도서 정보가 유효하지 않습니다. 고객센터로 문의해 주세요 \n", response.toJson()), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, String.format("서버 라이선스 요청 오류. 고객센터로 문의해 주세요\nerrorCode = %s, errorMessage = %s", response.resultCode, response.resultMessage), Toast.LENGTH_SHORT).show();
            }
            updateCount--;
            if (updateCount == 0) {
                dismissLoadingDialog();
                broadcastListRefresh();
            }
        }
        else if (IDENTIFIER_LICENSE_UPDATE_ALL.equals(identifier)) {
            // Bulk renewal reply: a missing local book, a server failure and a DRM failure each
            // count as one failure, and a DRM result of 0 as a success. The loading dialog is
            // dismissed on every reply, and the completion toast appears once the counted replies
            // reach the expected total.
            ResLicenseDRM response = (ResLicenseDRM) ((CremaDataSet) iDataSet).getData();
            BookInfo bookInfo = getDBHelper().selectBookInfo(response.storeId, response.userNo, response.ebookCode, response.productCode, response.saleType, "IGNORE");

            if (bookInfo == null) {// 서재에 해당 도서가 없음
                bookClubLicenseRefreshFailCnt++;
                bookClubLicensRefreshFailList.add("not exist book");

            } else if (response.isSuccess()) {
                UnDrmAuthHelper undrmHelper = new UnDrmAuthHelper();
                undrmHelper.setContext(context);
                undrmHelper.setDeviceID(DeviceUUID.getDeviceId());
                undrmHelper.setBaseInfo(response.license);
                long ret = undrmHelper.reNewAuthDRMProcess(bookInfo.savePath);
                if (ret == 0) {
                    bookClubLicenseRefreshSuccessCnt++;
                    bookInfo.rentStartDate = response.rentStartDate;
                    bookInfo.rentEndDate = response.rentEndDate;
                    DBHelper.getInstance(context).updateBookInfo(bookInfo);
                } else {
                    bookClubLicenseRefreshFailCnt++;
                    bookClubLicensRefreshFailList.add(bookInfo.title);
                    String errorCode = Integer.toHexString((int) ret);
                    String errorMessage = Utils.getUndrmErrormessage(context, errorCode);
                    Toast.makeText(context, String.format("라이선스 업데이트가 실패 하였습니다.(3) \nerrorCode = %d, errorMessage = %s", ret, errorMessage), Toast.LENGTH_SHORT).show();
                }
            } else {
                bookClubLicenseRefreshFailCnt++;
                Toast.makeText(context, String.format("라이선스 업데이트가 실패 하였습니다.(2) \nerrorCode = %s, errorMessage = %s", response.resultCode, response.resultMessage), Toast.LENGTH_SHORT).show();
            }

            dismissLoadingDialog();
            // Example: with 2 expected, one success and one failure give 2 <= 2, so the toast
            // appears and mentions partial failure.
            if (bookClubLicenseRefreshCnt <= bookClubLicenseRefreshSuccessCnt + bookClubLicenseRefreshFailCnt) {
                if (bookClubLicenseRefreshFailCnt > 0) {
                    Toast.makeText(context, "라이선스 업데이트가 완료되었습니다. 업데이트에 실패한 일부 도서가 있습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "라이선스 업데이트가 완료되었습니다", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (IDENTIFIER_GET_EBOOK_FLAT_RATE_LIST.equals(identifier)) {

            // Dismissed before parsing; the task below may show it again for an incremental sync.
            dismissLoadingDialog();

            final ResGetPurchaseList.PurchaseInfo res = (ResGetPurchaseList.PurchaseInfo) ((CremaDataSet) iDataSet).getData();

            // On success the rows are rebuilt off the UI thread by an AsyncTask. onPreExecute
            // shows the loading dialog only for incremental syncs, since full syncs already show
            // their own dialog.
            if (res.isSuccess()) {

                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        if(!isFullSync) {
                            showLoadingDialog();
                        }

                    }

                    @Override
                    protected Void doInBackground(Void... arg0) {
                        android.util.Log.i("storetest", "list delete");
                        if (context != null) {
                            // Full sync only (no stored date yet): all sale-type "3" purchase rows
                            // of the user are deleted before reinsertion. The check runs before
                            // the new sync date is saved below.
                            if (TextUtils.isEmpty(JHPreferenceManager.getInstance(context, KEY_PREFERENCE).getString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE")))
                                getDBHelper().deletePurchaseInfo(res.storeId, res.userNo, "3");
                        }

                        android.util.Log.i("storetest", "bookclub list insert");
                        SQLiteStatement stmt = null;
                        try {
                            // Ebooks are inserted through one compiled statement inside one
                            // transaction. A failing item is logged and skipped, while a failure
                            // outside the loop rolls back the whole batch because
                            // setTransactionSuccessful is not reached.
                            stmt = getDBHelper().setCompileStateMent(getDBHelper().getInsertPurchaseInfoQuery());
                            getDBHelper().beginTransaction();

                            for (ResGetPurchaseList.EbookInfo mInfo : res.ebookList) {
                                try {
                                    PurchaseInfoSync newPs = new PurchaseInfoSync(context);
                                    newPs.insertPurchaseInfo(stmt, mInfo, res.storeId, res.userNo, "");
                                } catch (Exception e) {
                                    android.util.Log.e("storetest", e.toString());
                                }
                            }

                            stmt.close();
                            getDBHelper().setTransactionSuccessful();
                        } catch (Exception e) {
                            android.util.Log.e("storetest", e.toString());
                        } finally {
                            getDBHelper().endTransaction();
                        }

                        android.util.Log.i("storetest", "series data insert");
                        try {
                            // Series metadata follows in a second transaction built from the same
                            // insert query; per-item failures are skipped without logging.
                            stmt = getDBHelper().setCompileStateMent(getDBHelper().getInsertPurchaseInfoQuery());
                            getDBHelper().beginTransaction();

                            for (ResGetPurchaseList.SeriesMeta mInfo : res.seriesMetaList) {
                                try {
                                    PurchaseInfoSync newPs = new PurchaseInfoSync(context);
                                    newPs.insertPurchaseInfoSeriesMetaList(stmt, mInfo, res.storeId, res.userNo);
                                } catch (Exception e) {
                                }
                            }

                            stmt.close();
                            getDBHelper().setTransactionSuccessful();
                        } catch (Exception e) {
                            android.util.Log.e("storetest", e.toString());
                        } finally {
                            getDBHelper().endTransaction();
                        }

                        // The server's syncDate is stored after both batches, so the next request
                        // is incremental.
                        JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE", res.syncDate);


                        android.util.Log.i("storetest", "series data update");
                        // Series parent rows are recalculated from the book-club list, the
                        // purchase list manager resyncs, and expired rentals get license renewals,
                        // all still on the background thread.
                        getDBHelper().updateSeriesParentDataByBookClubList();

                        //서재리스트 갱신.
                        CremaBookListManager.getInstance().syncPurchase(res.storeId, res.userNo);

                        // 이용기간 연장 대상 도서의 라이선스 갱신
                        extendRentDateBookClubList();


                        android.util.Log.i("storetest", "bookclub db insert end");

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        // Closes the full-sync dialog and resets isFullSync, then dismisses the
                        // normal dialog.
                        if (isFullSync && mDialogBookClubLoading != null) {
                            mDialogBookClubLoading.dismiss();
                            isFullSync = false;
                        }

                        dismissLoadingDialog();
                    }

                };
                task.execute();

            } else {
                // Server error: show the mapped message and close both dialogs.
                android.util.Log.w("store", String.format("FlatRateList connection \n resCode = %s, resMsg = %s", res.resultCode, res.resultMessage));
                Toast.makeText(context, getBookClubSelectMessage(res.resultCode, res.resultMessage), Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
                if (isFullSync && mDialogBookClubLoading != null) {
                    mDialogBookClubLoading.dismiss();
                    isFullSync = false;
                }
            }

        }
        else if (IDENTIFIER_SET_SET_FLAT_RATE_EBOOK_SELECT.equals(identifier)) {
            // Select/deselect reply: each returned ebook's stored purchase row gets the new rental
            // dates, userSelected and ebookId inside one transaction. The row must already exist;
            // otherwise the exception is caught and the batch rolls back.
            final ResGetPurchaseList.PurchaseInfo res = (ResGetPurchaseList.PurchaseInfo) ((CremaDataSet) iDataSet).getData();

            if (res.isSuccess()) {
                SQLiteStatement stmt = null;
                try {
                    stmt = getDBHelper().setCompileStateMent(getDBHelper().getInsertPurchaseInfoQuery());
                    getDBHelper().beginTransaction();

                    for (ResGetPurchaseList.EbookInfo mInfo : res.ebookList) {
                        PurchaseInfo mPurchaseInfo = getDBHelper().selectPurchaseInfo(mInfo.productCode, mInfo.ebookCode, res.userNo, res.storeId, mInfo.saleType, mInfo.sellerOrderCd);
                        mPurchaseInfo.rentStartDate = mInfo.rentStartDate;
                        mPurchaseInfo.rentEndDate = mInfo.rentEndDate;
                        mPurchaseInfo.userSelected = mInfo.userSelected; //선택한 상태
                        mPurchaseInfo.ebookId = mInfo.ebookId;

                        getDBHelper().updatePurchaseInfo(mPurchaseInfo);
                    }

                    stmt.close();
                    getDBHelper().setTransactionSuccessful();
                } catch (Exception e) {
                    android.util.Log.e("storetest", e.toString());
                } finally {
                    getDBHelper().endTransaction();
                }

                // Lists are told to refresh only after the rows are updated.
                broadcastListRefresh();

                dismissLoadingDialog();
            } else {
                android.util.Log.w("store", String.format("FlatRateList connection \n resCode = %s, resMsg = %s", res.resultCode, res.resultMessage));
                Toast.makeText(context, getBookClubSelectMessage(res.resultCode, res.resultMessage), Toast.LENGTH_SHORT).show();

                // For limit reached, already selected or already deselected, the list is fetched
                // again to resync local state, and getEbookFlatRateList manages the loading dialog
                // from there. Other errors just close the dialog.
                if (res.resultCode.equals("-102") || res.resultCode.equals("-103") || res.resultCode.equals("-104"))
                    getEbookFlatRateList(); //refresh
                else
                    dismissLoadingDialog();
            }
        }
        else if (IDENTIFIER_GET_BOOK_CLUB_USER_INFO.equals(identifier)) {
            dismissLoadingDialog();
            setBookClubUserInfo(iDataSet);
        }
        else if (IDENTIFIER_GET_BOOK_CLUB_USER_INFO_WITH_SYNC.equals(identifier)) {
            // Same as the plain user-info reply, then a bulk license refresh of all book-club
            // books when the stored membership flag is now true, using the stored end date.
            dismissLoadingDialog();
            setBookClubUserInfo(iDataSet);

            // 라이선스 갱신
            if (Yes24PrefrenceManager.getInstance(context).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN")) {
                requestLicenseAll(getDBHelper().selectBookInfoList("3"), Yes24PrefrenceManager.getInstance(context).getString("KEY_BOOK_CLUB_USER_INFO_END_DATE"));
            }
        }
    }

    /**
     * Saves the membership state from the reply. Active ("Y") stores the end date and goods name.
     * Otherwise the flag and end date are cleared, the flat-rate sync date is reset to "" so the
     * next list request is a full sync, and expired rentals may be auto-deleted. useYn must be
     * non-null.
     */
    protected void setBookClubUserInfo(JHHttpConnection.IDataSet iDataSet){
        ResEbookBookClubUserInfo response = (ResEbookBookClubUserInfo) ((CremaDataSet) iDataSet).getData();

        // The previous flag is captured before being overwritten, so a change can be detected
        // below.
        boolean isOldUseFlag = Yes24PrefrenceManager.getInstance(context).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN");

        if(response.useYn.equals("Y")) {
            Yes24PrefrenceManager.getInstance(context).setBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN", true);
            Yes24PrefrenceManager.getInstance(context).setString("KEY_BOOK_CLUB_USER_INFO_END_DATE", response.ordEndDts);
            Yes24PrefrenceManager.getInstance(context).setString("KEY_BOOK_CLUB_USER_INFO_GOODS_NAME", response.goodsNm);
        }
        else {
            Yes24PrefrenceManager.getInstance(context).setBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN", false);
            Yes24PrefrenceManager.getInstance(context).setString("KEY_BOOK_CLUB_USER_INFO_END_DATE", "");

            JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE", "");

            deleteAllRentExpire();
        }

        // The list broadcast is sent only when the active flag changed, for example true before
        // and "N" now.
        if(isOldUseFlag != response.useYn.equals("Y")) {
            broadcastListRefresh();

        }
    }

    /**
     * 자동 삭제 설정이 켜져 있으면 이용기간이 만료되고 연장 대상도 아닌 대여 도서를 모두 삭제한다.
     */
    private void deleteAllRentExpire(){
        // Acts only with the auto-delete setting on. Each rental book that has a purchase row, is
        // no longer available and is not eligible for extension is deleted locally, then one
        // broadcast is sent.
        boolean isAutoDeleteRentExpire = Yes24PrefrenceManager.getInstance(context).
                getBoolean("KEY_DELETE_RENT_EXPIRE");

        if(isAutoDeleteRentExpire == false)
            return;

        ArrayList<BookInfo> bookInfoList = getDBHelper().selectBookInfoPage(null, null, null, false);
        for(BookInfo olddata : bookInfoList){
            PurchaseInfo pi = getDBHelper().selectPurchaseInfo(olddata);
            if (pi != null && Utils.isRentType(olddata) && !Utils.isAvailableRent(olddata)
                    && !Utils.isExtendRentDate(olddata, pi)) {

                deleteBook(olddata);
            }
        }

        broadcastListRefresh();
    }

    @Override
    public void connectionFailed(int errorCode, String errorMessage,
                                 String identifier) {
        // A single-license failure still counts as a reply, so updateCount reaches 0 and the
        // loading dialog closes. Any other failure shows a generic toast with the class name and
        // identifier, closes the dialog and ends a full sync; bulk license failures land there and
        // do not advance the bulk counters.
        if (IDENTIFIER_LICENSE_UPDATE.equals(identifier)) {
            Toast.makeText(context, String.format("서버 라이선스 요청이 실패. 고객센터로 문의해 주세요\nerrorCode = %d, errorMessage = %s", errorCode, errorMessage), Toast.LENGTH_SHORT).show();
            updateCount--;
            if (updateCount == 0) {
                dismissLoadingDialog();
                broadcastListRefresh();
            }
        } else {
            Toast.makeText(context, String.format("%s connectionFailed errorCode = %d, errorMessage = %s, identifiler = %s"
                    , this.getClass().getSimpleName(), errorCode, errorMessage, identifier), Toast.LENGTH_SHORT).show();
            dismissLoadingDialog();
            if (isFullSync && mDialogBookClubLoading != null) {
                mDialogBookClubLoading.dismiss();
                isFullSync = false;
            }
        }
    }

    /**
     * Dialog shown by runBookViewer for a book-club book marked userSelected "2". Select sends
     * changeBookClubSelecte(false), delete removes the local copy and broadcasts, and cancel only
     * closes.
     */
    private void showBookClubSelectDialog( final PurchaseInfo purchaseInfo) {
        LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
        View layout = mInflater.inflate(R.layout.dialog_book_club_select, null);
        final AlertDialog dlg = new AlertDialog.Builder(context).setView(layout).create();

        layout.findViewById(R.id.button_book_club_dialog_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeBookClubSelecte(false, purchaseInfo);

                dlg.dismiss();
            }
        });

        layout.findViewById(R.id.button_book_club_dialog_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local copy is found from the purchase row. With no local copy nothing is
                // deleted, but the dialog still closes.
                BookInfo mBookInfo = getDBHelper().selectBookInfo(purchaseInfo);

                if(mBookInfo != null) {
                    deleteBook(mBookInfo);
                    broadcastListRefresh();
                }

                dlg.dismiss();
            }
        });

        layout.findViewById(R.id.button_book_club_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * True for the title, author and serial-number labels; false for order date and any other
     * label. Labels are compared with the localized string resources.
     */
    protected boolean setOrderFlag(String sortValue) {
        if (sortValue.equals(getString(R.string.sort_value_order_date))) {
            return false;
        } else if (sortValue.equals(getString(R.string.sort_value_title))) {
            return true;
        } else if (sortValue.equals(getString(R.string.sort_value_author))) {
            return true;
        } else if (sortValue.equals(getString(R.string.sort_value_serial_number))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a localized sort label to a database column name; for example, the read-date label
     * returns "lastReadDate". Unknown labels fall back to "title", and sortValue must be non-null.
     */
    protected String getSortKey(String sortValue) {
        if (sortValue.equals(getString(R.string.sort_value_read_date))) {
            return "lastReadDate";
        } else if (sortValue.equals(getString(R.string.sort_value_title))) {
            return "title";
        } else if (sortValue.equals(getString(R.string.sort_value_author))) {
            return "authorName";
        } else if (sortValue.equals(getString(R.string.sort_value_order_date))) {
            return "orderDate";
        } else if (sortValue.equals(getString(R.string.sort_value_download_date))) {
            return "downloadDate";
        } else if (sortValue.equals(getString(R.string.sort_value_serial_number))) {
            return "serialNumber";
        } else if (sortValue.equals(getString(R.string.sort_value_reg_date))) {
            return "regDate";
        } else if (sortValue.equals(getString(R.string.sort_value_ebook_date))) {
            return "ebookDate";
        } else if (sortValue.equals(getString(R.string.sort_value_rent_end_date))) {
            return "rentEndDate";
        } else if (sortValue.equals(getString(R.string.sort_value_select_date))) {
            return "selectDate";
        }
        return "title";

    }
}

/*
 * Displays a page-image book. LoadDataTask opens the book folder in the background, going through
 * UnDrmHelper when drmType is "1". It builds a BDBImageController at the saved chapterNo and hands
 * its bitmap to a BDBImageView. Swipes, side keys, the seek bar, the page-jump dialog, bookmarks
 * and undo all end in ChangePage or ChangePageNoAnimation, which move the controller, redraw and
 * call updateUI to refresh the toolbar and save the position to mBookItem and the database. In
 * inverse mode, positions shown to the user are mirrored as total - index - 1. Leaving runs
 * through onBackPressed, which may record finished reading and ask about last-page sync.
 */
package com.garvirio.crema.lunar.ui.viewer.cpub.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbevia.UnDrmHelper;
import com.lanbevia.cpub.controller.BDBImageController;
import com.lanbevia.cpub.controller.IBDBCPubDrmHelper;
import com.lanbevia.cpub.view.BDBImageView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.CremaDateUtil;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.DBService;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.viewer.CremaUndoManager;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.BitmapUtil;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.ui.contrasthelper.ContrastHeperFactory;
import com.garvirio.crema.ui.contrasthelper.CremaContrastHelper;
import com.garvirio.crema.ui.contrasthelper.IContrastHelper;
import com.quavolio.ebook.einkstore.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * CPUB viewer.
 */
@SuppressWarnings("deprecation")
public class CremaCPUBMainFragment extends CremaFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener, BaseActivity.onKeyPressedListener {

    /**
     * Builder for the first-page alert in onLeftToRight. It is non-null while that alert is open,
     * so repeated backward swipes on page one do not stack more alerts.
     */
    private CremaAlertBuilder builder;
    private TextView mTitle;
    private TextView mAuthor;
    private ProgressBar mBrightnessProgressBar;
    private ProgressBar mContrastProgressBar;
    private ImageButton mBookmarkOn;
    private TextView mTotalPageTextView;
    private TextView mCurrentPageTextView;
    private SeekBar mSeekBarNavigator;
    private View mSettingContrast;
    private Button mButtonInverse;
    private Button mBtnRedo;
    private Button mBtnUndo;

    /**
     * Kept in a field so the edit field's Done action can dismiss it. It is assigned in
     * showMovePageDialog before the dialog is shown, so it is set before any input can arrive.
     */
    AlertDialog pageMoveDialog;

    public static final String TAG = "CremaCPUBMainFragment";

    /**
     * Static, so the language makes it one value for the class. It is set in onCreateView and read
     * by onBack and toggleOverlayView.
     */
    public static View mToolbarView;

    /**
     * Bookmark annotations for this book, filled by reloadBookmarkMap. getBookAnnotation scans
     * this list, so it must be loaded before any bookmark check runs.
     */
    private ArrayList<BookAnnotation> mAnnotations;

    /**
     * The running load task. onDestroyView cancels and clears it.
     */
    private LoadDataTask pTask = null;

    private FrameLayout mContentContainer = null;
    private BDBImageView mImageView = null;
    /**
     * Created on the background thread by LoadDataTask, so it stays null until loading finishes
     * and again after onDestroyView. Most page methods return early while it is null.
     */
    private BDBImageController controller = null;

    /**
     * Set by onConfigurationChanged and cleared by RenewWinSize and ChangePageNoAnimation. While
     * it is true, the page animation hooks return early.
     */
    private boolean bRotated = false;

    private ImageView ivHelper;
    private View ivMenuUnlock;

    private BookInfo mBookItem;

    private CremaContrastHelper contrastHelper;

    private Button CheckRotation;

    private Button mViewLockButton;
    private View buttonStyleSetting;
    private OrientationManager mOrientationManager;
    private View buttonFixScreen;
    /**
     * Becomes true once finishViewerComplete starts closing the viewer. Sync callbacks that arrive
     * late then skip updateUI.
     */
    private boolean isFinish = false;

    private UnDrmHelper unDrmHelper = new UnDrmHelper();

    /**
     * The screen-size bits of screenLayout, read in onCreateView. checkJoinPage allows joined
     * pages only for the XLARGE value.
     */
    private int screenSizeType;
    /**
     * Runs mScreenLockRunnable to hide the orientation-lock button after a delay.
     */
    private Handler screenLockHandler = new Handler();

    /**
     * Content hook handed to BDBImageController. For a book whose drmType is "1" it reports true
     * and returns file bytes from unDrmHelper; otherwise it returns false and null. mBookItem must
     * be set before the controller calls it.
     */
    private IBDBCPubDrmHelper cpubDrmHelper = new IBDBCPubDrmHelper() {

        @Override
        public boolean isDrm() {
            if(mBookItem.drmType.equals("1")) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public byte[] getFileContent(String s) {
            if(mBookItem.drmType.equals("1")) {
                return unDrmHelper.getFileContent(s);
            } else{
                return null;
            }
        }
    };

    /**
     * Registers for the activity's key callbacks. onBack removes this registration when it lets
     * the activity handle Back.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((BaseActivity)activity).addKeyPressedListener(this);
    }

    /**
     * The way the app builds this fragment. The book is kept in the arguments too, where onCreate
     * finds it when the system re-creates the fragment with the no-argument constructor.
     */
    public static CremaCPUBMainFragment newInstance(BookInfo item, boolean isFreeEpub) {
        return new CremaCPUBMainFragment(item, isFreeEpub);
    }

    public CremaCPUBMainFragment() {
    }

    private CremaCPUBMainFragment(BookInfo item, boolean isFreeEpub) {
        super();
        mBookItem = item;
        Bundle arguments = new Bundle();
        arguments.putSerializable("bookinfo", item);
        setArguments(arguments);
    }

    /**
     * Page history for the undo and redo buttons. Each entry is a CPUBUndoPage holding a
     * controller index.
     */
    private CremaUndoManager mUndoManager = new CremaUndoManager(2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBookItem = (BookInfo) getArguments().getSerializable("bookinfo");

        // Sensor-based watcher whose changes arrive at onOrientationChange. onDestroy disables it.
        mOrientationManager = new OrientationManager(getActivity(), SensorManager.SENSOR_DELAY_NORMAL, this);
        mOrientationManager.enable();
    }

    @Override
    public void onDestroy() {
        if (mOrientationManager != null) {
            mOrientationManager.disable();
        }
        // Drops any pending hide of the lock button, so the runnable does not run after the
        // fragment is gone.
        screenLockHandler.removeCallbacks(mScreenLockRunnable);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset here so that a re-created view updates again after sync callbacks.
        isFinish = false;
        View view = inflater.inflate(R.layout.cpub_viewer_main_fragment, container, false);

        int screenLayout = getActivity().getResources().getConfiguration().screenLayout;
        // Keeps only the size bits of screenLayout for checkJoinPage.
        screenSizeType = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        mContentContainer = (FrameLayout) view.findViewById(R.id.Content_Container);

        mImageView = (BDBImageView) view.findViewById(R.id.imageView);

        // The contrast back end is chosen by Utils.isShine. Both choices wrap the same image view
        // and are used only through CremaContrastHelper.
        IContrastHelper contrastHelper;
        if (Utils.isShine) {
            contrastHelper = ContrastHeperFactory.getInstance().getShineContrastHelper(mImageView);
        } else {
            contrastHelper = ContrastHeperFactory.getInstance().getCartaContrastHelper(mImageView);
        }
        this.contrastHelper = new CremaContrastHelper(getActivity(), contrastHelper);

        mToolbarView = view.findViewById(R.id.layout_toolbar);

        mBookmarkOn = (ImageButton) view.findViewById(R.id.button_bookmark_on);
        mBookmarkOn.setOnClickListener(this);

        mSeekBarNavigator = (SeekBar) view.findViewById(R.id.progressbar);
        mTitle = (TextView) view.findViewById(R.id.text_book_title);
        mAuthor = (TextView) view.findViewById(R.id.text_book_author);
        mTotalPageTextView = (TextView) view.findViewById(R.id.text_total_page);
        mCurrentPageTextView = (TextView) view.findViewById(R.id.text_current_page);
        mButtonInverse = (Button) view.findViewById(R.id.button_inverse);
        mButtonInverse.setOnClickListener(this);

        // button_tts, button_search and button_drawing may be absent from some layouts. Each is
        // therefore looked up first and hidden only if it is present.
        if (view.findViewById(R.id.button_tts) != null) {
            view.findViewById(R.id.button_tts).setVisibility(View.GONE);
        }
        if (view.findViewById(R.id.button_search) != null) {
            view.findViewById(R.id.button_search).setVisibility(View.GONE);
        }
        if (view.findViewById(R.id.button_drawing) != null) {
            view.findViewById(R.id.button_drawing).setVisibility(View.GONE);
        }
        view.findViewById(R.id.button_move_bookshelf).setOnClickListener(this);
        view.findViewById(R.id.button_scraplist).setOnClickListener(this);
        view.findViewById(R.id.button_bookmark).setOnClickListener(this);
        view.findViewById(R.id.button_setting).setOnClickListener(this);
        buttonStyleSetting = view.findViewById(R.id.button_style_setting);
        if (buttonStyleSetting != null) {
            buttonStyleSetting.setOnClickListener(this);
        }
        view.findViewById(R.id.brightness_up).setOnClickListener(this);
        view.findViewById(R.id.brightness_down).setOnClickListener(this);
        view.findViewById(R.id.contrast_up).setOnClickListener(this);
        view.findViewById(R.id.contrast_down).setOnClickListener(this);
        view.findViewById(R.id.button_reset).setOnClickListener(this);
        view.findViewById(R.id.button_auto).setOnClickListener(this);
        view.findViewById(R.id.button_zoom_out).setOnClickListener(this);
        view.findViewById(R.id.button_zoom_in).setOnClickListener(this);

        buttonFixScreen = view.findViewById(R.id.button_fix_screen);
        if (buttonFixScreen != null) {
            buttonFixScreen.setOnClickListener(this);
        }

        ivMenuUnlock = view.findViewById(R.id.iv_menu_unlock);
        if (ivMenuUnlock != null) {
            ivMenuUnlock.setOnClickListener(this);
        }

        mBrightnessProgressBar = (ProgressBar) view.findViewById(R.id.brightness_progress);
        mContrastProgressBar = (ProgressBar) view.findViewById(R.id.contrast_progress);
        // Must come after contrastHelper and both progress bars exist, because it sets their
        // maximum and current values and may write per-book values.
        initProgressBar();

        mSettingContrast = view.findViewById(R.id.setting_contast);
        mSettingContrast.setOnClickListener(this);

        CheckRotation = (Button) view.findViewById(R.id.button_rotate);
        CheckRotation.setOnClickListener(this);
        // Restores the saved rotation toggle. setRotation applies it after loading.
        CheckRotation.setSelected(getRotation());

        mBtnRedo = (Button) view.findViewById(R.id.button_redo);
        mBtnUndo = (Button) view.findViewById(R.id.button_undo);
        mBtnRedo.setOnClickListener(this);
        mBtnUndo.setOnClickListener(this);

        mAuthor.setText(mBookItem.authorName);

        mViewLockButton = (Button) view.findViewById(R.id.button_screen_lock);
        mViewLockButton.setOnClickListener(this);

        View rl_page_background_area = view.findViewById(R.id.rl_page_background_area);
        rl_page_background_area.setOnClickListener(this);

        ivHelper = (ImageView) view.findViewById(R.id.imgview_helper);
        // Tapping the help image stores "key_first_cpub_action" as "Y" and hides the image.
        // Returning true consumes the touch so it does not reach the page below.
        ivHelper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                JHPreferenceManager.getInstance(getActivity(), "pref").setString("key_first_cpub_action", "Y");
                ivHelper.setVisibility(View.GONE);
                return true;
            }
        });

        mSeekBarNavigator.setOnSeekBarChangeListener(this);
        // The thumb is a 30 by 30 dp image resized by seekBarThumbChange.
        seekBarThumbChange(getResources(), mSeekBarNavigator, R.drawable.custom_progress_handle, 30f, 30f);
        mSeekBarNavigator.setThumbOffset(3);

        mImageView.setDrawingCacheEnabled(true);

        // Taps and swipes on the page arrive at pageListener.
        mImageView.SetPageEventListener(pageListener);
        // LoadDataTask.onPostExecute dismisses this spinner.
        showLoadingDialog(R.drawable.loading_circle_ani);
        // The controller is normally still null at this point, so this call only sets the view's
        // orientation mode.
        newWinSize();

        if(view.findViewById(R.id.button_sync) != null) {
            view.findViewById(R.id.button_sync).setOnClickListener(this);
            // The sync button is hidden for books where isUserOrFreeBook holds, which matches
            // syncBookData skipping those books.
            if(isUserOrFreeBook(mBookItem)) {
                view.findViewById(R.id.button_sync).setVisibility(View.GONE);
            }
        }

        EpdUtil.screenRefresh(this.getView());

        return view;
    }

    private boolean getRotation() {
        return JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean("KEY_ROTATION_CPUB", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A saved "bright" value of 0 or more in the "pdf_viewer" preferences sets this window's
        // brightness. The default of -1 leaves the window setting as it is.
        JHPreferenceManager pref = JHPreferenceManager.getInstance(getActivity(), "pdf_viewer");
        float brightness = pref.getFloat("bright", -1);
        if (brightness >= 0 ) {
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
            layoutParams.screenBrightness = brightness;
            getActivity().getWindow().setAttributes(layoutParams);
        }

        // Loading starts only once the view exists, because onPostExecute writes to views created
        // in onCreateView.
        pTask = new LoadDataTask();
        pTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sync runs with ViewerRunner's listener, so it proceeds only when auto sync is on (see
        // syncBookData). The current page is then saved locally.
        syncBookData(ViewerRunner.getInstance());
        setLastPageInfo();
    }

    @Override
    public void changeSideKeyVal(int kval) {
        mImageView.mTouchAreaHelper.setUseSideKey(kval);
    }

    @Override
    public void onResume() {
        super.onResume();

        EpdUtil.getRefreshCount(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the view and releases the controller and the load task, so nothing draws into
        // the destroyed view.
        if(mContentContainer != null) {
            mContentContainer.removeView(mImageView);
            mContentContainer = null;
        }

        if (controller != null) {
            controller.dismiss();
            controller = null;
        }

        if (pTask != null) {
            pTask.cancel(true);
            pTask = null;
        }
        // The viewer always leaves in portrait, which undoes any lock or rotation request made
        // while reading.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks a rotation in progress so page animations are skipped. RenewWinSize clears the
        // flag after the relayout.
        bRotated = true;

        RenewWinSize();

        if(ivHelper.getVisibility() == View.VISIBLE) {
            int orientation = getResources().getConfiguration().orientation;
        }
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {

        // Each orientation change shows the lock button and restarts a 3000 ms timer. Removing the
        // earlier callback first keeps only the latest timer, so the button hides 3 s after the
        // last change.
        mViewLockButton.setVisibility(View.VISIBLE);

        screenLockHandler.removeCallbacks(mScreenLockRunnable);
        screenLockHandler.postDelayed(mScreenLockRunnable, 3000);
    }

    private Runnable mScreenLockRunnable = new Runnable() {
        @Override
        public void run() {
            mViewLockButton.setVisibility(View.GONE);
        }
    };

    /**
     * Saves the position, then decides about finished reading. Below "100" the finished flags are
     * cleared. At "100" with isFinishReading not "TRUE", the book counts as newly finished.
     * Without the last-page-sync alert setting this is recorded silently and finishViewer gets
     * true. With the setting, the user confirms or declines and finishViewer gets false either
     * way. In all other cases finishViewer(false) runs directly.
     */
    public void onBackPressed(final CremaFragment.DialogCallbackListener listener) {

        setLastPageInfo();

        // Cleared so that a sync finishing during exit does not show the success toast.
        isNeedAlert = false;
        if (!"100".equals(mBookItem.lastReadPercent)) {
            mBookItem.isFinishReading = "";
            mBookItem.finishRead = "0";
        }

        boolean isLastPageSyncMode = SettingFragment.useLastPageSyncVisibleAlert(getActivity());
        boolean needInstallReadComple = false;
        if ( !TextUtils.isEmpty(mBookItem.lastReadPercent) && "100".equals(mBookItem.lastReadPercent)) {
            if (TextUtils.isEmpty(mBookItem.isFinishReading) || !mBookItem.isFinishReading.equals("TRUE")) {
                needInstallReadComple = true;
            }
        }

        if(!isLastPageSyncMode && needInstallReadComple) {

            readCompleteSync();
            finishViewer(true, listener);

        } else if(isLastPageSyncMode && needInstallReadComple) {

            CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
            builder.setTitle(getActivity().getText(R.string.read_finish_complete));
            builder.setMessage(getActivity().getText(R.string.completion_message));
            builder.setPositiveButton(getActivity().getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    readCompleteSync();
                    dialog.dismiss();
                    finishViewer(false, listener);
                }
            });

            builder.setNegativeButton(getText(com.radaee.viewlib.R.string.no), new DialogInterface.OnClickListener() {
                @Override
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

    /**
     * Marks the book finished and writes it to the database. finishReadCount rises by one, and a
     * missing or unparsable count is read as 0: "2" becomes "3" and null becomes "1".
     * finishReadDate is the current local time as yyyy-MM-dd HH:mm:ss.
     */
    private void readCompleteSync() {
        mBookItem.isFinishReading = "TRUE";
        int readCount = 0;
        try {
            readCount = Integer.parseInt(mBookItem.finishReadCount);
        } catch (Exception e) {

        }
        mBookItem.finishRead = Integer.toString(1);
        mBookItem.finishReadCount = String.valueOf(readCount+1);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        mBookItem.finishReadDate = sdf.format(date);

        // 업데이트 완독 정보
        getDBHelper().updateBookReadStatus(mBookItem);
    }

    /**
     * Resets "key_last_book_bookshelf" and closes the activity with a slide transition.
     */
    public void finishFragment() {
        JHPreferenceManager.getInstance(getActivity(), "pref").setString("key_last_book_bookshelf", "bookshelf");
        SettingFragment.useLastPageSync(getActivity());
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        getActivity().finish();
    }

    /**
     * With last-page sync on, the viewer finishes at once. With it off and the alert still wanted,
     * the user is asked first; otherwise it finishes. Accepting the alert turns sync on and calls
     * back in here, which then takes the first branch.
     */
    private void finishViewer(boolean isNeedLastPageFlag, final CremaFragment.DialogCallbackListener listener){
        if(SettingFragment.useLastPageSync(getActivity())){
            finishViewerComplete(isNeedLastPageFlag, listener);
        } else if(SettingFragment.getLastPageSyncOptionAlertNeedShow(getActivity())){
            showLastPageSyncAlert(isNeedLastPageFlag, listener);
        } else{
            finishViewerComplete(isNeedLastPageFlag, listener);
        }
    }

    /**
     * Releases the DRM book session for drmType "1" books and marks finishRead when asked. It sets
     * isFinish before handing control to the listener, or finishes the activity when the listener
     * is null.
     */
    private void finishViewerComplete(boolean isNeedLastPageFlag, final CremaFragment.DialogCallbackListener listener) {
        if (mBookItem.drmType.equals("1")) {
            unDrmHelper.unInitBook(mBookItem.savePath, "CPUB", false);
        }

        if (isNeedLastPageFlag) {
            mBookItem.finishRead = Integer.toString(1);
        }

        JHPreferenceManager.getInstance(getActivity(), "pref").setString("key_last_book_bookshelf", "bookshelf");
        isFinish = true;

        // FINISH.
        if (listener != null) {
            listener.onPostClick(null);
        } else {
            getActivity().finish();
        }

    }

    /**
     * Alert asking to turn on last-page sync. Checking the box writes false to the need-show
     * setting. Cancel finishes without changing the setting; accept enables sync and reruns
     * finishViewer. The dialog is not cancelable, so exit goes through one of the two buttons.
     */
    private void showLastPageSyncAlert(final boolean isNeedLastPageFlag, final CremaFragment.DialogCallbackListener listener) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View checkBoxContent = inflater.inflate(R.layout.checkbox_delete_view, null);
        TextView tv_description = (TextView) checkBoxContent.findViewById(R.id.tv_description);
        tv_description.setText(com.radaee.viewlib.R.string.alert_btn_neverseen);
        CheckBox checkbox = (CheckBox) checkBoxContent.findViewById(com.vallezo.android.sdk.R.id.checkbox);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingFragment.setLastPageSyncOptionAlertNeedShow(getActivity(), !isChecked);
            }
        });

        AlertDialog dialog = new CremaAlertBuilder(getActivity())
                .setView(checkBoxContent)
                .setTitle(R.string.notice)
                .setMessage(com.radaee.viewlib.R.string.alert_message_nedd_lastpageSync)
                .create();

        dialog.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishViewerComplete(isNeedLastPageFlag, listener);
            }
        });

        dialog.setButton2(getText(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingFragment.setLastPageSync(getActivity(), true);
                finishViewer(isNeedLastPageFlag, listener);
            }
        });

        dialog.setCancelable(false);
        dialog.show();
        dialog.show();
    }

    @Override
    public boolean onMenu() {
        toggleOverlayView();
        return true;
    }

    /**
     * The first Back hides a visible toolbar and consumes the key. A Back with the toolbar hidden
     * unregisters this listener and returns false, so the activity handles it.
     */
    @Override
    public boolean onBack() {
        if(mToolbarView.getVisibility() == View.VISIBLE) {
            mToolbarView.setVisibility(View.GONE);
            EpdUtil.ScreenRefreshNow(this.getView());

            return true;
        }
        ((BaseActivity)getActivity()).removeKeyPressedListener(this);
        return false;
    }

    @Override
    public boolean onNextPage() {
        // When Utils.isOnyx() holds, the "key_save_btn_direction" preference remaps this key. A
        // value of 1 turns back, 2 turns forward, and any other value keeps the normal forward
        // turn.
        if(Utils.isOnyx()) {
            int sideBtnDirection = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("key_save_btn_direction", 0);
            if(sideBtnDirection == 1){
                mImageView.mTouchAreaHelper.onClickedPreviousPageArea(false);
            }else if(sideBtnDirection == 2){
                mImageView.mTouchAreaHelper.onClickedNextPageArea(false);
            }else{
                mImageView.mTouchAreaHelper.onClickedNextPageArea(false);
            }
        } else {
            mImageView.mTouchAreaHelper.onClickedNextPageArea(false);
        }
        return true;
    }

    @Override
    public boolean onPreviousPage() {
        // The same preference applies to the backward key. A value of 1 turns back, 2 turns
        // forward, and other values keep the normal backward turn.
        if(Utils.isOnyx()) {
            int sideBtnDirection = JHPreferenceManager.getInstance(getActivity(), "pref").getInt("key_save_btn_direction", 0);
            if(sideBtnDirection == 1){
                mImageView.mTouchAreaHelper.onClickedPreviousPageArea(false);
            }else if(sideBtnDirection == 2){
                mImageView.mTouchAreaHelper.onClickedNextPageArea(false);
            }else{
                mImageView.mTouchAreaHelper.onClickedPreviousPageArea(false);
            }
        } else {
            mImageView.mTouchAreaHelper.onClickedPreviousPageArea(false);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_undo:
                // Undo entries replay through CPUBUndoPage.execute.
                mUndoManager.undo();
                break;
            case R.id.button_redo:
                mUndoManager.redo();
                break;
            case R.id.button_move_bookshelf:
                onBackPressed(null);
                break;
            case R.id.button_scraplist:
                // Tablets show the bookmark list in an arrow popup. Other devices add it over the
                // viewer on the back stack, so Back returns to the page.
                CremaCPUBBookmarkFragment bookmarkFragment = CremaCPUBBookmarkFragment.newInstance(mBookmarkEventListener, mBookItem, controller);
                if(Utils.isTablet(getActivity())) {
                    showArrowPopup(v);
                    replaceFragment(R.id.popup_fragment_container, bookmarkFragment);
                } else {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.fragment_container, bookmarkFragment, getString(R.string.tag_fragment_cpub_viewer_info));
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

                break;
            case R.id.button_bookmark:
            case R.id.button_bookmark_on:
                // toggleBookmark returns whether a bookmark existed before the toggle and was
                // removed, so the button shows the opposite. Example: no bookmark, one is
                // inserted, false is returned, and the button becomes selected.
                boolean isBookmart = toggleBookmark(controller.getCurrentIndex());
                mBookmarkOn.setSelected(!isBookmart);
                break;

            case R.id.button_setting:
                // When the style setting button is visible, settings open as a modal fragment.
                // Otherwise this button only shows or hides the contrast panel.
                if(buttonStyleSetting != null && buttonStyleSetting.getVisibility() == View.VISIBLE) {
                    CremaCPUBSettingFragment settingFragment = new CremaCPUBSettingFragment();
                    AddModalFragment(R.id.fragment_container, settingFragment);
                } else {
                    toggleStyleSettring();
                }
                break;
            case R.id.button_style_setting:
                toggleStyleSettring();
                break;

            case R.id.brightness_up:
                setBrightnessUp();
                break;

            case R.id.brightness_down:
                setBrightnessDown();
                break;

            case R.id.contrast_up:
                setContrastUp();
                break;

            case R.id.contrast_down:
                setContrastDown();
                break;

            case R.id.button_reset:
                resetBrightnessContrast();
                break;

            case R.id.button_auto:
                setBold();
                break;

            case R.id.button_zoom_out:
                setZoomOut();
                break;

            case R.id.button_zoom_in:
                setZoomIn();
                break;

            case R.id.button_rotate:
	            // The selection is flipped first, so setRotation and the stored
	            // "KEY_ROTATION_CPUB" both see the new state.
	            CheckRotation.setSelected(!CheckRotation.isSelected());
                setRotation();
                JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean("KEY_ROTATION_CPUB", CheckRotation.isSelected());
                break;

            case R.id.button_inverse:
                // Inverting changes how the bitmap is built, so the controller reloads with the
                // new flag before the redraw. The book is then saved to the database.
                boolean isInverse = mImageView.isInverse();
                mImageView.setInverse(!isInverse);
                setInverseButton();
                controller.LoadBitmap(mImageView.isInverse());
                setImageBitmap();
                mImageView.invalidate();
                updateUI();

                getDBHelper().updateBookInfo(mBookItem);
                break;
            case R.id.button_fix_screen:
                // While ivMenuUnlock is visible, toggleOverlayView will not show the toolbar
                // again.
                showMenuLockDialog(ivMenuUnlock);
                mToolbarView.setVisibility(View.GONE);
                break;
            case R.id.iv_menu_unlock:
                showMenuUnlockDialog(ivMenuUnlock);
                break;
            case R.id.button_screen_lock:
                // Selecting the lock pins the orientation the screen has now; an undefined
                // orientation leaves the request unchanged. Clearing the lock lets the system
                // choose again.
                boolean isPositive = !mViewLockButton.isSelected();
                mViewLockButton.setSelected(isPositive);

                if( isPositive ) {
                    int orientation = getResources().getConfiguration().orientation;
                    switch (orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                        case Configuration.ORIENTATION_LANDSCAPE:
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        default:
                            break;
                    }
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                break;

            case R.id.rl_page_background_area:
                showMovePageDialog(getActivity());
                break;

            case R.id.button_sync:
                // Requires a network. isNeedAlert makes the success callback show a toast, and
                // passing this as the listener lets syncBookData run even when auto sync is off.
                if( !NetworkUtil.isNetworkStat(getActivity()) ) {
                    showNetworkDialog(getActivity());
                    return;
                }
                isNeedAlert = true;
                showLoadingDialog();
                syncBookData(this);
                break;

            default:
                break;
        }
    }

    private void toggleStyleSettring() {
        if (mSettingContrast.getVisibility() == View.GONE) {
            mSettingContrast.setVisibility(View.VISIBLE);
        } else {
            mSettingContrast.setVisibility(View.GONE);
        }
    }

    /**
     * Each step changes the scale by 0.05, so 1.0 becomes 0.95 here and 1.05 in setZoomIn. No
     * bounds are applied here.
     */
    private void setZoomOut() {
        float value = mImageView.getScale();
        value = value - 0.05f;
        mImageView.setScale(value);
    }

    private void setZoomIn() {
        float value = mImageView.getScale();
        value = value + 0.05f;
        mImageView.setScale(value);
    }

    /**
     * Each of the four step methods gets the new value from contrastHelper and converts it to the
     * bar's scale. It then stores the value on the book when settings are per book.
     */
    private void setBrightnessUp() {
        float value = contrastHelper.brightnessUp();
        int brightnessProgressValue = contrastHelper.getBrightnessProgressValue(value);
        setBrightnessProgress(brightnessProgressValue);
        setBrightnessContrastValues();
    }

    private void setBrightnessDown() {
        float value = contrastHelper.brightnessDown();
        int brightnessProgressValue = contrastHelper.getBrightnessProgressValue(value);
        setBrightnessProgress(brightnessProgressValue);
        setBrightnessContrastValues();
    }

    private void setContrastUp() {
        float value = contrastHelper.contrastUp();
        int contrastProgressValue = contrastHelper.getContrastProgressValue(value);
        setContrastProgress(contrastProgressValue);
        setBrightnessContrastValues();
    }

    private void setContrastDown() {
        float value = contrastHelper.contrastDown();
        int contrastProgressValue = contrastHelper.getContrastProgressValue(value);
        setContrastProgress(contrastProgressValue);
        setBrightnessContrastValues();
    }

    /**
     * Reset and bold both change both values at once, so both bars are read again from
     * contrastHelper.
     */
    private void resetBrightnessContrast() {
        contrastHelper.resetBrightnessContrast();
        setCurrentProgress();
        setBrightnessContrastValues();
    }

    private void setBold() {
        contrastHelper.setTextBold();
        setCurrentProgress();
        setBrightnessContrastValues();
    }

    /**
     * Only per-book mode writes to mBookItem, storing the floats as strings that initProgressBar
     * parses back. With global settings the book keeps its old values.
     */
    private void setBrightnessContrastValues(){
        if (!contrastHelper.useGlobalSetting()) {
            mBookItem.brightness = String.valueOf(contrastHelper.getBrightness());
            mBookItem.contrast = String.valueOf(contrastHelper.getContrast());
        }
    }

    private void setCurrentProgress() {
        float currentBrightness = contrastHelper.getBrightness();
        float currentContrast = contrastHelper.getContrast();
        int brightnessProgress = contrastHelper.getBrightnessProgressValue(currentBrightness);
        int contrastProgress = contrastHelper.getContrastProgressValue(currentContrast);
        setBrightnessProgress(brightnessProgress);
        setContrastProgress(contrastProgress);
    }

    /**
     * Sets the bar ranges, then loads the starting values from the global settings or from the
     * book's brightness and contrast strings. A string that does not parse falls back to setBold,
     * plus contrast 1.2 when Utils.isExpert holds. A null string makes Float.parseFloat throw
     * NullPointerException and falls back to setBold alone.
     */
    private void initProgressBar() {
        int brightnessMaxValue = contrastHelper.getBrightnessMaxProgressValue();
        int contrastMaxValue = contrastHelper.getContrastMaxProgressValue();
        mBrightnessProgressBar.setMax(brightnessMaxValue);
        mContrastProgressBar.setMax(contrastMaxValue);

        // First : Init brightness and contrast
        if (contrastHelper.useGlobalSetting()) {
            float currentBrightness = contrastHelper.getGlobalBrightness();
            float currentContrast = contrastHelper.getGlobalContrast();
            contrastHelper.setBrightness(currentBrightness);
            contrastHelper.setContrast(currentContrast);
        } else {
            String brightness = mBookItem.brightness;
            String contrast = mBookItem.contrast;

            try {
                float brightFloat = Float.parseFloat(brightness);
                float conFloat = Float.parseFloat(contrast);
                contrastHelper.setBrightness(brightFloat);
                contrastHelper.setContrast(conFloat);
            } catch (NumberFormatException e) {
                setBold();
                if (Utils.isExpert) {
                    contrastHelper.setContrast(1.2f);
                }
            } catch (NullPointerException e) {
                // mBookItem.brightness is null
                setBold();
            }
        }

        // Second : Get current brightness and contrast value
        setCurrentProgress();
    }

    private void setBrightnessProgress(int progress) {
        mBrightnessProgressBar.setProgress(progress);
    }

    private void setContrastProgress(int progress) {
        mContrastProgressBar.setProgress(progress);
    }

    /**
     * Loads the book off the UI thread. The Long result is 0 on success, -1 when the book cannot
     * be opened, or the nonzero code returned by unDrmHelper.initBook.
     */
    private class LoadDataTask extends AsyncTask<String, Void, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(R.drawable.loading_circle_ani);
        }

        @Override
        protected void onPostExecute(Long result) {
            dismissLoadingDialog();

            // On 0 the page is shown. A readDirection of "1" turns on inverse mode and reloads the
            // bitmap with it before display.
            if(result == 0) {
                if (mBookItem != null) {
                    ShowViewerHelp();
                    if ("1".equalsIgnoreCase(mBookItem.readDirection)) {
                        mImageView.setInverse(true);
                        controller.LoadBitmap(mImageView.isInverse());
                        mImageView.setImageBitmap(controller.getBitmapData());
                    } else {
                        mImageView.setImageBitmap(controller.getBitmapData());
                    }
                    // Rotation and the inverse button come first. Bookmarks are then loaded before
                    // updateUI, which reads them in setBookmarkUI.
                    setRotation();
                    setInverseButton();
                    reloadBookmarkMap();
                    updateUI();
                }
            } else {
                String msg;
                if (result == -1) {
                    msg = getString(R.string.cannot_open_document);
                } else {
                    // Other codes are looked up by their hex text plus "L", so 255 becomes "ffL".
                    // The activity closes after the toast in both error cases.
                    String hexNumber = Integer.toHexString(result.intValue());
                    String undrmError = hexNumber + "L";
                    msg = Utils.getUndrmErrormessage(getActivity(), undrmError);
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }

        @Override
        protected Long doInBackground(String... params) {
            long result = 0L;
            String fileName = mBookItem.savePath;

            // DRM setup runs first, and any nonzero code is returned as is, before the path check.
            if (mBookItem.drmType.equals("1")) {
                unDrmHelper.setContext(getActivity());
                unDrmHelper.setDeviceID(DeviceUUID.getDeviceId());
                result = unDrmHelper.initBook(fileName, "CPUB", false, false);
                if(result != 0) {
                    return result;
                }
            }

            if(mBookItem == null || TextUtils.isEmpty(fileName)) {
                return -1L;
            }

            // dir stays empty here, so it always becomes the absolute path of savePath, opened in
            // DIRECTORY mode.
            String dir = "";
            BDBImageController.SUPPORT_MODE mode;
            mode = BDBImageController.SUPPORT_MODE.DIRECTORY;

            if (TextUtils.isEmpty(dir)) {
                File dirFile = new File(fileName);
                dir = dirFile.getAbsolutePath();
            }

            int orientation = getActivity().getResources().getConfiguration().orientation;

            int pageNum = 0;
            // A null, empty or "null" chapterNo is stored back as "0". A non-number parses to 0
            // but is left unchanged in the book.
            if(mBookItem.chapterNo == null || (mBookItem.chapterNo != null && mBookItem.chapterNo.equals("null")) || mBookItem.chapterNo.length() == 0) {
                mBookItem.chapterNo = "0";
                pageNum = 0;
            } else {
                try {
                    pageNum = !TextUtils.isEmpty(mBookItem.chapterNo) ? Integer.parseInt(mBookItem.chapterNo) : 0;
                } catch(Exception e) {
                    pageNum = 0;
                }
            }

            controller = new BDBImageController(getActivity(), dir, "", mode, BDBImageController.DISPLAY_MODE.TWO_PAGE, pageNum, cpubDrmHelper);
            Log.d("devtrace", "===== directoryPath : " + dir);
            if (controller != null) {
                // The index is parsed again and set only when positive. It is then recorded as the
                // first undo entry, so undo can return to the opening page.
                int index = 0;
                if (mBookItem.chapterNo != null) {
                    try {
                        index = Integer.parseInt(mBookItem.chapterNo);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (index > 0) {
                        controller.setIndex(index);
                    }

                    mUndoManager.addUndo(new CPUBUndoPage(index));
                }
                controller.LoadBitmap();
            } else {
                result = -1;
            }

            return result;
        }
    }

    /**
     * Bookmark list callbacks. A selection jumps straight to the given controller index with no
     * inverse mirroring; any bookmark change reloads the list and the button state.
     */
    private CremaCPUBBookmarkFragment.BookmarkEventListener mBookmarkEventListener = new CremaCPUBBookmarkFragment.BookmarkEventListener() {
        @Override
        public void onBookmarkSelect(int page) {

            if(controller == null) {
                return;
            }

            int curIdx = controller.getCurrentIndex();
            if(curIdx >= 0)
            {
                controller.setIndex(page);
                controller.LoadBitmap();
                setImageBitmap();
                mImageView.invalidate();
                updateUI();

                mUndoManager.addUndo(new CPUBUndoPage(page));
            }
        }

        @Override
        public void onChangedBookmark() {
            reloadBookmark();
        }
    };

    /**
     * Used before loading. A controller, if present, keeps TWO_PAGE and its current orient mode.
     */
    private void newWinSize() {
        int orientation = getResources().getConfiguration().orientation;
        if(controller != null) {
            controller.SetOption(BDBImageController.DISPLAY_MODE.TWO_PAGE, controller.getOrientMode());
        }

        mImageView.setScreenMode( (orientation == Configuration.ORIENTATION_PORTRAIT) ? BDBImageView.SCREEN_ORIENTATION.VERTICAL : BDBImageView.SCREEN_ORIENTATION.HORIZONTAL, BDBImageController.DISPLAY_MODE.TWO_PAGE);
    }

    /**
     * Relays out after rotation. Portrait always uses TWO_PAGE; landscape uses JOIN_PAGE when
     * checkJoinPage allows. The current page is then reapplied. In inverse mode the index is
     * mirrored before ChangePageNoAnimation mirrors it back, so the page stays: with total 10,
     * index 7 passes 2 and sets 7 again.
     */
    public void RenewWinSize() {
        int orientation = getResources().getConfiguration().orientation;
        BDBImageController.DISPLAY_MODE displayMode = BDBImageController.DISPLAY_MODE.TWO_PAGE;

        if(controller != null) {
            if(checkJoinPage()) {
                displayMode = BDBImageController.DISPLAY_MODE.JOIN_PAGE;
            }
            controller.SetOption( (orientation == Configuration.ORIENTATION_PORTRAIT) ? BDBImageController.DISPLAY_MODE.TWO_PAGE : displayMode , controller.getOrientMode());
            mImageView.setScreenMode( (orientation == Configuration.ORIENTATION_PORTRAIT) ? BDBImageView.SCREEN_ORIENTATION.VERTICAL : BDBImageView.SCREEN_ORIENTATION.HORIZONTAL , displayMode);
            if (mImageView.isInverse()) {
                ChangePageNoAnimation(controller.getTotal() - controller.getCurrentIndex() - 1);
            } else {
                ChangePageNoAnimation(controller.getCurrentIndex());
            }
        }

        bRotated = false;
    }

    /**
     * Joined pages need an XLARGE screen, landscape orientation and the
     * "KEY_CPUB_SETTING_DOUBLE_PAGE" preference.
     */
    private boolean checkJoinPage() {
        switch (screenSizeType){
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                int orientation = getActivity().getResources().getConfiguration().orientation;
                if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                    JHPreferenceManager pref = JHPreferenceManager.getInstance(getActivity(), "pref");
                    return pref.getBoolean("KEY_CPUB_SETTING_DOUBLE_PAGE");
                }
                break;
        }
        return false;
    }

    /**
     * When selected, the request is landscape, or reverse landscape when Utils.isGrande holds.
     * When unselected, it is portrait.
     */
    public void setRotation() {
        if(CheckRotation.isSelected()) {
            if(Utils.isGrande) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Writes the position to mBookItem and refreshes the title, seek bar and page numbers. The
     * percent uses integer division, so index 3 of 7 gives 42. A total of 0 returns before the
     * division.
     */
    private void setPageInfoUI() {

        if(controller == null) {
            return;
        }

        int index = controller.getCurrentIndex();
        int total = controller.getTotal();

        if(total == 0)
        {
            return;
        }

        int percent = index * 100 / total;
        mBookItem.lastReadPercent = Integer.toString(percent);
        mBookItem.chapterNo = Integer.toString(index);
        mBookItem.startOffset = Integer.toString(index);

        if(mTitle != null ) {
        	// The listener is detached while max and progress are set, so onProgressChanged does
        	// not rewrite the page text during this update.
        	mSeekBarNavigator.setOnSeekBarChangeListener(null);
            String title = "";
            if (controller.getDisplayMode() == BDBImageController.DISPLAY_MODE.TWO_PAGE) {
                title = mBookItem.title;
                // In TWO_PAGE and ONE_PAGE the last position is total - 1; JOIN_PAGE stops one
                // earlier at total - 2.
                mSeekBarNavigator.setMax(total - 1);
            } else if (controller.getDisplayMode() == BDBImageController.DISPLAY_MODE.ONE_PAGE) {
                title = mBookItem.title;
                mSeekBarNavigator.setMax(total - 1);
            } else if (controller.getDisplayMode() == BDBImageController.DISPLAY_MODE.JOIN_PAGE) {
                title = mBookItem.title;
                mSeekBarNavigator.setMax(total - 2);
            }
            mTitle.setText(title);

            // 역방향 체크 실행될 경우에 seekbar progress 설정을 다르게 한다.
            if (mImageView.isInverse()) {
                Log.i("devlog","setPageInfoUI = " + (total -index));
                // With total 10 and index 2, the progress becomes 7.
                mSeekBarNavigator.setProgress(total - index - 1);
            } else {
                mSeekBarNavigator.setProgress(index);
            }

            mSeekBarNavigator.setOnSeekBarChangeListener(this);
            String num = String.valueOf(index + 1);
            if (controller.getDisplayMode() == BDBImageController.DISPLAY_MODE.JOIN_PAGE) {
                // Joined pages show a range, so index 4 gives "5-6 ".
                mCurrentPageTextView.setText(num + "-" + (index + 2) + " ");
            } else {
                mCurrentPageTextView.setText(num + " ");
            }
            mTotalPageTextView.setText("" + total);
        }
    }

    private void ShowViewerHelp() {
        JHPreferenceManager pref = JHPreferenceManager.getInstance(getActivity(), "pref");
        pref.getString("key_first_cpub_action");
        ivHelper.setVisibility(View.GONE);
    }

    /**
     * Turns the 1-based page stored in chapterNo into a 0-based index, so "5" gives 4. Empty or
     * non-numeric values give -1, which matches no page.
     */
    public static int getPageIndex(BookAnnotation annotation) {
        int pageIndex = -1;
        if (!TextUtils.isEmpty(annotation.chapterNo)) {
            try {
                pageIndex = Integer.parseInt(annotation.chapterNo);
                pageIndex -= 1;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return pageIndex;
    }

    /**
     * In JOIN_PAGE both visible pages, curIndex and curIndex + 1, count. Other modes check
     * curIndex only.
     */
    private boolean isBookmark(int curIndex) {
        boolean result = false;

        switch(mImageView.getmDisplayMode()) {
            case JOIN_PAGE :
                BookAnnotation annotation = getBookAnnotation(curIndex);
                if(annotation != null) {
                    result = true;
                } else {
                    annotation = getBookAnnotation(curIndex + 1);
                    if(annotation != null) {
                        result = true;
                    }
                }
                break;
            default:
                annotation = getBookAnnotation(curIndex);
                if(annotation != null) {
                    result = true;
                }
                break;
        }

        return result;
    }


    /**
     * Returns the first annotation whose page matches, or null. Requires mAnnotations to be
     * loaded.
     */
    private BookAnnotation getBookAnnotation(int index) {
        for (BookAnnotation annotation : mAnnotations) {
            int pageIndex = getPageIndex(annotation);
            if (pageIndex > -1 && pageIndex == index) {
                return annotation;
            }
        }
        return null;
    }

    private void saveCurrentPageImage() {
        if(mContentContainer == null) {
            return;
        }

        if (controller == null) {
            return;
        }

    }

    private void savePreNextPageImage() {
        if(mContentContainer == null) {
            return;
        }

        if (controller == null) {
            return;
        }

    }

    private void ShowPageStartAnimation() {
        if(mContentContainer == null) {
            return;
        }

        if (controller == null) {
            return;
        }

        if(bRotated) {
            return;
        }
    }

    private void ShowPageEndAnimation(boolean bIsBack) {
        if(mContentContainer == null) {
            return;
        }

        if (controller == null) {
            return;
        }

        if(bRotated) {
            return;
        }

        savePreNextPageImage();
    }

    /**
     * Moves one step back or forward, records the new index for undo, then loads and redraws. In
     * inverse mode the end animation gets the opposite direction.
     */
    private void ChangePage(boolean bIsBack) {
        if(controller == null) {
            return;
        }

        ShowPageStartAnimation();

        if(bIsBack) {
            controller.setDecreaseIndex();
        } else {
            controller.setIncreaseIndex();
        }

        int index = controller.getCurrentIndex();

        mUndoManager.addUndo(new CPUBUndoPage(index));

        controller.LoadBitmap();
        setImageBitmap();
        mImageView.invalidate();

        // 역방향 처리 부분
        if (mImageView.isInverse()) {
            ShowPageEndAnimation(!bIsBack);
        } else {
            ShowPageEndAnimation(bIsBack);
        }
        updateUI();
    }

    /**
     * index is a position as the user sees it. In inverse mode it becomes total - index - 1, so
     * position 2 of 10 selects controller index 7. Clears bRotated and ends with updateUI.
     */
    private void ChangePageNoAnimation(int index) {
        if (controller == null) {
            return;
        }

        // 역방향 체크
        if (mImageView.isInverse()) {
            // 역방향에서 전체페이지에 따른 페이지 실제 계산 인덱스
            controller.setIndex(controller.getTotal() - index - 1);
            Log.i("devlog","ChangePageNoAnimation = " + (controller.getCurrentIndex()));
        } else {
            controller.setIndex(index);
        }
        controller.LoadBitmap();
        setImageBitmap();


        mImageView.invalidate();

        bRotated = false;

        updateUI();
    }

    /**
     * The button state and the seek bar drawable follow the current inverse state. A toast appears
     * each time this runs with inverse on.
     */
    private void setInverseButton() {
        if (mImageView.isInverse()) {
            mButtonInverse.setSelected(true);
            Toast.makeText(getActivity(), R.string.cpub_button_inverse_on, Toast.LENGTH_SHORT).show();
            mSeekBarNavigator.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.page_seekbar_reverse));
        } else {
            mButtonInverse.setSelected(false);
            mSeekBarNavigator.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.page_seekbar));

        }
        mSeekBarNavigator.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * True only for a sync started by the sync button. The KEY_SYNC_ALL callback shows its toast
     * only then and resets the flag.
     */
    private boolean isNeedAlert;

    /**
     * Receives sync results by action name. KEY_SYNC_ALL and "annotatesyncDown" refresh the UI
     * unless the viewer is closing, and "annotatesyncDown" always toasts on the UI thread.
     * "lastpagesyncFrist" jumps to the item's page and adopts the item as the book.
     * "lastpagesyncUp" does nothing.
     */
    @Override
    public void syncBookInfoSuccess(String actionName, BookInfo item) {
        dismissLoadingDialog();
        Log.i("CremaCPUBMainFragment", "syncBookInfoSuccess = " + actionName);

        if("KEY_SYNC_ALL".equals(actionName))
        {
            if(isNeedAlert && getContext() != null) {
                Toast.makeText(getContext(), com.radaee.viewlib.R.string.sync_annotiation_success_toast_msg, Toast.LENGTH_SHORT).show();
            }
            isNeedAlert = false;

            if(!isFinish) {
                updateUI();
            }

        } else if("annotatesyncDown".equals(actionName)) {
            if(!isFinish) {
                updateUI();
            }

            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(getContext() != null) {
                            Toast.makeText(getContext(), com.radaee.viewlib.R.string.sync_annotiation_success_toast_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        } else if("lastpagesyncUp".equals(actionName)) {

        } else if("lastpagesyncFrist".equals(actionName)) {

             // The jump goes through onBookmarkSelect before mBookItem is replaced, so it also
             // adds an undo entry. A missing chapterNo goes to index 0.
             mBookmarkEventListener.onBookmarkSelect(item.chapterNo != null && !TextUtils.isEmpty(item.chapterNo) ? Integer.parseInt(item.chapterNo) : 0);

             mBookItem = item;
        }
    }

    @Override
    public void syncBookInfoFailed(int errCode, String cremaErrMsg, String errMsg, BookInfo item) {
        // The work is posted to the UI thread, and nothing happens once the fragment has lost its
        // activity.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();

                    if(getContext() != null) {
                        Toast.makeText(getContext(), com.radaee.viewlib.R.string.sync_annotiation_fail_toast_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when offline, when isUserOrFreeBook holds, or when auto sync is off and the
     * sync was not requested by this viewer's sync button. The listener receives the KEY_SYNC_ALL
     * result.
     */
    private void syncBookData(CremaBookSyncManager.CremaSyncListener listener) {
        if(!NetworkUtil.isNetworkStat(getActivity())) {
            return;
        }

        if(isUserOrFreeBook(mBookItem)) {
            return;
        } else {
            boolean useAutoAnnotationSync = SettingFragment.useAutoSync(getActivity());
            if(!useAutoAnnotationSync && listener != this) {
                return;
            }
        }

        // A new manager is made for each call and given the current book and DB helper. Results
        // reach the listener under the action name "KEY_SYNC_ALL".
        CremaBookSyncManager cremaBookSyncManager = new CremaBookSyncManager();
        cremaBookSyncManager.setContxt(getActivity());
        cremaBookSyncManager.setDBHelper(getDBHelper());
        cremaBookSyncManager.setsyncdBookInfo(mBookItem);
        cremaBookSyncManager.setBookSyncListener(listener);

        cremaBookSyncManager.syncAll("KEY_SYNC_ALL");
    }

    /**
     * Only the page label changes while dragging; the page itself changes in onStopTrackingTouch.
     * In inverse mode with total 10, progress 3 shows 7. In normal mode, progress 3 shows 4.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        int totalPage = seekBar.getProgress();

        if(mImageView.isInverse()) {
            int total = controller.getTotal();
            totalPage = total - totalPage;
        } else {
            totalPage ++;
        }

        mCurrentPageTextView.setText("" + totalPage);
    }

    /**
     * The progress is a position as the user sees it, which ChangePageNoAnimation mirrors when
     * needed. The undo entry takes the controller index after the move.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int tempIndex = seekBar.getProgress();
        ChangePageNoAnimation(tempIndex);

        int index = controller.getCurrentIndex();
        mUndoManager.addUndo(new CPUBUndoPage(index));
    }

    /**
     * DPIUtil turns the dp sizes into pixels, and the resource is loaded at that size before it
     * becomes the thumb.
     */
    public static void seekBarThumbChange(Resources resources, SeekBar seekbar, int image, float width, float height) {
        DPIUtil dpiUtil = DPIUtil.getInstance();
        int resizeWidth = (int) dpiUtil.dp2px(width);
        int resizeHeight = (int) dpiUtil.dp2px(height);

        Bitmap previewBitmap = BitmapUtil.loadResizeBitmap(resources, image, resizeWidth, resizeHeight);
        android.graphics.drawable.Drawable thumb = new BitmapDrawable(resources, previewBitmap);
        seekbar.setThumb(thumb);
    }

    /**
     * Redraws with the current scale, so zoom is kept across page changes.
     */
    private void setImageBitmap()
    {
        mImageView.setImageBitmap( controller.getBitmapData(), mImageView.getScale());
    }

    /**
     * Needs a loaded controller for the "1~total" hint. Both Done on the keyboard and the accept
     * button call editorMovePage; Done also dismisses the dialog itself.
     */
    public void showMovePageDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        CremaAlertBuilder builder = new CremaAlertBuilder(context);
        builder.setTitle(R.string.move);

        View view = inflater.inflate(R.layout.popup_input_layout, null);
        TextView tvComment =(TextView) view.findViewById(R.id.text_comment);
        tvComment.setText(R.string.jump_page);
        final EditText _editText=(EditText) view.findViewById(R.id.et_content);
        _editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        _editText.setHint("1~"+String.valueOf(controller.getTotal()));
        _editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    pageMoveDialog.dismiss();
                    editorMovePage(_editText.getText().toString());
                }
                return true;
            }
        });

        builder.setView(view)
                .setPositiveButton(context.getText(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        editorMovePage(_editText.getText().toString());
                    }
                })
                .setNegativeButton(context.getText(R.string.cancel), null);
        pageMoveDialog = builder.create();
        pageMoveDialog.show();
    }

    /**
     * Spaces are removed before parsing, and non-numbers show a toast. Pages outside 1 to total
     * are ignored. In inverse mode n becomes total - n, which ChangePageNoAnimation turns into n -
     * 1. So page n is controller index n - 1 in both modes: n 3 with total 10 gives 7, then 2.
     */
    public void editorMovePage(String page){

        try {
            if(page != null) page = page.replace(" ", "");
            int n = Integer.parseInt(page);

            mUndoManager.addUndo(new CPUBUndoPage(n-1));
            if ( n <= 0 || n > controller.getTotal()) {
                return;
            }

            if (mImageView.isInverse()) {
                ChangePageNoAnimation(controller.getTotal() - n);
            } else {
                ChangePageNoAnimation(n - 1);
            }

        } catch(NumberFormatException nF) {
            Toast.makeText(getActivity(), getResources().getString(R.string.tts_page_popup_error_numberformat), Toast.LENGTH_LONG).show();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undo entry holding a controller index. execute mirrors the index in inverse mode, so
     * ChangePageNoAnimation mirrors it back to the same index.
     */
    public class CPUBUndoPage implements CremaUndoManager.IUndo {

        int _page;

        public CPUBUndoPage(int page)
        {
            this._page = page;
        }

        public int getPage() {
            return this._page;
        }

        @Override
        public void execute() {
            if (mImageView.isInverse()) {
                ChangePageNoAnimation(controller.getTotal()-_page-1);
            } else {
                ChangePageNoAnimation(_page);
            }
        }
    }

    /**
     * Page gestures from the image view: an overlay tap toggles the toolbar, right-to-left goes
     * forward and left-to-right goes back.
     */
    private BDBImageView.onPageEventListener pageListener = new BDBImageView.onPageEventListener(){

        @Override
        public void onOverlay() {
            toggleOverlayView();
        }

        @Override
        public void onRightToLeft() {
            if(controller == null) {
                return;
            }

            int index = controller.getCurrentIndex();
            int total = controller.getTotal();

            saveCurrentPageImage();

            // On the last page (index + 1 == total) or the last joined spread (index + 2 ==
            // total), a forward swipe shows the end-of-book alert instead of moving. The alert's
            // callback leads into onBackPressed.
            if(index + 1 == total) {
                showPageEndAlert(mBookItem, new CremaFragment.DialogCallbackListener() {
                    @Override
                    public void onPostClick(CremaFragment.DialogCallbackListener listener) {
                        onBackPressed(listener);
                    }
                });

                updateUI();

                return;
            }

            if (controller.getDisplayMode() == BDBImageController.DISPLAY_MODE.JOIN_PAGE) {
                if (index + 2 == total) {
                    showPageEndAlert(mBookItem, new CremaFragment.DialogCallbackListener() {
                        @Override
                        public void onPostClick(CremaFragment.DialogCallbackListener listener) {
                            onBackPressed(listener);
                        }
                    });
                    updateUI();
                    return;
                }
            }

            ChangePage(false);
        }

        @Override
        public void onLeftToRight() {
            if(controller == null) {
                return;
            }

            int index = controller.getCurrentIndex();
            int total = controller.getTotal();

            saveCurrentPageImage();

            // On page one, a backward swipe shows an alert instead of moving. builder is cleared
            // on accept so the next swipe can show it again.
            if(index == 0) {
                if(builder == null) {
                    builder = new CremaAlertBuilder(getActivity());
                    builder.setTitle(getText(R.string.alert))
                            .setMessage(getText(R.string.this_is_first_page))
                            .setPositiveButton(getText(R.string.accept), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    builder = null;
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

                return;
            }

            ChangePage(true);
        }
    };

    /**
     * setPageInfoUI first updates the book's position fields. Bookmarks are reloaded before
     * setBookmarkUI reads them. Then come the undo buttons, saving and a page-change screen
     * refresh. When Utils.isCartaPlus holds, a SET_IDLE broadcast follows.
     */
    private void updateUI() {
        setPageInfoUI();
        reloadBookmarkMap();
        setBookmarkUI();
        setUndoUI();
        setLastPageInfo();

        EpdUtil.screenRefreshByPageChanged(this.getView());

        if(Utils.isCartaPlus) {
            getActivity().sendBroadcast(new Intent("com.sylelix.setting.SET_IDLE"));
        }
    }

    /**
     * The percent rounds up, so index 1 of 3 gives 34 and index 0 gives 0; the last page (total <=
     * index + 1) gives 100. chapterNo comes from getCurrentIndexToNumber and overwrites the value
     * setPageInfoUI wrote. Status "U" and a timestamp are saved with it.
     */
    private void setLastPageInfo() {
        if(controller != null) {
            int index = controller.getCurrentIndex();
            int total = controller.getTotal();

            int lastReadPercent;
            if (total <= index + 1) {
                lastReadPercent = 100;
            } else {
                double currIdx = index;
                double toal = total;
                currIdx = Math.ceil(currIdx / toal * 100);
                lastReadPercent = (int) currIdx;
            }
            mBookItem.lastReadPercent = Integer.toString(lastReadPercent);
            mBookItem.chapterNo = String.valueOf(controller.getCurrentIndexToNumber());
            mBookItem.lastPageSyncStatusCd = "U";

            mBookItem.finishReadDate = Utils.getCurrentTimeStamp();
            getDBHelper().updateBookInfo(mBookItem);
        }
    }

    public void reloadBookmark() {
        reloadBookmarkMap();
        setBookmarkUI();
    }

    /**
     * Queries annotations by the book's ebookId and storeId, with the old-bookmark setting from
     * SettingFragment.
     */
    private void reloadBookmarkMap() {
        mAnnotations = getDBHelper().selectBookAnnotationList(mBookItem.ebookId
                , mBookItem.storeId
                , "1"
                , false
                , SettingFragment.isOldBookmark(getActivity()));
    }

    /**
     * Needs controller and mAnnotations to be set. updateUI and reloadBookmark call it right after
     * reloadBookmarkMap.
     */
    private void setBookmarkUI() {
        int currIndex = controller.getCurrentIndex();

        boolean isHasBookmark = isBookmark(currIndex);

        mBookmarkOn.setSelected(isHasBookmark);
    }

    private void setUndoUI() {
        mBtnUndo.setEnabled(mUndoManager.canUndo());
        mBtnRedo.setEnabled(mUndoManager.canRedo());
    }

    /**
     * Returns true when a bookmark was found and deleted, false when one was inserted. In
     * JOIN_PAGE either page's bookmark counts, every one found is removed, and a new one goes on
     * currIndex. In every case the book's editAnnotationDate is written to the database and the
     * list is reloaded.
     */
    private boolean toggleBookmark(int currIndex) {
        String editAnnotationDate = CremaDateUtil.getCurrentDateString();

        boolean isHasBookmark = false;


        BookAnnotation anno1 = getBookAnnotation(currIndex);
        BookAnnotation anno2 = getBookAnnotation(currIndex + 1);

        switch (mImageView.getmDisplayMode()) {
            case JOIN_PAGE:
                if(anno1 != null || anno2 != null) {
                    isHasBookmark = true;

                    if(anno1 != null) {
                        getDBHelper().deleteBookAnnotation(mBookItem.ebookId, anno1.annotationId);
                    }

                    if(anno2 != null) {
                        // anno1 is reused to hold the second page's annotation before it is
                        // deleted.
                        anno1 = anno2;
                        getDBHelper().deleteBookAnnotation(mBookItem.ebookId, anno1.annotationId);
                    }

                } else {
                    // 책갈피 삽입.
                    DBService service = new DBService();
                    service.setDBHelper(getDBHelper());
                    service.insertBookmarkInCPUBnPDF(mBookItem, currIndex);

                }
                break;
            default:
                if(anno1 != null) {
                    isHasBookmark = true;
                    getDBHelper().deleteBookAnnotation(mBookItem.ebookId, anno1.annotationId);
                } else {
                    // 책갈피 삽입.
                    DBService service = new DBService();
                    service.setDBHelper(getDBHelper());
                    service.insertBookmarkInCPUBnPDF(mBookItem, currIndex);
                }
                break;
        }

        mBookItem.editAnnotationDate = editAnnotationDate;
        getDBHelper().updateBookInfo(
                mBookItem.storeId,
                mBookItem.userNo,
                mBookItem.ebookCode,
                mBookItem.productCode,
                "editAnnotationDate",
                mBookItem.editAnnotationDate);


        reloadBookmark();

        return isHasBookmark;
    }

    /**
     * The toolbar appears only when ivMenuUnlock is missing or hidden, so the menu lock keeps it
     * away. Hiding the toolbar calls ScreenRefreshNow.
     */
    private void toggleOverlayView() {
        if(mToolbarView.getVisibility() != View.VISIBLE) {
            if(ivMenuUnlock != null && ivMenuUnlock.getVisibility() != View.VISIBLE || ivMenuUnlock == null){
                mToolbarView.setVisibility(View.VISIBLE);
            }
        } else {
            mToolbarView.setVisibility(View.GONE);
            EpdUtil.ScreenRefreshNow(this.getView());

        }
    }
}

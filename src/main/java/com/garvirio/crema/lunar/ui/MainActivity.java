/*
 * Runs the app's main screen: creation locks orientation, runs one-time library, font and social
 * setup, starts a background data migration when the stored recovery version differs from the
 * bundled one, makes sure a default bookshelf exists, and shows the tutorial once. Each resume
 * makes sure a bookshelf fragment is in the container, does a once-only fix that files series
 * parents into a shelf, and then acts on intent extras. Those extras can open the device manager
 * stack, open a book sent from the store, show the purchase list or open the login screen. Resume
 * then schedules a category list request and reopens a pending "next book" if the preferences ask
 * for one. Most of this state lives in the preference store named by KEY_PREFERENCE, whose flag
 * keys ("0", "onlyOnceRun", "key_first_app_action" and others) keep the one-time steps from
 * running again.
 */
package com.garvirio.crema.lunar.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evernote.client.android.login.EvernoteLoginFragment;
import com.garvirio.crema.lunar.common.CremaCommon;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.sns.EvernoteFragment;
import com.garvirio.crema.lunar.sns.TwitterActivity;
import com.garvirio.crema.lunar.ui.fragment.BookShelfFragment;
import com.garvirio.crema.lunar.ui.fragment.DeviceManageFragment;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.lunar.ui.fragment.StoreAccountManageFragment;
import com.garvirio.crema.lunar.ui.sidemenu.SideMenuActivity;
import com.garvirio.crema.lunar.ui.sidemenu.SlideoutActivity;
import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.radaee.pdf.Global;
import com.quavolio.ebook.control.CategoryListRequest;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.Constants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Receives the result of the Evernote login fragment through ResultCallback and passes it on to
 * the fragment tagged "EvernoteFragment".
 */
public class MainActivity extends CremaActivity implements EvernoteLoginFragment.ResultCallback {
    /**
     * Tag used only by the "NextBook" path in onResume; startFragment looks up
     * BookShelfFragment.FRAGMENT_ID instead, so it finds a fragment added under this tag only if
     * the two strings are equal.
     */
    public static final String BOOKSHELF_FRAGMENT_TAG = "BookShelfFragment";

    /**
     * Preference key read by rotateLock: the value "Y" pins the screen to its current orientation,
     * and any other value lets the system decide.
     */
    final String KEY_ROTATE_YN = "key_rotate_yn";
    FrameLayout layout_intro;

    public String mExternalFilePath;
    Context mContext;

    public Boolean _endOfApp = false;
    private DBHelper _dbHelper;

    /**
     * Name of the preference store that every JHPreferenceManager call in this activity opens.
     */
    static final String KEY_PREFERENCE = "pref";
    /**
     * Holds the recovery_version string that recovery() last acted on; a different value in
     * resources triggers the migration again.
     */
    static final String KEY_RECOVERY_VERSION = "key_update_recovery_version";
    static final String KEY_UPDATE_MAEESAGE_VERSION = "key_update_message_version";

    public static final String ROOTING_PATH_1 = "/system/bin/su";
    public static final String ROOTING_PATH_2 = "/system/xbin/su";
    public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    public static String[] _RootFilesPath = {ROOTING_PATH_1, ROOTING_PATH_2, ROOTING_PATH_3, ROOTING_PATH_4};

    public static boolean getWindowIsNeed =false;
    /**
     * Set by recovery() when a migration is due and cleared as soon as the AsyncRequest has been
     * launched.
     */
    public boolean isAsyncRecoveryNeed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters: initApp assigns _dbHelper, and the migration
        // started by recovery and the font setup both use that field directly.
        super.onCreate(savedInstanceState);

        Log.i("test", "onCreate MainActivity");
        mContext = this;
        // Tablets follow the stored rotation preference, while every other device is forced to
        // portrait.
        if (Utils.isTablet(this)) {
            rotateLock();
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);

        // library initialize
        initApp();

        // recovery
        recovery(this);

        // check bookshelf
        checkBookShelf();

        // app first play tutorial
        String playFirst = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("0");
        // The tutorial runs only for non-expert builds whose preference "0" is null or blank; "  "
        // becomes "" after the spaces are removed, so it counts as blank. Writing "1" right after
        // the launch keeps it from showing on later starts.
        if (!Utils.isExpert && (playFirst == null || playFirst.replace(" ", "").equals(""))) {
            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);

            JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString("0", "1");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that onResume, which runs after onNewIntent for an
        // activity that is already running, reads the new extras through getIntent().
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("test", "onResume MainActiity");
        /**
         * fragment start
         */
        startFragment();

        /**
         * 기존 시리즈와 묶음 상품이 컨텐츠 매니저에 있지만 서재에는 없는 경우 넣는다
         */
        String bAlreadyRun = JHPreferenceManager.getInstance(mContext, KEY_PREFERENCE).getString("onlyOnceRun");
        // Guarded by the "onlyOnceRun" flag, which is written as "1" afterwards whether or not any
        // book was moved, so this block never runs again even if no type '1' shelf existed at the
        // time.
        if (bAlreadyRun == null || !bAlreadyRun.equals("1")) {

            // Series parent books that have no bookshelf entry are each given the bookshelfId of
            // the first shelf whose type is '1' and written back one at a time.
            ArrayList<BookInfo> seriesParentNotExistInBookshelfList = getDBHelper().selectSeriesParentNotExistInBookShelf();
            if (seriesParentNotExistInBookshelfList != null && seriesParentNotExistInBookshelfList.size() > 0) {
                //현재 컨텐츠 매니저에 있는 책장의 북쉘프 아이디를 획득
                ArrayList<BookShelf> bookshelfArrayList = getDBHelper().selectBookShelfList("type = '1'");
                if (bookshelfArrayList != null && bookshelfArrayList.size() > 0) {
                    BookShelf bookShelf = bookshelfArrayList.get(0);
                    if (bookShelf != null) {
                        //획득한 맨 처음 북쉘프 아이디로 매핑한다
                        for (BookInfo bookInfo : seriesParentNotExistInBookshelfList) {
                            bookInfo.bookshelfId = bookShelf.bookshelfId;
                            getDBHelper().updateBookInfo(bookInfo);
                        }
                    }
                }
            }

            JHPreferenceManager.getInstance(mContext, KEY_PREFERENCE).setString("onlyOnceRun", "1");

        }


        // The extras select one of three branches. Each branch removes the extras it used, so a
        // later resume with the same intent does not repeat the action.
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        DeviceManageFragment deviceManageFragment;
        if (intent != null && extra != null) {
            // Settings, store account and device manager fragments are pushed in that order, so
            // the device manager ends up on top of the other two. The early return skips the
            // category request, the layout flag and the next-book check for this resume.
            if (extra.getBoolean("GoToDeviceManager")) {
                deviceManageFragment = new DeviceManageFragment();
                int myIndex = extra.getInt("storeIndex");
                String storeId = extra.getString("userId");
                String userNumber = extra.getString("userNo");

                Bundle bundle = new Bundle();
                bundle.putInt("storeIndex", myIndex);
                bundle.putString("userId", storeId);
                bundle.putString("userNo", userNumber);
                // The device manager opened this way is told it cannot update, next to the store
                // index, user id and user number copied from the extras.
                bundle.putBoolean("canUpdate", false);
                deviceManageFragment.setArguments(bundle);

                SettingFragment settingFragment = new SettingFragment();
                StoreAccountManageFragment storeAccountManageFragment = new StoreAccountManageFragment();

                pushFragment(R.id.fragment_container, settingFragment);
                pushFragment(R.id.fragment_container, storeAccountManageFragment);
                pushFragment(R.id.fragment_container, deviceManageFragment);

                intent.removeExtra("GoToDeviceManager");
                intent.removeExtra("userNo");
                intent.removeExtra("storeIndex");
                intent.removeExtra("userId");
                return;
            } else if (intent.getStringExtra("RUNVIEWER_FROM_STORE") != null) {
                showLoadingDialog();
                final BookInfo bookInfoPage = getDBHelper().selectBookInfoByPurchaseListSeq(intent.getStringExtra("RUNVIEWER_FROM_STORE"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                          ViewerRunner.run(MainActivity.this, bookInfoPage);
                        dismissLoadingDialog();

                        Toast.makeText(mContext, getString(R.string.toast_text_downloading_book_open), Toast.LENGTH_LONG).show();
                    }
                }, 2000);
                intent.removeExtra("RUNVIEWER_FROM_STORE");
            } else {
                // "GoPurchaseList" opens BookShelfFragment with the argument that selects its
                // purchase list view, and "GoLoginView" starts LoginActivity. Any other
                // "GoLibrary" value is left in the intent and ignored.
                if ("GoPurchaseList".equals(intent.getStringExtra("GoLibrary"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("GoLibraryFragment", "GoPurchaseListFragment");

                    BookShelfFragment contentsManagerFragment = new BookShelfFragment();
                    contentsManagerFragment.setArguments(bundle);
                    pushFragment(R.id.fragment_container, BookShelfFragment.FRAGMENT_ID, contentsManagerFragment);

                    intent.removeExtra("GoLibrary");
                }
                else if ("GoLoginView".equals(intent.getStringExtra("GoLibrary"))) {
                    intent.removeExtra("GoLibrary");
                    Intent intentLogin= new Intent(this, LoginActivity.class);
                    startActivity(intentLogin);
                }
            }
        }


        // The category list is requested only when the constant flag is off, a logged-in user
        // record exists and the network is up. It is built on the main thread after 1500 ms, or
        // 1000 ms on isTouch, isCARTA or isShine devices.
        if (!Constants.IS_CATEGORY_LIST_REQUEST && CremaAccountManager.getInstance().getYes24UserInfo() != null && NetworkUtil.isNetworkStat(MainActivity.this)) {
            int timer = 1500;
            if (Utils.isTouch || Utils.isCARTA || Utils.isShine) {
                timer = 1000;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new CategoryListRequest(MainActivity.this);
                }
            }, timer);

        }

        systemUiFlagLayoutStable();

        EpdUtil.getRefreshCount(this);
        // When the last-book preference is "NextBook", the six stored keys identify the book, the
        // bookshelf replaces the container and the viewer opens that book. Nothing in this method
        // resets the key, so this branch runs on every resume while the key stays "NextBook".
        if (JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("key_last_book_bookshelf").equals("NextBook")) {
            String storeId = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("storeId");
            String userNo = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("userNo");
            String ebookCode = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("ebookCode");
            String productCode = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("productCode");
            // The preference names differ from the parameter names: "saleType" fills the order
            // code and "sellerOrderCd" fills the order sequence passed to selectBookInfo.
            String orderCode = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("saleType");
            String orderSequance = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("sellerOrderCd");

            replaceFragment(R.id.fragment_container, new BookShelfFragment(), BOOKSHELF_FRAGMENT_TAG);
            BookInfo nextRubBook;

            nextRubBook = getDBHelper().selectBookInfo(storeId, userNo, ebookCode, productCode, orderCode, orderSequance);
            CremaBookManager.getInstance().setSelectedBook(nextRubBook);
           ViewerRunner.run(MainActivity.this, nextRubBook);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("test", "onPause MainActiity");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Prepares the slide-out animation with a 300 dp width converted to pixels, then opens the
     * side menu for a result with request code 1000. overridePendingTransition(0, 0) turns off the
     * default window animation so only the slide-out is seen.
     */
    public void openSideMenu() {

        SlideoutActivity.prepare(this, R.id.container, (int) DPIUtil.getInstance().dp2px(300.0F));
        Intent intent = new Intent(this, SideMenuActivity.class);
        startActivityForResult(intent, 1000);
        overridePendingTransition(0, 0);

    }

    @Override
    public void onBackPressed() {
        // Closes any loading dialog first, such as the one shown while a store book waits 2000 ms
        // to open, so it does not outlive the back navigation.
        dismissLoadingDialog();
        super.onBackPressed();
    }


    /**
     * Selects shelves whose type is below '4', a comparison of text values in which '1', '2', '3'
     * and also '10' qualify. If none are found it creates a type "1" shelf with sequence "0", a
     * random UUID and the first default shelf name, and stores its id under "bookshelfId".
     * Otherwise it only logs the shelves it found.
     */
    public void checkBookShelf() {
        ArrayList<BookShelf> bookShelfList = getDBHelper().selectBookShelfList("type<'4'");
        if (bookShelfList == null || bookShelfList.size() == 0) {
            BookShelf bookShelf = new BookShelf();
            bookShelf.bookshelfId = UUID.randomUUID().toString();
            bookShelf.name = this.getText(CremaCommon.BOOKSHELF_NAMES_ID[0]).toString();
            bookShelf.type = "1";
            bookShelf.sequence = "" + 0;
            getDBHelper().insertBookShelf(bookShelf);

            JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString("bookshelfId", bookShelf.bookshelfId);
        } else {
            for (int i = 0; i < bookShelfList.size(); i++) {
                Log.d("humung", "bookshelfId - " + bookShelfList.get(i).bookshelfId);
                Log.d("humung", "name - " + bookShelfList.get(i).name);
                Log.d("humung", "type - " + bookShelfList.get(i).type);
                Log.d("humung", "sequence - " + bookShelfList.get(i).sequence);
            }
        }
    }

    /**
     * 회전 설정 값에 따라 현재 방향으로 고정하거나 회전을 허용한다.
     */
    private void rotateLock() {
        // Writing "Y" back leaves the stored value unchanged. Any orientation other than portrait
        // or landscape falls through the switch and leaves the requested orientation as it was.
        if (JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString(KEY_ROTATE_YN).equals("Y")) {
            JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString(KEY_ROTATE_YN, "Y");
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Each constant carries an ID string and a No string, held in public fields that are not
     * final.
     */
    public enum Yes24FreeIDs {
        LOG("yes24freelog", "11148208"),
        EXP("yes24freeexp", "11148216"),
        FIRST("yes24free1st", "11148227"),
        ONLY("yes24freeonly", "11148232"),
        NEW("yes24freenew", "11148235");

        public String ID;
        public String No;

        Yes24FreeIDs(String ID, String No) {
            this.ID = ID;
            this.No = No;
        }
    }

    private void initApp() {

        // Initializes the global state of the PDF library with this activity before any viewer can
        // use it.
        Global global = new Global();
        global.Init(this);


        // Resets the remembered tab to "MYYES_TOTAL" each time the activity is created.
        Const.MY_YES_LAST_SELECTED_TAB = "MYYES_TOTAL";

        // AsyncTask 기본 executor를 THREAD_POOL_EXECUTOR로 설정
        try {
            // setDefaultExecutor is not part of the public AsyncTask API, so it is found by
            // reflection. If the lookup or the call fails, the stack trace is printed and
            // AsyncTask keeps its current default executor.
            Method method = AsyncTask.class.getMethod("setDefaultExecutor", Executor.class);
            method.invoke(null, AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // The singleton built from the application context, so it does not hold on to this
        // activity. initFont and seriesParentCategoryNoMigration use this field directly.
        _dbHelper = DBHelper.getInstance(getApplicationContext());

        initPath();
        initSNS();

        String key = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("key_first_app_action");
        Utils.checkCrema();

        // On the first run only the font table is built and the flag is set to "Y". Later runs
        // rebuild the fonts only when the stored font version is empty or sorts lower as text than
        // the resource value. For example, "1.9" against "1.10" does not trigger a rebuild,
        // because '9' sorts after '1'.
        if (!key.equals("Y")) {
            initFirstApp();
            JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString("key_first_app_action", "Y");
        } else {
            String menual_version = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("key_menual_version");
            String current_version = getString(R.string.menual_version);
            // font version update
            String font_version = JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("key_font_version");
            current_version = getString(R.string.font_version);
            if (font_version.isEmpty() || font_version.compareTo(current_version) < 0) {
                JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString("key_font_version", current_version);
                initFont();
            }


            // On runs after the first, an empty "bookshelfId" preference is filled from the
            // existing shelves, or from a newly created one.
            if (TextUtils.isEmpty(JHPreferenceManager.getInstance(this, KEY_PREFERENCE).getString("bookshelfId")))
                getBookshelfId();
        }
    }

    /**
     * Uses the same type<'4' query as checkBookShelf. It stores and returns the id of the first
     * shelf found, or creates a default shelf the same way when there is none.
     */
    private String getBookshelfId() {
        ArrayList<BookShelf> bookShelfList = getDBHelper().selectBookShelfList("type<'4'");

        if (bookShelfList == null || bookShelfList.size() == 0) {
            BookShelf bookShelf = new BookShelf();
            bookShelf.bookshelfId = UUID.randomUUID().toString();
            bookShelf.name = this.getText(CremaCommon.BOOKSHELF_NAMES_ID[0]).toString();
            bookShelf.type = "1";
            bookShelf.sequence = "" + 0;
            getDBHelper().insertBookShelf(bookShelf);

            JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString("bookshelfId", bookShelf.bookshelfId);

            return bookShelf.bookshelfId;
        } else {
            JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString("bookshelfId", bookShelfList.get(0).bookshelfId);
            return bookShelfList.get(0).bookshelfId;
        }
    }

    private void initFont() {
        try {
            // The whole table is deleted and refilled inside one transaction. An exception skips
            // setTransactionSuccessful, and endTransaction in finally closes the transaction in
            // every case.
            _dbHelper.beginTransaction();
            _dbHelper.deleteFontInfo();
            FontInfo fontInfo = null;

            // droidsans
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_DroidSans);
            fontInfo.fontPosType = "in_app";
            fontInfo.fontFamily = "DroidSans";
            fontInfo.url = "file:///system/fonts/DroidSans.ttf";
            fontInfo.path = "/system/fonts/DroidSans.ttf";
            _dbHelper.insertFontInfo(fontInfo);

            // noto sans cjk kr regular
            if (Utils.isOnyx() || Utils.isGrande) {
                fontInfo = new FontInfo();
                fontInfo.fontName = getString(R.string.font_noto_sans_cjk_kr);
                fontInfo.fontPosType = "in_app";
                fontInfo.fontFamily = "NotoSansCJKkr-Regular";
                if (Utils.isOnyx()) {
                    fontInfo.url = "file:///system/fonts/NotoSansCJKkr-Regular.otf";
                    fontInfo.path = "/system/fonts/NotoSansCJKkr-Regular.otf";
                } else {
                    fontInfo.url = "file:///system/fonts/NotoSansCrema-Regular.otf";
                    fontInfo.path = "/system/fonts/NotoSansCrema-Regular.otf";
                }
                _dbHelper.insertFontInfo(fontInfo);
            }

            // kopub batang medium
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_KoPubBatangMedium);
            fontInfo.fontPosType = "in_app";
            fontInfo.fontFamily = "KoPubBatangMedium";
            fontInfo.url = "file:///android_asset/fonts/KoPubBatangMedium.ttf";
            fontInfo.path = "/android_asset/fonts/KoPubBatangMedium.ttf";
            _dbHelper.insertFontInfo(fontInfo);

            // CREMA_MYUNGJO2B
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_CREMA_MYUNGJO2B);
            fontInfo.fontPosType = "in_app";
            fontInfo.fontFamily = "CREMA_MYUNGJO2B";
            fontInfo.url = "file:///android_asset/fonts/CREMA_MYUNGJO2B.ttf";
            fontInfo.path = "/android_asset/fonts/CREMA_MYUNGJO2B.ttf";
            _dbHelper.insertFontInfo(fontInfo);

            // SeoulNamsanB
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_SeoulNamsanB);
            fontInfo.fontPosType = "in_app";
            fontInfo.fontFamily = "SeoulNamsanB";
            fontInfo.url = "file:///android_asset/fonts/SeoulNamsanB.ttf";
            fontInfo.path = "/android_asset/fonts/SeoulNamsanB.ttf";
            _dbHelper.insertFontInfo(fontInfo);


            // SeoulHangangB
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_SeoulHangangB);
            fontInfo.fontPosType = "in_app";
            fontInfo.fontFamily = "SeoulHangangB";
            fontInfo.url = "file:///android_asset/fonts/SeoulHangangB.ttf";
            fontInfo.path = "/android_asset/fonts/SeoulHangangB.ttf";
            _dbHelper.insertFontInfo(fontInfo);


            // NanumGothic
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_NanumGothic);
            fontInfo.fontPosType = "in_app";
            fontInfo.fontFamily = "NanumGothic";
            fontInfo.url = "file:///android_asset/fonts/NanumGothic.ttf";
            fontInfo.path = "/android_asset/fonts/NanumGothic.ttf";
            _dbHelper.insertFontInfo(fontInfo);

            // NotoSans
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_NotoSans);
            fontInfo.fontPosType = "in_app";
            fontInfo.fontFamily = "NotoSans";
            fontInfo.url = "file:///android_asset/fonts/NotoSans-Regular.ttf";
            fontInfo.path = "/android_asset/fonts/NotoSans.ttf";
            _dbHelper.insertFontInfo(fontInfo);

            // NotoSerif
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_NotoSerif);
            fontInfo.fontPosType = "in_app";
            fontInfo.fontFamily = "NotoSerif";
            fontInfo.url = "file:///android_asset/fonts/NotoSerif-Regular.ttf";
            fontInfo.path = "/android_asset/fonts/NotoSerif-Regular.ttf";
            _dbHelper.insertFontInfo(fontInfo);

            // 내리는 폰트 추가
            // KoPubDotumLight
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_KoPubDotumLight);
            // Entries of type "download" carry only a remote url; their path is left empty.
            fontInfo.fontPosType = "download";
            fontInfo.fontFamily = "KoPubDotumLight";
            fontInfo.url = "http://cdn.example/Fonts/KoPubDotumLight.ttf";
            fontInfo.path = "";
            _dbHelper.insertFontInfo(fontInfo);

            // NanumMyeongjo
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_NanumMyeongjo);
            fontInfo.fontPosType = "download";
            fontInfo.fontFamily = "NanumMyeongjo";
            fontInfo.url = "http://cdn.example/Fonts/NanumMyeongjo.ttf";
            fontInfo.path = "";
            _dbHelper.insertFontInfo(fontInfo);

            // NanumPen
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_NanumPen);
            fontInfo.fontPosType = "download";
            fontInfo.fontFamily = "NanumPen";
            fontInfo.url = "http://cdn.example/Fonts/NanumPen.ttf";
            fontInfo.path = "";
            _dbHelper.insertFontInfo(fontInfo);

            // MH
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_MH);
            fontInfo.fontPosType = "download";
            fontInfo.fontFamily = "MH";
            fontInfo.url = "http://cdn.example/Fonts/MH.ttf";
            fontInfo.path = "";
            _dbHelper.insertFontInfo(fontInfo);

            // UnGraphic
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_UnGraphic);
            fontInfo.fontPosType = "download";
            fontInfo.fontFamily = "UnGraphic";
            fontInfo.url = "http://cdn.example/Fonts/UnGraphic.ttf";
            fontInfo.path = "";
            _dbHelper.insertFontInfo(fontInfo);

            // UnDinaru
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_UnDinaru);
            fontInfo.fontPosType = "download";
            fontInfo.fontFamily = "UnDinaru";
            fontInfo.url = "http://cdn.example/Fonts/UnDinaru.ttf";
            fontInfo.path = "";
            _dbHelper.insertFontInfo(fontInfo);

            // UnPilgi
            fontInfo = new FontInfo();
            fontInfo.fontName = getString(R.string.font_UnPilgi);
            fontInfo.fontPosType = "download";
            fontInfo.fontFamily = "UnPilgi";
            fontInfo.url = "http://cdn.example/Fonts/UnPilgi.ttf";
            fontInfo.path = "";
            _dbHelper.insertFontInfo(fontInfo);

            _dbHelper.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            _dbHelper.endTransaction();
        }


    }

    private void initFirstApp() {
        initFont();
    }

    private void initSNS() {
        if (TwitterActivity.isTwitterUnAuth(this) == "N") {
            TwitterActivity.delTwitterAutoAuth(this);
            JHPreferenceManager.getInstance(this, KEY_PREFERENCE).setString("key_twitter_login", "N");
        }


    }


    /**
     * Any difference between the stored and bundled recovery versions triggers the migration, not
     * just an upgrade. The new version is stored before the task runs, so the task is not retried
     * on a later launch even if it does not finish.
     */
    public void recovery(Context context) {
        // version update
        String recovery_version = JHPreferenceManager.getInstance(context, KEY_PREFERENCE).getString(KEY_RECOVERY_VERSION);
        String current_version = getString(R.string.recovery_version);

        if (recovery_version.isEmpty() || recovery_version.compareTo(current_version) != 0) {
            isAsyncRecoveryNeed = true;
            JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("KEY_PURCHASE_LIST_LAST_SYNC_DATE", "");
            JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString(KEY_RECOVERY_VERSION, getString(R.string.recovery_version));
        }
        if (isAsyncRecoveryNeed) {

            AsyncRequest asyncrequest = new AsyncRequest();
            // Runs on the thread pool with a single argument of 0, which doInBackground returns
            // unchanged.
            asyncrequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
            isAsyncRecoveryNeed = false;
        }
    }


    public class AsyncRequest extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            super.onPreExecute();

            String current_version = getString(R.string.recovery_version);
            android.util.Log.v("Crema", "MainActiity RECOVERY Need initBookShelfIdMapping?:" + (current_version.compareTo("4.0.9") <= 0));
            // The mapping and the category migration run only when the bundled recovery version
            // sorts at or below "4.0.9" as text. For example, "4.0.10" qualifies because '1' sorts
            // before '9', while "4.1.0" does not. This work runs on a background thread and uses
            // the database.
            if (current_version.compareTo("4.0.9") <= 0) {
                android.util.Log.v("Crema", "MainActiity RECOVERY initBookshelfIdMapping launch");
                getDBHelper().initBookshelfIdMapping();
                seriesParentCategoryNoMigration();
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }

    @Override
    public void onLoginFinished(boolean successful) {

        Log.e(">>>>", "MainActivity onLoginfinish value = " + successful);
        // If no fragment with the tag "EvernoteFragment" is attached, the login result is only
        // logged and then dropped.
        EvernoteFragment evernoteFragment = (EvernoteFragment) getSupportFragmentManager().findFragmentByTag("EvernoteFragment");
        if (evernoteFragment != null) {
            evernoteFragment.onLoginFinished(successful);
        } else {
            Log.e(">>>>", "evernote fragment null");
        }
    }

    //시리즈 부모도서에게 카테고리 넣는다
    public void seriesParentCategoryNoMigration() {

        ArrayList<BookInfo> seriesParentList = getDBHelper().selectBookInfoForSeriesBookParentList();
        if (seriesParentList != null && seriesParentList.size() != 0) {
            for (BookInfo seriesParents : seriesParentList) {
                String strCategoryNo = "";

                // Each single quote in the series code is doubled so that it stays inside the SQL
                // literal; for example, O'Neil becomes 'O''Neil'.
                String strQuery = "select * from BookInfo where seriesCode ='" + String.valueOf(seriesParents.seriesCode).replace("'", "''") + "'";

                strQuery = strQuery + "  and productType !='2'";
                ArrayList<BookInfo> bookSeriesList = getDBHelper().selectBookInfo(strQuery);
                if (bookSeriesList != null && bookSeriesList.size() != 0) {
                    //시리즈에 포함되어 있는 책의 product code 로 책검색
                    String strQueryBook = "select * from BookInfo where productCode='" + String.valueOf(bookSeriesList.get(0).productCode).replace("'", "''") + "'";
                    ArrayList<BookInfo> listBook = getDBHelper().selectBookInfo(strQueryBook);
                    for (BookInfo bookinfo : listBook) {
                        //productType이 1인 도서의 카테고리를 우선한다
                        if (bookinfo.productType.equals("1")) {
                            strCategoryNo = bookinfo.categoryNo;
                            break;
                        } else if (bookinfo.categoryNo.contains("017001039")) {
                            strCategoryNo = bookinfo.categoryNo;
                        }
                    }

                    if (!TextUtils.isEmpty(strCategoryNo)) {
                        //해당 도서의 userno, storeId를 이용하여 bookinfo 정보의 카테고리만 갱신한다
                        _dbHelper.updateBookInfo(listBook.get(0).storeId, listBook.get(0).userNo, seriesParents.ebookCode, seriesParents.productCode, "categoryNo", strCategoryNo);
                    }
                }

            }
        }
    }

    private void startFragment() {
        // The bookshelf is added only when no fragment with FRAGMENT_ID is present, so later
        // resumes keep the existing fragment and its state.
        if (getSupportFragmentManager().findFragmentByTag(BookShelfFragment.FRAGMENT_ID) == null) {
            replaceFragment(R.id.fragment_container, new BookShelfFragment(), BookShelfFragment.FRAGMENT_ID);
        }

    }

}

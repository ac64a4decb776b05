package com.garvirio.crema.lunar.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import java.io.File;
import java.nio.file.Files;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sns.TwitterActivity;
import com.garvirio.crema.lunar.sns.TwitterFragment;
import com.garvirio.crema.lunar.ui.LoginActivity;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.module.common.Const;
import com.quavolio.ebook.utils.Constants;
import com.quavolio.ebook.einkstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import com.garvirio.crema.lunar.ui.SdCardImport;
import ebookserver.EbookServer;
import ebookserver.ServerData;

/** The library's screens (purchases, downloads, book club, settings, SD-card import), each from where the app opens it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        EbookServer.start();
        Const.setDomain(EbookServer.address());
        // the device's free storage, which downloads and imports check first
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        EbookServer.stop();
    }

    /** The bookshelf's purchase button opens the purchase list: device check, then the account's purchases. */
    @Test
    public void purchaseListShown() {
        MainActivity main = loggedIn("reader1", "pass1234");
        main.findViewById(R.id.btn_purchaselist).performClick();
        idle();
        final PurchaseListFragment list = (PurchaseListFragment) top(main);
        final TextView title = list.getView().findViewById(R.id.tv_title_name);
        waitUntil(() -> title.getText().toString().endsWith("(3)"));
        final ListView rows = list.getView().findViewById(R.id.lv_purchase_list);
        assertEquals(3, rows.getAdapter().getCount());
        // at the default screen the rows are laid out (a child view per row on screen) with their titles, the pager below them
        waitUntil(() -> rows.getChildCount() >= 2);
        int[] at = new int[2], top = new int[2];
        rows.getLocationInWindow(top);
        TextView rowTitle = rows.getChildAt(0).findViewById(R.id.tv_buylist_title);
        rowTitle.getLocationInWindow(at);
        assertTrue(!rowTitle.getText().toString().isEmpty() && at[1] + rowTitle.getHeight() <= top[1] + rows.getHeight());
        // labels stand apart from their values
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_buylist_purchases_date)).getText().toString().matches("Purchase date: \\d{4}\\.\\d\\d\\.\\d\\d"));
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_buylist_size)).getText().toString().matches(" \\| Size: \\d+\\.\\d\\dMB"));
        View last = list.getView().findViewById(R.id.btn_page_last);
        last.getLocationInWindow(at);
        assertTrue(last.isShown() && at[1] + last.getHeight() <= main.getWindow().getDecorView().getHeight());
    }

    /** My page's total tab: the signed-in user's purchases (listed once) counted by the store's categories. */
    @Test
    public void totalTabCountsPurchasesByCategory() {
        Constants.IS_CATEGORY_LIST_REQUEST = false; // as in a new process: the bookshelf asks for the categories
        MainActivity main = loggedIn("reader1", "pass1234");
        main.findViewById(R.id.btn_purchaselist).performClick();
        idle();
        final TextView title = top(main).getView().findViewById(R.id.tv_title_name);
        waitUntil(() -> title.getText().toString().endsWith("(3)"));
        main.onBackPressed();
        main.findViewById(R.id.btn_myYes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> Constants.IS_CATEGORY_LIST_REQUEST);
        idle();
        View total = top(main).getView();
        assertEquals("3", ((TextView) total.findViewById(R.id.tv_mypage_total_count)).getText().toString());
        // one book each in three categories
        int[] names = { R.id.tv_category_1, R.id.tv_category_2, R.id.tv_category_3 }, percents = { R.id.tv_percent_1, R.id.tv_percent_2, R.id.tv_percent_3 };
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < 3; i++) {
            shown.add(((TextView) total.findViewById(names[i])).getText().toString());
            assertEquals("33", ((TextView) total.findViewById(percents[i])).getText().toString());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("소설/시/에세이", "자연과학/컴퓨터", "만화")), shown);
    }

    /** The row's download asks the licence service, which refuses: the app shows its own message and the queue empties. */
    @Test
    public void downloadRefusedByLicenceService() {
        MainActivity main = loggedIn("reader1", "pass1234");
        main.findViewById(R.id.btn_purchaselist).performClick();
        idle();
        final PurchaseListFragment list = (PurchaseListFragment) top(main);
        final TextView title = list.getView().findViewById(R.id.tv_title_name);
        waitUntil(() -> title.getText().toString().endsWith("(3)"));
        ListView rows = list.getView().findViewById(R.id.lv_purchase_list);
        View row = rows.getAdapter().getView(0, null, rows);
        View download = row.findViewById(R.id.fl_download_progress);
        download.performClick();
        String refused = main.getString(R.string.error_License_Issue_Fail);
        waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> CremaBookDownloadManager.getInstance(main).isEmpty());
        assertNull(main.getDBHelper().selectBookInfo((PurchaseInfo) download.getTag(R.id.position)));
    }

    /** A book-club member's shelf button opens the book-club titles, each bound in its row. */
    @Test
    public void bookClubListShown() {
        MainActivity main = loggedIn("reader2", "pass5678");
        main.findViewById(R.id.iv_book_club_move).performClick();
        idle();
        final ListView rows = top(main).getView().findViewById(R.id.lv_book_club_list);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2 && rows.getChildCount() > 0); // a row on the screen
        TextView shown = rows.getChildAt(0).findViewById(R.id.tv_buylist_title);
        assertEquals("Morning Exercises", shown.getText().toString());
        assertEquals("출간일 : 2024.04.15", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_buylist_purchases_date)).getText().toString());
        assertTrue(rows.getChildAt(0).getTop() + shown.getBottom() <= rows.getHeight()); // inside the list, not cut off
        View last = top(main).getView().findViewById(R.id.btn_page_last);
        int[] at = new int[2];
        last.getLocationInWindow(at);
        assertTrue(last.isShown() && at[1] + last.getHeight() <= rows.getRootView().getHeight());
    }

    /** Leaving the book-club list lets the closed screen go: the download manager no longer holds it. */
    @Test
    public void bookClubListLetGoWhenLeft() {
        MainActivity main = loggedIn("reader2", "pass5678");
        main.findViewById(R.id.iv_book_club_move).performClick();
        idle();
        final java.lang.ref.WeakReference<Fragment> left = new java.lang.ref.WeakReference<>(top(main));
        main.onBackPressed();
        waitUntil(() -> { System.gc(); return left.get() == null; });
    }

    /** A long press on a book-club title opens its info (from the member's flat-rate records), whose button chooses it. */
    @Test
    public void bookClubTitleChosenFromItsInfo() {
        MainActivity main = loggedIn("reader2", "pass5678");
        main.findViewById(R.id.iv_book_club_move).performClick();
        idle();
        final ListView rows = top(main).getView().findViewById(R.id.lv_book_club_list);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        final PurchaseInfo title = (PurchaseInfo) rows.getAdapter().getView(0, null, rows).getTag(R.id.position);
        waitUntil(() -> main.getDBHelper().selectPurchaseInfo(title) != null);
        rows.getAdapter().getView(0, null, rows).performLongClick();
        idle();
        final View choose = top(main).getView().findViewById(R.id.purchaseList_bookInfo_delete);
        choose.performClick();
        waitUntil(() -> choose.isSelected());
        assertEquals("1", EbookServer.data().purchase(title.userNo, title.ebookCode, "3").userSelected);
    }

    /** Settings, user guide: the FAQ lists the server's questions; one opens its answer. */
    @Test
    public void faqAnswerShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_setting).performClick();
        idle();
        top(main).getView().findViewById(R.id.button_user_guide).performClick();
        idle();
        top(main).getView().findViewById(R.id.ll_faq).performClick();
        idle();
        final ListView rows = top(main).getView().findViewById(R.id.lv_notice);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        rows.getAdapter().getView(0, null, rows).performClick();
        idle();
        assertTrue(top(main) instanceof NoticeContentFragment);
    }

    /** Settings, Twitter: the link state (nobody is signed in) and the link button, which opens the sign-in screen. */
    @Test
    public void twitterScreenShowsNotLinked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.button_setting).performClick();
        idle();
        top(main).getView().findViewById(R.id.button_twitter_authentication).performClick();
        idle();
        View screen = top(main).getView();
        assertTrue(top(main) instanceof TwitterFragment);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.authetication_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.unauthetication_text).getVisibility());
        TextView link = screen.findViewById(R.id.button_twitter_auth);
        assertEquals(main.getString(R.string.twitter_authentication), link.getText().toString());
        link.performClick();
        assertEquals(TwitterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Settings, book-club coupon: the server adds the membership and the app takes it up. */
    @Test
    public void bookClubCouponMakesAMember() {
        MainActivity main = loggedIn("reader1", "pass1234");
        main.findViewById(R.id.button_setting).performClick();
        idle();
        top(main).getView().findViewById(R.id.layout_registed_book_club_coupon).performClick();
        idle();
        View coupon = top(main).getView();
        ((EditText) coupon.findViewById(R.id.et_coupon_number)).setText("BC-30DAYS-0001");
        coupon.findViewById(R.id.btn_register_coupon).performClick();
        waitUntil(() -> Yes24PrefrenceManager.getInstance(main).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN"));
        assertEquals("Y", EbookServer.data().accounts.get("reader1").bookClubUseYn);
        assertEquals("10000001", EbookServer.data().coupons.get("BC-30DAYS-0001").usedBy);
    }

    /** Settings, kids lock: on with one press; off only with the account's password. */
    @Test
    public void kidsLockOnAndOffWithPassword() {
        MainActivity main = loggedIn("reader1", "pass1234");
        main.findViewById(R.id.button_setting).performClick();
        idle();
        final View lock = top(main).getView().findViewById(R.id.cb_kidslock_onoff);
        lock.performClick();
        assertTrue(JHPreferenceManager.getInstance(main, "pref").getBoolean("kidsLock"));

        unlockWith(lock, "wrong");
        assertTrue(lock.isSelected());
        unlockWith(lock, "pass1234");
        assertFalse(JHPreferenceManager.getInstance(main, "pref").getBoolean("kidsLock"));
    }

    /** Settings, kids lock: the password releases the lock even when the user leaves settings before the answer comes. */
    @Test
    public void kidsLockReleasedAfterLeavingSettings() {
        MainActivity main = loggedIn("reader1", "pass1234");
        main.findViewById(R.id.button_setting).performClick();
        idle();
        View lock = top(main).getView().findViewById(R.id.cb_kidslock_onoff);
        lock.performClick();
        lock.performClick();
        AlertDialog dialog = alert();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("pass1234");
        synchronized (EbookServer.data()) { // the server answers only after the user has gone back
            dialog.getButton(CremaAlertBuilder.CREMA_POSITIVE_BUTTON).performClick();
            idle();
            main.onBackPressed();
        }
        waitUntil(() -> !JHPreferenceManager.getInstance(main, "pref").getBoolean("kidsLock"));
    }

    private void unlockWith(View lock, String password) {
        ShadowToast.reset();
        lock.performClick();
        AlertDialog dialog = alert(); // before answers to earlier requests show their own
        idle();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(password);
        dialog.getButton(CremaAlertBuilder.CREMA_POSITIVE_BUTTON).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** The SD-card screen lists a folder; an EPUB and a TXT ticked there are added to the library under store "user". */
    @Test
    public void epubAndTxtImportedFromFolder() throws Exception {
        File folder = Files.createTempDirectory("sd").toFile();
        File epub = new File(folder, "lighthouse.epub"), txt = new File(folder, "sample.txt");
        Files.copy(new File(EbookServer.data().filesDir, "1001.epub").toPath(), epub.toPath());
        Files.copy(new File(EbookServer.data().filesDir, "sample.txt").toPath(), txt.toPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        SdCardImport.add(main, epub, txt);
        String shelf = JHPreferenceManager.getInstance(main, "pref").getString("bookshelfId");
        java.util.List<BookInfo> books = main.getDBHelper().selectBookInfoPage(shelf, "", null, false);
        assertEquals(2, books.size());
        for (BookInfo book : books) {
            assertEquals(Const.STORE_CODES[5], book.storeId);
            main.getDBHelper().deleteBookInfo(book);
        }
    }

    /** Signs in as reader1 and opens settings, account, device manager; gives its list once it shows count rows. */
    private ListView deviceRows(int count) {
        MainActivity main = loggedIn("reader1", "pass1234");
        main.findViewById(R.id.button_setting).performClick();
        idle();
        top(main).getView().findViewById(R.id.layout_registed_account_manage).performClick();
        waitUntil(() -> top(main) instanceof DeviceManageFragment);
        final ListView rows = top(main).getView().findViewById(R.id.list_device);
        waitUntil(() -> rows.getChildCount() == count);
        return rows;
    }

    /** Settings, account, device manager: another device's unregister, confirmed, removes it on the server and from the list. */
    @Test
    public void deviceManagerUnregistersAnotherDevice() {
        ServerData.Device other = new ServerData.Device(); // the account's other reader, signed in there
        other.deviceId = "other-reader";
        other.deviceName = "Other reader";
        EbookServer.data().accounts.get("reader1").devices.add(other);
        final ListView rows = deviceRows(2);
        for (int i = 0; i < rows.getChildCount(); i++)
            if ("Other reader".equals(((TextView) rows.getChildAt(i).findViewById(R.id.text_device_name)).getText().toString()))
                rows.getChildAt(i).findViewById(R.id.button_unregist).performClick();
        alert().getButton(CremaAlertBuilder.CREMA_POSITIVE_BUTTON).performClick();
        waitUntil(() -> rows.getChildCount() == 1);
        assertNull(EbookServer.data().accounts.get("reader1").device("other-reader"));
        assertNotNull(CremaAccountManager.getInstance().getYes24UserInfo());
    }

    /** Settings, account, device manager: after an unregister of this device is cancelled, its rename shows in the list and the account stays. */
    @Test
    public void deviceRenamedAfterCancelledUnregister() {
        final ListView rows = deviceRows(1);
        rows.getChildAt(0).findViewById(R.id.button_unregist).performClick();
        alert().getButton(CremaAlertBuilder.CREMA_NEGATIVE_BUTTON).performClick();
        rows.getChildAt(0).findViewById(R.id.button_edit).performClick();
        AlertDialog rename = alert();
        ((EditText) rename.findViewById(R.id.edit)).setText("Reading room");
        rename.getButton(CremaAlertBuilder.CREMA_POSITIVE_BUTTON).performClick();
        waitUntil(() -> "Reading room".equals(((TextView) rows.getChildAt(0).findViewById(R.id.text_device_name)).getText().toString()));
        assertNotNull(CremaAccountManager.getInstance().getYes24UserInfo());
    }

    /** My page, Reading, "More" by the books not read yet: the shelf screen, in list mode and with its search panel open, lists the books added from the SD card under its back control and title. */
    @Test
    public void readStateMoreOpensShelfList() throws Exception {
        File folder = Files.createTempDirectory("sd").toFile();
        String[] names = { "1001.epub", "1003.zip", "sample.txt" };
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++)
            Files.copy(new File(EbookServer.data().filesDir, names[i]).toPath(), (files[i] = new File(folder, names[i])).toPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        SdCardImport.add(main, files);
        main.findViewById(R.id.btn_myYes).performClick();
        idle();
        top(main).getView().findViewById(R.id.ll_read_state).performClick();
        idle();
        top(main).getView().findViewById(R.id.ll_state_no_more).performClick();
        idle();
        View shelf = top(main).getView();
        shelf.findViewById(R.id.button_viewmode).performClick(); // a book a row
        shelf.findViewById(R.id.button_search).performClick();
        idle();
        final ListView rows = shelf.findViewById(R.id.ptr_list);
        final View back = shelf.findViewById(R.id.tv_prev), title = shelf.findViewById(R.id.tv_title_name);
        final android.graphics.Rect shown = new android.graphics.Rect(); // the part of a view on the screen
        waitUntil(() -> rows.getChildCount() >= 2
                && back.getGlobalVisibleRect(shown) && shown.width() == back.getWidth()
                && title.getGlobalVisibleRect(shown) && shown.width() == title.getWidth());
        String shelfId = JHPreferenceManager.getInstance(main, "pref").getString("bookshelfId");
        for (BookInfo book : main.getDBHelper().selectBookInfoPage(shelfId, "", null, false))
            main.getDBHelper().deleteBookInfo(book);
    }

    /** Logs in on the login screen as the user does, then opens the bookshelf. */
    private MainActivity loggedIn(String id, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_id)).setText(id);
        ((EditText) login.findViewById(R.id.edit_pw)).setText(password);
        login.findViewById(R.id.layout_regist).performClick();
        waitUntil(() -> CremaAccountManager.getInstance().getYes24UserInfo() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The message box showing on top (not a loading dialog), or null. */
    private static AlertDialog alert() {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog) && shown.get(i).isShowing())
                return (AlertDialog) shown.get(i);
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
                idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

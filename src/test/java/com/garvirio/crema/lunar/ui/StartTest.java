package com.garvirio.crema.lunar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.fragment.BookShelfFragment;
import com.garvirio.crema.lunar.ui.fragment.CategoryBookshelfFragment;
import com.garvirio.crema.lunar.ui.viewer.epub.CremaEPUBActivity;
import com.garvirio.crema.lunar.ui.fragment.DeviceManageFragment;
import com.garvirio.crema.lunar.ui.sidemenu.shine.cremaShineBookcaseFragments;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.book.util.BookUtils;
import dictionary.DictionaryApp;
import ebookserver.EbookServer;

/**
 * The start, login and the library screens, each from where the app opens it, against the
 * replacement server. start() saves what each screen shows as a PNG under target/screens; StartApp
 * runs it with native graphics, which draws them (the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        EbookServer.start();
        DictionaryApp.register(context);
    }

    @After
    public void tearDown() {
        EbookServer.stop();
    }

    /** The start: the launcher, the typed address, the bookshelf; first run makes the shelf, fonts, tutorial. */
    @Test
    public void start() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity pre = open(launch);
        assertTrue(pre instanceof PreIntroActivity);
        ((EditText) pre.findViewById(R.id.edittext_ip_address)).setText(EbookServer.address());
        save(pre, "1-server-address");
        pre.findViewById(R.id.btn_get_ip).performClick();
        assertTrue(Const.AUTH_URL.startsWith("http://" + EbookServer.address() + "/"));

        Activity main = next(next(pre));
        assertTrue(main instanceof MainActivity);
        idle();
        save(main, "2-bookshelf");
        DBHelper db = DBHelper.getInstance(main);
        assertFalse(db.selectBookShelfList("type<'4'").isEmpty());
        assertTrue(db.selectFontInfoAll("in_app").size() > 0);
        assertNotNull(((MainActivity) main).getSupportFragmentManager().findFragmentByTag(BookShelfFragment.FRAGMENT_ID));

        Activity tutorial = next(main);
        assertTrue(tutorial instanceof TutorialActivity);
        save(tutorial, "3-tutorial");
        for (int i = 0; i < 5; i++)
            tutorial.findViewById(R.id.btn_next_page).performClick();
        tutorial.findViewById(R.id.btn_start).performClick();
        Activity login = next(tutorial);
        assertTrue(login instanceof LoginActivity);
        save(login, "4-login");

        // the tutorial opens once
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());

        // signed in there, the user adds a comic copied to the SD card from the SD-card screen
        ((EditText) login.findViewById(R.id.edit_id)).setText("reader1");
        ((EditText) login.findViewById(R.id.edit_pw)).setText("pass1234");
        login.findViewById(R.id.layout_regist).performClick();
        waitUntil(() -> CremaAccountManager.getInstance().getYes24UserInfo() != null);
        File comic = new File(Files.createTempDirectory("sd").toFile(), "Harbor Cats.zip");
        Files.copy(new File(EbookServer.data().filesDir, "1003.zip").toPath(), comic.toPath());
        MainActivity shelf = (MainActivity) main;
        SdCardImport.add(shelf, comic);
        final ListView books = shelf.findViewById(R.id.list_book);
        // the comic's first cell shows its cover (its last page, decoded from the file) and its title
        waitUntil(() -> books.getChildCount() > 0 && books.getChildAt(0).findViewById(R.id.grid_book_cover) != null
                && books.getChildAt(0).findViewById(R.id.grid_book_cover).getWidth() > 0
                && ((ImageView) books.getChildAt(0).findViewById(R.id.grid_book_cover)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Harbor\u00A0Cats", ((TextView) books.getChildAt(0).findViewById(R.id.textView_title)).getText().toString());
        save(shelf, "5-bookshelf-with-book");

        // settings, account: the device manager lists the user's devices
        shelf.findViewById(R.id.button_setting).performClick();
        idle();
        top(shelf).getView().findViewById(R.id.layout_registed_account_manage).performClick();
        waitUntil(() -> top(shelf) instanceof DeviceManageFragment);
        final ListView devices = top(shelf).getView().findViewById(R.id.list_device);
        waitUntil(() -> devices.getChildCount() == EbookServer.data().accounts.get("reader1").devices.size());
        save(shelf, "6-device-manager");
        for (BookInfo b : db.selectBookInfoPage(db.selectBookShelfList("type<'4'").get(0).bookshelfId, "", null, false))
            db.deleteBookInfo(b);
    }

    private static android.support.v4.app.Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Log in with id and password (saved), then log out from the same screen. */
    @Test
    public void logInAndOut() {
        Const.setDomain(EbookServer.address());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_id)).setText("reader1");
        ((EditText) login.findViewById(R.id.edit_pw)).setText("pass1234");
        login.findViewById(R.id.layout_regist).performClick();
        waitUntil(() -> CremaAccountManager.getInstance().getYes24UserInfo() != null);
        assertEquals("reader1", CremaAccountManager.getInstance().getYes24UserInfo().userId);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("reader1", ((EditText) again.findViewById(R.id.edit_id)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_loginedLayout).getVisibility());
        again.findViewById(R.id.tv_logout).performClick();
        AlertDialog confirm = alert(again);
        idle();
        confirm.getButton(CremaAlertBuilder.CREMA_POSITIVE_BUTTON).performClick();
        waitUntil(() -> CremaAccountManager.getInstance().getYes24UserInfo() == null);
        // the logout thread ends by showing the login form: wait for it, so that it posts nothing into the next test
        waitUntil(() -> again.findViewById(R.id.ll_loginedLayout).getVisibility() == View.GONE);
        assertTrue(EbookServer.data().accounts.get("reader1").devices.isEmpty());
    }

    /** A full device list (-103) leads to the device manager. */
    @Test
    public void deviceLimitLeadsToDeviceManager() {
        Const.setDomain(EbookServer.address());
        EbookServer.data().accounts.get("reader1").deviceLimit = 0;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_id)).setText("reader1");
        ((EditText) login.findViewById(R.id.edit_pw)).setText("pass1234");
        login.findViewById(R.id.layout_regist).performClick();
        waitUntil(() -> alert(login) != null);
        alert(login).getButton(CremaAlertBuilder.CREMA_POSITIVE_BUTTON).performClick();
        idle();
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertTrue(toMain.getBooleanExtra("GoToDeviceManager", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DeviceManageFragment);
    }

    /** Books the user adds from the SD card reach the shelf; search narrows it; edit deletes them. */
    @Test
    public void bookshelfShowsSearchesAndDeletes() throws Exception {
        Const.setDomain(EbookServer.address());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // the shelf the bookshelf shows: the stored one, else the first user shelf
        String stored = JHPreferenceManager.getInstance(main, "pref").getString("bookshelfId");
        String shelfId = stored.isEmpty() ? main.getDBHelper().selectBookShelfList("type = '1'").get(0).bookshelfId : stored;
        int before = main.getDBHelper().selectBookInfoPage(shelfId, "", null, false).size();
        File dir = Files.createTempDirectory("sd").toFile();
        File alpha = new File(dir, "Shelf walk Alpha.txt"), beta = new File(dir, "Shelf walk Beta.txt");
        Files.write(alpha.toPath(), "Alpha\n".getBytes());
        Files.write(beta.toPath(), "Beta\n".getBytes());
        SdCardImport.add(main, alpha, beta);
        final TextView title = main.findViewById(R.id.text_bookshelf_title);
        waitUntil(() -> title.getText().toString().endsWith("(" + (before + 2) + ")"));

        main.findViewById(R.id.button_search).performClick();
        ((EditText) main.findViewById(R.id.edittext_search)).setText("walk Alpha");
        main.findViewById(R.id.btn_search_run).performClick();
        waitUntil(() -> title.getText().toString().endsWith("(1)"));

        main.findViewById(R.id.button_search_close).performClick();
        waitUntil(() -> title.getText().toString().endsWith("(" + (before + 2) + ")"));
        main.findViewById(R.id.button_compilation).performClick();
        main.findViewById(R.id.button_select_all_book).performClick();
        main.findViewById(R.id.button_delete_book).performClick();
        idle();
        alert(main).getButton(CremaAlertBuilder.CREMA_POSITIVE_BUTTON).performClick();
        waitUntil(() -> main.getDBHelper().selectBookInfoPage(shelfId, "", null, false).isEmpty());

        // the shelves, from the shelf title
        main.findViewById(R.id.rl_side_menu_area).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof cremaShineBookcaseFragments);
    }

    /** The bookshelf's first start lists the fonts the app bundles, Seoul Namsan and Seoul Hangang among them. */
    @Test
    public void firstStartListsBundledFonts() {
        Const.setDomain(EbookServer.address());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        java.util.Set<String> families = new java.util.HashSet<>();
        for (com.garvirio.crema.module.db.object.FontInfo font : main.getDBHelper().selectFontInfoAll("in_app"))
            families.add(font.fontFamily);
        assertTrue(families.containsAll(java.util.Arrays.asList("SeoulNamsanB", "SeoulHangangB")));
    }

    /** The manifest hands USB state broadcasts to USBReceiver, which follows them. */
    @Test
    public void usbStateReachesItsReceiver() throws Exception {
        Intent usb = new Intent("android.hardware.usb.action.USB_STATE");
        usb.putExtra("connected", true);
        usb.putExtra("mtp", true);
        java.util.List<android.content.pm.ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(usb, 0);
        assertEquals(1, receivers.size());
        ((android.content.BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(context, usb);
        assertTrue(BookUtils.isAdbAllowed);
    }

    /** The side menu (opened as a shelf move opens it): shelves added there are reordered by dragging one onto another. */
    @Test
    public void sideMenuReordersShelvesByDrag() throws Exception {
        Const.setDomain(EbookServer.address());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openSideMenu();
        Activity side = next(main);
        for (String name : new String[] { "Shelf A", "Shelf B" }) {
            side.findViewById(R.id.button_add).performClick();
            View gen = side.findViewById(R.id.layout_gen_bookshelf);
            ((EditText) gen.findViewById(R.id.edit_bookshelf_name)).setText(name);
            gen.findViewById(R.id.button_gen).performClick();
            idle();
        }
        ListView shelves = side.findViewById(R.id.list_bookshelf);
        View first = shelves.getChildAt(0), second = shelves.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        shelves.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, first.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shelves.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, second.getTop() + 5, 0));
        waitUntil(() -> {
            for (BookShelf shelf : main.getDBHelper().selectBookShelfList("type='4'"))
                if (shelf.name.equals("Shelf B")) return "0".equals(shelf.sequence);
            return false;
        });
    }

    /** The side menu's category button lists the categories that hold books; one opens its shelf. */
    @Test
    public void categoryOpensItsShelf() throws Exception {
        Const.setDomain(EbookServer.address());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // hand-made: only a purchased book has a category, and the app makes its row only once its file downloads, which the licence service refuses
        BookInfo b = book(main, "3002", "Category walk", main.getDBHelper().selectBookShelfList("type<'4'").get(0).bookshelfId);
        b.categoryNo = Const.CATEGORY_LIST[0].categoryNo;
        main.getDBHelper().updateBookInfo(b);
        main.openSideMenu();
        Activity side = next(main);
        side.findViewById(R.id.button_cateogry).findViewById(R.id.button_bookshelf).performClick();
        FragmentActivity categories = (FragmentActivity) next(side);
        ListView list = categories.findViewById(R.id.list_category);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_category).performClick();
        idle();
        assertTrue(categories.getSupportFragmentManager().findFragmentById(R.id.category_fragment_container) instanceof CategoryBookshelfFragment);
        main.getDBHelper().deleteBookInfo(b);
    }

    /** A book's cover on the shelf hands it to ViewerRunner, which opens its reader. */
    @Test
    public void bookOnShelfOpensInItsReader() throws Exception {
        Const.setDomain(EbookServer.address());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).getNextStartedActivity();
        File file = new File(Files.createTempDirectory("sd").toFile(), "Shelf open.epub");
        Files.copy(new File(EbookServer.data().filesDir, "1001.epub").toPath(), file.toPath());
        SdCardImport.add(main, file);
        final ListView shelf = main.findViewById(R.id.list_book);
        waitUntil(() -> shelf.getAdapter().getCount() == 1);
        shelf.getAdapter().getView(0, null, shelf).findViewById(R.id.grid_book_cover).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(CremaEPUBActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        for (BookInfo b : main.getDBHelper().selectBookInfoAllList())
            if (b.title.equals("Shelf open")) main.getDBHelper().deleteBookInfo(b);
    }

    /** The bookshelf asks the serial-check service once: a device whose serial it does not hold gets no KAMCO button. */
    @Test
    public void kamcoButtonHiddenForOtherSerials() {
        Const.setDomain(EbookServer.address());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> JHPreferenceManager.getInstance(main).getBoolean("KEY_KAMCO_SERIAL_CHECK_WHETHER"));
        assertEquals(View.GONE, main.findViewById(R.id.btn_kamco).getVisibility());
    }

    /** A serial the service holds shows the KAMCO button; its list shows the library account's purchases. */
    @Test
    public void kamcoListShowsLibraryPurchases() {
        Const.setDomain(EbookServer.address());
        ShadowSystemProperties.override("sys.serialnumber", "KAMCO0000001"); // the device's serial
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View kamco = main.findViewById(R.id.btn_kamco);
        waitUntil(() -> kamco.getVisibility() == View.VISIBLE);
        kamco.performClick();
        idle();
        View list = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        TextView title = list.findViewById(R.id.tv_title_name);
        waitUntil(() -> title.getText().toString().endsWith("(2)"));
        ListView rows = list.findViewById(R.id.lv_kamco_list);
        waitUntil(() -> rows.getChildCount() > 0); // a row on the screen
        TextView shown = rows.getChildAt(0).findViewById(R.id.tv_buylist_title);
        assertTrue(shown.getText().toString().matches("Morning Exercises|Pocket Stories"));
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_buylist_purchases_date)).getText().toString().matches("출간일 : 2024\\.0\\d\\.15"));
        assertTrue(rows.getChildAt(0).getTop() + shown.getBottom() <= rows.getHeight()); // inside the list, not cut off
        View last = list.findViewById(R.id.btn_page_last);
        int[] at = new int[2];
        last.getLocationInWindow(at);
        assertTrue(last.isShown() && at[1] + last.getHeight() <= rows.getRootView().getHeight());
    }

    private static BookInfo book(MainActivity main, String code, String title, String shelfId) {
        BookInfo b = new BookInfo();
        b.storeId = "keph_yes24";
        b.userNo = "10000001";
        b.ebookCode = b.productCode = b.ebookId = code;
        b.uniqueId = "u" + code;
        b.title = title;
        b.authorName = "Author " + code;
        b.publishingName = "Harbor Press";
        b.productType = "0";
        b.parentCode = "";
        b.contentsType = "EPUB";
        b.bookshelfId = shelfId;
        main.getDBHelper().insertBookInfo(b);
        return b;
    }

    /** Opens the activity an intent names, as the system would. */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that the given one started. */
    private static Activity next(Activity from) throws Exception {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        return open(intent);
    }

    /** The message box showing on top of the activity (not a loading dialog), or null. */
    private static AlertDialog alert(Activity owner) {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog) && shown.get(i).isShowing()
                    && activityOf(shown.get(i).getContext()) == owner)
                return (AlertDialog) shown.get(i);
        return null;
    }

    private static Context activityOf(Context c) {
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper)
            c = ((android.content.ContextWrapper) c).getBaseContext();
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the activity's screen (its content view) shows, drawn into target/screens/NAME.png. */
    private static void save(Activity activity, String name) throws Exception {
        idle();
        View root = activity.findViewById(android.R.id.content);
        int width = Math.max(1, root.getWidth()), height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

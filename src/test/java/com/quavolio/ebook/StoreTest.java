package com.quavolio.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.LoginActivity;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.EbookCategory;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.control.DialogDownLoadProgress;
import com.quavolio.ebook.einkstore.ActIntro;
import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.ActProduct;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.einkstore.TestOrderActivity;
import com.quavolio.ebook.fragment.HomeFragment_Expert;
import com.quavolio.ebook.utils.GridViewCategoryPopupDialog;
import com.quavolio.ebook.utils.Constants;
import com.quavolio.ebook.utils.LoginManagerStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ebookserver.EbookServer;
import ebookserver.StoreApi;

/** The store, from ActIntro as the bookshelf opens it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private Context context;
    private SharedPreferences prefs;
    /** the store's main screen that openStore opened */
    private ActivityController<ActMain> store;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the store's login manager is one per process: a new one for this test's application
        java.lang.reflect.Field instance = LoginManagerStore.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        EbookServer.start();
        Const.setDomain(EbookServer.address());
        prefs = context.getSharedPreferences("Yes24ebook", 0);
        // signed in on the bookshelf's login, which also signs in to the store
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_id)).setText("reader1");
        ((TextView) login.findViewById(R.id.edit_pw)).setText("pass1234");
        login.findViewById(R.id.layout_regist).performClick();
        waitUntil(() -> CremaAccountManager.getInstance().getYes24UserInfo() != null && "1".equals(prefs.getString("LoginStatus", "")));
    }

    @After
    public void tearDown() throws Exception {
        // the screens' background requests, and what they post back, finish inside this test:
        // a thread still at work would post into the next test's main looper
        long end = System.currentTimeMillis() + 20000;
        int rounds = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        } while ((++rounds < 4 || working() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
        EbookServer.stop();
    }

    /** Job 1: the store opens, logs in by itself and logs the start on the server. */
    @Test
    public void openStoreAndLogInAutomatically() throws Exception {
        ActMain main = openStore();
        waitUntil(() -> "Reader One".equals(prefs.getString("MemNm", "")));
        assertEquals("1", prefs.getString("LoginStatus", ""));
        assertEquals("10000001", prefs.getString("MemNo", ""));
        waitUntil(() -> !StoreApi.handlers.traces.isEmpty());
        assertTrue(StoreApi.handlers.traces.get(0).contains("10000001"));
        // options menu: signed in, its logout leads to the bookshelf's login view
        main.openOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!shadowOf(main).getOptionsMenu().findItem(R.id.menu_login).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        assertEquals("GoLoginView", shadowOf(main).getNextStartedActivity().getStringExtra("GoLibrary"));
        // back to the library
        main.findViewById(R.id.btnGotoCremaViewer).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Job 3 on a Grande device, six rows a page: the best list's second page goes on ranking from 7. */
    @Test
    public void grandeBestListRanksAcrossPages() throws Exception {
        ShadowBuild.setModel("CREMA-0710C"); // a Grande device, as the app finds it at start
        try {
            ActMain main = openStore();
            waitUntil(() -> "판타지/로맨스".equals(((TextView) main.findViewById(R.id.btnCustomCategory0)).getText().toString()));
            main.findViewById(R.id.btnBest).performClick();
            main.findViewById(R.id.btnAllItemsWithSelectedCategory).performClick();
            waitUntil(() -> main.findViewById(R.id.ll_list_product) != null && texts(main.findViewById(R.id.ll_list_product)).startsWith("1\n"));
            main.findViewById(R.id.btn_next_1).performClick();
            waitUntil(() -> "2 / 2".equals(((TextView) main.findViewById(R.id.tv_list_page)).getText().toString()));
            assertTrue(texts(main.findViewById(R.id.ll_list_product)).startsWith("7\n"));
        } finally {
            Utils.isGrande = false; // the model flags are set once a process
        }
    }

    /** Job 8: the order page's script calls "to my books" on the web view's own bridge thread: the download starts. */
    @Test
    public void orderPageBridgeThreadStartsTheDownload() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ActProduct product = openProduct(openStore(), "The Little Lighthouse");
        waitUntil(() -> product.getProductInfo().salePrice > 0);
        product.findViewById(R.id.iv_buy_product).performClick();
        waitUntil(() -> product.findViewById(R.id.wv_order) != null);
        Object bridge = shadowOf((WebView) product.findViewById(R.id.wv_order)).getJavascriptInterface("Yes24App");
        Method moveShelf = bridge.getClass().getDeclaredMethod("moveShelf");
        moveShelf.setAccessible(true);
        Thread javaBridge = new Thread(() -> {
            try {
                moveShelf.invoke(bridge);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "JavaBridge");
        javaBridge.start();
        javaBridge.join();
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogDownLoadProgress));
    }

    /** Job 2: home shows my categories and the recommended books, and the free tab the free ones. */
    @Test
    public void homeShowsCategoriesAndBooks() throws Exception {
        ActMain main = openStore();
        TextView myCategory = main.findViewById(R.id.btnCustomCategory0);
        waitUntil(() -> "판타지/로맨스".equals(myCategory.getText().toString()));
        ViewGroup row = main.findViewById(R.id.gridLayout_sub1);
        waitUntil(() -> texts(row).contains("The Little Lighthouse"));
        // the free tab shows the free books only
        main.findViewById(R.id.btnFree).performClick();
        waitUntil(() -> texts(row).contains("Free Sample Stories") && !texts(row).contains("The Little Lighthouse"));
    }

    /** Job 2: the category grid popup shows every category; picking one fills home with its books. */
    @Test
    public void categoryPopupPicksACategory() throws Exception {
        ActMain main = openStore();
        ViewGroup row = main.findViewById(R.id.gridLayout_sub1);
        waitUntil(() -> texts(row).contains("The Little Lighthouse"));
        main.findViewById(R.id.btnCustomCategoryMore).performClick();
        GridViewCategoryPopupDialog popup = (GridViewCategoryPopupDialog) ShadowDialog.getLatestDialog();
        GridView grid = popup.findViewById(R.id.gridView_category_popup);
        assertEquals(EbookServer.data().categories.size(), grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6); // 만화
        waitUntil(() -> texts(row).contains("Harbor Cats") && !texts(row).contains("The Little Lighthouse"));
    }

    /** Job 2 on an expert device: HomeFragment_Expert, with its own category titles and grid, and its list of all books. */
    @Test
    public void expertHome() throws Exception {
        ShadowBuild.setModel("CREMA-1010P"); // an expert device, as the app finds it at start
        try {
            ActMain main = openStore();
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_root) instanceof HomeFragment_Expert);
            TextView myCategory = main.findViewById(R.id.btnCustomCategory0);
            // an expert device has its own five categories
            waitUntil(() -> "로맨스".equals(myCategory.getText().toString()));
            ViewGroup row = main.findViewById(R.id.gridLayout_sub1);
            waitUntil(() -> texts(row).contains("The Little Lighthouse"));
            // its list of all books, with the expert price views
            main.findViewById(R.id.btnAllItemsWithSelectedCategory).performClick();
            waitUntil(() -> main.findViewById(R.id.ll_list_product) != null && texts(main.findViewById(R.id.ll_list_product)).contains("Harbor Cats"));
        } finally {
            Utils.isExpert = false; // the model flags are set once a process
        }
    }

    /** Job 3 on an expert device: two tabs pressed before the first answer is shown: the last tab's books show, each once. */
    @Test
    public void expertListTwoQuickTabsShowEachBookOnce() throws Exception {
        ShadowBuild.setModel("CREMA-1010P"); // an expert device, as the app finds it at start
        try {
            ActMain main = openStore();
            waitUntil(() -> "로맨스".equals(((TextView) main.findViewById(R.id.btnCustomCategory0)).getText().toString()));
            main.findViewById(R.id.btnAllItemsWithSelectedCategory).performClick();
            waitUntil(() -> main.findViewById(R.id.ll_list_product) != null && texts(main.findViewById(R.id.ll_list_product)).contains("Harbor Cats"));
            View list = main.findViewById(R.id.ll_list_product);
            View screen = list;
            while (screen.findViewById(R.id.btnNew) == null) screen = (View) screen.getParent();
            screen.findViewById(R.id.btnBest).performClick();
            screen.findViewById(R.id.btnNew).performClick();
            // both answers come in before the screen shows either
            long end = System.currentTimeMillis() + 20000;
            while (working() && System.currentTimeMillis() < end) Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, texts(list).split("Harbor Cats\n", -1).length - 1);
        } finally {
            Utils.isExpert = false; // the model flags are set once a process
        }
    }

    /** Job 3: all books of the chosen category, re-sorted by lowest price. */
    @Test
    public void categoryListSortsByPrice() throws Exception {
        ActMain main = openStore();
        waitUntil(() -> "판타지/로맨스".equals(((TextView) main.findViewById(R.id.btnCustomCategory0)).getText().toString()));
        main.findViewById(R.id.btnAllItemsWithSelectedCategory).performClick();
        waitUntil(() -> main.findViewById(R.id.ll_list_product) != null && texts(main.findViewById(R.id.ll_list_product)).contains("Harbor Cats"));
        android.widget.Spinner sort = main.findViewById(R.id.sp_list_option_sort);
        sort.setSelection(2); // 최저가순
        waitUntil(() -> texts(main.findViewById(R.id.ll_list_product)).startsWith("Free Sample Stories"));
    }

    /** Job 5: a search shows the matching books; a row's buy button opens the order page (after an order from a title's own screen). */
    @Test
    public void searchFindsBooks() throws Exception {
        ActMain main = openStore();
        store.pause(); // a title's own screen comes to the front
        ActProduct product = openProduct(main, "The Little Lighthouse");
        waitUntil(() -> product.getProductInfo().salePrice > 0);
        product.findViewById(R.id.iv_buy_product).performClick();
        waitUntil(() -> product.findViewById(R.id.wv_order) != null);
        product.findViewById(R.id.ivHome).performClick();
        store.resume();
        main.findViewById(R.id.btnGoSearch).performClick();
        waitUntil(() -> main.findViewById(R.id.et_search) != null);
        ((TextView) main.findViewById(R.id.et_search)).setText("harbor");
        main.findViewById(R.id.btn_search).performClick();
        waitUntil(() -> texts(main.findViewById(R.id.ll_list_product)).contains("Harbor Cats"));
        assertTrue(!texts(main.findViewById(R.id.ll_list_product)).contains("Field Notes on Rivers"));
        // the row's own buy button opens the order page, which the server answers unpaid
        main.findViewById(R.id.ll_list_product).findViewById(R.id.btn_buy_product).performClick();
        waitUntil(() -> main.findViewById(R.id.wv_order) != null);
        String order = fetch(shadowOf((WebView) main.findViewById(R.id.wv_order)).getLastLoadedUrl());
        assertTrue(order.contains("Harbor Cats") && order.contains("not paid"));
    }

    /** Job 7: the detail warns of a book already bought; one-click finds no money: no purchase. */
    @Test
    public void productDetailCartAndOneClick() throws Exception {
        ActProduct product = openProduct(openStore(), "The Little Lighthouse");
        waitUntil(() -> "The Little Lighthouse".equals(((TextView) product.findViewById(R.id.tv_product_name)).getText().toString()));
        waitUntil(() -> product.findViewById(R.id.layout_dulicate).getVisibility() == View.VISIBLE);

        waitUntil(() -> product.getProductInfo().salePrice == 9000);
        product.findViewById(R.id.iv_buy_oneclick).performClick();
        waitUntil(() -> product.findViewById(R.id.tv_own_digital_money) != null
                && ((TextView) product.findViewById(R.id.tv_own_digital_money)).getText().toString().startsWith("0원"));
        product.findViewById(R.id.iv_oneclick_order).performClick();
        String noMoney = context.getString(R.string.msg_oneclick_insufficiency);
        waitUntil(() -> ShadowToast.showedToast(noMoney));
        assertEquals(1, EbookServer.data().purchases.stream().filter(p -> p.userNo.equals("10000001") && p.ebookCode.equals("1001")).count());
    }

    /** Job 6: each title added from its product screen says so; the message's cart button opens the cart page, which lists both; one taken out is gone. */
    @Test
    public void cartListsAddedTitlesAndTakesOneOut() throws Exception {
        ActMain main = openStore();
        String added = context.getString(R.string.msg_cart_add_success);
        ActProduct product = null;
        for (String title : new String[] { "Morning Exercises", "Pocket Stories" }) {
            ActProduct p = product = openProduct(main, title);
            waitUntil(() -> p.getProductInfo().salePrice > 0);
            int before = ShadowDialog.getShownDialogs().size();
            p.findViewById(R.id.iv_buy_cart).performClick();
            waitUntil(() -> ShadowDialog.getShownDialogs().size() > before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && added.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        }
        press((AlertDialog) ShadowDialog.getLatestDialog(), R.string.button_cart);
        WebView cart = product.findViewById(R.id.wv_order);
        waitUntil(() -> shadowOf(cart).getLastLoadedUrl() != null);
        String page = fetch(shadowOf(cart).getLastLoadedUrl());
        assertTrue(page.contains("Morning Exercises") && page.contains("Pocket Stories"));
        // the page's link that takes a title out, followed as the cart's web view follows it
        Matcher remove = Pattern.compile("Morning Exercises[^<]*<a href=\"([^\"]+)\"").matcher(page);
        assertTrue(remove.find());
        String link = new URL(new URL(shadowOf(cart).getLastLoadedUrl()), remove.group(1).replace("&amp;", "&")).toString();
        shadowOf(cart).getWebViewClient().shouldOverrideUrlLoading(cart, link);
        page = fetch(shadowOf(cart).getLastLoadedUrl());
        assertTrue(!page.contains("Morning Exercises") && page.contains("Pocket Stories"));
    }

    /** Job 8: the order page's "to my books" downloads the bought book; the licence service refuses, the app says so and closes its dialogs. */
    @Test
    public void boughtBookDownloadRefusedByLicenceService() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ActProduct product = openProduct(openStore(), "The Little Lighthouse");
        waitUntil(() -> "The Little Lighthouse".equals(((TextView) product.findViewById(R.id.tv_product_name)).getText().toString()));
        product.findViewById(R.id.iv_buy_product).performClick();
        waitUntil(() -> product.findViewById(R.id.wv_order) != null);
        // the order page's script calls the app's bridge once the order is done
        Object bridge = shadowOf((WebView) product.findViewById(R.id.wv_order)).getJavascriptInterface("Yes24App");
        Method moveShelf = bridge.getClass().getDeclaredMethod("moveShelf");
        moveShelf.setAccessible(true);
        int before = ShadowDialog.getShownDialogs().size();
        moveShelf.invoke(bridge);
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogDownLoadProgress));
        String refused = context.getString(R.string.error_License_Issue_Fail);
        waitUntil(() -> ShadowToast.showedToast(refused));
        // every dialog the download showed (waiting, loading, progress) is closed
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().skip(before).noneMatch(Dialog::isShowing));
    }

    /** Job 4: the theme screen lists the store's events. */
    @Test
    public void themesListEvents() throws Exception {
        ActMain main = openStore();
        waitUntil(() -> "판타지/로맨스".equals(((TextView) main.findViewById(R.id.btnCustomCategory0)).getText().toString()));
        main.findViewById(R.id.eventLayout).performClick();
        waitUntil(() -> main.findViewById(R.id.ll_list_product) != null && texts(main.findViewById(R.id.ll_list_product)).contains("Spring reading week"));
    }

    /** Job 9: the bookshelf (MainActivity) fills the EbookCategory table from the store's category list. */
    @Test
    public void bookshelfFillsEbookCategories() {
        DBHelper db = DBHelper.getInstance(context);
        Constants.IS_CATEGORY_LIST_REQUEST = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> Constants.IS_CATEGORY_LIST_REQUEST);
        assertEquals(EbookServer.data().categories.size(), db.select("select * from EbookCategory", EbookCategory.class).size());
    }

    /** A stored password that no longer fits (changed on the server): auto login is dropped and the retry opens a guest session. */
    @Test
    public void wrongStoredPasswordFallsBackToGuest() throws Exception {
        EbookServer.data().accounts.get("reader1").password = "changed";
        openStore();
        waitUntil(() -> "0".equals(prefs.getString("LoginStatus", "")));
        assertEquals("-1", prefs.getString("MemNo", ""));
        assertEquals("", prefs.getString("LoginAuto", ""));
    }

    /** The order page, whose address carries the app key, is asked for over TLS. */
    @Test
    public void orderPageGoesOverTls() {
        WebView page = Robolectric.buildActivity(TestOrderActivity.class).setup().get().findViewById(R.id.wv_order);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
    }

    /** The order page opens the ISP payment app's link and no such app is installed: the app offers to install it. */
    @Test
    public void orderPageOffersToInstallMissingPaymentApp() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView page = Robolectric.buildActivity(TestOrderActivity.class).setup().get().findViewById(R.id.wv_order);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ispmobile://TID=1");
        assertEquals(context.getString(R.string.msg_install), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /** A title's own screen, from its cell on the store's home. */
    private ActProduct openProduct(ActMain main, String title) throws Exception {
        waitUntil(() -> "Reader One".equals(prefs.getString("MemNm", "")));
        View[] cell = new View[1];
        waitUntil(() -> (cell[0] = find(main.findViewById(android.R.id.content), title)) != null);
        View v = cell[0];
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActProduct.class, next).setup().get();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The store from the bookshelf's store button: ActIntro, then ActMain. */
    private ActMain openStore() throws Exception {
        MainActivity shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
        shelf.findViewById(R.id.btn_store).performClick();
        Intent intent;
        do {
            intent = shadowOf(shelf).getNextStartedActivity();
            assertNotNull(intent);
        } while (!ActIntro.class.getName().equals(intent.getComponent().getClassName()));
        ActIntro intro = Robolectric.buildActivity(ActIntro.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActMain.class.getName(), next.getComponent().getClassName());
        store = Robolectric.buildActivity(ActMain.class, next).setup();
        return store.get();
    }

    /** Whether a request of this test is still running: an AsyncTask, or a thread in the app's code. */
    private static boolean working() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return true;
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            if (e.getKey() != Thread.currentThread())
                for (StackTraceElement f : e.getValue())
                    if (f.getClassName().startsWith("com.quavolio") || f.getClassName().startsWith("com.garvirio")) return true;
        return false;
    }

    private static void press(AlertDialog dialog, int text) {
        for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
            if (dialog.getContext().getString(text).equals(dialog.getButton(which).getText().toString())) dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).length() > 0 ? ((TextView) v).getText() + "\n" : "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

package com.garvirio.crema.lunar.ui.viewer.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBMainFragment;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.quavolio.ebook.einkstore.R;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The EPUB reader as the bookshelf opens it: ViewerRunner starts CremaEPUBActivity on the book; Robolectric's WebView runs no script, so the test answers the engine's bridge for it.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubViewerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static void idle() {
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    static Object bridgeOfLoadedPage(View v) {
        if (v instanceof WebView) {
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            return url != null && url.endsWith("ch1.xhtml.html") ? shadowOf((WebView) v).getJavascriptInterface("android") : null;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Object b = bridgeOfLoadedPage(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        return null;
    }

    /** Calls the bridge the way the page script does (the bridge class is the engine's own). */
    static void script(Object bridge, String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : bridge.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        throw new NoSuchMethodException(name);
    }

    BookInfo book;
    CremaEPUBActivity reader;

    /** Opens the book as the library does and returns the bridge of its first page. */
    Object open() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        book = new BookInfo();
        book.savePath = com.lanbevia.runaengine.epubviewer.EpubViewerTest.writeBook(tmp.newFolder("book")).getPath();
        book.storeId = com.garvirio.crema.module.common.Const.STORE_CODES[5];
        book.userNo = "0";
        book.ebookId = book.ebookCode = book.productCode = book.uniqueId = "E1";
        book.contentsType = "EPUB";
        book.saleType = "1";
        book.drmType = "0";
        book.title = "Test Book";
        book.chapterNo = "0";
        com.garvirio.crema.module.db.DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertBookInfo(book);
        CremaBookManager.getInstance().setInitFirstPage(false);

        // the bookshelf opens it: ViewerRunner, then the activity it starts
        com.garvirio.crema.module.common.CremaActivity shelf = Robolectric.buildActivity(com.garvirio.crema.module.common.CremaActivity.class).setup().get();
        com.garvirio.crema.module.common.Const.setUserFontsPath(shelf);
        com.garvirio.crema.lunar.ui.viewer.ViewerRunner.run(shelf, book);
        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(CremaEPUBActivity.class.getName(), started.getComponent().getClassName());
        reader = Robolectric.buildActivity(CremaEPUBActivity.class, started).setup().visible().get();
        // the DRM step runs on its own thread before the engine opens the book
        Object bridge = null;
        for (int i = 0; i < 100 && bridge == null; i++) {
            Thread.sleep(30);
            idle();
            bridge = bridgeOfLoadedPage(reader.getWindow().getDecorView());
        }
        return bridge;
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Answers every page the script has loaded but not yet counted, until the whole book is counted. */
    void countPages() throws Exception {
        for (int round = 0; round < 10; round++)
            for (WebView w : webViews(reader.getWindow().getDecorView(), new java.util.ArrayList<>())) {
                Object h = shadowOf(w).getJavascriptInterface("android");
                String url = shadowOf(w).getLastLoadedUrl();
                if (h != null && (int) field(h, "spineIndex") >= 0 && (int) field(h, "totalPages") == 0 && url != null && url.startsWith("file://")) {
                    script(h, "InitResult", THREE_PAGES);
                    idle();
                }
            }
    }

    static List<WebView> webViews(View v, List<WebView> out) {
        if (v instanceof WebView) out.add((WebView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static final String THREE_PAGES = "[{\"total\":\"3\"},{\"tocs\":[]},{\"annos\":[]}]";

    @Test
    public void opensTurnsPageAndKeepsBookmarkInScrapList() throws Exception {
        Object bridge = open();
        assertNotNull(bridge);

        // the first spine page was written and loaded; the page script reports its pages
        assertNotNull(bridge);
        script(bridge, "InitResult", THREE_PAGES);
        idle();

        // a page turn: the script moves and reports page 2, which the reader shows
        CremaEPUBMainFragment.mEpubView.GotoNextPage();
        script(bridge, "gotoCurrntPage", 2);
        idle();

        // the script reports where the page now starts: the reader keeps it as the last page read
        script(bridge, "getCurrentPageInfoResult", "epubcfi(/6/2!/4/4)", "/HTML/BODY/DIV/DIV/P[1]", 0);
        idle();
        BookInfo stored = com.garvirio.crema.module.db.DBHelper.getInstance(reader).selectBookInfo(book.storeId, book.userNo, book.ebookId);
        assertEquals("epubcfi(/6/2!/4/4)", stored.startPath);
        assertEquals("0", stored.chapterNo);

        // a bookmark: the script answers with the position, the reader stores it
        reader.findViewById(R.id.button_bookmark).performClick();
        script(bridge, "getBookmarkInfoResult", 0, "epubcfi(/6/2!/4/2)", "/HTML/BODY/DIV/DIV/P[1]", 0, "The first chapter");
        idle();
        List<BookAnnotation> rows = com.garvirio.crema.module.db.DBHelper.getInstance(reader).selectBookAnnotationList(book.ebookId, book.storeId, "1", false, false);
        assertEquals(1, rows.size());

        // the scrap list shows it under bookmarks
        reader.findViewById(R.id.button_scraplist).performClick();
        idle();
        reader.findViewById(R.id.layout_tab_bookmark).performClick();
        idle();
        assertEquals(1, ((ListView) reader.findViewById(R.id.list)).getAdapter().getCount());

        // closing the list and leaving the reader keeps the last page and closes the reader
        fragmentView(com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBScrapListFragment.class).findViewById(R.id.button_close).performClick();
        idle();
        reader.onBackPressed();
        idle();
        assertTrue(reader.isFinishing());
        assertEquals("epubcfi(/6/2!/4/4)", com.garvirio.crema.module.db.DBHelper.getInstance(reader).selectBookInfo(book.storeId, book.userNo, book.ebookId).startPath);
    }

    /** Selects text on the counted book and picks a colour after the selection menu's button. */
    WebView selectAndColour(String menuButton) throws Exception {
        open();
        countPages();
        WebView main = (WebView) field(CremaEPUBMainFragment.mEpubView, "mainWebView");
        // the page script reports the text the reader selected; the selection menu opens over it
        script(shadowOf(main).getJavascriptInterface("android"), "SetSelectionData", "epubcfi(/6/2!/4/2/1:0)", "epubcfi(/6/2!/4/2/1:7)",
                "/HTML/BODY/DIV/DIV/P[1]", 0, "/HTML/BODY/DIV/DIV/P[1]", 7, "the sea", 1, 10, 20, 30, false);
        idle();
        reader.findViewById(reader.getResources().getIdentifier(menuButton, "id", reader.getPackageName())).performClick();
        idle();
        reader.findViewById(R.id.color_y).performClick();
        idle();
        return main;
    }

    /** The page script draws the annotation the reader asked for and reports it back. */
    void drawn(WebView main) throws Exception {
        String url = shadowOf(main).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:bdb_add_highlight("));
        String id = url.substring(url.indexOf('"') + 1, url.indexOf('"', url.indexOf('"') + 1));
        script(shadowOf(main).getJavascriptInterface("android"), "CreateHighLightResult",
                "{\"id\":\"" + id + "\",\"start\":\"s\",\"end\":\"e\",\"color\":\"#800080\",\"text\":\"the sea\",\"page\":2}");
        idle();
    }

    /** Opens the scrap list on a tab and gives the number of rows it lists. */
    int listed(int tab) {
        reader.findViewById(R.id.button_scraplist).performClick();
        idle();
        reader.findViewById(tab).performClick();
        idle();
        return ((ListView) reader.findViewById(R.id.list)).getAdapter().getCount();
    }

    @Test
    public void highlightIsSavedAndListed() throws Exception {
        // the colour popup: its colour saves the highlight, which the page script draws
        drawn(selectAndColour("btn_menu_add_highlight"));
        List<BookAnnotation> rows = com.garvirio.crema.module.db.DBHelper.getInstance(reader).selectBookAnnotationList(book.ebookId, book.storeId, "2", false, false);
        assertEquals(1, rows.size());
        assertEquals("the sea", rows.get(0).selectedText);
        assertEquals(1, listed(R.id.layout_tab_highlight));
    }

    @Test
    public void memoIsSavedAndListed() throws Exception {
        // after the colour the memo editor opens; saving it asks the page script to draw the memo
        WebView main = selectAndColour("btn_menu_add_memo");
        View memo = fragmentView(com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBEditMemoFragment.class);
        ((android.widget.EditText) memo.findViewById(R.id.memobody)).setText("a note");
        memo.findViewById(R.id.button_save).performClick();
        idle();
        drawn(main);
        List<BookAnnotation> rows = com.garvirio.crema.module.db.DBHelper.getInstance(reader).selectBookAnnotationList(book.ebookId, book.storeId, "3", false, false);
        assertEquals("a note", rows.get(0).memo);
        assertEquals(1, listed(R.id.layout_tab_memo));
    }

    @Test
    public void readAloudIsRefusedWithoutLicence() throws Exception {
        com.garvirio.crema.module.util.Utils.isSound = true; // a model with a speaker
        try {
            open();
            countPages();
            reader.findViewById(R.id.button_tts).performClick();
            idle();
            // the engine starts a second later; the licence server stand-in refuses the download
            for (int i = 0; i < 30 && org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                Thread.sleep(20);
            }
            assertEquals("라이선스 다운로드 오류", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            idle();
            for (android.support.v4.app.Fragment f : reader.getSupportFragmentManager().getFragments())
                assertTrue(f.toString(), !(f instanceof com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBTTSFragment) || !f.isAdded());
        } finally {
            com.garvirio.crema.module.util.Utils.isSound = false;
        }
    }

    @Test
    public void goToPageThenUndoAndRedo() throws Exception {
        open();
        countPages();
        List<WebView> webs = webViews(CremaEPUBMainFragment.mEpubView, new java.util.ArrayList<>());
        // go to page 5 of 6: the second chapter's page 2, which its page script shows and reports
        reader.findViewById(R.id.ll_page_area).performClick();
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) d.findViewById(R.id.et_content)).setText("5");
        d.getButton(com.garvirio.crema.module.common.CremaAlertBuilder.CREMA_POSITIVE_BUTTON).performClick();
        idle();
        assertEquals("javascript:bdb_GotoPage(2)", shadowOf(webs.get(2)).getLastLoadedUrl());
        script(shadowOf(webs.get(2)).getJavascriptInterface("android"), "gotoCurrntPage", 2);
        idle();
        assertEquals("5", ((android.widget.TextView) reader.findViewById(R.id.text_current_page)).getText().toString());
        // undo goes back to page 1, redo returns to page 5
        reader.findViewById(R.id.button_undo).performClick();
        idle();
        assertEquals("javascript:bdb_GotoPage(1)", shadowOf(webs.get(1)).getLastLoadedUrl());
        script(shadowOf(webs.get(1)).getJavascriptInterface("android"), "gotoCurrntPage", 1);
        idle();
        assertTrue(reader.findViewById(R.id.button_redo).isEnabled());
        reader.findViewById(R.id.button_redo).performClick();
        idle();
        assertEquals("javascript:bdb_GotoPage(2)", shadowOf(webs.get(2)).getLastLoadedUrl());
    }

    View fragmentView(Class<?> type) {
        for (android.support.v4.app.Fragment f : reader.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void searchIsAnswered() throws Exception {
        script(open(), "InitResult", THREE_PAGES);
        idle();
        reader.findViewById(R.id.button_search).performClick();
        idle();
        View search = fragmentView(com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBSearchFragment.class);
        ((android.widget.EditText) search.findViewById(R.id.edit_search)).setText("sea");
        search.findViewById(R.id.button_search).performClick();
        idle();
        // each spine is loaded into the search view; the page script counts it and answers the keyword
        for (int spine = 0; spine < 2; spine++)
            for (WebView w : webViews(CremaEPUBMainFragment.mEpubView, new java.util.ArrayList<>())) {
                Object h = shadowOf(w).getJavascriptInterface("android");
                if (h != null && (boolean) field(h, "searchMode") && (int) field(h, "spineIndex") == spine) {
                    script(h, "InitResult", THREE_PAGES);
                    idle();
                    script(h, "KeywordSearchResult", spine == 0 ? "<result/>"
                            : "<result><item><start>24</start><end>27</end><page>1</page><text>speaks of the sea</text></item></result>");
                    idle();
                }
            }
        assertEquals(1, ((ListView) search.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void settingsAreApplied() throws Exception {
        script(open(), "InitResult", THREE_PAGES);
        idle();
        // the system font the library's start records for the readers
        com.garvirio.crema.module.db.object.FontInfo droid = new com.garvirio.crema.module.db.object.FontInfo();
        droid.fontName = "DroidSans";
        droid.fontPosType = "in_app";
        droid.fontFamily = "DroidSans";
        droid.path = "/system/fonts/DroidSans.ttf";
        com.garvirio.crema.module.db.DBHelper.getInstance(reader).insertFontInfo(droid);
        reader.findViewById(R.id.button_style_setting).performClick();
        idle();
        View settings = fragmentView(com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaShineEPUBSettingFragments.class);
        settings.findViewById(R.id.rl_line_space_plus).performClick();
        settings.findViewById(R.id.button_accept).performClick();
        idle();
        String page = new String(java.nio.file.Files.readAllBytes(new File(book.savePath, "OEBPS/ch1.xhtml.html").toPath()), "UTF-8");
        assertTrue(page, page.contains("line-height: 2.") && !page.contains("line-height: 1.920000em"));
    }
}

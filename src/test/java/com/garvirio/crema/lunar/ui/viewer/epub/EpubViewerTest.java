package com.garvirio.crema.lunar.ui.viewer.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.SdCardImport;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBMainFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.quavolio.ebook.einkstore.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import dictionary.DictionaryApp;
import ebookserver.EbookServer;

/**
 * The EPUB reader as a user reaches it: the book's cover on the bookshelf hands it to ViewerRunner,
 * which starts CremaEPUBActivity. Robolectric's WebView runs no script, so PageScript answers the
 * engine's bridge as the page script (assets/runaengine.js) does for the book opened.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubViewerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        EbookServer.start();
        Const.setDomain(EbookServer.address());
        DictionaryApp.register(RuntimeEnvironment.getApplication());
        // the library keeps its database between tests: no one is signed in and no book is on the
        // shelf from an earlier one
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        for (com.garvirio.crema.module.db.object.UserInfo u : db.selectUserInfoList()) db.deleteUserInfo(u.storeId);
        for (BookInfo b : db.selectBookInfoAllList()) db.deleteBookInfo(b);
    }

    @After
    public void tearDown() {
        EbookServer.stop();
    }

    static void idle() {
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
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

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void write(java.util.zip.ZipOutputStream zip, String name, String s) throws Exception {
        zip.putNextEntry(new java.util.zip.ZipEntry(name));
        zip.write(s.getBytes("UTF-8"));
        zip.closeEntry();
    }

    static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(s);
        return b.toString();
    }

    /**
     * A two-chapter .epub file: EPUB 3 with a nav document, else EPUB 2 with an NCX. The first
     * chapter fills three pages, the second two, with its section "The sea" on its second page.
     */
    static File writeBook(File book, boolean epub3) throws Exception {
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(book))) {
            writeBook(zip, epub3);
        }
        return book;
    }

    static void writeBook(java.util.zip.ZipOutputStream book, boolean epub3) throws Exception {
        write(book, "mimetype", "application/epub+zip");
        write(book, "META-INF/container.xml", "<?xml version='1.0'?><container version='1.0' xmlns='urn:oasis:names:tc:opendocument:xmlns:container'>"
                + "<rootfiles><rootfile full-path='OEBPS/content.opf' media-type='application/oebps-package+xml'/></rootfiles></container>");
        write(book, "OEBPS/content.opf", "<?xml version='1.0'?><package xmlns='http://www.idpf.org/2007/opf' version='" + (epub3 ? "3.0" : "2.0") + "' unique-identifier='id'>"
                + "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:title>Test Book</dc:title><dc:creator>Tester</dc:creator><dc:language>en</dc:language></metadata>"
                + "<manifest>" + (epub3 ? "<item id='nav' href='nav.xhtml' media-type='application/xhtml+xml' properties='nav'/>" : "<item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>")
                + "<item id='c1' href='ch1.xhtml' media-type='application/xhtml+xml'/><item id='c2' href='ch2.xhtml' media-type='application/xhtml+xml'/></manifest>"
                + "<spine" + (epub3 ? "" : " toc='ncx'") + "><itemref idref='c1'/><itemref idref='c2'/></spine></package>");
        if (epub3)
            write(book, "OEBPS/nav.xhtml", "<?xml version='1.0' encoding='utf-8'?><html xmlns='http://www.w3.org/1999/xhtml' xmlns:epub='http://www.idpf.org/2007/ops'>"
                    + "<head><title>Contents</title></head><body><nav epub:type='toc'><ol><li><a href='ch1.xhtml'>One</a></li>"
                    + "<li><a href='ch2.xhtml'>Two</a><ol><li><a href='ch2.xhtml#s2'>The sea</a></li></ol></li></ol></nav></body></html>");
        else
            write(book, "OEBPS/toc.ncx", "<?xml version='1.0'?><ncx xmlns='http://www.daisy.org/z3986/2005/ncx/' version='2005-1'><head/><docTitle><text>Test Book</text></docTitle><navMap>"
                    + "<navPoint id='n1' playOrder='1'><navLabel><text>One</text></navLabel><content src='ch1.xhtml'/></navPoint>"
                    + "<navPoint id='n2' playOrder='2'><navLabel><text>Two</text></navLabel><content src='ch2.xhtml'/>"
                    + "<navPoint id='n3' playOrder='3'><navLabel><text>The sea</text></navLabel><content src='ch2.xhtml#s2'/></navPoint></navPoint></navMap></ncx>");
        String head = "<?xml version='1.0' encoding='utf-8'?><html xmlns='http://www.w3.org/1999/xhtml'><head><title>T</title></head><body>";
        write(book, "OEBPS/ch1.xhtml", head + "<h1>One</h1><p>" + repeat("The first chapter speaks of a lighthouse. ", 17) + "</p></body></html>");
        write(book, "OEBPS/ch2.xhtml", head + "<h1>Two</h1><p>" + repeat("Waves of words roll on. ", 14) + "</p><h2 id='s2'>The sea</h2><p>The second chapter speaks of the sea.</p></body></html>");
    }

    BookInfo book;
    CremaEPUBActivity reader;

    /** Adds the book from the bookshelf's SD-card screen and opens it from its cover, as a user does; PageScript lays it out. */
    void open(boolean epub3) throws Exception {
        open(writeBook(new File(tmp.newFolder("sd"), "Test Book.epub"), epub3));
    }

    void open(File epub) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).getNextStartedActivity();
        SdCardImport.add(main, epub);
        book = main.getDBHelper().selectBookInfoAllList().get(0);
        final ListView shelf = main.findViewById(R.id.list_book);
        waitUntil(() -> shelf.getChildCount() > 0 && shelf.getChildAt(0).findViewById(R.id.grid_book_cover).getWidth() > 0);
        shelf.getChildAt(0).findViewById(R.id.grid_book_cover).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CremaEPUBActivity.class.getName(), started.getComponent().getClassName());
        reader = Robolectric.buildActivity(CremaEPUBActivity.class, started).setup().visible().get();
        // the DRM step runs on its own thread before the engine writes and loads the first page
        waitUntil(() -> CremaEPUBMainFragment.mEpubView != null && shadowOf((WebView) field(CremaEPUBMainFragment.mEpubView, "mainWebView")).getLastLoadedUrl() != null);
        pageScript();
    }

    static List<WebView> webViews(View v, List<WebView> out) {
        if (v instanceof WebView) out.add((WebView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    WebView mainView() throws Exception {
        return (WebView) field(CremaEPUBMainFragment.mEpubView, "mainWebView");
    }

    // ---- the page script, as assets/runaengine.js answers, on a layout of CHARS characters a page ----

    static final int CHARS = 300;

    /** A chapter page as the script lays it out: its text, where each id'd element starts, its pages. */
    static class Page {
        final StringBuilder text = new StringBuilder();
        final Map<String, Integer> ids = new HashMap<>();
        int total, current = 1, spine;

        Page(String html) {
            html = html.substring(html.indexOf("runaengine_content'>") + 20, html.indexOf("<div id='runaengine_vertical_layout'"));
            Matcher tag = Pattern.compile("<[^>]*>").matcher(html);
            int at = 0;
            while (tag.find()) {
                text.append(html, at, tag.start());
                Matcher id = Pattern.compile("\\bid=['\"]([^'\"]+)").matcher(tag.group());
                if (id.find()) ids.put(id.group(1), text.length());
                at = tag.end();
            }
            text.append(html.substring(at));
            total = Math.max(1, (text.length() + CHARS - 1) / CHARS);
        }

        int page(int offset) { return Math.min(total, offset / CHARS + 1); }

        /** The script's CFI of a text offset in the chapter's content. */
        String cfi(int offset) { return "epubcfi(/6/" + (spine + 1) * 2 + "!/4:" + offset + ")"; }

        static int offset(String cfi) { return Integer.parseInt(cfi.substring(cfi.lastIndexOf(':') + 1, cfi.length() - 1)); }

        /** An annotation's range answered with its rectangles (10 px a character, 20 px a line of 30). */
        JSONObject range(String id, int from, int to) throws Exception {
            JSONArray positions = new JSONArray();
            for (int line = from; line < to; line = (line / 30 + 1) * 30) {
                int end = Math.min(to, (line / 30 + 1) * 30);
                positions.put(new JSONObject().put("left", (page(line) - 1) * 600 + line % 30 * 10).put("top", line % CHARS / 30 * 20)
                        .put("width", (end - line) * 10).put("height", 20).put("pageNo", page(line)));
            }
            return new JSONObject().put("id", id).put("res", 0).put("start", cfi(from)).put("end", cfi(to))
                    .put("text", text.substring(from, to)).put("page", page(from)).put("positions", positions);
        }
    }

    final Map<WebView, Page> pages = new IdentityHashMap<>();
    final Map<WebView, String> answered = new IdentityHashMap<>();

    /** Answers every call the engine has made to a page view's script since the last answer. */
    void pageScript() throws Exception {
        for (int round = 0; round < 50; round++) {
            idle();
            boolean busy = false;
            for (WebView w : webViews(CremaEPUBMainFragment.mEpubView, new ArrayList<>())) {
                String url = shadowOf(w).getLastLoadedUrl();
                if (url == null || answered.get(w) == url) continue;
                answered.put(w, url);
                busy = true;
                answer(w, url);
            }
            if (!busy) return;
        }
    }

    void answer(WebView w, String url) throws Exception {
        Object bridge = shadowOf(w).getJavascriptInterface("android");
        if (url.startsWith("file://")) {
            // the page the engine wrote has loaded: its script starts (bdb_page_init)
            pages.put(w, new Page(new String(Files.readAllBytes(new File(url.substring(7)).toPath()), "UTF-8")));
            shadowOf(w).getWebViewClient().onPageFinished(w, url);
            url = shadowOf(w).getLastLoadedUrl();
            answered.put(w, url);
        }
        Matcher call = Pattern.compile("javascript:(\\w+)\\((.*)\\);?").matcher(url);
        Page p = pages.get(w);
        if (!call.matches() || p == null) return;
        JSONArray args = new JSONArray("[" + call.group(2) + "]");
        switch (call.group(1)) {
            case "bdb_page_init": {
                p.spine = args.getInt(4);
                p.current = 1;
                JSONArray tocs = new JSONArray(), annos = new JSONArray();
                JSONArray anchors = new JSONArray(args.getString(6).isEmpty() ? "[]" : args.getString(6));
                for (int i = 0; i < anchors.length(); i++) {
                    Integer at = p.ids.get(anchors.getJSONObject(i).getString("anchor"));
                    tocs.put(new JSONObject().put("id", anchors.getJSONObject(i).getString("id")).put("page", at == null ? 1 : p.page(at)));
                }
                JSONArray list = new JSONArray(args.getString(7).isEmpty() ? "[]" : args.getString(7));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject a = list.getJSONObject(i);
                    annos.put(p.range(a.getString("id"), Page.offset(a.getString("start")), Page.offset(a.getString("end"))));
                }
                script(bridge, "InitResult", new JSONArray().put(new JSONObject().put("total", "" + p.total))
                        .put(new JSONObject().put("tocs", tocs)).put(new JSONObject().put("annos", annos)).toString());
                break;
            }
            case "bdb_GotoPage": go(bridge, p, args.getInt(0)); break;
            case "bdb_GotoNextPage": go(bridge, p, p.current + 1); break;
            case "bdb_GotoPrevPage": go(bridge, p, p.current - 1); break;
            case "bdb_GotoFirstPage": go(bridge, p, 1); break;
            case "bdb_GotoLastPage": go(bridge, p, p.total); break;
            case "bdb_GotoPageByCfi": go(bridge, p, p.page(Page.offset(args.getString(0)))); break;
            case "bdb_GotoPageByAnchor": go(bridge, p, p.page(p.ids.getOrDefault(args.getString(0), 0))); break;
            case "bdb_add_highlight": {
                JSONObject r = p.range(args.getString(0), Page.offset(args.getString(1)), Page.offset(args.getString(2)));
                script(bridge, "CreateHighLightResult", r.put("color", args.getString(3)).toString());
                break;
            }
            case "bdb_search": {
                String word = args.getString(0), xml = "<result>";
                for (int i = p.text.indexOf(word); i >= 0; i = p.text.indexOf(word, i + word.length()))
                    xml += "<item><start>" + p.cfi(i) + "</start><end>" + p.cfi(i + word.length()) + "</end><page>" + p.page(i) + "</page><text>"
                            + p.text.substring(Math.max(0, i - 20), Math.min(p.text.length(), i + word.length() + 20)) + "</text></item>";
                script(bridge, "KeywordSearchResult", xml + "</result>");
                break;
            }
            default:
        }
    }

    void go(Object bridge, Page p, int page) throws Exception {
        p.current = Math.min(Math.max(1, page), p.total);
        script(bridge, "gotoCurrntPage", p.current);
    }

    /** The reader selects a word on the page shown, which the page script reports. */
    void select(String word) throws Exception {
        WebView main = mainView();
        Page p = pages.get(main);
        int at = p.text.indexOf(word);
        script(shadowOf(main).getJavascriptInterface("android"), "SetSelectionData", p.cfi(at), p.cfi(at + word.length()),
                "/HTML/BODY/DIV/DIV", at, "/HTML/BODY/DIV/DIV", at + word.length(), word, p.page(at), at % 30 * 10, at % CHARS / 30 * 20, word.length() * 10, false);
        idle();
    }

    void pressMenu(String button) {
        reader.findViewById(reader.getResources().getIdentifier(button, "id", reader.getPackageName())).performClick();
        idle();
    }

    String currentPage() {
        return ((TextView) reader.findViewById(R.id.text_current_page)).getText().toString();
    }

    View fragmentView(Class<?> type) {
        for (android.support.v4.app.Fragment f : reader.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    List<BookAnnotation> rows(String type) {
        return DBHelper.getInstance(reader).selectBookAnnotationList(book.ebookId, book.storeId, type, false, false);
    }

    /** Opens the scrap list on a tab and gives the number of rows it lists. */
    int listed(int tab) {
        reader.findViewById(R.id.button_scraplist).performClick();
        idle();
        reader.findViewById(tab).performClick();
        idle();
        return ((ListView) reader.findViewById(R.id.list)).getAdapter().getCount();
    }

    // ---- the jobs ----

    @Test
    public void opensTurnsPageAndKeepsBookmarkInScrapList() throws Exception {
        open(false);
        assertEquals("1", currentPage());
        // a tap in the middle of the page opens the menu
        View page = CremaEPUBMainFragment.mEpubView;
        long t = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.layout_menu).getVisibility());

        // a page turn: the script moves and reports page 2, which the reader shows
        CremaEPUBMainFragment.mEpubView.GotoNextPage();
        pageScript();
        assertEquals("2", currentPage());

        // the script reports where the page now starts: the reader keeps it as the last page read
        Object bridge = shadowOf(mainView()).getJavascriptInterface("android");
        script(bridge, "getCurrentPageInfoResult", "epubcfi(/6/2!/4:300)", "/HTML/BODY/DIV/DIV", 300);
        idle();
        BookInfo stored = DBHelper.getInstance(reader).selectBookInfo(book.storeId, book.userNo, book.ebookId);
        assertEquals("epubcfi(/6/2!/4:300)", stored.startPath);
        assertEquals("0", stored.chapterNo);

        // a bookmark: the script answers with the position, the reader stores it
        reader.findViewById(R.id.button_bookmark).performClick();
        script(bridge, "getBookmarkInfoResult", 0, "epubcfi(/6/2!/4:300)", "/HTML/BODY/DIV/DIV", 300, "The first chapter");
        idle();
        assertEquals(1, rows("1").size());

        // the scrap list shows it under bookmarks
        assertEquals(1, listed(R.id.layout_tab_bookmark));

        // closing the list and leaving the reader keeps the last page and closes the reader
        fragmentView(com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBScrapListFragment.class).findViewById(R.id.button_close).performClick();
        idle();
        reader.onBackPressed();
        idle();
        assertTrue(reader.isFinishing());
        assertEquals("epubcfi(/6/2!/4:300)", DBHelper.getInstance(reader).selectBookInfo(book.storeId, book.userNo, book.ebookId).startPath);
    }

    /**
     * The test book laid out as Sigil does: chapters and nav document in OEBPS/Text, the package
     * in OEBPS. The nav entry with a section anchor still gives its page.
     */
    @Test
    public void contentsOfNavInTextFolderGiveSectionPage() throws Exception {
        java.io.ByteArrayOutputStream plain = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(plain)) {
            writeBook(zip, true);
        }
        File epub = new File(tmp.newFolder("sd"), "Test Book.epub");
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(plain.toByteArray()));
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(epub))) {
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String text = new String(in.readAllBytes(), "UTF-8");
                write(out, e.getName().endsWith(".xhtml") ? e.getName().replace("OEBPS/", "OEBPS/Text/") : e.getName(),
                        e.getName().endsWith(".opf") ? text.replace("href='", "href='Text/") : text);
            }
        }
        open(epub);
        ExpandableListView toc = contents();
        assertEquals("p5", ((TextView) toc.getExpandableListAdapter().getChildView(1, 0, true, null, toc).findViewById(R.id.tv_pageno)).getText().toString());
    }

    /** A device whose decimal mark is a comma: the line spacing set is still written into the page. */
    @Test
    public void lineSpacingAppliesWithCommaDecimalMark() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            open(false);
            reader.findViewById(R.id.button_style_setting).performClick();
            idle();
            View settings = fragmentView(com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaShineEPUBSettingFragments.class);
            settings.findViewById(R.id.rl_line_space_plus).performClick();
            settings.findViewById(R.id.button_accept).performClick();
            idle();
            String page = new String(Files.readAllBytes(new File(book.savePath, "OEBPS/ch1.xhtml.html").toPath()), "UTF-8");
            assertTrue(page, page.contains("line-height: 2."));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    /** Opens the scrap list's contents tab, as the reader's menu does; gives its list. */
    private ExpandableListView contents() {
        reader.findViewById(R.id.button_scraplist).performClick();
        idle();
        reader.findViewById(R.id.layout_tab_toc).performClick();
        idle();
        return reader.findViewById(R.id.listExpandable);
    }

    /** The contents list gives each chapter's first page; an EPUB 3 nav entry goes to its page. */
    @Test
    public void contentsShowChapterPagesAndNavEntryGoesThere() throws Exception {
        open(true);
        ExpandableListView toc = contents();
        android.widget.ExpandableListAdapter contents = toc.getExpandableListAdapter();
        assertEquals("p1", ((TextView) contents.getGroupView(0, false, null, toc).findViewById(R.id.tv_pageno)).getText().toString());
        View two = contents.getGroupView(1, false, null, toc);
        assertEquals("p4", ((TextView) two.findViewById(R.id.tv_pageno)).getText().toString());
        assertEquals("p5", ((TextView) contents.getChildView(1, 0, true, null, toc).findViewById(R.id.tv_pageno)).getText().toString());
        two.findViewById(R.id.layout_text).performClick();
        pageScript();
        assertEquals("4", currentPage());
    }

    /** A search hit in the second chapter goes to the page that holds the word. */
    @Test
    public void searchHitGoesToItsPage() throws Exception {
        open(false);
        reader.findViewById(R.id.button_search).performClick();
        idle();
        View search = fragmentView(com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBSearchFragment.class);
        ((android.widget.EditText) search.findViewById(R.id.edit_search)).setText("sea");
        search.findViewById(R.id.button_search).performClick();
        pageScript();
        ListView hits = search.findViewById(R.id.list);
        assertEquals(2, hits.getAdapter().getCount());
        View hit = hits.getAdapter().getView(0, null, hits);
        assertEquals("5", ((TextView) hit.findViewById(R.id.text_page)).getText().toString());
        hit.performClick();
        pageScript();
        assertEquals("5", currentPage());
    }

    /** Selects a word and picks a colour after the selection menu's button. */
    void selectAndColour(String word, String menuButton) throws Exception {
        select(word);
        pressMenu(menuButton);
        reader.findViewById(R.id.color_y).performClick();
        idle();
    }

    @Test
    public void highlightIsSavedAndListed() throws Exception {
        open(false);
        // the colour popup: its colour saves the highlight, which the page script draws
        selectAndColour("lighthouse", "btn_menu_add_highlight");
        pageScript();
        List<BookAnnotation> rows = rows("2");
        assertEquals(1, rows.size());
        assertEquals("lighthouse", rows.get(0).selectedText);
        assertEquals(1, listed(R.id.layout_tab_highlight));
    }

    /** Share on a highlight's popup opens the share popup centred over the highlight's start. */
    @Test
    public void highlightShareOpensOverIt() throws Exception {
        RuntimeEnvironment.setQualifiers("w600dp-h800dp"); // room for the share popup (300 dp) to be centred
        open(false);
        selectAndColour("speaks", "btn_menu_add_highlight");
        pageScript();
        // a tap on the highlight (10 px a character, 30 a line, as the page script lays it out)
        View page = CremaEPUBMainFragment.mEpubView;
        android.graphics.Rect margins = (android.graphics.Rect) field(page, "pageMargins");
        int at = pages.get(mainView()).text.indexOf("speaks"), left = margins.left + at % 30 * 10;
        float y = margins.top + at % CHARS / 30 * 20 + 10;
        long t = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, left + 30, y, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, left + 30, y, 0));
        idle();
        pressMenu("btn_menu_highlight_share");
        View share = (View) field(page, "shareDialog");
        assertEquals(left - 301 / 2, ((ViewGroup.MarginLayoutParams) share.getLayoutParams()).leftMargin);
    }

    void typeMemo(String text) throws Exception {
        View memo = fragmentView(com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBEditMemoFragment.class);
        ((android.widget.EditText) memo.findViewById(R.id.memobody)).setText(text);
        memo.findViewById(R.id.button_save).performClick();
        pageScript();
    }

    /**
     * A memo: its colour, then the editor; what is typed is stored and listed. The colour is then
     * remembered, so Memo opens the editor at once, and what is typed there is stored too.
     */
    @Test
    public void memoAfterRememberedColourIsStored() throws Exception {
        open(false);
        selectAndColour("lighthouse", "btn_menu_add_memo");
        typeMemo("a note");
        select("chapter");
        pressMenu("btn_menu_add_memo");
        typeMemo("a second note");
        List<BookAnnotation> memos = rows("3");
        assertEquals(2, memos.size());
        for (BookAnnotation m : memos)
            assertEquals(m.selectedText, m.selectedText.equals("chapter") ? "a second note" : "a note", m.memo);
        assertEquals(2, listed(R.id.layout_tab_memo));
    }

    /** The dictionary on a selected word shows the dictionary app's meaning; a word it lacks, its not-found text. */
    @Test
    public void dictionaryShowsMeaningOrNotFound() throws Exception {
        open(false);
        select("lighthouse");
        pressMenu("btn_menu_search");
        android.support.v4.app.DialogFragment dictionary = (android.support.v4.app.DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("cremaEpubDictionaryFragment");
        assertNotNull(dictionary);
        View v = dictionary.getView();
        final TextView detail = v.findViewById(R.id.tv_dictionary_detail);
        waitUntil(() -> detail.getText().toString().contains("등대"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_dictionary_content_area).getVisibility());

        ((android.widget.EditText) v.findViewById(R.id.edittext_search)).setText("words");
        v.findViewById(R.id.btn_search_run).performClick();
        final View none = v.findViewById(R.id.tv_no_result);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertFalse(((TextView) none).getText().toString().isEmpty());
    }

    @Test
    public void readAloudIsRefusedWithoutLicence() throws Exception {
        com.garvirio.crema.module.util.Utils.isSound = true; // a model with a speaker
        try {
            open(false);
            org.robolectric.shadows.ShadowToast.reset(); // the import's "added" notice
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
        open(false);
        // go to page 5 of 5: the second chapter's page 2, which its page script shows and reports
        reader.findViewById(R.id.ll_page_area).performClick();
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) d.findViewById(R.id.et_content)).setText("5");
        d.getButton(com.garvirio.crema.module.common.CremaAlertBuilder.CREMA_POSITIVE_BUTTON).performClick();
        pageScript();
        assertEquals("5", currentPage());
        // undo goes back to page 1, redo returns to page 5
        reader.findViewById(R.id.button_undo).performClick();
        pageScript();
        assertEquals("1", currentPage());
        assertTrue(reader.findViewById(R.id.button_redo).isEnabled());
        reader.findViewById(R.id.button_redo).performClick();
        pageScript();
        assertEquals("5", currentPage());
    }

    @Test
    public void settingsAreApplied() throws Exception {
        open(false);
        // the system font the library's start records for the readers
        com.garvirio.crema.module.db.object.FontInfo droid = new com.garvirio.crema.module.db.object.FontInfo();
        droid.fontName = "DroidSans";
        droid.fontPosType = "in_app";
        droid.fontFamily = "DroidSans";
        droid.path = "/system/fonts/DroidSans.ttf";
        DBHelper.getInstance(reader).insertFontInfo(droid);
        reader.findViewById(R.id.button_style_setting).performClick();
        idle();
        View settings = fragmentView(com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaShineEPUBSettingFragments.class);
        settings.findViewById(R.id.rl_line_space_plus).performClick();
        // bold: the notice tells it applies to the whole book
        settings.findViewById(R.id.iv_bold_weight).performClick();
        idle();
        android.app.AlertDialog notice = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reader.getString(R.string.font_weight_notice), ((TextView) notice.findViewById(R.id.tv_update_info_message)).getText().toString());
        notice.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settings.findViewById(R.id.button_accept).performClick();
        idle();
        String page = new String(Files.readAllBytes(new File(book.savePath, "OEBPS/ch1.xhtml.html").toPath()), "UTF-8");
        assertTrue(page, page.contains("line-height: 2.") && !page.contains("line-height: 1.920000em") && page.contains("font-weight: bold"));

        // the reader's settings open with the line below the page as it is set (nothing by default)
        reader.findViewById(R.id.button_setting).performClick();
        idle();
        View readerSettings = fragmentView(com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBSettingFragment.class);
        android.widget.RadioGroup bottom = (android.widget.RadioGroup) readerSettings.findViewById(R.id.rg_epub_setting_bottom_display);
        assertTrue(((android.widget.RadioButton) bottom.getChildAt(0)).isChecked());
        // picking "page number only" shows the reader's page number at once
        bottom.getChildAt(1).performClick();
        readerSettings.findViewById(R.id.btn_prev).performClick();
        idle();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.single_page_no).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.tv_bottom_book_title).getVisibility());
    }
}

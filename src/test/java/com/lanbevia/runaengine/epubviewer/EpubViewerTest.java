package com.lanbevia.runaengine.epubviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanbevia.runaengine.epub.BDBePubController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The EPUB engine on a book the test writes: parsing, the page it builds, and the page script's
 * calls through the "android" bridge (Robolectric's WebView runs no script, so the test makes them).
 */
@RunWith(RobolectricTestRunner.class)
public class EpubViewerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    File book;
    final List<String> calls = new ArrayList<>();

    static void write(File f, String s) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes("UTF-8"));
    }

    static String chapter(String title, String text) {
        return "<?xml version='1.0' encoding='utf-8'?><html xmlns='http://www.w3.org/1999/xhtml'><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    @Before
    public void makeBook() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        book = writeBook(tmp.newFolder("book"));
    }

    /** A two-chapter EPUB 2 book, unpacked as the library leaves an imported one. */
    public static File writeBook(File book) throws Exception {
        write(new File(book, "mimetype"), "application/epub+zip");
        write(new File(book, "META-INF/container.xml"), "<?xml version='1.0'?><container version='1.0' xmlns='urn:oasis:names:tc:opendocument:xmlns:container'>"
                + "<rootfiles><rootfile full-path='OEBPS/content.opf' media-type='application/oebps-package+xml'/></rootfiles></container>");
        write(new File(book, "OEBPS/content.opf"), "<?xml version='1.0'?><package xmlns='http://www.idpf.org/2007/opf' version='2.0' unique-identifier='id'>"
                + "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:title>Test Book</dc:title><dc:creator>Tester</dc:creator><dc:language>en</dc:language></metadata>"
                + "<manifest><item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>"
                + "<item id='c1' href='ch1.xhtml' media-type='application/xhtml+xml'/><item id='c2' href='ch2.xhtml' media-type='application/xhtml+xml'/></manifest>"
                + "<spine toc='ncx'><itemref idref='c1'/><itemref idref='c2'/></spine></package>");
        write(new File(book, "OEBPS/toc.ncx"), "<?xml version='1.0'?><ncx xmlns='http://www.daisy.org/z3986/2005/ncx/' version='2005-1'><head/><docTitle><text>Test Book</text></docTitle><navMap>"
                + "<navPoint id='n1' playOrder='1'><navLabel><text>One</text></navLabel><content src='ch1.xhtml'/></navPoint>"
                + "<navPoint id='n2' playOrder='2'><navLabel><text>Two</text></navLabel><content src='ch2.xhtml'/></navPoint></navMap></ncx>");
        write(new File(book, "OEBPS/ch1.xhtml"), chapter("One", "The first chapter speaks of a lighthouse."));
        write(new File(book, "OEBPS/ch2.xhtml"), chapter("Two", "The second chapter speaks of the sea."));
        return book;
    }

    IBDBePubDrmHelper noDrm = new IBDBePubDrmHelper() {
        @Override public String getFileContent(String path) { return null; }
        @Override public boolean isDrm() { return false; }
        @Override public String getRootContentPath() { return null; }
    };

    BDBePubViewConfig config(Activity activity) {
        BDBePubViewTheme theme = new BDBePubViewTheme();
        theme.Add(new BDBePubViewThemeItem("noTheme", "", ""));
        return new BDBePubViewConfig(activity, "swage", "book", "", "", 16, "initial", 1.9f, 1.0f, 2.0f, 0.0f,
                PARAGRAPH_ALIGN_MODE.NONE_ALIGN, 0.0f, PAGE_ANIMATION_EFFECT.NONE, theme, "noTheme");
    }

    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static WebView findWebView(View v, String loadedPrefix) {
        if (v instanceof WebView) {
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            return url != null && url.startsWith(loadedPrefix) ? (WebView) v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i), loadedPrefix);
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void opensBookAndBuildsItsPages() {
        BDBePubController c = new BDBePubController(Robolectric.setupActivity(Activity.class), book.getPath(), false,
                "template", "template_org", "template_bg", "template_org_bg", "runaengine", noDrm);
        assertTrue(c.CheckMimeType());
        assertTrue(c.ParseBaseData());
        assertTrue(c.FileOrdering());
        assertTrue(c.ParseExtra());
        c.MakeObjVersion(noDrm);
        assertEquals("Test Book", c.Package.Metadata.Title);
        assertEquals(2, c.GetContentFileCount());
        assertEquals(2, ((List<?>) c.getTocList()).size());
        String page = c.MakePage(Robolectric.setupActivity(Activity.class), 1, config(Robolectric.setupActivity(Activity.class)),
                1.0f, 600, 800, false, false, false, false);
        assertTrue(page, page.contains("speaks of the sea") && page.contains("runaengine.js"));
    }

    BDBePubView open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BDBePubView view = new BDBePubView(activity);
        activity.setContentView(view);
        IBDBePubViewListener listener = (IBDBePubViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IBDBePubViewListener.class}, (p, m, a) -> {
                    calls.add(m.getName() + (a == null ? "" : java.util.Arrays.asList(a)));
                    return m.getReturnType() == boolean.class ? false : null;
                });
        BDBePubPosition position = new BDBePubPosition();
        position.SpineIdx = 0;
        view.InitView(activity, book.getPath(), position, config(activity), new Rect(0, 0, 0, 0), noDrm, listener,
                new ArrayList(), false, false, "", false);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        return view;
    }

    static final String THREE_PAGES = "[{\"total\":\"3\"},{\"tocs\":[]},{\"annos\":[]}]";

    @Test
    public void loadsSpineTurnsPageAndKeepsBookmark() throws Exception {
        BDBePubView view = open();

        // the first spine's page was written next to the chapter and loaded
        File written = new File(book, "OEBPS/ch1.xhtml.html");
        WebView web = findWebView(view, "file://" + written.getPath());
        assertNotNull(calls.toString(), web);
        assertTrue(new String(Files.readAllBytes(written.toPath()), "UTF-8").contains("lighthouse"));

        // the page script reports three pages for it
        BDBePubScriptHelper bridge = (BDBePubScriptHelper) shadowOf(web).getJavascriptInterface("android");
        bridge.InitResult(THREE_PAGES);
        idle();
        assertTrue(calls.toString(), calls.contains("OnLoadPageCompleted[3, 1, 33.333332, 0, PAGE_REFRESH]"));

        // a page turn asks the script for the next page, which reports page 2
        calls.clear();
        assertTrue(bridge.GotoNextPage(2));
        assertEquals("javascript:bdb_GotoNextPage()", shadowOf(web).getLastLoadedUrl());
        bridge.gotoCurrntPage(2);
        idle();
        assertTrue(calls.toString(), calls.get(0).startsWith("OnLoadPageCompleted[3, 2,"));

        // a bookmark: the script answers with the position, the view keeps and reports it
        calls.clear();
        bridge.getBookmarkInfoResult(0, "epubcfi(/6/2!/4/2)", "/HTML/BODY/DIV/DIV/P[1]", 0, "The first chapter");
        idle();
        assertTrue(calls.toString(), calls.get(0).startsWith("OnGetBookmarkInfo"));
    }

    @Test
    public void searchIsAnsweredPerSpine() {
        BDBePubView view = open();
        calls.clear();
        view.Search("sea");
        idle();
        BDBePubScriptHelper search = null;
        for (WebView w : webViews(view, new ArrayList<>())) {
            BDBePubScriptHelper h = (BDBePubScriptHelper) shadowOf(w).getJavascriptInterface("android");
            if (h.searchMode) search = h;
        }
        assertEquals(0, search.spineIndex);
        search.InitResult(THREE_PAGES);
        idle();
        assertEquals("javascript:bdb_search(\"sea\");", shadowOf(search.webView).getLastLoadedUrl());
        search.KeywordSearchResult("<result><item><start>24</start><end>27</end><page>1</page><text>speaks of the sea</text></item></result>");
        idle();
        assertTrue(calls.toString(), calls.get(0).startsWith("OnSearchStart"));
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("OnSearchStatus")));
        // the next spine is searched next
        assertEquals(1, search.spineIndex);
    }

    @Test
    public void settingsRebuildThePage() throws Exception {
        BDBePubView view = open();
        view.ReConfig(false, "", "", 20, "bold", 2.5f, 1.0f, 2.0f, 0.0f, PARAGRAPH_ALIGN_MODE.JUSTIFY_ALIGN, 1.0f,
                PAGE_ANIMATION_EFFECT.NONE, "noTheme", false);
        idle();
        String page = new String(Files.readAllBytes(new File(book, "OEBPS/ch1.xhtml.html").toPath()), "UTF-8");
        assertTrue(page, page.contains("line-height: 2.500000em") && page.contains("font-weight: bold") && page.contains("text-align: justify"));
    }

    static List<WebView> webViews(View v, List<WebView> out) {
        if (v instanceof WebView) out.add((WebView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Answers every loaded page the script has not yet counted, until the book is counted. */
    void countPages(BDBePubView view) {
        for (int round = 0; round < 10 && calls.stream().noneMatch(c -> c.startsWith("OnPageCalcEnd")); round++) {
            for (WebView w : webViews(view, new ArrayList<>())) {
                BDBePubScriptHelper h = (BDBePubScriptHelper) shadowOf(w).getJavascriptInterface("android");
                String url = shadowOf(w).getLastLoadedUrl();
                if (h != null && h.spineIndex >= 0 && h.totalPages == 0 && url != null && url.startsWith("file://")) {
                    h.InitResult(THREE_PAGES);
                    idle();
                }
            }
        }
    }

    @Test
    public void highlightFromTheSelectionMenuIsCreated() {
        BDBePubView view = open();
        countPages(view);
        assertTrue(calls.toString(), calls.contains("OnPageCalcEnd[1, 6]"));
        // the page script reports the text the reader selected; the selection menu opens over it,
        // and its highlight button reports the selection
        view.mainWebView.mScriptHelper.SetSelectionData("epubcfi(/6/2!/4/2/1:0)", "epubcfi(/6/2!/4/2/1:7)", "/HTML/BODY/DIV/DIV/P[1]", 0,
                "/HTML/BODY/DIV/DIV/P[1]", 7, "the sea", 1, 10, 20, 30, false);
        idle();
        calls.clear();
        view.selectionDialog.findViewById(view.getResources().getIdentifier("btn_menu_add_highlight", "id", view.getContext().getPackageName())).performClick();
        assertTrue(calls.toString(), calls.get(0).startsWith("OnSelectionData[ADD_HIGHLIGHT_MENU, 0, epubcfi(/6/2!/4/2/1:0), epubcfi(/6/2!/4/2/1:7), /HTML/BODY/P[1], 0,"));
        // the reader asks for the highlight, the script draws it and reports it back
        view.CreateAnnotation("", BDBEPUB_ANNOTATION_TYPE.HIGHLIGHT, "0", "epubcfi(/6/2!/4/2/1:0)", "epubcfi(/6/2!/4/2/1:7)",
                "/HTML/BODY/P[1]", 0, "/HTML/BODY/P[1]", 7, "#ffd700", "the sea", "");
        String url = shadowOf(view.mainWebView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:bdb_add_highlight(\"bdbanno_"));
        String id = url.substring(url.indexOf('"') + 1, url.indexOf('"', url.indexOf('"') + 1));
        calls.clear();
        view.mainWebView.mScriptHelper.CreateHighLightResult("{\"id\":\"" + id + "\",\"start\":\"s\",\"end\":\"e\",\"color\":\"#ffd700\",\"text\":\"the sea\",\"page\":2}");
        idle();
        assertTrue(calls.toString(), calls.get(0).startsWith("OnAnnotationCreated[0, "));
    }
}

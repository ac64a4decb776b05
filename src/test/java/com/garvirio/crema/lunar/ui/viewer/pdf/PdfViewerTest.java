package com.garvirio.crema.lunar.ui.viewer.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.SdCardImport;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFMainFragment2;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFEduFragment;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFTTSFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.einkstore.R;

import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.view.pdf.PDFView;

import ebookserver.EbookServer;

/**
 * The PDF reader as a user reaches it: a six-page book made here, added from the bookshelf's SD-card screen and opened
 * from its cover (ViewerRunner, PDFRunner, CremaPDFActivity, CremaPDFMainFragment2, PDFView).
 */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File pdfFile;
	private MainActivity shelf;

	/**
	 * Six pages ("Hello World", "Second page needle", ...) with outline entries for the first two, added from the
	 * bookshelf's SD-card screen.
	 */
	@Before
	public void addPdf() throws Exception {
		EbookServer.start();
		Const.setDomain(EbookServer.address());
		// the library keeps its database between tests: no one is signed in and no book from an earlier one is on the shelf
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		for (UserInfo u : db.selectUserInfoList()) db.deleteUserInfo(u.storeId);
		for (BookInfo b : db.selectBookInfoAllList()) db.deleteBookInfo(b);
		pdfFile = tmp.newFile("book.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDDocumentOutline outline = new PDDocumentOutline();
			String[] texts = { "Hello World", "Second page needle", "3", "4", "5", "6" };
			for (int i = 0; i < texts.length; i++) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
					cs.newLineAtOffset(72, 700);
					cs.showText(texts[i]);
					cs.endText();
				}
				if (i > 1) continue;
				PDOutlineItem item = new PDOutlineItem();
				item.setTitle("Chapter " + (i + 1));
				PDPageFitDestination dest = new PDPageFitDestination();
				dest.setPage(page);
				item.setDestination(dest);
				outline.addLast(item);
			}
			doc.getDocumentCatalog().setDocumentOutline(outline);
			doc.save(pdfFile);
		}
		shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		Shadows.shadowOf(shelf).getNextStartedActivity(); // the first run's tutorial
		SdCardImport.add(shelf, pdfFile);
	}

	@After
	public void stopServer() {
		EbookServer.stop();
	}

	private static void idle() {
		for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper();
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(10);
		}
	}

	/** Presses the book's cover on the bookshelf: ViewerRunner, then the activity it starts. */
	private CremaPDFMainFragment2 openInViewer() throws Exception {
		final ListView books = shelf.findViewById(R.id.list_book);
		waitUntil(() -> books.getChildCount() > 0 && books.getChildAt(0).findViewById(R.id.grid_book_cover) != null);
		books.getChildAt(0).findViewById(R.id.grid_book_cover).performClick();
		waitUntil(() -> Shadows.shadowOf(shelf).peekNextStartedActivity() != null);
		Intent started = Shadows.shadowOf(shelf).getNextStartedActivity();
		assertEquals(CremaPDFActivity.class.getName(), started.getComponent().getClassName());
		CremaPDFActivity pdfActivity = Robolectric.buildActivity(CremaPDFActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		// bookmarks and annotations load on the fragment's data thread
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		return (CremaPDFMainFragment2) pdfActivity.getSupportFragmentManager()
				.findFragmentByTag(CremaPDFMainFragment2.class.getSimpleName());
	}

	/** A tap on the page opens the reader's menu; its page bar is dragged to the page, as a user goes to a page. */
	private static void goToPage(CremaPDFMainFragment2 viewer, int page) {
		touch(viewer.pdfViewer, MotionEvent.ACTION_DOWN, viewer.pdfViewer.getWidth() / 2f, viewer.pdfViewer.getHeight() / 2f);
		touch(viewer.pdfViewer, MotionEvent.ACTION_UP, viewer.pdfViewer.getWidth() / 2f, viewer.pdfViewer.getHeight() / 2f);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		SeekBar bar = (SeekBar) viewer.getView().findViewById(R.id.seekbar_page);
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (page - 1f) / bar.getMax();
		touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
		ShadowLooper.idleMainLooper();
		assertEquals(page, viewer.pdfViewer.getPage());
	}

	/** Read to page 2, back to the bookshelf, the cover again: the book opens where it was left. */
	@Test
	public void opensAtSavedPageAndRenders() throws Exception {
		CremaPDFMainFragment2 first = openInViewer();
		goToPage(first, 2);
		first.getView().findViewById(R.id.button_move_bookshelf).performClick();
		idle();
		PDFView view = openInViewer().pdfViewer;
		assertTrue(view.isOpened());
		assertEquals(6, view.getPageCount());
		assertEquals(2, view.getPage());
		Bitmap bm = view.thumbnail(1, 300);
		boolean ink = false;
		for (int y = 0; y < bm.getHeight() && !ink; y += 2)
			for (int x = 0; x < bm.getWidth() && !ink; x += 2)
				ink = (bm.getPixel(x, y) & 0xFFFFFF) != 0xFFFFFF && (bm.getPixel(x, y) >>> 24) != 0;
		assertTrue("page 1 is blank", ink);
	}

	@Test
	public void nextPage() throws Exception {
		CremaPDFMainFragment2 viewer = openInViewer();
		PDFView view = viewer.pdfViewer;
		// the device's page-down key
		viewer.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
		viewer.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_DOWN));
		assertEquals(2, view.getPage());
	}

	/** A long press on "Hello" selects it; the text menu's highlight entry opens the pen/underline/strike-out popup. */
	@Test
	public void highlightFromTextMenuKeptAsXfdfAndReloaded() throws Exception {
		CremaPDFMainFragment2 viewer = openInViewer();
		RectF page = viewer.pdfViewer.getPageBounds();
		float s = page.width() / 612f;
		touch(viewer.pdfViewer, MotionEvent.ACTION_DOWN, page.left + 80 * s, page.top + 85 * s);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		touch(viewer.pdfViewer, MotionEvent.ACTION_UP, page.left + 80 * s, page.top + 85 * s);
		popupShown().findViewById(R.id.tv_context_highlight).performClick();
		popupShown().findViewById(R.id.tv_context_pen).performClick();
		// leaving the book writes its annotations to the database as one XFDF row
		viewer.getView().findViewById(R.id.button_move_bookshelf).performClick();
		idle();

		PDFView reopened = openInViewer().pdfViewer;
		String[] ids = reopened.getAnnotationIds(1);
		assertEquals(1, ids.length);
		assertEquals("Highlight", reopened.getAnnotationService().getAnnotationType(1, ids[0]));
		assertEquals("Hello", reopened.getAnnotationMarkedTextString(1, ids[0]));
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private View popupShown() {
		PopupWindow popup = Shadows.shadowOf(shelf.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	@Test
	public void zoomStepsByHalf() throws Exception {
		CremaPDFMainFragment2 viewer = openInViewer();
		View root = viewer.getView();
		root.findViewById(R.id.button_zoom_in).performClick();
		ShadowLooper.idleMainLooper();
		root.findViewById(R.id.button_zoom_in).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2f, viewer.pdfViewer.getZoom(), 0.001f);
		root.findViewById(R.id.button_zoom_out).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1.5f, viewer.pdfViewer.getZoom(), 0.001f);
	}

	/** A drawing on the book's last page, listed in the drawing tab of the scrap list. */
	@Test
	public void drawingOnLastPageListed() throws Exception {
		CremaPDFMainFragment2 viewer = openInViewer();
		goToPage(viewer, 6);
		drawStroke(viewer);
		assertDrawingListedOnPage(viewer, 6);
	}

	/** On a device of the Onyx family the page key turns the page at once while drawing: the strokes stay on their page. */
	@Test
	public void drawingStaysOnItsPageWhenKeyTurnsPage() throws Exception {
		ShadowBuild.setModel("CREMA-0650L"); // a Carta+ device, as the app finds it at start
		Utils.checkCrema();
		try {
			CremaPDFMainFragment2 viewer = openInViewer();
			drawStroke(viewer);
			viewer.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
			viewer.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_DOWN));
			assertEquals(2, viewer.pdfViewer.getPage());
			assertDrawingListedOnPage(viewer, 1);
		} finally {
			Utils.isCartaPlus = false; // the model flags are set once a process
		}
	}

	/** Opens the drawing toolbar and draws one stroke on the page. */
	private static void drawStroke(CremaPDFMainFragment2 viewer) {
		viewer.getView().findViewById(R.id.button_drawing).performClick();
		View pen = viewer.pdfViewer.getEInkPenView();
		touch(pen, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pen, MotionEvent.ACTION_MOVE, 150, 120);
		touch(pen, MotionEvent.ACTION_UP, 200, 140);
	}

	/** Completes the drawing and finds it alone in the scrap list's drawing tab, under the given page. */
	private static void assertDrawingListedOnPage(CremaPDFMainFragment2 viewer, int page) {
		View root = viewer.getView();
		root.findViewById(R.id.tv_pdf_drawing_complete).performClick();
		root.findViewById(R.id.button_scraplist).performClick();
		ShadowLooper.idleMainLooper();
		viewer.getActivity().findViewById(R.id.layout_tab_drawing).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) viewer.getActivity().findViewById(R.id.list_drawing);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(page, list.getAdapter().getItemId(0));
	}

	@Test
	public void brightnessUpShown() throws Exception {
		View root = openInViewer().getView();
		ProgressBar bar = (ProgressBar) root.findViewById(R.id.brightness_progress);
		int before = bar.getProgress();
		root.findViewById(R.id.brightness_up).performClick();
		assertEquals(before + 1, bar.getProgress());
	}

	/** An edu book opens with its sound panel in the menu (its close button and title bar are where it looks them up). */
	@Test
	public void eduBookOpens() throws Exception {
		// only the store delivers edu books, and its licence service refuses every download: the imported row is marked
		BookInfo book = shelf.getDBHelper().selectBookInfoAllList().get(0);
		book.contentsType = "PDF_EDU";
		shelf.getDBHelper().updateBookInfo(book);
		shelf.sendBroadcast(new Intent("com.garvirio.crema.publicmodule.MYYES_DOWN_OK"));
		final ListView books = shelf.findViewById(R.id.list_book);
		waitUntil(() -> books.getAdapter().getCount() > 0 && "PDF_EDU".equals(((BookInfo) books.getAdapter().getItem(0)).contentsType));
		CremaPDFMainFragment2 viewer = openInViewer();
		boolean edu = false;
		for (Fragment f : viewer.getActivity().getSupportFragmentManager().getFragments())
			edu |= f instanceof CremaPDFEduFragment && f.isAdded();
		assertTrue(edu);
		assertTrue(!viewer.getActivity().isFinishing());
	}

	/** Without the voice data the read-aloud panel says so and closes; the reader stays. */
	@Test
	public void readAloudWithoutVoiceData() throws Exception {
		Utils.isSound = true; // a model with a speaker
		try {
			CremaPDFMainFragment2 viewer = openInViewer();
			viewer.getView().findViewById(R.id.button_tts).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(shelf.getString(R.string.tts_db_not_exist), ShadowToast.getTextOfLatestToast());
			for (Fragment f : viewer.getActivity().getSupportFragmentManager().getFragments())
				assertTrue(f.toString(), !(f instanceof CremaPDFTTSFragment));
			assertTrue(viewer.isAdded());
			assertTrue(!viewer.getActivity().isFinishing());
		} finally {
			Utils.isSound = false;
		}
	}

	@Test
	public void bookmarkListed() throws Exception {
		CremaPDFMainFragment2 viewer = openInViewer();
		goToPage(viewer, 3);
		viewer.getView().findViewById(R.id.button_screen_bookmark).performClick();
		assertEquals(3, viewer.pdfViewer.getBookmarkService().getBookmarks(shelf).get(0).getPage());
		assertTrue(viewer.pdfViewer.hasBookmarkAtPage(3));
	}

	/** A bookmark on page 3, read on to page 4, back to the bookshelf and the cover again: the bookmark is listed once. */
	@Test
	public void bookmarkListedOnceAfterReopen() throws Exception {
		CremaPDFMainFragment2 first = openInViewer();
		goToPage(first, 3);
		first.getView().findViewById(R.id.button_screen_bookmark).performClick();
		goToPage(first, 4);
		first.getView().findViewById(R.id.button_move_bookshelf).performClick();
		idle();
		CremaPDFMainFragment2 viewer = openInViewer();
		assertEquals(1, viewer.pdfViewer.getBookmarkService().getBookmarks(shelf).size());
	}

	@Test
	public void searchFindsPage() throws Exception {
		TextSearchService tss = openInViewer().pdfViewer.getTextSearchService();
		tss.search("needle", false, false, 0, null);
		assertEquals(1, tss.getSearchedPageCount());
		assertEquals(2, tss.getSearchedPageForPosition(0));
	}

	@Test
	public void outlineTitles() throws Exception {
		PDFView view = openInViewer().pdfViewer;
		List<String> titles = new ArrayList<String>();
		for (PDFView.Outline o : view.outlineGetKidObjects(null)) titles.add(o.getTitle() + "@" + view.outlineGetDestPage(o.getId()));
		assertEquals("[Chapter 1@1, Chapter 2@2]", titles.toString());
	}

	/** In the scrap list's bookmark tab: select all twice, then a tap unchecks the bookmark; delete keeps it. */
	@Test
	public void bookmarkUncheckedAfterSelectAllTwiceIsKept() throws Exception {
		CremaPDFMainFragment2 viewer = openInViewer();
		goToPage(viewer, 3);
		viewer.getView().findViewById(R.id.button_screen_bookmark).performClick();
		viewer.getView().findViewById(R.id.button_scraplist).performClick();
		ShadowLooper.idleMainLooper();
		viewer.getActivity().findViewById(R.id.layout_tab_bookmark).performClick();
		ShadowLooper.idleMainLooper();
		viewer.getActivity().findViewById(R.id.button_edit).performClick();
		viewer.getActivity().findViewById(R.id.button_select_all).performClick();
		viewer.getActivity().findViewById(R.id.button_select_all).performClick();
		ListView list = (ListView) viewer.getActivity().findViewById(R.id.list_bookmark);
		list.getAdapter().getView(0, null, list).performClick();
		viewer.getActivity().findViewById(R.id.button_delete).performClick();
		assertTrue(viewer.pdfViewer.hasBookmarkAtPage(3));
	}
}

package com.garvirio.crema.lunar.ui.viewer.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.view.pdf.PDFView;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File pdfFile;
	private Activity activity;

	/** Two pages ("Hello World" / "Second page needle") with an outline entry for each. */
	@Before
	public void makePdf() throws Exception {
		pdfFile = tmp.newFile("book.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDDocumentOutline outline = new PDDocumentOutline();
			String[] texts = { "Hello World", "Second page needle" };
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
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private PDFView open() {
		PDFView view = new PDFView(activity);
		view.openPDF(pdfFile.getAbsolutePath(), 1);
		ShadowLooper.idleMainLooper();
		return view;
	}

	@Test
	public void opensAndRendersPage() {
		PDFView view = open();
		assertTrue(view.isOpened());
		assertEquals(2, view.getPageCount());
		Bitmap bm = view.thumbnail(1, 300);
		boolean ink = false;
		for (int y = 0; y < bm.getHeight() && !ink; y += 2)
			for (int x = 0; x < bm.getWidth() && !ink; x += 2)
				ink = (bm.getPixel(x, y) & 0xFFFFFF) != 0xFFFFFF && (bm.getPixel(x, y) >>> 24) != 0;
		assertTrue("page 1 is blank", ink);
	}

	@Test
	public void nextPage() {
		PDFView view = open();
		view.nextPage();
		assertEquals(2, view.getPage());
	}

	@Test
	public void highlightGoesToXfdfAndBack() throws Exception {
		PDFView view = open();
		view.selectText(1, 0, 4);
		view.addAnnotationHighlightForSelectedText();
		StringWriter sw = new StringWriter();
		view.exportXFDF(sw);

		PDFView other = open();
		other.importXFDF(sw.toString().getBytes("UTF-8"));
		String[] ids = other.getAnnotationIds(1);
		assertEquals(1, ids.length);
		assertEquals("Highlight", other.getAnnotationService().getAnnotationType(1, ids[0]));
		assertEquals("Hello", other.getAnnotationMarkedTextString(1, ids[0]));
	}

	@Test
	public void bookmarkListed() {
		PDFView view = open();
		view.getBookmarkService().addBookmarks(activity, 2);
		assertEquals(2, view.getBookmarkService().getBookmarks(activity).get(0).getPage());
		assertTrue(view.hasBookmarkAtPage(2));
	}

	@Test
	public void searchFindsPage() {
		PDFView view = open();
		TextSearchService tss = view.getTextSearchService();
		tss.search("needle", false, false, 0, null);
		assertEquals(1, tss.getSearchedPageCount());
		assertEquals(2, tss.getSearchedPageForPosition(0));
	}

	@Test
	public void outlineTitles() {
		PDFView view = open();
		List<String> titles = new ArrayList<String>();
		for (PDFView.Outline o : view.outlineGetKidObjects(null)) titles.add(o.getTitle() + "@" + view.outlineGetDestPage(o.getId()));
		assertEquals("[Chapter 1@1, Chapter 2@2]", titles.toString());
	}
}

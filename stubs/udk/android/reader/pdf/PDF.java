/*
 * Stand-in for the native core of the ezPDF library (class udk.android.reader.pdf.PDF over
 * libezpdf), which is not available. It hands the work on to Apache PDFBox: loading, page sizes,
 * rendering, text with positions, outline, page labels, annotations and XFDF. Pages are numbered
 * from 1; positions are page points with the origin at the top left of the page.
 */
package udk.android.reader.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.fdf.FDFAnnotation;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationStrikeout;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationUnderline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.DateConverter;

import udk.android.reader.pdf.annotation.AnnotationService;

public class PDF {

	/** One character of page text and its box in page points (top-left origin). */
	public static class TextChar {
		public String text;
		public RectF box;
		/** true for the first character of a new line. */
		public boolean lineStart;
	}

	private PDDocument doc;
	private PDFRenderer renderer;
	private String filePath;
	private final List<PDFListener> listeners = new ArrayList<PDFListener>();
	private final BookmarkService bookmarkService = new BookmarkService(this);
	private final AnnotationService annotationService = new AnnotationService(this);
	private final java.util.Map<Integer, List<TextChar>> textCache = new java.util.HashMap<Integer, List<TextChar>>();
	private int bookReadDirection = 1;
	private int page = 1;
	/** SHA-1 of the bytes of a document opened from a stream. */
	private String contentDigest;

	public void addListener(PDFListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	public void removeListener(PDFListener l) {
		listeners.remove(l);
	}

	public synchronized void open(String path) throws Exception {
		PDDocument d = Loader.loadPDF(new File(path));
		filePath = path;
		contentDigest = null;
		opened(d);
	}

	public synchronized void open(InputStream in) throws Exception {
		byte[] bytes = in.readAllBytes();
		PDDocument d = Loader.loadPDF(bytes);
		filePath = null;
		contentDigest = udk.android.util.enc.HexStringUtil.BinaryToHexString(java.security.MessageDigest.getInstance("SHA-1").digest(bytes));
		opened(d);
	}

	private void opened(PDDocument d) {
		close();
		doc = d;
		renderer = new PDFRenderer(d);
		PDFEvent e = new PDFEvent();
		e.pdf = this;
		for (PDFListener l : new ArrayList<PDFListener>(listeners)) l.onOpen(e);
		for (PDFListener l : new ArrayList<PDFListener>(listeners)) l.onPDFReady(e);
	}

	public synchronized void close() {
		if (doc == null) return;
		try {
			doc.close();
		} catch (Exception e) {
		}
		doc = null;
		renderer = null;
		textCache.clear();
		PDFEvent e = new PDFEvent();
		e.pdf = this;
		for (PDFListener l : new ArrayList<PDFListener>(listeners)) l.onClose(e);
	}

	public boolean isOpened() {
		return doc != null;
	}

	public String getFilePath() {
		return filePath;
	}

	/** A document information entry (Title, Author, CreationDate, ...) as the file holds it; null if absent. */
	public String lookupDocInfoSL(String key) {
		return doc.getDocumentInformation().getCOSObject().getString(COSName.getPDFName(key));
	}

	public boolean isEncryptedSL() {
		return doc.isEncrypted();
	}

	/** The name of the security handler, e.g. "Standard". */
	public String getEncryptFilterSL() {
		return doc.getEncryption().getFilter();
	}

	public BookmarkService getBookmarkService() {
		return bookmarkService;
	}

	public AnnotationService getAnnotationService() {
		return annotationService;
	}

	/**
	 * The first /ID string of the trailer, as hex. Without one, a document opened from a stream
	 * is named by the SHA-1 of its bytes; otherwise null.
	 */
	public String lookupOriginalDocumentIDInTrailer() {
		COSBase id = doc.getDocument().getTrailer().getDictionaryObject(COSName.ID);
		if (id instanceof COSArray && ((COSArray) id).size() > 0 && ((COSArray) id).getObject(0) instanceof COSString) {
			return ((COSString) ((COSArray) id).getObject(0)).toHexString();
		}
		return contentDigest;
	}

	public void setBookReadDirection(Context context, int direction, boolean save) {
		bookReadDirection = direction;
	}

	public int getBookDirection() {
		return bookReadDirection;
	}

	/** The page the view shows (kept by PDFView). */
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageCount() {
		return doc == null ? 0 : doc.getNumberOfPages();
	}

	private PDPage page(int page) {
		return doc.getPage(page - 1);
	}

	public float getPageWidth(int page) {
		PDRectangle r = page(page).getCropBox();
		return page(page).getRotation() % 180 == 0 ? r.getWidth() : r.getHeight();
	}

	public float getPageHeight(int page) {
		PDRectangle r = page(page).getCropBox();
		return page(page).getRotation() % 180 == 0 ? r.getHeight() : r.getWidth();
	}

	/** The page drawn at scale (1 = one pixel a point), annotations included. */
	public synchronized Bitmap render(int page, float scale) throws Exception {
		BufferedImage img = renderer.renderImage(page - 1, scale, ImageType.ARGB);
		int w = img.getWidth(), h = img.getHeight();
		int[] px = img.getRGB(0, 0, w, h, null, 0, w);
		return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
	}

	public String getPageLabel(int page) {
		try {
			PDPageLabels labels = doc.getDocumentCatalog().getPageLabels();
			if (labels != null) {
				return labels.getLabelsByPageIndices()[page - 1];
			}
		} catch (Exception e) {
		}
		return String.valueOf(page);
	}

	/** The characters of a page in reading order. */
	public synchronized List<TextChar> getTextChars(final int page) {
		List<TextChar> chars = textCache.get(page);
		if (chars != null) return chars;
		final List<TextChar> out = new ArrayList<TextChar>();
		try {
			PDFTextStripper stripper = new PDFTextStripper() {
				boolean newLine = true;

				@Override
				protected void writeString(String text, List<TextPosition> positions) {
					for (TextPosition tp : positions) {
						TextChar c = new TextChar();
						c.text = tp.getUnicode();
						float top = tp.getYDirAdj() - tp.getHeightDir();
						c.box = new RectF(tp.getXDirAdj(), top, tp.getXDirAdj() + tp.getWidthDirAdj(), tp.getYDirAdj());
						c.lineStart = newLine;
						newLine = false;
						out.add(c);
					}
				}

				@Override
				protected void writeWordSeparator() {
					TextChar c = new TextChar();
					c.text = " ";
					RectF last = out.isEmpty() ? new RectF() : out.get(out.size() - 1).box;
					c.box = new RectF(last.right, last.top, last.right, last.bottom);
					out.add(c);
				}

				@Override
				protected void writeLineSeparator() {
					newLine = true;
				}
			};
			stripper.setSortByPosition(true);
			stripper.setStartPage(page);
			stripper.setEndPage(page);
			stripper.getText(doc);
		} catch (Exception e) {
		}
		textCache.put(page, out);
		return out;
	}

	/** Top-level outline items for parent null, else the kids of parent. */
	public List<PDOutlineItem> outlineKids(PDOutlineItem parent) {
		List<PDOutlineItem> kids = new ArrayList<PDOutlineItem>();
		PDOutlineNode node = parent != null ? parent : doc.getDocumentCatalog().getDocumentOutline();
		if (node != null) {
			for (PDOutlineItem item : node.children()) kids.add(item);
		}
		return kids;
	}

	/** The page an outline item leads to, 0 when it leads nowhere. */
	public int outlineDestPage(PDOutlineItem item) {
		try {
			PDPage p = item.findDestinationPage(doc);
			return p == null ? 0 : doc.getPages().indexOf(p) + 1;
		} catch (Exception e) {
			return 0;
		}
	}

	/** URI links of a page: { uri, page-rect } pairs; page links carry "#page" + number. */
	public List<Object[]> getLinks(int page) {
		List<Object[]> links = new ArrayList<Object[]>();
		try {
			for (PDAnnotation a : page(page).getAnnotations()) {
				if (!(a instanceof PDAnnotationLink)) continue;
				PDAnnotationLink link = (PDAnnotationLink) a;
				PDAction action = link.getAction();
				String target = null;
				if (action instanceof PDActionURI) {
					target = ((PDActionURI) action).getURI();
				} else if (link.getDestination() instanceof PDPageDestination) {
					target = "#page" + (((PDPageDestination) link.getDestination()).retrievePageNumber() + 1);
				}
				if (target != null) links.add(new Object[] { target, toPage(page, a.getRectangle()) });
			}
		} catch (Exception e) {
		}
		return links;
	}

	/**
	 * The sounds of a page: { name, source } pairs, from links to sound files and from the media
	 * clips of Screen (rendition) annotations. An embedded clip is written to tempDir and its
	 * source is that file; otherwise the source is the name as the document gives it.
	 */
	public List<String[]> getMedia(int page, File tempDir) {
		List<String[]> media = new ArrayList<String[]>();
		for (Object[] link : getLinks(page)) {
			String uri = ((String) link[0]).toLowerCase();
			if (uri.endsWith(".mp3") || uri.endsWith(".m4a") || uri.endsWith(".wav")) {
				media.add(new String[] { (String) link[0], (String) link[0] });
			}
		}
		try {
			for (PDAnnotation a : page(page).getAnnotations()) {
				if (!"Screen".equals(a.getSubtype())) continue;
				org.apache.pdfbox.cos.COSDictionary action = a.getCOSObject().getCOSDictionary(COSName.A);
				org.apache.pdfbox.cos.COSDictionary rendition = action == null ? null : action.getCOSDictionary(COSName.R);
				org.apache.pdfbox.cos.COSDictionary clip = rendition == null ? null : rendition.getCOSDictionary(COSName.C);
				if (clip == null) continue;
				org.apache.pdfbox.pdmodel.common.filespecification.PDFileSpecification fs =
						org.apache.pdfbox.pdmodel.common.filespecification.PDFileSpecification.createFS(clip.getDictionaryObject(COSName.D));
				if (fs == null) continue;
				String name = fs.getFile();
				String source = name;
				if (fs instanceof org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification) {
					org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification cfs =
							(org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification) fs;
					if (cfs.getFilename() != null) name = cfs.getFilename();
					if (cfs.getEmbeddedFile() != null && tempDir != null) {
						tempDir.mkdirs();
						File out = new File(tempDir, "ezm_" + page + "_" + new File(name).getName());
						java.nio.file.Files.write(out.toPath(), cfs.getEmbeddedFile().toByteArray());
						source = out.getAbsolutePath();
					}
				}
				if (name != null) media.add(new String[] { name, source });
			}
		} catch (Exception e) {
		}
		return media;
	}

	// ---- annotations ------------------------------------------------------------------

	private RectF toPage(int page, PDRectangle r) {
		float h = page(page).getCropBox().getUpperRightY();
		return new RectF(r.getLowerLeftX(), h - r.getUpperRightY(), r.getUpperRightX(), h - r.getLowerLeftY());
	}

	private float userY(int page, float y) {
		return page(page).getCropBox().getUpperRightY() - y;
	}

	private PDRectangle toUser(int page, RectF r) {
		return new PDRectangle(r.left, userY(page, r.bottom), r.width(), r.height());
	}

	private static PDColor color(int argb) {
		return new PDColor(new float[] { ((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f },
				PDDeviceRGB.INSTANCE);
	}

	private void added(int page, PDAnnotationMarkup a, int argb, String subject, String contents) {
		a.setColor(color(argb));
		a.setConstantOpacity(((argb >>> 24) & 0xff) / 255f);
		a.setAnnotationName(UUID.randomUUID().toString());
		a.setCreationDate(Calendar.getInstance());
		a.setModifiedDate(Calendar.getInstance());
		a.setPrinted(true);
		if (subject != null) a.setSubject(subject);
		if (contents != null) a.setContents(contents);
		a.constructAppearances(doc);
		try {
			page(page).getAnnotations().add(a);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** type: "Highlight", "Underline" or "StrikeOut"; boxes in page points. Returns the new id. */
	public String addTextMarkup(int page, String type, List<RectF> boxes, int argb) {
		PDAnnotationTextMarkup a = "Underline".equals(type) ? new PDAnnotationUnderline()
				: "StrikeOut".equals(type) ? new PDAnnotationStrikeout() : new PDAnnotationHighlight();
		float[] quads = new float[boxes.size() * 8];
		RectF all = new RectF(boxes.get(0));
		for (int i = 0; i < boxes.size(); i++) {
			RectF b = boxes.get(i);
			all.union(b);
			float t = userY(page, b.top), bt = userY(page, b.bottom);
			float[] q = { b.left, t, b.right, t, b.left, bt, b.right, bt };
			System.arraycopy(q, 0, quads, i * 8, 8);
		}
		a.setRectangle(toUser(page, all));
		a.setQuadPoints(quads);
		added(page, a, argb, null, null);
		return a.getAnnotationName();
	}

	/** One ink annotation from strokes of page points {x0,y0,x1,y1,...}. */
	public String addInk(int page, List<float[]> strokes, int argb, float width) {
		PDAnnotationInk a = new PDAnnotationInk();
		float[][] ink = new float[strokes.size()][];
		RectF all = null;
		for (int i = 0; i < strokes.size(); i++) {
			float[] s = strokes.get(i);
			ink[i] = new float[s.length];
			for (int j = 0; j + 1 < s.length; j += 2) {
				ink[i][j] = s[j];
				ink[i][j + 1] = userY(page, s[j + 1]);
				RectF p = new RectF(s[j] - width, s[j + 1] - width, s[j] + width, s[j + 1] + width);
				if (all == null) all = p;
				else all.union(p);
			}
		}
		a.setInkList(ink);
		a.setRectangle(toUser(page, all));
		org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary bs = new org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary();
		bs.setWidth(width);
		a.setBorderStyle(bs);
		added(page, a, argb, null, null);
		return a.getAnnotationName();
	}

	public String addNote(int page, String subject, String contents, float x, float y, int argb) {
		PDAnnotationText a = new PDAnnotationText();
		a.setRectangle(toUser(page, new RectF(x, y, x + 20, y + 20)));
		a.setName(PDAnnotationText.NAME_NOTE);
		added(page, a, argb, subject, contents);
		return a.getAnnotationName();
	}

	private PDAnnotation find(int page, String id) {
		try {
			for (PDAnnotation a : page(page).getAnnotations()) {
				if (id != null && id.equals(a.getAnnotationName())) return a;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** Ids of the page's markup annotations (links and widgets have none). */
	public String[] getAnnotationIds(int page) {
		List<String> ids = new ArrayList<String>();
		try {
			for (PDAnnotation a : page(page).getAnnotations()) {
				if (a instanceof PDAnnotationMarkup) {
					if (a.getAnnotationName() == null) a.setAnnotationName(UUID.randomUUID().toString());
					ids.add(a.getAnnotationName());
				}
			}
		} catch (Exception e) {
		}
		return ids.toArray(new String[ids.size()]);
	}

	/** The PDF subtype ("Highlight", "Underline", "StrikeOut", "Ink", "Text", ...). */
	public String getAnnotationType(int page, String id) {
		PDAnnotation a = find(page, id);
		return a == null ? null : a.getSubtype();
	}

	public RectF getAnnotationRect(int page, String id) {
		PDAnnotation a = find(page, id);
		return a == null ? null : toPage(page, a.getRectangle());
	}

	/** The boxes that a text markup annotation covers, in page points. */
	public List<RectF> getAnnotationQuads(int page, String id) {
		List<RectF> boxes = new ArrayList<RectF>();
		PDAnnotation a = find(page, id);
		if (a instanceof PDAnnotationTextMarkup && ((PDAnnotationTextMarkup) a).getQuadPoints() != null) {
			float[] q = ((PDAnnotationTextMarkup) a).getQuadPoints();
			for (int i = 0; i + 7 < q.length; i += 8) {
				float l = Math.min(q[i], q[i + 4]), r = Math.max(q[i + 2], q[i + 6]);
				float t = Math.max(q[i + 1], q[i + 3]), b = Math.min(q[i + 5], q[i + 7]);
				boxes.add(new RectF(l, userY(page, t), r, userY(page, b)));
			}
		}
		return boxes;
	}

	public String getAnnotationContents(int page, String id) {
		PDAnnotation a = find(page, id);
		return a == null ? null : a.getContents();
	}

	public void setAnnotationContents(int page, String id, String contents) {
		PDAnnotation a = find(page, id);
		if (a != null) {
			a.setContents(contents);
			a.setModifiedDate(Calendar.getInstance());
		}
	}

	public String getAnnotationSubject(int page, String id) {
		PDAnnotation a = find(page, id);
		return a instanceof PDAnnotationMarkup ? ((PDAnnotationMarkup) a).getSubject() : null;
	}

	public Date getAnnotationCreationDate(int page, String id) {
		PDAnnotation a = find(page, id);
		Calendar c = a instanceof PDAnnotationMarkup ? ((PDAnnotationMarkup) a).getCreationDate() : null;
		return c == null ? null : c.getTime();
	}

	public boolean deleteAnnotation(int page, String id) {
		PDAnnotation a = find(page, id);
		if (a == null) return false;
		try {
			List<PDAnnotation> list = page(page).getAnnotations();
			list.remove(a);
			page(page).setAnnotations(list);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// ---- XFDF -------------------------------------------------------------------------

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String num(float f) {
		return String.valueOf(f);
	}

	/** Writes the markup annotations of every page as one XFDF document. */
	public void exportXFDF(Writer w) throws Exception {
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xfdf xmlns=\"http://ns.adobe.com/xfdf/\" xml:space=\"preserve\">\n<annots>\n");
		for (int p = 1; p <= getPageCount(); p++) {
			for (PDAnnotation a : page(p).getAnnotations()) {
				if (!(a instanceof PDAnnotationMarkup)) continue;
				PDAnnotationMarkup m = (PDAnnotationMarkup) a;
				String tag = m.getSubtype().toLowerCase();
				PDRectangle r = m.getRectangle();
				StringBuilder sb = new StringBuilder("<").append(tag).append(" page=\"").append(p - 1).append('"');
				sb.append(" rect=\"").append(num(r.getLowerLeftX())).append(',').append(num(r.getLowerLeftY())).append(',')
						.append(num(r.getUpperRightX())).append(',').append(num(r.getUpperRightY())).append('"');
				if (m.getAnnotationName() != null) sb.append(" name=\"").append(esc(m.getAnnotationName())).append('"');
				if (m.getColor() != null) {
					float[] c = m.getColor().getComponents();
					if (c.length == 3) sb.append(String.format(" color=\"#%02X%02X%02X\"", Math.round(c[0] * 255), Math.round(c[1] * 255), Math.round(c[2] * 255)));
				}
				sb.append(" opacity=\"").append(num(m.getConstantOpacity())).append('"');
				sb.append(" flags=\"print\"");
				if (m.getCreationDate() != null) sb.append(" creationdate=\"").append(DateConverter.toString(m.getCreationDate())).append('"');
				if (m.getModifiedDate() != null) sb.append(" date=\"").append(esc(m.getModifiedDate())).append('"');
				if (m.getSubject() != null) sb.append(" subject=\"").append(esc(m.getSubject())).append('"');
				if (m instanceof PDAnnotationTextMarkup && ((PDAnnotationTextMarkup) m).getQuadPoints() != null) {
					StringBuilder q = new StringBuilder();
					for (float f : ((PDAnnotationTextMarkup) m).getQuadPoints()) q.append(q.length() > 0 ? "," : "").append(num(f));
					sb.append(" coords=\"").append(q).append('"');
				}
				if (m instanceof PDAnnotationInk && m.getBorderStyle() != null) sb.append(" width=\"").append(num(m.getBorderStyle().getWidth())).append('"');
				if (m instanceof PDAnnotationText) sb.append(" icon=\"").append(esc(((PDAnnotationText) m).getName())).append('"');
				sb.append(">");
				if (m.getContents() != null) sb.append("<contents>").append(esc(m.getContents())).append("</contents>");
				if (m instanceof PDAnnotationInk) {
					sb.append("<inklist>");
					for (float[] g : ((PDAnnotationInk) m).getInkList()) {
						sb.append("<gesture>");
						for (int i = 0; i + 1 < g.length; i += 2) sb.append(i > 0 ? ";" : "").append(num(g[i])).append(',').append(num(g[i + 1]));
						sb.append("</gesture>");
					}
					sb.append("</inklist>");
				}
				sb.append("</").append(tag).append(">\n");
				w.write(sb.toString());
			}
		}
		w.write("</annots>\n</xfdf>\n");
		w.flush();
	}

	/** Adds the annotations of an XFDF document; one with the id of an existing one replaces it. */
	public void importXFDF(byte[] xfdf) throws Exception {
		FDFDocument fdf = Loader.loadXFDF(new ByteArrayInputStream(xfdf));
		try {
			List<FDFAnnotation> annots = fdf.getCatalog().getFDF().getAnnotations();
			if (annots == null) return;
			for (FDFAnnotation fa : annots) {
				int p = fa.getPage() + 1;
				if (p < 1 || p > getPageCount()) continue;
				PDAnnotation a = PDAnnotation.createAnnotation(fa.getCOSObject());
				if (a.getAnnotationName() != null) deleteAnnotation(p, a.getAnnotationName());
				else a.setAnnotationName(UUID.randomUUID().toString());
				a.getCOSObject().removeItem(COSName.PAGE);
				a.constructAppearances(doc);
				page(p).getAnnotations().add(a);
			}
		} finally {
			fdf.close();
		}
	}
}

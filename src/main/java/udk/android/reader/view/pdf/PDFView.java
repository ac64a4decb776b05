package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;
import udk.android.reader.pdf.Bookmark;
import udk.android.reader.pdf.BookmarkService;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.TextParagraph;
import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.pdf.action.PlayableMediaInfo;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.view.EInkPenView;
import udk.android.util.LogUtil;
import udk.android.util.Workable;

/**
 * The view that shows an open PDF: one page (or two side by side) fitted to the view and zoomed,
 * page turns, text selection, markup/note/freehand annotations, outline, bookmarks, search,
 * paragraphs for reading aloud and the document's sounds. Pages are numbered from 1; page
 * positions are points from the page's top left.
 */
public class PDFView extends PDFViewBase {

	/** An outline (table of contents) entry. */
	public static class Outline {
		private final int id;
		private final String title;
		private final boolean hasKids;
		final PDOutlineItem item;

		Outline(int id, PDOutlineItem item) {
			this.id = id;
			this.item = item;
			this.title = item.getTitle();
			this.hasKids = item.hasChildren();
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public boolean isHasKids() {
			return hasKids;
		}
	}

	public interface MediaPlayStateListener {
		void onActivate(boolean isUserTouch);

		void onDeactivate();

		void onPlayStateChanged();
	}

	public interface OnAnnotationFreehandCreatingListener {
		void onStart(int page, String rect);

		void onNewLineStart();

		void onNewLine(String rect);

		void onUndo(String rect);

		void onRedo(String rect);

		void onEndConfirm(String rect);

		void onEndCancel(int reason, String rect);
	}

	private final PDF pdf = new PDF();
	private final TextSearchService textSearchService = new TextSearchService(pdf);
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private int page = 1;
	private float zoom = 1f;
	private float panX, panY;
	private boolean doublePageViewing;
	private boolean doublePageCoverExists;
	private boolean renderEnabled = true;

	private PDFViewListener pdfViewListener;
	private PDFViewContextMenuListener contextMenuListener;
	private InteractionFilter interactionFilter;
	private MediaPlayStateListener mediaPlayStateListener;
	private OnAnnotationFreehandCreatingListener freehandListener;

	private final Map<Integer, Bitmap> renderCache = new HashMap<Integer, Bitmap>();
	private float renderCacheScale;

	/* text selection: character range of selPage */
	private int selPage, selStart = -1, selEnd = -1;
	private boolean selecting;
	private String selectedAnnotationId;
	private int highlightedPage;
	private List<RectF> highlightedBoxes;

	private int highlightColor = 0x80FFFF00, underlineColor = Color.BLUE, strikeOutColor = Color.RED,
			noteColor = Color.YELLOW, freehandColor = Color.BLACK;
	private float freehandStrokeWidth = 2f;

	/* freehand: strokes of the annotation being drawn, in page points */
	private boolean creatingFreehand;
	private final List<float[]> strokes = new ArrayList<float[]>();
	private final List<float[]> redoStrokes = new ArrayList<float[]>();
	private final EInkPenView eInkPenView;

	private PlayableMediaInfo[] medias;
	private MediaPlayer mediaPlayer;
	private boolean mediaPausing;
	private boolean continuousAudioPlayMode;
	private Runnable continuousAudioPlayCompleted;
	private PlayableMediaInfo reservedNextMultimedia;

	private final Map<Integer, Outline> outlines = new HashMap<Integer, Outline>();

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleGestureDetector;

	public PDFView(Context context) {
		this(context, null);
	}

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		eInkPenView = new EInkPenView(context);
		eInkPenView.setVisibility(GONE);
		eInkPenView.setStrokeListener(new EInkPenView.StrokeListener() {
			@Override
			public void onStroke(float[] points) {
				float[] pts = new float[points.length];
				for (int i = 0; i + 1 < points.length; i += 2) {
					PointF p = convertViewPositionToPagePosition(new PointF(points[i], points[i + 1]));
					pts[i] = p.x;
					pts[i + 1] = p.y;
				}
				strokes.add(pts);
				redoStrokes.clear();
				showStrokes();
				if (freehandListener != null) {
					freehandListener.onNewLineStart();
					freehandListener.onNewLine(null);
				}
			}

			@Override
			public void onErase(float x, float y) {
				eraseAt(convertViewPositionToPagePosition(new PointF(x, y)));
			}
		});
		addView(eInkPenView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				tapped(e);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				setZoom(zoom > 1f ? 1f : 2f);
				if (pdfViewListener != null) pdfViewListener.onDoubleTapUp(event(e));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				longPressed(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (zoom > 1f || getPageBounds().height() > getHeight()) {
					panX -= dx;
					panY -= dy;
					invalidate();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (zoom > 1f || selStart >= 0) return false;
				if (Math.abs(vx) > Math.abs(vy)) {
					// Right-to-left books turn forward with a swipe to the right.
					if ((vx < 0) != isReadDirectionR2L()) nextPage();
					else prevPage();
				}
				return true;
			}
		});
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoomAt(Math.min(5f, zoom * d.getScaleFactor()), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
	}

	private boolean isReadDirectionR2L() {
		return pdf.getBookDirection() == LibConstant.BOOK_READ_DIRECTION_RIGHT_TO_LEFT;
	}

	// ---- open / close -----------------------------------------------------------------

	public void openPDF(String path, int page) {
		try {
			pdf.open(path);
		} catch (Exception e) {
			LogUtil.e(e);
			return;
		}
		opened(page);
	}

	public void openPDF(InputStream in, int page) {
		try {
			pdf.open(in);
		} catch (Exception e) {
			LogUtil.e(e);
			return;
		}
		opened(page);
	}

	private void opened(int startPage) {
		page = Math.max(1, Math.min(startPage, pdf.getPageCount()));
		alignPageForDoublePage();
		pdf.setPage(page);
		zoom = 1f;
		panX = panY = 0;
		renderCache.clear();
		outlines.clear();
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
				if (pdfViewListener != null) pdfViewListener.onOpenCompleted(event(null));
			}
		});
	}

	public void closePDF() {
		mediaStop();
		textSearchService.disposeSearch();
		pdf.close();
		renderCache.clear();
	}

	public boolean isOpened() {
		return pdf.isOpened();
	}

	public PDF getPDF() {
		return pdf;
	}

	// ---- pages ------------------------------------------------------------------------

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pdf.getPageCount();
	}

	public String getPageLabel() {
		return pdf.getPageLabel(page);
	}

	/** Goes to a page (in double page view, to the spread holding it). */
	public void page(int p) {
		if (!pdf.isOpened() || p < 1 || p > getPageCount()) return;
		int old = page;
		page = p;
		alignPageForDoublePage();
		pdf.setPage(page);
		panX = panY = 0;
		disposeSelections();
		if (old != page) {
			if (creatingFreehand) {
				int now = page;
				page = old;
				addAnnotationFreehandEndConfirmForEInk();
				page = now;
			}
			if (pdfViewListener != null) pdfViewListener.onPageChanged(event(null));
		}
		invalidate();
	}

	public void nextPage() {
		int step = doublePageViewing && pageRight() > 0 ? 2 : 1;
		if (page + step <= getPageCount()) page(page + step);
	}

	public void prevPage() {
		int step = doublePageViewing ? 2 : 1;
		if (page > 1) page(Math.max(1, page - step));
	}

	/** In double page view the left page of a spread: pairs (1,2),(3,4)... or with a cover 1,(2,3)... */
	private void alignPageForDoublePage() {
		if (!doublePageViewing) return;
		if (doublePageCoverExists) {
			if (page > 1 && page % 2 == 1) page--;
		} else if (page % 2 == 0) {
			page--;
		}
	}

	private int pageRight() {
		if (!doublePageViewing || (doublePageCoverExists && page == 1)) return 0;
		return page + 1 <= getPageCount() ? page + 1 : 0;
	}

	public boolean isDoublePageViewing() {
		return doublePageViewing;
	}

	public void setDoublePageViewing(boolean v) {
		doublePageViewing = v;
		alignPageForDoublePage();
		invalidate();
	}

	public void setDoublePageCoverExists(boolean v) {
		doublePageCoverExists = v;
		alignPageForDoublePage();
		invalidate();
	}

	// ---- geometry ---------------------------------------------------------------------

	/**
	 * Scale from page points to view pixels at zoom 1: the page (or spread) fitted to the view's
	 * width, height, or both, as LibConfiguration.ZOOM_MIN_DEFAULT_METHOD says.
	 */
	private float fitScale() {
		if (!pdf.isOpened() || getWidth() == 0 || getHeight() == 0) return 1f;
		float w = pdf.getPageWidth(page), h = pdf.getPageHeight(page);
		if (pageRight() > 0) {
			w += pdf.getPageWidth(pageRight());
			h = Math.max(h, pdf.getPageHeight(pageRight()));
		}
		switch (LibConfiguration.ZOOM_MIN_DEFAULT_METHOD) {
		case LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_WIDTHFIT:
			return getWidth() / w;
		case LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_HEIGHTFIT:
			return getHeight() / h;
		default:
			return Math.min(getWidth() / w, getHeight() / h);
		}
	}

	private float scale() {
		return fitScale() * zoom;
	}

	/**
	 * Where the current page is drawn, in view pixels. In a double page view it is the left page,
	 * or the right one for a right-to-left book.
	 */
	public RectF getPageBounds() {
		if (!pdf.isOpened()) return new RectF();
		float s = scale();
		float w = pdf.getPageWidth(page) * s, h = pdf.getPageHeight(page) * s;
		float other = pageRight() > 0 ? pdf.getPageWidth(pageRight()) * s : 0;
		float left = (getWidth() - w - other) / 2 + (isReadDirectionR2L() ? other : 0) + panX, top = (h < getHeight() ? (getHeight() - h) / 2 : 0) + panY;
		return new RectF(left, top, left + w, top + h);
	}

	/** Where the second page of a double page view is drawn. */
	private RectF rightPageBounds() {
		RectF l = getPageBounds();
		float s = scale();
		float w = pdf.getPageWidth(pageRight()) * s;
		float left = isReadDirectionR2L() ? l.left - w : l.right;
		return new RectF(left, l.top, left + w, l.top + pdf.getPageHeight(pageRight()) * s);
	}

	/** Shows page p at zoom z with its top-left corner where bounds has it. */
	public void updateDirectly(int p, float z, RectF bounds) {
		if (p != page) page(p);
		setZoom(z);
		RectF now = getPageBounds();
		panX += bounds.left - now.left;
		panY += bounds.top - now.top;
		invalidate();
		if (pdfViewListener != null) pdfViewListener.onViewUpdated(event(null));
	}

	public float getZoom() {
		return zoom;
	}

	@Override
	void setZoom(float z) {
		if (z == zoom) return;
		zoom = Math.max(1f, z);
		if (zoom == 1f) panX = panY = 0;
		invalidate();
		if (pdfViewListener != null) pdfViewListener.onZoomChanged(event(null));
	}

	/** Zooms after the call returns, as the native engine does; onZoomChanged reports it then. */
	public void zoomTo(final float z) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				setZoom(z);
			}
		});
	}

	/** Zooms after the call returns keeping the page point under view point cx,cy where it is. */
	public void zoomTo(final float z, final float cx, final float cy) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				zoomAt(z, cx, cy);
			}
		});
	}

	private void zoomAt(float z, float cx, float cy) {
		PointF at = convertViewPositionToPagePosition(new PointF(cx, cy));
		setZoom(z);
		if (zoom > 1f) {
			float s = scale();
			RectF b = getPageBounds();
			panX += cx - (b.left + at.x * s);
			panY += cy - (b.top + at.y * s);
			invalidate();
		}
	}

	public PointF convertViewPositionToPagePosition(PointF viewPt) {
		RectF b = getPageBounds();
		float s = scale();
		return new PointF((viewPt.x - b.left) / s, (viewPt.y - b.top) / s);
	}

	private RectF pageToView(RectF r) {
		RectF b = getPageBounds();
		float s = scale();
		return new RectF(b.left + r.left * s, b.top + r.top * s, b.left + r.right * s, b.top + r.bottom * s);
	}

	// ---- rendering --------------------------------------------------------------------

	/** The page drawn width pixels wide. */
	public Bitmap thumbnail(int p, int width) {
		try {
			return pdf.render(p, Math.max(1, width) / pdf.getPageWidth(p));
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	public Bitmap thumbnail(int p, int width, boolean useCache, boolean withAnnotation) {
		return thumbnail(p, width);
	}

	public void requestRendering() {
		renderCache.clear();
		postInvalidate();
	}

	private Bitmap rendered(int p, float s) {
		if (s != renderCacheScale) {
			renderCache.clear();
			renderCacheScale = s;
		}
		Bitmap bm = renderCache.get(p);
		if (bm == null) {
			try {
				bm = pdf.render(p, s);
			} catch (Exception e) {
				LogUtil.e(e);
				return null;
			}
			if (renderCache.size() > 4) renderCache.clear();
			renderCache.put(p, bm);
		}
		return bm;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!pdf.isOpened() || !renderEnabled || getWidth() == 0) return;
		canvas.drawRGB(LibConfiguration.DEFAULT_BACKGROUND_COLOR_R, LibConfiguration.DEFAULT_BACKGROUND_COLOR_G,
				LibConfiguration.DEFAULT_BACKGROUND_COLOR_B);
		float s = scale();
		drawPage(canvas, page, getPageBounds(), s);
		if (pageRight() > 0) drawPage(canvas, pageRight(), rightPageBounds(), s);
		Paint mark = new Paint();
		mark.setColor(0x553399FF);
		for (RectF r : selectionBoxes()) canvas.drawRect(pageToView(r), mark);
		if (highlightedBoxes != null && highlightedPage == page) {
			for (RectF r : highlightedBoxes) canvas.drawRect(pageToView(r), mark);
		}
		for (RectF r : textSearchService.getSearchedResult(page)) canvas.drawRect(pageToView(r), mark);
		if (selectedAnnotationId != null && pdf.getAnnotationRect(page, selectedAnnotationId) != null) {
			Paint frame = new Paint();
			frame.setStyle(Paint.Style.STROKE);
			frame.setColor(0xFF3399FF);
			canvas.drawRect(pageToView(pdf.getAnnotationRect(page, selectedAnnotationId)), frame);
		}
	}

	/** Draws the pages through a colour filter (brightness and contrast). */
	public void setColorFilter(ColorFilter filter) {
		paint.setColorFilter(filter);
		invalidate();
	}

	private void drawPage(Canvas canvas, int p, RectF bounds, float s) {
		Bitmap bm = rendered(p, s);
		if (bm != null) canvas.drawBitmap(bm, null, bounds, paint);
	}

	// ---- touch ------------------------------------------------------------------------

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (interactionFilter != null && interactionFilter.onTouchEvent(e)) return true;
		scaleGestureDetector.onTouchEvent(e);
		if (scaleGestureDetector.isInProgress()) return true;
		if (selecting) {
			// After a long press on text, the finger drags the end of the selection; lifting it
			// opens the text menu.
			if (e.getAction() == MotionEvent.ACTION_MOVE) {
				extendSelection(e);
			} else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
				selecting = false;
				selectText(selPage, selStart, selEnd);
			}
			gestureDetector.onTouchEvent(e);
			return true;
		}
		return gestureDetector.onTouchEvent(e);
	}

	private PDFViewEvent event(MotionEvent e) {
		PDFViewEvent ev = new PDFViewEvent();
		ev.page = page;
		ev.zoom = zoom;
		ev.motionEvent = e;
		return ev;
	}

	private void tapped(MotionEvent e) {
		PointF pt = convertViewPositionToPagePosition(new PointF(e.getX(), e.getY()));
		boolean hadSelection = selStart >= 0 || selectedAnnotationId != null;
		disposeSelections();
		for (String id : pdf.getAnnotationIds(page)) {
			RectF r = pdf.getAnnotationRect(page, id);
			if (r != null && r.contains(pt.x, pt.y)) {
				selectedAnnotationId = id;
				invalidate();
				if (contextMenuListener != null) contextMenuListener.onActivateContextMenuForSelectedAnnotation(pageToView(r));
				return;
			}
		}
		for (Object[] link : pdf.getLinks(page)) {
			if (((RectF) link[1]).contains(pt.x, pt.y)) {
				String target = (String) link[0];
				PDFViewEvent ev = event(e);
				ev.link = target.startsWith("#page") ? new PDFViewEvent.Link(null, Integer.parseInt(target.substring(5)))
						: new PDFViewEvent.Link(target, 0);
				if (pdfViewListener != null) pdfViewListener.onLinkTapped(ev);
				return;
			}
		}
		if (!hadSelection && pdfViewListener != null) pdfViewListener.onSingleTapUp(event(e));
	}

	private int charAt(PointF pt) {
		List<PDF.TextChar> chars = pdf.getTextChars(page);
		for (int i = 0; i < chars.size(); i++) {
			if (chars.get(i).box.contains(pt.x, pt.y)) return i;
		}
		return -1;
	}

	private void longPressed(MotionEvent e) {
		int at = charAt(convertViewPositionToPagePosition(new PointF(e.getX(), e.getY())));
		if (at < 0 || creatingFreehand) {
			if (pdfViewListener != null) pdfViewListener.onLongPress(event(e));
			return;
		}
		List<PDF.TextChar> chars = pdf.getTextChars(page);
		int s = at, en = at;
		while (s > 0 && !" ".equals(chars.get(s - 1).text) && !chars.get(s).lineStart) s--;
		while (en + 1 < chars.size() && !" ".equals(chars.get(en + 1).text) && !chars.get(en + 1).lineStart) en++;
		selPage = page;
		selStart = s;
		selEnd = en;
		selecting = true;
		invalidate();
	}

	private void extendSelection(MotionEvent e) {
		int at = charAt(convertViewPositionToPagePosition(new PointF(e.getX(), e.getY())));
		if (at >= 0) {
			selEnd = at;
			invalidate();
		}
	}

	/** Selects the characters from..to (inclusive) of a page and opens the text menu. */
	public void selectText(int p, int from, int to) {
		selPage = p;
		selStart = from;
		selEnd = to;
		invalidate();
		if (contextMenuListener != null) {
			RectF all = null;
			for (RectF r : selectionBoxes()) {
				if (all == null) all = new RectF(r);
				else all.union(r);
			}
			if (all != null) contextMenuListener.onActivateContextMenuForSelectedText(pageToView(all));
		}
	}

	/** The boxes of the selected characters, one per line, in page points. */
	private List<RectF> selectionBoxes() {
		List<RectF> boxes = new ArrayList<RectF>();
		if (selStart < 0 || selPage != page) return boxes;
		List<PDF.TextChar> chars = pdf.getTextChars(page);
		RectF line = null;
		for (int i = Math.min(selStart, selEnd); i <= Math.max(selStart, selEnd) && i < chars.size(); i++) {
			PDF.TextChar c = chars.get(i);
			if (line == null || c.lineStart) {
				line = new RectF(c.box);
				boxes.add(line);
			} else {
				line.union(c.box);
			}
		}
		return boxes;
	}

	public String getSelectedText() {
		if (selStart < 0) return null;
		List<PDF.TextChar> chars = pdf.getTextChars(selPage);
		StringBuilder sb = new StringBuilder();
		for (int i = Math.min(selStart, selEnd); i <= Math.max(selStart, selEnd) && i < chars.size(); i++) {
			if (chars.get(i).lineStart && sb.length() > 0) sb.append(' ');
			sb.append(chars.get(i).text);
		}
		return sb.toString();
	}

	public void disposeTextSelection() {
		selStart = selEnd = -1;
		invalidate();
		if (contextMenuListener != null) contextMenuListener.onDeactivateContextMenu();
	}

	private void disposeSelections() {
		boolean had = selStart >= 0 || selectedAnnotationId != null;
		selStart = selEnd = -1;
		selectedAnnotationId = null;
		if (had && contextMenuListener != null) contextMenuListener.onDeactivateContextMenu();
	}

	// ---- annotations ------------------------------------------------------------------

	public AnnotationService getAnnotationService() {
		return pdf.getAnnotationService();
	}

	private void addMarkupForSelectedText(String type, int color) {
		List<RectF> boxes = selectionBoxes();
		if (boxes.isEmpty()) return;
		pdf.addTextMarkup(selPage, type, boxes, color);
		disposeTextSelection();
		requestRendering();
	}

	public void addAnnotationHighlightForSelectedText() {
		addMarkupForSelectedText("Highlight", highlightColor);
	}

	public void addAnnotationUnderlineForSelectedText() {
		addMarkupForSelectedText("Underline", underlineColor);
	}

	public void addAnnotationStrikeOutForSelectedText() {
		addMarkupForSelectedText("StrikeOut", strikeOutColor);
	}

	/** A note (sticky) at page position x,y of the current page. */
	public void addAnnotationNote(String subject, String contents, int x, int y) {
		pdf.addNote(page, subject, contents, x, y, noteColor);
		requestRendering();
	}

	public String[] getAnnotationIds(int p) {
		return pdf.getAnnotationIds(p);
	}

	public String getAnnotationType(int p, String id) {
		return pdf.getAnnotationType(p, id);
	}

	public boolean isTextMarkupAnnotation(int p, String id) {
		String type = pdf.getAnnotationType(p, id);
		return "Highlight".equals(type) || "Underline".equals(type) || "StrikeOut".equals(type) || "Squiggly".equals(type);
	}

	public String getAnnotationContents(int p, String id) {
		return pdf.getAnnotationContents(p, id);
	}

	public String getAnnotationSubject(int p, String id) {
		return pdf.getAnnotationSubject(p, id);
	}

	public Date getAnnotationCreationDate(int p, String id) {
		return pdf.getAnnotationCreationDate(p, id);
	}

	public void updateAnnotationContents(int p, String id, String contents) {
		pdf.setAnnotationContents(p, id, contents);
	}

	/** The page text under a text markup annotation. */
	public String getAnnotationMarkedTextString(int p, String id) {
		StringBuilder sb = new StringBuilder();
		List<RectF> quads = pdf.getAnnotationQuads(p, id);
		for (PDF.TextChar c : pdf.getTextChars(p)) {
			for (RectF q : quads) {
				if (q.contains(c.box.centerX(), c.box.centerY())) {
					if (c.lineStart && sb.length() > 0) sb.append(' ');
					sb.append(c.text);
					break;
				}
			}
		}
		return sb.toString().trim();
	}

	public void deleteAnnotation(int p, String id) {
		if (pdf.deleteAnnotation(p, id)) {
			if (id.equals(selectedAnnotationId)) disposeSelections();
			requestRendering();
		}
	}

	public boolean isAnnotationSelected() {
		return selectedAnnotationId != null;
	}

	public String getSelectedAnnotationId() {
		return selectedAnnotationId;
	}

	public void exportXFDF(Writer w) throws Exception {
		pdf.exportXFDF(w);
	}

	public void importXFDF(byte[] xfdf) throws Exception {
		pdf.importXFDF(xfdf);
		requestRendering();
	}

	public void setHighlightAnnotationDrawingColor(int c) {
		highlightColor = c;
	}

	public void setUnderlineAnnotationDrawingColor(int c) {
		underlineColor = c;
	}

	public void setStrikeOutAnnotationDrawingColor(int c) {
		strikeOutColor = c;
	}

	public void setNoteAnnotationDrawingColor(int c) {
		noteColor = c;
	}

	public void setFreehandAnnotationDrawingColor(int c) {
		freehandColor = c;
		showStrokes();
	}

	public void setFreehandAnnotationDrawingStrokeWidth(float w) {
		freehandStrokeWidth = w;
		showStrokes();
	}

	// ---- freehand ---------------------------------------------------------------------

	public EInkPenView getEInkPenView() {
		return eInkPenView;
	}

	public void setOnAnnotationFreehandCreatingListener(OnAnnotationFreehandCreatingListener l) {
		freehandListener = l;
	}

	public void addAnnotationFreehandStartForEInk() {
		addAnnotationFreehandStartForEInk(false);
	}

	public void addAnnotationFreehandStartForEInk(boolean penMode) {
		creatingFreehand = true;
		strokes.clear();
		redoStrokes.clear();
		disposeSelections();
		eInkPenView.setVisibility(VISIBLE);
		eInkPenView.setPenMode(true);
		showStrokes();
		if (freehandListener != null) freehandListener.onStart(page, null);
	}

	public boolean isNowCreatingAnnotationFreehandForEInk() {
		return creatingFreehand;
	}

	public boolean isNowCreatingAnnotationFreehand() {
		return creatingFreehand;
	}

	private void showStrokes() {
		float s = scale();
		RectF b = getPageBounds();
		List<float[]> view = new ArrayList<float[]>();
		for (float[] st : strokes) {
			float[] v = new float[st.length];
			for (int i = 0; i + 1 < st.length; i += 2) {
				v[i] = b.left + st[i] * s;
				v[i + 1] = b.top + st[i + 1] * s;
			}
			view.add(v);
		}
		eInkPenView.setStroke(freehandColor, freehandStrokeWidth * s);
		eInkPenView.setStrokes(view);
	}

	/** Eraser: removes the strokes being drawn and the ink annotations of the page at pt. */
	private void eraseAt(PointF pt) {
		float near = Math.max(4f, freehandStrokeWidth * 2);
		for (int i = strokes.size() - 1; i >= 0; i--) {
			float[] st = strokes.get(i);
			for (int j = 0; j + 1 < st.length; j += 2) {
				if (Math.hypot(st[j] - pt.x, st[j + 1] - pt.y) <= near) {
					redoStrokes.add(strokes.remove(i));
					break;
				}
			}
		}
		for (String id : pdf.getAnnotationIds(page)) {
			RectF r = pdf.getAnnotationRect(page, id);
			if ("Ink".equals(pdf.getAnnotationType(page, id)) && r != null && r.contains(pt.x, pt.y)) {
				pdf.deleteAnnotation(page, id);
				requestRendering();
			}
		}
		showStrokes();
	}

	public boolean addAnnotationFreehandCanUndoForEInk() {
		return !strokes.isEmpty();
	}

	public boolean addAnnotationFreehandCanRedoForEInk() {
		return !redoStrokes.isEmpty();
	}

	public boolean addAnnotationFreehandCanUndo() {
		return addAnnotationFreehandCanUndoForEInk();
	}

	public boolean addAnnotationFreehandCanRedo() {
		return addAnnotationFreehandCanRedoForEInk();
	}

	public void addAnnotationFreehandUndoForEInk() {
		if (strokes.isEmpty()) return;
		redoStrokes.add(strokes.remove(strokes.size() - 1));
		showStrokes();
		if (freehandListener != null) freehandListener.onUndo(null);
	}

	public void addAnnotationFreehandRedoForEInk() {
		if (redoStrokes.isEmpty()) return;
		strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
		showStrokes();
		if (freehandListener != null) freehandListener.onRedo(null);
	}

	public void addAnnotationFreehandUndo() {
		addAnnotationFreehandUndoForEInk();
	}

	public void addAnnotationFreehandRedo() {
		addAnnotationFreehandRedoForEInk();
	}

	public void addAnnotationFreehandResetForEInk() {
		strokes.clear();
		redoStrokes.clear();
		showStrokes();
	}

	/** Adds the drawn strokes to the page as one ink annotation and ends drawing. */
	public void addAnnotationFreehandEndConfirmForEInk() {
		addAnnotationFreehandEndConfirmForEInk(null);
	}

	public void addAnnotationFreehandEndConfirmForEInk(Runnable after) {
		if (creatingFreehand && !strokes.isEmpty()) {
			pdf.addInk(page, new ArrayList<float[]>(strokes), freehandColor, freehandStrokeWidth);
			requestRendering();
		}
		endFreehand();
		if (freehandListener != null) freehandListener.onEndConfirm(null);
		if (after != null) uiHandler.post(after);
	}

	public void addAnnotationFreehandEndCancelForEInk() {
		endFreehand();
		if (freehandListener != null) freehandListener.onEndCancel(0, null);
	}

	/** Adds a stroke (page points x0,y0,x1,y1...) to the freehand annotation being drawn. */
	public void addAnnotationFreehandStroke(float[] pagePoints) {
		strokes.add(pagePoints);
		redoStrokes.clear();
		showStrokes();
	}

	private void endFreehand() {
		creatingFreehand = false;
		strokes.clear();
		redoStrokes.clear();
		eInkPenView.setPenMode(false);
		eInkPenView.setStrokes(new ArrayList<float[]>());
		eInkPenView.setVisibility(GONE);
	}

	// ---- outline, bookmarks, search, paragraphs ---------------------------------------

	/**
	 * The top-level entries for null, else the kids of parent; null when there are none. The viewer's
	 * data thread and the UI both read the outline, so the id map is used under the view's lock.
	 */
	public synchronized List<Outline> outlineGetKidObjects(Outline parent) {
		if (!pdf.isOpened()) return null;
		List<Outline> kids = new ArrayList<Outline>();
		for (PDOutlineItem item : pdf.outlineKids(parent == null ? null : parent.item)) {
			Outline o = new Outline(outlines.size() + 1, item);
			for (Outline known : outlines.values()) {
				if (known.item.getCOSObject() == item.getCOSObject()) o = known;
			}
			outlines.put(o.getId(), o);
			kids.add(o);
		}
		return kids.isEmpty() ? null : kids;
	}

	public synchronized int outlineGetDestPage(int id) {
		Outline o = outlines.get(id);
		return o == null ? 0 : pdf.outlineDestPage(o.item);
	}

	public BookmarkService getBookmarkService() {
		return pdf.getBookmarkService();
	}

	public boolean hasBookmarkAtPage(int p) {
		return pdf.getBookmarkService().getBookmarkOfPage(getContext(), p) != null;
	}

	public void removeBookmarkAtPage(int p) {
		Bookmark b = pdf.getBookmarkService().getBookmarkOfPage(getContext(), p);
		if (b != null) pdf.getBookmarkService().removeBookmarks(getContext(), b);
	}

	public TextSearchService getTextSearchService() {
		return textSearchService;
	}

	/** The page's text as paragraphs: lines are joined until a gap wider than a line. */
	public List<TextParagraph> getTextParagraphList(int p) {
		List<TextParagraph> list = new ArrayList<TextParagraph>();
		if (!pdf.isOpened() || p < 1 || p > getPageCount()) return list;
		StringBuilder text = new StringBuilder();
		List<RectF> boxes = new ArrayList<RectF>();
		RectF lastLine = null, line = null;
		for (PDF.TextChar c : pdf.getTextChars(p)) {
			if (c.lineStart) {
				if (line != null) lastLine = line;
				line = new RectF(c.box);
				if (lastLine != null && c.box.top - lastLine.bottom > lastLine.height() && text.length() > 0) {
					list.add(new TextParagraph(text.toString().trim(), boxes));
					text = new StringBuilder();
					boxes = new ArrayList<RectF>();
				} else if (text.length() > 0) {
					text.append(' ');
				}
				boxes.add(line);
			} else if (line != null) {
				line.union(c.box);
			}
			text.append(c.text);
		}
		if (text.toString().trim().length() > 0) list.add(new TextParagraph(text.toString().trim(), boxes));
		return list;
	}

	/** Marks a paragraph being read aloud (shown when its page is the current one). */
	public void highlightPageText(int p, TextParagraph paragraph) {
		highlightedPage = p;
		highlightedBoxes = paragraph.getBoxes();
		postInvalidate();
	}

	public void clearPageTextHighlight() {
		highlightedBoxes = null;
		postInvalidate();
	}

	// ---- media ------------------------------------------------------------------------

	/** Finds the document's sounds (links to sound files, Screen media clips) off the UI thread. */
	public void asyncGetMultimediaList(final Workable<PlayableMediaInfo[]> w) {
		new Thread() {
			public void run() {
				List<PlayableMediaInfo> list = new ArrayList<PlayableMediaInfo>();
				File temp = new File(LibConfiguration.getMediaTempDir(getContext()));
				for (int p = 1; p <= getPageCount(); p++) {
					for (String[] m : pdf.getMedia(p, temp)) list.add(new PlayableMediaInfo(p, m[0], m[1]));
				}
				medias = list.isEmpty() ? null : list.toArray(new PlayableMediaInfo[list.size()]);
				w.work(medias);
			}
		}.start();
	}

	public void setMediaPlayStateListener(MediaPlayStateListener l) {
		mediaPlayStateListener = l;
	}

	/** Plays the first sound of page p, then the next ones in continuous mode. */
	public void playFirstAudioFromPage(int p) {
		if (medias == null) return;
		for (PlayableMediaInfo m : medias) {
			if (m.getPage() >= p) {
				play(m, true);
				return;
			}
		}
	}

	private void play(final PlayableMediaInfo m, boolean userTouch) {
		mediaStop();
		String uri = m.getSource();
		if (!uri.contains("://") && !new File(uri).isAbsolute() && pdf.getFilePath() != null) {
			uri = new File(new File(pdf.getFilePath()).getParentFile(), uri).getAbsolutePath();
		}
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(uri);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					PlayableMediaInfo next = nextMedia(m);
					mediaStop();
					if (continuousAudioPlayMode && next != null) {
						reservedNextMultimedia = next;
						if (next.getPage() != page) page(next.getPage());
						play(next, false);
					} else if (continuousAudioPlayMode && continuousAudioPlayCompleted != null) {
						continuousAudioPlayCompleted.run();
					}
				}
			});
			mediaPlayer.start();
			mediaPausing = false;
		} catch (Exception e) {
			LogUtil.e(e);
			mediaPlayer = null;
			return;
		}
		if (mediaPlayStateListener != null) {
			mediaPlayStateListener.onActivate(userTouch);
			mediaPlayStateListener.onPlayStateChanged();
		}
	}

	private PlayableMediaInfo nextMedia(PlayableMediaInfo m) {
		for (int i = 0; medias != null && i + 1 < medias.length; i++) {
			if (medias[i] == m) return medias[i + 1];
		}
		return null;
	}

	public PlayableMediaInfo getReservedAsNextMultimedia() {
		return reservedNextMultimedia;
	}

	public boolean isMediaActivated() {
		return mediaPlayer != null;
	}

	public boolean isMediaActivatedAsPlaying() {
		return mediaPlayer != null && !mediaPausing;
	}

	public boolean isMediaActivatedAsPausing() {
		return mediaPlayer != null && mediaPausing;
	}

	public void mediaPause() {
		if (mediaPlayer == null) return;
		mediaPlayer.pause();
		mediaPausing = true;
		if (mediaPlayStateListener != null) mediaPlayStateListener.onPlayStateChanged();
	}

	public void mediaResume() {
		if (mediaPlayer == null) return;
		mediaPlayer.start();
		mediaPausing = false;
		if (mediaPlayStateListener != null) mediaPlayStateListener.onPlayStateChanged();
	}

	public void mediaStop() {
		if (mediaPlayer == null) return;
		try {
			mediaPlayer.stop();
			mediaPlayer.release();
		} catch (Exception e) {
		}
		mediaPlayer = null;
		mediaPausing = false;
		if (mediaPlayStateListener != null) mediaPlayStateListener.onDeactivate();
	}

	public void mediaSeekTo(int ms) {
		if (mediaPlayer != null) mediaPlayer.seekTo(ms);
	}

	public int getMediaDuration() {
		return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
	}

	public int getMediaCurrentPosition() {
		return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
	}

	public void setContinuousAudioPlayMode(boolean v) {
		continuousAudioPlayMode = v;
	}

	public boolean isContinuousAudioPlayMode() {
		return continuousAudioPlayMode;
	}

	public void setContinuousAudioPlayCompleted(Runnable r) {
		continuousAudioPlayCompleted = r;
	}

	// ---- listeners and PDFViewBase ----------------------------------------------------

	public void setPDFViewListener(PDFViewListener l) {
		pdfViewListener = l;
	}

	public void setPDFViewContextMenuListener(PDFViewContextMenuListener l) {
		contextMenuListener = l;
	}

	public void setInteractionFilter(InteractionFilter f) {
		interactionFilter = f;
	}

	@Override
	void recycle() {
		renderCache.clear();
	}

	@Override
	void setPageBounds(int pageWidth, int pageHeight, int imageWidth, int imageHeight) {
	}

	@Override
	void setRenderEnabled(boolean render) {
		renderEnabled = render;
		invalidate();
	}

	@Override
	void refresh() {
		requestRendering();
	}

	@Override
	void setScale(float scale) {
		setZoom(scale);
	}

	@Override
	boolean isReady() {
		return pdf.isOpened();
	}
}

/*
 * Tracks two kinds of reader state for a PDF view: a caret-based text selection (start caret, end
 * caret and their highlight quads) and a column-fit mode that zooms and scroll-locks the view onto
 * one text column. PDF and zoom events drive the resets: a page change or open clears the
 * selection, and a page change or a plain zoom end can leave column fit. Column picks run on
 * background threads that fill the column fields under `lock` and then call fitColumnOnPage, which
 * derives a zoom and an on-screen page rectangle from the column's area and rotation. Selection
 * fields are guarded by the `this` monitor, and listener callbacks are fired outside it.
 */
package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.CaretPosition;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.pdf.TextColumn;
import udk.android.reader.pdf.TextParagraph;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;

/**
 * Two monitors split the state: `this` guards the caret selection fields and `lock` guards the
 * column list fields, while columnFitActive and the listener list are read and written without
 * either.
 */
public class TextSelectionService implements PDFListener, ZoomListener {

  private PDF pdf;
  private PDFView pdfView;
  private List<TextSelectionListener> listeners;

  /**
   * Non-null exactly when a selection exists, as hasSelection tests; selectionStart and
   * selectionEnd are assigned together with it, and clearSelection nulls all three.
   */
  private List<QuadrangleSelection> selections;
  private CaretPosition selectionStart;
  private CaretPosition selectionEnd;

  /**
   * Cached column list; it belongs to page columnListPage, and the scan and select methods reload
   * it whenever they work on another page.
   */
  private List<TextColumn> columns;
  private TextColumn currentColumn;
  /**
   * Position of currentColumn in columns; the scans seed it with -1 or columns.size() so the first
   * step lands on the first or last column.
   */
  private int columnIndex;
  private int columnListPage;
  private boolean columnFitActive;

  private Object lock = new Object();

  /**
   * Registers with both the PDF and its zoom service; unregisterListeners undoes both
   * registrations.
   */
  TextSelectionService(PDFView view) {
    this.pdfView = view;
    this.pdf = view.getPDF();
    this.pdf.addListener(this);
    this.pdfView.getZoomService().addListener(this);
    listeners = new ArrayList<TextSelectionListener>();
  }

  /**
   * Column fit turns pre-rendering off, so a newly opened document switches it back on alongside
   * dropping any old selection.
   */
  @Override public void onOpen(PDFEvent event) {
    clearSelection();
    pdfView.getRenderedPDF().setProhibitPreRendering(false);
  }

  @Override public void onPDFReady(PDFEvent event) {}
  @Override public void onStatusChanging(PDFEvent event) {}

  /**
   * Only page events count; a selection never survives a page change, and column fit ends once the
   * shown page differs from the page the column list came from.
   */
  @Override public void onStatusChanged(PDFEvent event) {
    if (!event.pageEvented) return;

    clearSelection();

    if (columnFitActive && columnListPage != event.page)
      setColumnFitMode(false);
  }

  @Override public void onMemoryLack(PDFEvent event) {}
  @Override public void onClose(PDFEvent event) {}

  @Override public void onZoomActivated(ZoomEvent event) {}
  @Override public void onBeforeZoomEnd(ZoomEvent event) {}

  /**
   * Any zoom end not flagged to keep the scroll lock state ends column fit.
   */
  @Override public void onZoomEnd(ZoomEvent event) {
    if (!event.dontChangeScrollLockState) {
      setColumnFitMode(false);
    }
  }

  void unregisterListeners() {
    this.pdfView.getZoomService().removeListener(this);
    this.pdf.removeListener(this);
  }

  /**
   * Activation notifies listeners every time it is called, so callers check isColumnFitActive
   * first. Deactivation always restores pre-rendering and releases any scroll lock, but notifies
   * only when the mode was actually on, so repeated calls stay silent.
   */
  private void setColumnFitMode(boolean active) {
    if (active) {
      pdfView.getRenderedPDF().setProhibitPreRendering(true);
      columnFitActive = true;
      for (TextSelectionListener listener : listeners)
        listener.onColumnFitActivated(null);
    } else {
      pdfView.getRenderedPDF().setProhibitPreRendering(false);
      boolean changed = columnFitActive;
      columnFitActive = false;
      InteractionService is = pdfView.getInteractionService();
      if (is.getHScrollLock() || is.getVScrollLock())
        is.deactivateScrollLock();
      if (changed) {
        for (TextSelectionListener listener : listeners)
          listener.onColumnFitDeactivated(null);
      }
    }
  }

  void exitColumnFit() {
    setColumnFitMode(false);
  }

  boolean isColumnFitActive() {
    return columnFitActive;
  }

  /**
   * Returns null outside column fit even when a column is still remembered.
   */
  TextColumn getCurrentColumn() {
    return columnFitActive ? currentColumn : null;
  }

  /**
   * The area is taken at zoom 1, padded by margin on each side, then scaled; e.g. area.left 100,
   * margin 10, zoom 2 gives left (100 - 10) * 2 = 180.
   */
  RectF getCurrentColumnRect(float zoom, float margin) {
    if (!columnFitActive || currentColumn == null) return null;

    RectF area = currentColumn.getRectangleSelection().area(1f);
    return new RectF((area.left - margin) * zoom
        , (area.top - margin) * zoom
        , (area.right + margin) * zoom
        , (area.bottom + margin) * zoom);
  }

  /**
   * Null outside column fit; otherwise the paragraphs the PDF reports for the current column.
   */
  List<TextParagraph> getParagraphs() {
    return columnFitActive ? this.pdf.getTextParagraphList(currentColumn) : null;
  }

  private void notifyColumnFitTargetChanged() {
    for (TextSelectionListener listener : listeners)
      listener.onColumnFitTargetChanged(null);
  }

  /**
   * Re-applies the fit for the current column on the shown page; if the fit fails, column fit is
   * left.
   */
  final void refitColumnOnPage() {
    int currentPage = pdf.getPage();

    if (!fitColumnOnPage(currentPage))
      setColumnFitMode(false);
  }

  /**
   * Places the page so the area's left edge sits at x = 0. Vertically the area is centred when its
   * scaled height fits the surface, else its top is pinned to y = 0. E.g. area top 200, centerY
   * 300, height 200, zoom 2, surface height 1000: 400 fits, so top = 500 - 600 = -100 and the
   * area's centre lands at y = 500.
   */
  private RectF computeRectForPage(int page, float zoom, RectF area) {
    RenderedSurface surface = this.pdfView.getRenderedSurface();

    float left = 0 - (area.left*zoom), top, right, bottom;
    right = left + pdf.getPageWidth(page, zoom);

    if ((area.height()*zoom) > surface.height) {
      top = 0 - (area.top * zoom);
    } else {
      top = surface.height/2 - area.centerY()*zoom;
    }
    bottom = top + pdf.getPageHeight(page, zoom);

    return new RectF(left, top, right, bottom);
  }

  /**
   * Returns false when there is no current column or anything throws; on success the view is
   * zoomed, scroll is locked on one axis, and listeners hear of a target change if the mode was
   * already on.
   */
  private boolean fitColumnOnPage(int page) {
    try {
      if (currentColumn == null) return false;

      RenderedSurface surface = pdfView.getRenderedSurface();

      RectangleSelection rs = currentColumn.getRectangleSelection();
      RectF area = rs.area(1f);
      // Padding keeps the column's text off the screen edges once the area is scaled to fill the
      // surface.
      area = DrawUtil.expand(area, LibConfiguration.COLUMN_FITTING_PADDING);

      int rotation = this.pdf.getTextColumnRotationSL(
          currentColumn.getPage()
          , currentColumn.getFlowIndex()
          , currentColumn.getColumnIndex());

      // Brings any rotation into 0..359, negatives included: -90 % 360 is -90, then (-90 + 360) %
      // 360 = 270, giving 3 quarter turns.
      rotation %= 360;
      rotation = (rotation + 360) % 360;

      // number of quarter turns of the column's text
      int rotDegr = rotation / 90;
      // With rotation-aware fitting switched off in the configuration, every column is laid out as
      // unrotated.
      if (!LibConfiguration.COLUMN_FITTING_WITH_ROTATION) rotDegr = 0;

      float surfaceSideSize, selectionSideSize;
      // Odd quarter turns fit the area's height to the surface height; otherwise width to width.
      // E.g. surface width 1080 and padded area width 540 give zoom 2.
      if (rotDegr == 1 || rotDegr == 3) {
        surfaceSideSize = surface.height;
        selectionSideSize = area.height();
      } else {
        surfaceSideSize = surface.width;
        selectionSideSize = area.width();
      }

      float zoom = surfaceSideSize / selectionSideSize;
      RectF pageRect;

      float left, right, top, bottom;

      // Each case yields the page's on-screen rectangle at the chosen zoom; cases 0 and default
      // share the unrotated layout.
      switch (rotDegr) {
        case 0:
          pageRect = computeRectForPage(page, zoom, area);
          break;
        case 1:

          surface = pdfView.getRenderedSurface();

          // The area's top is pinned to y = 0, and gapHz is the page's right edge. E.g. surface
          // width 1000, scaled page width 1200, area.centerX * zoom 700: gapHz = 500 + 500 = 1000,
          // left = -200, so the area's centre lands at x = 500.
          int pageCropSzHz = (int)pdf.getPageWidth(page, zoom);

          top = (0 - (area.top * zoom));
          bottom = top + pdf.getPageHeight(page, zoom);

          float gapHz = surface.width/2
              + (pageCropSzHz - area.centerX() * zoom);

          // When the scaled area is wider than the surface, the area's right edge is aligned to
          // the surface's right edge instead of centring.
          if ((area.width() * zoom) > (float)surface.width)
            gapHz = (float)surface.width
            + (pageCropSzHz - area.right * zoom);

          left = gapHz - (float)pageCropSzHz;
          right = gapHz;

          pageRect = new RectF(left, top, right, bottom);

          break;
        case 2:

          surface = pdfView.getRenderedSurface();

          // Mirror of the one-quarter-turn case on the other axis: left is pinned to the area's
          // left, and gapVt is the page's bottom edge, centring the area vertically or aligning
          // its bottom when it is too tall.
          int pageCropSzVt = (int)pdf.getPageHeight(page, zoom);

          left = (0 - (area.left * zoom));
          right = left + pdf.getPageWidth(page, zoom);

          float gapVt = surface.height/2
              + (pageCropSzVt - area.centerY() * zoom);

          if ((area.height() * zoom) > (float)surface.height)
            gapVt = (float)surface.height
                + (pageCropSzVt - area.bottom * zoom);

          top = gapVt - (float)pageCropSzVt;
          bottom = gapVt;

          pageRect = new RectF(left, top, right, bottom);

          break;
        case 3:

          surface = pdfView.getRenderedSurface();

          // Top is pinned to the area's top; horizontally the area is centred, or its left edge
          // pinned to x = 0 when it is wider than the surface.
          top = 0 - (area.top * zoom);
          bottom = top + pdf.getPageHeight(page, zoom);

          left = surface.width/2 - area.centerX() * zoom;

          if ((area.width() * zoom) > (float)surface.width)
            left = 0 - (area.left * zoom);

          right = left + pdf.getPageWidth(page, zoom);

          pageRect = new RectF(left, top, right, bottom);

          break;
        default:
          pageRect = computeRectForPage(page, zoom, area);
          break;
      }

      // A column on another page needs the view switched to that page directly; on the shown page
      // the zoom service zooms in place.
      if (page != pdf.getPage())
        pdfView.updateDirectly(page, zoom, pageRect);
      else {
        this.pdfView.getZoomService().zoomTo(zoom, pageRect);
      }

      // Odd quarter turns lock vertical scrolling, all other cases lock horizontal scrolling.
      if (rotDegr == 1 || rotDegr == 3) {
        this.pdfView.getInteractionService().activateVScrollLock();
      } else {
        this.pdfView.getInteractionService().activateHScrollLock();
      }

      // Only a re-target is announced here; the first activation is announced by
      // setColumnFitMode's activated callback.
      if (columnFitActive)
        notifyColumnFitTargetChanged();

      return true;

    } catch (Exception e) {
      LogUtil.e(e);
      return false;
    }
  }

  /**
   * Loading callbacks bracket only the list fetch, not the fit. An index past the list's end
   * leaves currentColumn null, so the fit fails and column fit is switched off.
   */
  void selectColumnByIndex(final int page, final int index) {
    notifyLoadingStart();

    new Thread() {
      @Override public final void run() {
        synchronized (lock) {
          columns = pdf.getTextColumnListSL(page);
          columnListPage = page;

          if (!AssignChecker.isEmpty(columns)
              && columns.size() > index) {

            currentColumn = columns.get(index);
            columnIndex = index;

          } else {
            currentColumn = null;
          }
        }

        notifyLoadingEnd();

        boolean fitSuccess = fitColumnOnPage(page);

        if (fitSuccess) {
          // Activating only when off avoids repeated activated callbacks while moving between
          // columns.
          if (!isColumnFitActive()) setColumnFitMode(true);
        } else {
          setColumnFitMode(false);
        }

      }
    }.start();
  }

  void selectNextColumn() {
    scanForwardColumns();
  }

  /**
   * Steps to the next column from the shown page on a background thread. When the cached list is
   * for another page it is reloaded and columnIndex reset to -1, so the step lands on its first
   * column; empty lists and used-up lists move on to the next page. E.g. on page 3 with 2 columns
   * at index 1: 1 + 1 >= 2, so page 4 is loaded and index -1 becomes 0. If nothing is found,
   * currentColumn stays null and the failed fit ends column fit.
   */
  void scanForwardColumns() {
    notifyLoadingStart();

    new Thread() {
      @Override public final void run() {
        int originPage = pdf.getPage();
        int edgePage = pdf.getPageCount();

        int page;

        // page keeps its value after the loop, so the fit targets the page where the column was
        // found.
        for (page = originPage; page <= edgePage; page++) {

          synchronized (lock) {
            if (columns == null || page != columnListPage) {
              columns = pdf.getTextColumnListSL(page);
              columnListPage = page;

              if (AssignChecker.isEmpty(columns)) {
                currentColumn = null;
                continue;
              }

              // -1 so the increment below selects index 0.
              columnIndex = -1;
            }

            if (columnIndex + 1 >= columns.size()) {
              currentColumn = null;
              continue;
            }

            columnIndex++;
            currentColumn = columns.get(columnIndex);
          }

          if (currentColumn != null) break;
        }

        notifyLoadingEnd();

        boolean fitSuccess = fitColumnOnPage(page);

        if (fitSuccess) {
          if (!isColumnFitActive()) setColumnFitMode(true);
        } else {
          setColumnFitMode(false);
        }

      }
    }.start();
  }

  /**
   * Backward twin of scanForwardColumns: a reloaded list sets columnIndex to its size so the
   * decrement selects the last column, and pages are visited while greater than 0.
   */
  void scanBackwardColumns() {
    notifyLoadingStart();

    new Thread() {
      @Override public final void run() {
        int originPage = pdf.getPage();
        int edgePage = 0;

        int page;

        for (page = originPage; page > edgePage; page--) {

          synchronized (lock) {
            if (columns == null || page != columnListPage) {
              columns = pdf.getTextColumnListSL(page);
              columnListPage = page;

              if (AssignChecker.isEmpty(columns)) {
                currentColumn = null;
                continue;
              }

              columnIndex = columns.size();
            }

            if (columnIndex - 1 < 0) {
              currentColumn = null;
              continue;
            }

            columnIndex--;
            currentColumn = columns.get(columnIndex);
          }

          if (currentColumn != null) break;
        }

        notifyLoadingEnd();

        boolean fitSuccess = fitColumnOnPage(page);

        if (fitSuccess) {
          if (!isColumnFitActive()) setColumnFitMode(true);
        } else {
          setColumnFitMode(false);
        }

      }
    }.start();
  }

  /**
   * x and y are view coordinates at the current zoom, since column areas are scaled by
   * pdf.getZoom(). The page is captured before the thread starts; if the shown page changed
   * meanwhile, the result is dropped without running onDone. A hit turns column fit on; a miss
   * runs onDone.
   */
  void selectColumnAt(final float x, final float y, final Runnable onDone) {
    notifyLoadingStart();

    final int page = this.pdf.getPage();

    new Thread() {
      @Override public final void run() {

        synchronized (lock) {
          if (page != columnListPage) {
            columns = pdf.getTextColumnListSL(page);
            columnListPage = page;
          }

          // Reset before the search so a miss leaves no current column behind.
          columnIndex = -1;
          currentColumn = null;

          if (AssignChecker.isAssigned(columns)) {
            float zoom = pdf.getZoom();
            TextColumn column;

            for (int k = 0; k < columns.size(); k++) {
              column = columns.get(k);

              if (column.getRectangleSelection().area(zoom).contains(x, y)) {
                columnIndex = k;
                currentColumn = columns.get(k);
                break;
              }
            }
          }
        }

        notifyLoadingEnd();

        if (page != pdf.getPage()) return;

        boolean fitSuccess = fitColumnOnPage(page);

        if (fitSuccess) {
          setColumnFitMode(true);
        } else {
          if (onDone != null)
            onDone.run();
        }

      }
    }.start();
  }

  /**
   * Synchronous hit test on the cached list only; columns from another page are skipped because
   * the cache may hold a page other than the shown one. Errors are logged and give null.
   */
  TextColumn findColumnAt(float x, float y) {
    try {
      int page = pdf.getPage();
      float zoom = pdf.getZoom();

      synchronized (lock) {
        if (AssignChecker.isAssigned(columns)) {
          for (TextColumn column : columns) {
            if (column != null && page == column.getPage()
                && column.getRectangleSelection().area(zoom).contains(x, y))
              return column;
          }
        }

        return null;
      }

    } catch (Exception e) {
      LogUtil.e(e);
      return null;
    }
  }

  public List<String> instantGetHittedText(int page, float zoom, RectF viewBounds) {
    return instantGetHittedText(this.pdf, page, zoom, viewBounds);
  }

  /**
   * Issues one highlight query per word: the range covers word k from char 0 to a large char
   * index. A word's text is added once when any of its quads, scaled by zoom, intersects
   * viewBounds, so results stay in word order.
   */
  public static List<String> instantGetHittedText(
        PDF pdf
      , int page, float zoom
      , RectF viewBounds) {

    List<String> hitWords = new ArrayList<String>();

    int wordCount = pdf.getWordCount(page);

    for (int k = 0; k < wordCount; k++) {
      CaretPosition position = new CaretPosition(k, 0);
      CaretPosition endPosition = new CaretPosition(k, 0xf_4240);

      List<QuadrangleSelection> qlist
          = pdf.getHighlightInRange(page, position, endPosition);

      if (AssignChecker.isAssigned(qlist)) {
        // Break after the first hit so each word is added at most once.
        for (int j = qlist.size() - 1; j >= 0; j--) {
          QuadrangleSelection qs = qlist.get(j);

          if (RectF.intersects(qs.area(zoom), viewBounds)) {
            hitWords.add(pdf.getTextInRange(page, position, endPosition));
            break;
          }
        }
      }
    }

    return hitWords;
  }

  public List<QuadrangleSelection> instantGetHittedTextBlockAreas(
        int page, float zoom
      , RectF viewBounds, float overlap) {

    // One highlight query for a range starting at the page's first word; each resulting block is
    // then kept or dropped.
    CaretPosition fromPosition = new CaretPosition(0, 0);
    CaretPosition toPosition = new CaretPosition(10_000_000, 0);

    List<QuadrangleSelection> hitBlocks
        = pdf.getHighlightInRange(page, fromPosition, toPosition);

    if (AssignChecker.isAssigned(hitBlocks)) {
      for (int k = hitBlocks.size() - 1; k >= 0; k--) {
        RectF blkArea = hitBlocks.get(k).area(zoom);

        // Shrinks each block vertically by overlap times its height on both sides before testing;
        // e.g. height 20 and overlap 0.25 give a gap of 5, leaving a 10-high band.
        if (overlap != 0) {
          float gap = blkArea.height() * overlap;
          blkArea.set(blkArea.left, blkArea.top + gap
              , blkArea.right, blkArea.bottom - gap);
        }

        // Removing while walking backwards keeps the indices still to be visited valid.
        if (!RectF.intersects(blkArea, viewBounds)) {
          hitBlocks.remove(k);
        }

      }
    }

    return hitBlocks;
  }

  /**
   * The tap is turned into page units by dividing by the zoom. Images containing the point are
   * united, and an image not containing it is merged only if it intersects the area built so far,
   * so in list order only images after the first hit can join by intersection.
   */
  void selectImageAt(final int page, final float x, final float y, final Runnable onDone) {
    notifyLoadingStart();

    new Thread() {
      @Override public final void run() {
        RectF area = null;
        List<RectangleSelection> images = pdf.getImageBlockList(page);

        if (!AssignChecker.isEmpty(images)) {
          float zoom = pdf.getZoom();
          float zpx = x / zoom;
          float zpy = y / zoom;

          for (RectangleSelection image : images) {
            RectF iarea = image.area(1f);
            if (iarea.contains(zpx, zpy)) {
              if (area == null) {
                area = iarea;
              } else {
                area.union(iarea);
              }
            } else {
              if (area != null
                  && RectF.intersects(area, iarea)) {

                area.union(iarea);
              }
            }
          }

          // Copy so later work does not alias the RectF returned by the first hit's area.
          if (area != null)
            area = new RectF(area.left, area.top, area.right, area.bottom);
        }

        notifyLoadingEnd();

        // A page change during the lookup or a tap on no image ends here, with onDone run.
        if (page != pdf.getPage() || area == null) {
          if (onDone != null) onDone.run();
          return;
        }

        RenderedPDF rpdf = pdfView.getRenderedPDF();

        RectF expandedArea = DrawUtil.expand(area, LibConfiguration.COLUMN_FITTING_PADDING);

        // The smaller of the two ratios makes the padded image area fit both dimensions of the
        // surface.
        float scale = Math.min(
            (float)pdfView.getRenderedSurface().width / expandedArea.width()
          , (float)pdfView.getRenderedSurface().height / expandedArea.height());

        float currentScale = pdfView.getZoomService().setScale(page);

        // A target scale less than 0.1 above the zoom service's current scale is not worth
        // zooming, e.g. 1.55 against 1.5; outside ebook mode the zoom service recycles instead.
        if (scale - currentScale < 0.1f) {
          if (!rpdf.isEbookMode()) {
            pdfView.getZoomService().recycle();
          }
          return;
        }

        RenderedSurface surface = pdfView.getRenderedSurface();
        float left, top, right, bottom;

        // Centres the padded image area on the surface at the new scale.
        left = surface.width/2 - (expandedArea.centerX()*scale);
        right = left + pdf.getPageWidth(page, scale);
        top = surface.height/2 - (expandedArea.centerY()*scale);
        bottom = top + pdf.getPageHeight(page, scale);
        RectF pageRect = new RectF(left, top, right, bottom);

        pdfView.getZoomService().zoomTo(scale, pageRect);
      }
    }.start();
  }

  /**
   * Returns the live list reference; the monitor only orders the read against writers.
   */
  List<QuadrangleSelection> getSelections() {
    synchronized(this) {
      return selections;
    }
  }

  CaretPosition getStartCaretPosition() {
    synchronized(this) {
      return selectionStart;
    }
  }

  CaretPosition getEndCaretPosition() {
    synchronized(this) {
      return selectionEnd;
    }
  }

  /**
   * Same value as getStartCaretPosition.
   */
  CaretPosition getStartCaret() {
    synchronized(this) {
      return selectionStart;
    }
  }

  CaretPosition getEndCaret() {
    synchronized(this) {
      return selectionEnd;
    }
  }

  /**
   * Ignores a listener already registered.
   */
  void addListener2(TextSelectionListener listener) {
    if (!listeners.contains(listener))
      listeners.add(listener);
  }

  void removeListener2(TextSelectionListener listener) {
    listeners.remove(listener);
  }

  /**
   * No-op, and no notification, when nothing is selected; the deactivated callback fires outside
   * the monitor.
   */
  void clearSelection() {
    synchronized(this) {
      if (!hasSelection()) return;

      selections = null;
      selectionStart = null;
      selectionEnd = null;
    }

    for (TextSelectionListener listener : listeners)
      listener.onTextSelectionDeactivated(null);
  }

  /**
   * When the range has no highlight quads, the previous selection is kept and listeners are told
   * there is no selectable text.
   */
  void setSelection(CaretPosition start, CaretPosition end) {
    synchronized(this) {
      List<QuadrangleSelection> sel = pdf.getHighlightInRange(start, end);
      if (AssignChecker.isAssigned(sel)) {
        selections = sel;
        selectionStart = start;
        selectionEnd = end;
      } else {
        notifyNoSelectableText();
        return;
      }
    }

    notifySelectionActivated();
  }

  void notifyNoSelectableText() {
    for (TextSelectionListener listener : listeners)
      listener.onNoSelectableTextInPage(null);
  }

  void notifySelectionActivated() {
    for (TextSelectionListener listener : listeners)
      listener.onTextSelectionActivated(null);
  }

  void notifyLoadingStart() {
    for (TextSelectionListener listener : listeners)
      listener.onNeedLoadingStart();
  }

  void notifyLoadingEnd() {
    for (TextSelectionListener listener : listeners)
      listener.onNeedLoadingEnd();
  }

  /**
   * Sets the selection silently, notifying no listener; returns false and keeps the previous
   * selection when the document is not open, either caret cannot be found, or the range has no
   * highlight.
   */
  boolean selectRange(float x0, float y0, float x1, float y1) {
    synchronized(this) {

      if (!pdf.isOpened() || pdf.isClosedOrReadyForClose()) {
        return false;
      }

      CaretPosition start = pdf.findCaretPos(pdf.getPage(), pdf.getZoom(), x0, y0);
      CaretPosition end = pdf.findCaretPos(pdf.getPage(), pdf.getZoom(), x1, y1);
      if (start == null || end == null) {
        return false;
      }

      List<QuadrangleSelection> sel = pdf.getHighlightInRange(start, end);
      if (AssignChecker.isAssigned(sel)) {
        selections = sel;
        selectionStart = start;
        selectionEnd = end;
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * The caret under the point is widened to its word's start and end, so a tap selects a whole
   * word.
   */
  boolean selectTextAt(float px, float py) {
    synchronized(this) {

      if (!pdf.isOpened() || pdf.isClosedOrReadyForClose()) {
        return false;
      }

      CaretPosition position = pdf.findCaretPos(pdf.getPage(), pdf.getZoom(), px, py);

      if (position == null) {
        return false;
      }

      CaretPosition start = position.startInWord();
      CaretPosition end = position.endInWord();

      List<QuadrangleSelection> sel = pdf.getHighlightInRange(start, end);

      if (AssignChecker.isAssigned(sel)) {
        selections = sel;
        selectionStart = start;
        selectionEnd = end;
      } else {
        notifyNoSelectableText();
        return false;
      }
    }

    notifySelectionActivated();
    return true;
  }

  /**
   * Expects an existing selection, since selectionStart and selectionEnd are read. The touch
   * arrives at the drawn handle, which getStartCursorPoint pushes half a cursor size beyond corner
   * (6,7) of the first quad; the same offset is subtracted to map it back onto text.
   */
  void moveStartCursor(float x, float y) {
    synchronized(this) {

      if (!pdf.isOpened() || pdf.isClosedOrReadyForClose()) {
        return;
      }

      if (AssignChecker.isAssigned(selections)) {
        QuadrangleSelection qs = selections.get(0);

        int[] points = pdf.devPts(qs.getPage(), pdf.getZoom(), qs.getPgPts());

        x -= LibConfiguration.SIZE_PX_CURSOR/2 * DrawUtil.normalize(points[6] - points[0]);
        y -= LibConfiguration.SIZE_PX_CURSOR/2 * DrawUtil.normalize(points[7] - points[1]);
      }

      CaretPosition position = pdf.findCaretPos(pdf.getPage(), pdf.getZoom(), x, y);

      if (position == null) {
        return;
      }

      List<QuadrangleSelection> qlist = pdf.getHighlightInRange(position, selectionEnd);

      // A move is rejected when the new caret is word 0 char 0 while the current start is not in
      // word 0, or when the new range has no highlight; then the selection is unchanged.
      if (AssignChecker.isAssigned(qlist)
          && !((selectionStart.wordIndex != 0 && position.wordIndex == 0 && position.charIndex == 0))
          ) {

        selections = qlist;
        selectionStart = position;
      }
    }
  }

  /**
   * End-handle twin of moveStartCursor, using the last quad and the direction from corner (4,5) to
   * corner (2,3).
   */
  void moveEndCursor(float x, float y) {
    synchronized(this) {

      if (!pdf.isOpened() || pdf.isClosedOrReadyForClose()) {
        return;
      }

      if (AssignChecker.isAssigned(selections)) {
        QuadrangleSelection qs = selections.get(selections.size() - 1);

        int[] points = pdf.devPts(qs.getPage(), pdf.getZoom(), qs.getPgPts());

        x -= LibConfiguration.SIZE_PX_CURSOR / 2 * DrawUtil.normalize(points[2] - points[4]);
        y -= LibConfiguration.SIZE_PX_CURSOR / 2 * DrawUtil.normalize(points[3] - points[5]);
      }

      CaretPosition position = pdf.findCaretPos(pdf.getPage(), pdf.getZoom(), x, y);

      if (position == null) {
        return;
      }

      List<QuadrangleSelection> qlist = pdf.getHighlightInRange(selectionStart, position);

      if (AssignChecker.isAssigned(qlist)
          && !((selectionEnd.wordIndex != 0 && position.wordIndex == 0 && position.charIndex == 0))
          ) {

        selections = qlist;
        selectionEnd = position;
      }
    }
  }

  boolean hasSelection() {
    synchronized(this) {
      return selections != null;
    }
  }

  /**
   * Unites all quads at zoom 1 into one rectangle, takes the page from the first quad, and
   * converts the rectangle back into page points for the returned RectangleSelection.
   */
  RectangleSelection getSelectionBounds() {
    synchronized(this) {
      if (selections == null) {
        return null;
      }

      int page = 0;
      RectF area = null;

      for (QuadrangleSelection qs : selections) {
        if (area == null) {
          area = qs.area(1f);
          page = qs.getPage();
        } else {
          area.union(qs.area(1f));
        }
      }

      double[] pgPts = pdf.pgPts(pdf.getPage(), 1f
          , new int[] {
              (int)area.left, (int)area.top, (int)area.right, (int)area.bottom
          });

      return new RectangleSelection(pdf, page, pgPts);
    }
  }

  /**
   * Text is read from the shown page between the stored carets; null when either caret is missing.
   */
  String getSelectedText() {
    synchronized(this) {
      if (selectionStart == null || selectionEnd == null) {
        return null;
      }

      return pdf.getTextInRange(pdf.getPage(), selectionStart, selectionEnd);
    }
  }

  /**
   * The handle sits at corner (6,7) of the first quad, moved half a cursor size along the
   * normalized difference from corner (0,1); errors are logged and give null.
   */
  PointF getStartCursorPoint(float zoom) {
    synchronized(this) {
      try {
        if (selections == null) {
          return null;
        }

        QuadrangleSelection qs = selections.get(0);

        int[] points = pdf.devPts(qs.getPage(), zoom, qs.getPgPts());

        return new PointF(
              (float)(points[6] + LibConfiguration.SIZE_PX_CURSOR / 2 * DrawUtil.normalize(points[6] - points[0]))
            , (float)(points[7] + LibConfiguration.SIZE_PX_CURSOR / 2 * DrawUtil.normalize(points[7] - points[1])));
      } catch (Exception e) {
        LogUtil.e(e);
        return null;
      }
    }
  }

  /**
   * The end handle sits at corner (2,3) of the last quad, moved half a cursor size along the
   * normalized difference from corner (4,5).
   */
  PointF getEndCursorPoint(float zoom) {
    synchronized(this) {
      try {
        if (selections == null) {
          return null;
        }

        QuadrangleSelection qs = selections.get(selections.size() - 1);

        int[] points = pdf.devPts(qs.getPage(), zoom, qs.getPgPts());

        return new PointF(
              (float)(points[2] + LibConfiguration.SIZE_PX_CURSOR / 2 * DrawUtil.normalize(points[2] - points[4]))
            , (float)(points[3] + LibConfiguration.SIZE_PX_CURSOR / 2 * DrawUtil.normalize(points[3] - points[5])));
      } catch (Exception e) {
        LogUtil.e(e);
        return null;
      }
    }
  }

  /**
   * Read without `lock`, so it may lag a background column update in progress.
   */
  int getColumnIndex() {
    return this.columnIndex;
  }



}

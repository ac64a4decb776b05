/*
 * Draws every frame of the PDF view onto a canvas that the inner view supplies. A daemon timer
 * started by initStart ticks every 16 ms. On each tick, renderCurrentFrame decides whether
 * anything changed and, if so, queues a job that calls renderFrame. renderFrame paints the
 * background, the page's basic bitmap and tiles (stretched into the zoom service's bounds during a
 * pinch zoom), neighbouring pages, then the per-page overlay stack, ebook decorations, curl
 * effect, magnifier and shade. Previous-frame page, zoom, origin and completeness are kept in
 * fields so unchanged ticks are skipped and RenderEvents can report changes. A screenshot taken
 * before a zoom ends lives in static fields until new tiles are complete.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;
import udk.android.reader.pdf.BookmarkService;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PresenterService;
import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.pdf.annotation.AnimationObject;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.LineAnnotation;
import udk.android.reader.pdf.annotation.LinkAnnotation;
import udk.android.reader.pdf.annotation.MeasureAnnotation;
import udk.android.reader.pdf.annotation.PolygonAnnotation;
import udk.android.reader.pdf.annotation.StickerAnnotation;
import udk.android.reader.pdf.annotation.WidgetAnnotation;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.reader.res.DrawingResourceService;
import udk.android.reader.view.pdf.pagecurl.PageCurlingEvent;
import udk.android.reader.view.pdf.pagecurl.PageCurlingService;
import udk.android.reader.view.pdf.scrap.DrawingScrap;
import udk.android.reader.view.pdf.scrap.Scrap;
import udk.android.reader.view.pdf.scrap.ScrapService;
import udk.android.util.AssignChecker;
import udk.android.util.DeviceUtil;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;
import udk.android.util.Workable;

/**
 * Renderer
 * <p>
 * Frame renderer.
 */
public class Renderer implements ZoomListener {

    /**
     * Page drawn at the target zoom, built by onBeforeZoomEnd. It is static, so every Renderer
     * instance shares it, and it lasts until recycleZoomScreenshot or dispose releases it.
     */
    private static Bitmap zoomScreenshot;
    /**
     * Top-left of the zoom end bounds when the screenshot was taken; drawRenderData subtracts it
     * from the current page origin to place the screenshot.
     */
    private static PointF zoomScreenshotOrigin;
    /**
     * Page the screenshot belongs to; a screenshot for any other page is recycled instead of
     * drawn.
     */
    private static int zoomScreenshotPage;
    /**
     * inner view.
     */
    private PDFViewInner viewInner;
    /**
     * view.
     */
    private PDFView view;
    /**
     * animation stack.
     */
    private List<AnimationObject> animationObjects;
    /**
     * renderer data.
     */
    private int lastPageRendered;
    /**
     * Amount subtracted from the zoom by the render timer after repeated quick errors. Its sign
     * flips after each use, so nudges alternate: a zoom of 1.0 is re-requested at 0.999, and the
     * next nudge adds 0.001 back.
     */
    private float zoomAdjustStep = 0.001F;
    /**
     * Together with lastPageRendered, the page, zoom and origin seen by the previous
     * drawRenderData call; a call for the same page and zoom measures how far the origin moved
     * from these.
     */
    private float lastZoomRendered;
    private float lastRenderX;
    private float lastRenderY;
    /**
     * previous rendered page information.
     */
    private int prevRenderedPage;
    /**
     * Together with prevRenderedPage, the page, zoom and origin of the last frame drawn by
     * renderFrame; renderCurrentFrame skips a tick when nothing differs from them, and RenderEvent
     * derives pageChanged and zoomChanged from them.
     */
    private float prevZoom;
    private float prevX;
    private float prevY;
    /**
     * True when the last frame came from a complete tile set. It is false after a tick found the
     * view not renderable, or after clearPrevRenderPage, so the next tick cannot take the
     * unchanged-frame skip.
     */
    private boolean lastRenderComplete;
    /**
     * rendering timing handling objects.
     */
    private Timer renderTimer;
    /**
     * renderer paints.
     */
    private Paint pageBackgroundPaint;
    /**
     * All paints are created in initStart and are null until it has run.
     */
    private Paint magnifierShadowPaint;
    private Paint textSelectionPaint;
    private Paint cursorPaint;
    private Paint searchPaint;
    private Paint selectedBoundsPaint;
    private Paint dashedBoundsPaint;
    private Paint imageSelectionPaint;
    private Paint whitePaint;
    private Paint voiceReadingPaint;
    private Paint bitmapPaint;
    /**
     * Loaded lazily from the view's bookmark image factory the first time a bookmarked page is
     * drawn, and recycled as soon as an overlay is drawn for a page that is not bookmarked.
     */
    private Bitmap bookmarkBitmap;
    /**
     * Set when drawRenderData reported a loading start, so onNeedLoadingEnd is sent once per
     * loading period rather than on every frame.
     */
    private boolean loadingNotified;
    /**
     * Number of consecutive render-timer errors that each came within 200 ms of the previous one;
     * lastRenderErrorTime holds the time of the last error.
     */
    private int renderErrorCount;
    private long lastRenderErrorTime;
    private TextSelectionService textSelectionService;
    private ImageSelectionService imageSelectionService;
    private PageCurlingService pageCurlingService;
    private InteractionState interactionState;
    private AnimationService animationService;
    private ZoomService zoomService;
    /**
     * Null unless text-to-speech is configured; renderSinglePageOverlayStack checks for null
     * before using it.
     */
    private PDFReadingService readingService;
    private PageHighlightService pageHighlightService;
    /**
     * Null unless scraps are configured; every use below is guarded by the same configuration
     * flag.
     */
    private ScrapService scrapService;
    private TextSearchService textSearchService;
    private BookmarkService bookmarkService;
    private PDF pdf;
    private RenderedPDF renderedPDF;
    private RenderedSurface renderedSurface;
    private AnnotationService annotationService;
    private DrawingResourceService drawingResourceService;

    /**
     * constructor.
     */
    public Renderer(PDFViewInner viewInner) {
        // Each collaborator is fetched once here and held for the renderer's lifetime, so a
        // service the view replaces later is not seen by this renderer.
        this.viewInner = viewInner;
        this.view = viewInner.getOutter();

        this.animationObjects = new ArrayList<AnimationObject>();

        this.textSelectionService = viewInner.getOutter().getTextSelectionService();
        this.imageSelectionService = viewInner.getOutter().getImageSelectionService();
        this.pageCurlingService = viewInner.getOutter().getPageFoldingService();
        this.interactionState = viewInner.getOutter().getInteractionState();
        this.animationService = viewInner.getOutter().getAnimationService();
        this.zoomService = viewInner.getOutter().getZoomService();
        if (LibConfiguration.USE_TTS) {
            this.readingService = viewInner.getOutter().getReadingService();
        }
        this.pageHighlightService = viewInner.getOutter().getPageHighlightService();
        if (LibConfiguration.USE_SCRAP) {
            this.scrapService = viewInner.getOutter().getScrapService();
        }

        this.pdf = viewInner.getOutter().getPDF();
        this.renderedPDF = viewInner.getOutter().getRenderedPDF();
        this.renderedSurface = (viewInner.getOutter()).getRenderedSurface();
        this.textSearchService = pdf.getTextSearchService();
        this.bookmarkService = pdf.getBookmarkService();
        this.annotationService = pdf.getAnnotationService();

        drawingResourceService = DrawingResourceService.getInstance();
    }

    /**
     * draw cursor on canvas.
     *
     * @param x      x of cursor center
     * @param y      y of cursor center
     * @param canvas canvas
     */
    private void drawCursor(float x, float y, Canvas canvas) {
        // A handle is a filled disc of half the cursor size in the selection colour, with a white
        // disc of a quarter size on top; for a cursor size of 40 the radii are 20 and 10.
        canvas.drawCircle(x, y, LibConfiguration.SIZE_PX_CURSOR / 2, this.imageSelectionPaint);
        canvas.drawCircle(x, y, LibConfiguration.SIZE_PX_CURSOR / 4, this.cursorPaint);
    }

    /**
     * Draws the selected annotation's frame and edit handles, only when the selection is on the
     * given page. Coordinates are page-relative, so callers translate the canvas to the page
     * origin first. The frame is padded by 3 px and is left out when selection highlighting is off
     * and for line and sticker annotations. Locked annotations get no handles.
     */
    private void drawAnnotationSelection(Canvas g, float page, float zoom) {
        if (annotationService.isSelected()) {
            Annotation sel = annotationService.getSelected();
            if (sel.getPage() == page) {
                RectF area = DrawUtil.expand(sel.area(zoom), 3f);
                boolean drawActandRect = true;
                if (LibConfiguration.ANNOTATION_SELECTION_HIGHLIGHT) {
                    if (sel instanceof LineAnnotation || sel instanceof StickerAnnotation) {
                        drawActandRect = false;
                    }
                } else {
                    drawActandRect = false;
                }

                if (drawActandRect) {
                    g.drawRect(area, LibConfiguration.ANNOTATION_SELECTION_HIGHLIGHT_DASH ? this.dashedBoundsPaint : this.selectedBoundsPaint);
                }

                if (!sel.isLocked()) {
                    if (sel.isPositionAdjustable() || sel.isScaleAdjustable()) {
                        // Line and measure annotations are edited by their two end points, so they
                        // get one handle at each head; every other type gets the box handles below
                        // instead.
                        PointF start, end;
                        if (sel instanceof LineAnnotation) {
                            LineAnnotation lan = (LineAnnotation) sel;
                            start = lan.getStartHead(zoom);
                            end = lan.getEndHead(zoom);
                        } else if (sel instanceof MeasureAnnotation) {
                            MeasureAnnotation lan = (MeasureAnnotation) sel;
                            start = lan.getStartHead(zoom);
                            end = lan.getEndHead(zoom);
                        } else {
                            sel.isPositionAdjustable();
                            boolean useScale = sel.isScaleAdjustable();

                            // Left/centre/right and top/centre/bottom of the padded area; the loop
                            // pairs them into a 3x3 grid without its middle cell, giving up to
                            // eight handles, and none when scaling is not allowed.
                            float[] xs = {area.left, area.centerX(), area.right};
                            float[] ys = {area.top, area.centerY(), area.bottom};

                            // handles on the corners and edge centers of the selection
                            for (int y = 0; y < 3; y++) {
                                for (int x = 0; x < 3; x++) {
                                    if (x == 1 && y == 1) continue;

                                    if (useScale) {
                                        drawCursor(xs[x], ys[y], g);
                                    }
                                }
                            }

                            // Polygons may also get a rotation handle when rotation editing is
                            // configured; a null point means no such handle is drawn.
                            if (LibConfiguration.USE_ANNOTATION_ROTATION_EDIT_POLYGON) {
                                if (sel instanceof PolygonAnnotation) {
                                    PolygonAnnotation panot = (PolygonAnnotation) sel;
                                    PointF rpt = panot.getRoationCursorPoint(zoom);
                                    if (rpt != null) {
                                        drawCursor(rpt.x, rpt.y, g);
                                    }
                                }
                            }

                            // Returning here leaves start and end unset on this branch, so
                            // drawCursors is reached only by line and measure annotations.
                            return;
                        }

                        drawCursors(start, end, g);
                    }
                }
            }
        }
    }

    /**
     * Draws the neighbouring pages that the rendered PDF reports inside renderedRect around
     * mainPage. Ebook mode returns at once. Each page gets a background fill first, then its
     * content and overlays, then the alpha shade.
     */
    private void drawOtherPages(Canvas canvas, int mainPage, float zoom, RectF renderedRect) {
        if (renderedPDF.isEbookMode()) return;

        List<RenderedAnotherPage> shownPages = renderedPDF.getShownPages(mainPage, zoom, renderedRect, false);
        for (RenderedAnotherPage anotherPage : shownPages) {
            int page = anotherPage.getPageNo();
            RectF bounds = anotherPage.getPageBounds();

            canvas.drawRect(bounds, pageBackgroundPaint);

            boolean draw = true;
            // Pages the PDF reports as near, and every page when isInnerOfBasicZoom is false, are
            // drawn at their own zoom with overlays. Other pages get only a cached bitmap
            // stretched into their bounds.
            if (pdf.isNearPage(page) || !renderedPDF.isInnerOfBasicZoom()) {
                // pz is the zoom at which this page is shown: its bounds width divided by
                // getPageWidth100, e.g. 1200 / 600 = 2.
                float pz = bounds.width() / pdf.getPageWidth100();

                //seamless rendering requirement = [no reflow], [seamless mode]
                boolean seamlessOtherPageRendering = pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_SEAMLESS() && LibConfiguration.OTHERPAGE_TILEWORK;
                // Seamless mode draws tiles: fresh tiles for the page when not zooming, or only
                // existing tiles during a pinch zoom. The tile set's own width and height give the
                // rect that drawRenderDataScaled stretches into bounds. When rd is null that rect
                // is null too, and drawRenderDataScaled returns before reading it.
                if (seamlessOtherPageRendering) {
                    RenderDataSet rd;
                    if (!zoomService.isActivated()) {
                        rd = renderedPDF.getRenderedBitmapForOtherPage(page, pz, bounds.left, bounds.top);
                    } else {
                        rd = renderedPDF.lookupTilesIfExists(page);
                    }
                    draw = drawRenderDataScaled(canvas, rd, page, pz, rd == null ? null : new RectF(bounds.left, bounds.top, bounds.left + rd.width, bounds.top + rd.height), bounds);
                } else {
                    Bitmap b = renderedPDF.getBasicRenderedBitmapIfExists(page);
                    if (b != null && !b.isRecycled()) {
                        drawBitmapOrBackground(canvas, b, bounds);
                    } else {
                        draw = false;
                    }
                }

                // Overlays are skipped when no content was drawn for this page. In double-page
                // view, a page that is not the lead of its pair has its overlays shifted right by
                // half the bounds width.
                if (draw) {
                    float x = bounds.left;
                    if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                        if (!pdf.isLeadInDoublePageView(page)) {
                            x += bounds.width() / 2;
                        }
                    }
                    renderSinglePageOverlayStack(canvas, page, pz, x, bounds.top);
                }

            } else {
                // Other pages prefer the full basic bitmap and fall back to the low-quality one;
                // with neither, drawBitmapOrBackground fills the page background.
                Bitmap b = renderedPDF.getBasicRenderedBitmapIfExists(page);
                if (b == null || b.isRecycled()) {
                    draw = false;
                }

                if (!draw) {
                    b = renderedPDF.getLowQualityBasicRenderedBitmapIfExists(page);
                }

                drawBitmapOrBackground(canvas, b, bounds);
            }

            drawPageShade(canvas, bounds);
        }
    }

    /**
     * Stretches the whole bitmap into bounds. It fills bounds with the page background instead
     * when the bitmap is null or recycled, the bounds are empty, or drawing is disabled. Drawing
     * is enabled when basic background rendering is configured, or when isInnerOfBasicZoom holds
     * and no pinch zoom is active, because && binds before ||.
     */
    private void drawBitmapOrBackground(Canvas canvas, Bitmap b, RectF bounds) {
        if (canvas == null) return;

        boolean draw = LibConfiguration.USE_BASIC_BACKGROUND_RENDERING || renderedPDF.isInnerOfBasicZoom() && !zoomService.isActivated();

        if(draw && b != null && !b.isRecycled() && !bounds.isEmpty()) {

            // Synchronizes on the bitmap, as the tile drawing in drawRenderData does, so draws of
            // one bitmap are serialized with any other code that locks it.
            synchronized (b) {
                canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), bounds, bitmapPaint);
            }
        } else {
            canvas.drawRect(bounds, pageBackgroundPaint);
        }
    }

    /**
     * Dims a page by painting the configured render colour clipped to bounds, with alpha 255 minus
     * the view's page alpha. A page alpha of 200 paints the colour at alpha 55; 255 or more draws
     * nothing.
     */
    private void drawPageShade(Canvas canvas, RectF bounds) {
        int alpha = view.getPageAlpha();
        if(alpha < 255) {
            canvas.save();
            canvas.clipRect(bounds);
            canvas.drawARGB(255 - alpha,
                LibConfiguration.RENDER_DEFINITION_R,
                LibConfiguration.RENDER_DEFINITION_G,
                LibConfiguration.RENDER_DEFINITION_B);
            canvas.restore();
        }
    }

    /**
     * draw cursors (start, end) on canvas.
     *
     * @param start  start point
     * @param end    end point
     * @param canvas canvas
     */
    private void drawCursors(PointF start, PointF end, Canvas canvas) {
        this.drawCursor(start.x, start.y, canvas);
        this.drawCursor(end.x, end.y, canvas);
    }

    /**
     * Draws the top-layer annotations of one page with the canvas moved to (x, y); the result is
     * always true.
     */
    private boolean drawPageTranslated(Canvas canvas, int page, float zoom, float x, float y) {
        canvas.save();
        canvas.translate(x, y);
        drawAnnotationsOnPage(canvas, page, zoom);
        canvas.restore();

        return true;
    }

    /**
     * Moves the canvas to the page origin and draws the edu stickers for one knowledge-tap state;
     * returns false if any sticker image was still missing.
     */
    private boolean drawPageTranslatedEdu(Canvas canvas, int page, float zoom, float x, float y, boolean knowledgetapState) {
        canvas.save();
        canvas.translate(x, y);

        boolean b = drawStickerAnnotations(canvas, page, zoom, knowledgetapState);
        canvas.restore();
        return b;
    }

    /**
     * Draws visible, non-transparent sticker annotations that a drag-and-drop quiz animation does
     * not hide and whose knowledge-tap flag equals knowledgetapState. A missing image is counted
     * for every such sticker, even one skipped for its state, so the result stays false until all
     * images exist. Non-edu documents return true at once. An exception from one annotation is
     * logged and the loop continues.
     */
    private boolean drawStickerAnnotations(Canvas g, int page, float zoom, boolean knowledgetapState) {
        if (!pdf.isEdupdf()) return true;

        List<Annotation> annots = annotationService.getAnnotationsFromCached(page);
        boolean hasNullImageAnnot = false;
        if (AssignChecker.isAssigned(annots)) {
            for (int i = 0, size = annots.size(); i < size; i++) {
                try {
                    Annotation annot = annots.get(i);

                    if (annot instanceof StickerAnnotation) {
                        if (annot.isVisible() && annot.getAlpha() > 0) {
                            StickerAnnotation stickerAnnot = (StickerAnnotation) annot;
                            if (!stickerAnnot.isQuizDragndropAnimationStateHidden()) {
                                Bitmap img = this.renderedPDF.getRenderedAnnotationBitmap(stickerAnnot);
                                if (stickerAnnot.isQuizToggleLayerKnowledgeTap() == knowledgetapState) {
                                    stickerAnnot.draw(g, zoom, img);
                                }

                                if (img == null) hasNullImageAnnot = true;
                            }
                        }
                    }

                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }

        return !hasNullImageAnnot;
    }

    /**
     * Works only with debug drawing configured. It outlines the annotation area in green and
     * writes its type or field title, reference number and quiz toggle-layer flags 20 px below the
     * area.
     */
    private void drawAnnotationDebug(Canvas g, Annotation annot, float zoom) {
        // -*- draw debug annotation owner mark
        boolean debugDraw = LibConfiguration.DEBUGDRAW;

        if (debugDraw) {
            RectF area = annot.area(zoom);
            if (area != null) {
                g.drawRect(area, drawingResourceService.getPaintForDebugGreen());
            }

            String annotextra = "";
            if (annot instanceof WidgetAnnotation) {
                annotextra = ((WidgetAnnotation) annot).getField().getTitle() + "[" + annot.getRefNo() + "]";
            } else {
                annotextra = annot.getTypeName() + " ref" + annot.getRefNo();
            }

            String extra = "";
            if (pdf.isEdupdf() && annot.isQuizToggleLayer()) {
                extra += " [" + "togglelayer shown: " + Boolean.toString(annot.isQuizToggleLayerOnState()) + ", " + Boolean.toString(annot.isQuizToggleLayerInitialHidden()) + ", " + Boolean.toString(annot.isQuizToggleLayerInitialOpen()) + "]";
            } else if (annot.isQuizToggleLayerZoomBox()) {
                extra += " Zbox";
            }

            if (area != null) {
                g.drawText(annotextra + extra, area.left, area.bottom + 20, drawingResourceService.getPaintForDebug());
            }
        }
    }

    /**
     * draw top layer annotations.
     *
     * @param page page number
     * @param g    graphics
     */
    private boolean drawAnnotationsOnPage(Canvas g, int page, float zoom) {
        // Draws only annotations that are visible, not off-screen markup, not delegated and marked
        // for the top layer. The loop in renderSinglePageOverlayStack draws the others. The
        // selection frame is drawn last, above these annotations.
        List<Annotation> annots = annotationService.getAnnotationsFromCached(page);
        if (AssignChecker.isAssigned(annots)) {
            for (int i = 0, size = annots.size(); i < size; i++) {
                try {
                    Annotation annot = annots.get(i);

                    drawAnnotationDebug(g, annot, zoom);

                    if (annot.isVisible() && !annotationService.isOffscreenMarkupAnnotation(annot)) {
                        if (!annot.isDelegatedDraw()) {
                            if (annot.isUseTopLayer()) {
                                annot.draw(g, zoom);
                            }
                        }
                    }

                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
        drawAnnotationSelection(g, page, zoom);

        return true;
    }

    /**
     * render RenderData.
     *
     * @param canvas       canvas
     * @param bitmapToDraw bitmap to draw
     */
    private boolean drawRenderData(Canvas canvas, RenderDataSet bitmapToDraw, int page, float zoom, float fullBitmapZoom, List<String> debuglines) {
        // Draws the current page: the basic bitmap, or the low-quality fallback, or background
        // across the page bounds, then the zoom screenshot, then the tiles. It returns false when
        // the frame must wait for content. A false result tells the view to show loading, and the
        // first later success ends it.
        boolean renewed = true;
        // Throttle: for the same page and zoom, once the viewport has moved more than a quarter of
        // the page width or height since the last call, another render is requested. The polling
        // term below 1 disables this check.
        if (page == lastPageRendered && zoom == lastZoomRendered) {
            long pt = LibConfiguration.ANNOTATION_APPEARENCE_UPDATE_REQ_POOLING_TERM;
            if (pt < 1) {
            } else {
                // With a page 1000 px wide, a horizontal move of 300 px exceeds 250 and sets
                // renewed to false.
                float dx = Math.abs(renderedPDF.getX() - lastRenderX);
                float dy = Math.abs(renderedPDF.getY() - lastRenderY);
                boolean out = ((dx > renderedPDF.width() / 4) || (dy > renderedPDF.height() / 4));
                if (out) {
                    renewed = false;
                }
            }
        }

        // The last position is updated on every call, so the next small move is measured
        // from here.
        lastPageRendered = page;
        lastZoomRendered = zoom;
        lastRenderX = renderedPDF.getX();
        lastRenderY = renderedPDF.getY();

        if (!renewed) {
            this.renderedPDF.requestRendering();
        }

        //draw basic
        Bitmap fullBitmapToDraw = renderedPDF.getBasicRenderedBitmapIfExists(page);
        boolean hasBasic = (fullBitmapToDraw != null) && !fullBitmapToDraw.isRecycled();
        if (!hasBasic) {
            fullBitmapToDraw = renderedPDF.getLowQualityBasicRenderedBitmapIfExists(page);
            hasBasic = (fullBitmapToDraw != null) && !fullBitmapToDraw.isRecycled();
        }
        drawBitmapOrBackground(canvas, fullBitmapToDraw, renderedPDF.getBounds());

        // When a tile set exists, delayed is recomputed below, and only a frame with no tiles and
        // no bitmap at all counts as delayed.
        boolean delayed = !hasBasic;
        if (hasBasic || bitmapToDraw != null) {
            if (bitmapToDraw != null) {

                //draw snapshot-upscale
                if (zoom > fullBitmapZoom && zoomScreenshot != null && !zoomScreenshot.isRecycled()) {
                    // The screenshot is used only while the zoom is above the basic zoom. It is
                    // dropped once the tiles report complete or the page differs. Otherwise it is
                    // drawn at the current page origin minus the origin it was taken at.
                    if (bitmapToDraw.complete || page != zoomScreenshotPage) {
                        recycleZoomScreenshot();
                    } else {
                        if (zoomScreenshot != null && !zoomScreenshot.isRecycled()) {
                            canvas.drawBitmap(zoomScreenshot, renderedPDF.getX() - zoomScreenshotOrigin.x, renderedPDF.getY() - zoomScreenshotOrigin.y, bitmapPaint);
                        }
                    }
                }

                //draw tiles
                int count = bitmapToDraw.getPartCount();
                // Tiles are drawn only for the PDF's current page; for any other page a new render
                // is requested and no tiles are drawn in this frame.
                if (page != pdf.getPage()) {
                    LogUtil.d("## INVALID RENDER !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    this.renderedPDF.requestRendering();
                } else {
                    for (int i = 0, size = count; i < size; i++) {
                        RenderData rd = bitmapToDraw.getPart(i);
                        boolean draw = true;

                        // Tiles of other pages are dropped, except those of the page just before
                        // or after in double-page view, which belongs to the same spread.
                        if (rd.page != page) {
                            if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                                if (rd.page != page - 1 && rd.page != page + 1) {
                                    draw = false;
                                }
                            } else {
                                draw = false;
                            }
                        }
                        if (draw) {
                            // Tiles at the current zoom are drawn unscaled at their offset from
                            // the page origin; a recycled tile makes the whole page area fill with
                            // background instead.
                            if (rd.zoom == zoom) {
                                Bitmap rtd = rd.bitmap;
                                if (!rtd.isRecycled()) {
                                    synchronized (rtd) {
                                        canvas.drawBitmap(rtd, this.renderedPDF.getX() + rd.x, this.renderedPDF.getY() + rd.y, this.bitmapPaint);
                                    }
                                } else {
                                    canvas.drawRect(renderedPDF.getBounds(), pageBackgroundPaint);
                                }

                                if (LibConfiguration.DEBUGDRAW) {
                                    canvas.drawRect(renderedPDF.getBounds(), drawingResourceService.getPaintForDebugGreen());
                                }
                            } else {
                                // Tiles from another zoom are stretched by zoom / rd.zoom; at zoom
                                // 2, a tile made at zoom 1 with x = 100 and width 200 covers 200
                                // to 600 from the page origin.
                                float scale = zoom / rd.zoom;
                                RectF rect = new RectF(this.renderedPDF.getX() + rd.x * scale, this.renderedPDF.getY() + rd.y * scale, this.renderedPDF.getX() + (rd.x + rd.bitmap.getWidth()) * scale, this.renderedPDF.getY() + (rd.y + rd.bitmap.getHeight()) * scale);
                                drawBitmapOrBackground(canvas, rd.bitmap, rect);

                                if (LibConfiguration.DEBUGDRAW) {
                                    canvas.drawRect(rect, drawingResourceService.getPaintForDebugGreen());
                                }
                            }
                        }
                    }
                }

                delayed = count == 0 && fullBitmapToDraw == null;
            }

        }

        //draw page bounding box for ebook
        if(LibConfiguration.RENDER_PAGEBOX) {
            if(renderedPDF.isEbookMode()) {
                canvas.drawRect(renderedPDF.getPageBox(page), pageCurlingService.getPaintForBorder());
            }
        }

        // The debug line shows the tile set id and its part count, or zeros when there is no set.
        if(debuglines != null){
            debuglines.add(String.format("RenderData : %d %d", bitmapToDraw == null ? 0 :bitmapToDraw.id, bitmapToDraw == null ? 0 : bitmapToDraw.getPartCount()));
        }

        // Loading start is sent on every delayed frame; loading end is sent once, guarded by
        // loadingNotified.
        if (delayed) {
            this.loadingNotified = true;
            this.view.onNeedLoadingStart();
        } else {
            if (this.loadingNotified) {
                this.loadingNotified = false;
                this.view.onNeedLoadingEnd();
            }
        }

        return !delayed;
    }

    /**
     * Draws a page and its tiles stretched from fullBitmapBounds, the page's size when rendered,
     * into bounds, its current on-screen rect. It serves the pinch zoom, seamless neighbour pages
     * and the zoom screenshot. Unlike drawRenderData, it drops tiles made at another zoom, except
     * those of the neighbouring page in double-page view.
     */
    private boolean drawRenderDataScaled(Canvas canvas, RenderDataSet bitmapToDraw, int page, float zoom, RectF fullBitmapBounds, RectF bounds) {
        Bitmap fullBitmapToDraw = renderedPDF.getBasicRenderedBitmapIfExists(page);
        boolean hasBasic = (fullBitmapToDraw != null) && !fullBitmapToDraw.isRecycled();
        if (!hasBasic) {
            fullBitmapToDraw = renderedPDF.getLowQualityBasicRenderedBitmapIfExists(page);
            hasBasic = (fullBitmapToDraw != null) && !fullBitmapToDraw.isRecycled();
        }
        drawBitmapOrBackground(canvas, fullBitmapToDraw, bounds);

        boolean delayed = !hasBasic;
        // Without tiles the result only tells whether a basic bitmap existed; with tiles it is
        // true whenever the set has at least one part, whatever was drawn.
        if (bitmapToDraw == null) {
            return !delayed;
        }

        // Scale from render size to shown size: bounds 1500 wide over a 1000-wide full rect gives
        // 1.5, so a tile at x = 256 with width 256 lands 384 to 768 from bounds.left.
        float bscalex = bounds.width() / fullBitmapBounds.width();
        float bscaley = bounds.height() / fullBitmapBounds.height();

        int count = bitmapToDraw.getPartCount();
        for (int i = 0, size = count; i < size; i++) {
            RenderData rd = bitmapToDraw.getPart(i);
            boolean draw = true;

            if (rd.zoom != zoom || rd.page != page) {
                if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                    if (rd.page != page - 1 && rd.page != page + 1) {
                        draw = false;
                    }
                } else {
                    draw = false;
                }
            }
            if (draw) {
                float x = (float) rd.x;
                float y = (float) rd.y;

                float adjx = x;
                float adjy = y;

                float left = bounds.left;
                float top = bounds.top + adjy * bscaley;
                float right = left + (adjx + rd.bitmap.getWidth()) * bscalex;
                float bottom = bounds.top + (adjy + rd.bitmap.getHeight()) * bscaley;

                RectF rect = new RectF(left + adjx * bscalex, top, right, bottom);

                drawBitmapOrBackground(canvas, rd.bitmap, rect);
            }
        }

        return count > 0;
    }

    /**
     * Fills each selection's path at the given zoom; it returns false only for a null list, so an
     * empty list still counts as drawn.
     */
    private static boolean drawQuadrangles(List<QuadrangleSelection> sels, Canvas canvas, Paint p, float zoom) {
        if (sels == null) return false;

        for (QuadrangleSelection sel : sels) {
            canvas.drawPath(sel.getPath(zoom), p);
        }

        return true;
    }

    /**
     * Draws each selection on the given page as a band with rounded ends along its text line. It
     * derives points a, b and c from the device points, builds the band in a local frame, then
     * rotates it into place around a.
     */
    private boolean drawQuadrangleHighlights(List<QuadrangleSelection> sels, Canvas canvas, Paint p, int page, float zoom) {
        if (sels == null) return false;

        for (QuadrangleSelection sel : sels) {
            if (sel.getPage() == page) {
                double[] pgPts = sel.getPgPts();
                int[] devPts = pdf.devPts(sel.getPage(), zoom, pgPts);

                // a, b and c come from the device point pairs at indices 6-7, 4-5 and 0-1. When a
                // lies right of b, a and b swap and c comes from 2-3, so a is the left of the two.
                PointF a = new PointF(devPts[6], devPts[7]);
                PointF b = new PointF(devPts[4], devPts[5]);
                PointF c = new PointF(devPts[0], devPts[1]);
                if (a.x > b.x) {
                    a = new PointF(devPts[4], devPts[5]);
                    b = new PointF(devPts[6], devPts[7]);
                    c = new PointF(devPts[2], devPts[3]);
                }

                // theta is the angle from a to b, ml their distance, and ms the distance from a to
                // c, which sets the band height.
                double theta = Math.atan2(b.y - a.y, b.x - a.x);
                float ml = DrawUtil.distance(a, b);
                float ms = DrawUtil.distance(a, c);

                // band along the text line, inset by a twentieth of the line height
                float inset = ms / 10f / 2f;
                // With ms = 20 the inset is 1, the band runs from y 1 to 19 (height 18), and the
                // ovals at each end are 9 px wide, centred on the band's ends.
                RectF rectf = new RectF(0, inset + 0, ml, ms - inset);
                float indicatorSize = rectf.height() / 4;

                RectF leftc = new RectF(rectf.left - indicatorSize, rectf.top, rectf.left + indicatorSize, rectf.bottom);
                RectF rightc = new RectF(rectf.right - indicatorSize, rectf.top, rectf.right + indicatorSize, rectf.bottom);


                Path path = new Path();
                path.addRect(rectf, Path.Direction.CW);
                path.addOval(leftc, Path.Direction.CW);
                path.addOval(rightc, Path.Direction.CW);

                canvas.save();
                canvas.translate(a.x, a.y);
                canvas.rotate((float) DrawUtil.toDegree(theta));
                canvas.drawPath(path, p);
                canvas.restore();
            }
        }

        return true;
    }

    /**
     * Recycles and clears the shared screenshot; it does nothing when there is none.
     */
    private static void recycleZoomScreenshot() {
        if (zoomScreenshot != null) {
            zoomScreenshot.recycle();
            zoomScreenshot = null;
        }
    }

    /**
     * Walks the list backwards so removals do not shift entries not yet visited. An object is
     * unregistered when it is on neither the current page nor, in double-page view, the partner
     * page. It is also unregistered when its animate() call returns true. animate() runs only for
     * objects on those pages, because || short-circuits.
     */
    private void clearStaleAnimations() {
        try {
            int page = pdf.getPage();
            for (int i = this.animationObjects.size() - 1; i >= 0; i--) {
                AnimationObject obj = this.animationObjects.get(i);

                if ((obj.getPage() != pdf.getPage() && (!pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() || obj.getPage() != pdf.getOtherPageInDoublePageView(page))) || obj.animate()) {
                    unregisterAnimationObjects(obj);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * render current frame for renderer thread.
     */
    final void renderCurrentFrame() {
        // Runs on every timer tick. It returns early when the zoom or the basic zoom equals 0.01.
        int page = pdf.getPage();
        float zoom = pdf.getZoom();
        float fullBitmapZoom = this.renderedPDF.getBasicZoom(page);

        if(zoom == 0.01F) return;
        if(fullBitmapZoom == 0.01F) return;

        // With no pending render request, animation, pinch zoom, curl or animation object, the
        // tick is skipped if isInnerOfBasicZoom holds. It is also skipped if the last frame was
        // complete and page, zoom and origin are unchanged. Otherwise a pending request is
        // confirmed and a frame is drawn.
        if(!this.renderedPDF.needRendering()
                && !this.animationService.isActivated()
                && !this.zoomService.isActivated()
                && !this.pageCurlingService.isActivated()
                && this.animationObjects.isEmpty()) {
            boolean rdfull = renderedPDF.isInnerOfBasicZoom();
            if(rdfull) {
                return;
            }
            if(this.lastRenderComplete) {
                if(renderedPDF.getX() == prevX && renderedPDF.getY() == prevY) {
                    if(page == prevRenderedPage && zoom == prevZoom) {
                        return;
                    }
                }
            }
        } else {
            this.renderedPDF.confirmRenderingRequest();
        }

        this.clearStaleAnimations();

        // The tile set is wrapped in a StateObject so the anonymous Workable below can read it. It
        // stays null when the page bounds lie wholly outside the surface, and renderFrame then
        // draws only the basic layers.
        StateObject<RenderDataSet> rendereddata = new StateObject<RenderDataSet>(null);
        RectF tempBounds = null;
        // During a pinch zoom, the zoom service's last temporary bounds are used in place of the
        // page bounds when it has them.
        if (zoomService.isActivated()) {
            tempBounds = zoomService.lastTempBounds();
        }
        if(tempBounds == null){
            tempBounds = renderedPDF.getBounds();
        }
        RectF rendered = renderedSurface.getBounds();

        if (RectF.intersects(rendered, tempBounds)) {
            // While zooming, only tiles that already exist are looked up; otherwise the rendered
            // PDF is asked for the current page's tiles.
            rendereddata.value = zoomService.isActivated() ? renderedPDF.lookupTilesIfExists(pdf.getPage()) : renderedPDF.getRenderedBitmapForCurrentPage();
        }

        //page and link action handling
        if (LibConfiguration.USE_ANNOTATION_PAGE_ACTION_BY_OBJECT) {
            if (!zoomService.isActivated()) {
                this.pdf.getActionService().onViewChanged(pdf.getPage(), tempBounds, renderedSurface.getBounds(), pdf.getZoom());
            }
        }

        // The frame is drawn later, on the canvas the inner view hands to the Workable, and page,
        // zoom and basic zoom are read again at that moment. When the view cannot render,
        // lastRenderComplete is cleared so the next tick does not skip.
        if(this.view.isRenderable()) {
            final StateObject<RenderDataSet> renderDataState = rendereddata;
            this.viewInner.requestRender(new Workable() {
                @Override
                public void work(Object anything) {
                    Canvas canvas = (Canvas) anything;
                    renderFrame(canvas, renderDataState.value, true, pdf.getPage(), pdf.getZoom(), renderedPDF.getBasicZoom());

                    PDFViewRenderListener rl = view.getRenderListener();
                    if (rl != null) {
                        rl.onFrameRendered(canvas);
                    }
                }
            });
        } else {
            this.lastRenderComplete = false;
        }
    }

    /**
     * Draws one full frame. Mode 2, during a pinch zoom, scales the page into the zoom service's
     * bounds and draws content, neighbours, overlays and shade. Mode 1 runs animations, then draws
     * content, column frame, ebook decorations, curl effect, magnifier and shade. Afterwards the
     * previous-frame fields are updated and, if fireEvent is set, a RenderEvent is sent.
     */
    final void renderFrame(Canvas canvas, RenderDataSet singleRenderData, boolean fireEvent, int page, float zoom, float fullBitmapZoom) {
        RenderEvent event = new RenderEvent();
        List<String> debuglines = null;
        if (LibConfiguration.DEBUGDRAW) {
            debuglines = new ArrayList<String>();
            debuglines.add(String.format("render page : %d/%d, for zoom : %f, zoom activated : %b", page, pdf.getPageCount(), zoom, zoomService.isActivated()));
        }

        if (zoomService.isActivated()) {
            RectF fd = this.zoomService.getZoomingBounds();
            event.rendermode = 2;
            if (fd != null) {
                RectF ld = this.renderedPDF.getBounds();

                event.tempBounds = fd;

                // fz is how much the zooming rect is stretched relative to the rendered page, e.g.
                // 1500 / 1000 = 1.5; at zoom 2 the overlays are then drawn at zoom 3.
                float fz = fd.width() / ld.width();
                float zoomrelated = fz * zoom;
                event.zooming = zoomrelated;

                if (LibConfiguration.BACKGROUND_TRANSPARENT) {
                    canvas.drawRect(0, 0, this.renderedSurface.width, this.renderedSurface.height, drawingResourceService.getPaintForClear());

                } else {
                    canvas.drawARGB(255, pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_R(), pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_G(), pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_B());
                }
                viewInner.renderCustomBackground(canvas);

                // Overlays are added only when drawRenderDataScaled reports content; neighbouring
                // pages are drawn only in seamless continuous scroll.
                boolean complete = drawRenderDataScaled(canvas, singleRenderData, page, zoom, ld, fd);
                if (pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_SEAMLESS()) {
                    drawOtherPages(canvas, page, zoomrelated, fd);
                }

                if (complete) {
                    if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                        // In double-page view, the left page of the spread is drawn at the rect's
                        // left edge and the other page at half its width; lead is the page itself
                        // when it is the left one.
                        int other = pdf.getOtherPageInDoublePageView(page);
                        int lead = pdf.isLeftInDoublePageView(page) ? page : other;
                        int trail = lead == page ? other : page;

                        renderSinglePageOverlayStack(canvas, lead, zoomrelated, fd.left, fd.top);
                        renderSinglePageOverlayStack(canvas, trail, zoomrelated, fd.left + fd.width() * 0.5f, fd.top);
                    } else {
                        renderSinglePageOverlayStack(canvas, page, zoomrelated, fd.left, fd.top);
                    }
                }

                drawPageShade(canvas, fd);
            }
        } else {
            event.rendermode = 1;

            if (LibConfiguration.BACKGROUND_TRANSPARENT) {
                canvas.drawRect(0, 0, this.renderedSurface.width, this.renderedSurface.height, drawingResourceService.getPaintForClear());

            } else {
                canvas.drawARGB(255, pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_R(), pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_G(), pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_B());
            }
            viewInner.renderCustomBackground(canvas);

            animationService.animateFrame();

            // When the inner view asks to skip basic rendering, no page content, neighbours or
            // magnifier are drawn. Overlays are still drawn, because rendered stays true.
            boolean skipBasicRender = viewInner.isSkipBasicRender();
            boolean rendered = true;
            if(!skipBasicRender) {
                rendered = drawRenderData(canvas, singleRenderData, page, zoom, fullBitmapZoom, debuglines);
                drawOtherPages(canvas, page, zoom, renderedPDF.getBounds());
            }

            if (rendered) {
                if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                    int other = pdf.getOtherPageInDoublePageView(page);
                    int lead = pdf.isLeftInDoublePageView(page) ? page : other;
                    int trail = lead == page ? other : page;

                    renderSinglePageOverlayStack(canvas, lead, zoom, renderedPDF.getX(), renderedPDF.getY());
                    renderSinglePageOverlayStack(canvas, trail, zoom, renderedPDF.getX() + renderedPDF.width() * 0.5f, renderedPDF.getY());
                } else {
                    renderSinglePageOverlayStack(canvas, page, zoom, renderedPDF.getX(), renderedPDF.getY());
                }
            }

            // A column rect from the text selection service, given relative to the page, is
            // outlined at the page origin with the selection bounds paint.
            RectF colRect = this.textSelectionService.getCurrentColumnRect(zoom, LibConfiguration.COLUMN_FITTING_PADDING / 2);
            if (colRect != null) {
                canvas.drawRect(colRect.left + this.renderedPDF.getX(), colRect.top + this.renderedPDF.getY(),
                    colRect.right + this.renderedPDF.getX(), colRect.bottom + this.renderedPDF.getY(), this.selectedBoundsPaint);
            }

            if (renderedPDF.isEbookMode()) {
                PageCurlingEvent event2 = this.pageCurlingService.getEvent();
                if (this.pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                    // The spread divider is left out for the first two pages when a cover exists,
                    // in magazine layout, and for a lead page past the last page. It is a line at
                    // the spread's centre plus a 40 px gradient band. The canvas is rotated -90
                    // degrees about the line's top so the band runs down the page. scale(1, -1)
                    // then mirrors a second band onto the other side.
                    boolean skipDivider = (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_COVER_EXISTS() && page < 2) || LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT;
                    skipDivider = skipDivider || (page > pdf.getPageCount() - 1 && pdf.isLeadInDoublePageView(page));
                    if (!skipDivider) {
                        canvas.drawLine(this.renderedPDF.getX() + renderedPDF.width() / 2, renderedPDF.getY(), this.renderedPDF.getX() + renderedPDF.width() / 2, renderedPDF.getY() + renderedPDF.height(), this.pageCurlingService.getPaintForBorder());

                        canvas.save();
                        canvas.rotate(-90, this.renderedPDF.getX() + renderedPDF.width() / 2, renderedPDF.getY());
                        canvas.translate(this.renderedPDF.getX() + renderedPDF.width() / 2, renderedPDF.getY());
                        canvas.drawRect(new RectF(0 - renderedPDF.height(), 0, 0, 40), pageCurlingService.getPaintForGradiant());
                        canvas.scale(1, -1);
                        canvas.drawRect(new RectF(0 - renderedPDF.height(), 0, 0, 40), pageCurlingService.getPaintForGradiant());
                        canvas.restore();
                    }
                } else {
                    // The single-page ebook frame needs the default framework flag, a page
                    // narrower than the surface by more than one pixel, and page 2 or later.
                    boolean noFrame = true;
                    if (LibConfiguration.USE_EBOOK_DEFAULT_FRAMEWORK) {
                        if (this.renderedPDF.width() < this.renderedSurface.width - 1) {
                            if (page >= 2) {
                                noFrame = false;
                            }
                        }
                    }

                    if (useDefaultEbookFrame(event2, noFrame)) {
                        int bookDirection = pdf.getBookDirection();

                        // The white rect is one page wide, to the left of the page when reading
                        // left to right and to the right otherwise; the border line and gradient
                        // sit on the edge the two share.
                        canvas.drawRect(new RectF((bookDirection == LibConstant.BOOK_READ_DIRECTION_LEFT_TO_RIGHT) ? this.renderedPDF.getX() - this.renderedPDF.width() : this.renderedPDF.right(), this.renderedPDF.getY(), (bookDirection == LibConstant.BOOK_READ_DIRECTION_LEFT_TO_RIGHT) ? this.renderedPDF.getX() : this.renderedPDF.right() + this.renderedPDF.width(), this.renderedPDF.getY() + this.renderedPDF.height()), whitePaint);
                        canvas.drawLine((bookDirection == LibConstant.BOOK_READ_DIRECTION_LEFT_TO_RIGHT) ? this.renderedPDF.getX() : this.renderedPDF.right(), this.renderedPDF.getY(), (bookDirection == LibConstant.BOOK_READ_DIRECTION_LEFT_TO_RIGHT) ? this.renderedPDF.getX() : this.renderedPDF.right(), this.renderedPDF.getY() + this.renderedPDF.height(), this.pageCurlingService.getPaintForBorder
                            ());

                        canvas.save();
                        canvas.rotate(-90, (bookDirection == 1) ? this.renderedPDF.getX() : this.renderedPDF.right(), this.renderedPDF.getY());
                        canvas.translate((bookDirection == 1) ? this.renderedPDF.getX() : this.renderedPDF.right(), this.renderedPDF.getY());
                        canvas.drawRect(new RectF(0 - renderedPDF.height(), 0, 0, 40), this.pageCurlingService.getPaintForGradiant());
                        canvas.scale(1, -1);
                        canvas.drawRect(new RectF(0 - renderedPDF.height(), 0, 0, 40), this.pageCurlingService.getPaintForGradiant());
                        canvas.restore();
                    }
                }
            }

            if (this.pageCurlingService.isActivated()) {
                this.pageCurlingService.drawEffect(canvas, this);
            }

            // The magnifier appears only while a selection cursor is dragged and basic rendering
            // is not skipped. It is a rounded rect, half as tall as wide, centred on the touch
            // point with a small pointer at its bottom, and shifted up by its own height. A
            // blurred, slightly enlarged shadow and page background go under it. The canvas is
            // then clipped to it and the page with overlays is drawn again inside.
            boolean renderEffective = LibConfiguration.USE_TEXTSELECTION_MAGNIFIER && !skipBasicRender;
            if(renderEffective) {
                renderEffective =
                        (this.interactionState.startCursorDragActivated
                                || this.interactionState.endCursorDragActivated);
            }
            if(renderEffective) {
                float mw = LibConfiguration.dip2pixel(LibConfiguration.SIZE_DIP_MAGNIFIER_WIDTH);
                float mh = LibConfiguration.dip2pixel(LibConfiguration.SIZE_DIP_MAGNIFIER_WIDTH / 2f);
                float mc = LibConfiguration.dip2pixel(10f);

                RectF mrect = new RectF(0, 0, mw, mh);
                mrect.offsetTo(this.interactionState.x1 - mw / 2f, this.interactionState.y1 - mh / 2f);

                Path path = new Path();
                path.addRoundRect(mrect, mc, mc, Path.Direction.CW);
                path.moveTo(mrect.centerX(), mrect.bottom + mc);
                path.lineTo(mrect.centerX() - mc / 2, mrect.bottom);
                path.lineTo(mrect.centerX() + mc / 2, mrect.bottom);

                canvas.save();
                canvas.translate(0, mh * -1);

                canvas.save();
                canvas.scale(1.05f, 1.1f, this.interactionState.x1, this.interactionState.y1);
                canvas.drawPath(path, this.magnifierShadowPaint);
                canvas.drawPath(path, pageBackgroundPaint);
                canvas.restore();

                canvas.clipPath(path);
                canvas.scale(1f, 1f, this.interactionState.x1, this.interactionState.y1);

                if (LibConfiguration.BACKGROUND_TRANSPARENT) {
                    canvas.drawRect(0, 0, this.renderedSurface.width, this.renderedSurface.height, drawingResourceService.getPaintForClear());

                } else {
                    canvas.drawARGB(255, pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_R(), pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_G(), pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_B());
                }
                viewInner.renderCustomBackground(canvas);

                // debuglines is null here, so the redraw inside the magnifier adds no debug text.
                boolean result = drawRenderData(canvas, singleRenderData, page, zoom, fullBitmapZoom, null);
                if(result) {
                    if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
                        int other = pdf.getOtherPageInDoublePageView(page);
                        int lead = pdf.isLeftInDoublePageView(page) ? page : other;
                        int trail = lead == page ? other : page;

                        renderSinglePageOverlayStack(canvas, lead, zoom, renderedPDF.getX(), renderedPDF.getY());
                        renderSinglePageOverlayStack(canvas, trail, zoom, renderedPDF.getX() + renderedPDF.width() * 0.5f, renderedPDF.getY());
                    } else {
                        renderSinglePageOverlayStack(canvas, page, zoom, renderedPDF.getX(), renderedPDF.getY());
                    }
                }

                canvas.restore();
            }

            drawPageShade(canvas, this.renderedPDF.getBounds());
        }

        // lastRenderComplete follows the tile set's complete flag, so the unchanged-frame skip in
        // renderCurrentFrame does not apply while tiles are still partial.
        this.prevX = this.renderedPDF.getX();
        this.prevY = this.renderedPDF.getY();
        this.lastRenderComplete = singleRenderData != null && singleRenderData.complete;

        // The event compares with the previous frame before those fields are overwritten; moving
        // from page 3 to 4 gives pageChanged true and prevRenderedPage 3.
        event.pageChanged = this.prevRenderedPage != page;
        event.page = page;
        event.prevRenderedPage = this.prevRenderedPage;
        this.prevRenderedPage = page;
        event.zoomChanged = this.prevZoom != zoom;
        event.zoom = zoom;
        this.prevZoom = zoom;

        if (LibConfiguration.DEBUGDRAW) {
            long used = DeviceUtil.getUsingMemoryMBSDK16(this.renderedPDF.getContext());
            long total = DeviceUtil.getTotalMemoryMBSDK16(this.renderedPDF.getContext());

            long jused = DeviceUtil.getUsingJavaHeapMemoryMB();
            long jtotal = DeviceUtil.getTotalJavaHeapMemoryMB();

            debuglines.add(String.format("mem : %d / %d heap : %d / %d", used, total, jused, jtotal));

            // Debug text uses the effective zoom, which is the zooming value in mode 2; lines are
            // stacked one text height apart from the top of the canvas.
            float z = event.rendermode == 2 ? event.zooming : event.zoom;
            Point st = renderedPDF.getTileStartAdj(page, z);
            debuglines.add(String.format("page size [ %d * %d ] with zoom %f tileOrigin [ %d, %d ]", pdf.getPageWidth(page, z), pdf.getPageHeight(page, z), z, st.x, st.y));

            List<Annotation> annots = annotationService.getAnnotationsFromCached(page);
            boolean hasAnnots = annots != null;
            if (hasAnnots) {
                debuglines.add(String.format("annots : %d", annots.size()));
                for (Annotation a : annots) {
                    debuglines.add(a.getTypeName());
                }
            }

            Paint p = DrawingResourceService.getInstance().getPaintForDebug();
            float size = p.getTextSize();
            int i = 0;
            for (String s : debuglines) {
                canvas.drawText(s, 0, (i + 1) * size, p);
                i++;
            }
        }

        if (fireEvent) {
            this.view.onFrameRendered(event);
        }
    }

    /**
     * whether the single page ebook frame is drawn.
     */
    private boolean useDefaultEbookFrame(PageCurlingEvent event2, boolean noFrame) {
        // Even when allowed, the frame is suppressed while a curl with event type 2 runs on an
        // early page: below page 4 in double-page view, below page 3 otherwise.
        if (noFrame) {
            return false;
        }
        return !(pageCurlingService.isActivated()
                && pdf.getPage() < (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() ? 4 : 3)
                && event2 != null && event2.type == 2);
    }

    /**
     * initialize for renderer start.
     */
    public void initStart() {
        // Has to run before frames are drawn. It creates every paint, registers for zoom events,
        // notifies the view, paints the surface background once and starts the render timer.
        this.searchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.searchPaint.setColor(LibConfiguration.COLOR_32_FOR_SEARCH);

        this.textSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textSelectionPaint.setColor(LibConfiguration.COLOR_32_FOR_TEXTSELECTION);
        // With DARKEN blending each channel takes the darker of the selection colour and the page,
        // so dark text stays dark under the selection.
        this.textSelectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

        this.voiceReadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.voiceReadingPaint.setColor(LibConfiguration.COLOR_32_FOR_VOICEREADING);

        this.cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cursorPaint.setColor(Color.WHITE);

        this.pageBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.pageBackgroundPaint.setColor(pdf.getMultiplConfigurationService().get_PRE_RENDER_STATE_PAGE_BACKGROUND_WHITE());

        selectedBoundsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedBoundsPaint.setStyle(Style.STROKE);
        selectedBoundsPaint.setColor(LibConfiguration.COLOR_32_FOR_SELECTED_BOUNDS);
        selectedBoundsPaint.setStrokeWidth(0);

        dashedBoundsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashedBoundsPaint.setStyle(Style.STROKE);
        dashedBoundsPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));
        dashedBoundsPaint.setColor(LibConfiguration.COLOR_32_FOR_SELECTED_BOUNDS);
        dashedBoundsPaint.setStrokeWidth(2);

        // Copies the bounds paint's colour and antialiasing but fills, so handle discs and the
        // image selection box are solid.
        this.imageSelectionPaint = new Paint(this.selectedBoundsPaint);
        this.imageSelectionPaint.setStyle(Style.FILL);

        // Bitmaps are drawn with a null paint, which Canvas accepts for default drawing.
        this.bitmapPaint = null;

        this.whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);

        this.magnifierShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.magnifierShadowPaint.setColor(0xaa000000);
        this.magnifierShadowPaint.setStyle(Style.FILL);
        this.magnifierShadowPaint.setMaskFilter(new BlurMaskFilter(5, Blur.NORMAL));

        this.zoomService.addListener(this);

        this.view.onRendererStart();

        this.viewInner.requestRender(new Workable() {
            @Override
            public void work(Object anything) {
                Canvas g = (Canvas) anything;
                try {
                    if (LibConfiguration.BACKGROUND_TRANSPARENT) {
                        g.drawRect(0, 0, renderedSurface.width, renderedSurface.height, drawingResourceService.getPaintForClear());
                    } else {
                        // Without transparency, the initial frame is filled only when the
                        // configured background colour has a nonzero component.
                        if (pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_R() != 0 || pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_G() != 0 || pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_B() != 0) {
                            g.drawARGB(255, pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_R(), pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_G(), pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_B());
                        }
                    }

                    viewInner.renderCustomBackground(g);
                } catch (Throwable e) {
                    LogUtil.e(e);
                }
            }

        });

        // Daemon timer with a period of 1000 / 60 = 16 ms in integer arithmetic, about 62 ticks a
        // second. Each tick clears the rendering flag. It draws only when not paused, not locked
        // and not held for e-ink, while the PDF is open and no higher-priority work is pending.
        this.renderTimer = new Timer(true);
        this.renderTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    view.setRendering(false);

                    if (!view.getRendererDontRenderCmdForEInk() && !view.isRenderPaused() && !view.isRenderLocked()) {
                        if (pdf.isOpened() && !pdf.isNowHasHighPriorityWorkingThanRender()) {
                            view.setRendering(true);
                            renderCurrentFrame();
                            view.setRendering(false);
                        }
                    }
                } catch (Throwable t) {
                    // Errors less than 200 ms apart raise the count, and a slower one restarts it
                    // at 1. From the fourth quick error on, every further quick error re-requests
                    // the page at a zoom shifted by zoomAdjustStep, since the count is not reset
                    // there.
                    long delay = System.currentTimeMillis() - lastRenderErrorTime;
                    if (delay < 200l) {
                        renderErrorCount++;
                        if (renderErrorCount > 3) {
                            // nudge the zoom back and forth after repeated render errors
                            pdf.updatePage(pdf.getPage(), pdf.getZoom() - zoomAdjustStep);
                            zoomAdjustStep *= -1;
                        }
                    } else {
                        renderErrorCount = 1;
                    }

                    lastRenderErrorTime = System.currentTimeMillis();
                }
            }
        }, 0, 1000 / 60);
    }

    /**
     * True when the last frame was complete and no curl, zoom, pending render, animation or
     * animation object would cause another frame.
     */
    public boolean isLastRenderMaybe() {
        return lastRenderComplete && !pageCurlingService.isActivated() && !zoomService.isActivated() && !renderedPDF.needRendering() && !animationService.isActivated() && animationObjects.isEmpty();
    }

    public boolean isRegisteredAsAnimationObject(AnimationObject obj) {
        return this.animationObjects.contains(obj);
    }

    /**
     * When configured, paints the page at its end-of-zoom bounds into a screenshot just before the
     * pinch zoom ends, so drawRenderData can show it until new tiles are complete. Nothing is
     * taken when the zoom already equals the end zoom. RGB_565 uses half the memory of ARGB_8888
     * but has no alpha. On any failure the partial screenshot is released.
     */
    @Override
    public void onBeforeZoomEnd(ZoomEvent event) {
        if (!LibConfiguration.PREPARE_LAST_ZOOMED_SCREENSHOT) return;

        float zoom = pdf.getZoom();
        if (zoom == event.endZoom) return;

        try {
            RectF bounds = event.endBounds;
            RenderDataSet bitmapToDraw = renderedPDF.getRenderedBitmapForCurrentPage();

            recycleZoomScreenshot();
            zoomScreenshot = Bitmap.createBitmap(this.renderedSurface.width, this.renderedSurface.height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(zoomScreenshot);
            if (LibConfiguration.BACKGROUND_TRANSPARENT) {
                canvas.drawRect(0, 0, this.renderedSurface.width, this.renderedSurface.height, drawingResourceService.getPaintForClear());

            } else {
                canvas.drawARGB(255, pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_R(), pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_G(), pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_B());
            }
            this.viewInner.renderCustomBackground(canvas);

            drawRenderDataScaled(canvas, bitmapToDraw, pdf.getPage(), zoom, renderedPDF.getBounds(), bounds);
            zoomScreenshotOrigin = new PointF(bounds.left, bounds.top);
            zoomScreenshotPage = pdf.getPage();
        } catch (Throwable e) {
            LogUtil.e(e);
            recycleZoomScreenshot();
        }
    }

    @Override
    public void onZoomActivated(ZoomEvent event) {
    }

    @Override
    public void onZoomEnd(ZoomEvent event) {
    }

    /**
     * An object not yet registered is always added. One already registered is initialised and
     * added again only when it is not animating. onAnimationInit runs before the object enters the
     * list, and the result tells whether it was added.
     */
    public boolean registerAnimationObject(AnimationObject obj) {

        boolean reg = true;
        if (this.isRegisteredAsAnimationObject(obj)) {
            reg = !obj.isAnimating();
        }

        if (reg) {
            obj.onAnimationInit();
            this.animationObjects.add(obj);
        }

        return reg;
    }

    /**
     * Draws a frame synchronously on the caller's canvas after dropping stale animation objects;
     * it takes the zoom from the rendered PDF rather than from the PDF.
     */
    public void renderFrameForCurrentPage(Canvas g, boolean fireEvt) {
        this.clearStaleAnimations();

        renderFrame(g, this.renderedPDF.getRenderedBitmapForCurrentPage(), fireEvt, pdf.getPage(), this.renderedPDF.getZoom(), this.renderedPDF.getBasicZoom());
    }

    /**
     * Works only for edu documents: draws presenter overlays for the current page, or both spread
     * pages, and is skipped during a page curl. During a pinch zoom it uses the current bounds and
     * a zoom scaled by their width ratio. It returns true only when every page reported it drew.
     */
    public boolean renderFrameForCurrentPageOverlayAnnotationOnPresenter(Canvas g) {
        if (!pdf.isEdupdf()) return true;
        if (pageCurlingService.isActivated())
            return true;

        PresenterService presenterService = view.getPresenterService();

        int page = pdf.getPage();
        float zoom = pdf.getZoom();
        boolean rendered = true;

        RectF fd;
        fd = renderedPDF.getBounds();
        if (zoomService.isActivated()) {
            RectF f = zoomService.getCurrentBounds();
            if (f != null) {
                float fz = f.width() / fd.width();
                float zoomrelated = fz * zoom;
                zoom = zoomrelated;
                fd = f;
            }
        }

        if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
            int other = pdf.getOtherPageInDoublePageView(page);
            int lead = pdf.isLeftInDoublePageView(page) ? page : other;
            int trail = lead == page ? other : page;


            boolean a = presenterService.renderSinglePageOverlayPresenter(g, lead, zoom, fd.left, fd.top);
            boolean b = presenterService.renderSinglePageOverlayPresenter(g, trail, zoom, fd.left + (fd.width() * 0.5f), fd.top);
            rendered = a && b;
        } else {
            rendered = presenterService.renderSinglePageOverlayPresenter(g, page, zoom, fd.left, fd.top);
        }
        return rendered;
    }

    /**
     * Draws the top-layer annotations above the page content with the same zoom-aware bounds as
     * the presenter overlay; it is skipped during a page curl.
     */
    public boolean renderFrameForCurrentPageOverlayAnnotationOnTopLayer(Canvas g) {
        if (pageCurlingService.isActivated())
            return true;

        int page = pdf.getPage();
        float zoom = pdf.getZoom();

        RectF fd;
        fd = this.renderedPDF.getBounds();
        if (this.zoomService.isActivated()) {
            RectF f = zoomService.getCurrentBounds();
            if (f != null) {
                float fz = f.width() / fd.width();
                float zoomrelated = fz * zoom;
                zoom = zoomrelated;
                fd = f;
            }
        }

        if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
            int other = pdf.getOtherPageInDoublePageView(page);
            int lead = pdf.isLeftInDoublePageView(page) ? page : other;
            int trail = lead != page ? page : other;

            drawPageTranslated(g, lead, zoom, fd.left, fd.top);
            drawPageTranslated(g, trail, zoom, fd.left + (fd.width() * 0.5f), fd.top);
        } else {
            drawPageTranslated(g, page, zoom, fd.left, fd.top);
        }
        return true;
    }

    /**
     * Sticker overlay for one knowledge-tap state. It returns true at once when the PDF or
     * rendered PDF is null, when the document is not edu, or during a curl. Otherwise it returns
     * true only if every sticker image was available.
     */
    public boolean renderFrameForCurrentPageOverlaySticker(Canvas g, boolean knowledgetapState) {
        if (this.pdf == null) return true;
        if (this.renderedPDF == null) return true;

        if (!pdf.isEdupdf()) return true;
        if (this.pageCurlingService != null) {
            if (this.pageCurlingService.isActivated())
                return true;
        }

        boolean rendered = true;

        int page = pdf.getPage();
        float zoom = pdf.getZoom();

        RectF fd;
        fd = this.renderedPDF.getBounds();
        if (this.zoomService != null) {
            if (this.zoomService.isActivated()) {
                RectF f = zoomService.getCurrentBounds();
                if (f != null) {
                    float fz = f.width() / fd.width();
                    float zoomrelated = fz * zoom;
                    zoom = zoomrelated;
                    fd = f;
                }
            }
        }

        if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
            int other = pdf.getOtherPageInDoublePageView(page);
            int lead = pdf.isLeftInDoublePageView(page) ? page : other;
            int trail = lead != page ? page : other;

            boolean a = drawPageTranslatedEdu(g, lead, zoom, fd.left, fd.top, knowledgetapState);
            boolean b = drawPageTranslatedEdu(g, trail, zoom, fd.left + (fd.width() * 0.5f), fd.top, knowledgetapState);

            rendered = a && b;
        } else {
            rendered = drawPageTranslatedEdu(g, page, zoom, fd.left, fd.top, knowledgetapState);
        }
        return rendered;
    }

    /**
     * Draws everything above a page's content in page coordinates after moving to (x, y), bottom
     * to top. The order is search hits, text selection with cursors (current page only), reading
     * or page highlights, and image selection. Non-top-layer annotations with the selection frame
     * come next, then stickers, scraps, audio highlight and the bookmark mark.
     */
    public void renderSinglePageOverlayStack(Canvas g, int page, float zoom, float x, float y) {
        g.save();
        g.translate(x, y);

        List<QuadrangleSelection> sels = this.textSearchService.getSearchedForPage(page);
        drawQuadrangles(sels, g, this.searchPaint, zoom);

        if (page == pdf.getPage()) {
            sels = this.textSelectionService.getSelections();
            if (drawQuadrangles(sels, g, this.textSelectionPaint, zoom)) {
                PointF cursor = this.textSelectionService.getStartCursorPoint(zoom);
                if (cursor != null) {
                    g.drawCircle(cursor.x, cursor.y, LibConfiguration.SIZE_PX_CURSOR / 2,
                        this.textSelectionPaint);
                    g.drawCircle(cursor.x, cursor.y, LibConfiguration.SIZE_PX_CURSOR / 4, this.cursorPaint);
                }

                cursor = this.textSelectionService.getEndCursorPoint(zoom);
                if (cursor != null) {
                    g.drawCircle(cursor.x, cursor.y, LibConfiguration.SIZE_PX_CURSOR / 2,
                        this.textSelectionPaint);
                    g.drawCircle(cursor.x, cursor.y, LibConfiguration.SIZE_PX_CURSOR / 4, this.cursorPaint);
                }
            }
        }

        // Only one highlight source is drawn: the reading service when present, else highlighted
        // paragraphs, else page highlights.
        if (this.readingService != null) {
            sels = this.readingService.getCurrentTextRanges();
            drawQuadrangleHighlights(sels, g, this.voiceReadingPaint, page, zoom);
        } else if (pageHighlightService.isHighlightParagraphsEnabled(page)) {
            List<QuadrangleSelection> paras = pageHighlightService.getHighlightParagraphs(page);
            drawQuadrangleHighlights(paras, g, this.voiceReadingPaint, page, zoom);
        } else if (pageHighlightService.isHighlightEnabled(page)) {
            List<QuadrangleSelection> paras = pageHighlightService.getHighlights(page);
            drawQuadrangleHighlights(paras, g, this.voiceReadingPaint, page, zoom);
        }

        if (LibConfiguration.USE_IMAGESELECTION) {
            RectangleSelection imsel = imageSelectionService.getSelected();

            if (imsel != null) {
                g.drawRect(DrawUtil.expand(imsel.area(zoom), 3), this.imageSelectionPaint);
            }
        }

        // annotation
        List<Annotation> annots = this.annotationService.getAnnotationsFromCached(page);
        boolean hasAnnots = AssignChecker.isAssigned(annots);

        if (hasAnnots) {
            int annotsize = annots.size();
            boolean plainbitmapneedpredraw = false;
            // Annotations with isBitmapLookupTimePredraw set are skipped, unless nowSwapRenderPage
            // reports a swap for either flag or isBitmapLookupTimePredrawing is set.
            if (renderedPDF.nowSwapRenderPage(page, zoom, true) || renderedPDF.nowSwapRenderPage(page, zoom, false)) {
                plainbitmapneedpredraw = true;
            }

            for (int i = 0, size = annotsize; i < size; i++) {
                try {
                    Annotation annot = annots.get(i);

                    drawAnnotationDebug(g, annot, zoom);

                    if (annot instanceof LinkAnnotation) {
                        ((LinkAnnotation) annot).drawLinkHighlight(g, zoom);
                    }

                    if (annot.isVisible()) {
                        if (!annotationService.isOffscreenMarkupAnnotation(annot)) {
                            if (!annot.isDelegatedDraw()) {
                                // With top-layer annotations configured, only those not marked for
                                // the top layer are drawn here and drawAnnotationsOnPage draws the
                                // rest; without it, every eligible annotation is drawn here.
                                boolean down = (!LibConfiguration.USE_TOP_LAYER_ANNOTATION) || annot.isDelegatedDraw() || !annot.isUseTopLayer();

                                if (down) {
                                    if (!plainbitmapneedpredraw && annot.isBitmapLookupTimePredraw() && !annot.isBitmapLookupTimePredrawing()) {
                                    } else {
                                        annot.draw(g, zoom);
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }

            drawAnnotationSelection(g, page, zoom);
        }

        // Stickers of both knowledge-tap states are drawn here, false first, so stickers with the
        // true state end up on top.
        if (LibConfiguration.USE_ONE_LAYER_ANNOTATION_EXCEPT_MARKUP) {
            drawStickerAnnotations(g, page, zoom, false);
            drawStickerAnnotations(g, page, zoom, true);
        }

        //scrap
        if (LibConfiguration.USE_SCRAP) {
            DrawingScrap sc = this.scrapService.getDrawing();
            if(sc != null) {
                sc.draw(g, zoom);
            }

            List<Scrap> pageScraps = this.scrapService.getPageScraps(page);
            if(AssignChecker.isAssigned(pageScraps)) {
                for(int i = 0, size = pageScraps.size(); i < size; i++) {
                    pageScraps.get(i).draw(g, zoom);
                }
            }
        }

        if (LibConfiguration.AUDIO_PLAY_WITH_TEXT_HIGHLIGHT) {
            view.getAudioHighlightRenderer().draw(g, page, zoom);
        }

        // The bookmark image is placed 10 px from the page's left edge at its top.
        if (this.bookmarkService.isActivated() && this.bookmarkService.isBookmarked(page)) {
            if (this.bookmarkBitmap == null) {
                ImageBitmapFactory bookmarkResources = view.getBookmarkImageFactory();
                if (bookmarkResources != null) {
                    this.bookmarkBitmap = bookmarkResources.getImageBitmap();
                }
            }
            if ((this.bookmarkBitmap != null) && !this.bookmarkBitmap.isRecycled()) {
                g.drawBitmap(this.bookmarkBitmap, 10, 0, bitmapPaint);
            }

        } else {
            if (this.bookmarkBitmap != null) {
                this.bookmarkBitmap.recycle();
                this.bookmarkBitmap = null;
            }
        }
        g.restore();
    }

    /**
     * Stops the object before removing it. An empty list returns without locking, and an object
     * that is not registered is ignored.
     */
    public void unregisterAnimationObjects(AnimationObject obj) {
        if (this.animationObjects.isEmpty()) return;

        synchronized (this.animationObjects) {
            if (this.animationObjects.contains(obj)) {
                obj.onAnimationStop();
                this.animationObjects.remove(obj);
            }
        }
    }

    /**
     * Stops and removes every object, walking from the last entry to the first.
     */
    public void clearAnimationObjects() {
        if (this.animationObjects.isEmpty()) return;

        synchronized (this.animationObjects) {
            for (int i = this.animationObjects.size() - 1; i >= 0; i--) {
                final AnimationObject obj = this.animationObjects.get(i);
                obj.onAnimationStop();

                this.animationObjects.remove(obj);
            }
        }
    }

    /**
     * Resets to page 0 and an incomplete last frame, so the next tick draws and its RenderEvent
     * compares against page 0.
     */
    public void clearPrevRenderPage() {
        /* clean previous rendered page information. */
        this.prevRenderedPage = 0;
        this.lastRenderComplete = false;
    }

    /**
     * Detaches from zoom events and cancels the render timer so no further ticks run. It also
     * releases the static zoom screenshot, which every other Renderer instance loses too.
     */
    public void dispose() {
        if (this.zoomService != null) {
            this.zoomService.removeListener(this);
        }
        if (this.renderTimer != null) {
            this.renderTimer.cancel();
            this.renderTimer = null;
        }

        recycleZoomScreenshot();
    }


}

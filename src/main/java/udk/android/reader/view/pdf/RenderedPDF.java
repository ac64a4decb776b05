/*
 * Places the current PDF page on a RenderedSurface through the offsetX/offsetY fields, and asks a
 * render data manager for either one whole-page bitmap (at or below the fitting zoom) or tiles
 * that cover the visible window. It also lays out neighbouring pages for continuous scrolling, and
 * it converts coordinates between the page and the surface. Calls must come in order: the
 * constructor stores references, initStart builds the managers and registers the listener, onOpen
 * resets the caches and offsets, and disposeEnd tears everything down. needRendering combines
 * three flags: renderedOnce, renderingRequested and continuousRendering.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;
import udk.android.reader.env.MultipleConfigurationService;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;

public class RenderedPDF implements PDFListener {

    /**
     * Returned through getContext so that collaborators can reach the Android context.
     */
    private Context context;

	/**
	 * Created in initStart and set to null in disposeEnd. Some methods check for null, but
	 * getReservedZoom, isRenderWorkProcessing and the nowSwapRenderPage methods assume it exists.
	 */
	private RenderDataManager renderDataManager;

	private AnnotationRenderDataManager annotationRenderDataManager;

	private PDF pdf;

	private RenderedSurface surface;

    /**
     * Cached tile size; tileSourceWidth and tileSourceHeight record the surface size it came from,
     * so getRenderedTileSize can tell when to rebuild it.
     */
    private Point renderedTileSize;

    private int tileSourceWidth;

    private int tileSourceHeight;
	
    private ZoomService zoomService;

    /**
     * Basic (fitting) zoom per page number. It is null until onOpen, and until then getBasicZoom
     * returns the 0.01 sentinel.
     */
    private Map<Integer, Float> basicZoomCache;

    /**
     * Tile start adjustments keyed by document state, surface size, page and zoom. onOpen or
     * onMemoryLack must create it before getTileStartAdj runs.
     */
    private Map<String, Point> tileStartAdjCache;

	/**
	 * Surface-pixel position of the page's top-left corner. It is negative when the page is
	 * scrolled past the left edge; offsetY works the same way for the top edge.
	 */
	private float offsetX;

	private float offsetY;

    private boolean disposed;

    /**
     * Set when a current-page render returns a result and cleared by zoom or page events, so a new
     * page or zoom keeps needRendering true until something is produced.
     */
    private boolean renderedOnce;

    private boolean continuousRendering;

    private boolean renderingRequested;

	/**
	 * Stores references only; the render managers don't exist until initStart.
	 */
	public RenderedPDF(Context context, PDF pdf, RenderedSurface surface) {
        this.context = context;
		this.pdf = pdf;
		this.surface = surface;
	}

    final float getReservedZoom() {
        return renderDataManager.getReservedZoom();
    }

    /**
     * In double-page view, pulls a neighbour page number back into range. For example, with 10
     * pages, adjPage 11 becomes 10 when page is not lead, and adjPage 0 becomes 1 when page is
     * lead. Otherwise the value passes through unchanged.
     */
    final int adjustPageForDoublePage(int page, int adjPage) {
        if (!pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING())
            return adjPage;
        if (adjPage > pdf.getPageCount() && !pdf.isLeadInDoublePageView(page))
            adjPage--;
        else if (adjPage <= 0 && pdf.isLeadInDoublePageView(page))
            adjPage++;
        return adjPage;
    }

    final void setReservedZoom(float zoom) {
        renderDataManager.setReservedZoom(zoom);
    }
    
    /**
     * Checks each axis whose limit is not fixed. A page smaller than the surface is centred: with
     * surface 1080 and page 800, offsetX = 540 - 400 = 140. Otherwise the offset is clamped so no
     * gap shows at the start or the end. A fixed axis counts as true. An axis that needed no
     * change makes the whole result false, so true means every free axis was moved.
     */
    public boolean adjustMoveForBounds(boolean lowerLimitFixed, boolean upperLimitFixed) {
        int myViewWidth = width();
        int myViewHeight = height();
        boolean ok1 = true;
        if (!lowerLimitFixed) {
            if (myViewWidth < surface.width) {
                int svx = surface.width / 2;
                int ivx = myViewWidth / 2;
                offsetX = svx - ivx;
            } else if (offsetX > 0) {
                offsetX = 0;
            } else if (offsetX + myViewWidth < surface.width) {
                offsetX = surface.width - myViewWidth;
            } else {
                ok1 = false;
            }
        }
        boolean ok2 = true;
        if (!upperLimitFixed) {
            if (myViewHeight < surface.height) {
                int svy = surface.height / 2;
                int ivy = myViewHeight / 2;
                offsetY = svy - ivy;
            } else if (offsetY > 0) {
                offsetY = 0;
            } else if (offsetY + myViewHeight < surface.height) {
                offsetY = surface.height - myViewHeight;
            } else {
                ok2 = false;
            }
        }
        return ok1 && ok2;
    }

    final Context getContext() {
        return context;
    }

    public float bottom() {
        return offsetY + height();
    }

    /**
     * Clears the flag set by requestRendering once the caller has acted on it; needRendering reads
     * the flag.
     */
    public void confirmRenderingRequest() {
        renderingRequested = false;
    }

    /**
     * disposed is set first so that invalidateBasicZoom returns early from then on. The listener
     * is removed before the annotation manager is set to null, because onStatusChanged uses that
     * manager on page events.
     */
    public void disposeEnd() {
        disposed = true;
        renderDataManager.serviceDisposeEnd();
        renderDataManager = null;

        pdf.removeListener(this);

        annotationRenderDataManager.dispose();
        annotationRenderDataManager = null;
    }

    /**
     * Only the LQ_PRERENDER variant chosen in initStart has a low-quality loop to end; the other
     * variant ignores the call.
     */
    public void endLQLoop() {
        if (renderDataManager instanceof RenderDataManagerDefaultEx)
            ((RenderDataManagerDefaultEx) renderDataManager).endLQLoop();
    }

    /**
     * Raises the render flag after clearing, so the next frame sees needRendering as true and asks
     * for fresh data.
     */
    public void forceClearAllRenderData(boolean lq) {
        renderDataManager.forceClearAllRenderData(lq);
        requestRendering();
    }

    /**
     * Height-fit mode reuses the current height. Width-fit mode derives the zoom that gives the
     * other page the current width: for a current width of 900 and a page width of 600 at zoom
     * 1.0, the zoom is 1.5 and the result is that page's height at 1.5. Otherwise the given zoom
     * is used, and the parameter variable is reused to hold the returned height.
     */
    public float getAnotherPageHeightWithCurrent(int pageNo, float zoom, RectF rectCurrent) {
        if (pdf.isHeightFit()) {
            return rectCurrent.height();
        }
        if (pdf.isWidthFit()) {
            // 현재 페이지 가로폭에 맞춘 줌으로 높이 계산
            int pageWidth = pdf.getPageWidth(pageNo, 1.0f);
            return pdf.getPageHeight(pageNo, rectCurrent.width() / pageWidth);
        }
        zoom = pdf.getPageHeight(pageNo, zoom);
        return zoom;
    }

    /**
     * Mirrors the height method with the axes swapped: height-fit matches the current height and
     * derives the width from that.
     */
    public float getAnotherPageWidthWithCurrent(int pageNo, float zoom, RectF rectCurrent) {
        if (pdf.isWidthFit()) {
            return rectCurrent.width();
        }
        if (pdf.isHeightFit()) {
            // 현재 페이지 세로높이에 맞춘 줌으로 가로폭 계산
            int pageHeight = pdf.getPageHeight(pageNo, 1.0f);
            return pdf.getPageWidth(pageNo, rectCurrent.height() / pageHeight);
        }
        zoom = pdf.getPageWidth(pageNo, zoom);
        return zoom;
    }

    public RenderDataSet getBasicAsync(int pageNo, boolean background) {
        return renderDataManager.getBasicAsync(pageNo, background);
    }

    /**
     * Returns the first part bitmap of an existing basic render, or null when none has been
     * produced yet.
     */
    public Bitmap getBasicRenderedBitmapIfExists(int pageNo) {
        RenderDataSet rd = renderDataManager.getBasicIfExists(pageNo);
        if (rd == null)
            return null;
        return rd.getPartBitmap(0);
    }

    public RenderDataSet getBasicSyncAndDisposeTilesIf(int pageNo) {
        return renderDataManager.getBasicSyncAndDisposeTilesIf(pageNo);
    }

    public float getBasicZoom() {
        return getBasicZoom(pdf.getPage());
    }

    /**
     * Two cases return the 0.01 sentinel: a missing cache (before onOpen) and a surface of width
     * 0. The zero-width case is not cached, so a later call with a real size computes the value
     * properly. ZoomService picks width or height fitting for the page. Results stay cached until
     * invalidateBasicZoom clears them.
     */
    public float getBasicZoom(int pageNo) {
        if (basicZoomCache == null)
            return 0.01f;
        // 현재 페이지와 화면 사이즈에 따른 기본 zoom 값 계산
        Float zoom = basicZoomCache.get(pageNo);
        if (zoom == null) {
            if (surface.width == 0)
                return 0.01f;

            ZoomService.FittingType fittingType = ZoomService.calcurateSuitableFittingTypeForImageFull(surface, pdf, pageNo);
            if (fittingType == ZoomService.FittingType.WIDTHFIT)
                zoom = pdf.calcurateZoomForWidthFit(pageNo, surface.width);
            else
                zoom = pdf.calcurateZoomForHeightFit(pageNo, surface.height);

            basicZoomCache.put(pageNo, zoom);
        }
        return zoom;
    }

    public RectF getBounds() {
        return new RectF(offsetX, offsetY, offsetX + width(), offsetY + height());
    }

    public int getCurrentPage() {
        return pdf.getPage();
    }

    public Bitmap getLowQualityBasicRenderedBitmapIfExists(int pageNo) {
        RenderDataSet rd = renderDataManager.getLowQualityBasicIfExists(pageNo);
        if (rd == null)
            return null;
        return rd.getPartBitmap(0);
    }

    /**
     * Uses the current page's basic zoom scaled to 40%, so 1.25 gives 0.5. The 0.01 sentinel is
     * passed through unchanged so that callers can still recognise it.
     */
    public float getLowQualityZoom(int page) {
        float baseZoom = getBasicZoom();
        if (baseZoom == 0.01f) {
            return baseZoom;
        }
        baseZoom = baseZoom * 0.4f;
        return baseZoom;
    }

    public MultipleConfigurationService getMultiplConfigurationService() {
        return pdf.getMultiplConfigurationService();
    }

    /**
     * In double-page view the bounds span two pages, and some positions get half of them. Position
     * 1 when not lead gets the left half for right-to-left reading and the right half otherwise.
     * The last page when lead gets the right half for right-to-left reading and the left half
     * otherwise. Every other position gets the full bounds.
     */
    public RectF getPageBox(int position) {
        RectF rect = getBounds();
        if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
            if (position != 1 || pdf.isLeadInDoublePageView(position)) {
                if (position == pdf.getPageCount() && pdf.isLeadInDoublePageView(position)) {
                    if (pdf.isBookReadDirectionR2L())
                        rect.left += rect.width() / 2f;
                    else
                        rect.right = rect.left + rect.width() / 2f;
                } else {
                    return rect;
                }
            } else if (pdf.isBookReadDirectionR2L()) {
                rect.right = rect.left + rect.width() / 2f;
            } else {
                rect.left += rect.width() / 2f;
            }
        }
        return rect;
    }

    public int getPageCount() {
        return pdf.getPageCount();
    }

    /**
     * Returns null before initStart or after disposeEnd, when no annotation manager exists.
     */
    public Bitmap getRenderedAnnotationBitmap(Annotation ann) {
        if (annotationRenderDataManager == null)
            return null;
        return annotationRenderDataManager.asyncGetManagedBitmap(ann, pdf.getZoom());
    }

    /**
     * Returns null when nothing is set up yet or the page number is not positive.
     */
    public RenderDataSet getRenderedBitmapForCurrentPage() {
        if (pdf == null)
            return null;
        if (renderDataManager == null)
            return null;

        int currentPageNo = pdf.getPage();
        float zoom = pdf.getZoom();

        if (currentPageNo <= 0)
            return null;

        RenderDataSet pd;
        // At or below the basic zoom, unless small-tile rendering is on, the whole page is
        // rendered as one image. The blocking variant is used unless the configuration allows the
        // non-blocking one outside ebook mode.
        if (isInnerOfBasicZoom() && !LibConfiguration.USE_TILE_RENDERING_SMALL) {
            if (LibConfiguration.USE_EBOOK_MODE || !LibConfiguration.NO_BLOCK_IN_NO_EBOOKMODE_BASIC_RENDER)
                pd = renderDataManager.getBasicSyncAndDisposeTilesIf(currentPageNo);
            else
                pd = renderDataManager.getBasicAsyncAndDisposeTilesIf(currentPageNo); // 블럭을 발생하지 않고, 바로 반환한다.
        } else {
            // Builds the visible window in page pixels and clamps it to the page. With offsetX
            // -300, surface width 1080 and page width 2000, the window runs from x 300 to 1380.
            // With offsetX 100, x is clamped to 0.
            int x = (int) (0 - offsetX);
            if (x < 0)
                x = 0;
            int y = (int) (0 - offsetY);
            if (y < 0)
                y = 0;
            int right = x + surface.width;
            int pageWidth = pdf.getPageWidth(currentPageNo, zoom);
            if (right > pageWidth) {
                right = pageWidth;
            }
            int bottom = y + surface.height;
            int pageHeight = pdf.getPageHeight(currentPageNo, zoom);
            if (bottom > pageHeight) {
                bottom = pageHeight;
            }
            Rect areaToRender = new Rect(x, y, right, bottom);
            try {
                pd = renderDataManager.getTilesAsyncForCurrentPage(currentPageNo, zoom, areaToRender, getRenderedTileSize(),
                        getTileStartAdj(currentPageNo, zoom));
            } catch (Exception e) {
                pd = null;
                LogUtil.e(e);
            }
        }
        if (!renderedOnce && pd != null) {
            renderedOnce = true;
        }
        return pd;
    }

    /**
     * Works like the current-page path but uses the given zoom and offsets. isInnerOfBasicZoom
     * still compares against the current page's zoom. Failures return null without logging.
     */
    public RenderDataSet getRenderedBitmapForOtherPage(int position, float zoom, float offsetX, float offsetY) {
        if (!LibConfiguration.OTHERPAGE_TILEWORK)
            return null;
        int currentPageNo = position;
        if (currentPageNo <= 0)
            return null;

        RenderDataSet pd;
        if (isInnerOfBasicZoom()) {
            pd = renderDataManager.getBasicAsync(currentPageNo, false);
        } else {
            int x = (int) (0 - offsetX);
            if (x < 0)
                x = 0;
            int y = (int) (0 - offsetY);
            if (y < 0)
                y = 0;
            int right = x + surface.width;
            int pageWidth = pdf.getPageWidth(currentPageNo, zoom);
            if (right > pageWidth) {
                right = pageWidth;
            }
            int bottom = y + surface.height;
            int pageHeight = pdf.getPageHeight(currentPageNo, zoom);
            if (bottom > pageHeight) {
                bottom = pageHeight;
            }
            Rect areaToRender = new Rect(x, y, right, bottom);
            try {
                pd = renderDataManager.getTilesAsyncForOtherPage(currentPageNo, zoom, areaToRender,
                        getRenderedTileSize(), getTileStartAdj(currentPageNo, zoom));
            } catch (Exception e) {
                pd = null;
            }
        }
        return pd;
    }

    /**
     * 주요 현재 페이지 사이즈에 따른 랜더링페이지 오브젝트 생성하여 return한다
     *
     * @param currentPageNo    현재페이지
     * @param zoom             현재줌사이즈
     * @param rectCurrent      현재페이지의 가로세로 사이즈
     */
    public List<RenderedAnotherPage> getRenderedOtherPages(int currentPageNo, float zoom, RectF rectCurrent) {
        // The list is filled by the scroll-type branches below. Ebook mode and any scroll type
        // other than vertical or horizontal leave it empty.
        List<RenderedAnotherPage> shownPages = new ArrayList<>();

        if (isEbookMode()) { // 단일페이지 모드라면
            return shownPages;
        }

        // 현재 페이지와 같이 보여질 다른 페이지 간격 (싱글인경우 1 투업인 경우는 2)
        int addPage = 1;
        if(pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()){
            addPage = 2;
        }

        // 다른 페이지 계산하기 (2: 위아래 연속 스크롤, 3: 좌우 연속 스크롤)
        if (getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == LibConfiguration.CONTINUOUS_SCROLL_TYPE_VERTICAL) {
            // Pages below the current one start one page gap under its bottom and are centred on
            // its horizontal centre. Placement continues while a page's top is still inside the
            // surface height and the page number is within the count.
            RectF currentPageRect = rectCurrent;

            // 다음 페이지는 현재 페이지 아래쪽에 페이지 간격만큼 띄워서, 현재 페이지 가로 중심에 맞춰 배치한다.
            float top2 = currentPageRect.bottom + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(currentPageRect.height(), surface.height);

            // x 가운데
            float x1  = currentPageRect.centerX();

            // In double-page view the step is 2. For example, from page 9 of 10 the step gives 11,
            // which adjustPageForDoublePage brings back to 10 when page 9 is not lead.
            int tempPage1 = currentPageNo + addPage;
            tempPage1 = adjustPageForDoublePage(currentPageNo, tempPage1);
            while (top2 <= surface.height) { // 두번째 페이지넘버, 줌사이즈, recCurrent(첫번째페이지기준)
                if (tempPage1 > pdf.getPageCount()) {
                    break; // 끝페이지넘어서면 종료
                }
                float width2 = getAnotherPageWidthWithCurrent(tempPage1, zoom, rectCurrent); // 두번째페이지의 가로길이
                float height2 = getAnotherPageHeightWithCurrent(tempPage1, zoom, rectCurrent); // 두번째페이지의 세로길이

                float left2 = x1 - (width2 / 2f);
                float right2 = width2 + left2;
                RectF rect = new RectF(left2, top2, right2, top2 + height2); // 두번째 페이지 bounds 생성
                shownPages.add(new RenderedAnotherPage(tempPage1, rect, RenderedAnotherPage.DirectionForCurrentPage.Bottom)); // 다른페이지 표시할 페이지 정보 저장
                top2 += height2 + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(currentPageRect.height(), surface.height); // 다음 페이지로.
                tempPage1 += addPage;
            }

            // 이전 페이지는 현재 페이지 위쪽으로 배치한다.
            float top2Up = currentPageRect.top - LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(currentPageRect.height(), surface.height);

            int tempPage2 = currentPageNo - addPage;
            tempPage2 = adjustPageForDoublePage(currentPageNo, tempPage2);

            float x2  = currentPageRect.centerX();

            // Pages above are stacked upward from the current top. The loop stops once the next
            // bottom edge goes above the surface or page numbers fall below 1.
            while (top2Up >= 0 && tempPage2 > 0) {
                // 현재페이지 top기준으로 줄어들고 있음
                float width2 = getAnotherPageWidthWithCurrent(tempPage2, zoom, rectCurrent);
                float height2 = getAnotherPageHeightWithCurrent(tempPage2, zoom, rectCurrent);

                float left2 = x2 - (width2 / 2f);
                float right2 = width2 + left2;
                RectF rect = new RectF(left2, top2Up - height2, right2, top2Up);
                shownPages.add(new RenderedAnotherPage(tempPage2, rect, RenderedAnotherPage.DirectionForCurrentPage.Top));
                top2Up -= (height2 + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(currentPageRect.height(), surface.height));
                tempPage2 -= addPage;
            }

        } else if (getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == LibConfiguration.CONTINUOUS_SCROLL_TYPE_HORIZONTAL) {
            RectF rectCurrentPage = rectCurrent;

            // For any direction other than left-to-right the sign flips, so pages to the right are
            // lower-numbered. In single view from page 5, the right neighbour becomes 4 and the
            // left one 6.
            int stepSign = pdf.getBookDirection() != LibConstant.BOOK_READ_DIRECTION_LEFT_TO_RIGHT ? -1 : 1; // 좌우를 바꾸어준다.
            int tempPage1 = currentPageNo + stepSign * addPage;
            tempPage1 = adjustPageForDoublePage(currentPageNo, tempPage1);

            // 이 부분에서는 기준점을 현재 페이지의 centerY로 사용한다.
            float left1 = rectCurrentPage.right + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(rectCurrentPage.width(), surface.width);
            float y1 = rectCurrentPage.centerY(); // y 의 가운데

            // Right-hand pages are vertically centred on the current page. Placement stops when a
            // left edge passes the surface width or the page number is invalid.
            while (left1 <= surface.width) { // 화면 좌우보다 작으면
                if (!pdf.isValidPage(tempPage1)) {
                    break;
                }
                float width2 = getAnotherPageWidthWithCurrent(tempPage1, zoom, rectCurrent);
                float height2 = getAnotherPageHeightWithCurrent(tempPage1, zoom, rectCurrent);

                float top2 = y1 - (height2 / 2f);
                float bottom2 = height2 + top2;
                RectF rect = new RectF(left1, top2, left1 + width2, bottom2);
                shownPages.add(new RenderedAnotherPage(tempPage1, rect, RenderedAnotherPage.DirectionForCurrentPage.Right));
                left1 += width2 + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(rectCurrentPage.width(), surface.width);
                tempPage1 += stepSign * addPage;
            }

            float left2 = rectCurrentPage.left - LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(rectCurrentPage.width(), surface.width);
            int tempPage2 = currentPageNo - stepSign * addPage;
            tempPage2 = adjustPageForDoublePage(currentPageNo, tempPage2);

            float y2 = rectCurrentPage.centerY();
            // Left-hand pages are placed leftward from the current left edge minus the gap, each
            // rect ending at left2.
            while (left2 >= 0 && pdf.isValidPage(tempPage2)) {
                float width2 = getAnotherPageWidthWithCurrent(tempPage2, zoom, rectCurrent);
                float height2 = getAnotherPageHeightWithCurrent(tempPage2, zoom, rectCurrent);

                float top2 = y2 - (height2 / 2f);
                float bottom2 = height2 + top2;
                RectF rect = new RectF(left2 - width2, top2, left2, bottom2);

                shownPages.add(new RenderedAnotherPage(tempPage2, rect, RenderedAnotherPage.DirectionForCurrentPage.Left));
                left2 -= width2 + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(rectCurrentPage.width(), surface.width);
                tempPage2 -= stepSign * addPage;
            }
        }
        return shownPages;
    }

    /**
     * Reuses the cached size while the surface dimensions are unchanged. Otherwise it takes the
     * surface size, scaled when the ratio exceeds 1 or small tiles are on: a 1080x1920 surface at
     * ratio 1.5 gives 1620x2880.
     */
    public Point getRenderedTileSize() {
        // 중간에 surface size 가 변경 되면 renderedTileSize 가 반드시 변경되게 처리
        if (renderedTileSize != null && tileSourceWidth == surface.width && tileSourceHeight == surface.height) {
            return renderedTileSize;
        }

        // 화면 크기에 따라 renderedTileSize 설정
        int wid = surface.width;
        int hei = surface.height;
        if (LibConfiguration.TILESIZE_RATIO_FOR_DISPLAYRESOLUTION > 1.0F || LibConfiguration.USE_TILE_RENDERING_SMALL) {
            wid = (int) (surface.width * LibConfiguration.TILESIZE_RATIO_FOR_DISPLAYRESOLUTION);
            hei = (int) (surface.height * LibConfiguration.TILESIZE_RATIO_FOR_DISPLAYRESOLUTION);
        }
        renderedTileSize = new Point(wid, hei);
        tileSourceWidth = surface.width;
        tileSourceHeight = surface.height;
        return renderedTileSize;
    }
   /**
    * 화면에 보이는 페이지정보 리스트를 생성후 return한다.
    *
    * @param currentPageNo 현재 페이지번호
    * @param zoom 현재 줌정보
    * @param rectCurrent 현재페이지가 표시되고 있는 bound
    * @param posOtherPage 현재 페이지도 목록에 추가할 경우: true , 추가하지 않을 경우: false
    */
    public List<RenderedAnotherPage> getShownPages(int currentPageNo, float zoom, RectF rectCurrent, boolean posOtherPage) {
        // 다른페이지 정보 생성 리스트 가져오기
        List<RenderedAnotherPage> shownPages = getRenderedOtherPages(currentPageNo, zoom, rectCurrent);

        // 현재페이지정보도 추가
        if (posOtherPage) {
            shownPages.add(new RenderedAnotherPage(currentPageNo, rectCurrent, null));
        }

        // 현재 표시되고 있는 영역을 가져온다
        RectF rsBounds = surface.getBounds();

        // 현재영역과 겹치는 페이지목록만 남기고 목록에서 지웁니다
        for (int idx = shownPages.size() - 1; idx >= 0; idx--) {
            RenderedAnotherPage shownPage = shownPages.get(idx);
            RectF bounds = shownPage.getPageBounds();
            // The walk runs from the end so that each removal does not shift entries still to be
            // checked. RectF.intersects is false for rectangles that only touch along an edge, so
            // such pages are dropped.
            if (!RectF.intersects(rsBounds, bounds)) {
                shownPages.remove(idx);
            }
        }
        return shownPages;
    }

    /**
     * During an active zoom gesture it uses the gesture's temporary zoom and bounds, so
     * neighbouring pages follow the gesture. It needs the zoomService from initStart.
     */
    public List<RenderedAnotherPage> getShownPages(boolean addCurrentPage) {
        int currentPageNo = pdf.getPage();
        float zoom = zoomService.isActivated() ? zoomService.lastTempZoom() : pdf.getZoom();
        RectF rectCurrent = zoomService.isActivated() ? zoomService.lastTempBounds() : getBounds();

        return getShownPages(currentPageNo, zoom, rectCurrent, addCurrentPage);
    }

    /**
     * Always uses the committed zoom and bounds, ignoring any zoom gesture in progress.
     */
    public List<RenderedAnotherPage> getShownPagesForNoZooming(boolean addCurrentPage) {
        int currentPageNo = pdf.getPage();
        float zoom = pdf.getZoom();
        RectF rectCurrent = getBounds();
        return getShownPages(currentPageNo, zoom, rectCurrent, addCurrentPage);
    }

    /**
     * The cache key leaves out the offsets, so an entry keeps the offset seen at its first
     * computation until updateTileStartAdj or onMemoryLack drops the cache.
     */
    public Point getTileStartAdj(int page, float zoom) {
        String key = pdf.getUnsafeUidForCurrentStateCaching() + "#" + surface.width + "#" + surface.height + "#" + page + "#" + zoom;
        Point ret;
        if (tileStartAdjCache.containsKey(key))
            ret = tileStartAdjCache.get(key);
        else {
            // Only the current page gets an adjustment; any other page starts its tiles at the
            // origin.
            if (page != pdf.getPage()) {
                ret = new Point(0, 0);
            } else {
                Point size = getRenderedTileSize();

                // When tiles are wider than the surface, the start moves back by half the excess
                // so the view sits mid-tile. With offsetX -2500, surface 1080 and tile 1620, offX
                // = 2500 - 270 = 2230. Values below 5, including negative ones, become 0.
                int offX = (int) (0 - offsetX);
                if (size.x > surface.width)
                    offX = (int) (0 - offsetX - (size.x - surface.width) * 0.5f);
                // 5 미만은 0 으로 처리
                if (offX < 5)
                    offX = 0;

                int offY = (int) (0 - offsetY);
                if (size.y > surface.height)
                    offY = (int) (0 - offsetY - (size.y - surface.height) * 0.5f);
                if (offY < 5)
                    offY = 0;

                // 타일 크기가 페이지보다 크면 시작 보정을 하지 않는다.
                if (size.x > pdf.getPageWidth() || size.y > pdf.getPageHeight()) {
                    ret = new Point(0, 0);
                } else {
                    // The modulo keeps only the phase within one tile, so 2230 with tile width
                    // 1620 gives 610.
                    ret = new Point(offX % size.x, offY % size.y);
                }
            }
            tileStartAdjCache.put(key, ret);
        }
        return ret;
    }

    public float getX() {
		return offsetX;
	}

	public float getY() {
		return offsetY;
	}

	public float getZoom() {
		return pdf.getZoom();
	}

	public int height() {
		return pdf.getPageHeight();
	}

	/**
	 * Must run before the rendering and zoom-dependent methods. LQ_PRERENDER selects the variant
	 * that supports endLQLoop. The listener is registered before the render manager is built.
	 */
	public void initStart(final PDFView.ViewState viewState, ZoomService zoomService) {
        // 기본적으로 준비할 서비스를 저장한다.
        this.zoomService = zoomService;

        annotationRenderDataManager = new AnnotationRenderDataManager(pdf);

		pdf.addListener(this);

        if (LibConfiguration.LQ_PRERENDER)
            renderDataManager = new RenderDataManagerDefaultEx(viewState, pdf, surface, this, zoomService);
        else
            renderDataManager = new RenderDataManagerDefault(viewState, pdf, surface, this, zoomService);

        renderDataManager.serviceInitStart();
	}

    public boolean innerHeightForSurface() {
        return surface.innerHeight(height());
    }

    /**
     * Strict comparisons mean that a page touching a surface edge does not count as positioned
     * inside it.
     */
    public boolean innerHeightPositionForSurface() {
        return top() > 0 && bottom() < surface.height;
    }

    public boolean innerWidthForSurface() {
        return surface.innerWidth(width());
    }

    public boolean innerWidthPositionForSurface() {
		return left() > 0 && right() < surface.width;
	}

    /**
     * Emptying the cache makes the next getBasicZoom recompute the value, for example after the
     * surface size changes. Basic renders are kept while signing is in progress. Any Throwable is
     * logged and not rethrown.
     */
    public void invalidateBasicZoom() {
        try {
            if (isDisposed())
                return;

            if (basicZoomCache != null)
                basicZoomCache.clear();
            if (renderDataManager != null && !pdf.isNowSigning())
                renderDataManager.clearBasic();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * True only when the configuration enables ebook mode and the page fits the surface in both
     * width and height; neighbour layout is then skipped.
     */
    public boolean isEbookMode() {
        if (!LibConfiguration.USE_EBOOK_MODE)
            return false;
        return innerWidthForSurface() && innerHeightForSurface();
    }

    /**
     * Looks for the last page among the neighbours (the current page excluded) whose bottom plus
     * posSpace fits in the surface. With surface 1920, bottom 1500 and posSpace 100, it returns
     * 1500 - 1920 = -420. It returns -1 when no such page is shown.
     */
    public float isEndOfLastPageForAnotherPage(float posSpace) {
        List<RenderedAnotherPage> shownPages = getShownPages(false);
        if (shownPages == null || shownPages.isEmpty())
            return -1;
        for (RenderedAnotherPage shownPage : shownPages) {
            if (shownPage.getPageNo() != getPageCount())
                continue;
            RectF rect = shownPage.getPageBounds();
            if (rect.bottom + posSpace > surface.height)
                continue;
            return rect.bottom - surface.height;
        }
        return -1;
    }

    public boolean isFirstPage() {
		return pdf.getPage() == 1;
	}

    /**
     * The 0.001 tolerance absorbs float rounding: with a basic zoom of 0.8, a zoom of 0.8005 still
     * counts as inside. Before onOpen the sentinel 0.01 applies.
     */
    public boolean isInnerOfBasicZoom() {
        return pdf.getZoom() <= getBasicZoom() + 0.001f;
    }

    public boolean isLastPage() {
		return pdf.getPage() == pdf.getPageCount();
	}

    public boolean isPageBottom() {
        return offsetY + height() <= surface.height;
    }

    public boolean isPageLeft() {
        return offsetX >= 0;
    }

    public boolean isPageRight() {
        return offsetX + width() <= surface.width;
    }

    public boolean isPageTop() {
        return offsetY >= 0;
    }

    public boolean isRenderWorkProcessing() {
        return renderDataManager.isRenderWorkProcessing();
    }

    /**
     * Returns the top of page 1 when it is shown as a neighbour, posSpace is positive, and its top
     * plus posSpace is below the surface top edge. Otherwise it returns -1.
     */
    public float isStartOfFirstPageForAnotherPage(float posSpace) {
        List<RenderedAnotherPage> shownPages = getShownPages(false);
        if (shownPages == null || shownPages.isEmpty())
            return -1;
        for (RenderedAnotherPage shownPage : shownPages) {
            if (shownPage.getPageNo() != 1)
                continue;
            RectF rect = shownPage.getPageBounds();
            if (rect.top + posSpace <= 0 || posSpace <= 0)
                continue;
            return rect.top;
        }
        return -1;
    }

	public float left() {
		return offsetX;
	}

    public RenderDataSet lookupTilesIfExists(int pageNo) {
        if (renderDataManager == null)
            return null;
        return renderDataManager.lookupTilesIfExists(pageNo);
    }

    /**
     * True until a render has succeeded since the last page or zoom event, while a request is
     * unconfirmed, or while continuous rendering is on.
     */
    public boolean needRendering() {
        return !renderedOnce || renderingRequested || continuousRendering;
    }

    public boolean nowSwapRenderPage() {
        return renderDataManager.nowSwapRenderPage();
    }

    public boolean nowSwapRenderPage(int pageNo, float zoom, boolean zoomEvented) {
        return renderDataManager.nowSwapRenderPage(pageNo, zoom, zoomEvented);
    }

    @Override
    public void onClose(PDFEvent evt) {
    }

    /**
     * Replacing the map drops every cached tile start adjustment so that memory can be reclaimed;
     * values are recomputed on demand.
     */
    @Override
    public void onMemoryLack(PDFEvent evt) {
        tileStartAdjCache = new HashMap<String, Point>();
    }

    @Override
    public void onOpen(PDFEvent evt) {
        // A new document starts with empty zoom and tile caches, the page at the surface origin,
        // and continuous rendering off.
        basicZoomCache = new HashMap<Integer, Float>();
        offsetX = 0;
        offsetY = 0;
        continuousRendering = false;

        updateTileStartAdj();
    }

    @Override
    public void onPDFReady(PDFEvent evt) {
    }

    @Override
    public void onStatusChanged(PDFEvent evt) {
        // Page and zoom events make needRendering true again until getRenderedBitmapForCurrentPage
        // returns a result.
        if (evt.zoomEvented || evt.pageEvented) {
            renderedOnce = false;
        }

        if (evt.pageEvented) {
            annotationRenderDataManager.onPageChanged();
        }
    }

    @Override
    public void onStatusChanging(PDFEvent evt) {
	}

	/**
	 * Page-to-surface conversion adds the offsets; the rs2pdf methods subtract them. The Rect
	 * variants truncate to int.
	 */
	public PointF pdf2rs(PointF point) {
		return new PointF(offsetX + point.x, offsetY + point.y);
	}

    public Rect pdf2rs(Rect rect) {
        return new Rect((int) (offsetX + rect.left), (int) (offsetY + rect.top), (int) (offsetX + rect.right), (int) (offsetY + rect.bottom));
    }

	public RectF pdf2rs(RectF rect) {
		return new RectF(offsetX + rect.left, offsetY + rect.top, offsetX + rect.right, offsetY + rect.bottom);
	}

    public float pdfX2rsX(float pdfX) {
        return offsetX + pdfX;
    }

    public float pdfY2rsY(float pdfY) {
        return offsetY + pdfY;
    }

    public void requestRendering() {
        renderingRequested = true;
    }

    public float right() {
        return offsetX + width();
    }

    public PointF rs2pdf(PointF point) {
        return new PointF(point.x - offsetX, point.y - offsetY);
    }

	public Rect rs2pdf(Rect rect) {
        Rect rt = new Rect();
        rt.left = (int) (rect.left - offsetX);
        rt.top = (int) (rect.top - offsetY);
        rt.right = (int) (rect.right - offsetX);
        rt.bottom = (int) (rect.bottom - offsetY);
        return rt;
    }

	public RectF rs2pdf(RectF rect) {
        RectF rt = new RectF();
        rt.left = rect.left - offsetX;
        rt.top = rect.top - offsetY;
        rt.right = rect.right - offsetX;
        rt.bottom = rect.bottom - offsetY;
        return rt;
    }

    /**
     * For example, with offsetX 0, x 1500 and a single page width of 1000, a point on the non-left
     * page maps to x 500.
     */
    public PointF rs2pdfIfOrNotDoublePageViewing(PointF point) {
        PointF ret = new PointF(point.x - offsetX, point.y - offsetY);
        // 양면 보기에서 왼쪽 페이지가 아니면 한 페이지 폭만큼 좌표를 조정해 준다.
        if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() && !pdf.isLeftInDoublePageView())
            ret.x -= pdf.getSinglePageWidth(pdf.getPage(), pdf.getZoom());
        return ret;
    }

    public float rsX2pdfX(float rsX) {
        return rsX - offsetX;
    }

    public float rsY2pdfY(float rsY) {
        return rsY - offsetY;
    }

    public void setContinuousRendering(boolean continuousRendering) {
        this.continuousRendering = continuousRendering;
    }

	public void setProhibitPreRendering(boolean b) {
		if (renderDataManager != null)
			renderDataManager.setProhibitPreRendering(b);
	}

	/**
	 * The cast truncates toward zero, so -12.7 becomes -12; setY does the same.
	 */
	public void setX(float x) {
		this.offsetX = (int) x;
	}

	public void setY(float y) {
		this.offsetY = (int) y;
	}

    /**
     * Only forwards the request; the render manager decides when to swap.
     */
    public void swapRenderPage(int pageNo, float zoom, boolean zoomEvented) {
        renderDataManager.requestSwapRenderPage(pageNo, zoom, zoomEvented);
    }

    /**
     * Sends one request per page in array order, all with the same zoom and event flag.
     */
    public void swapRenderPage(int[] relatedPages, float zoom, boolean zoomEvented) {
        for (int relatedPage : relatedPages) {
            swapRenderPage(relatedPage, zoom, zoomEvented);
        }
    }

	@Deprecated
	public void thumbnail(String path, int width) {
        // Writes page 1 as a PNG to the given path. If the bitmap is null, the resulting exception
        // is caught and logged. The stream is closed in finally, and the bitmap is recycled only
        // after writing.
        Bitmap bitmap = pdf.getLegacyThumbnailedBitmap(1, width);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(new File(path));
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, output);
        } catch (Throwable e) {
            LogUtil.e(e);
        } finally {
            CloseUtil.close(output);
        }

        if (bitmap != null)
            bitmap.recycle();
	}

	public float top() {
		return offsetY;
	}

	/**
	 * Creates the cache on first use and empties it. onOpen calls it, and callers call it after
	 * offsets change so that tile starts are recomputed.
	 */
	public void updateTileStartAdj() {
        if (tileStartAdjCache == null) {
            tileStartAdjCache = new HashMap<String, Point>();
        }
        tileStartAdjCache.clear();
	}

	public int width() {
		return pdf.getPageWidth();
	}
	
}

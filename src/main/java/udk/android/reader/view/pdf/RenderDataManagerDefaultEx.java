/*
 * Keeps a small in-memory cache of low-quality page bitmaps alongside the default render data
 * manager, and fills it from a daemon background thread. getLowQualityBasicIfExists either returns
 * a cached set or queues the page at the head of pendingPages. The thread serves that queue first
 * and then pages around those shown, rendering each one through loadLowQualityPage. The cache, the
 * queue, the prepared pages and the document uid are guarded by dataLock, while renderLock keeps
 * native rendering apart from the library reload in forceClearAllRenderData. serviceInitStart
 * starts the thread, serviceDisposeEnd or endLQLoop stops it, and the cache is emptied whenever
 * the open document's uid changes or the document is closed.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.LinkedList;
import java.util.TreeSet;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibLog;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFEvent;
import udk.android.util.LogUtil;
import udk.android.util.Providable;
import udk.android.util.ThreadUtil;

public class RenderDataManagerDefaultEx extends RenderDataManagerDefault
{

    /**
     * Own copies of the constructor arguments, used by the cache methods and the prepare thread of
     * this subclass.
     */
    private PDF pdf;
    private RenderedPDF renderedPdf;
    private PDFView.ViewState viewState;
    private ZoomService zoomService;

    /**
     * True only around the native thumbnail call in loadLowQualityPage, including the wait for
     * renderLock; onClose polls it to wait for an in-flight render.
     */
    private boolean rendering;
    /**
     * Loop condition of the prepare thread: endLQLoop and serviceDisposeEnd clear it, and
     * serviceInitStart and the thread itself set it.
     */
    private boolean lqLoopRunning;

    /**
     * Guards lowQualityCache, cacheOrder, pendingPages, preparedPages and openedDocumentUid.
     */
    private Object dataLock;
    /**
     * Held during the native render and during the sub-library reload, so the two never overlap.
     */
    private Object renderLock;
    /**
     * Monitor on which the prepare thread waits up to 3 seconds between idle passes.
     */
    private Object loopWaitLock;

    /**
     * Maps a page number to a one-part low-quality set; its size is held near
     * LQ_PAGEIMAGE_PREPARE_COUNT_IN_MEMORY by the eviction in loadLowQualityPage.
     */
    private SparseArray<RenderDataSet> lowQualityCache;
    private LinkedList<Integer> cacheOrder; // Least recent used pages is at tail of collection.
    private LinkedList<Integer> pendingPages; // Most recent used pages is at head of collection.
    /**
     * Pages already done for the current document, so the neighbour scan skips them; emptied
     * together with the cache.
     */
    private TreeSet<Integer> preparedPages; // TreeSet is ordered collection.

    /**
     * Uid of the document the cache belongs to; null at first, and set back to null by
     * forceClearAllRenderData so the next check treats any open document as new.
     */
    private String openedDocumentUid;

    /**
     * Only creates empty collections and locks; the prepare thread does not start until
     * serviceInitStart.
     */
    RenderDataManagerDefaultEx(PDFView.ViewState viewState, PDF pdf, RenderedSurface surface, RenderedPDF renderedPdf, ZoomService zoomService)
    {
        super(viewState, pdf, surface, renderedPdf, zoomService);

        //////////////////////////////////////////////////////////////////////////

        this.pdf = pdf;
        this.renderedPdf = renderedPdf;
        this.viewState = viewState;
        this.zoomService = zoomService;

        this.lqLoopRunning = false;
        this.dataLock = new Object();
        this.renderLock = new Object();
        this.loopWaitLock = new Object();
        this.pendingPages = new LinkedList<Integer>();
        this.lowQualityCache = new SparseArray<RenderDataSet>();
        this.cacheOrder = new LinkedList<Integer>();
        this.preparedPages = new TreeSet<Integer>();

        this.openedDocumentUid = null;
    }

    /**
     * Close된 경우에도 유효해야 한다.
     */
    private void clearCacheIfDocumentChanged()
    {
        // Takes dataLock itself; Java monitors are reentrant, so getLowQualityBasicIfExists can
        // call this while already holding the lock.
        synchronized (this.dataLock)
        {
            //////////////////////////////////////////////////////////////////////////
            // PDF 변경됐는지 여부 확인

            boolean clearMode = false;

            if (this.pdf.isOpened())
            {
                String uid = this.pdf.getUnsafeUidForOpenTime();

                // Clears only when the uid differs from the remembered one, then remembers the new
                // uid; e.g. the first check after opening compares null with the new uid and
                // clears.
                if (!uid.equals(this.openedDocumentUid))
                {
                    this.openedDocumentUid = uid;
                    clearMode = true;
                }
            }
            else
            {
                // A closed document clears on every call, but openedDocumentUid is left unchanged.
                clearMode = true;
            }

            //////////////////////////////////////////////////////////////////////////
            // PDF 변경된 경우 캐시 전체 비우기

            if (clearMode)
            {
                // Always takes index 0, so removal does not disturb the walk; clearParts is called
                // on each set before the set and its cacheOrder entry are dropped.
                while (this.lowQualityCache.size() > 0)
                {
                    int cachePageNo = this.lowQualityCache.keyAt(0);
                    this.lowQualityCache.get(cachePageNo).clearParts();
                    this.lowQualityCache.remove(cachePageNo);
                    this.cacheOrder.remove(Integer.valueOf(cachePageNo));
                }

                this.preparedPages.clear();
            }
        }
    }

    /**
     * @param cachingCondition
     *            - 처리 도중 캐싱이 필요 없게 됐을 때 false로 처리된다.
     */
    private void loadLowQualityPage(int pageNo, Providable cachingCondition)
    {
        // The zoom comes from renderedPdf; a value of 0.01F skips the whole method, so the page is
        // neither cached, marked prepared nor removed from pendingPages here.
        float zoom = this.renderedPdf.getLowQualityZoom(pageNo);

        if (zoom != 0.01F)
        {
            ////////////////////////////////////////////////////////////////////////

            this.rendering = true;

            Bitmap bitmap = null;

            ////////////////////////////////////////////////////////////////////////
            // render

            synchronized (this.renderLock)
            {
                // Rendering under renderLock means it waits while forceClearAllRenderData reloads
                // the sub-libraries.
                bitmap = this.pdf.getSubThreadThumbnailedBitmap(pageNo, zoom, true, false, false);
            }

            this.rendering = false;

            ////////////////////////////////////////////////////////////////////////
            // check render validation

            boolean noInvalidation = false;

            // The result is kept only if the document is still open under the uid the cache is
            // tagged with and a bitmap came back; otherwise it is dropped and the page stays
            // unprepared.
            String uid = this.pdf.getUnsafeUidForOpenTime();

            if (this.pdf.isOpened())
            {
                if (uid.equals(this.openedDocumentUid))
                {
                    if (bitmap != null)
                    {
                        noInvalidation = true;
                    }
                }
            }

            if (noInvalidation)
            {
                ////////////////////////////////////////////////////////////////////
                // 결과 데이터 구성

                RenderData renderData = new RenderData();

                // Wraps the bitmap, its size, the page number and the zoom in one part, then puts
                // that part into a new set as its only part.
                renderData.a = pageNo;
                renderData.b = zoom;
                renderData.e = bitmap.getWidth();
                renderData.f = bitmap.getHeight();
                renderData.g = bitmap;

                RenderDataSet rd = new RenderDataSet();

                rd.a = 1;
                rd.b = pageNo;
                rd.c = zoom;

                rd.addPart(renderData);

                ////////////////////////////////////////////////////////////////////
                // 결과 데이터 적용

                synchronized (this.dataLock)
                {
                    ////////////////////////////////////////////////////////////////
                    // 결과 적용

                    this.pendingPages.remove(Integer.valueOf(pageNo));
                    // Marked prepared even if cachingCondition then refuses caching, so the
                    // neighbour scan does not render the page again.
                    this.preparedPages.add(Integer.valueOf(pageNo));

                    ////////////////////////////////////////////////////////////////
                    // 캐싱 상태 확인 및 정책 필요하면 적용

                    if (((Boolean) cachingCondition.provide()).booleanValue())
                    {
                        int pageNo2;

                        // Evicts while the cache is over the limit, taking the entry nearest the
                        // tail of cacheOrder that is still cached; continue out re-checks the size
                        // after each removal. E.g. with a limit of 3, a cache of {2,5,7,9} and
                        // cacheOrder [5,9], page 9 is evicted and the loop stops at size 3.
                        out: while (this.lowQualityCache.size() > LibConfiguration.LQ_PAGEIMAGE_PREPARE_COUNT_IN_MEMORY)
                        {
                            RenderDataSet renderDataSet = null;

                            for (int iii = this.cacheOrder.size() - 1; iii >= 0; iii--)
                            {
                                pageNo2 = this.cacheOrder.get(iii);

                                renderDataSet = this.lowQualityCache.get(pageNo2);
                                if (renderDataSet != null)
                                {
                                    this.lowQualityCache.remove(pageNo2);
                                    this.cacheOrder.remove(iii);

                                    continue out;
                                }
                            }

                            // When no cacheOrder entry names a cached page, the smallest key is
                            // removed instead, because SparseArray keeps its keys sorted.
                            if (renderDataSet == null)
                            {
                                int tmpPageNo = this.lowQualityCache.keyAt(0);

                                this.lowQualityCache.remove(tmpPageNo);
                            }
                        }

                        // The new set goes in with no cacheOrder entry; the page enters the
                        // recency list on its first hit in getLowQualityBasicIfExists.
                        this.lowQualityCache.put(pageNo, rd);
                    }
                }
            }
        }
    }

    /**
     * Lookup under the lock, used by the neighbour scan on the prepare thread.
     */
    private boolean isPrepared(int pageNo)
    {
        synchronized (this.dataLock)
        {
            return this.preparedPages.contains(Integer.valueOf(pageNo));
        }
    }

    /**
     * Clears the flag and joins the thread, which sees the flag only at its next loop check; that
     * can come after a render and a wait of up to 3 seconds.
     */
    public void endLQLoop()
    {
        this.lqLoopRunning = false;

        if (this.prepareThread != null && this.prepareThread.isAlive())
        {
            ThreadUtil.joinQuietly(this.prepareThread);
        }
    }

    @Override
    public void forceClearAllRenderData(boolean exitProcess)
    {
        // The parent clears first; then the whole low-quality cache is dropped and the uid is
        // reset.
        super.forceClearAllRenderData(exitProcess);

        //////////////////////////////////////////////////////////////////////////
        // clear cache
        
        synchronized (this.dataLock)
        {
            this.openedDocumentUid = null;

            while (this.lowQualityCache.size() > 0)
            {
                int cachePageNo = this.lowQualityCache.keyAt(0);
                this.lowQualityCache.get(cachePageNo).clearParts();
                this.lowQualityCache.remove(cachePageNo);
                this.cacheOrder.remove(Integer.valueOf(cachePageNo));
            }

            this.preparedPages.clear();
        }
        
        //////////////////////////////////////////////////////////////////////////
        // 하위 라이브러리 리셋
        
        synchronized (this.renderLock)
        {
            // Done under renderLock, so it waits for any low-quality render in progress to finish.
            this.pdf.directReloadSubLibrariesForCorruptedState();
        }
    }

    @Override
    public RenderDataSet getLowQualityBasicIfExists(int pageNo)
    {
        RenderDataSet result = null;

        // Never renders on the caller's thread. A hit moves the page to the head of cacheOrder; a
        // miss moves it to the head of pendingPages for the prepare thread and returns null.
        synchronized (this.dataLock)
        {
            ////////////////////////////////////////////////////////////////////////
            // PDF 변경됐는지 확인하여 필요시 캐시 비움

            clearCacheIfDocumentChanged();

            ////////////////////////////////////////////////////////////////////////
            // 결과 및 상태관리
            
            result = this.lowQualityCache.get(pageNo);

            if (result != null)
            {
                // Removing before addFirst keeps each page in cacheOrder at most once.
                this.cacheOrder.remove(Integer.valueOf(pageNo));
                this.cacheOrder.addFirst(pageNo);
            }
            else
            {
                // Request to render.
                this.pendingPages.remove(Integer.valueOf(pageNo));
                // Asking again for a page already in the queue moves it to the front, so the
                // newest request is served first.
                this.pendingPages.addFirst(Integer.valueOf(pageNo));
            }
        }

        return result;
    }

    @Override
    public void onClose(PDFEvent e)
    {
        super.onClose(e);
        
        ////////////////////////////////////////////////////////////////////
        
        LibLog.infoClose(this.pdf.getUnsafeUidForOpenTime(), "RenderDataManagerDefaultEx - onClose START");

        ////////////////////////////////////////////////////////////////////
        // wait for rendering 
        
        long startTime = System.currentTimeMillis();
        
        // Waits at most SUBTHREAD_RENDER_TIMEOUT ms for an in-flight render, asking the library to
        // abort it and polling every 100 ms; after the timeout it returns even if rendering is
        // still true.
        while (this.rendering)
        {
            if (System.currentTimeMillis() >= startTime + LibConfiguration.SUBTHREAD_RENDER_TIMEOUT)
            {
                break;
            }
            
            try
            {
                this.pdf.abortRenderingForThumbnailSL();
                
                Thread.sleep(100);
            }
            catch (Exception ex)
            {
                // An interrupted sleep is only logged, and polling goes on until rendering ends or
                // the timeout passes.
                LogUtil.e(ex);
            }
        }
        
        ////////////////////////////////////////////////////////////////////
        
        LibLog.infoClose(this.pdf.getUnsafeUidForOpenTime(), "RenderDataManagerDefaultEx - onClose END");
    }

    @Override
    public void serviceDisposeEnd()
    {
        // Clearing the flag first lets the thread leave its loop; it is joined only when
        // RENDERDATA_MAANGE_JOIN_FINALIZE is set.
        this.lqLoopRunning = false;

        if (LibConfiguration.RENDERDATA_MAANGE_JOIN_FINALIZE)
        {
            endLQLoop();
        }

        // Dropping the reference also stops a thread that is still running, because its loop
        // requires prepareThread == this.
        this.prepareThread = null;

        super.serviceDisposeEnd();
    }

    @Override
    public void serviceInitStart()
    {
        super.serviceInitStart();

        ////////////////////////////////////////////////////////////////////////
        
        this.lqLoopRunning = true;

        ////////////////////////////////////////////////////////////////////////

        this.prepareThread = new LowQualityPrepareThread();
        // A daemon thread does not keep the process alive. Any earlier thread still running stops
        // at its next check, since prepareThread no longer refers to it.
        this.prepareThread.setDaemon(true);
        this.prepareThread.start();
    }

    LowQualityPrepareThread prepareThread;

    /**
     * Background loop that renders low-quality pages only while the view and document pass every
     * readiness check in run.
     */
    final class LowQualityPrepareThread extends Thread
    {

        public LowQualityPrepareThread()
        {
            super();

            setName("LowQualityRenderDataPrepareThread");
        }

        @Override
        public final void run()
        {
            // TODO: 굳이 별도 스레드로 돌려야 할까? (관련하여 렌더링 관련 고려사항 정리 필요)
            // 내부 기능에 새로운 스레드 lock된 내부 코드 호출하면 그 뒷처리코드가 extend를 통해 override되어 있는 경우 extend와 lock의 관계를 주의해야한다.

            lqLoopRunning = true;

            // Exits once the flag is cleared or this thread has been replaced as prepareThread.
            while (lqLoopRunning && prepareThread == this)
            {
                // Each pass first drops a stale cache. When all readiness checks hold, it renders
                // one page: the newest request if any, otherwise a shown or nearby page. Any
                // exception silently ends the pass.
                try
                {
                    ////////////////////////////////////////////////////////////////
                    // PDF 변경됐는지 확인하여 필요시 캐시 비움

                    clearCacheIfDocumentChanged();

                    ////////////////////////////////////////////////////////////////
                    // 저화질 화면 생성 (최대한 뷰화질 확보를 위해 다른 작업이 없을 때만 수행)

                    if (viewState.isValidForRender() && pdf.isOpened() && !pdf.isClosedOrReadyForClose() && !zoomService.isActivated()
                            && !pdf.isNowSaveProcessing() && !pdf.isNowHasHighPriorityWorkingThanRender()
                            && pdf.isCanSubThreadThumbnailRender() && pdf.isNowHasAvailableFreeTempSpace())
                    {
                        // 0 means no page has been chosen; the backward scan never goes below page
                        // 1.
                        int pageNo = 0;

                        ////////////////////////////////////////////////////////////
                        // pendingPages

                        boolean pending = false;

                        synchronized (dataLock)
                        {
                            if (pendingPages.size() > 0)
                            {
                                pending = true;

                                // Trims the queue to the limit by dropping the oldest requests at
                                // the tail, then serves the newest at the head; e.g. a limit of 3
                                // with [9,4,7,2,5] keeps [9,4,7] and renders 9.
                                while (pendingPages.size() > LibConfiguration.LQ_PAGEIMAGE_PREPARE_COUNT_IN_MEMORY)
                                {
                                    pendingPages.removeLast();
                                }

                                pageNo = pendingPages.getFirst();
                            }
                        }

                        if (pending)
                        {
                            // Requested pages are always cached, with eviction making room if the
                            // cache is full.
                            loadLowQualityPage(pageNo, new Providable()
                            {
                                @Override
                                public Object provide()
                                {
                                    return Boolean.valueOf(true);
                                }
                            });

                            synchronized (dataLock)
                            {
                                // Removed even when the render was skipped or dropped, so such a
                                // page is tried again only if it is requested again.
                                pendingPages.remove(Integer.valueOf(pageNo));
                            }

                            // Loops again right away, with no wait, while requests remain;
                            // the page is removed from the queue once its render has been tried.
                            continue;
                        }

                        ////////////////////////////////////////////////////////////
                        // 변경된 주변 페이지 또는 순차적

                        if (!pending)
                        {
                            // Picks the first unprepared shown page; until that one is found, it
                            // tracks the lowest and highest shown page numbers.
                            int maxShownPageNo = Integer.MIN_VALUE;
                            int minShownPageNo = Integer.MAX_VALUE;

                            for (RenderedAnotherPage page : renderedPdf.getShownPages(true))
                            {
                                int tmpPageNo = page.getPageNo();

                                if (!isPrepared(tmpPageNo))
                                {
                                    pageNo = tmpPageNo;

                                    break;
                                }

                                if (tmpPageNo > maxShownPageNo)
                                {
                                    maxShownPageNo = tmpPageNo;
                                }
                                if (tmpPageNo < minShownPageNo)
                                {
                                    minShownPageNo = tmpPageNo;
                                }
                            }

                            ////////////////////////////////////////////////////////
                            // 보여지는 페이지가 모두 준비된 경우 앞뒤 페이지 탐색

                            if (pageNo <= 0)
                            {
                                // Forward scan past the highest shown page, one fewer than the
                                // FORWARD count, never past the page count; e.g. with a highest
                                // shown page of 10, a count of 5 and 20 pages, it checks pages 11
                                // to 14.
                                for (int iii = maxShownPageNo + 1; iii < (maxShownPageNo + LibConfiguration.LQ_PAGEIMAGE_PREPARE_WORKCOUNT_FORWARD_FROM_SHOWN)
                                        && iii <= pdf.getPageCount(); iii++)
                                {
                                    if (!isPrepared(iii))
                                    {
                                        pageNo = iii;
                                        break;
                                    }
                                }
                            }

                            if (pageNo <= 0)
                            {
                                // Backward scan below the lowest shown page, stopping above 0;
                                // e.g. with a lowest shown page of 3 and a count of 5, it checks
                                // pages 2 and 1.
                                for (int iii = minShownPageNo - 1; iii > (minShownPageNo - LibConfiguration.LQ_PAGEIMAGE_PREPARE_WORKCOUNT_BACKWARD_FROM_SHOWN)
                                        && iii > 0; iii--)
                                {
                                    if (!isPrepared(iii))
                                    {
                                        pageNo = iii;
                                        break;
                                    }
                                }
                            }

                            ////////////////////////////////////////////////////////
                            // LQ Loading

                            if (pdf.isValidPage(pageNo))
                            {
                                // This condition caches only below the limit, so nearby pages
                                // never evict cached ones.
                                loadLowQualityPage(pageNo, new Providable()
                                {
                                    @Override
                                    public Object provide()
                                    {
                                        return Boolean.valueOf(lowQualityCache.size() < LibConfiguration.LQ_PAGEIMAGE_PREPARE_COUNT_IN_MEMORY);
                                    }
                                });

                                synchronized (dataLock)
                                {
                                    // Marked prepared whenever the document is unchanged, even if
                                    // the render produced nothing, so that page is not picked
                                    // again on every pass.
                                    if (pdf.isOpened() && pdf.getUnsafeUidForOpenTime().equals(openedDocumentUid))
                                    {
                                        preparedPages.add(Integer.valueOf(pageNo));
                                    }
                                }

                                // Skips the wait so the next page is chosen at once.
                                continue;
                            }
                        }
                    }
                }
                catch (Exception e) // TODO: 확인필요, 일단 throwable 처리로 해서는 안됨
                {

                }

                // Reached only when nothing was rendered (not ready, nothing to do, or an
                // exception); waits up to 3 seconds before the next pass.
                synchronized (loopWaitLock)
                {
                    try
                    {
                        // Skips the wait if the loop was stopped in the meantime, so a join in
                        // endLQLoop returns sooner.
                        if (lqLoopRunning)
                        {
                            loopWaitLock.wait(3000);
                        }
                    }
                    catch (Exception e)
                    {
                        LogUtil.e(e);
                    }
                }
            }
        }
    }
}

/*
 * Manages the scraps a user draws on PDF pages and their confirmation. addScrapStart makes the
 * service the view's drag listener, and the drag callbacks feed touch points into a DrawingScrap.
 * A finished Scrap is filed in a per-page list, selected and passed to the start callback, and
 * then the listener is removed. The selected scrap, or one parked in pendingScrap, is then either
 * confirmed through the page transform service, which can also write a PNG thumbnail, or
 * cancelled. Unless SCRAP_MAINTAIN_HISTORY is set, scraps leave the page lists when a session
 * starts and after it is confirmed or cancelled.
 */
package udk.android.reader.view.pdf.scrap;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.res.Message;
import udk.android.reader.view.pdf.InteractionDragListener;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.CloseUtil;
import udk.android.util.DrawUtil;
import udk.android.util.LayoutUtil;
import udk.android.util.LogUtil;
import udk.android.util.ProcessCallback;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;
import udk.android.util.Workable;

public class ScrapService implements InteractionDragListener {
    /**
     * Holds scraps by page number; onDragEnd creates each page's list on first use. The add and
     * remove methods lock on this array.
     */
    private SparseArray<List<Scrap>> scrapsByPage;
    
    private PDFView pdfView;
    private PDF pdf;
    
    private Scrap selected;    private DrawingScrap drawing;
    
    private DrawingScrap.DrawingType drawingType;
    private Workable<Scrap> callback;
    
    /**
     * Holds a scrap that waits for confirm or cancel after removal cleared the selection. Drag
     * export and the UI confirm set it. Confirm and cancel clear it when they fall back to it.
     */
    private Scrap pendingScrap;

    public ScrapService(PDFView pdfView, PDF pdf) {
        this.pdfView = pdfView;
        this.pdf = pdf;
        
        this.scrapsByPage = new SparseArray<List<Scrap>>();
    }

    /**
     * The selected scrap is used first, and the pending one only when nothing is selected. scrap2
     * receives the page, the outline in PDF coordinates and p2. If it returns false, the result is
     * null and no thumbnail is written, but the scrap is still removed when history is off.
     */
    public Scrap addScrapEndConfirm(String p2, String old) {
        Scrap scrap = this.getSelected();
        if(scrap == null) {
            scrap = this.pendingScrap;
            this.pendingScrap = null;
        }
        if(scrap == null) {
            return null;
        }

        Scrap confirmed = this.pdf.getPageTransformService().scrap2(scrap.getPage(), scrap.getPDFPts(), p2) ? scrap : null;

        if(confirmed != null && old != null) {
            float zoom = this.pdfView.getZoom();
            RectF scrapBounds = confirmed.area(zoom);
            Path path = confirmed.getPath(zoom);

            // The capture covers the scrap's bounding box at the current zoom, truncated to whole
            // pixels. snapshot gets those bounds and the outline path.
            Bitmap b = Bitmap.createBitmap((int) scrapBounds.width(), (int) scrapBounds.height(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            
            this.pdfView.snapshot(c, scrapBounds, path);

            float bs = LibConfiguration.SCRAP_THUMBNAIL_SIZE;
            float s = DrawUtil.calcurateFitImageFull(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(0, 0, bs, bs));
            // Only a factor below 1 is applied, so the image shrinks to fit SCRAP_THUMBNAIL_SIZE
            // but is never enlarged. For example, s = 0.5 turns 400x300 into 200x150. The
            // full-size bitmap is recycled once the scaled copy exists.
            if(s < 1) {
                Bitmap bb = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * s), (int) (b.getHeight() * s), true); 
                b.recycle();
                
                b = bb;
            }
            
            // Write errors are logged and not rethrown, so confirm still returns the scrap. The
            // outer finally recycles whichever bitmap is current.
            try {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(old);
                    b.compress(Bitmap.CompressFormat.PNG, 50, fos);
                }
                catch (Exception e) {
                    LogUtil.e(e);
                }
                finally {
                    CloseUtil.close(fos);
                }
            }
            finally {
                b.recycle();
            }
        }

        if(!LibConfiguration.SCRAP_MAINTAIN_HISTORY) {
            removeScrap(scrap);
        }

        return confirmed;
    }

    public void addScrapEndCancel() {
        // canceled
        Scrap scrap = this.getSelected();
        if(scrap == null) {
            scrap = this.pendingScrap;
            this.pendingScrap = null;
        }
        if(scrap != null && !LibConfiguration.SCRAP_MAINTAIN_HISTORY) {
            removeScrap(scrap);
        }
    }

    /**
     * When history is off, earlier scraps are cleared. The service then becomes the drag listener,
     * so the next drag on the view draws a new scrap of the given type.
     */
    public void addScrapStart(DrawingScrap.DrawingType drawingType, Workable<Scrap> callback) {
        if(!LibConfiguration.SCRAP_MAINTAIN_HISTORY) {
            removeAllScrap();
        }

        this.drawingType = drawingType;
        this.callback = callback;
        
        this.pdfView.getInteractionService().setDragListener(this);
    }

    public void deselect() {
        this.selected = null;
        this.pdfView.requestRendering();
    }

    /**
     * The shadow builder captures the scrap before it may be removed. pendingScrap keeps the scrap
     * for the later confirm or cancel, because removal clears the selection. The ClipData carries
     * only a marker string under a custom MIME type.
     */
    @TargetApi(11)
    public void dragExportSelectedScrap(MotionEvent e) {
        Scrap scrap = this.getSelected();
        if(scrap == null) {
            return;
        }
        
        if(!LibConfiguration.DND_POSSIBLE) {
            return;
        }
        
        ClipData.Item item = new ClipData.Item("ScrapSateReady");
        ClipData data = new ClipData("ScrapData", new String[] { "application/vnd.ezpdfscrap.state" }, item);
        
        ScrapDragShadowBuilder builder = new ScrapDragShadowBuilder(scrap, this.pdfView, e.getX(), e.getY());
        
        if(!LibConfiguration.SCRAP_MAINTAIN_HISTORY) {
            removeScrap(scrap);
        }
        
        this.pendingScrap = scrap;
        
        this.pdfView.startDrag(data, builder, null, 0);
    }

    public DrawingScrap getDrawing() {
        return this.drawing;
    }

    /**
     * Returns the live list for the page, or null if no scrap was ever filed under it.
     */
    public List<Scrap> getPageScraps(int page) {
        return this.scrapsByPage.get(page);
    }

    public Scrap getSelected() {
        return selected;
    }

    public boolean isSelected() {
        return this.selected != null;
    }

    @Override
    public boolean onDragEnd(MotionEvent e) {
        // This needs onDragStart to have run first, because that is where drawing is created. The
        // last touch point is added before the outline is finalized.
        this.drawing.addPt(this.pdfView.convertViewPositionToPagePosition(new PointF(e.getX(), e.getY())));

        Scrap s = this.drawing.finalizeBuild();

        // finalizeBuild returns null for a rejected right-angled outline. In that case nothing is
        // stored, selected or passed to the callback, but the session still ends below.
        if (s != null) {
            synchronized (this.scrapsByPage) {
                // The scrap is filed under the view's current page at drag end.
                int pg = this.pdfView.getPage();
                List<Scrap> scraps = this.scrapsByPage.get(pg);
                if (scraps == null) {
                    scraps = new ArrayList<Scrap>();
                    this.scrapsByPage.put(pg, scraps);
                }

                scraps.add(s);
                
                this.select(s);
                
                if(this.callback != null) {
                    this.callback.work(s);
                }
            }
        }

        // Clearing the drawing, the callback and the listener ends the session. A new
        // addScrapStart is needed before another drag draws a scrap.
        this.drawing = null;
        this.callback = null;

        this.pdfView.getInteractionService().setDragListener(null);
        this.pdfView.requestRendering();

        return true;
    }

    @Override
    public boolean onDragMove(MotionEvent e) {
        this.drawing.addPt(this.pdfView.convertViewPositionToPagePosition(new PointF(e.getX(), e.getY())));

        this.pdfView.requestRendering();

        return true;
    }

    @Override
    public boolean onDragStart(MotionEvent e) {
        // 30 dp converted to pixels becomes the snapping threshold, so snapping keeps the same
        // physical tolerance on any screen density.
        float $30dp = LayoutUtil.convertDpToPixel(this.pdfView.getContext(), 30);

        this.drawing = new DrawingScrap(this.pdf, this.drawingType, $30dp);
        this.drawing.addPt(this.pdfView.convertViewPositionToPagePosition(new PointF(e.getX(), e.getY())));

        this.pdfView.requestRendering();

        return true;
    }

    public void removeAllScrap() {
        deselect();
        
        synchronized (this.scrapsByPage) {
            this.scrapsByPage.clear();
        }
        
        this.pdfView.requestRendering();
    }

    /**
     * The selection is cleared even when s is not the selected scrap. The lists stay unchanged if
     * s is not filed under its page.
     */
    public void removeScrap(Scrap s) {
        deselect();

        synchronized (this.scrapsByPage) {
            List<Scrap> scraps = this.scrapsByPage.get(s.getPage());
            if (scraps != null && scraps.contains(s)) {
                scraps.remove(s);
            }
        }

        this.pdfView.requestRendering();
    }

    public void select(Scrap s) {
        this.selected = s;

        this.pdfView.requestRendering();
    }

    /**
     * Runs the confirm off the UI thread behind a progress dialog, then reports through callback
     * in the second runnable. It calls onSuccess with the confirmed scrap, or onFailure(null) when
     * there was no scrap or scrap2 refused it. StateObject carries the result from the first
     * runnable to the second.
     */
    public void uiAddScrapEndConfirm(Context context, final String p2, final String old, final ProcessCallback<Scrap, Throwable> callback) {
        // ASYNC, dialog
        final StateObject<Scrap> r = new StateObject<Scrap>(null);
        
        ThreadUtil.backgroundExecuteWithProgressDialog(context, Message.PROCESSING, new Runnable() {
            @Override
            public void run() {
                // A selected scrap is moved into pendingScrap, and removed first when history is
                // off, so addScrapEndConfirm still finds it after the selection is cleared.
                if(isSelected()) {
                    Scrap s = getSelected();
                    if(!LibConfiguration.SCRAP_MAINTAIN_HISTORY) {
                        removeScrap(s);
                    }
                    pendingScrap = s;
                    
                    // brief pause before the scrap is confirmed
                    ThreadUtil.sleepQuietly(200);  
                }
                r.value = ScrapService.this.addScrapEndConfirm(p2, old);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    if(r.value != null) {
                        callback.onSuccess(r.value);
                    }
                    else {
                        callback.onFailure(null);
                    }
                }
            }
        });
    }
}

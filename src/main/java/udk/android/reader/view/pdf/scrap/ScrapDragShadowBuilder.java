/*
 * Draws the drag shadow for a scrap dragged out of a PDFView. The shadow is a blurred dark copy of
 * the scrap polygon with the view's snapshot drawn inside its outline, shifted by a fixed margin.
 * onProvideShadowMetrics sizes the shadow to the scrap's view bounds plus that margin on each side
 * and puts the touch point where the finger sits on the scrap. onDrawShadow draws with the same
 * zoom, area and view bounds.
 */
package udk.android.reader.view.pdf.scrap;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import udk.android.reader.view.pdf.PDFView;

public class ScrapDragShadowBuilder extends View.DragShadowBuilder {
    private static final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        shadowPaint.setColor(0xaa000000);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setMaskFilter(new BlurMaskFilter(3f, BlurMaskFilter.Blur.NORMAL));
    }

    private Scrap scrap;
    private PDFView pdfView;
    private float touchX;
    private float touchY;
    /**
     * This is a margin in pixels on every side of the shadow. All drawing is shifted by it so the
     * blur has room.
     */
    private int shadowOffset;

    public ScrapDragShadowBuilder(Scrap scrap, PDFView pdfView, float touchX, float touchY) {
        this.scrap = scrap;
        this.pdfView = pdfView;

        this.touchX = touchX;
        this.touchY = touchY;
        
        this.shadowOffset = 10;
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        canvas.save();

        canvas.translate(this.shadowOffset, this.shadowOffset);
        
        float zoom = this.pdfView.getZoom();
        RectF bounds = this.scrap.area(zoom);
        RectF viewBounds = this.pdfView.convertPageBoundsToViewBounds(bounds);
        
        canvas.save();
        
        // The page-space bounds move the polygon to the canvas origin. It is drawn twice, the
        // second copy 3 px further right and down, which widens and darkens the blurred shadow.
        canvas.translate(-bounds.left, -bounds.top);
        canvas.drawPath(this.scrap.getPath(zoom), shadowPaint);
        
        canvas.translate(3, 3);
        canvas.drawPath(this.scrap.getPath(zoom), shadowPaint);
        
        canvas.restore();
        
        canvas.save();
        
        // The clip is set while the polygon sits at the origin. The translation is then undone and
        // the canvas is shifted by the view bounds, so the snapshot is seen only through the scrap
        // outline.
        canvas.translate(-bounds.left, -bounds.top);
        canvas.clipPath(this.scrap.getPath(zoom));
        canvas.translate(bounds.left, bounds.top);
        
        canvas.translate(-viewBounds.left, -viewBounds.top);
        this.pdfView.snapshot(canvas);
        
        canvas.restore();

        canvas.restore();
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        float zoom = this.pdfView.getZoom();
        RectF bounds = this.scrap.area(zoom);
        RectF viewBounds = this.pdfView.convertPageBoundsToViewBounds(bounds);

        outShadowSize.x = (int) viewBounds.width() + this.shadowOffset * 2;
        outShadowSize.y = (int) viewBounds.height() + this.shadowOffset * 2;

        // For example, with viewBounds.left 100 and touchX 150, the touch point lands 150 - 100 +
        // 10 = 60 px into the shadow.
        outShadowTouchPoint.x = (int) (this.touchX - viewBounds.left + this.shadowOffset);
        outShadowTouchPoint.y = (int) (this.touchY - viewBounds.top + this.shadowOffset);
    }

}

/*
 * Lets the user drag out a rectangular selection, then draws it as a dashed border with everything
 * outside it dimmed. The drag calls must run in order: newDrawStart creates selectionRect at the
 * touch point divided by scale, newDrawUpdate moves its bottom-right corner, and newDrawEnd
 * normalizes it and enforces a minimum size. area() uses the parent's page points when they exist
 * and otherwise falls back to selectionRect. It then applies the scale and position adjustments,
 * and draw() paints from that result.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.util.DrawUtil;

public class SquareAreaSelectionAnnotation extends AreaSelectionAnnotation {

    /**
     * Kept in zoom-independent units (device coordinates divided by scale) and null until
     * newDrawStart runs; newDrawUpdate and newDrawEnd use it without a null check.
     */
    private RectF selectionRect;
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SquareAreaSelectionAnnotation(PDF pdf, int page, double[] pgPts) {
        super(pdf, page, pgPts);
        strokePaint.setColor(LibConfiguration.COLOR32_AREASELECTION_DRAWING_STROKE);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 10 pixels drawn, 5 pixels skipped, starting at phase 0.
        strokePaint.setPathEffect(new DashPathEffect(new float[] {10, 5}, 0));
        strokePaint.setStrokeWidth(2);
    }

    @Override
    public RectF area(float scale) {
        // Stays null when there are neither page points nor a drawn selection, so area() can
        // return null.
        RectF rect = null;
        if (this.getPgPts() != null) {
            rect = super.area(scale);
        } else if (selectionRect != null) {
            // Copied so that scaling the result leaves the stored selection untouched.
            rect = new RectF(this.selectionRect);
            DrawUtil.scale(rect, scale);
        }

        if (rect != null) {
            // Scale adjustments keep left and top fixed and stretch from the top-left corner. For
            // example, a 100-wide rect with an x adjustment of 1.5 gets right = left + 150.
            // Position adjustments are multiplied by scale, so they are stored in unzoomed units.
            rect.right = rect.left + (rect.width() * this.getScaleXAdj());
            rect.bottom = rect.top + (rect.height() * this.getScaleYAdj());
            rect.offset(this.getPositionXAdj() * scale / (1.0f),
                    this.getPositionYAdj() * scale / (1.0f));
        }
        return rect;
    }

    @Override
    public void draw(Canvas canvas, float scale) {
        RectF rect = this.area(scale);

        // dim
        canvas.save();
        // DIFFERENCE leaves the clip as everything except the rectangle, so the fill darkens only the
        // outside. Save and restore keep this clip from affecting the border drawn next.
        canvas.clipRect(rect, Region.Op.DIFFERENCE);
        canvas.drawColor(LibConfiguration.COLOR32_AREASELECTION_DRAWING_OUT_FILL);
        canvas.restore();

        // border
        canvas.drawRect(rect, strokePaint);
    }

    @Override
    public boolean isBorderStyleUsable() {
        return true;
    }

    @Override
    public boolean isBorderWidthUsable() {
        return true;
    }

    @Override
    public boolean isDelegatedDraw() {
        return false;
    }

    @Override
    public boolean isInnerColorUsable() {
        return true;
    }

    @Override
    public boolean isPositionAdjustable() {
        return true;
    }

    @Override
    public boolean isScaleAdjustable() {
        return true;
    }

    /**
     * Ignores its arguments and only tidies the rectangle left by newDrawUpdate.
     */
    public void newDrawEnd(float pdX, float pdY, float scale) {
        // swap
        if (this.selectionRect.right < this.selectionRect.left) {
            float t = this.selectionRect.right;
            this.selectionRect.right = this.selectionRect.left;
            this.selectionRect.left = t;
        }
        if (this.selectionRect.bottom < this.selectionRect.top) {
            float t = this.selectionRect.bottom;
            this.selectionRect.bottom = this.selectionRect.top;
            this.selectionRect.top = t;
        }

        // min
        if (this.selectionRect.width() < 1 && this.selectionRect.height() < 1) {
            this.selectionRect.right = this.selectionRect.left + 50;
            this.selectionRect.bottom = this.selectionRect.top + 50;
        }
    }

    public void newDrawStart(float pdX, float pdY, float scale) {
        // Dividing by scale makes the stored point zoom-independent: pdX 300 at scale 2 stores
        // 150, and area(2) maps it back to 300.
        float left = pdX / scale;
        float top = pdY / scale;
        this.selectionRect = new RectF(left, top, left, top);
    }

    public void newDrawUpdate(float pdX, float pdY, float scale) {
        this.selectionRect.right = pdX / scale;
        this.selectionRect.bottom = pdY / scale;
    }

}

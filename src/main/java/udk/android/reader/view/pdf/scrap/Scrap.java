/*
 * Represents a finished scrap as a closed polygon on one PDF page, built on RectangleSelection
 * with the PDF, the page and its PDF points. The points are stored at zoom 1 and scaled by the
 * zoom passed to getPath and draw. getPDFPts and getPDFPoint convert them to PDF coordinates
 * through PDF.pgPts. The package-visible static paints are shared, and DrawingScrap uses the
 * dashed strokePaint while an outline is still being drawn.
 */
package udk.android.reader.view.pdf.scrap;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;

import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.selection.RectangleSelection;

public class Scrap extends RectangleSelection {

    static Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(3);
        // The dash pattern is 10 px on and 5 px off from phase 0, drawn on a 3 px stroke with
        // round caps and joins.
        strokePaint.setPathEffect(new DashPathEffect(new float[] { 10,
                5 }, 0));
        strokePaint.setColor(LibConfiguration.COLOR32_AREASELECTION_DRAWING_STROKE);
    }
    
    static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
    static {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(LibConfiguration.COLOR32_AREASELECTION_DRAWING_FILL);
    }

    static Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setColor(LibConfiguration.COLOR32_AREASELECTION_DRAWING_FILL);
    }

    private List<PointF> points;
    
    public Scrap(PDF pdf, int page, double[] pdfPts, List<PointF> points) {
        super(pdf, page, pdfPts);
        
        this.points = points;
    }

    public void draw(Canvas canvas, float zoom) {
        Path path = getPath(zoom);

        // When SCRAP_DIM_UNSCRAPED_AREA is set, the area outside the polygon is dimmed; otherwise
        // the polygon itself is filled. Either way the outline is stroked last, after restore has
        // removed the clip.
        if(LibConfiguration.SCRAP_DIM_UNSCRAPED_AREA) {
            canvas.save();
            
            // The DIFFERENCE clip limits drawing to the area outside the polygon, so the rest of the view
            // is dimmed and the scrap stays clear.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawColor(LibConfiguration.COLOR32_AREASELECTION_DRAWING_OUT_FILL);
            
            canvas.restore();
        }
        else {
            canvas.drawPath(getPath(zoom), fillPaint);
        }
        canvas.drawPath(getPath(zoom), strokePaint);
    }

    public double[] getPDFPoint(int i) {
        PointF p = this.points.get(i);
        // Coordinates are truncated to int and converted at zoom 1f, because the stored points are
        // already unzoomed.
        return getPdf().pgPts(getPage(), 1f, new int[] { (int) p.x, (int) p.y });
    }

    /**
     * The result holds interleaved x,y pairs, two entries per point. An empty point list gives an
     * empty array.
     */
    public double[] getPDFPts() {
        double[] pdfPts = new double[this.points.size() * 2];
        for (int i = 0; i < this.points.size(); i++) {
            PointF p = this.points.get(i);
            double[] pdfPt = getPdf().pgPts(getPage(), 1f, new int[] { (int) p.x, (int) p.y });
            pdfPts[i * 2] = pdfPt[0];
            pdfPts[i * 2 + 1] = pdfPt[1];
        }
        return pdfPts;
    }

    @Override
    public Path getPath(float zoom) {
        Path path = new Path();
        path.setFillType(Path.FillType.WINDING);
        for (int i = 0; i < this.points.size(); i++) {
            PointF p = this.points.get(i);

            float x = p.x * zoom;
            float y = p.y * zoom;
            
            if (i == 0) {
                path.moveTo(x, y);
            }
            else {
                path.lineTo(x, y);
            }
        }
        path.close();

        return path;
    }

    public int getPointCount() {
        return this.points.size();
    }

    @Override
    public boolean hitTest(float zoom, float x, float y) {
        return this.area(zoom).contains(x, y);
    }
}

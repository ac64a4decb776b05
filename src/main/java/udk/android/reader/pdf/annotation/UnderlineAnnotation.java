/*
 * Draws an underline bar along the bottom of each text quadrilateral. setQuads turns each quad's
 * page points, at scale 1, into a Segment holding a thin rectangle in the quad's own rotated frame
 * and the quad's origin. draw then places each segment with translate, scale and rotate for the
 * current zoom.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.res.Message;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;

public class UnderlineAnnotation extends TextMarkupAnnotation {

    public static final String TYPE = "Underline";

    /**
     * No initializer, so segments built by setQuads during the superclass constructor survive;
     * replaced only when setQuads gets a non-null list.
     */
    private List<Segment>      segments;

    public UnderlineAnnotation(PDF pdf, int page, double[] pgPts,
            List<QuadrangleSelection> quads) {
        super(pdf, page, pgPts, quads);
    }

    @Override
    public void draw(Canvas canvas, float ratio) {
        if (AssignChecker.isEmpty(this.getQuads())) {
            return;
        }

        // draw
        Paint quadAnnotPaint = this.getPaint();
        for (Segment seg : this.segments) {
            canvas.save();
            // Translate, then scale, then rotate, so the path turns about the quad's first corner
            // and is zoomed with it.
            canvas.translate(seg.getOffsetX() * ratio, seg.getOffsetY() * ratio);
            canvas.scale(ratio, ratio);
            canvas.rotate(seg.getAngle());
            canvas.drawPath(seg.getPath(), quadAnnotPaint);
            canvas.restore();
        }
    }

    @Override
    public String getDisplayedTypeName() {
        return Message.UNDERLINE;
    }

    @Override
    public String getTypeName() {
        return TYPE;
    }

    @Override
    public boolean isBitmapLookupTimePredraw() {
        return true;
    }

    @Override
    public boolean isDelegatedDraw() {
        return false;
    }

    @Override
    public void setQuads(List<QuadrangleSelection> quads) {
        super.setQuads(quads);
        if (!this.isDelegatedDraw() && quads != null) {
            List<Segment> newSegments = new ArrayList<Segment>();
            for (QuadrangleSelection selection : quads) {
                double[] pgPts = selection.getPgPts();
                // Scale 1.0 gives unzoomed device points to match the stored segments.
                int[] pdPts = this.getDisplay().devPts(
                        this.getPage(), 1.0f, pgPts);
                PointF p1 = new PointF(pdPts[0], pdPts[1]);
                PointF p2 = new PointF(pdPts[2], pdPts[3]);
                PointF p3 = new PointF(pdPts[4], pdPts[5]);

                // Direction of the p1 to p2 edge; p1 to p3 measures the line height used below.
                double rotation = Math.atan2(p2.y - p1.y, p2.x - p1.x);
                float width = DrawUtil.distance(p1, p2);
                float height = DrawUtil.distance(p1, p3);

                // The bottom tenth of the height, across the full width; height 20 gives a bar
                // from 18 to 20 in the local frame, where y runs from p1 toward p3.
                RectF rect = new RectF(
                        0.0f, height - (height / 10.0f), width, height);
                Path path = new Path();
                path.addRect(rect, Path.Direction.CW);

                Segment seg = new Segment();
                seg.setAngle((float) DrawUtil.toDegree(rotation));
                seg.setOffsetX(p1.x);
                seg.setOffsetY(p1.y);
                seg.setPath(path);
                newSegments.add(seg);
            }
            this.segments = newSegments;
        }
    }
}

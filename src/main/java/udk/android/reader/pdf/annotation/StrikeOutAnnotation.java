/*
 * Draws a strike-through bar across each text quadrilateral. setQuads converts each quad's page
 * points to device points at scale 1 and prebuilds one Segment per quad. Each Segment holds a thin
 * rectangle in the quad's own frame, plus the quad's rotation and origin. draw replays the
 * segments under the current zoom, so a zoom change needs no rebuild.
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

public class StrikeOutAnnotation extends TextMarkupAnnotation {

    public static final String TYPE = "StrikeOut";

    /**
     * Has no initializer, so the value set by setQuads during the superclass constructor is not
     * overwritten afterwards; it is only replaced when setQuads gets a non-null list.
     */
    private List<Segment>      segments;

    public StrikeOutAnnotation(
            PDF pdf, int page, double[] ptPts, List<QuadrangleSelection> quads) {
        super(pdf, page, ptPts, quads);
    }

    @Override
    public void draw(Canvas canvas, float scale) {
        if (AssignChecker.isEmpty(this.getQuads())) {
            return;
        }

        // draw
        Paint quadAnnotPaint = this.getPaint();
        for (Segment seg : this.segments) {
            canvas.save();
            // Order matters: the path is rotated about its local origin, scaled by zoom, then
            // moved to the quad's first corner at that zoom.
            canvas.translate(seg.getOffsetX() * scale, seg.getOffsetY() * scale);
            canvas.scale(scale, scale);
            canvas.rotate(seg.getAngle());
            canvas.drawPath(seg.getPath(), quadAnnotPaint);
            canvas.restore();
        }
    }

    @Override
    public String getDisplayedTypeName() {
        return Message.STRIKEOUT;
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
                // Scale 1.0 keeps segment geometry unzoomed; draw applies the zoom later.
                int[] pdPts = this.getDisplay().devPts(
                        this.getPage(), 1.0f, pgPts);
                // Only the first three corners are used: p1 to p2 gives the text direction and
                // width, and p1 to p3 gives the line height.
                PointF p1 = new PointF(pdPts[0], pdPts[1]);
                PointF p2 = new PointF(pdPts[2], pdPts[3]);
                PointF p3 = new PointF(pdPts[4], pdPts[5]);

                // Angle of the p1 to p2 edge in radians, 0 for horizontal text; converted to
                // degrees because Canvas.rotate takes degrees.
                double rotation = Math.atan2(p2.y - p1.y, p2.x - p1.x);
                float width = DrawUtil.distance(p1, p2);
                float height = DrawUtil.distance(p1, p3);

                // Bar one tenth of the height, centered vertically across the full width; height
                // 20 gives top 9 and bottom 11.
                RectF rect = new RectF(0.0f, (height / 2.0f) - (height / 10.0f / 2.0f), width,
                        (height / 2.0f) + (height / 10.0f / 2.0f));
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

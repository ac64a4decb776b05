/*
 * Collects the touch points of a scrap outline while it is being drawn and turns them into a
 * Scrap. In Free mode the points are stored as given. In RightAngled mode addPt snaps each new
 * point onto a horizontal or vertical line from the previous one, and finalizeBuild's right-angle
 * pass then closes the outline into an axis-aligned polygon. draw shows the open outline during
 * drawing and closes it back to the first point once finalizeBuild has run. Every read and write
 * of the point list synchronizes on the list itself.
 */
package udk.android.reader.view.pdf.scrap;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.util.DrawUtil;

public class DrawingScrap {

    private enum DrawingDirection {
        Horizontal, Vertical
    }

    public static enum DrawingType {
        Free, RightAngled
    }

    private boolean closed;

    /**
     * This is a distance in the points' own units. In right-angle snapping, two points closer than
     * this count as one spot, and a move shorter than this on both axes keeps the current
     * direction.
     */
    private float threshold;

    private DrawingType type;

    private PDF pdf;

    private List<PointF> points;

    public DrawingScrap(PDF pdf, DrawingType type, float threshold) {
        this.type = type;
        this.threshold = threshold;
        this.pdf = pdf;
        this.points = new ArrayList<PointF>();
    }

    /**
     * This is the right-angle pass that finalizeBuild runs once. It returns false only in
     * RightAngled mode, when fewer than four points remain after trimming and completion, and that
     * makes finalizeBuild return null. Every path through it marks the outline closed. Free mode
     * skips straight to returning true.
     */
    private boolean snapToRightAngles() {
        synchronized (this.points) {
            if (this.type == DrawingType.RightAngled) {

                // A first segment shorter than threshold is treated as a stray touch, so its start
                // point is dropped.
                if (this.points.size() > 1
                        && DrawUtil.distance(this.points.get(0), this.points
                                .get(1)) < this.threshold) {
                    this.points.remove(0);
                }
                // Three corners are completed into a rectangle. If the middle segment is vertical,
                // the new corner takes the first point's x and the third point's y; otherwise it
                // takes the third point's x and the first point's y. For example,
                // (0,0),(100,0),(100,50) gains (0,50).
                if (this.points.size() == 3) {
                    PointF p;
                    if (this.points.get(1).x == this.points.get(2).x) {
                        p = new PointF(this.points.get(0).x,
                                this.points.get(2).y);
                    } else {
                        p = new PointF(this.points.get(2).x,
                                this.points.get(0).y);
                    }
                    this.points.add(p);
                }
                if (this.points.size() < 4) {
                    closed = true;
                    return false;
                }

                PointF p1 = this.points.get(0);
                PointF p2 = this.points.get(1);
                PointF p3 = this.points.get(this.points.size() - 2);
                PointF p4 = this.points.get(this.points.size() - 1);

                // The first point is moved so the closing edge from the last point is
                // axis-aligned. When the gap is mostly vertical, x is copied from the last point
                // and the edge becomes vertical. Otherwise y is copied and the edge becomes
                // horizontal.
                boolean isHorizontal = false;
                if (Math.abs(p4.x - p1.x) < Math.abs(p4.y - p1.y)) {
                    isHorizontal = true;
                    p1.x = p4.x;
                } else {
                    p1.y = p4.y;
                }
                // The shift of the first point is carried forward along the outline. The loop
                // stops at the first segment that already shares an x or a y.
                for (int i = 0; i < this.points.size() - 1; i++) {
                    if (this.points.get(i).x == this.points.get(i + 1).x
                            || this.points.get(i).y == this.points.get(i + 1).y) {
                        break;
                    }
                    if (isHorizontal) {
                        this.points.get(i + 1).x = this.points.get(i).x;
                    } else {
                        this.points.get(i + 1).y = this.points.get(i).y;
                    }
                }

                // Both ends are checked against DrawUtil.pointToLine. When the result for the last
                // point equals the first point, the last point is removed. When the result for the
                // first point equals the last point, the first point is removed.
                PointF pp4 = DrawUtil.pointToLine(p4, p3, p1);
                if (p1.x == pp4.x && p1.y == pp4.y) {
                    this.points.remove(this.points.size() - 1);
                }
                PointF pp1 = DrawUtil.pointToLine(p1, p2, p4);
                if (p4.x == pp1.x && p4.y == pp1.y) {
                    this.points.remove(0);
                }
            }

            closed = true;

            return true;
        }
    }

    /**
     * With fewer than two points the path stays empty. Once closed is set, the path gets an extra
     * line back to the first point.
     */
    private Path buildPath() {
        synchronized (this.points) {
            Path path = new Path();
            if (this.points.size() > 1) {
                PointF p;
                for (int i = 0; i < this.points.size(); i++) {
                    p = this.points.get(i);
                    if (i == 0) {
                        path.moveTo(p.x, p.y);
                    } else {
                        path.lineTo(p.x, p.y);
                    }
                }
                if (closed) {
                    p = this.points.get(0);
                    path.lineTo(p.x, p.y);
                }
            }
            return path;
        }
    }

    public void addPt(PointF p) {
        synchronized (this.points) {
            // free -> no direction filter
            // right angle -> must be horizontal or vertical
            // - first : free
            // - second : decide direction
            // - later : direction must be right angle

            if (this.type == DrawingType.RightAngled) {
                // last2 is the newest stored point and last1 the one before it. Either one is null
                // while the list is still too short.
                PointF last1 = null, last2 = null;
                if (this.points.size() > 1) {
                    last1 = this.points.get(this.points.size() - 2);
                }
                if (this.points.size() > 0) {
                    last2 = this.points.get(this.points.size() - 1);
                }

                DrawingDirection direction = null;
                // The current segment runs horizontal when the last two points share a y, and
                // vertical otherwise.
                if (last2 != null && last1 != null) {
                    if (last2.y == last1.y) {
                        direction = DrawingDirection.Horizontal;
                    } else {
                        direction = DrawingDirection.Vertical;
                    }
                }

                if (last2 != null) {
                    float dx = Math.abs(p.x - last2.x);
                    float dy = Math.abs(p.y - last2.y);
                    // The direction is recomputed from the larger of dx and dy when there is no
                    // segment yet, or when the move reaches threshold on either axis. Smaller
                    // moves keep following the current segment. For example, with threshold 30
                    // after (0,0),(100,0), a point at (105,20) stays horizontal.
                    if (direction == null || !(dx < this.threshold
                            && dy < this.threshold)) {
                        if (Math.abs(dx) > Math.abs(dy)) {
                            direction = DrawingDirection.Horizontal;
                        } else {
                            direction = DrawingDirection.Vertical;
                        }
                    }
                    // The incoming PointF is changed in place to sit on the last point's row or
                    // column. If the previous segment already ran the same way, its end point is
                    // removed so the segment grows longer instead of gaining a collinear corner.
                    // In the example above, (105,20) becomes (105,0) and replaces (100,0).
                    if (direction == DrawingDirection.Horizontal) {
                        p.y = last2.y;
                        if (last1 != null && last2.y == last1.y) {
                            this.points.remove(this.points.size() - 1);
                        }
                    } else {
                        p.x = last2.x;
                        if (last1 != null && last2.x == last1.x) {
                            this.points.remove(this.points.size() - 1);
                        }
                    }

                }
            }

            this.points.add(p);
        }
    }

    public void draw(Canvas canvas, float zoom) {
        Path path = buildPath();
        
        canvas.drawPath(path, Scrap.strokePaint);
    }

    /**
     * Returns null when the right-angle pass rejects the outline. The page and zoom are read from
     * the PDF at this moment, and the bounds are measured on the zoomed points before they are
     * scaled down.
     */
    public Scrap finalizeBuild() {
        boolean scrapped = snapToRightAngles();
        if (!scrapped) {
            return null;
        }

        int pg = pdf.getPage();
        float zoom = pdf.getZoom();

        // The copied list holds the same PointF objects, so the division below also rescales this
        // DrawingScrap's own points. The Scrap keeps them at zoom 1, and getPath multiplies them
        // back.
        List<PointF> ps = new ArrayList<PointF>(this.points);

        RectF bounds = DrawUtil.calcuratePolygonBounds(ps);
        double[] pdfpts = pdf.pgPts(pg, zoom, bounds);

        for (PointF p : ps) {
            p.x /= zoom;
            p.y /= zoom;
        }

        return new Scrap(pdf, pg, pdfpts, ps);
    }
}

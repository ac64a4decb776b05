/*
 * Base for markup annotations laid over text, holding the QuadrangleSelection list that marks the
 * covered text and a Paint shared by subclasses that draw themselves. Hit tests defer to each
 * quad, XFDF export writes every quad's points into the coords attribute, and setArgb keeps the
 * paint color in step with the annotation color. Segment carries one prebuilt drawing piece: a
 * local path with the rotation and offset that place it on the page.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import org.w3c.dom.Element;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;

public abstract class TextMarkupAnnotation extends MarkupAnnotation {

    /*
     * segment model for draw quadrilateral multi-lines
     */
    final class Segment {

        private float angle;
        private Path  path;
        private float offsetX;
        private float offsetY;

        public final float getAngle() {
            return angle;
        }

        public final Path getPath() {
            return path;
        }

        public final float getOffsetX() {
            return this.offsetX;
        }

        public final void setOffsetX(float offsetX) {
            this.offsetX = offsetX;
        }

        public final void setPath(Path path) {
            this.path = path;
        }

        public final float getOffsetY() {
            return offsetY;
        }

        public final void setOffsetY(float offsetY) {
            this.offsetY = offsetY;
        }

        public final void setAngle(float angle) {
            this.angle = angle;
        }
    }

    /**
     * Null when the subclass reports delegated drawing.
     */
    private Paint                  paint;
    private List<QuadrangleSelection> quads;

    public TextMarkupAnnotation(PDF pdf, int page, double[] pgPts, List<QuadrangleSelection> quads) {
        super(pdf, page, pgPts);
        // Runs before paint is created and before any subclass fields are initialized, so
        // overrides of setQuads must not rely on either.
        this.setQuads(quads);
        // isDelegatedDraw is overridable, so the subclass's answer decides whether a paint exists.
        if (!this.isDelegatedDraw()) {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
    }

    protected final Paint getPaint() {
        return this.paint;
    }

    @Override
    public void exportToXFDF(final AnnotationService aService, Element eAnnot) {
        super.exportToXFDF(aService, eAnnot);
        List<QuadrangleSelection> quadList = this.getQuads();
        // Builds one comma-joined list of every quad's points in order; two quads of 8 values each
        // give 16 numbers.
        StringBuffer coords = new StringBuffer();

        int quadSize = quadList.size();
        for (int i = 0; i < quadSize; i++) {
            QuadrangleSelection quad = quadList.get(i);
            double[] pgPtsQuad = quad.getPgPts();
            for (int j = 0; j < pgPtsQuad.length; j++) {
                coords.append(pgPtsQuad[j] + ",");
            }
        }
        // The regex drops only the final trailing comma; an empty quad list gives an empty string.
        eAnnot.setAttribute("coords", coords.toString().replaceAll(",$", ""));
    }

    public List<QuadrangleSelection> getQuads() {
        return this.quads;
    }

    @Override
    public boolean hitDistance(float scale, PointF pdPtTouch, List<PointF> dist) {
        // The tolerance is in device pixels and grows with zoom; each quad's rect is widened by it
        // before the containment test.
        float tolerance = LibConfiguration.ANNOTATION_CLEAR_TOLERANCE * scale;
        if (AssignChecker.isAssigned(this.quads)) {
            for (QuadrangleSelection quad : this.quads) {
                RectF pdRectQuad = quad.area(scale);
                if (AssignChecker.isAssigned(pdRectQuad)) {
                    pdRectQuad = DrawUtil.expand(pdRectQuad, tolerance);
                    boolean isHit = pdRectQuad.contains(pdPtTouch.x, pdPtTouch.y);
                    if (isHit) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean hitTest(float pdX, float pdY, float eventTime) {
        // A null or empty quad list never hits.
        if (AssignChecker.isEmpty(this.quads)) {
            return false;
        } else {
            for (QuadrangleSelection quad : this.quads) {
                if (quad.hitTest(pdX, pdY, eventTime)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setArgb(int argb) {
        super.setArgb(argb);
        // Paint is null in delegated-draw mode, so only the stored color changes there.
        if (this.paint != null) {
            Paint quadAnnotPaint = this.paint;
            quadAnnotPaint.setColor(this.getArgb());
        }
    }

    public void setQuads(List<QuadrangleSelection> quads) {
        this.quads = quads;
    }

}

/*
 * Models a measuring line between startPt and endPt, kept at scale 1, and draws it with a label
 * giving either its length times a coefficient shared through the AnnotationService, or a fixed
 * standardValue. Interactive creation must call newDrawStart first, since that alone creates rect,
 * and then newDrawUpdate and newDrawEnd. A standard annotation's updateMeasureValue writes the
 * coefficient and unit text into the shared service, which every non-standard instance reads in
 * draw. headPts caches the head points and is cleared whenever a head is moved, so getHeadPts
 * recomputes it from the current points.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.res.Message;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;

/**
 * Standardが設定されていると
 * 自動計算値ではなく、Standardが設定される。
 * Line + text (measure value)
 * 
 */
public class MeasureAnnotation extends InstantAnnotation {
    public final static String TYPE = "Mesure";

    private Paint linePaint;
    private Paint textPaint;
    
    /**
     * Bounding box built while drawing at scale 1; area falls back to it only when there are no
     * page points.
     */
    private RectF rect;
    /**
     * Cached head points; null means they must be derived from startPt and endPt.
     */
    private double[] headPts;
    
    private PointF startPt;
    private PointF endPt;
    
    private boolean standard;
    private float standardValue;
    private String extraStr;
    
    public MeasureAnnotation(PDF pdf, int page, double[] areaPts, double[] headPts,
            boolean standard, float standardValue, String extraStr) {
        super(pdf, page, areaPts);
        setHeadPts(headPts);
        this.standard = standard;
        
        // A standard annotation with a value of zero or less takes the configured default, and a
        // non-standard one always stores zero.
        if (standard)
            this.standardValue = standardValue > 0 ? standardValue : LibConfiguration.ANNOTATION_MEASURE_STANDARD_VLUE;
        else
            this.standardValue = 0;
        
        this.extraStr = extraStr;

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }
    
    /**
     * Shrinks the text size one unit at a time until the text's bounds are wider than zero and
     * narrower than the line length, stopping at one fifth of the starting size. For example,
     * starting at 20 the floor is 4, so text that never fits ends at size 4.
     */
    private Paint createFittedTextPaint(String text) {
        Paint p = new Paint(textPaint);
        float size = p.getTextSize();
        float minSize = size / 5;
        
        // A zero-length line gives a limit of 0, which no text meets, so it always shrinks to the
        // floor.
        float maxWidth = measureLength();
        
        int testWidth;
        do {
            Rect bb = new Rect();
            p.getTextBounds(text, 0, text.length(), bb);
            
            testWidth = bb.width();
            if(testWidth > 0 && testWidth < maxWidth)
                break;
            
            p.setTextSize(--size);
        } while(size > minSize); 
        
        if(size != textPaint.getTextSize()) {
            p.setTextSize(size);
        }
        
        return p;
    }
    
    @Override
    public RectF area(float scale) {
        RectF area = null;
        
        // Page points take priority; while a new annotation is still being drawn, the drawing rect
        // is used instead.
        if (getPgPts() != null) {
            area = super.area(scale);
        } else if (rect != null) {
            area = new RectF(rect);
            DrawUtil.scale(area, scale);
        }

        if (area != null) {
            // Stretches width and height by the scale adjustments from the top-left corner, then
            // shifts by the position adjustments multiplied by scale.
            area.right = area.left + area.width() * getScaleXAdj();
            area.bottom = area.top + area.height() * getScaleYAdj();

            area.offset(getPositionXAdj() * scale / 1, getPositionYAdj() * scale / 1);
        }

        return area;
    }
    
    @Override
    public void draw(Canvas c, float scale) {
        if(startPt == null || endPt == null) 
            return;
        
        c.save();
        // The points are stored at scale 1, so the canvas is scaled instead of the points.
        c.scale(scale, scale);
        
        c.drawLine(startPt.x, startPt.y, endPt.x, endPt.y, linePaint);
        
        AnnotationService as = getPdf().getAnnotationService();
        float measureCoefficient = as.getMeasureCoefficient();
        String valueText;
        // A coefficient of 0 means no standard has set one yet, so the fixed value is shown. For
        // example, a length of 200 and a coefficient of 0.05 with unit "cm" gives "10.00 cm".
        if(measureCoefficient != 0 && !standard) {
            float length = measureLength();
            String unitText = as.getMeasureExtraStr();
            valueText = String.format("%.2f", length * measureCoefficient) + (AssignChecker.isAssigned(unitText) ? " " + unitText : "");
        } else {
            valueText = Float.toString(standardValue) + (AssignChecker.isAssigned(extraStr) ? " " + extraStr : "");
        }
        
        // Drawing the text along a start-to-end path makes it follow the line's direction.
        Path textPath = new Path();
        textPath.moveTo(startPt.x, startPt.y);
        textPath.lineTo(endPt.x, endPt.y);
        c.drawTextOnPath(valueText, textPath, 0, 0, createFittedTextPaint(valueText));
        
        c.restore();
    }
    
    @Override
    public String getDisplayedTypeName() {
        return Message.FIGURE; // 図形
    }
    
    public PointF getEndHead(float scale) {
        return new PointF(endPt.x * scale, endPt.y * scale);
    }
    
    public double[] getHeadPts() {
        if(headPts != null)
            return headPts;
        else
            return getPdf().pgPts(getPage(), 1, new int[] { (int)startPt.x, (int)startPt.y, (int)endPt.x, (int)endPt.y });
    }
    
    @Override
    public List<PointF> getPathPoints(float scale) {
        List<PointF> list = new ArrayList<PointF>();
        list.add(new PointF(startPt.x*scale, startPt.y*scale));
        list.add(new PointF(endPt.x*scale, endPt.y*scale));
        return list;
    }
    
    public float getStandardValue() {
        return standardValue;
    }
    
    public PointF getStartHead(float scale) {
        return new PointF(startPt.x * scale, startPt.y * scale);
    }
    
    @Override
    public String getTypeName() {
        return TYPE;
    }
    
    @Override
    public TransformingType hitTestTransformCursor(PointF docPt, float scale) {
        if (this.isLocked()) {
            return null;
        }

        // The distance is compared with the full handle size, so a touch counts within that radius
        // of a head.
        float headDiameter = getHandleSize();
        RectF area = area(scale);

        if (isScaleAdjustable()) {
            // The start head is tested first, so when both heads are within reach it wins.
            PointF startHead = getStartHead(scale);
            if (DrawUtil.distance(docPt, startHead) <= headDiameter) {
                return TransformingType.START_HEAD;
            }

            PointF endHead = getEndHead(scale);
            if (DrawUtil.distance(docPt, endHead) <= headDiameter) {
                return TransformingType.END_HEAD;
            }
        }

        if (isPositionAdjustable() && area.contains(docPt.x, docPt.y)) {
            return TransformingType.MOVE;
        } else {
            return null;
        }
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
        return false;
    }
    
    @Override
    public boolean isPositionAdjustable() {
        return true;
    }
    
    @Override
    public boolean isScaleAdjustable() {
        return true;
    }
    
    public boolean isStandard() {
        return standard;
    }
    
    @Override
    public boolean isUseTopLayer() {
        return true;
    }
    
    public void newDrawEnd(float devX, float devY, float scale) {
        // newDrawUpdate may leave right or bottom before left or top, so the edges are sorted
        // here.
        if (rect.right < rect.left) {
            float temp = rect.right;
            rect.right = rect.left;
            rect.left = temp;
        }

        if (rect.bottom < rect.top) {
            float temp = rect.bottom;
            rect.bottom = rect.top;
            rect.top = temp;
        }

        // A near-point drag is widened to a 50 by 50 box so the annotation keeps a usable area.
        if ((rect.width() < 1) && (rect.height() < 1)) {
            rect.right = rect.left + 50;
            rect.bottom = rect.top + 50;
        }
        
        // a zero-length line gets its end head moved to the area's corner
        if(startPt.x == endPt.x && startPt.y == endPt.y) {
            RectF devArea = area(1);
            endPt = new PointF(devArea.right, devArea.bottom);
        }
    }
    
    public void newDrawStart(float devX, float devY, float scale) {
        // Device coordinates are divided by scale so every stored point is at scale 1.
        rect = new RectF(devX / scale, devY / scale, devX / scale, devY / scale);
        startPt = new PointF(devX / scale, devY / scale);
        endPt = new PointF(devX / scale, devY / scale);
    }
    
    public void newDrawUpdate(float devX, float devY, float scale) {
        float x2 = devX / scale;
        float y2 = devY / scale;
        
        rect.right = x2;
        rect.bottom = y2;
        
        endPt = new PointF(x2, y2);
    }
    
    private float measureLength() {
        // Euclidean distance at scale 1; for example, a start of (0,0) and an end of (3,4) give 5.
        return (float) Math.sqrt(Math.pow(endPt.x - startPt.x, 2) + Math.pow(endPt.y - startPt.y, 2));
    }
    
    @Override
    public void setArgb(int argb) {
        super.setArgb(argb);
        linePaint.setColor(argb);
        textPaint.setColor(argb);
    }
    
    @Override
    public void setBorderWidth(float borderWidth) {
        super.setBorderWidth(borderWidth);
        linePaint.setStrokeWidth(borderWidth);
    }
    
    public void setEndHead(PointF newHead, float scale) {
        endPt = new PointF(newHead.x / scale, newHead.y / scale);
        // Clearing the cache makes getHeadPts reflect the moved head.
        headPts = null;
    }
    
    @Override
    public void setFontSize(float fontSize) {
        super.setFontSize(fontSize);
        textPaint.setTextSize(fontSize);
    }
    public void setHeadPts(double[] headPts) {
        this.headPts = headPts;
        
        // A null argument keeps the current points and only clears the cache.
        if(headPts != null) {
            int[] devPts = getPdf().devPts(getPage(), 1, headPts);
            startPt = new PointF(devPts[0], devPts[1]);
            endPt = new PointF(devPts[2], devPts[3]);
        }
    }
    
    public void setStandardValue(float standardValue) {
        this.standardValue = standardValue;
        
        // This recomputes the shared coefficient only when the annotation is standard.
        updateMeasureValue();
    }
    
    public void setStartHead(PointF newHead, float scale) {
        startPt = new PointF(newHead.x / scale, newHead.y / scale);
        headPts = null;
    }
    
    public void updateMeasureValue() {
        if(standard) {
            float length = measureLength();
            // For example, a standard value of 10 over a length of 200 gives 0.05, which
            // non-standard annotations then multiply by their own lengths.
            float coefficient = this.standardValue / length;
            
            AnnotationService as = getPdf().getAnnotationService();
            as.setMeasureCoefficient(coefficient);
            as.setMeasureExtraStr(extraStr);
        }
    }
}

/*
 * Builds a polygon markup annotation in one of two shapes. One is a regular polygon fitted into a
 * dragged rectangle. The other, used when the vertex count is zero and the mark-X option is on, is
 * an X of four spokes meeting where the rectangle's diagonals cross. Loaded vertices pass through
 * setVertices, which turns them into device points at zoomScale and fills the shared path and
 * pathList. Interactive creation calls newDrawStart, then newDrawUpdate on each move, then
 * newDrawEnd, and each call rebuilds the shape from rect. Because path, pathList and rect are all
 * kept at zoomScale, area, draw and getPathPoints scale by zoom / zoomScale to reach the requested
 * zoom.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;

public class PolygonAnnotation extends MarkupAnnotation {
    public static final String TYPE = "Polygon";
    /**
     * Vertices as given in page coordinates, stored as x,y pairs; exportToXFDF writes these, not
     * the edited path.
     */
    private double[] vertices;
    private Path path;
    private RectF rect;
    private int vertexCount;
    /**
     * Device points of the current shape as truncated x,y int pairs, kept in step with path by
     * setVertices, setVertex and rebuildPolygon.
     */
    private int[] pathList;
    private double adjustRotationDegree;
    private PointF startPoint;
    /**
     * First touch of a rotation gesture; every angle in that gesture is measured from this point
     * until resetAdj clears it.
     */
    private PointF rotationAnchor;
    /**
     * Page coordinates are multiplied by this factor before being stored in path, pathList and
     * rect. At 100, for example, a page x of 12.37 becomes 1237, so truncation to int keeps two
     * decimals.
     */
    private float zoomScale = LibConfiguration.USE_TOP_LAYER_ANNOTATION ? 10f : 100f;
    private Paint strokePaint, fillPaint;

    public PolygonAnnotation(PDF pdf, int page, double[] rec) {
        super(pdf, page, rec);
        // A null vertex set leaves an empty path and vertexCount 0, so draw and area have a
        // non-null path from the start.
        setVertices((double[]) null);
        // 초기화.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Because the arguments to atan2 are swapped, the angle is measured from the y axis and then
     * negated into degrees. With p1 (0,0) and p2 (10,0), atan2(-10, 0) is -π/2, which gives 90;
     * equal points give 0.
     */
    private static double angleBetween(PointF p1, PointF p2) {
        double dx = (p1.x - p2.x), dy = (p1.y - p2.y);
        double rad = Math.atan2(dx, dy);
        return -(180.0 * rad / Math.PI);
    }

    /**
     * Rotates about the origin by the standard formula. Since screen y grows downward, a positive
     * degree turns clockwise on screen; for example, (1,0) by 90 becomes about (0,1).
     */
    private static PointF rotatePoint(float x, float y, double degree) {
        double rad = Math.toRadians(degree);
        return new PointF((float) ((x * Math.cos(rad)) - (y * Math.sin(rad))),
                (float) ((x * Math.sin(rad)) + (y * Math.cos(rad))));
    }

    /**
     * Returns the centroid of the x,y pairs, the plain mean of all points, which is the pivot used
     * for rotation.
     */
    private static PointF centerOf(int[] array) {
        float cx = 0f, cy = 0f;
        int length = array.length / 2;
        for (int i = 0; i < length; i++) {
            cx += array[i * 2];
            cy += array[i * 2 + 1];
        }
        return new PointF(cx / length, cy / length);
    }

    /**
     * Writes the truncated point into pathList and starts the path at vertex 0, then adds a line
     * to each later vertex.
     */
    private static void setVertex(Path path, int[] pathList, int vertex, PointF pt) {
        pathList[vertex * 2] = (int) pt.x;
        pathList[vertex * 2 + 1] = (int) pt.y;
        if (vertex == 0) {
            path.moveTo(pt.x, pt.y);
        } else {
            path.lineTo(pt.x, pt.y);
        }
    }

    @Override
    public RectF area(float zoom) {
        RectF area = null;
        // When the base class holds page points its area is used unchanged; otherwise the bounds
        // come from the path or, if the path is empty, from rect.
        if (getPgPts() != null) {
            area = super.area(zoom);
        } else {
            if (path != null && !path.isEmpty()) {
                area = new RectF();
                path.computeBounds(area, true);
            } else {
                area = new RectF(rect);
            }
            // Converts from zoomScale units to the requested zoom; for example, bounds 500 wide at
            // zoomScale 10 and zoom 2 become 100 wide.
            DrawUtil.scale(area, zoom / zoomScale);
        }
        if (area != null) {
            // adjustment
            area.right = area.left + area.width() * getScaleXAdj();
            area.bottom = area.top + area.height() * getScaleYAdj();
            area.offset(getPositionXAdj() * zoom / 1f, getPositionYAdj() * zoom / 1f);
        }
        return area;
    }

    @Override
    public void draw(Canvas canvas, float zoom) {
        if (!path.isEmpty()) {
            // Unless the shape is a mark-X, a shape with two or fewer vertices is not drawn.
            if (!isMarkX() && vertexCount <= 2)
                return;
            canvas.save();
            // Maps the zoomScale-based path coordinates to screen pixels at the given zoom.
            canvas.scale(zoom / zoomScale, zoom / zoomScale);
            if (getScaleXAdj() != 1f || getScaleYAdj() != 1f) {
                // area(zoomScale) yields the adjusted bounds in path units, and their top-left
                // already includes the position offset, so the scale pivots on the translated
                // shape's corner.
                RectF area = area(zoomScale);
                canvas.scale(getScaleXAdj(), getScaleYAdj(), area.left, area.top);
            }
            if (getPositionXAdj() != 0f || getPositionYAdj() != 0f) {
                canvas.translate(getPositionXAdj() * zoomScale, getPositionYAdj() * zoomScale);
            }
            // The fill is drawn first so the stroke stays visible on top of it.
            if (isHasInnerArgb()) {
                canvas.drawPath(path, fillPaint);
            }
            canvas.drawPath(path, strokePaint);
            canvas.restore();
        }
    }

    @Override
    public void exportToXFDF(AnnotationService service, Element copyToElement) {
        super.exportToXFDF(service, copyToElement);
        Document dom = copyToElement.getOwnerDocument();
        if (AssignChecker.isAssigned(vertices)) {
            Element item = dom.createElement("vertices");
            StringBuffer sb = new StringBuffer();
            // Each pair is written as "x,y;", so {1, 2, 3, 4} becomes "1.0,2.0;3.0,4.0;"; a
            // trailing odd value is ignored.
            for (int i = 0; i < vertices.length / 2; i++) {
                sb.append(vertices[i * 2] + "," + vertices[i * 2 + 1] + ";");
            }
            // Strips the final separator so the text ends with the last coordinate.
            item.setTextContent(sb.toString().replaceAll(";$", ""));
            copyToElement.appendChild(item);
        }
    }

    public double getAdjustRotationDegree() {
        return adjustRotationDegree;
    }

    @Override
    public String getDisplayedTypeName() {
        return getTypeName();
    }

    public int[] getPathList() {
        return pathList;
    }

    @Override
    public List<PointF> getPathPoints(float zoom) {
        List<PointF> list = new ArrayList<PointF>();
        // At least two points are needed; the list is returned in zoom units and closed by
        // repeating the first point, so three vertices yield four points.
        if (pathList != null && pathList.length >= 4) {
            int i = 0;
            for (i = 0; i < pathList.length / 2; i++) {
                list.add(new PointF(pathList[i * 2] * zoom / zoomScale, pathList[i * 2 + 1] * zoom / zoomScale));
            }
            list.add(new PointF(pathList[0] * zoom / zoomScale, pathList[1] * zoom / zoomScale));
        }
        return list;
    }

    public PointF getRoationCursorPoint(float zoom) {
        // The rotation handle sits at the shape's centroid and is offered only while no scale
        // adjustment is in effect; otherwise the method returns null.
        if (getScaleXAdj() == 1f && getScaleYAdj() == 1f) {
            PointF roationPoint = centerOf(pathList);
            roationPoint.x *= (zoom / zoomScale);
            roationPoint.y *= (zoom / zoomScale);
            if (getPositionXAdj() != 0f)
                roationPoint.x += getPositionXAdj() * zoom;
            if (getPositionYAdj() != 0f)
                roationPoint.y += getPositionYAdj() * zoom;
            return roationPoint;
        } else {
            return null;
        }
    }

    @Override
    public String getTypeName() {
        return TYPE;
    }

    public float getZoomState() {
        return zoomScale;
    }

    @Override
    public TransformingType hitTestTransformCursor(PointF touchPoint, float zoom) {
        TransformingType tType = null;
        // The rotation handle is a square extending handleSize on each side of the centroid; any
        // touch outside it falls through to the base class's transform handles.
        if (LibConfiguration.USE_ANNOTATION_ROTATION_EDIT_POLYGON && getPdf().getAnnotationService().isScreenDisplayed(this)) {
            float size = getHandleSize();
            PointF rCursorPoint = getRoationCursorPoint(zoom);
            if (rCursorPoint != null && new RectF(rCursorPoint.x - size, rCursorPoint.y - size,
                    rCursorPoint.x + size, rCursorPoint.y + size).contains(touchPoint.x, touchPoint.y)) {
                tType = TransformingType.ROTATION;
            }
        }
        if (tType != null) {
            return tType;
        } else {
            return super.hitTestTransformCursor(touchPoint, zoom);
        }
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

    public boolean isMarkX() {
        // A vertex count of zero means an X shape, but only when the mark-X option is on.
        return LibConfiguration.USE_ANNOTATION_CREATE_POLYGON_MARKX && vertexCount == 0;
    }

    // 메뉴 구성.
    @Override
    public boolean isPositionAdjustable() {
        return true;
    }

    @Override
    public boolean isScaleAdjustable() {
        return true;
    }

    @Override
    public boolean isUseTopLayer() {
        return true;
    }

    public void newDrawEnd(float touchOnLayerX, float touchOnLayerY, float pdfPageScale) {
        // 뒤집힌 경우 복원 처리.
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
        // 최소 영역 지정.
        if (rect.width() < 1f) {
            // A click without a drag still produces a shape, 50 zoomScale units wide or high.
            rect.right = rect.left + 50f;
        }
        if (rect.height() < 1f) {
            rect.bottom = rect.top + 50f;
        }
        // updateShape still sees the gesture's angle, so the final shape keeps that rotation; the
        // angle is cleared afterwards so that later rebuilds start unrotated.
        updateShape();
        // 조정값 리셋.
        adjustRotationDegree = 0;
    }

    // PDF Layer 의 전체화면 기준으로 지정할 것.헷갈리지 않기 위해서,..
    // pdf 원본 기준 좌표로 변경.
    public void newDrawStart(float touchOnLayerX, float touchOnLayerY, float pdfPageScale) {
        // Converts a layer touch to page units times zoomScale; for example, 300 at page scale 1.5
        // and zoomScale 100 gives 20000.
        float startX = (touchOnLayerX / pdfPageScale * zoomScale);
        float startY = (touchOnLayerY / pdfPageScale * zoomScale);
        rect = new RectF(startX, startY, startX, startY);
        if (LibConfiguration.USE_ANNOTATION_ROTATION_POLYGON) {
            // In rotation mode the first touch becomes the fixed centre of the shape.
            startPoint = new PointF(startX, startY);
        }
    }

    public void newDrawUpdate(float touchOnLayerX, float touchOnLayerY, float pdfPageScale) {
        float x = (touchOnLayerX / pdfPageScale * zoomScale);
        float y = (touchOnLayerY / pdfPageScale * zoomScale);
        if (LibConfiguration.USE_ANNOTATION_ROTATION_POLYGON) {
            // The first update point becomes the reference for the rotation angle that follows.
            if (rotationAnchor == null) {
                rotationAnchor = new PointF(x, y);
            }
            adjustRotationDegree = angleBetween(rotationAnchor, new PointF(x, y));
            // Dividing by √2 puts the touch on a corner of a square centred at startPoint; a drag
            // of 141.42 gives a half side of 100, so the square is 200 wide.
            float dist = (float) (DrawUtil.distance(startPoint, new PointF(x, y)) / Math.sqrt(2));
            rect.left = startPoint.x - dist;
            rect.right = startPoint.x + dist;
            rect.top = startPoint.y - dist;
            rect.bottom = startPoint.y + dist;
        } else {
            // Without rotation, the touch moves the opposite corner, and rect may invert until
            // newDrawEnd corrects it.
            rect.right = x;
            rect.bottom = y;
        }
        updateShape();
    }

    @Override
    public void resetAdj() {
        super.resetAdj();
        // 조정값 리셋.
        adjustRotationDegree = 0;
        // Clearing both points makes the next rotation gesture capture a new centre and anchor.
        startPoint = null;
        rotationAnchor = null;
    }

    public void rotationUpdate(float touchOnLayerX, float touchOnLayerY, float pdfPageScale) {
        float x = (touchOnLayerX / pdfPageScale * zoomScale);
        float y = (touchOnLayerY / pdfPageScale * zoomScale);
        // startPoint records the rotation handle position in path units for this gesture.
        if (startPoint == null) {
            startPoint = getRoationCursorPoint(zoomScale);
        }
        if (rotationAnchor == null) {
            rotationAnchor = new PointF(x, y);
        }
        // The angle is the total measured from the anchor, not a step, because rotatePathVertices
        // always rotates the unchanged pathList.
        adjustRotationDegree = angleBetween(rotationAnchor, new PointF(x, y));
        if (adjustRotationDegree != 0) {
            rotatePathVertices();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // 설정시 같이 반영 처리 주의.
        if (strokePaint != null) {
            // Reapplies both colours so the paints pick up the new alpha.
            strokePaint.setColor(getArgb());
        }
        if (fillPaint != null) {
            fillPaint.setColor(getInnerArgb());
        }
    }

    @Override
    public void setArgb(double alpha, double[] rgb) {
        super.setArgb(alpha, rgb);
        fillPaint.setColor(getArgb());
    }

    @Override
    public void setArgb(int argb) {
        super.setArgb(argb);
        strokePaint.setColor(getArgb());
    }

    @Override
    public void setBorderWidth(float width) {
        super.setBorderWidth(width);
        // Stroke width is kept in zoomScale units to cancel the canvas scale in draw; a width of 2
        // at zoomScale 100 becomes 200, which is 2 pixels at zoom 1.
        strokePaint.setStrokeWidth(getBorderWidth() * zoomScale);
    }

    @Override
    public void setInnerArgb(int argb) {
        super.setInnerArgb(argb);
        if (fillPaint != null) {
            fillPaint.setColor(argb);
        }
    }

    public void setPathList(List<double[]> dataArray) {
        // Only the first vertex array is used; an empty list clears the shape.
        setVertices(dataArray.size() == 0 ? null : dataArray.get(0));
    }

    public void setVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;
    }

    private void setVertices(double[] vertices) {
        this.vertices = vertices;
        boolean closePath = false;
        ///////// MARK-X 로 판단.
        if (AssignChecker.isAssigned(vertices)) {
            // A mark-X is stored as 16 values, which are 8 points, and is recognised when the four
            // odd-numbered points coincide at the crossing.
            closePath = vertices.length == 16;
            if (closePath) {
                double lastX = 0;
                double lastY = 0;
                for (int i = 0; i < 4; i++) {
                    // S1, S3, S5, S7 만 체크한다.
                    int index = (i * 2 + 1) * 2;
                    double curX = vertices[index];
                    double curY = vertices[index + 1];
                    if (i == 0) {
                    } else {
                        if (lastX != curX || lastY != curY) {
                            closePath = false;
                            break;
                        }
                    }
                    lastX = curX;
                    lastY = curY;
                }
            }
        }

        // A mark-X counts as zero vertices, so isMarkX holds for it; any other shape counts one
        // vertex per x,y pair.
        vertexCount = closePath ? 0 : AssignChecker.isAssigned(vertices) ? vertices.length / 2
                : 0;
        if (AssignChecker.isAssigned(vertices)) {
            path = new Path();
            if (!AssignChecker.isEmpty(vertices)) {
                // The vertices are converted to device points at zoomScale, matching the units
                // that rebuildPolygon and draw use.
                int[] devPoints = getPdf().devPts(getPage(), zoomScale, vertices);
                int length = devPoints.length / 2;
                // An existing pathList is reused when its length matches vertices.length, and a
                // new array is made otherwise.
                if (pathList == null || vertices.length != pathList.length) {
                    pathList = new int[devPoints.length];
                }
                int index = 0;
                for (int i = 0; i < length; i++) {
                    float x = devPoints[i * 2];
                    float y = devPoints[i * 2 + 1];
                    pathList[index++] = (int) x;
                    pathList[index++] = (int) y;
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
            }
        } else {
            path = new Path();
        }
    }

    private void updateShape() {
        if (isMarkX()) {
            pathList = new int[16];
            PointF tlPt = new PointF(rect.left, rect.top);
            PointF trPt = new PointF(rect.right, rect.top);
            PointF blPt = new PointF(rect.left, rect.bottom);
            PointF brPt = new PointF(rect.right, rect.bottom);
            // 대각선 교차점 계산.
            float x1 = tlPt.x, y1 = tlPt.y;
            float x2 = brPt.x, y2 = brPt.y;
            float x3 = blPt.x, y3 = blPt.y;
            float x4 = trPt.x, y4 = trPt.y;
            // Intersects the diagonals top-left→bottom-right and bottom-left→top-right. For rect
            // 0,0,100,100, d is 20000 and ua is 0.5, so the crossing is (50,50).
            float d = ((y3 - y4) * (x2 - x1) - (x3 - x4) * (y2 - y1));
            final PointF crossPt;
            if (d != 0) {
                float ua = ((x3 - x4) * (y1 - y4) - (y3 - y4) * (x1 - x4)) / d;
                float ub = ((x2 - x1) * (y1 - y4) - (y2 - y1) * (x1 - x4)) / d;
                // A crossing outside either segment is rejected; when d is zero the diagonals are
                // parallel, which leaves crossPt null and the path unchanged.
                if (ua < 0 || ua > 1 || ub < 0 || ub > 1 || (ua == 0 && ub == 0)) {
                    crossPt = null;
                } else {
                    crossPt = new PointF();
                    crossPt.x = x1 + ua * (x2 - x1);
                    crossPt.y = y1 + ua * (y2 - y1);
                }
            } else {
                crossPt = null;
            }
            // Each corner alternates with the crossing, giving four spokes that meet in the
            // centre.
            if (crossPt != null) {
                path.reset();
                setVertex(path, pathList, 0, tlPt);
                setVertex(path, pathList, 1, crossPt);
                setVertex(path, pathList, 2, trPt);
                setVertex(path, pathList, 3, crossPt);
                setVertex(path, pathList, 4, blPt);
                setVertex(path, pathList, 5, crossPt);
                setVertex(path, pathList, 6, brPt);
                setVertex(path, pathList, 7, crossPt);
                path.close();
            }
        } else {
            rebuildPolygon();
        }
    }

    private void rebuildPolygon() {
        // Without a drawing rectangle or a positive vertex count there is no regular polygon to
        // build.
        if (rect == null || vertexCount <= 0)
            return;
        //정 다각형 구성 pts
        int[] polPoints = new int[vertexCount * 2];
        float firstX = rect.centerX();
        float firstY = rect.top;
        //회전시 중심 기준 이동.
        if (adjustRotationDegree != 0) {
            // Rotates the top-centre start vertex about the rect centre by the gesture angle.
            PointF pt = rotatePoint(firstX - rect.centerX(), firstY - rect.centerY(), adjustRotationDegree);
            firstX = pt.x + rect.centerX();
            firstY = pt.y + rect.centerY();
        }
        polPoints[0] = (int) firstX;
        polPoints[1] = (int) firstY;
        this.path.reset();
        this.path.moveTo(firstX, firstY);
        for (int i = 1; i < vertexCount; i++) {
            float x = firstX;
            float y = firstY;
            // Each vertex is one equal step further on; with 6 vertices the step is 60 degrees.
            double degree = 360 / vertexCount * i;
            float cx = rect.centerX();
            float cy = rect.centerY();
            x -= cx;
            // y is flipped to point upward, so positive degrees turn anticlockwise on screen.
            y = -(y - cy);
            float distance = DrawUtil.distance(0, 0, x, y);
            PointF rPoint = rotatePoint(x, y, degree);
            // The rotated unit direction is stretched to half the rect width and height, which
            // places each vertex on the ellipse inscribed in rect. For rect 0,0,100,100 with 4
            // vertices, i = 1 gives (0,50), so the order is top, left, bottom, right.
            float rx = cx + (rPoint.x * rect.width() / 2) / distance;
            float ry = cy - (rPoint.y * rect.height() / 2) / distance;
            PointF p = new PointF(rx, ry);
            polPoints[i * 2] = (int) p.x;
            polPoints[i * 2 + 1] = (int) p.y;
            this.path.lineTo(p.x, p.y);
        }
        this.path.close();
        pathList = polPoints;
    }

    private void rotatePathVertices() {
        // Rotates about the centroid and redraws only the path, leaving pathList at its unrotated
        // points.
        int[] temp = rotationVertextList(pathList, adjustRotationDegree);
        for (int i = 0; i < vertexCount; i++) {
            float x = temp[i * 2];
            float y = temp[i * 2 + 1];
            if (i == 0) {
                path.reset();
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }

    /**
     * Returns a new rotated array, or the same array when it is null or the angle is zero;
     * coordinates are truncated to int.
     */
    public static int[] rotationVertextList(int[] pointsToRotate, double adjustRotationDegree) {
        if (pointsToRotate != null && adjustRotationDegree != 0) {
            int[] newArray = new int[pointsToRotate.length];
            int count = pointsToRotate.length / 2;
            PointF centerPoint = centerOf(pointsToRotate);
            int index = 0;
            for (int i = 0; i < count; i++) {
                // 회전시 중심 기준 이동.
                float x = pointsToRotate[i * 2];
                float y = pointsToRotate[i * 2 + 1];
                PointF pt = rotatePoint(x - centerPoint.x, y - centerPoint.y, adjustRotationDegree);
                x = pt.x + centerPoint.x;
                y = pt.y + centerPoint.y;
                newArray[index++] = (int) x;
                newArray[index++] = (int) y;
            }
            return newArray;
        } else {
            return pointsToRotate;
        }
    }
}

package udk.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import java.util.ArrayList;
import java.util.List;

/**
 * 여러분야 Draw 관련 유틸리티
 */
public class DrawUtil {

    /**
     * 360도에 대한 라디안값과의 변환 계수
     */
    public static double RADIAN_FOR_360DEGREE = Math.PI * 2;

    /**
     * 특정 이미지 크기의 각 모서리가 영역의 각 모서리에 닿도록 가지런하게 조정한 이미지 오프셋을 얻어온다.
     * @param targetRect
     *        대상 이미지
     * @param w
     *        영역 너비
     * @param h
     *        영역 높이
     * @return 이미지 오프셋
     */
    public static PointF align(RectF targetRect, float w, float h) {
        // On each axis, a target that fits the area is centered. A larger target is shifted so
        // that no gap shows at either edge. Example: w = 100 and a width of 60 give offset.x = 20.
        PointF offset = new PointF();
        if (targetRect.width() <= w) {
            offset.x = w / 2 - targetRect.width() / 2;
        } else {
            // A positive left edge would leave a gap on the left, so the target snaps to 0. A
            // right edge short of w snaps it to w - width. Otherwise the current position is kept.
            if (targetRect.left > 0) {
                offset.x = 0;
            } else if (targetRect.left + targetRect.width() < w) {
                offset.x = w - targetRect.width();
            } else {
                offset.x = targetRect.left;
            }
        }
        if (targetRect.height() <= h) {
            offset.y = h / 2 - targetRect.height() / 2;
        } else {
            if (targetRect.top > 0) {
                offset.y = 0;
            } else if (targetRect.top + targetRect.height() < h) {
                offset.y = h - targetRect.height();
            } else {
                offset.y = targetRect.top;
            }
        }
        return offset;
    }

    /**
     * 특정 이미지 크기의 각 모서리가 영역의 각 모서리에 닿도록 가지런하게 조정한 이미지 오프셋을 얻어온다.
     * @param image
     *        대상 이미지
     * @param targetRect
     *        영역
     * @return 이미지 오프셋
     */
    public static PointF align(RectF image, RectF targetRect) {
        PointF offset = new PointF();
        if (image.width() <= targetRect.width()) {
            offset.x = targetRect.centerX() - image.width() / 2.0f;
        } else {
            // Same rule as the size-based align, but measured against targetRect's own edges
            // instead of 0..w and 0..h.
            if (image.left > targetRect.left) {
                offset.x = targetRect.left;
            } else if (image.right < targetRect.right) {
                offset.x = targetRect.right - image.width();
            } else {
                offset.x = image.left;
            }
        }
        if (image.height() <= targetRect.height()) {
            offset.y = targetRect.centerY() - image.height() / 2.0f;
        } else {
            if (image.top > targetRect.top) {
                offset.y = targetRect.top;
            } else if (image.bottom < targetRect.bottom) {
                offset.y = targetRect.bottom - image.height();
            } else {
                offset.y = image.top;
            }
        }
        return offset;
    }

    /**
     * 알파를 적용한 색생 정보를 생성해 반환한다.
     * @param color
     *        색상
     * @param alpha
     *        알파
     * @return 알파를 적용한 색상 정보
     */
    public static int applyAlpha(int color, int alpha) {
        // Only the low 24 bits of color are kept. alpha should be 0..255, because higher bits are
        // shifted past bit 31. Example: applyAlpha(0xFF123456, 0x80) gives 0x80123456.
        return ((alpha << 24) | (color & 0xffffff));
    }

    /**
     * 이미지를 반사시킨 이미지를 구한다.
     * @param source
     *        대상 이미지 {@link Bitmap}
     * @return 반사 이미지
     */
    public static Bitmap asReflected(Bitmap source) {
        // A null or recycled bitmap is returned as is, so callers get back the same reference, not
        // a new bitmap.
        if (source == null || source.isRecycled()) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        // Only the bottom half of the source is mirrored, so the result is height + height/2 tall.
        // For a 100-pixel-high source the result is 150 high, and the reflection holds source rows
        // 50 to 99 upside down.
        Bitmap reflected = Bitmap.createBitmap(source, 0, height / 2, width, height / 2, matrix, false);
        Bitmap destination = Bitmap.createBitmap(width, height + height / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destination);
        canvas.drawBitmap(source, 0, 0, null);
        Paint paint = new Paint();
        // A default Paint fills opaque black, so this draws a 5-pixel band between the image and
        // its reflection.
        canvas.drawRect(0, height, width, height + 5, paint);
        canvas.drawBitmap(reflected, 0, height + 5, null);
        Paint paintForGradation = new Paint();
        // The gradient starts at the top of the reflection with 0x40 alpha and fades to fully
        // transparent. DST_IN keeps the pixels already drawn but multiplies their alpha by the
        // gradient's alpha, so the reflection and the 5-pixel band fade out instead of being
        // painted over.
        LinearGradient shader = new LinearGradient(0, source.getHeight(), 0, destination.getHeight() + 5, 0x40000000, 0x00000000, Shader.TileMode.CLAMP);
        paintForGradation.setShader(shader);
        paintForGradation.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, destination.getHeight() + 5, paintForGradation);
        return destination;
    }

    /**
     * 사각 프레임에 사각 이미지가 가득차도록 출력할 때 해당 이미지에 적용해야하는 스케일 로직을 얻어온다.
     * <p>
     * {@link ImageView#setScaleType})의 <code>fitCenter</code>에 의한 이미지 표시 형태와 동일함을 참고한다.
     * </p>
     *
     * @param srcWidth
     *            이미지 너비
     * @param srcHeight
     *            이미지 높이
     * @param targetWidth
     *            대상 영역 너비
     * @param targetHeight
     *            대상 영역 높이
     * @return 이미지 확대
     */
    public static float calcurateFitImageFull(float srcWidth, float srcHeight, float targetWidth, float targetHeight) {
        float wr = targetWidth / srcWidth;
        float hr = targetHeight / srcHeight;
        // The smaller ratio is used so that both sides fit inside the target. Example: 200x100
        // into 100x100 gives wr = 0.5 and hr = 1, so the result is 0.5. A zero source side makes
        // the float division yield Infinity or NaN rather than throw.
        return (wr > hr) ? hr : wr;
    }

    /**
     * 사각 프레임에 사각 이미지가 가득차도록 출력할 때 해당 이미지에 적용해야하는 스케일 로직을 얻어온다.
     * <p>
     * {@link ImageView#setScaleType})의 <code>fitCenter</code>에 의한 이미지 표시 형태와 동일함을 참고한다.
     * </p>
     *
     * @param srcPoint
     *            이미지 사이즈 정보
     * @param targetPoint
     *            대상 영역 사이즈 정보
     * @return 이미지 확대
     */
    public static float calcurateFitImageFull(Point srcPoint, Point targetPoint) {
        return calcurateFitImageFull(srcPoint.x, srcPoint.y, targetPoint.x, targetPoint.y);
    }

    /**
     * 사각 프레임에 사각 이미지가 가득차도록 출력할 때 해당 이미지에 적용해야하는 스케일 로직을 얻어온다.
     * <p>
     * {@link ImageView#setScaleType})의 <code>fitCenter</code>에 의한 이미지 표시 형태와 동일함을 참고한다.
     * </p>
     *
     * @param srcPoint
     *            이미지 사이즈 정보
     * @param targetPoint
     *            대상 영역 사이즈 정보
     * @return 이미지 확대
     */
    public static float calcurateFitImageFull(PointF srcPoint, PointF targetPoint) {
        return calcurateFitImageFull(srcPoint.x, srcPoint.y, targetPoint.x, targetPoint.y);
    }

    /**
     * 사각 프레임에 사각 이미지가 가득차도록 출력할 때 해당 이미지에 적용해야하는 스케일 로직을 얻어온다.
     * <p>
     * {@link ImageView#setScaleType})의 <code>fitCenter</code>에 의한 이미지 표시 형태와 동일함을 참고한다.
     * </p>
     * @param srcRect
     *            이미지
     * @param targetRect
     *            대상 영역
     * @return 이미지 확대
     */
    public static float calcurateFitImageFull(RectF srcRect, RectF targetRect) {
        float rateW = targetRect.width() / srcRect.width();
        float rateH = targetRect.height() / srcRect.height();

        // Picks the smaller of rateW and rateH, the same rule as the float overload.
        return (rateW > rateH) ? targetRect.height() / srcRect.height() : targetRect.width() / srcRect.width();
    }

    /**
     * 다각형 영역의 외곽선을 얻어온다.
     * @param points
     *        다각형 정보 데이터
     * @return 다각형 영역의 외곽 정보
     */
    public static RectF calcuratePolygonBounds(List<PointF> points) {
        // An empty list yields null, not an empty rect, so callers must check for null.
        if (AssignChecker.isEmpty(points)) {
            return null;
        }
        // The bounds start inverted at the extreme float values, so the first point sets all four
        // edges. -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive value,
        // not the most negative one. A single point gives a zero-size rect.
        RectF r = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        PointF point = null;
        for (int i = 0; i < points.size(); i++) {
            point = points.get(i);
            if (point.x < r.left) {
                r.left = point.x;
            }
            if (point.x > r.right) {
                r.right = point.x;
            }
            if (point.y < r.top) {
                r.top = point.y;
            }
            if (point.y > r.bottom) {
                r.bottom = point.y;
            }
        }
        return r;
    }

    /**
     * "대상-1"이라는 변화로 갱신된 사각 영역이 대상-2라는 변화가 없음을 가정하고 대상-2에 대한 비율로 연계해 갱신시킨 영역을 구한다
     * @param source
     *        "대상-1"에 의해 변화된 사각 영역
     * @param sourcce1
     *        "대상-1" 원본
     * @param source2
     *        "대상-2" 원본
     * @return 연계해 갱신된 사각 영역
     */
    public static RectF calcurateRectForOutboundsTransform(RectF source, PointF sourcce1, PointF source2) {
        // Each coordinate is scaled by source2 / sourcce1 per axis. Example: left 10 with
        // sourcce1.x = 100 and source2.x = 200 gives 20. A zero component in sourcce1 divides by
        // zero.
        return new RectF(source.left * source2.x / sourcce1.x, source.top * source2.y / sourcce1.y,
                source.right * source2.x / sourcce1.x, source.bottom * source2.y / sourcce1.y);
    }

    /**
     * 2개의 점 사이의 중간 위치를 얻어온다.
     * @param x1 점1의 x좌표
     * @param y1 점1의 y좌표
     * @param x2 점2의 x좌표
     * @param y2 점2의 y좌표
     * @return 점1과 점2에 대한 중간 지점포인트
     */
    public static PointF center(float x1, float y1, float x2, float y2) {
        return new PointF(x1 + (x2 - x1) / 2, y1 + (y2 - y1) / 2);
    }

    /**
     * 1보다 작은 Percentage값을 float 실수형으로 변환한다.
     * ex) 55% => 0.55f
     *
     * @param hundredths
     *            56
     * @return float 0.56
     */
    public static float cpt2100(int hundredths) {
        // Example: 55 gives about 0.55 in float precision.
        return (float) ((float) 1 / (float) 100 * hundredths);
    }

    /**
     * 격자 패턴을 갖는 {@link PaintDrawable}를 얻는다.
     * @param boxWidth 박스 너비
     * @param boxHeight 박스 높이
     * @param color 컬러
     * @return {@link PaintDrawable}
     */
	public static PaintDrawable createGridPatternDrawable(final int boxWidth, final int boxHeight, final int color) {
		PaintDrawable drawable = new PaintDrawable();
		drawable.setShape(new RectShape());
		drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {

			@Override
			public Shader resize(int width, int height) {
				// Boxes of the grid colour alternate with transparent ones. BitmapUtil draws
				// square boxes, so they are boxWidth wide and high.
				return BitmapUtil.createGridPatternShader(color, 0x00000000, boxWidth);
			}
		});
		return drawable;
	}

    /**
     * 주어진 직선 위의 한점과 그 한 점을 지나고 특정 각도를 가지고 있는 직선의 교점을 구한다.
     * 직선1의 시작=start, 직선1의끝점=end 직선2의 시작점=point
     * @param start
     *        직선1의 시작점
     * @param end
     *        직선1의 끝점
     * @param point
     *        직선2의 시작점
     * @param radian
     *        직선2의 각도
     * @return 두 직선의 교점
     */
    public static PointF crossPoint(PointF start, PointF end, PointF point, double radian) {

        // 시작과 끝점중 주어진 컨트롤에 멀리 있는 포인트를 알아낸다.
        float start_x;
        float end_x;

        // When both ends of line 1 lie to the right of point, start_x takes the larger x.
        // Otherwise it takes the smaller one. The second, fallback attempt uses the other end.
        if ((start.x > point.x && end.x > point.x)) {
            if (start.x > end.x) {
                end_x = end.x;
                start_x = start.x;
            } else {
                start_x = end.x;
                end_x = start.x;
            }
        } else {
            if (start.x < end.x) {
                start_x = start.x;
                end_x = end.x;
            } else {
                end_x = start.x;
                start_x = end.x;
            }
        }
        // 각도와 변이치를 이용해 삼각비로 직각삼각형의 빗변을 구하고 교점이 있는 방향과 고정선 자체가
        // y축과 평행이다. 가정하고 그 평행선의 한 교점을 구한다.
        float y;
        // scaleByTangent gives the rise over the horizontal run start_x - point.x at the given
        // angle, so (start_x, y) is a second point on line 2. Line 2 is then intersected with line
        // 1 as two infinite lines.
        y = point.y + scaleByTangent(radian, start_x - point.x);
        PointF result = crossPoint(start, end, point, new PointF(start_x, y));
        if (result != null) {
            return result;
        }
        // 마찬가지 방법으로 빗변을 구해 반대방향의 한 교점을 구해 리턴하면 된다.
        y = point.y + scaleByTangent(radian, end_x - point.x);
        result = crossPoint(start, end, point, new PointF(end_x, y));
        return result;
    }

    /**
     * 2개 직선의 교점을 구한다.
     * @param p1 직선1의 시작점
     * @param p2 직선1의 끝점
     * @param p3 직선2의 시작점
     * @param p4 직선2의 끝점
     * @return 두 직선의 교점, 평행하면 null
     */
    public static PointF crossPoint(PointF p1, PointF p2, PointF p3, PointF p4) {
        float denom, cl1, cl2;
        PointF result = new PointF();
        cl1 = p2.y - p1.y;
        cl2 = p1.x - p2.x;
        // denom is the cross product of the two direction vectors. It is zero when the lines are
        // parallel or when either pair of points coincides, so null is returned instead of
        // dividing by zero. Both lines are treated as infinite, not as segments.
        denom = (cl1 * (p3.x - p4.x) - (p4.y - p3.y) * cl2);
        if (denom == 0) return null;
        // Example: the lines (0,0)-(2,2) and (0,2)-(2,0) give denom -8 and the intersection (1,1).
        result.x = (cl2 * (p4.x * p3.y - p3.x * p4.y) - (p3.x - p4.x) * (p2.x * p1.y - p1.x * p2.y)) / denom;
        result.y = ((p4.y - p3.y) * (p2.x * p1.y - p1.x * p2.y) - cl1 * (p4.x * p3.y - p3.x * p4.y)) / denom;
        return result;
    }

    /**
     * 두점사이의 거리를 구한다.
     * @param fromX
     * @param fromY
     * @param toX
     * @param toY
     * @return
     */
    public static float distance(float fromX, float fromY, float toX, float toY) {
        float dx = toX - fromX;
        float dy = toY - fromY;
        return (float) Math.sqrt(dx*dx + dy*dy);
    }

    /**
     * 두 점과의 간 거리값을 얻어온다.
     * @param source
     *        대상1
     * @param destination
     *        대상2
     * @return 두 점과의 간 거리값
     */
    public static float distance(PointF source, PointF destination) {
        return distance(source.x, source.y, destination.x, destination.y);
    }

    /**
     * 2점을 연결하는 원의 일부같은 배치의 호를 그린다.
     * @param c
     * @param start
     * @param end
     * @param paint
     */
    public static void drawArcPoint(Canvas c, PointF start, PointF end, Paint paint) {

        // 2점의 거리로 원의 반지름을 만든다.
        float dis = distance(start, end) / 2;

        // 시작 컨트롤에서 끝 컨트롤까지의 각도를 구한다.
        double radian = Math.atan2(end.y - start.y, end.x - start.x);
        // The angle is truncated to whole degrees because drawArc takes degrees and the value is
        // cast to int.
        int degree360 = (int) (radian * (180.0 / Math.PI));

        // 원의 중심좌표를 2점의 중간지점에서 구한다.
        PointF cc = center(start.x, start.y, end.x, end.y);

        // 원의 배치를 잡는다.
        RectF r = new RectF();
        r.set(cc.x - dis, cc.y - dis, cc.x + dis, cc.y + dis);

        // 2점의 중심점으로 시작점에서 180만큼만 원호를 그린다.
        c.drawArc(r, degree360, -180, false, paint);
    }

    /**
     * 확대/축소한 사각 영역을 얻어온다.
     * @param rect
     *        영역
     * @param zoomAbsolute
     *        늘리거나 줄일 픽셀양
     * @return 확대/축소한 사각 영역
     */
    public static Rect expand(Rect rect, int zoomAbsolute) {
        return new Rect(rect.left - zoomAbsolute, rect.top - zoomAbsolute, rect.right + zoomAbsolute, rect.bottom + zoomAbsolute);
    }

    public static RectF expand(RectF rect, float zoomAbsolute) {
		return new RectF(rect.left - zoomAbsolute, rect.top - zoomAbsolute, rect.right + zoomAbsolute, rect.bottom + zoomAbsolute);
	}

    /**
     * 사각 도형을 기준점 유지한 상태로 스케일한다.
     * @param original
     * @param scale
     * @return
     */
    public static RectF expandScale(RectF original, float scale) {
        // Half of the growth goes to each side, so the center stays put. Example: width 100 with
        // scale 1.5 gives zoomX = 25.
        float zoomX = ((original.width() * scale - original.width()) / 2);
        float zoomY = ((original.height() * scale - original.height()) / 2);
        return new RectF(original.left - zoomX, original.top - zoomY, original.right + zoomX, original.bottom + zoomY);
    }



    /***
     * 지정된 색상에서 알파 정보를 알아온다.
     *
     * @param color
     *            {@link Color}
     * @return 색상의 알파 정보
     */
    public static int getAlpha(int color) {
        // >> keeps the sign bit, so the mask is needed. Example: 0x80FF0000 gives 128, not a
        // negative value.
        return (color >> 24) & 0x000000ff;
    }

    /**
     * 지정된 색상에서 파란색 정보를 알아온다.
     *
     * @param color
     *            {@link Color}
     * @return 색상의 파란색 정보
     */
    public static int getBlue(int color) {
        return (color) & 0x000000ff;
    }

    /**
     * 빨간색, 초록색, 파란색 정보로 24비트 색상 정보를 얻어온다.
     * 
     * @param red
     *            빨간색 정보
     * @param green
     *            초록색 정보
     * @param blue
     *            파란색 정보
     * @return 24비트 색상 정보
     */
    public static int getColor24(int red, int green, int blue) {
        // Each component should be 0..255, or it overlaps its neighbour's bits.
        return ((red << 16) | (green << 8) | (blue));
    }

    /**
     * 알파, 빨간색, 초록색, 파란색 정보로 32비트 색상 정보를 얻어온다.
     * 
     * @param alpha
     *            알파값(0~255)
     * @param red
     *            빨간색 정보
     * @param green
     *            초록색 정보
     * @param blue
     *            파란색 정보
     * @return 투명도(알파) 정보가 포함된 32비트 색상 정보
     */
    public static int getColor32(int alpha, int red, int green, int blue) {
        return ((alpha << 24) | (red << 16) | (green << 8) | blue);
    }

    /**
     * 지정된 색상에서 초록색 정보를 알아온다.
     *
     * @param color
     *            {@link Color}
     * @return 색상의 초록색 정보
     */
    public static int getGreen(int color) {
        return (color >> 8) & 0x000000ff;
    }

    /**
     * 일정 간격으로 점의 정보를 얻어온다.
     * @param path
     *        경로
     * @param interval
     *        간격
     * @return 점의 정보가 담긴 리스트
     */
    public static List<PointF> getPoints(Path path, float interval) {
        List<PointF> all = new ArrayList<PointF>();
        List<PointF> tangents = new ArrayList<PointF>();
        PathMeasure pm = new PathMeasure(path, false);
        float length = pm.getLength();
        // The point count is the rounded ratio length / interval, so the actual spacing can differ
        // slightly from interval.
        int cnt = (int) Math.round(length / interval);
        getPoints(path, cnt, all, tangents);
        return all;
    }

    /**
     * 일정 간격으로 점의 정보를 얻어온다.
     * @param path
     *        경로
     * @param cnt
     *        점의 개수
     * @param outPos
     *        위치 정보 게시를 위한 저장소
     * @param outTan
     *        기울기 정보 게시를 위한 저장소
     */
    public static void getPoints(Path path, int cnt, List<PointF> outPos, List<PointF> outTan) {
        PathMeasure pm = new PathMeasure(path, false);
        float length = pm.getLength();
        float[] pos = null;
        float[] tan = null;
        // Passing null for outPos or outTan leaves its array null. getPosTan then skips that
        // output, and nothing is added to the list.
        if (outPos != null) {
            pos = new float[2];
        }
        if (outTan != null) {
            tan = new float[2];
        }
        // cnt counts both ends of the path, so the spacing is length / (cnt - 1). Example: length
        // 100 and cnt 5 sample 0, 25, 50, 75 and 100.
        float each = (cnt > 1) ? length / (cnt - 1) : 0;
        for (int i = 0; i < cnt; i++) {
            float distance = i * each;
            pm.getPosTan(distance, pos, tan);
            if (pos != null) outPos.add(new PointF(pos[0], pos[1]));
            if (tan != null) outTan.add(new PointF(tan[0], tan[1]));
        }
    }

    /***
     * 지정된 색상에서 빨간색 정보를 알아온다.
     *
     * @param color
     *            {@link Color}
     * @return 색상의 빨간색 정보
     */
    public static int getRed(int color) {
        return (color >> 16) & 0x000000ff;
    }

    /**
     * 텍스트에 대한 폭 정보를 얻어온다.
     *
     * @param paint
     * @param text
     * @param start
     * @param end
     * @param outWidths
     *
     * @return
     */
    public static int getTextWidths(Paint paint, String text, int start, int end, float[] outWidths) {
        float[] widths = new float[1];
        for (int i = start; i < end; i++) {
            // Each character is measured alone, so any spacing that depends on neighbouring
            // characters is not included. outWidths must hold at least end - start entries.
            paint.getTextWidths(text, i, i + 1, widths);
            if (outWidths != null) {
                outWidths[i - start] = widths[0];
            }
        }
        // Returns the number of characters measured, not a width.
        return end - start;
    }

    public static int getTextWidths(Paint paint, String text, float[] outWidths) {
        return getTextWidths(paint, text, 0, text.length(), outWidths);
    }

    /**
     * 삼각비를 이용해 xy좌표계에서 y값의 변이치를 구한다.
     * @param radian
     *        각으로서의 y값에 대한 기울기
     * @param x
     *        이 좌표계에서의 x값
     * @return 주어진 각도에 의한 y값 변이치
     */
    public static float scaleByTangent(double radian, float x) {
        // x / cos * sin equals x * tan(radian). For example radian = PI/4 and x = 10 give 10.
        float d = x / (float) Math.cos(radian);
        return (float) Math.sin(radian) * d;
    }

    /**
     * 사각 영역에 대한 점의 히트 여부
     * @param rect 사각영역
     * @param point 점
     * @return 히트여부
     */
    public static boolean hitTestDotToRectangle(RectF rect, PointF point) {
        // The edges count as hits, because only points strictly outside the rect are rejected.
        boolean hitted =
                !(point.x < rect.left ||
                point.x > rect.right ||
                point.y < rect.top ||
                point.y > rect.bottom);
        return hitted;
    }

    /**
     * p1에서 p2 방향으로 두 점 사이 거리의 비율값만큼 이동한 지점의 좌표를 구한다.
     * @param p1
     *        시작점
     * @param p2
     *        끝점
     * @param r
     *        두 점 사이 거리의 비율값
     * @return p1에서 p2 방향으로 비율값에 의한 한 지점
     */
    public static PointF interpolate(PointF p1, PointF p2, float r) {
        float diffX = p2.x - p1.x;
        float diffY = p2.y - p1.y;
        PointF result = new PointF();
        // An r outside 0..1 extrapolates past p1 or p2.
        result.x = p1.x + diffX * r;
        result.y = p1.y + diffY * r;
        return result;
    }

    /**
     * PointF a, b 직선에 PointF c로부터 그은 수직선과 그 선의 PointF로 최단거리를 구한다.
     * @param a
     * @param b
     * @param c
     * @return
     */
    public static PointF pointToLine(PointF a, PointF b, PointF c) {
        PointF result = new PointF();
        float lineX = b.x - a.x;
        float lineY = b.y - a.y;
        if (lineX == 0 && lineY == 0) {
            result.x = a.x;
            result.y = a.y;
        } else {
            // t is the projection of c onto the line through a and b. t is not clamped, so the
            // result can lie beyond a or b. When a and b coincide, a is returned.
            float t = ((c.x - a.x) * lineX + (c.y - a.y) * lineY) / (lineX * lineX + lineY * lineY);
            result.x = a.x + lineX * t;
            result.y = a.y + lineY * t;
        }
        return result;
    }

    /**
     * 사각 도형을 주어진 비율에 의해 스케일한다.
     * @param r
     * @param scale
     */
    public static void scale(RectF r, float scale) {
        // Every edge is multiplied, so the rect also moves relative to the origin. It is not
        // scaled around its center. The rect is changed in place.
        r.left = r.left * scale;
        r.top = r.top * scale;
        r.right = r.right * scale;
        r.bottom = r.bottom * scale;
    }

    /**
     * 앙쯕에 대한 라디안 값을각 값으로 변환한다.
     * @param radian 라디안
     * @return 각
     */

    public static double toDegree(double radian) {
        return radian * 180.0 / Math.PI;
    }

    /**
     * 각 값을 앙쯕에 대한 라디안 값으로 변환한다.
     * @param degree
     *        각
     * @return 라디안
     */
    public static double toRadian(double degree) {
        return degree * Math.PI / 180.0;
    }

    /**
     * 변화된 사각 영역을 통해 확대/축소율을 구한다.
     * @param from
     *        이전 영역
     * @param to
     *        변경된 영역
     * @return 확대/축소율
     */
    public static float zoomIncreased(RectF from, RectF to) {
        // The ratio of the diagonals is used. Example: 30x40 (diagonal 50) to 60x80 (diagonal 100)
        // gives 2.
        float absoluteOrigin = distance(from.left, from.top, from.right, from.bottom);
        float absoluteShift = distance(to.left, to.top, to.right, to.bottom);
        return absoluteShift / absoluteOrigin;
    }

    /**
     * 특정 기준점을 가진 배율이 적용된 영역을 구한다.
     * @param origin
     *        원래 영역
     * @param priot
     *        기준점
     * @param shiftPoint
     *        기준점이 가야할 위치
     * @param shiftScale
     *        변경된 배율
     * @return 배율이 적용된 영역
     */
    public static RectF zoomedRect(RectF origin, PointF priot, PointF shiftPoint, float shiftScale) {
        float originWidth = origin.right - origin.left;
        float originHeight = origin.bottom - origin.top;

        // rateX and rateY keep the pivot's relative position, so after scaling the pivot lands on
        // shiftPoint. Example: pivot at the center of 0..100 (rate 0.5), scale 2 and shiftPoint 50
        // give left = -50 and right = 150.
        float rateX = (priot.x - origin.left) / originWidth;
        float rateY = (priot.y - origin.top) / originHeight;

        float shiftWidth = originWidth * shiftScale;
        float shiftHeight = originHeight * shiftScale;

        float shiftLeft = shiftPoint.x - shiftWidth * rateX;
        float shiftTop = shiftPoint.y - shiftHeight * rateY;
        return new RectF(shiftLeft, shiftTop, shiftLeft + shiftWidth, shiftTop + shiftHeight);
    }
}

/*
 * A fixed 200x200 pixel view draws a hue ring over a checkerboard, with the selected color shown
 * as a disc in its center. Touching outside the center picks a color by the touch angle,
 * interpolated between seven sweep colors. A press that starts and ends on the center disc
 * confirms the color. The selected color lives only in selectedPaint: touches and setSelectedColor
 * change it, and getSelectedColor reads it. Drags notify the change Runnable, and only
 * confirmation notifies the OnColorChangedListener.
 */
package udk.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import udk.android.util.BitmapUtil;
import udk.android.util.DrawUtil;
import udk.android.util.SystemUtil;

public class ColorPickerView extends View {
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }
	
    /**
     * These sizes are raw pixels, not dp. CENTER_X is both the ring center and half the view size.
     */
    private final int CENTER_X = 100;
    private final int CENTER_SIZE = 32;
    private final int RING_SIZE = 32;
    private Paint ringPaint;
    private Paint selectedPaint;
    private Paint backgroundPaint;
    private boolean centerPressed;
    private boolean centerHighlighted;
    private OnColorChangedListener colorListener; 
    private Paint centerPaint;
    private Runnable changeListener;

    /**
     * 색상 선택시 사용하는 sweep 정보
     */
    private final int[] sweepColors;
    
    ColorPickerView(Context context, OnColorChangedListener l, int initialColor, int currentAlpha) {
        super(context);

        this.colorListener = l;

        Shader shader;

        // 알파값이 추가되기 때문에 모든 색상에 대해 알파값을 적용시켜준다.
        sweepColors = new int[] { DrawUtil.applyAlpha(0xFFFF0000, currentAlpha), DrawUtil.applyAlpha(0xFFFF00FF, currentAlpha), DrawUtil.applyAlpha(0xFF0000FF, currentAlpha), DrawUtil.applyAlpha(0xFF00FFFF, currentAlpha), DrawUtil.applyAlpha(0xFF00FF00, currentAlpha), DrawUtil.applyAlpha(0xFFFFFF00, currentAlpha), DrawUtil.applyAlpha(0xFFFF0000, currentAlpha)};
        // The sweep is centered at the origin because onDraw translates the canvas to the view
        // center.
        shader = new SweepGradient(0, 0, sweepColors, null);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(shader);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(RING_SIZE);

        // 하단과 동일하게 알파값을 가진 데이터를 넣어준다
        backgroundPaint = new Paint(ringPaint);
        int backgroundColor1 = Color.WHITE;
        int backgroundColor2 = 0xFFDDDDDD;
        Shader backgroundShader = BitmapUtil.createGridPatternShader(backgroundColor1, backgroundColor2, SystemUtil.dipToPixel(context, 10));
        backgroundPaint.setShader(backgroundShader);
        
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(initialColor);
        selectedPaint.setStrokeWidth(5);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The center disc shares the checkerboard and is drawn beneath the selected-color disc, so
        // that color's alpha is visible.
        centerPaint.setShader(backgroundPaint.getShader());
    }

    /**
     * 선택된 색상 반환
     * @return Color 값
     */
    public int getSelectedColor() {
        return selectedPaint.getColor();
    }
    
    @Override 
    protected void onDraw(Canvas canvas) {
        // 뷰 가운데에 색상원 표시를 위한 커서 이동
        float r = CENTER_X - ringPaint.getStrokeWidth()*0.5f;

        canvas.translate(CENTER_X, CENTER_X);

        RectF targetRect = new RectF(-r, -r, r, r);

        // 배경 표시
        canvas.drawOval(targetRect, backgroundPaint);

        // 색상 선택 링 표시  
        canvas.drawOval(targetRect, ringPaint);

        // 중간 부분 표시 
        canvas.drawCircle(0, 0, CENTER_SIZE - 1, centerPaint);
        // The 32 px selected disc is drawn over the 31 px checker disc.
        canvas.drawCircle(0, 0, CENTER_SIZE, selectedPaint);

        // While the center is pressed, an outline is drawn at radius 32 + 5 = 37, at full alpha
        // while the finger is inside and half alpha outside. setAlpha alters the selected color,
        // so the color is saved first and restored afterwards, along with the FILL style.
        if (centerPressed) {
            int color = selectedPaint.getColor();

            selectedPaint.setStyle(Paint.Style.STROKE);
            if (centerHighlighted) {
                selectedPaint.setAlpha(0xFF);
            } else {
                selectedPaint.setAlpha(0x80);
            }
            canvas.drawCircle(0, 0,
                              CENTER_SIZE + selectedPaint.getStrokeWidth(),
                              selectedPaint);

            selectedPaint.setStyle(Paint.Style.FILL);
            selectedPaint.setColor(color);
        }
        
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the view always takes 200x200 pixels.
        setMeasuredDimension(CENTER_X * 2, CENTER_X * 2);
	}
    
    @Override 
    public boolean onTouchEvent(MotionEvent event) {
    	// 가운데 기준으로 멀어 질수록 값이 커짐
        float x = event.getX() - CENTER_X;
        float y = event.getY() - CENTER_X;
        // The touch counts as inside the center when it lies within 32 px of it.
        boolean inCenter = Math.sqrt(x * x + y * y) <= CENTER_SIZE;
        
        switch (event.getAction()) {
            // A down inside the center stops here. A down elsewhere falls through to the move
            // case, so a tap on the ring picks a color immediately.
            case MotionEvent.ACTION_DOWN: {
                centerPressed = inCenter;

                if (inCenter) {
                    centerHighlighted = true;

                    invalidate();

                    break;
                }
            }
            case MotionEvent.ACTION_MOVE: {
                if (!centerPressed) {
                	// 0 ~ 1 사이의 색 차이값을 구함
                    float angle = (float) Math.atan2(y, x);
                    float unit = angle / 6.283185f;

                    if (unit < 0) {
                        unit += 1;
                    }

                    selectedPaint.setColor(interpPolar(unit, sweepColors));

                    invalidate();
                    
                    if (changeListener != null) {
                        changeListener.run();
                    }
                } else {
                    // During a pressed-center drag, only the highlight changes, and it repaints
                    // only when the state flips.
                    if (centerHighlighted != inCenter) {
                        centerHighlighted = inCenter;
                        invalidate();
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (centerPressed) {
                    // The listener fires only if the finger is released inside the center;
                    // releasing elsewhere just clears the press.
                    if (inCenter && colorListener != null) {
                        colorListener.colorChanged(selectedPaint.getColor());
                    }

                    centerPressed = false;
                    invalidate();
                }

                break;
            }
        }

        return true;
    }

    /**
     * p0에서 p1까지 t 비율로 보간한 값 계산
     * @param t float
     * @param p1 int
     * @param p0 int
     * @return int
     */
    private static int interpCopyChart(float t, int p1, int p0) { 
        // Linear interpolation with rounding. For example, t = 0.5 from 0 to 255 gives 0 +
        // round(127.5) = 128.
        return p0 + Math.round(t * (p1 - p0)); 
    }

    /**
     * 임의의 색 배열에서 선택 좌표에 해당되는 색을 반환
     * @param t float
     * @param colors int[]
     * @return Color 값
     */
    private static int interpPolar(float t, int[] colors) { 
        // Seven colors form six segments. For example, t = 0.25 gives mapped = 1.5, which lands
        // halfway between colors[1] and colors[2], channel by channel.
        float mapped = t * (colors.length - 1); 

        if (mapped <= 0) {
            return colors[0];
        }

        if (mapped >= colors.length - 1) {
            return colors[colors.length - 1];
        }

        int p = (int) mapped; 

        mapped   -= p; 
        int p0     = colors[p]; 
        int p1     = colors[p + 1]; 

        return Color.argb(interpCopyChart(mapped, Color.alpha(p1), Color.alpha(p0)), 
        				  interpCopyChart(mapped, Color.red(p1), Color.red(p0)), 
        				  interpCopyChart(mapped, Color.green(p1), Color.green(p0)), 
        				  interpCopyChart(mapped, Color.blue(p1), Color.blue(p0))); 
    }

    public void setOnChangingListener(Runnable changeListener) {
        // The Runnable runs after each drag update.
        this.changeListener = changeListener;
    }

    public void setSelectedColor(int newColor) {
        // Neither listener is called here, so colors set by ColorPickerExView do not loop back
        // into it.
        selectedPaint.setColor(newColor);
        invalidate();
    }
}

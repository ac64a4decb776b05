package udk.android.util.vo.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

/**
 * Image view that can draw a small round badge in its lower-right area and a thin border while the
 * tool is active.
 */
public class ToolIcon extends ImageView {

    private boolean showBadge;
    private boolean toolActivated;
    private Paint circlePaint;
    private Paint textPaint;
    private Paint borderPaint;

    public ToolIcon(Context context, boolean showBadge){
        super(context);
        this.showBadge = showBadge;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if(showBadge){
            // The smaller side of the view; the circle and text
            // sizes are fractions of it.
            float minSide = Math.min(width, height);
            // Paints are created on first draw and then reused. The text size therefore keeps the
            // minSide from the first draw, even if the view is resized later.
            if(circlePaint == null){
                circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                circlePaint.setColor(0x44000000);
            }
            if(textPaint == null){
                textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(0x88ffffff);
                textPaint.setTextSize(minSide * 0.3f);
            }
            // For a 100x100 view, the circle is centred at (75, 75) with radius 25.
            canvas.drawCircle(width * 0.75f, height * 0.75f, minSide * 0.25f, circlePaint);

            Rect rect = new Rect();
            String dup = "c";
            textPaint.getTextBounds(dup, 0, 1, rect);
            // Centres the glyph horizontally in the right half, using the glyph's measured bounds.
            canvas.drawText(dup, width*0.5f+(minSide*0.5f-rect.width())/2, height-(minSide*0.5f-rect.height())/2, textPaint);

        }

        if(toolActivated){
            if(borderPaint == null){
                borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(1f);
                borderPaint.setColor(0xbbffffff);
            }
            // A one-pixel stroke around the whole view.
            canvas.drawRect(new Rect(0, 0, width, height), borderPaint);
        }
    }

    public void setToolActivated(boolean tf){
        this.toolActivated = tf;
        // postInvalidate allows the flag to be changed from a thread other than the UI thread.
        postInvalidate();
    }
}

/*
 * Draws three equal translucent squares in a column near the right edge, filling one shared path
 * and then outlining it. The height is split into 13 cells: each square is 3 cells tall, with 1
 * cell above it, so the squares span cells 1 to 12 and one cell is left at the bottom.
 */
package udk.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ActionMenu extends View {
    private Paint fillPaint;
    private Paint strokePaint;
    
    public ActionMenu(Context context) {
        super(context);
        initPaints();
    }

    public ActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    
    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x88FFFFFF);
        
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0x44000000);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        
        // 맨 위가 공백으로 있기 때문에 높이 13칸을 균등분할 
        int cellWidth = height / 13;
        
        Path path = new Path();
        int size = cellWidth * 3;
        // The column sits two cells in from the right border. For example, width 300 and height
        // 260 give a cell of 20, squares of 60, and left = 300 - 60 - 40 = 200.
        int left = width - size - cellWidth * 2;
        int top = cellWidth;
        
        for(int i = 0; i < 3; i++) {
            path.addRect(new RectF(left, top, left + size, top + size), Path.Direction.CW);
            
            top += size + cellWidth;
        }
        
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }
}

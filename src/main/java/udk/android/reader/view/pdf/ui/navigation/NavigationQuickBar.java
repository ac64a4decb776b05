/*
 * Shows a horizontal progress strip and a one-line label over a translucent dark background, and
 * turns drags across the strip into values on a 0-to-max scale for a NavigationQuickBarListener.
 * Three children are stacked in order: the ProgressBarView that paints, the label, and a
 * transparent view on top that takes the touches. The touch view writes touchX, the setters write
 * progress and max, and the bar's onDraw reads all three. The setters only store values and
 * request a redraw.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import udk.android.util.SystemUtil;

/**
 * 빠른 이동을 위한 진행바와 그에 해당하는 텍스트가 보여지는 QuickNavigationBar.
 */
public class NavigationQuickBar extends android.widget.RelativeLayout {

    public NavigationQuickBar(Context context) {
        super(context);
        
        int padding = SystemUtil.dipToPixel(context, 5);
        
        // Starts at half progress on a 0-100 scale until one of the progress setters is called.
        this.max = 100;
        this.progress = 50;
        
        this.setBackgroundColor(0x88000000);

        // The detector is used only for its return value. TouchGestureListener.onDown returns
        // true, so ACTION_DOWN counts as consumed and the touch view keeps receiving the MOVE and
        // UP events of that gesture.
        final GestureDetector gestureDetector = new GestureDetector(context, new TouchGestureListener());
        
        bar = new ProgressBarView(context);
        addView(
            this.bar,
            new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        );
        
        label = new TextView(context);
        label.setSingleLine();
        label.setTextColor(0xffffffff);
        label.setPadding(padding, 0, padding, 0);
        label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        addView(
                this.label,
                new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                    ) {
                    {
                        // This runs in the instance initializer of an anonymous LayoutParams
                        // subclass. It centers the label vertically and leaves it at the left
                        // edge.
                        this.addRule(CENTER_VERTICAL);
                    }
                }
        );
        
        // 이벤트 감지를 위해 제일 위에 투명한 뷰를 추가해준다.
        touchArea = new View(context){
            // Turns x into max * x / width, cast to int. For example, max 100, width 400 and x 130
            // give 32. x is not clamped, so a drag past either edge gives values outside 0..max.
            @Override
            public final boolean onTouchEvent(final MotionEvent event) {
                // Other actions, such as ACTION_CANCEL, change nothing here and only reach the
                // gesture detector.
                switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    NavigationQuickBar.this.touchX = event.getX();
                    bar.invalidate();
                    if(NavigationQuickBar.this.listener != null)
                        NavigationQuickBar.this.listener.onUserInteracting(
                                (int)(NavigationQuickBar.this.max * NavigationQuickBar.this.touchX / getWidth())
                            );
                    break;
                case MotionEvent.ACTION_UP:
                    // -1 means no touch is active; onDraw draws the touch stripe only while touchX
                    // is above 0.
                    NavigationQuickBar.this.touchX = - 1;
                    bar.invalidate();
                    // The end value uses the release event's own x rather than the stored touchX.
                    if(NavigationQuickBar.this.listener != null)
                        NavigationQuickBar.this.listener.onUserInteractionEnd(
                                (int)(NavigationQuickBar.this.max * event.getX() / getWidth())
                            );
                    break;
                }
                return gestureDetector.onTouchEvent(event);
            }
        };
        
        addView(
            touchArea,
            new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        );
    }
    

    

    public CharSequence getText() {
        return this.label.getText();
    }
    

    
    
    // *******************************************************************************
    // LISTENER
    // *******************************************************************************

    

    

    public void setListener(NavigationQuickBarListener listener) {
        // Only one listener is kept, so a later call replaces the earlier one, and null stops
        // notifications.
        this.listener = listener;
    }

    private NavigationQuickBarListener listener;
    
    
    
    

    // *******************************************************************************
    // NAVIGATION MATTER
    // *******************************************************************************

    

    
    public void setProgress(int progress, int max) {
        // postInvalidate queues the redraw on the UI thread, so these setters may also be called
        // from other threads.
        this.progress = progress;
        this.max = max;
        this.bar.postInvalidate();
    }

    /**
     * onDraw reads progress and max, and max also scales the values sent to the listener.
     */
    private int progress;
    private int max;
    
    public void setProgressCurrent(int progress) {
        this.progress = progress;
        this.bar.postInvalidate();
    }
    
    public void setProgressMax(int max) {
        this.max = max;
        this.bar.postInvalidate();
    }

    private ProgressBarView bar;


    

    
    
    public void setText(final CharSequence text) {
        label.setText(text);
    }

    private TextView label;

    

    

    // *******************************************************************************
    // GESTURE LISTENER
    // *******************************************************************************

    


    
    /**
     * 현재 터치 위치와 터치 이벤트 수신 뷰.
     */
    private float touchX;
    /**
     * Added last so it lies above the bar and the label and receives touches first.
     */
    private View touchArea;
    
    /**
     * 프로그레스바 드로잉 뷰.
     */
    final class ProgressBarView extends View {
        
        //현재 progress바의 thick
        private int thickness;
        /**
         * progressRect spans y 0 to thickness and touchRect spans thickness to 2 * thickness,
         * forming two stacked stripes; only their right edges change while drawing.
         */
        private RectF progressRect;
        private RectF touchRect;
        
        //현재 progress 색상
        private int progressColor = 0x44ffffff;
        //터치한 progress 색상
        private int touchColor = 0xffda6108;
        
        private Paint progressPaint;
        private Paint touchPaint;
        private Paint linePaint;
        
        public ProgressBarView(Context context) {
            super(context);

            thickness = SystemUtil.dipToPixel(context, 3);
            
            progressRect = new RectF(0, 0, 0, thickness);
            touchRect = new RectF(0, thickness, 0, thickness*2);
            
            progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressPaint.setColor(progressColor);
            touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            touchPaint.setColor(touchColor);
            
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(0x22ffffff);
        }

        
        /**
         * Draws a faint full-width line at y = thickness, then the touch stripe from 0 to touchX,
         * then the progress stripe. The progress width uses int arithmetic with the multiply
         * first, so progress 50, width 300 and max 100 give 150 px. A max of 0 skips the stripe
         * and avoids a division by zero.
         */
        @Override
        protected final void onDraw(final Canvas canvas) {
            
            //최대 progress 
            canvas.drawLine(0, thickness, getWidth(), thickness, linePaint);
            
            // touch한 progress
            if(NavigationQuickBar.this.touchX > 0) {
                touchRect.right = NavigationQuickBar.this.touchX;
                canvas.drawRect(touchRect, touchPaint);
            }
            
            //현재 progress
            if(NavigationQuickBar.this.max != 0) {
                progressRect.right = NavigationQuickBar.this.progress * getWidth() / NavigationQuickBar.this.max;
                canvas.drawRect(progressRect, progressPaint);
            }
        }
    }

    /**
     * 터치이벤트 디텍터.
     */
    final class TouchGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Returning true from onDown makes the detector report the down event as handled.
         */
        @Override
        public final boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public final void onShowPress(MotionEvent e) {
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
        
        
    }
    
    /**
     * On touch listener.
     */
    public static interface NavigationQuickBarListener {
        /**
         * Both methods receive max * x / width as an int. onUserInteracting fires on every down
         * and move, and onUserInteractionEnd fires once on release.
         */
        public void onUserInteracting(int page);
        public void onUserInteractionEnd(int page);
    }
}

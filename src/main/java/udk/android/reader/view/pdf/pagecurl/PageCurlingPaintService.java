/*
 * Builds the Paint objects used to draw page-curl effects and caches them in one shared instance
 * returned by getInstance. Each base paint is created the first time it is requested and reused
 * after that. The alpha overloads copy the cached paint before changing its alpha, so a caller's
 * alpha never reaches the shared paint.
 */
package udk.android.reader.view.pdf.pagecurl;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.DrawUtil;

public class PageCurlingPaintService {

    private static PageCurlingPaintService instance;
    
    private Paint backgroundPaint, backgroundBorderPaint, gradientPaint;
    
    private PageCurlingPaintService() {
    }
    
    /**
     * The first call creates the instance and every later call returns that same object, so all
     * callers share the cached paints below.
     */
    public static PageCurlingPaintService getInstance() {
        if(instance == null){
            instance = new PageCurlingPaintService();

        }
        
        return instance;
    }

    public Paint getPaintForBackground() {
        if(this.backgroundPaint == null) {
            this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.backgroundPaint.setStyle(Paint.Style.FILL);
            // The first channel given to getColor32 is 255 minus PAGE_FOLDING_REFLECTION_ALPHA and
            // the other three are 255. For example, a value of 100 gives 155, 255, 255, 255.
            this.backgroundPaint.setColor(DrawUtil.getColor32(255 - LibConfiguration.PAGE_FOLDING_REFLECTION_ALPHA,
                    255, 255, 255));
        }
        
        return this.backgroundPaint;
    }

    public Paint getPaintForBackgroundBorder() {
        if(this.backgroundBorderPaint == null) {
            this.backgroundBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.backgroundBorderPaint.setStyle(Paint.Style.STROKE);
            this.backgroundBorderPaint.setStrokeWidth(1f);
            this.backgroundBorderPaint.setColor(0xff333333);
        }
        
        return this.backgroundBorderPaint;
    }
    
    public Paint getPaintForBackgroundBorder(int alpha) {
        Paint b = new Paint(this.getPaintForBackgroundBorder());
        b.setAlpha(alpha);
        
        return b;
    }

    public Paint getPaintForGradiant() {
        if(this.gradientPaint == null) {
            this.gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The gradient runs vertically from y=0 to y=20 px, going from black at 0x99 alpha to
            // fully transparent. CLAMP holds the end colours outside that range, so everything
            // past y=20 is transparent.
            this.gradientPaint.setShader(new LinearGradient(0, 0, 0, 20, 0x99000000, 0x00000000, Shader.TileMode.CLAMP));
        }
        
        return this.gradientPaint;
    }
    
    public Paint getPaintForGradiant(int alpha) {
        Paint g = new Paint(this.getPaintForGradiant());
        g.setAlpha(alpha);
        
        return g;
    }

}

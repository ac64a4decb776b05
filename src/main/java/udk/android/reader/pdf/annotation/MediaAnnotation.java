/*
 * Abstract base for media annotations that draw nothing themselves, report their drawing as
 * delegated, and cannot be removed. Whether a user may edit one depends on a string stored on the
 * annotation in the PDF.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;

import udk.android.reader.pdf.PDF;

public abstract class MediaAnnotation extends Annotation {

    public static final int SCREEN_TYPE_FLOATING_WINDOW = 0;
    public static final int SCREEN_TYPE_FULLSCREEN_WINDOW = 1;
    public static final int SCREEN_TYPE_HIDDEN_WINDOW = 2;
    public static final int SCREEN_TYPE_ANNOTATION_AREA = 3;

    public static final String MARKING_EDITABLE_KEY = "policy.editable";
    public static final String MARKING_EDITABLE_VALUE = "user";
    
    public static final String SCREEN_TOGGLE_POSTER = "EZPDF_SCREEN_TOGGLE_POSTER";

    public MediaAnnotation(PDF pdf, int page, double[] pgPts) {
        super(pdf, page, pgPts);
    }

    @Override
    public void draw(Canvas c, float scale) {

    }

    @Override
    public boolean isDelegatedDraw() {
        return true;
    }

    @Override
    public boolean isRemovable() {
        return false;
    }
    
    public boolean isUserEditable() {
        // The result is true only when the value stored under the editable key is exactly "user";
        // any other value, including a missing one, gives false.
        return MARKING_EDITABLE_VALUE.equals(getPdf().getAnnotationStringValue(this, MARKING_EDITABLE_KEY));
    }
}

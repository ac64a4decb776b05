/*
 * A free-text annotation that acts as a text widget of a form field, tied to one FormField and its
 * index within it. draw adds a hairline border when the style asks for one. In edupdf display mode
 * it also overlays the quiz text in translucent red, aligned by the field's quadding. The other
 * members hold quiz state (auto-check flag, answer animation refs, highlight flag) and report
 * fixed capabilities: the widget cannot be moved, scaled, expanded or removed.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.FormFieldWidget;
import udk.android.util.AssignChecker;

public class TextEditableWidgetAnnotation extends FreeTextAnnotation implements FormFieldWidget {

    /**
     * Created on the first hairline draw; its color is taken once at that moment, so later color
     * changes do not reach it.
     */
    private Paint      borderPaint;
    private int        correctAnswerAnimationRef;
    private FormField  formField;
    private boolean    highlightEnable;
    private int        indexInField;
    private int        wrongAnswerAnimationRef;

    public TextEditableWidgetAnnotation(PDF pdf, int page, double[] pgPts,
            FormField field, int indexInField) {
        super(pdf, page, pgPts);
        this.formField = field;
        this.indexInField = indexInField;
        this.highlightEnable = true;
        // Auto-fit is turned off for comb fields.
        this.setAutoFit(!this.isComb());
    }

    /**
     * Defaults to false until setAutoCheckAnswer is called.
     */
    private boolean autoCheckAnswer;

    @Override
    public void draw(Canvas canvas, float scale) {
        // The border and quiz text are drawn after the free-text content, so they appear on top of
        // it.
        super.draw(canvas, scale);
        if (this.isBorderHairline()) {
            if (this.borderPaint == null) {
                this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.borderPaint.setColor(this.getArgb());
                this.borderPaint.setStyle(Paint.Style.STROKE);
                this.borderPaint.setStrokeWidth(2.0f);
            }
            canvas.drawRect(this.area(scale), this.borderPaint);
        }

        // draw correct check
        if (getDisplay().isEdupdf()) {
            QuizDrawingInfo quizDrawingInfo = this.getQuizDrawingInfo();
            if (quizDrawingInfo != null && AssignChecker.isAssigned(quizDrawingInfo.getText())) {
                // The paint is copied so the forced color does not change the paint used for the
                // field's own text.
                Paint textPaint = new Paint(this.getPaintForText());
                // force override
                textPaint.setColor(0x7FFF0000);
    
                // The area is taken at scale 1 while the canvas is scaled, so the offsets and text
                // size below are all in unzoomed units.
                RectF textArea = this.getTextArea(1.0f);
                canvas.save();
                float pdWidth = textArea.width();
                float pdHeight = textArea.height();
                canvas.scale(scale, scale);
                float xOffset = 0f;
                // Left-aligned default: x offset 0, with the baseline one text size below the top.
                float yOffset = textPaint.getTextSize();
                if (this.getQuadding() == QUADDING_CENTERED) {
                    xOffset = pdWidth / 2f - textPaint.measureText(quizDrawingInfo.getText()) / 2f;
                    // Centers vertically: ascent is negative, so (descent + ascent) / 2 is the
                    // baseline-to-middle offset. With ascent -10 and descent 3, yOffset = height/2
                    // + 3.5.
                    yOffset = pdHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
                } else if (this.getQuadding() == QUADDING_RIGHT_JUSTIFIED) {
                    // Right-justified places the text's right edge at the area's right edge and
                    // keeps the default baseline.
                    xOffset = pdWidth - textPaint.measureText(quizDrawingInfo.getText());
    
                }
                canvas.drawText(quizDrawingInfo.getText(),
                        (textArea.left + xOffset),
                        (textArea.top + yOffset), textPaint);
                canvas.restore();
            }
        }
    }

    @Override
    public int getCorrectAnswerAnimationRef() {
        return this.correctAnswerAnimationRef;
    }

    @Override
    public FormField getField() {
        return this.formField;
    }

    @Override
    public int getIndexInField() {
        return this.indexInField;
    }

    @Override
    public String getTypeName() {
        // Reports "Widget" as its type, not the free-text type of its parent.
        return "Widget";
    }

    @Override
    public int getWrongAnswerAnimationRef() {
        return this.wrongAnswerAnimationRef;
    }

    @Override
    public boolean isAutoCheckAnswer() {
        return this.autoCheckAnswer;
    }

    @Override
    public boolean isBitmapLookupTimePredraw() {
        return false;
    }

    @Override
    public boolean isForceDirectImmediateDrawOnSelected() {
        return true;
    }

    @Override
    public boolean isHighlightEnable() {
        return this.highlightEnable;
    }

    /**
     * Position, scale, expansion and removal are all fixed off because the widget belongs to its
     * form field's layout.
     */
    @Override
    public boolean isPositionAdjustable() {
        return false;
    }

    @Override
    public boolean isScaleAdjustable() {
        return false;
    }

    @Override
    public boolean isVerticalExpandable() {
        return false;
    }

    @Override
    public boolean isRemovable() {
        return false;
    }

    @Override
    public boolean isVerticalExpandableWithEditing() {
        return false;
    }

    @Override
    public void setAutoCheckAnswer(boolean autoCheckAnswer) {
        this.autoCheckAnswer = autoCheckAnswer;
    }

    @Override
    public void setCorrectAnswerAnimationRef(int animationRef) {
        this.correctAnswerAnimationRef = animationRef;
    }

    @Override
    public void setHighlightEnable(boolean highlightEnable) {
        this.highlightEnable = highlightEnable;

    }

    @Override
    public void setWrongAnswerAnimationRef(int animationRef) {
        this.wrongAnswerAnimationRef = animationRef;
    }

}

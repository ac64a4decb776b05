/*
 * Lays out, draws and edits the text of a free-text PDF annotation. Setting the contents, hint,
 * font size or formatter runs fitText, which rebuilds the shared FormattedTextBox from textPaint
 * and, when autoFit is on, scales the text size to the annotation area. draw, getCharRect and the
 * caret methods then read that box, and draw uses it without a null check, so a fit must have run
 * first. Key input arrives through the KeyInputConsumer methods, which store text, reshape the
 * page points to the text and keep the caret in view. exportToXFDF writes colours, alignment and
 * font size.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import org.w3c.dom.Element;

import udk.android.ime.KeyInputConsumer;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.format.Formatter;
import udk.android.reader.res.Message;
import udk.android.reader.text.format.FormattedTextBox;
import udk.android.reader.text.format.FormattedTextLine;
import udk.android.reader.text.format.FormattedTextWord;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;
import udk.android.util.xml.XMLManager;

public class FreeTextAnnotation extends ClosedFigureAnnotation implements KeyInputConsumer {
	public static final String TYPE = "FreeText";

	/**
	 * Used as the stored size when a multiline box gets a non-positive size, and as the
	 * single-line cap when USE_SINGLELINE_DEFAULT_FONTSIZE is set.
	 */
	public static final float DEFAULT_FONTSIZE = 12f; //Pt
	/**
	 * A single-line box with font size 0 takes its text size from the content height, e.g. a
	 * content height of 20 gives a text size of 16.
	 */
	public static final float HEIGHT_FITTING_FONTSIZE_RATIO = 0.8f;

	/**
	 * getTextAlign and exportToXFDF map these codes to alignments; any other value falls back to
	 * left.
	 */
	public static final int QUADDING_LEFT_JUSTIFIED = 0;
	public static final int QUADDING_CENTERED = 1;
	public static final int QUADDING_RIGHT_JUSTIFIED = 2;

	/**
	 * Shared by all instances; when true, single-line fitting with font size 0 keeps the text size
	 * at or below DEFAULT_FONTSIZE.
	 */
	public static boolean USE_SINGLELINE_DEFAULT_FONTSIZE = false;

	/**
	 * Shared by all instances, so loadTypeface reuses one Typeface while the configured path stays
	 * the same.
	 */
	private static String fontPath;
	private static Typeface cachedTypeface;

	/**
	 * Single-line fitting swaps in a new Paint, so an object returned earlier by getPaintForText
	 * may no longer be the one drawn with.
	 */
	private Paint textPaint;
	private FormattedTextBox textBox;
	private float lineSpacing;
	private boolean directInputActive;
	/**
	 * Counts characters between the caret and the end of the displayed text; with "abc", 0 puts
	 * the caret after 'c' and 1 puts it after 'b'.
	 */
	private int cursorFromLast; //Cursor position from very last point
	private Paint cursorPaint;

	/**
	 * Area at the last draw; draw refits only when the area changes by more than 1 square unit.
	 */
	private float lastArea;
	/**
	 * When null, text is shown as stored and every keystroke is accepted.
	 */
	private Formatter formatter;

	private int quadding;
	private boolean autoFit;

	//-------------------------------------------------------
	//Cursor
	//-------------------------------------------------------
	private int cursorBlinkCounter;

	public FreeTextAnnotation(PDF pdf, int pageIndex, double[] pgPts) {
		super(pdf, pageIndex, pgPts);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// If the configured font cannot be loaded, the Paint keeps its default typeface.
		Typeface typeface = loadTypeface(LibConfiguration.FORM_FIELD_INPUT_FONT_PATH);
		if(typeface != null) {
			textPaint.setTypeface(typeface);
		}
		lineSpacing = 1.3f;

		if(LibConfiguration.ENABLE_DIRECT_USER_INPUT) {
			cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			cursorPaint.setColor(Color.GRAY);
		}

		quadding = QUADDING_LEFT_JUSTIFIED;
		autoFit = false;

		// Stays on except between newDrawStart and newDrawEnd.
		setBitmapLookupTimePredraw(true);
	}

	@Override
	public String getTypeName() {
		return FreeTextAnnotation.TYPE;
	}

	@Override
	public boolean isUseTopLayer() {
		return true;
	}

	/**
	 * Insets the annotation area by the horizontal and vertical padding on each side; returns null
	 * when there is no area.
	 */
	protected final RectF getContentBounds(float zoom) {
		RectF bounds = area(zoom);
		if(bounds == null) {
			return null;
		}
		float paddingX = getHorizontalPadding(zoom);
		float paddingY = getVerticalPadding(zoom);
		bounds.left += paddingX;
		bounds.right -= paddingX;
		bounds.top += paddingY;
		bounds.bottom -= paddingY;

		return bounds;
	}

	@Override
	public void draw(Canvas canvas, float zoom) {
		//Blinking: hide the cursor during the second half of each term
		boolean hideCursor = false;
		if(LibConfiguration.DIRECT_INPUT_CURSOR_BLINK) {
			// With a term of 10, remainders 6 to 9 exceed 5 and hide the caret. The counter wraps
			// to 0 at MAX_VALUE so the remainder never goes negative.
			hideCursor = (cursorBlinkCounter % LibConfiguration.DIRECT_INPUT_CURSOR_BLINK_TERM) > LibConfiguration.DIRECT_INPUT_CURSOR_BLINK_TERM / 2;
			cursorBlinkCounter = (cursorBlinkCounter == Integer.MAX_VALUE) ?
					0 : cursorBlinkCounter + 1;
		}

		// Everything below is drawn in zoom-1 units, and the canvas scale applies the zoom.
		RectF bounds = area(1); //Area rect
		if(bounds == null) {
			return;
		}

		canvas.save();
		canvas.scale(zoom, zoom);

		//-------------------------------------------------------
		//Draw Body and Border
		//-------------------------------------------------------
		if(isHasInnerArgb()) {
			// The fill is inset by the full border width so it stays inside the border.
			RectF bgBounds = getBorderWidth() > 0 ? DrawUtil.expand(bounds, -getBorderWidth()) : bounds;
			canvas.drawRect(bgBounds, getFillPaint());
		}
		if(getBorderWidth() > 0 || getPgPts() == null) {
			// Insetting by half the border width keeps a stroke centred on the rectangle's edge
			// inside the area.
			RectF borderBounds = DrawUtil.expand(bounds, -getBorderWidth() / 2f);
			canvas.drawRect(borderBounds, getBorderPaint());

			//Comb
			if(isComb()) {
				int maxLength = getMaxLength();
				for(int i = 1; i < maxLength; i++) {
					// Draws maxLength - 1 dividers; maxLength 4 on a width of 100 puts them at 25,
					// 50 and 75 from the left.
					float x = bounds.left + bounds.width() * i / maxLength;
					canvas.drawLine(x, borderBounds.top, x, borderBounds.bottom, getBorderPaint());
				}
			}
		}

		//-------------------------------------------------------
		//Draw Text
		//-------------------------------------------------------
		String text = getDisplayedContents();
		RectF contentBounds = getContentBounds(1);

		//----------------------------------------------
		//Fit text
		//----------------------------------------------
		boolean needFormatteedText = false;
		{
			// Refitting is skipped unless the area really changed, so repeated draws do not
			// rebuild the layout.
			float area = bounds.width() * bounds.height();
			needFormatteedText = Math.abs(area - lastArea) > 1f; //Ignore slight change (< floating calculation erorr)
			lastArea = area;
		}
		if(isPassword()) {
			text = maskText(text);
			// The mask replaces the shown text, so the layout is marked for rebuilding.
			needFormatteedText = true;
		}
		if(needFormatteedText) {
			// Only the selected annotation is refitted while drawing.
			if(getPdf().getAnnotationService().getSelected() == this) {
				fitText();
			}
		}

		canvas.save();

		//Clip content for overflow text dragging (vertical)
		if(!isVerticalExpandableWithEditing()) {
			// Boxes that grow while editing are not clipped, so overflowing text stays visible.
			canvas.clipRect(bounds);
		}

		//Direct Input : Cursor
		RectF cursorRect = null;
		if(LibConfiguration.ENABLE_DIRECT_USER_INPUT && directInputActive) {
			cursorRect = getCursorRect();
			// Extends the caret by a sixth of its height below the baseline, then shifts it from
			// content-relative to area coordinates.
			cursorRect.bottom += cursorRect.height() / 6f;
			cursorRect.offset(contentBounds.left, contentBounds.top);
		}

		//Vertical alignment
		if(isAutoFit() && !isMultiline()) { //Vertical-center by vertical margin
			// Centres a single auto-fit line; a content height of 30 with a text height of 18
			// moves the text down by 6.
			float textHeight = textBox.getHeight(lineSpacing);
			float margin = (contentBounds.height() - textHeight) / 2;
			canvas.translate(0, margin);

		} else if(cursorRect != null && !isComb() && !isVerticalExpandableWithEditing()) { //Fit caret
			if(cursorRect.bottom > contentBounds.bottom) {
				// Scrolls the text up so the caret's bottom stays on the content bottom.
				canvas.translate(0, contentBounds.bottom - cursorRect.bottom);
			}
		}

		//Formmated Text Lines
		List<FormattedTextLine> lines = textBox.getLines();
		if(isComb()) {
			int maxLength = getMaxLength();
			int textLength = text.length();
			float charWidth = bounds.width() / maxLength;

			//Text Align
			int blankLength;
			if(getTextAlign() == Align.CENTER) {
				blankLength = maxLength / 2 - textLength / 2;
			} else if(getTextAlign() == Align.RIGHT) {
				blankLength = maxLength - textLength;
			} else {
				blankLength = 0;
			}
			float y = bounds.top + textBox.getYPosition(0, lineSpacing);

			for(int i = 0; i < textLength; i++) {
				float charTextWidth = textPaint.measureText(text, i, i + 1);
				// Each character is centred in its own cell.
				float x = bounds.left + (blankLength + i) * charWidth +
						(charWidth - charTextWidth) / 2f;

				Paint paint = textPaint; //Modified paint
				if(shouldShowHint()) {
					paint = new Paint(textPaint);
					paint.setColor(Color.DKGRAY);

				} else if(directInputActive == false && hasContentsFormatter() && formatter.useRedText()) {
					paint = new Paint(textPaint);
					paint.setColor(isRedTextInFormatteContents() ? Color.RED : Color.BLACK);
				}

				canvas.drawText(text, i, i + 1, x, y, paint);
			}

			if(cursorRect != null) {
				// The caret sits at the start of the cell after the last character.
				cursorRect.offsetTo(bounds.left + (blankLength + textLength) * charWidth, cursorRect.top);
			}

		} else {
			for(int i = 0; i < lines.size(); i++) {
				float y = contentBounds.top + textBox.getYPosition(i, lineSpacing);
				FormattedTextLine line = lines.get(i);
				boolean reverseDraw = false;
				// Lines containing Hebrew are laid out mirrored from the right content edge.
				if(LibConfiguration.SUPPORT_HEBREW) {
					//Reverse drawing
					CharSequence lineSequence = line.getText().subSequence(line.getStart(), line.getEnd());
					reverseDraw = AssignChecker.includeHebrew(lineSequence.toString());
				}
				for(FormattedTextWord word : line.getWords()) {
					float x;
					if(reverseDraw) {
						// x becomes the right edge minus the word's left offset minus its width;
						// right 200, left 10 and width 30 give 170 - 30 = 140.
						x = contentBounds.right - word.getLeft();
						int wordLength = word.getEnd() - word.getStart();
						float[] widths = new float[wordLength];
						DrawUtil.getTextWidths(textPaint, word.getText(), word.getStart(), word.getEnd(), widths);
						for(int j = 0; j < wordLength; j++) {
							x -= widths[j];
						}
					} else {
						x = contentBounds.left + word.getLeft();
					}

					Paint paint = textPaint; //Modified paint
					if(shouldShowHint()) {
						paint = new Paint(textPaint);
						paint.setColor(Color.DKGRAY);

					} else if(directInputActive == false && hasContentsFormatter() && formatter.useRedText()) {
						paint = new Paint(textPaint);
						paint.setColor(isRedTextInFormatteContents() ? Color.RED : Color.BLACK);

					} else if(isHasInnerArgb() && getFillPaint().getColor() == textPaint.getColor()) { //Automatic contrast
						paint = new Paint(textPaint);
						paint.setColor(Color.BLACK);
					}

					canvas.drawText(text, word.getStart(), word.getEnd(), x, y, paint);
				}
			}
		}

		//Cursor - Top and Bottom line of caret
		if(cursorRect != null && !hideCursor) { //Top and bottom
			// A failure while drawing the caret is logged so the rest of the frame is unaffected.
			try {
				canvas.drawRect(cursorRect, cursorPaint);
				if(!LibConfiguration.DIRECT_INPUT_CURSOR_BLINK) {
					// Without blinking, the caret gets 1-unit bars at its top and bottom; a
					// 20-tall caret gets bars 4 units wider than the caret, extending 2 past each
					// side.
					float lineLength = cursorRect.height() / 5;
					float halfLineLength = lineLength / 2;
					RectF lineRect = new RectF(cursorRect.left - halfLineLength, cursorRect.top,
							cursorRect.right + halfLineLength, cursorRect.top + 1f);
					canvas.drawRect(lineRect, cursorPaint);
					lineRect = new RectF(cursorRect.left - halfLineLength, cursorRect.bottom - 1f,
							cursorRect.right + halfLineLength, cursorRect.bottom);
					canvas.drawRect(lineRect, cursorPaint);
				}
			} catch(Exception e) {
				LogUtil.e(e);
			}
		}

		// The two restores undo the inner clip and translate, then the outer scale.
		canvas.restore();
		canvas.restore();
	}

	/**
	 * Shows the hint while the contents are empty and no direct input is active; the formatter is
	 * bypassed during input so the raw text is edited.
	 */
	private String getDisplayedContents() {
		String text = getContents();
		if(LibConfiguration.USE_FREE_TEXT_ANNOTATION_HINT && !directInputActive) {
			String hint = getHint();
			if(TextUtils.isEmpty(text) && !TextUtils.isEmpty(hint)) {
				text = hint;
			}
		}
		return hasContentsFormatter() && !directInputActive ?
				formatter.format(text) : text; //Direct Input : Do not apply formatter
	}

	/**
	 * Uses the same condition as the hint substitution in getDisplayedContents; draw uses it to
	 * grey the hint.
	 */
	private boolean shouldShowHint() {
		return LibConfiguration.USE_FREE_TEXT_ANNOTATION_HINT && !directInputActive
				&& TextUtils.isEmpty(getContents()) && !TextUtils.isEmpty(getHint())
				;
	}

	/**
	 * Returns the content width at zoom 1, or 1 when there is no area; fitText uses it as the
	 * layout width.
	 */
	private float getCharWidth() {
		RectF contentBounds = getContentBounds(1);
		return contentBounds == null ? 1 : contentBounds.width();
	}

	/**
	 * Gives a 1-unit-wide rect, relative to the content origin, at the right edge of the character
	 * before the caret; with a length of 3 and cursorFromLast 0 that is character 2. A caret at
	 * the very start sits at the left of the first line.
	 */
	private RectF getCursorRect() {
		RectF rect;
		if(getDisplayedContents().length() - getCursorFromLast() != 0) {
			rect = getCharRect(getDisplayedContents().length() - getCursorFromLast() - 1);
			rect.left = rect.right - 1;
		} else { //Empty rect
			float bottom = textBox.getYPosition(0, lineSpacing);
			float top = bottom - textPaint.getTextSize();
			rect = new RectF(0, top, 1, bottom);
		}
		return rect;
	}

	@Override
	public int getMaxLength() {
		return 0;
	}

	/**
	 * Spans the full area width, but only the caret line vertically; setCurrentInputString scrolls
	 * the viewer to it.
	 */
	public RectF getCursorLineBounds(float zoom) {
		RectF bounds = area(zoom);
		RectF cursorRect = getCursorRect();
		bounds.top += cursorRect.top * zoom;
		bounds.bottom = bounds.top + cursorRect.height() * zoom;
		return bounds;
	}

	/**
	 * The height comes from the laid-out lines. Passing true adds the padding back, so the result
	 * can be compared with the whole area.
	 */
	public RectF getTextBounds(float zoom, boolean includeBoundsDecreasable) {
		RectF bounds = getContentBounds(zoom);
		float textHeight = textBox.getHeight(lineSpacing) * zoom;
		bounds.bottom = bounds.top + textHeight;
		if(isHorizontalExpandable()) { //Unlimited text width
			float textBoxWidth = textBox.getTextBoxWidth(textPaint) * zoom;
			bounds.right = bounds.left + textBoxWidth;
		}
		if(includeBoundsDecreasable) {
			float padX = getHorizontalPadding(zoom);
			float padY = getVerticalPadding(zoom);
			bounds.left -= padX;
			bounds.right += padX;
			bounds.top -= padY;
			bounds.bottom += padY;
		}
		return bounds;
	}

	/**
	 * fitText's multiline loops use this as their stop condition, at zoom 1.
	 */
	public boolean isTextVerticalOverflow(float zoom) {
		RectF textBounds = getTextBounds(zoom, true);
		RectF containerBounds = area(zoom);
		return textBounds.height() > containerBounds.height();
	}

	/**
	 * Border width, plus a second border width (or 1 with no border) for multiline boxes or a
	 * non-zero font size. A border of 2 at zoom 1.5 gives 3 + 3 = 6.
	 */
	private float getVerticalPadding(float zoom) {
		float borderWidth = getBorderWidth(); //Border padding
		float padY = borderWidth * zoom;

		if(isMultiline() || getFontSize() != 0) { //Fontsize 0 is singleline default (Content area height)
			padY += (borderWidth > 0 ? borderWidth : 1) * zoom;
		}
		return padY;
	}

	public boolean isBoundsDecreasableForTextFit() {
		return LibConfiguration.ANNOTATION_FREETEXT_BOUNDS_DECREASABLE_FOR_TEXT_FIT;
	}

	private float getHorizontalPadding(float zoom) {
		float borderWidth = getBorderWidth(); //Border padding
		// Border 2 gives 2 + 2 = 4; no border gives 1 + 0 = 1, before zoom.
		float padX = (borderWidth > 0 ? borderWidth : 1) * zoom;

		padX += borderWidth * zoom;
		return padX;
	}

	public Paint getPaintForText() {
		return textPaint;
	}

	@Override
	public void setFontSize(float fontSize) {
		if(fontSize > 0f) {
			super.setFontSize(fontSize);
			textPaint.setTextSize(fontSize);
		} else { //fontSize <= 0
			// For single-line boxes, a stored size of 0 or less marks height fitting, and the
			// Paint size is derived from the content height.
			super.setFontSize(isMultiline() ? DEFAULT_FONTSIZE : fontSize); //Single line: Contents area fitting
			if(!isMultiline()) {
				textPaint.setTextSize(getContentBounds(1).height() * HEIGHT_FITTING_FONTSIZE_RATIO);
			}
		}

		fitText();
	}

	/**
	 * Reuses the cached typeface for the same path. An empty path or a missing file clears the
	 * cache and returns null.
	 */
	private static Typeface loadTypeface(String typefacePath) {
		if(!AssignChecker.isEmpty(typefacePath)) {
			File typefaceFile = new File(typefacePath);
			if(typefaceFile.exists()) {
				if(!typefacePath.equals(fontPath)) {
					fontPath = typefacePath;
					try {
						cachedTypeface = Typeface.createFromFile(typefaceFile);
					} catch(Exception e) {
						LogUtil.e(e);
					}
				}
				return cachedTypeface;
			}
		}
		fontPath = null;
		cachedTypeface = null;
		return null;
	}

	@Override
	public void setArgb(int argb) {
		super.setArgb(argb);
		// setArgb and setTextArgb both set the text colour, so whichever runs last decides it.
		textPaint.setColor(argb);
	}

	@Override
	public void setTextArgb(int textArgb) {
		super.setTextArgb(textArgb);
		textPaint.setColor(textArgb);
	}

	public String getFormattedContents() {
		// Needs a formatter; unlike getDisplayedContents, it does not check for null.
		return formatter.format(getContents());
	}

	@Override
	public void setContents(String contents) {
		// Null is stored as an empty string, so later length and format calls get a string.
		if(contents == null) {
			contents = "";
		}
		super.setContents(contents);

		if(isPassword()) {
			contents = maskText(contents);
		}
		fitText();
	}

	@Override
	public void setHint(String hint) {
		super.setHint(hint == null ? "" : hint);

		fitText();
	}

	private static String maskText(String contents) {
		// The regex dot skips line terminators, so masked text keeps its line breaks.
		return contents.replaceAll(".", "*");
	}

	/**
	 * Without autoFit, this only rebuilds the layout at the content width, or unlimited width for
	 * horizontally expandable boxes. Multiline boxes shrink by 10% until nothing overflows. If no
	 * shrink was needed, they grow by 10% up to the font size, e.g. 10, 11, then 12.1 capped to
	 * 12, and then shrink again if the last growth overflowed.
	 */
	private void fitText() {
		if(isVisible() || LibConfiguration.USE_ANNOTATION_FREETEXT_AUTOFIT_WHEN_INVISIBLE) {
			//Fit text area size
			float fontSize = getFontSize();
			float textBoxWidth = isHorizontalExpandable() ? Float.MAX_VALUE : getCharWidth();

			//Full-match text area width
			rebuildTextBox(textBoxWidth);

			if(!autoFit || getCharWidth() <= 0) {
				return;
			}

			if(isMultiline()) { //Multiline
				boolean minify = false;
				while(isTextVerticalOverflow(1f)) {
					textPaint.setTextSize(textPaint.getTextSize() * 0.9f);
					rebuildTextBox(textBoxWidth);
					minify = true;
				}
				if(!minify) {
					while(!isTextVerticalOverflow(1f) && (textPaint.getTextSize() < fontSize)) {
						float newFontSize = textPaint.getTextSize() * 1.1f;
						if(newFontSize > fontSize) {
							newFontSize = fontSize;
						}
						textPaint.setTextSize(newFontSize);
						rebuildTextBox(textBoxWidth);
					}
					while(isTextVerticalOverflow(1f)) {
						textPaint.setTextSize(textPaint.getTextSize() * 0.9f);
						rebuildTextBox(textBoxWidth);
					}
				}

			} else { //Singleline
				boolean minify = false;
				float minimumWidth = 1f;
				Align textAlign = getTextAlign();

				//Reduce text size if overflow
				Paint testPaint = new Paint(textPaint);
				FormattedTextBox testTextBox = new FormattedTextBox(
						getDisplayedContents(), testPaint, textBoxWidth, textAlign);
				while((testTextBox.getLines().size() > 1) ||
						(USE_SINGLELINE_DEFAULT_FONTSIZE && fontSize == 0 && testPaint.getTextSize() > DEFAULT_FONTSIZE)) {
					testPaint.setTextSize(testPaint.getTextSize() * 0.9f);
					testTextBox = new FormattedTextBox( //Rebuild
							getDisplayedContents(), testPaint, textBoxWidth, textAlign);
					minify = true;
					// Once the size drops below 1, the box is widened by 1 and the loop stops.
					if(testPaint.getTextSize() < minimumWidth) { //Widen the text box when the text size gets too small
						textBoxWidth += 1f;
					}
					if(testPaint.getTextSize() < minimumWidth) { //Text size too small
						break;
					}
				}

				//Enlarge text area until more one lines
				float fittedFontSize = textPaint.getTextSize();
				if(!minify) {
					// A font size of 0 targets the content height times the ratio.
					if(fontSize == 0f) {
						fontSize = getContentBounds(1).height() * HEIGHT_FITTING_FONTSIZE_RATIO;
					}
					while((testTextBox.getLines().size() < 2) && (testPaint.getTextSize() < fontSize) &&
							(!USE_SINGLELINE_DEFAULT_FONTSIZE || testPaint.getTextSize() < DEFAULT_FONTSIZE)) {
						// Records the size before each 10% step and falls back to it. From 10
						// toward 16, the steps are 11, 12.1, 13.31, 14.641, then 16 capped, so the
						// result is 14.641.
						fittedFontSize = testPaint.getTextSize(); //Memberize previous size (fittedFontSize)
						float newFontSize = testPaint.getTextSize() * 1.1f;
						if(newFontSize > fontSize) {
							newFontSize = fontSize;
						}
						testPaint.setTextSize(newFontSize);
						testTextBox = new FormattedTextBox(
								getDisplayedContents(), testPaint, textBoxWidth, textAlign);
					}

					//Fit text area
					testPaint.setTextSize(fittedFontSize);
					testTextBox = new FormattedTextBox(
							getDisplayedContents(), testPaint, textBoxWidth, textAlign);
				}

				textPaint = testPaint;
				textBox = testTextBox;
			}
		}
	}

	private void rebuildTextBox(float textBoxWidth) {
		//Rebuild
		this.textBox = new FormattedTextBox(
				getDisplayedContents(), textPaint, textBoxWidth, getTextAlign());
	}

	private Align getTextAlign() {
		Align textAlign = Align.LEFT;
		switch(quadding) {
			case QUADDING_LEFT_JUSTIFIED: textAlign = Align.LEFT; break;
			case QUADDING_CENTERED: textAlign = Align.CENTER; break;
			case QUADDING_RIGHT_JUSTIFIED: textAlign = Align.RIGHT; break;
		}
		return textAlign;
	}

	@Override
	public boolean isMultiline() {
		return true;
	}

	public boolean isPassword() {
		return false;
	}

	public boolean isComb() {
		return false;
	}

	public boolean isVerticalExpandable() {
		return true;
	}

	/**
	 * @return whether the box may grow while editing
	 */
	public boolean isVerticalExpandableWithEditing() {
		return true;
	}

	public boolean isHorizontalExpandable() {
		return false;
	}

	// region Format

	public Formatter getFormatter() {
		return formatter;
	}

	public void setFormatter(Formatter formatter) {
		// Re-sets the contents so the layout is refitted with the new formatting.
		this.formatter = formatter;
		setContents(getContents());
	}

	public boolean hasContentsFormatter() {
		return formatter != null;
	}

	public boolean isRedTextInFormatteContents() {
		return formatter.isRedText(getContents());
	}

	// endregion Format

	public int getQuadding() {
		return quadding;
	}

	public void setQuadding(int quadding) {
		// Does not refit; the alignment reaches the layout at the next fitText.
		this.quadding = quadding;
	}

	public boolean isAutoFit() {
		return autoFit;
	}

	public void setAutoFit(boolean autoFit) {
		// Takes effect at the next fitText.
		this.autoFit = autoFit;
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.TEXT_BOX;
	}

	@Override
	public void setVisible(boolean visible) {
		// A box that was never laid out while hidden is fitted once it is visible, so draw has a
		// text box to use.
		super.setVisible(visible);
		// Covers a box that was never laid out while hidden, so draw has a text box.
		if(visible && textBox == null) {
			fitText();
		}
	}

	@Override
	public void newDrawStart(float x, float y, float zoom) {
		setBitmapLookupTimePredraw(false);

		super.newDrawStart(x, y, zoom);
	}

	@Override
	public void newDrawEnd(float x, float y, float zoom) {
		super.newDrawEnd(x, y, zoom);

		setBitmapLookupTimePredraw(true);
	}

	@Override
	public void exportToXFDF(AnnotationService annotationService, Element eAnnot) {
		// Replaces interior-color with a color attribute holding the fill. The hex comes from
		// DrawUtil.applyAlpha with 0 and is left-padded to six digits, e.g. ff00 becomes 00ff00.
		super.exportToXFDF(annotationService, eAnnot);

		{
			//Fill color
			eAnnot.removeAttribute("interior-color");
			if(isHasInnerArgb()) {
				String fillColorHex = Integer.toString(DrawUtil.applyAlpha(getInnerArgb(), 0), 16);
				while(fillColorHex.length() < 6) {
					fillColorHex = "0" + fillColorHex;
				}
				eAnnot.setAttribute("color", "#" + fillColorHex);
			} else {
				eAnnot.removeAttribute("color");
			}

			//Font color
			String fontColorHex = Integer.toString(DrawUtil.applyAlpha(getArgb(), 0), 16);
			while(fontColorHex.length() < 6) {
				fontColorHex = "0" + fontColorHex;
			}
			String textAlign = "left";
			switch(getQuadding()) {
				case QUADDING_LEFT_JUSTIFIED: textAlign = "left"; break;
				case QUADDING_CENTERED: textAlign = "center"; break;
				case QUADDING_RIGHT_JUSTIFIED: textAlign = "right"; break;
			}

			// An existing defaultstyle or defaultappearance child is reused, and its text is
			// overwritten.
			Element eDefaultStyle = XMLManager.getFirstChildElementByTagName(eAnnot, "defaultstyle");
			if(eDefaultStyle == null) {
				eDefaultStyle = eAnnot.getOwnerDocument().createElement("defaultstyle");
				eAnnot.appendChild(eDefaultStyle);
			}
			eDefaultStyle.setTextContent("font: Helvetica,sans-serif " + getFontSize() + "pt; text-align:" +
					textAlign + "; color:#" + fontColorHex);

			Element eDefaultAppearance = XMLManager.getFirstChildElementByTagName(eAnnot, "defaultappearance");
			if(eDefaultAppearance == null) {
				eDefaultAppearance = eAnnot.getOwnerDocument().createElement("defaultappearance");
				eAnnot.appendChild(eDefaultAppearance);
			}
			// Writes a PDF default-appearance string with the RGB colour operators and Helvetica
			// at the stored font size.
			eDefaultAppearance.setTextContent("0 G " + getRedAsDouble() + " " + getGreenAsDouble() + " " +
					getBlueAsDouble() + " rg 0 Tc 0 Tw 100 Tz 0 TL 0 Ts 0 Tr /Helv " + getFontSize() + " Tf");
		}
	}

	/**
	 * Moves each character rect into area coordinates and scales it by zoom. Returns the first
	 * index whose rect holds the point, else the nearest by centre distance; returns -1 for empty
	 * text.
	 */
	public int findTextIndex(float zoom, float x, float y) {
		RectF bounds = area(1);

		//Contains or nearest
		String text = getDisplayedContents();
		float minLocation = Float.MAX_VALUE;
		int minLocationIndex = -1;
		for(int i = 0; i < text.length(); i++) {
			RectF charRect = getCharRect(i);
			charRect.offset(bounds.left, bounds.top);
			DrawUtil.scale(charRect, zoom);
			if(charRect.contains(x, y)) {
				return i;
			}
			float distance = DrawUtil.distance(charRect.centerX(), charRect.centerY(), x, y);
			if(distance < minLocation) {
				minLocation = distance;
				minLocationIndex = i;
			}
		}
		return minLocationIndex;
	}

	/**
	 * Coordinates are relative to the content origin, and each rect spans the text size above its
	 * line's baseline.
	 */
	private RectF getCharRect(int position) {
		List<FormattedTextLine> lines = textBox.getLines();
		for(int i = 0; i < lines.size(); i++) {
			float bottom = textBox.getYPosition(i, lineSpacing);
			float top = bottom - textPaint.getTextSize();
			FormattedTextLine line = lines.get(i);

			if((position >= line.getStart()) && (position < line.getEnd())) {
				List<FormattedTextWord> words = line.getWords();
				// A line with no words places the position by counting space widths from the line
				// start.
				if(AssignChecker.isEmpty(words)) { //Empty line. Can use blankWidth
					float[] widths = new float[1];
					DrawUtil.getTextWidths(textPaint, " ", widths); //Measure " "
					float left = widths[0] * (position - line.getStart());
					float right = left + widths[0];
					return new RectF(left, top, right, bottom);
				}

				for(int j = 0; j < words.size(); j++) {
					FormattedTextWord word = words.get(j);
					if((position >= word.getStart()) && (position < word.getEnd())) {
						float left = word.getLeft();
						// Adds the widths of the word's characters before the position to the
						// word's left edge.
						if(position - word.getStart() > 0) {
							float[] widths = new float[position - word.getStart()];
							int widthsLength = DrawUtil.getTextWidths(
									textPaint, textBox.getText(), word.getStart(), position, widths);
							for(int k = 0; k < widthsLength; k++) {
								left += widths[k];
							}
						}
						float[] widths = new float[1]; //Character
						DrawUtil.getTextWidths(textPaint, textBox.getText(), position, position + 1, widths);
						float right = left + widths[0];

						//Return square shape of char
						return new RectF(left, top, right, bottom);

					} else if(position < word.getStart()) {
						//Blank before the word
						float[] widths = new float[1];
						DrawUtil.getTextWidths(textPaint, " ", widths); //Measure " "
						// A position in the gap before a word is placed by stepping back from that
						// word in space widths.
						float left = word.getLeft() - (word.getStart() - position) * widths[0];
						float right = left + widths[0];
						return new RectF(left, top, right, bottom);

					} else {
						// A position past the line's last word is placed after that word,
						// advancing one space width per character.
						if(j >= words.size() - 1) { //Last word - Last position of line
							float left = word.getLeft();
							if(word.getEnd() - word.getStart() > 0) {
								float[] widths = new float[position - word.getStart()];
								int widthsLength = DrawUtil.getTextWidths(
										textPaint, textBox.getText(), word.getStart(), word.getEnd(), widths);
								for(int k = 0; k < widthsLength; k++) {
									left += widths[k];
								}
							}

							//Blank
							float[] widths = new float[1];
							DrawUtil.getTextWidths(textPaint, " ", widths);
							left = left + (position - word.getEnd()) * widths[0];
							float right = left + widths[0];
							return new RectF(left, top, right, bottom);
						}
						//Continue for loop with current j
					}
				}

			} else if(position < line.getStart()) {
				//Start of line
				return new RectF(0, top, 1, bottom);
			} else {
				if(i >= lines.size() - 1) { //Last line - position after the text
					// A position after the last line is placed at the start of the following line.
					bottom = textBox.getYPosition(i + 1, lineSpacing);
					top = bottom - textPaint.getTextSize();
					return new RectF(0, top, 1, bottom);
				}
			}
		}

		return null;
	}

	// region KeyInputConsumer

	@Override
	public boolean isValidInputString(String inputString, int newCursor) {
		if(formatter == null) {
			return true;
		}
		// The formatter is given the zero-based index of the last typed character.
		return formatter.evaluateKeyStroke(inputString, newCursor - 1);
	}

	@Override
	public String getCurrentInputString() {
		return getContents();
	}

	@Override
	public int getCursorFromLast() {
		return cursorFromLast;
	}

	@Override
	public void setCurrentInputString(String currentInputString) {
		setContents(currentInputString);
		if(isHorizontalExpandable() || isVerticalExpandableWithEditing()) {
			//Derive newcontents pgPts: Text view size may be fit text length
			float zoom = getPdf().getZoom();
			RectF textBounds = getTextBounds(zoom, true); //bounds
			textBounds.bottom += 1; //Minimal height

			//Modify bounds
			double[] newPgPts = getPdf().pgPts(getPage(), zoom, textBounds);
			setPgPts(newPgPts);

			PDF.Viewer viewer = getPdf().getViewer();
			if(viewer != null) {
				viewer.directFocusRectInPage(getCursorLineBounds(zoom));
			}
		}
	}

	@Override
	public void setCursorFromLast(int cursorFromLast) {
		this.cursorFromLast = cursorFromLast;
	}

	@Override
	public void onDirectInputInitAfter() {
		// Starting direct input drops formatting from the displayed text, so a formatted box is
		// refitted.
		directInputActive = true;
		if(hasContentsFormatter()) {
			fitText();
		}
	}

	@Override
	public void onDirectInputFinalizeBefore() {
		// Ending direct input restores the formatted text, which needs a new layout.
		directInputActive = false;
		if(hasContentsFormatter()) {
			fitText();
		}
	}

	// endregion KeyInputConsumer
}

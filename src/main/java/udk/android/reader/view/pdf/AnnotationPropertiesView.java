/*
 * Builds a form for editing one annotation's properties: a vertical stack of rows, each a
 * horizontal layout with a fixed-width label and an editor widget. The subject, author, date and
 * spacer rows are always built; color, inner color, opacity, icon, border width, font size, line
 * heads and lock rows appear only when the given annotation supports them. The constructor builds
 * everything and wires click handlers that open pickers or list dialogs and write the choice back
 * into a widget or a paint, never into the annotation itself. Callers show the view, let the user
 * edit, then read results through the public getters; each getter needs its row to have been
 * built, or its field is null.
 */
package udk.android.reader.view.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AppearanceService;
import udk.android.reader.pdf.annotation.FreeTextAnnotation;
import udk.android.reader.pdf.annotation.LineAnnotation;
import udk.android.reader.pdf.annotation.TextAnnotation;
import udk.android.reader.pdf.annotation.UnknownAnnotation;
import udk.android.reader.res.Message;
import udk.android.util.BitmapUtil;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;
import udk.android.util.Workable;
import udk.android.widget.ColorPickerDialog;
import udk.android.widget.ColorPickerView;

/**
 * 주석 속성
 */
public class AnnotationPropertiesView extends LinearLayout {

	/**
	 * Shorthands for the two layout sizes every row uses: fill the parent's width, or wrap the
	 * content's height.
	 */
	private static final int LINEAR__FF = LinearLayout.LayoutParams.MATCH_PARENT;

	private static final int LINEAR__WW = LinearLayout.LayoutParams.WRAP_CONTENT;

	/* internals use variables */
	private int margin;

	/**
	 * Edited main color, including alpha; read by getArgb, the color swatch and the icon tint, and
	 * changed by the opacity bar and ColorChangedListener. Package-private so that listener can
	 * reach it; null when the annotation's color is not usable.
	 */
	Paint colorPaint;

	/**
	 * Edited inner color, changed by its own picker and by the opacity bar and main color picker,
	 * which rewrite its alpha; null when the inner color is not usable.
	 */
	Paint innerColorPaint;

	/**
	 * Checkerboard drawn under each swatch, so a translucent color shows the pattern through it.
	 */
	private Paint gridPaint;

	/* ui variables */
	private EditText subjectField;

	private EditText authorField;

	/**
	 * Package-private so ColorChangedListener can invalidate it after changing colorPaint.
	 */
	View colorView;

	View innerColorView;

	/**
	 * Checked means the annotation has no inner color; see isHasInnerArgb.
	 */
	private CheckBox innerColorCheckBox;

	/**
	 * Null for UnknownAnnotation, which gets no opacity row.
	 */
	private SeekBar opacitySeekBar;

	/**
	 * Built only for a TextAnnotation; the icon bitmap is tinted with the main color and redrawn
	 * when that color changes.
	 */
	ImageView iconImage;

	/**
	 * Its text is the selected icon name, returned by getIconName and used to redraw the icon on a
	 * color change.
	 */
	TextView iconNameView;

	// border width
	private EditText borderWidthField;

	// for free text
	private EditText fontSizeField;

	// for line
	private EditText startHeadField;
	private EditText endHeadField;

	// lock
	private CheckBox lockCheckBox;
	/**
	 * Rows are added in screen order; the label column width is measured first so every row can
	 * use it when built.
	 */
	public AnnotationPropertiesView(final Context context, final Annotation annotation) {
		super(context);

		final String COLOR = Message.COLOR;
		final String INNER_COLOR = Message.INNER_COLOR;
		final String NONE = Message.NONE;
		final String SUBJECT = Message.SUBJECT;
		final String AUTHOR = Message.AUTHOR;
		final String CHOOSE_COLOR = Message.CHOOSE_COLOR;

		// Base spacing in pixels, e.g. 5 dp on a density-2 screen gives 10 px; used for view
		// padding, row gaps and label width.
		this.margin = SystemUtil.dipToPixel(context, 5);

		// paint for color
		if(annotation.isColorUsable()){
			colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			colorPaint.setColor(annotation.getArgb());
		}

		// paint for inner color
		if(annotation.isInnerColorUsable()){
			innerColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			innerColorPaint.setColor(annotation.getInnerArgb());
		}

		// paint for color background
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Grid cells are 10 dp, alternating white and light gray.
		gridPaint.setShader(BitmapUtil.createGridPatternShader(Color.WHITE, 0xFFDDDDDD, SystemUtil.dipToPixel(context, 10)));

		// values
		int labelWidth;

		// view for measure
		final TextView measureView = new TextView(context);

		// calculate first of all
		{
			// collect items for check
			final List<String> items = new ArrayList<String>();
			// This list must name every label that can become a row, or a longer label could
			// overflow its column; author is measured even when its row is hidden.
			items.add(SUBJECT);
			items.add(AUTHOR);

			if(annotation.isColorUsable()){
				items.add(COLOR);
			}

			if(annotation.isInnerColorUsable()){
				items.add(INNER_COLOR);
			}

			items.add(Message.OPACITY);

			if(annotation instanceof TextAnnotation){
				items.add(Message.ICON);
			}

			if(annotation.isBorderWidthUsable()){
				items.add(Message.BORDER_WIDTH);
			}

			if(annotation instanceof FreeTextAnnotation){
				items.add(Message.FONT_SIZE);
			}

			if(annotation instanceof LineAnnotation){
				items.add(Message.START);
				items.add(Message.END);
			}

			if(annotation.isScaleAdjustable() || annotation.isPositionAdjustable()){
				items.add(Message.LOCK);
			}

			items.add(Message.MODIFIED_DATE);
			items.add(Message.CREATED_DATE);

			// check items
			float maxWidth = 0;

			// Finds the widest label in pixels with the same paint the labels draw with.
			for(final String item : items){
				final float width = measureView.getPaint().measureText(item);

				if(width > maxWidth){
					maxWidth = width;
				}
			}

			// set max width with margin
			labelWidth = margin * 2 + (int)maxWidth;
		}

		// self
		setOrientation(VERTICAL);

		// The same margin pads all four sides of the whole form.
		setPadding(margin, margin, margin, margin); // use margin

		// subject
		{
			final LinearLayout a = new LinearLayout(context);
			a.setOrientation(HORIZONTAL);
			a.setGravity(Gravity.CENTER_VERTICAL);
			a.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW));

			{
				final TextView a1 = new TextView(context);
				a1.setText(SUBJECT);

				final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(labelWidth, LINEAR__WW);
				// Weight 0 keeps the label at labelWidth; the editor's weight 1 takes the rest of
				// the row.
				a1_lp.weight = 0;
				a1.setLayoutParams(a1_lp);

				a.addView(a1);
			}

			{
				this.subjectField = new EditText(context);
				this.subjectField.setText(annotation.getSubject());
				this.subjectField.setSingleLine(true);

				final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW);
				a1_lp.weight = 1;
				this.subjectField.setLayoutParams(a1_lp);

				a.addView(this.subjectField);
			}

			addView(a);
		}

		// author
		{
			final LinearLayout a = new LinearLayout(context);
			// The row is still built when hidden, so authorField exists and getAuthor works either
			// way.
			a.setVisibility(LibConfiguration.ANNOTATION_AUTHOR_VISIBLE ? View.VISIBLE : View.GONE);
			a.setPadding(0, margin, 0, 0);
			a.setOrientation(HORIZONTAL);
			a.setGravity(Gravity.CENTER_VERTICAL);
			a.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW));

			{
				final TextView a1 = new TextView(context);
				a1.setText(AUTHOR);

				final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(labelWidth, LINEAR__WW);
				a1_lp.weight = 0;
				a1.setLayoutParams(a1_lp);

				a.addView(a1);
			}

			{
				this.authorField = new EditText(context);
				this.authorField.setText(annotation.getAuthor());
				this.authorField.setSingleLine(true);

				// disable keyboard
				if(LibConfiguration.USE_COLLABORATION || LibConfiguration.ANNOTATION_AUTHOR_EDITABLE == false){
					this.authorField.setFocusable(false);
					this.authorField.setFocusableInTouchMode(false);
				}

				final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW);
				a1_lp.weight = 1;
				this.authorField.setLayoutParams(a1_lp);

				a.addView(this.authorField);
			}

			addView(a);
		}

		// size for color and inner color
		final int colorWidth = (int)measureView.getTextSize() * 4;
		final int colorHeight = (int)measureView.getTextSize() * 2;

		// color
		if(annotation.isColorUsable()){
			final LinearLayout a = new LinearLayout(context);
			a.setPadding(0, margin, 0, 0); // upper margin
			a.setOrientation(HORIZONTAL);
			a.setGravity(Gravity.CENTER_VERTICAL);
			a.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW));

			{
				final TextView a1 = new TextView(context);
				a1.setText(COLOR);

				a1.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, LINEAR__WW));

				a.addView(a1);
			}

			{
				this.colorView = new View(context) {
					@Override
					protected final void onDraw(final Canvas canvas) {
						// Grid first, then the color in the same rectangle; the grid's corner
						// radius is one pixel larger, and any alpha below full lets the
						// checkerboard show through.
						canvas.drawRoundRect(new RectF(0, 0, colorWidth, colorHeight), SystemUtil.dipToPixel(context, 5) + 1, SystemUtil.dipToPixel(context, 5) + 1, gridPaint);
						canvas.drawRoundRect(new RectF(0, 0, colorWidth, colorHeight), SystemUtil.dipToPixel(context, 5), SystemUtil.dipToPixel(context, 5), colorPaint);
					}
				};

				// The listener opens the color picker; its result updates colorPaint, the inner
				// color's alpha and the text icon through ColorChangedListener.
				this.colorView.setOnClickListener(new ColorPickerClickListener(this, context, annotation,CHOOSE_COLOR));

				colorView.setLayoutParams(new LinearLayout.LayoutParams(colorWidth, colorHeight));

				a.addView(this.colorView);
			}

			addView(a);
		}

		// inner color
		if(annotation.isInnerColorUsable()){
			final LinearLayout a = new LinearLayout(context);
			a.setPadding(0, margin, 0, 0); // upper margin
			a.setOrientation(HORIZONTAL);
			a.setGravity(Gravity.CENTER_VERTICAL);
			a.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW));

			{
				final TextView a1 = new TextView(context);
				a1.setText(INNER_COLOR);

				a1.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, LINEAR__WW));

				a.addView(a1);
			}

			{
				this.innerColorView = new View(context) {
					@Override
					protected final void onDraw(final Canvas canvas) {
						canvas.drawRoundRect(new RectF(0, 0, colorWidth, colorHeight), SystemUtil.dipToPixel(context, 5) + 1, SystemUtil.dipToPixel(context, 5) + 1, gridPaint);
						canvas.drawRoundRect(new RectF(0, 0, colorWidth, colorHeight), SystemUtil.dipToPixel(context, 5), SystemUtil.dipToPixel(context, 5), innerColorPaint);
					}
				};

				// The swatch starts hidden when the annotation has no inner color, matching the
				// checkbox state set below.
				this.innerColorView.setVisibility(annotation.isHasInnerArgb() ? View.VISIBLE : View.GONE);

				this.innerColorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(final View v) {
						// The picker starts from the current inner color and its alpha; a pick
						// replaces innerColorPaint's color and redraws, leaving the checkbox as it
						// is.
						ColorPickerDialog.buildAndShow(
							context,
							innerColorPaint.getColor(),
							new ColorPickerView.OnColorChangedListener() {
								@Override
								public final void colorChanged(final int argb) {
									innerColorPaint.setColor(argb);
									innerColorView.invalidate();
								}
							},
							CHOOSE_COLOR,
							Message.CONFIRM,
							LibConfiguration.getColorPickerConfigurationFile(context),
							false,
							DrawUtil.getAlpha(innerColorPaint.getColor()));
					}
				});

				this.innerColorView.setLayoutParams(new LinearLayout.LayoutParams(colorWidth, colorHeight));

				a.addView(this.innerColorView);
			}

			{
				this.innerColorCheckBox = new CheckBox(context);
				// Checked stands for "none", the inverse of the annotation's isHasInnerArgb, and
				// isHasInnerArgb below reads it back the same way.
				this.innerColorCheckBox.setChecked(!annotation.isHasInnerArgb());
				this.innerColorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public final void onCheckedChanged(final CompoundButton buttonView,final boolean isChecked) {
						// Only hides or shows the swatch; innerColorPaint keeps its color, so
						// unchecking brings back the last chosen inner color.
						AnnotationPropertiesView.this.innerColorView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
					}
				});
				a.addView(this.innerColorCheckBox, new LinearLayout.LayoutParams(LINEAR__WW, LINEAR__WW));

				final TextView a1 = new TextView(context);
				a1.setText(NONE);
				a.addView(a1, new LinearLayout.LayoutParams(LINEAR__WW, LINEAR__WW));
			}

			addView(a);
		}

		// opacity: unknown annotation does not support this
		if((annotation instanceof UnknownAnnotation) == false){
			final LinearLayout a = new LinearLayout(context);
			a.setPadding(0, margin, 0, 0); // upper margin
			a.setOrientation(HORIZONTAL);
			a.setGravity(Gravity.CENTER_VERTICAL);
			a.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW));

			{
				final TextView a1 = new TextView(context);
				a1.setText(Message.OPACITY);

				final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(labelWidth, LINEAR__WW);
				a1_lp.weight = 0;
				a1.setLayoutParams(a1_lp);

				a.addView(a1);
			}

			{
				final SeekBar a1 = new SeekBar(context);
				// 0 to 255 matches an 8-bit alpha channel; the bar starts at the annotation's
				// alpha.
				a1.setMax(255);
				a1.setProgress(annotation.getAlpha());
				a1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(final SeekBar seekBar,final int progress,final boolean fromUser) {
						// Ignores changes not made by the user, such as setProgress above, so
						// building the view leaves the paints as loaded.
						if(fromUser == false){
							return;
						}

						// color
						if(annotation.isColorUsable() && AnnotationPropertiesView.this.colorView != null){
							// Passes the bar's progress to DrawUtil.applyAlpha with the current
							// color, then redraws the swatch; opacitySeekBar is assigned below,
							// before any user drag can reach this listener.
							AnnotationPropertiesView.this.colorPaint.setColor(DrawUtil.applyAlpha(AnnotationPropertiesView.this.colorPaint.getColor(), AnnotationPropertiesView.this.opacitySeekBar.getProgress()));
							AnnotationPropertiesView.this.colorView.invalidate();
						}

						// inner color
						if(annotation.isInnerColorUsable() && AnnotationPropertiesView.this.innerColorView != null){
							// The same alpha change is applied to the inner color so both swatches
							// follow one opacity.
							AnnotationPropertiesView.this.innerColorPaint.setColor(DrawUtil.applyAlpha(AnnotationPropertiesView.this.innerColorPaint.getColor(), AnnotationPropertiesView.this.opacitySeekBar.getProgress()));
							AnnotationPropertiesView.this.innerColorView.invalidate();
						}
					}

					@Override
					public final void onStartTrackingTouch(final SeekBar seekBar) {
					}

					@Override
					public final void onStopTrackingTouch(final SeekBar seekBar) {
					}
				});
				final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW);
				a1_lp.weight = 1;
				a1.setLayoutParams(a1_lp);

				this.opacitySeekBar = a1;

				a.addView(this.opacitySeekBar);
			}

			addView(a);
		}

		// icon
		if(annotation instanceof TextAnnotation){
			final TextAnnotation a0 = (TextAnnotation)annotation;

			final LinearLayout a = new LinearLayout(context);
			// Icon row gets double top padding and a bottom margin, setting it apart from the rows
			// around it.
			a.setPadding(0, margin * 2, 0, margin); // upper and bottom margin
			a.setOrientation(HORIZONTAL);
			a.setGravity(Gravity.CENTER_VERTICAL);
			a.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW));

			{
				final TextView a1 = new TextView(context);
				a1.setText(Message.ICON);
				a1.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, LINEAR__WW));
				a.addView(a1);
			}

			{
				this.iconImage = new ImageView(context);
				// The icon bitmap comes from AppearanceService for the annotation's icon name,
				// tinted with the current main color.
				this.iconImage.setImageBitmap(AppearanceService.getInstance().getColorApplyedBitmapForTextAnnotation(a0.getName(), colorPaint.getColor()));
				this.iconImage.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__WW, LINEAR__WW));
				a.addView(this.iconImage);
			}

			{
				this.iconNameView = new TextView(context);
				this.iconNameView.setPadding(margin, 0, 0, 0);
				this.iconNameView.setText(a0.getName());
				this.iconNameView.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__WW, LINEAR__WW));
				a.addView(this.iconNameView);
			}

			addView(a);

			// click for select
			final Runnable r = new Runnable() {
				@Override
				public final void run() {
					final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface dialog,final int which) {
							final String selectedIcon = TextAnnotation.NAMES[which];

							AnnotationPropertiesView.this.iconNameView.setText(selectedIcon);
							AnnotationPropertiesView.this.iconImage.setImageBitmap(AppearanceService.getInstance().getColorApplyedBitmapForTextAnnotation(selectedIcon, AnnotationPropertiesView.this.colorPaint.getColor()));
						}
					};

					new AlertDialog.Builder(context).setItems(TextAnnotation.NAMES, dialogClickListener).create().show();
				}
			};

			// The whole row, not just the icon, opens the chooser.
			a.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View arg0) {
					r.run();
				}
			});
		}

		// border width
		if(annotation.isBorderWidthUsable()){
			{
				final LinearLayout a = new LinearLayout(context);
				a.setPadding(0, margin, 0, 0); // upper margin
				a.setOrientation(HORIZONTAL);
				a.setGravity(Gravity.CENTER_VERTICAL);
				a.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW));

				{
					final TextView a1 = new TextView(context);
					a1.setText(Message.BORDER_WIDTH);

					final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(labelWidth, LINEAR__WW);
					a1_lp.weight = 0;
					a1.setLayoutParams(a1_lp);

					a.addView(a1);
				}

				{
					this.borderWidthField = new EditText(context);
					// Not typeable: text only comes from the picker list, which keeps it parseable
					// by getBorderWidth.
					this.borderWidthField.setFocusable(false); // disable edit
					this.borderWidthField.setFocusableInTouchMode(false);
					this.borderWidthField.setText("" + annotation.getBorderWidth());

					final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW);
					a1_lp.weight = 1;
					this.borderWidthField.setLayoutParams(a1_lp);

					a.addView(this.borderWidthField);
				}

				addView(a);
			}

			// click
			this.borderWidthField.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View arg0) {
					// Free text annotations may choose a zero width; others start at 0.3.
					uiPickBorderWidth(context, annotation instanceof FreeTextAnnotation, new Workable<String>() {
						@Override
						public final void work(final String picketData) {
							borderWidthField.setText(picketData);
						}
					});
				}
			});
		}

		// font size for free text
		if(annotation instanceof FreeTextAnnotation){
			final FreeTextAnnotation a0 = (FreeTextAnnotation)annotation;

			{
				final LinearLayout a = new LinearLayout(context);
				a.setPadding(0, margin, 0, 0); // upper margin
				a.setOrientation(HORIZONTAL);
				a.setGravity(Gravity.CENTER_VERTICAL);
				a.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW));

				{
					final TextView a1 = new TextView(context);
					a1.setText(Message.FONT_SIZE);

					final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(labelWidth, LINEAR__WW);
					a1_lp.weight = 0;
					a1.setLayoutParams(a1_lp);

					a.addView(a1);
				}

				{
					this.fontSizeField = new EditText(context);
					this.fontSizeField.setFocusable(false); // disable edit
					this.fontSizeField.setFocusableInTouchMode(false);
					// Shown via string concatenation of the float, e.g. 12.0f appears as "12.0".
					this.fontSizeField.setText("" + a0.getFontSize());

					final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW);
					a1_lp.weight = 1;
					this.fontSizeField.setLayoutParams(a1_lp);
					a.addView(this.fontSizeField);
				}

				addView(a);
			}

			this.fontSizeField.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View arg0) {
					// Choices run from 6.0 to 30.0 in steps of 1; the picked text is parsed back
					// by getFontSize.
					final String[] values = new String[] { "6.0", "7.0", "8.0", "9.0", "10.0", "11.0", "12.0", "13.0", "14.0", "15.0", "16.0", "17.0", "18.0", "19.0", "20.0", "21.0", "22.0", "23.0", "24.0", "25.0", "26.0", "27.0", "28.0", "29.0", "30.0" };

					new AlertDialog.Builder(context).setTitle(Message.FONT_SIZE).setItems(values, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface dialog,final int which) {
							AnnotationPropertiesView.this.fontSizeField.setText(values[which]);
						}
					}).show();
				}
			});
		}

		// line
		if(annotation instanceof LineAnnotation){
			final LineAnnotation a0 = (LineAnnotation)annotation;

			// start head
			{
				final LinearLayout a = new LinearLayout(context);
				a.setPadding(0, margin * 2, 0, margin); // upper and bottom margin
				a.setOrientation(HORIZONTAL);
				a.setGravity(Gravity.CENTER_VERTICAL);
				a.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW));

				{
					final TextView a1 = new TextView(context);
					a1.setText(Message.START);

					final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(labelWidth, LINEAR__WW);
					a1_lp.weight = 0;
					a1.setLayoutParams(a1_lp);

					a.addView(a1);
				}

				{
					this.startHeadField = new EditText(context);
					this.startHeadField.setFocusable(false); // disable edit
					this.startHeadField.setFocusableInTouchMode(false);
					// Shows the display name of the stored head type; getStartHeadType converts it
					// back.
					this.startHeadField.setText(LineAnnotation.headTypeToDisplayName(a0.getStartHeadType()));

					final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW);
					a1_lp.weight = 1;
					this.startHeadField.setLayoutParams(a1_lp);

					a.addView(this.startHeadField);
				}

				addView(a);
			}

			this.startHeadField.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View arg0) {
					// Four choices, each the display name of OpenArrow, Circle, Square or None, so
					// any pick converts back through displayNameToHeadType.
					final String[] values = new String[] { LineAnnotation.headTypeToDisplayName("OpenArrow"), LineAnnotation.headTypeToDisplayName("Circle"), LineAnnotation.headTypeToDisplayName("Square"), LineAnnotation.headTypeToDisplayName("None") };

					new AlertDialog.Builder(context).setTitle(Message.START).setItems(values, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface dialog,final int which) {
							AnnotationPropertiesView.this.startHeadField.setText(values[which]);
						}
					}).show();
				}
			});

			// end head
			{
				final LinearLayout a = new LinearLayout(context);
				a.setPadding(0, margin * 2, 0, margin); // upper and bottom margin
				a.setOrientation(HORIZONTAL);
				a.setGravity(Gravity.CENTER_VERTICAL);
				a.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW));

				{
					final TextView a1 = new TextView(context);
					a1.setText(Message.END);

					final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(labelWidth, LINEAR__WW);
					a1_lp.weight = 0;
					a1.setLayoutParams(a1_lp);

					a.addView(a1);
				}

				{
					this.endHeadField = new EditText(context);
					this.endHeadField.setFocusable(false); // disable edit
					this.endHeadField.setFocusableInTouchMode(false);
					this.endHeadField.setText(LineAnnotation.headTypeToDisplayName(a0.getEndHeadType()));

					final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW);
					a1_lp.weight = 1;
					this.endHeadField.setLayoutParams(a1_lp);

					a.addView(this.endHeadField);
				}

				addView(a);
			}

			this.endHeadField.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View arg0) {
					// Same four head choices as the start head, written into the end field.
					final String[] values = new String[] { LineAnnotation.headTypeToDisplayName("OpenArrow"), LineAnnotation.headTypeToDisplayName("Circle"), LineAnnotation.headTypeToDisplayName("Square"), LineAnnotation.headTypeToDisplayName("None") };

					new AlertDialog.Builder(context).setTitle(Message.END).setItems(values, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface dialog,final int which) {
							AnnotationPropertiesView.this.endHeadField.setText(values[which]);
						}
					}).show();
				}
			});
		}

		// lock
		if(annotation.isScaleAdjustable() || annotation.isPositionAdjustable()){
			final LinearLayout a = new LinearLayout(context);
			a.setPadding(0, margin, 0, 0); // upper margin
			a.setOrientation(HORIZONTAL);
			a.setGravity(Gravity.CENTER_VERTICAL);
			a.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW));

			{
				final TextView a1 = new TextView(context);
				a1.setText(Message.LOCK);

				final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(labelWidth, LINEAR__WW);
				a1_lp.weight = 0;
				a1.setLayoutParams(a1_lp);

				a.addView(a1);
			}

			{
				this.lockCheckBox = new CheckBox(context);
				// Starts from the annotation's lock state; the box has no listener, so its state
				// is only read by isLocked.
				this.lockCheckBox.setChecked(annotation.isLocked());
				a.addView(this.lockCheckBox, new LinearLayout.LayoutParams(LINEAR__WW, LINEAR__WW));
			}

			{
				final TextView a1 = new TextView(context);
				a1.setText(Message.LOCK_POSITION_AND_SCALE);

				final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW);
				a1_lp.weight = 1;
				a1.setLayoutParams(a1_lp);

				a.addView(a1);
			}

			addView(a);
		}

		// created date
		{
			final LinearLayout a = new LinearLayout(context);
			// Date rows are plain text, not editable, with double top padding and a bottom margin.
			a.setPadding(0, margin * 2, 0, margin); // upper and bottom margin
			a.setOrientation(HORIZONTAL);
			a.setGravity(Gravity.CENTER_VERTICAL);
			a.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW));

			{
				final TextView a1 = new TextView(context);
				a1.setText(Message.CREATED_DATE);
				a1.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, LINEAR__WW));
				a.addView(a1);
			}

			{
				final TextView a1 = new TextView(context);
				a1.setText(annotation.getFormattedCreationDate());
				final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW);
				a1_lp.weight = 1;
				a1.setLayoutParams(a1_lp);
				a.addView(a1);
			}

			addView(a);
		}

		// modified date
		{
			final LinearLayout a = new LinearLayout(context);
			a.setPadding(0, margin * 2, 0, margin); // upper and bottom margin
			a.setOrientation(HORIZONTAL);
			a.setGravity(Gravity.CENTER_VERTICAL);
			a.setLayoutParams(new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW));

			{
				final TextView a1 = new TextView(context);
				a1.setText(Message.MODIFIED_DATE);
				a1.setLayoutParams(new LinearLayout.LayoutParams(labelWidth, LINEAR__WW));
				a.addView(a1);
			}

			{
				final TextView a1 = new TextView(context);
				a1.setText(annotation.getFormattedModDate());
				final LinearLayout.LayoutParams a1_lp = new LinearLayout.LayoutParams(LINEAR__FF, LINEAR__WW);
				a1_lp.weight = 1;
				a1.setLayoutParams(a1_lp);
				a.addView(a1);
			}

			addView(a);
		}

		// bottom spacer
		{
			final View a = new View(context);
			// An empty margin-sized square that adds space below the last row.
			a.setLayoutParams(new LinearLayout.LayoutParams(margin, margin));
			addView(a);
		}

		// build done ---------------------------------------------------------

		// hide keyboard
		if(Build.VERSION.SDK_INT > 9){
			postDelayed(new Runnable() {
				@Override
				public final void run() {
					SystemUtil.hideSoftInput(AnnotationPropertiesView.this.subjectField, null);
				}
			}, 10);
		}
	}

	/**
	 * Shows border widths as strings and passes the tapped one to doWork; with allowZeroWidth
	 * "0.0" comes first, then 0.3, 0.5 and 1.0 to 20.0 in steps of 1. Dismissing the dialog calls
	 * nothing.
	 */
	public static void uiPickBorderWidth(final Context context, final boolean allowZeroWidth, final Workable<String> doWork) {
		final String[] items;

		if(allowZeroWidth){
			items = new String[] { "0.0", "0.3", "0.5", "1.0", "2.0", "3.0", "4.0", "5.0", "6.0", "7.0", "8.0", "9.0", "10.0", "11.0", "12.0", "13.0", "14.0", "15.0", "16.0", "17.0", "18.0", "19.0", "20.0" };
		}else{
			items = new String[] { "0.3", "0.5", "1.0", "2.0", "3.0", "4.0", "5.0", "6.0", "7.0", "8.0", "9.0", "10.0", "11.0", "12.0", "13.0", "14.0", "15.0", "16.0", "17.0", "18.0", "19.0", "20.0" };
		}

		new AlertDialog.Builder(context).setTitle(Message.BORDER_WIDTH).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialog,final int which) {
				// which indexes the same array the dialog shows, so the chosen string is passed on
				// unchanged.
				doWork.work(items[which]);
			}
		}).show();
	}

	/**
	 * Get argb
	 * 
	 * @return
	 */
	public int getArgb() {
		// Includes whatever alpha the opacity bar or color picker set last.
		return this.colorPaint.getColor();
	}

	public String getAuthor() {
		return this.authorField.getText().toString();
	}

	public float getBorderWidth() {
		// Falls back to 1 when the text does not parse, e.g. empty text; the exception is logged
		// rather than thrown.
		float r = 1;

		try{
			r = Float.parseFloat(this.borderWidthField.getText().toString());
		}catch(final Exception e){
			LogUtil.e(e);
		}

		return r;
	}

	/**
	 * Get head type
	 * 
	 * @return
	 */
	public String getEndHeadType() {
		// Converts the shown display name back into a head type string.
		return LineAnnotation.displayNameToHeadType(this.endHeadField.getText().toString());
	}

	/**
	 * Get font size
	 * 
	 * @return
	 */
	public float getFontSize() {
		// Falls back to 12 when the text does not parse; the exception is logged.
		float r = 12;

		try{
			r = Float.parseFloat(this.fontSizeField.getText().toString());
		}catch(final Exception e){
			LogUtil.e(e);
		}

		return r;
	}

	/**
	 * Get icon name
	 * 
	 * @return
	 */
	public String getIconName() {
		return this.iconNameView.getText().toString();
	}

	/**
	 * Get argb
	 * 
	 * @return
	 */
	public int getInnerArgb() {
		return this.innerColorPaint.getColor();
	}

	/**
	 * Get opacity 0~255
	 * 
	 * @return
	 */
	public int getOpacity() {
		// Value in 0..255, used as alpha.
		return this.opacitySeekBar.getProgress();
	}

	/**
	 * Get head type
	 * 
	 * @return
	 */
	public String getStartHeadType() {
		return LineAnnotation.displayNameToHeadType(this.startHeadField.getText().toString());
	}

	/**
	 * Get subject
	 * 
	 * @return
	 */
	public String getSubject() {
		return this.subjectField.getText().toString();
	}

	/**
	 * Is has inner color
	 * 
	 * @return
	 */
	public boolean isHasInnerArgb() {
		// Inverse of the "none" checkbox: unchecked means the annotation keeps an inner color.
		return !this.innerColorCheckBox.isChecked();
	}

	/**
	 * Is locked ?
	 * 
	 * @return
	 */
	public boolean isLocked() {
		return this.lockCheckBox.isChecked();
	}
}

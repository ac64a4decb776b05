/*
 * Opens the color picker for the main color swatch of an AnnotationPropertiesView, seeded with the
 * swatch's current color and alpha. Each pick goes to a ColorChangedListener that reaches the view
 * and annotation through this listener's fields.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.view.View;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.res.Message;
import udk.android.util.DrawUtil;
import udk.android.widget.ColorPickerDialog;

final class ColorPickerClickListener implements View.OnClickListener {

	final AnnotationPropertiesView propertiesView;
	final Context context;
	final Annotation annotation;
	final String title;



	@Override
	public final void onClick(View v) {
		// colorPaint is read at click time, so the dialog starts from the latest pick or opacity
		// change.
		ColorPickerDialog.buildAndShow(
			context,
			this.propertiesView.colorPaint.getColor(),
			new ColorChangedListener(this),
			this.title,
			Message.CONFIRM,
			LibConfiguration.getColorPickerConfigurationFile(this.context),
			false,
			DrawUtil.getAlpha(this.propertiesView.colorPaint.getColor()));
	}





	ColorPickerClickListener(AnnotationPropertiesView that, final Context context, final Annotation annotation, final String CHOOSE_COLOR)
	{
		propertiesView = that;
		this.context = context;
		this.annotation = annotation;
		// The given string becomes the picker dialog's title.
		title = CHOOSE_COLOR;

	}

}

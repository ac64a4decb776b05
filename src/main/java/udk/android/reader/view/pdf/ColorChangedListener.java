/*
 * Receives a color picked for the main swatch, stores it in the properties view's colorPaint and
 * redraws the swatch. It also applies the picked alpha to the inner color through
 * DrawUtil.applyAlpha and re-tints the text annotation icon using the name currently shown.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.AppearanceService;
import udk.android.reader.pdf.annotation.TextAnnotation;
import udk.android.util.DrawUtil;
import udk.android.widget.ColorPickerView;

final class ColorChangedListener implements ColorPickerView.OnColorChangedListener {

	final ColorPickerClickListener clickListener;



		@Override
		public final void colorChanged(final int argb) {
		clickListener.propertiesView.colorPaint.setColor(argb);
		clickListener.propertiesView.colorView.invalidate();

		if(clickListener.annotation.isInnerColorUsable() && clickListener.propertiesView.innerColorView != null){
			final int n_argb = DrawUtil.applyAlpha(clickListener.propertiesView.innerColorPaint.getColor(), DrawUtil.getAlpha(argb));
			clickListener.propertiesView.innerColorPaint.setColor(n_argb);
			clickListener.propertiesView.innerColorView.invalidate();
		}

		if(clickListener.annotation instanceof TextAnnotation && clickListener.propertiesView.iconImage != null){
			// Uses the icon name from the label, so a newly chosen icon keeps its choice when
			// recolored.
			clickListener.propertiesView.iconImage.setImageBitmap(AppearanceService.getInstance().getColorApplyedBitmapForTextAnnotation(clickListener.propertiesView.iconNameView.getText().toString(), argb));
		}
	}




	ColorChangedListener(final ColorPickerClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

}

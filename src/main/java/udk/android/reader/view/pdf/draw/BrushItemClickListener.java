/*
 * Handles a pick in the brush dialog. When the chosen brush's name differs from the selected
 * one's, that brush becomes selected, its name is shown, and its settings panel replaces the old
 * one at the bottom of the BrushSettingView.
 */
package udk.android.reader.view.pdf.draw;

import android.content.DialogInterface;
import android.widget.LinearLayout;

final class BrushItemClickListener implements DialogInterface.OnClickListener {
	final BrushChoiceListener choiceListener;

	BrushItemClickListener(BrushChoiceListener choiceListener) {
		this.choiceListener = choiceListener;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		Brush brush = (Brush) this.choiceListener.brushes.get(which);
		// Brushes are compared by name, so picking the current one keeps its panel and any edits
		// made in it.
		if (!(brush.getBrushName().equals(
				this.choiceListener.brushSettingView.selectedBrush.getBrushName())))

		{
			this.choiceListener.brushSettingView.selectedBrush = brush;
			this.choiceListener.textView.setText(brush.getBrushName());

			this.choiceListener.brushSettingView
					.removeView(this.choiceListener.brushSettingView.settingView);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.weight = 0;
			this.choiceListener.brushSettingView.settingView = brush
					.getSettingView(this.choiceListener.context);
			this.choiceListener.brushSettingView
					.addView(this.choiceListener.brushSettingView.settingView,
							lp2);
		}
		// Runs for every pick, including an unchanged one. Clearing the field lets
		// BrushChoiceListener store the next dialog.
		this.choiceListener.brushSettingView.brushDialog.dismiss();
		this.choiceListener.brushSettingView.brushDialog = null;
	}
}

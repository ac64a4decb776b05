/*
 * Opens a single-choice dialog listing every brush by name when the chooser row of a
 * BrushSettingView is clicked, with the selected brush pre-checked. It stores the dialog in that
 * view so the item handler can dismiss it.
 */
package udk.android.reader.view.pdf.draw;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.List;

final class BrushChoiceListener implements View.OnClickListener {
	final BrushSettingView brushSettingView;
	final List brushes;
	final Context context;
	final EditText textView;

	BrushChoiceListener(
			BrushSettingView brushSettingView,
			List brushes,
			Context context,
			EditText textView) {
		this.brushSettingView = brushSettingView;
		this.brushes = brushes;
		this.context = context;
		this.textView = textView;
	}

	@Override
	public final void onClick(View view) {
		String[] brushNames = new String[this.brushes.size()];

		for (int i = 0; i < this.brushes.size(); ++i)
			brushNames[i] = ((Brush) this.brushes.get(i)).getBrushName();
		// indexOf gives -1 when the selected brush is not in the list, which leaves no item
		// checked.
		this.brushSettingView.brushDialog = new AlertDialog.Builder(context)
				.setSingleChoiceItems(brushNames, this.brushes
						.indexOf(this.brushSettingView.selectedBrush),
						new BrushItemClickListener(this)).show();
	}
}

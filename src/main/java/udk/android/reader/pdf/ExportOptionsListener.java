/*
 * Handles confirm on the multi-choice export dialog by turning the checked rows into form and
 * annotation flags. It then opens a second dialog offering XFDF or FDF, whose taps go to
 * ExportFormatListener. The selected array is shared with the dialog's checkbox listener, so it
 * holds the latest ticks when confirm is pressed.
 */
package udk.android.reader.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import udk.android.reader.res.Message;
import udk.android.util.State;

final class ExportOptionsListener implements DialogInterface.OnClickListener {
	final UserDataService service;
	final boolean[] selected;
	final List labels;
	final Context context;

	ExportOptionsListener(UserDataService service_, boolean[] selected_, List labels_, Context context_) {
		this.service = service_;
		this.selected = selected_;
		this.labels = labels_;
		this.context = context_;
	}

	public final void onClick(DialogInterface dialog, int which) {
		final State formState = new State();
		formState.booleanState = false;
		final State annotationState = new State();
		annotationState.booleanState = false;
		// selected and labels must line up by index; a checked row whose label matches neither
		// message sets no flag.
		for (int i = 0; i < this.selected.length; i++) {
			if (this.selected[i]) {
				if (((String) this.labels.get(i)).equals(Message.FORMFIELD)) {
					formState.booleanState = true;
				} else if (((String) this.labels.get(i)).equals(Message.ANNOTATION)) {
					annotationState.booleanState = true;
				}
			}
		}
		final String[] choices = new String[] { "XFDF", "FDF" };
		new AlertDialog.Builder(this.context).setTitle(Message.EXPORT).setItems(choices, new ExportFormatListener(this, choices, formState, annotationState)).show();
	}
}

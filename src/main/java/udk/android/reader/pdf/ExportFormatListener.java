/*
 * Handles a tap in the export-format dialog by opening the owning service's XFDF or FDF export
 * dialog. The form and annotation flags built by ExportOptionsListener are passed along unchanged.
 */
package udk.android.reader.pdf;

import android.content.DialogInterface;

import udk.android.util.State;

final class ExportFormatListener implements DialogInterface.OnClickListener {
	final ExportOptionsListener optionsListener;
	final String[] choices;
	final State formState;
	final State annotationState;

	ExportFormatListener(ExportOptionsListener optionsListener_, String[] choices_, State formState_, State annotationState_) {
		this.optionsListener = optionsListener_;
		this.choices = choices_;
		this.formState = formState_;
		this.annotationState = annotationState_;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Matches on the label text rather than the index, so a label other than XFDF or FDF does
		// nothing.
		if (this.choices[which].equals("XFDF")) {
			this.optionsListener.service.uiExportXFDF(this.optionsListener.context, this.formState.booleanState, this.annotationState.booleanState);
		} else if (this.choices[which].equals("FDF")) {
			this.optionsListener.service.uiExportFDF(this.optionsListener.context, this.formState.booleanState, this.annotationState.booleanState);
		}
	}
}

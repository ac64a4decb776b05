package udk.android.reader.view.pdf;

import android.graphics.RectF;

/**
 * Shows the app's menu for selected text or a selected annotation (position in view pixels).
 */
public interface PDFViewContextMenuListener {
	boolean onActivateContextMenuForSelectedText(RectF position);

	boolean onActivateContextMenuForSelectedAnnotation(RectF position);

	void onDeactivateContextMenu();
}

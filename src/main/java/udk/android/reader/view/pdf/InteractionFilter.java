package udk.android.reader.view.pdf;

import android.view.MotionEvent;

/**
 * Sees every touch of the PDF view first; true means it took the touch.
 */
public interface InteractionFilter {
	boolean onTouchEvent(MotionEvent e);
}

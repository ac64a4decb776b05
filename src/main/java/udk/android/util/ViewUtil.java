package udk.android.util;

import android.view.MotionEvent;
import android.view.View;

public class ViewUtil {

	/** Hands the event to the view on the UI thread, as if the user had touched it. */
	public static void uiSimulateMotionEvent(final View view, final MotionEvent event) {
		view.post(new Runnable() {
			@Override
			public void run() {
				view.dispatchTouchEvent(event);
			}
		});
	}
}

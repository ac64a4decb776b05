/*
 * Base class for child activities that sends back presses and sibling launches to an enclosing
 * ActivityGroupEx when that is the parent, and otherwise uses normal Activity behavior.
 */
package udk.android.activity;

import android.app.Activity;
import android.content.Intent;

public class ActivityGroupMemberEx extends Activity {

	@Override
	public void onBackPressed() {
		Activity parent = getParent();
		if (parent != null && parent instanceof ActivityGroupEx) {
			((ActivityGroupEx) parent).onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	public void startSiblingActivity(Intent intent) {
		Activity parent = getParent();
		if (parent != null && parent instanceof ActivityGroupEx) {
			((ActivityGroupEx) parent).addStartChild(intent);
		} else {
			startActivity(intent);
		}
	}

}

/*
 * Keeps a back stack of child activities inside one activity group and shows the top child's
 * window as the content view. Each child is identified to the local activity manager by its
 * intent's URI. addStartChild pushes a child, while onBackPressed and removeBackToFirstChild pop
 * children through showPreviousChild. onCreate must run first because it creates the intent list.
 */
package udk.android.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import java.util.LinkedList;

public class ActivityGroupEx extends ActivityGroup {

	LinkedList<Intent> childIntents;

	/**
	 * The caller must ensure there are at least two entries. For example, stack A,B,C becomes A,B
	 * and B's window is started and shown again.
	 */
	private void showPreviousChild() {
		Intent current = childIntents.removeLast();
		if (Build.VERSION.SDK_INT >= 11) {
			getLocalActivityManager().destroyActivity(current.toURI(), true);
		}
		Intent previous = childIntents.getLast();
		Window window = getLocalActivityManager().startActivity(previous.toURI(), previous);
		setContentView(window.getDecorView());
	}

	public void addStartChild(Intent intent) {
		if (childIntents.size() > 0 && Build.VERSION.SDK_INT >= 11) {
			Intent current = childIntents.getLast();
			getLocalActivityManager().destroyActivity(current.toURI(), true);
		}
		Window window = getLocalActivityManager().startActivity(intent.toURI(), intent);
		childIntents.addLast(intent);
		setContentView(window.getDecorView());
	}

	@Override
	public void onBackPressed() {
		if (childIntents.size() > 1) {
			showPreviousChild();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		childIntents = new LinkedList<Intent>();
	}

	public void removeBackToFirstChild() {
		while (childIntents.size() > 1) {
			showPreviousChild();
		}
	}

}

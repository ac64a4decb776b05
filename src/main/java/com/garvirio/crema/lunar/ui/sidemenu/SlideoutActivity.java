package com.garvirio.crema.lunar.ui.sidemenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garvirio.crema.module.common.CremaActivity;

/**
 * The main activity handling SlideOut instances. Extend your activity with this
 * class to get basic SlideOut support.
 * 
 * <p>
 * In order to use this, you have to create two layouts with two single
 * <code>ViewGroup</code> children each. One layout will hold menu elements, the
 * other your content. Remember the content's one layout id.
 */
public class SlideoutActivity extends CremaActivity {

	/** The helper managing the layouts. */
	private SlideoutHelper mSlideoutHelper;

	/**
	 * Prepares the activity for the <code>SlideoutActivity</code> functionality
	 * and is best called in the derived activity's <code>onCreate</code> method
	 * before anything else.
	 * 
	 * @param activity
	 *            The instance to be prepared. This has to be the (derived)
	 *            instance of <code>SlideoutActivity</code>.
	 * @param content
	 *            Layout id holding the single <code>contentContainer</code>
	 *            child.
	 * @param menu
	 *            Layout id holding the single <code>menuContainer</code> child.
	 * @see SlideoutHelper#prepare(Activity, int, int)
	 */
	public static void prepare(final Activity activity, final int content,
			final int menu) {
		// Per the class doc, this is meant to be called in the subclass's onCreate, before
		// super.onCreate.
		SlideoutHelper.prepare(activity, content, menu);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The menu is activated and opened right away, so the activity appears with the menu
		// already shown.
		super.onCreate(savedInstanceState);

		// Enable menu
		mSlideoutHelper = new SlideoutHelper(this, true);
		mSlideoutHelper.activate();

		// Open menu
		mSlideoutHelper.open();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back closes the menu and consumes the event, so the default back handling never runs for
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mSlideoutHelper.close();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}

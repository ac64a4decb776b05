/*
 * A FragmentActivity base that drives fragment navigation through the support FragmentManager,
 * sends hardware keys to the most recently registered KeyPressedListener, and lays a full-screen
 * popup layer over the content view. setContentView(int) builds that layer with a transparent
 * full-size button as child 0. showPopup stacks views above the button, and popupClose strips
 * everything except it. onCreate must run before addKeyPressedListener, because it creates the
 * listener list. setContentView(int) must run before isFinish, onBackPressed or showPopup, because
 * they read _popupLayout without a null check. Back presses first close a visible popup, then pop
 * the back stack, and finish the activity when neither remains.
 */
package com.garvirio.crema.module.ui.base;

import app.book.util.BookUtils;
import app.book.util.DeviceId;
import app.book.util.DeviceInfo2;
import app.book.util.Logger;
import app.util.graphics.DpiUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {
	/**
	 * Popup overlay layer; stays null until setContentView(int) runs, and each call to it replaces
	 * the layer.
	 */
	FrameLayout _popupLayout = null;
	/**
	 * When true, back presses and configuration changes leave the popup open; the backdrop button
	 * still closes it.
	 */
	boolean _isForcePopup = false;

	/**
	 * System UI visibility flags captured in onCreate and used as the base in
	 * systemUiFlagLayoutStable.
	 */
	int mOption;

	/**
	 * Static, so shared by every instance; showPopup sets it, and popupClose clears it only when a
	 * last fragment exists.
	 */
	public static boolean _isPopupShow = false;

	/**
	 * @param fragment
	 * @return Fragment 의 클래스 이름(simple name)을 반환한다. null 이면 빈 문자열을 반환한다.
	 */
	private String getTagByClassName(Fragment fragment) {
		if (fragment != null) {
			return fragment.getClass().getSimpleName();
		}

		return "";
	}

	public void AddModalFragment(int viewid, Fragment fragment) {
		String tag = getTagByClassName(fragment);
		addFragment(viewid, tag, fragment);
	}

	/**
	 * Adds the fragment on top of the current one without removing it, and records the step on the
	 * back stack so a back press pops it.
	 */
	public void addFragment(int viewid, String tag, Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.addToBackStack(null);
		transaction.add(viewid, fragment, tag);
		transaction.commit();
	}

	/**
	 * Listeners form a stack: only the last one added receives key callbacks.
	 */
	public void addKeyPressedListener(KeyPressedListener listener) {
		onKeyPressedListeners.add(listener);
	}

	public void attachFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.attach(fragment);
		transaction.commit();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		KeyPressedListener listener = getLastKeyPressedListener();
		if (listener != null) { // handler exist...
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					listener.onMenu();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					if (!isMusicActive()) {
						listener.onNextPage();
						return true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					if (!isMusicActive()) {
						listener.onPreviousPage();
						return true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
						|| keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
					listener.onNextPage();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_DPAD_UP
						|| keyCode == KeyEvent.KEYCODE_PAGE_UP) {
					listener.onPreviousPage();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public Fragment findFragmentByTag(String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		return fragmentManager.findFragmentByTag(tag);
	}

	/**
	 * Picks a fragment by back-stack depth: with no entries it takes index 0, and with 3 entries
	 * it takes fragments.get(2). It relies on the fragment list order matching push order and on
	 * at least one fragment existing.
	 */
	public Fragment getLastFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getFragments() == null)
			return null;

		if (fragmentManager.getBackStackEntryCount() == 0) {
			return fragmentManager.getFragments().get(0);
		}

		return fragmentManager.getFragments().get(
				fragmentManager.getBackStackEntryCount() - 1);
	}

	/**
	 * One step below getLastFragment: 3 entries give index 1, and 0 or 1 entries give index 0.
	 */
	public Fragment getPrevFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragmentManager.getBackStackEntryCount() <= 1) {
			return fragmentManager.getFragments().get(0);
		}

		return fragmentManager.getFragments().get(
				fragmentManager.getBackStackEntryCount() - 2);
	}

	/**
	 * Returns null if the list is not yet created (before onCreate) or is empty.
	 */
	private KeyPressedListener getLastKeyPressedListener() {
		if (onKeyPressedListeners == null || onKeyPressedListeners.isEmpty()) {
			return null;
		}

		return onKeyPressedListeners.get(onKeyPressedListeners.size() - 1);
	}

	/**
	 * @return 현재 로드되어 있는 Fragment 들 중 보여지고(isVisible) 있는 Fragment 를 찾아 반환한다.
	 */
	public Fragment getVisibleFragment() {

		// When several fragments are visible, the first in FragmentManager list order wins.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment frag : fragments) {
				if (frag != null && frag.isVisible())
					return frag;
			}
		}
		return null;
	}

	public boolean isFinish() {
		// Any visibility other than VISIBLE (INVISIBLE or GONE) counts as no popup.
		return (getSupportFragmentManager().getBackStackEntryCount() <= 0)
				&& (_popupLayout.getVisibility() != View.VISIBLE);
	}

	public boolean isMusicActive() {
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return mgr.isMusicActive();
	}

	/**
	 * Subclasses return true to stop onCreate from locking portrait orientation.
	 */
	public boolean needForceRotation() {
		return false;
	}

	@Override
	public void onBackPressed() {

		// Fragment 가 한개 남았다면 백키 이벤트인 경우에 앱 종료
		if (isFinish()) {
			finish();
		} else {

			// The listener is notified, but its return value is ignored, so normal back handling
			// continues.
			KeyPressedListener listener = getLastKeyPressedListener();
			if (listener != null) {
				listener.onBack();
			}

			// A visible popup takes priority: it is closed unless forced, and the back stack is
			// never popped in the same press.
			if (_popupLayout.getVisibility() == View.VISIBLE) {
				if (_isForcePopup == false)
					popupClose();
				return;
			}

			// True only when entries remain after the pop. For example, 2 entries pop to 1 and the
			// layer is hidden; 1 entry pops to 0 and the layer is untouched.
			if (popBackStack()) {
				_popupLayout.setVisibility(View.GONE);
			}
		}
	}

	// 팝업이 열려 있을 경우에 화면 변경 시 팝업 닫기
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (_isForcePopup == false)
			popupClose();

		super.onConfigurationChanged(newConfig);

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These utilities receive this activity before any other setup runs.
		DpiUtil.getInstance().init(this);
		DeviceInfo2.setContext(this);

		if (DeviceId.initDeviceId(this)) {
			// Device info is reset only when initDeviceId reports true.
			CremaAccountManager.getInstance().resetDeviceInfoList(this);
		}

		// Portrait is locked unless the device is legacy or a subclass asks for rotation.
		if (!BookUtils.isLegacyDevice(this) && !needForceRotation()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		 mOption = getWindow().getDecorView().getSystemUiVisibility();

		// The listener list exists only from here on; addKeyPressedListener called earlier would
		// throw NullPointerException.
		onKeyPressedListeners = new ArrayList<KeyPressedListener>();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		int action = event.getAction();

		// Consumes the DOWN half of the keys that dispatchKeyEvent turns into pages, so the system
		// does not act on them. Volume DOWN reaches super only while music plays.
		if (action == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (isMusicActive()) {
					return super.onKeyDown(keyCode, event);
				}
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (isMusicActive()) {
					return super.onKeyDown(keyCode, event);
				}
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
					|| keyCode == KeyEvent.KEYCODE_PAGE_DOWN
					|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					|| keyCode == KeyEvent.KEYCODE_DPAD_UP
					|| keyCode == KeyEvent.KEYCODE_PAGE_UP) {

				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Empty hook for subclasses; popupClose calls it after the fragment's own onPopupClose.
	 */
	public void onPopupClose() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean popBackStack() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			// The immediate variant runs synchronously, so the count read below already reflects
			// the pop.
			fragmentManager.popBackStackImmediate();
		}
		
		return fragmentManager.getBackStackEntryCount() > 0;
	}
	
	/**
	 * 팝업 창을 닫기 위함. 
	 */
	public void popupClose() {

		if (_popupLayout != null) {
			// 첫 번째 자식(닫기 버튼)을 제외한 팝업 뷰를 모두 제거
			for (int i = _popupLayout.getChildCount() - 1; i >= 1; i--) {
				_popupLayout.removeViewAt(i);
			}
		}
		// Requires the last fragment to be a NavigationFragment.
		NavigationFragment lastFragment = (NavigationFragment) getLastFragment();
		// Without a last fragment, popup children are still removed, but the hooks, the static
		// flag and the layer's visibility are left as they were.
		if (lastFragment != null) {
			lastFragment.onPopupClose();
			onPopupClose();
			BaseActivity._isPopupShow = false;
			 Logger.debug("devlog","===== popupclosed in baseActivity");
			if (_popupLayout != null) {
				_popupLayout.setVisibility(View.INVISIBLE);
			}

		}
	}

	public void pushFragment(int viewid, int enterAnim, int exitAnim,
			int popEnterAnim, int popExitAnim, String tag, Fragment fragment) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Replaces whatever sits in the viewid container; the back-stack entry lets back restore
		// the previous fragment.
		transaction.addToBackStack(null);

		transaction.replace(viewid, fragment, tag);
		transaction.commit();

	}

	public void pushFragment(int viewid, Fragment fragment) {
		String tag = getTagByClassName(fragment);
		pushFragment(viewid, tag, fragment);
	}

	public void pushFragment(int viewid, String tag, Fragment fragment) {
		pushFragment(viewid, R.anim.slide_right_in, R.anim.slide_left_out,
				R.anim.slide_left_in, R.anim.slide_right_out, tag, fragment);
	}
	
	/**
	 * 팝업 처리 관련 
	 * @param fragment
	 */
	public void pushFragmentisTabletForActivity(Fragment fragment) {
		// Legacy devices show the fragment in the popup container; others use the main container.
		int id = R.id.fragment_container;
		
		if (BookUtils.isLegacyDevice(this)) {
			id = R.id.popup_fragment_container;
		}
		
		pushFragment(id, fragment);
	}

	public void pushModalFragment(int viewid, Fragment fragment) {
		getTagByClassName(fragment);
		// Every fragment added here carries the tag "modal", so findFragmentByTag("modal") finds
		// one of them.
		addFragment(viewid, "modal", fragment);
	}

	public void pushModalFragment(int viewid, String tag, Fragment fragment) {

		// A null tag falls back to the fragment's simple class name.
		if (tag == null) {
			tag = getTagByClassName(fragment);
		}
		pushFragment(viewid, R.anim.slide_up_in, 0, 0, R.anim.slide_down_out,
				tag, fragment);

	}

	public void removeFragment(int viewid, Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.remove(fragment);
		transaction.commit();
	}

	public void removeFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.remove(fragment);
		// Unlike commit, this does not throw when called after the activity state is saved, but
		// the removal may be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	public void removeKeyPressedListener(KeyPressedListener listener) {
		// Removes only an existing listener; if it was added more than once, one copy goes.
		if (onKeyPressedListeners.contains(listener)) {
			onKeyPressedListeners.remove(listener);
		}
	}

	public void replaceFragment(int viewid, Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// With a null name and INCLUSIVE, every back-stack entry is popped. The pop is queued
		// before the commit below, so this fragment becomes the root with no way back.
		fragmentManager.popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(viewid, fragment);
		transaction.commit();
	}

	public void replaceFragment(int viewid, Fragment fragment, String tag) {
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(viewid, fragment, tag);
		transaction.commit();
	}

	public void replaceFragment(int viewid, Fragment fragment, boolean isBack) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Only with isBack can a back press return to the replaced fragment.
		if (isBack) {
			transaction.addToBackStack(null);
		}
		String tag = getTagByClassName(fragment);

		transaction.replace(viewid, fragment, tag);
		transaction.commit();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// Only this overload builds the popup layer. It is added last to android.R.id.content, so
		// it draws above the inflated layout.
		_popupLayout = new FrameLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		_popupLayout.setLayoutParams(params);
		_popupLayout.setVisibility(View.INVISIBLE);
		_popupLayout.setBackgroundColor(0x00000000);

		// A transparent button filling the layer catches taps outside the popup view and closes
		// the popup.
		Button bt = new Button(this);
		ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		bt.setLayoutParams(buttonParams);
		bt.setOnClickListener(_popupCloseClickListener);
		bt.setBackgroundColor(0x00000000);

		_popupLayout.addView(bt);

		ViewGroup vg = (ViewGroup) getWindow().getDecorView().findViewById(
				android.R.id.content);
		vg.addView(_popupLayout);

	}

	public void showFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.show(fragment);
		transaction.commit();
	}

	/**
	 * 팝업 창을 보여줌
	 */
	public void showPopup(View v, boolean is_forcePopup) {
		_isForcePopup = is_forcePopup;
		BaseActivity._isPopupShow = true;

		// Views stack above the backdrop button on each call, and popupClose removes all of them.
		_popupLayout.addView(v);
		_popupLayout.setVisibility(View.VISIBLE);
	}

	public void systemUiFlagLayoutStable() {
		// Keeps the flags captured in onCreate and adds LAYOUT_STABLE.
		getWindow().getDecorView().setSystemUiVisibility(
				mOption | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	/**
	 * popupClose does not check _isForcePopup, so even a forced popup closes on a backdrop tap.
	 */
	View.OnClickListener _popupCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupClose();
		}

	};

	private ArrayList<KeyPressedListener> onKeyPressedListeners;

	/**
	 * This class ignores the boolean results; dispatchKeyEvent consumes the key whatever they
	 * return.
	 */
	public static interface KeyPressedListener {

		public boolean onBack();

		public boolean onMenu();

		public boolean onNextPage();

		public boolean onPreviousPage();
	}

}

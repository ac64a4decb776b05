/*
 * Base fragment that forwards navigation requests (pushing, replacing and removing fragments,
 * modal pushes, back-stack pops and popups) to its hosting activity, cast to BaseActivity, so it
 * must be hosted by a BaseActivity. Most forwarders cast without a null check and so need the
 * fragment to be attached. getLastFragment, getPrevFragment and popBackStack instead return null
 * or do nothing when detached. On start, the fragment's root view swallows every touch.
 */
package com.garvirio.crema.module.ui.base;

import app.book.util.BookUtils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

public abstract class NavigationFragment extends Fragment {
	public final static String MODAL_TAG = "modal";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public Fragment findFragmentByTag(String tag) {
		// Throws ClassCastException if the host is not a BaseActivity, and NullPointerException if
		// called while detached; the same holds for every forwarder here without a null guard.
		return ((BaseActivity) getActivity()).findFragmentByTag(tag);
	}

	public void pushFragment(int containerId, Fragment fragment) {
		((BaseActivity) getActivity()).pushFragment(containerId, fragment);
	}

	public void pushFragment(int containerId, String tag, Fragment fragment) {
		((BaseActivity) getActivity()).pushFragment(containerId, tag, fragment);
	}

	public void pushFragment(int containerId, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim, String tag, Fragment newFragment) {
		((BaseActivity) getActivity()).pushFragment(containerId, enterAnim, exitAnim, popEnterAnim, popExitAnim, tag, newFragment);
	}

	public void pushModalFragment(int containerId, Fragment fragment) {
		// Delegates to the tagged overload with a null tag.
		pushModalFragment(containerId,null, fragment);
	}

	public void pushModalFragment(int containerId, String tag, Fragment fragment) {
		((BaseActivity) getActivity()).pushModalFragment(containerId, tag, fragment);
	}

	public Fragment getLastFragment() {
		// getActivity returns null before attach and after detach, so this guard returns null at
		// those times instead of failing.
		if (getActivity() == null)
			return null;
		return ((BaseActivity) getActivity()).getLastFragment();
	}
	public Fragment getPrevFragment() {
		if (getActivity() == null)
			return null;
		return ((BaseActivity) getActivity()).getPrevFragment();
	}

	public void replaceFragment(int containerId, Fragment fragment) {
		((BaseActivity) getActivity()).replaceFragment(containerId, fragment);
	}
	public void replaceFragment(int containerId, Fragment fragment, boolean addToBackStack) {
		((BaseActivity) getActivity()).replaceFragment(containerId, fragment, addToBackStack);
	}

	public void removeFragment(int containerId, Fragment fragment) {
		((BaseActivity) getActivity()).removeFragment(containerId, fragment);
	}

	public void removeFragment(Fragment frag) {
		((BaseActivity) getActivity()).removeFragment(frag);
	}

	public void AddModalFragment(int containerId, Fragment frag) {
		((BaseActivity) getActivity()).AddModalFragment(containerId, frag);
	}

	public void popBackStack() {
		// Guarded like getLastFragment, so a pop requested while detached is silently dropped.
		if (getActivity() != null) {
			((BaseActivity) getActivity()).popBackStack();
		}
	}

	public void showPopup(View contentView, boolean isForce) {
		((BaseActivity) getActivity()).showPopup(contentView, isForce);
	}

	public void popupClose() {
		((BaseActivity) getActivity()).popupClose();
	}


	/**
	 * Empty hook for subclasses to override; nothing in this class calls it.
	 */
	public void onPopupClose() {
	}

	public boolean isTablet() {
		return BookUtils.isLegacyDevice(getActivity());
	}

	@Override
	public void onStart() {
		// getView returns null if onCreateView produced no view, so subclasses must create one or
		// the listener setup below throws.
		super.onStart();
		// consume all touches so they don't reach views underneath this fragment
		getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

}

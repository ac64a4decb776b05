/*
 * Base for fragments hosted by a BaseActivity: each navigation, modal and popup method casts
 * getActivity() to BaseActivity and passes the call straight on. The activity therefore owns the
 * fragment stack, and this class keeps no state of its own. Once started, the fragment's root view
 * consumes all touches. Only getPrevFragment, getLastFragment and popBackStack check for a
 * detached fragment. The other forwarders call through a null activity and throw
 * NullPointerException, and a host that is not a BaseActivity throws ClassCastException.
 */
package com.garvirio.crema.module.ui.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.garvirio.crema.module.util.Utils;

public abstract class BaseFragment extends Fragment {

    public static final String MODAL_TAG = "modal";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning true consumes every touch on the root view, so taps on empty areas of this
        // fragment never reach views layered beneath it, such as an earlier fragment in the same
        // container. getView() must be non-null here, so the fragment needs a view from
        // onCreateView.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void replaceFragment(int containerViewId, Fragment fragment) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.replaceFragment(containerViewId, fragment);
    }

    public void replaceFragment(int containerViewId, Fragment fragment, boolean addToBackstack) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.replaceFragment(containerViewId, fragment, addToBackstack);
    }

    public void AddModalFragment(int containerViewId, Fragment fragment) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.AddModalFragment(containerViewId, fragment);
    }

    public void pushFragment(int containerViewId, Fragment fragment) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.pushFragment(containerViewId, fragment);
    }

    public void pushFragment(int containerViewId, String tag, Fragment fragment) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.pushFragment(containerViewId, tag, fragment);
    }

    public void pushFragment(int containerViewId, int enter, int exit, int popEnter, int popExit, String tag, Fragment fragment) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.pushFragment(containerViewId, enter, exit, popEnter, popExit, tag, fragment);
    }

    /**
     * Delegates with a null tag, so the modal is pushed without a tag.
     */
    public void pushModalFragment(int containerViewId, Fragment fragment) {
        pushModalFragment(containerViewId, null, fragment);
    }

    public void pushModalFragment(int containerViewId, String tag, Fragment fragment) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.pushModalFragment(containerViewId, tag, fragment);
    }

    public void removeFragment(int containerViewId, Fragment fragment) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.removeFragment(containerViewId, fragment);
    }

    public void removeFragment(Fragment fragment) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.removeFragment(fragment);
    }

    /**
     * Returns null when detached instead of throwing, so callers must handle a null result.
     */
    public Fragment getPrevFragment() {
        if (getActivity() == null) return null;
        BaseActivity activity = (BaseActivity) getActivity();
        return activity.getPrevFragment();
    }

    public Fragment getLastFragment() {
        if (getActivity() == null)  return null;
        BaseActivity activity = (BaseActivity) getActivity();
        return activity.getLastFragment();
    }

    public Fragment findFragmentByTag(String tag) {
        BaseActivity activity = (BaseActivity) getActivity();
        return activity.findFragmentByTag(tag);
    }

    /**
     * Does nothing when the fragment is not attached.
     */
    public void popBackStack() {
        if (getActivity() != null) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.popBackStack();
        }
    }

    public boolean isTablet() {
        return Utils.isTablet(getActivity());
    }

    public void showPopup(View contentView, boolean changeOrientation) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showPopup(contentView, changeOrientation);
    }

    public void popupClose() {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.popupClose();
    }

    /**
     * Empty by default; subclasses override it to react when a popup closes.
     */
    public void onPopupClose() {
    }
}

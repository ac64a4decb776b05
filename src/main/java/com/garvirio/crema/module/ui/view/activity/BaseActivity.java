/*
 * Base activity for the app's screens. It routes hardware keys to the most recently registered key
 * listener, keeps a full-screen overlay that hosts popups, and wraps FragmentManager transactions
 * that replace, push, add and pop fragments. A back press first goes to the top key listener, then
 * closes an open popup or pops the back stack, and finishes the activity only when neither is
 * left. On phones it locks portrait unless a subclass overrides needForceRotation.
 * setContentView(int) must run before back handling or showPopup, because it creates the popup
 * layout.
 */
package com.garvirio.crema.module.ui.view.activity;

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
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.TraceInfoUtil;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

    /**
     * Static, so it reflects the last show or close across every instance of this activity rather
     * than just this one.
     */
    public static boolean _isPopupShow = false;

    /**
     * System UI flags read in onCreate; systemUiFlagLayoutStable adds its flag to this saved set
     * rather than to the current flags.
     */
    int mOption;

    /* back popup */
    FrameLayout _popupLayout = null;
    /**
     * Set by showPopup. While true, back presses and configuration changes leave the popup open,
     * and only the close button or a direct popupClose call dismisses it.
     */
    boolean _isForcePopup = false;

    /**
     * Used as a stack: only the last added listener receives keys. The list is created at the
     * start of onCreate, before the fragments that super.onCreate restores attach and add
     * themselves; adding a listener earlier throws.
     */
    private ArrayList<onKeyPressedListener> onKeyPressedListeners;

    /**
     * Callbacks for the top listener. dispatchKeyEvent and onBackPressed both ignore the returned
     * values; dispatchKeyEvent decides by itself whether a key is consumed.
     */
    public interface onKeyPressedListener {
        public boolean onBack();
        public boolean onMenu();
        public boolean onNextPage();
        public boolean onPreviousPage();
    }

    public void addKeyPressedListener(onKeyPressedListener listener) {

        this.onKeyPressedListeners.add(listener);
    }

    /**
     * ArrayList.remove drops only the first occurrence, so a listener added twice must be removed
     * twice.
     */
    public void removeKeyPressedListener(onKeyPressedListener listener) {

        if (this.onKeyPressedListeners.contains(listener))
            this.onKeyPressedListeners.remove(listener);
    }

    /**
     * Null when no listener is registered, which lets key dispatch fall back to the default
     * handling.
     */
    private onKeyPressedListener getLastKeyPressedListener() {

        onKeyPressedListener listener = null;

        if (this.onKeyPressedListeners != null && !this.onKeyPressedListeners.isEmpty())
            listener = this.onKeyPressedListeners.get(this.onKeyPressedListeners.size() - 1);

        return listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.onKeyPressedListeners = new ArrayList<BaseActivity.onKeyPressedListener>();
        super.onCreate(savedInstanceState);
        DPIUtil.getInstance().init(this);
        TraceInfoUtil.setContext(this);
        DeviceUUID.generateUUID(this);

        /*
         * 강제회전이 아닌경우와 태블릿이 아닌경우 화면을 강제로 고정시킨다. 기본은 강제로 고정시킨다.(Portrait).
         */
        if(! Utils.isTablet(this) && ! needForceRotation())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mOption = getWindow().getDecorView().getSystemUiVisibility();

    }

    /**
     * Each call adds a new invisible overlay on top of android.R.id.content. It holds a
     * full-screen transparent button that closes the popup when tapped, and showPopup adds popup
     * views above that button. Only this overload is overridden, so the other setContentView forms
     * do not create the overlay.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        /**
         * 팝업창을 위한 레이아웃
         */
        _popupLayout = new FrameLayout(this);
        _popupLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _popupLayout.setVisibility(View.INVISIBLE);
        _popupLayout.setBackgroundColor(0x00000000);

        Button bt_PopupClose = new Button(this);
        bt_PopupClose.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bt_PopupClose.setOnClickListener(_popupCloseClickListener);
        bt_PopupClose.setBackgroundColor(0x00000000);

        _popupLayout.addView(bt_PopupClose);

        ViewGroup vg = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        vg.addView(_popupLayout);
    }

    /**
     * Consumes the key-down for menu, the page and arrow keys, and the volume keys when no music
     * plays, so their default handling, such as a volume change, does not happen. The page turns
     * themselves run on key-up in dispatchKeyEvent. While music is active, the volume keys change
     * the volume as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (this.isMusicActive()) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (this.isMusicActive()) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Acts only on key-up and only when a key listener exists: menu, the volume keys while no
     * music plays, and the page or arrow keys go to the top listener and are consumed. Key-down
     * events always go through super and so reach onKeyDown. Example: DPAD_RIGHT up calls
     * onNextPage; VOLUME_UP up with music playing falls through to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        onKeyPressedListener listener = getLastKeyPressedListener();

        if (listener != null && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                listener.onMenu();
                return true;

            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (!this.isMusicActive()) {
                    listener.onNextPage();
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (!this.isMusicActive()) {
                    listener.onPreviousPage();
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                listener.onNextPage();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                listener.onPreviousPage();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Checked on every volume key event, so the volume keys switch between turning pages and
     * changing the volume as playback starts and stops.
     */
    public boolean isMusicActive() {
        return ((AudioManager) getSystemService("audio")).isMusicActive();
    }

    /**
     * mOption is never updated here, so repeated calls set the same flags.
     */
    public void systemUiFlagLayoutStable() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(mOption | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**************************************************************************************
     * 팝업창.
     *
     */

    @Override
    public void onBackPressed() {
        // When nothing is stacked and no popup shows, the activity finishes without asking the key
        // listener. Otherwise the top listener's onBack runs first, whatever it returns. Then a
        // non-forced popup is closed, or, when no popup shows, one back stack entry is popped, and
        // the overlay is set to GONE only if entries remain after that pop.
        if (isFinish())
            finish();
        else {
            onKeyPressedListener listener = getLastKeyPressedListener();
            if (listener != null)
                listener.onBack();

            if(_popupLayout.getVisibility() == View.VISIBLE) {
                if (_isForcePopup == false)
                    popupClose();
            }
            else if (popBackStack())
                _popupLayout.setVisibility(View.GONE);
        }
    }

    public boolean isFinish() {
    	return getSupportFragmentManager().getBackStackEntryCount() <= 0
                && _popupLayout.getVisibility() != View.VISIBLE;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A non-forced popup is closed before the framework handles the configuration change.
        if (_isForcePopup == false) {
            this.popupClose();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Using the simple class name as the tag means two instances of one class share a tag.
     */
    private String getTagByClassName(Fragment f) {
        if (f != null)
            return f.getClass().getSimpleName();
        else
            return "";
    }

    /**
     * FragmentTransaction start ************************************************
     */
    public void replaceFragment(int containerID, Fragment root) {
        // The whole back stack is popped first so the root becomes the only content in the
        // container; both the pop and the replace are queued, in that order.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(containerID, root).commit();
    }

    public void replaceFragment(int containerID, Fragment root, String tag) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(containerID, root, tag).commit();
    }

    public void replaceFragment(int containerID, Fragment root, boolean isBackStack) {
        // Unlike the other replace overloads, this keeps the back stack, optionally adds one
        // entry, and tags the fragment by class name.
        FragmentTransaction trn = getSupportFragmentManager().beginTransaction();
        if (isBackStack)
            trn.addToBackStack(null);
        trn.replace(containerID, root, getTagByClassName(root));
        trn.commit();
    }

    public void showFragment(Fragment root) {
        getSupportFragmentManager().beginTransaction().show(root).commit();
    }

    public void attachFragment(Fragment root) {
        getSupportFragmentManager().beginTransaction().attach(root).commit();
    }

    public void pushFragmentisTabletForActivity(Fragment root)
    {
        // Tablets push into the popup container and phones into the main fragment container, so
        // each layout must provide the id it uses.
        if(Utils.isTablet(this)) {
            pushFragment(R.id.popup_fragment_container, root);
        } else {
            pushFragment(R.id.fragment_container, root);
        }
    }

    public void pushFragment(int containerID, Fragment root) {
        pushFragment(containerID, getTagByClassName(root), root);
    }

    public void pushFragment(int containerID, String tag, Fragment root) {
        pushFragment(containerID, R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in,
                     R.anim.slide_right_out, tag, root);
    }

    public void pushFragment(int containerID, int enter, int exit, int popenter, int popexit, String tag, Fragment root) {
        // Each push records a back stack entry, so back or popBackStack brings the replaced
        // fragment back.
        FragmentTransaction trn = getSupportFragmentManager().beginTransaction();
        trn.addToBackStack(null);
        trn.replace(containerID, root, tag);
        trn.commit();
    }

    public void pushModalFragment(int containerID, String tag, Fragment root) {
        // A null tag falls back to the class name.
        pushFragment(containerID, R.anim.slide_up_in, 0, 0, R.anim.slide_down_out, tag != null ? tag
                : getTagByClassName(root), root);
    }

    public void pushModalFragment(int containerID, Fragment root) {
        getTagByClassName(root);
        // This overload adds rather than replaces, under the fixed tag "modal", and leaves the
        // fragment below in place.
        String backTag = "modal";
        addFragment(containerID, backTag, root);
    }

    public void AddModalFragment(int containerID, Fragment root) {
        addFragment(containerID, getTagByClassName(root), root);
    }

    public void addFragment(int containerID, String tag, Fragment root) {
        // add keeps the container's existing fragments and puts the new one on top. The back stack
        // entry lets a back press remove it again.
        FragmentTransaction trn = getSupportFragmentManager().beginTransaction();
        trn.addToBackStack(null);
        trn.add(containerID, root, tag);
        trn.commit();
    }

    public void removeFragment(int containerID, Fragment root) {
        // No back stack entry is recorded for a removal.
        FragmentTransaction trn = getSupportFragmentManager().beginTransaction();
        trn.remove(root);
        trn.commit();
    }

    /**
     * commitAllowingStateLoss lets this run after the activity state is saved, at the cost that
     * the removal can be lost on restore.
     */
    public void removeFragment(Fragment root) {
        FragmentTransaction trn = getSupportFragmentManager().beginTransaction();
        trn.remove(root);
        trn.commitAllowingStateLoss();
    }

    /**
     * Pops one entry synchronously and reports whether any remain afterwards, not whether a pop
     * happened. Example: with 1 entry it pops and returns false; with 0 entries it returns false
     * without popping.
     */
    public boolean popBackStack() {
        FragmentManager fm = getSupportFragmentManager();

        if (fm.getBackStackEntryCount() > 0)
            fm.popBackStackImmediate();

        return fm.getBackStackEntryCount() > 0;
    }

    /**
     * Picks from the manager's fragment list by back stack depth: with no entries it takes the
     * first fragment, with 3 entries the one at index 2. Returns null when the manager holds no
     * fragments.
     */
    public Fragment getLastFragment() {
        FragmentManager fm = getSupportFragmentManager();
        int SIZE = fm.getBackStackEntryCount();

        Fragment fragment = null;
        if (fm.getFragments() == null || fm.getFragments().isEmpty())
            return null;

        if (SIZE == 0)
            fragment = fm.getFragments().get(0);
        else
            fragment = fm.getFragments().get(SIZE - 1);

        return fragment;
    }

    /**
     * Same indexing one step back: with 0 or 1 entries it takes the first fragment, with 3 entries
     * the one at index 1. Expects the manager to hold at least one fragment.
     */
    public Fragment getPrevFragment() {
        FragmentManager fm = getSupportFragmentManager();
        int SIZE = fm.getBackStackEntryCount();

        Fragment fragment = null;
        if (SIZE <= 1)
            fragment = fm.getFragments().get(0);
        else
            fragment = fm.getFragments().get(SIZE - 2);

        return fragment;
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns the first visible fragment in the manager's list order, or null when none is
     * visible.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

	/**
     * FragmentTransaction end ************************************************
     */

	public void popupClose() {
    	// Runs the callbacks and clears the static flag even when no popup was shown, as happens
    	// on every non-forced configuration change.
    	if(_popupLayout != null) {
            // 첫번째 자식(닫기 버튼)만 남기고 팝업 뷰를 모두 제거한다.
            for (int i = _popupLayout.getChildCount() - 1; i >= 1; i--) {
                _popupLayout.removeViewAt(i);
            }
        }

        // The cast requires the last fragment to be a BaseFragment. Its callback runs only when
        // such a fragment exists.
        BaseFragment lastFragment = (BaseFragment) this.getLastFragment();
        if(lastFragment != null)
        {
            lastFragment.onPopupClose();
        }
        // The activity's own hook runs after the fragment's; subclasses override the empty
        // onPopupClose to react.
        this.onPopupClose();
        _isPopupShow = false;
        Log.d("redpig","===== popupclosed in baseActivity");
        if(_popupLayout != null)
            _popupLayout.setVisibility(View.INVISIBLE);
    }

    public void onPopupClose() { }

    /**
     * Each call adds another view above the close button, and all of them stay until popupClose.
     * The view must not already have a parent, since addView rejects such a child.
     */
    public void showPopup(View view, boolean isForce) {
        _isForcePopup = isForce;
        _isPopupShow = true;
        _popupLayout.addView(view);
        _popupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Subclasses return true to keep phones from being locked to portrait.
     */
    public boolean needForceRotation() { return false; }

    /**
     * Taps that reach the full-screen button close the popup, whether it is forced or not.
     */
    View.OnClickListener _popupCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupClose();
        }
    };
}

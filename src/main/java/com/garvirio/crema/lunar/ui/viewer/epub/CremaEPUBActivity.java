/*
 * Hosts the EPUB reader as one main fragment, placed in the layout's fragment container under a
 * fixed tag and marked to be retained across configuration changes. On each resume a shared
 * utility checks the EPUB rotation, and on phones a configuration change first pops every
 * back-stack entry so popup fragments are not carried over. Back presses, when isFinish() is true,
 * and all key presses are offered to the main fragment before the default handling.
 */
package com.garvirio.crema.lunar.ui.viewer.epub;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;

import com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBMainFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.cremaUtils;
import com.quavolio.ebook.einkstore.R;

public class CremaEPUBActivity extends CremaActivity
{
    public static String _popupFragment;
    CremaEPUBMainFragment fragment;
    int fragmentContainer = R.id.fragment_container;

    /**
     * onBackPressed looks the main fragment up by this tag, so it must match the tag used in
     * replaceFragment.
     */
    private static final String TAG_MAIN_FRAGMENT = "CremaEPUBMainFragment";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epub_viewer_activity);

        fragment = new CremaEPUBMainFragment();
        fragment.setRetainInstance(true);
        replaceFragment(fragmentContainer, fragment, TAG_MAIN_FRAGMENT);
    }

    @Override
    protected void onResume() {
        super.onResume();

        cremaUtils.CheckEpubRotate(this);
    }

    @Override
    public boolean needForceRotation() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("CremaEPUBActivity", "onConfigurationChanged");

        // Tablets keep their popups across the change; only other devices clear the back stack.
        if(!Utils.isTablet(this))
            popAllPopupFragment();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Each call pops one entry synchronously and recurses until the count reaches zero, e.g. three
     * entries take four calls; popBackStackImmediate is needed so the next count already reflects
     * the pop.
     */
    public void popAllPopupFragment() {
        FragmentManager manager = this.getSupportFragmentManager();
        if(manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
            popAllPopupFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("jdoe", "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // When isFinish() is true the main fragment handles the back press with a null argument
        // instead of the default behaviour.
        if(isFinish()){
            ((CremaEPUBMainFragment)getSupportFragmentManager().findFragmentByTag(TAG_MAIN_FRAGMENT))
                    .onBackPressed(null);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPopupClose() {
        super.onPopupClose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the main fragment consumes stops here and never reaches the default handling.
        if(fragment.onKeyDown(keyCode, event))
            return true;

        return super.onKeyDown(keyCode, event);
    }
}

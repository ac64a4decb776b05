/*
 * Shows the side menu as a slide-out panel, which opens on create and closes on the back key.
 */
package com.garvirio.crema.lunar.ui.sidemenu;

import android.os.Bundle;
import android.view.KeyEvent;

import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.einkstore.R;

public class SideMenuActivity extends CremaActivity{

	private SlideoutHelper _slideoutHelper;
	
	public SlideoutHelper getSlideoutHelper(){
		return _slideoutHelper;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_slideoutHelper = new SlideoutHelper(this, true);
		_slideoutHelper.activate();
		Bundle bundle = new Bundle();
		SideMenuFragment mFrag = new SideMenuFragment();
		mFrag.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.slideout_placeholder, mFrag, "menu").commit();
		// The panel opens after the add is committed, but commit only schedules the transaction,
		// so the fragment may be attached after this call.
		_slideoutHelper.open();		
	}
	
	// override the back button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returning true consumes the back key, so closing the panel replaces the default back
	    // handling; other keys fall through to the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	            _slideoutHelper.close();
	            return true;
	    }
	    return super.onKeyDown(keyCode, event);
    }
}

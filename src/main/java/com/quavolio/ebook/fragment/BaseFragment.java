/*
 * Gives store fragments one base that sends navigation and loading-dialog requests to the hosting
 * activity, which must be a BaseFragmentActivity because every helper casts to it. mBaseContext is
 * set from getActivity() in onCreateView and again in onResume, so subclasses can use it from view
 * creation onward. All fragment transactions (push, replace, add, remove, pop, find by tag) go to
 * the activity, so the fragment must be attached when they are called. onStart makes the root view
 * swallow every touch so taps never reach views stacked beneath this fragment.
 */
package com.quavolio.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quavolio.ebook.api.ApiNetworkInterface;
import com.quavolio.ebook.control.DialogLoading;
import com.quavolio.ebook.einkstore.ActProduct;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.utils.CommonLogic;

import java.util.List;

public abstract class BaseFragment extends Fragment implements ApiNetworkInterface{
	/**
	 * Host activity, null until the first onCreateView; set again on each resume so it points to
	 * the current activity.
	 */
	public Context mBaseContext;
	@Override
	public void onResume() {
		mBaseContext = getActivity();
		super.onResume();
	}
	public DialogLoading dlgLoading = null;
	/**
	 * A null context is ignored; any other context must be a BaseFragmentActivity or the cast
	 * throws ClassCastException.
	 */
	public void showLoadingDialog(int zMessageResourceId,Context context) {
		if (context != null) {
			((BaseFragmentActivity) context).showLoadingDialog();
		}
	}

	public void showLoadingDialog(Context context) {
		if (context != null) {
			((BaseFragmentActivity) context).showLoadingDialog();
		}
	}
	
	public void dismissLoadingDialog(Context context) {
		if (context != null) {
			((BaseFragmentActivity) context).dismissLoadingDialog();
		}
	}	
	/**
	 * Shared helper that stays null here; subclasses such as CartFragment create it during view
	 * setup.
	 */
	CommonLogic cLogic;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns null, so subclasses must inflate and return their own view and call super only
		// to set mBaseContext.
		mBaseContext = getActivity();
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// consume all touch events on this fragment's view
		getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true marks every event as consumed.
				return true;
			}
		});
	}
	
	/**
	 * Empty hook that subclasses may override.
	 */
	public void onWindowFocusChanged(boolean hasFocus){
		
	}
	
	public void replaceFragment(int replaceViewID,Fragment fragment,String CurrentActivityName){
		// Only the names "ActMain" and "ActProduct" lead to a replace, and both do the same thing;
		// any other name does nothing.
		if("ActMain".equals(CurrentActivityName)){
			BaseFragmentActivity baseAct = (BaseFragmentActivity) getActivity();
			baseAct.replaceFragment(replaceViewID, fragment);
		}else if("ActProduct".equals(CurrentActivityName)){
			BaseFragmentActivity baseAct = (BaseFragmentActivity) getActivity();
			baseAct.replaceFragment(replaceViewID, fragment);
		}
	}
	public void removeFragment(String CurrentActivityName){
    	   // Tests the static BaseFragmentActivity.CurrentActivityName rather than the argument;
    	   // both branches make the same call and pass the argument on.
    	   if(BaseFragmentActivity.CurrentActivityName.equals("ActProduct")){
	       		BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
	       		baseFragmentActivity.removeFragment(CurrentActivityName);
	       	}else{
	       		BaseFragmentActivity baseBaseActivity = (BaseFragmentActivity) getActivity();
	       		baseBaseActivity.removeFragment(CurrentActivityName);
	       	}
	}
	public void pushFragmentNoAni(int replaceViewID,Fragment mbFragment){
		BaseFragmentActivity baseFragmentActivity = null;
		baseFragmentActivity = (BaseFragmentActivity) getActivity();
		baseFragmentActivity.pushFragmentNoAni(replaceViewID, mbFragment);
	}
	public void pushFragment(int replaceViewID,Fragment mbFragment){
		BaseFragmentActivity baseFragmentActivity = null;
		baseFragmentActivity = (BaseFragmentActivity) getActivity();
		baseFragmentActivity.pushFragment(replaceViewID, mbFragment);
	}
	public void pushFragment(int replaceViewID,String FragmentTitle,Fragment mbFragment){
			BaseFragmentActivity baseFragmentActivity = null;
			baseFragmentActivity = (BaseFragmentActivity) getActivity();
			baseFragmentActivity.pushFragment(replaceViewID, FragmentTitle, mbFragment);
		
	}
	public void pushFragment(int replaceViewID, int enter, int exit, int popEnter, int popExit, String FragmentTitle,Fragment mbFragment) {
			BaseFragmentActivity baseFragmentActivity = null;
			baseFragmentActivity = (BaseFragmentActivity) getActivity();
			baseFragmentActivity.pushFragment(replaceViewID, enter, exit, popEnter, popExit,  FragmentTitle, mbFragment);
	}
	public Fragment findFragmentByTag(String FragmentTitleID){
		Fragment reFragment = null;
		BaseFragmentActivity baseFragmentActivity = null;
		baseFragmentActivity = (BaseFragmentActivity) getActivity();
		reFragment = baseFragmentActivity.findFragmentByTag(FragmentTitleID);
		return reFragment;
	}
	/**
	 * Returns quietly when detached, and pops only when the given context is a
	 * BaseFragmentActivity or an ActProduct; any other context does nothing.
	 */
	public void popBackStack(Context context){
		if(getActivity() == null){
			return;
		}
		if(context instanceof BaseFragmentActivity){
			BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
			baseFragmentActivity.popBackStack();
		}else if(context instanceof ActProduct){
			BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
			baseFragmentActivity.popBackStack();
		}
	}
	public void addFragment(int replaceViewID,Fragment mbFragment){
		if(getActivity() != null){
			BaseFragmentActivity baseFragmentActivity = null;
			baseFragmentActivity = (BaseFragmentActivity) getActivity();
			baseFragmentActivity.addFragment(replaceViewID, mbFragment);
		}
	}
	public void addFragment(int replaceViewID,Fragment mbFragment,String FragmentTitleID){
		if(getActivity() != null){
			BaseFragmentActivity baseFragmentActivity = null;
			baseFragmentActivity = (BaseFragmentActivity) getActivity();
			baseFragmentActivity.addFragment(replaceViewID, mbFragment);
		}
	}
	/**
	 * Returns the first non-null visible fragment in the activity's fragment manager list, or null
	 * when the list is null or nothing is visible.
	 */
	public Fragment getVisibleFragment(){
	    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	    List<Fragment> fragments = fragmentManager.getFragments();
	    if(fragments != null){
	        for(Fragment fragment : fragments){
	            if(fragment != null && fragment.isVisible())
	                return fragment;
	        }
	    }
	    return null;
	}
}

/*
 * Base for fragments that pass navigation and loading-dialog requests to the host activity by
 * casting it to BaseFragmentActivity, so every helper assumes that host type. The activity field
 * is set from getActivity() in onCreateView and again in onResume. onCreateView returns null, yet
 * onStart calls getView(), so a subclass must return a real view from its own onCreateView.
 */
package app.product.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.book.logic.StoreHelper;

import com.quavolio.ebook.api.ApiNetworkInterface;
import com.quavolio.ebook.einkstore.ActProduct;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;

@SuppressLint("NewApi")
public  abstract class AbstractNetworkFragment extends Fragment implements ApiNetworkInterface{



	StoreHelper holder;
	public Context activity;
	/**
	 * The tag is not used, so this behaves like addFragment and does nothing while the fragment is
	 * detached.
	 */
	public void addFragmentWithTag(int layout, Fragment fragment, String tag) {
		if(this.getActivity()!=null)
		((BaseFragmentActivity) this.getActivity()).addFragment(layout, fragment);
		}

	/**
	 * A null context is skipped, and any other context must be a BaseFragmentActivity or the cast
	 * throws.
	 */
	public void hideLoading(Context context){

		if (context !=null)
			((BaseFragmentActivity) context).dismissLoadingDialog();}

	public void addFragment(int layout, Fragment fragment) {
		if(this.getActivity()!=null)
			((BaseFragmentActivity) this.getActivity()).addFragment(layout, fragment);
	}

	/**
	 * Only the tags "ActMain" and "ActProduct" lead to a replace; any other tag, null included,
	 * does nothing.
	 */
	public void replaceFragmentForTag(int layout, Fragment fragment, String tag)
	{
		if("ActMain".equals(tag)||"ActProduct".equals(tag))
			((BaseFragmentActivity) this.getActivity()).replaceFragment(layout, fragment);

	}
	/**
	 * The back stack is popped only while the fragment is attached and the context is a
	 * BaseFragmentActivity or an ActProduct.
	 */
	public void popBackStackFor(Context context)
	{
		if (this.getActivity() != null && (context instanceof BaseFragmentActivity || context instanceof ActProduct))
		{
			((BaseFragmentActivity) this.getActivity()).popBackStack();

		}

	}
	public void showLoading(Context context){
		if (context !=null) {
			((BaseFragmentActivity) context).showLoadingDialog();
		}



	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		return null;
	}
	@Override
	public void onResume(){
		activity = getActivity();
		super.onResume();
	}



	@Override
	public void onStart() {
		super.onStart();
		// consume every touch so it does not reach the views underneath this fragment
		getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {

				return true;
			}
		});

	}
}

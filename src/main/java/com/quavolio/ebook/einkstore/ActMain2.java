/*
 * Hosts the store's home screen: onCreate loads the layout, reads the display metrics and places a
 * HomeFragment in the root container. moveActivityToActivity records a product number and opens
 * ActProduct for a result. onActivityResult then does one of three things: it relaunches
 * ActProduct for that same number, dismisses the popup, or, on RESULT_OK, hides the main container
 * while it trims the fragment back stack. A popup, if set, is dismissed in onPause and shown again
 * at the bottom in onResume. Option menu creation, preparation and selection are passed to a
 * CommonLogic helper.
 */
package com.quavolio.ebook.einkstore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garvirio.crema.module.ui.view.LoadingDialog;
import com.quavolio.ebook.data.DataEventType;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.fragment.HomeFragment;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.Constants;

public class ActMain2 extends BaseFragmentActivity{
    CommonLogic cLogic;
	PopupWindow popup;
    public LinearLayout llMain;
	DisplayMetrics metrics;

	public DataProductType.ProductInfo cProduct;
	DataProductType.ProductList cProductList;
	DataEventType.PopupEventInfo cPopupEvent;
	DataEventType.PopupEventList cPopupEventList;

	SharedPreferences cSetting;

	/**
	 * Last product number passed to moveActivityToActivity, kept so a returning product activity
	 * can be reopened for the same product.
	 */
	int productNo;
	
	int iRefreshCount;

	public boolean isEditCompleteNotify = false;

	public void moveActivityToActivity(int productNo) {
		Intent intent = new Intent(ActMain2.this, ActProduct.class);

		this.productNo = productNo;

		Bundle bundle = new Bundle();
		// The number travels as a string under "ProductNo", and ActProduct parses it back with
		// Integer.parseInt.
		bundle.putString("ProductNo", Integer.toString(productNo));

		intent.putExtras(bundle);
		// CLEAR_TOP with SINGLE_TOP reuses an ActProduct already running in the task instead of
		// stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivityForResult(intent, ActMain.RESULT_ACTIVITY_ACTPRODUCT);
	}

    public LoadingDialog dlgLoading;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.v("Bookshop", "ActMain onActivityResult " + "requestCode:" + requestCode + "  /resultCode:" + resultCode + "   /data:" + data);

		switch (requestCode) {
			case ActMain.RESULT_ACTIVITY_ACTPRODUCT_VALUE_ADD: // Product Activity
				// Only the "RestartAfterFinish" key sent by
				// ActProduct.finishForRestartProductDetail causes a relaunch, and a null result
				// intent is skipped.
				if(data != null && "RestartAfterFinish".equals(data.getStringExtra("key"))) {

					Intent intent = new Intent(ActMain2.this, ActProduct.class);

					Bundle bundle = new Bundle();
					bundle.putString("ProductNo", Integer.toString(productNo));

					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

					startActivityForResult(intent, ActMain.RESULT_ACTIVITY_ACTPRODUCT_VALUE_ADD);
				}
				break;
			case Constants.RQC_CLOSE_POPUP: // Popup Window
				popup.dismiss();
				popup = null;
				break;
			case ActMain.RESULT_ACTIVITY_ACTPRODUCT: // Product Activity finish
				if(resultCode == RESULT_OK) {

					// The container is hidden first so the fragment removal is not seen; after 50
					// ms on the main thread the stack is cut to its last fragment and the
					// container is shown again.
					mainContainer.setVisibility(View.GONE);

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							removeAllFragmentInStackExceptLastOne();

							mainContainer.setVisibility(View.VISIBLE);
						}
							}, 50);

				}
				else
					mainContainer.setVisibility(View.VISIBLE);
				break;
			default :
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.store_act_main);
		Log.e(">>>>", "onCreate ActMain");
		controlTitleBarBackButton(null);
		cSetting = getSharedPreferences("Yes24ebook", MODE_PRIVATE);

		cLogic = new CommonLogic(this);

		iRefreshCount = 0;

		metrics = new DisplayMetrics();
		// setting display metrics
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mainContainer = findViewById(R.id.fragment_container_main);

        HomeFragment cFragment = new HomeFragment();
        replaceFragment(R.id.fragment_container_root, cFragment);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		cLogic.CreateOptionMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		cLogic.SelectOptionMenu(item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		dlgLoading = null;

		if (popup != null && popup.isShowing())
			popup.dismiss();
	}
	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		cLogic.PrepareOptionMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		Log.e(">>>>", "onResume ActMain");
		CurrentActivityName = ActMain2.class.getSimpleName().toString();
		cLogic.CheckAppkeyValidity();

		// Shows again a popup that onPause dismissed but did not clear.
		if(popup != null && !popup.isShowing())
			popup.showAtLocation(llMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		super.onResume();
	}
}

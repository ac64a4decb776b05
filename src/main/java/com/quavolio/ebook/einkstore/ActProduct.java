/*
 * Shows one product's detail. onCreate copies the "ProductNo" string extra into a fresh
 * ProductInfo, then places the expert or the standard product fragment in the root container,
 * chosen by Utils.isExpert. That product can be read and replaced through getProductInfo and
 * setProductInfo. On each resume a background thread fetches the cart count, saves it as a
 * preference and updates the cart badge on the UI thread. The two finish methods end the activity
 * with a result that ActMain2 reads in its onActivityResult.
 */
package com.quavolio.ebook.einkstore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quavolio.ebook.api.ApiCart;
import com.quavolio.ebook.control.DialogLoading;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.fragment.BaseFragment;
import com.quavolio.ebook.fragment.ProductFragment;
import com.quavolio.ebook.fragment.ProductFragment_Expert;
import com.quavolio.ebook.utils.CommonLogic;
import com.garvirio.crema.module.util.Utils;

public class ActProduct extends BaseFragmentActivity {
    CommonLogic cLogic;
    LayoutInflater cInflater;
    DataProductType.ProductInfo cProduct;
    DialogLoading dlgLoading;
    SharedPreferences settings;
	
	public int productNo;
	
	/**
	 * Returns RESULT_OK with the key "RestartAfterFinish", which ActMain2 uses to open the same
	 * product again when its request code was RESULT_ACTIVITY_ACTPRODUCT_VALUE_ADD.
	 */
	public void finishForRestartProductDetail() {
		Intent intent = new Intent();
		intent.putExtra("key", "RestartAfterFinish");
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The given key becomes the result code itself, with an empty intent as data; for example,
	 * RESULT_OK after a RESULT_ACTIVITY_ACTPRODUCT request makes ActMain2 clear its fragment
	 * stack.
	 */
	public void finishNotifyToMainActivity(int key) {
		Log.v("qq", "qq qq finishNotifyToMainActivity");
		setResult(key, new Intent()); // main activity
		finish();
	}

	public DataProductType.ProductInfo getProductInfo() {
		return cProduct;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.store_act_product);

        mainContainer = findViewById(R.id.fragment_container_product_main);
        cLogic = new CommonLogic(this);

		cProduct = new DataProductType.ProductInfo();

        Intent intent = getIntent();
        // Without the extra, productNo keeps whatever value a new ProductInfo starts with.
        if(intent.getStringExtra("ProductNo") != null)
        	cProduct.productNo = Integer.parseInt(intent.getStringExtra("ProductNo"));

        // the config flag picks which product detail fragment is shown
		BaseFragment cFragment;
		if(Utils.isExpert ) {
			Bundle array = getIntent().getExtras();
			cFragment = new ProductFragment_Expert();
		}
		else {
			Bundle array = getIntent().getExtras();
			cFragment = new ProductFragment();
		}
		replaceFragment(R.id.fragment_container_product_root, cFragment);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		cLogic.PrepareOptionMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		CurrentActivityName = ActProduct.class.getSimpleName().toString();
		cLogic.CheckAppkeyValidity();

		systemUiFlagLayoutStable();

		new Thread(new Runnable() {
			@Override
			public void run() {

				// The cart call runs off the main thread, and the count is stored as a string
				// under "CartCnt".
				final int cartCount = ApiCart.GetCartCount(cLogic.GetPreference("CartNo"));
				Log.v("qq", "qq cnt:" + cartCount);
				cLogic.SetPreference("CartCnt", "" + cartCount);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView tv_cart_count = findViewById(R.id.tv_cart_count);
						// A count of zero or less hides the badge, while a positive count such as
						// 3 shows the text "3".
						tv_cart_count.setVisibility(cartCount > 0 ? View.VISIBLE : View.GONE);
						tv_cart_count.setText(cartCount + "");
					}
				});
			}
		}).start();

		super.onResume();
	}

	public void setProductInfo(DataProductType.ProductInfo cProduct) {
		this.cProduct = cProduct;
	}
}

/*
 * Home screen that hosts the home fragment and opens product detail screens with
 * startActivityForResult, reacting to their results. Utils.isExpert picks which fragment variant
 * is used. onCreate starts a thread that saves the get19BanAuthCheck result in preferences. Each
 * onResume starts a StoreIntroManager, checks the app key, shows the bottom popup again and
 * refreshes the cart badge from a background request. popup must be shown in onResume and
 * dismissed in onPause.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavolio.ebook.api.ApiCart;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.control.DialogLoading;
import com.quavolio.ebook.fragment.HomeFragment;
import com.quavolio.ebook.fragment.HomeFragment_Expert;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.Constants;
import com.quavolio.ebook.utils.StoreIntroManager;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.data.DataEventType;
import com.quavolio.ebook.data.DataProductType;

public class ActMain extends BaseFragmentActivity implements StoreIntroManager.IStoreIntroManagerLisetener {

	CommonLogic cLogic;
	SharedPreferences cSetting;

	/**
	 * The anchor view for the bottom popup shown in onResume.
	 */
	public LinearLayout llMain;
	public DialogLoading dlgLoading;

	PopupWindow popup; // 하단 팝업
	DisplayMetrics metrics;
	int iRefreshCount;

	DataEventType.PopupEventInfo cPopupEvent;
	DataEventType.PopupEventList cPopupEventList;

	public DataProductType.ProductInfo cProduct; // 상품정보
	DataProductType.ProductList cProductList;

	/**
	 * The last product number opened by moveActivityToActivity, used to reopen that product when
	 * it returns RestartAfterFinish.
	 */
	int productNo;
	public boolean isEditCompleteNotify = false;

	/**
	 * 상품 번호로 상품 상세 화면을 연다.
	 *
	 * @param goodsno
	 */
	public void moveActivityToActivity(int goodsno) {
		Intent intent = new Intent(this, ActProduct.class);

		productNo = goodsno;
		Bundle extras = new Bundle();
		// The product number is passed as a string under "ProductNo".
		extras.putString("ProductNo", Integer.toString(goodsno));
		intent.putExtras(extras);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Sent with request code RESULT_ACTIVITY_ACTPRODUCT, so its result is handled by the first
		// case of onActivityResult.
		startActivityForResult(intent, RESULT_ACTIVITY_ACTPRODUCT);

	}

	//요청코드
	static final int RESULT_ACTIVITY_ACTPRODUCT = 200; //개별 컨텐츠 정보
	/**
	 * The result for this request code dismisses the bottom popup.
	 */
	static final int RESULT_ACTIVITY_ACTPAYMENT_SUCCESS = 62;
	static final int RESULT_ACTIVITY_ACTPRODUCT_VALUE_ADD = 100; //다시열어야할상품정보


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("Yes24", "ActMain onActivityResult requestCode:" + requestCode +"  /resultCode:"+ resultCode + "   /data:"+ data);

		switch(requestCode){
			case RESULT_ACTIVITY_ACTPRODUCT:
				if(resultCode == RESULT_OK) {
					// On RESULT_OK the container is hidden; after 50 ms all fragments except the
					// last are removed from the back stack and the container is shown again. Any
					// other result shows it at once.
					mainContainer.setVisibility(View.GONE);
					//fragment 전환과정에서 잠깐 보여지는 화면제거하기 위해
					Handler hdr = new Handler();
					hdr.postDelayed(new Runnable() {
						@Override
						public void run() {
							removeAllFragmentInStackExceptLastOne();
							mainContainer.setVisibility(View.VISIBLE);
						}
					}, 50);
				}else{
					mainContainer.setVisibility(View.VISIBLE);
				}
			break;

			case RESULT_ACTIVITY_ACTPRODUCT_VALUE_ADD:
				if(data!=null){
					// Only a "key" extra equal to "RestartAfterFinish" reopens the product. It
					// uses the same request code, so this check runs again on the product's next
					// result.
					if(data.getStringExtra("key").equals("RestartAfterFinish")){
						Intent intent = new Intent(this, ActProduct.class);
						Bundle extras = new Bundle();
						extras.putString("ProductNo", Integer.toString(productNo));
						intent.putExtras(extras);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(intent, RESULT_ACTIVITY_ACTPRODUCT_VALUE_ADD);
					}
				}
				break;

			case RESULT_ACTIVITY_ACTPAYMENT_SUCCESS :
				// Dismissing the popup and setting it to null means onResume no longer shows it
				// again.
				popup.dismiss();
				popup = null;
				break;

			default:
				break;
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

		Utils.checkCrema();
		controlTitleBarBackButton(null); // 제일 초기 activity 로서 back 버튼 불필요
		// Mode 0 is MODE_PRIVATE.
		cSetting = getSharedPreferences("Yes24ebook", 0);
		cLogic = new CommonLogic(this);

		iRefreshCount = 0;

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		mainContainer = (FrameLayout) findViewById(R.id.fragment_container_main);

		replaceFragment(R.id.fragment_container_root,
				Utils.isExpert ? new HomeFragment_Expert() : new HomeFragment());

		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiUtil apiUtil = new ApiUtil();
				// Runs on a worker thread; the result is saved under preference key "N" as "Y" for
				// true and "N" for false.
				boolean bSuccess = apiUtil.get19BanAuthCheck(cLogic.GetPreference("MemNo"));

				cLogic.SetPreference("N", (bSuccess == true) ? "Y" : "N");
			}
		}).start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		cLogic.CreateOptionMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		cLogic.PrepareOptionMenu(menu);
		return super.onPrepareOptionsMenu(menu);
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

		//  하단 팝업은 onResume에서 show 후 onPause 에서 명시적으로 dismiss해주어야함
		if(popup != null && popup.isShowing()){
			popup.dismiss();
		}
	}

	@Override
	public void onResume() {
		 Log.e(">>>>", "onResume ActMain");
		 // Records this screen's name in the static field shared through BaseFragmentActivity.
		 BaseFragmentActivity.CurrentActivityName = ActMain.class.getSimpleName().toString();
		 new StoreIntroManager(this,this);

		 cLogic.CheckAppkeyValidity();

		 // Shows again the popup that onPause dismissed, at the bottom centre of llMain.
		 if(popup != null && !popup.isShowing()){
			 popup.showAtLocation(llMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		 }

		systemUiFlagLayoutStable();

		// 장바구니 카운트 설정
		 Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					// The cart count is fetched on a worker thread and stored under "CartCnt". The
					// badge is then updated on the UI thread: a count of 0 or less hides it, and 3
					// shows "3".
					int cnt = ApiCart.GetCartCount(cLogic.GetPreference("CartNo"));
					Log.v("qq", "qq cnt:" +cnt);
					cLogic.SetPreference("CartCnt", ""+cnt);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TextView tv = (TextView) findViewById(R.id.tv_cart_count);
							tv.setVisibility(cnt <=0?View.GONE:View.VISIBLE);
							tv.setText(""+cnt);
						}
					});
				}
		 } );
		 th.start();

		super.onResume();
	}

	@Override
	public void storeIntroManagerOnComplete(int state) {
		// The app key is checked again once StoreIntroManager reports MSG_LOGIN_SUCCESS.
		if (state == Constants.MSG_LOGIN_SUCCESS)
			cLogic.CheckAppkeyValidity();
	}
}

/*
 * Shows a one-click purchase screen for the product held by the hosting ActProduct, asks the
 * server for the user's money balances and then sends the order. onCreateView fills the product
 * rows and wires the back controls. It then starts the "ONECLICK_AMIINQUIRY" request under a
 * loading dialog; the balance reply arrives in apiNewtworkInterfaceCompeleteSendParameter, which
 * fills the payment rows through MyDigitalMoneyData. The order button disables itself and sends
 * "ONECLICK_ORDER"; success opens OneClickResultFragment, while an error re-enables the button or
 * retries the inquiry. Page keys from the activity are turned into scroll clicks while the
 * fragment is resumed.
 */
package com.quavolio.ebook.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.control.ScrollViewScrollControl;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.data.oneclick.MyDigitalMoneyData;
import com.quavolio.ebook.data.oneclick.OrderData;
import com.quavolio.ebook.einkstore.ActProduct;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;

import java.util.ArrayList;

public class OneClickFragment extends BaseFragment implements BaseFragmentActivity.onKeyPressedListener{
	String[] arData;
	/**
	 * Product read from the hosting ActProduct in init and written back to it once the balances
	 * have been applied.
	 */
	DataProductType.ProductInfo cProduct;
	OrderData cOrderData;
	MyDigitalMoneyData myDigitalMoneyData;
	/**
	 * A new bridge is made for each request, with this fragment as its listener, so every result
	 * comes back through the callbacks below.
	 */
	ApiReqResBridge mApiReqResBridge;
	
	ScrollViewScrollControl mScrollController;
	View rootView;
	
	/**
	 * The key listener is set on each resume and cleared in onPause, so the activity's page keys
	 * reach this fragment only while it is in the foreground.
	 */
	@Override
	public void onResume() {
		cLogic.CheckAppkeyValidity();

		((BaseFragmentActivity) mBaseContext).controlTitleBarBackButton(this);
		((BaseFragmentActivity) mBaseContext).setOnKeyPressedListener(this);
		super.onResume();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		((BaseFragmentActivity) mBaseContext).setOnKeyPressedListener(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.store_fragment_oneclick, null);
		mScrollController = new ScrollViewScrollControl(rootView);
		
		// init must run first, because the server callbacks read cProduct and myDigitalMoneyData,
		// which init assigns.
		init();
		setSubTitle();
		getDataFromServer();
		return rootView;
	}
	
	private void init(){
		myDigitalMoneyData = MyDigitalMoneyData.getInstance();
		cLogic = new CommonLogic(mBaseContext);
		cProduct = ((ActProduct) mBaseContext).getProductInfo();
		
		TextView tvProductName = (TextView) rootView.findViewById(R.id.tv_product_name);
		TextView tvProductPrice = (TextView) rootView.findViewById(R.id.tv_product_price);
		TextView tvCremaBenefitPrice = (TextView) rootView.findViewById(R.id.tv_crema_benefit_price);
		Button btnOneclickCancel = (Button) rootView.findViewById(R.id.iv_oneclick_cancel);
		Button btnOneclickOrder = (Button) rootView.findViewById(R.id.iv_oneclick_order);
		
		LinearLayout layout_topinfoGrid = (LinearLayout) rootView.findViewById(R.id.layout_topinfoGrid);
		LinearLayout layout_topinfoGrid_productNameLine = (LinearLayout) rootView.findViewById(R.id.layout_topinfoGrid_productNameLine);
		
		tvProductName.setText(cProduct.productName);
		//제품명이 27자를 넘으면 제품명 줄과 상단 정보 영역을 두 줄 높이로 잡는다.
		int productNameLineIncreaseHeight = 0;
		if (tvProductName.length() > 27) {
			productNameLineIncreaseHeight = 52;
			layout_topinfoGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cLogic.dpToPixel(56+productNameLineIncreaseHeight)));
		} else {
			productNameLineIncreaseHeight = 26;
			layout_topinfoGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cLogic.dpToPixel(56+productNameLineIncreaseHeight)));
		}
		
		layout_topinfoGrid_productNameLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cLogic.dpToPixel(productNameLineIncreaseHeight)));
		
		
		// The %,d pattern groups digits by the default locale, so a price of 12500 shows as
		// 12,500원; salePrice is cast to int for this pattern.
		tvProductPrice.setText(String.format("%,d원", (int)cProduct.salePrice));
		tvCremaBenefitPrice.setText(String.format("%,d원", cProduct.cremaMoneyPay));
		btnOneclickCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popBackStack(mBaseContext);
			}
		});
		btnOneclickOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button before sending keeps further taps from posting a second
				// order; only the error callback enables it again.
				v.setEnabled(false);
				showLoadingDialog(mBaseContext);
				DataForApi.DataOneClickOrderInfo data = new DataForApi.DataOneClickOrderInfo();
				data.cProductOneClickOrderInfo = cProduct;
				mApiReqResBridge = new ApiReqResBridge(mBaseContext);
				mApiReqResBridge.dataOneClickOrder = data;
				mApiReqResBridge.setListener(OneClickFragment.this);
				mApiReqResBridge.requestData("ONECLICK_ORDER");
			}
		});

		
	}
	
	private void setSubTitle() {
        final Button btnSubBack = (Button)rootView.findViewById(R.id.btnBackSubMenu);
        btnSubBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack(mBaseContext);
            }
        });
        LinearLayout layoutBackSubMenu = (LinearLayout)rootView.findViewById(R.id.layoutBackSubMenu);
        layoutBackSubMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A tap anywhere on the row is passed to the back button, so both share one
                // handler.
                btnSubBack.performClick();
            }
        });
        TextView tvSubTitle = (TextView)rootView.findViewById(R.id.tvSubTitle);
        tvSubTitle.setText(getResources().getString(R.string.title_product_oneclick));
    }
	
	/**
	 * Clears the cached balances before asking the server again; the error callback also calls
	 * this method to retry.
	 */
	private void getDataFromServer(){
		//서버에서 정보를 가져온다.
		showLoadingDialog(mBaseContext);
		myDigitalMoneyData.initDigitalMoney();
		mApiReqResBridge = new ApiReqResBridge(mBaseContext);
		mApiReqResBridge.requestData("ONECLICK_AMIINQUIRY");
		mApiReqResBridge.setListener(this);
	}
	
	/**
	 * Network results may arrive off the main thread, so the UI work is posted with runOnUiThread.
	 */
	@Override
	public void apiNewtworkInterfaceCompelete(final String order, String result) {
		
		((Activity) mBaseContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dismissLoadingDialog(mBaseContext);
				if (order.equals("ONECLICK_ORDER")) {
					Toast.makeText(mBaseContext, R.string.msg_oneclick_order_success, Toast.LENGTH_SHORT).show();
					
					OneClickResultFragment resultFragment = new OneClickResultFragment();
					BaseFragmentActivity cBaseActivity = (BaseFragmentActivity)mBaseContext;
					// The result screen is added to the activity's current fragment container, on
					// top of this one.
					addFragment(BaseFragmentActivity.getCurrentFragmentContainerID(), resultFragment); 
					
				} else if (order.equals("ONECLICK_AMIINQUIRY")) {
					
				}
			}
		});
	}
	
	/**
	 * For the inquiry, dataArray holds the digital money balance at index 0 and the other balance
	 * at index 1 as decimal strings; Integer.parseInt throws NumberFormatException if either is
	 * not a whole number.
	 */
	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(final String order, String result, final ArrayList<String> dataArray) {
		if (order.equals("ONECLICK_AMIINQUIRY")) {
			
			((Activity) mBaseContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissLoadingDialog(mBaseContext);
					
					TextView tv_own_digital_money = (TextView)rootView.findViewById(R.id.tv_own_digital_money);
					TextView tv_own_crema_money = (TextView)rootView.findViewById(R.id.tv_own_crema_money);
					
					// The balances and the product's price and benefit must be set before the
					// getters below are called, since the getters work out the payment split from
					// these fields.
					myDigitalMoneyData.initDigitalMoney();
					myDigitalMoneyData.myOwnDigitalMoney = Integer.parseInt(dataArray.get(0));
					myDigitalMoneyData.myOwnCremaMoney = Integer.parseInt(dataArray.get(1));
					
					myDigitalMoneyData.productCremaMoneyBenefit = cProduct.cremaMoneyPay;
					myDigitalMoneyData.productOriginPrice = (int) cProduct.salePrice;
					
					TextView payInfoCremaMoney = (TextView)rootView.findViewById(R.id.tv_payinfo_crema);
					TextView payInfoDigitalMoney = (TextView)rootView.findViewById(R.id.tv_payinfo_digital);
					TextView finalResultPayment = (TextView)rootView.findViewById(R.id.tv_final_result_payment);
					payInfoCremaMoney.setText(String.format("%,d원", myDigitalMoneyData.getResultCremaMoneyPay()));
					payInfoDigitalMoney.setText(String.format("%,d원", myDigitalMoneyData.getResultDigitalMoneyPay()));
					// The final amount is the sum of the two parts, e.g. 3,000 from one and 9,500
					// from the other gives 12,500원.
					finalResultPayment.setText(String.format("%,d원", myDigitalMoneyData.getResultDigitalMoneyPay()+myDigitalMoneyData.getResultCremaMoneyPay()));
					tv_own_digital_money.setText(String.format("%,d원", myDigitalMoneyData.myOwnDigitalMoney) + " " + "보유");
					tv_own_crema_money.setText(String.format("%,d원", myDigitalMoneyData.myOwnCremaMoney) + " " + "보유");
					
					
					((ActProduct) mBaseContext).setProductInfo(cProduct);

					dismissLoadingDialog(mBaseContext);
					
				}
			});
			
		} else if (order.equals("ONECLICK_ORDER")) {
			
		}
	}
	
	@Override
	public void apiNewtworkInterfaceError(final String order, final String result) {
		((Activity) mBaseContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dismissLoadingDialog(mBaseContext);
				if (order.equals("ONECLICK_AMIINQUIRY")) {
					// CheckRetryCount decides whether another attempt is allowed; when it is, the
					// inquiry restarts with a new bridge and loading dialog, otherwise an error
					// message is shown and nothing more is requested.
					if (cLogic.CheckRetryCount()) {
						Toast.makeText(mBaseContext, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
						getDataFromServer();							
					} else {
						Toast.makeText(mBaseContext, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
					}
				} else if (order.equals("ONECLICK_ORDER")) {
					// Re-enabling the order button lets the user try again; the server's message
					// is shown as it came back.
					rootView.findViewById(R.id.iv_oneclick_order).setEnabled(true);
					Toast.makeText(mBaseContext, result, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public boolean onNextPage() {
		// Page keys scroll the screen by clicking the controller's scroll buttons, and returning
		// true marks the key as handled.
		mScrollController.btnScrollDown.performClick();
		return true;
	}
	
	@Override
	public boolean onPreviousPage() {
		mScrollController.btnScrollUp.performClick();
		return true;
	}
	
	@Override
	public boolean onBack() {
		// Returning false marks the back key as not handled by this fragment.
		return false;
	}
	
	@Override
	public boolean onMenu() {
		return false;
	}
}

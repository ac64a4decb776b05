/*
 * Shows the outcome of a one-click purchase and lets the user start reading the bought ebook.
 * Product name and prices come from the host activity's product info and the shared
 * MyDigitalMoneyData. The ONECLICK_AMIINQUIRY request then returns the remaining balances, which
 * the callbacks write into the view on the UI thread. A background thread looks up the product's
 * ePub code and id at the same time. The read button passes those ids to the host activity to
 * start a direct download and shows a spinner, which DownLoadProgressReady or onPause dismisses.
 * Paging keys scroll the page through the scroll controller.
 */
package com.quavolio.ebook.fragment;

import com.garvirio.crema.module.common.Const;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.control.DialogDownLoadProgress;
import com.quavolio.ebook.control.ScrollViewScrollControl;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.data.oneclick.MyDigitalMoneyData;
import com.quavolio.ebook.einkstore.ActProduct;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Implements the activity's key listener so paging keys scroll this page, and the
 * download-progress listener so the read spinner can be closed.
 */
public class OneClickResultFragment extends BaseFragment implements BaseFragmentActivity.onKeyPressedListener,DialogDownLoadProgress.IdialogDownLoadProgressListener {

	ScrollViewScrollControl mScrollController;
	View rootView;
	
	TextView tvUsedDigitalMoney;
	TextView tvUsedCremaMoney;
	TextView tvBalanceDigitalMoney;
	TextView tvBalanceCremaMoney;
	TextView tvFinalPayResultMoney;
	Button btnDirectRead;
	
	MyDigitalMoneyData myDigitalMoneyData;
	
	int resultFinalDigitalMoney;
	int resultFinalCremaMoney;
	int myTotalCremaMoney;
	DataProductType.ProductInfo cProduct;
	
	/**
	 * Spinner shown while a direct download starts; null means none is open, so the next tap
	 * builds a new one.
	 */
	private ProgressDialog progressDialogDownLoadReady;
	/**
	 * True for the 4-second lock after a download request; the read-button handler refuses new
	 * requests while it is set.
	 */
	boolean isBtnDirectReadClicked =false;

	@Override
	public void onResume() {
		cLogic.CheckAppkeyValidity();
		// Clears the click lock on return, since a lock taken just before the fragment paused
		// would otherwise keep the button disabled until the delayed reset ran.
		isBtnDirectReadClicked=false;
		btnDirectRead.setEnabled(true); 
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
		// Closes the spinner so it does not outlive the fragment, and drops it so a later tap
		// creates a fresh one.
		if (progressDialogDownLoadReady != null) {
			progressDialogDownLoadReady.dismiss();
			progressDialogDownLoadReady = null;
		}
		
		((BaseFragmentActivity) mBaseContext).setOnKeyPressedListener(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.store_fragment_oneclick_result, null);
		
		// init must run before getDataFromServer, because the API callbacks write into text views
		// that init looks up.
		init();
		setSubTitle();
    	mScrollController = new ScrollViewScrollControl(rootView);
		
		getDataFromServer();
		
		return rootView;
	}
	/**
	 * Volatile because getEbookID's thread writes these ids while the click handler reads them on
	 * the UI thread.
	 */
	volatile String ePubEbookID;
	volatile String ePubEbookCode;
	/**
	 * Wires up the views, fills in the product name and prices, sizes the header for the name's
	 * length, and starts the ebook id lookup early so it is usually done before the user taps
	 * read.
	 */
	private void init(){
		cLogic = new CommonLogic(mBaseContext);
		myDigitalMoneyData =MyDigitalMoneyData.getInstance();
		// The cast needs the host activity to be an ActProduct.
		cProduct = ((ActProduct) mBaseContext).getProductInfo();
		
		getEbookID();
		
		TextView tvProductName = (TextView)rootView.findViewById(R.id.tv_product_name);
		TextView tvProductPrice  = (TextView)rootView.findViewById(R.id.tv_product_price);
		TextView tvProductPrice2  = (TextView)rootView.findViewById(R.id.tv_product_price2);
		TextView tvCremaBenefitPrice  = (TextView)rootView.findViewById(R.id.tv_crema_benefit_price);
		tvUsedCremaMoney = (TextView)rootView.findViewById(R.id.tv_used_crema_money);
		tvUsedDigitalMoney = (TextView)rootView.findViewById(R.id.tv_used_digital_money);
		tvBalanceDigitalMoney = (TextView)rootView.findViewById(R.id.tv_balance_digital_money);
		tvBalanceCremaMoney = (TextView)rootView.findViewById(R.id.tv_balance_crema_money);
		tvFinalPayResultMoney = (TextView)rootView.findViewById(R.id.tv_final_result_pay_money);
		
		LinearLayout layoutTopinfoGrid = (LinearLayout)rootView.findViewById(R.id.layout_topinfoGrid);
		LinearLayout layoutTopinfoGridProductNameLine = (LinearLayout)rootView.findViewById(R.id.layout_topinfoGrid_productNameLine);

		btnDirectRead = (Button)rootView.findViewById(R.id.btnDirectRead);
		Button ivShopping = (Button)rootView.findViewById(R.id.iv_shopping);

		tvProductName.setText(cProduct.productName);
		
		int topinfoGridProductNameLineDp=26;
		int topinfoGridDp=82;
		// A name longer than 27 characters makes both rows 26dp taller to fit a second line; for
		// example, a 30-character name gives a 52dp name line and a 108dp grid instead of 26dp and
		// 82dp.
		if (tvProductName.length()>27){
			topinfoGridProductNameLineDp=52; 
			topinfoGridDp=108;
		}
		
		layoutTopinfoGridProductNameLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				cLogic.dpToPixel(topinfoGridProductNameLineDp)));
		layoutTopinfoGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				cLogic.dpToPixel(topinfoGridDp)));
		
				
		// %,d groups digits by the default locale, so in a locale that groups with commas 12000
		// shows as 12,000원.
		tvProductPrice.setText(String.format("%,d원",myDigitalMoneyData.productOriginPrice));
		tvProductPrice2.setText(String.format("%,d원",myDigitalMoneyData.productOriginPrice));
		tvCremaBenefitPrice.setText(String.format("%,d원",cProduct.cremaMoneyPay));
		
		
		btnDirectRead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				Log.v("qq", "qq click");
				// When isNetworkAvailabe reports false, the tap does nothing more here.
				if (!cLogic.isNetworkAvailabe()) return;
				// The ids are not known yet: the lookup is still running or has failed. Ask again
				// and let the user tap later.
				if (ePubEbookCode == null || ePubEbookID == null) {
					getEbookID();
					Toast toast = Toast.makeText(mBaseContext,mBaseContext.getString(R.string.alert_text_downloading_progress_wating_alert_plzNextTime),Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 50);
					toast.show();
					return;
				}
				// Only one download request is allowed per 4-second window; taps within it fall
				// through to the wait toast below.
				if (!isBtnDirectReadClicked){
					if (progressDialogDownLoadReady == null){
						progressDialogDownLoadReady = new ProgressDialog(getContext());
						progressDialogDownLoadReady.setTitle(R.string.alert);
						progressDialogDownLoadReady.setMessage(mBaseContext.getString(R.string.alert_text_downloading_progress_wating_alert));
				        progressDialogDownLoadReady.setProgressStyle(ProgressDialog.STYLE_SPINNER);	 			
				        progressDialogDownLoadReady.show();
					} else{					
						if (progressDialogDownLoadReady != null && !progressDialogDownLoadReady.isShowing()){
							progressDialogDownLoadReady.isShowing();
						}
					}
					Toast toast = Toast.makeText(mBaseContext,mBaseContext.getString(R.string.alert_text_downloading_progress_wating_alert),Toast.LENGTH_LONG);
					toast.show();
					
					// Button and flag are both locked; the flag still blocks taps that were queued
					// before the disable took effect.
					btnDirectRead.setEnabled(false);				
					isBtnDirectReadClicked=true;
					
					// re-enable the button after a short wait to block repeated clicks
					Handler handler = new Handler();	
					// The lock ends after 4000 ms whether or not the download has started or
					// failed.
					handler.postDelayed(new Runnable() {
						public void run() {
							isBtnDirectReadClicked =false;				
							btnDirectRead.setEnabled(true);
							Log.v("qq", "qq click wait end " );
						}
					}, 4000);
					
					Log.v("qq", "qq click rundownload" );
					((BaseFragmentActivity) getActivity())
					.setDirectDownLoadParamenter(ePubEbookCode,ePubEbookID,cProduct.productNo+ "",cProduct.productName,OneClickResultFragment.this);
					((BaseFragmentActivity) getActivity()).runDirectDownLoad();
					
				}else{
					Log.v("qq", "qq click wait please" );
					Toast toast = Toast.makeText(mBaseContext,mBaseContext.getString(R.string.alert_text_downloading_progress_wating_alert_plzNextTime),Toast.LENGTH_SHORT);
					 toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 50);
					 toast.show();
				}
			}
		});
		
		

		ivShopping.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// oneclick 결제 결과 후 쇼핑하기 누르면 상품 상세화면으로 간다.
				goProductDetail();
			}
		});
	}
	
	/**
	 * The back button and its whole row both return to the product detail; the row just forwards
	 * its tap to the button.
	 */
	private void setSubTitle(){
	    final Button btnSubBack = (Button) rootView.findViewById(R.id.btnBackSubMenu);
	    btnSubBack.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	           goProductDetail();
	        }
	    });
	    
	    
	    LinearLayout layoutBackSubMenu=  (LinearLayout) rootView.findViewById(R.id.layoutBackSubMenu);
	    layoutBackSubMenu.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	      	  btnSubBack.performClick();
	        }
	    });

	    TextView tvSubTitle = (TextView) rootView.findViewById(R.id.tvSubTitle);
	    tvSubTitle.setText(getResources().getString(R.string.title_product_oneclickresult));
	}
	
	// looks up the ePub ebook code and id of the product in the background
	private void getEbookID(){
		// Both ids are set from a background thread, so they stay null until the lookup returns; a
		// failed request or a missing key throws inside the thread, is caught at the end, and
		// leaves them null. A tap on the read button before then asks again.
		ePubEbookCode =null;
		new Thread(new Runnable() {
			public void run() {
				try {
						String server = "https://api.ebookstore.example/MobileAPI3/ebookApp.svc/GetGoodsNoTOKepubGoodsNo?goodsNo="+cProduct.productNo;
						URL url = new URL(Const.toDomain(server));
						
						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						// A response that is not a JSON object makes the cast fail, and a missing
						// key makes toString throw; both land in the catch below.
						JSONObject jObj = (JSONObject) JSONValue.parse(new InputStreamReader(con.getInputStream()));
						System.out.println("jObj.size() = "+ jObj.size());
						// The code is set before the id, so for a moment only one is known; that
						// is why the click handler checks both before starting a download.
						ePubEbookCode = jObj.get("EBOOK_CODE").toString();
						ePubEbookID = jObj.get("EBOOK_ID").toString();												
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Pops every stacked fragment except the last one, which takes the user back to the product
	 * detail screen.
	 */
	private void goProductDetail(){
		((BaseFragmentActivity) mBaseContext).removeAllFragmentInStackExceptLastOne();
	}
	
	ApiReqResBridge mApiReqResBridge;
	/**
	 * Closes any loading dialog, sends the ONECLICK_AMIINQUIRY request, and registers this
	 * fragment to get its callbacks.
	 */
	private void getDataFromServer(){
		dismissLoadingDialog(mBaseContext);
		mApiReqResBridge =new ApiReqResBridge(mBaseContext);
		mApiReqResBridge.requestData("ONECLICK_AMIINQUIRY");
		mApiReqResBridge.setListener(this);		
	}
	
	@Override
	public void apiNewtworkInterfaceCompelete(String apiName, String responseString) {
		((Activity) mBaseContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog(mBaseContext);				
			}
		});
	}
	
	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String apiName,String responseString, final ArrayList<String> dataArray) {
		((Activity) mBaseContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog(mBaseContext);	
				// Index 0 holds the remaining digital-money balance and index 1 the remaining
				// crema-money balance; a non-numeric value makes parseInt throw
				// NumberFormatException.
				int parResDigitalMoney = Integer.parseInt(dataArray.get(0));
				int parResCremaMoney = Integer.parseInt(dataArray.get(1));	
					tvUsedDigitalMoney.setText(String.format("%,d원",myDigitalMoneyData.getResultDigitalMoneyPay()));
					tvUsedCremaMoney.setText(String.format("%,d원",myDigitalMoneyData.getResultCremaMoneyPay()));			
					tvBalanceDigitalMoney.setText(String.format("%,d원",parResDigitalMoney));
					tvBalanceCremaMoney.setText(String.format("%,d원",parResCremaMoney));			
					// The total paid is the sum of the two used amounts stored in
					// MyDigitalMoneyData; for example, 3000 digital plus 2000 crema shows 5,000원.
					tvFinalPayResultMoney.setText(String.format("%,d원",(int)(myDigitalMoneyData.getResultDigitalMoneyPay()+myDigitalMoneyData.getResultCremaMoneyPay())));
			}			
		});		
	}
	
	@Override
	public void apiNewtworkInterfaceError(String apiName, final String responseString) {
		((Activity) mBaseContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dismissLoadingDialog(mBaseContext);
				// The error text from the request is shown to the user as is.
				Toast.makeText(mBaseContext, responseString, Toast.LENGTH_SHORT)
                .show();				
			}
		});
	}	
	//////////////////////////////////////////key 이벤트/////////////////////////////////////////////////////////

	@Override
	public boolean onBack() {	
		// Returning false leaves the back key for the activity to handle.
		return false;
	}

	@Override
	public boolean onMenu() {
		return false;
	}

	@Override
	public boolean onNextPage() {	
		// Paging keys reuse the scroll controller's buttons and return true so the key counts as
		// handled.
		mScrollController.btnScrollDown.performClick();
		return true;
	}

	@Override
	public boolean onPreviousPage() {
		mScrollController.btnScrollUp.performClick();
		return true;
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void DownLoadProgressReady() {
		// The spinner is closed and dropped only if it is showing; one that is not showing is left
		// in place.
		if (progressDialogDownLoadReady != null && progressDialogDownLoadReady.isShowing()==true){
			progressDialogDownLoadReady.dismiss();			
			progressDialogDownLoadReady=null;
		}
	}
}

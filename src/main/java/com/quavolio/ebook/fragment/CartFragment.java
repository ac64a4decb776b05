/*
 * Shows the cart order page in a WebView, builds its address from the app name, the app key and
 * the stored cart number, and scrolls it with on-screen buttons and hardware page keys using
 * distances chosen per device model. Page JavaScript calls a bridge either to close the fragment
 * or to start a direct download of the book just ordered. For a download, a background thread
 * fetches the item list for the order number last captured by the WebView client. Only a single
 * item whose FILE_EXT_GB is not 7 reaches the host activity's direct download. Every other result
 * raises an alert that can open the purchase list. A progress dialog and the
 * isBtnDirectReadClicked flag keep repeated download requests in check.
 */
package com.quavolio.ebook.fragment;

import com.garvirio.crema.module.common.Const;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.control.DialogDownLoadProgress;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

public class CartFragment extends BaseFragment implements BaseFragmentActivity.onKeyPressedListener,DialogDownLoadProgress.IdialogDownLoadProgressListener{
	
	View rootView;
	LinearLayout llLoading;
	WebView wvCart;
	Button btnPageUp, btnPageDown;
	/**
	 * Recomputed on each scroll click from the content height.
	 */
	int pageMaxScrollsize = 0;
	/**
	 * Subtracted from pageMaxScrollsize to give the lowest scroll position allowed.
	 */
	int moveScrollValue = 1700;
	/**
	 * Pixels added to the content height before scaling.
	 */
	int DeviceUnderException = 150;
	/**
	 * Step size in pixels for one up or down press.
	 */
	int movePerScroll = 850;
	AlertDialog.Builder alertIsp;
	
	/**
	 * Device flags are tested in order and the first match wins, so a device with several flags
	 * set gets the earliest branch's values.
	 */
	private void setScrollHeightByCheckDevice(){
		if(Utils.isCARTA){
			moveScrollValue = 1400;
			DeviceUnderException = 190;
			movePerScroll = 550;
		}else if(Utils.isShine){
			moveScrollValue = 1200;
			DeviceUnderException = 160;
			movePerScroll = 600;
		}else if(Utils.isSound || Utils.isSoundUp || Utils.isLine || Utils.isCartaG){
			moveScrollValue = 1000;
			DeviceUnderException = 190;
			movePerScroll = 550;
		}else if(Utils.isCartaPlus){
			moveScrollValue = 1400;
			DeviceUnderException = 190;
			movePerScroll = 550;
		}else{
			moveScrollValue = 1000;
			DeviceUnderException = 200;
			movePerScroll = 550;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
	}
	
	@Override
	public void onResume() {
		// cLogic and mBaseContext both come from onCreateView, because super.onResume, which sets
		// mBaseContext again, runs only at the end.
		cLogic.CheckAppkeyValidity();
		((BaseFragmentActivity)mBaseContext).controlTitleBarBackButton(this);
		((BaseFragmentActivity)mBaseContext).setOnKeyPressedListener(this);
		setScrollHeightByCheckDevice();
		// Resets the download guard so a new request is allowed after returning to this screen.
		this.isBtnDirectReadClicked = false;		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismissed and nulled so that moveShelf builds a new dialog next time.
		if(this.progressDialogDownLoadReady != null){
			this.progressDialogDownLoadReady.dismiss();	
			this.progressDialogDownLoadReady = null;
		}
		((BaseFragmentActivity)mBaseContext).setOnKeyPressedListener(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.store_fragment_order, null);
		mBaseContext = getActivity();
		// init must run before setSubTitle and loadUrl, because it creates cLogic and finds
		// wvCart.
		init(); 
		setSubTitle();
		
		String mName = ApiUtil.getAppName();
		String mKey = cLogic.GetAppKey();	
		String cartNo = cLogic.GetPreference("CartNo");
		
		String loadUrl = "https://m.ebookstore.example/momo/order/mobileOrderReg.aspx?";
		// The values are joined into the query without encoding; the cart number comes from the
		// "CartNo" preference.
		String param = "appName="+mName+"&appKey="+mKey+"&actionType=CART&cartNo="+cartNo;
		String url = loadUrl + param;
		
		Log.d("Yes24",loadUrl);
		wvCart.loadUrl(Const.toDomain(url));
		
		return rootView;
	}

	public void showDialog(){
		llLoading.setVisibility(View.VISIBLE);
	}
	public void hideDialog(){
		// INVISIBLE hides the overlay but keeps its layout space.
		llLoading.setVisibility(View.INVISIBLE);
	}

	
	
	/**
	 * Set from the FILE_EXT_GB of the last item in the order list.
	 */
	int fileExtGb;
	/**
	 * 초기화 작업
	 * */
	private void init(){
		cLogic = new CommonLogic(mBaseContext);
		CremaAlertBuilder builder = new CremaAlertBuilder(mBaseContext);
		builder.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.title_alertdialog)
		.setMessage(R.string.msg_install)
		.setPositiveButton(R.string.button_install, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which){
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp")));
			}	
		}).setNegativeButton(R.string.button_cancel,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(mBaseContext, R.string.msg_order_cancel, Toast.LENGTH_SHORT).show();
			}
		});
		alertIsp = builder;
		
		llLoading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
		wvCart = (WebView)rootView.findViewById(R.id.wv_order);
		btnPageUp = (Button)rootView.findViewById(R.id.btn_page_up);
		btnPageDown = (Button)rootView.findViewById(R.id.btn_page_down);
		
		//로딩 문구 처리
		TextView tv_msg_alert = (TextView)rootView.findViewById(R.id.tv_msg_alert);
		tv_msg_alert.setVisibility(View.VISIBLE);
		tv_msg_alert.setText("주문 도서 처리 중....");
		
		WebSettings webSet = wvCart.getSettings();
		
		View.OnClickListener clickBtn = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				// Example: content height 3000, DeviceUnderException 200 and scale 1.0 give
				// pageMaxScrollsize 3200, so the bottom limit is 3200 - 1000 = 2200. Pressing down
				// from 1800 scrolls by 550 to 2350, which is over 2200 and so is clamped to 2200.
				pageMaxScrollsize = (int) Math.floor((wvCart.getContentHeight()+DeviceUnderException)*wvCart.getScale());
				if (id == R.id.btn_scroll_up) {
					if (wvCart.getScrollY() > 0) {
						wvCart.scrollBy(0, -movePerScroll);
						// Scrolling up by a step can pass the top, so the position is clamped to
						// 0.
						if (wvCart.getScrollY() < 0) {
							wvCart.scrollTo(0, 0);
						}
					} else {
						wvCart.scrollTo(0, 0);
					}
					return;
				}
				if (id == R.id.btn_scroll_down) {
					if (wvCart.getScrollY() < pageMaxScrollsize - moveScrollValue) {
						wvCart.scrollBy(0, movePerScroll);
						if (wvCart.getScrollY() > pageMaxScrollsize - moveScrollValue) {
							wvCart.scrollTo(0, pageMaxScrollsize - moveScrollValue);
						}
					} else {
						wvCart.scrollTo(0, pageMaxScrollsize - moveScrollValue);
					}
					return;
				}
				if (id == R.id.btn_scroll_top) {
					wvCart.scrollTo(0, 0);
					return;
				}
				if (id == R.id.btn_scroll_bottom) {
					wvCart.scrollTo(0, pageMaxScrollsize - moveScrollValue);
					return;
				}		
		}};
		
		Button btnScrollTop = (Button) rootView.findViewById(R.id.btn_scroll_top);
		Button btnScrollBottom = (Button) rootView.findViewById(R.id.btn_scroll_bottom);
		btnScrollUp = (Button) rootView.findViewById(R.id.btn_scroll_up);
		btnScrollDown = (Button) rootView.findViewById(R.id.btn_scroll_down);
		btnScrollTop.setOnClickListener(clickBtn);
		btnScrollUp.setOnClickListener(clickBtn);
		btnScrollDown.setOnClickListener(clickBtn);
		btnScrollBottom.setOnClickListener(clickBtn);
		
		btnPageUp.setOnClickListener(clickBtn);
		btnPageDown.setOnClickListener(clickBtn);
		
		webSet.setJavaScriptEnabled(true);
		webSet.setSavePassword(false);
		webSet.setDomStorageEnabled(true);
		
		// The cache is cleared so the order page always loads again from the network.
		wvCart.clearCache(true);
		// Lets page JavaScript call closeActivity and moveShelf under the bridge's given name.
		wvCart.addJavascriptInterface(new Yes24JsBridge(), "Yes24App");	
		wvCart.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Log.d("Yes24","Load Url : "+url);
					// indexOf returns -1 when "ordNo=" is absent, so the start index becomes 5 and
					// orderNo holds the URL from its sixth character onward. Every intercepted URL
					// overwrites orderNo.
					int bginIndex = url.indexOf("ordNo=") + 6;
					orderNo = url.substring(bginIndex);
					System.out.println("orderNo = " + orderNo);
					// Links with a non-http scheme go to an external app through ACTION_VIEW; http
					// and https links load in this same WebView.
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					} else {
						view.loadUrl(url);
						return true;
					}
				} catch (ActivityNotFoundException e) {
					Log.d("test","Activitynotfonund");
					if(url.startsWith("ispmobile://")){
						wvCart.goBackOrForward(-2);
						alertIsp.show();
						return false;
					}
					return true;
				}
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(mBaseContext, description, Toast.LENGTH_SHORT).show();
				hideDialog();
			}		
			public void onPageFinished(WebView view, String url){
			}
		});

		wvCart.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,String message, final JsResult result) {
				CremaAlertBuilder builder = null;
				builder = new CremaAlertBuilder(mBaseContext);
				AlertDialog dialog = builder.setTitle("Yes24").setMessage(message).setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						    }).setCancelable(false).create();
				dialog.show();
				return true;
			}
			
			public void onProgressChanged(WebView view, int progress) {
				// The overlay stays up until progress reaches 100.
				if(progress == 100){
					hideDialog();
				}else{
					showDialog();
				}
			}
	});

	}
	
	Button btnScrollUp,btnScrollDown;
	/**
	 * Written by shouldOverrideUrlLoading and read by the download thread in moveShelf.
	 */
	String orderNo;
	String ePubEbookID;
	int ePubEbookCode;
	int orderTotalCnt;
	String sProductName;
	/**
	 * JS인터페이스
	 * */
	private class Yes24JsBridge{
		@JavascriptInterface
		public void closeActivity(){
			// getActivity() is null once the fragment is detached, so this relies on the fragment
			// still being attached.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					popBackStack(mBaseContext);
				}
			});
		}
		@JavascriptInterface
		public void moveShelf(){
			// Posts itself again on the main thread and returns, so the rest of the method always
			// runs on the UI thread.
			if(Looper.myLooper() != Looper.getMainLooper()){
				((Activity) mBaseContext).runOnUiThread(new Runnable() {
					public void run() {
						moveShelf();
					}
				});
				return;
			}
			// With no network the call does nothing.
			if(!cLogic.isNetworkAvailabe()){
				return;
			}else{
				// While the flag is true, a second request only shows a "try later" toast. The
				// worker thread sets the flag, and the delayed handler below clears it.
				if(!isBtnDirectReadClicked){
					// Only one spinner dialog is kept, in progressDialogDownLoadReady, until it is
					// dismissed.
					if(progressDialogDownLoadReady == null){
						progressDialogDownLoadReady = new ProgressDialog(getContext());
						progressDialogDownLoadReady.setTitle(R.string.alert);
						progressDialogDownLoadReady.setMessage(mBaseContext.getString(R.string.alert_text_downloading_progress_wating_alert));
						progressDialogDownLoadReady.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialogDownLoadReady.show();
					}else{
						if(progressDialogDownLoadReady!=null && !progressDialogDownLoadReady.isShowing()){
							progressDialogDownLoadReady.isShowing();
						}else{
						}
					}
					Toast.makeText(mBaseContext, mBaseContext.getString(R.string.alert_text_downloading_progress_wating_alert), Toast.LENGTH_LONG).show();
					// The Handler is bound to the main looper because this code runs on the UI
					// thread. After 4000 ms the flag clears, whatever the request's outcome.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isBtnDirectReadClicked = false;
							Log.v("qq", "qq click wait end ");
						}
					}, 4000);
					
					Thread th = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								isBtnDirectReadClicked = true;
								HttpURLConnection conn = null;
								URL mainUrl;
								String uri = "http://api.ebookstore.example/MobileAPI3/EbookApp.svc/GetKepubOrderList?orderNo="+orderNo;
								mainUrl = new URL(Const.toDomain(uri));

								conn = (HttpURLConnection) mainUrl.openConnection();
								// The response is parsed with json-simple, turned back into text
								// and parsed again into a JSONObject that must hold "Items" and
								// "TotalResultCount".
								String parse_data = JSONValue.parse(new InputStreamReader(conn.getInputStream())).toString();

								JSONParser jparse = new JSONParser();

								if (parse_data != null) {
									JSONObject Jparse = (JSONObject) jparse.parse(parse_data);
									JSONArray novelArray = (JSONArray) ((JSONObject) Jparse).get("Items");
									// Each pass overwrites the fields, so only the last item's
									// values are kept; with a count of 1 that is the only item.
									for (int i = 0; i < novelArray.size(); i++) {
										JSONObject inner = (JSONObject) novelArray.get(i);
										ePubEbookCode = Integer.parseInt(inner.get("EBOOK_CODE").toString());
										ePubEbookID = inner.get("EBOOK_ID").toString();
										fileExtGb = Integer.parseInt(inner.get("FILE_EXT_GB").toString());
										sProductName = inner.get("GOODS_NM").toString();
									}

									orderTotalCnt = Integer.parseInt(Jparse.get("TotalResultCount").toString());
									// With more than 1 item, an alert is shown. With exactly 1
									// item and FILE_EXT_GB 7, the ID becomes "0" and an alert is
									// shown. With exactly 1 item of any other type, the ID becomes
									// "999" and the download continues. With 0 items, the second
									// message is shown.
									if(orderTotalCnt > 1){
										showErrorDialog(getString(R.string.alert_direct_read_msg),Utils.isExpert);
										return;
									}else if(orderTotalCnt == 1){
										if(fileExtGb == 7){
											ePubEbookID = "0";
											showErrorDialog(getString(R.string.alert_direct_read_msg),Utils.isExpert);
											return;
										}else{
											ePubEbookID = "999";	
										}
									}else{
										showErrorDialog(getString(R.string.alert_direct_read_msg2),Utils.isExpert);
										return;
					
									}
					
									((Activity) mBaseContext).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((BaseFragmentActivity) getActivity()).setDirectDownLoadParamenter(""+ePubEbookCode, ePubEbookID, null,sProductName,CartFragment.this);
											((BaseFragmentActivity) getActivity()).runDirectDownLoad();
										}
									});
							}
							} catch (Exception e) {
								System.out.println("exception message:"+ e.getMessage());
								((Activity) mBaseContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DownLoadProgressReady();
									}
								});
							}
						}
					});
					th.start();
				}else{
					Toast toast = Toast.makeText(mBaseContext, mBaseContext.getString(R.string.alert_text_downloading_progress_wating_alert_plzNextTime), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 50);
					toast.show();
				}
			}
		}
	}
	boolean isBtnDirectReadClicked = false;
	private void setSubTitle(){
		 final Button btnSubBack = (Button)rootView.findViewById(R.id.btnBackSubMenu);
		 btnSubBack.setOnClickListener(new View.OnClickListener()
	 	 {
			@Override
			public void onClick(View v)
			{	
				popBackStack(mBaseContext);
			}

	 	 });
		 
		 LinearLayout layoutSubMenu = (LinearLayout)rootView.findViewById(R.id.layoutBackSubMenu);
		 layoutSubMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A tap anywhere on the back bar does the same thing as the back button.
					btnSubBack.performClick();
				}
		 });
		 
		 TextView tvSubTitle = (TextView) rootView.findViewById(R.id.tvSubTitle);
		 tvSubTitle.setText(this.getResources().getString(R.string.title_cart));
	}

	public void apiNewtworkInterfaceCompelete(String APIName, String status) {}
	public void apiNewtworkInterfaceCompeleteSendParameter(String APIName, String status,ArrayList<String> manyValuevector) {}
	public void apiNewtworkInterfaceError(String APIName, String errorMessage) {}
	/**
	 * Reports the key as not handled.
	 */
	public boolean onBack() {
		return false;
	}
	public boolean onMenu() {
		return false;
	}
	/**
	 * Hardware page keys reuse the scroll button listener; returning true marks the key as
	 * handled.
	 */
	public boolean onNextPage() {
		btnScrollDown.performClick();
		return true;
	}
	public boolean onPreviousPage() {
		btnScrollUp.performClick();
		return true;
	}
	private ProgressDialog progressDialogDownLoadReady;
	@Override
	public void DownLoadProgressReady() {
		// Dismisses only a dialog that is showing; a dialog that exists but is hidden stays
		// referenced.
		if(progressDialogDownLoadReady !=null && progressDialogDownLoadReady.isShowing()){	
			progressDialogDownLoadReady.dismiss();
			progressDialogDownLoadReady = null;
		}
	}
	/**
	 * Posted to the UI thread because the download thread calls it. When isExpert is false, Yes
	 * opens MainActivity in a new task with the "GoLibrary" extra set to "GoPurchaseList", and a
	 * No button is added. When isExpert is true, there is only Yes, which just dismisses the
	 * dialog.
	 */
	private void showErrorDialog(final String msg,final boolean isExpert){
		((Activity) mBaseContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				CremaAlertBuilder alert = new CremaAlertBuilder(mBaseContext);

				alert.setTitle(getText(R.string.alert));
				alert.setMessage(msg);
				alert.setCancelable(false);
				alert.setPositiveButton(getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!isExpert){
							Intent intent = new Intent(mBaseContext, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction("android.intent.action.MAIN");
							intent.addCategory("android.intent.category.LAUNCHER");
							intent.putExtra("GoLibrary", "GoPurchaseList");
							mBaseContext.startActivity(intent);
						}
						dialog.dismiss();						
					}
				});
				if(!isExpert){
					alert.setNegativeButton(getText(com.radaee.viewlib.R.string.no),null);
				}
				alert.show();
				
			}
		});
		
	}
}

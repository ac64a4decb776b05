/*
 * Hosts the store's order web page in a WebView and connects it to native code. onCreateView calls
 * init, which reads the "Order" argument array, wires the views and installs the WebView clients
 * and a JavaScript bridge, then loads the order URL built from those arguments. The scroll buttons
 * and the hardware page keys share one click listener, which clamps the scroll position using
 * per-device constants set in onResume. When the page calls moveShelf, a worker thread looks up
 * the ebook code and ID for the product. It then hands them to the hosting activity's direct
 * download, with this fragment as the progress listener.
 */
package com.quavolio.ebook.fragment;

import com.garvirio.crema.module.common.Const;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class OrderFragment extends BaseFragment implements 
	BaseFragmentActivity.onKeyPressedListener, 
	DialogDownLoadProgress.IdialogDownLoadProgressListener{
	View rootView;
	String sActionType;
	String sOptNo, sProductNo, sProductName,  sQty;
	String ePubEbookCode, ePubEbookID;
	WebView wvOrder;
	LinearLayout llLoading;
	SharedPreferences cSetting;
	CommonLogic cLogic;
	Button btnScrollUp, btnScrollDown, btnPageUp, btnPageDown;
	AlertDialog.Builder alertIsp;
	/**
	 * Recomputed on every scroll click from the WebView's current content height and scale; the
	 * lowest allowed scroll position is this value minus moveScrollValue.
	 */
	int pageMaxScrollsize = 0;
	int moveScrollValue = 1700;
	int DeviceUnderException = 150;	// 기기에 따라 디바이스값 차이가 발생 (기기별 체크를 한다)
	/**
	 * Distance moved by one up or down step. setScrollHeightByCheckDevice overwrites these scroll
	 * fields on every resume, so the initial values here apply only until the first onResume.
	 */
	int movePerScroll = 850;
	/**
	 * Spinner shown while a download is being prepared; it is null whenever no dialog is held, so
	 * every path that dismisses it also clears it.
	 */
	private ProgressDialog progressDialogDownLoadReady;
	
	/**
	 * Gates moveShelf against repeated calls. The lookup thread sets it to true, and it is reset
	 * to false after a four second delay, on every URL navigation and on every resume.
	 */
	boolean isBtnDirectReadClicked = false;

	
	/**
	 * Device flags are tested in order and the first match wins; CARTA and CartaPlus get identical
	 * values, and any unlisted device falls to the last branch.
	 */
	private void setScrollHeightByCheckDevice() {

		if (Utils.isCARTA) {
			moveScrollValue = 1400;
			DeviceUnderException = 190;// 기기에 따라 디바이스값 차이가 발생 (기기별 체크를 한다)
			movePerScroll = 550;
		} else if (Utils.isShine) {
			moveScrollValue = 1200;
			DeviceUnderException = 160;// 기기에 따라 디바이스값 차이가 발생 (기기별 체크를 한다)
			movePerScroll = 600;
		} else if (Utils.isSound || Utils.isSoundUp || Utils.isLine || Utils.isCartaG ) {
			moveScrollValue = 1000;
			DeviceUnderException = 190;// 기기에 따라 디바이스값 차이가 발생 (기기별 체크를 한다)
			movePerScroll = 550;
		} else if (Utils.isCartaPlus) {
			moveScrollValue = 1400;
			DeviceUnderException = 190;// 기기에 따라 디바이스값 차이가 발생 (기기별 체크를 한다)
			movePerScroll = 550;
		}   else {
			moveScrollValue = 1000;
			DeviceUnderException = 200;// 기기에 따라 디바이스값 차이가 발생 (기기별 체크를 한다)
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
		cLogic.CheckAppkeyValidity();
		
		((BaseFragmentActivity)mBaseContext).controlTitleBarBackButton(this);
		((BaseFragmentActivity)mBaseContext).setOnKeyPressedListener(this);
		
		// Runs on every resume, so the scroll constants are in place before any scroll click or
		// page key can use them.
		setScrollHeightByCheckDevice();
		
		isBtnDirectReadClicked = false;
		super.onResume();
	}

	
	public void onPause() {
		super.onPause();
		
		// The dialog is dismissed and dropped here so it does not outlive the paused fragment; the
		// key listener registered in onResume is removed at the same time.
		if(progressDialogDownLoadReady!=null){
			progressDialogDownLoadReady.dismiss();
			progressDialogDownLoadReady = null;
		}	
		((BaseFragmentActivity)mBaseContext).setOnKeyPressedListener(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.store_fragment_order, null);
		
		// init must run before the load below because it assigns wvOrder and cLogic and installs
		// the clients that handle this first page.
		init();
		setSubTitle();
		
		// For action types other than DIRECT the product fields stay null, so string concatenation
		// puts the text null into the query for them.
		String url = "https://m.bookstore.example/momo/order/mobileOrderReg.aspx?appKey="+cLogic.GetAppKey() +
				"&ActionType="+sActionType +
				"&no="+sProductNo +
				"&seq="+sOptNo +
				"&cnt="+sQty +
				"&appName="+ ApiUtil.getAppName();
		// appKey가 로그에 남지 않도록 쿼리는 제외
		Log.d("BookStore","Load Url : " + url.substring(0, url.indexOf('?')));
		wvOrder.loadUrl(Const.toDomain(url));
		
		
		return rootView;
	}
	
	
	
	public void showDialog()
	{
		llLoading.setVisibility(View.VISIBLE);
	}
	
	
	
	public void hideDialog()
	{
		llLoading.setVisibility(View.INVISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void init() 
	{
		cSetting = mBaseContext.getSharedPreferences("Yes24ebook", Context.MODE_PRIVATE);
		cLogic = new CommonLogic(mBaseContext);
		
		// Built once and shown only when an ispmobile link has no app to handle it; the positive
		// button opens an install page, and the negative one only shows a cancel toast.
		alertIsp = new CremaAlertBuilder(mBaseContext)
    	.setIcon(android.R.drawable.ic_dialog_alert)
    	.setTitle(R.string.title_alertdialog)
    	.setMessage(R.string.msg_install)
    	.setPositiveButton(R.string.button_install, new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp")));
    		}
    	})
    	.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			Toast.makeText(mBaseContext, R.string.msg_order_cancel, Toast.LENGTH_SHORT).show();
    		}
    	});    
		
		// 전달값 파라메터
		String[] arrOrder = getArguments().getStringArray("Order");
		// For DIRECT the array must hold at least five entries, in the order action type, product
		// number, name, option number, quantity; a shorter array throws here.
		sActionType = arrOrder[0];
		if(sActionType.equals("DIRECT")){
			sProductNo  = arrOrder[1];
			sProductName  = arrOrder[2];
			sOptNo		= arrOrder[3];
			sQty		= arrOrder[4];
		}
		
		// 컨트롤 셋팅
		Button btnTitleLeft = (Button) rootView.findViewById(R.id.btn_title_left);
		wvOrder = (WebView) rootView.findViewById(R.id.wv_order);
		llLoading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
		btnPageUp = (Button) rootView.findViewById(R.id.btn_page_up);
		btnPageDown = (Button) rootView.findViewById(R.id.btn_page_down);
		TextView tvMsgAlert = (TextView) rootView.findViewById(R.id.tv_msg_alert);
		tvMsgAlert.setVisibility(View.VISIBLE);
		tvMsgAlert.setText("주문 도서 처리 중...");
		
		// The loading overlay stays up until onProgressChanged reports 100.
		showDialog();
		
		// 리스너 생성
		View.OnClickListener scrollClickListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				int viewId = v.getId();
				// Adds the device allowance to the content height and scales it, for example
				// content height 3000 plus 200 at scale 1.0 gives 3200, so the bottom limit used
				// below is 3200 minus 1000, which is 2200.
				pageMaxScrollsize = (int) Math.floor((wvOrder.getContentHeight()+DeviceUnderException) * wvOrder.getScale());
				
				//-- 스크롤 위로 이동 --//
				if (viewId == R.id.btn_scroll_up) {
					if((wvOrder.getScrollY() > 0) ){
						wvOrder.scrollBy(0, -movePerScroll);
						if(wvOrder.getScrollY() < 0){
							wvOrder.scrollTo(0, 0);
						}
					}else{
						wvOrder.scrollTo(0,0);
					}
				}
				//-- 스크롤 아래로 이동 --//
				else if (viewId == R.id.btn_scroll_down) {
					// Steps down only while above the bottom limit and then clamps, for example
					// from 2000 a step of 550 reaches 2550, which is pulled back to 2200; at or
					// past the limit it jumps straight to the limit.
					if(wvOrder.getScrollY() < (pageMaxScrollsize-moveScrollValue)){
						wvOrder.scrollBy(0, movePerScroll);	
						if(wvOrder.getScrollY() > (pageMaxScrollsize-moveScrollValue)){
							wvOrder.scrollTo(0, pageMaxScrollsize-moveScrollValue);
						}
					}else{
						wvOrder.scrollTo(0, pageMaxScrollsize-moveScrollValue);
					}
				}
				//-- 스크롤 top 으로 이동 --//
				else if (viewId == R.id.btn_scroll_top) {
						wvOrder.scrollTo(0, 0);
				}
				
				//-- 스크롤 bottom으로 이동 --//
				else if (viewId == R.id.btn_scroll_bottom) {
					wvOrder.scrollTo(0, pageMaxScrollsize - moveScrollValue);
				}
				
			}
		};
		
		// 하단 스크롤 컨트롤러 셋팅
		Button btnScrollTop = (Button) rootView.findViewById(R.id.btn_scroll_top);
		btnScrollUp = (Button) rootView.findViewById(R.id.btn_scroll_up);
		btnScrollDown = (Button) rootView.findViewById(R.id.btn_scroll_down);
		Button btnScrollBottom = (Button) rootView.findViewById(R.id.btn_scroll_bottom);
		
		btnScrollTop.setOnClickListener(scrollClickListener);
		btnScrollUp.setOnClickListener(scrollClickListener);
		btnScrollDown.setOnClickListener(scrollClickListener);
		btnScrollBottom.setOnClickListener(scrollClickListener);
		btnPageUp.setOnClickListener(scrollClickListener);
		btnPageDown.setOnClickListener(scrollClickListener);
		
		
		// JavaScript must be on for the page to reach the bridge registered below; the cache is
		// cleared so each order page is fetched fresh.
		wvOrder.getSettings().setJavaScriptEnabled(true);
		wvOrder.getSettings().setSavePassword(false);
		wvOrder.getSettings().setDomStorageEnabled(true);
		wvOrder.clearCache(true);
		
		// 브릿지 생성
		wvOrder.addJavascriptInterface(new Yes24JsBridge(), "Yes24App");
		
		wvOrder.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

	        	try
	        	{
	        		Log.d("BookStore","Load Url : " + url);
	        		// Any navigation reopens the moveShelf gate.
	        		isBtnDirectReadClicked = false;
	        		  
	        		// Web links load in this same WebView and the method returns true; other
	        		// schemes are handed to an external app through ACTION_VIEW.
	        		if (url.startsWith("http://") || url.startsWith("https://")) // http, https로 연결될 때
	        		{
	        			view.loadUrl(url);
	        		}
	        		else  // app scheme 실행
	        		{
	        		 	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	        		}
	        	} catch(ActivityNotFoundException e) {
	        		// Only an unhandled ispmobile link gets special treatment; a missing app for
	        		// any other scheme is swallowed and the method still returns true.
	        		if(url.startsWith("ispmobile://"))
	        		{

	        			// Steps two entries back in the history before offering the install
	        			// dialog.
	        			wvOrder.goBackOrForward(-2);
	        			alertIsp.show();	
	        			
	        			return false;
					}
				}
				
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// After the toast, a load error leaves the loading overlay showing.
				Toast.makeText(mBaseContext, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
				showDialog();
			}
			
		});
		
		wvOrder.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				
				// Every button resolves the JsResult and the dialog is not cancelable, so the
				// page's alert call is always answered by confirm or cancel.
				new CremaAlertBuilder(mBaseContext)
		        .setTitle("BookStore")
		        .setMessage(message)
		        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	result.confirm();
		            }
		        })
		        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	result.cancel();
		            }
		        })
		        .setCancelable(false)
		        .create().show();
				return true;
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				// Full progress hides the overlay and any lower value shows it, so the overlay
				// reappears for each new page load.
				if (newProgress == 100)
					hideDialog();
				else
					showDialog();
			}
			
		});
		
	}

	
	private void setSubTitle() {
		// 프래그먼트 타이틀 셋팅 
		final Button btnSubBack = (Button) rootView.findViewById(R.id.btnBackSubMenu); 
		btnSubBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				popBackStack(mBaseContext);
			}
		});
		
		LinearLayout layoutBackSubMenu = (LinearLayout) rootView.findViewById(R.id.layoutBackSubMenu);
		// Taps on the surrounding layout are forwarded to the back button, so both pop the back
		// stack.
		layoutBackSubMenu.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				btnSubBack.performClick();
			}
		});
		TextView tvSubTitle = (TextView) rootView.findViewById(R.id.tvSubTitle);
		tvSubTitle.setText(getResources().getString(R.string.button_order));
	}
	
	
	
	/**
	 * Page script calls the methods marked JavascriptInterface off the UI thread, which is why
	 * each one moves its UI work onto the main thread.
	 */
	private class Yes24JsBridge {
		@JavascriptInterface
		
		public void closeActivity() {
				
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						popBackStack(mBaseContext);
					
					}
				});
				
		}

		
		@JavascriptInterface
		public void moveShelf() {
			//주문도서 내려 받기
			Log.v("Qq","Qq OrderFragment moveShelf()");
			
			// Called off the main thread, the method re-posts itself to the UI thread and returns;
			// the rest then runs only on the main thread.
			if(Looper.myLooper() != Looper.getMainLooper()){
				((Activity) mBaseContext).runOnUiThread(new Runnable() {
					public void run() {
						moveShelf();
					}
				});
				return;
			}
			
			// Without a network the call does nothing, with no dialog or message.
			if(!cLogic.isNetworkAvailabe()){
				return;
			}
			
			// While the gate is closed the call only shows a retry-later toast; otherwise a
			// spinner is shown unless one is already held.
			if(isBtnDirectReadClicked != true){
				if(progressDialogDownLoadReady == null){
					progressDialogDownLoadReady = new ProgressDialog(getContext());
					progressDialogDownLoadReady.setTitle(R.string.alert);
					progressDialogDownLoadReady.setMessage(mBaseContext.getString(R.string.alert_text_downloading_progress_wating_alert));
					progressDialogDownLoadReady.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialogDownLoadReady.show();
				}else if(progressDialogDownLoadReady !=null && progressDialogDownLoadReady.isShowing()== false){
					progressDialogDownLoadReady.isShowing();
				}
				
				
				Toast.makeText(mBaseContext, mBaseContext.getString(R.string.alert_text_downloading_progress_wating_alert), Toast.LENGTH_LONG).show();
                // The Handler binds to the main looper because this code runs only on the main
                // thread; four seconds later it reopens the gate.
                new Handler().postDelayed(new Runnable(){
                	
                    public void run() {
                        isBtnDirectReadClicked = false;
                        Log.v("qq","qq click wait end ");
                   }
               }, 4000); 
				
				
				new Thread(new Runnable() {
					
					public void run() {
						// 중복 클릭 방지 후 EPUB 상품 정보 조회
						try{
							// The gate closes inside the worker, before the lookup starts.
							isBtnDirectReadClicked = true;
							String sUrl = "http://api.bookstore.example/MobileAPI3/ebookApp.svc/GetBookStoreGoodsNoTOKepubGoodsNo?goodsNo="+sProductNo;
							HttpURLConnection conn = (HttpURLConnection) new   URL(Const.toDomain(sUrl)).openConnection();
						                // The response is read as one JSON object; a failed
						                // request, an unparsable body or a missing key throws and
						                // ends in the catch below.
						                JSONObject   object   = (JSONObject) JSONValue.parse(new InputStreamReader(conn.getInputStream()));
										
										ePubEbookCode = object.get("EBOOK_CODE").toString();
										ePubEbookID   =	object.get("EBOOK_ID").toString();
										
										Log.v("Qq","Qq OrderFragment moveShelf()  ePubEbookCode:"+ePubEbookCode + " /  ePubEbookID:"+ ePubEbookID + " /sProductNo: "+sProductNo + "  / sProductName:"+sProductName);
									
									((Activity) mBaseContext).runOnUiThread(new Runnable() {
							            public void run() {
											// Back on the UI thread, the product's codes, number
											// and name are handed to the activity, which then
											// starts the download and reports to this fragment.
											showLoadingDialog(mBaseContext);
											
											((BaseFragmentActivity)getActivity()).setDirectDownLoadParamenter(ePubEbookCode, ePubEbookID, sProductNo, sProductName, OrderFragment.this);
											((BaseFragmentActivity)getActivity()).runDirectDownLoad();
							            }
							        });
									
						}catch(Exception e){
							e.printStackTrace();
							((Activity) mBaseContext).runOnUiThread(new Runnable() {
								public void run() {
									// On failure the spinner is dismissed and an error toast is
									// shown.
									DownLoadProgressReady();
									Toast.makeText(mBaseContext, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
								}
							});
						}
					
						
					}
				}).start();
				
				

			}else{
				//ProgressBar
	            final Toast toast = Toast.makeText(mBaseContext, mBaseContext.getString(R.string.alert_text_downloading_progress_wating_alert_plzNextTime), Toast.LENGTH_SHORT);
	            toast.setGravity(Gravity.CENTER, 0, 50);
	            toast.show();
			}

		}

	}


	
	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String apiType, String parseResult,
			ArrayList<String> param) {
	 }
	
	
	
	/**
	 * Dismisses the spinner only when it is showing and clears the reference, so a later moveShelf
	 * builds a new one.
	 */
	public void DownLoadProgressReady() {
		//ProgressBar hide
		if(progressDialogDownLoadReady !=null && progressDialogDownLoadReady.isShowing()== true){
			progressDialogDownLoadReady.dismiss();
			progressDialogDownLoadReady = null;
			}
	}
	

	@Override
	public void apiNewtworkInterfaceCompelete(String apiType,
			String parseResult) {
		
	}

	@Override
	public void apiNewtworkInterfaceError(String apiType, String parseResult) {
		
	}

	@Override
	public boolean onBack() {
		// Back and menu keys report false, while the page keys below report true after scrolling.
		return false;
	}

	@Override
	public boolean onMenu() {
		return false;
	}

	@Override
	public boolean onNextPage() {
		// Reuses the scroll-down click so the hardware key gets the same clamped step.
		btnScrollDown.performClick();
		return true;
	}

	@Override
	public boolean onPreviousPage() {
		btnScrollUp.performClick();
		return true;
	}
	
}

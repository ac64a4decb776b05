/*
 * Fetches one contents section of a product and renders the text of its first entry as HTML in a
 * WebView. It notifies a registered listener when the page finishes loading. The "ContentsType"
 * argument supplies the product number, a title and the contents type. getDataFromServer sends the
 * request through a new ApiReqResBridge, and the completion callback passes the result to SetData
 * on the UI thread. On an error, the error callback retries while CheckRetryCount allows it;
 * otherwise it pops the back stack.
 */
package com.quavolio.ebook.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;

import java.util.ArrayList;

public class ProductDetailProductContentsFragment extends BaseFragment{

	View rootView;

	ApiReqResBridge mApiReqResBridge;
	
	DataProductType.ProductContentsDetailInfo delegateProductList;		
	
	WebView wvContents;
	
	String sProductNo;
	String sContentsTitle;
	String sContentsType;
	
	@Override
	public void onResume() {
		cLogic.CheckAppkeyValidity();
		super.onResume();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
        rootView=inflater.inflate(R.layout.store_fragment_productdetail_product_contents, null);
        
        // 초기 설정
        init();

        getDataFromServer();
        
		return rootView;
	}
	
	
	/***********************
	 * 초기 설정
	 ***********************/	
	private void init(){

		cLogic=new CommonLogic(mBaseContext);
		
		// The array must hold at least three entries, in the order product number, title, contents
		// type.
		String[] sTmp = getArguments().getStringArray("ContentsType");
		sProductNo =sTmp[0];
		sContentsTitle=sTmp[1];
		sContentsType=sTmp[2];
		
		wvContents = (WebView)rootView.findViewById(R.id.wv_contents);
		
		wvContents.getSettings().setDefaultFontSize(15);
		wvContents.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(newProgress==100){
					dismissLoadingDialog(mBaseContext);
					// The listener is called without a null check, so setContentLoadingListener
					// must be called before the content finishes loading.
					listener.productDetailConstentsLoadingComplete();
				}
			}

		});
		
	}
	
	/***********************
	 * 데이터 가져오기
	 ***********************/	
	private void getDataFromServer() {

		mApiReqResBridge= new ApiReqResBridge(mBaseContext);

		// The server needs both the contents type and the product number to pick the section.
		DataForApi.DataProductContentsData data = new DataForApi.DataProductContentsData();
		data.sContentsType = sContentsType;
		data.sProductNo = sProductNo;
		
		mApiReqResBridge.dataProductContentsData = data;
		 
		mApiReqResBridge.requestData("PRODUCT_DETAIL_PRODUCT_CONTENTS");
		mApiReqResBridge.setListener(this);
		
	}

	
	
	/***********************
	 * 추출된 데이터를 바인딩
	 ***********************/	
	private void SetData(){
		String html;
		// Only the first entry is shown; any further entries are ignored, and an empty list leaves
		// the view blank.
		if(delegateProductList.listContentsDetail.size()>0){
			// Any exception from formatting or loading is printed, and the WebView keeps its
			// previous content.
			try {
				html = ApiUtil.MakeParagraphForHtml(delegateProductList.listContentsDetail.get(0).contentsText);
				wvContents.loadDataWithBaseURL(null,html, "text/html", "UTF-8", null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/***********************
	 * Network Callback
	 ***********************/
	@Override
	public void apiNewtworkInterfaceCompelete(String api,String resultData){

		// Read on the callback's thread and consumed later by SetData on the UI thread.
		delegateProductList = mApiReqResBridge.dataProductContentsData.cContetnsDetail;

		((Activity) mBaseContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				SetData();
				dismissLoadingDialog(mBaseContext);
			}
		});
	}
	
	/**
	 * This fragment takes no action for the parameter callback.
	 */
	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String api,String resultData, ArrayList<String> parameter) {
	}
	
	@Override
	public void apiNewtworkInterfaceError(String api,String errorCode) {
		
		((Activity) mBaseContext).runOnUiThread(new Runnable() {	
			@Override
			public void run() {

				// Each retry goes through getDataFromServer, which builds a new bridge and
				// request.
				if (cLogic.CheckRetryCount()){

					Toast.makeText(mBaseContext.getApplicationContext(), R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					// 서버 통신 재시도
					getDataFromServer();
				}else{
					Toast.makeText(mBaseContext.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
					// 이전 화면으로 돌아감
					popBackStack(mBaseContext);
				}
			}
		});

	}
	
	/***********************
	 * 컨텐트 로딩 완료 시점을 알기 위한 리스너
	 ***********************/
	interface ProductDetailConstentsLoadingComplete {
		/**
		 * Called once WebView progress reaches 100.
		 */
		void productDetailConstentsLoadingComplete();
	}
	ProductDetailConstentsLoadingComplete listener;
	
	/**
	 * The parent calls this to learn when the contents page has rendered.
	 */
	public void setContentLoadingListener(ProductDetailConstentsLoadingComplete listener) {
		this.listener =  listener;
	}
}

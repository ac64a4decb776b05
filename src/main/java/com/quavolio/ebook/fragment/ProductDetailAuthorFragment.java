/*
 * Fetches a product's author list from the server and shows it as HTML in a WebView. onCreateView
 * runs init to read the "ProductNo" argument and set up the WebView, then getDataFromServer sends
 * the request through a new ApiReqResBridge. The completion callback takes the parsed result from
 * that bridge and builds the HTML on the UI thread. On an error, the error callback retries while
 * CheckRetryCount allows it; otherwise it shows a toast and leaves the screen.
 */
package com.quavolio.ebook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class ProductDetailAuthorFragment extends BaseFragment{

	View rootView;

	SharedPreferences settings;
	ApiReqResBridge mApiReqResBridge;
	
	DataProductType.ProductAuthorList delegateProductList;		
	
	WebView wvContents;
	
	String sProductNo;
	
	/**
	 * cLogic is assigned in init during onCreateView, which the fragment lifecycle runs before
	 * onResume, so it is already set here.
	 */
	@Override
	public void onResume() {
		cLogic.CheckAppkeyValidity();
		super.onResume();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the layout root's XML layout params are not applied
        // against any container.
        rootView=inflater.inflate(R.layout.store_fragment_productdetail_product_author, null);
        
        // 초기 설정
        init();

        // A request is sent on every view creation, and its result arrives later in
        // apiNewtworkInterfaceCompelete.
        getDataFromServer();
        
		return rootView;
	}
	
	
	/***********************
	 * 초기 설정
	 ***********************/	
	private void init(){

		settings=mBaseContext.getSharedPreferences("Yes24ebook", Context.MODE_PRIVATE);
		cLogic=new CommonLogic(mBaseContext);
		
		// getArguments must be non-null, so the fragment has to be created with a bundle holding
		// "ProductNo".
		sProductNo = getArguments().getString("ProductNo");
		wvContents = (WebView)rootView.findViewById(R.id.wv_contents);
		
		wvContents.getSettings().setDefaultFontSize(15);
		wvContents.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress reaches 100 once the HTML given to loadDataWithBaseURL has rendered,
				// which closes the loading dialog a second time after SetData.
				if(newProgress==100){
					dismissLoadingDialog(mBaseContext);
				}
			}

		});
		wvContents.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false does not consume the event, so the WebView still scrolls
				// normally.
				return false;
			}
		});
		
	}
	
	/***********************
	 * 데이터 가져오기
	 ***********************/	
	private void getDataFromServer() {

		// A fresh bridge is built for each attempt, retries included, and the completion callback
		// reads its result from this instance.
		mApiReqResBridge= new ApiReqResBridge(mBaseContext);
		DataForApi.DataProductAuthorListData data = new DataForApi.DataProductAuthorListData();
		data.sProductNo = sProductNo;
		
		// Request parameters travel in a field on the bridge, and the response is later read back
		// from the same object's cProductAuthorListData.
		mApiReqResBridge.dataProductAuthorListData = data;

		mApiReqResBridge.requestData("PRODUCT_DETAIL_PRODUCT_AUTHOR_LIST");
		mApiReqResBridge.setListener(this);
	}

	
	
	/***********************
	 * 추출된 데이터를 바인딩
	 ***********************/	
	private void SetData(){
		String sAuthorText = "";
		
		// An empty author list leaves the WebView untouched.
		if(delegateProductList.listProductAuthor.size()>0){

			for(DataProductType.ProductAuthor ee:delegateProductList.listProductAuthor){

				// The image is skipped when its URL is empty or equals one fixed image URL.
				if(!ee.authorImage.equals("")&&!ee.authorImage.equals("http://image.quavolio.com/momo")){
					// align='left' floats the image so the name and introduction wrap beside it.
					sAuthorText += "<img src='"+ee.authorImage+"' align='left'>";
				}
				sAuthorText += "<h3>"+ee.authorName+"</h3><br/>";
				if(ee.authorIntroduce!=null)
					sAuthorText += ApiUtil.MakeParagraphForHtml(ee.authorIntroduce);
				
			}
			// With a null base URL, only absolute image URLs can resolve.
			wvContents.loadDataWithBaseURL(null, sAuthorText, "text/html", "UTF-8", null);
		}
		
	}
	
	/***********************
	 * Network Callback
	 ***********************/
	@Override
	public void apiNewtworkInterfaceCompelete(String api,String resultData){

		// This runs on the callback's thread; the field is read afterwards by SetData on the UI
		// thread.
		delegateProductList = mApiReqResBridge.dataProductAuthorListData.cProductAuthorListData;

		((Activity) mBaseContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				SetData();
				dismissLoadingDialog(mBaseContext);
			}
		});
	}
	
	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String api,String resultData, ArrayList<String> parameter) {
		((Activity) mBaseContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog(mBaseContext);
			}
		});
	}
	
	@Override
	public void apiNewtworkInterfaceError(String api,String errorCode) {
		
		((Activity) mBaseContext).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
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
}

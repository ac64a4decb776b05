/*
 * Fetches the mobile event list as soon as it is constructed and shows the first event's name in
 * the given TextView. ApiReqResBridge calls back on success, where the text is set on the UI
 * thread, or on error, where the request is retried while CommonLogic allows it and a toast is
 * shown otherwise. No listener is told of the outcome.
 */
package com.quavolio.ebook.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.quavolio.ebook.api.ApiNetworkInterface;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.data.DataEventType;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class BuildEventList implements ApiNetworkInterface{
	ApiReqResBridge mApiReqResBridge;
	DataEventType.MobileEventList delegateProductList;
	
	CommonLogic cLogic;
	Context mContext;
	TextView tvEvent;
	
	
	/**
	 * The request starts inside the constructor, and the context is later cast to Activity.
	 */
	public BuildEventList(Context context, TextView tvEvent) {
		this.tvEvent = tvEvent;
		mContext = context;
		cLogic = new CommonLogic(mContext);
		getDataFromServer();
	}
	
	private void getDataFromServer(){
		
		DataForApi.DataMobileEventInfo mEventInfo = new DataForApi.DataMobileEventInfo();

		mApiReqResBridge = new ApiReqResBridge(mContext);
		
		mApiReqResBridge.dataMobileEventInfo = mEventInfo;
		
		
		mApiReqResBridge.setListener(this);
		// The listener is registered before the request is sent.
		mApiReqResBridge.requestData("BUILD_EVENT_LIST");
	}
	@Override
	public void apiNewtworkInterfaceCompelete(String messageResult,
			String messageDescription) {
		delegateProductList = mApiReqResBridge.dataMobileEventInfo.cMobileEventList;
		((Activity)mContext).runOnUiThread(new Runnable() {			
			public void run() {
				// Only the first event is shown; an empty list leaves the text unchanged.
				if(delegateProductList.listMobileEvent.size() != 0)
					tvEvent.setText(delegateProductList.listMobileEvent.get(0).eventName);
			}
		});
	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(
			String resultMessage, String ErrorDescription, ArrayList<String> response) {
	}

	@Override
	public void apiNewtworkInterfaceError(String messageResult,
			String messageDescription) {
		((Activity)mContext).runOnUiThread(new Runnable() {			
			public void run() {
				// Each retry builds a new bridge; when retries stop, only a toast is shown and the
				// TextView keeps its text.
				if(cLogic.CheckRetryCount()){
					Toast.makeText(mContext, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					getDataFromServer();
				}else{				
					Toast.makeText(mContext, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
				}	
			}
		});
		
	}
	
}

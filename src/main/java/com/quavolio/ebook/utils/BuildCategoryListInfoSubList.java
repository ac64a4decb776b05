/*
 * Loads the child categories of one chosen category for a submenu. setCategoryDataResult stores
 * the listener and asks ApiReqResBridge for the children of selectedCategoryNo; on success SetData
 * prunes the response and points subCategoryListInfoArray at it, and on error the request is
 * retried or an error is reported. A missing response still ends in buildCategoryListComplete,
 * leaving an empty list. insertFirstElement lets the caller put an "all" entry at the top after
 * loading.
 */
package com.quavolio.ebook.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.quavolio.ebook.api.ApiNetworkInterface;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 하위 카테고리 메뉴를 만들기 위한 클래스
 */
public class BuildCategoryListInfoSubList implements ApiNetworkInterface{
	/**
	 * After a successful load this field refers to the response's own list, not a copy.
	 */
	public ArrayList<DataProductType.Category> subCategoryListInfoArray = new ArrayList<DataProductType.Category>();	
	DataProductType.CategoryList delegateProductList;
			
	ApiReqResBridge mApiReqResBridge;
	Context mContext;
	Context context;
	CommonLogic cLogic;
	OnCategoryListDataMakeComplete mCompleteResult;
	Activity mActivity;
	String selectedCategoryNo;
	
	/**
	 * The context is cast to Activity, so it must be one; selectedCategoryNo is the parent whose
	 * children are requested.
	 */
	public BuildCategoryListInfoSubList(Context context, String selectedCategoryNo) {
		this.context = context;
		this.mActivity = (Activity)context;
		this.selectedCategoryNo = selectedCategoryNo;
	}	
		
	public void setCategoryDataResult( OnCategoryListDataMakeComplete mListener ){
		mCompleteResult = mListener;
		getDataFromServer();
	}
			
	public ArrayList<DataProductType.Category> getSelectedList(){
		return subCategoryListInfoArray;
	}
	
	//하위 카테고리 리스트 상단에 "전체" 카테고리 추가
	public void insertFirstElement(String dispNo, String dispName){
		DataProductType.Category c = new DataProductType.Category();
		HashMap<String, String> data = new HashMap<String, String>();
		
		data.put("displayname", dispName + " 전체");
		
		data.put("displayno", dispNo);
		c.loadFromMap(data);
		subCategoryListInfoArray.add(0, c);
	}
	
	private void SetData() {
		
		// The toast is posted to the UI thread and skipped when selectedCategoryNo is null or
		// 017001063; processing continues either way.
		if( delegateProductList == null || delegateProductList.listCategory.size() == 0 ){
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean isToast2;
					// 017001063 카테고리는 하위 카테고리가 없어도 알리지 않음
					if(selectedCategoryNo != null && !selectedCategoryNo.equals("017001063") ) isToast2 = true;
					else isToast2 = false;
					
					if(isToast2) Toast.makeText(context.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
				}
			});
				
		}
		
		if( subCategoryListInfoArray == null ) subCategoryListInfoArray = new ArrayList<DataProductType.Category>();	
		else subCategoryListInfoArray.clear();
		
		// A null response is still reported as SUCCESS, with the list left empty.
		if( delegateProductList == null ){
			mCompleteResult.buildCategoryListComplete("SUCCESS");
			return;
		}
		
		//카테고리 데이터 가져옴
		int i = delegateProductList.listCategory.size() - 1;
		// Pruning runs only when the list has more than one entry, walking backward so removals
		// keep the unvisited indices valid.
		if(i > 0){
			i = delegateProductList.listCategory.size() - 1;
			for(; i > 0; i--){
				if(delegateProductList.listCategory.get(i).displayNo.equals("017001062") || delegateProductList.listCategory.get(i).displayNo.equals("017001006")){
					delegateProductList.listCategory.remove(i);
				}
			}			
		}
		
		// Replaces the cleared list with the response list itself, so getSelectedList and
		// insertFirstElement act on the bridge's data.
		subCategoryListInfoArray = delegateProductList.listCategory;
		
		mCompleteResult.buildCategoryListComplete("SUCCESS");
		
	}	
	
	private void getDataFromServer(){

		DataForApi.DataCategoryList dCategory = new DataForApi.DataCategoryList();
		mApiReqResBridge = new ApiReqResBridge(this.mActivity);
				
		// The chosen category's number is the parent for this request.
		dCategory.highDispNo = selectedCategoryNo;
		
		mApiReqResBridge.dataCategoryList = dCategory;
		
		mApiReqResBridge.requestData("BUILD_CATEGORY_LIST_INFO");
		mApiReqResBridge.setListener(this);
	}

	@Override
	public void apiNewtworkInterfaceCompelete(String messageResult, String messageDescription) {
		// The bridge fills categoryList on the request object it was handed.
		this.delegateProductList = mApiReqResBridge.dataCategoryList.categoryList;
		SetData();
	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(
			String resultMessage, String ErrorDescription, ArrayList<String> response) {
	}
	
	@Override
	public void apiNewtworkInterfaceError(String messageResult,
			String messageDescription) {
		mActivity.runOnUiThread(new Runnable() {			
			public void run() {
				if( cLogic == null ) cLogic = new CommonLogic(mActivity);
				
				// Retries re-run getDataFromServer with a fresh bridge; once CheckRetryCount
				// refuses, the listener gets an error with an empty message.
				if(cLogic.CheckRetryCount()){
					Toast.makeText(context.getApplicationContext(), R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					getDataFromServer();
				}else{
					mCompleteResult.buildCategoryListError("");
					
					Toast.makeText(context.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
				}	
			}
		});
	}
	
	/**
	 * 카테고리 목록 생성 완료후 실행됨 setCategoryDataResult 함수 등록후 사용가능
	 */
	public interface OnCategoryListDataMakeComplete{
		/**
		 * 카테고리 생성이 완료후 실행됨
		 * @param messageResult
		 */
		public void buildCategoryListComplete(String messageResult);
		
		/**
		 * 카테고리 생성이 실패후 실행됨
		 * @param messageDescription
		 */
		public void buildCategoryListError(String messageDescription);
	}
}

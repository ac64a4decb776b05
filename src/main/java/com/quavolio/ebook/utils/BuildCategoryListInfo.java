/*
 * Builds the top-level category menu from a server request and a saved selection of three
 * favourite categories. setCategoryDataResult stores the listener and starts the request through
 * ApiReqResBridge; the bridge calls back into apiNewtworkInterfaceCompelete, which runs SetData,
 * or into apiNewtworkInterfaceError, which retries or reports failure. SetData rebuilds two static
 * lists shared by every instance: the full grid, padded to a multiple of three, and the ordered
 * favourites. The getters return those same live lists, so they hold data only after
 * buildCategoryListComplete has fired.
 */
package com.quavolio.ebook.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.api.ApiNetworkInterface;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 카테고리 메뉴를 만들기 위한 클래스
 */
public class BuildCategoryListInfo implements ApiNetworkInterface{
	/**
	 * Static, so every instance fills and reads the same list; a new request clears what earlier
	 * callers received.
	 */
	public static ArrayList<CustomCategoryInfo> allCategoryInfoArray = new ArrayList<CustomCategoryInfo>();	
	DataProductType.CategoryList delegateProductList;
	
	/**
	 * Also static; its slot index is the favourite's position.
	 */
	public static ArrayList<CustomCategoryInfo> customCategoryOrderArray = new ArrayList<CustomCategoryInfo>();
			
			
	ApiReqResBridge mApiReqResBridge;
	Context mContext;
	Context context;
	CommonLogic cLogic;
	OnCategoryListDataMakeComplete mCompleteResult;
	Activity mActivity;
	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException
	 * here.
	 */
	public BuildCategoryListInfo(Context context) {
		this.context = context;
		this.mActivity = (Activity)context;
	}	
	
	/**
	 * The result comes back later through the listener, so callers must read the lists only in its
	 * callbacks.
	 */
	public void setCategoryDataResult( OnCategoryListDataMakeComplete mListener ){
		mCompleteResult = mListener;
		getDataFromServer();
	}
	
	public ArrayList<CustomCategoryInfo> getCustomCategoryOrder(){
		return customCategoryOrderArray;
	}
		
	public ArrayList<CustomCategoryInfo> getSelectedList(){
		return allCategoryInfoArray;
	}
	
	/**
	 * Reads the saved favourite display numbers from preferences, writing and returning the three
	 * defaults when nothing usable is stored.
	 */
	private ArrayList<String> getMyCustomCategoryList(){				
		CommonLogic cLogic = new CommonLogic(context);	
		JSONArray arr = cLogic.GetPreferenceJSONArray("MyCategory");
		// Any stored array shorter than Constants.CUSTOM_CATEGORY_MAX is replaced, so the caller's
		// get(0..2) has at least three entries whenever that constant is three or more.
		if( arr == null || arr.length() < Constants.CUSTOM_CATEGORY_MAX ){
			// 저장된 값이 없으면 기본 카테고리 3개로 초기화
			arr = new JSONArray();
			arr.put("017001045");
			arr.put("017001046");
			arr.put("017001049");
			
			cLogic.SetPreferenceJSONArray("MyCategory", arr);
		}
		
		ArrayList<String> orderArray = new ArrayList<String>();
		try{
			for( int i=0; i<arr.length(); i++ ){
				orderArray.add(arr.get(i).toString());
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return orderArray;
	}
	
	/**
	 * Turns the server response into allCategoryInfoArray and customCategoryOrderArray, then tells
	 * the listener.
	 */
	private void SetData() {
		
		// A null response shows a toast and reports an error; an empty but non-null list shows the
		// toast and then continues, ending in SUCCESS with an empty grid.
		if( delegateProductList == null || delegateProductList.listCategory.size() == 0 ){
			Toast.makeText(context.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();	
			if( delegateProductList == null ){
				mCompleteResult.buildCategoryListError("");
				return;
			}
		}
		
		if( allCategoryInfoArray == null ) allCategoryInfoArray = new ArrayList<CustomCategoryInfo>();	
		else allCategoryInfoArray.clear();
		
		//카테고리 데이터 가져옴
		if(Utils.isExpert){
			// Walks backward so removing an entry never shifts an index the loop has yet to visit.
			int i = delegateProductList.listCategory.size() - 1;
			for(; i >= 0; i--){
				if(delegateProductList.listCategory.get(i).displayNo.equals("017001062") || delegateProductList.listCategory.get(i).displayNo.equals("017001006")){
					delegateProductList.listCategory.remove(i);
				}
			}
		}
		Log.v("qq","qq GridView Category delegateProductList.listCategory.size():"+delegateProductList.listCategory.size() );
		
		for(int i=0; i < delegateProductList.listCategory.size() ; i++){
			CustomCategoryInfo info = new CustomCategoryInfo();
			info.categoryName = delegateProductList.listCategory.get(i).displayName;
			info.categoryDispNo = delegateProductList.listCategory.get(i).displayNo;
			
			// These two display numbers stay in the grid but with blank names; in expert mode they
			// were already removed above.
			if( info.categoryDispNo.equals("017001062") ){ 
				info.categoryName = "";
			}else if( info.categoryDispNo.equals("017001006") ){
				info.categoryName = "";
			}
			
			allCategoryInfoArray.add(info);
		}
		Log.v("qq","qq GridView Category allCategoryInfoArray.size():"+allCategoryInfoArray.size() );
		// 빈 항목으로 채움
		for(int i=0; i < allCategoryInfoArray.size() % 3 ; i++){
			CustomCategoryInfo info = new CustomCategoryInfo();
			info.categoryName = "";
			info.categoryDispNo = "";
			allCategoryInfoArray.add(info);
		}
		
		//내 카테고리 정보 불러오기
		ArrayList<String> myCustomCategoryList = getMyCustomCategoryList();
		
		// getMyCustomCategoryList runs in both branches, so it may write the defaults to
		// preferences even in expert mode, where the list is not used.
		customCategoryOrderArray.clear();
		
		// Expert mode ignores the saved favourites and uses this fixed list of five entries.
		if(Utils.isExpert){
			//로맨스 + 만화 + 판타지/무협 + 라노벨 + BL
			CustomCategoryInfo info = new CustomCategoryInfo();
			info.categoryDispNo = "017001046";
			info.categoryName = "로맨스";			
			customCategoryOrderArray.add(info);
			
			info = new CustomCategoryInfo();
			info.categoryDispNo = "017001038";
			info.categoryName = "만화";			
			customCategoryOrderArray.add(info);
			
			info = new CustomCategoryInfo();
			info.categoryDispNo = "017001049";
			info.categoryName = "판타지/무협";			
			customCategoryOrderArray.add(info);
			
			info = new CustomCategoryInfo();
			info.categoryDispNo = "017001063";
			info.categoryName = "라노벨";			
			customCategoryOrderArray.add(info);
			
			info = new CustomCategoryInfo();
			info.categoryDispNo = "017001064";
			info.categoryName = "BL";			
			customCategoryOrderArray.add(info);
			
		}else{
			// Placeholder slots let set(0..2) below write by position; a favourite with no
			// matching grid entry leaves its slot as an empty CustomCategoryInfo.
			int i = 0;
			for(; i < Constants.CUSTOM_CATEGORY_MAX ; i++){
				customCategoryOrderArray.add(new CustomCategoryInfo());
			}
			
			i = 0;
			for(; i < allCategoryInfoArray.size() ; i++){
				// Each grid entry is checked against the three saved numbers in order, and its
				// position among them becomes categoryOrder.
				if(allCategoryInfoArray.get(i).categoryDispNo.equals(myCustomCategoryList.get(0))){
					allCategoryInfoArray.get(i).categoryOrder = 0;
					allCategoryInfoArray.get(i).categorySelected = true;
					CustomCategoryInfo info = new CustomCategoryInfo();
					info.categoryName = allCategoryInfoArray.get(i).categoryName;
					info.categoryDispNo = allCategoryInfoArray.get(i).categoryDispNo;
					// A copy is stored, so later edits to the grid entry do not change the
					// favourite slot.
					customCategoryOrderArray.set(0, info); 
				}else if(allCategoryInfoArray.get(i).categoryDispNo.equals(myCustomCategoryList.get(1))){
					allCategoryInfoArray.get(i).categoryOrder = 1;
					allCategoryInfoArray.get(i).categorySelected = true;
					CustomCategoryInfo info = new CustomCategoryInfo();
					info.categoryName = allCategoryInfoArray.get(i).categoryName;
					info.categoryDispNo = allCategoryInfoArray.get(i).categoryDispNo;
					customCategoryOrderArray.set(1, info); 
				}else if(allCategoryInfoArray.get(i).categoryDispNo.equals(myCustomCategoryList.get(2))){
					allCategoryInfoArray.get(i).categoryOrder = 2;
					allCategoryInfoArray.get(i).categorySelected = true;
					CustomCategoryInfo info = new CustomCategoryInfo();
					info.categoryName = allCategoryInfoArray.get(i).categoryName;
					info.categoryDispNo = allCategoryInfoArray.get(i).categoryDispNo;
					customCategoryOrderArray.set(2, info); 
				}else{
					// 99 marks an entry that is not among the favourites.
					allCategoryInfoArray.get(i).categoryOrder = 99;
					allCategoryInfoArray.get(i).categorySelected = false;
					allCategoryInfoArray.get(i).categoryEditSelected = false;
				}
			}
		}
		
		mCompleteResult.buildCategoryListComplete("SUCCESS");
		
	}	
	
	public ArrayList<CustomCategoryInfo> getCategoryInfo(){		
		return allCategoryInfoArray;		
	}
	
	/**
	 * Each call makes a new bridge and a new request object asking for the children of display
	 * number 017001.
	 */
	private void getDataFromServer(){

		DataForApi.DataCategoryList dCategory = new DataForApi.DataCategoryList();
		mApiReqResBridge = new ApiReqResBridge(this.mActivity);
		
		dCategory.highDispNo = "017001";
		
		mApiReqResBridge.dataCategoryList = dCategory;
		
		mApiReqResBridge.requestData("BUILD_CATEGORY_LIST_INFO");
		mApiReqResBridge.setListener(this);
	}

	@Override
	public void apiNewtworkInterfaceCompelete(String messageResult, String messageDescription) {
		// The bridge fills categoryList on the request object it was given; SetData then runs
		// directly, not posted to the UI thread.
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
				// Created once and then reused, so every retry consults the same CommonLogic.
				if( cLogic == null ) cLogic = new CommonLogic(mActivity);
				
				// While CheckRetryCount allows it, the request is re-sent; otherwise the listener
				// gets an error with an empty message.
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

/*
 * Fetches store data on a background thread and reports each outcome through an
 * ApiNetworkInterface listener. A caller fills the matching public DataForApi holder with its
 * inputs, sets a listener, then calls requestData with one of the order constants. AsyncRequest
 * hands that order to ThreadGetData, which branches on the string, calls the matching Api* class,
 * writes the result back into the same holder and signals completion or error. Product lists are
 * often reported twice: once when the list arrives and again after every thumbnail has been
 * downloaded into product.image.
 */
package com.quavolio.ebook.api;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.data.DataEventType;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.data.oneclick.MyDigitalMoneyData;
import com.quavolio.ebook.data.oneclick.OrderData;
import com.quavolio.ebook.data.oneclick.OrderDetail;
import com.quavolio.ebook.data.oneclick.OrderMaster;
import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.ActProduct;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.fragment.CartFragment;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.Constants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ApiReqResBridge {

	/**
	 * Order keys passed to requestData; some branches echo them as the first listener argument,
	 * while others report an empty string instead.
	 */
	public static final String SAVE_CART = "SAVE_CART"; //장바구니 저장
	public static final String HOME_GRID_DATA = "HOME_GRID_DATA"; //집합 상품 API 
	public static final String HOME_GRID_DATA_ALL = "HOME_GRID_DATA_ALL"; //집합 상품 API - 이벤트
	public static final String HOME_GRID_DATA_RECOMMAND = "HOME_GRID_DATA_RECOMMAND"; //추천 상품 API
	public static final String HOME_GRID_DATA_FREE = "HOME_GRID_DATA_FREE"; //대분류 무료
	/**
	 * Sent as the second listener argument, so a screen can draw list text first and refresh once
	 * thumbnails are loaded.
	 */
	public static final String IMAGE_SETTING_COMPLETE = "IMAGE_SETTING_COMPLETE"; //이미지 다운 완료
	public static final String IMAGE_SETTING_NOT_YET = "IMAGE_SETTING_NOT_YET"; //이미지 다운 전
	public static final String PRODUCT_DETAIL = "PRODUCT_DETAIL"; //상품 상세
	public static final String PRODUCT_DETAIL_PRODUCT_CONTENTS  = "PRODUCT_DETAIL_PRODUCT_CONTENTS"; //상품 상세 : 콘텐츠 정보
	public static final String PRODUCT_DETAIL_PRODUCT_AUTHOR_LIST = "PRODUCT_DETAIL_PRODUCT_AUTHOR_LIST"; //상품 상세 : 작가리스트
	public static final String ENTIRE_PRODUCT_LIST = "ENTIRE_PRODUCT_LIST"; //전체상품 리스트
	public static final String ENTIRE_PRODUCT_FREE_EBOOK_LIST = "ENTIRE_PRODUCT_FREE_EBOOK_LIST"; //무료 이북 리스트
	public static final String BUILD_CATEGORY_LIST_INFO = "BUILD_CATEGORY_LIST_INFO"; //시스템카테고리
	public static final String BUILD_EVENT_LIST = "BUILD_EVENT_LIST"; //이벤트 전체
	public static final String THEME_DATA = "THEME_DATA"; //전체 이벤트 데이터
	public static final String THEME_DATA_LIST = "THEME_DATA_LIST"; //각 이벤트 상품 리스트
	public static final String SEARCH_LIST = "SEARCH_LIST"; //각 검색에 따른 상품 리스트
	public static final String ONECLICK_AMIINQUIRY = "ONECLICK_AMIINQUIRY"; //원클릭 잔액 조회
	public static final String ONECLICK_ORDER = "ONECLICK_ORDER"; //원클릭 주문
	
	/**
	 * Must be set through setListener before requestData, because every branch calls it without a
	 * null check and would throw on the worker thread.
	 */
	ApiNetworkInterface mApiNetworkInterfaceListener;
	
	final int INIT_START_CONTENTS_PER_PAGE = 1;	
	/**
	 * Page size for the home grid, recommend and aggregate requests; ThreadGetData raises it to 12
	 * when Utils.isExpert is set, and nothing lowers it again.
	 */
	int MAX_CONTENTS_PER_PAGE = 8;

	/**
	 * Input and output holders: each order reads its parameters from one of these and stores its
	 * result there, so the holder for an order must be assigned before that order runs.
	 */
	public DataForApi.DataHomeGrid dataHomeGrid;
	public DataForApi.DataProductDetail dataProductDetial;
	public DataForApi.DataProductContentsData dataProductContentsData;
	public DataForApi.DataProductAuthorListData dataProductAuthorListData;
	public DataForApi.DataCategoryList dataCategoryList;
	public DataForApi.DataEntireList dataEntireList;
	public DataForApi.DataHomeGridAllFree dataHomeGridAllFree;
	public DataForApi.DataOneClickOrderInfo dataOneClickOrder;
	public DataForApi.DataSearchInfo dataSearchInfo;
	public DataForApi.DataMobileEventInfo dataMobileEventInfo;
	public DataForApi.DataThemeInfo dataThemeInfo;
	public DataForApi.DataHomeGridAll dataHomeGridAll;
	public DataForApi.DataHomeGridRecommand dataHomeGridRecommand;
	public DataForApi.DataSaveCart dataSaveCart;
	

	/**
	 * Cast to BaseFragmentActivity, ActProduct or ActMain in the cart flow, so the cart order
	 * needs an activity context.
	 */
	Context mContext;
	public String order;
	CommonLogic cLogic;
	/**
	 * Static so it is shared by every instance; while it is non-null, further cart successes show
	 * no new dialog, and both dialog buttons reset it to null.
	 */
	public static CremaAlertBuilder checkDuplicateBuilder;
	/**
	 * Static and rewritten by every constructor call, so the most recently built instance decides
	 * the value all instances see.
	 */
	public static String parameterKidsLockValue;
	/**
	 * Item count for paged lists: 5 by default, 6 once requestData runs with Utils.isGrande, and 8
	 * once ThreadGetData runs with Utils.isExpert.
	 */
	int pageCnt = 5;
	
	
	public ApiReqResBridge(Context context) {
		cLogic = new CommonLogic(context);
	    this.mContext = context;
	    
	    // The flag read here is compared only against "Y"; null or any other value takes the else
	    // branches below.
	    String AgeLmtYn = cLogic.GetPreference("N");
	    boolean bKidsLock = JHPreferenceManager.getInstance(mContext, "pref").getBoolean("kidsLock");
	    // Only the case of kids lock off with a "Y" flag yields an empty suffix; for example, kids
	    // lock on with "Y" still gives "&AgeLmtYn=N".
	    if (bKidsLock) {
	    	if (AgeLmtYn != null && AgeLmtYn.equals("Y")) {
	    		parameterKidsLockValue = "&AgeLmtYn=N";
		    } else {
		    	parameterKidsLockValue = "&AgeLmtYn=N";
		    }
	    } else {
	    	if (AgeLmtYn != null && AgeLmtYn.equals("Y")) {
	    		parameterKidsLockValue = "";
		    } else {
		    	parameterKidsLockValue = "&AgeLmtYn=N";
		    }
	    }
	    
	}
	
	
	/**
	 * Returns at once; the work runs in an AsyncRequest, and the result arrives only through the
	 * listener.
	 */
	public void requestData(String order){
		Log.i("Yes24", "ApiReqResBidge requestData Order:" + order);
		AsyncRequest bookTask = new AsyncRequest();
		// The thread-pool executor lets several orders run at the same time, and they all share
		// this instance's fields and holders.
		bookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, order);
		if(Utils.isGrande){
			 pageCnt = 6;
		}
	}	
	

	
	/**
	 *  interface settings
	 **/
    public void setListener(ApiNetworkInterface apiInterfaceListener) {
    	mApiNetworkInterfaceListener = apiInterfaceListener;
    }
    
    
	/**
	 * Blocking dispatcher that runs on the AsyncTask worker thread, so listener callbacks are
	 * invoked off the main thread; only the cart dialog is posted back with runOnUiThread.
	 */
	public void ThreadGetData(String order) {
		this.order = order;

		if(Utils.isExpert) {
			MAX_CONTENTS_PER_PAGE = 12;
			pageCnt = 8;
		}

		
		if (order.equals(SAVE_CART)) {
			try
			{				
				// The option text is URL-encoded as UTF-8 before it becomes the last AddCart
				// argument.
				String option = new String("");
				String infoString = null;
				
				try {
					infoString = URLEncoder.encode(option, "UTF-8");
					
					// Passes the stored CartNo, so repeated adds go to the same cart once the
					// server has issued a number.
					String result = ApiCart.AddCart(ApiUtil.getAppName(), cLogic.GetAppKey(), cLogic.GetPreference("CartNo"), dataSaveCart.cProductSaveCart, 1, 1, infoString);
					Log.d("Yes24", "cartNo=" + result);
					// Only a numeric reply counts as success: it replaces the stored cart number
					// and triggers the dialog. Any other reply ends silently, with no listener
					// call.
					if(ApiUtil.IsNumeric(result)) {
						
						cLogic.SetPreference("CartNo", result);
						
						((BaseFragmentActivity)mContext).runOnUiThread(new Runnable() {
									
							@Override
							public void run() {		
								
								//장바구니 담기 성공 시 alert 창을 띄움
								if(checkDuplicateBuilder == null){		
									checkDuplicateBuilder = new CremaAlertBuilder(mContext);
									checkDuplicateBuilder.setMessage(R.string.msg_cart_add_success)
									.setCancelable(false)
									.setPositiveButton(R.string.button_cart,new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											CartFragment cFrament = new CartFragment();
											// The static activity name decides which activity's
											// addFragment receives the cart screen, using the
											// current fragment container.
											if(BaseFragmentActivity.CurrentActivityName.equals("ActProduct"))
												((ActProduct)mContext).addFragment(BaseFragmentActivity.getCurrentFragmentContainerID(),cFrament);							
											else
												((ActMain)mContext).addFragment(BaseFragmentActivity.getCurrentFragmentContainerID(),cFrament);	
											checkDuplicateBuilder = null;
										}
									})
									.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener(){
										public void onClick(DialogInterface dialog, int which) {
											checkDuplicateBuilder = null;
											dialog.dismiss();
										}
									}).show();
								}
							}
						});
					}
					
				} catch (Exception e) {
					// Also catches failures thrown by AddCart or by the cast of mContext,
					// reporting them under the cart key.
					mApiNetworkInterfaceListener.apiNewtworkInterfaceError(SAVE_CART,"");
					e.printStackTrace();
				}

			} catch(Exception e) {
				e.printStackTrace();
			}
		}		
		else if (order.equals(HOME_GRID_DATA)) {
			// Always requests the first page, sized by MAX_CONTENTS_PER_PAGE.
			dataHomeGrid.cProductList = ApiProduct.GetListByAggregate(dataHomeGrid.displayNo, dataHomeGrid.sumType, 1, MAX_CONTENTS_PER_PAGE, 1);
			if (dataHomeGrid.cProductList == null ) {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError(HOME_GRID_DATA,"");
				return;
			} else {
				// First signal: the list is ready but has no images yet; the loop below then
				// blocks on one download per product.
				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete(HOME_GRID_DATA,IMAGE_SETTING_NOT_YET);

				for(int index = 0 ; index < dataHomeGrid.cProductList.listProduct.size() ; index++){
					DataProductType.Product product = dataHomeGrid.cProductList.listProduct.get(index);
					// The thumbnail URL is rewritten by swapping its size token, for example
					// ".../100x0/..." becomes ".../M/...", before it is downloaded.
					product.image = ApiUtil.DownImage(product.productImageLink.replace("100x0", "M"));
					dataHomeGrid.cProductList.listProduct.set(index, product);
				}


				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete(HOME_GRID_DATA,IMAGE_SETTING_COMPLETE);
				return;
			}
		}
		// A plain if rather than else-if; HOME_GRID_DATA always returns above, and the cart order
		// fails this test and the ones after it.
		if (order.equals(HOME_GRID_DATA_ALL)) {
			dataHomeGridAll.cProductList = ApiProduct.GetListByElement("017", "13", "2", 1, MAX_CONTENTS_PER_PAGE, 1);
			dataHomeGridAll.cPopupEventList = ApiEvent.GetEventList();
			//cPopupEvent
			if(dataHomeGridAll.cPopupEventList != null){
				// Keeps the last popup event whose pid equals this device's pid; if none match,
				// cPopupEvent keeps whatever value it had before.
				for(int index = 0 ;index < dataHomeGridAll.cPopupEventList.listPopupEventInfo.size();index++){
					DataEventType.PopupEventInfo popupEvent = dataHomeGridAll.cPopupEventList.listPopupEventInfo.get(index);
					if(popupEvent.pid.equals(cLogic.GetPid())){
						dataHomeGridAll.cPopupEvent = popupEvent;
					}
				}
			}
			
			// The popup lookup above runs before this null check, so the popup event can be
			// updated even when the product list failed.
			if (dataHomeGridAll.cProductList == null ) {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError(HOME_GRID_DATA_ALL,"");
				return;
			}
			else {
				// Completion is signalled here before the images download and again after; an
				// empty list therefore gets one completion followed by a "NOTHING" error.
				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete(HOME_GRID_DATA_ALL,IMAGE_SETTING_COMPLETE);

				if(dataHomeGridAll.cProductList.listProduct.size() >0){

					for(int index = 0 ; index < dataHomeGridAll.cProductList.listProduct.size() ;index++)
					{
						DataProductType.Product product = dataHomeGridAll.cProductList.listProduct.get(index);
						product.image = ApiUtil.DownImage(product.productImageLink.replace("100x0", "M"));
						dataHomeGridAll.cProductList.listProduct.set(index, product);
					}
					mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete(HOME_GRID_DATA_ALL,IMAGE_SETTING_COMPLETE);

				} else {
					mApiNetworkInterfaceListener.apiNewtworkInterfaceError(HOME_GRID_DATA_ALL,"NOTHING");
					return;
				}
				return;
			}
		}
		else if (order.equals(HOME_GRID_DATA_RECOMMAND)) {
			// Category recommendations for the holder's displayNo, first page only.
			dataHomeGridRecommand.cProductList = ApiProduct.GetListByElementForCategoryRecommand(dataHomeGridRecommand.displayNo,"1","1", 1, MAX_CONTENTS_PER_PAGE, 1);
			if (dataHomeGridRecommand.cProductList == null ) {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError(HOME_GRID_DATA_RECOMMAND,"");
				return;
			}
			else {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete(HOME_GRID_DATA_RECOMMAND,IMAGE_SETTING_COMPLETE);

				if(dataHomeGridRecommand.cProductList.listProduct.size() > 0){
					for(int index = 0 ; index < dataHomeGridRecommand.cProductList.listProduct.size() ;index++)
					{
						DataProductType.Product product = dataHomeGridRecommand.cProductList.listProduct.get(index);
						product.image = ApiUtil.DownImage(product.productImageLink.replace("100x0", "M"));
						dataHomeGridRecommand.cProductList.listProduct.set(index, product);
					}
					mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete(HOME_GRID_DATA_RECOMMAND,IMAGE_SETTING_COMPLETE);

				} else {
					mApiNetworkInterfaceListener.apiNewtworkInterfaceError(HOME_GRID_DATA_RECOMMAND,"NOTHING");
					return;
				}    
				return;
			}
		}
		else if (order.equals(HOME_GRID_DATA_FREE)) {
			// The page size comes from Constants rather than pageCnt, with a separate count for
			// expert devices.
			int pageCount = Constants.COUNT_HOME_GRID;

			if(Utils.isExpert) pageCount = Constants.COUNT_HOME_GRID_EXPERT;

			dataHomeGridAllFree.cProductList = ApiProduct.GetListByElementForFree(dataHomeGridAllFree.displayNo, dataHomeGridAllFree.elementNo,"1", dataHomeGridAllFree.iPageIndex , pageCount, dataHomeGridAllFree.sortValue);
			if (dataHomeGridAllFree.cProductList == null ) {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError(HOME_GRID_DATA_FREE,"");
			} else {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete(HOME_GRID_DATA_FREE,IMAGE_SETTING_NOT_YET);

				// An empty list produces only the NOT_YET signal, with no later completion or
				// error.
				if(dataHomeGridAllFree.cProductList.listProduct.size() > 0){
					for(int index = 0 ; index < dataHomeGridAllFree.cProductList.listProduct.size() ;index++)
					{
						DataProductType.Product product = dataHomeGridAllFree.cProductList.listProduct.get(index);
						product.image = ApiUtil.DownImage(product.productImageLink.replace("100x0", "M"));
						dataHomeGridAllFree.cProductList.listProduct.set(index, product);
					}  
					mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete(HOME_GRID_DATA_FREE,IMAGE_SETTING_COMPLETE);

				}
			}
		}
		else if (order.equals(ENTIRE_PRODUCT_FREE_EBOOK_LIST)) {
			// Same free-list call as above, but paged by pageCnt; no signal is sent before the
			// images, and none at all when the list is empty.
			int pageCount = pageCnt;				
			dataHomeGridAllFree.cProductList = ApiProduct.GetListByElementForFree(dataHomeGridAllFree.displayNo, dataHomeGridAllFree.elementNo,"1", dataHomeGridAllFree.iPageIndex , pageCount, dataHomeGridAllFree.sortValue);
			if (dataHomeGridAllFree.cProductList == null ) {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError(ENTIRE_PRODUCT_FREE_EBOOK_LIST,"");
			}
			else {
				if(dataHomeGridAllFree.cProductList.listProduct.size() >0){
					for(int index = 0 ; index < dataHomeGridAllFree.cProductList.listProduct.size() ;index++)
					{
						DataProductType.Product product = dataHomeGridAllFree.cProductList.listProduct.get(index);
						product.image = ApiUtil.DownImage(product.productImageLink.replace("100x0", "M"));
						dataHomeGridAllFree.cProductList.listProduct.set(index, product);
					}
					mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete(ENTIRE_PRODUCT_FREE_EBOOK_LIST,"");

				}                
			}
		}
		else if (order.equals(PRODUCT_DETAIL)) {
			// Detail errors and completions are reported with an empty order key, so the listener
			// cannot tell them apart by key.
			dataProductDetial.cProduct =  ApiProduct.GetProductInfo(dataProductDetial.sProductNo, cLogic.GetAppKey());
			if (dataProductDetial.cProduct == null ){
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError("","");
				return;
			}
			else {				
				// Contents and additional detail are fetched without null checks; the cover image
				// swaps "150x0" for "L" to get the detail-size image.
				dataProductDetial.cContents =  ApiProduct.GetProductContentsInfo(dataProductDetial.sProductNo);
				dataProductDetial.cProduct.image = ApiUtil.DownImage(dataProductDetial.cProduct.productImageLink.replace("150x0", "L"));
				dataProductDetial.cProductDetailAdd =  ApiProduct.GetProductInfoAddDetail(dataProductDetial.sProductNo);

				// Adds one name per option, using "" where an option or its name is null, so
				// arOptionName stays index-aligned with productOption. It appends and never
				// clears, so reusing a holder accumulates names.
				for (DataProductType.ProductOption productOption : dataProductDetial.cProduct.option.productOption){
					if (productOption != null && productOption.optionName != null) {
						dataProductDetial.arOptionName.add(productOption.optionName);
					} else {
						dataProductDetial.arOptionName.add("");
					}
				}
				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete(PRODUCT_DETAIL,"");
			}
		} 
		else if (order.equals(PRODUCT_DETAIL_PRODUCT_CONTENTS)) {        	
			dataProductContentsData.cContetnsDetail = ApiProduct.GetProductContentsDetailInfo(dataProductContentsData.sProductNo, dataProductContentsData.sContentsType);
			if (dataProductContentsData.cContetnsDetail == null ) {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError("","");
				return;
			} else {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete("","");
				return;
			}
		}
		else if (order.equals(PRODUCT_DETAIL_PRODUCT_AUTHOR_LIST)) {
			// Returns after either outcome; both are reported with an empty key.
			dataProductAuthorListData.cProductAuthorListData = ApiProduct.GetProductAuthorList(dataProductAuthorListData.sProductNo);
			if (dataProductAuthorListData.cProductAuthorListData == null ) {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError("","");
			}
			else {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete("","");
			}
			return;
		} else if(order.equals(ENTIRE_PRODUCT_LIST)){
			// Paged by the holder's iPageIndex and sortValue, with pageCnt items per page.
			dataEntireList.cProductList = ApiProduct.GetListByAggregate(dataEntireList.displayNo, dataEntireList.sumType, dataEntireList.iPageIndex, pageCnt, dataEntireList.sortValue);
			if (dataEntireList.cProductList == null ) {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError("","");
			} else {
				for(int index = 0 ; index < dataEntireList.cProductList.listProduct.size() ; index++ ){
					DataProductType.Product product = dataEntireList.cProductList.listProduct.get(index);
					product.image = ApiUtil.DownImage(product.productImageLink.replace("100x0", "M"));
					dataEntireList.cProductList.listProduct.set(index, product);
				}
				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete("","");
			}
		}
		else if (order.equals(BUILD_CATEGORY_LIST_INFO)) {
			dataCategoryList.categoryList = ApiProduct.GetCategoryList(dataCategoryList.highDispNo);
			if (dataCategoryList.categoryList == null ) {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError("","");
				return;
			}
			else {
				//무료 eBook, 앱북 카테고리 제외 (첫 항목은 유지)
				for(int i = dataCategoryList.categoryList.listCategory.size() - 1 ; i > 0 ;i--){
					// An entry is dropped when its display name with spaces removed equals either
					// of the two fixed names, or when its displayNo is "017001016".
					if(dataCategoryList.categoryList.listCategory.get(i).displayName.replace(" ", "").equals("\ubb34\ub8cceBook") ||
							dataCategoryList.categoryList.listCategory.get(i).displayNo.equals("017001016")){
						dataCategoryList.categoryList.listCategory.remove(i);
					}
					else if(dataCategoryList.categoryList.listCategory.get(i).displayName.replace(" ", "").equals("\uc571\ubd81") ||
							dataCategoryList.categoryList.listCategory.get(i).displayNo.equals("017001016")){
						dataCategoryList.categoryList.listCategory.remove(i);
					}
				}
			}
			
			if (dataCategoryList.categoryList == null ) { 
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError("","");
			} else {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete("","");
			}
		}
		else if (order.equals(BUILD_EVENT_LIST)) { 
			// Always the first page of 10 events; THEME_DATA below writes the same field, using
			// the holder's page index instead.
			dataMobileEventInfo.cMobileEventList = ApiProduct.GetMobileEventList("017", 1, 10);
			if (dataMobileEventInfo.cMobileEventList == null ) { 
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError(BUILD_EVENT_LIST,"");
			} else {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete(BUILD_EVENT_LIST,"");
			}
		}
		
		else if (order.equals(THEME_DATA)) { 
			dataMobileEventInfo.cMobileEventList = ApiProduct.GetMobileEventList("017", dataMobileEventInfo.iPageIndex, 10);
			if (dataMobileEventInfo.cMobileEventList == null ) {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError("","");
			} else {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete("","");
			}
		}
		
		//THEME_DATA_LIST
		else if (order.equals(THEME_DATA_LIST)) {
			// Products of one event (sEventNo), paged by the holder's iPageIndex with pageCnt
			// items per page.
			dataThemeInfo.cProductList = ApiProduct.GetMobileEventGoodsList(dataThemeInfo.sEventNo, dataThemeInfo.iPageIndex, pageCnt);
			if (dataThemeInfo.cProductList == null ) {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError("","");
			} else {
				for(int index = 0 ; index < dataThemeInfo.cProductList.listProduct.size() ; index++ ){
					DataProductType.Product product = dataThemeInfo.cProductList.listProduct.get(index);
					product.image = ApiUtil.DownImage(product.productImageLink.replace("100x0", "M"));
					dataThemeInfo.cProductList.listProduct.set(index, product);
				}
				
				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete("","");
			}
		}
		else if(order.equals(SEARCH_LIST)){
			// Sort order is looked up in Constants.SORT_SEARCH by iSortIndex, so an index outside
			// that array throws; results live under cSearchData.resultList.
			dataSearchInfo.cSearchData = ApiProduct.GetSearchList(dataSearchInfo.searchText, 7, dataSearchInfo.iPageIndex, pageCnt, 7, Constants.SORT_SEARCH[dataSearchInfo.iSortIndex]);
			if (dataSearchInfo.cSearchData == null ) {
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError("","");
			} else {
				
				for(int index = 0 ; index < dataSearchInfo.cSearchData.resultList.listProduct.size() ; index++ ){
					DataProductType.Product product = dataSearchInfo.cSearchData.resultList.listProduct.get(index);
					product.image = ApiUtil.DownImage(product.productImageLink.replace("100x0", "M"));
					dataSearchInfo.cSearchData.resultList.listProduct.set(index, product);
				}
				mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete("","");
			}
		}
		else if(order.equals(ONECLICK_AMIINQUIRY)){
			// Authenticates with the user ID and password saved in preferences.
			OrderData orderData = ApiOneclick.Yes24AmtInquiry(cLogic.GetPreference("UserID"), cLogic.GetPreference("Password"));
			if(orderData != null){
				// The listener receives a two-element list: resultValue first, then
				// resultCremneyValue. Success ("00") sends an empty message, while a "02" failure
				// still sends the amounts along with the server message.
				if(orderData.isIsSuccess() && orderData.getResultCode().equals("00"))
				{
					ArrayList<String> moneyArray = new ArrayList<String>();
					moneyArray.add(orderData.getResultValue());
					moneyArray.add(orderData.getResultCremneyValue());
					mApiNetworkInterfaceListener.apiNewtworkInterfaceCompeleteSendParameter(ONECLICK_AMIINQUIRY,"",moneyArray);
				}
				else if(!orderData.isIsSuccess() && orderData.getResultCode().equals("02"))
				{
					ArrayList<String> moneyArray = new ArrayList<String>();
					if(orderData.getResultValue().equals("0") && orderData.getResultCremneyValue().equals("0"))
					{
						moneyArray.add("0");
						moneyArray.add("0");
					}
					else
					{
						moneyArray.add(orderData.getResultValue());
						moneyArray.add(orderData.getResultCremneyValue());
					}
					mApiNetworkInterfaceListener.apiNewtworkInterfaceCompeleteSendParameter(ONECLICK_AMIINQUIRY,orderData.getResultMessage(),moneyArray);
				}
				else
				{
					// Any other code, including a success flag paired with a code other than "00",
					// is reported as an error carrying the server message.
					mApiNetworkInterfaceListener.apiNewtworkInterfaceError(ONECLICK_AMIINQUIRY,orderData.getResultMessage());
				}
			}else{
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError(ONECLICK_AMIINQUIRY,mContext.getString(R.string.msg_error_data));
			}
		}
		else if(order.equals(ONECLICK_ORDER)){ 
			// Shared singleton: its purchase check and both payment amounts must already be filled
			// before this order runs; otherwise the order is refused without any network call.
			MyDigitalMoneyData myDigitalMoneyData = MyDigitalMoneyData.getInstance();
			if(!myDigitalMoneyData.isPossibleBuy()){
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError(ONECLICK_ORDER,mContext.getString(R.string.msg_oneclick_insufficiency));
				return;
			}
			List<OrderDetail> products =  new ArrayList<OrderDetail>();
			// A one-click order always holds exactly one product line.
			products.add(new OrderDetail(dataOneClickOrder.cProductOneClickOrderInfo.productNo));

			// MemNo is parsed as an int, so a missing or non-numeric stored value throws a
			// NumberFormatException here, before any order is sent.
			OrderMaster orderMaster = new OrderMaster(Integer.parseInt(cLogic.GetPreference("MemNo")), cLogic.GetPreference("MemNm"), cLogic.GetPreference("MemTelNo"), cLogic.GetPreference("MemPhoneNo"), cLogic.GetPid(), myDigitalMoneyData.getResultDigitalMoneyPay(), myDigitalMoneyData.getResultCremaMoneyPay());
			OrderData orderData = ApiOneclick.Yes24OrderCreate(new OrderData(orderMaster, products));
			
			if(orderData != null){
				// Success needs both the success flag and result code "00"; anything else reports
				// the server message.
				if(orderData.isIsSuccess() && orderData.getResultCode().equals("00"))
				{
					mApiNetworkInterfaceListener.apiNewtworkInterfaceCompelete(ONECLICK_ORDER,"");
				}
				else
				{
					mApiNetworkInterfaceListener.apiNewtworkInterfaceError(ONECLICK_ORDER,orderData.getResultMessage());
				}
			}
			else{
				mApiNetworkInterfaceListener.apiNewtworkInterfaceError(ONECLICK_ORDER,mContext.getString(R.string.msg_error_data));
			}
			
		}


	}
	
	/**
	 * Replaces every "100x0" size token with "s"; a URL without the token is returned unchanged.
	 */
	private String imageUrlmodify(String string){
		if(string.contains("100x0")){
			string = string.replace("100x0", "s");
		}
		return string;
	}

	/**
	 * The single String parameter is the order key; doInBackground returns it, and onPostExecute
	 * does nothing, so results reach callers only through the listener.
	 */
	public class AsyncRequest extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			super.onPreExecute();
			String msg = params[0];
			// All network and image work for the order runs here, off the main thread.
			ThreadGetData(msg);
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {}
	}   
}

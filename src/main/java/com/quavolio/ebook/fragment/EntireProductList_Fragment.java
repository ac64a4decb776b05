/*
 * Shows one display's products as a paged list, with three ranking tabs, a sort spinner and page
 * controls. Each change of tab, sort or page sets the shared fields selectedMenu, iSortIndex and
 * iPageIndex, then calls getDataFromServer, which builds a request from them and from
 * HomeFragment's static tab state. The bridge then calls apiNewtworkInterfaceCompelete, which
 * picks the list out of the matching request object and, on the UI thread, rebuilds the rows, the
 * page count and the labels. Pages change by swipe, by the six page buttons or by the activity's
 * page keys, and each path clamps the page to 1 through iTotalPage.
 */
package com.quavolio.ebook.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.CommonView;
import com.quavolio.ebook.utils.Constants;
import com.quavolio.ebook.utils.RequestMainData;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 전편보기
 *
 */
public class EntireProductList_Fragment extends BaseFragment implements BaseFragmentActivity.onKeyPressedListener {

	RequestMainData mRequestMainData;
	ApiReqResBridge mApiReqResBridge;
	
	CommonView cCommonView;
	
	View rootView;
	
	LinearLayout llLoading;
	LinearLayout llContents;
	ScrollView svContents;
	HorizontalScrollView hsvContents;
	LinearLayout llListProduct;
	TextView tvListOptionCount;
	Spinner spListOptionSort;
	Button btnPrev10, btnPrev1, btnNext1, btnNext10;
	TextView tvListPage;
	LinearLayout titleBtnLayout,titleBestLayout;
	
	/**
	 * Index into titleBtnResID and btnTitle of the tab whose list is shown; getDataFromServer maps
	 * it to the request's sum type.
	 */
	int selectedMenu = 0;
	int[] titleBtnResID = {R.id.btnBest, R.id.btnNew, R.id.btnSteady};
	Button[] btnTitle = new Button[titleBtnResID.length];
	
	String displayNo;
	String displayName;
	String[] sortName;
	/**
	 * 1-based page to request; every pager keeps it between 1 and iTotalPage.
	 */
	int iPageIndex;
	/**
	 * Page count from the last response; it stays 0 until a response arrives, which the pagers'
	 * clamp to 1 covers.
	 */
	int iTotalPage;
	/**
	 * Spinner position, also used as the index into the current sort arrays.
	 */
	int iSortIndex;
	
	/**
	 * Sort code sent with the request, looked up from iSortIndex by controlSpinner.
	 */
	int sortValue;
	
	/**
	 * List from the last successful response, drawn by SetData.
	 */
	DataProductType.ProductList delegateProductList;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
	}

	@Override
	public void onResume() {
		//app key 유효성 확인
		cLogic.CheckAppkeyValidity();
		
		((BaseFragmentActivity)mBaseContext).controlTitleBarBackButton(this);
		
		((BaseFragmentActivity)getActivity()).setOnKeyPressedListener(this);
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		((BaseFragmentActivity)getActivity()).setOnKeyPressedListener(null);
		
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.store_fragment_entire_product_list, null);
		
		init();
		
		// This is the only initial load, because the tab click made in init returns before it can
		// send a request.
		getDataFromServer();
		
		return rootView;
	}
	
	private void init() {
		cLogic = new CommonLogic(mBaseContext);
		cCommonView = new CommonView(mBaseContext);
		
		iPageIndex = 1;
		iSortIndex = 0;
		
		// The arguments bundle must be set. The display number must also be present wherever it is
		// compared, both below and in the request and response paths.
		Bundle bundle = getArguments();
		displayNo = bundle.getString("SelectedDisplayNo"); 
		displayName = bundle.getString("SelectedDisplayName");
		// An empty name keeps the count label from showing the text null.
		if (displayName == null) {
			displayName = "";
		}
		
		llLoading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
		llContents = (LinearLayout) rootView.findViewById(R.id.ll_contents);
		svContents = (ScrollView) rootView.findViewById(R.id.sv_contents);
		hsvContents = (HorizontalScrollView) rootView.findViewById(R.id.hsv_contents);
		llListProduct = (LinearLayout) rootView.findViewById(R.id.ll_list_product);
		Button btnPrevFirst = (Button) rootView.findViewById(R.id.btn_prev_first);
		btnPrev10 = (Button) rootView.findViewById(R.id.btn_prev_10);
		btnPrev1 = (Button) rootView.findViewById(R.id.btn_prev_1);
		tvListPage = (TextView) rootView.findViewById(R.id.tv_list_page);
		btnNext1 = (Button) rootView.findViewById(R.id.btn_next_1);
		btnNext10 = (Button) rootView.findViewById(R.id.btn_next_10);
		Button btnNextLast = (Button) rootView.findViewById(R.id.btn_next_last);
		
		titleBtnLayout = (LinearLayout) rootView.findViewById(R.id.titleBtnLayout);
		titleBestLayout = (LinearLayout) rootView.findViewById(R.id.titleBestLayout);
		Calendar c = Calendar.getInstance();
		int cYear = c.get(Calendar.YEAR);
		// Calendar months start at 0, so January gives 0 and is shown as 1.
		int cMonth = c.get(Calendar.MONTH)+1;
		int cDay = c.get(Calendar.DAY_OF_MONTH);
		
		
		// The header is picked from the argument, while sorting and requests later use
		// HomeFragment's static state. Any tab but recommend hides the three ranking buttons; best
		// shows today's date line and free blanks it.
		if(bundle.getInt("Selected1StTitleBtnNo") != HomeFragment.FST_TITLE_RECOMMEND){
			titleBtnLayout.setVisibility(View.GONE);
			titleBestLayout.setVisibility(View.VISIBLE);
			if(bundle.getInt("Selected1StTitleBtnNo") == HomeFragment.FST_TITLE_BEST){
				TextView tvbestDate = (TextView) rootView.findViewById(R.id.tv_todayBestseller);
				tvbestDate.setText(cMonth+" 월 "+cDay+" 일 베스트셀러");
			}else if(bundle.getInt("Selected1StTitleBtnNo") == HomeFragment.FST_TITLE_FREE){
				TextView tvbestDate = (TextView) rootView.findViewById(R.id.tv_todayBestseller);
				tvbestDate.setText("");
			}
		}else{
			// Under recommend, display number 017001016 also hides the ranking buttons, matching
			// the request branch that sends it as a free-grid list.
			if(bundle.getInt("Selected1StTitleBtnNo") == HomeFragment.FST_TITLE_RECOMMEND && displayNo.equals("017001016")){
				titleBtnLayout.setVisibility(View.GONE);
				titleBestLayout.setVisibility(View.VISIBLE);
			}else{
				titleBtnLayout.setVisibility(View.VISIBLE);
				titleBestLayout.setVisibility(View.GONE);
			}
		}
		
		// Both scroll views share one gesture listener, so a swipe on either one turns the page.
		svContents.setOnTouchListener(mOnTouchListener);
		hsvContents.setOnTouchListener(mOnTouchListener);
		btnPrevFirst.setOnClickListener(mOnclickListner);
		btnPrev10.setOnClickListener(mOnclickListner);
		btnPrev1.setOnClickListener(mOnclickListner);
		btnNext1.setOnClickListener(mOnclickListner);
		btnNext10.setOnClickListener(mOnclickListner);
		btnNextLast.setOnClickListener(mOnclickListner);
		
		setSubTitle();
		
		// Each tab captures its own index. A click highlights that tab alone and resets the sort,
		// and only a different tab also resets to page 1 and reloads.
		for (int i = 0; i < titleBtnResID.length; i++) {
			final int pos = i;
			btnTitle[pos] = (Button) rootView.findViewById(titleBtnResID[pos]);
			btnTitle[pos].setTextColor(Color.GRAY);
			btnTitle[pos].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for (int j = 0; j < btnTitle.length; j++) {
						btnTitle[j].setSelected(false);
					}
					btnTitle[pos].setSelected(true);
					
					//버튼 선택 시 정렬 초기화
					iSortIndex = 0;		
					makeSpinnerData(pos);
					// Clicking the current tab stops here: the spinner is rebuilt but no request
					// is sent.
					if(selectedMenu == pos) return;
					
					selectedMenu = pos;
					iPageIndex = 1;
					getDataFromServer();
				}
			});
		}
		// selectedMenu is already 0, so this click only highlights the first tab and fills its
		// spinner.
		btnTitle[0].performClick();
	}
	
	private void setSubTitle() {
		tvListOptionCount = (TextView) rootView.findViewById(R.id.tv_list_option_count);
		spListOptionSort = (Spinner) rootView.findViewById(R.id.sp_list_option_sort);
		Button btnSubBack = (Button) rootView.findViewById(R.id.btnBackSubMenu);
		btnSubBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popBackStack(mBaseContext);				
			}
		});
		LinearLayout ll_btn_back = (LinearLayout) rootView.findViewById(R.id.layoutBackSubMenu);
		ll_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The wider layout forwards its click, so a tap anywhere on it also goes back.
				btnSubBack.performClick();				
			}
		});
		
		makeSpinnerData(0);
	}

	/**
	 * Refills the spinner with the current tab's sort names. When controlSpinner returns false for
	 * the best tab, the spinner stays hidden and unchanged.
	 */
	private void makeSpinnerData(int menu) {
	
		//정렬값 구하기			
		if (!controlSpinner(menu)) return;			
		ArrayAdapter<String> ad = new ArrayAdapter<String>(mBaseContext, R.layout.store_control_spinner_text, sortName);
		ad.setDropDownViewResource(R.layout.store_control_spinner_item);
		
		spListOptionSort.setAdapter(ad);
		
		// Resetting to position 0 matches iSortIndex, so the selection event for that position
		// fails the check below and sends no extra request.
		spListOptionSort.setSelection(0);
		iSortIndex = 0;
		spListOptionSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only a real change of sort restarts at page 1 and reloads.
				if(position != iSortIndex) {
					iSortIndex = position;
					iPageIndex = 1;
					getDataFromServer();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	/**
	 * Picks the sort arrays from HomeFragment's static tab, and for any tab other than best or
	 * free, from the given menu index. It stores the names and the code at iSortIndex. Under best
	 * it hides the spinner and returns false, leaving sortValue as it was. Example: menu 1 with
	 * iSortIndex 2 gives SORT_NEW[2].
	 */
	private boolean controlSpinner(int menu) {
		if (HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_BEST) {
			spListOptionSort.setVisibility(View.GONE);
			return false;
		} else if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_FREE){			//무료eBook - 컨텐츠 전편 리스트
			sortValue = Constants.SORT_BASIC[iSortIndex];
			sortName = Constants.SORT_BASIC_NAME;
		}else {
			switch (menu) {
			case 2:
				sortValue = Constants.SORT_STEADY[iSortIndex];
				sortName = Constants.SORT_STEADY_NAME;
				break;
			case 1:
				sortValue = Constants.SORT_NEW[iSortIndex];
				sortName = Constants.SORT_NEW_NAME;
				break;

			case 0:
			default:
				sortValue = Constants.SORT_BESTSELLER[iSortIndex];
				sortName = Constants.SORT_BESTSELLER_NAME;
				break;
			}			
		}
				
		return true;
	}
	
	private void getDataFromServer() {
		// Each callback dismisses this dialog. sortValue is refreshed for the current tab and sort
		// position before the request is built.
		showLoadingDialog(mBaseContext);
		
		controlSpinner(selectedMenu);
		
		int sumType = Constants.SUM_TYPE_BEST;
		switch (selectedMenu) {
		case 1:
			sumType = Constants.SUM_TYPE_NEW;
			break;
		case 2:
			sumType = Constants.SUM_TYPE_STEADY;
			break;
		case 0:
		default:
			sumType = Constants.SUM_TYPE_BEST;
			break;
		}
		// A new bridge is made for each request and kept in the field; the completion callback
		// reads its result from this same object.
		mApiReqResBridge = new ApiReqResBridge(mBaseContext);
		mApiReqResBridge.setListener(this);
		
		String reqNum = "ENTIRE_PRODUCT_LIST";
		// Free lists and the recommend list for 017001016 use the free-grid request; all others
		// use the entire-list request under the default request name.
		// apiNewtworkInterfaceCompelete tests the same conditions, so the two must change
		// together.
		if(HomeFragment .selectedStateFST == HomeFragment.FST_TITLE_FREE){	// 무료 eBook - 컨텐츠 전편 리스트
			DataForApi.DataHomeGridAllFree data = new DataForApi.DataHomeGridAllFree();
			data.sumType = sumType;
			data.iPageIndex = iPageIndex;
			data.sortValue = sortValue;
			// With the all sub-tab, the argument's display number is replaced by the fixed one;
			// otherwise elementNo depends on whether the argument equals that fixed number.
			if(HomeFragment.selectedStateSCD == HomeFragment.SCD_TITLE_ALL){
				data.elementNo = "1";		// 첫번째 항목은 elementNo 1번으로 요청
				data.displayNo = "017001016";	// 첫번째 항목은 고정 displayNo로 요청
			}else if(HomeFragment.selectedStateSCD != HomeFragment.SCD_TITLE_ALL){
				
				if(displayNo.equals("017001016")){
					data.elementNo = "1";
				}else{
					data.elementNo = "18";
				}
				data.displayNo = displayNo;
			}
			mApiReqResBridge.dataHomeGridAllFree = data;
			reqNum = "ENTIRE_PRODUCT_FREE_EBOOK_LIST";
		}else if(HomeFragment .selectedStateFST == HomeFragment.FST_TITLE_RECOMMEND && displayNo.equals("017001016")){		//추천 리스트
			DataForApi.DataHomeGridAllFree data0 = new DataForApi.DataHomeGridAllFree();
			data0.sumType = sumType;
			data0.iPageIndex = iPageIndex;
			// This list always asks for sort 1, whatever the spinner shows.
			data0.sortValue = 1;
			data0.elementNo = "1";
			data0.displayNo = displayNo;
			mApiReqResBridge.dataHomeGridAllFree  = data0;
			reqNum = "ENTIRE_PRODUCT_FREE_EBOOK_LIST";
		}else{
			DataForApi.DataEntireList data1 = new DataForApi.DataEntireList();
			data1.sumType = sumType;
			data1.iPageIndex = iPageIndex;
			data1.sortValue = sortValue;
			data1.displayNo = displayNo;
			mApiReqResBridge.dataEntireList = data1;
		}
		
		mApiReqResBridge.requestData(reqNum);
	}
	
	/**
	 * Must run on the UI thread; the completion callback posts it there.
	 */
	private void SetData() {
		llListProduct.removeAllViews();
		// Only the first load swaps the loading placeholder for the content.
		if (llContents.getVisibility() == View.INVISIBLE) {
			llLoading.setVisibility(View.INVISIBLE);
			llContents.setVisibility(View.VISIBLE);
		}
		
		// With no data, the list stays cleared.
		if (delegateProductList == null || delegateProductList.listProduct.size() == 0) return;
		
		View line = null;
		// Ranks continue across pages at the device's rows per page: with five rows, page 1 starts
		// at 1 and page 3 starts at 11. Each row then takes the next number.
		int bestNo = (iPageIndex - 1) * (Utils.isGrande ? 6 : 5) + 1;
		// Each product adds a separator line followed by its row.
		for (int i = 0; i < delegateProductList.listProduct.size(); i++) {
			DataProductType.Product product = delegateProductList.listProduct.get(i);
			
			// The rank is set on the shared CommonView just before that product's row is built.
			cCommonView.bestNo = bestNo++;
			
			View productList;
			// The row style follows HomeFragment's static tab: best uses the variant with the
			// extra true argument, and the recommend list for 017001016 hides the ranking buttons
			// as init does.
			if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_RECOMMEND ) {
				if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_RECOMMEND && displayNo.equals("017001016")){
					titleBtnLayout.setVisibility(View.GONE);
				}else{
					titleBtnLayout.setVisibility(View.VISIBLE);
				}
				productList = cCommonView.GetProductList(product);				
			} else if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_BEST) {
				titleBtnLayout.setVisibility(View.GONE);
				productList = cCommonView.GetProductList(product, true);				
			} else {
				titleBtnLayout.setVisibility(View.GONE);
				productList = cCommonView.GetProductList(product);
			}
			
			line = cCommonView.GetLine();
			llListProduct.addView(line);
			llListProduct.addView(productList);
			
			// Keeping the list at least as large as the scroll view lets it fill the visible area
			// even with few rows.
			llListProduct.setMinimumWidth(svContents.getWidth());
			llListProduct.setMinimumHeight(svContents.getHeight());			
		}
	}
	
	/**
	 * Turns a finished swipe into a page change. Because onTouch returns true for every event, the
	 * scroll views do not scroll themselves.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		
		// The gesture's start point is captured on DOWN, or on the first MOVE if no DOWN was seen. It is reset on UP.
		boolean flag = true;
		
		float dx;
		float dy;
		float ux;
		float uy;
		
		// Page at the start of the gesture, compared on UP so that only a real change reloads.
		int iPrePage;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				dx = event.getX();
				dy = event.getY();
				flag = false;
				iPrePage = iPageIndex;
				break;
			case MotionEvent.ACTION_MOVE :
				if (flag) {
					dx = event.getX();
					dy = event.getY();
					flag = false;
					
					iPrePage = iPageIndex;
				}
				break;
			case MotionEvent.ACTION_UP :
				ux = event.getX();
				uy = event.getY();
				flag = true;
				
				float dtx = ux - dx;
				float dty = uy - dy;
				
				// Horizontal movement over 50 pixels takes precedence; vertical movement is
				// checked only when it does not. Leftward or upward goes to the next page, the
				// other way to the previous one. Example: DOWN at x 300 and UP at x 200 give -100,
				// so the next page.
				if (Math.abs(dtx) > 50) {
					if (dtx < 0) {
						iPageIndex = iPageIndex + 1 > iTotalPage ? iTotalPage : iPageIndex + 1;
					} else {
						iPageIndex = iPageIndex - 1 < 1 ? 1 : iPageIndex - 1;
					}
				} else if (Math.abs(dty) > 50) {
					if (dty < 0) {
						iPageIndex = iPageIndex + 1 > iTotalPage ? iTotalPage : iPageIndex + 1;
					} else {
						iPageIndex = iPageIndex - 1 < 1 ? 1 : iPageIndex - 1;
					}
				}
				
				// Before the first response iTotalPage is 0, so a next swipe sets the page to 0
				// and this line puts it back to 1.
				if (iPageIndex < 1) iPageIndex = 1;
				if (iPrePage != iPageIndex) {
					getDataFromServer();
				}
				
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_OUTSIDE:
				break;
			}
			
			return true;
		}
	};
	
	/**
	 * Handles the six page buttons, moving by 1 or 10 or to either end, clamped to 1 through
	 * iTotalPage. Example: page 7 of 12 with +10 gives 12, and page 7 with -10 gives 1.
	 */
	private View.OnClickListener mOnclickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int iPreIndex = iPageIndex;
			int id = v.getId();
			if (id == R.id.btn_prev_first) {
				iPageIndex = 1;
			} else if (id == R.id.btn_prev_10) {
				iPageIndex = iPageIndex - 10 < 1 ? 1  : iPageIndex - 10; 
			} else if (id == R.id.btn_prev_1) {
				iPageIndex = iPageIndex - 1 < 1 ? 1  : iPageIndex - 1; 
			} else if (id == R.id.btn_next_1) {
				iPageIndex = iPageIndex + 1 > iTotalPage ? iTotalPage :  iPageIndex + 1;
			} else if (id == R.id.btn_next_10) {
				iPageIndex = iPageIndex + 10 > iTotalPage ? iTotalPage : iPageIndex + 10;
			} else if (id == R.id.btn_next_last) {
				iPageIndex = iTotalPage;
			}
			// Turns a 0 produced by an iTotalPage of 0 back into 1, and reloads only when the page
			// moved.
			if (iPageIndex < 1) iPageIndex = 1;
			if(iPreIndex != iPageIndex) getDataFromServer();
		}
	};

	@Override
	public void apiNewtworkInterfaceCompelete(String requestNum, String result) {
		// Reads the list from whichever request object getDataFromServer filled, using the same
		// tests.
		if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_FREE){			//무료eEbook 전편 리스트
			delegateProductList = mApiReqResBridge.dataHomeGridAllFree.cProductList;
		}else if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_RECOMMEND && displayNo.equals("017001016")){		//추천 리스트
			delegateProductList = mApiReqResBridge.dataHomeGridAllFree.cProductList;
		}else{
			delegateProductList = mApiReqResBridge.dataEntireList.cProductList;			
		}
		
		((Activity)mBaseContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SetData();
				
				
				if (delegateProductList != null) {
					int iListRowCount = Utils.isGrande ? 6 : 5;
					
					int tResultCount = delegateProductList.totalResultCount;
					
					// The page count rounds up: 23 results at 5 rows give 5 pages, and at 6 rows
					// give 4.
					iTotalPage = (int) Math.ceil((double)tResultCount / (double)iListRowCount);
					
					tvListOptionCount.setText(displayName + " (" + String.format("총 %S권", tResultCount) + ")");
					
					tvListPage.setText(String.format("%s / %s", iPageIndex, iTotalPage));
					
				}				
				// The dialog is dismissed whether or not a list came back.
				dismissLoadingDialog(mBaseContext);
			}
		});
		
	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String requestNum,
			String result, ArrayList<String> arryData) {
		((Activity)mBaseContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog(mBaseContext);
			}
		});
	}

	@Override
	public void apiNewtworkInterfaceError(String requestNum, String result) {
		((Activity)mBaseContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog(mBaseContext);
				
				if(cLogic.CheckRetryCount()){
					Toast.makeText(mBaseContext, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					// getDataFromServer reopens the dialog and rebuilds the request from the
					// unchanged fields.
					getDataFromServer();
				} else {
					Toast.makeText(mBaseContext, R.string.msg_error_data, Toast.LENGTH_SHORT).show();	
				}
				
			}
		});
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public boolean onMenu() {
		return false;
	}

	@Override
	public boolean onPreviousPage() {
		btnPrev1.performClick();
		return true;
	}

	@Override
	public boolean onNextPage() {
		btnNext1.performClick();
		return true;
	}
}

/*
 * Shows one page of a themed product list fetched from the server, and lets the user move between
 * pages with buttons, swipes or the activity's page keys. onCreateView reads the theme name and
 * number from the "Theme" argument array, looks up the views and sends the first request. The
 * network bridge then calls back, and the UI thread rebuilds the list and recomputes the page
 * count. Any page change that actually alters iPageIndex sends a new request for that page.
 * Failures retry while the common logic's retry check allows, then show an alert.
 */
package com.quavolio.ebook.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.CommonView;

import java.util.ArrayList;

/**
 * Also receives the bridge's completion and error callbacks, since getDataFromServer registers
 * this fragment as the bridge listener.
 */
public class ThemeListFragment extends BaseFragment implements BaseFragmentActivity.onKeyPressedListener {

	/**
	 * Holds the inflated layout; every view lookup goes through it, so init and setSubTitle only
	 * work after inflation.
	 */
	View rootView;
	
	// 로딩
	LinearLayout llLoading;
	// contents Empty
	LinearLayout llEmpty;
	// contents 데이터가 있을 경우
	LinearLayout llContents;

	// 컨텐츠가 세로 스크롤일 경우
	ScrollView svContents;
	// 컨텐츠가 가로 스크롤일 경우
	HorizontalScrollView hsvContents;
	
	// 상품 리스트가 들어갈 레이아웃
	LinearLayout llListProduct;
	
	// 상품 리스트 필터링을 위한 뷰들
	TextView tvListOptionCount;
	TextView tvListOptionTitle;
	Spinner spListOptionSort;
	TextView tvListPage;
	Button btnPrev1;
	Button btnNext1;
	
	/**
	 * Filled from the "Theme" argument array, index 0 for the name and index 1 for the number; the
	 * name is shown as the subtitle and the number is sent with every request.
	 */
	String sEventName;
	String sEventNo;
	// 현재 페이지
	int iPageIndex;
	// 전체 페이지
	int iTotalPage;
	// 소트 선택
	int iSortIndex;
	
	//API 네트워킹
	ApiReqResBridge mApiReqResBridge;
	/**
	 * Latest list read from the bridge; null or an empty product list puts SetData into its empty
	 * branch.
	 */
	DataProductType.ProductList delegateProductList;
	
	//상품 리스트를 로딩할 때 사용하는 커먼 뷰
	CommonView cCommonView;
	
	@Override
	public void onResume() {

		// cLogic was created in init, which onCreateView runs before the fragment resumes.
		cLogic.CheckAppkeyValidity();
		((BaseFragmentActivity)mBaseContext).controlTitleBarBackButton(this);
		((BaseFragmentActivity)mBaseContext).setOnKeyPressedListener(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		((BaseFragmentActivity)mBaseContext).setOnKeyPressedListener(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.store_fragment_theme_list,null);
		
		// Order matters: init sets sEventName, sEventNo and iPageIndex, which setSubTitle displays
		// and getDataFromServer sends.
		init();
		setSubTitle();
		getDataFromServer();
		
		return rootView;
	}

	/**
	 * Hides the sort label and the first back button, and routes the second back button through
	 * the back layout's click so both paths pop the back stack.
	 */
	private void setSubTitle(){
		
		tvListOptionCount = (TextView)rootView.findViewById(R.id.tv_list_option_count);
		spListOptionSort = (Spinner)rootView.findViewById(R.id.sp_list_option_sort);
		tvListOptionTitle = (TextView)rootView.findViewById(R.id.tv_title);
		tvListOptionTitle.setText("");
		TextView tvTitle = (TextView)rootView.findViewById(R.id.tvSubTitle2);
		tvTitle.setText(sEventName);
		
		TextView tvPriceSort = (TextView)rootView.findViewById(R.id.tv_list_option_sort);
		if(tvPriceSort != null){
			tvPriceSort.setVisibility(View.GONE);
		}
		
		final Button btnBackSubMenu = (Button)rootView.findViewById(R.id.btnBackSubMenu);
		final LinearLayout llayoutBack = (LinearLayout)rootView.findViewById(R.id.layout_backLayout);
		btnBackSubMenu.setVisibility(View.GONE);
		llayoutBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				popBackStack(mBaseContext);
			}
		});
		
		Button btnBackSubMenu2 = (Button)rootView.findViewById(R.id.btnBackSubMenu2);
		btnBackSubMenu2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llayoutBack.performClick();
			}
		});
	}
	private void init(){
		
		cLogic = new CommonLogic(mBaseContext);
		cCommonView = new CommonView(mBaseContext);
		
		// Pages are counted from 1; the sort index is set here but is not sent with requests.
		iPageIndex = 1;
		iSortIndex = 0;
		
		Bundle b = getArguments();
		// The argument array needs at least two entries; without arguments the theme stays unset
		// and the retry-or-alert path in errorProcess runs.
		if(b != null){
			String[] sTheme = b.getStringArray("Theme");
			sEventName = sTheme[0];
			sEventNo = sTheme[1];
		}else{
			errorProcess();
		}
		
		
		llLoading = (LinearLayout)rootView.findViewById(R.id.ll_loading);
		llEmpty = (LinearLayout)rootView.findViewById(R.id.ll_empty);
		llContents = (LinearLayout)rootView.findViewById(R.id.ll_contents);
		
		svContents = (ScrollView)rootView.findViewById(R.id.sv_contents);
		hsvContents = (HorizontalScrollView)rootView.findViewById(R.id.hsv_contents);
		llListProduct = (LinearLayout)rootView.findViewById(R.id.ll_list_product);
		
		Button btnPrevFirst = (Button)rootView.findViewById(R.id.btn_prev_first);
		Button btnPrev10 = (Button)rootView.findViewById(R.id.btn_prev_10);
		btnPrev1 = (Button)rootView.findViewById(R.id.btn_prev_1);
		tvListPage = (TextView)rootView.findViewById(R.id.tv_list_page);
		btnNext1 = (Button)rootView.findViewById(R.id.btn_next_1);
		Button btnNext10 = (Button)rootView.findViewById(R.id.btn_next_10);
		Button btnNextLast = (Button)rootView.findViewById(R.id.btn_next_last);
		
		Spinner spListOption = (Spinner)rootView.findViewById(R.id.sp_list_option_sort);
		if(spListOption != null){
			spListOption.setVisibility(View.GONE);
		}
		Button btnSelSort = (Button)rootView.findViewById(R.id.btn_spinner_arrow);
		if(btnSelSort != null){
			btnSelSort.setVisibility(View.GONE);
		}
		
		// Both scroll views share one touch listener, and so share its recorded gesture start
		// point.
		svContents.setOnTouchListener(mOnTouchListener);
		hsvContents.setOnTouchListener(mOnTouchListener);
		
		btnPrevFirst.setOnClickListener(mOnclickListner);
		btnPrev10.setOnClickListener(mOnclickListner);
		btnPrev1.setOnClickListener(mOnclickListner);
		btnNext1.setOnClickListener(mOnclickListner);
		btnNext10.setOnClickListener(mOnclickListner);
		btnNextLast.setOnClickListener(mOnclickListner);
		
		TextView tvPreNum = (TextView) rootView.findViewById(R.id.tv_page10num1);
		TextView tvNextNum = (TextView) rootView.findViewById(R.id.tv_page10num2);
		if(tvPreNum != null && tvNextNum != null){
			tvPreNum.setOnClickListener(mOnclickListner);
			tvNextNum.setOnClickListener(mOnclickListner);
		}
	}
	
	private void getDataFromServer(){
		
		// Each request creates a new bridge and stores it in the field, so the completion callback
		// reads results from the latest request; only the event number and page index are sent.
		mApiReqResBridge = new ApiReqResBridge(mBaseContext);
		DataForApi.DataThemeInfo dataThemeInfo = new DataForApi.DataThemeInfo();
		dataThemeInfo.sEventNo = sEventNo;
		dataThemeInfo.iPageIndex = iPageIndex;
		
		mApiReqResBridge.dataThemeInfo = dataThemeInfo;
		mApiReqResBridge.requestData("THEME_DATA_LIST");
		mApiReqResBridge.setListener(this);
	}
	
	private void errorProcess(){
		
		((Activity)mBaseContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				//에러 발생 시 재시도 count와 비교해 재시도 또는 창 닫기 alert 발생
				
				if(cLogic.CheckRetryCount()){
					Toast.makeText(mBaseContext, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					getDataFromServer();
				}else{
					Toast.makeText(mBaseContext, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
					llLoading.setVisibility(View.INVISIBLE);
					new CremaAlertBuilder(mBaseContext).setTitle(getText(R.string.alert))
					.setMessage(getString(R.string.msg_error_data)).setNegativeButton(getText(com.radaee.viewlib.R.string.close), null).show();
				}
			}
		});
	}
	
	/**
	 * Touches views, so it must run on the UI thread; the completion callback posts it there.
	 */
	private void SetData(){
		
		llLoading.setVisibility(View.INVISIBLE);
		
		if(delegateProductList == null || delegateProductList.listProduct.size() == 0){
			svContents.setVisibility(View.INVISIBLE);
			
			// The empty case only shows an alert when the kids lock preference is set; closing
			// that alert leaves the screen.
			JHPreferenceManager jPrefManager = JHPreferenceManager.getInstance(mBaseContext, "pref");
			//키즈락 일 경우 문구 변경
			if(jPrefManager.getBoolean("kidsLock")){
				new CremaAlertBuilder(mBaseContext).setTitle(getText(R.string.alert)).setMessage(getString(R.string.text_kidslock_setted2))
				.setNegativeButton(getText(com.radaee.viewlib.R.string.close), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						popBackStack(mBaseContext);
					}
				}).show();
			}
		}else{

			svContents.setVisibility(View.VISIBLE);
			// Old rows are cleared first so each page replaces the previous one rather than
			// appending to it.
			llListProduct.removeAllViews();
			
			for(int i = 0; i < delegateProductList.listProduct.size(); i++){
				
				DataProductType.Product gProduct = delegateProductList.listProduct.get(i);
				
				View vProduct = cCommonView.GetProductList(gProduct);

				//세로 or 가로 스크롤의 사이즈 값을 알 수 없어서 강제로 리스트 레이아웃의 사이즈를 스크롤뷰의 사이즈로 지정해 준다
				llListProduct.setMinimumWidth(svContents.getWidth());
				llListProduct.setMinimumHeight(svContents.getHeight());
				
				//상품 리스트 구분선
				View vLine = cCommonView.GetLine();
				// The divider goes before each product, so the list starts with a line.
				llListProduct.addView(vLine);
				//상품 리스트
				llListProduct.addView(vProduct);
			}
		}
	}
	
	@Override
	public void apiNewtworkInterfaceCompelete(String requestName, String response) {
		
		// Read on the callback's thread before posting; the posted code then uses the field.
		delegateProductList = mApiReqResBridge.dataThemeInfo.cProductList;
		
		((Activity)mBaseContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Items per page: 8 on the expert device, 6 on the grande device, otherwise 5.
				int iIntervalCount = Utils.isExpert ? 8 : (Utils.isGrande ? 6 : 5) ;
				
				SetData();
				
				if(delegateProductList != null){
					int totalResult = delegateProductList.totalResultCount;
					// Example: 23 results at 5 per page gives ceil(4.6) = 5 pages; zero results
					// give 0 pages.
					iTotalPage = (int) Math.ceil(totalResult / (double)iIntervalCount);
				
					if(tvListOptionCount != null){
						tvListOptionCount.setText(String.format("총 %S권", totalResult));
					}
					tvListPage.setText(String.format("%s / %s", iPageIndex, iTotalPage));
				}
			}
		});		
	}
	
	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String requestName, String response, ArrayList<String> arrParameter) {
		
		((Activity)mBaseContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				llLoading.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void apiNewtworkInterfaceError(String requestName, String response) {
		
		errorProcess();
	}
	
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		// x and y hold the gesture start, taken at the first MOVE; flag true means no gesture is
		// in progress yet.
		float x, y, ux, uy;
		boolean flag = true;
		int iPrePage;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			int action = event.getAction();
			
			if(action == MotionEvent.ACTION_MOVE){
				if(flag){
					x = event.getX();
					y = event.getY();
					flag = false;
					iPrePage = iPageIndex;
				}
			}else if(action == MotionEvent.ACTION_UP){
				
				ux = event.getX();
				uy = event.getY();
				// A touch that lifts without any MOVE uses the lift point as its start, so the
				// distance is zero and the page stays.
				if(flag){
					x = ux;
					y = uy;
					iPrePage = iPageIndex;
				}
				flag = true;
				
				float xx = ux - x;
				float yy = uy - y;
				
				// Horizontal wins over vertical; each needs more than 50 pixels. Example: start x
				// 300, lift x 200 gives xx = -100, so the page advances, capped at iTotalPage.
				if(Math.abs(xx) > 50){
					//가로 스와이프
					if(xx < 0){
						iPageIndex = ((iPageIndex + 1) > iTotalPage) ? iTotalPage : (iPageIndex + 1) ;
					}else{
						iPageIndex = ((iPageIndex - 1) < 1) ? 1 : (iPageIndex - 1);
					}	
				}else if(Math.abs(yy) > 50){
					//세로 스와이프
					if(yy < 0){
						iPageIndex = ((iPageIndex + 1) > iTotalPage) ? iTotalPage : (iPageIndex + 1) ;
					}else{
						iPageIndex = ((iPageIndex - 1) < 1) ? 1 : (iPageIndex - 1);
					}
				}
				
				// Before the first response iTotalPage is 0, so the forward cap can give 0; this
				// raises it back to 1.
				if(iPageIndex < 1) iPageIndex = 1;
				if(iPrePage != iPageIndex){
					getDataFromServer();
				}
			}
			// Every touch is consumed, so the scroll views never scroll on their own; gestures
			// only switch pages.
			return true;
		}
	};
	
	private View.OnClickListener mOnclickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Kept so a click that leaves the page unchanged, such as next on the last page, sends
			// no request.
			int iPrePage = iPageIndex;
			switch (v.getId()) {
			
				case R.id.btn_prev_first:
					iPageIndex = 1;
					break;
				case R.id.btn_prev_10:
				case R.id.tv_page10num1:
					// Example: on page 7, back 10 gives -3, which is clamped to 1.
					iPageIndex = ((iPageIndex - 10) < 1) ? 1 : (iPageIndex - 10);
					break;
				case R.id.btn_prev_1:
					iPageIndex = ((iPageIndex - 1) < 1) ? 1 : (iPageIndex - 1);
					break;
				case R.id.btn_next_1:
					iPageIndex = ((iPageIndex + 1) > iTotalPage) ? iTotalPage : (iPageIndex + 1) ;
					break;
				case R.id.btn_next_10:
				case R.id.tv_page10num2:
					// Example: on page 4 of 9, forward 10 gives 14, which is capped at 9.
					iPageIndex = ((iPageIndex + 10) > iTotalPage) ? iTotalPage : (iPageIndex + 10) ;
					break;
				case R.id.btn_next_last:
					iPageIndex = iTotalPage;
					break;
			}
			// Needed when iTotalPage is still 0, because the next and last cases would otherwise
			// set page 0.
			if(iPageIndex < 1) iPageIndex = 1;
			
			if(iPrePage != iPageIndex){
				getDataFromServer();
			}
		}
	};

	@Override
	public boolean onNextPage() {

		// Key presses go through the button's listener, so they get the same clamping and request
		// logic as a tap.
		btnNext1.performClick();
		return true;
	}

	@Override
	public boolean onPreviousPage() {
		
		btnPrev1.performClick();
		return true;
	}

	@Override
	public boolean onMenu() {

		// Returning false leaves the key unhandled here, for the activity to handle.
		return false;
	}

	@Override
	public boolean onBack() {

		return false;
	}

}

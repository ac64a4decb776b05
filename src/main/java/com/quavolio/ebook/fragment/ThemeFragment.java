/*
 * Shows a paged list of themes fetched from the server, ten per page judging by the page count
 * math, and opens ThemeListFragment for a tapped row. The page changes through the previous/next
 * buttons, through swipes on either scroll view, and through activity page keys that arrive via
 * onKeyPressedListener. Every page change updates iPageIndex and calls getDataFromServer, which
 * shows the loading dialog and sends a "THEME_DATA" request. The completion callback rebuilds the
 * rows and the "page / total" label on the UI thread. The key listener is registered in onResume
 * and cleared in onPause.
 */
package com.quavolio.ebook.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.data.DataEventType;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.CommonView;

import java.util.ArrayList;

public class ThemeFragment extends BaseFragment implements	BaseFragmentActivity.onKeyPressedListener{

	View rootView;

	CommonView cCommonView;
	
	ApiReqResBridge mApiReqResBridge;
	
	DataEventType.MobileEventList delegateProductList;	
	
	LinearLayout llContents, llLoading, llListProduct;
	ScrollView svContents;
	HorizontalScrollView hsvContents;
	Button btnPrev1, btnNext1;
	
	/**
	 * iPageIndex is 1-based; iTotalPage comes from the last response and is 0 until the first one
	 * arrives.
	 */
	int iPageIndex,iTotalPage;
	
	String sDisplayNo, sDisplayName;
	
	
	@Override
	public void onAttach(Activity activity) {
		// The title bar back button is configured as soon as the fragment is attached, before any
		// view exists.
		super.onAttach(activity);
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
	}
	
	@Override
	public void onResume() {
		cLogic.CheckAppkeyValidity();

		
		((BaseFragmentActivity) mBaseContext).controlTitleBarBackButton(this);
		((BaseFragmentActivity) mBaseContext).setOnKeyPressedListener(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		((BaseFragmentActivity) mBaseContext).setOnKeyPressedListener(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
        rootView=inflater.inflate(R.layout.store_fragment_theme, null);
        
        // 초기 설정
        init();
        setSubTitle();
        
        
        
        getDataFromServer();
        
		return rootView;
	}
	
	
	/***********************
	 * 초기 설정
	 ***********************/	
	private void init(){

		cLogic=new CommonLogic(mBaseContext);
		cCommonView=new CommonView(mBaseContext);

		// The first request asks for page 1.
		iPageIndex=1;
		llLoading=(LinearLayout)rootView.findViewById(R.id.ll_loading);
		llContents=(LinearLayout)rootView.findViewById(R.id.ll_contents);
		svContents=(ScrollView)rootView.findViewById(R.id.sv_contents);
		hsvContents=(HorizontalScrollView)rootView.findViewById(R.id.hsv_contents);
		llListProduct=(LinearLayout)rootView.findViewById(R.id.ll_list_product);
		
		Button btnPrevFirst = (Button)rootView.findViewById(R.id.btn_prev_first);
		Button btnPrev10 = (Button)rootView.findViewById(R.id.btn_prev_10);
		btnPrev1 = (Button)rootView.findViewById(R.id.btn_prev_1);
		btnNext1 = (Button)rootView.findViewById(R.id.btn_next_1);
		Button btnNext10 = (Button)rootView.findViewById(R.id.btn_next_10);
		Button btnNextLast = (Button)rootView.findViewById(R.id.btn_next_last);
	

		// Both scroll views share one touch listener, so a swipe on either one changes the page.
		svContents.setOnTouchListener(mOnTouchListener);
		hsvContents.setOnTouchListener(mOnTouchListener);
		btnPrev1.setOnClickListener(mOnclickListner);
		btnNext1.setOnClickListener(mOnclickListner);
		// Only the one-page buttons stay visible, although the click handler also has branches for
		// the hidden ones.
		btnPrevFirst.setVisibility(View.INVISIBLE);
		btnPrev10.setVisibility(View.INVISIBLE);
		btnNext10.setVisibility(View.INVISIBLE);
		btnNextLast.setVisibility(View.INVISIBLE);
		
		// 10페이지 단위 번호 표시 숨김
		if(rootView.findViewById(R.id.tv_page10num1) != null)
			rootView.findViewById(R.id.tv_page10num1).setVisibility(View.GONE);
		if(rootView.findViewById(R.id.tv_page10num2) != null)
			rootView.findViewById(R.id.tv_page10num2).setVisibility(View.GONE);
		
	}

	/***********************
	 * 서브 타이틀 설정(메인 타이틀 아래..)
	 ***********************/
	private void setSubTitle(){
		Button btnSubBack = (Button) rootView.findViewById(R.id.btnBackSubMenu);
		btnSubBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popBackStack(mBaseContext);
			}
		});
		((LinearLayout) rootView.findViewById(R.id.layoutBackSubMenu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere on the back strip is forwarded to the back button.
				btnSubBack.performClick();
			}
		});
		((TextView)rootView.findViewById(R.id.tvSubTitle)).setText(getResources().getString(R.string.title_theme));
	}	
	
	/***********************
	 * 데이터 가져오기
	 ***********************/	
	private void getDataFromServer() {

		// The dialog is shown for every request, retries included, and is dismissed in SetData and
		// again in the completion callback.
		showLoadingDialog(mBaseContext);

		DataForApi.DataMobileEventInfo data = new DataForApi.DataMobileEventInfo();
		data.iPageIndex = iPageIndex;
		
		mApiReqResBridge= new ApiReqResBridge(mBaseContext);
		mApiReqResBridge.dataMobileEventInfo = data;
		

		mApiReqResBridge.requestData("THEME_DATA");
		mApiReqResBridge.setListener(this);
	}

	
	
	/***********************
	 * 추출된 데이터를 바인딩
	 ***********************/	
	private void SetData(){

		dismissLoadingDialog(mBaseContext);
		
		// On a null or empty response only an alert appears; the rows of the previous page stay on
		// screen.
		if(delegateProductList==null||delegateProductList.listMobileEvent.size()==0){
			new CremaAlertBuilder(mBaseContext).setTitle(this.getText(R.string.alert))
							.setMessage(getString(R.string.msg_error_data))
		                    .setNegativeButton(getText(com.radaee.viewlib.R.string.close), null)
		                    .show();
		}else{
			// The first successful load replaces the loading placeholder with the content area;
			// later loads skip this step.
			if(llContents.getVisibility()==View.INVISIBLE){
				llLoading.setVisibility(View.INVISIBLE);
				llContents.setVisibility(View.VISIBLE);
			}
			
			// The old rows are removed so each page shows only its own items.
			llListProduct.removeAllViews();
			
			for(int i=0;i<delegateProductList.listMobileEvent.size();i++){

				final DataEventType.MobileEvent data = delegateProductList.listMobileEvent.get(i);

				// This stretches the row container to at least the scroll view's current size.
				llListProduct.setMinimumWidth(svContents.getWidth());;
				llListProduct.setMinimumHeight(svContents.getHeight());
	
				View layout = cCommonView.GetMobileEvent(data);
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
	
						ThemeListFragment frag = new ThemeListFragment();
						Bundle bd=new Bundle();
						// ThemeListFragment receives the theme name and number in that order under
						// "Theme".
						bd.putStringArray("Theme", new String[]{data.eventName,data.eventNo});
						frag.setArguments(bd);
						addFragment(R.id.fragment_container_main, frag, "ActMain");
					}
				});		
				// A separator line goes above each row, including the first.
				llListProduct.addView(cCommonView.GetLine());				
				llListProduct.addView(layout);
			}
		}
		
	}
	
	/***********************
	 * Network Callback
	 ***********************/
	@Override
	public void apiNewtworkInterfaceCompelete(String api,String resultData){

		delegateProductList = mApiReqResBridge.dataMobileEventInfo.cMobileEventList;
		
		((Activity) mBaseContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				SetData();
		
				if (delegateProductList != null) {
					// For example, totalCount 23 gives 23/10.0 = 2.3, which rounds up to 3 pages
					// and shows "1 / 3"; totalCount 0 gives 0 pages.
					iTotalPage = (int)Math.ceil((double)delegateProductList.totalCount/10);
					((TextView)rootView.findViewById(R.id.tv_list_page)).setText(String.format("%s / %s", iPageIndex, iTotalPage));
				}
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
					 
					Toast.makeText(mBaseContext, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					// 서버 통신 재시도
					getDataFromServer();
				}else{
					Toast.makeText(mBaseContext, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
					// 로딩 화면 숨김
					llLoading.setVisibility(View.GONE);
					
				    new CremaAlertBuilder(mBaseContext).setTitle(getText(R.string.alert))
			                   .setMessage(getString(R.string.msg_error_data))
			                   .setNegativeButton( getText(com.radaee.viewlib.R.string.close), null)
			                   .show();
				}
			}
		});

	}
	
	/***********************
	 * 페이지 설정
	 ***********************/
	private View.OnClickListener mOnclickListner = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {

			// The old page is kept so that a click which leaves the page unchanged, such as next
			// on the last page, sends no request.
			int iPrePage = iPageIndex;
			if(v.getId()==R.id.btn_prev_first){
				iPageIndex = 1;
			}else if(v.getId()==R.id.btn_prev_10){
				iPageIndex = (iPageIndex-10>=1? (iPageIndex-10):1);
			}else if(v.getId()==R.id.btn_prev_1){
				iPageIndex = (iPageIndex-1>=1 ? (iPageIndex-1):1);
			}else if(v.getId()==R.id.btn_next_1){
				// Before the first response iTotalPage is 0, so this yields 0, which the check
				// below raises back to 1.
				iPageIndex = (iPageIndex+1>iTotalPage ? iTotalPage: (iPageIndex+1));
			}else if(v.getId()==R.id.btn_next_10){
				iPageIndex = (iPageIndex+10>iTotalPage ? iTotalPage: (iPageIndex+10));
			}else if(v.getId()==R.id.btn_next_last){
				iPageIndex = iTotalPage;
			}
			if(iPageIndex<1) iPageIndex = 1;

			if(iPrePage!=iPageIndex)
				getDataFromServer();
				
		}
	};
	
	/***********************
	 * 이전 페이지, 다음 페이지 이동 설정
	 ***********************/	
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		// The drag start is captured on the first MOVE rather than on DOWN; flag true means no
		// drag is in progress.
		float dx, dy, ux, uy;
		boolean flag = true;
		int iPrePage; //이전페이지
		
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_MOVE: // Drag
				if (flag) {
					dx = e.getX();
					dy = e.getY();
					iPrePage = iPageIndex;
					flag = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger without any MOVE ends the gesture and changes nothing.
				if (flag) // 이동 없이 뗀 경우
					break;
				ux = e.getX();
				uy = e.getY();
				flag = true;
				float fxMove = ux - dx;
				float fYMove = uy - dy;
					
				
				
				// Horizontal movement over 50 px wins over vertical; for example, a start x of 300
				// and an end x of 200 give -100, a leftward swipe, which moves to the next page.
				if (Math.abs(fxMove) > 50)    // 가로
				{
					if(fxMove<0)//오른쪽
						iPageIndex =(iPageIndex+1>iTotalPage ? iTotalPage:(iPageIndex+1));
					else
						iPageIndex =(iPageIndex-1<1 ? 1:(iPageIndex-1));	
						
				}
				else if (Math.abs(fYMove) > 50)    // 세로
				{
					// An upward swipe (negative Y) goes to the next page, a downward one to the
					// previous page, clamped to 1..iTotalPage.
					if(fYMove<0)//아래
						iPageIndex =(iPageIndex+1>iTotalPage ? iTotalPage:(iPageIndex+1));
					else
						iPageIndex =(iPageIndex-1<1 ? 1:(iPageIndex-1));	
						
				}
				

				if (iPageIndex < 1) iPageIndex = 1;
				if (iPrePage != iPageIndex) {
					getDataFromServer();
				}
				break;
			}
			// Returning true consumes every touch, so the scroll views never scroll on their own
			// and only page changes move the content.
			return true;
		}
	};
	
	
	@Override
	public boolean onNextPage() {
		// Page keys go through the button handler, so they get the same clamping and the same
		// check against unchanged pages.
		btnNext1.performClick();
		return true;
	}

	@Override
	public boolean onPreviousPage() {
		btnPrev1.performClick();
		return  true;		
	}

	
	@Override
	public boolean onBack() {
		// Returning false leaves the back key unhandled by this fragment.
		return false;
	}

	@Override
	public boolean onMenu() {
		return false;
	}
		

}

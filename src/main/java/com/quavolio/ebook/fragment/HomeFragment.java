package com.quavolio.ebook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.data.DataEventType;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.ActEvent;
import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.BuildCategoryListInfo;
import com.quavolio.ebook.utils.BuildEventList;
import com.quavolio.ebook.utils.CommonLogic;
import com.quavolio.ebook.utils.Constants;
import com.quavolio.ebook.utils.CustomCategoryInfo;
import com.quavolio.ebook.utils.GridViewCategoryPopupDialog;
import com.quavolio.ebook.utils.HomeFrontGridView;
import com.quavolio.ebook.utils.RequestMainData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class HomeFragment extends BaseFragment
{
	/**
	 * Filled in init() and read by resize().
	 */
	DisplayMetrics metrics;
	
	LinearLayout gridLayout;
	LinearLayout gridLayout_sub1;
	LinearLayout gridLayout_sub2;
	
	HomeFrontGridView gridViewHome;
	
	RequestMainData mRequestMainData;
	public DataProductType.ProductList cProductList;
	
	// 첫 번째 타이틀 버튼 정의
	public static int FST_TITLE_RECOMMEND = 0;
	public static int FST_TITLE_BEST = 1;
	public static int FST_TITLE_FREE = 2;
	public static int FST_TITLE_NEW = 3;
	
	// 두 번째 타이틀 버튼 정의
	public static final int SCD_TITLE_ALL = 0;
	public static final int SCD_TITLE_CUSTOM1 = 1;
	public static final int SCD_TITLE_CUSTOM2 = 2;
	public static final int SCD_TITLE_CUSTOM3 = 3;
	
	public static int SCD_TITLE_CUSTOM4 = 5;
	public static int SCD_TITLE_CUSTOM5 = 6;
	
	// data 인덱스값 추가
	private final int SELECTED_DATA_FROM_CATEGORY = 999;
	
	// 카테고리 변경팝업에서 선택한 searchDisplayNo 값
	String displayNoFromGridPopup;
	/**
	 * Passed as a position to changeShowAllBtnName to mean a return from the classify settings
	 * screen.
	 */
	private final int COME_FROM_CLASSIFY_SETTING = 888;
	
	// 화면에 그리드 뷰 아래 버튼 "전체" 선택시 화면으로 넘어갈때 필요한 정보 전달을 위한 정보 획득.
	int selectedPosFromGridPopupDialog_pos;
	
	// 첫번째 타이틀 버튼 선택정보 0 - 추천, 1 - 베스트셀러, 2 - 공짜책
	public static int selectedStateFST = FST_TITLE_RECOMMEND;
	// 두번째 타이틀 버튼 선택정보
	public static int selectedStateSCD = 0;
	
	// 로컬에 설정값을 저장하기 위해 공통으로 생성한 sharedPreferences
	SharedPreferences cSetting;
	
	
	// 첫번째 타이틀 버튼을 담아두는 배열
	// 추천, 베스트셀러, 공짜책, 신간    현재 4개중 3개만 보여주기 때문에 배열의 갯수는 3개로 생성.
	Button btnFstTitle[];
	Button btnSndTitle[];
	
	/*현재 활성화된 버튼에 표시해 주기 위한 ImageView*/
	ImageView ivFstTitleLine[];
	
	// first Title button Resource ID
	int[] fstBtnResID;
	// first Title button Resouce ID ( Line image )
	int[] fstBtnLineResID;
	
	// second title button Resource ID
	int[] scdBtnResID;
	
	// 선택된 버튼을 구분하기 위한 배열  현재 상태가 어떤 버튼이 눌러졌는지 확인하는 배열. 3가지 중 한가지 값만 가지는 배열.
	// 0 - 추천, 1 - 베스트셀러, 2 - 공짜책, 3 - 신간
	int selectedFst_StateArray[];
	int selectedScd_StateArray[];
	
	DataProductType.ProductList cData;
	
	// 카테고리 리스트 정보 처리 클래스
	BuildCategoryListInfo buildInfo;
	
	// 전체보기 Button Layout
	LinearLayout llMain;
	// 전체, 카테고리 버튼
	Button btnAllItemsWithoutCategory, btnAllItemsWithSelectedCategory;
	
	TextView tv_empty;
	
	/**
	 * Second-title state used when the data comes from the category grid popup.
	 */
	public static int FROM_CATEGORY_GRIDPOPUP = 4;
	
	// 어린이보호기능(19세 이상 열람 불가) 설정 여부
	boolean is19Ban;
	
	// 이벤트 팝업
	PopupWindow popup;
	DataEventType.PopupEventList cPopupEventList;
	DataEventType.PopupEventInfo cPopupEvent;
 
	@Override
	 
	public void onResume() {
		super.onResume();
		Log.e(">>>>", "onResume HomeFragment");
		// NetworkInfo 설정
		Log.v("qq", "qq   isNetworkAvailabe HOmeFragment onREsume");
		if(!cLogic.isNetworkAvailabe()) return;
		
		// 앱키 유효성 확인
		cLogic.CheckAppkeyValidity();
		
		// 어린이보호기능 19이상 열람 불가 적용 여부 확인
		JHPreferenceManager prefManager = JHPreferenceManager.getInstance(mBaseContext, "pref");
		is19Ban = prefManager.getBoolean("kidsLock");
		
		((BaseFragmentActivity)mBaseContext).controlTitleBarBackButton(this);
		
		// 분류설정 화면에서 분류를 설정하고 온 경우 처리
		if(!Utils.isExpert && ((ActMain)mBaseContext).isEditCompleteNotify)
		{
			// Buttons 1..3 take custom categories 0..2. The custom category list must hold at
			// least as many entries as there are custom buttons.
			for(int i =0; i<btnSndTitle.length-1; ++i)
			{
				btnSndTitle[i+1].setText(BuildCategoryListInfo.customCategoryOrderArray.get(i).categoryName);
			}
			
			// This must run before isEditCompleteNotify is cleared below, because that branch of
			// changeShowAllBtnName only acts while the flag is still true.
			changeShowAllBtnName(COME_FROM_CLASSIFY_SETTING, false);
			
			showLoadingDialog(mBaseContext);
			
			requestMainData();
			
			((ActMain)mBaseContext).isEditCompleteNotify = false;
		}
		
		// Category data is built once per fragment instance. If the network check above or the load fails,
		// this is retried on the next resume.
		if(buildInfo == null)
		{
			showLoadingDialog(mBaseContext);
			
			buildInfo = new BuildCategoryListInfo(mBaseContext);		 	//카테고리 정보 백그라운드로 불러오기
			buildInfo.setCategoryDataResult(new BuildCategoryListInfo.OnCategoryListDataMakeComplete() {
				
				// 로드 완료
				public void buildCategoryListComplete(String result) {
				 
					
					// 카테고리 데이타가 완료 된 이후에 메인데이타 가져오는 부분 넣어야 함.
					((Activity)mBaseContext).runOnUiThread(new Runnable() {
						
						public void run() {
							dismissLoadingDialog(mBaseContext);
							if(Utils.isExpert)
							{
								for(int i =0; i<btnSndTitle.length-1; ++i)
								{
									btnSndTitle[i+1].setText(BuildCategoryListInfo.customCategoryOrderArray.get(i).categoryName);
								}
							}
							else
							{
								for(int i =0; i<btnSndTitle.length-1; ++i)
								{
									btnSndTitle[i+1].setText(BuildCategoryListInfo.customCategoryOrderArray.get(i).categoryName);
								}
							}
							
							// Shown again because requestMainData follows, and its result handler
							// dismisses it.
							showLoadingDialog(mBaseContext);
						}
					});
					
					// UI 업데이트는 이전 로직 수행 - 분류설정 버튼 선택시 카테고리 관련 정보(아래 그리드 뷰)가 동일하므로 여기서는 데이타만 업데이트.
					requestMainData();
				}
				
				// 로드 실패
				public void buildCategoryListError(String result) {
					// 오류 - 메인 데이타 가져올 때 계속 오류 메시지 보여줄 것임.
					((Activity)mBaseContext).runOnUiThread(new Runnable() {
						
						public void run() {
							dismissLoadingDialog(mBaseContext);
							buildInfo = null;
							Toast.makeText(mBaseContext, "카테고리 정보를 가져오는데 실패하였습니다.", Toast.LENGTH_SHORT).show();
						}						
					});
				}
			});
		}
	}
	 
	@Override
	 
 
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
	} 
 
	@Override
	 
 
	public void onPause() {
		super.onPause();
	}
	
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.e(">>>>", "onCreateView HomeFragment");
		// mBaseContext must be set before init(), which uses it throughout.
		mBaseContext = getActivity();
		((BaseFragmentActivity)mBaseContext).controlTitleBarBackButton(this);
		rootView =inflater.inflate(R.layout.store_fragment_home, null); 

		init();

		return rootView;
	}
	
	public void requestMainData() {
		mRequestMainData = new RequestMainData(mBaseContext);
		
		mRequestMainData.setRequestMainDataResult(new RequestMainData.OnRequestMainDatqResult() {
			
			public void finish(final String result, final String msg) {
				
				
				((Activity)mBaseContext).runOnUiThread(new Runnable() {
					
					public void run() {
						if(result.equals("SUCCESS"))
						{							
							// Return early after dismissing, because the dismiss at the end of
							// run() is skipped on this path.
							if(mRequestMainData == null || mRequestMainData.delegateProductList == null || mRequestMainData.delegateProductList.listProduct == null)
							{
								dismissLoadingDialog(mBaseContext);
								return;
							}
							
							// 데이타가 없을 때 빈 화면으로 가는 것 처리를 위해 추가. 
							if(mRequestMainData.delegateProductList.listProduct.size() == 0)
							{
								tv_empty.setVisibility(View.VISIBLE);
								gridLayout.setVisibility(View.GONE);
							}
							else
							{
								tv_empty.setVisibility(View.GONE);
								gridLayout.setVisibility(View.VISIBLE);
							}
							// The grid view is built from the first successful result and only
							// updated afterwards.
							if(gridViewHome == null)
							{
								gridViewHome = new HomeFrontGridView(mBaseContext, mRequestMainData.delegateProductList, null, gridLayout_sub1, gridLayout_sub2, null);
							}
							else // 화면을 업데이트 하자.
							{
								gridViewHome.updateHomeGrid(mRequestMainData);
							}
						}
						else if(result.equals("FAIL"))
						{		
							if(cLogic.CheckRetryCount())
							{
								Toast.makeText(mBaseContext, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(mBaseContext, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
							}
						}
						
						// Reached for every result except the early return above, including values
						// other than SUCCESS and FAIL.
						dismissLoadingDialog(mBaseContext);
					}
				});
			}
		});		
		
		// A category picked in the grid popup takes precedence over the second-title selection.
		if(displayNoFromGridPopup != null)
			mRequestMainData.setReqeuest(displayNoFromGridPopup);
		else
			mRequestMainData.setReqeuest();
	}
	
	
	
	
	private void init() {
		// first init option
		selectedStateFST = FST_TITLE_RECOMMEND;
		selectedStateSCD = SCD_TITLE_ALL;
		
		// 이벤트 보여주기 
		new BuildEventList(mBaseContext, (TextView) rootView.findViewById(R.id.tvHomeEventMessage));
		
		Context mContext = mBaseContext;
		cSetting = mContext.getSharedPreferences("Yes24ebook", Activity.MODE_PRIVATE);
		cLogic = new CommonLogic(mBaseContext);
		
		metrics = new DisplayMetrics();
		((Activity)mBaseContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		gridLayout = (LinearLayout) rootView.findViewById(R.id.gridLayout);
		gridLayout_sub1 = (LinearLayout) rootView.findViewById(R.id.gridLayout_sub1);
		gridLayout_sub2 = (LinearLayout) rootView.findViewById(R.id.gridLayout_sub2);
		
		tv_empty = (TextView)rootView.findViewById(R.id.tv_empty);
		
		// Only on Grande devices, extra top padding is added to the grid.
		if(Utils.isGrande) gridLayout.setPadding(gridLayout.getPaddingLeft(), (int)cLogic.pxToDp(60), gridLayout.getPaddingRight(), gridLayout.getPaddingBottom());
		
		// 이벤트 보기 영역
		LinearLayout eventLayout = (LinearLayout) rootView.findViewById(R.id.eventLayout);
		
		// 전체,카테고리
		btnAllItemsWithSelectedCategory = (Button) rootView.findViewById(R.id.btnAllItemsWithSelectedCategory);
		btnAllItemsWithoutCategory = (Button) rootView.findViewById(R.id.btnAllItemsWithoutCategory);
		Button btnCustomCategoryMore = (Button) rootView.findViewById(R.id.btnCustomCategoryMore);
		
		llMain = (LinearLayout) rootView.findViewById(R.id.ll_main);
		
		// Index 0 is "all" and 1..3 are custom categories. Only 3 of the 4 first-title kinds have
		// buttons, and FST_TITLE_NEW has none.
		btnSndTitle = new Button[4];
		btnFstTitle = new Button[3];
		
		ivFstTitleLine = new ImageView[3];
		
		fstBtnResID = new int [3];
		fstBtnResID[0] = R.id.btnRecommand;
		fstBtnResID[1] = R.id.btnBest;
		fstBtnResID[2] = R.id.btnFree;
		
		fstBtnLineResID = new int[3];
		fstBtnLineResID[0] = R.id.ivRecommandLine;
		fstBtnLineResID[1] = R.id.ivBestLine;
		fstBtnLineResID[2] = R.id.ivFreeLine;
		
		scdBtnResID = new int[4];
		scdBtnResID[0] = R.id.btnAllItemsWithoutCategory;
		scdBtnResID[1] = R.id.btnCustomCategory0;
		scdBtnResID[2] = R.id.btnCustomCategory1;
		scdBtnResID[3] = R.id.btnCustomCategory2;
		
		selectedFst_StateArray = new int [3];
		selectedScd_StateArray = new int[4];
		
		// 첫번째 버튼에 대한 상태값을 부여하자. 추천, 베스트셀러, 공짜책
		selectedFst_StateArray[0] = FST_TITLE_RECOMMEND;
		selectedFst_StateArray[1] = FST_TITLE_BEST;
		selectedFst_StateArray[2] = FST_TITLE_FREE;
		
		// 두번째 버튼에 대한 상태값을 부여하자. 전체 고정, 나머지는 수정 가능한 대분류 상태를 가진다.
		selectedScd_StateArray[0] = 0;
		selectedScd_StateArray[1] = 1;
		selectedScd_StateArray[2] = 2;
		selectedScd_StateArray[3] = 3;
		
		for(int i = 0; i<fstBtnResID.length; ++i)
		{
			btnFstTitle[i] = (Button) rootView.findViewById(fstBtnResID[i]);
			ivFstTitleLine[i] = (ImageView) rootView.findViewById(fstBtnLineResID[i]);
		}
		
		for(int i=0; i<btnSndTitle.length; ++i)
		{
			btnSndTitle[i] = (Button) rootView.findViewById(scdBtnResID[i]);
		}
		// 기본 선택된 버튼, 색상을 바꾸자
		ivFstTitleLine[0].setVisibility(View.VISIBLE);
		btnSndTitle[0].setTextColor(Color.BLACK);
		 
		eventLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				BaseFragmentActivity rootActivity = (BaseFragmentActivity) mBaseContext;
				// The back stack is cleared except for the top entry before the theme screen is
				// added.
				rootActivity.removeAllFragmentInStackExceptLastOne();
				((ActMain) mBaseContext).mainContainer.setVisibility(View.VISIBLE);
				ThemeFragment objFrag = new ThemeFragment();
				addFragment(R.id.fragment_container_main, objFrag);
			}
		});
		
		
		// 첫 번째 타이틀버튼에 대한 동작 리스너 추가
		for(int i =0; i<fstBtnResID.length; ++i)
		{
			final int pos = i;
			btnFstTitle[i].setOnClickListener(new View.OnClickListener() {
				 
				public void onClick(View v) {
					// NetworkInfo 설정
					Log.v("qq", "qq  isNetworkAvailabe HomeFragment tnFstTitle[i].setOnClickListen");
					if(!cLogic.isNetworkAvailabe()) return;
				
					
					// Hide any empty-result text from the previous request before the new one
					// loads.
					tv_empty.setVisibility(View.GONE);
					gridLayout.setVisibility(View.VISIBLE);
					
					// 모든 버튼 선택 해제
					for(int i =0; i<btnFstTitle.length; ++i)
					{
						btnFstTitle[i].setSelected(false);
						ivFstTitleLine[i].setVisibility(View.INVISIBLE);
					}
					
					// 선택된 버튼만 변경하자.
					btnFstTitle[pos].setSelected(true);
					ivFstTitleLine[pos].setVisibility(View.VISIBLE);
					
					// 버튼이 선택된 대로 값을 넣어주자.
					selectedStateFST = selectedFst_StateArray[pos];
					
					changeShowAllBtnName(pos, true);
					
					// 로딩화면 띄우자.
					showLoadingDialog(mBaseContext);
					
					// requestData 호출
					requestMainData();
				}
			});
		}
		
		
	
		for(int i=0; i<btnSndTitle.length; ++i)
		{
			final int pos = i;
			
			btnSndTitle[i].setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					tv_empty.setVisibility(View.GONE);
					gridLayout.setVisibility(View.VISIBLE);
					
					// 어린이보호기능 19이상 열람 불가 설정 여부 확인
					// 설정되어 있는 경우 017001039 카테고리는 선택 못하게.
					if(is19Ban && pos != 0)	{
						
						if(BuildCategoryListInfo.customCategoryOrderArray.get(pos - 1).categoryDispNo.equals("017001039"))
						{
							new CremaAlertBuilder(getActivity())
							.setTitle(getText(R.string.alert))
							.setMessage(getText(R.string.text_kidslock_setted2))
							.setPositiveButton(
									getText(R.string.accept),
									new DialogInterface.OnClickListener() {
	
										public void onClick(
												DialogInterface dialog,
												int which) {
											 
										}
									})
							.show();
							return;
						}
					}
					
					
					// 모든 버튼 색상 초기화
					for(int i =0; i<btnSndTitle.length; ++i)
					{
						btnSndTitle[i].setTextColor(getResources().getColor(R.color.subtitle_color));
					}
					
					// 팝업창에서 선택한 내용을 취소하자. (searchDispNo)
					displayNoFromGridPopup = null;
				
					selectedStateSCD = selectedScd_StateArray[pos];
					
					btnSndTitle[pos].setTextColor(Color.parseColor("#000000"));
					
					changeShowAllBtnName(pos, false);
					
					// NetworkInfo 설정
					Log.v("qq", "qq  isNetworkAvailabe HomeFragment btnSndTitle[i].setOnClickListe");
					// Selection and colours change even without a network, but no request is sent
					// then.
					if(!cLogic.isNetworkAvailabe()) return;
					
					
					// 로딩화면 띄우자.
					showLoadingDialog(mBaseContext);
					
					// 여기서 요청을 보내주자.
					requestMainData();
				}
			});
		}
		
		/** 전체 버튼 이벤트 - 해당 화면으로부터 선택된 분류 가져와서 값 전달하는 부분 */
		btnAllItemsWithSelectedCategory.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				String title = btnAllItemsWithSelectedCategory.getText().toString();
				// The button shows "<name> <entire>", so stripping the entire text leaves the name
				// used as the screen title.
				title = title.replaceAll(getString(R.string.title_entire), "");
							
				// 전문가라면 다른화면을 띄우자.
				String searchDisplayNo;
				
				// 팝업창에서 선택한 것을 우선한다.
				if(displayNoFromGridPopup != null)
				{
					searchDisplayNo = displayNoFromGridPopup;
				}
				else
				{
					// 0 means "all" and maps to the root display number "017001". 1..3 map to
					// custom category selectedStateSCD - 1. The popup value 4 never reaches here,
					// because displayNoFromGridPopup is then non-null.
					if(selectedStateSCD == SCD_TITLE_ALL)
					{
						searchDisplayNo = "017001";	
					}
					else
					{
						searchDisplayNo = BuildCategoryListInfo.customCategoryOrderArray.get(selectedStateSCD-1).categoryDispNo;	
					}
				}
				
				// 전문가용 프로젝트를 위한 코드
				if(Utils.isExpert)
				{
					// 전체 인경우
					if(searchDisplayNo.equals("017001"))
					{
						title = getString(R.string.title_entire_expert);
					}
					else // 카테고리 분류 이경우 arraylist 에서 해당 객체 가져오자.
					{
						if(displayNoFromGridPopup == null)
						{
							title = BuildCategoryListInfo.customCategoryOrderArray.get(selectedStateSCD - 1).categoryName;
						}
						else // 전체 분류에서 버튼를 눌러 왔다면
						{
							title = BuildCategoryListInfo.allCategoryInfoArray.get(selectedPosFromGridPopupDialog_pos).categoryName;
						}
					}
				}
				
				
				if(Utils.isExpert)
				{
					// 새로운 화면으로 데이타를 전달하기 위해
					EntireProductList_Fragment_Expert fragment = new EntireProductList_Fragment_Expert();
					
					Bundle in = new Bundle();
					// These keys are how the product list screen reads its arguments, so both
					// branches must keep them identical.
					in.putString("SelectedDisplayNo",searchDisplayNo);
					in.putString("SelectedDisplayName", title);
					// 첫번째 타이틀
					in.putInt("Selected1StTitleBtnNo", selectedStateFST);
					
					fragment.setArguments(in);
					
					// 화면 이동
					addFragment(ActMain.getCurrentFragmentContainerID(), fragment, "ActMain");
				}
				else
				{
					// 새로운 화면으로 데이타를 전달하기 위해
					EntireProductList_Fragment fragment = new EntireProductList_Fragment();
					
					Bundle in = new Bundle();
					in.putString("SelectedDisplayNo",searchDisplayNo);
					in.putString("SelectedDisplayName", title);
					// 첫번째 타이틀
					in.putInt("Selected1StTitleBtnNo", selectedStateFST);
					
					fragment.setArguments(in);
					
					// 화면 이동
					addFragment(ActMain.getCurrentFragmentContainerID(), fragment, "ActMain");
				}
			}
		});
		
		btnCustomCategoryMore.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// 분류설정 팝업창 보여주자
				if(categoryPopup == null)
				{
					// The dialog and its result listener are created once and reused on later
					// taps.
					categoryPopup = new GridViewCategoryPopupDialog(mBaseContext,true);
					categoryPopup.setDialogResult(0, new GridViewCategoryPopupDialog.OnGridCategoryDialogResult() {
						
						// pos : 현재 카테고리 내 position
						public void finishDialogSelect(String pos, int position) {
							
							// pos is a decimal index into allCategoryInfoArray. A non-numeric
							// value throws NumberFormatException here.
							selectedPosFromGridPopupDialog_pos = Integer.parseInt(pos);
							
							//  대신 정보를 보여줄때 필요한 정보를 전달해야 함.
							CustomCategoryInfo info = BuildCategoryListInfo.allCategoryInfoArray.get(selectedPosFromGridPopupDialog_pos);
							
							
							
							// Stays 0 when the chosen category is not among the custom ones. If it
							// matches more than one, the last match wins. The info overload
							// ignores this position anyway.
							int selectedBtnNo = 0;
							
							// 전체분류 카테고리를 받아와서 현재 카테고리 인덱스에 있나 없나 파악 해야 함.
							for(int i =0; i<BuildCategoryListInfo.customCategoryOrderArray.size(); ++i)
							{
								if(BuildCategoryListInfo.customCategoryOrderArray.get(i).categoryDispNo.equals(info.categoryDispNo)) selectedBtnNo = i;
							}
							
							// 현재 선택된 카테고리에서 가져왔다면 해당 인덱스의 버튼에 Text change only. 카테고리는 클릭 유효하지 않으니까.
							changeShowAllBtnName(selectedBtnNo, info);
							
							// 현재 선택된 카테고리에서 가져오는 데이타가 아니니까. 갯수 상관 없이 갱신해야해.
							selectedStateSCD = FROM_CATEGORY_GRIDPOPUP;
							
							displayNoFromGridPopup = info.categoryDispNo;
							
							showLoadingDialog(mBaseContext);
							
							requestMainData();
							
							
							// After a popup pick, no second-title button is highlighted, since the
							// data no longer matches any of them.
							for(int i = 0; i<btnSndTitle.length; ++i)
							{
								btnSndTitle[i].setTextColor(Color.GRAY);
								if(i != 0)
								{
									btnSndTitle[i].setText(BuildCategoryListInfo.customCategoryOrderArray.get(i-1).categoryName);
								}
							}
						}
					});
				}
				categoryPopup.show();
			}
		});
		
		// 초기 Button Text define
		changeShowAllBtnName(SELECTED_DATA_FROM_CATEGORY, false);
	}
	
	/**
	 * 버튼 Text change
	 * 전체분류에서 입장했을 때 버튼 Text 지정. 일시적.
	 * */
	private void changeShowAllBtnName(int position, CustomCategoryInfo info)
	{
		// Expert builds always show the fixed expert label. Otherwise the label is the chosen
		// category name plus the entire text.
		if(Utils.isExpert)
		{
			btnAllItemsWithSelectedCategory.setText(getString(R.string.title_entire_expert));
		}
		else
		{
			btnAllItemsWithSelectedCategory.setText(info.categoryName + " " + getString(R.string.title_entire));
		}
	}
	
	private void changeShowAllBtnName(int position, boolean isFirstTitleClick)
	{
		if(Utils.isExpert)
		{
			btnAllItemsWithSelectedCategory.setText(getString(R.string.title_entire_expert));
			return;
		}
		
		// 999 and 888 lie outside every button index, so they can't be confused with a real button
		// position.
		if(position == SELECTED_DATA_FROM_CATEGORY)
		{
			btnAllItemsWithSelectedCategory.setText(btnFstTitle[0].getText().toString() + " " + getString(R.string.title_entire));
		}
		else if(position == COME_FROM_CLASSIFY_SETTING && ((ActMain)mBaseContext).isEditCompleteNotify)
		{
			if(selectedStateSCD != SCD_TITLE_ALL && selectedStateSCD != FROM_CATEGORY_GRIDPOPUP)
			{
				// On an out-of-range index the label simply stays unchanged.
				try
				{
					btnAllItemsWithSelectedCategory.setText(btnSndTitle[selectedStateSCD].getText().toString() + " " + getString(R.string.title_entire));
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
				}
			}
			
		}
		else
		{
			// 다른 카테고리보기를 선택해서 들어왔을 때 버튼명은 전체이므로 변경 불필요.
			if(displayNoFromGridPopup != null) return;
			
			if(selectedStateSCD == SCD_TITLE_ALL)
			{
				if(isFirstTitleClick)// 현재 선택중인 버튼 이름
				{
					btnAllItemsWithSelectedCategory.setText(btnFstTitle[position].getText().toString() + " " + getString(R.string.title_entire));	
				}
				else // 현재 선택된 첫번째 타이틀 버튼 이름 적용
				{
					// Valid because first-title button indexes equal the FST_TITLE_* values 0..2.
					btnAllItemsWithSelectedCategory.setText(btnFstTitle[selectedStateFST].getText().toString() + " " + getString(R.string.title_entire));
				}
				
			}
			else
			{
				btnAllItemsWithSelectedCategory.setText(btnSndTitle[selectedStateSCD].getText().toString() + " " + getString(R.string.title_entire));
			}
		}
	}
	/**
	 * Shows the event popup only while today is inside its date range and its name differs from
	 * the one stored under "PopupEvent". Only the close button stores the name, so tapping the
	 * image without closing lets it show again. Any exception, such as a date parse error or a
	 * failed image load, skips the popup.
	 */
	private void SetEvent() {
			if(cPopupEvent == null) return;
			
			View view = View.inflate(mBaseContext, R.layout.store_view_popup, null);
			
			//현재 진행중인 이벤트인지 판단하는 부분.
			String start = cPopupEvent.startDate;
			String end = cPopupEvent.endData;
			
			try{
				if(isInDuration(start, end))
				{
					// 저장된 이벤트와 비교하여
					// 과거 팝업 띄워준 이벤트와 동일한 경우 이벤트를 안띄워줌.
					if(!cPopupEvent.name.equals(cLogic.GetPreference("PopupEvent")))
					{
						//각 기기의 resolution에 맞추어서 Bitmap Resize.
						BitmapDrawable bitmap = (BitmapDrawable)resize(new BitmapDrawable(ApiUtil.DownImage(cPopupEvent.imageUrl)),1f);							
						ImageView imgview = (ImageView)view.findViewById(R.id.eventImage);
						imgview.setImageBitmap(bitmap.getBitmap());
						
						imgview.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent event_intent = new Intent(mBaseContext.getApplicationContext(),ActEvent.class);
								
								if(cPopupEvent.linkUrl != null)
								{
									event_intent.setData(Uri.parse(cPopupEvent.linkUrl));
									// Request code 62 identifies the return from ActEvent. With no
									// link, a tap just closes the popup without storing the name.
									startActivityForResult(event_intent,Constants.RQC_CLOSE_POPUP);
								}
								else
								{
									popup.dismiss();
									popup = null;
								}
							}
						});
						
						ImageView imgClose = (ImageView)view.findViewById(R.id.btn_popup_close);
						
						Bitmap defImg = ((BitmapDrawable)(getResources().getDrawable(R.drawable.main_btn_pop_close))).getBitmap();
						imgClose.setImageBitmap(defImg);
						
						imgClose.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								popup.dismiss();
								popup = null;
								cLogic.SetPreference("PopupEvent", cPopupEvent.name);
							}
						});
						
						// The popup is sized to the scaled event image plus the height of the
						// close image stacked under it.
						popup = new PopupWindow(view, bitmap.getBitmap().getWidth(), bitmap.getBitmap().getHeight() + defImg.getHeight(), false);
						
						popup.showAtLocation(llMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						popup.setAnimationStyle(-1);
					
					
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			
			
		}
	
	/**
	 * Both bounds are inclusive, in the default time zone. The end string parses to 00:00 of that
	 * day, so any time after midnight on the end day already counts as outside. A string not in
	 * yyyy-MM-dd form throws ParseException to the caller.
	 */
	public boolean isInDuration(String start, String end) throws ParseException
	{
		  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		  Date startDate = dateFormat.parse(start);
		  Date endDate = dateFormat.parse(end);
		  Date currentDate = new GregorianCalendar().getTime();
		  return currentDate.compareTo(startDate)>=0 && currentDate.compareTo(endDate)<=0;
	}
	
	//화면에 따라 Bitmap Resize 함수
	private BitmapDrawable resize(BitmapDrawable imgDrawable, float size) {
	    // The scale factor is density / size * (screenSize / 2), where screenSize / 2 is integer
	    // division of the screen-layout size class. Normal (2) and large (3) both give 1 and
	    // xlarge (4) gives 2. Example: density 2.0, size 1f, normal screen turns a 300x200 image
	    // into 600x400; on xlarge it becomes 1200x800.
	    Bitmap bitmap = imgDrawable.getBitmap();
	    
	    int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
	    Log.i("Yes24", "screensize = "+ screenSize);
	    
	    // By Ratio scale
		float scaleWidth = (metrics.density/size) * bitmap.getWidth() * (screenSize/2);
		float scaleHeight = (metrics.density/size) * bitmap.getHeight() * (screenSize/2);
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		
		// resize the bit map
		matrix.postScale(scaleWidth/(float)bitmap.getWidth(),scaleHeight/ (float)bitmap.getHeight());
		
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);                           

	    // make a Drawable from Bitmap to allow to set the Bitmap
	    // to the ImageView, ImageButton or what ever
	    return new BitmapDrawable(resizedBitmap);
	  
	}

	@Override
	public void apiNewtworkInterfaceCompelete(String apiType, String result) {
		
		if(apiType.equals("HOME_GRID_DATA_ALL"))
		{
			
		}
		else if(apiType.equals("HOME_GRID_DATA_RECOMMAND"))
		{
		}
	}
	
	GridViewCategoryPopupDialog categoryPopup;

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String apiType, String result, ArrayList<String>paramArray) {
		
	}

	@Override
	public void apiNewtworkInterfaceError(String apiType, String result) {
		
	}
}

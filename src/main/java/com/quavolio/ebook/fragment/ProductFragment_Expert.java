/*
 * Shows one store product's detail page. On view creation, init reads the product number from the
 * hosting ActProduct and starts a background duplicate-purchase check, then getDataFromServer
 * requests PRODUCT_DETAIL through ApiReqResBridge with this fragment as the listener. When the
 * bridge reports completion, SetData fills the price, point and image views, attaches the buy
 * listener and builds the content tabs through SetDataContents and CreateContentsView;
 * SetDataDetail then fills the use-guide rows. Tab clicks switch between an inline text and image
 * summary and a child fragment shown in productDetailContentsContainerContent. Page keys from the
 * activity scroll the page while the fragment is resumed.
 */
package com.quavolio.ebook.fragment;

import com.garvirio.crema.module.common.Const;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.ui.LoginActivity;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.control.DialogProductDetailQuestionMark;
import com.quavolio.ebook.control.ScrollViewScrollControl;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.ActProduct;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.simple.JSONValue;

public class ProductFragment_Expert extends BaseFragment implements ProductDetailProductContentsFragment.ProductDetailConstentsLoadingComplete, BaseFragmentActivity.onKeyPressedListener {
    // 화면 component 선언
	String sProductNo; // 상품번호
	String sDefaultDeliveryMsg;
	LinearLayout ivBuyCart; // 장바구니 버튼
	LinearLayout ivBuyProduct; // 바로 구매하기 버튼
	LinearLayout ivBuyOneclick;  // 간편결제 버튼
	
	ScrollView scrollView;
	/**
	 * Set only in SetData from the bridge result; the buy listener dereferences it, and it is
	 * attached to the buttons only after this is assigned.
	 */
	DataProductType.ProductInfo cProduct;
	DataProductType.ProductContentsInfo cContents;
	
	/**
	 * Passed as an empty list of option names in the detail request.
	 */
	ArrayList<String> arOptionName;	
	LayoutInflater cInflater;
	/**
	 * Holds the bridge of the most recent request, detail or cart, and is replaced by each new
	 * request. SetData and SetDataDetail read dataProductDetial from whichever instance is current
	 * when the PRODUCT_DETAIL completion runs.
	 */
	ApiReqResBridge mApiReqResBridge;
	
	SharedPreferences settings;	
	CommonLogic cLogic;		
	
	View rootView;
    Fragment myFragment;
	
	LinearLayout llProduct;
	LinearLayout llImage;   
	
	LinearLayout layoutDuplicateAlarm;
	TextView tvDuplicateAlarm;
	Button btnRemoveDuplicateAlarm;
	
	TextView tvContentsDetail;
    ImageView ivProduct;
	LinearLayout llProductContents;
	LinearLayout btnMoreForFolding;
	LinearLayout btnMoreForOpenning;
	LinearLayout productDetailContentsContainer;
	FrameLayout productDetailContentsContainerContent;
	
	ImageView ivImage;
	
	TextView tab1, tab2, tab3,tab4;
	View tab_underline1, tab_underline2, tab_underline3, tab_underline4;
	RelativeLayout ll_tab1, ll_tab2, ll_tab3, ll_tab4;
	
	boolean isFirstButton;
	private View.OnClickListener buyClickListner;	
	private View.OnClickListener useGuideQuestionClickListener;
	
	/**
	 * Used by productDetailConstentsLoadingComplete, which scrolls by 300 * 2 + 60 = 660 pixels.
	 */
	final int SCROLL_LENGTH = 300;	
	// 구매탭 설정
	RelativeLayout ll_tabs[] = {ll_tab1, ll_tab2, ll_tab3, ll_tab4};
	/**
	 * These arrays and ll_tabs are built when the fragment is constructed, while the single tab
	 * fields are still null. They hold nulls until init assigns each slot by findViewById, and the
	 * separate tab1..tab4 fields are never filled.
	 */
	TextView tabs[] = {tab1, tab2, tab3, tab4};
	View tab_underlines[] = {tab_underline1, tab_underline2, tab_underline3, tab_underline4};
	int scrollPosY = 0;
	// 중복구매 여부
	String url;
	/**
	 * Written by the background thread in checkDuplicatePurchaseState and read inside the
	 * UI-thread runnable that thread posts.
	 */
	private boolean isDuplicatePurchase = false;
	
	/**
	 * The listeners are created here so they exist before any view does. They are attached later:
	 * the buy listener in SetData and the question listener in SetDataDetail.
	 */
	public ProductFragment_Expert() {
		super();

		// 구매 버튼 클릭
		buyClickListner = new View.OnClickListener() {
			public void onClick(View v) {
                // SetData calls setClickable(false) for items not on sale, but it attaches this
                // listener afterwards, and attaching a click listener makes a view clickable
                // again. This check is therefore what stops the purchase. Only the "on sale" and
                // "reservation sale" status strings pass.
                if (!cProduct.sellingStatus.equals("판매중") && !cProduct.sellingStatus.equals(
                        "예약판매")) {
                    // 판매중/예약판매 상품만 구매 가능
					Toast.makeText(mBaseContext.getApplicationContext(), getString(
                            R.string.msg_product_soldout), Toast.LENGTH_SHORT).show();
					return;
				}
				
				switch (v.getId()) {
				case R.id.iv_buy_cart:
					// Without a network connection, the method returns without any message from
					// this code.
					if( !(cLogic.isNetworkAvailabe()) ) {	
						return;
					}
					// A login status other than "1" opens LoginActivity with IsLoginFromStore set
					// and returns; nothing is added to the cart.
					if(!(cLogic.GetLoginStatus().equals("1"))) {
						Intent intent = new Intent(mBaseContext, LoginActivity.class);
						intent.putExtra("IsLoginFromStore", true);  
						startActivity(intent);
						return;
					}
					// A fresh bridge replaces the detail one. If this request fails, the SAVE_CART
					// branch of apiNewtworkInterfaceError decides whether to retry or to finish
					// the activity.
					mApiReqResBridge = new ApiReqResBridge(mBaseContext);
					DataForApi.DataSaveCart dataSaveCart = new DataForApi.DataSaveCart();
					dataSaveCart.cProductSaveCart = sProductNo;
					mApiReqResBridge.dataSaveCart = dataSaveCart;
					//json연동complete
					mApiReqResBridge.setListener(ProductFragment_Expert.this);	
					mApiReqResBridge.requestData ("SAVE_CART");
					break;
				case R.id.iv_buy_product:
					cLogic.setTargetActivity(getActivity());	
					// Direct purchase passes the product number and name in the argument array.
					// One-click purchase, below, passes no array.
					cLogic.MoveOrder("DIRECT", new String[] {"DIRECT", sProductNo, cProduct.productName, "1", "1"});
					break;
				case R.id.iv_buy_oneclick:
					cLogic.setTargetActivity(getActivity());						
					cLogic.MoveOrder("ONECLICK", null);
					break;
				}
			}
		};
		
		// Each of the four use-guide question buttons opens DialogProductDetailQuestionMark with
		// its matching question constant.
		useGuideQuestionClickListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {							
				switch(v.getId()) {
				case  R.id.btn_useGuideQuestion1:
					new DialogProductDetailQuestionMark(getActivity(), DialogProductDetailQuestionMark.BUTTON_QUESTION1).show();					
					break;
				case  R.id.btn_useGuideQuestion2:
					new DialogProductDetailQuestionMark(getActivity(), DialogProductDetailQuestionMark.BUTTON_QUESTION2).show();
					break;	
				case  R.id.btn_useGuideQuestion3:
					new DialogProductDetailQuestionMark(getActivity(), DialogProductDetailQuestionMark.BUTTON_QUESTION3).show();
					break;	
				case  R.id.btn_useGuideQuestion4:
					new DialogProductDetailQuestionMark(getActivity(), DialogProductDetailQuestionMark.BUTTON_QUESTION4).show();				
					break;
				}
			}
		}; 
		
		
	}

	@Override
	public void onAttach(Activity activity) {
		// Registers with the activity's title-bar back button as soon as the fragment attaches;
		// onResume registers again.
		super.onAttach(activity);
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this); 
	}
   
	@Override
	public void onResume() {
    	// Checks the app key first. It then registers as the key listener so page keys reach
    	// onNextPage and onPreviousPage; onPause removes this registration.
    	cLogic.CheckAppkeyValidity();
    	
    	// checkDuplicateBuilder is a static shared by every bridge. It is cleared here and in
    	// onCreateView so that each visit starts without a leftover value.
    	if (ApiReqResBridge.checkDuplicateBuilder != null) { 
    		ApiReqResBridge.checkDuplicateBuilder = null;
    	}
    	((BaseFragmentActivity) mBaseContext).controlTitleBarBackButton(this);
    	
    	((BaseFragmentActivity) mBaseContext).setOnKeyPressedListener(this); 
    	
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here means the loading dialog of an unfinished detail request is not left on
		// screen while paused.
		dismissLoadingDialog(mBaseContext);		
		((BaseFragmentActivity) mBaseContext).setOnKeyPressedListener(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.store_fragment_product, null);
		                         
        // Kept so the contents-tab listener can pass this fragment as the loading-complete
        // callback of the child contents fragment.
        myFragment = this;
        
        if (ApiReqResBridge.checkDuplicateBuilder != null) {
    		ApiReqResBridge.checkDuplicateBuilder = null;
    	}
        
    	// The order matters: init sets sProductNo and the view fields that getDataFromServer and
    	// its callbacks use, and the scroll control must exist before page keys arrive.
    	init();       	
    	setSubTitle(); 
    	
    	mScrollViewScrollControl = new ScrollViewScrollControl(rootView);
    	
		getDataFromServer();			
		
		return rootView;
	}

	// 상단 타이틀
    private void setSubTitle() {
        // The back button finishes the whole activity, not only this fragment.
        final Button btnSubBack = (Button) rootView.findViewById(R.id.btnBackSubMenu);
        btnSubBack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                ((Activity)mBaseContext).finish();
            }
        });
        
        LinearLayout layoutBackSubMenu = (LinearLayout) rootView.findViewById(R.id.layoutBackSubMenu);
        layoutBackSubMenu.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                // Tapping the surrounding layout acts exactly like tapping the back button.
                btnSubBack.performClick();
            }
        });

    	TextView tvSubTitle = (TextView) rootView.findViewById(R.id.tvSubTitle);
		tvSubTitle.setText(getResources().getString(R.string.title_productdetail));
    }

	private void init() {
		isFirstButton = true;
		
		// cLogic must exist before checkDuplicatePurchaseState reads the member number below.
		// Later in this method it is created again from mBaseContext.
		if(cLogic == null) {
			cLogic = new CommonLogic(getActivity());
		}		
		
		ActProduct activity = (ActProduct) mBaseContext;
		// Converts the numeric product number to a decimal string, for example 12345 to "12345".
		// This string is used in every request and in the bundles of the child fragments.
		sProductNo = Integer.toString(activity.getProductInfo().productNo); // 상품번호

		// The check finishes through runOnUiThread from another thread, which posts to the UI
		// thread. Its banner update therefore runs only after this method, running on the UI
		// thread, has assigned layoutDuplicateAlarm below.
		checkDuplicatePurchaseState();
		
		settings = mBaseContext.getSharedPreferences("Yes24ebook", mBaseContext.MODE_PRIVATE);
		
		cInflater = (LayoutInflater)mBaseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cLogic = new CommonLogic(mBaseContext);	
		
		arOptionName = new ArrayList<String>();
		
		layoutDuplicateAlarm = (LinearLayout) rootView.findViewById(R.id.layout_dulicate);
		tvDuplicateAlarm = (TextView) rootView.findViewById(R.id.tvDuplicateAlarm);
		btnRemoveDuplicateAlarm = (Button) rootView.findViewById(R.id.btnRemoveDuplicateAlarm);
		
		llProduct = (LinearLayout) rootView.findViewById(R.id.ll_product);
		ivProduct =  (ImageView) rootView.findViewById(R.id.iv_product);
		ivBuyCart = (LinearLayout) rootView.findViewById(R.id.iv_buy_cart);
		ivBuyProduct = (LinearLayout) rootView.findViewById(R.id.iv_buy_product);
        ivBuyOneclick = (LinearLayout) rootView.findViewById(R.id.iv_buy_oneclick);
        
		scrollView = (ScrollView) rootView.findViewById(com.vallezo.android.sdk.R.id.scrollView);		
		tvContentsDetail = (TextView)rootView.findViewById(R.id.tv_contents_detail);		
		llImage = (LinearLayout)rootView.findViewById(R.id.ll_image);
		ivImage = (ImageView)rootView.findViewById(R.id.iv_image);
		
		btnMoreForFolding = (LinearLayout)rootView.findViewById(R.id.btnMore);
		btnMoreForOpenning = (LinearLayout)rootView.findViewById(R.id.btnMore2);
		llProductContents = (LinearLayout)rootView.findViewById(R.id.ll_product_contents);
		productDetailContentsContainer = (LinearLayout) rootView.findViewById(R.id.productDetailContentsContainer);
		productDetailContentsContainerContent = (FrameLayout) rootView.findViewById(R.id.productDetailContentsContainerContent);
		
		
		// The folding button stays hidden until an "open more" click shows it.
		btnMoreForFolding.setVisibility(View.INVISIBLE);
		
		// 탭설정
		tabs[0] = (TextView) rootView.findViewById(R.id.tab1);
		// Index i in tabs, tab_underlines and ll_tabs always refers to the same tab.
		// CreateContentsView relies on this when it matches content i to tab i.
		tabs[1] = (TextView) rootView.findViewById(R.id.tab2);
		tabs[2] = (TextView) rootView.findViewById(R.id.tab3);
		tabs[3] = (TextView) rootView.findViewById(R.id.tab4);
		
		tab_underlines[0] = (View) rootView.findViewById(R.id.tab1_underline);
		tab_underlines[1] = (View) rootView.findViewById(R.id.tab2_underline);
		tab_underlines[2] = (View) rootView.findViewById(R.id.tab3_underline);
		tab_underlines[3] = (View) rootView.findViewById(R.id.tab4_underline);
		
		ll_tabs[0] = (RelativeLayout) rootView.findViewById(R.id.ll_tab1);
		ll_tabs[1] = (RelativeLayout) rootView.findViewById(R.id.ll_tab2);
		ll_tabs[2] = (RelativeLayout) rootView.findViewById(R.id.ll_tab3);
		ll_tabs[3] = (RelativeLayout) rootView.findViewById(R.id.ll_tab4);

		// Closing hides the banner only for this view; the next view creation runs the check
		// again.
		btnRemoveDuplicateAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutDuplicateAlarm.setVisibility(View.GONE);
			}
		});
	}
	
	// 중복구매 여부 체크
	private void checkDuplicatePurchaseState() {
		// A missing member number, or one made only of spaces, counts as not logged in. The check
		// is skipped and the flag is cleared.
		String memNo = cLogic.GetPreference("MemNo");
		
		if (memNo == null || memNo.replace(" ", "").equals("")) {
			isDuplicatePurchase = false;
			return;
		}
		
		// Stored in a field because the background runnable reads it.
		url = "https://api.store.example/MobileAPI3/EbookApp.svc/GetOrderYn?memNo=" + memNo + "&goodsNo=" + sProductNo;
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {					
					// The response body is parsed as a JSON value and cast to a string, where "Y"
					// marks a product this member already ordered. A non-string value, a null
					// result or a network error all end in the catch, and the banner keeps its
					// current visibility.
					HttpURLConnection urlcon = (HttpURLConnection)(new URL(Const.toDomain(url))).openConnection();
					Object obj = JSONValue.parse(new InputStreamReader(urlcon.getInputStream()));
					String result = (String)obj;
				
					if (result.equals("Y")) {
						isDuplicatePurchase = true;
					} else {
						isDuplicatePurchase = false;
					}
					
					// If the fragment has been detached, getActivity returns null; the exception
					// is caught and the banner is not updated.
					getActivity().runOnUiThread(new Runnable() {						
						@Override
						public void run() {							
							if (isDuplicatePurchase) {
								layoutDuplicateAlarm.setVisibility(View.VISIBLE);
							} else {
								layoutDuplicateAlarm.setVisibility(View.GONE);
							}
						}
					});										
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	// 상품정보 요청
	private void getDataFromServer() {
		// The dialog shown here is dismissed by whichever of the three bridge callbacks runs.
		showLoadingDialog(mBaseContext);	
		
		DataForApi.DataProductDetail dataProductDetailRequest = new DataForApi.DataProductDetail();
		dataProductDetailRequest.sProductNo = sProductNo;
		dataProductDetailRequest.arOptionName = arOptionName;
		
		mApiReqResBridge = new ApiReqResBridge(mBaseContext);
		mApiReqResBridge.dataProductDetial = dataProductDetailRequest;
		// The completion callback, with command PRODUCT_DETAIL, drives SetData and SetDataDetail.
		mApiReqResBridge.setListener(ProductFragment_Expert.this);		
		mApiReqResBridge.requestData ("PRODUCT_DETAIL");		
	}	
	
	// 서버에 데이터 설정하기 - 데이터받는 부분
	private void SetData() {
	    // 상품 정보
		TextView tvProductName = (TextView) rootView.findViewById(R.id.tv_product_name);
		TextView tvAuthorName = (TextView) rootView.findViewById(R.id.tv_author_name);
		TextView tvMakeCompanyName = (TextView) rootView.findViewById(R.id.tv_make_company_name);
		TextView tvSalePrice = (TextView) rootView.findViewById(R.id.tv_sale_price);
		LinearLayout llYesPoint = (LinearLayout) rootView.findViewById(R.id.ll_yes_point);
		TextView tvYesPoint = (TextView) rootView.findViewById(R.id.tv_yes_point);		
		LinearLayout llCremaPoint = (LinearLayout) rootView.findViewById(R.id.ll_crema_point);
		TextView tvCremaPoint = (TextView) rootView.findViewById(R.id.tv_crema_point);
		TextView tvCremaPoint2 = (TextView) rootView.findViewById(R.id.tv_crema_point2);

		// Both values come from the detail result; cContents may be null, in which case no tabs
		// are built.
		cProduct = mApiReqResBridge.dataProductDetial.cProduct;
		cContents = mApiReqResBridge.dataProductDetial.cContents;

		// The sale price is cast to int, which truncates it, and formatted with grouping: 12000.0
		// gives "12,000원" and 9999.9 gives "9,999원".
		String sPrice = String.format("%,d원", (int)cProduct.salePrice);	
		String sCremaPoint = "";
		String sCremaPointRate = "";		
		
		// A positive discount rate shows the sale divider, the icon and for example "15%".
		// Otherwise they are made INVISIBLE, so the space they take stays reserved.
		if (cProduct.dicountRate > 0) {
			((ImageView)rootView.findViewById(R.id.iv_saleDivider)).setVisibility(View.VISIBLE);
			((ImageView)rootView.findViewById(R.id.iv_saleIcon)).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.tv_sale_price2)).setText(cProduct.dicountRate + "%");
		} else {
			((ImageView)rootView.findViewById(R.id.iv_saleDivider)).setVisibility(View.INVISIBLE);
			((ImageView)rootView.findViewById(R.id.iv_saleIcon)).setVisibility(View.INVISIBLE);
			((TextView)rootView.findViewById(R.id.tv_sale_price2)).setText("");
		}
		
		// 크레마페이 금액 표시 설정
		if(cProduct.cremaMoneyGB == 1) { //크레마페이 제공
			// cremaMoneyGB 1 shows cremaMoneyAmount as money. Value 2 shows cremaMoneyPay as
			// money, and for a non-free item also shows the icons and uses cremaMoneyAmount as a
			// percentage. For example, price 5000, pay 250 and amount 5 give "250원" and "5%". Any
			// other value hides the row.
			sCremaPoint = String.format("%,d원", cProduct.cremaMoneyAmount);
		} else if(cProduct.cremaMoneyGB == 2) { //크레마페이 제휴
			if((int)cProduct.salePrice == 0) {
				sCremaPoint = String.format("%,d원", cProduct.cremaMoneyPay);
			} else {
				((ImageView) rootView.findViewById(R.id.iv_pointDivider)).setVisibility(View.VISIBLE);
				((ImageView) rootView.findViewById(R.id.iv_pointIcon)).setVisibility(View.VISIBLE);
				sCremaPoint = String.format("%,d원", cProduct.cremaMoneyPay);
				sCremaPointRate = cProduct.cremaMoneyAmount + "%";
			}
		} else {
			llCremaPoint.setVisibility(View.GONE);
			sCremaPoint = "0";
		}
		
		// 상품이미지	
		if(cProduct.image != null) {		
			// The background is cleared first. The bitmap then replaces it only while mBaseContext
			// is available.
			ivProduct.setBackgroundResource(R.color.transparent);
			if (mBaseContext != null) {
				BitmapDrawable bd = new BitmapDrawable(mBaseContext.getResources(), cProduct.image);
				ivProduct.setBackgroundDrawable(bd);
			}
		}
		
		tvProductName.setText(cProduct.productName); //상품명		

		// 상품이름이 너무 길때 세로 사이즈 변경
		if(tvProductName.length() > 32) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cLogic.dpToPixel(92));
			tvProductName.setLayoutParams(params);
		}
		
		tvAuthorName.setText(ApiUtil.RemoveArrow(cProduct.authorName)); //저자명
		tvMakeCompanyName.setText(cProduct.makeCompanyName); //출판사
		tvSalePrice.setText(sPrice);	// 판매가격
		
		tvYesPoint.setText(String.format("%,d원", cProduct.yesPoint));
		// When pointRate is zero or negative, tv_yes_point2 keeps the text from the layout.
		if(cProduct.pointRate > 0) {
			((TextView)rootView.findViewById(R.id.tv_yes_point2)).setText(cProduct.pointRate + "%");
		}
		tvCremaPoint.setText(sCremaPoint);
		
		// The rate text is only non-empty in the cremaMoneyGB 2 paid case, so tvCremaPoint2 and
		// its divider are set only there, and only when the amount is positive.
		if(cProduct.cremaMoneyAmount > 0) {			
			if(sCremaPointRate != null && sCremaPointRate.length() > 0) {
				tvCremaPoint2.setText(sCremaPointRate);		
				((ImageView)rootView.findViewById(R.id.iv_cremaPointDivider)).setVisibility(View.VISIBLE);
			}
		}
		
		if (cProduct.yesPoint == 0) {
			llYesPoint.setVisibility(View.GONE);
		}	

		// Items that are neither on sale nor reservation sale are made unclickable here.
		if( cProduct.sellingStatus.equals("판매중") || cProduct.sellingStatus.equals("예약판매") ) {
		} else {
			ivBuyCart.setClickable(false);
			ivBuyProduct.setClickable(false);
			ivBuyOneclick.setClickable(false);
		}
		
		// Attached after the clickable flags above, so the status check inside the listener is
		// what decides.
		ivBuyCart.setOnClickListener(buyClickListner);
		ivBuyProduct.setOnClickListener(buyClickListner);
		ivBuyOneclick.setOnClickListener(buyClickListner);
		
		if(cContents != null ) {
			SetDataContents();
		}
		
		// The product section becomes visible only after every field above is filled.
		llProduct.setVisibility(View.VISIBLE);		
		
		ActProduct activity = (ActProduct) mBaseContext;
		// Hands the fetched product info back to the activity, replacing the object that init read
		// the product number from.
		activity.setProductInfo(cProduct);
	}
		
	// 이용안내 내용설정
	private void SetDataDetail() {
		TextView tvPublihsDate = (TextView)rootView.findViewById(R.id.tv_infoPublishDate);
		Button btnUseGuideQuestion1 = (Button)rootView.findViewById(R.id.btn_useGuideQuestion1); 
		TextView tvUseGuideRentDate = (TextView)rootView.findViewById(R.id.tv_useGuideRentDate);
		TextView tvUseGuideTtsEnable = (TextView)rootView.findViewById(R.id.tv_useGuideTTSenable);
		Button btnUseGuideQuestion2 = (Button)rootView.findViewById(R.id.btn_useGuideQuestion2);
		TextView tvAvailableDevice = (TextView)rootView.findViewById(R.id.tv_infoAvailableDevice);
		TextView tvFileSize = (TextView)rootView.findViewById(R.id.tv_infoFileSize);
		Button btnUseGuideQuestion3 = (Button)rootView.findViewById(R.id.btn_useGuideQuestion3);
		TextView tvWordCnt = (TextView)rootView.findViewById(R.id.tv_infoWordCnt);
		Button btnUseGuideQuestion4 = (Button)rootView.findViewById(R.id.btn_useGuideQuestion4);

		// This extra detail block can be null, which hides question 4 and leaves the rental, TTS
		// and device rows with their layout text.
		DataProductType.ProductInfoDetailAdd cProductDetailAdd = mApiReqResBridge.dataProductDetial.cProductDetailAdd; //상세정보 추가 정보
		
		tvPublihsDate.setText(cProduct.publishDate); //발행일
		if(cProduct.fileFormatName != null && cProduct.fileFormatName.length() > 0) {
			if(cProduct.weight > 0) {
				btnUseGuideQuestion3.setVisibility(View.VISIBLE);
				// The weight is in bytes and shown in megabytes with one decimal: for format "PDF"
				// and weight 3145728 the text is "PDF  |  3.0 MB". Question 3 is shown only when a
				// weight is known.
				tvFileSize.setText(String.format("%s  |  %.1f MB", cProduct.fileFormatName, (float)cProduct.weight / (1024 * 1024))); //파일포맷, 용량
			} else {
				btnUseGuideQuestion3.setVisibility(View.GONE);
				tvFileSize.setText(String.format("%s", cProduct.fileFormatName)); //파일포맷
			}
		} else {
			btnUseGuideQuestion3.setVisibility(View.GONE);
		}
		
		if(cProductDetailAdd != null) {
			tvUseGuideRentDate.setText(cProductDetailAdd.sProductRentalDate); //대여기간
			// The TTS flag "Y" picks the enabled description; any other value picks the disabled
			// one.
			if(cProductDetailAdd.sProductTTsYn.equals("Y")) { // TTS 사용유무
				tvUseGuideTtsEnable.setText(getString(R.string.infoUseGuideDesc3));
			} else {
				tvUseGuideTtsEnable.setText(getString(R.string.infoUseGuideDesc3_1));
			}

			// Commas in the device list become " /", so "A,B" is shown as "A /B".
			tvAvailableDevice.setText(cProductDetailAdd.sProductOSgubunNM.replace(",", " /")); //사용가능 디바이스
			
			// Counts are shown in units of ten thousand. A character count of "125000" and a word
			// count of "30000" give 12.5 and 3.0, and the page count string is inserted as given.
			// A missing count, or a character count of zero, hides the row and its line.
			if(cProductDetailAdd.sProductCharCnt != null && cProductDetailAdd.sProductWordCnt != null && Float.parseFloat(cProductDetailAdd.sProductCharCnt) > 0.0f ) {
				float fProductChar = Float.parseFloat(cProductDetailAdd.sProductCharCnt)/10000; //글자수
				float fProductWord = Float.parseFloat(cProductDetailAdd.sProductWordCnt)/10000; //단어수
				tvWordCnt.setText(String.format("약 %.1f만자, 약 %.1f만 단어, A4 약 %s쪽", 
						fProductChar, fProductWord, cProductDetailAdd.sProductPageCnt)); //한글, 단어, A4용지
				((LinearLayout)rootView.findViewById(R.id.ll_infoWordCnt)).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.view_infoWordCntLine).setVisibility(View.VISIBLE);
			} else {
				((LinearLayout)rootView.findViewById(R.id.ll_infoWordCnt)).setVisibility(View.GONE);
				rootView.findViewById(R.id.view_infoWordCntLine).setVisibility(View.GONE);
			}
		} else {
			btnUseGuideQuestion4.setVisibility(View.GONE);
		}
		
		// All four question buttons get the listener, including any hidden above.
		btnUseGuideQuestion1.setOnClickListener(useGuideQuestionClickListener); 
		btnUseGuideQuestion2.setOnClickListener(useGuideQuestionClickListener); 
		btnUseGuideQuestion3.setOnClickListener(useGuideQuestionClickListener); 
		btnUseGuideQuestion4.setOnClickListener(useGuideQuestionClickListener); 
	}
		
	// 상품설명 해당 데이터가 있는 탭만 활성화하도록 동적설정
	private void SetDataContents() {
		// Collects up to four sections in a fixed order: intro, author, table of contents, inside
		// pages. A section is kept only if its content is non-null and longer than one character.
		// The parallel list arArtype holds each kept section's key, which CreateContentsView uses
		// to choose what "open more" does.
		ArrayList<DataProductType.ContentsInfo> arArrayList = new ArrayList<DataProductType.ContentsInfo>();
		ArrayList<String> arArtype = new ArrayList<String>();
		
		// 해당 컨텐츠가 값 없기도 있음. 그건 리스트에서 빼야함.
		if (cContents.A020_Intro.content != null && cContents.A020_Intro.content.length() > 1){
			arArrayList.add(cContents.A020_Intro); // 책소개
			arArtype.add("A020_Intro");
			}
		if (cContents.A040_Author.content != null && cContents.A040_Author.content.length() > 1){
			arArrayList.add(cContents.A040_Author); // 저자소개
			arArtype.add("A040_Author");
			}
		if (cContents.A050_Constitution.content != null &&  cContents.A050_Constitution.content.length() > 1){
			arArrayList.add(cContents.A050_Constitution); // 목차
			arArtype.add("A050_Constitution");
			}
		if (cContents.A060_Inside.content != null && cContents.A060_Inside.content.length() > 1){
			arArrayList.add(cContents.A060_Inside); // 속지
			arArtype.add("A060_Inside");
			}
		
		// 데이터가 유효한 갯수를 구해서 해당 갯수만큼만 탭 보여줌
		int iCntContents = arArrayList.size();
		// Tabs with an index at or beyond the number of kept sections are hidden with their
		// underlines; two sections hide tabs 2 and 3. With none, all four are hidden, and
		// CreateContentsView then clicks tab 0, which has no listener.
		for(int i=0; i<tabs.length; i++) {
			if(iCntContents > i) {
				continue;
			}
			
			ll_tabs[i].setVisibility(View.GONE);
			tab_underlines[i].setVisibility(View.GONE);
		}
		
		CreateContentsView(arArrayList, arArtype);
	}
	
	// 상품설명 해당 데이터가 있는 탭 작업
	protected void CreateContentsView(final ArrayList<DataProductType.ContentsInfo> cListContents, ArrayList<String> arArtype) {
		//탭버튼들을 안보이게 만들어 놓았으므로 다시 보이게 만들어 놓는다.
		tab_underlines[0].setVisibility(View.VISIBLE);
		
		// The first pass sets each tab's title and cleans its content through RemoveFrontEmpty,
		// RemoveLine and ReplaceHtmlTag in that order before showing the tab. Null content becomes
		// an empty string.
		for(int i=0; i<cListContents.size(); i++) {
			if(cListContents.get(i) == null) {
				continue;
			}
			
			tabs[i].setText(cListContents.get(i).title);
		
			if(cListContents.get(i).content != null) {
				cListContents.get(i).content = ApiUtil.RemoveFrontEmpty(cListContents.get(i).content);
				cListContents.get(i).content = ApiUtil.RemoveLine(cListContents.get(i).content);
				cListContents.get(i).content = ApiUtil.ReplaceHtmlTag(cListContents.get(i).content);
				
				ll_tabs[i].setVisibility(View.VISIBLE);
			} else {
				cListContents.get(i).content = "";
			}
		}

		// The second pass gives each tab a listener that captures its content, its key and its
		// index.
		for(int i=0; i<cListContents.size(); i++) {
			final DataProductType.ContentsInfo sContent = cListContents.get(i);
			final String pContentsType = arArtype.get(i);
			
			if(sContent == null) {
				continue;
			}
			
			final int final_index = i;	
			tabs[i].setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					// Any tab click returns to the inline summary and hides a child fragment
					// opened by "open more".
					llProductContents.setVisibility(View.VISIBLE);
					productDetailContentsContainer.setVisibility(View.GONE);
		
					//이전에 선택되었던 버튼들의 선택을 해제한다.
					for(int j=0; j<tabs.length; j++) {
						// Resets all four tabs, including hidden ones, before marking the clicked
						// one.
						tabs[j].setSelected(false);
						tabs[j].setTypeface(Typeface.DEFAULT);
						tab_underlines[j].setVisibility(View.GONE);
					}
					
					// The loop above has just cleared every selection, so the toggle below always
					// leaves the clicked tab selected. The image callback depends on this flag.
					tab_underlines[final_index].setVisibility(View.VISIBLE);
					
					// 새로 선택된 버튼을 선택된 상태로 만들고 글자를 진하게 만든다.
					tabs[final_index].setSelected(!tabs[final_index].isSelected());
					tabs[final_index].setTypeface(Typeface.DEFAULT_BOLD);
					
					tvContentsDetail.setText(sContent.content);
					
					if(sContent.imageUrl != null) {
						Runnable runnable = new Runnable() {							
							@Override
							public void run() {
								// The image is downloaded on its own thread and applied on the UI
								// thread. It is applied only if the bitmap is non-null and its tab
								// is still the selected one, so a slow download cannot overwrite a
								// later tab.
								final Bitmap bitmap = ApiUtil.DownImage(sContent.imageUrl);
								((Activity) mBaseContext).runOnUiThread(new Runnable() {											
									@Override
									public void run() {
										// an image whose tab is no longer selected is dropped
										if(bitmap != null && tabs[final_index].isSelected()) {
											ivImage.setImageBitmap(bitmap);
											llImage.setVisibility(View.VISIBLE);
										}
									}
								});
							}
						};
						Thread thread = new Thread(runnable);
						thread.start();
					} else {
						llImage.setVisibility(View.GONE);
					}
		
					// Folding restores the inline summary and hides the folding button again.
					btnMoreForFolding.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							llProductContents.setVisibility(View.VISIBLE);
							productDetailContentsContainer.setVisibility(View.GONE);
							
							btnMoreForFolding.setVisibility(View.INVISIBLE);
						}
					});
					
					btnMoreForOpenning.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							llProductContents.setVisibility(View.GONE);
							productDetailContentsContainer.setVisibility(View.VISIBLE);
							
							btnMoreForFolding.setVisibility(View.INVISIBLE);
						}
					});
					
					if(sContent == null) {
						llProductContents.setTag(new String[] {sProductNo, sContent.title, pContentsType});
					} else {
						llProductContents.setTag(new String[] {sProductNo, null, null});
					}
					
					if(pContentsType.equals("A180_MemberReview")) {
						// 회원 리뷰 전부보기
						btnMoreForOpenning.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								// For the member-review key, "open more" only shows the folding
								// button.
								btnMoreForFolding.setVisibility(View.VISIBLE);
							}
						});
					} // 저자소개 클릭시
					else if(pContentsType.equals("A040_Author")) { 
						// 저자 소개 전부보기
						btnMoreForOpenning.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {								
								btnMoreForFolding.setVisibility(View.VISIBLE);
								
								// Focus is taken for the swap and then cleared, so the button does
								// not keep focus afterwards.
								v.setFocusableInTouchMode(true);
								
								// The author key opens ProductDetailAuthorFragment with ProductNo
								// in the child container, tagged "ActProduct", then swaps the
								// inline summary for the container.
								ProductDetailAuthorFragment mProductDetailAuthorFragment = new ProductDetailAuthorFragment();						
								Bundle bundleAuthor = new Bundle();
								bundleAuthor.putString("ProductNo", sProductNo);						
								mProductDetailAuthorFragment.setArguments(bundleAuthor);

	        		    		replaceFragment(R.id.productDetailContentsContainerContent, mProductDetailAuthorFragment, "ActProduct");
	        		    		
	        		    		llProductContents.setVisibility(View.GONE);
								productDetailContentsContainer.setVisibility(View.VISIBLE);
								
								v.setFocusableInTouchMode(false);
								v.clearFocus();	
							}
						});
					} // 나머지 탭 클릭시
					else {					
						// 컨텐츠 전부보기
						btnMoreForOpenning.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {																
								btnMoreForFolding.setVisibility(View.VISIBLE);
								
								v.setFocusableInTouchMode(true);
								
								// Other keys open ProductDetailProductContentsFragment with
								// ContentsType set to {product number, title, key}. That fragment
								// reports back through productDetailConstentsLoadingComplete.
								ProductDetailProductContentsFragment mProductDetailProductContentsFragment = new ProductDetailProductContentsFragment();
								mProductDetailProductContentsFragment.setContentLoadingListener((ProductDetailProductContentsFragment.ProductDetailConstentsLoadingComplete)myFragment); 
								
								Bundle bundleProductContents = new Bundle();
																
								String []pArrayContentsType = new String [] {sProductNo, sContent.title, pContentsType};
								
								bundleProductContents.putStringArray("ContentsType", pArrayContentsType);
								
								mProductDetailProductContentsFragment.setArguments(bundleProductContents);
								
		        		    	replaceFragment(R.id.productDetailContentsContainerContent, mProductDetailProductContentsFragment, "ActProduct");
		        		    	
		        		    	llProductContents.setVisibility(View.GONE);
								productDetailContentsContainer.setVisibility(View.VISIBLE);
								
								v.setFocusableInTouchMode(false);
								v.clearFocus();	
							}
						});
					}
				}
			});	
		  }
					
		// Clicking the first tab at the end makes section 0 the initial selection.
		tabs[0].performClick();	
	}
		 
	// 서버의 json데이터 읽고 파싱하고 complete 되면 실행되는 Method
	@Override
	public void apiNewtworkInterfaceCompelete(final String sApiCommand, String sResultData) {
		((Activity)mBaseContext).runOnUiThread(new Runnable() {				
			@Override
			public void run() {				
				// Work is posted with runOnUiThread so the views can be touched from whatever
				// thread the bridge calls. Only PRODUCT_DETAIL fills the page, and SetData must
				// run before SetDataDetail because the latter reads cProduct set by SetData. Every
				// command dismisses the dialog.
				if (sApiCommand != null && sApiCommand.equals("PRODUCT_DETAIL")) { //상품상세
					SetData();
					SetDataDetail();   		
				}
				dismissLoadingDialog(mBaseContext);
			}
		});   
	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(final String sApiCommand, String sResultData, ArrayList<String> arCommand) {
		((Activity)mBaseContext).runOnUiThread(new Runnable() {	
			@Override
			public void run() {				
				// Results that come with parameters only dismiss the loading dialog.
				dismissLoadingDialog(mBaseContext);	
			}
		});
	}
	
	@Override
	public void apiNewtworkInterfaceError(final String sApiCommand, String sErrorCode) {
		((Activity)mBaseContext).runOnUiThread(new Runnable() {			
			@Override
			public void run() {		
				// While CheckRetryCount allows it, any failed command, including SAVE_CART,
				// re-requests the product detail. Otherwise the error toasts are shown and the
				// activity is finished.
				if ( cLogic.CheckRetryCount() ) {
					Toast.makeText(mBaseContext.getApplicationContext(), 
							R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					
					getDataFromServer();
				} else {
					if(sApiCommand.equals("SAVE_CART")) {
						Toast.makeText(mBaseContext.getApplicationContext(), R.string.msg_cart_add_error, Toast.LENGTH_SHORT).show();
					}
	
					Toast.makeText(mBaseContext.getApplicationContext(),
						R.string.msg_error_data, Toast.LENGTH_SHORT).show();
	
					Activity activity = (Activity) mBaseContext;
					activity.finish();
				}
	
				dismissLoadingDialog(mBaseContext);
			}
		});		
	}
	
	@Override
	public void productDetailConstentsLoadingComplete() {
		// Waits 300 ms on the calling thread's looper, then scrolls 660 pixels further so the
		// loaded child contents come into view.
		final Handler handler = new Handler();		
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.setScrollY(scrollView.getScrollY()+SCROLL_LENGTH*2+60);
            }
        }, 300);
	}
	
	// 스크롤 다운
    @Override
    public boolean onNextPage(){
    	// Both page keys are consumed. Each one scrolls only after onCreateView has created the
    	// scroll control.
    	if(mScrollViewScrollControl != null)
    		mScrollViewScrollControl.runScrollDown();
        return true;
    }
    
    // 스크롤 업
    @Override
    public boolean onPreviousPage(){
    	if(mScrollViewScrollControl != null)
    		mScrollViewScrollControl.runScrollUp();
        return true;
    }
    
    @Override
	public boolean onBack() {
		return false;
	}

	@Override
	public boolean onMenu() {
		return false;
	}
	
	/**
	 * Created in onCreateView; it stays null until then, which the key handlers check for.
	 */
	ScrollViewScrollControl mScrollViewScrollControl;
}

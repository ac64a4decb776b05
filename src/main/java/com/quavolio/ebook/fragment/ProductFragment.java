/*
 * Shows the detail screen for one store product inside ActProduct. Creating the view reads the
 * product number from the host activity, starts a background check of whether the stored member
 * has already ordered it, and sends a "PRODUCT_DETAIL" request through ApiReqResBridge. When the
 * bridge calls back, the UI thread fills the price, point, file and buy areas. It also builds up
 * to four content tabs from the non-empty sections and selects the first. Tapping a tab shows its
 * text and downloads its image, and the "more" button swaps the short text for a child fragment.
 * Cart saving uses the same bridge with "SAVE_CART", and failed requests are retried while
 * CommonLogic allows, otherwise the activity is closed.
 */
package com.quavolio.ebook.fragment;

import com.garvirio.crema.module.common.Const;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.ui.LoginActivity;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.api.ApiUtil;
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

/**
 * Receives the bridge callbacks (the apiNewtwork... methods), the loading-complete signal from the
 * contents child fragment, and the activity's page and back keys while resumed.
 */
public class ProductFragment extends BaseFragment implements ProductDetailProductContentsFragment.ProductDetailConstentsLoadingComplete,
                                        BaseFragmentActivity.onKeyPressedListener{
	
	/**
	 * Recreated for every request; SetData and SetDataDetail read dataProductDetial from the
	 * current instance, so it must be the one that carried PRODUCT_DETAIL when they run.
	 */
	ApiReqResBridge mApiReqResBridge;
	
	View rootView;
	LayoutInflater cInflater;
	SharedPreferences settings;
	String sDefaultDeliveryMsg;
	/**
	 * Product number as a decimal string, set in init from the host ActProduct and sent with the
	 * detail, cart, order and duplicate-check requests.
	 */
	String sProductNo;
	CommonLogic cLogic;
	/**
	 * Empty list handed to the detail request as arOptionName; nothing in this class adds to it.
	 */
	ArrayList<String> arOptionName;

	DataProductType.ProductInfo		cProduct;
	DataProductType.ProductContentsInfo	cContents;
	
	LinearLayout layoutDuplicateAlarm;
	TextView tvDuplicateAlarm;
	Button btnRemoveDuplicateAlarm;
	
	LinearLayout llProduct;
	ImageView ivProduct;
	LinearLayout ivBuyCart;
	LinearLayout ivBuyProduct;
	LinearLayout ivBuyOneclick;
	ScrollView scrollView;

	TextView tvContentsDetail;
	LinearLayout llImage;
	ImageView ivImage;
	LinearLayout btnMoreForFolding;
	LinearLayout btnMoreForOpenning;
	
	LinearLayout llProductContents;
	LinearLayout productDetailContentsContainer;
	FrameLayout productDetailContentsContainerContent;
	
	Fragment myFragment;
	final int SCROLL_LENGTH = 300;

	TextView tab1;
	TextView tab2;
	TextView tab3;
	TextView tab4;
	
	View tab_vline1;
	View tab_vline2;
	View tab_vline3;
	View tab_vline4;
	
	/**
	 * Built while tab1..tab4 are still null, so the array starts as four nulls until init stores
	 * the found views into its slots; tabs must not be used before init.
	 */
	TextView[] tabs = new TextView[]{
			tab1,tab2,tab3,tab4
	};
	
	View[] tab_vlines = new View[]{
			tab_vline1,tab_vline2,tab_vline3,tab_vline4
	};

	boolean isFirstButton;
	
	int scrollPosY = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
	}

	@Override
	public void onResume() {
		// The key listener set below is cleared in onPause, so page keys reach this fragment only
		// while it is resumed.
		cLogic.CheckAppkeyValidity();// 리줌시 인증키 검사
		ApiReqResBridge.checkDuplicateBuilder =null; // 다른화면의 데이타를 가지고 있지 않도록 한다. 					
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
		// Closes any loading dialog still open when the screen goes to the background.
		dismissLoadingDialog(mBaseContext);
		((BaseFragmentActivity) mBaseContext).setOnKeyPressedListener(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so the container's layout parameters are not applied to the
		// root.
		rootView = inflater.inflate(R.layout.store_fragment_product, null);
		
		// Kept so the tab click handlers, which are anonymous classes, can pass this fragment as
		// the contents-loading listener.
		myFragment = this;
		
		ApiReqResBridge.checkDuplicateBuilder =null; // 다른화면의 데이타를 가지고 있지 않도록 한다. 
		// init must run before getDataFromServer: it sets sProductNo, which the request carries,
		// and fills tabs, which the callback later uses.
		init();
		setSubTitle();
		
		// Created after inflation because it works on rootView; onNextPage and onPreviousPage skip
		// scrolling while it is null.
		mScrollViewScrollControl = new ScrollViewScrollControl(rootView); 
		
		getDataFromServer();
		
		return rootView;
	}
	
	private void setSubTitle() {
		// Both the back button and its surrounding layout finish the host activity; the layout
		// forwards its click to the button with performClick.
		final Button btnSubBack = (Button)rootView.findViewById(R.id.btnBackSubMenu);
		btnSubBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)mBaseContext).finish();
			}
		});
		
		((LinearLayout)rootView.findViewById(R.id.layoutBackSubMenu)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnSubBack.performClick();
			}
		});
		
		((TextView)rootView.findViewById(R.id.tvSubTitle)).setText(getResources().getString(R.string.title_productdetail));
	}
	
	/**
	 * Must run after rootView is inflated, since it looks up every view field; it also starts the
	 * duplicate-purchase check with the first cLogic, which is then replaced by one built on
	 * mBaseContext.
	 */
	private void init() {
		isFirstButton = true;
		
		if(cLogic == null){
			cLogic = new CommonLogic(getActivity());
		}
		
		// Requires the host to be an ActProduct whose product info is already set; the int
		// productNo becomes the string key, e.g. 12345 becomes "12345".
		sProductNo = Integer.toString(((ActProduct)mBaseContext).getProductInfo().productNo);
		checkDuplicatePurchaseState();
		
		settings = mBaseContext.getSharedPreferences("Yes24ebook", mBaseContext.MODE_PRIVATE);
		cInflater = (LayoutInflater)mBaseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cLogic = new CommonLogic(mBaseContext);
		
		arOptionName = new ArrayList<String>();
		
		layoutDuplicateAlarm = (LinearLayout)rootView.findViewById(R.id.layout_dulicate);
		tvDuplicateAlarm = (TextView)rootView.findViewById(R.id.tvDuplicateAlarm);
		btnRemoveDuplicateAlarm =(Button)rootView.findViewById(R.id.btnRemoveDuplicateAlarm);
		
		llProduct = (LinearLayout)rootView.findViewById(R.id.ll_product);
		ivProduct = (ImageView)rootView.findViewById(R.id.iv_product);
		ivBuyCart = (LinearLayout)rootView.findViewById(R.id.iv_buy_cart);
		ivBuyProduct = (LinearLayout)rootView.findViewById(R.id.iv_buy_product);
		ivBuyOneclick = (LinearLayout)rootView.findViewById(R.id.iv_buy_oneclick);
		// The scroll view id is taken from the SDK's R class, not this app's R.
		scrollView = (ScrollView)rootView.findViewById(com.vallezo.android.sdk.R.id.scrollView);
		
		tvContentsDetail = (TextView)rootView.findViewById(R.id.tv_contents_detail);
		
		llImage = (LinearLayout)rootView.findViewById(R.id.ll_image);
		ivImage = (ImageView)rootView.findViewById(R.id.iv_image);
		btnMoreForFolding = (LinearLayout)rootView.findViewById(R.id.btnMore);
		btnMoreForOpenning = (LinearLayout)rootView.findViewById(R.id.btnMore2);
		
		llProductContents = (LinearLayout)rootView.findViewById(R.id.ll_product_contents);
		productDetailContentsContainer = (LinearLayout)rootView.findViewById(R.id.productDetailContentsContainer);
		productDetailContentsContainerContent = (FrameLayout)rootView.findViewById(R.id.productDetailContentsContainerContent);

		tabs[0] = (TextView)rootView.findViewById(R.id.tab1);
		tabs[1] = (TextView)rootView.findViewById(R.id.tab2);
		tabs[2] = (TextView)rootView.findViewById(R.id.tab3);
		tabs[3] = (TextView)rootView.findViewById(R.id.tab4);
		
		tab_vlines[0] = (View)rootView.findViewById(R.id.tab1_vline);
		tab_vlines[1] = (View)rootView.findViewById(R.id.tab2_vline);
		tab_vlines[2] = (View)rootView.findViewById(R.id.tab3_vline);
		tab_vlines[3] = (View)rootView.findViewById(R.id.tab4_vline);
		
		btnRemoveDuplicateAlarm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only hides the banner; the next onCreateView runs the check again and may show
				// it.
				layoutDuplicateAlarm.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Written by the check thread and read in the UI-thread runnable it posts; stays false when no
	 * member number is stored.
	 */
	private boolean isDuplicatePurchase = false;
	String url;
	/**
	 * Skips the network when the stored MemNo is null, empty or only spaces ("  " becomes "" after
	 * removing spaces). Otherwise a new thread fetches the order flag for memNo and sProductNo,
	 * parses the body as JSON, treats exactly "Y" as already ordered and toggles the banner on the
	 * UI thread.
	 */
	private void checkDuplicatePurchaseState()
	{
		String memNo = cLogic.GetPreference("MemNo");
		if (memNo == null || memNo.replace(" ", "").equals("")) {
			isDuplicatePurchase =false;
			return;
		}
		
		url = "http://api.store.example/MobileAPI3/EbookApp.svc/GetOrderYn?memNo="+ memNo +"&goodsNo="+sProductNo;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					URL mLocation = new URL(Const.toDomain(url));
					HttpURLConnection mUrlCon = (HttpURLConnection)mLocation.openConnection();
					
					InputStreamReader reader = new InputStreamReader(mUrlCon.getInputStream());
					Object obj = JSONValue.parse(reader);
					
					// A body that is not a JSON string throws here and is only printed by the
					// catch below, so the banner keeps the visibility the layout gave it.
					isDuplicatePurchase = ((String)obj).equals("Y");
					
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(isDuplicatePurchase)
								layoutDuplicateAlarm.setVisibility(View.VISIBLE);
							else
								layoutDuplicateAlarm.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	/**
	 * Shows the loading dialog and sends PRODUCT_DETAIL; the dialog is dismissed by whichever
	 * callback the bridge invokes. apiNewtworkInterfaceError also calls this to retry any order
	 * other than SAVE_CART.
	 */
	private void getDataFromServer(){
		showLoadingDialog(mBaseContext);
		
		DataForApi.DataProductDetail dataProductDetail = new DataForApi.DataProductDetail();
		dataProductDetail.sProductNo = sProductNo;
		dataProductDetail.arOptionName = arOptionName;
		
		mApiReqResBridge = new ApiReqResBridge(mBaseContext);
		mApiReqResBridge.dataProductDetial = dataProductDetail;
		mApiReqResBridge.setListener(this);
		mApiReqResBridge.requestData("PRODUCT_DETAIL");
	}
	
	/**
	 * Sends the product number as SAVE_CART on a fresh bridge with no loading dialog; on success
	 * either completion callback only dismisses the dialog, since the first one acts on
	 * PRODUCT_DETAIL alone.
	 */
	private void requestSaveCart(){
		mApiReqResBridge = new ApiReqResBridge(mBaseContext);
		DataForApi.DataSaveCart cCart = new DataForApi.DataSaveCart();
		cCart.cProductSaveCart = sProductNo;
		mApiReqResBridge.dataSaveCart = cCart;
		mApiReqResBridge.setListener(this);
		mApiReqResBridge.requestData("SAVE_CART");
	}
	
	/**
	 * Runs on the UI thread from the PRODUCT_DETAIL callback and expects
	 * dataProductDetial.cProduct to be filled. It formats the price and point strings, hides rows
	 * whose values are absent, wires the buy buttons, builds the content tabs when cContents
	 * exists, reveals the product block and hands cProduct back to the host.
	 */
	private void SetData(){
		TextView tvProductName 		= (TextView)rootView.findViewById(R.id.tv_product_name);
		TextView tvAuthorName 		= (TextView)rootView.findViewById(R.id.tv_author_name);
		TextView tvMakeCompanyName 	= (TextView)rootView.findViewById(R.id.tv_make_company_name);
		TextView tvPublishDate		= (TextView)rootView.findViewById(R.id.tv_publish_date);
		TextView tvSalePrice		= (TextView)rootView.findViewById(R.id.tv_sale_price);
		LinearLayout llYesPoint		= (LinearLayout)rootView.findViewById(R.id.ll_yes_point);
		TextView tvYesPoint			= (TextView)rootView.findViewById(R.id.tv_yes_point);
		LinearLayout llCremaPoint	= (LinearLayout)rootView.findViewById(R.id.ll_crema_point);
		TextView tvCremaPoint		= (TextView)rootView.findViewById(R.id.tv_crema_point);

		LinearLayout llFileType		= (LinearLayout)rootView.findViewById(R.id.ll_file_type);
		TextView tvFileType			= (TextView)rootView.findViewById(R.id.tv_file_type);
		
		
		// 상세 데이타 가져 오기
		cProduct = mApiReqResBridge.dataProductDetial.cProduct;
		cContents = mApiReqResBridge.dataProductDetial.cContents;
		
		// Price is truncated to int and grouped per the default locale, with the discount appended
		// only when positive: salePrice 12000 and rate 10 give "12,000원 (10%↓)" where commas group
		// digits.
		String strSalPrice = String.format("%,d원", (int)cProduct.salePrice);
		if(cProduct.dicountRate > 0) {
			strSalPrice +=  " ("+ String.format("%,d%%↓", cProduct.dicountRate) + ")";
		}
		
		// Type 1 shows cremaMoneyAmount as an amount. Type 2 shows cremaMoneyPay and adds
		// cremaMoneyAmount as a percent unless the price is 0, e.g. pay 600 and amount 5 give
		// "600원  (5%)". Any other type hides the row, which keeps the text "0".
		String strCremaMoney = "0";
		if(cProduct.cremaMoneyGB == 1) {
			strCremaMoney = String.format("%,d원", cProduct.cremaMoneyAmount);
		}
		else if(cProduct.cremaMoneyGB == 2){
			strCremaMoney = "";
			if( (int)cProduct.salePrice == 0 )
				strCremaMoney = String.format("%,d원", cProduct.cremaMoneyPay);
			else
				strCremaMoney = String.format("%,d원", cProduct.cremaMoneyPay)+"  (" 
								+cProduct.cremaMoneyAmount+"%)";
		}
		else
		{
			llCremaPoint.setVisibility(View.GONE);
		}
		
		// yes point
		String strYesPoint = String.format("%,d원", cProduct.yesPoint)
								+" ("+ String.format("%,d%%P",cProduct.pointRate) + ")";
				
		// With no bitmap, the view keeps the background from the layout.
		if (cProduct.image != null) {
			ivProduct.setBackgroundResource(R.color.transparent);
			BitmapDrawable background = new BitmapDrawable(getResources(), cProduct.image);
			ivProduct.setBackgroundDrawable(background);
		}
		
		tvProductName.setText(cProduct.productName);
		// Names longer than 32 characters get a fixed height of 92 dp, converted to pixels by
		// cLogic, in place of the layout's height.
		if (tvProductName.getText().length() > 32)
		{
			
			tvProductName.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, cLogic.dpToPixel (92)));
		}
		tvAuthorName.setText(ApiUtil.RemoveArrow(cProduct.authorName));
		tvMakeCompanyName.setText(cProduct.makeCompanyName);
		tvPublishDate.setText(cProduct.publishDate);
		tvSalePrice.setText(strSalPrice);
		tvYesPoint.setText(strYesPoint);
		tvCremaPoint.setText(strCremaMoney);
		if (cProduct.yesPoint == 0)
		{
			llYesPoint.setVisibility(View.GONE);
		}
		// Size is weight divided by 1024*1024 with one decimal: 5,767,168 / 1,048,576 = 5.5, shown
		// as "<fileFormatName> [5.5 MB]". Without a format name the row keeps its layout
		// visibility.
		if (cProduct.fileFormatName != null && cProduct.fileFormatName.length() > 0) {
			llFileType.setVisibility(View.VISIBLE);
			tvFileType.setText(String.format("%s [%.1f MB]", cProduct.fileFormatName, 
									(cProduct.weight / (1024.0f*1024.0f))
								));
		}
		// 이북구매 가능
		if (!(cProduct.sellingStatus.equals("판매중") || cProduct.sellingStatus.equals("예약판매")))
		{
			ivBuyCart.setClickable(false);
			ivBuyProduct.setClickable(false);
			ivBuyOneclick.setClickable(false);
		}
		
		// The three buy views share one listener, which branches on the view id and checks
		// sellingStatus again.
		ivBuyCart.setOnClickListener(buyClickListner);
		ivBuyProduct.setOnClickListener(buyClickListner);
		ivBuyOneclick.setOnClickListener(buyClickListner);
		
		// Tabs get their labels and listeners only when the detail carried contents.
		if (cContents != null) {
			SetDataContents();
		}
		
		// Shown only after every field is filled; then the host's product info is replaced with
		// the fetched cProduct.
		llProduct.setVisibility(View.VISIBLE);
		{
			((ActProduct)mBaseContext).setProductInfo(cProduct); 
		}
	}

	/**구매하기*/
	private OnClickListener buyClickListner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Accepts the same two selling statuses as SetData; any other status only shows the
			// sold-out toast.
			if( cProduct.sellingStatus.equals("판매중")|| cProduct.sellingStatus.equals("예약판매"))
			{
				int id = v.getId();
				if (id == R.id.iv_buy_cart) { // 장바구니 넣기
					// Without a network the click does nothing; if the login status is not "1",
					// the login screen opens with IsLoginFromStore set and no cart request is
					// sent.
					if(!cLogic.isNetworkAvailabe()) return;
					if (!cLogic.GetLoginStatus().equals("1")) {
						Intent i = new Intent(mBaseContext, LoginActivity.class);
						i.putExtra("IsLoginFromStore", true);
						startActivity(i);
					}
					else {
						requestSaveCart();
					}
				}
				else if (id == R.id.iv_buy_product) { // 직접 구매
					// Direct purchase passes a five-item array (mode, product number, name and two
					// "1" values), while the one-click path passes null.
					cLogic.setTargetActivity(getActivity());
					cLogic.MoveOrder("DIRECT", new String[]{"DIRECT", sProductNo, cProduct.productName, "1", "1"});
				}
				else if (id == R.id.iv_buy_oneclick) { // 상품 구매
					cLogic.setTargetActivity(getActivity());
					cLogic.MoveOrder("ONECLICK", null);
				}
			}
			else
			{
				Toast.makeText(mBaseContext.getApplicationContext(), getString(R.string.msg_product_soldout), Toast.LENGTH_SHORT).show();
			}
		}
	};

	

	/**
	 * Fills the extra info block; it is called only when Utils.isExpert is set at callback time.
	 * It reads cProduct, so it must run after SetData, and it needs cProductDetailAdd with a
	 * non-null TTS flag and OS list.
	 */
	private void SetDataDetail(){
		TextView tvInfoPublishDate 		= (TextView)rootView.findViewById(R.id.tv_infoPublishDate);
		
		Button btnUseGuideQuestion1		= (Button)rootView.findViewById(R.id.btn_useGuideQuestion1);
		TextView tvUseGuideRentDate		= (TextView)rootView.findViewById(R.id.tv_useGuideRentDate);
		TextView tvUseGuideTTSenable	=(TextView)rootView.findViewById(R.id.tv_useGuideTTSenable);
		Button btnUseGuideQuestion2		= (Button)rootView.findViewById(R.id.btn_useGuideQuestion2);
		
		TextView tvInfoAvailableDevice		= (TextView)rootView.findViewById(R.id.tv_infoAvailableDevice);
		TextView tvInfoFileSize		= (TextView)rootView.findViewById(R.id.tv_infoFileSize);
		Button btnUseGuideQuestion3		= (Button)rootView.findViewById(R.id.btn_useGuideQuestion3);
		
		
		DataProductType.ProductInfoDetailAdd cProductDetailAdd = mApiReqResBridge.dataProductDetial.cProductDetailAdd;
		
		tvInfoPublishDate.setText(cProduct.publishDate);
		
		tvUseGuideRentDate.setText(cProductDetailAdd.sProductRentalDate);
		// Only exactly "Y" picks the enabled text; any other value, including lowercase "y", picks
		// the other string.
		if ( cProductDetailAdd.sProductTTsYn.equals("Y") ) {
			tvUseGuideTTSenable.setText(getString(R.string.infoUseGuideDesc3));
		}
		else
		{
			tvUseGuideTTSenable.setText(getString(R.string.infoUseGuideDesc3_1));
		}
		
		
		// Commas become slashes, e.g. "A,B" becomes "A/B".
		tvInfoAvailableDevice.setText(cProductDetailAdd.sProductOSgubunNM.replace(",", "/"));
		if (cProduct.fileFormatName != null && cProduct.fileFormatName.length() > 0) {
			tvInfoFileSize.setText(String.format("%s [%.1f MB]", cProduct.fileFormatName,
					(cProduct.weight / (1024.0f*1024.0f))
				));
		}
	}
	/**
	 * Collects up to four sections in fixed order (intro, author, constitution, inside), keeping
	 * those whose content is longer than one character. The two lists stay index-aligned, so
	 * position i gives both the section and its type key, and tab i shows it.
	 */
	private void SetDataContents(){
		
		// Match Title and contetn
		ArrayList<DataProductType.ContentsInfo> matchArrayList = new ArrayList<DataProductType.ContentsInfo>();
        ArrayList<String> matchContentTypeArrayList = new ArrayList<String>();
        DataProductType.ContentsInfo infoTemp;
		
        /// A020_Intro
        if(cContents.A020_Intro.content != null && cContents.A020_Intro.content.length() > 1)
        {
        	infoTemp = cContents.A020_Intro;
        	matchArrayList.add(infoTemp);
        	matchContentTypeArrayList.add("A020_Intro");
        }

        /// A040_Author
        if(cContents.A040_Author.content != null && cContents.A040_Author.content.length() > 1)
        {
        	infoTemp = cContents.A040_Author;
        	matchArrayList.add(infoTemp);
        	matchContentTypeArrayList.add("A040_Author");
        }
        
        /// A050_Constitution
        if(cContents.A050_Constitution.content != null && cContents.A050_Constitution.content.length() > 1)
        {
        	infoTemp = cContents.A050_Constitution;
        	matchArrayList.add(infoTemp);
        	matchContentTypeArrayList.add("A050_Constitution");
        }
        

        /// A060_Inside
        if(cContents.A060_Inside.content != null && cContents.A060_Inside.content.length() > 1)
        {
        	infoTemp = cContents.A060_Inside;
        	matchArrayList.add(infoTemp);
        	matchContentTypeArrayList.add("A060_Inside");
        }
		
		
		// 1. size
		int size = matchArrayList.size();
		
		// 2. dummy delete
		for (int i = 0; i < tabs.length ;i++) {
			// Tabs past the last found section get the placeholder background and lose their
			// divider; with two sections, tabs[2] and tabs[3] become placeholders. They also get
			// no click listener in CreateContentsView.
			if(size <= i)
			{
				tabs[i].setBackgroundResource(R.drawable.yes24_btn_contents_dumy2);
				tab_vlines[i].setVisibility(View.GONE);
			}
		}
		
		CreateContentsView(matchArrayList, matchContentTypeArrayList);
	}
	
	
	/**
	 * Expects both lists to have the same length, at most tabs.length (4). The first pass labels
	 * each tab and cleans its content in place; the second binds each tab's click handler, which
	 * shows that section, starts its image download and rewires the two more buttons. With an
	 * empty list the final click finds no listener and nothing is shown.
	 */
	protected void CreateContentsView( ArrayList<DataProductType.ContentsInfo> matchArrayList, final ArrayList<String> matchContentTypeArrayList)
	{
		// 1. Set text
		for(int i = 0; i < matchArrayList.size(); i++){
			final DataProductType.ContentsInfo sContent = matchArrayList.get(i);
			
			if (sContent != null)
			{
				tabs[i].setText(matchArrayList.get(i).title);
				if (sContent.content != null)
				{
					// Cleaning changes the shared ContentsInfo objects once, so the click handlers
					// later show the cleaned text.
					sContent.content = ApiUtil.RemoveFrontEmpty(sContent.content);// 앞에 공백 삭제
					sContent.content = ApiUtil.RemoveLine(sContent.content);
					sContent.content = ApiUtil.ReplaceHtmlTag(sContent.content); // Html  제거
				}
				else
					sContent.content = "";
			}
		}
		
		
		// 2. set button
		for(int i = 0; i < matchArrayList.size(); i++){
			final DataProductType.ContentsInfo sContent = matchArrayList.get(i);
			final String pContentsType = matchContentTypeArrayList.get(i);
			
			if (sContent != null) {
				// Copied to a final local so the anonymous listener can capture the tab index.
				final int final_index = i;
				tabs[i].setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						llProductContents.setVisibility(View.VISIBLE);
						productDetailContentsContainer.setVisibility(View.GONE);
						
						// Clears every tab and then toggles this one; because it was just cleared,
						// the clicked tab always ends up selected.
						for (int j = 0; j < tabs.length; j++) {
							tabs[j].setSelected(false);
						}
						tabs[final_index].setSelected(!tabs[final_index].isSelected());
						
						tvContentsDetail.setText(sContent.content);
						
						// Without an image URL the image block is hidden at once.
						if (sContent.imageUrl != null)
						{
							
							// download the content image on a background thread
							Thread t = new Thread(new Runnable() {
								
								@Override
								public void run() {
									final Bitmap img = ApiUtil.DownImage(sContent.imageUrl);
									
									((Activity)mBaseContext).runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// an image whose tab is no longer selected is dropped
											if(img != null && tabs[final_index].isSelected())
											{
												ivImage.setImageBitmap(img);
												llImage.setVisibility(View.VISIBLE);
											}
										}
									});
								}
							});
							t.start();
						}
						else
						{
							llImage.setVisibility(View.GONE);
						}
						
						// Both more buttons are rebound on every tab click so they act on the
						// section chosen last; folding just switches back to the short text.
						btnMoreForFolding.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								llProductContents.setVisibility(View.VISIBLE);
								productDetailContentsContainer.setVisibility(View.GONE);
							}
						});
						
						btnMoreForOpenning.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								llProductContents.setVisibility(View.GONE);
								productDetailContentsContainer.setVisibility(View.VISIBLE);
							}
						});
						
						if( sContent != null)
						{
							// The tag carries product number, section title and type key for code
							// that reads llProductContents.
							llProductContents.setTag(new String[]{sProductNo, sContent.title, pContentsType});
						}
						else
						{
							llProductContents.setTag(new String[]{sProductNo, null, null});
						}
						
						if( pContentsType.equals("A180_MemberReview")){
							btnMoreForOpenning.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
						}
						else if( pContentsType.equals("A040_Author") ){
							// The author section opens ProductDetailAuthorFragment with only the
							// product number; other sections open
							// ProductDetailProductContentsFragment with number, title and type,
							// and register this fragment to hear when it has loaded.
							btnMoreForOpenning.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Touch focus is enabled only around the swap and then dropped
									// with clearFocus, so the button is left unfocused.
									v.setFocusableInTouchMode(true);
									
									ProductDetailAuthorFragment frg = new ProductDetailAuthorFragment();
									
									Bundle bundle = new Bundle();
									bundle.putString("ProductNo", sProductNo);
									frg.setArguments(bundle);
									
									// Puts the child into the container frame, then hides the
									// short text and shows the container so only the full view is
									// visible.
									replaceFragment(R.id.productDetailContentsContainerContent, frg,"ActProduct");
									llProductContents.setVisibility(View.GONE);
									productDetailContentsContainer.setVisibility(View.VISIBLE);
									
									v.setFocusableInTouchMode(false);
									v.clearFocus();
								}
							});
						}
						else {
							btnMoreForOpenning.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									v.setFocusableInTouchMode(true);
									
									ProductDetailProductContentsFragment frg = new ProductDetailProductContentsFragment();
									frg.setContentLoadingListener( (ProductDetailProductContentsFragment.ProductDetailConstentsLoadingComplete)myFragment);
									
									Bundle bundle = new Bundle();
									bundle.putStringArray("ContentsType", new String[]{sProductNo, sContent.title, pContentsType});
									frg.setArguments(bundle);
									
									replaceFragment(R.id.productDetailContentsContainerContent, frg,"ActProduct");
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
		}
		
		// Selects the first section so the text area is filled as soon as the data arrives.
		tabs[0].performClick();
		
	}
	
	/**
	 * May be called off the UI thread, so all work is posted to it. Only PRODUCT_DETAIL fills the
	 * screen; any order, null included, dismisses the loading dialog.
	 */
	@Override
	public void apiNewtworkInterfaceCompelete(final String order, final String extra) {
		((Activity)mBaseContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(order != null){
					if (order.equals("PRODUCT_DETAIL")) {	// 책 상세정보
						SetData();	
						// SetDataDetail reads the cProduct that SetData has just set, so the two
						// calls must stay in this order.
						if(Utils.isExpert){
							SetDataDetail();
						}
					}
				}
				dismissLoadingDialog(mBaseContext);
			}
		});
	}
	/**
	 * Only dismisses the loading dialog on the UI thread; the order, extra and list are not read.
	 */
	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(final String order, final String extra, final ArrayList<String> orderList) {
		((Activity)mBaseContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog(mBaseContext);
			}
		});
	}
	/**
	 * On the UI thread, asks cLogic whether another attempt is allowed. If so it shows a toast and
	 * resends SAVE_CART, or the detail request for any other order. Otherwise it shows the cart
	 * error for SAVE_CART plus the generic data error and closes the activity.
	 */
	@Override
	public void apiNewtworkInterfaceError(final String order, String extra) {
		((Activity)mBaseContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(cLogic.CheckRetryCount()){
					Toast.makeText(mBaseContext.getApplicationContext(), R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					if("SAVE_CART".equals(order)){
						requestSaveCart();
					}else{
						getDataFromServer();
					}
				}else{
					if(order.equals("SAVE_CART")){
						Toast.makeText(mBaseContext.getApplicationContext(), R.string.msg_cart_add_error, Toast.LENGTH_SHORT).show();
					}
					Toast.makeText(mBaseContext.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
					((Activity)mBaseContext).finish();
				}
				dismissLoadingDialog(mBaseContext);
			}
		});
	}
	/**
	 * Called by the contents child fragment once it has loaded. After 300 ms on the current
	 * thread's looper it scrolls 660 px (600 + 60) below the scroll position at that moment.
	 */
	@Override
	public void productDetailConstentsLoadingComplete() {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				scrollView.setScrollY(scrollView.getScrollY() + 600 + 60);
				
			}
		}, 300);
		
	}
	ScrollViewScrollControl mScrollViewScrollControl;
	
	/**
	 * Scrolls down one step through mScrollViewScrollControl and reports the key as handled by
	 * returning true, even when the control is null.
	 */
	@Override
	public boolean onNextPage() { 
		
		if(mScrollViewScrollControl != null){
			mScrollViewScrollControl.runScrollDown();
		}
		return true; 
	}
	
	/**
	 * Mirror of onNextPage: scrolls up one step and always returns true.
	 */
	@Override
	public boolean onPreviousPage() { 
		if(mScrollViewScrollControl != null){
			mScrollViewScrollControl.runScrollUp();
		}
		return true; 
	}
	
	/**
	 * Reports back as not handled (false), unlike the page keys; onMenu does the same for the menu
	 * key.
	 */
	@Override
	public boolean onBack() {
		return false;
	}
	
	@Override
	public boolean onMenu() {
		return false;
	}

}

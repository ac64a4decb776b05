/*
 * Shows one product's detail page and drives its purchase buttons. Building the view finds all
 * child views and starts a background check of whether the member already ordered the product. It
 * also requests the product detail through an ApiReqResBridge. The bridge callbacks re-post their
 * work to the UI thread. There, a PRODUCT_DETAIL result fills the info block, builds up to four
 * contents tabs and clicks the first one. apiBridge is replaced by each new request, and
 * showProductInfo reads the detail from whichever bridge is current.
 */
package app.product.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import app.book.logic.StoreHelper;
import app.book.util.BookUtils;

import com.garvirio.crema.lunar.ui.LoginActivity;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.control.ScrollButtonController;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.ActProduct;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.simple.JSONValue;

public class ProductFragment extends AbstractNetworkFragment implements ProductContentsFragment.OnContentsLoadedListener, BaseFragmentActivity.onKeyPressedListener {

	/**
	 * Set to this in onCreateView; OpenReviewContentsListener casts it to
	 * OnContentsLoadedListener.
	 */
	Fragment fragmentSelf;
	View rootView;
	
	/**
	 * Created in onCreateView after init; the page key handlers check it for null because keys can
	 * arrive before that.
	 */
	ScrollButtonController pageController;
	
	/**
	 * Decimal string of the hosting ActProduct's product number. It is used in the detail request,
	 * the order check, the cart request, payment and the tab tags.
	 */
	String						productNo;
	DataProductType.ProductInfo			productInfo;
	DataProductType.ProductContentsInfo	productContents;
	/**
	 * Starts empty in init and is sent as the option-name list of the detail request.
	 */
	ArrayList<String>			optionNames;	// 옵션 리스트
	

	StoreHelper	purchaseHelper;
	/**
	 * Replaced on every detail or cart request. showProductInfo and bindUseGuide read the detail
	 * response from it.
	 */
	ApiReqResBridge apiBridge;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
	}
	

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onBack() {
		
		return false;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflating with a null parent means the layout's root layout params are not resolved
		// against a container; the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.store_fragment_product, null);
		fragmentSelf = this;
		
		ApiReqResBridge.checkDuplicateBuilder = null;
		
		// Order matters: the view must be inflated before init looks up children, and init must
		// set productNo and optionNames before requestProductDetail sends them.
		init();
		setupTitleBar();
		// 스크롤 버튼 초기화
		pageController = new ScrollButtonController(rootView);
		
		requestProductDetail();		// 상품 상세 조회
		return rootView;
	}

	
	@Override
	public void onResume() {
		// purchaseHelper is created in init during onCreateView, which runs before onResume.
		purchaseHelper.checkNotice();
		
		ApiReqResBridge.checkDuplicateBuilder = null;
		
		/* 부모 액티비티에게 BACK 버튼 이벤트 전달 */
		((BaseFragmentActivity)activity).controlTitleBarBackButton(this);
		/* BACK 버튼 이벤트 처리 */
		((BaseFragmentActivity)activity).setOnKeyPressedListener(this);
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing the key listener stops key events from reaching this fragment while it is
		// paused; onResume registers it again.
		hideLoading(activity);
		/* BACK 버튼 이벤트 취소 */
		((BaseFragmentActivity)activity).setOnKeyPressedListener(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Written by the order-check thread and read when the duplicate notice is shown. It stays
	 * false when no member number is stored.
	 */
	private boolean isOrdered = false;

	// 이미 구매한 상품인지 서버에 확인해 중복 구매 안내를 표시함
	private void checkOrder() {
		// A null member number, or one that is empty after all spaces are removed (for example "
		// "), skips the request entirely.
		String memno = this.purchaseHelper.getPref("MemNo");
		if(memno == null || memno.replace(" ", "").equals("")) {
			this.isOrdered = false;
			return;
		}
		
		// Kept in a field so that the anonymous thread below can read it.
		this.orderCheckUrl = "https://api.ebookstore.example/MobileAPI3/EbookApp.svc/GetOrderYn?memNo="+memno+"&goodsNo="+this.productNo;
		
		// The request runs on its own thread because Android rejects network calls on the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn =(HttpURLConnection) new URL(orderCheckUrl).openConnection();
					
					InputStreamReader isr = new InputStreamReader(conn.getInputStream());
					Object response = JSONValue.parse(isr);

					// The reply is parsed as a JSON value and cast to String. Only "Y" counts as
					// ordered. A non-string reply throws here and ends in the catch below.
					isOrdered = ((String)response).equals("Y")?true:false;

					// Views may only be touched on the UI thread, so the visibility change is
					// posted there.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							duplicateLayout.setVisibility(isOrdered?View.VISIBLE:View.GONE);
						}
					});

				} catch(Exception e) {
					// On any failure, isOrdered keeps its earlier value and the duplicate notice
					// is left as it was.
					e.printStackTrace();
				}
			}
		}).start();
	}
	private String orderCheckUrl;
	
	/**
	 * Notice shown when the product was already ordered; removeDuplicateButton hides it again.
	 */
	LinearLayout duplicateLayout;
	TextView	 duplicateAlarmText;
	Button		 removeDuplicateButton;
	
	LinearLayout	productLayout;
	ImageView		productImage;
	LinearLayout	buyCartButton;		// 장바구니에 담기
	LinearLayout	buyProductButton;	// 바로 구매
	LinearLayout	buyOneClickButton;	// 원클릭 구매
	
	ScrollView scrollView;
	
	TextView contentsDetailText;
	LinearLayout imageLayout;
	ImageView contentsImage;
	
	LinearLayout moreButton;
	LinearLayout moreButton2;
	
	LinearLayout productContentsLayout;	// 상품 소개, 작가 소개,...
	LinearLayout contentsContainer;		// 더보기 내용 영역
	FrameLayout	contentsFrame;			// 더보기 프래그먼트가 들어가는 프레임
	
	/**
	 * Four fixed tab slots filled in init. bindContentsTabs fills contents into them from slot 0,
	 * and ContentsTabClickListener indexes this array by slot.
	 */
	TextView [] tabTexts = new TextView [4];
	View [] tabVLines = new View[4];
	
	TextView tab1Text;
	TextView tab2Text;
	TextView tab3Text;
	TextView tab4Text;
	
	View tab1VLine;
	View tab2VLine;
	View tab3VLine;
	View tab4VLine;
	
	private void init() {
		
		// checkOrder below reads a preference through purchaseHelper, so the helper must exist
		// before that call.
		if(this.purchaseHelper == null) {
			this.purchaseHelper = new StoreHelper(this.getActivity());
		}

		// The cast requires the fragment to be hosted by ActProduct.
		this.productNo = Integer.toString(((ActProduct)this.activity).getProductInfo().productNo);
		checkOrder();
		
		activity.getSharedPreferences("Yes24ebook", Activity.MODE_PRIVATE);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.purchaseHelper = new StoreHelper(this.activity);
		
		optionNames = new ArrayList<String>();

		duplicateLayout		= (LinearLayout) rootView.findViewById(R.id.layout_dulicate);
		duplicateAlarmText	= (TextView) rootView.findViewById(R.id.tvDuplicateAlarm);
		removeDuplicateButton	= (Button) rootView.findViewById(R.id.btnRemoveDuplicateAlarm);

		productLayout		= (LinearLayout) rootView.findViewById(R.id.ll_product);
		productImage		= (ImageView) rootView.findViewById(R.id.iv_product);
		buyCartButton   	= (LinearLayout) rootView.findViewById(R.id.iv_buy_cart);
		buyProductButton	= (LinearLayout) rootView.findViewById(R.id.iv_buy_product);
		buyOneClickButton   = (LinearLayout) rootView.findViewById(R.id.iv_buy_oneclick);
		// The scroll view's id comes from a library R class, not from the app's own R.
		scrollView = (ScrollView) rootView.findViewById(com.vallezo.android.sdk.R.id.scrollView);
		
		contentsDetailText = (TextView) rootView.findViewById(R.id.tv_contents_detail);
		imageLayout = (LinearLayout) rootView.findViewById(R.id.ll_image);
		contentsImage = (ImageView) rootView.findViewById(R.id.iv_image);
		
		moreButton = (LinearLayout) rootView.findViewById(R.id.btnMore);
		moreButton2 = (LinearLayout) rootView.findViewById(R.id.btnMore2);
		
		productContentsLayout = (LinearLayout) rootView.findViewById(R.id.ll_product_contents);
		contentsContainer = (LinearLayout) rootView.findViewById(R.id.productDetailContentsContainer);
		contentsFrame = (FrameLayout) rootView.findViewById(R.id.productDetailContentsContainerContent);

		tabTexts[0] = (TextView) rootView.findViewById(R.id.tab1);
		tabTexts[1] = (TextView) rootView.findViewById(R.id.tab2);
		tabTexts[2] = (TextView) rootView.findViewById(R.id.tab3);
		tabTexts[3] = (TextView) rootView.findViewById(R.id.tab4);
		
		tabVLines[0] = (View) rootView.findViewById(R.id.tab1_vline);
		tabVLines[1] = (View) rootView.findViewById(R.id.tab2_vline);
		tabVLines[2] = (View) rootView.findViewById(R.id.tab3_vline);
		tabVLines[3] = (View) rootView.findViewById(R.id.tab4_vline);
		
		// Dismissing only hides the notice; isOrdered is unchanged.
		removeDuplicateButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				duplicateLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Wires the title bar. The back button finishes the activity, and clicks on the layout around
	 * it are forwarded with performClick, so the whole area acts as the button.
	 */
	private void setupTitleBar() {
		final Button backButton = (Button) rootView.findViewById(R.id.btnBackSubMenu);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	((Activity) activity).finish();
            }
        });

        LinearLayout backLayout = (LinearLayout) rootView.findViewById(R.id.layoutBackSubMenu);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	backButton.performClick();
            }
        });
        
        TextView title = (TextView) rootView.findViewById(R.id.tvSubTitle);
        title.setText(getResources().getString(R.string.title_productdetail));
	}

	/**
	 * Must run only after a PRODUCT_DETAIL response, because it reads the detail, product info and
	 * contents straight from the current apiBridge.
	 */
	private void showProductInfo() {
		TextView productName = (TextView) rootView.findViewById(R.id.tv_product_name);
		TextView authorName = (TextView) rootView.findViewById(R.id.tv_author_name);
		TextView companyName = (TextView) rootView.findViewById(R.id.tv_make_company_name);
		TextView publishDate = (TextView) rootView.findViewById(R.id.tv_publish_date);
		TextView salePrice	= (TextView) rootView.findViewById(R.id.tv_sale_price);
		LinearLayout yesPointCountLayout	= (LinearLayout) rootView.findViewById(R.id.ll_yes_point);
		TextView yesPointCount	= (TextView) rootView.findViewById(R.id.tv_yes_point);
		LinearLayout cremaPointCountLayout	= (LinearLayout) rootView.findViewById(R.id.ll_crema_point);
		TextView cremaPointCount	= (TextView) rootView.findViewById(R.id.tv_crema_point);
		LinearLayout fileTypeLayout			= (LinearLayout) rootView.findViewById(R.id.ll_file_type);
		TextView fileType	= (TextView) rootView.findViewById(R.id.tv_file_type);
		
		DataForApi.DataProductDetail detail = apiBridge.dataProductDetial;
		productInfo			= detail.cProduct; 
		productContents 	= detail.cContents;
		
		// The price is cast to int and printed with grouping. For example, 12000.0 gives
		// "12,000원", and a discount rate of 10 appends " (10%↓)".
		String salePrice0	= String.format("%,d원", (int)productInfo.salePrice); // (int)로 변환해 안드로이드와 동일한 형태로 만듬.
		if (productInfo.dicountRate > 0) {
        	salePrice0		+= " (" +  String.format("%,d%%↓", productInfo.dicountRate) + ")";
        }
        
        // Point amount and rate. For example, 600 and 5 give "600원 (5%P)".
        String yesPointCount0 = String.format("%,d원", productInfo.yesPoint) + " ("  +  String.format("%,d%%P", productInfo.pointRate) + ")";
        String cremaPointCount0 = null;
        
        // Type 1 prints the amount in won. Type 2 prints the pay value and adds the amount as a
        // percent unless the price is 0. For example, pay 500, amount 5 and price 10000 give "500원
        // (5%)". Any other type hides the layout.
        if(productInfo.cremaMoneyGB == 1) {
        	cremaPointCount0	= String.format("%,d원", productInfo.cremaMoneyAmount);
        } else if(productInfo.cremaMoneyGB == 2) {
        	if((int)productInfo.salePrice == 0) {
        		cremaPointCount0 	= String.format("%,d원", productInfo.cremaMoneyPay);
        	} else {
            	cremaPointCount0 	= String.format("%,d원", productInfo.cremaMoneyPay) +  "  (" + productInfo.cremaMoneyAmount + "%)";
        	}
        	
        } else {
        	cremaPointCountLayout.setVisibility(View.GONE);
        	cremaPointCount0 	= "0";
        }
        
        // The bitmap is set as the background, replacing the transparent colour set first.
        if (productInfo.image != null) {
            productImage.setBackgroundResource(R.color.transparent);
            BitmapDrawable bitmap = new BitmapDrawable(getResources(), productInfo.image);
            productImage.setBackgroundDrawable(bitmap);
        }
        productName.setText(productInfo.productName);
        
        // TextView.length() is the text length. Names longer than 32 characters get a fixed height
        // of 92 dp at full width.
        if (productName.length() > 32) {
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, purchaseHelper.dpToPx(92));
        	productName.setLayoutParams(params);
        }
        
        authorName.setText(ApiUtil.RemoveArrow(productInfo.authorName));
        companyName.setText(productInfo.makeCompanyName);
        publishDate.setText(productInfo.publishDate);
        salePrice.setText(salePrice0);
        yesPointCount.setText(yesPointCount0);
        cremaPointCount.setText(cremaPointCount0);
        
        if (productInfo.yesPoint == 0) {
        	yesPointCountLayout.setVisibility(View.GONE);
        }
        
        // Weight in bytes is divided by 1048576. For example, 5242880 gives "[5.0 MB]" after the
        // format name. Without a format name, the layout keeps its layout-file visibility.
        if (productInfo.fileFormatName != null && productInfo.fileFormatName.length() > 0) {
        	fileTypeLayout.setVisibility(View.VISIBLE);
        	fileType.setText(String.format("%s [%.1f MB]", productInfo.fileFormatName, productInfo.weight / (1024 * 1024f)));
        }
        
        
        if (!productInfo.sellingStatus.equals("판매중") && !productInfo.sellingStatus.equals("예약판매")) {
        	buyCartButton.setClickable(false);
        	buyProductButton.setClickable(false);
        	buyOneClickButton.setClickable(false);
        }
        
        buyCartButton.setOnClickListener(buyClickListener);
        buyProductButton.setOnClickListener(buyClickListener);
        buyOneClickButton.setOnClickListener(buyClickListener);
        
        // 상품 소개, 작가, 저자서평,본문 중 한개만 있더라도 설정
        if (productContents != null) {
        	// Tabs are built only when the response carried a contents block.
        	bindContentsTabs();
        }
        // The filled info block is shown, and the product info is handed back to the hosting
        // ActProduct.
        productLayout.setVisibility(View.VISIBLE);
        ((ActProduct)this.activity).setProductInfo(productInfo); 
	}
	

	/**
	 * Shared by the three buy buttons and dispatched on the clicked view's id.
	 */
	private OnClickListener buyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Checked on every click, so for a product that is not on sale or pre-order, any buy
			// button shows the sold-out toast and stops.
			if (!productInfo.sellingStatus.equals("판매중") && !productInfo.sellingStatus.equals("예약판매")) {
				Toast.makeText(activity.getApplicationContext(), getString(R.string.msg_product_soldout), Toast.LENGTH_SHORT).show();
				return;
			}
			
			switch (v.getId()) {
			case R.id.iv_buy_cart:
				// The cart path needs the network and a login status of "1". Any other status
				// opens the login screen instead of adding to the cart.
				if (!purchaseHelper.checkNetwork()) {
					return;
				}
				
				if (!purchaseHelper.getLoginStatus().equals("1")) {
					Intent intent = new Intent(activity, LoginActivity.class);
					intent.putExtra("IsLoginFromStore", true);
					startActivity(intent);
				} else {
					// A fresh bridge replaces apiBridge. Its result comes back through the
					// apiNewtworkInterface callbacks with type SAVE_CART.
					apiBridge = new ApiReqResBridge(activity);
					DataForApi.DataSaveCart saveCart = new DataForApi.DataSaveCart();
					saveCart.cProductSaveCart = productNo;
					apiBridge.dataSaveCart = saveCart;
					apiBridge.setListener(ProductFragment.this);
					apiBridge.requestData("SAVE_CART");
				}
				break;

			// Direct purchase passes the product number and name in a fixed five-element array;
			// one-click passes no array.
			case R.id.iv_buy_product:
				purchaseHelper.setCurrentActivity(getActivity());
				purchaseHelper.startPayment("DIRECT", new String[]{"DIRECT", productNo, productInfo.productName, "1", "1"});
				break;
				
			case R.id.iv_buy_oneclick:
				purchaseHelper.setCurrentActivity(getActivity());
				purchaseHelper.startPayment("ONECLICK", (String[]) null);
				break;
				
			default:
                break;
			}
		}
	};
	
	
	/**
	 * 사용 가이드 정보를 표시함.
	 */
	private void bindUseGuide() {
		// Fills the use-guide block from the detail's additional product info. It is called only
		// when BookUtils.isCrema1010 is set.
		TextView infoPublichDate = (TextView) rootView.findViewById(R.id.tv_infoPublishDate);
		Button question1 = (Button) rootView.findViewById(R.id.btn_useGuideQuestion1);
		TextView rentDate = (TextView) rootView.findViewById(R.id.tv_useGuideRentDate);
		TextView ttsEnable = (TextView) rootView.findViewById(R.id.tv_useGuideTTSenable);
		Button question2 = (Button) rootView.findViewById(R.id.btn_useGuideQuestion2);
		TextView availableDivice = (TextView) rootView.findViewById(R.id.tv_infoAvailableDevice);
		TextView fileSizeFormat = (TextView) rootView.findViewById(R.id.tv_infoFileSize);
		Button question3 = (Button) rootView.findViewById(R.id.btn_useGuideQuestion3);
		
		DataProductType.ProductInfoDetailAdd cProductDetailAdd = apiBridge.dataProductDetial.cProductDetailAdd;
		
		infoPublichDate.setText(productInfo.publishDate);
		rentDate.setText(cProductDetailAdd.sProductRentalDate);
		// "Y" selects the first TTS description string; any other value selects the second.
		ttsEnable.setText(cProductDetailAdd.sProductTTsYn.equals("Y") ? getString(R.string.infoUseGuideDesc3) : getString(R.string.infoUseGuideDesc3_1));
		// Commas become slashes. For example, "Android,iOS" is shown as "Android/iOS".
		availableDivice.setText(cProductDetailAdd.sProductOSgubunNM.replace(",", "/"));
		
		if (productInfo.fileFormatName != null && productInfo.fileFormatName.length() > 0) {
			fileSizeFormat.setText(String.format("%s [%.1f MB]", productInfo.fileFormatName, productInfo.weight / (1024 * 1024f)));
        }
	}
	
	/**
	 * productContents에 A020_Intro, A040_Author, A050_Constitution, A060_Inside 각각의 내용이 있는
	 * 경우만 탭을 구성함.
	 */
	private void bindContentsTabs() {
		
		ArrayList<DataProductType.ContentsInfo> contents = new ArrayList<DataProductType.ContentsInfo>();
		ArrayList<String> tags = new ArrayList<String>();
		
		// Content must have at least two characters; null, empty or single-character content gets
		// no tab. The order is always intro, author, constitution, inside.
		if (productContents.A020_Intro.content != null && productContents.A020_Intro.content.length() > 1) {
			contents.add(productContents.A020_Intro);
			tags.add("A020_Intro");
		}
		if (productContents.A040_Author.content != null && productContents.A040_Author.content.length() > 1) {
			contents.add(productContents.A040_Author);
			tags.add("A040_Author");
		}
		if (productContents.A050_Constitution.content != null && productContents.A050_Constitution.content.length() > 1) {
			contents.add(productContents.A050_Constitution);
			tags.add("A050_Constitution");
		}
		
		if (productContents.A060_Inside.content != null && productContents.A060_Inside.content.length() > 1) {
			contents.add(productContents.A060_Inside);
			tags.add("A060_Inside");
		}
		
		// At most four entries, matching the four tab slots. For example, if only author and
		// inside qualify, they take slots 0 and 1.
		int size = contents.size();
		
		for (int i = 0; i < tabTexts.length; i++) {
			// Slots from size onward get the dummy background and lose their divider line. For
			// example, with size 2, slots 2 and 3 are changed.
			if (size <= i) {
				tabTexts[i].setBackgroundResource(R.drawable.yes24_btn_contents_dumy2);
				tabVLines[i].setVisibility(View.GONE);
			}
		}
		
		showContentsTabs(contents, tags);
	}
	
	/**
	 * contentsTabs에 여러개 순차적으로 올리도록 했으므로
	 * 해당 목록만 초기에 보여주도록 함.
	 */
	protected void showContentsTabs(ArrayList<DataProductType.ContentsInfo> contentsTabs, ArrayList<String> contentsTypes) {
		
		// First pass: sets each tab's title and cleans its content in place with three ApiUtil
		// passes in a fixed order. Null content becomes "". Because the ContentsInfo objects are
		// changed in place, tab clicks show the cleaned text.
		for (int i = 0; i < contentsTabs.size(); i++) {
		
			if (contentsTabs.get(i) == null) continue;
			tabTexts[i].setText(contentsTabs.get(i).title);
			
			if (contentsTabs.get(i).content != null) {
				contentsTabs.get(i).content = ApiUtil.RemoveFrontEmpty(contentsTabs.get(i).content);
				contentsTabs.get(i).content = ApiUtil.RemoveLine(contentsTabs.get(i).content);
				contentsTabs.get(i).content = ApiUtil.ReplaceHtmlTag(contentsTabs.get(i).content);
			} else {
				contentsTabs.get(i).content = "";
			}
		}

		// Second pass: attaches a click listener to the tab with the same index, pairing each
		// content with its type from the parallel list.
		for (int i = 0; i < contentsTabs.size(); i++) {
			
			DataProductType.ContentsInfo info = contentsTabs.get(i);
			String type = contentsTypes.get(i);
			
			if (info == null) continue;
			
			tabTexts[i].setOnClickListener(new ContentsTabClickListener(this, i, info, type));
		}
		
		// Shows the first tab's content at once. With an empty list, this call has set no listener
		// on tab 0.
		tabTexts[0].performClick();
	}
	
	
	/**
	 * 요청 완료 시 로딩 표시를 닫음
	 */
	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(final String requestType, String responseStr, ArrayList<String> parameter) {
		
		((Activity)activity).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				hideLoading(activity);
			}
		});
		
	}
	
	/**
	 * Only a PRODUCT_DETAIL result fills the page. Other results, such as SAVE_CART, just close
	 * the loading indicator.
	 */
	@Override
	public void apiNewtworkInterfaceCompelete(final String requestType, String xmlString) {
		
		((Activity)activity).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (requestType != null && requestType.equals("PRODUCT_DETAIL")) {
					showProductInfo();
					
					if (BookUtils.isCrema1010) {
						bindUseGuide();
					}
				}
				hideLoading(activity);
			}
		});
	}

	@Override
	public void apiNewtworkInterfaceError(final String requestType, String errorCode) {
		((Activity)activity).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// While the helper still allows retries, the product detail is requested again,
				// whichever request failed. Otherwise the error is shown and the activity is
				// closed.
				if (purchaseHelper.canRetry()) {
					Toast.makeText(activity.getApplicationContext(), R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					requestProductDetail();
				} else {
					if (requestType.equals("SAVE_CART")) {
						Toast.makeText(activity.getApplicationContext(), R.string.msg_cart_add_error, Toast.LENGTH_SHORT).show();
					}
					Toast.makeText(activity.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
					((Activity)activity).finish();
				}
				hideLoading(activity);
			}
		});
		
		
	}

	/**
	 * Shows the loading indicator, then sends a detail request for productNo with optionNames. The
	 * result arrives through the apiNewtworkInterface callbacks.
	 */
	private void requestProductDetail() {
		
		showLoading(activity);
		
		DataForApi.DataProductDetail productPrams = new DataForApi.DataProductDetail();
		
		productPrams.sProductNo = productNo;
		productPrams.arOptionName = optionNames;
		
		apiBridge = new ApiReqResBridge(activity);
        apiBridge.dataProductDetial = productPrams;
        apiBridge.setListener(this);
        apiBridge.requestData("PRODUCT_DETAIL");

	}

	/**
	 * Called when a ProductContentsFragment has loaded. After 300 ms, the page scrolls down by 600
	 * plus a 60 title height. For example, a scroll position of 100 becomes 760.
	 */
	@Override
	public void onContentsLoaded() {
		// 내용이 로드된 뒤 아래로 스크롤
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int titleHeight = 60;
				scrollView.setScrollY(scrollView.getScrollY() + 600 + titleHeight);
			}
		}, 300);
	}

	/**
	 * Both page keys are passed to the scroll button controller and always report true.
	 */
	@Override
	public boolean onNextPage() {
		if (pageController != null) {
			pageController.clickScrollDown();
		}
		return true;
	}

	@Override
	public boolean onPreviousPage() {
		if (pageController != null) {
			pageController.clickScrollUp();
		}
		return true;
	}

	@Override
	public boolean onMenu() {
		return false;
	}
	
	
}

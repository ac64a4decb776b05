/*
 * Shows one product's detail screen and its buy, guide and contents-tab controls. onCreateView
 * inflates the layout, init binds views and starts a background order check, and
 * requestProductDetail sends a PRODUCT_DETAIL request through ApiReqResBridge with this fragment
 * as listener. When that request completes, the UI-thread callback runs bindProductInfo and then
 * bindProductDetails, which read the response left on apiBridge and fill prices, points, file and
 * usage info, then build up to four contents tabs and select the first. Buy clicks either send a
 * SAVE_CART request or hand off to StoreHelper payment, and page keys from the host activity
 * scroll through ScrollButtonController.
 */
package app.product.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import app.book.logic.StoreHelper;

import com.garvirio.crema.lunar.ui.LoginActivity;
import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.control.ScrollButtonController;
import com.quavolio.ebook.control.UseGuideDialog;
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

/**
 * Listens to two sources: the host BaseFragmentActivity forwards key presses while this fragment
 * is resumed, and child ProductContentsFragment instances report loaded contents through
 * onContentsLoaded.
 */
public class ProductDetailFragment extends AbstractNetworkFragment implements ProductContentsFragment.OnContentsLoadedListener, BaseFragmentActivity.onKeyPressedListener {

  /**
   * Decimal string of the host ActProduct's product number, set in init; sent with cart, payment,
   * order-check and contents-tab requests.
   */
  String productNo;
  /**
   * Taken from the PRODUCT_DETAIL response in bindProductInfo; stays null until that request
   * completes, and the buy listener is only attached after it is set.
   */
  DataProductType.ProductInfo productInfo;
  DataProductType.ProductContentsInfo contentsInfo;
  /**
   * Set to this in onCreateView so anonymous listeners can pass the fragment to a child as its
   * OnContentsLoadedListener.
   */
  Fragment selfFragment;


  LinearLayout productLayout;
  ImageView productImage;
  LinearLayout buyCartButton;
  LinearLayout buyProductButton;
  LinearLayout buyOneClickButton;

  TextView contentsDetail;
  LinearLayout imageLayout;
  ImageView contentsImage;

  LinearLayout duplicateLayout;
  TextView duplicateAlarm;
  Button removeDuplicateButton;

  LinearLayout contentsLayout;
  LinearLayout moreButton;
  LinearLayout moreButton2;

  LinearLayout contentsContainer;
  FrameLayout contentsFrame;
  /**
   * Written by the order-check background thread and read by the UI runnable it posts.
   */
  private boolean orderChecked = false;

  ScrollButtonController pageController;
  ScrollView scrollView;


  RelativeLayout tabLayout1;
  RelativeLayout tabLayout2;
  RelativeLayout tabLayout3;
  RelativeLayout tabLayout4;
  /**
   * These initializers copy the tab fields while they are still null, so every slot starts as
   * null; init fills the four slots of each array directly, and later code uses only the arrays.
   */
  RelativeLayout[] tabLayouts = new RelativeLayout[]{tabLayout1, tabLayout2, tabLayout3, tabLayout4};

  TextView tabTitle1;
  TextView tabTitle2;
  TextView tabTitle3;
  TextView tabTitle4;
  TextView tabTitles[] = new TextView[]{tabTitle1, tabTitle2, tabTitle3, tabTitle4};

  View tabUnderline1;
  View tabUnderline2;
  View tabUnderline3;
  View tabUnderline4;
  View tabUnderlines[] = new View[]{tabUnderline1, tabUnderline2, tabUnderline3, tabUnderline4};

  StoreHelper loginSession;
  /**
   * Replaced by a new bridge for each request; bindProductInfo and bindProductDetails read the
   * detail response from whichever bridge is current.
   */
  ApiReqResBridge apiBridge;
  String orderCheckUrl;
  View rootView;

  /**
   * Created empty in init and sent as the option-name list of the PRODUCT_DETAIL request.
   */
  ArrayList<String> optionNames;


  /**
   * Fills the price, discount, point and name views from apiBridge.dataProductDetial, so it must
   * only run after PRODUCT_DETAIL has completed, on the UI thread.
   */
  private void bindProductInfo() {
    TextView productName = (TextView) rootView.findViewById(R.id.tv_product_name);
    TextView authorName = (TextView) rootView.findViewById(R.id.tv_author_name);
    TextView makeCompanyName = (TextView) rootView.findViewById(R.id.tv_make_company_name);
    TextView salePrice = (TextView) rootView.findViewById(R.id.tv_sale_price);
    LinearLayout yesPointPanel = (LinearLayout) rootView.findViewById(R.id.ll_yes_point);
    TextView yesPoint = (TextView) rootView.findViewById(R.id.tv_yes_point);
    LinearLayout cremaPointPanel = (LinearLayout) rootView.findViewById(R.id.ll_crema_point);
    TextView cremaPoint = (TextView) rootView.findViewById(R.id.tv_crema_point);
    TextView cremaPoint2 = (TextView) rootView.findViewById(R.id.tv_crema_point2);

    DataForApi.DataProductDetail currentProduct = apiBridge.dataProductDetial;
    productInfo = currentProduct.cProduct;
    contentsInfo = currentProduct.cContents;

    // The cast drops any fraction, and "%,d" adds grouping separators, so a sale price of 12500.0
    // shows as "12,500원".
    int intSellPrice = (int) (productInfo.salePrice);
    String sellStr = String.format("%,d원", intSellPrice);

    String strPointRate = "";

    // 할인율
    if (productInfo.dicountRate > 0) {
      ((ImageView) rootView.findViewById(R.id.iv_saleDivider)).setVisibility(View.VISIBLE);
      ((ImageView) rootView.findViewById(R.id.iv_saleIcon)).setVisibility(View.VISIBLE);
      ((TextView) rootView.findViewById(R.id.tv_sale_price2)).setText(productInfo.dicountRate + "%");
    } else {
      ((ImageView) rootView.findViewById(R.id.iv_saleDivider)).setVisibility(View.INVISIBLE);
      ((ImageView) rootView.findViewById(R.id.iv_saleIcon)).setVisibility(View.INVISIBLE);
      ((TextView) rootView.findViewById(R.id.tv_sale_price2)).setText("");
    }

    // 크리머니 정보
    int cremaPointPrice = 0;
    // cremaMoneyGB picks the display: 1 shows cremaMoneyAmount as money; 2 treats cremaMoneyAmount
    // as a rate and cremaMoneyPay as money; any other value hides the panel.
    String strCremaPoint = "";
    if (productInfo.cremaMoneyGB == 1)
    {
      cremaPointPrice = productInfo.cremaMoneyAmount;
      strCremaPoint = String.format("%,d원", cremaPointPrice);
    } else if (productInfo.cremaMoneyGB == 2)
    {
      // With mode 2 and a zero sale price, only the money amount is shown, with no icons and no
      // rate text.
      if ((int) (productInfo.salePrice) == 0) {
        strCremaPoint = String.format("%,d원", productInfo.cremaMoneyPay);
      } else {
        ((ImageView) rootView.findViewById(R.id.iv_pointDivider)).setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.iv_pointIcon)).setVisibility(View.VISIBLE);
        cremaPointPrice = productInfo.cremaMoneyPay;
        strCremaPoint = String.format("%,d원", cremaPointPrice);
        // For example, cremaMoneyAmount 5 with cremaMoneyPay 300 shows "300원" and "5%".
        strPointRate = productInfo.cremaMoneyAmount + "%";
      }
    } else {
      cremaPointPanel.setVisibility(View.GONE);
      strCremaPoint = "0";
    }

    // 상품이미지 등록
    if (productInfo.image != null) {
      // The image is only applied while an activity is attached, because the drawable needs its
      // resources.
      productImage.setBackgroundResource(R.color.transparent);
      if (activity != null) {
        BitmapDrawable b = new BitmapDrawable(activity.getResources(), productInfo.image);
        productImage.setBackgroundDrawable(b);
      }
    }

    productName.setText(productInfo.productName);
    // Names longer than 32 characters get a fixed height of 92 dp, converted to pixels by
    // StoreHelper.
    if (productName.getText().length() > 32) {
      productName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, loginSession.dpToPx(92)));
    }
    authorName.setText(ApiUtil.RemoveArrow(productInfo.authorName));
    makeCompanyName.setText(productInfo.makeCompanyName);
    salePrice.setText(sellStr);
    yesPoint.setText(String.format("%,d원", productInfo.yesPoint));
    if (productInfo.pointRate > 0) {
      ((TextView) rootView.findViewById(R.id.tv_yes_point2)).setText(productInfo.pointRate + "%");
    }
    cremaPoint.setText(strCremaPoint);

    // strPointRate is only non-empty in mode 2 with a nonzero price, so the rate and its divider
    // appear only in that case.
    if (productInfo.cremaMoneyAmount > 0 && strPointRate != null && strPointRate.length() > 0) {
      cremaPoint2.setText(strPointRate);
      ((ImageView) rootView.findViewById(R.id.iv_cremaPointDivider)).setVisibility(View.VISIBLE);
    }
    if (productInfo.yesPoint == 0) {
      yesPointPanel.setVisibility(View.GONE);
    }

    // The on-sale and pre-order status strings are the only statuses that allow buying. The click
    // listener repeats this check on every click and shows a sold-out toast for any other status.
    if (!productInfo.sellingStatus.equals("판매중") && !productInfo.sellingStatus.equals("예약판매")) {
      buyCartButton.setClickable(false);
      buyProductButton.setClickable(false);
      buyOneClickButton.setClickable(false);
    }
    buyCartButton.setOnClickListener(buyClickListener);
    buyProductButton.setOnClickListener(buyClickListener);
    buyOneClickButton.setOnClickListener(buyClickListener);

    // tab 내용 설명
    if (contentsInfo != null) {
      // Tabs are only built when the response carried a contents section.
      bindContentsTabs();
    }

    // The product panel is revealed only after every field above has been filled.
    productLayout.setVisibility(View.VISIBLE);

    ((ActProduct) activity).setProductInfo(productInfo);
  }

  /**
   * Collects up to four sections in a fixed order (intro, author, constitution, inside), keeping
   * only those whose content is longer than one character. It keeps a parallel list of kind names;
   * for example, if only intro and inside qualify, the lists are [Intro, Inside] and tab slots 3
   * and 4 are hidden.
   */
  private void bindContentsTabs() {
    ArrayList<DataProductType.ContentsInfo> arContent = new ArrayList<DataProductType.ContentsInfo>();
    ArrayList<String> arKind = new ArrayList<String>();

    if (contentsInfo.A020_Intro.content != null && contentsInfo.A020_Intro.content.length() > 1) {
      arContent.add(contentsInfo.A020_Intro);
      arKind.add("A020_Intro");
    }

    if (contentsInfo.A040_Author.content != null && contentsInfo.A040_Author.content.length() > 1) {
      arContent.add(contentsInfo.A040_Author);
      arKind.add("A040_Author");
    }

    if (contentsInfo.A050_Constitution.content != null && contentsInfo.A050_Constitution.content.length() > 1) {
      arContent.add(contentsInfo.A050_Constitution);
      arKind.add("A050_Constitution");
    }

    if (contentsInfo.A060_Inside.content != null && contentsInfo.A060_Inside.content.length() > 1) {
      arContent.add(contentsInfo.A060_Inside);
      arKind.add("A060_Inside");
    }

    int max = arContent.size();
    // Any slot at or past the number of collected sections is hidden together with its underline.
    for (int i = 0; i < tabTitles.length; i++) {
      if (max <= i) {
        tabLayouts[i].setVisibility(View.GONE);
        tabUnderlines[i].setVisibility(View.GONE);
      }
    }

    showContentsTabs(arContent, arKind);
  }

  /**
   * Fills publish date, file size, usage-guide and word-count rows. It reads productInfo, so it
   * must run after bindProductInfo.
   */
  private void bindProductDetails() {
    TextView infoPublishDate = (TextView) rootView.findViewById(R.id.tv_infoPublishDate);
    Button useGuideQuestion1 = (Button) rootView.findViewById(R.id.btn_useGuideQuestion1);

    TextView infoUseGuideRentDate = (TextView) rootView.findViewById(R.id.tv_useGuideRentDate);
    TextView infoUseGuideTTSenable = (TextView) rootView.findViewById(R.id.tv_useGuideTTSenable);
    Button useGuideQuestion2 = (Button) rootView.findViewById(R.id.btn_useGuideQuestion2);

    TextView infoAvailableDevice = (TextView) rootView.findViewById(R.id.tv_infoAvailableDevice);

    TextView infoFileSize = (TextView) rootView.findViewById(R.id.tv_infoFileSize);
    Button useGuideQuestion3 = (Button) rootView.findViewById(R.id.btn_useGuideQuestion3);

    TextView infoWordCnt = (TextView) rootView.findViewById(R.id.tv_infoWordCnt);
    Button useGuideQuestion4 = (Button) rootView.findViewById(R.id.btn_useGuideQuestion4);

    DataProductType.ProductInfoDetailAdd productDetailAdd = apiBridge.dataProductDetial.cProductDetailAdd;

    infoPublishDate.setText(productInfo.publishDate);
    if (productInfo.fileFormatName != null && productInfo.fileFormatName.length() > 0) {
      if (productInfo.weight > 0) {
        useGuideQuestion3.setVisibility(View.VISIBLE);

        // Weight is in bytes, so 3145728 becomes "EPUB  |  3.0 MB" when the format name is EPUB.
        String fileInfo = String.format("%s  |  %.1f MB",
          productInfo.fileFormatName
          , productInfo.weight / (1024.f * 1024.f));
        infoFileSize.setText(fileInfo);
      } else {
        useGuideQuestion3.setVisibility(View.GONE);
        String fileInfo = String.format("%s",
          productInfo.fileFormatName
        );

        infoFileSize.setText(fileInfo);
      }
    } else {
      useGuideQuestion3.setVisibility(View.GONE);
    }

    // The additional-details block is optional. When it is absent, only the fourth guide button is
    // hidden and the rental, TTS and device views keep their layout defaults.
    if (productDetailAdd != null) {
      infoUseGuideRentDate.setText(productDetailAdd.sProductRentalDate);

      // "Y" selects the TTS-available text and any other value selects the alternative string.
      infoUseGuideTTSenable.setText((productDetailAdd.sProductTTsYn
        .equals("Y") ? getString(R.string.infoUseGuideDesc3) : getString(R.string.infoUseGuideDesc3_1)));
      // A comma-separated device list such as "A,B" is shown as "A /B".
      infoAvailableDevice.setText(productDetailAdd.sProductOSgubunNM.replace(",", " /"));
      // Counts arrive as strings and are divided by 10000, so 123456 characters shows as "약
      // 12.3만자". The row appears only when the character count parses above zero, and a
      // non-numeric string makes parseFloat throw.
      if (productDetailAdd.sProductCharCnt != null && productDetailAdd.sProductWordCnt != null
        && Float.parseFloat(productDetailAdd.sProductCharCnt) > 0) {
        float ch = Float.parseFloat(productDetailAdd.sProductCharCnt) / 10000.f;
        float wn = Float.parseFloat(productDetailAdd.sProductWordCnt) / 10000.f;

        String wInfo = String.format("약 %.1f만자, 약 %.1f만 단어, A4 약 %s쪽"
          , ch, wn, productDetailAdd.sProductPageCnt);

        infoWordCnt.setText(wInfo);

        ((LinearLayout) rootView.findViewById(R.id.ll_infoWordCnt)).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.view_infoWordCntLine).setVisibility(View.VISIBLE);
      } else {
        ((LinearLayout) rootView.findViewById(R.id.ll_infoWordCnt)).setVisibility(View.GONE);
        rootView.findViewById(R.id.view_infoWordCntLine).setVisibility(View.GONE);
      }

    } else {
      useGuideQuestion4.setVisibility(View.GONE);
    }
    // All four guide buttons get the listener, including hidden ones.
    useGuideQuestion1.setOnClickListener(useGuideClickListener);
    useGuideQuestion2.setOnClickListener(useGuideClickListener);
    useGuideQuestion3.setOnClickListener(useGuideClickListener);
    useGuideQuestion4.setOnClickListener(useGuideClickListener);
  }

  /**
   * Handles the cart, direct-buy and one-click buttons by view id, and only acts for the on-sale
   * and pre-order statuses.
   */
  private View.OnClickListener buyClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (productInfo.sellingStatus.equals("판매중") || productInfo.sellingStatus.equals("예약판매")) {
        switch (v.getId()) {
          case R.id.iv_buy_cart:
            // Without a network connection the cart click does nothing.
            if (!loginSession.checkNetwork()) {
              break;
            }

            // A login status other than "1" sends the user to the login screen with a flag marking
            // that it was opened from the store.
            if (!loginSession.getLoginStatus().equals("1")) {
              Intent intent = new Intent(activity, LoginActivity.class);
              intent.putExtra("IsLoginFromStore", true);
              startActivity(intent);
            } else {
              // The SAVE_CART result comes back through apiNewtworkInterfaceCompelete, which only
              // hides the loading indicator for this action; a failure goes through the error
              // callback.
              apiBridge = new ApiReqResBridge(activity);

              DataForApi.DataSaveCart saveCart = new DataForApi.DataSaveCart();
              saveCart.cProductSaveCart = productNo;
              apiBridge.dataSaveCart = saveCart;
              apiBridge.setListener(ProductDetailFragment.this);
              apiBridge.requestData("SAVE_CART");
            }
            break;
          case R.id.iv_buy_product:

            loginSession.setCurrentActivity(getActivity());
            // Direct payment is given the mode, product number, product name and two "1" values.
            loginSession.startPayment("DIRECT",new String[]{"DIRECT", productNo, productInfo.productName, "1", "1"});
            break;
          case R.id.iv_buy_oneclick:
            loginSession.setCurrentActivity(getActivity());
            // One-click payment starts with no per-product arguments.
            loginSession.startPayment("ONECLICK",null);
            break;
        }
      } else {
        Toast.makeText(activity.getApplicationContext(), getString(R.string.msg_product_soldout),
          Toast.LENGTH_SHORT).show();
      }
    }
  };

  /**
   * Opens the usage-guide dialog type that matches which of the four question buttons was tapped.
   */
  private View.OnClickListener useGuideClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btn_useGuideQuestion1: {
          UseGuideDialog tsD = new UseGuideDialog(getActivity(), UseGuideDialog.TYPE_QUESTION1);
          tsD.show();
        }
        break;
        case R.id.btn_useGuideQuestion2: {
          UseGuideDialog tsD = new UseGuideDialog(getActivity(), UseGuideDialog.TYPE_QUESTION2);
          tsD.show();
        }
        break;
        case R.id.btn_useGuideQuestion3: {
          UseGuideDialog tsD = new UseGuideDialog(getActivity(), UseGuideDialog.TYPE_QUESTION3);
          tsD.show();
        }
        break;
        case R.id.btn_useGuideQuestion4: {
          UseGuideDialog tsD = new UseGuideDialog(getActivity(), UseGuideDialog.TYPE_QUESTION4);
          tsD.show();
        }
        break;
      }
    }
  };

  /**
   * Asks the server whether the member already ordered this product, and shows the duplicate
   * banner when the answer is "Y". It is skipped when the stored member number is null or blank
   * after removing spaces.
   */
  private void checkOrderStatus() {
    String memNo = loginSession.getPref("MemNo");
    if (memNo == null || memNo.replace(" ", "").equals("")) {
      orderChecked = false;
    } else {
      orderCheckUrl = "https://api.ebookstore.example/MobileAPI3/EbookApp.svc/GetOrderYn?" + "memNo=" + memNo + "&goodsNo=" + productNo;
      // Network I/O runs off the main thread. The posted UI runnable runs only after init finishes
      // on the main thread, so duplicateLayout is assigned by then even though init assigns it
      // after starting this thread.
      Thread t = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            URL url = new URL(orderCheckUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            Object result = JSONValue.parse(new InputStreamReader(con.getInputStream()));
            // The parsed JSON must be a string. Any other result, like any network error, throws
            // and is only printed, leaving the banner as it was.
            orderChecked = ((String) result).equals("Y");
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                duplicateLayout.setVisibility((orderChecked ? View.VISIBLE : View.GONE));
              }
            });
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
      t.start();
    }
  }

  /**
   * Shows the loading indicator and sends a new PRODUCT_DETAIL request. The error callback also
   * calls this method to retry.
   */
  private void requestProductDetail() {
    showLoading(activity);
    DataForApi.DataProductDetail d = new DataForApi.DataProductDetail();
    d.sProductNo = productNo;
    d.arOptionName = optionNames;
    apiBridge = new ApiReqResBridge(activity);
    apiBridge.dataProductDetial = d;
    apiBridge.setListener(this);
    apiBridge.requestData("PRODUCT_DETAIL");
  }

  /**
   * Wires the title bar: the back button finishes the host activity, and a tap on its surrounding
   * layout is forwarded to the button through performClick.
   */
  private void setupTitleBar() {
    final Button btnBack = (Button) rootView.findViewById(R.id.btnBackSubMenu);
    btnBack.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ((Activity) activity).finish();
      }
    });

    LinearLayout btnBackLayout = (LinearLayout) rootView.findViewById(R.id.layoutBackSubMenu);

    btnBackLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        btnBack.performClick();
      }
    });

    TextView tvTitle = (TextView) rootView.findViewById(R.id.tvSubTitle);
    tvTitle.setText(getResources().getString(R.string.title_productdetail));

  }

  /**
   * Requires the host to be an ActProduct, since the product number comes from its product info.
   * checkOrderStatus runs with the first StoreHelper, which is then replaced by a new instance.
   */
  private void init() {
    if (this.loginSession == null) {
      this.loginSession = new StoreHelper(this.getActivity());
    }

    // The product number must be set before checkOrderStatus, which builds its request from it.
    productNo = Integer.toString(((ActProduct) activity).getProductInfo().productNo);
    checkOrderStatus();

    activity.getSharedPreferences("Yes24ebook", Activity.MODE_PRIVATE);
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    loginSession = new StoreHelper(activity);
    optionNames = new ArrayList<String>();

    duplicateLayout = (LinearLayout) rootView.findViewById(R.id.layout_dulicate);
    duplicateAlarm = (TextView) rootView.findViewById(R.id.tvDuplicateAlarm);
    removeDuplicateButton = (Button) rootView.findViewById(R.id.btnRemoveDuplicateAlarm);

    productLayout = (LinearLayout) rootView.findViewById(R.id.ll_product);
    productImage = (ImageView) rootView.findViewById(R.id.iv_product);
    buyCartButton = (LinearLayout) rootView.findViewById(R.id.iv_buy_cart);
    buyProductButton = (LinearLayout) rootView.findViewById(R.id.iv_buy_product);
    buyOneClickButton = (LinearLayout) rootView.findViewById(R.id.iv_buy_oneclick);
    scrollView = (ScrollView) rootView.findViewById(com.vallezo.android.sdk.R.id.scrollView);

    contentsDetail = (TextView) rootView.findViewById(R.id.tv_contents_detail);
    imageLayout = (LinearLayout) rootView.findViewById(R.id.ll_image);
    contentsImage = (ImageView) rootView.findViewById(R.id.iv_image);
    moreButton = (LinearLayout) rootView.findViewById(R.id.btnMore);
    moreButton2 = (LinearLayout) rootView.findViewById(R.id.btnMore2);

    contentsLayout = (LinearLayout) rootView.findViewById(R.id.ll_product_contents);
    contentsContainer = (LinearLayout) rootView.findViewById(R.id.productDetailContentsContainer);
    contentsFrame = (FrameLayout) rootView.findViewById(R.id.productDetailContentsContainerContent);

    // The inline-return button stays hidden until a child contents view is opened.
    moreButton.setVisibility(View.INVISIBLE);

    // Fills the tab arrays, whose slots are null until these assignments.
    tabTitles[0] = (TextView) rootView.findViewById(R.id.tab1);
    tabTitles[1] = (TextView) rootView.findViewById(R.id.tab2);
    tabTitles[2] = (TextView) rootView.findViewById(R.id.tab3);
    tabTitles[3] = (TextView) rootView.findViewById(R.id.tab4);

    tabUnderlines[0] = (View) rootView.findViewById(R.id.tab1_underline);
    tabUnderlines[1] = (View) rootView.findViewById(R.id.tab2_underline);
    tabUnderlines[2] = (View) rootView.findViewById(R.id.tab3_underline);
    tabUnderlines[3] = (View) rootView.findViewById(R.id.tab4_underline);

    tabLayouts[0] = (RelativeLayout) rootView.findViewById(R.id.ll_tab1);
    tabLayouts[1] = (RelativeLayout) rootView.findViewById(R.id.ll_tab2);
    tabLayouts[2] = (RelativeLayout) rootView.findViewById(R.id.ll_tab3);
    tabLayouts[3] = (RelativeLayout) rootView.findViewById(R.id.ll_tab4);

    // Tapping the dismiss button only hides the duplicate-order banner.
    removeDuplicateButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        duplicateLayout.setVisibility(View.GONE);
      }
    });
  }

  @Override
  public boolean onMenu() {
    return false;
  }

  /**
   * Page-up key scrolls up through the controller, which is null before onCreateView. The key is
   * reported as handled in every case.
   */
  @Override
  public boolean onPreviousPage() {
    if (pageController != null) {
      pageController.clickScrollUp();
    }
    return true;
  }

  /**
   * Page-down counterpart of onPreviousPage.
   */
  @Override
  public boolean onNextPage() {
    if (pageController != null) {
      pageController.clickScrollDown();
    }
    return true;
  }

  @Override
  public boolean onBack() {
    return false;
  }

  /**
   * The first pass sets each tab's title and cleans its content in place on the shared
   * ContentsInfo objects, in this order: leading blanks, line breaks, then HTML tags. A null
   * content becomes "". The second pass gives each tab a click handler that captures its index,
   * section and kind. arrContents must hold at most four entries, and arKind must be the same
   * length.
   */
  protected void showContentsTabs(ArrayList<DataProductType.ContentsInfo> arrContents, ArrayList<String> arKind) {

    tabUnderlines[0].setVisibility(View.VISIBLE);

    for (int i = 0; i < arrContents.size(); i++) {
      if (arrContents.get(i) != null) {
        tabTitles[i].setText(arrContents.get(i).title);

        if (arrContents.get(i).content != null) {
          arrContents.get(i).content = ApiUtil.RemoveFrontEmpty(arrContents.get(i).content);
          arrContents.get(i).content = ApiUtil.RemoveLine(arrContents.get(i).content);
          arrContents.get(i).content = ApiUtil.ReplaceHtmlTag(arrContents.get(i).content);

          tabLayouts[i].setVisibility(View.VISIBLE);
        } else {
          arrContents.get(i).content = "";
        }
      }
    }

    for (int i = 0; i < arrContents.size(); i++) {
      final int index = i;
      final DataProductType.ContentsInfo info = arrContents.get(i);
      final String type = arKind.get(i);

      if (arrContents.get(i) != null) {
        tabTitles[i].setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {

            // Each tab click returns to the inline text view, resets the style of all four tabs,
            // then underlines and bolds the clicked one.
            contentsLayout.setVisibility(View.VISIBLE);
            contentsContainer.setVisibility(View.GONE);

            for (int i = 0; i < tabTitles.length; i++) {
              tabTitles[i].setSelected(false);
              tabTitles[i].setTypeface(Typeface.DEFAULT);
              tabUnderlines[i].setVisibility(View.GONE);
            }

            tabUnderlines[index].setVisibility(View.VISIBLE);
            // All tabs were just deselected, so this toggle always leaves the clicked tab
            // selected.
            tabTitles[index].setSelected(!tabTitles[index].isSelected());
            tabTitles[index].setTypeface(Typeface.DEFAULT_BOLD);
            contentsDetail.setText(info.content);
            if (info.imageUrl != null) {
              // The image is downloaded on a worker thread. It is shown on the UI thread only when
              // the download returns a bitmap; otherwise the image area is left as it was.
              Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                  final Bitmap img = ApiUtil.DownImage(info.imageUrl);
                  ((Activity) activity).runOnUiThread(new Runnable() {
                    public void run() {
                      if (img != null) {
                        contentsImage.setImageBitmap(img);
                        imageLayout.setVisibility(View.VISIBLE);
                      }
                    }
                  });
                }
              });
              thread.start();
            } else {
              imageLayout.setVisibility(View.GONE);
            }

            moreButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                contentsLayout.setVisibility(View.VISIBLE);
                contentsContainer.setVisibility(View.GONE);

                moreButton.setVisibility(View.INVISIBLE);

              }
            });

            moreButton2.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                contentsLayout.setVisibility(View.GONE);
                contentsContainer.setVisibility(View.VISIBLE);

                moreButton.setVisibility(View.INVISIBLE);

              }
            });

            if (info != null) {
              // The tag records product number, title and kind for the section currently shown
              // inline.
              contentsLayout.setTag(new String[]{productNo, info.title, type});
            } else {
              contentsLayout.setTag(new String[]{productNo, null, null});
            }

            // The kind picks what the second more button does: a review kind only reveals the
            // return button, the author kind opens the author fragment, and every other kind opens
            // a contents fragment.
            if (type.equals("A180_MemberReview")) {
              moreButton2.setOnClickListener(moreReivewListener);
            } else if (type.equals("A040_Author")) {
              moreButton2.setOnClickListener(moreAuthorInfoListener);
            } else {
              moreButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  moreButton.setVisibility(View.VISIBLE);
                  v.setFocusableInTouchMode(true);
                  // The child gets product number, title and kind, and reports back to this
                  // fragment, whose onContentsLoaded then scrolls the page.
                  ProductContentsFragment pcf = new ProductContentsFragment();
                  pcf.setListener(((ProductContentsFragment.OnContentsLoadedListener) selfFragment));
                  Bundle args = new Bundle();
                  args.putStringArray("ContentsType", new String[]{productNo, info.title, type});
                  pcf.setArguments(args);
                  replaceFragmentForTag(R.id.productDetailContentsContainerContent, pcf, "ActProduct");
                  contentsLayout.setVisibility(View.GONE);
                  contentsContainer.setVisibility(View.VISIBLE);
                  // Focus is enabled only while the fragment swap runs, then cleared again.
                  v.setFocusableInTouchMode(false);
                  v.clearFocus();
                }
              });
            }
          }
        });
      }
    }

    // Selects the first tab so its content is shown at once.
    tabTitles[0].performClick();
  }

  private View.OnClickListener moreReivewListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      moreButton.setVisibility(View.VISIBLE);
    }
  };

  /**
   * Opens the author fragment for this product in the contents frame and switches from the inline
   * text to that frame.
   */
  private View.OnClickListener moreAuthorInfoListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      moreButton.setVisibility(View.VISIBLE);
      v.setFocusableInTouchMode(true);
      ProductAuthorFragment paf = new ProductAuthorFragment();
      Bundle args = new Bundle();
      args.putString("ProductNo", productNo);
      paf.setArguments(args);
      replaceFragmentForTag(R.id.productDetailContentsContainerContent, paf, "ActProduct");
      contentsLayout.setVisibility(View.GONE);
      contentsContainer.setVisibility(View.VISIBLE);
      v.setFocusableInTouchMode(false);
      v.clearFocus();
    }
  };

  /**
   * The order matters: views must be bound in init before the title bar, the scroll controller and
   * the detail request, whose callback fills those views.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = inflater.inflate(R.layout.store_fragment_product, null);
    selfFragment = this;

    // The shared static checkDuplicateBuilder on the bridge is cleared here and again in onResume.
    ApiReqResBridge.checkDuplicateBuilder = null;
    init();
    setupTitleBar();
    pageController = new ScrollButtonController(rootView);
    requestProductDetail();


    return rootView;
  }

  /**
   * Runs on the UI thread. Only PRODUCT_DETAIL binds data, info before details, and the loading
   * indicator is hidden for every action; the data argument is not used.
   */
  @Override
  public void apiNewtworkInterfaceCompelete(final String action, final String data) {
    ((Activity) activity).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (action != null) {
          if (action.equals("PRODUCT_DETAIL")) {
            bindProductInfo();
            bindProductDetails();
          }
        }
        hideLoading(activity);
      }
    });
  }

  /**
   * Only hides the loading indicator.
   */
  @Override
  public void apiNewtworkInterfaceCompeleteSendParameter(final String action, final String data, final ArrayList<String> parameter) {
    ((Activity) activity).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        hideLoading(activity);
      }
    });
  }

  /**
   * While StoreHelper allows a retry, any failed action, including SAVE_CART, re-sends
   * PRODUCT_DETAIL. Otherwise a cart failure adds its own toast before the generic one, and the
   * host activity is finished.
   */
  @Override
  public void apiNewtworkInterfaceError(final String action, final String msg) {
    ((Activity) activity).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (loginSession.canRetry()) {
          Toast.makeText(activity.getApplicationContext(), R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
          requestProductDetail();
        } else {
          if (action.equals("SAVE_CART")) {
            Toast.makeText(activity.getApplicationContext(), R.string.msg_cart_add_error, Toast.LENGTH_SHORT).show();
          }
          Toast.makeText(activity.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
          ((Activity) activity).finish();
        }

        hideLoading(activity);
      }
    });
  }

  /**
   * Registers this fragment for key presses while it is visible; onPause removes the registration.
   */
  @Override
  public void onResume() {
    loginSession.checkNotice();
    ApiReqResBridge.checkDuplicateBuilder = null;
    ((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
    ((BaseFragmentActivity) activity).setOnKeyPressedListener(this);

    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    hideLoading(activity);
    ((BaseFragmentActivity) activity).setOnKeyPressedListener(null);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Called by a child contents fragment. After 300 ms it scrolls the page down by a further 660
   * pixels (600 + 60).
   */
  @Override
  public void onContentsLoaded() {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        scrollView.setScrollY(scrollView.getScrollY() + 600 + 60);
      }
    }, 300);

  }
}

/*
 * Shows a one-click order confirmation screen for the product held by ActProduct and sends the
 * order. onCreateView inflates the layout, lets init fill in the product name, sale price and
 * cremaMoneyPay, then asks for the user's balances with an ONECLICK_AMIINQUIRY request.
 * ApiReqResBridge answers through one of three listener methods, each keyed by the request string.
 * The inquiry answer fills the MyDigitalMoneyData singleton and shows how the price is split
 * between the two balances. A successful ONECLICK_ORDER opens OneClickResultFragment, which reads
 * the same singleton, so the values set here are what the result screen shows.
 */
package app.product.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.control.ScrollButtonController;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.data.oneclick.MyDigitalMoneyData;
import com.quavolio.ebook.einkstore.ActProduct;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import app.book.logic.StoreHelper;

import java.util.ArrayList;

public class OneClickOrderFragment extends AbstractNetworkFragment implements BaseFragmentActivity.onKeyPressedListener {
	View _rootView;

	DataProductType.ProductInfo _productInfo;

	/**
	 * Process-wide singleton shared with OneClickResultFragment; reset and refilled on each
	 * inquiry answer.
	 */
	MyDigitalMoneyData _MyOwnDigitalMoneyData;// 나의 디지털 머니 / 크레마 머니 정보, 그리고 로컬 계산용 데이터
	ApiReqResBridge _ApiReqResBridge;
	ScrollButtonController _ScrollButtonController;

	/**
	 * Called from onCreateView and again from the error handler while holder.canRetry allows it.
	 * The loading indicator shown here is closed by hideLoading in whichever callback answers.
	 */
	private void requestAmiInquiry() {
		// 나의 보유 디지털 머니 및 크레마 머니 읽어오기 api 호출하기.
		this.showLoading(activity);

		// Clears earlier balances so a failed inquiry leaves no values from a previous screen.
		_MyOwnDigitalMoneyData.initDigitalMoney();

		// A fresh bridge per request; the field keeps only the latest one.
		_ApiReqResBridge = new ApiReqResBridge(activity);
		_ApiReqResBridge.requestData("ONECLICK_AMIINQUIRY");
		_ApiReqResBridge.setListener(this);
	}

	/**
	 * Tapping the whole back row forwards to the button, so both pop the back stack the same way.
	 */
	private void setupSubMenu() {
		Button btnBackSubMenu = (Button) _rootView.findViewById(R.id.btnBackSubMenu);
		btnBackSubMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				popBackStackFor(activity);
			}
		});

		LinearLayout layoutBackSubMenu = (LinearLayout) _rootView.findViewById(R.id.layoutBackSubMenu);
		layoutBackSubMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				btnBackSubMenu.performClick();
			}
		});

		TextView tvSubTitle = (TextView) _rootView.findViewById(R.id.tvSubTitle);
		tvSubTitle.setText(getResources().getString(R.string.title_product_oneclick));
	}

	/**
	 * Needs _rootView already inflated and an activity that is an ActProduct, since the cast and
	 * every findViewById here depend on both.
	 */
	private void init() {

		_MyOwnDigitalMoneyData = MyDigitalMoneyData.getInstance();

		holder = new StoreHelper(activity);
		_productInfo = ((ActProduct) activity).getProductInfo();

		TextView tv_product_name = (TextView) _rootView.findViewById(R.id.tv_product_name);
		TextView tv_product_price = (TextView) _rootView.findViewById(R.id.tv_product_price);
		TextView tv_crema_benefit_price = (TextView) _rootView.findViewById(R.id.tv_crema_benefit_price);

		Button iv_oneclick_cancel = (Button) _rootView.findViewById(R.id.iv_oneclick_cancel);
		Button iv_oneclick_order = (Button) _rootView.findViewById(R.id.iv_oneclick_order);

		LinearLayout layout_topinfoGrid = (LinearLayout) _rootView.findViewById(R.id.layout_topinfoGrid);
		LinearLayout layout_topinfoGrid_productNameLine = (LinearLayout) _rootView.findViewById(R.id.layout_topinfoGrid_productNameLine);

		tv_product_name.setText(_productInfo.productName);

		// 상품 이름에 따라 그리드 전체 영역이 커졌다 줄어들었다 한다.
		int grid_height = 82;
		int grid_product_name_height = 26;
		if (tv_product_name.length() > 27) {
			grid_height = 108;
			grid_product_name_height = 52;
		}

		// holder.dpToPx turns the dp heights into pixels for LayoutParams.
		LinearLayout.LayoutParams params_productNameLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, holder.dpToPx(grid_product_name_height));
		layout_topinfoGrid_productNameLine.setLayoutParams(params_productNameLine);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, holder.dpToPx(grid_height));

		layout_topinfoGrid.setLayoutParams(params);

		// salePrice is cast to int, dropping any fraction; %,d groups thousands, so 12500 shows as
		// "12,500원".
		tv_product_price.setText(String.format("%,d원", (int) _productInfo.salePrice));
		tv_crema_benefit_price.setText(String.format("%,d원", _productInfo.cremaMoneyPay));

		iv_oneclick_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popBackStackFor(activity);

			}
		});

		// Each tap makes a new bridge and sends ONECLICK_ORDER. The button is disabled until an
		// order error arrives, so the order is sent only once per attempt.
		iv_oneclick_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// * 주문하기 *

				v.setEnabled(false);
				showLoading(activity);
				// The order carries the whole ProductInfo object rather than selected fields.
				DataForApi.DataOneClickOrderInfo orderInfo = new DataForApi.DataOneClickOrderInfo();

				orderInfo.cProductOneClickOrderInfo = _productInfo;

				_ApiReqResBridge = new ApiReqResBridge(activity);
				_ApiReqResBridge.dataOneClickOrder = orderInfo;
				_ApiReqResBridge.requestData("ONECLICK_ORDER");
				_ApiReqResBridge.setListener(OneClickOrderFragment.this);
			}
		});
	}

	/**
	 * init runs first because it sets holder and _MyOwnDigitalMoneyData, which requestAmiInquiry
	 * and onResume use.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		_rootView = inflater.inflate(R.layout.store_fragment_oneclick, null);

		_ScrollButtonController = new ScrollButtonController(_rootView);

		init();
		setupSubMenu();

		// 보유 금액 조회 요청.
		requestAmiInquiry();

		return _rootView;
	}

	/**
	 * Page keys from the activity are turned into taps on the scroll buttons; returning true marks
	 * the key as handled.
	 */
	@Override
	public boolean onPreviousPage() {
		_ScrollButtonController.btnScrollUp.performClick();

		return true;
	}

	@Override
	public boolean onNextPage() {
		_ScrollButtonController.btnScrollDown.performClick();

		return true;
	}

	/**
	 * Returning false leaves the menu key to the caller.
	 */
	@Override
	public boolean onMenu() {
		return false;
	}

	/**
	 * Returning false leaves the back key to the caller.
	 */
	@Override
	public boolean onBack() {
		return false;
	}

	/**
	 * Registers this fragment for key events while it is on screen; onPause removes it.
	 */
	@Override
	public void onResume() {
		holder.checkNotice();
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
		((BaseFragmentActivity) activity).setOnKeyPressedListener(this);

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		((BaseFragmentActivity) activity).setOnKeyPressedListener(null);
	}

	/**
	 * Updates the title bar back button as soon as the fragment attaches.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
	}

	/**
	 * Posts to the UI thread because it touches views and shows toasts. Only the order result is
	 * handled here; the inquiry answer arrives through the SendParameter callback instead.
	 */
	@Override
	public void apiNewtworkInterfaceCompelete(final String requestKey, final String response) {
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				hideLoading(activity);

				if (requestKey.equals("ONECLICK_ORDER")) {
					// 주문 완료 후 결과 화면으로 이동
					Toast.makeText(activity, R.string.msg_oneclick_order_success, Toast.LENGTH_SHORT).show();

					OneClickResultFragment oneClickResultFragment = new OneClickResultFragment();
					// The result screen is added to the current container, keeping this screen on
					// the stack beneath it.
					addFragment(((BaseFragmentActivity) activity).getCurrentFragmentContainerID(), oneClickResultFragment);
				}

				else if (requestKey.equals("ONECLICK_AMIINQUIRY")) {
					// 별도 처리 없음
				}
			}
		});

	}

	/**
	 * values[0] is the digital money balance and values[1] the crema money balance; parseInt
	 * throws if either is not an integer.
	 */
	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(final String requestKey, String realDataStr, final ArrayList<String> values) {

		if (requestKey.equals("ONECLICK_AMIINQUIRY")) {
			// 보유 금액 읽어오기.
			((Activity) activity).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideLoading(activity);

					TextView tv_payinfo_crema = (TextView) _rootView.findViewById(R.id.tv_payinfo_crema);
					TextView tv_payinfo_digital = (TextView) _rootView.findViewById(R.id.tv_payinfo_digital);
					TextView tv_final_result_payment = (TextView) _rootView.findViewById(R.id.tv_final_result_payment);

					TextView tv_own_digital_money = (TextView) _rootView.findViewById(R.id.tv_own_digital_money);
					TextView tv_own_crema_money = (TextView) _rootView.findViewById(R.id.tv_own_crema_money);

					_MyOwnDigitalMoneyData.initDigitalMoney();
					_MyOwnDigitalMoneyData.myOwnDigitalMoney = Integer.parseInt(values.get(0));
					_MyOwnDigitalMoneyData.myOwnCremaMoney = Integer.parseInt(values.get(1));

					// Both product amounts go into the singleton before the getResult calls below,
					// which read from that same object.
					_MyOwnDigitalMoneyData.productCremaMoneyBenefit = _productInfo.cremaMoneyPay;
					_MyOwnDigitalMoneyData.productOriginPrice = (int) _productInfo.salePrice;

					tv_payinfo_crema.setText(String.format("%,d원", _MyOwnDigitalMoneyData.getResultCremaMoneyPay()));
					tv_payinfo_digital.setText(String.format("%,d원", _MyOwnDigitalMoneyData.getResultDigitalMoneyPay()));
					// The total shown is the sum of the two shares, e.g. 3,000원 + 9,500원 shows
					// "12,500원".
					tv_final_result_payment.setText(String.format("%,d원", _MyOwnDigitalMoneyData.getResultDigitalMoneyPay() + _MyOwnDigitalMoneyData.getResultCremaMoneyPay()));

					tv_own_digital_money.setText(String.format("%,d원", _MyOwnDigitalMoneyData.myOwnDigitalMoney) + " 보유");
					tv_own_crema_money.setText(String.format("%,d원", _MyOwnDigitalMoneyData.myOwnCremaMoney) + " 보유");

					((ActProduct) activity).setProductInfo(_productInfo);
					hideLoading(activity);
				}
			});

		}

		else if (requestKey.equals("ONECLICK_ORDER")) {
			// 별도 처리 없음
		}

	}

	/**
	 * An inquiry failure is retried while holder.canRetry allows. An order failure re-enables the
	 * order button so the user can try again, and shows the server message.
	 */
	@Override
	public void apiNewtworkInterfaceError(final String requestKey, final String errorMessage) {
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading(activity);
				if (requestKey.equals("ONECLICK_AMIINQUIRY")) {
					if (holder.canRetry()) {
						Toast.makeText(activity, R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
						requestAmiInquiry();
					} else
						Toast.makeText(activity, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
				} else if (requestKey.equals("ONECLICK_ORDER")) {
					_rootView.findViewById(R.id.iv_oneclick_order).setEnabled(true);
					Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

}

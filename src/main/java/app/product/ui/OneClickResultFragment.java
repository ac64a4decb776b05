/*
 * Shows the result of a one-click order and lets the user start reading the bought book. The
 * amounts used come from the MyDigitalMoneyData singleton that OneClickOrderFragment filled, and
 * the new balances come from a fresh ONECLICK_AMIINQUIRY. While the screen is built, a background
 * thread looks up ebookCode and ebookId for the product number. The direct-read button needs both
 * before it hands them to BaseFragmentActivity for a direct download. Each tap is followed by a
 * 4-second lock, and a spinner dialog waits for DownLoadProgressReady.
 */
package app.product.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.control.DialogDownLoadProgress;
import com.quavolio.ebook.control.ScrollButtonController;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.data.oneclick.MyDigitalMoneyData;
import com.quavolio.ebook.einkstore.ActProduct;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import app.book.logic.StoreHelper;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Result screen after a one-click order. It shows the amounts used and the new balances, and can
 * start a direct download of the purchased e-book. DownLoadProgressReady comes from
 * DialogDownLoadProgress.IdialogDownLoadProgressListener and closes the waiting dialog.
 */
public class OneClickResultFragment extends AbstractNetworkFragment implements BaseFragmentActivity.onKeyPressedListener, DialogDownLoadProgress.IdialogDownLoadProgressListener {
	/**
	 * Created on the first direct-read tap; DownLoadProgressReady and onPause dismiss it and set
	 * it to null.
	 */
	private ProgressDialog _mProgressDialog;
	TextView usedDigitalMoneyView, usedCremaMoneyView, balanceDigitalMoneyView, balanceCremaMoneyView, finalResultView;
	Button directReadButton;
	View _rootView;

	ApiReqResBridge _ApiReqResBridge;
	ScrollButtonController _ScrollButtonController;

	/**
	 * Unlike the order screen, this shows no loading indicator; the reply arrives in
	 * apiNewtworkInterfaceCompeleteSendParameter.
	 */
	private void requestAmiInquiry() {
		// 나의 보유 디지털 머니 및 크레마 머니 읽어오기 api 호출하기.
		this.hideLoading(activity);

		_ApiReqResBridge = new ApiReqResBridge(activity);
		_ApiReqResBridge.requestData("ONECLICK_AMIINQUIRY");
		_ApiReqResBridge.setListener(this);
	}

	/**
	 * Written by the lookup thread and read by the click handler on the UI thread; volatile makes
	 * those writes visible. Null means the ids are not known yet.
	 */
	volatile String ebookCode, ebookId;

	// 상품 번호로 전자책 코드와 ID를 조회한다.
	private void fetchEbookIds() {

		// Clearing ebookCode makes the click handler treat the ids as unknown until this lookup
		// finishes.
		ebookCode = null;

		// The HTTP request runs off the main thread. Any exception (no network, bad JSON, a
		// missing key whose get returns null) is only printed, so the fields keep their old
		// values.
		Thread downloadThread = new Thread(new Runnable() {
			public void run() {
				try {

					String url = "https://api.bookstore.example/MobileAPI3/ebookApp.svc/GetStoreGoodsNoTOKepubGoodsNo?goodsNo=" + productInfo.productNo;
					URL mUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();

					InputStreamReader in = new InputStreamReader(conn.getInputStream());
					// JSONValue.parse reads the whole response stream and the result is cast to a
					// JSON object.
					JSONObject jObj = (JSONObject) JSONValue.parse(in);

					System.out.println("jObj.size() = " + jObj.size());

					ebookCode = jObj.get("EBOOK_CODE").toString();
					ebookId = jObj.get("EBOOK_ID").toString();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		downloadThread.start();

	}

	/**
	 * Used by both the back row and the shopping button: it removes every fragment above the
	 * bottom one.
	 */
	private void popFragmentsExceptLast() {
		((com.quavolio.ebook.einkstore.BaseFragmentActivity) activity).removeAllFragmentInStackExceptLastOne();
	}

	private void setupSubMenu() {
		Button btnBackSubMenu = (Button) _rootView.findViewById(R.id.btnBackSubMenu);
		btnBackSubMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popFragmentsExceptLast();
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
		tvSubTitle.setText(getResources().getString(R.string.title_product_oneclickresult));
	}

	DataProductType.ProductInfo productInfo;
	MyDigitalMoneyData digitalMoney;

	/**
	 * fetchEbookIds starts here so the ids are usually ready by the time the user taps the read
	 * button.
	 */
	private void init() {
		holder = new StoreHelper(activity);

		digitalMoney = MyDigitalMoneyData.getInstance();
		productInfo = ((ActProduct) activity).getProductInfo();

		fetchEbookIds();

		// TextView와 버튼 초기화
		TextView tvProdTitle = (TextView) _rootView.findViewById(R.id.tv_product_name);
		TextView tvProdPriceOld = (TextView) _rootView.findViewById(R.id.tv_product_price);
		TextView tvProdPriceNew = (TextView) _rootView.findViewById(R.id.tv_product_price2);

		TextView tvCrema = (TextView) _rootView.findViewById(R.id.tv_crema_benefit_price);
		usedCremaMoneyView = (TextView) _rootView.findViewById(R.id.tv_used_crema_money);
		usedDigitalMoneyView = (TextView) _rootView.findViewById(R.id.tv_used_digital_money);
		balanceDigitalMoneyView = (TextView) _rootView.findViewById(R.id.tv_balance_digital_money);
		balanceCremaMoneyView = (TextView) _rootView.findViewById(R.id.tv_balance_crema_money);
		finalResultView = (TextView) _rootView.findViewById(R.id.tv_final_result_pay_money);

		LinearLayout layout_topinfoGrid = (LinearLayout) _rootView.findViewById(R.id.layout_topinfoGrid);
		LinearLayout layout_topinfoGrid_productNameLine = (LinearLayout) _rootView.findViewById(R.id.layout_topinfoGrid_productNameLine);

		directReadButton = (Button) _rootView.findViewById(R.id.btnDirectRead);
		Button btnGoToShopping = (Button) _rootView.findViewById(R.id.iv_shopping);

		tvProdTitle.setText(productInfo.productName);

		// 상품 이름에 따라 그리드 전체 영역이 커졌다 줄어들었다 한다.
		int grid_height = 82;
		int grid_product_name_height = 26;
		// Same height rule as the order screen: more than 27 characters gives a 108 dp grid and a
		// 52 dp name line.
		if (tvProdTitle.length() > 27) {
			grid_height = 108;
			grid_product_name_height = 52;
		}

		LinearLayout.LayoutParams params_productNameLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, holder.dpToPx(grid_product_name_height));
		layout_topinfoGrid_productNameLine.setLayoutParams(params_productNameLine);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, holder.dpToPx(grid_height));

		layout_topinfoGrid.setLayoutParams(params);

		// Both price views show productOriginPrice, which the order screen stored in the singleton
		// from salePrice.
		tvProdPriceOld.setText(String.format("%,d원", digitalMoney.productOriginPrice));
		tvProdPriceNew.setText(String.format("%,d원", digitalMoney.productOriginPrice));
		tvCrema.setText(String.format("%,d원", productInfo.cremaMoneyPay));

		directReadButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Log.v("qq", "qq click");

				// With no network the tap does nothing here.
				if (holder.checkNetwork() == false)
					return;

				// The ids are not known yet: the lookup is still running or has failed. Ask again
				// and let the user tap later.
				if (ebookCode == null || ebookId == null) {
					fetchEbookIds();
					Toast toast = Toast.makeText(activity, activity.getString(R.string.alert_text_downloading_progress_wating_alert_plzNextTime), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 50);
					toast.show();
					return;
				}

				// isDownloadWaiting and the disabled button lock the button for 4000 ms. A tap at
				// 0 s starts the download; the button comes back at 4 s, or sooner if onResume
				// runs.
				if (isDownloadWaiting == false) {
					// Makes one dialog and keeps it until DownLoadProgressReady or onPause dismisses it and
					// sets it to null.
					if (_mProgressDialog == null) {
						_mProgressDialog = new ProgressDialog(getContext());
						_mProgressDialog.setTitle(R.string.alert);
						_mProgressDialog.setMessage(activity.getString(R.string.alert_text_downloading_progress_wating_alert));
						_mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						_mProgressDialog.show();
					} else {
						if (_mProgressDialog != null && !_mProgressDialog.isShowing()) {
							_mProgressDialog.isShowing();
						}
					}
					// 토스트로 대기 안내
					// 4초 동안 버튼 비활성화
					Toast.makeText(activity, activity.getString(R.string.alert_text_downloading_progress_wating_alert), Toast.LENGTH_LONG).show();
					directReadButton.setEnabled(false);
					isDownloadWaiting = true;
					// new Handler() binds to the UI thread's looper because the click runs on that
					// thread, so the delayed runnable may touch the button.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							isDownloadWaiting = false;
							directReadButton.setEnabled(true);
							Log.v("qq", "qq click wait end ");
						}
					}, 4000);
					// The ids passed here come from fetchEbookIds.
					Log.v("qq", "qq click rundownload");
					((BaseFragmentActivity) getActivity()).setDirectDownLoadParamenter(ebookCode, ebookId, "" + productInfo.productNo, productInfo.productName,
							OneClickResultFragment.this);
					((BaseFragmentActivity) getActivity()).runDirectDownLoad();
				} else {
					// Reached only while the 4-second lock is still on.
					Log.v("qq", "qq click wait please");
					Toast toast = Toast.makeText(activity, activity.getString(R.string.alert_text_downloading_progress_wating_alert_plzNextTime), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 50);
					toast.show();
				}
			}
		});

		// Returns to the bottom of the fragment stack, the same as the back row.
		btnGoToShopping.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popFragmentsExceptLast();
			}
		});
	}

	/**
	 * The isShowing check leaves the field untouched if the dialog is already closed.
	 */
	@Override
	public void DownLoadProgressReady() {
		if (_mProgressDialog != null && _mProgressDialog.isShowing()) {
			_mProgressDialog.dismiss();
			_mProgressDialog = null;
		}
	}

	/**
	 * The layout is inflated with a null parent, so its root layout params are not applied. init
	 * must run before setupSubMenu and onResume, since those use holder and directReadButton.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		_rootView = inflater.inflate(R.layout.store_fragment_oneclick_result, null);

		init();
		setupSubMenu();

		_ScrollButtonController = new ScrollButtonController(_rootView);

		// 보유 금액 조회 요청.
		requestAmiInquiry();

		return _rootView;
	}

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

	@Override
	public boolean onMenu() {
		return false;
	}

	@Override
	public boolean onBack() {
		return false;
	}

	/**
	 * Clears any lock left from before the pause. The delayed runnable can still fire later, but
	 * it only sets the same values.
	 */
	@Override
	public void onResume() {
		holder.checkNotice();

		isDownloadWaiting = false;
		directReadButton.setEnabled(true);

		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
		((BaseFragmentActivity) activity).setOnKeyPressedListener(this);

		super.onResume();
	}

	/**
	 * Closes the waiting dialog so it does not stay on screen after this fragment leaves.
	 */
	@Override
	public void onPause() {

		super.onPause();

		if (_mProgressDialog != null) {
			_mProgressDialog.dismiss();
			_mProgressDialog = null;
		}

		((BaseFragmentActivity) activity).setOnKeyPressedListener(null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
	}

	/**
	 * Only the loading indicator is closed; the order itself was handled by the previous screen.
	 */
	@Override
	public void apiNewtworkInterfaceCompelete(final String requestKey, final String response) {
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading(activity);
			}
		});
	}

	/**
	 * The request key is not checked, because this screen only sends the inquiry. values[0] and
	 * values[1] are the new digital and crema balances. The used amounts are worked out again from
	 * the singleton.
	 */
	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(final String requestKey, String realDataStr, final ArrayList<String> values) {

		// 보유 금액 읽어오기.
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading(activity);

				int reTotalDigitalMoney = Integer.parseInt(values.get(0));
				int reTatalCremaMoney = Integer.parseInt(values.get(1));

				usedDigitalMoneyView.setText(String.format("%,d원", digitalMoney.getResultDigitalMoneyPay()));
				usedCremaMoneyView.setText(String.format("%,d원", digitalMoney.getResultCremaMoneyPay()));

				balanceDigitalMoneyView.setText(String.format("%,d원", reTotalDigitalMoney));
				balanceCremaMoneyView.setText(String.format("%,d원", reTatalCremaMoney));

				finalResultView.setText(String.format("%,d원", digitalMoney.getResultDigitalMoneyPay() + digitalMoney.getResultCremaMoneyPay()));

			}
		});
	}

	/**
	 * Every error, whatever its key, only shows the server message; nothing is retried here.
	 */
	@Override
	public void apiNewtworkInterfaceError(final String requestKey, final String errorMessage) {
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading(activity);
				Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Read and written only on the UI thread, by the click handler, the delayed runnable and
	 * onResume.
	 */
	boolean isDownloadWaiting = false;
}

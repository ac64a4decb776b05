/*
 * Loads one content section of a product (the type comes from the arguments) through
 * ApiReqResBridge and shows its text as HTML in a WebView. onCreateView runs init, then
 * requestContents. The success callback stores the detail and renders it on the main thread; the
 * error callback retries while holder.canRetry allows it, and otherwise leaves. When the page
 * finishes loading, the listener registered through setListener is told.
 */
package app.product.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.quavolio.ebook.api.ApiReqResBridge;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.data.DataForApi;
import com.quavolio.ebook.data.DataProductType;
import com.quavolio.ebook.einkstore.R;

import app.book.logic.StoreHelper;

import java.util.ArrayList;

public class ProductContentsFragment extends AbstractNetworkFragment {

	View rootView;
	ApiReqResBridge bridge;
	String productNo;
	String contentsType;
	DataProductType.ProductContentsDetailInfo contentsDetail;
	OnContentsLoadedListener listener;
	WebView webView;

	/**
	 * Lets the owner react once the contents page has finished loading.
	 */
	interface OnContentsLoadedListener {
		public void onContentsLoaded();
	}

	private void init() {
		holder = new StoreHelper(activity);

		// Index 0 is the product number, index 2 the contents type; index 1 is read but not used.
		String[] contentsTypeInfo = getArguments().getStringArray("ContentsType");
		productNo = contentsTypeInfo[0];
		@SuppressWarnings("unused")
		String currentItem = contentsTypeInfo[1];
		contentsType = contentsTypeInfo[2];

		webView = (WebView) rootView.findViewById(R.id.wv_contents);
		webView.getSettings().setDefaultFontSize(15);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					hideLoading(activity);
					// The listener is called without a null check, so setListener must run before
					// the page reaches 100%.
					listener.onContentsLoaded();
				}
			}
		});
	}

	public void setListener(OnContentsLoadedListener listener) {
		this.listener = listener;
	}

	private void renderContents() {
		if (contentsDetail.listContentsDetail.size() > 0) {
			try {
				// Only the first entry's text is shown. Any exception while building or loading it
				// is logged, and the view stays blank.
				String paragraphedString = ApiUtil.MakeParagraphForHtml(contentsDetail.listContentsDetail.get(0).contentsText);
				webView.loadDataWithBaseURL(null, paragraphedString, "text/html", "UTF-8", null);
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void apiNewtworkInterfaceCompelete(String requestCode, String preRequestCode) {
		// Stored on the calling thread; rendering and hiding the overlay are posted to the UI
		// thread.
		contentsDetail = bridge.dataProductContentsData.cContetnsDetail;
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				renderContents();
				hideLoading(activity);
			}
		});
	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String arg0, String arg1, ArrayList<String> arg2) {
	}

	@Override
	public void apiNewtworkInterfaceError(String requestCode, String preRequestCode) {
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A retry builds a new bridge through requestContents. Once retries run out, the
				// user sees an error toast and the fragment pops itself off the back stack.
				if (holder.canRetry()) {
					Toast.makeText(activity.getApplicationContext(), R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					requestContents();
				} else {
					Toast.makeText(activity.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
					popBackStackFor(activity);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.store_fragment_productdetail_product_contents, null);

		init();
		requestContents();

		return rootView;
	}

	private void requestContents() {
		bridge = new ApiReqResBridge(activity);
		DataForApi.DataProductContentsData dataForApi = new DataForApi.DataProductContentsData();
		dataForApi.sContentsType = contentsType;
		dataForApi.sProductNo = productNo;
		bridge.dataProductContentsData = dataForApi;
		bridge.requestData("PRODUCT_DETAIL_PRODUCT_CONTENTS");
		bridge.setListener(this);
	}

	@Override
	public void onResume() {
		holder.checkNotice();
		super.onResume();
	}

}

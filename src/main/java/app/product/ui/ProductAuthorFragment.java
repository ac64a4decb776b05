/*
 * Fetches the author list for the product number passed in the arguments and shows it as generated
 * HTML in a WebView. onCreateView runs init, then requestAuthors. The ApiReqResBridge reports back
 * through apiNewtworkInterfaceCompelete, which stores the result and renders it on the main
 * thread. On error, the request is repeated while holder.canRetry allows it; after that the
 * fragment pops itself off the back stack.
 */
package app.product.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class ProductAuthorFragment extends AbstractNetworkFragment {

	View rootView;
	ApiReqResBridge bridge;
	String sProductNo;
	DataProductType.ProductAuthorList dataProductAuthorList;
	WebView webView;

	private void init() {
		activity.getSharedPreferences("Yes24ebook", Activity.MODE_PRIVATE);
		holder = new StoreHelper(activity);
		sProductNo = getArguments().getString("ProductNo");

		webView = (WebView) rootView.findViewById(R.id.wv_contents);
		webView.getSettings().setDefaultFontSize(15);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					hideLoading(activity);
				}
			}
		});
		// Returning false leaves every touch to the WebView's own handling.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});
	}

	private void referesh() {

		// An empty list loads nothing, so the WebView stays blank.
		if (dataProductAuthorList.listProductAuthor.size() > 0) {
			String contentsHtml = "";

			for (DataProductType.ProductAuthor list : dataProductAuthorList.listProductAuthor) {
				// An image is left out when its address is empty or equals the fixed base string;
				// otherwise it floats left of the author's text.
				if (!list.authorImage.equals("") && !list.authorImage.equals("http://image.bookstore.example/momo")) {
					contentsHtml += "<img src='" + list.authorImage + "' align='left'>";
				}
				contentsHtml += "<h3>" + list.authorName + "</h3><br/>";
				if (list.authorIntroduce != null) {
					// An introduction is added only when present; a null one leaves just the name
					// heading.
					contentsHtml += ApiUtil.MakeParagraphForHtml(list.authorIntroduce);
				}
			}

			// With a null base URL, the page is built only from the absolute image addresses in
			// the markup.
			webView.loadDataWithBaseURL(null, contentsHtml, "text/html", "UTF-8", null);
		}

	}

	@Override
	public void apiNewtworkInterfaceCompelete(String requestCode, String preRequestCode) {
		// May be called off the main thread, so the result is stored here and rendering is posted
		// to the UI thread.
		dataProductAuthorList = bridge.dataProductAuthorListData.cProductAuthorListData;
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				referesh();
				hideLoading(activity);
			}
		});

	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String apiName, String response, ArrayList<String> param) {
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading(activity);
			}
		});
	}

	@Override
	public void apiNewtworkInterfaceError(String requestCode, String preRequestCode) {
		((Activity) activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (holder.canRetry()) {
					Toast.makeText(activity.getApplicationContext(), R.string.msg_error_retry, Toast.LENGTH_SHORT).show();
					requestAuthors();
				} else {
					Toast.makeText(activity.getApplicationContext(), R.string.msg_error_data, Toast.LENGTH_SHORT).show();
					popBackStackFor(activity);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.store_fragment_productdetail_product_author, null);

		init();
		requestAuthors();

		return rootView;
	}

	/**
	 * Each attempt, including a retry, creates a new bridge and registers this fragment as its
	 * listener.
	 */
	private void requestAuthors() {
		bridge = new ApiReqResBridge(activity);
		DataForApi.DataProductAuthorListData sProductAuthorListData = new DataForApi.DataProductAuthorListData();
		sProductAuthorListData.sProductNo = sProductNo;
		bridge.dataProductAuthorListData = sProductAuthorListData;
		bridge.requestData("PRODUCT_DETAIL_PRODUCT_AUTHOR_LIST");
		bridge.setListener(this);
	}

	@Override
	public void onResume() {
		holder.checkNotice();
		super.onResume();
	}

}

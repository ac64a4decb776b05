/*
 * Hosts a mobile order page in a WebView for one fixed product, building the order URL from
 * product values set in init plus an app key. init wires the views and the page and scroll
 * buttons. It also installs a WebViewClient that keeps http(s) navigation in the view and hands
 * other schemes to external apps, and a WebChromeClient that turns page alerts into native dialogs
 * and drives the loading overlay from page progress. Page scripts call an inner bridge object to
 * close the screen or to fetch ebook identifiers on a worker thread, which are stored in fields.
 * init must run before onCreate builds the URL, because the product fields it sets are part of
 * that URL.
 */
package com.quavolio.ebook.einkstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.utils.CommonLogic;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class TestOrderActivity extends Activity {
	WebView wvOrder;
	LinearLayout llLoading;
	AlertDialog.Builder alertIsp;

	int pageMaxScrollsize = 0;
	int moveScrollValue = 700 + 1000;
	int DeviceUnderException = 150;
	int movePerScroll = 850;

	/**
	 * Opened in init with mode 0, the private mode for the app's own settings file.
	 */
	SharedPreferences cSetting;
	CommonLogic cLogic;
    String sActionType, sProductNo, sOptNo, sQty, sProductName;
	String ePubEbookCode;
	String ePubEbookID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_test_store_fragment_order);

		init();

        setSubTitle();

		String oUrl = "https://m.bookshop.example/momo/order/mobileOrderReg.aspx?appKey="+cLogic.GetAppKey()+"&ActionType="+ sActionType+"&no="+ sProductNo+"&seq="+ sOptNo+"&cnt="+ sQty + "&appName=" + ApiUtil.getAppName();
        // the app key is masked so it never reaches the log
        Log.d("Yes24","Load Url : " + oUrl.replaceAll("appKey=[^&]*", "appKey=***"));
		wvOrder.loadUrl(oUrl);
	}
	
	/**
	 * The overlay is shown by both the progress callback and the error callback, so it can
	 * reappear after loading has finished.
	 */
	public void showDialog() {
		llLoading.setVisibility(View.VISIBLE);
	}

	public void hideDialog() {
		// INVISIBLE rather than GONE keeps the overlay's space in the layout, so the page does not
		// shift when it toggles.
		llLoading.setVisibility(View.INVISIBLE);
	}

	private void init() {
		cSetting = getSharedPreferences("Yes24ebook", 0);
		cLogic = new CommonLogic(this);

		// Built once and shown again each time a payment-app link finds no app to handle it. The
		// positive button opens the download page externally, and the negative button only shows a
		// cancellation toast.
		alertIsp = new CremaAlertBuilder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.title_alertdialog)
				.setMessage(R.string.msg_install)
				.setPositiveButton(R.string.button_install, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp"));
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(TestOrderActivity.this, R.string.msg_order_cancel, Toast.LENGTH_SHORT).show();
					}
				});

		// Positions are action type, product number, product name, option number and quantity.
		// Only the DIRECT action copies positions 1 to 4. Any other action leaves those fields
		// null, and Java string concatenation then puts the text null into the URL.
		String bundle[] = { "DIRECT", "29344670", "니시우라 사진관의 비밀", "1", "1" };

		sActionType = bundle[0];

		if (sActionType.equals("DIRECT")) {
			sProductNo = bundle[1];
			sProductName = bundle[2];
			sOptNo = bundle[3];
			sQty = bundle[4];
		}

		Button btnTitleLeft = (Button)findViewById(R.id.btn_title_left);
		wvOrder = (WebView) findViewById(R.id.wv_order);
		llLoading = (LinearLayout) findViewById(R.id.ll_loading);
		Button btnPageUp = (Button)findViewById(R.id.btn_page_up);
		Button btnPageDown = (Button)findViewById(R.id.btn_page_down);
        TextView tvAlertMsg = (TextView)findViewById(R.id.tv_msg_alert);


		tvAlertMsg.setVisibility(View.VISIBLE);
		tvAlertMsg.setText("주문 도서 처리 중...");
		// The overlay starts visible so the page is covered until onProgressChanged reports 100.
		showDialog();


		// The handler branches on the clicked view's id, and only the page up and page down ids
		// change the scroll position.
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.btn_page_up) {
					// The step is clamped at the top. With scrollY at 300, 300 - 500 = -200 is
					// below zero, so the view goes to 0 instead of scrolling by -500.
					if(wvOrder.getScrollY() - 500 < 0)
						wvOrder.scrollTo(0, 0);
					else
						wvOrder.scrollBy(0, -500);
				} else if (id == R.id.btn_page_down) {
					// The step is clamped at the content height. With a height of 1200 and scrollY
					// at 900, 1400 > 1200, so the view goes to 1200.
					if(wvOrder.getScrollY() + 500 > wvOrder.getContentHeight())
						wvOrder.scrollTo(0, wvOrder.getContentHeight());
					else
						wvOrder.scrollBy(0, 500);
				}
			}
		};
		Button btnScrollTop = (Button) findViewById(R.id.btn_scroll_top);
		Button btnScrollUp = (Button) findViewById(R.id.btn_scroll_up);
		Button btnScrollDown = (Button) findViewById(R.id.btn_scroll_down);
		Button btnScrollBottom = (Button) findViewById(R.id.btn_scroll_bottom);
		btnScrollTop.setOnClickListener(onClick);
		btnScrollUp.setOnClickListener(onClick);
		btnScrollDown.setOnClickListener(onClick);
		btnScrollBottom.setOnClickListener(onClick);
		btnPageUp.setOnClickListener(onClick);
		btnPageDown.setOnClickListener(onClick);


		wvOrder.getSettings().setJavaScriptEnabled(true);
		wvOrder.getSettings().setSavePassword(false);
		wvOrder.getSettings().setDomStorageEnabled(true);
		wvOrder.clearCache(true);
		// Exposes the bridge's @JavascriptInterface methods to scripts on any page this view
		// loads.
		wvOrder.addJavascriptInterface(new Yes24JsBridge(), "Yes24App");
		wvOrder.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Log.d("Yes24","Load Url : " + url);
					if (url.startsWith("http://") || url.startsWith("https://")) {
						// Loading the URL here and returning true keeps web navigation inside this
						// view rather than in an external browser.
						view.loadUrl(url);
					} else {
						// non-web schemes are handed to an external app
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
				} catch (ActivityNotFoundException e) {
					// When no app handles a payment-app link, the view steps back two history
					// entries and the install prompt appears. For other unhandled schemes the
					// method falls through to return true, so nothing is loaded.
					if (url.startsWith("ispmobile://")) {
						wvOrder.goBackOrForward(-2);
						alertIsp.show();
						return false;
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				Toast.makeText(TestOrderActivity.this, R.string.msg_error_data,
						Toast.LENGTH_SHORT).show();
				// After a load error the overlay is shown again and the toast reports the failure.
				showDialog();
			}
		});
		wvOrder.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 final JsResult result) {
				// Returning true means the app owns the alert. The dialog is not cancelable, so
				// the page script waits until one of the buttons confirms or cancels the JsResult.
				new CremaAlertBuilder(TestOrderActivity.this).setTitle("Yes24")
						.setMessage(message)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						})
						.setCancelable(false).create().show();

				return true;
			}

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value below 100 keeps the overlay up, so it only hides once the page reports
                // a complete load.
                if(newProgress == 100)
                    hideDialog();
                else
                    showDialog();
            }


		});


	}


	private void setSubTitle() {
		// 서브정보 보여주는 부분
        Button btnSubBack = (Button) findViewById(R.id.btnBackSubMenu);
        btnSubBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout cBtnBackLayout = (LinearLayout) findViewById(R.id.layoutBackSubMenu);
        cBtnBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegating to the button means a tap on the whole back area finishes the
                // activity the same way the button does.
                btnSubBack.performClick();
            }
        });


        TextView tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
        tvSubTitle.setText(getResources().getString(R.string.button_order));
	}

	/**
	 * The WebView calls these methods on a background thread rather than the UI thread.
	 */
	private class Yes24JsBridge {

		@JavascriptInterface
		public void closeActivity() {
			// finish is posted to the UI thread because the bridge call does not arrive there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}


		@JavascriptInterface
		public void moveShelf()
		// 책장으로 이동
		{
			Log.v("Qq", "Qq OrderFragment moveShelf()");


            // The request runs on a new thread because Android forbids network access on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String reqUrl = "http://api.bookshop.example/MobileAPI3/ebookApp.svc/GetYes24GoodsNoTOKepubGoodsNo?goodsNo=" +sProductNo;
                        URL url = new URL(reqUrl);
                        HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();

                        // The response body is parsed as one JSON object. A null result, a
                        // non-object result or a missing key throws, and the catch below absorbs
                        // it.
                        JSONObject elObj = (JSONObject) JSONValue.parse(new InputStreamReader(urlconn.getInputStream()));

                        // These two fields are written from the worker thread. If the request
                        // fails they keep whatever values they held before.
                        ePubEbookCode = elObj.get("EBOOK_CODE").toString();
                        ePubEbookID = elObj.get("EBOOK_ID").toString();

                        Log.v("Qq", "Qq OrderFragment moveShelf()  ePubEbookCode:" + ePubEbookCode + " /  ePubEbookID:" + ePubEbookID + " /sProductNo: "+ sProductNo + "  / sProductName:"+ sProductName);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } catch (Exception ex) {
                        // Any failure is only printed, so the page script gets no sign that the
                        // lookup failed.
                        ex.printStackTrace();
                    }
                }
            }).start();
		}
	}
}

/*
 * Shows the order checkout page in a WebView and lets that page's script call back into the app
 * through a JavaScript bridge. onCreateView runs init, then setupHeader, then builds the order
 * URL, because init creates the StoreHelper session and parses the order fields that the URL
 * needs. When the page calls moveShelf, a worker thread fetches an ebook code and id for the
 * product. The hosting BaseFragmentActivity then starts a direct download, with this fragment as
 * its progress listener. The downloading flag and progressDialog are shared by the bridge, the
 * WebView client, DownLoadProgressReady and the lifecycle callbacks. Scroll buttons and hardware
 * page keys move the WebView using per-device sizes set in onResume.
 */
package app.product.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.common.ReversedButtonDialogBuilder;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.control.DialogDownLoadProgress;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import app.book.logic.StoreHelper;
import app.book.util.BookUtils;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class OrderFragment extends AbstractNetworkFragment implements BaseFragmentActivity.onKeyPressedListener, DialogDownLoadProgress.IdialogDownLoadProgressListener {

	View rootView;
	WebView webView;
	LinearLayout loadingLayout;
	Button pageUpButton, pageDownButton;
	Button scrollUpButton, scrollDownButton;
	String productNo;
	String productName;
	/**
	 * Filled from the argument array only when actionType is DIRECT; otherwise they stay null.
	 */
	String actionType, seq, count;
	/**
	 * maxScrollY is recomputed on every scroll click. The three sizes below are defaults that
	 * applyLayoutSizes replaces in onResume.
	 */
	int maxScrollY = 0;
	int bottomOffset = 1700;
	int contentPadding = 150;
	int scrollStep = 850;
	/**
	 * Built once in init and shown only when an ispmobile link has no app to handle it.
	 */
	AlertDialog.Builder ispDialog;
	/**
	 * Created lazily by moveShelf and set back to null whenever it is dismissed, so the next
	 * request builds a fresh dialog.
	 */
	private ProgressDialog progressDialog;

	String ebookCode;
	String ebookId;
	StoreHelper session;

    private class ShelfJsBridge {

        @JavascriptInterface
        public void moveShelf()
        {
            Log.v("Qq","Qq OrderFragment moveShelf()");
            // WebView calls JavascriptInterface methods on a background thread, so the call
            // re-posts itself to the main thread and returns; the re-posted call passes this
            // check.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ((Activity) activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moveShelf();
                    }
                });
                return;
            }
            // Without a network, returns before any dialog or request is started.
            if(session.checkNetwork() == false) {
                return;
            }

            // Gate against repeated taps while a lookup is in progress; the else branch only shows
            // a "try later" toast.
            if (downloading == false) {

                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setTitle(R.string.alert);
                    progressDialog.setMessage(activity.getString(R.string.alert_text_downloading_progress_wating_alert));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                }
                else if (progressDialog != null && progressDialog.isShowing() == false){
                    progressDialog.isShowing();
                }

                Toast.makeText(activity, activity.getString(R.string.alert_text_downloading_progress_wating_alert), Toast.LENGTH_LONG).show();
                // allow the next request again after a delay
                final Handler handler = new Handler();
                // Clears the flag four seconds after the tap, whether or not the request has
                // finished, so a later tap can start another lookup.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        Log.v("qq", "qq click wait end ");
                    }
                }, 4000);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The flag is set on the worker thread when it starts, not at the
                            // moment of the tap.
                            downloading = true;
                            // request EPUB ID & Code
                            String sUrlAddress = "https://api.bookstore.example/MobileAPI3/ebookApp.svc/GetYes24GoodsNoTOKepubGoodsNo?goodsNo=" + productNo;
                            URL url = new URL(sUrlAddress);
                            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

                            // The whole response body is parsed as one JSON object; any other
                            // top-level shape fails the cast and goes to the catch below.
                            JSONObject jsonObject = (JSONObject) JSONValue.parse(new InputStreamReader(httpConn.getInputStream()));

                            // If either key is absent, get returns null and toString throws, which
                            // also takes the error path.
                            ebookCode = jsonObject.get("EBOOK_CODE").toString();
                            ebookId = jsonObject.get("EBOOK_ID").toString();

                            Log.v("Qq", "Qq OrderFragment moveShelf()  ePubEbookCode:" + ebookCode + " /  ePubEbookID:" + ebookId + " /sProductNo: " + productNo + "  / sProductName:" + productName);

                            Activity currentActivity = (Activity) activity;
                            // Starting the download touches the activity and its views, so it runs
                            // on the main thread.
                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(activity);

                                    ((BaseFragmentActivity) getActivity()).setDirectDownLoadParamenter(ebookCode, ebookId, productNo, productName, OrderFragment.this);

                                    ((BaseFragmentActivity) getActivity()).runDirectDownLoad();

                                }
                            });
                        } catch (Exception e) {
                            // Any failure (I/O, parsing, a missing key) dismisses the wait dialog
                            // through DownLoadProgressReady and shows an error toast; downloading
                            // stays set until the four-second reset.
                            e.printStackTrace();
                            ((Activity) activity).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    OrderFragment.this.DownLoadProgressReady();
                                    Toast.makeText(activity, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                });

                thread.start();
            }
            else {
                Toast toast = Toast.makeText(activity, activity.getString(R.string.alert_text_downloading_progress_wating_alert_plzNextTime), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 50);
                toast.show();
            }
        }

        @JavascriptInterface
        public void closeActivity()
		{
			// Called from the bridge thread, so the back-stack pop is posted to the main thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OrderFragment.this.popBackStackFor(activity);
				}
			});
		}


    }

	/**
	 * Called both by the download progress dialog and by the bridge's error path. It dismisses
	 * only a dialog that is showing and clears the field so moveShelf creates a new one.
	 */
	@Override
	public void DownLoadProgressReady() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

    /**
     * The first matching BookUtils flag decides the sizes; for example isCrema0610 gives
     * bottomOffset 1200, contentPadding 160 and scrollStep 600. Any device that matches no flag
     * gets 1000, 200 and 550.
     */
    private void applyLayoutSizes() {
        if (BookUtils.isCrema0630) {
            bottomOffset = 1400;
            contentPadding = 190;
            scrollStep = 550;

        } else if(BookUtils.isCrema0610){
            bottomOffset = 1200;
            contentPadding = 160;
            scrollStep = 600;
        } else if(BookUtils.isCrema0640 || BookUtils.isCrema0660 || BookUtils.isCrema0640N || BookUtils.isCrema0670){
            bottomOffset = 1000;
            contentPadding = 190;
            scrollStep = 550;
        } else if(BookUtils.isCrema0650){
            bottomOffset = 1400;
            contentPadding = 190;
            scrollStep = 550;
        }else{
            bottomOffset = 1000;
            contentPadding = 200;
            scrollStep = 550;
        }
    }

    private void setupHeader() {
        Button btn_back_sub_menu = (Button) rootView.findViewById(R.id.btnBackSubMenu);
        btn_back_sub_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStackFor(activity);
            }
        });

        LinearLayout layout_back_sub_menu = (LinearLayout) rootView.findViewById(R.id.layoutBackSubMenu);
        layout_back_sub_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards clicks so the whole back area behaves like the back button.
                btn_back_sub_menu.performClick();
            }
        });

        TextView tv_subtitle = (TextView) rootView.findViewById(R.id.tvSubTitle);
        tv_subtitle.setText(getResources().getString(R.string.button_order));
    }

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@SuppressWarnings("deprecation")
	private void init() {
		activity.getSharedPreferences("Yes24ebook", Activity.MODE_PRIVATE);
		session = new StoreHelper(activity);
		// The positive button opens the install page through an ACTION_VIEW intent; the negative
		// button only shows a cancellation toast.
		ispDialog = new ReversedButtonDialogBuilder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.title_alertdialog).setMessage(R.string.msg_install)
				.setPositiveButton(R.string.button_install, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp")));
					}
				}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Toast.makeText(activity, R.string.msg_order_cancel, Toast.LENGTH_SHORT).show();

					}
				});

		// Index 0 is the action type. For DIRECT, indexes 1 to 4 are the product number, product
		// name, seq and count.
		String[] orderInfo = getArguments().getStringArray("Order");
		actionType = orderInfo[0];
		if (actionType.equals("DIRECT")) {
			productNo = orderInfo[1];
			productName = orderInfo[2];
			seq = orderInfo[3];
			count = orderInfo[4];
		}

		Button title_btn_left = (Button) rootView.findViewById(R.id.btn_title_left);

		webView = (WebView) rootView.findViewById(R.id.wv_order);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);

		pageUpButton = (Button) rootView.findViewById(R.id.btn_page_up);
		pageDownButton = (Button) rootView.findViewById(R.id.btn_page_down);

		TextView tv_alert_msg = (TextView) rootView.findViewById(R.id.tv_msg_alert);
		tv_alert_msg.setVisibility(View.VISIBLE);
		tv_alert_msg.setText("주문 도서 처리 중...");

		// The overlay stays visible until the page reports 100% progress.
		showLoading();

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				int viewId = v.getId();
                // The scroll limit is the padded content height times the zoom scale. For example,
                // content height 3000, padding 200 and scale 1.0 give 3200; with bottomOffset 1000
                // the lowest scroll position is 2200.
                maxScrollY = (int) Math.floor((webView.getContentHeight() + contentPadding) * webView.getScale());
				if (viewId == R.id.btn_scroll_up || viewId == R.id.btn_scroll_top) {
					if(viewId == R.id.btn_scroll_top){
						webView.scrollTo(0, 0);
						return;
					}
					// A step up that overshoots above 0 is clamped back to the top.
					if (webView.getScrollY() > 0) {
						webView.scrollBy(0, -scrollStep);
						if (webView.getScrollY() < 0)
							webView.scrollTo(0, 0);
					} else {
						webView.scrollTo(0, 0);
					}
				} else if (viewId == R.id.btn_scroll_down || viewId == R.id.btn_scroll_bottom) {
					if(viewId == R.id.btn_scroll_bottom){
						webView.scrollTo(0, maxScrollY - bottomOffset);
						return;
					}
					// Scrolling down is clamped to maxScrollY - bottomOffset. For example, from
					// 1800 with step 550 the view lands at 2350, which exceeds 2200, so it is
					// pulled back to 2200.
					if (webView.getScrollY() < (maxScrollY - bottomOffset)) {
						webView.scrollBy(0, scrollStep);
						if (webView.getScrollY() > (maxScrollY - bottomOffset))
							webView.scrollTo(0, maxScrollY - bottomOffset);
					} else {
						webView.scrollTo(0, maxScrollY - bottomOffset);
					}
				}
			}
		};

		Button scroll_top_btn = (Button) rootView.findViewById(R.id.btn_scroll_top);
		scrollUpButton = (Button) rootView.findViewById(R.id.btn_scroll_up);
		scrollDownButton = (Button) rootView.findViewById(R.id.btn_scroll_down);
		Button scroll_last_btn = (Button) rootView.findViewById(R.id.btn_scroll_bottom);

		scroll_top_btn.setOnClickListener(onClickListener);
		scrollUpButton.setOnClickListener(onClickListener);
		scrollDownButton.setOnClickListener(onClickListener);
		scroll_last_btn.setOnClickListener(onClickListener);
		pageUpButton.setOnClickListener(onClickListener);
		pageDownButton.setOnClickListener(onClickListener);

		// JavaScript must be on for both the page scripts and the bridge. clearCache(true) also
		// drops disk-cached files, so the order page is fetched fresh.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.clearCache(true);
		// Page script reaches moveShelf and closeActivity through the name given as the second
		// argument.
		webView.addJavascriptInterface(new ShelfJsBridge(), "Yes24App");
		webView.setWebViewClient(new WebViewClient() {
			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error shows a toast and leaves the loading overlay visible.
				Toast.makeText(activity, R.string.msg_error_data, Toast.LENGTH_SHORT).show();
				showLoading();
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Log.d("BookStore", "Load Url : " + url);
					// Any navigation clears the download gate, so moveShelf can run again on the
					// new page.
					downloading = false;
					// http and https stay inside this WebView; any other scheme is handed to the
					// system as an ACTION_VIEW intent.
					if (url.startsWith("http://") || url.startsWith("https://")) {

						view.loadUrl(url);
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				} catch (ActivityNotFoundException e) {
					// payment app missing: step back and offer to install it
					if (url.startsWith("ispmobile://")) {
						// When no app handles an ispmobile link, the view steps back two history
						// entries and offers the install dialog. A missing handler for any other
						// scheme is ignored, and the method returns true so the page stays where
						// it is.
						webView.goBackOrForward(-2);
						ispDialog.show();
						return false;
					}
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// The dialog cannot be cancelled, so every alert ends in confirm or cancel.
				// Returning true tells the WebView that the app shows the alert itself.
				new ReversedButtonDialogBuilder(activity).setTitle("BookStore").setMessage(message).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).setCancelable(false).create().show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress below 100 shows the overlay again, so each navigation covers the
				// page until it finishes.
				if (newProgress == 100) {
					hideLoading();
				} else {
					showLoading();
				}
			}
		});
	}

	@Override
	public void apiNewtworkInterfaceCompelete(String requestCode, String preRequestCode) {

	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String requestCode, String preRequestCode, ArrayList<String> values) {

	}

	@Override
	public void apiNewtworkInterfaceError(String requestCode, String preRequestCode) {

	}

	public void hideLoading() {
		loadingLayout.setVisibility(View.INVISIBLE);
	}

	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
	}

	@Override
	public boolean onBack() {
		return false;
	}

	boolean downloading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.store_fragment_order, null);

		init();
        setupHeader();

		// Fields left null in init are written into the query as the text "null", and the values
		// are concatenated without encoding.
		String url = "https://m.bookstore.example/momo/order/mobileOrderReg.aspx?appKey=" + session.getAppKey() + "&ActionType=" + actionType + "&no=" + productNo + "&seq=" + seq + "&cnt=" + count + "&appName=" + ApiUtil.getAppName();
		Log.d("BookStore", "Load Url : " + url);
		webView.loadUrl(url);
		return rootView;
	}

	@Override
	public boolean onMenu() {
		return false;
	}

	@Override
	public boolean onNextPage() {
		// Hardware page keys reuse the scroll-button logic; returning true reports the key as
		// handled.
		scrollDownButton.performClick();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses any wait dialog and stops key routing to this fragment while it is paused.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		((BaseFragmentActivity) activity).setOnKeyPressedListener(null);
	}

	@Override
	public boolean onPreviousPage() {
		scrollUpButton.performClick();
		return true;
	}

	@Override
	public void onResume() {
		// Re-registers the key listener, applies the per-device sizes and reopens the download
		// gate each time the fragment returns.
		session.checkNotice();
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
		((BaseFragmentActivity) activity).setOnKeyPressedListener(this);
        applyLayoutSizes();
        downloading = false;
		super.onResume();

	}

}

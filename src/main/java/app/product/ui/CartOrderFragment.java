/*
 * Shows the cart checkout web page in a WebView and adds scrolling driven by buttons and keys,
 * tuned for each device model. It also gives the page a JavaScript bridge to call when an order
 * finishes. The order number is taken from URLs that the WebViewClient intercepts. moveShelf later
 * uses that number to fetch the order's book list on a worker thread, then starts a direct
 * download or shows an alert. onResume registers the key listener again and resets the scroll
 * tuning and the download flag; onPause removes the listener and closes the progress dialog.
 */
package app.product.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

import app.book.util.BookUtils;
import app.book.logic.StoreHelper;

public class CartOrderFragment extends AbstractNetworkFragment implements BaseFragmentActivity.onKeyPressedListener , DialogDownLoadProgress.IdialogDownLoadProgressListener{

	WebView wvOrder;// 웹뷰 객체
	View rootView;

	/**
	 * Recomputed on every scroll click as the scaled content height plus calPadding. The lowest
	 * reachable scroll position is this value minus webScrollBottomLimit.
	 */
	int scrollLimit = 0;
	/**
	 * Default scroll tuning. applyDeviceScrollSettings overwrites both values on every resume, so
	 * these defaults only hold before the first onResume.
	 */
	int webScrollBottomLimit = 1700;
	int calPadding = 150;

	Button btnScrollDown, btnScrollUp,
	btnPageUp,btnPageDown;
	LinearLayout ll_loading;
	
	/**
	 * Set to the text after "ordNo=" in the last URL the WebView was asked to load, and sent in
	 * the order list request in moveShelf.
	 */
	String orderNo;
	/**
	 * Filled by the worker thread in moveShelf from the last item in the order list response, then
	 * read on the UI thread to start a direct download.
	 */
	int ebookCode;
	String ebookId;
	int fileExtGb;
	int totalResultCount;
	String goodsName;
	
	/**
	 * Built once in init and shown again each time a link with the one scheme checked in
	 * shouldOverrideUrlLoading cannot be opened.
	 */
	AlertDialog.Builder alertDialog;
	
	/**
	 * Registers this fragment with the host activity so the title bar back button is controlled
	 * here; onResume repeats the call.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.store_fragment_order, null);
		// init and the listeners below use the activity field, so it is set before init runs.
		activity = getActivity();
		// init must come first because it creates holder, which the URL below reads for the app
		// key and the stored cart number.
		init();
		// 상단메뉴 구성 및 이벤트 설정
		bindSubMenuEvent();
		// Opens the order page in cart mode for the cart number saved in preferences. JavaScript
		// and the bridge are already set up by this point.
		String url = "https://m.bookstore.example/momo/order/mobileOrderReg.aspx?appName="
				+ ApiUtil.getAppName()
				+ "&appKey="
				+ holder.getAppKey()
				+ "&actionType=CART&cartNo="
				+ holder.getPref("CartNo");

		Log.d("BookStore", url);
		wvOrder.loadUrl(url);
		return rootView;
	}

	/**
	 * 상단메뉴 구성 및 이벤트 설정
	 */
	private void bindSubMenuEvent() {
		Button btnBackSubMenu = (Button) rootView.findViewById(R.id.btnBackSubMenu);
		btnBackSubMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popBackStackFor(activity);
			}
		});
		// The surrounding layout forwards taps to the back button, so the larger area behaves the
		// same as the button.
		LinearLayout layoutBackSubMenu = (LinearLayout) rootView.findViewById(R.id.layoutBackSubMenu);
		layoutBackSubMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnBackSubMenu.performClick();

			}
		});

		TextView tvSubTitle = (TextView) rootView.findViewById(R.id.tvSubTitle);
		tvSubTitle.setText(getResources().getString(R.string.title_cart));
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void init() {
		// Replaces holder with a helper bound to this activity; onCreateView and moveShelf read it
		// afterward.
		holder = new StoreHelper(activity);

		// shown when the ISP payment app is missing
		alertDialog = new ReversedButtonDialogBuilder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.title_alertdialog)
				.setMessage(R.string.msg_install)
				.setPositiveButton(R.string.button_install,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp")));
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Toast.makeText(activity, R.string.msg_order_cancel,
										Toast.LENGTH_SHORT).show();
							}
						});

		ll_loading = (LinearLayout)rootView.findViewById(R.id.ll_loading);
		
		wvOrder = (WebView) rootView.findViewById(R.id.wv_order);
		btnPageUp = (Button) rootView.findViewById(R.id.btn_page_up);
		btnPageDown = (Button) rootView.findViewById(R.id.btn_page_down);
		
		TextView tv = (TextView) rootView.findViewById(R.id.tv_msg_alert);
		tv.setVisibility(View.VISIBLE);
		tv.setText("주문 도서 처리 중....");
		
		WebSettings settings = wvOrder.getSettings();

		// One listener serves all the scroll buttons and dispatches on view id. Scrolling is
		// clamped to the range 0 to scrollLimit - webScrollBottomLimit. Example: content height
		// 3000 at scale 1.0 with calPadding 200 gives scrollLimit 3200 and a bottom bound of 2200,
		// so a step of 550 from 2000 lands at 2550 and is pulled back to 2200.
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int bid = v.getId();

				int currTop = 0;

				// Computed fresh on each click because the content height and zoom change as the
				// page loads.
				scrollLimit = (int) Math.floor((wvOrder.getContentHeight() + calPadding) * wvOrder.getScale());

				if (bid == R.id.btn_scroll_up) {

					currTop = wvOrder.getScrollY();

					if (currTop > 0) {
						wvOrder.scrollBy(0, - scrollStep);

						// Stepping up from a small offset can overshoot above the top, so the
						// position is pinned back to 0.
						if (wvOrder.getScrollY() < 0) {
							wvOrder.scrollTo(0, 0);
						}
					} else {
						wvOrder.scrollTo(0, 0);
					}
				
				} else if (bid == R.id.btn_scroll_down) {
					
					currTop = wvOrder.getScrollY();

					if ( currTop < (scrollLimit - webScrollBottomLimit)) {
						wvOrder.scrollBy(0, scrollStep);

						if (wvOrder.getScrollY() > (scrollLimit - webScrollBottomLimit)) {
							wvOrder.scrollTo(0, scrollLimit - webScrollBottomLimit);
						}
					} else {
						wvOrder.scrollTo(0, scrollLimit - webScrollBottomLimit);
					}
				
				} else if (bid == R.id.btn_scroll_top) {
					
					wvOrder.scrollTo(0, 0);
				
				} else if (bid == R.id.btn_scroll_bottom) {
					
					wvOrder.scrollTo(0, scrollLimit - webScrollBottomLimit);
				
				}
			}
		};
		
		btnScrollUp = (Button) rootView.findViewById(R.id.btn_scroll_up);
		btnScrollDown = (Button) rootView.findViewById(R.id.btn_scroll_down);
		
		Button btnScrollTop = (Button) rootView.findViewById(R.id.btn_scroll_top);
		Button btnScrollBottom = (Button) rootView.findViewById(R.id.btn_scroll_bottom);

		btnScrollTop.setOnClickListener(clickListener);
		btnScrollUp.setOnClickListener(clickListener);
		btnScrollDown.setOnClickListener(clickListener);
		btnScrollBottom.setOnClickListener(clickListener);

		btnPageUp.setOnClickListener(clickListener);
		btnPageDown.setOnClickListener(clickListener);
		
		settings.setJavaScriptEnabled(true); // 자바스크립트 사용

		settings.setSavePassword(false); // 암호저장 설정
		settings.setDomStorageEnabled(true); // 웹스토리지 확성화

		// The cache is cleared before the first load, so the order page is requested again each
		// time the fragment is created.
		wvOrder.clearCache(true);

		// Exposes JsBridge to page scripts under a fixed name. Its closeActivity and moveShelf
		// methods are how the page signals back to the app.
		wvOrder.addJavascriptInterface(new JsBridge(), "Yes24App");
		
		wvOrder.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Shows the WebView's error text and hides the loading panel, so the panel does
				// not stay up after a failed load.
				Toast.makeText(activity, description, Toast.LENGTH_SHORT)
						.show();
				hideLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			// Every intercepted URL first updates orderNo. After that, http and https URLs load
			// inside the WebView, and other schemes go to an external app through ACTION_VIEW.
			// Returning true tells the WebView the load was handled here.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Log.d("BookStore", "Load Url : " + url);
					
					int startIndex = url.indexOf("ordNo=") + 6;
					orderNo = url.substring(startIndex);
					
					System.out.println("orderNo = " + orderNo);
					
					if (url.startsWith("http://") || url.startsWith("https://")) {
						view.loadUrl(url);
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					}
				} catch (ActivityNotFoundException anfe) {
					Log.d("test", "Activitynotfonund");
					// When no app handles that payment scheme, the WebView steps two entries back
					// in history and offers the install dialog, and returning false hands the URL
					// back to the WebView. Other unhandled schemes fall through to return true.
					if (url.startsWith("ispmobile://")) {
						wvOrder.goBackOrForward(-2);
						alertDialog.show();
						return false;
					} 
				}

				return true;
			}
		});

		wvOrder.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Replaces the page's alert with a dialog that cannot be cancelled, so the
				// JsResult is always confirmed or cancelled. Returning true stops the WebView from
				// showing its own alert.
				new ReversedButtonDialogBuilder(activity).setTitle("BookStore")
						.setMessage(message)
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								})
						.setNegativeButton(R.string.button_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								}).setCancelable(false).create().show();

				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {

				// The loading panel stays visible for any progress below 100, including the start
				// of each new page.
				if (progress == 100) {
					hideLoading();
				} else {

					showLoading();

				}
			}
		});
	}

	/**
	 * INVISIBLE rather than GONE keeps the panel's space in the layout.
	 */
	public void hideLoading() {

			ll_loading.setVisibility(LinearLayout.INVISIBLE);

	}

	public void showLoading() {

			ll_loading.setVisibility(LinearLayout.VISIBLE);

	}

	/**
	 * Scroll distance for each up or down click. The value 850 holds until
	 * applyDeviceScrollSettings sets it to 600 or 550 on resume.
	 */
	int scrollStep = 850;

	/**
	 * Returning false leaves the back and menu keys to the activity. The page keys below are
	 * consumed after they drive the scroll buttons.
	 */
	@Override
	public boolean onBack() {
		return false;
	}
	
	@Override
	public boolean onNextPage() {
		// The hardware next-page key reuses the scroll-down button, so the clamping logic lives in
		// one place.
		btnScrollDown.performClick();
		return true;

	}

	@Override
	public boolean onMenu() {
		return false;
	}

	@Override
	public boolean onPreviousPage() {
		btnScrollUp.performClick();
		return true;
	}
	
	/**
	 * Set by the moveShelf worker thread while it fetches the order list, and cleared by a
	 * 4-second timer or on resume. While it is set, moveShelf only shows a wait toast.
	 */
	boolean downloadBusy = false;

	@Override
	public void onResume() {
		// 알림등록
		holder.checkNotice();

		//OnKeyPressedListener및 뒤로가기 자원을 컨트롤 해줄 리스너 등록
		((BaseFragmentActivity) activity).controlTitleBarBackButton(this);
		((BaseFragmentActivity) activity).setOnKeyPressedListener(this);
		
		// Runs on every resume, so the device tuning replaces the field defaults before the user
		// can scroll.
		applyDeviceScrollSettings();
		
		downloadBusy =false;

		super.onResume();
	}

	/**
	 * Adjusts the scroll limits and step to the device model.
	 */
	private void applyDeviceScrollSettings() {
		// The flags are tested in order and the first match wins. Every branch ends with
		// scrollStep 550 except the isCrema0610 branch, which returns early to keep its own 600.
		if(BookUtils.isCrema0630) {
			webScrollBottomLimit=1400;
			calPadding=190;
		} else if(BookUtils.isCrema0610) {
			webScrollBottomLimit=1200;
			calPadding=160;
			scrollStep = 600;
			return;
		} else if (BookUtils.isCrema0640 || BookUtils.isCrema0660 || BookUtils.isCrema0640N || BookUtils.isCrema0670) {
			webScrollBottomLimit=1000;
			calPadding=190;
		} else if(BookUtils.isCrema0650){
			webScrollBottomLimit=1400;
			calPadding=190;
		} else {
			webScrollBottomLimit=1000;
			calPadding=200;
		}
		scrollStep = 550;
	}
	
	/**
	 * Builds the dialog on the UI thread because moveShelf's worker thread calls this method. With
	 * closeOnly true, the only button is yes, and it just dismisses. With closeOnly false, yes
	 * opens the named main activity in a new task with GoLibrary set to GoPurchaseList, and a no
	 * button dismisses.
	 */
	private void showPurchaseAlert(final String alertMsg, final boolean closeOnly) {
		((Activity)activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new ReversedButtonDialogBuilder(
						activity);
				builder.setTitle(getText(R.string.alert));
				builder.setMessage(alertMsg);
				builder.setCancelable(false);
				builder.setPositiveButton(getText(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								 if(!closeOnly) { 
								 Intent intent = new Intent();
								 intent.setComponent(new ComponentName("com.quavolio.ebook.einkstore","com.garvirio.crema.lunar.ui.MainActivity"));

								 // On isCrema0680 the intent carries only the component, without
								 // the launcher action and category.
								 if(!BookUtils.isCrema0680) {
									 intent.setAction(Intent.ACTION_MAIN);
									 intent.addCategory(Intent.CATEGORY_LAUNCHER);
								 }
								 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								 intent.putExtra("GoLibrary", "GoPurchaseList"); 
								 activity.startActivity(intent); 
								 }
								dialog.dismiss();
							}
						});
				if(!closeOnly) {
					builder.setNegativeButton(getText(R.string.no),null);
				}
				builder.show();
				
			}
		});
	}
	
	/**
	 * Created lazily by moveShelf. onPause or DownLoadProgressReady dismisses it and sets it to
	 * null, so a later call creates a new one.
	 */
	private ProgressDialog progressDialog;    
	
	/**
	 * Holds the methods that page script calls. They do not run on the UI thread, so each one
	 * hands its work to the UI thread before touching views.
	 */
	private class JsBridge {
		@JavascriptInterface
		public void closeActivity() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					popBackStackFor(activity);
				}
			});
		}
		
		@JavascriptInterface
		public void moveShelf() {
			// Calls itself again on the UI thread and returns, so everything below runs on the
			// main looper, including the Handler created further down.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				((Activity) activity).runOnUiThread(new Runnable() {
					public void run() {
						moveShelf();
					}
				});
				return;
			}
			// Without a network the request is skipped here with no further action.
			if (holder.checkNetwork() == false)
			{
				return;
			}
			
			if(downloadBusy) {
				Toast t =Toast.makeText(activity, activity.getString(R.string.alert_text_downloading_progress_wating_alert_plzNextTime), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 50);
				t.show();
				return;
			}
			if(progressDialog==null)
			{

				progressDialog = new ProgressDialog(getContext());
				progressDialog.setTitle(R.string.alert);
				progressDialog.setMessage(activity.getString(R.string.alert_text_downloading_progress_wating_alert));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
			else if(progressDialog!=null && progressDialog.isShowing()==false)
			{
				progressDialog.isShowing();
			}
			
			Toast.makeText(activity, activity.getString(R.string.alert_text_downloading_progress_wating_alert), Toast.LENGTH_LONG).show();
			// Clears downloadBusy 4000 ms later, however the request ends.
			new Handler().postDelayed(new Runnable() {
				public void run() {
						downloadBusy = false;
						Log.v("qq", "qq click wait end ");
				}
			}, 4000);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					try {
					
					   downloadBusy = true;
			           String requestUrl = "https://api.bookstore.example/MobileAPI3/EbookApp.svc/GetKepubOrderList?orderNo=" + orderNo;
			           
			           HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
			           // The response is parsed, converted back to text and parsed again. The
			           // result is read as an object holding Items and TotalResultCount.
			           Object response = JSONValue.parse(new InputStreamReader(connection.getInputStream()));
			           JSONParser jsonparser = new JSONParser();
			           
			           String json = response.toString();
			           
			           if (json != null) {
			        	   Object o = jsonparser.parse(json);
			        	   
			        	   JSONObject rss = (JSONObject) o;
				        	   
			        	   JSONArray items =  (JSONArray) rss.get("Items");
		
			        	   // Each item overwrites the same fields, so only the last item's code,
			        	   // id, file type and name remain.
			        	   for(int i=0;i<items.size(); i++)
			        	   {
			        		   JSONObject temp = (JSONObject) items.get(i);
			        		   ebookCode = Integer.parseInt(temp.get("EBOOK_CODE").toString());
			        		   ebookId = temp.get("EBOOK_ID").toString();
			        		   fileExtGb = Integer.parseInt(temp.get("FILE_EXT_GB").toString());
			        		   goodsName = temp.get("GOODS_NM").toString();
			        	   }
			        	   
			        	   totalResultCount = Integer.parseInt(rss.get("TotalResultCount").toString());
			        	   
			        	   
			        	   // Chooses on the reported total. More than one book shows the
			        	   // direct-read alert. Exactly one either shows the alert (file type 7,
			        	   // with ebookId set to "0") or starts a direct download with ebookId
			        	   // "999". Zero or less shows the second message. closeOnly follows
			        	   // isCrema1010 in every case.
			        	   if(totalResultCount>1)
			        	   {
			        		   //여러권 구매
			        		   showPurchaseAlert(getString(R.string.alert_direct_read_msg), BookUtils.isCrema1010);
			        	   }
			        	   else if(totalResultCount==1)
			        	   {
			        		   
			        		   if(fileExtGb==7)
			        		   {
			        			   ebookId ="0";
			        			   showPurchaseAlert(getString(R.string.alert_direct_read_msg), BookUtils.isCrema1010);
			        		   }
			        		   else
			        		   {
			        			   ebookId ="999";
			        			   ((Activity)activity).runOnUiThread(new Runnable() {
										@Override
										public void run() {
										    ((BaseFragmentActivity) getActivity()).setDirectDownLoadParamenter(""+ebookCode, ebookId, null,goodsName,CartOrderFragment.this );
					                	   	((BaseFragmentActivity)getActivity()).runDirectDownLoad();
										}
								});
			        		   }
			        		   
			        	   }
			        	   else
			        	   {
		        			   showPurchaseAlert(getString(R.string.alert_direct_read_msg2), BookUtils.isCrema1010);
			        	   }
			        	   
			           }
			        	
					} catch (Exception e) {
						System.out.println("exception message:"+e.getMessage());
						((Activity) activity).runOnUiThread(new Runnable() {
							public void run() {
								DownLoadProgressReady();
							}
						});
					}
				}
			}).start();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(progressDialog!=null)
		{
			// Setting the field to null after dismissing lets moveShelf build a new dialog on the
			// next call.
			progressDialog.dismiss();
			progressDialog = null;
		}
		((BaseFragmentActivity) activity).setOnKeyPressedListener(null);
	}
	/**
	 * These base-fragment network callbacks do nothing here. This screen talks to the server only
	 * through the WebView and the moveShelf thread.
	 */
	@Override
	public void apiNewtworkInterfaceCompelete(String apiMethodName, String data) {
	}

	@Override
	public void apiNewtworkInterfaceCompeleteSendParameter(String apiMethodName, String data, ArrayList<String> a) {

	}

	@Override
	public void apiNewtworkInterfaceError(String apiMethodName, String data) {

	}
	/**
	 * Called by the download progress control and after a failed order list request. It closes the
	 * dialog only while the dialog is showing.
	 */
	@Override
	public void DownLoadProgressReady() {
		if(progressDialog!=null && progressDialog.isShowing()==true)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}

/*
 * Shows a dimmed download-progress dialog for one purchased book and drives the download through
 * CremaBookDownloadManager. The dialog must be shown first so that onCreate inflates the layout
 * and finds the views. startDownloading checks the network and switches to internal storage when
 * the chosen SD card is missing. It then hands purchaseInfo to requestDownload or, with no
 * purchase, offers the purchase list or more shopping. requestDownload picks one of three outcomes
 * from the database and the manager's queue, and updateProgress and updateRemainingCount redraw
 * the bar and count text from download events passed in by the caller.
 */
package com.quavolio.ebook.control;

import app.book.util.BookUtils;
import app.util.prefs.PrefManager;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.ExternalStorageHelper;
import com.garvirio.crema.module.common.ReversedButtonDialogBuilder;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class DownloadingDialog extends Dialog implements DialogInterface.OnCancelListener{
	Context context;
	TextView downloadCountText;
	TextView statusText;
	TextView productNameText;
	View downloadButton;
	/**
	 * Compared with each progress event's ebookCode in updateProgress to tell this book's events
	 * from those of other queued books.
	 */
	String ebookCode;
	String bookTitle;
	/**
	 * Null means there is nothing to download: startDownloading then shows the purchase-list
	 * prompt and the cancel button does nothing.
	 */
	PurchaseInfo purchaseInfo;
	View progressView;
	/**
	 * Full bar size in pixels, set in onCreate; updateProgress scales the width by the downloaded
	 * fraction and uses the height as is.
	 */
	int barWidth,barHeight;
	
	public interface DownloadListener2 {
		public void onFinished();
	}

	private ArrayList<PurchaseInfo> bookList = new ArrayList<PurchaseInfo>();
	/**
	 * Once this reaches 100, updateProgress keeps the bar full for any later events.
	 */
	private int progressPercent = 0;
	
	/**
	 * The views stay null until onCreate runs, so startDownloading and updateProgress must be
	 * called only after the dialog is shown.
	 */
	public DownloadingDialog(Context context, String memberID, String bookTitle,String ebookCode, 
			PurchaseInfo purchaseInfo, ArrayList<PurchaseInfo> bookList) {
		super(context);
		this.context = context;
		this.bookTitle = bookTitle;
		this.ebookCode = ebookCode;
		this.purchaseInfo = purchaseInfo;
	}
	
	private void checkSavePath(){
		// Save-path preference: 1 and 2 both mean the external SD card, and any other value is
		// treated as internal storage.
		int type = PrefManager.getInstance(context, "pref").getInt("key_save_path");
		Log.d("redpig", "===== " +  type);
		Log.d("redpig", "===== " +  Const.getBooksPath());
		boolean isUseExternalSd = false;
		if(type == 1 || type == 2){
			isUseExternalSd = true;
		}
		
		ExternalStorageHelper externalStorage = new ExternalStorageHelper();
		
		// If the external card is chosen but absent, the preference goes back to 0 and the storage
		// root to internal so the download still has a target, and the user is told.
		if(isUseExternalSd && !externalStorage.hasExternalSdCard(context)){
			PrefManager.getInstance(context, "pref").putInt("key_save_path", 0);
			Const.setStorageRoot(context, Const.storageInternal);
			
			ReversedButtonDialogBuilder fBuilder = new ReversedButtonDialogBuilder(context);
			
			fBuilder.setTitle(R.string.alert);
			fBuilder.setMessage(R.string.alert_message_download_path_is_internal);
			
			fBuilder.setPositiveButton(android.R.string.ok, null);
			
			fBuilder.show();
		}
		
	}
	
	private DBHelper getDbHelper() {
		return DBHelper.getInstance(context);
	}
	
	
	public void startDownloading(){
		
		// Checked first, so when offline no storage setting is changed and no download is queued.
		if (!NetworkUtil.isNetworkStat(context)) {
			showNetworkAlert(context);
			return;
		}
		
		checkSavePath();
		
		if(purchaseInfo != null){  //purchase
			
			
			((TextView)findViewById(R.id.tv_productname)).setText(purchaseInfo.title);
			
			// The loading overlay appears only when the host is a BaseFragmentActivity; other
			// contexts skip it.
			if(context instanceof BaseFragmentActivity){
				((BaseFragmentActivity) context).showLoadingDialog();
			}
			requestDownload(purchaseInfo);
			
		}else{
			
			ReversedButtonDialogBuilder builder = new ReversedButtonDialogBuilder(context);
			builder.setTitle(context.getResources().getText(R.string.alert));
			String scrawlTextMessage =context.getText(R.string.alert_direct_read_msg2).toString();
			builder.setMessage(scrawlTextMessage);
			builder.setCancelable(false);
			builder.setPositiveButton(context.getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					Intent intent = new Intent();
					// Opens the store's main activity in a new task with GoLibrary=GoPurchaseList;
					// ACTION_MAIN and CATEGORY_LAUNCHER are added unless BookUtils.isCrema0680 is
					// set.
					intent.setComponent(new ComponentName("com.quavolio.ebook.einkstore", "com.garvirio.crema.lunar.ui.MainActivity"));
					if (!BookUtils.isCrema0680) {
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("GoLibrary", "GoPurchaseList");
					context.startActivity(intent);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(context.getResources().getText(R.string.button_go_on_shopping),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Going on shopping returns home by clicking the host activity's home button.
					if(context instanceof BaseFragmentActivity){
						((BaseFragmentActivity)context).btnHome.performClick();
					}
				}});
			builder.show();
		}
	}
	
	/**
	 * The argument is only null-checked; the strings and the settings launch use the dialog's own
	 * context field.
	 */
	public void showNetworkAlert(Context context) {
		if (context == null) {
			return;
		}

		ReversedButtonDialogBuilder builder = new ReversedButtonDialogBuilder(context);
		builder.setTitle(this.context.getText(R.string.alert));
		builder.setMessage(this.context.getText(R.string.alert_network_not_use));
		builder.setCancelable(false);
		builder.setPositiveButton(this.context.getText(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);  //android.settings.WIFI_SETTINGS
				DownloadingDialog.this.context.startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(this.context.getText(R.string.no), null);
		builder.show();
	}

	/**
	 * Checked in order: if the manager already has this purchase and a book with its uniqueId is
	 * installed, offer to open it; if no parent book matches the product and order codes while the
	 * queue is non-empty, alert that it is queued or downloading; otherwise reset the bar and
	 * enqueue the purchase.
	 */
	public void requestDownload(PurchaseInfo purchaseInfo) {
		BookInfo bi = getDbHelper().selectParentBookInfoByProductCode(
				purchaseInfo.productCode, purchaseInfo.sellerOrderCd);
		BookInfo installbi =  getDbHelper().selectBookInfoByuniqueId(purchaseInfo.uniqueId);
		Log.v("qq", "qq info:"+installbi);
		if (CremaBookDownloadManager.getInstance(context).hasPurchase(
				purchaseInfo) && installbi != null ) { // 이미 구매된 컨텐츠
			ReversedButtonDialogBuilder builder = new ReversedButtonDialogBuilder(
					context);
			builder.setTitle(context.getText(R.string.alert));
			String scrawlTextMessage = context.getText(
					R.string.alert_direct_read_alreadyRead_msg).toString();
			builder.setCancelable(false);
			builder.setPositiveButton(context.getText(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Reads the dialog's purchaseInfo field rather than the parameter, and
							// passes its purchaseListSeq as RUNVIEWER_FROM_STORE.
							if (context != null && DownloadingDialog.this.purchaseInfo != null) {
								Intent intent = new Intent();
								intent.setComponent(new ComponentName(
										"com.quavolio.ebook.einkstore", "com.garvirio.crema.lunar.ui.MainActivity"));
								if (!BookUtils.isCrema0680) {
									intent.setAction(Intent.ACTION_MAIN);
									intent.addCategory(Intent.CATEGORY_LAUNCHER);
								}
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("RUNVIEWER_FROM_STORE",
										DownloadingDialog.this.purchaseInfo.purchaseListSeq);
								context.startActivity(intent);
							}

							dialog.dismiss();
						}
					});
			builder.setNegativeButton(context.getText(R.string.no), null);
			builder.show();
		} else if (bi == null
				&& (!CremaBookDownloadManager.getInstance(context).isEmpty())) {
			// 다른책 다운로드 중일때
			if (!CremaBookDownloadManager.getInstance(context)
					.isCurrentDownloadingItem(purchaseInfo)
					&& !CremaBookDownloadManager.getInstance(context)
							.hasPurchase(purchaseInfo)) {
				// Reached when the purchase is neither the manager's current item nor already held
				// by it.
				ReversedButtonDialogBuilder builder = new ReversedButtonDialogBuilder(
						context);
				builder.setTitle(context.getText(R.string.alert));// 경고
				builder.setMessage(purchaseInfo.title
						+ "은 이미 다운로드를 위해 대기중인 도서입니다.");
				builder.setPositiveButton(context.getText(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			} else {
				// Reached when the purchase is the current item or is already held by the manager.
				ReversedButtonDialogBuilder builder = new ReversedButtonDialogBuilder(
						context);
				builder.setTitle(context.getText(R.string.alert));// 경고
				builder.setMessage(purchaseInfo.title
						+ "은 이미 다운로드 중인 도서입니다. 다운로드가 완료될 때 까지 기다려주세요.");
				builder.setPositiveButton(context.getText(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
			}
		} else { // 다운로드된 이력이 없다면
			// The bar starts visible at width 0 so that updateProgress grows it from empty.
			if (progressView != null) {
				progressView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = progressView
						.getLayoutParams();
				params.width = 0;
				progressView.setLayoutParams(params);
			}
			CremaBookDownloadManager.getInstance(context).addDownloadBook(
					purchaseInfo);
		}
	}
	
	/**
	 * bookInfo is ignored. The text is set on the UI thread through the host activity, so context
	 * must be a BaseFragmentActivity or the cast throws ClassCastException.
	 */
	public void updateRemainingCount(PurchaseInfo bookInfo,final int remain){
		((BaseFragmentActivity)context).runOnUiThread(new Runnable() {
			@Override public void run() {
				downloadCountText.setText("다운로드 남은 권수 : "+remain);
			}
		});
	}
	
	public void updateProgress(PurchaseInfo bookInfo,int current, int total){
		// An event for another book means this one is still waiting: only the status text changes
		// and the bar is left alone.
		if (!ebookCode.equals(bookInfo.ebookCode)) {
			statusText.setText(context.getString(R.string.alert_text_downloading_progress_wating));
			return;
		}
		statusText.setText(context.getString(R.string.alert_text_downloading_progress_downloading));
		
		if(progressView==null)
			return;
		
        // Complete when current equals total or an earlier event already reached 100; the bar then
        // takes the download button's width rather than barWidth.
        if (current == total || progressPercent == 100) {
            progressPercent = 100;
			ViewGroup.LayoutParams params = progressView.getLayoutParams();
			params.width = downloadButton.getWidth();
			progressView.setLayoutParams(params);
        } else {
    		// Example: current 30 of total 120 gives d = 0.25, and with barWidth 378 the width is
    		// ceil(94.5) = 95.
    		double d = (double)current/(double)total;
			// bar width grows with the downloaded fraction
			int width = (int) Math.ceil((double)barWidth*d);
			
			ViewGroup.LayoutParams params = progressView.getLayoutParams();
			params.width = width;
			params.height = barHeight;
			progressView.setLayoutParams(params);
			progressView.setVisibility(View.VISIBLE);
        
            progressPercent = (int) Math.ceil(d);
        }
	}

	/**
	 * Closes the dialog when it is used as its cancel listener.
	 */
	@Override
	public void onCancel(DialogInterface arg0) {
		dismiss();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A transparent background plus FLAG_DIM_BEHIND at 0.8 darkens the screen around the
		// layout's own frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		// Must come before setContentView, which would otherwise make the window-feature request
		// throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_dialog_downloading);
		progressView = findViewById(R.id.bdownload_progress);
		downloadButton = findViewById(R.id.btn_book_download);
		
		
		// Converts 378dp by 8dp to pixels for the current density; at a density of 2.0 this gives
		// 756 by 16.
		int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 378, context.getResources().getDisplayMetrics());
		int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		barWidth = maxWidth;
		barHeight = maxHeight;
		
		statusText = (TextView)findViewById(R.id.tv_downloadStatus);
		productNameText = (TextView)findViewById(R.id.tv_productname);
		productNameText.setText(bookTitle);
		downloadCountText = (TextView)findViewById(R.id.tv_download_cnt);
		
		Button cancel = (Button) findViewById(R.id.btn_download_cancel); 
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				// cancelDownloadBook runs at once; cancelDownloadingBook and dismiss run only
				// after the user accepts the notice.
				if(purchaseInfo!=null){
					CremaBookDownloadManager.getInstance(context).cancelDownloadBook(purchaseInfo);
					ReversedButtonDialogBuilder builder = new ReversedButtonDialogBuilder(context);
					builder.setTitle(purchaseInfo.title);
					builder.setMessage(context.getString(R.string.alert_text_downloading_progress_cancel));
					builder.setPositiveButton(context.getText(R.string.accept),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									CremaBookDownloadManager.getInstance(context).cancelDownloadingBook(
											purchaseInfo);
									dismiss();
								}
							});
					builder.show();
				}
			}
		});
		
		
		CremaAccountManager.getInstance().getUserInfoList();
	}

}

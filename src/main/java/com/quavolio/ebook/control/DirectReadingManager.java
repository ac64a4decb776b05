/*
 * Drives the store's direct-reading flow for one purchase through a single shared instance.
 * Callers first store the book's codes, user number and listener with setReadingParams, and its
 * title and purchase sequence with setPurchaseInfo. onPurchaseSync then reads those fields to
 * decide whether to open the viewer, show a download dialog or send the user to the library. The
 * download dialog is kept in downloadDialog so that later progress calls and showDownloadingAlert
 * can reach it. showAddBookError turns numeric add-book errors into toasts.
 */
package com.quavolio.ebook.control;

import app.book.util.BookUtils;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.module.common.ReversedButtonDialogBuilder;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class DirectReadingManager {
	/**
	 * Title shown on the downloading alert; filled by setPurchaseInfo.
	 */
	String bookTitle;
	private static DirectReadingManager instance;
	/**
	 * Set by setReadingParams and may be null, so every use checks it before calling onFinished.
	 */
	DownloadingDialog.DownloadListener2 listener;
	public DirectReadingManager() {

	}
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards, so
	 * fields set through one caller are seen by the next.
	 */
	public static DirectReadingManager getInstance(Context mContext) {
		if(instance== null){
			instance = new DirectReadingManager();
		}

		return instance;
	}
	/**
	 * Shows a progress notice for the purchase recorded by setPurchaseInfo, and returns at once
	 * when no purchase sequence has been stored.
	 */
	public void showDownloadingAlert(final Context context,PurchaseInfo purchase){
		if(purchaseSeq==null) return;

		// A visible download dialog is dismissed first so it and this alert are not shown
		// together.
		if(downloadDialog != null && downloadDialog.isShowing()){
			downloadDialog.dismiss();
		}
		if(purchaseSeq!=null && context!=null){

			ReversedButtonDialogBuilder alert = new ReversedButtonDialogBuilder(context);
			alert.setTitle(bookTitle);
			alert.setMessage(context.getString(R.string.alert_text_downloading_progress));

			alert.setPositiveButton(context.getText(R.string.accept), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface,int arg1) {

						// Accepting opens the main activity with the stored purchase sequence
						// under RUNVIEWER_FROM_STORE, the same extra checkDirectReading uses to
						// open a downloaded book; NEW_TASK is required when the context is not an
						// Activity.
						Intent intent = new Intent();
						intent.setComponent(new ComponentName("com.quavolio.ebook.einkstore", "com.garvirio.crema.lunar.ui.MainActivity"));
						BookUtils.detectDeviceModel();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("RUNVIEWER_FROM_STORE", purchaseSeq);
						context.startActivity(intent);


				}
			});

			alert.setNegativeButton(context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});

			alert.show();
		}else{
			showAlert(context,context.getString(R.string.alert_direct_read_msg2));

		}
	}
	/**
	 * Shows a long toast for a non-zero add-book error code, putting a bracketed hex code before a
	 * message chosen by the code's group.
	 */
	public void showAddBookError(Context context,String productCode,long err){
		// Only the low 32 bits are kept, and Integer.toHexString prints them unsigned in lower
		// case with no leading zeros: err 0xC1120001 becomes "c1120001", and "L" is appended for
		// the comparisons below.
		int intErr = (int)err;
		Log.i("park","addBookFailed = "+Integer.toHexString(intErr));

		String errMsg = Integer.toHexString(intErr)+ "L";
		// For that example the toast prefix reads "[0xC1120001L]".
		String newErrMsg = String.format("[0x%s]", errMsg.toUpperCase());
		Toast toast=null;
		// An err of 0 gives "0L" and returns without building a toast.
		if(errMsg.equalsIgnoreCase("0L")) return;

		// 구매정보 얻을 수 없음.(구매 안되었거나, 정보 가져오지 못함, 정보 저장 안됨)
		if(errMsg.equalsIgnoreCase("C1120001L")||errMsg.equalsIgnoreCase("C1120002L")||
				errMsg.equalsIgnoreCase("C1120003L")||errMsg.equalsIgnoreCase("C1120004L")||
				errMsg.equalsIgnoreCase("C1120005L")||errMsg.equalsIgnoreCase("C1120006L")||
				errMsg.equalsIgnoreCase("C1120007L")||
				errMsg.equalsIgnoreCase("C1120008L")||
				errMsg.equalsIgnoreCase("C112000BL")||errMsg.equalsIgnoreCase("C112000CL")||
				errMsg.equalsIgnoreCase("C112000DL")||errMsg.equalsIgnoreCase("C112000EL")||errMsg.equalsIgnoreCase("C112000FL")||
				errMsg.equalsIgnoreCase("C1120010L")||errMsg.equalsIgnoreCase("C1120012L")
				||errMsg.equalsIgnoreCase("C1120400L")||errMsg.equalsIgnoreCase("C1120401L")){
			toast=Toast.makeText(context, newErrMsg+context.getString(R.string.Error_drm_message01), Toast.LENGTH_LONG);
		}
		// 정책파일 다운로드 실패
		else if(errMsg.equalsIgnoreCase("C1120402L")||errMsg.equalsIgnoreCase("C1120403L")||
				errMsg.equalsIgnoreCase("C1120406L")||errMsg.equalsIgnoreCase("C1120407L")||errMsg.equalsIgnoreCase("C1120407L")||
				errMsg.equalsIgnoreCase("C1120408L")||errMsg.equalsIgnoreCase("C1120409L")||errMsg.equalsIgnoreCase("C112040AL")||
				errMsg.equalsIgnoreCase("C112040BL")){
			toast=Toast.makeText(context,newErrMsg+context.getString(R.string.Error_drm_message02), Toast.LENGTH_LONG);
		}
		// 정책파일.도서구매정보서버 시간 동기화 실패
		else if(errMsg.equalsIgnoreCase("C1120800L")||errMsg.equalsIgnoreCase("C1120801L")||
				errMsg.equalsIgnoreCase("C1120802L")||errMsg.equalsIgnoreCase("C1120803L")){
			toast=Toast.makeText(context, newErrMsg+context.getString(R.string.Error_drm_message02), Toast.LENGTH_LONG);
		}
		// 유효기간

		else if(errMsg.equalsIgnoreCase("01120C00L")||errMsg.equalsIgnoreCase("C1120C01L")||
				errMsg.equalsIgnoreCase("C1120C02L")||errMsg.equalsIgnoreCase("C1120C03L")||
				errMsg.equalsIgnoreCase("C1120C04L")||errMsg.equalsIgnoreCase("C1120C05L")||errMsg.equalsIgnoreCase("C1120C06L")||
				errMsg.equalsIgnoreCase("C1120C07L")||errMsg.equalsIgnoreCase("C1120C08L")||
				errMsg.equalsIgnoreCase("C1120C09L")||errMsg.equalsIgnoreCase("C1120C0AL"))
		{
			toast=Toast.makeText(context, newErrMsg+context.getString(R.string.Error_drm_message03), Toast.LENGTH_LONG);
		}
		else if(errMsg.equalsIgnoreCase("C1120011L")){
			toast=Toast.makeText(context, newErrMsg+context.getString(R.string.out_of_disk_space), Toast.LENGTH_LONG);
		}
		else if(errMsg.equals(Integer.toHexString(4)+ "L")||
				errMsg.equals(Integer.toHexString(1)+ "L")||
				errMsg.equals(Integer.toHexString(2)+ "L")||
				errMsg.equals(Integer.toHexString(3)+ "L")){
			toast=Toast.makeText(context,newErrMsg+context.getString(R.string.need_check_network), Toast.LENGTH_LONG);
		}
		else if(errMsg.equals("C112040CL")){
			toast=Toast.makeText(context,newErrMsg+context.getString(R.string.body_data_receive_faile), Toast.LENGTH_LONG);
		}
		else{
			toast=Toast.makeText(context,newErrMsg, Toast.LENGTH_LONG);
		}

		// Each branch above assigns toast, so it is non-null here.
		toast.show();
	}

	/**
	 * Runs after a purchase sync. On PURCHASE_SYNC_SUCCESS it checks the purchase with the codes
	 * stored by setReadingParams, and only a DIRECT_READING_DOWNLOADING_START result starts the
	 * download in the dialog that check just opened. Any other sync result shows the go-to-library
	 * alert; result must be non-null.
	 */
	public void onPurchaseSync(Context context,String result,PurchaseInfo purchase,final ArrayList<PurchaseInfo> favoriteList){
		if (result.equals("PURCHASE_SYNC_SUCCESS")){

			String directRead =  checkDirectReading(context,ebookCode,userNo, productCode,saleType,purchase,favoriteList);
			if (directRead.equals("DIRECT_READING_DOWNLOADING_START")){

					// On this path checkDirectReading has just assigned downloadDialog; the else
					// branch shows a fixed Korean download-error toast.
					if(downloadDialog!=null){
						((DownloadingDialog)downloadDialog).startDownloading();
					} else{
						Toast.makeText(context, "다운로드 에러입니다.", Toast.LENGTH_LONG).show();
					}
				}
		} else {
			showAlert(context,context.getString(R.string.alert_direct_read_msg2));

		}
	}
	/**
	 * Current download dialog; the progress methods and onPurchaseSync cast it to
	 * DownloadingDialog.
	 */
	Dialog downloadDialog;

	/**
	 * Decides what to do with a synced purchase and returns a DIRECT_READING_* status string,
	 * showing a prompt, opening the viewer or opening the download dialog along the way.
	 */
	private String checkDirectReading(final Context context,String ebookCode, String userNo, String productCode,String saleType,PurchaseInfo purchase,final ArrayList<PurchaseInfo> favoriteList){
		String result = "";

		// A purchase sequence of "0" together with a missing e-book code or user number "0" ends
		// here. The prompt cannot be cancelled. "Yes" notifies the listener and goes to the
		// library, "No" only notifies it, and DIRECT_READING_ERROR is returned.
		if(purchase.purchaseListSeq.equals("0")  &&  (ebookCode==null||userNo.equals("0"))) {

			// User number "0" gets alert_direct_read_msg; otherwise alert_direct_read_msg2 is
			// used.
			String msg = userNo.equals("0")	? context.getString(R.string.alert_direct_read_msg):context.getString(R.string.alert_direct_read_msg2);
			ReversedButtonDialogBuilder alert = new ReversedButtonDialogBuilder(context);
			alert.setTitle(context.getText(R.string.alert));
			alert.setMessage(msg);

				alert.setCancelable(false);
				alert.setPositiveButton(context.getText(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if(listener!=null) listener.onFinished();
						goToLibrary(context);
					dialogInterface.dismiss();
					}
				});

				alert.setNegativeButton(context.getText(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if(listener!=null) listener.onFinished();
						dialogInterface.dismiss();
					}
				});

			alert.show();

			return "DIRECT_READING_ERROR";
		}

		if (userNo!=null){
			// The stored book is looked up by the purchase's own store, user, e-book, product,
			// sale and product-type fields, not by the method's arguments.
			BookInfo book = DBHelper.getInstance(context).selectBookInfoWithProductType(purchase.storeId,purchase.userNo, purchase.ebookCode, purchase.productCode, purchase.saleType, purchase.productType);
			if(purchase != null){
				// With no stored book the status starts as DIRECT_READING_DOWNLOAD_REGISTERING and
				// is then refined from the download manager's state.
				if(book == null){
						result="DIRECT_READING_DOWNLOAD_REGISTERING";
						// 현재 구매 목록에서 다운로드 받지 않은 도서
						if(CremaBookDownloadManager.getInstance(context).hasPurchase(purchase) && !CremaBookDownloadManager.getInstance(context).isCurrentDownloadingItem(purchase))
						{
							// Chosen when the download manager holds the purchase but is not
							// downloading it right now.
							result = "DIRECT_READING_DOWN_ALEADY_READY";
						}
						else if((CremaBookDownloadManager.getInstance(context).isCurrentDownloadingItem(purchase) && CremaBookDownloadManager.getInstance(context).getDownloadStatus() == CremaBookDownloadManager.DOWNNLOAD)
								|| !(CremaBookDownloadManager.getInstance(context).isCurrentDownloadingItem(purchase) && CremaBookDownloadManager.getInstance(context).getDownloadStatus() == CremaBookDownloadManager.REGISTER)){
							// Reached unless the purchase is the current item with status REGISTER
							// and not DOWNNLOAD. For example, a purchase that is neither held nor
							// current lands here and opens a new download dialog, while that
							// registering item keeps DIRECT_READING_DOWNLOAD_REGISTERING.
							result="DIRECT_READING_DOWNLOADING_START";
							downloadDialog = showDownloadDialog(context, ebookCode, userNo, productCode, saleType, purchase,favoriteList);
						}


				} else {
					if(context!=null){
						// A book already stored is opened by starting the main activity with its
						// purchase sequence under RUNVIEWER_FROM_STORE; when BookUtils.isCrema0680
						// is false the intent also gets the MAIN action and LAUNCHER category.
						result="DIRECT_READING_ALREADY_DOWNLOADED_PASTTIME";
						Intent intent = new Intent();
						intent.setComponent(new ComponentName("com.quavolio.ebook.einkstore", "com.garvirio.crema.lunar.ui.MainActivity"));
						if(!BookUtils.isCrema0680) {
							intent.setAction(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("RUNVIEWER_FROM_STORE", purchase.purchaseListSeq);
						context.startActivity(intent);

					}else{
						result = "DIRECT_READING_ERROR";
					}
				}
				}else {

				if(downloadDialog!=null){
					downloadDialog.dismiss();
					downloadDialog=null;
				}
				result="DIRECT_READING_ETC";

			}
		}else{
			// A null user number skips the lookup and returns DIRECT_READING_NOTHING.
			result="DIRECT_READING_NOTHING";
		}
		return result;
	}
	/**
	 * Opens the main activity in a new task with the GoLibrary extra set to GoPurchaseList.
	 */
	private void goToLibrary(Context context){
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.quavolio.ebook.einkstore", "com.garvirio.crema.lunar.ui.MainActivity"));
		if(!BookUtils.isCrema0680) {
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("GoLibrary", "GoPurchaseList");
		context.startActivity(intent);
	}

	public void onBookReady(){

	}
	/**
	 * Creates and shows a DownloadingDialog for the purchase, horizontally centered and offset 400
	 * pixels on y. It notifies the listener just before showing, and the caller keeps the returned
	 * dialog.
	 */
	public Dialog showDownloadDialog(Context context,String ebookCode, String userNo, String productCode, String saleType, final PurchaseInfo purchase,final ArrayList<PurchaseInfo> favoriteList){
		Dialog dialog = new DownloadingDialog(context, productCode, saleType, ebookCode, purchase,favoriteList);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.y = 400;
		if(listener!=null) listener.onFinished();
		dialog.show();
		return dialog;
	}

	/**
	 * Accept goes to the library, and the second button clicks the hosting activity's home button,
	 * so the context must be a BaseFragmentActivity or the cast throws.
	 */
	private void showAlert(final Context context, String string) {


		ReversedButtonDialogBuilder alert = new ReversedButtonDialogBuilder(context);
		alert.setTitle("알림");
		alert.setMessage(string);

		alert.setPositiveButton(context.getText(R.string.accept), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface,int arg1) {
				goToLibrary(context);
				dialogInterface.dismiss();
			}
		});

		alert.setNegativeButton(context.getText(R.string.button_go_on_shopping), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				((BaseFragmentActivity)context).btnHome.performClick();
			}
		});

		alert.show();
	}
	/**
	 * Forwards range progress only while the download dialog is showing; calls made after it is
	 * dismissed are dropped.
	 */
	public void updateProgressRange(PurchaseInfo purchase,int range, int total){
		if(downloadDialog != null && downloadDialog.isShowing()){
			((DownloadingDialog)downloadDialog).updateProgress(purchase, range,total);
		}
	}
	/**
	 * Same guard, passing the value to the dialog's remaining-count display.
	 */
	public void updateProgress(PurchaseInfo purchase,int downloadProgress){
		if(downloadDialog != null && downloadDialog.isShowing()){
			((DownloadingDialog)downloadDialog).updateRemainingCount(purchase, downloadProgress);
		}
	}
	public void release(){

	}
	String ebookCode;
	String userNo;
	String productCode;
	String saleType;
	/**
	 * Must run before onPurchaseSync, which reads these fields; the listener may be null.
	 */
	public void setReadingParams(String ebookCode, String userNo, String productCode, String saleType ,
	DownloadingDialog.DownloadListener2 listenr) {
		this.ebookCode =ebookCode;
		this.userNo=userNo;
		this.productCode=productCode;
		this.saleType=saleType;
		this.listener=listenr;

	}
	String purchaseSeq ;
	/**
	 * Stores what showDownloadingAlert needs; purchaseInfo must be non-null.
	 */
	public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
		this.bookTitle = purchaseInfo.title;
		this.purchaseSeq = purchaseInfo.purchaseListSeq;
	}
}

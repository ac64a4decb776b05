/*
 * Coordinates the direct-read download flow from the store. A caller stores the book parameters
 * and a listener with setDirectDownLoadParamenter and the chosen purchase with
 * setDownLoadingBookInfo. purchaseInfoSyncComplete then runs checkDirectDownload, which opens the
 * viewer for a book already in the local database, reports a download state, or opens a
 * DialogDownLoadProgress and starts it. Progress and start callbacks reach that dialog only while
 * it is showing. Success and failure callbacks dismiss it before showing a confirm alert or a
 * toast. All of this state lives in one lazily created shared instance, so each call sees the
 * fields set by earlier calls.
 */
package com.quavolio.ebook.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class DownLoadBroadCastManager {
	
	/**
	 * In this class the flag is only written here and in unRegistBroadCast, which sets it back to
	 * false.
	 */
	public boolean isRegisted = false;
	
	
	/**
	 * Result codes returned by checkDirectDownload. purchaseInfoSyncComplete acts only on
	 * DIRECT_READING_DOWNLOADING_START; the other cases are handled inside checkDirectDownload or
	 * not at all.
	 */
	static final String DIRECT_READING_DOWN_ALEADY_READY = "DIRECT_READING_DOWN_ALEADY_READY";
	static final String DIRECT_READING_ALREADY_DOWNLOADED_PASTTIME = "DIRECT_READING_ALREADY_DOWNLOADED_PASTTIME";
	static final String DIRECT_READING_DOWNLOAD_REGISTERING = "DIRECT_READING_DOWNLOAD_REGISTERING";
	static final String DIRECT_READING_DOWNLOADING_START = "DIRECT_READING_DOWNLOADING_START";
	static final String DIRECT_READING_ERROR = "DIRECT_READING_ERROR";
	static final String DIRECT_READING_ETC = "DIRECT_READING_ETC";
	static final String DIRECT_READING_NOTHING = "DIRECT_READING_NOTHING";
	
	/**
	 * Direct-read parameters saved by setDirectDownLoadParamenter and read back when
	 * purchaseInfoSyncComplete calls checkDirectDownload, so they must be set before the sync
	 * result arrives.
	 */
	String ePubEbookCode;
	String ePubEbookID;
	String sProductNo;
	String sProductName;
	/**
	 * The progress dialog this manager drives. It is assigned in checkDirectDownload and cast to
	 * DialogDownLoadProgress by the progress, start and run calls.
	 */
	Dialog downLoadProgressDialog;
	String downLoadTitle;
	/**
	 * Sequence set by setDownLoadingBookInfo. The success callback returns early while it is null
	 * and otherwise passes it to the viewer.
	 */
	String downLoadpurchaseListSeq;
	private static DownLoadBroadCastManager _instance = null;

	DialogDownLoadProgress.IdialogDownLoadProgressListener mIdialogDownLoadProgressListener;	
	PurchaseInfo downEbook;
	
    /**
     * The context argument is not used. Every caller gets the same object and therefore shares its
     * fields.
     */
    public static DownLoadBroadCastManager getInstance(Context aContext){
    	if(_instance == null){
    		_instance 		= new DownLoadBroadCastManager();
    	}
    	return _instance;
    }
    
	public void unRegistBroadCast(){		
		isRegisted = false;
	}
	/**
	 * These values are read later by purchaseInfoSyncComplete. The listener is notified in
	 * openDownLoadingDialog just before the dialog is shown.
	 */
	public void setDirectDownLoadParamenter(String ePubEbookCode, String ePubEbookID, String sProductNo, String sProductName, DialogDownLoadProgress.IdialogDownLoadProgressListener mIdialogDownLoadProgressListener){
		
		this.ePubEbookCode		 				= ePubEbookCode;
		this.ePubEbookID 						= ePubEbookID;
		this.sProductNo		 					= sProductNo;
		this.sProductName		 				= sProductName;
		this.mIdialogDownLoadProgressListener 	= mIdialogDownLoadProgressListener;    	
    }

    
	/**
	 * purchaseInfo must be non-null, since its fields are read directly.
	 */
	public void setDownLoadingBookInfo(PurchaseInfo purchaseInfo){
		downEbook = purchaseInfo;
		downLoadTitle = purchaseInfo.title;
		downLoadpurchaseListSeq = purchaseInfo.purchaseListSeq;
    }
    
    /**
     * The purchaseInfo argument is not read here. The sequence stored by setDownLoadingBookInfo
     * decides which book the viewer opens when the user accepts.
     */
    public void broadCastDownloadSuccessResultReceiver(final Context context, PurchaseInfo purchaseInfo){
	    //downLoadpurchaseListSeq는 밖에서 seq를 가져와서 처리한다.
		if(downLoadpurchaseListSeq == null){
			return;
		}
		
    	
		// The progress dialog is closed first so the alert is not stacked on top of it.
		if(downLoadProgressDialog!=null &&	downLoadProgressDialog.isShowing()){   
			downLoadProgressDialog.dismiss();
		}
		
		if(downLoadpurchaseListSeq != null && context!=null){

				CremaAlertBuilder  alert = new CremaAlertBuilder(context);
				alert.setTitle(downLoadTitle);
				alert.setMessage(context.getString(R.string.alert_text_downloading_progress)); 
				alert.setPositiveButton(context.getText(R.string.accept), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(context, MainActivity.class);
						// A new task is required when starting an activity from a context that may
						// not be an Activity.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setAction(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						i.putExtra("RUNVIEWER_FROM_STORE", downLoadpurchaseListSeq);
						context.startActivity(i);
						}
					}
				);
		
				alert.setNegativeButton(context.getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						}
					}
				);
				alert.show();			
		}else{
			//구매 하시겠습니까
			gotoPurchaseDirectly(context, context.getString(R.string.alert_direct_read_msg2));
		}
    }
    
    /**
     * Keeps the low 32 bits of reason, writes them as hex plus "L", and matches that string
     * against groups of codes. Each matching group shows a long toast of the bracketed upper-case
     * code followed by that group's message. For example, reason 0xC1120011 gives str "c1120011L"
     * and messageid "[0xC1120011L]", and picks the out-of-disk-space message.
     */
    public void addBookFailed(Context context, String purchaseListSeq, long reason){
    	
    	
		// the progress dialog closes before the message, as on success
		if(downLoadProgressDialog!=null &&	downLoadProgressDialog.isShowing()){
			downLoadProgressDialog.dismiss();
		}
		int errorCode = (int) reason;

		// Integer.toHexString yields lower-case digits, which is why most branches compare with
		// equalsIgnoreCase.
		String str = Integer.toHexString(errorCode) + "L";
		
    	Log.i("park", "addBookFailed = " + Integer.toHexString(errorCode));
    	
    	String messageid = String.format("[0x%s]", str.toUpperCase());
    	
		String message;
		// A reason of 0 shows no toast; the progress dialog has already been dismissed above.
		if (str.equalsIgnoreCase("0L")) {
			
		} else if(str.equalsIgnoreCase("C1120001L")||
				str.equalsIgnoreCase("C1120002L")||
				str.equalsIgnoreCase("C1120003L")||
				str.equalsIgnoreCase("C1120004L")||
				str.equalsIgnoreCase("C1120005L")||
				str.equalsIgnoreCase("C1120006L")||
				str.equalsIgnoreCase("C1120007L")||
				str.equalsIgnoreCase("C1120008L")||
				str.equalsIgnoreCase("C112000BL")||
				str.equalsIgnoreCase("C112000CL")||
				str.equalsIgnoreCase("C112000DL")||
				str.equalsIgnoreCase("C112000EL")||
				str.equalsIgnoreCase("C112000FL")||
				str.equalsIgnoreCase("C1120010L")||
				str.equalsIgnoreCase("C1120012L")||
				str.equalsIgnoreCase("C1120400L")||
				str.equalsIgnoreCase("C1120401L")){
			
			message = messageid + context.getString(R.string.Error_drm_message01);
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			toast.show();		
		} else if(str.equalsIgnoreCase("C1120402L")||
				str.equalsIgnoreCase("C1120403L")||
				str.equalsIgnoreCase("C1120406L")||
				str.equalsIgnoreCase("C1120407L")||
				str.equalsIgnoreCase("C1120407L")||
				str.equalsIgnoreCase("C1120408L")||
				str.equalsIgnoreCase("C1120409L")||
				str.equalsIgnoreCase("C112040AL")||
				str.equalsIgnoreCase("C112040BL")||
				str.equalsIgnoreCase("C1120800L")||
				str.equalsIgnoreCase("C1120801L")||
				str.equalsIgnoreCase("C1120802L")||
				str.equalsIgnoreCase("C1120803L")){
			
			message = messageid + context.getString(R.string.Error_drm_message02);
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			toast.show();		
		}else if(str.equalsIgnoreCase("01120C00L")||
				str.equalsIgnoreCase("C1120C01L")||
				str.equalsIgnoreCase("C1120C02L")||
				str.equalsIgnoreCase("C1120C03L")||
				str.equalsIgnoreCase("C1120C04L")||
				str.equalsIgnoreCase("C1120C05L")||
				str.equalsIgnoreCase("C1120C06L")||
				str.equalsIgnoreCase("C1120C07L")||
				str.equalsIgnoreCase("C1120C08L")||
				str.equalsIgnoreCase("C1120C09L")||
				str.equalsIgnoreCase("C1120C0AL")){
			
			message = messageid + context.getString(com.radaee.viewlib.R.string.Error_drm_message03);
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			toast.show();		
		}else if(str.equalsIgnoreCase("C1120011L")){
			
			message = messageid + context.getString(com.radaee.viewlib.R.string.out_of_disk_space);
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			toast.show();	
			
		} else if (str.equals(Integer.toHexString(4) + "L")
				|| str.equals(Integer.toHexString(1) + "L")
				|| str.equals(Integer.toHexString(2) + "L")
				|| str.equals(Integer.toHexString(3) + "L")) {
			
			message = messageid +  context.getString(com.radaee.viewlib.R.string.need_check_network);
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			toast.show();			
		} else if (str.equals("C112040CL")) {
			message = messageid + context.getString(R.string.body_data_receive_faile);
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			toast.show();
			
		} else {

			// Any code outside the listed groups still shows a toast with just the bracketed code.
			message = messageid;
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			toast.show();			    		
		}

    }

    
    /**
     * Forwards progress only while the dialog is showing; the field must hold a
     * DialogDownLoadProgress for the cast to succeed.
     */
    public void addBookProgress(PurchaseInfo purchaseInfo, int l, int total){
		if(downLoadProgressDialog!=null && downLoadProgressDialog.isShowing()){
			((DialogDownLoadProgress) downLoadProgressDialog).addBookProgress(purchaseInfo, l, total);	
		}
    }
    
	public void onBookDownLoadStart(PurchaseInfo purchaseInfo, int total){

		if(downLoadProgressDialog!=null && downLoadProgressDialog.isShowing()){
			((DialogDownLoadProgress) downLoadProgressDialog).onBookDownLoadStart(purchaseInfo, total);	
		}
    }
	

    /**
     * complete must be non-null. Any value other than "PURCHASE_SYNC_SUCCESS" sends the user to
     * the purchase prompt. On success, only the downloading-start result leads to runDownLoad on
     * the dialog that checkDirectDownload has just opened.
     */
    public void purchaseInfoSyncComplete(Context context, String complete, PurchaseInfo searchCremaPurchaseInfo, ArrayList<PurchaseInfo> purchaseInfo){
    	if(complete.equals("PURCHASE_SYNC_SUCCESS")){
			String returnString = checkDirectDownload(context, ePubEbookCode, ePubEbookID, sProductNo,  sProductName, searchCremaPurchaseInfo, purchaseInfo);
			if(returnString.equals(DIRECT_READING_DOWNLOADING_START)){
				if(downLoadProgressDialog!=null){
					((DialogDownLoadProgress)downLoadProgressDialog).runDownLoad();
				}else{
					
					Toast toast = Toast.makeText(context, "다운로드 에러입니다.", Toast.LENGTH_LONG);
					toast.show();	
				}
			}	
    	}else{
			//구매 하시겠습니까
			gotoPurchaseDirectly(context, context.getString(R.string.alert_direct_read_msg2));
    	}
		
    }

    /**
     * Accept opens the purchase list. The other button casts mContext to BaseFragmentActivity and
     * clicks its home button, so mContext must be that kind of activity.
     */
    private void gotoPurchaseDirectly(final Context mContext, String messageText){
    	
		CremaAlertBuilder  alert = new CremaAlertBuilder(mContext);
		alert.setTitle("알림");
		alert.setMessage(messageText); 
		alert.setPositiveButton(mContext.getText(R.string.accept), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoPurchaseList(mContext);
				dialog.dismiss();
				}
			}
		);

		alert.setNegativeButton(mContext.getText(R.string.button_go_on_shopping),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((BaseFragmentActivity)mContext).btnHome.performClick();
				}
			}
		);				
		alert.show();			    	
    }
    
    /**
     * Checks in order. A null code or an ID of "0" gives an alert and an error result. No purchase
     * record dismisses any dialog and gives ETC. A book already in the database opens the viewer.
     * Otherwise the download manager decides: purchased and not the current item means already
     * ready; current item in DOWNNLOAD status opens the dialog; current item in REGISTER status
     * means registering; anything else opens the dialog.
     */
    private String checkDirectDownload(final Context mContext, String ePubEbookCode, String ePubEbookID, String sProductNo, String sProductName, PurchaseInfo searchCremaPurchaseInfo, ArrayList<PurchaseInfo> purchaseInfo) {

		// ePubEbookID must be non-null here, because equals is called on it before any null check.
		if (ePubEbookCode == null || (ePubEbookID.equals("0"))) {
			
	    	String messageText;
		    // An ID of "0" selects alert_direct_read_msg. Reaching this block with a null code
		    // selects alert_direct_read_msg2.
		    if(ePubEbookID.equals("0")){
		    	messageText = mContext.getString(R.string.alert_direct_read_msg);
		    }else{
		    	messageText = mContext.getString(R.string.alert_direct_read_msg2);		    	
		    }  

			CremaAlertBuilder  alert = new CremaAlertBuilder(mContext);
			alert.setTitle(mContext.getText(R.string.alert));
			alert.setMessage(messageText); 
			// The alert cannot be cancelled, so the user must pick a button; the negative button
			// has no listener and only closes it.
			alert.setCancelable(false);
			alert.setPositiveButton(mContext.getText((com.radaee.viewlib.R.string.yes)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotoPurchaseList(mContext);
					dialog.dismiss();
					}
				}
			);
	
			alert.setNegativeButton(mContext.getText(com.radaee.viewlib.R.string.no), null);				
			alert.show();	
			return DIRECT_READING_ERROR;
		} else if (ePubEbookID != null) {

			// The local book lookup runs only when a purchase record was found, keyed by its six
			// fields.
			BookInfo cInfo = searchCremaPurchaseInfo == null ? null
					: DBHelper.getInstance(mContext).selectBookInfoWithProductType(searchCremaPurchaseInfo.storeId,
									searchCremaPurchaseInfo.userNo, 
									searchCremaPurchaseInfo.ebookCode, 
									searchCremaPurchaseInfo.productCode, 
									searchCremaPurchaseInfo.saleType,
									searchCremaPurchaseInfo.productType);
			if (searchCremaPurchaseInfo != null) {
				if (cInfo == null) {
					// 북인포가 없다는건 최초 뷰어를 통해 보는 경우겠지

					if (CremaBookDownloadManager.getInstance(mContext).hasPurchase(searchCremaPurchaseInfo)	&& 
					   !CremaBookDownloadManager.getInstance(mContext).isCurrentDownloadingItem(searchCremaPurchaseInfo)) {
						
						return DIRECT_READING_DOWN_ALEADY_READY;
									
					} else if (CremaBookDownloadManager.getInstance(mContext).isCurrentDownloadingItem(searchCremaPurchaseInfo)
								&& CremaBookDownloadManager.getInstance(mContext).getDownloadStatus() == CremaBookDownloadManager.DOWNNLOAD) {

							// Replaces the field with the new dialog, which
							// purchaseInfoSyncComplete then starts with runDownLoad.
							downLoadProgressDialog = openDownLoadingDialog(mContext, ePubEbookCode, ePubEbookID, sProductNo, sProductName, searchCremaPurchaseInfo, purchaseInfo);
							return DIRECT_READING_DOWNLOADING_START;		
					} else if (CremaBookDownloadManager.getInstance(mContext).isCurrentDownloadingItem(searchCremaPurchaseInfo)
					&& CremaBookDownloadManager.getInstance(mContext).getDownloadStatus() == CremaBookDownloadManager.REGISTER) {
						return DIRECT_READING_DOWNLOAD_REGISTERING;						
					} else{
												
						downLoadProgressDialog = openDownLoadingDialog(mContext, ePubEbookCode, ePubEbookID, sProductNo, sProductName, searchCremaPurchaseInfo, purchaseInfo);
						return DIRECT_READING_DOWNLOADING_START;									
					}																	
				} else {
					//북 인포가 있다는 의미는 이미 과거에 다 받아있다는 의미의 경우겠지 그러므로 뷰어를 실행 시킨다.
			        if(mContext!=null){
						Intent i = new Intent(mContext, MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setAction(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						// The viewer receives the found record's sequence, not the one stored by
						// setDownLoadingBookInfo.
						i.putExtra("RUNVIEWER_FROM_STORE", searchCremaPurchaseInfo.purchaseListSeq);
						mContext.startActivity(i);		  
												
						return DIRECT_READING_ALREADY_DOWNLOADED_PASTTIME;
			    	}else{
			    		return DIRECT_READING_ERROR;
			    	}
				}
			}else{
				
				//작업도중에 null이 있을수 있으니까
				if(downLoadProgressDialog!=null){
					// The field is cleared so that later progress and start callbacks skip the
					// dialog.
					downLoadProgressDialog.dismiss();
					downLoadProgressDialog = null;
				}
				return DIRECT_READING_ETC;											
			}
		}
		return DIRECT_READING_NOTHING;
	}

	/**
	 * Builds the dialog, sets its window to horizontal-centre gravity with a y offset of 400,
	 * notifies the listener, and shows it. The dialog is returned rather than stored; the caller
	 * assigns it to downLoadProgressDialog.
	 */
	public Dialog openDownLoadingDialog(Context context, String ePubEbookCode, String ePubEbookID, String sProductNo, String sProductName, PurchaseInfo searchCremaPurchaseInfo, ArrayList<PurchaseInfo> purchaseInfo) {
		
		Dialog mDownLoadingDialog;
		
		   mDownLoadingDialog = new DialogDownLoadProgress(context, sProductNo, sProductName, ePubEbookCode, searchCremaPurchaseInfo, purchaseInfo);
			LayoutParams params = mDownLoadingDialog.getWindow().getAttributes();
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.y = 400;
		    if(mIdialogDownLoadProgressListener!=null){
		    	mIdialogDownLoadProgressListener.DownLoadProgressReady();
		    }
			mDownLoadingDialog.show();

		return mDownLoadingDialog;
	}

	/**
	 * Empty callback hooks; calling them has no effect.
	 */
	public void onCurrentRemainDownLoadCount(int remainCount) {
		
	}

	public void onBookDownloading() {
		
	}

	public void onBookDownloadClear() {
		
	}
	

	/**
	 * Opens MainActivity in a new task with the GoLibrary extra set to "GoPurchaseList".
	 */
	private void gotoPurchaseList(final Context mContext){
	    Intent i = new Intent(mContext, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.putExtra("GoLibrary", "GoPurchaseList");
		mContext.startActivity(i);		
	}
}

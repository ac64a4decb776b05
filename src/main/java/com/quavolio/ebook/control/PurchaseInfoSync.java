/*
 * Syncs the purchased e-books of every signed-in account from the store into the local database,
 * then hands one chosen book to a listener for download. runPurchaseInfoSync loads the account
 * list and sends one device check per account; once every account has answered, accounts flagged
 * for removal are deleted and a purchase-list request goes out for each remaining account. Each
 * purchase-list response is written to the database through a compiled insert statement, series
 * metadata is merged, and the server's sync date is saved for the next partial request. An
 * AsyncTask then reloads the purchase table and looks for the book matching ePubEbookCode.
 * Responses arrive through the IConnListener callbacks, which share the userInfoChecks and _users
 * fields with the request methods.
 */
package com.quavolio.ebook.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetPurchaseList;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceCheck;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList.EbookInfo;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList.SeriesMeta;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection.IConnListener;
import com.garvirio.crema.module.network.http.JHHttpConnection.IDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.cremaUtils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.CommonLogic;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 전자책 목록 동기화 엑세스 
 */
public class PurchaseInfoSync implements IConnListener {
    
    /**
     * Task code passed to AsyncRequest; doInBackground reloads the purchase table only when it
     * receives this value.
     */
    public static final int UPDATE_PURCHASE_LIST = 0;
    
	/** 입고 동기화 완료 알림 REASON */
	public static final String PURCHASE_SYNC_SUCCESS = "PURCHASE_SYNC_SUCCESS";
	/**
	 * Reason codes handed to PurchaseInfoSyncListener: success comes from
	 * AsyncRequest.onPostExecute, failure from connectionFailed.
	 */
	public static final String PURCHASE_SYNC_FAIL = "PURCHASE_SYNC_FAIL";
	
	/**	입고 리스트 동기화 식별자 */
	static final String IDENTIFIER_SYNC = "purchase_sync";
	/**
	 * Request keys for purchase lists; connectionSuccess routes on key.contains("purchase_sync"),
	 * which matches both keys.
	 */
	static final String IDENTIFIER_SYNC_PARTIAL = "purchase_sync_partial";
	
	/**	디바이스 체크 식별자 */
	protected final String IDENTIFIER_DEVICECHECK	= "IDENTIFIER_DEVICECHECK";
	/**
	 * Request keys for device checks; the one that answers decides whether the purchase lists that
	 * follow are requested as partial or full.
	 */
	protected final String IDENTIFIER_DEVICECHECK_PARTIAL	= "IDENTIFIER_DEVICECHECK_PARTIAL";
	/**	사용자 정보 기록 파일 키 값	*/
	static final String KEY_PREFERENCE = "pref";

	CremaAlertBuilder builder;
	/**
	 * One entry per account for the current round of requests, rebuilt by each request method and
	 * updated by connectionSuccess as responses come in.
	 */
	ArrayList<UserinfoCheck> userInfoChecks;
	private void requestDeviceCheck(boolean bPartial) {
		
		// With no network only the dialog is shown: no request is sent and the listener is never
		// called.
		if( !NetworkUtil.isNetworkStat( mContext ) ) {
			showNetworkDialog(mContext);
			return;
		}

		// Rebuilt before any request goes out, so responses from this round are matched against
		// fresh entries where isConnecct is still false.
		userInfoChecks = new ArrayList<PurchaseInfoSync.UserinfoCheck>();
		
		int nSize = _users.size();
		for( UserInfo info : _users ) {			
			
			// 기기 존재 학인
			userInfoChecks.add( new UserinfoCheck(info) );
			ReqUserDeviceCheck req = new ReqUserDeviceCheck();
			// One device-check request per account; every response comes back to this object's
			// connectionSuccess under the same key.
			req.setData(info.storeId, info.userId, info.userNo);
			if(bPartial) {
				CremaRequest.send(mContext, this, Const.AUTH_URL, req, IDENTIFIER_DEVICECHECK_PARTIAL, new CremaDataSet(ResAuthService.class));	
			} else {
				CremaRequest.send(mContext, this, Const.AUTH_URL, req, IDENTIFIER_DEVICECHECK, new CremaDataSet(ResAuthService.class));	
			}
		}
		
	}
	
	/**
	 * 입고리스트 요청
	 * @param bPartial Boolean 부분동기화 여부
	 */
	private void requestGetPurchaseList(boolean bPartial) {
		
		if( !NetworkUtil.isNetworkStat( mContext ) ) {
			
			showNetworkDialog(mContext);
			return;
		}

		// With no accounts nothing is sent and the listener is not called.
		int nSize = _users.size();
		if(nSize > 0) {
			// Replaces the device-check entries with a new list for the purchase-list round.
			userInfoChecks = new ArrayList<PurchaseInfoSync.UserinfoCheck>();

			for( UserInfo info : _users ) {
				
				userInfoChecks.add( new UserinfoCheck(info) );
				
				// 구매 리스트 호출
				ReqGetPurchaseList req = new ReqGetPurchaseList();
				
				if(bPartial) {
					// A partial request sends the sync date saved by the last successful
					// purchase-list response; a full request sends an empty date.
					String syncDate = JHPreferenceManager.getInstance( mContext, KEY_PREFERENCE ).getString( "KEY_PURCHASE_LIST_LAST_SYNC_DATE");
					req.setData(info.storeId, info.userNo, syncDate,"6");
					CremaRequest.send(mContext, this, Const.PRODUCT_URL, req, IDENTIFIER_SYNC_PARTIAL, new CremaDataSet(ResGetPurchaseList.PurchaseInfo.class));
				} else {
					req.setData(info.storeId, info.userNo, "","6");
					CremaRequest.send(mContext, this, Const.PRODUCT_URL, req, IDENTIFIER_SYNC, new CremaDataSet(ResGetPurchaseList.PurchaseInfo.class));
				}
			}
		}
	}
	
	
	Context mContext = null;
		
	/**
	 * @param ct Context 현재 context
	 */
	public PurchaseInfoSync(Context ct) {

		// With this constructor ePubEbookCode stays null, while AsyncRequest.onPostExecute calls
		// equals on it, so the five-argument constructor is the one that can complete a sync.
		mContext = ct;
		
	}
	
	PurchaseInfoSyncListener purchaseInfoSyncListener;
	String sProductNo;
	String sProductName;
	String ePubEbookCode;
	String ePubEbookID;

	/**
	 * The product fields are kept for the end of the flow, where ePubEbookCode picks which synced
	 * purchase becomes the book to download.
	 */
	public PurchaseInfoSync(Context ct,  String iProductNo, String sProductName, String ePubEbookCode, String ePubEbookID) {
		mContext = ct;
		this.sProductNo = iProductNo;
		this.sProductName= sProductName;
		this.ePubEbookCode = ePubEbookCode;
		this.ePubEbookID = ePubEbookID;

	}

	/**
	 * 입고 동기화 인터페이스 객체 설정 (입고 동기화가 끝나면 리턴 된다)
	 * @param pl PurchaseInfoSyncListener listener
	 */
	public void setPurchaseInfoSyncListener(PurchaseInfoSyncListener pl) {
		
		// Required before any response arrives: connectionFailed and AsyncRequest.onPostExecute
		// both call this listener without a null check.
		purchaseInfoSyncListener = pl;
		
	}
	
    String TAG = "PurchaseInfoSync";
	
	/**
	 * 입고 동기화 및 서비스 실행
	 */
	public void runPurchaseInfoSync() {

		//로그인 중인 전체 계정 정보 조회
		_users = CremaAccountManager.getInstance().getUserInfoList();

		//다운로드 상태와 관계없이 부분 동기화
		if(CremaBookDownloadManager.getInstance(mContext).getDownloadStatus() == CremaBookDownloadManager.NONE ) {
			requestDeviceCheck(true);
		} else {
			requestDeviceCheck(true);
		}
	}
	
	private DBHelper getDBHelper() {
		return DBHelper.getInstance(mContext);
	}
	/**
	 * Per-account progress for one request round: isConnecct marks an answered account, and
	 * isDelete marks an account whose device check returned "-104".
	 */
	private class UserinfoCheck {
		public UserInfo mInfo = null;
		public boolean isConnecct = false;
		public boolean isDelete = false;
		
		public UserinfoCheck( UserInfo cai ) {
			mInfo = cai;
		}
	}
	ArrayList<UserInfo> _users = null;
	@Override
	public void connectionSuccess(IDataSet response, String key) {
		Log.d("synclog", "======== connectionSuccess: "+key );
		Log.d("performance", "1");

		// Device-check response: mark the matching account and move on to purchase lists only once
		// every account has answered.
		if( key.equals(IDENTIFIER_DEVICECHECK) || key.equals(IDENTIFIER_DEVICECHECK_PARTIAL)) {
		
			ResAuthService res = (ResAuthService)((CremaDataSet)response).getData();
			
			boolean isAllSuccess = true;
			// isAllSuccess turns false only for an unanswered account other than the one that just
			// responded. With accounts A and B, A's response leaves B unanswered (false); B's
			// response then finds A already connected (true), so only the last response goes on.
			for( UserinfoCheck info : userInfoChecks ) {
				if(res.storeId.equals(info.mInfo.storeId)) {
					info.isConnecct = true;
					if(!res.isSuccess()) {
						
						// 기기 로그아웃
						if(res.resultCode.equals("-104")) {
							info.isDelete = true;
						}
					}
				} else {
					if(info.isConnecct == false) {
						isAllSuccess = false;
					}
				}
			}
			
			if(isAllSuccess) {


				// Each flagged account shows its own alert and is removed from the account manager
				// before the list is reloaded.
				for( UserinfoCheck check : userInfoChecks ) {
					if(check.isDelete) {
						CremaAlertBuilder builder = new CremaAlertBuilder(mContext);
						builder.setTitle(mContext.getText(R.string.alert));
						builder.setMessage(mContext.getString(com.radaee.viewlib.R.string.error_Device_Authentication_No_Data));
			            builder.setNegativeButton(mContext.getText(com.radaee.viewlib.R.string.close), null);
			            builder.show();
						CremaAccountManager.getInstance().deleteUser(mContext, check.mInfo.storeId);
					} 
				}
				// Reloaded so deleted accounts get no purchase-list request.
				_users = CremaAccountManager.getInstance().getUserInfoList();
						
				// 구매 리스트 가져오기
				int size = _users.size();
				if(size > 0) {
					// The partial or full choice follows the device-check key; the download status
					// leads to the same calls in both branches.
					if(CremaBookDownloadManager.getInstance(mContext).getDownloadStatus() == CremaBookDownloadManager.NONE ) {
						if(key.equals(IDENTIFIER_DEVICECHECK_PARTIAL)) {
							requestGetPurchaseList(true);
						} else {
							requestGetPurchaseList(false);
						}
					} else {
						if(key.equals(IDENTIFIER_DEVICECHECK_PARTIAL)) {
							requestGetPurchaseList(true);
						} else {
							requestGetPurchaseList(false);
						}
					}
				}
			}
		} else if( key.contains("purchase_sync") || key.contains("purchase_sync_partial") ) {
			
			ResGetPurchaseList.PurchaseInfo res = (ResGetPurchaseList.PurchaseInfo)((CremaDataSet)response).getData();
			
			// On failure only a toast is shown: nothing is written, the sync date is kept, and the
			// listener is not called.
			if(!res.isSuccess()) {
				Toast.makeText(mContext, mContext.getString(R.string.error_PurchaseList_Request_Fail), Toast.LENGTH_LONG).show();
				return;
			}

			String LastSyncDate = res.syncDate;
			
			// Every entry in the round is marked answered, not only the account this response
			// belongs to.
			for( UserinfoCheck check : userInfoChecks ) {

				check.isConnecct = true;
				
				if(!res.isSuccess()) {
					// 기기 로그아웃
					if(res.resultCode.equals("-104")) {
						check.isDelete = true;
					}
				}
			}
			JHPreferenceManager manager = JHPreferenceManager.getInstance( mContext, KEY_PREFERENCE );
			String lastSyncDate = manager.getString( "KEY_PURCHASE_LIST_LAST_SYNC_DATE" );
			long startTime = System.currentTimeMillis();
			SQLiteStatement statement = null;
			try
			{
				// All ebook rows from this response share one compiled insert statement. If
				// compiling throws, no ebook rows are inserted, but series metadata below still
				// runs.
				statement = getDBHelper().setCompileStateMent( getDBHelper().getInsertPurchaseInfoQuery() );
				for( EbookInfo info : res.ebookList) {
					try
					{
						// Per-item try, so one failing ebook, including its children, is logged
						// and skipped while the rest are still inserted.
						insertPurchaseInfo(statement, info, res.storeId, res.userNo,"" );
					}catch ( Exception e )
					{
						Log.e( "yes24", e.toString() );
					}
				}
				statement.close();
			}catch ( Exception e )
			{
				Log.e( TAG, e.toString() );
			}
			try
			{
				// Series metadata is merged after the ebook rows, in its own try, so a failure
				// here does not stop the sync date from being saved.
				seriesMetaBuilder( res );
			} catch (Exception e )
			{
				Log.e( TAG, e.toString() );
			}
			// The date stored here is what requestGetPurchaseList(true) sends next time.
			manager.setString( "KEY_PURCHASE_LIST_LAST_SYNC_DATE", res.syncDate );
			manager.setString( "KEY_PURCHASE_LIST_LAST_SYNC_DATE", LastSyncDate );
			AsyncRequest asyncRequest = new AsyncRequest();
			// Each successful purchase-list response starts its own task, so with several accounts
			// the listener can be called once per response.
			asyncRequest.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, UPDATE_PURCHASE_LIST );
		}

		
	}
	
	/**
	 * Reads the purchase table off the main thread, then on the main thread finds the purchase
	 * whose ebookCode equals ePubEbookCode and reports it.
	 */
	public class AsyncRequest extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			super.onPreExecute();
			if ( params[0] == UPDATE_PURCHASE_LIST )
			{
				// Takes the list stored under the first sale type in the map returned by
				// selectPurchaseInfo, ordered by orderDate.
				_totalPurchases = (ArrayList<PurchaseInfo>) getDBHelper().selectPurchaseInfo("", "orderDate", "", false).get(Const.PURCHASE_SALE_TYPE[0]);
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {

			// The first match wins; the search stops at it.
			for(int i=0; i<_totalPurchases.size(); i++){
				if(ePubEbookCode.equals( _totalPurchases.get(i).ebookCode)){
					downEbook = _totalPurchases.get(i);
					break;
				}
			}

			// With no match a toast is shown and the listener is not called.
			if(downEbook == null){
				Toast.makeText(mContext, mContext.getString(R.string.toast_message_download_error_msg), Toast.LENGTH_SHORT).show();
				return;
			}

			((BaseFragmentActivity) mContext).mDownLoadBroadCastManager.setDownLoadingBookInfo(downEbook);


			purchaseInfoSyncListener.purchaseInfoSyncComplete(PURCHASE_SYNC_SUCCESS, downEbook, _totalPurchases);

		}
	}
	PurchaseInfo downEbook;
	ArrayList<PurchaseInfo> _totalPurchases = new ArrayList<PurchaseInfo>();
	/**
	 * Merges series metadata rows one at a time through DBHelper: "D" entries are skipped, "U"
	 * entries are updated by primary key and inserted when no row was changed, and any other
	 * status is inserted.
	 */
	public void seriesMetaBuilder( ResGetPurchaseList.PurchaseInfo adp ) throws Exception
	{
		new CommonLogic( mContext );
		
		for( SeriesMeta meta : adp.seriesMetaList )
		{
			PurchaseInfo purchaseInfo = new PurchaseInfo();
			purchaseInfo.setSeriesMeta( meta, adp.userNo, adp.storeId );
			if ( "D".equalsIgnoreCase( meta.purchaseStatusCd ) )
			{
				// 삭제 상태는 처리하지 않음
			} else if ( "U".equalsIgnoreCase( meta.purchaseStatusCd ) )
			{
				int result = getDBHelper().updatePurchaseInfoByPK( purchaseInfo );
				if ( result == 0 )
				{
					getDBHelper().insertPurchaseInfo( purchaseInfo );
				}
			} else
			{
				getDBHelper().insertPurchaseInfo( purchaseInfo );
			}
		}
	}

	/**
	 * Builds a series row, takes categoryNo and orderDate from the same series' most recently
	 * ordered purchase when one exists, then inserts it if no matching row is found or updates the
	 * existing row. "D" entries change nothing.
	 */
	public void insertSerieseMetaInfo (SQLiteStatement statement, SeriesMeta meta, String userNo, String storeId )
	{
		PurchaseInfo purchaseInfo = new PurchaseInfo();
		purchaseInfo.setSeriesMeta( meta, userNo, storeId );
		PurchaseInfo seriesLastPurchaseInfo = getDBHelper().selectLastOrderdateSeriesPurchaseInfo( purchaseInfo.seriesCode, storeId, userNo );
		if ( null != seriesLastPurchaseInfo )
		{
			purchaseInfo.categoryNo = seriesLastPurchaseInfo.categoryNo;
			purchaseInfo.orderDate = seriesLastPurchaseInfo.orderDate;
		}
		
		if ( "D".equalsIgnoreCase( meta.purchaseStatusCd ) )
		{
			
		}
		else
		{
			if (  null == getDBHelper().selectPurchaseInfo( purchaseInfo ) )
			{
				getDBHelper().insertPurchaseInfo( purchaseInfo );
			}
			else
			{
				getDBHelper().updatePurchaseInfo( purchaseInfo );
			}
		}
	}
	/**
	 * Fills positions 1 to 47 of an insert statement for a series row: missing text becomes "",
	 * missing seriesCode becomes "0" at positions 7, 19 and 30, position 20 is "2" and position 27
	 * is "-1", then the statement runs.
	 */
	private void bindSeriesMetainfo( SQLiteStatement statement, SeriesMeta meta, String userNo, String storeId )
	{
		statement.bindString( 1, TextUtils.isEmpty( meta.authorName ) ? "" : meta.authorName );
		statement.bindString( 2, "" );
		statement.bindString( 3, "" );
		statement.bindString( 4, "" );
		statement.bindString( 5, "" );
		statement.bindString( 6, "" );
		statement.bindString( 7, TextUtils.isEmpty( meta.seriesCode ) ? "0" : meta.seriesCode );
		statement.bindString( 8, "" );
		statement.bindString( 9, "" );
		statement.bindString( 10, "" );
		statement.bindString( 11, "" );
		statement.bindString( 12, "" );
		statement.bindString( 13, "" );
		statement.bindString( 14, "" );
		statement.bindString( 15, "" );
		statement.bindString( 16, "" );
		statement.bindString( 17, "" );
		statement.bindString( 18, "" );
		statement.bindString( 19, TextUtils.isEmpty( meta.seriesCode ) ? "0" : meta.seriesCode  );
		statement.bindString( 20,  Integer.toString(2) );
		statement.bindString( 21, TextUtils.isEmpty( meta.publishingName ) ? "" : meta.publishingName );
		statement.bindString( 22, "" );
		statement.bindString( 23, TextUtils.isEmpty( meta.rating ) ? "" : meta.rating );
		statement.bindString( 24, "" );
		statement.bindString( 25, "" );
		statement.bindString( 26, "" );
		statement.bindString( 27, "-1" );
		statement.bindString( 28, "" );
		statement.bindString( 29, "" );
		statement.bindString( 30, !TextUtils.isEmpty( meta.seriesCode ) ? meta.seriesCode : "0"  );
		statement.bindString( 31, TextUtils.isEmpty( storeId ) ? "" : storeId  );
		statement.bindString( 32, TextUtils.isEmpty( meta.thumnailUrl ) ? "" : meta.thumnailUrl );
		statement.bindString( 33, TextUtils.isEmpty( meta.title ) ? "" : meta.title );
		statement.bindString( 34, "" );
		statement.bindString( 35, TextUtils.isEmpty( userNo ) ? "" : userNo );
		statement.bindString( 36,"" );
		statement.bindString( 37,"" );
		statement.bindString( 38,"" );
		statement.bindString( 39,"" );
		statement.bindString( 40,"" );
		statement.bindString( 41,"" );
		statement.bindString( 42,"" );
		statement.bindString( 43,"" );
		statement.bindString( 44,"" );
		statement.bindString( 45,"" );
		statement.bindString( 46,"" );
		statement.bindString( 47,"" );
		statement.execute();
	}
	
	/**
	 * 구매정보를 DB에 입력한다. (하위 전자책 목록이 있으면 재귀처리.)
	 * @param statement SQLiteStatement
	 * @param ei EbookInfo 전자책 객체
	 * @param storeId String store ID
	 * @param userNo String user No
	 * @param parentProductCode String 하위 전자책일 경우 상위 상품 코드
	 */
	public void insertPurchaseInfo(SQLiteStatement statement, EbookInfo ei, String storeId, String userNo, String parentProductCode) {

		DBHelper dbHelper = getDBHelper();
		
		// A fresh UUID is made on every call, including recursive ones, and is bound at position
		// 34 of a new row.
		String purchaseListSeq = UUID.randomUUID().toString();
		if( "D".equalsIgnoreCase(ei.purchaseStatusCd) )
		{
			// A deleted bundle (productType "1" with no parent) is removed through its set
			// metadata by storeId and productCode. productType must be non-null here, since equals
			// is called on it.
			if ( ei.productType.equals( String.valueOf(1) )&&TextUtils.isEmpty( parentProductCode ))//묶음상품일경우 처리
			{
				getDBHelper().deletePurchaseInfoSetMeta( storeId, ei.productCode );
			}
			else
			{
				PurchaseInfo purchaseInfo = new PurchaseInfo();
				purchaseInfo.setEbookInfo( ei, storeId, userNo, parentProductCode, purchaseListSeq );
				// A downloaded copy, if any, is removed with cremaUtils.onDelete before the
				// purchase row is deleted.
				BookInfo bookInfo =getDBHelper().selectBookInfo( purchaseInfo );
				if(null != bookInfo)
				{
					cremaUtils.onDelete( bookInfo, dbHelper, mContext );
				}
				getDBHelper().deletePurchaseInfo( purchaseInfo );
			}
		}else if( "U".equalsIgnoreCase(ei.purchaseStatusCd) )
		{
			PurchaseInfo purchaseInfo = new PurchaseInfo();
			purchaseInfo.setEbookInfo( ei, storeId, userNo, parentProductCode, purchaseListSeq );
			getDBHelper().updatePurchaseInfo( purchaseInfo );
			
			// An update also resets bookClubEndPopupFlag in the matching book row to "".
			getDBHelper().updateBookInfo( purchaseInfo, "bookClubEndPopupFlag", "" );
		}else
		{
		
			
			// New purchase: all 49 positions are rebound before execute, since a reused
			// SQLiteStatement keeps earlier bindings.
			if( TextUtils.isEmpty(ei.contentsType) )	ei.contentsType = "";
			
			statement.bindString(1, TextUtils.isEmpty(ei.authorName) ? "" : ei.authorName);
			statement.bindString(2, TextUtils.isEmpty(ei.categoryNo) ? "" : ei.categoryNo);
			statement.bindString(3, TextUtils.isEmpty(ei.contentsType) ? "" : ei.contentsType);
			statement.bindString(4, TextUtils.isEmpty(ei.description) ? "" : ei.description);
			statement.bindString(5, TextUtils.isEmpty(ei.drmSellerSeq) ? "" : ei.drmSellerSeq);
			statement.bindString(6, TextUtils.isEmpty(ei.drmType) ? "" : ei.drmType);
			statement.bindString(7, TextUtils.isEmpty(ei.ebookCode) ? "" : ei.ebookCode);
			statement.bindString(8, TextUtils.isEmpty(ei.ebookId) ? "" : ei.ebookId);
			statement.bindString(9, TextUtils.isEmpty(ei.ebookSeq) ? "" : ei.ebookSeq);
			statement.bindString(10, TextUtils.isEmpty(ei.fileSize) ? "" : ei.fileSize);
			statement.bindString(11, TextUtils.isEmpty(ei.language) ? "" : ei.language);
			statement.bindString(12, "");
			statement.bindString(13, "");
			statement.bindString(14, "");
			statement.bindString(15, TextUtils.isEmpty(ei.orderDate) ? "" : ei.orderDate);
			statement.bindString(16, TextUtils.isEmpty(ei.orderDetailSeq) ? "" : ei.orderDetailSeq);
			statement.bindString(17, TextUtils.isEmpty(ei.orderSeq) ? "" : ei.orderSeq);
			// Bound without a null check, and bindString rejects null, so callers must pass "" for
			// top-level items, as connectionSuccess does.
			statement.bindString(18, parentProductCode);
			statement.bindString(19, TextUtils.isEmpty(ei.productCode) ? "" : ei.productCode);
			statement.bindString(20, TextUtils.isEmpty(ei.productType) ? "" : ei.productType);
			statement.bindString(21, TextUtils.isEmpty(ei.publishingName) ? "" : ei.publishingName);
			statement.bindString(22, TextUtils.isEmpty(ei.purchaseListSeq) ? "" : ei.purchaseListSeq);
			statement.bindString(23, TextUtils.isEmpty(ei.rating) ? "" : ei.rating);
			statement.bindString(24, TextUtils.isEmpty(ei.rentEndDate) ? "" : ei.rentEndDate);
			statement.bindString(25, TextUtils.isEmpty(ei.rentPeriod) ? "" : ei.rentPeriod);
			statement.bindString(26, TextUtils.isEmpty(ei.rentStartDate) ? "" : ei.rentStartDate);
			statement.bindString(27, TextUtils.isEmpty(ei.saleType) ? "" : ei.saleType);
			statement.bindString(28, TextUtils.isEmpty(ei.sellerOrderCd) ? "" : ei.sellerOrderCd);
			statement.bindString(29, TextUtils.isEmpty(ei.serialNumber) ? "" : ei.serialNumber);
			statement.bindString(30, TextUtils.isEmpty(ei.seriesCode) ? "" : ei.seriesCode);
			statement.bindString(31, TextUtils.isEmpty(storeId) ? "" : storeId);
			statement.bindString(32, TextUtils.isEmpty(ei.thumnailUrl) ? "" : ei.thumnailUrl);
			statement.bindString(33, TextUtils.isEmpty(ei.title) ? "" : ei.title);
			statement.bindString(34, purchaseListSeq);
			statement.bindString(35, TextUtils.isEmpty(userNo)  ? "" : userNo);
			statement.bindString(36, Integer.toString(ei.isCdnUpload));
			// Defaults when the server leaves a field empty: tts "1", readDirection "0", version
			// "1", userSelected "2" and rank "0".
			statement.bindString(37, TextUtils.isEmpty(ei.tts) ? "1"  : ei.tts);
			statement.bindString(38, TextUtils.isEmpty(ei.readDirection) ? "0"  : ei.readDirection);
			statement.bindString(39, TextUtils.isEmpty(ei.coverUrl) ? ""  : ei.coverUrl);
			statement.bindString(40, TextUtils.isEmpty(ei.rentTimeInterval) ? ""  : ei.rentTimeInterval);
			statement.bindString(41, TextUtils.isEmpty(ei.version) ? "1"  : ei.version);
			statement.bindString(42, TextUtils.isEmpty(ei.contentsSubType) ? ""  : ei.contentsSubType);
			statement.bindString(43, TextUtils.isEmpty(ei.contentsModDate) ? ""  : ei.contentsModDate);
			statement.bindString(44, TextUtils.isEmpty(ei.download) ? ""  : ei.download);
			statement.bindString(45, TextUtils.isEmpty(ei.userSelected) ? "2"  : ei.userSelected);
	    	statement.bindString(46, TextUtils.isEmpty(ei.regDate) ? ""  : ei.regDate);
	    	statement.bindString(47, TextUtils.isEmpty(ei.ebookDate) ? ""  : ei.ebookDate);
	    	statement.bindString(48, TextUtils.isEmpty(ei.rank) ? "0"  : ei.rank);
	    	statement.bindString(49, TextUtils.isEmpty(ei.bookclubEndDate) ? ""  : ei.bookclubEndDate);
	    	statement.execute();
	    	
		}
		
		// Children are handled whatever the parent's status, with the parent's productCode as
		// parentProductCode. For bundle P with children C1 and C2, P is written with parent "" and
		// C1 and C2 with P's code. For a deleted bundle, the children therefore take the
		// single-item delete path.
		if(ei.ebookList != null) {
			for(EbookInfo child : ei.ebookList) {
				insertPurchaseInfo(statement, child, storeId, userNo, ei.productCode );
			}
		}
		
	}

	/**
	 * 시리즈 메타 정보를 DB에 입력한다.
	 */
	public void insertPurchaseInfoSeriesMetaList( SQLiteStatement statement, SeriesMeta meta, String storeId, String userNo ) {
		
    	// Same status handling as insertPurchaseInfo, but for series rows: "D" changes nothing,
    	// "U" updates the existing row, and anything else binds 49 positions and inserts. storeId
    	// and userNo are bound directly and must not be null.
    	if( "D".equalsIgnoreCase( meta.purchaseStatusCd ) )
		{
			
		} else if( "U".equalsIgnoreCase( meta.purchaseStatusCd ) )
		{
			PurchaseInfo purchaseInfo = new PurchaseInfo();
			purchaseInfo.setSeriesMeta( meta, userNo, storeId );
			getDBHelper().updatePurchaseInfo( purchaseInfo );
		} else
		{
	    	statement.bindString(1, TextUtils.isEmpty(meta.authorName) ? "" : meta.authorName );
			statement.bindString(2, "");
			statement.bindString(3, "");
			statement.bindString(4, "");
	    	statement.bindString(5, "");
	    	statement.bindString(6, "" );
	    	statement.bindString(7, TextUtils.isEmpty(meta.seriesCode) ? "" : meta.seriesCode);
	    	statement.bindString(8, "" );
	    	statement.bindString(9, "" );
	    	statement.bindString(10, "" );
	    	statement.bindString(11, "" );
	    	statement.bindString(12, "" );
	    	statement.bindString(13, "" );
	    	statement.bindString(14, "" );
	    	statement.bindString(15, "" );
	    	statement.bindString(16, "" );
	    	statement.bindString(17, "" );
	    	statement.bindString(18, "" );
	    	statement.bindString(19, TextUtils.isEmpty(meta.seriesCode) ? "" : meta.seriesCode);
	    	statement.bindString(20, Integer.toString( 2 ));
	    	statement.bindString(21, TextUtils.isEmpty(meta.publishingName) ? "" : meta.publishingName);
	    	statement.bindString(22, "" );
	    	statement.bindString(23, TextUtils.isEmpty(meta.rating) ? "" : meta.rating);
	    	statement.bindString(24, "" );
	    	statement.bindString(25, "" );
	    	statement.bindString(26, "" );
	    	statement.bindString(27, "-1" );
	    	statement.bindString(28, "" );
	    	statement.bindString(29, "" );
	    	statement.bindString(30, TextUtils.isEmpty(meta.seriesCode) ? "" : meta.seriesCode);
	    	statement.bindString(31, storeId);
	    	statement.bindString(32, TextUtils.isEmpty(meta.thumnailUrl) ? "" : meta.thumnailUrl);
	    	statement.bindString(33, TextUtils.isEmpty(meta.title) ? "" : meta.title);
	    	statement.bindString(34, "");
	    	statement.bindString(35, userNo);
	    	statement.bindString(36, "");
	    	statement.bindString(37, "");
	    	statement.bindString(38, "0");
	    	statement.bindString(39, "");
	    	statement.bindString(40, "");
	    	statement.bindString(41, "1");
	    	statement.bindString(42, "1");
	    	statement.bindString(43, "");
	    	statement.bindString(44, "");
	    	statement.bindString(45, "");
	    	statement.bindString(46, "");
	    	statement.bindString(47, "");
	    	statement.bindString(48, "0");
	    	statement.bindString(49, "");
	    	statement.executeInsert();
		}
	}

	@Override
	public void connectionFailed(int errorCode, String errorDetail, String errorMessage) {
		
		// Formats the error code as uppercase hex: 404 gives "[0x194L]" and -1 gives
		// "[0xFFFFFFFFL]".
		String code = "[0x" + (Integer.toHexString(errorCode) + "L").toUpperCase() + "]";
		String errorString = code + mContext.getString(R.string.error_PurchaseList_Request_Fail);
		Toast.makeText(mContext, errorString, Toast.LENGTH_LONG).show();
		
		// The failure callback passes null for both the book and the list.
		purchaseInfoSyncListener.purchaseInfoSyncComplete(PURCHASE_SYNC_FAIL,null, null);
	}

	@Override
	public void connectionProgress(int recived, int total) {
		
	}
	
	/**
	 * 네트워크 설정 다이얼로그 출력
	 * @param ct Context
	 */
	public void showNetworkDialog(Context ct) {

		// The builder uses ct, but the texts and the settings intent use mContext.
		if(ct == null)
			return;
		CremaAlertBuilder builder = new CremaAlertBuilder( ct );
		builder.setTitle( mContext.getText( R.string.alert ) );
		builder.setMessage(mContext.getText( R.string.alert_network_not_use));
		// Not cancelable, so the user must choose Yes, which opens the Wi-Fi settings, or No.
		builder.setCancelable(false);
		builder.setPositiveButton( mContext.getText( com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {
		       @Override
		       public void onClick(DialogInterface dialog, int id) {
		           Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		           mContext.startActivity(intent);
		           dialog.dismiss();
		       }
		});
		builder.setNegativeButton( mContext.getText( com.radaee.viewlib.R.string.no ), null);
		builder.show();
	}
	
	
	/**
	 * 전자책 리스트 동기화 구현 인터페이스
	 */
	public interface PurchaseInfoSyncListener{
		
		/**
		 * 전자책 리스트 동기화 결과 리턴
		 * @param reasonCode String 사유 코드 (PURCHASE_SYNC_SUCCESS = 전자책 리스트 동기화 성공, PURCHASE_SYNC_FAIL = 전자책 리스트 동기화 실패)
		 * @param downEbook PurchaseInfo 다운로드할 전자책 (실패 시 null)
		 * @param totalPurchases ArrayList 전체 구매 목록 (실패 시 null)
		 */
		public void purchaseInfoSyncComplete(String reasonCode, PurchaseInfo downEbook, ArrayList<PurchaseInfo> totalPurchases);
	}

}

/*
 * Synchronises one book's reading position and annotations with the sync server, and reports the
 * outcome to a registered listener. Callers set the DB helper, context, book and listener; syncAll
 * then builds a request from the stored book and sends it with a request code. syncConnListener
 * receives the response and branches on that same code. The first-sync path compares the server's
 * last page with the local one, then either saves the server metadata, picks the newer side
 * silently, or asks the user in a dialog. The other paths hand annotation results to
 * SyncAnnotationHelper. Context, listener, DB helper and the current book are static, so every
 * instance shares them.
 */
package com.garvirio.crema.lunar.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqAnnotationSyncUp;
import com.garvirio.crema.lunar.sync.connection.request.ReqLastReadPageUp;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync;
import com.garvirio.crema.lunar.sync.connection.response.ResLastReadPageSync;
import com.garvirio.crema.lunar.sync.service.SyncAnnotationHelper;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.publicmodule.R;

public class CremaBookSyncManager {
    static Context mContext;
    static CremaSyncListener _listener;
    /**
     * Static, so it is shared by all instances; the response handlers replace it with the updated
     * book object after each write.
     */
    private static BookInfo _bookInfo;			//sync 를 실행한 book정보..
    /**
     * Per instance, unlike _bookInfo. It stays the object passed to setsyncdBookInfo and is the
     * book that failure callbacks report.
     */
    BookInfo _syncBookInfo = null;			//sync 를 요청한 bookinfo를 별도 저장
    private static DBHelper _dbHelper;
    private static CremaBookSyncManager _instance ;
	/**
	 * Lazily creates one shared instance. The public constructor can still make others; those
	 * share the static fields but each has its own _syncBookInfo.
	 */
	public static CremaBookSyncManager getInstance() {
	    if(_instance == null) {
	        _instance = new CremaBookSyncManager();
	    }
		return _instance;
	}
	

    public CremaBookSyncManager() {
    }

	public void setDBHelper( DBHelper helper ) {
		_dbHelper = helper;
	}

	public void setContxt( Context context ) {
	    mContext = context;
    }

	/**
	 * Sets both fields to the same object, so the comparison in the first-sync handler starts with
	 * the requested book and the current book identical.
	 */
	public void setsyncdBookInfo( BookInfo bookInfo ) {
		_bookInfo = bookInfo;
		_syncBookInfo = bookInfo;
	}

	public BookInfo getsyncdBookInfo() {
		return _syncBookInfo;
	}

	public void setBookSyncListener(CremaSyncListener listener) {		//리스너 등록
		_listener = listener;
	}
	
	public interface CremaSyncListener {
		public void syncBookInfoFailed( int resultCode, String failMessage , String syncType,BookInfo book );					//최종실패
		public void syncBookInfoSuccess( String requestCode, BookInfo book );		//최종성공
	}

	/**
	 * Handles every response for requests sent with this listener. The requestCode string selects
	 * the branch. A code matching none of the four branches fires no listener callback.
	 */
	JHHttpConnection.IConnListener syncConnListener = new JHHttpConnection.IConnListener() {
		
		
		@Override
		public void connectionSuccess(JHHttpConnection.IDataSet reponseData, String requestCode) {
			Log.i("park", "----------------connectionSuccess---------------------/"+requestCode);
			// First full sync: annotations are merged first, then each server entry whose ebookId
			// matches the requested book has its last-page position compared with the local one.
			if(requestCode.equals("KEY_SYNC_ALL_FIRST")){
				ResAnnotatePageSync res = (ResAnnotatePageSync)((CremaDataSet)reponseData).getData();
				Log.d("redpig", "Book LastPage first Sync res : " + res.toJson());
				if(res.isSuccess()){
					SyncAnnotationHelper syncer = new SyncAnnotationHelper();
					syncer.setDBHelper(_dbHelper);
					syncer.processSyncResponse(_bookInfo, _bookInfo.storeId, res);

					boolean last_pageChang = false;

					for (ResAnnotatePageSync.EbookList book : res.syncEbookList) {
						BookInfo sbook = getsyncdBookInfo();

		                if (sbook != null && TextUtils.equals(sbook.ebookId, book.ebookId)) {

		                    // Only the book that requested the sync gets its position compared.
		                    // List entries for other ebookIds are skipped.
		                    if (sbook.equals(_bookInfo)) {

		                        // Comic and PDF types keep their page in chapterNo. For syncType
		                        // "0", the server sends that page in startPath instead. Example:
		                        // local chapterNo empty becomes "0", server startPath "12", so
		                        // they differ and last_pageChang is false.
		                        if (sbook.contentsType.equals("EPUB_COMIC") || sbook.contentsType.equals("COMIC") ||
		                                sbook.contentsType.equals("PDF") ||
		                                sbook.contentsType.equals("PDF_KPC")) {

		                            if (TextUtils.isEmpty(sbook.chapterNo)) {
		                                sbook.chapterNo = "0";
		                            }

		                            if (book.syncLastpage.syncType.equals("0")) {
		                                if(!TextUtils.isEmpty( book.syncLastpage.startPath ) ) {
		                                    if (!sbook.chapterNo.equals(book.syncLastpage.startPath)) {
		                                        last_pageChang = false;
		                                    }else{
		                                        last_pageChang = true;
		                                    }
		                                }else{
		                                    last_pageChang = true;
		                                }
		                            } else if (book.syncLastpage.syncType.equals("1")) {
		                                if (!book.syncLastpage.chapterNo.equals(sbook.chapterNo)) {
		                                    last_pageChang = false;
		                                }else{
		                                    last_pageChang = true;
		                                }
		                            } else {
		                                last_pageChang = true;
		                            }
		                        } else {
		                            //sync 타입이 없는 경우 비교 하지 않는다..
		                            if(TextUtils.isEmpty( book.syncLastpage.syncType ) ){
		                                last_pageChang = true;
		                            }else{
		                                if (TextUtils.isEmpty(sbook.startOffset)) {
		                                    sbook.startOffset = "0";
		                                }
		                                if (TextUtils.isEmpty(sbook.chapterNo)) {
		                                    sbook.chapterNo = "0";
		                                }
                                        //서버에서 받은 책페이지와 비교
                                        if (book.syncLastpage.syncType.equals("0")) {

                                            if (sbook.startXPath.equals(book.syncLastpage.startPath)
                                                    && sbook.startOffset.equals(book.syncLastpage.startOffset)
																	   && sbook.chapterNo.equals(book.syncLastpage.chapterNo)) {
		                                        last_pageChang = true;
		                                    } else {
		                                        last_pageChang = false;
		                                    }
		                                } else if (book.syncLastpage.syncType.equals("1")) {
		                                    if (sbook.startPath.equals(book.syncLastpage.startPath)
		                                            && sbook.startOffset.equals(book.syncLastpage.startOffset)
		                                            && sbook.chapterNo.equals(book.syncLastpage.chapterNo)) {
		                                        last_pageChang = true;
		                                    } else {
		                                        last_pageChang = false;
		                                    }

                                        } else {
		                                    last_pageChang = true;
		                                }
		                            }

		                        }


		                        // last_pageChang is true when the positions match or no comparison
		                        // applied. When they differ and a context exists to show UI, the
		                        // conflict is resolved below; otherwise the server metadata is
		                        // taken without touching the position.
		                        if (!last_pageChang && mContext != null) {

		                            ResAnnotatePageSync.StatusList currentStat = null;

		                            // Looks for the first status whose syncTypeCd is "0", which
		                            // carries the last-page update's device and date.
		                            if (book.syncStatusList.size() > 0) {
		                                for (ResAnnotatePageSync.StatusList item : book.syncStatusList) {

		                                    if (item.syncTypeCd.equals(String.valueOf(0))) {
												currentStat = item;
												break;
		                                    }
		                                }

		                                // If this same device made the last server update, no
		                                // question is asked. The dates are compared as strings, so
		                                // the order is character order.
		                                if (currentStat != null && !TextUtils.isEmpty(currentStat.lastUpdateDeviceId) && currentStat.lastUpdateDeviceId.equals(DeviceUUID.getDeviceId())) {
		                                    if (currentStat.lastUpdateDate.compareTo(sbook.lastReadDate) > 0) {
												Log.e(">>>>", "last page not same and server is lastes so server book info call");
		                                        setServerBookInfo(book, sbook);
		                                    } else {
												Log.e(">>>>", "last page not same and local is lastes so local book info call");
		                                        setLocalBookInfo(book, sbook);
		                                    }
		                                    // The return leaves connectionSuccess entirely, so
		                                    // later list entries and the metadata block after this
		                                    // branch are skipped on this path.
		                                    _listener.syncBookInfoSuccess(requestCode, sbook);
		                                    return;
												}
		                            }

									String updateDeviceName = currentStat.LastUpdateDeviceName;
									// Reformats the server timestamp from "yyyy-MM-dd
									// HH:mm:ss.SSS" into the display pattern used in the prompt.
									String updateDate = Utils.DateFormatChanger(currentStat.lastUpdateDate, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy년 MM월 dd일 HH시 mm분");
									// EPUB shows a percentage: "37" becomes "37%" and an empty
									// value becomes "0%". Other types show the server chapterNo
									// instead, for example "12 page".
									String bookPageNo = !TextUtils.isEmpty( book.lastReadPercent ) ? book.lastReadPercent : "0";
									bookPageNo += "%";
									if( !sbook.contentsType.equals("EPUB") ){
										bookPageNo = book.syncLastpage.chapterNo + " page";
									}

		                            String message = String.format("%s에서" + "\n" + "%s에\n저장한 페이지(%s)로 이동하겠습니까?",
													updateDeviceName,
													updateDate,
													bookPageNo);

		                            // The dialog does not block. The method carries on and runs
		                            // the metadata block below before the user answers, and the
		                            // listener fires only from a button click.
		                            AlertDialog alert = new AlertDialog.Builder(mContext)
		                                    .setMessage(message)
		                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		                                @Override
		                                public void onClick(DialogInterface dialog, int which) {
		                                    // Yes adopts the server position and No keeps the
		                                    // local one; both then report success with the same
		                                    // book object.
		                                    setServerBookInfo(book, sbook);
                                            _listener.syncBookInfoSuccess(requestCode, sbook);
		                                }
		                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		                                @Override
		                                public void onClick(DialogInterface dialog, int which) {
		                                    setLocalBookInfo(book, sbook);
                                            _listener.syncBookInfoSuccess(requestCode, sbook);
		                                }
		                            }).show();

                                    // The message view exists only after show() has built the
                                    // dialog, so this lookup comes after the first show.
                                    TextView messageTV = ( TextView ) alert.findViewById( android.R.id.message );
                                    messageTV.setGravity( Gravity.CENTER );

                                    // Not cancelable, so the user must pick Yes or No and the
                                    // success callback is always reached.
                                    alert.setCancelable( false );
                                    alert.show();
		                        }else{
									// Positions agree, or there is no context: only sync metadata
									// is copied, saved and reported at once, and the reading
									// position stays as it is.
									sbook.favor = book.favor;
									sbook.lastPageSyncSeq = book.syncLastpage.seq;
		                            sbook.lastPageSyncStatusCd = book.syncLastpage.statusCd;

		                            sbook.lastPageSyncLastUpdateDate = book.lastUpdateDate;
		                            sbook.ebookSyncLastUpdateDate = book.lastUpdateDate;
		                            sbook.ebookSeq = book.seq;
		                            sbook.ebookSyncStatusCd = book.statusCd;
		                            sbook.ebookSyncRegDt = book.regDt;
									
									_bookInfo = sbook;
									_dbHelper.updateBookInfo(sbook);
                                    _listener.syncBookInfoSuccess(requestCode, _bookInfo);
		                        }

		                    }

		                    // Runs for the requesting book's entry, including after the branch
		                    // above, so the metadata is written to the DB again.
		                    sbook.favor = book.favor;

		                    sbook.lastPageSyncSeq = book.syncLastpage.seq;
		                    sbook.lastPageSyncStatusCd = book.syncLastpage.statusCd;

		                    sbook.lastPageSyncLastUpdateDate = book.lastUpdateDate;

		                    sbook.ebookSyncLastUpdateDate = book.lastUpdateDate;
		                    sbook.ebookSeq = book.seq;

		                    sbook.ebookSyncStatusCd = book.statusCd;
		                    sbook.ebookSyncRegDt = book.regDt;

						    _bookInfo = sbook;
						    _dbHelper.updateBookInfo(sbook);
		                }


					}

				}else{
					// resultCode is a string that must parse as an integer. The failure reports
					// the book that requested the sync, not the updated _bookInfo.
					_listener.syncBookInfoFailed(Integer.parseInt( res.resultCode ), res.resultMessage, requestCode,getsyncdBookInfo() );
				}
			}else if(requestCode.equals("annotatesyncDown") || requestCode.equals("lastpagesyncUp") ){
				ResAnnotatePageSync res = (ResAnnotatePageSync)((CremaDataSet)reponseData).getData();
				Log.longMessage("redpig", "Annotation Sync res : " + res.toJson());

				if (res.isSuccess()) {
					SyncAnnotationHelper syncer = new SyncAnnotationHelper();
					syncer.setDBHelper(_dbHelper);
					boolean dbUpdatedResult = syncer.processSyncResponse(_bookInfo, _bookInfo.storeId, res);

					Log.v("qq", "qq Annotation dbUpdatedResult:"+dbUpdatedResult);
					_listener.syncBookInfoSuccess(requestCode, _bookInfo);

				} else {
					_listener.syncBookInfoFailed(Integer.parseInt( res.resultCode ), res.resultMessage, requestCode,getsyncdBookInfo() );
				}

			}else if(requestCode.equals("KEY_SYNC_ALL")){

				ResAnnotatePageSync res = (ResAnnotatePageSync)((CremaDataSet)reponseData).getData();
				Log.longMessage("redpig", "Annotation Sync res : " + res.toJson());

				if (res.isSuccess()) {
					SyncAnnotationHelper syncer = new SyncAnnotationHelper();
					syncer.setDBHelper(_dbHelper);
					syncer.processSyncResponse(_bookInfo, _bookInfo.storeId, res);

					_listener.syncBookInfoSuccess(requestCode, _bookInfo);

				} else {
					_listener.syncBookInfoFailed(Integer.parseInt( res.resultCode ), res.resultMessage, requestCode,getsyncdBookInfo() );
				}
			}else if(requestCode.equals("KEY_ANNOTATE_SYNC_XPATH")){

				ResAnnotatePageSync res = (ResAnnotatePageSync)((CremaDataSet)reponseData).getData();
				Log.longMessage("redpig", "Annotation Xpath res : " + res.toJson());

				if (res.isSuccess()) {
					_listener.syncBookInfoSuccess(requestCode, _bookInfo);
				} else {
					_listener.syncBookInfoFailed(Integer.parseInt( res.resultCode ), res.resultMessage, requestCode,getsyncdBookInfo() );
				}
			}
		}
		
		@Override
		public void connectionProgress(int recv_len, int content_len) {

		}
		
		// Replaces the local reading position with the server's and saves it.
		public void setServerBookInfo(ResAnnotatePageSync.EbookList book, BookInfo sbook){

			if(book.syncLastpage.syncType.equals("0")) {
	            //comic / pdf 계열이고 서버의 startPath 가 있으며 chapterNo 와 startPath 값이 틀린 경우 startPath 값으로 설정한다
	            if (sbook.contentsType.equals("EPUB_COMIC") || sbook.contentsType.equals("COMIC") ||
						sbook.contentsType.equals("PDF") ||
						sbook.contentsType.equals("PDF_KPC")) {
	                // For comic or PDF types with syncType "0", a non-empty startPath that differs
	                // from the local chapterNo is copied into the server chapterNo, so the
	                // assignment below uses it. Example: local "3", server startPath "12", server
	                // chapterNo "0" gives sbook.chapterNo "12".
	                if (!TextUtils.isEmpty(book.syncLastpage.startPath)) {
	                    if (!sbook.chapterNo.equals(book.syncLastpage.startPath)) {
	                        book.syncLastpage.startPath = book.syncLastpage.startPath;
	                        book.syncLastpage.chapterNo = book.syncLastpage.startPath;
	                        sbook.chapterNo = book.syncLastpage.startPath;
	                    }
	                }
	            }
			}

			sbook.lastReadPercent = book.lastReadPercent;
			sbook.chapterNo = book.syncLastpage.chapterNo;
			sbook.ebookSeq = book.syncLastpage.ebookSeq;
			sbook.lastPageSyncSeq = book.syncLastpage.seq;
			sbook.startOffset = book.syncLastpage.startOffset;
			sbook.startPath = book.syncLastpage.startPath;
			// startXPath is taken from the server startPath too, so both local path fields hold
			// the same value afterwards.
			sbook.startXPath = book.syncLastpage.startPath;
			sbook.syncType = book.syncLastpage.syncType;

			// The loop does not break, so when several statuses have syncTypeCd "0" the last one
			// sets the date.
			for (ResAnnotatePageSync.StatusList item : book.syncStatusList) {
				if("0".equals(item.syncTypeCd)){
					sbook.lastPageSyncLastUpdateDate = item.lastUpdateDate;
				}
			}

			_bookInfo = sbook;
			_dbHelper.updateBookInfo(sbook);


			Log.d("redpig", "LastRead update first : " + sbook.title);
		}
		
		// Keeps the local position and copies only the server sequence and status metadata.
		// syncType is forced to "1" on the saved book.
		private void setLocalBookInfo(ResAnnotatePageSync.EbookList book, BookInfo sbook){

			sbook.favor = book.favor;
			sbook.ebookSyncLastUpdateDate = book.lastUpdateDate;
			sbook.ebookSeq = book.seq;
			sbook.lastPageSyncSeq = book.syncLastpage.seq;
			sbook.ebookSyncStatusCd = book.statusCd;
			sbook.ebookSyncRegDt = book.regDt;
			sbook.syncType = "1";

                _bookInfo = sbook;
                _dbHelper.updateBookInfo(sbook);
		}

        // Network or API failures are reported with the request code and the book that requested
        // the sync. Converting through String.valueOf and parseInt returns the same int.
        @Override
        public void connectionFailed(int result, String apiFailedMessage, String requestCode) {
            _listener.syncBookInfoFailed(Integer.parseInt( String.valueOf(result) ), apiFailedMessage, requestCode,getsyncdBookInfo() );
        }
		

	};

	/**
	 * Requires _dbHelper, _bookInfo, mContext and the listener to be set first. The requestCode
	 * passed here is echoed back to connectionSuccess and picks its branch.
	 */
	public void syncAll(String requestCode){
		ReqAnnotationSyncUp reqSync = SyncAnnotationHelper.makeReqSyncAllData(_dbHelper, _bookInfo, requestCode);

		CremaRequest.send(mContext, syncConnListener, Const.SYNC_SERVICE_URL, reqSync , requestCode, new CremaDataSet( ResAnnotatePageSync.class ) , 10000, true );
	}


	/**
	 * Expects three parameters in order: annotation type, request code and a ReqLastReadPageUp.
	 */
	class lastPageUploadSendAsyncTask extends AsyncTask<Object, Void, Long> {

		@Override
		protected Long doInBackground(Object... param) {
			String annotationType = (String)param[0];
			String requestCode = (String)param[1];
			ReqLastReadPageUp reqLastpageUpObj = (ReqLastReadPageUp)param[2];
			String strUrlTarget = null;

			Log.d( "redpig", "===== annotationType : " + annotationType );

			// Only "lastpagesync" gets the sync URL and keeps the request object; any other type
			// sends with both set to null.
			if ( annotationType.equals("lastpagesync") ) {
				strUrlTarget = Const.SYNC_SERVICE_URL;
			} else {
				strUrlTarget = null;
				reqLastpageUpObj = null;
			}

			// Any exception from the send is printed and swallowed, and the task always returns
			// null, so failures surface only through the listener.
			try {

				CremaRequest.send(mContext, syncConnListener, strUrlTarget, reqLastpageUpObj, requestCode, new CremaDataSet( ResLastReadPageSync.class ));

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}

}

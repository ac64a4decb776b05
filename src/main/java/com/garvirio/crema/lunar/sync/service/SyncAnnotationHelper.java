/*
 * Converts a book's local annotation and reading-position rows into the upload request for
 * annotation sync, and writes the server's sync response back into the local database. The static
 * builders read pending rows of each annotation type from the DBHelper they are given. They fill
 * defaults for empty fields and add one SyncStatus per type. processSyncResponse uses the helper
 * set through setDBHelper; inside one transaction it clears the book's annotations, rebuilds them
 * from the response, then overwrites the matching BookInfo rows. Both directions share the type
 * codes "1" bookmark, "2" highlight, "3" memo and "4" single PDF entry, with "0" for the last-page
 * status, and both use copyValues to move same-named public fields between objects.
 */
package com.garvirio.crema.lunar.sync.service;

import android.text.TextUtils;

import com.garvirio.crema.lunar.sync.connection.request.ReqAnnotationSyncUp;
import com.garvirio.crema.lunar.sync.connection.request.RequestEbookXpathMigration;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Log;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class SyncAnnotationHelper {
	/**
	 * When true, each outgoing bookmark is logged as JSON while the upload request is built.
	 */
	private static final boolean DEBUG = true;

	private static final String TAG = "SyncAnnotationService";

	/**
	 * Required only by processSyncResponse, which returns false while it is null; the static
	 * builders take their DBHelper as a parameter instead.
	 */
	private DBHelper mDbHelper;

	public static final String Key_3GTransBefore = "-1";

	public void setDBHelper(DBHelper dbHelper) {
		this.mDbHelper = dbHelper;
	}

	/**
	 * Fills only userNo, storeId and the nested ebook id from bookInfo; syncKey is not read.
	 */
	public static RequestEbookXpathMigration makeRequestEbookXpathMigration(
			DBHelper dbHelper, BookInfo bookInfo, String syncKey) {
		RequestEbookXpathMigration outReq = new RequestEbookXpathMigration();

		dbHelper.selectUpSyncAnnotations(bookInfo.ebookId, bookInfo.storeId, "1");
		dbHelper.selectUpSyncAnnotations(bookInfo.ebookId, bookInfo.storeId, "2");
		dbHelper.selectUpSyncAnnotations(bookInfo.ebookId, bookInfo.storeId, "3");

		outReq.userNo = bookInfo.userNo;
		outReq.storeId = bookInfo.storeId;
		outReq.ebook = outReq.new ebook();
		outReq.ebook.ebookId = bookInfo.ebookId;
		return outReq;
	}

	/**
	 * Builds a single-ebook upload request from the book's pending bookmarks, highlights, memos,
	 * its last reading position and at most one type-4 entry. syncKey only chooses the "S" status
	 * over "U" for records that already have a server seq. Each annotation list needs a SyncStatus
	 * whose lastUpdateSeq and lastUpdateDate come from the entry with the latest lastUpdateDate in
	 * that list.
	 */
	public static ReqAnnotationSyncUp makeReqSyncAllData(DBHelper dbHelper,
			BookInfo bookInfo, String syncKey) {

		ReqAnnotationSyncUp outReq = new ReqAnnotationSyncUp();

		String ebookId = bookInfo.ebookId;
		String storeId = bookInfo.storeId;

		// bookmarks
		ArrayList<BookAnnotation> bookmarkAnnotations = dbHelper
				.selectUpSyncAnnotations(ebookId, storeId, "1");

		// highlights
		ArrayList<BookAnnotation> hightLightAnnotations = dbHelper
				.selectUpSyncAnnotations(ebookId, storeId, "2");

		// memos
		ArrayList<BookAnnotation> memoAnnotations = dbHelper
				.selectUpSyncAnnotations(ebookId, storeId, "3");

		ArrayList<BookAnnotation> unidocsPdfAnnotations = dbHelper
				.selectUpSyncAnnotations(ebookId, storeId, "4");

		ArrayList<ReqAnnotationSyncUp.SyncBookmark> syncBookmarkList = new ArrayList<ReqAnnotationSyncUp.SyncBookmark>();
		ArrayList<ReqAnnotationSyncUp.SyncHighlight> syncHightLightList = new ArrayList<ReqAnnotationSyncUp.SyncHighlight>();
		ArrayList<ReqAnnotationSyncUp.SyncMemo> syncMemoList = new ArrayList<ReqAnnotationSyncUp.SyncMemo>();

		ArrayList<ReqAnnotationSyncUp.SyncStatus> syncStatusList = new ArrayList<ReqAnnotationSyncUp.SyncStatus>();

		ReqAnnotationSyncUp.SyncEbook req_SyncEbook = outReq.new SyncEbook();

		String recentBookmarkSeq = null;
		String recentBookmarkSyncLastUpdate = null;

		// Each bookmark row becomes a SyncBookmark plus a nested XPath copy; empty numeric fields
		// are sent as "0" and an empty syncType as "1".
		for (int i = 0; i < bookmarkAnnotations.size(); i++) {
			BookAnnotation bookmarkAnnotation = bookmarkAnnotations.get(i);

			if (DEBUG) {
				Log.i("dev",
						"--------------" + bookmarkAnnotation.toJson());
			}

			ReqAnnotationSyncUp.SyncBookmark bookmark = outReq.new SyncBookmark();
			bookmark.seq = bookmarkAnnotation.seq;
			bookmark.statusCd = bookmarkAnnotation.statusCd;
			// An empty seq is normalised to "0" before the skip test, so rows with an empty seq
			// and rows with seq "0" are both treated as never uploaded.
			if (TextUtils.isEmpty(bookmark.seq)) {
				bookmark.seq = "0";
			}
			// skip entries never uploaded and already deleted locally
			if ("0".equals(bookmark.seq) && "D".equals(bookmark.statusCd)) {
				continue;
			}

			bookmark.ebookSeq = bookInfo.ebookSeq;
			if (TextUtils.isEmpty(bookmark.ebookSeq)) {
				bookmark.ebookSeq = "0";
			}
			bookmark.syncType = bookmarkAnnotation.syncType;
			if (TextUtils.isEmpty(bookmark.syncType)) {
				bookmark.syncType = "1";
			}
			bookmark.chapterNo = bookmarkAnnotation.chapterNo;
			if (TextUtils.isEmpty(bookmark.chapterNo)) {
				bookmark.chapterNo = "0";
			}
			bookmark.startPath = bookmarkAnnotation.startPath;
			if (TextUtils.isEmpty(bookmark.startPath)) {
				bookmark.startPath = "0";
			}
			bookmark.startOffset = bookmarkAnnotation.startOffset;
			if (TextUtils.isEmpty(bookmark.startOffset)) {
				bookmark.startOffset = "0";
			}
			bookmark.pagePercent = bookmarkAnnotation.pagePercent;
			if (TextUtils.isEmpty(bookmark.pagePercent)) {
				bookmark.pagePercent = "0";
			}
			bookmark.regDt = bookmarkAnnotation.regDt;
			bookmark.memo = bookmarkAnnotation.selectedText;

			// Tracks the newest entry for the status record; strictly later dates win, so among
			// equal timestamps the first row seen is kept, and rows with an empty date never
			// replace a tracked one.
			if (isRecentDate1(bookmarkAnnotation.lastUpdateDate,
					recentBookmarkSyncLastUpdate)) {
				recentBookmarkSeq = bookmarkAnnotation.seq;
				recentBookmarkSyncLastUpdate = bookmarkAnnotation.lastUpdateDate;
			}

			// contentsType must be non-null here, because equals is called on it without a check.
			if (!bookInfo.contentsType.equals("EPUB")
					&& !bookInfo.contentsType.equals("EPUB_KPC")
					&& !bookInfo.contentsType.equals("EPUB_LWD")) {
				// non-EPUB content sends the chapter number as the path
				ReqAnnotationSyncUp.SyncBookmarkXPath bookmarkXPath = outReq.new SyncBookmarkXPath();
				// Runs after the defaults above, so the XPath object gets the already-defaulted
				// values before its own seq, syncType "0" and startPath overrides.
				copyValues(bookmark, bookmarkXPath);
				bookmarkXPath.syncBookmarkSeq = bookmark.seq;
				bookmarkXPath.syncType = "0";

				// For these content types the raw chapter number, not the defaulted one, is sent
				// as the path in both the XPath object and the bookmark; processSyncResponse
				// reverses this for page-based types by copying startPath back into chapterNo.
				bookmarkXPath.startPath = bookmarkAnnotation.chapterNo;

				bookmarkAnnotation.chapterNo = "0";
				bookmark.startPath = bookmarkXPath.startPath;

				bookmark.syncBookmarkXPath = bookmarkXPath;

				syncBookmarkList.add(bookmark);

			} else {
				ReqAnnotationSyncUp.SyncBookmarkXPath bookmarkXPath = outReq.new SyncBookmarkXPath();
				copyValues(bookmark, bookmarkXPath);
				bookmarkXPath.syncBookmarkSeq = bookmark.seq;
				bookmarkXPath.syncType = "0";

				// EPUB types send the alternate path held in temp_startPath for the XPath copy and
				// keep startPath on the bookmark itself.
				bookmarkXPath.startPath = bookmarkAnnotation.temp_startPath;

				bookmark.syncBookmarkXPath = bookmarkXPath;

				syncBookmarkList.add(bookmark);
			}
		}
		// Tested on the unfiltered list, so a status is still sent when every row was skipped. For
		// example, one bookmark with empty seq and status "D" produces no SyncBookmark, yet a
		// status with seq "0" and the current time.
		if (bookmarkAnnotations.size() > 0) {
			ReqAnnotationSyncUp.SyncStatus bookmarkSyncStatus = getAnnotationSyncStatus(
					recentBookmarkSeq, recentBookmarkSyncLastUpdate);
			bookmarkSyncStatus.syncTypeCd = "1";
			syncStatusList.add(bookmarkSyncStatus);
		}

		String recentHighlightSeq = null;
		String recentHighlightSyncLastUpdate = null;

		// Same normalisation, skip rule and newest-entry tracking as the bookmark loop, with end
		// path and end offset added and the XPath copy built for every content type.
		for (int i = 0; i < hightLightAnnotations.size(); i++) {
			BookAnnotation highlightAnnotation = hightLightAnnotations.get(i);
			ReqAnnotationSyncUp.SyncHighlight hightlight = outReq.new SyncHighlight();
			hightlight.seq = highlightAnnotation.seq;
			hightlight.statusCd = highlightAnnotation.statusCd;
			if (TextUtils.isEmpty(hightlight.seq)) {
				hightlight.seq = "0";
			}
			// skip entries never uploaded and already deleted locally
			if ("0".equals(hightlight.seq) && "D".equals(hightlight.statusCd)) {
				continue;
			}

			hightlight.ebookSeq = bookInfo.ebookSeq;
			if (TextUtils.isEmpty(hightlight.ebookSeq)) {
				hightlight.ebookSeq = "0";
			}
			hightlight.syncType = highlightAnnotation.syncType;
			if (TextUtils.isEmpty(hightlight.syncType)) {
				hightlight.syncType = "1";
			}
			hightlight.chapterNo = highlightAnnotation.chapterNo;
			if (TextUtils.isEmpty(hightlight.chapterNo)) {
				hightlight.chapterNo = "0";
			}
			hightlight.backColor = highlightAnnotation.backColor;
			hightlight.startPath = highlightAnnotation.startPath;
			if (TextUtils.isEmpty(hightlight.startPath)) {
				hightlight.startPath = "0";
			}
			hightlight.endPath = highlightAnnotation.endPath;
			if (TextUtils.isEmpty(hightlight.endPath)) {
				hightlight.endPath = "0";
			}
			hightlight.startOffset = highlightAnnotation.startOffset;
			if (TextUtils.isEmpty(hightlight.startOffset)) {
				hightlight.startOffset = "0";
			}
			hightlight.endOffset = highlightAnnotation.endOffset;
			if (TextUtils.isEmpty(hightlight.endOffset)) {
				hightlight.endOffset = "0";
			}
			hightlight.pagePercent = highlightAnnotation.pagePercent;
			if (TextUtils.isEmpty(hightlight.pagePercent)) {
				hightlight.pagePercent = "0";
			}

			hightlight.regDt = highlightAnnotation.regDt;
			hightlight.selectedText = highlightAnnotation.selectedText;

			if (isRecentDate1(highlightAnnotation.lastUpdateDate,
					recentHighlightSyncLastUpdate)) {
				recentHighlightSeq = highlightAnnotation.seq;
				recentHighlightSyncLastUpdate = highlightAnnotation.lastUpdateDate;
			}

			{
				ReqAnnotationSyncUp.SyncHighlightXPath highlightXPath = outReq.new SyncHighlightXPath();
				copyValues(hightlight, highlightXPath);
				highlightXPath.syncHighlightSeq = hightlight.seq;
				highlightXPath.syncType = "0";

				// Both XPath ends come from the temp_ fields, while the highlight keeps startPath
				// and endPath.
				highlightXPath.startPath = highlightAnnotation.temp_startPath;
				highlightXPath.endPath = highlightAnnotation.temp_endPath;

				hightlight.syncHighlightXPath = highlightXPath;
				syncHightLightList.add(hightlight);

			}
		}
		if (hightLightAnnotations.size() > 0) {
			ReqAnnotationSyncUp.SyncStatus highlightSyncStatus = getAnnotationSyncStatus(
					recentHighlightSeq, recentHighlightSyncLastUpdate);
			highlightSyncStatus.syncTypeCd = "2";
			syncStatusList.add(highlightSyncStatus);
		}

		String recentMemoSeq = null;
		String recentMemoSyncLastUpdate = null;
		// Same pattern as the highlight loop; memos also carry the memo body in addition to the
		// selected text.
		for (int i = 0; i < memoAnnotations.size(); i++) {
			BookAnnotation memoAnnotation = memoAnnotations.get(i);
			ReqAnnotationSyncUp.SyncMemo memo = outReq.new SyncMemo();
			memo.seq = memoAnnotation.seq;
			memo.statusCd = memoAnnotation.statusCd;
			if (TextUtils.isEmpty(memo.seq)) {
				memo.seq = "0";
			}
			// skip entries never uploaded and already deleted locally
			if ("0".equals(memo.seq) && "D".equals(memo.statusCd)) {
				continue;
			}

			memo.ebookSeq = bookInfo.ebookSeq;
			if (TextUtils.isEmpty(memo.ebookSeq)) {
				memo.ebookSeq = "0";
			}
			memo.syncType = memoAnnotation.syncType;
			if (TextUtils.isEmpty(memo.syncType)) {
				memo.syncType = "1";
			}
			memo.chapterNo = memoAnnotation.chapterNo;
			if (TextUtils.isEmpty(memo.chapterNo)) {
				memo.chapterNo = "0";
			}
			memo.backColor = memoAnnotation.backColor;
			memo.startPath = memoAnnotation.startPath;
			if (TextUtils.isEmpty(memo.startPath)) {
				memo.startPath = "0";
			}
			memo.endPath = memoAnnotation.endPath;
			if (TextUtils.isEmpty(memo.endPath)) {
				memo.endPath = "0";
			}
			memo.startOffset = memoAnnotation.startOffset;
			if (TextUtils.isEmpty(memo.startOffset)) {
				memo.startOffset = "0";
			}
			memo.endOffset = memoAnnotation.endOffset;
			if (TextUtils.isEmpty(memo.endOffset)) {
				memo.endOffset = "0";
			}
			memo.pagePercent = memoAnnotation.pagePercent;
			if (TextUtils.isEmpty(memo.pagePercent)) {
				memo.pagePercent = "0";
			}
			memo.regDt = memoAnnotation.regDt;
			memo.selectedText = memoAnnotation.selectedText;
			memo.memo = memoAnnotation.memo;

			if (isRecentDate1(memoAnnotation.lastUpdateDate,
					recentMemoSyncLastUpdate)) {
				recentMemoSeq = memoAnnotation.seq;
				recentMemoSyncLastUpdate = memoAnnotation.lastUpdateDate;
			}
			{
				ReqAnnotationSyncUp.SyncMemoXPath memoXPath = outReq.new SyncMemoXPath();
				copyValues(memo, memoXPath);
				memoXPath.syncMemoSeq = memo.seq;
				memoXPath.syncType = "0";

				memoXPath.startPath = memoAnnotation.temp_startPath;
				memoXPath.endPath = memoAnnotation.temp_endPath;

				memo.syncMemoXPath = memoXPath;

				syncMemoList.add(memo);
			}
		}
		if (memoAnnotations.size() > 0) {
			ReqAnnotationSyncUp.SyncStatus memoSyncStatus = getAnnotationSyncStatus(recentMemoSeq,
					recentMemoSyncLastUpdate);
			memoSyncStatus.syncTypeCd = "3";
			syncStatusList.add(memoSyncStatus);
		}

		// The last reading position always comes from bookInfo, never from the annotation rows.
		ReqAnnotationSyncUp.SyncLastpage lastPage = outReq.new SyncLastpage();
		ReqAnnotationSyncUp.syncLastpageXpath lastPageXPath = outReq.new syncLastpageXpath();

		lastPage.ebookSeq = bookInfo.ebookSeq;
		lastPage.seq = bookInfo.lastPageSyncSeq;
		if (TextUtils.isEmpty(lastPage.seq)) {
			lastPage.seq = "0";
		}

		lastPage.statusCd = bookInfo.lastPageSyncStatusCd;
		// The stored lastPageSyncStatusCd is replaced here: seq "0" (including an empty seq) gives
		// "C", otherwise syncKey "KEY_SYNC_ALL_FIRST" gives "S", and anything else gives "U".
		if ("0".equals(lastPage.seq)) {
			lastPage.statusCd = "C";
		} else if ("KEY_SYNC_ALL_FIRST".equals(syncKey)) {
			lastPage.statusCd = "S";
		} else {
			lastPage.statusCd = "U";
		}
		{
			lastPage.syncType = bookInfo.syncType;
			if (TextUtils.isEmpty(lastPage.syncType)) {
				lastPage.syncType = "1";
			}
			lastPage.chapterNo = bookInfo.chapterNo;
			if (TextUtils.isEmpty(lastPage.chapterNo)) {
				lastPage.chapterNo = "0";
			}
			lastPage.startPath = bookInfo.startPath;
			if (TextUtils.isEmpty(lastPage.startPath)) {
				// Unlike the other fields, an empty start path defaults to an empty string rather
				// than "0".
				lastPage.startPath = "";
			}
			lastPage.startOffset = bookInfo.startOffset;
			if (TextUtils.isEmpty(lastPage.startOffset)) {
				lastPage.startOffset = "0";
			}
		}

		// The last-page status is added on every call, with syncTypeCd "0"; an empty stored date
		// becomes the current time through getAnnotationSyncStatus.
		ReqAnnotationSyncUp.SyncStatus lastPageSyncStatus = getAnnotationSyncStatus(lastPage.seq,
				bookInfo.lastPageSyncLastUpdateDate);
		lastPageSyncStatus.syncTypeCd = "0";
		syncStatusList.add(lastPageSyncStatus);

		// The four listed types are page based. Other types send the stored XPath position, and
		// page-based types send the page number as the path.
		if (!bookInfo.contentsType.equals("EPUB_COMIC")
				&& !bookInfo.contentsType.equals("COMIC")
				&& !bookInfo.contentsType.equals("PDF")
				&& !bookInfo.contentsType.equals("PDF_KPC")) {

			req_SyncEbook.syncLastpage = lastPage;

			lastPageXPath.chapterNo = lastPage.chapterNo;
			lastPageXPath.ebookSeq = lastPage.ebookSeq;
			lastPageXPath.seq = lastPage.seq;
			lastPageXPath.startOffset = lastPage.startOffset;
			lastPageXPath.startPath = bookInfo.startXPath;
			lastPageXPath.statusCd = lastPage.statusCd;
			lastPageXPath.syncType = "0";

		} else {

			req_SyncEbook.syncLastpage = lastPage;

			lastPageXPath.chapterNo = "0";
			lastPageXPath.ebookSeq = lastPage.ebookSeq;
			lastPageXPath.seq = lastPage.seq;
			lastPageXPath.statusCd = lastPage.statusCd;
			lastPageXPath.syncType = "0";

			// Page-based content always sends last-page syncType "1", whatever bookInfo holds.
			lastPage.syncType = "1";

			// page-based content uses the page number as the path
			try {
				// Re-formats the chapter number as a plain integer, so "007" becomes "7". A
				// non-numeric or empty value throws, and the exception is swallowed, leaving
				// startPath as the object held it.
				lastPageXPath.startPath = String.valueOf(Integer.parseInt(bookInfo.chapterNo));
			} catch(Exception e) {
				
			}
		}
		
		// The same lastPage object was assigned in both branches, so the XPath is attached to it
		// here.
		req_SyncEbook.syncLastpage.syncLastpageXPath = lastPageXPath;

		// Only the first type-4 row is sent, under syncType "4", with its own status record.
		if (unidocsPdfAnnotations != null
				&& unidocsPdfAnnotations.size() > 0) {
			BookAnnotation unidocsPdfAnnotation = unidocsPdfAnnotations
					.get(0);

			req_SyncEbook.syncUnidocsPdf = new ReqAnnotationSyncUp.SyncUnidocsPdf();
			req_SyncEbook.syncUnidocsPdf.seq = TextUtils
					.isEmpty(unidocsPdfAnnotation.seq) ? "0"
					: unidocsPdfAnnotation.seq;
			// Unlike the other records, ebookSeq and lastUpdateDate are taken as stored, with no
			// "0" or current-time default.
			req_SyncEbook.syncUnidocsPdf.ebookSeq = unidocsPdfAnnotation.ebookSeq;
			req_SyncEbook.syncUnidocsPdf.syncType = "4";
			req_SyncEbook.syncUnidocsPdf.statusCd = unidocsPdfAnnotation.statusCd;
			req_SyncEbook.syncUnidocsPdf.message = unidocsPdfAnnotation.memo;
			req_SyncEbook.syncUnidocsPdf.regDt = unidocsPdfAnnotation.regDt;

			// status
			ReqAnnotationSyncUp.SyncStatus pdfSyncStatus = new ReqAnnotationSyncUp.SyncStatus();

			pdfSyncStatus.syncTypeCd = "4";
			pdfSyncStatus.lastUpdateSeq = TextUtils
					.isEmpty(unidocsPdfAnnotation.seq) ? "0"
					: unidocsPdfAnnotation.seq;
			pdfSyncStatus.lastUpdateDate = unidocsPdfAnnotation.lastUpdateDate;
			syncStatusList.add(pdfSyncStatus);
		}

		req_SyncEbook.syncBookmarkList = syncBookmarkList;
		req_SyncEbook.syncHighlightList = syncHightLightList;
		req_SyncEbook.syncMemoList = syncMemoList;
		req_SyncEbook.syncStatusList = syncStatusList;
		req_SyncEbook.syncLastpage = lastPage;

		req_SyncEbook.seq = bookInfo.ebookSeq;
		req_SyncEbook.lastReadPercent = TextUtils
				.isEmpty(bookInfo.lastReadPercent) ? "0"
				: bookInfo.lastReadPercent;
		req_SyncEbook.ebookId = bookInfo.ebookId;

		req_SyncEbook.favor = bookInfo.favor;

		req_SyncEbook.finishRead = bookInfo.finishRead;
		req_SyncEbook.finishReadCount = bookInfo.finishReadCount;
		req_SyncEbook.finishReadDate = bookInfo.finishReadDate;

		// The format matches the one isRecentDate1 parses, so a generated time compares like a
		// stored one.
		if (TextUtils.isEmpty(bookInfo.ebookSyncLastUpdateDate)) {
			// no sync date yet: use the current time
			req_SyncEbook.lastUpdateDate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").format(new Date(System
					.currentTimeMillis()));
		} else {
			req_SyncEbook.lastUpdateDate = bookInfo.ebookSyncLastUpdateDate;
		}

		// Same status rule as the last page, except that an empty seq is tested directly because
		// it was not normalised to "0" beforehand.
		if (TextUtils.isEmpty(req_SyncEbook.seq) || "0".equals(req_SyncEbook.seq)) {
			req_SyncEbook.statusCd = "C";
		} else {
			if ("KEY_SYNC_ALL_FIRST".equals(syncKey)) {
				req_SyncEbook.statusCd = "S";
			} else {
				req_SyncEbook.statusCd = "U";
			}
		}

		outReq.setEbookList(req_SyncEbook);
		outReq.storeId = bookInfo.storeId;
		outReq.userNo = bookInfo.userNo;

		return outReq;
	}

	/**
	 * Rebuilds local state for bookInfo's ebook from the response; entries for other ebook ids are
	 * ignored. Returns false only when no DBHelper is set. An empty syncEbookList commits an empty
	 * transaction and returns true.
	 */
	public boolean processSyncResponse(BookInfo bookInfo, String storeId,
			ResAnnotatePageSync response) {
		if (this.mDbHelper == null) {
			Log.d(TAG, "dbHelper is null.");
			return false;
		}

		// Every local annotation of this ebook and store is deleted inside the transaction below,
		// once the requested ebook is found in the response. The rows are then rebuilt only from
		// the response.
		mDbHelper.beginTransaction();
		// endTransaction sits in finally, so the transaction is closed even when an exception
		// propagates. setTransactionSuccessful is reached only after every matching entry has been
		// processed.
		try {

		for (ResAnnotatePageSync.EbookList ebookList : response.syncEbookList) {
			// only handle the requested ebook
			if (!bookInfo.ebookId.equals(ebookList.ebookId)) {
				continue;
			}
			// Runs once per matching entry, before any inserts, so the rows written below are the
			// only annotations left for this ebook and store.
			mDbHelper.forceDeleteBookAnnotationAll(bookInfo.ebookId, storeId);
			String bookId = ebookList.ebookId;

			String bookmarkSyncLastUpdate = null;
			String hightLightSyncLastUpdate = null;
			String memoSyncLastUpdate = null;
			String unidocsPdfSyncLastUpdate = null;
			// Maps each type code to its status date; a later status with the same code overwrites
			// an earlier one, and code "0" or unknown codes are ignored. syncTypeCd must be
			// non-null.
			for (ResAnnotatePageSync.StatusList statusList : ebookList.syncStatusList) {
				if (statusList.syncTypeCd.equals("1")) {
					bookmarkSyncLastUpdate = statusList.lastUpdateDate;
				} else if (statusList.syncTypeCd
						.equals("2")) {
					hightLightSyncLastUpdate = statusList.lastUpdateDate;
				} else if (statusList.syncTypeCd.equals("3")) {
					memoSyncLastUpdate = statusList.lastUpdateDate;
				} else if (statusList.syncTypeCd.equals("4")) {
					unidocsPdfSyncLastUpdate = statusList.lastUpdateDate;
				}
			}
			// Every rebuilt annotation of a type gets that type's status date as its
			// lastUpdateDate, or null when the response carried no status for it.
			for (ResAnnotatePageSync.SyncHighlightList syncHighlight : ebookList.syncHighlightList) {
				BookAnnotation bookAnnotation = highlight2BookAnnotation(
						bookId, storeId, hightLightSyncLastUpdate,
						syncHighlight);
				insertOrUpadateAnnotation(bookAnnotation);
			}
			for (ResAnnotatePageSync.SyncMemoList syncMemo : ebookList.syncMemoList) {
				BookAnnotation bookAnnotation = memo2BookAnnotation(bookId,
						storeId, memoSyncLastUpdate, syncMemo);
				insertOrUpadateAnnotation(bookAnnotation);
			}
			for (ResAnnotatePageSync.SyncBookmarkList syncBookmark : ebookList.syncBookmarkList) {
				BookAnnotation bookAnnotation = bookmark2BookAnnotation(bookId,
						storeId, bookmarkSyncLastUpdate, syncBookmark);
				// Mirrors the upload, where a bookmark's selectedText is sent in its memo field.
				bookAnnotation.selectedText = syncBookmark.memo;

				// page-based content keeps the page number in startPath
				if (!TextUtils.isEmpty(bookInfo.contentsType)) {
					if (bookInfo.contentsType
							.equals("EPUB_COMIC")
							|| bookInfo.contentsType
									.equals("COMIC")
							|| bookInfo.contentsType
									.equals("PDF")
							|| bookInfo.contentsType
									.equals("PDF_KPC")) {
						// Restores the page number that the upload sent as startPath; an empty
						// startPath leaves the copied chapterNo in place.
						if (!TextUtils.isEmpty(bookAnnotation.startPath)) {
							bookAnnotation.chapterNo = bookAnnotation.startPath;
						}
					}
				}

				insertOrUpadateAnnotation(bookAnnotation);
			}
			

			// The type-4 entry is built field by field rather than with copyValues, because its
			// message maps to memo and its syncType to syncTypeCd.
			if (ebookList.syncUnidocsPdf != null) {
				
				BookAnnotation unidocsPdfAnnotation = new BookAnnotation();
				unidocsPdfAnnotation.seq = ebookList.syncUnidocsPdf.seq;
				unidocsPdfAnnotation.ebookId = bookId;
				unidocsPdfAnnotation.ebookSeq = ebookList.syncUnidocsPdf.ebookSeq;
				// Every rebuilt row gets a fresh random annotation id, so local ids differ after
				// each sync.
				unidocsPdfAnnotation.annotationId = UUID.randomUUID().toString();
				unidocsPdfAnnotation.storeId = storeId;
				unidocsPdfAnnotation.lastUpdateDate = unidocsPdfSyncLastUpdate;
				unidocsPdfAnnotation.syncTypeCd = ebookList.syncUnidocsPdf.syncType;
				unidocsPdfAnnotation.statusCd = ebookList.syncUnidocsPdf.statusCd;
				unidocsPdfAnnotation.regDt = ebookList.syncUnidocsPdf.regDt;
				unidocsPdfAnnotation.memo = ebookList.syncUnidocsPdf.message;
				
				insertOrUpadateAnnotation(unidocsPdfAnnotation);
			}


			// update the local book info of this ebook
			ArrayList<BookInfo> bookInfos = mDbHelper
					.selectBookInfoByebookId(bookId);
			// Updates every BookInfo row returned for this ebook id with the server's values;
			// syncLastpage must be non-null in the response.
			for (BookInfo localbookInfo : bookInfos) {
				localbookInfo.favor = ebookList.favor;
				localbookInfo.lastReadPercent = ebookList.lastReadPercent;
				localbookInfo.ebookSyncLastUpdateDate = ebookList.lastUpdateDate;
				localbookInfo.ebookSyncStatusCd = ebookList.statusCd;
				localbookInfo.ebookSyncRegDt = ebookList.regDt;

				// The server's ebook lastUpdateDate is also used as the local last-read date.
				localbookInfo.lastReadDate = ebookList.lastUpdateDate;

				localbookInfo.finishRead = ebookList.finishRead;
				localbookInfo.finishReadCount = ebookList.finishReadCount;
				localbookInfo.finishReadDate = ebookList.finishReadDate;

				localbookInfo.lastPageSyncSeq = ebookList.syncLastpage.seq;
				localbookInfo.ebookSeq = ebookList.syncLastpage.ebookSeq;
				localbookInfo.syncType = ebookList.syncLastpage.syncType;
				localbookInfo.lastPageSyncStatusCd = ebookList.syncLastpage.statusCd;

				localbookInfo.chapterNo = ebookList.syncLastpage.chapterNo;
				localbookInfo.startPath = ebookList.syncLastpage.startPath;
				localbookInfo.startOffset = ebookList.syncLastpage.startOffset;
				localbookInfo.lastPageSyncRegDt = ebookList.syncLastpage.regDt;

				mDbHelper.updateBookInfo(localbookInfo);
			}
		}

		mDbHelper.setTransactionSuccessful();
		} finally {
			mDbHelper.endTransaction();
		}

		// The counters live on this instance and are never reset, so these totals include earlier
		// calls.
		Log.d(TAG, "insert count : " + mDebugInfo.countInsert);
		Log.d(TAG, "update count : " + mDebugInfo.countUpdate);
		return true;
	}

	/**
	 * An empty date becomes the current time and an empty seq becomes "0", so a status record
	 * never carries empty values.
	 */
	private static ReqAnnotationSyncUp.SyncStatus getAnnotationSyncStatus(String lastUpdateSeq,
			String lastUpdateDate) {
		ReqAnnotationSyncUp.SyncStatus syncStatus = new ReqAnnotationSyncUp.SyncStatus();
		if (TextUtils.isEmpty(lastUpdateDate)) {
			syncStatus.lastUpdateDate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").format(new Date(System
					.currentTimeMillis()));
		} else {
			syncStatus.lastUpdateDate = lastUpdateDate;
		}
		if (TextUtils.isEmpty(lastUpdateSeq)) {
			syncStatus.lastUpdateSeq = "0";
		} else {
			syncStatus.lastUpdateSeq = lastUpdateSeq;
		}
		return syncStatus;
	}

	/**
	 * Returns true only when date1 is later than date2. Both empty gives false, empty date1 gives
	 * false, and empty date2 gives true, so the first non-empty date always wins against the
	 * initial null. When either value fails to parse, the result is also true.
	 */
	private static boolean isRecentDate1(String date1, String date2) {
		if (TextUtils.isEmpty(date1) && TextUtils.isEmpty(date2)) {
			return false;
		} else if (TextUtils.isEmpty(date1) && !TextUtils.isEmpty(date2)) {
			return false;
		} else if (!TextUtils.isEmpty(date1) && TextUtils.isEmpty(date2)) {
			return true;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date dt1;
		Date dt2;
		try {
			dt1 = simpleDateFormat.parse(date1);
			dt2 = simpleDateFormat.parse(date2);
			int compare = dt1.compareTo(dt2);
			if (compare > 0) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}

	/**
	 * Field values are copied first, so the id, book, store, date, pagePercent, type "2" and
	 * status "S" set afterwards win over any same-named field in the response.
	 */
	private BookAnnotation highlight2BookAnnotation(String bookId,
			String storeId, String syncLastUpdate,
			ResAnnotatePageSync.SyncHighlightList syncHighlight) {
		BookAnnotation bookAnnotation = new BookAnnotation();
		copyValues(syncHighlight, bookAnnotation);
		bookAnnotation.annotationId = UUID.randomUUID().toString();
		bookAnnotation.ebookId = bookId;
		bookAnnotation.storeId = storeId;
		bookAnnotation.lastUpdateDate = syncLastUpdate;
		bookAnnotation.pagePercent = Annotation3GupDateCheck(
				syncHighlight.pagePercent, syncHighlight.syncType);
		
		bookAnnotation.syncTypeCd = "2";
		bookAnnotation.statusCd = "S";

		return bookAnnotation;
	}

	/**
	 * For syncType "1" an empty pagePercent becomes "0". Other types pass the value through
	 * unchanged, so ("", "1") gives "0" and ("", "2") gives "". syncType must be non-null.
	 */
	private String Annotation3GupDateCheck(String data, String syncType) {
		String result = "";
		if (syncType.equals("1")) {
			if (TextUtils.isEmpty(data)) {
				result = "0";
			} else {
				result = data;
			}
		} else {
			result = data;
		}
		return result;
	}

	/**
	 * Same construction as highlight2BookAnnotation, with type "3".
	 */
	private BookAnnotation memo2BookAnnotation(String bookId, String storeId,
			String syncLastUpdate, ResAnnotatePageSync.SyncMemoList syncMemo) {
		BookAnnotation bookAnnotation = new BookAnnotation();
		copyValues(syncMemo, bookAnnotation);
		bookAnnotation.annotationId = UUID.randomUUID().toString();
		bookAnnotation.ebookId = bookId;
		bookAnnotation.lastUpdateDate = syncLastUpdate;
		bookAnnotation.storeId = storeId;
		bookAnnotation.syncTypeCd = "3";
		bookAnnotation.statusCd = "S";
		bookAnnotation.pagePercent = Annotation3GupDateCheck(
				syncMemo.pagePercent, syncMemo.syncType);
		return bookAnnotation;
	}

	/**
	 * Same construction as highlight2BookAnnotation, with type "1".
	 */
	private BookAnnotation bookmark2BookAnnotation(String bookId,
			String storeId, String syncLastUpdate,
			ResAnnotatePageSync.SyncBookmarkList syncBookmark) {
		BookAnnotation bookAnnotation = new BookAnnotation();
		copyValues(syncBookmark, bookAnnotation);
		bookAnnotation.annotationId = UUID.randomUUID().toString();
		bookAnnotation.ebookId = bookId;
		bookAnnotation.storeId = storeId;
		bookAnnotation.lastUpdateDate = syncLastUpdate;
		bookAnnotation.syncTypeCd = "1";
		bookAnnotation.statusCd = "S";
		bookAnnotation.pagePercent = Annotation3GupDateCheck(
				syncBookmark.pagePercent, syncBookmark.syncType);
		return bookAnnotation;
	}

	// copies public fields with matching names from source to dest
	private static void copyValues(Object source, Object dest) {
		// getFields returns only public fields, including inherited ones, so private or protected
		// fields are never copied.
		Field srcFields[] = source.getClass().getFields();

		for (Field srcField : srcFields) {
			String fieldName = srcField.getName();
			try {
				// A source field missing from dest, or a value whose type the destination field
				// cannot take, is printed and skipped, and the remaining fields are still copied.
				Field dstField = dest.getClass().getField(fieldName);
				if (dstField == null) {
					continue;
				}
				dstField.set(dest, srcField.get(source));
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Running totals of inserts and updates made by insertOrUpadateAnnotation, used only for
	 * logging.
	 */
	class DebugInfo {
		public int countInsert;
		public int countUpdate;
	}

	private DebugInfo mDebugInfo = new DebugInfo();

	/**
	 * Looks the row up by seq, type, store and ebook. It updates when a row is found, for example
	 * one inserted earlier in this same pass with the same seq and type, and inserts otherwise.
	 */
	private void insertOrUpadateAnnotation(BookAnnotation annotation) {
		BookAnnotation localAnnotation = mDbHelper.selectBookAnnotationBySeq(
				annotation.seq, annotation.syncTypeCd, annotation.storeId,
				annotation.ebookId);

		if (localAnnotation == null) {
			mDbHelper.insertBookAnnotation(annotation);
			Log.d(TAG, "insert annotation : " + annotation.toJson());
			mDebugInfo.countInsert++;
		} else {
			mDbHelper.updateBookAnnotation(annotation);
			Log.d(TAG, "update annotation : " + annotation.toJson());
			mDebugInfo.countUpdate++;
		}
	}

	private void deleteLocalCreatedAnnotation() {
	}
}

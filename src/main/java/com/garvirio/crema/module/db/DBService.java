/*
 * Converts annotations between the EPUB viewer's item type and the database row type, and writes
 * them through a DBHelper that setDBHelper must supply first. EPUB annotations are upserted: the
 * stored row is looked up by annotation id and a fresh row is built from the viewer item. That row
 * is then either inserted with new timestamps, or merged with selected stored values and updated.
 * CPUB/PDF bookmarks are built directly and always inserted. makeBDBePubAnnotationItem maps rows
 * back into viewer items.
 */
package com.garvirio.crema.module.db;

import android.text.TextUtils;

import app.book.util.Logger;

import com.lanbevia.runaengine.epubviewer.BDBePubAnnotationItem;
import com.lanbevia.runaengine.epubviewer.BDBEPUB_ANNOTATION_TYPE;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class DBService {
	private static final String TAG = "DBService";

	private DBHelper mDbHelper;

	/**
	 * Builds a new formatter on each call; the pattern is the one CremaOrder's date comparators
	 * are given for reading these strings.
	 */
	public static String getCurrentDateString() {
		return  (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(System.currentTimeMillis()));
	}

	/*
	 * EPUB에서 선책한 텍스트의 주석 정보를 초기화(INSERT/UPDATE)한다.
	 *
	 * EPUB 에서는 선택된 텍스트가 주석 정보를 가지고 있으며 그 정보는 BDBePubAnnotationItem 에 저장되어 있다.
	 * BDBePubAnnotationItem ----->BookAnnotation - SQLite DB 의 ANNOTATION TABLE 에 WRITE 되는 대상
	 */
	public void insertOrUpdateAnnotationInEPUB(BookInfo bookInfo, BDBePubAnnotationItem item, int percentage) {
		// Defaults the status code to "C", the same code insertBookmarkInCPUBnPDF gives new
		// bookmarks.
		insertOrUpdateAnnotationInEPUB(bookInfo, item, percentage, "C");
	}

	public void insertOrUpdateAnnotationInEPUB(BookInfo bookInfo, BDBePubAnnotationItem item, int percentage, String uploadYN) {
		// Existing rows are matched by item.AnnotationId, which makeBookAnnotation stores as
		// annotationId.
		BookAnnotation selAnnotation = mDbHelper.selectBookAnnotation(item.AnnotationId);
		// The row is always rebuilt from the viewer item; only the book identity fields below and
		// the stored values merged in the update branch come from anywhere else.
		BookAnnotation bookAnnotation = makeBookAnnotation(item, percentage);

		bookAnnotation.ebookId = bookInfo.ebookId;
		bookAnnotation.ebookSeq = bookInfo.ebookSeq;
		bookAnnotation.storeId = bookInfo.storeId;

		if (selAnnotation == null) {
			// insert
			Logger.debug(TAG, "insert annotation : " + bookAnnotation.toJson());

			bookAnnotation.statusCd = uploadYN;
			bookAnnotation.regDt = getCurrentDateString();
			bookAnnotation.lastUpdateDate = bookAnnotation.regDt;

			mDbHelper.insertBookAnnotation(bookAnnotation);
		} else {
			// update
			bookAnnotation.seq = selAnnotation.seq;
			// The stored status is kept by default. It is overwritten with uploadYN only when the
			// stored syncType (filled from item.Version) is "0". In that case a non-empty stored
			// memo is kept; otherwise a non-empty stored selected text is kept.
			bookAnnotation.statusCd = selAnnotation.statusCd;

			if (selAnnotation.syncType.equals("0")) {
				bookAnnotation.statusCd = uploadYN;

				if (!TextUtils.isEmpty(selAnnotation.memo)) {
					bookAnnotation.memo = selAnnotation.memo;
				} else if (!TextUtils.isEmpty(selAnnotation.selectedText)) {
					bookAnnotation.selectedText = selAnnotation.selectedText;
				}
			}

			// makeBookAnnotation always turns a percentage of 0 into pagePercent "0", so without
			// this check an update with no percentage would replace a stored value.
			if (percentage == 0 && !TextUtils.isEmpty(selAnnotation.pagePercent)) {
				bookAnnotation.pagePercent = selAnnotation.pagePercent;
			}

			Logger.debug(TAG, "update annotation : " + bookAnnotation.toJson());
			mDbHelper.updateBookAnnotation(bookAnnotation);
		}
	}

	/*
	 * CPUB/PDF의 해당 페이지에 책갈피를 추가한다.
	 */
	public void insertBookmarkInCPUBnPDF(BookInfo bookInfo, int position) {
		BookAnnotation anno = new BookAnnotation();
		anno.seq = "0";
		anno.ebookId = bookInfo.ebookId;
		anno.ebookSeq = bookInfo.ebookSeq;
		anno.storeId = bookInfo.storeId;
		// position is zero-based, while chapterNo and startPath store it one-based; for example,
		// position 0 is stored as "1".
		anno.chapterNo = String.valueOf(position + 1);
		anno.syncTypeCd = "1";
		anno.statusCd = "C";
		anno.startPath = String.valueOf(position + 1);
		anno.startOffset = "0";

		anno.syncType = anno.syncTypeCd;
		anno.regDt = getCurrentDateString();
		anno.lastUpdateDate = anno.regDt;

		// The id is generated here because there is no viewer item to take one from.
		anno.annotationId = UUID.randomUUID().toString();

		mDbHelper.insertBookAnnotation(anno);
	}

	/*
	 * BDBePubAnnotationItem 인스턴스를 BookAnnotation 인스턴스로 변환
	 */
	private BookAnnotation makeBookAnnotation(BDBePubAnnotationItem item, int percent) {
		BookAnnotation anno = new BookAnnotation();

		// A null type is stored as BOOKMARK in syncTypeCd, but item.type itself stays null.
		BDBEPUB_ANNOTATION_TYPE type = (item.type != null) ? item.type : BDBEPUB_ANNOTATION_TYPE.BOOKMARK;
		// item.PageNo carries the page number here; negatives count as page 1 only for the bounds
		// check.
		int page = item.PageNo < 0 ? 1 : item.PageNo;

		BDBEPUB_ANNOTATION_TYPE annotationType = item.type;
		String typeString = BDBEPUB_ANNOTATION_TYPE.toString(type);

		// The percent argument is used as a divisor. A page within it becomes its rounded-up share
		// of 100: page 5 with percent 20 gives 0.25 * 100 = 25. A page above it gives 0. Page 0
		// with percent 0 divides 0 by 0, and the cast turns that NaN into 0 too.
		if (page <= percent) {
			double data = (double) item.PageNo / (double) percent;
			percent = (int) Math.ceil(data * 100);
		} else {
			percent = 0;
		}

		anno.pagePercent = String.valueOf(percent);
        anno.syncType = item.Version;
		anno.annotationId = item.AnnotationId;
            anno.chapterNo = item.SpineId;

		anno.syncTypeCd = typeString;

		anno.startPath = item.StartPosition;
		anno.endPath = item.EndPosition;
		anno.backColor = item.Color;

		// Only the first entry of each position list is stored, and an empty list stores "0".
		if ( item.Left.size() > 0 )
			anno.x = String.valueOf(item.Left.get(0));
		else
			anno.x = "0";

		if ( item.Top.size() > 0 )
			anno.y = String.valueOf(item.Top.get(0));
		else
			anno.y = "0";

		if ( item.Width.size() > 0 )
			anno.width = String.valueOf(item.Width.get(0));
		else
			anno.width = "0";

		if ( item.Height.size() > 0 )
			anno.height = String.valueOf(item.Height.get(0));
		else
			anno.height = "0";

		anno.selectedText = item.SelectedText;
		anno.memo = item.Memo;
		// For the type whose string form is "1", the memo is replaced by the selected text.
		if( "1".equals(typeString) ) {
			anno.memo = anno.selectedText;
		}

		anno.pageNo = String.valueOf(item.PageNo);
		anno.lastUpdateDate = getCurrentDateString();

		anno.temp_startPath = item.StartXPath;
		anno.temp_endPath = item.EndXPath;
		anno.startOffset = String.valueOf(item.StartXPathOffset);
		anno.endOffset = String.valueOf(item.EndXPathOffset);

		return anno;
	}

	public BDBePubAnnotationItem makeBDBePubAnnotationItem(BookAnnotation anno) {
		BDBePubAnnotationItem item = new BDBePubAnnotationItem();
		// The type is read back from syncTypeCd, which makeBookAnnotation fills with
		// BDBEPUB_ANNOTATION_TYPE.toString.
		BDBEPUB_ANNOTATION_TYPE type = BDBEPUB_ANNOTATION_TYPE.fromString(anno.syncTypeCd);

		item.type = type;
		item.Version = anno.syncType;
		item.AnnotationId = anno.annotationId;
		item.SpineId = anno.chapterNo;
		item.StartPosition = anno.startPath;
		item.EndPosition = anno.endPath;
		// The colour is normalised on the passed row as well as on the item. An empty value
		// becomes "#ffd700". Any value other than UNDERLINE (in any case) gets a leading "#". Runs
		// of "#" then collapse to one and surrounding spaces are trimmed, so both "ff0000" and
		// "##ff0000" become "#ff0000".
		if( TextUtils.isEmpty(anno.backColor) ) {
			anno.backColor = "#ffd700";
		}
		if( !anno.backColor.equalsIgnoreCase("UNDERLINE") ) {
			if( anno.backColor.indexOf("#") != 0 ) {
				anno.backColor = "#" + anno.backColor;
			}
		}
		anno.backColor = anno.backColor.replaceAll("#+", "#");
		anno.backColor = anno.backColor.trim();
		item.Color = anno.backColor;
		// Each list gets exactly one entry, matching the single value makeBookAnnotation keeps. An
		// empty string reads as 0, while a non-numeric one makes Integer.parseInt throw
		// NumberFormatException.
		item.Left.add( TextUtils.isEmpty(anno.x) ? 0 : Integer.parseInt(anno.x) );
		item.Top.add( TextUtils.isEmpty(anno.y) ? 0 : Integer.parseInt(anno.y) );

		item.Width.add( TextUtils.isEmpty(anno.width) ? 0 : Integer.parseInt(anno.width) );
		item.Height.add( TextUtils.isEmpty(anno.height) ? 0 : Integer.parseInt(anno.height) );

		item.SelectedText = anno.selectedText;
		item.Memo = anno.memo;

		item.PageNo = TextUtils.isEmpty(anno.pageNo) ? 0 : Integer.parseInt(anno.pageNo);

		item.StartXPath = anno.temp_startPath;
		item.EndXPath = anno.temp_endPath;
		item.StartXPathOffset = TextUtils.isEmpty(anno.startOffset) ? 0 : Integer.parseInt(anno.startOffset);
		item.EndXPathOffset = TextUtils.isEmpty(anno.endOffset) ? 0 : Integer.parseInt(anno.endOffset);

		return item;
	}

	/**
	 * Must be called before any insert or update method, because those dereference mDbHelper
	 * without a check.
	 */
	public void setDBHelper(DBHelper helper) {
		mDbHelper = helper;
	}
}

package com.garvirio.crema.module.db;

import app.book.util.BookUtils;
import app.book.util.Logger;
import app.util.prefs.PrefManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garvirio.crema.module.db.object.BlogArt;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookClubBestSeller;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.DeviceInfo;
import com.garvirio.crema.module.db.object.EbookCategory;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.SearchHistoryInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper {

	DBOpenHelper _dbHelper;
	private Context _context;

	private static String sqlLiteral(Object value) {
		// Every value goes through String.valueOf before quoting, so a null argument becomes the
		// quoted text 'null' and matches only rows holding that literal text, never SQL NULL rows.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	
	/**
	 * 책장 정보 업데이트
	 * @param bookshelfId
	 * @param sortKey
	 * @param value
	 */
	public void updateBookShelf(String bookshelfId,String sortKey,String value){
		String whereClause = null;
		ContentValues values = null;

		// bookshelfId로 검색
		whereClause = "bookshelfId=" + sqlLiteral(bookshelfId);

		// 데이터 업데이트
		values = new ContentValues();
		// sortKey is used as the column name with no check, so it must be an existing BookShelf
		// column.
		values.put(sortKey, value);
		rqwUpdate("BookShelf", values, whereClause, null);
		commit();
	}

	/**
	 * 도서 정보의 북셀프 아이디 셋팅
	 * @param book 유저의 도서셀프 아이디를 셋팅할  도서 정보
	 */
	public void updateBookShelfId(BookInfo book){
		String whereClause = null;
		ContentValues values = null;
		
		// where 조건 설정
		whereClause = "storeId=" + sqlLiteral(book.storeId);
		whereClause = addWhere(whereClause, "userNo=" + sqlLiteral(book.userNo));
		whereClause = addWhere(whereClause, "productCode=" + sqlLiteral(book.productCode));
		whereClause = addWhere(whereClause, "ebookCode=" + sqlLiteral(book.ebookCode));
		
		// 데이터 업데이트
		values = new ContentValues();
		values.put("bookshelfId", book.bookshelfId);
		// No commit follows here, unlike updateBookShelf, so the caller must commit when that
		// matters.
		rqwUpdate("BookInfo", values, whereClause, null);
	}
	
	public void updateEmptySeriesBookInfo(){
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		// Only rows whose seriesCode is null and that have a PurchaseInfo row with the same six
		// key columns are changed; both seriesCode and serialNumber are copied from that matching
		// row.
		db.execSQL("update BookInfo set seriesCode = (select PurchaseInfo.seriesCode from PurchaseInfo where PurchaseInfo.productCode = BookInfo.productCode and PurchaseInfo.ebookCode = BookInfo.ebookCode and PurchaseInfo.userNo = Bookinfo.userNo and PurchaseInfo.storeId = BookInfo.storeId and PurchaseInfo.saleType = BookInfo.saleType and PurchaseInfo.sellerOrderCd = BookInfo.sellerOrderCd), serialNumber = (select PurchaseInfo.serialNumber from PurchaseInfo where PurchaseInfo.productCode = BookInfo.productCode and PurchaseInfo.ebookCode = BookInfo.ebookCode and PurchaseInfo.userNo = BookInfo.userNo and PurchaseInfo.storeId = BookInfo.storeId and PurchaseInfo.saleType = BookInfo.saleType and PurchaseInfo.sellerOrderCd = BookInfo.sellerOrderCd) where exists (select * from PurchaseInfo where BookInfo.seriesCode is null and  PurchaseInfo.productCode = BookInfo.productCode and PurchaseInfo.ebookCode = BookInfo.ebookCode and PurchaseInfo.userNo = BookInfo.userNo and PurchaseInfo.storeId = BookInfo.storeId and PurchaseInfo.saleType = BookInfo.saleType and PurchaseInfo.sellerOrderCd = BookInfo.sellerOrderCd)");
	}

	public void updateFontInfo(FontInfo fontInfo){
		ContentValues cv = null;
		String whereClause = "fontName=" + sqlLiteral(fontInfo.fontName);

		cv = getContentValues(fontInfo);
		rqwUpdate("FontInfo", cv, whereClause, null);
		commit();
	}

	public void updateFontInfo(String fontName, String sortKey, String value){
		String whereClause = null;
		ContentValues values = null;
		
		// fontName이 unique 하다고 가정하고 
		whereClause = "fontName=" + sqlLiteral(fontName);
		
		values = new ContentValues();
		// fontName is taken to be unique, so this changes at most one row.
		values.put(sortKey, value);
		rqwUpdate("FontInfo", values, whereClause, null);
		commit();
	}
	
	/**
	 * 마지막 출력 날자 업데이트
	 */
	public void updateLastReadTime(BookInfo book) {
		// 출력날자 업데이트
		book.lastReadDate = BookUtils.getCurrentUtcDate();
		// 읽지 않은 상태이면 읽는 중으로
		if (Integer.toString(BookReadStatus.READ_STATUS_NEVER_READ).equals(book.finishRead)) {
			book.finishRead = Integer.toString(BookReadStatus.READ_STATUS_READING);
		}
		updateBookInfo(book);

		// 자식셋이면 부모셋 출력날짜 업데이트
		if (!TextUtils.isEmpty(book.parentCode)) {
			BookInfo parentBook = selectParentBookInfoByProductCode(book.productCode, book.sellerOrderCd);
			if (parentBook != null) {
				parentBook.lastReadDate = BookUtils.getCurrentUtcDate();
				updateBookInfo(parentBook);
			}
		}

		// 시리즈 부모 출력날짜 업데이트
		if (!"0".equals(book.seriesCode) && !book.productType.equals(Integer.toString(2))) {
			BookInfo seriesBook = selectParentBookInfoBySeriesCode(book.seriesCode);
			if (seriesBook != null) {
				seriesBook.lastReadDate = BookUtils.getCurrentUtcDate();
				updateBookInfo(seriesBook);
			}
		}
	}
	
	public int updatePurchaseInfo(PurchaseInfo purchase){
		String whereClause = null;
		ContentValues cv = null;
		
		// where 조건 설정
		whereClause = "storeId=" + sqlLiteral(purchase.storeId);
		whereClause = addWhere(whereClause, "userNo=" + sqlLiteral(purchase.userNo));
		whereClause = addWhere(whereClause, "ebookCode=" + sqlLiteral(purchase.ebookCode));
		whereClause = addWhere(whereClause, "productCode=" + sqlLiteral(purchase.productCode));
		whereClause = addWhere(whereClause, "saleType=" + sqlLiteral(purchase.saleType));
		whereClause = addWhere(whereClause, "sellerOrderCd=" + sqlLiteral(purchase.sellerOrderCd));
		
		// 데이터 업데이트
		cv = getContentValues(purchase);
		
		// An empty or "0" ebookSeq is removed from the values so the update leaves the stored
		// ebookSeq unchanged.
		if(TextUtils.isEmpty(purchase.ebookSeq) || "0".equals(purchase.ebookSeq))
			cv.remove("ebookSeq");
		
		int updateCount = rqwUpdate("PurchaseInfo", cv , whereClause, null);
		commit();
		return updateCount;
	}
	
	public int updatePurchaseInfo(String storeId, String userNo, String ebookCode, String productCode, String sortKey, String value){
		String whereClause = null;
		int updateCount;
		ContentValues values = null;
		
		whereClause = "storeId=" + sqlLiteral(storeId);
		whereClause = addWhere(whereClause, "userNo=" + sqlLiteral(userNo));
		whereClause = addWhere(whereClause, "ebookCode=" + sqlLiteral(ebookCode));
		whereClause = addWhere(whereClause, "productCode=" + sqlLiteral(productCode));
		
		values = new ContentValues();
		values.put(sortKey, value);
		// This match uses only four key columns, so it updates every saleType and sellerOrderCd
		// row with those values.
		updateCount = rqwUpdate("PurchaseInfo", values, whereClause, null);
		commit();
		return updateCount;
	}
	
	public int updatePurchaseInfoByPK(PurchaseInfo purchase) {
		String whereClause = null;
		ContentValues cv = null;

		// where 조건 설정
		whereClause = setWhere(whereClause, "productCode", purchase.productCode);
		whereClause = addWhere(whereClause, "ebookCode", purchase.ebookCode);
		whereClause = addWhere(whereClause, "userNo", purchase.userNo);
		whereClause = addWhere(whereClause, "storeId", purchase.storeId);
		whereClause = addWhere(whereClause, "saleType", purchase.saleType);
		whereClause = addWhere(whereClause, "sellerOrderCd", purchase.sellerOrderCd);

		// 데이터 업데이트
		cv = getContentValues(purchase);
		int updateCount = rqwUpdate("PurchaseInfo", cv, whereClause, null);
		commit();
		return updateCount;
	}

	public int updatePurchaseSetMeta(PurchaseInfo purchase) {
		String whereClause = null;
		ContentValues cv = null;

		// where 조건 설정
		whereClause = "storeId=" + sqlLiteral(purchase.storeId);
		whereClause = addWhere(whereClause, "productCode=" + sqlLiteral(purchase.productCode));
		// Only the set parent row is matched, meaning the row whose parentCode is an empty string;
		// a NULL parentCode does not match.
		whereClause = addWhere(whereClause, "parentCode=''");

		// 데이터 업데이트
		cv = getContentValues(purchase);
		if(TextUtils.isEmpty(purchase.ebookSeq) || "0".equals(purchase.ebookSeq))
			cv.remove("ebookSeq");

		int updateCount = rqwUpdate("PurchaseInfo", cv, whereClause, null);
		commit();
		return updateCount;
	}
	
	public void updateSaleTypeMigration(String storeId){
		String whereClause = null;

		beginTransaction();
		
		// Rows with saleType '0' and an empty productCode are changed to saleType '1' inside one
		// transaction.
		whereClause = addWhere("saleType='0'", "productCode=''");

		ContentValues cv = new ContentValues();
		cv.put("saleType", "1");
		rqwUpdate("BookInfo", cv, whereClause, null);
		
		setTransactionSuccessful();
		endTransaction();
	}
	
	// 시리즈 부모의 카테고리, 등록일, 출간일을 가장 최근에 등록된 북클럽 항목 기준으로 맞춘다.
	public void updateSeriesParentDataByBookClubList() {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();

		StringBuilder sb = new StringBuilder();
		sb.append("update PurchaseInfo");
		// Each series parent (productType '2') takes its values from the child with saleType '3'
		// and the latest regDate; a parent with no such child gets null in all three columns.
		sb.append(" set categoryNo = (select categoryNo from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and");
		sb.append(" p.saleType = '3'");
		sb.append(" order by regDate desc limit 1)");
		sb.append(", regDate = (select regDate from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and");
		sb.append(" p.saleType = '3'");
		sb.append(" order by regDate desc limit 1)");
		sb.append(", ebookDate = (select ebookDate from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and");
		sb.append(" p.saleType = '3'");
		sb.append(" order by regDate desc limit 1)");
		// The subqueries sort by regDate while regDate itself is also being set, so SQLite reads
		// the values from before the update.
		sb.append(" where ProductType = '2'");

		db.execSQL(sb.toString());
	}
	
	// 마지막구매날자롤 동기화 시키기위한 코드
	public void updateSeriesParentDataByPurchaseList() {
		SQLiteDatabase db = _dbHelper.getWritableDatabase();

		StringBuilder sb = new StringBuilder();
		sb.append("update PurchaseInfo");
		// Same as the book club version, but the source child must have saleType '1' or '2' and is
		// chosen by latest orderDate; with no match both columns become null.
		sb.append(" set categoryNo = (select categoryNo from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and");
		sb.append(" (p.saleType = '1' or p.saleType = '2')");
		sb.append(" order by orderDate desc limit 1)");
		sb.append(", orderDate = (select orderDate from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and");
		sb.append(" (p.saleType = '1' or p.saleType = '2')");
		sb.append(" order by orderDate desc limit 1)");
		sb.append(" where ProductType = '2'");

		db.execSQL(sb.toString());
	}
	
	public void updateSetBookInfo(BookInfo book){
		String whereClause = null;
		ContentValues cv = null;
		
		// where 조건 설정
		whereClause = "storeId=" + sqlLiteral(book.storeId);
		whereClause = addWhere(whereClause, "userNo=" + sqlLiteral(book.userNo));
		whereClause = addWhere(whereClause, "productCode=" + sqlLiteral(book.productCode));
		whereClause = addWhere(whereClause, "ebookCode=" + sqlLiteral(book.ebookCode));
		
		// 데이터 업데이트
		cv = getContentValues(book);
		rqwUpdate("BookInfo", cv, whereClause, null);
	}
	
	/**
	 * 셋별 완독상태 업데이트
	 * @param productCode
	 * @param setReadStatus
	 */
	public void updateSetBookMetaReadStatus(String productCode, int setReadStatus) {
		// 부모셋 항목만 대상
		String whereClause = "productCode=" + sqlLiteral(productCode) + " and (parentCode is NULL or parentCode='')";

		// A READING status is always written; NEVER_READ is always written; FINISH_READING is
		// written only when every book in the set is finished, and any other value writes nothing.
		final ContentValues statusValue = getReadStatusContentValuesForUpdate(setReadStatus);
		if (setReadStatus == BookReadStatus.READ_STATUS_READING) {
			rqwUpdate("BookInfo", statusValue, whereClause, null);
		} else if (setReadStatus == BookReadStatus.READ_STATUS_NEVER_READ
				|| (setReadStatus == BookReadStatus.READ_STATUS_FINISH_READING && isFinishReadingAllBookInSet(productCode))) {
			rqwUpdate("BookInfo", statusValue, whereClause, null);
		}
	}
	
	// 부모셋에 대기번호, 판매타입 정보 추가하기위한 마이그레이션 코드
	public void updateSetParentMeataMigration(String bookTableName){
		// 부모셋 정보
		ArrayList<BookInfo> bookInfoList = null;
		String whereClause = null;
		HashMap<String, BookInfo> purchaseInfoHash = null;
		
		// 자식셋 정보를 hash에 저장
		whereClause = setWhere("SELECT * FROM " + bookTableName, "parentCode!=''");
		whereClause = addWhere(whereClause, "productType='1'");
		purchaseInfoHash = selectBookInfoMapByStoreId(whereClause);
		
		// 구매, 이용권 마이그레이션
		whereClause = setWhere("SELECT * FROM " + bookTableName, "parentCode=''");
		whereClause = addWhere(whereClause, "productType='1'");
		bookInfoList = selectBookInfo(whereClause);
		
		beginTransaction();
		for (int i = 0; i < bookInfoList.size(); i++) {
			BookInfo bookInfo = bookInfoList.get(i);
			ContentValues cv = new ContentValues();

			// A parent with no child under the same productCode+storeId makes get() return null
			// and throws here, and endTransaction is then never reached.
			cv.put("sellerOrderCd", purchaseInfoHash.get(bookInfo.productCode+bookInfo.storeId).sellerOrderCd);
			cv.put("saleType", purchaseInfoHash.get(bookInfo.productCode+bookInfo.storeId).saleType);

			whereClause = addWhere("parentCode=''", "productCode=" + sqlLiteral(bookInfo.productCode));
			
			rqwUpdate(bookTableName, cv, whereClause, null);
		}
		
		setTransactionSuccessful();
		endTransaction();
	}

	public void updateUserInfo(UserInfo userInfo){
		ContentValues cv = null;
		String whereClause = "storeId=" + sqlLiteral(userInfo.storeId);

		cv = getContentValues(userInfo);
		rqwUpdate("UserInfo", cv, whereClause, null);
	}
	
	/**
	 * The values 0 to 4 choose which read state a list selection shows.
	 */
	public class SelectionTypeKey {
		public static final int SELECTION_TYPE_ALL = 0;
		public static final int SELECTION_TYPE_NEVER_READ = 1;
		public static final int SELECTION_TYPE_READING = 2;
		public static final int SELECTION_TYPE_FINISH_READING = 3;
		public static final int SELECTION_TYPE_NOT_FINISH_READING = 4;
	}
	
	public class SortKey {
		public static final String AUTHOR = "authorName";
		public static final String TITLE = "title";
		public static final String SERIAL_NUMBER = "serialNumber";
		public static final String REG_DATE = "regDate";
		public static final String EBOOK_DATE = "ebookDate";
		public static final String ORDER_DATE = "orderDate";
		public static final String DOWNLOAD_DATE = "downloadDate";
		public static final String READ_DATE = "lastReadDate";
		public static final String SELECT_DATE = "selectDate";
		public static final String RENT_END_DATE = "rentEndDate";
		public static final String FINISH_READ_DATE = "finishReadDate";
		public static final String RANK = "rank";
	}
	
	/**
	 * These are the stored finishRead values; updateLastReadTime compares them as decimal strings,
	 * for example "2" for never read.
	 */
	public class BookReadStatus {
		public static final int READ_STATUS_READING = 0;
		public static final int READ_STATUS_FINISH_READING = 1;
		public static final int READ_STATUS_NEVER_READ = 2;
	}

	/**
	 * DB 생성 및 업그레이드 처리
	 */
	private class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			// Opening and closing a writable database here makes SQLiteOpenHelper run onCreate or
			// onUpgrade right away instead of on first use; failures are only printed.
			Logger.debug("ContentAgentService", "DBOpenHelper constructor");
			try {
				// DBHelper가 생성될때 테이블이 없는지를 체크하기 위해 db.open()을 하도록 해서 테이블 생성
				getWritableDatabase().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 테이블에 컬럼 추가
		 * 
		 * @param tableName
		 * @param columnName
		 */
		private void addColumn(SQLiteDatabase db, String tableName, String columnName) {
			StringBuilder sb = new StringBuilder();
			sb.append("ALTER TABLE");
			sb.append(' ');
			sb.append(tableName);
			sb.append(' ');
			sb.append("ADD COLUMN");
			sb.append(' ');
			sb.append(columnName);
			sb.append(' ');
			// The column is declared with type STRING and default null, so existing rows read back
			// null for it until they are written again.
			sb.append("STRING");
			sb.append(' ');
			sb.append("null");
			db.execSQL(sb.toString());
		}

		private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
			// Only the column names of the result are read, so the cursor is never moved; the
			// method returns true when the name is present in the full select list.
			final Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s", tableName), null);
			if (cursor.getColumnIndex(columnName) < 0) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * 테이블 생성 쿼리 생성
		 * @param obj
		 * @param tableName
		 * @return
		 */
		public String createTableQuery(TableObject obj, String tableName) {
			final StringBuilder sb = new StringBuilder();
			final ArrayList<String> fieldArray = obj.getFieldNameArray();
			String primaryKey = "";

			sb.append("create table if not exists " + tableName + "(");

			// UserInfo is tested with a separate if, so the else-if chain below starts at
			// DeviceInfo; a table matching none of the names gets no primary key.
			if (tableName.equals("UserInfo")) {
				primaryKey = "constraint TABLE_PK primary key ("
							+ "userNo, "
							+ "storeId"
							+ ")";
			}

			if (tableName.equals("DeviceInfo")) {
				primaryKey = "constraint TABLE_PK primary key ("
						+ "userNo, "
						+ "storeId, "
						+ "deviceId)";
			}
			else if (tableName.equals("PurchaseInfo")
					|| tableName.equals("BookInfo")) {
				primaryKey = "constraint TABLE_PK primary key ("
							+ "productCode, "
							+ "ebookCode, "
							+ "userNo, "
							+ "storeId, "
							+ "saleType, "
							+ "sellerOrderCd"
							+ ")";
			}
			else if (tableName.equals("BookAnnotation")) {
				primaryKey = "constraint TABLE_PK primary key ("
						+ "annotationId"
						+ ")";
			}
			else if (tableName.equals("BookShelf")) {
				primaryKey = "constraint TABLE_PK primary key ("
					+ "bookshelfId"
					+ ")";
			}
			else if (tableName.equals("BlogArt")) {
				primaryKey = "constraint TABLE_PK primary key ("
					+ "blogType, artSeqNo"
					+ ")";
			}
			else if (tableName.equals("FontInfo")) {
				primaryKey = "constraint TABLE_PK primary key ("
					+ "fontName"
					+ ")";
			}
			else if (tableName.equals("EbookCategory")) {
				primaryKey = "constraint TABLE_PK primary key ("
					+ "dispNo"
					+ ")";
			}
			else if (tableName.equals("BookClubBestSeller")) {
				primaryKey = "constraint TABLE_PK primary key ("
					+ "ebookCode" 
					+ ", " 
					+ "period" 
					+ ")";
			}
			
			Field[] fields = obj.getClass().getFields();
			int size = fieldArray.size();
			for (int i = 0; i < size; i++) {
				final String fieldName = fieldArray.get(i);

				// fields[i] is paired with fieldArray.get(i) by position, so this relies on
				// getFields() returning fields in the same order and count as getFieldNameArray();
				// only String-typed fields become text columns.
				if (fields[i].getType().isAssignableFrom(String.class)) {
					sb.append(fieldName);
					sb.append(" text");
					// With no primary key the separator is dropped after the last field only; if
					// the last field is not a String, the previous column's trailing ", " stays
					// and the statement ends in ", );".
					if (primaryKey.length() == 0 && i >= size - 1) {
						// primary key가 없고 마지막 필드일 경우 컴마 찍지 않음
					}
					else {
						sb.append(", ");
					}
				}
			}
			// When a table has a primary key, every column above ends with ", " so the constraint
			// text follows directly, for example "regDate text, constraint TABLE_PK primary key
			// (fontName));".
			sb.append(primaryKey);

			sb.append(");");

			Logger.debug("devlog", "create qeury - " + sb);

			return sb.toString();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 유저 정보 테이블 생성
			db.execSQL(createTableQuery(new UserInfo(), "UserInfo"));
			// 디바이스 정보 테이블 생성
			db.execSQL(createTableQuery(new DeviceInfo(), "DeviceInfo"));
			// 구매 리스트 테이블 생성
			db.execSQL(createTableQuery(new PurchaseInfo(), "PurchaseInfo"));
			// 책 정보 테이블 생성
			db.execSQL(createTableQuery(new BookInfo(), "BookInfo"));
			// 메모 테이블 생성
			db.execSQL(createTableQuery(new BookAnnotation(), "BookAnnotation"));
			// 책장 테이블 생성
			db.execSQL(createTableQuery(new BookShelf(), "BookShelf"));
			// 폰트 정보 테이블 생성
			db.execSQL(createTableQuery(new FontInfo(), "FontInfo"));
			// 알림마당 테이블 생성
			db.execSQL(createTableQuery(new BlogArt(), "BlogArt"));
			// 도서 카테고리 테이블 생성
			db.execSQL(createTableQuery(new EbookCategory(), "EbookCategory"));
			// 검색어 리스트 테이블 생성
			db.execSQL(createTableQuery(new SearchHistoryInfo(), "SearchHistory"));
			// 북클럽 베스트셀러 도서 리스트 테이블 생성
			db.execSQL(createTableQuery(new BookClubBestSeller(), "BookClubBestSeller"));

			// seriesCode attribute 인덱싱
			db.execSQL("create index purchase_index on PurchaseInfo (seriesCode)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each column step checks hasColumn first, so running this block again from any older
			// version adds only the columns that are still absent.
			if (oldVersion < newVersion) {
				
				// 업그레이드시 구매내역 동기화 날짜 초기화
				PrefManager.getInstance(DBHelper.this._context, "pref").putString("KEY_PURCHASE_LIST_LAST_SYNC_DATE", "");
				PrefManager.getInstance(DBHelper.this._context, "pref").putString("KEY_FLAT_RATE_LIST_LAST_SYNC_DATE", "");

				if (!hasColumn(db, "BookInfo", "startXPath")) {
					addColumn(db, "BookInfo", "startXPath");
				}
				
				if (!hasColumn(db, "DeviceInfo", "regDate")) {
					addColumn(db, "DeviceInfo", "regDate");
				}

				// 마지막 페이지까지 읽은 경우 완독처리 되도록
				if (!hasColumn(db, "BookInfo", "isFinishReading")) {
					addColumn(db, "BookInfo", "isFinishReading");

					// 기존에 100%까지 읽은 책은 완독 상태이므로 true 불어넣기
					db.beginTransaction();
					db.execSQL("update BookInfo set isFinishReading='TRUE' where lastReadPercent='100'");
					db.setTransactionSuccessful();
					db.endTransaction();
				}
				if (!hasColumn(db, "BookInfo", "finishReadCount")) {
					addColumn(db, "BookInfo", "finishReadCount");
				}
				if (!hasColumn(db, "BookInfo", "finishReadDate")) {
					addColumn(db, "BookInfo", "finishReadDate");
				}
				if (!hasColumn(db, "UserInfo", "userPwd")) {
					addColumn(db, "UserInfo", "userPwd");
				}
				if (!hasColumn(db, "UserInfo", "isSaveInfo")) {
					addColumn(db, "UserInfo", "isSaveInfo");
				}
				if (!hasColumn(db, "UserInfo", "isDeleted")) {
					addColumn(db, "UserInfo", "isDeleted");
				}

				if (!hasColumn(db, "BookInfo", "brightness")) {
					addColumn(db, "BookInfo", "brightness");
				}
				if (!hasColumn(db, "BookInfo", "contrast")) {
					addColumn(db, "BookInfo", "contrast");
				}
				
				if (!hasColumn(db, "PurchaseInfo", "isCdnUpload")) {
					addColumn(db, "PurchaseInfo", "isCdnUpload");
				}
				
				if (!hasColumn(db, "BookInfo", "isCdnUpload")) {
					addColumn(db, "BookInfo", "isCdnUpload");
				}

				if (!hasColumn(db, "PurchaseInfo", "seriesCode")) {
					addColumn(db, "PurchaseInfo", "seriesCode");
				}
					
				if (!hasColumn(db, "BookInfo", "seriesCode")) {
					addColumn(db, "BookInfo", "seriesCode");
				}
				
				if (!hasColumn(db, "PurchaseInfo", "tts")) {
					addColumn(db, "PurchaseInfo", "tts");
				}
					
				if (!hasColumn(db, "BookInfo", "tts")) {
					addColumn(db, "BookInfo", "tts");
				}

				if (!hasColumn(db, "PurchaseInfo", "version")) {
					addColumn(db, "PurchaseInfo", "version");
				}
				
				if (!hasColumn(db, "BookInfo", "version")) {
					addColumn(db, "BookInfo", "version");
				}
				
				if (!hasColumn(db, "PurchaseInfo", "readDirection")) {
					addColumn(db, "PurchaseInfo", "readDirection");
				}
				
				if (!hasColumn(db, "BookInfo", "readDirection")) {
					addColumn(db, "BookInfo", "readDirection");
				}
				
				if (!hasColumn(db, "PurchaseInfo", "coverUrl")) {
					addColumn(db, "PurchaseInfo", "coverUrl");
				}
				
				if (!hasColumn(db, "BookInfo", "coverUrl")) {
					addColumn(db, "BookInfo", "coverUrl");
				}
				
				if (!hasColumn(db, "PurchaseInfo", "contentsSubType")) {
					addColumn(db, "PurchaseInfo", "contentsSubType");
				}
				
				if (!hasColumn(db, "BookInfo", "contentsSubType")) {
					addColumn(db, "BookInfo", "contentsSubType");
				}
				
				if (!hasColumn(db, "PurchaseInfo", "contentsModDate")) {
					addColumn(db, "PurchaseInfo", "contentsModDate");
				}
				
				if (!hasColumn(db, "BookInfo", "contentsModDate")) {
					addColumn(db, "BookInfo", "contentsModDate");
				}
				
				// onCreate already makes purchase_index, and this create has no "if not exists",
				// so it runs only for versions below 15.
				if(oldVersion < 15) {
					Logger.verbose("qq", "qq indexing");
					// 구매 테이블 인덱스 생성
					db.execSQL("create index purchase_index on PurchaseInfo (productType, seriesCode, productCode, parentCode)");
				}

				if (oldVersion < 18) {
					// 검색어 리스트 테이블 생성
					db.execSQL(createTableQuery(new SearchHistoryInfo(), "SearchHistory"));
				}

				if (!hasColumn(db, "PurchaseInfo", "rentTimeInterval")) {
					addColumn(db, "PurchaseInfo", "rentTimeInterval");
				}
				
				if (!hasColumn(db, "BookInfo", "rentTimeInterval")) {
					addColumn(db, "BookInfo", "rentTimeInterval");
				}
				
				if (!hasColumn(db, "PurchaseInfo", "download")) {
					addColumn(db, "PurchaseInfo", "download");
				}
				
				if (!hasColumn(db, "BookInfo", "download")) {
					addColumn(db, "BookInfo", "download");
				}

				if (!hasColumn(db, "PurchaseInfo", "userSelected")) {
					addColumn(db, "PurchaseInfo", "userSelected");
				}
				
				if (!hasColumn(db, "BookInfo", "userSelected")) {
					addColumn(db, "BookInfo", "userSelected");
				}
				if (!hasColumn(db, "PurchaseInfo", "regDate")) {
					addColumn(db, "PurchaseInfo", "regDate");
				}
				
				if (!hasColumn(db, "BookInfo", "regDate")) {
					addColumn(db, "BookInfo", "regDate");
				}

				if (!hasColumn(db, "PurchaseInfo", "ebookDate")) {
					addColumn(db, "PurchaseInfo", "ebookDate");
				}
				
				if (!hasColumn(db, "BookInfo", "ebookDate")) {
					addColumn(db, "BookInfo", "ebookDate");
				}

				if (!hasColumn(db, "PurchaseInfo", "rank")) {
					addColumn(db, "PurchaseInfo", "rank");
				}
				
				if (!hasColumn(db, "BookInfo", "rank")) {
					addColumn(db, "BookInfo", "rank");
				}
				
				// This runs on every upgrade without a version check and relies on the "create
				// table if not exists" prefix from createTableQuery.
				db.execSQL(createTableQuery(new BookClubBestSeller(), "BookClubBestSeller"));
				
				// The "if not exists" keeps this from failing when the version-15 index named
				// purchase_index already exists; in that case the older column list stays.
				if(oldVersion < 23) {
					// seriesCode attribute 인덱싱
					db.execSQL("create index if not exists purchase_index on PurchaseInfo (seriesCode)");
				}
				
				if (!hasColumn(db, "PurchaseInfo", "bookclubEndDate")) {
					addColumn(db, "PurchaseInfo", "bookclubEndDate");
				}
				
				if (!hasColumn(db, "BookInfo", "bookclubEndDate")) {
					addColumn(db, "BookInfo", "bookclubEndDate");
				}
				
				if (!hasColumn(db, "BookInfo", "bookClubEndPopupFlag")) {
					addColumn(db, "BookInfo", "bookClubEndPopupFlag");
				}
			}
		}
	}
}

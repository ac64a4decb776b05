package com.garvirio.crema.module.db;

import app.book.util.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.SearchHistoryInfo;
import com.garvirio.crema.module.db.object.UserInfo;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("unchecked")
public class DBHelper {

    private static final String TAG = "DBHelper";
    private static final boolean DEBUG = true;
    @SuppressWarnings("unused")
	private static final int COMPARE_DB_VERSION_IN_ONUPGRADE = 13;
    public static final String USER_INFO_TABLE_NAME = "UserInfo";
    public static final String PURCHASE_INFO_TABLE_NAME = "PurchaseInfo";
    public static final String BOOK_INFO_TABLE_NAME = "BookInfo";
    public static final String DEVICE_INFO_TABLE_NAME = "DeviceInfo";
    public static final String FONT_INFO_TABLE_NAME = "FontInfo";

    public static final String BLOG_ART_TABLE_NAME = "BlogArt";
    public static final String BOOK_CLUB_BESTSELLER_TABLE_NAME = "BookClubBestSeller";
    public static final String BOOK_ANNOTATION_TABLE_NAME = "BookAnnotation";
    public static final String BOOK_SHELF_TABLE_NAME = "BookShelf";

    private static DBHelper _instance;

    private Context _context;
    DBOpenHelper _dbHelper;
    Gson _gson;

    private static final String DATABASE_NAME = "crema.db";
    private static final int DB_VERSION = 25;
    private static final String SEARCH_HISTORY_TABLE_NAME = "SearchHistory";

    /**
     * 카테고리 정보를 기록하는 테이블
     */
    private static final String EBOOK_CATEGORY_TABLE_NAME = "EbookCategory";;


	private DBHelper(Context context) {
        _context = null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.b();
        this._gson = gsonBuilder.create();
        _context = context.getApplicationContext();
        _dbHelper = new DBOpenHelper(_context, DATABASE_NAME, null, DB_VERSION);
    }

    public static DBHelper getInstance(Context context)
    {
        // The first caller's application context is kept. Contexts passed on later calls are
        // ignored.
        if (_instance == null)
        {
            _instance = new DBHelper(context);
        }
        return _instance;
    }

    private int delete(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        int deleteRowCount = db.delete(tableName, whereClause, whereArgs);
        commit();
        return deleteRowCount;
    }

    /**
     * String.valueOf turns a null value into the four-letter text null, so a null argument becomes
     * the SQL literal 'null' and not SQL NULL. Matching a real NULL column needs an explicit IS
     * NULL clause.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Builds an OR of (storeId, userNo) pairs. For two users it gives ((storeId='a' and
     * userNo='1') or (storeId='b' and userNo='2')). An empty list returns "" with no parentheses
     * at all.
     */
    private String generateUserInfoWhere(ArrayList<UserInfo> userInfos) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        int userCount = userInfos.size();
        if (userCount == 0)
            return "";
        for (int i = 0; i < userCount; i++) {
            if (i != 0)
                sb.append(" or ");
            sb.append("(storeId=" + quote(userInfos.get(i).storeId));
            sb.append(" and userNo=" + quote(userInfos.get(i).userNo) + ")");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Maps only public String fields to columns, skipping the _id and TABLE_NAME fields.
     * Non-String fields and String fields holding null are left out, so a null field never
     * overwrites a stored value. Returns null as soon as any field cannot be read.
     */
    private ContentValues getContentValues(Object cInteface) {
        ContentValues initialValues = new ContentValues();
        Field[] arrFields = cInteface.getClass().getFields();
        for (Field f : arrFields) {
            try {
                String sKey = f.getName();
                if (!"_id".equals(sKey) && ! "TABLE_NAME".equals(sKey)) {
                    Object obj = f.get(cInteface);
                    if (obj instanceof String) {
                        initialValues.put(sKey, (String) obj);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }
        return initialValues;
    }

    /**
     * Same rules as getContentValues, but names listed in filter are also skipped. The filter list
     * must not be null.
     */
    private ContentValues getContentValuesWithFilter(Object cInteface, ArrayList<String> filter) {
        ContentValues initialValues = new ContentValues();
        Field[] arrFields = cInteface.getClass().getFields();
        for (Field f : arrFields) {
            try {
                String sKey = f.getName();
                if (!"_id".equals(sKey) && !"TABLE_NAME".equals(sKey) && !filter.contains(f.getName())) {
                    Object obj = f.get(cInteface);
                    if (obj instanceof String) {
                        initialValues.put(sKey, (String) obj);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }
        return initialValues;
    }

    /**
     * Reads the first column of the first row. The query must always yield a row, as a count(*)
     * query does.
     */
    private int getCount(String sql) {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int cnt = cursor.getInt(0);
        cursor.close();
        return cnt;
    }

    private ContentValues getReadStatusContentValuesForUpdate(int status) {
            ContentValues cv = new ContentValues();
            cv.put("finishRead", Integer.toString(status));
            return cv;
    }

    /**
     * Maps a selection type to a condition on finishRead. Type 1 matches NULL, empty or '2'. Type
     * 4 matches anything but '1'. Type 2 matches '0' and type 3 matches '1'. Any other type
     * matches every row. Under SQL comparison rules, type 4 does not match rows where finishRead
     * is NULL.
     */
    private String getSelectionTypeQuery(int selectionType) {
        String selectionQuery;
        if (1 == selectionType) {
            selectionQuery = String.format("(%s is NULL or %s = '' or %s = '%d')",
                                    "finishRead",
                                    "finishRead",
                                    "finishRead",
                                    2);
        } else if (4 == selectionType) {

            selectionQuery = String.format("(%s != '%d')",
                                    "finishRead",
                                    1);

        } else if (2 == selectionType) {
            selectionQuery = String.format("(%s = '%d')",
                                    "finishRead",
                                    0);
        } else if (3 == selectionType) {
            selectionQuery = String.format("(%s = '%d')",
                                        "finishRead",
                                        1);
        } else {
            selectionQuery = " 1=1 ";   // 그 외의 selectionType 은 전체
        }
        return selectionQuery;
    }

	/**
	 * True when at least one shelf with this type value exists.
	 */
	private boolean hasBookShelf(int type)
	{
	    boolean has = false;

		String selection = "type='" + type + "'";

		ArrayList<BookShelf> bookshelfs = selectBookShelfList(selection);
		if(bookshelfs != null)
		{
            if(bookshelfs.size() > 0)
            has = true;
		}

		return has;
	}


	/**
	 * Looks only at rows of the set that have a parent code. If the select returns an empty list,
	 * the result is true. If it returns null, the result is false.
	 */
	private boolean isFinishReadingAllBookInSet(String productCode)
	{
	    boolean isFinish = false;
	    String sql = "select * from " + BOOK_INFO_TABLE_NAME + " where productCode"
	                    + "=" + quote(productCode) + " and parentCode is not NULL and parentCode!=''";
	    ArrayList<BookInfo> bookList = (ArrayList<BookInfo>) select(sql, BookInfo.class);
	    if(bookList != null){
	        isFinish = true;
	        for(BookInfo book : bookList){
	            if(getBookReadStatus(book) != 1){
                    isFinish = false;
	                break;
	            }
	        }
	    }
	    return isFinish;
	}


	private PurchaseInfo makeSimplePurchasefoByCursor(Cursor cursor) {
		return new PurchaseInfo(
				cursor.getString(cursor.getColumnIndex("ebookCode")),
				cursor.getString(cursor.getColumnIndex("saleType")),
				cursor.getString(cursor.getColumnIndex("productCode")),
				cursor.getString(cursor.getColumnIndex("productType")),
				cursor.getString(cursor.getColumnIndex("sellerOrderCd")),
				cursor.getString(cursor.getColumnIndex("userNo")));
	}

    /**
     * Returns the number of updated rows. No commit is issued here, unlike delete.
     */
    private int rqwUpdate(String tableName, ContentValues values, String whereClause, String[] whereArgs)
    {
        SQLiteDatabase database = this._dbHelper.getWritableDatabase();

        return database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Builds PurchaseInfo objects directly from named columns instead of by reflection. The query
     * must return every column read in makeSimplePurchasefoByCursor. An empty result gives an
     * empty list, not null.
     */
    private ArrayList<PurchaseInfo> selectNoReflectionSimplePurchaseInfo(String sql)
    {
    	 ArrayList<PurchaseInfo> objects = new ArrayList<PurchaseInfo>();

         SQLiteDatabase database = _dbHelper.getReadableDatabase();
         Cursor cursor = database.rawQuery(sql, null);
         if (cursor.moveToFirst())
         {
                do
                {
                	PurchaseInfo obj = makeSimplePurchasefoByCursor(cursor);
                	objects.add(obj);
                }
                while (cursor.moveToNext());
         }
         cursor.close();
         return objects;
    }

    /**
     * Rows are matched on storeId, userNo and ebookId together. The parameter names do not match
     * the columns they fill: kollusContentId goes to ebookSyncLastUpdateDate, sdUserId to
     * ebookSeq, kollusRights to ebookSyncStatusCd and kollusDt to ebookSyncRegDt.
     */
    private void updateBookInfo(String storeId, String userNo, String ebookId, String favor,
    		String lastReadPercent, String kollusContentId, String sdUserId, String kollusRights,
    		String kollusDt, String finishRead, String lastReadDate, String finishReadCount, String finishReadDate) {
    	 //클라우드드 sync 는  ebookId userNo 로
        String work_theme = "storeId="+quote(storeId);
        work_theme = addWhere(work_theme, "userNo"+"="+quote(userNo));
        work_theme = addWhere(work_theme, "ebookId="+quote(ebookId));

        ContentValues cv = new ContentValues();
        cv.put("favor", favor);
        cv.put("lastReadPercent", lastReadPercent);
        cv.put("ebookSyncLastUpdateDate", kollusContentId);
        // An empty sdUserId leaves the stored ebookSeq unchanged instead of clearing it.
        if(!TextUtils.isEmpty(sdUserId)){
            cv.put("ebookSeq", sdUserId);
        }        
        cv.put("ebookSyncStatusCd", kollusRights);
        cv.put("ebookSyncRegDt", kollusDt);
        cv.put("finishRead", finishRead + "");
        cv.put("isFinishReading", getFinishDBValue(finishRead));
        cv.put("lastReadDate", lastReadDate);
        cv.put("finishReadCount", finishReadCount);
        cv.put("finishReadDate", finishReadDate);
        rqwUpdate(BOOK_INFO_TABLE_NAME, cv, work_theme, null);
    }


    /**
     * Creates the system shelves of types 5, 6 and 7 only if they are missing. Their sequence
     * numbers continue from the current shelf count. With 3 existing shelves and all three
     * missing, the new shelves get 3, 4 and 5.
     */
    public void addSystemBookShelf()
    {
    	// The count is taken before the transaction starts, so it includes every shelf type.
    	int lastIndex = selectBookShelfList("").size();

    	beginTransaction();

    	if(!hasBookShelf(5))
    	{
    		BookShelf book_shelf = new BookShelf();
    		book_shelf.type = "5";
    		book_shelf.name = "읽은 도서 책장";
    		book_shelf.bookshelfId = UUID.randomUUID().toString();
    		book_shelf.sequence = " " + lastIndex;
    		insertBookShelf(book_shelf);
    	}

    	if(!hasBookShelf(6))
    	{
    		BookShelf book_shelf = new BookShelf();
    		book_shelf.type = "6";
    		book_shelf.name = "읽고 있는 도서 책장";
    		book_shelf.bookshelfId = UUID.randomUUID().toString();
    		book_shelf.sequence = "" + (++lastIndex);
    		insertBookShelf(book_shelf);
    	}

    	if(!hasBookShelf(7))
    	{
    		BookShelf book_shelf = new BookShelf();
    		book_shelf.type = "7";
    		book_shelf.name = "읽지 않은 도서 책장";
    		book_shelf.bookshelfId = UUID.randomUUID().toString();
    		book_shelf.sequence = "" + (++lastIndex);
    		insertBookShelf(book_shelf);
    	}

    	// The inserts are kept only when the transaction is marked successful before it ends.
    	setTransactionSuccessful();
    	endTransaction();
    }

    /**
     * Joins two ready-made clauses. The caller must quote any values in targetWhere.
     */
    public String addWhere(String originWhere, String targetWhere) {
        return originWhere + " AND " + targetWhere;
    }

    /**
     * Quotes value itself, so the caller passes it raw.
     */
    public String addWhere(String userNoWhere, String key, String value) {
        return userNoWhere + " and " + key + "=" + quote(value);
    }

    public void beginTransaction() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.beginTransaction();
    }

    public void commit() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        String sql = "commit";
        db.rawQuery(sql, null);

    }

    /**
    * String 필드들로 "테이블명.컬럼명" 목록을 만든다.
    * exceptColumns 에 있는 컬럼은 targetTableName 에서 가져온다.
    */
    public String createObjectColumnString(Class<?> cls, String originTableName, String targetTableName, String... exceptColumns){

        Field[] arrFields = cls.getFields();
        String columns = "";
        List<String> exceptColumnList = Arrays.asList(exceptColumns);
        for(int i=0; i<arrFields.length; i++){
            Field f = arrFields[i];
            String key = f.getName();
            if(f.getType().isAssignableFrom(String.class)){
                // The comma is added only after a column has already been written, so skipped
                // non-String fields leave no stray separator.
                if(i > 0 && !TextUtils.isEmpty(columns)){
                    columns = columns +",";
                }
                if(exceptColumnList.contains(key)){
                    columns = columns + targetTableName+".";
                }else{
                    columns = columns + originTableName+"."; // 원래 테이블에서 가져옴
                }
                columns = columns + key;
            }
        }
        return columns;
    }

    public void deleteAllBlogArt(String blogType) {
        delete(BLOG_ART_TABLE_NAME, String.format("%s = %s", "blogType", quote(blogType)), null);
    }

    public void deleteAllEbookCategory()
    {
    	delete(EBOOK_CATEGORY_TABLE_NAME, null, null);
    }

    /**
     * Marks the annotation as deleted instead of removing the row, and stamps the change time. The
     * row stays and can still be synced. forceDeleteBookAnnotation removes it for real.
     */
    public void deleteBookAnnotation(String ebookId, String annotationId) {
        updateBookAnnotation(ebookId, annotationId, "statusCd", "D");
        updateBookAnnotation(ebookId, annotationId, "lastUpdateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
    }

    /**
     * Soft-deletes the bookmark annotations in one chapter, using syncTypeCd 1.
     */
    public void deleteBookAnnotationBookmark(String ebookId, String chapterNo) {
        ContentValues cv = new ContentValues();
        cv.put("statusCd", "D");
        cv.put("lastUpdateDate", Const.fullDateFormat.format(new Date()));
        String where = "ebookId=" + quote(ebookId);
        where = addWhere(where, "syncTypeCd","1");
        where = addWhere(where, "chapterNo",chapterNo);
        rqwUpdate(BOOK_ANNOTATION_TABLE_NAME, cv, where, null);
        commit();
    }

    public void deleteBookClubBestSeller(String type)
    {
        delete(BOOK_CLUB_BESTSELLER_TABLE_NAME, String.format("%s = %s", "period", quote(type)), null);
    }

    /**
     * BookInfo 객체에 해당하는 도서를 삭제하는 함수
     * @param obj BookInfo 객체
     */
    public void deleteBookInfo(BookInfo obj)
    {
        // Every key column must match. addWhere quotes each value, so a null field matches only
        // the text 'null'.
        String where = null;

        where = "productCode=" + quote(obj.productCode);
        where = addWhere(where, "ebookCode", obj.ebookCode);
        where = addWhere(where, "userNo", obj.userNo);
        where = addWhere(where, "storeId", obj.storeId);
        where = addWhere(where, "saleType", obj.saleType);
        where = addWhere(where, "sellerOrderCd", obj.sellerOrderCd);
        delete(BOOK_INFO_TABLE_NAME, where, null);
    }

    public void deleteBookInfo(String storeId)
    {
    	String where= "storeId=" + quote(storeId);
        delete(BOOK_INFO_TABLE_NAME, where, null);
    }

    public void deleteBookInfo(String storeId ,String userNo)
    {
        String where = "storeId=" + quote(storeId);
        where = addWhere(where, "userNo"+"="+quote(userNo));
        delete(BOOK_INFO_TABLE_NAME, where, null);
    }

    public void deleteBookInfo(String storeId, String userNo, String ebookCode, String productCode)
    {
        String where="ebookCode="+quote(ebookCode);
        where=where+" and "+"productCode"+"="+quote(productCode);
        where=where+" and "+"userNo"+"="+quote(userNo);
        where=where+" and "+"storeId"+"="+quote(storeId);
        // If the first delete throws, the same delete is retried with bound arguments, which pass
        // nulls and quotes through as values.
        try
        {
        	delete(BOOK_INFO_TABLE_NAME, where, null);

	    }
	     catch(Exception e)
         {
            SQLiteDatabase db=_dbHelper.getWritableDatabase();
            db.delete(BOOK_INFO_TABLE_NAME, "ebookCode= ? and productCode =?  and userNo= ?  and storeId= ? ", new String[] {ebookCode,productCode, userNo, storeId});
            commit();
		}
    }

    public void deleteBookInfo(String storeId, String userNo, String ebookCode, String productCode, String sellerOrderCode, String saleType)
    {
        String where="ebookCode="+quote(ebookCode);
        where=where+" and "+"productCode"+"="+quote(productCode);
        where=where+" and "+"userNo"+"="+quote(userNo);
        where=where+" and "+"storeId"+"="+quote(storeId);
        where=where+" and "+"saleType"+"="+quote(saleType);
        // A null seller order code is matched with IS NULL, because quote(null) would compare
        // against the text 'null'.
        if(sellerOrderCode == null){
            where+= " and " + "sellerOrderCd"+" IS NULL";
        }else{
            where+= " and " + "sellerOrderCd"+"="+quote(sellerOrderCode);
        }

        try
        {
            delete(BOOK_INFO_TABLE_NAME, where, null);
        }
         catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void deleteBookInfoSeriesBundleBySeriesCode(String seriesCode) {
        delete(BOOK_INFO_TABLE_NAME, "seriesCode" + "=" + quote(seriesCode), null);
    }

    public void deleteBookInfoUseProductCode(String productCode, String sellerOrderCode, String saleType)
    {
        String where = addWhere("productCode"+"="+quote(productCode), "sellerOrderCd"+"="+quote(sellerOrderCode));
        where = addWhere(where, "saleType"+"="+quote(saleType));
        delete(BOOK_INFO_TABLE_NAME, where, null);
    }

    public void deleteBookShelf(String bookshelfId)
    {
    	delete(BOOK_SHELF_TABLE_NAME, "bookshelfId"+"=" + quote(bookshelfId), null);
    }

    public void deleteCategoryInfo(String categoryNo)
    {
    	delete(BOOK_INFO_TABLE_NAME, "categoryNo=" + quote(categoryNo), null);
	}

    public void deleteDeviceInfo(String storeId, String deviceId)
    {
        String where = "storeId" + "=" + quote(storeId);
        where = where + " and " + "deviceId" + "=" + quote(deviceId);
        delete(DEVICE_INFO_TABLE_NAME, where, null);
    }

    public void deleteDeviceInfoList(String storeId)
    {
        delete(DEVICE_INFO_TABLE_NAME, "storeId" + "=" + quote(storeId), null);
    }

    public void deleteFontInfo() {
        delete(FONT_INFO_TABLE_NAME, null, null);
    }

    public void deleteFontInfo(String fontName)
    {
        delete(FONT_INFO_TABLE_NAME, "fontName" + "=" + quote(fontName), null);
    }

    public void deletePurchaseInfo() {
		delete(PURCHASE_INFO_TABLE_NAME, null, null);
    }

    /**
	 * purchaseInfo 객체에 해당하는 구매정보를 삭제한다.
	 * @param obj purchaseInfo객체
	 */
    public void deletePurchaseInfo(PurchaseInfo obj)
    {
        String where = null;
        where = "productCode=" + quote(obj.productCode);
        where = addWhere(where, "ebookCode", obj.ebookCode);
        where = addWhere(where, "userNo", obj.userNo);
        where = addWhere(where, "storeId", obj.storeId);
        where = addWhere(where, "saleType", obj.saleType);
        where = addWhere(where, "sellerOrderCd", obj.sellerOrderCd);
        delete(PURCHASE_INFO_TABLE_NAME, where, null);
    }

    public void deletePurchaseInfo(String storeId)
    {
    	String where= "storeId=" + quote(storeId);
        delete(PURCHASE_INFO_TABLE_NAME, where, null);
    }

    public void deletePurchaseInfo(String storeId, String userNo)
    {
        String where = "storeId=" + quote(storeId);
        where = addWhere(where, "userNo"+"="+quote(userNo));
        delete(PURCHASE_INFO_TABLE_NAME, where, null);
    }

    public void deletePurchaseInfo(String storeId, String userNo, String saleType)
    {
    	String where = "storeId=" + quote(storeId);
        where = addWhere(where, "userNo" + "=" + quote(userNo));
        where = addWhere(where, "saleType" + "=" + quote(saleType));
        delete(PURCHASE_INFO_TABLE_NAME, where, null);
    }

    public void deletePurchaseInfoByEbookID(String storeId, String ebookId)
    {
        delete(PURCHASE_INFO_TABLE_NAME, "ebookId" + "=" + quote(ebookId) + " AND " + "storeId" + "=" + quote(storeId), null);
    }

    public void deletePurchaseInfoBySellerOrderCd(String storeId, String ebookId, String sellerOrderCd, String saleType)
    {
    	delete(PURCHASE_INFO_TABLE_NAME, addWhere(addWhere("ebookId" + "=" + quote(ebookId) + " AND " + "storeId" + "=" + quote(storeId), "saleType", saleType), "sellerOrderCd", sellerOrderCd), null);
    }

    public void deletePurchaseInfoBySeq(String purchaseListSeq)
    {
        delete(PURCHASE_INFO_TABLE_NAME, "purchaseListSeq" + "=" + quote(purchaseListSeq), null);
    }

    public void deletePurchaseInfoSetMeta(String storeId, String productCode)
    {
    	// Removes only rows whose parentCode is the empty string, so child rows of the set are
    	// kept.
    	delete(PURCHASE_INFO_TABLE_NAME,
    			"productCode" + "=" + quote(productCode) + " AND " +
    			"storeId" + "=" + quote(storeId) + " AND " +
    			"parentCode" + " = ''", null);
    }

    /**
     * 검색기록을 삭제한다.
     * @param obj SearchHistoryInfo 객체
     * 파라메터 : ebookCode, ebookId, productCode, saleType, sellerOrderCd, storeId, userNo, searchKeywords  (searchType은 비교조건에서 제외한다.)
     *
     */
    public int deleteSearchHistory(SearchHistoryInfo obj)
    {
    	int result = 0;
        String where = "ebookCode = " + quote(obj.ebookCode);
        where = addWhere(where, "ebookId", obj.ebookId);
        where = addWhere(where, "productCode", obj.productCode);
        where = addWhere(where, "saleType", obj.saleType);
        where = addWhere(where, "sellerOrderCd", obj.sellerOrderCd);
        where = addWhere(where, "storeId", obj.storeId);
        where = addWhere(where, "userNo", obj.userNo);
        where = addWhere(where, "historySearchKeywords", obj.searchKeywords);
        // Returns the number of rows removed. searchType is not part of the match, so entries that
        // differ only in type are all removed.
        result = delete(SEARCH_HISTORY_TABLE_NAME, where, null);
        Logger.verbose("qq", "qq deleteSearchHistory result:" + result);
        return result;
    }

    /**
     * 시리즈 코드에 해당하는 시리즈 세트 도서정보를 삭제한다.
     * @param seriesCode
     */
    public void deleteSeriesParentBookInfo(String seriesCode)
    {
        // Removes only rows with productType '2' in this series.
        delete(BOOK_INFO_TABLE_NAME,
                		  "productType" + " = '" + "2"
                		+ "' and " + "seriesCode" + " = " + quote(seriesCode), null);
    }

    /**
     * Marks the user as deleted instead of removing the row.
     */
    public void deleteUserInfo(String storeId) {
        ContentValues cv = new ContentValues();
        cv.put("isDeleted", "1");
        rqwUpdate(USER_INFO_TABLE_NAME, cv, "storeId" + "=" + quote(storeId), null);
    }

    public void endTransaction() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.endTransaction();
    }

    public void forceDeleteBookAnnotation(String ebookId, String annotationId) {
        String where = "ebookId=" + quote(ebookId);

        where = where + " and annotationId=" + quote(annotationId);

        delete(BOOK_ANNOTATION_TABLE_NAME, where, null);
    }

    public void forceDeleteBookAnnotationAll(String ebookId, String storeId) {
        String where = "ebookId=" + quote(ebookId);

        where = where + " and storeId=" + quote(storeId);

        delete(BOOK_ANNOTATION_TABLE_NAME, where, null);
    }

    public String genOrdering(boolean isAsc)
    {
    	if(isAsc)
    		return " asc";
    	else
    		return " desc";
    }

    /**
     * For field names a and b it yields insert into T (a,b) values (?,?);. The placeholders follow
     * the order of getFieldNameArray.
     */
    public String generateBulkInsertQuery(TableObject tableObj, String tableName){   // Insert Into tablename(column1, column2) values (?, ?);
        String query = "insert into " + tableName + " (";
        int size = tableObj.getFieldNameArray().size();
        String values = "";
        for (int i =0; i<size; i++){
            String fieldName = (String) tableObj.getFieldNameArray().get(i);
            query += fieldName;
            values += "?";
            if (i < size-1){
                query += ",";
                values += ",";
            }
        }
        query += ") values (" + values + ");";
        return query;
    }

    public String generateOrderBy(String readStauts)
    {
        return generateOrderBy(readStauts, false);
    }

    /**
     * An unknown key returns "" so no ordering is applied at all. Otherwise the direction is
     * appended. For example, authorName with isAsc true gives " order by authorName asc, title
     * asc".
     */
    public String generateOrderBy(String readStauts, boolean isAsc)
    {
        String sql = "";
        if(readStauts.equals("downloadDate"))
            sql = " order by (CASE WHEN substr(downloadDate, 1, 1) =  '' THEN 2 ELSE 1 END)," + "downloadDate"
            		+ genOrdering(isAsc) + ", " + "lastReadDate";
        else if(readStauts.equals("lastReadDate"))
            sql = " order by lastReadDate";
        else if(readStauts.equals("orderDate"))
            sql = " order by orderDate";
        else if(readStauts.equals("title"))
            sql = " order by title";
        else if(readStauts.equals("authorName"))
            sql = " order by authorName" + genOrdering(isAsc) + ", " + "title";
        else if(readStauts.equals("serialNumber"))
        	sql = " order by cast(serialNumber as int)";
        else if(readStauts.equals("regDate"))
        	sql = " order by regDate";
        else if(readStauts.equals("ebookDate"))
            sql = " order by ebookDate";
        else if(readStauts.equals("rentEndDate"))
        	sql = " order by rentEndDate";
        else
            return "";

        sql += genOrdering(isAsc);
        return sql;
    }

    /**
     * Table names are joined with commas. No join condition is added, so that is up to the caller.
     */
    public String generateSelect(String targetField, String[] tableNames){   // ex : generateSelect("ebookcode", {"rental_list_v", "ebook_master"}) ==> select ebookcode from rental_list_v, ebook_master
        StringBuilder sb = new StringBuilder("select " + targetField + " from ");
        for (int i=0; i<tableNames.length; i++){
            if (i != 0)
            {
                sb.append(", ");
            }
            sb.append(tableNames[i]);
        }
        return sb.toString();
    }

    /**
     * 세트의 시리즈 코드를 구하기 위한 코드
     * @return 세트책들
     */
    public HashMap<String, PurchaseInfo> getAllSeriesParentFromPurchaseInfo() {
        String sql = "SELECT * FROM " + PURCHASE_INFO_TABLE_NAME;
        sql = setWhere(sql, "parentCode" + "=''");
        sql = addWhere(sql, "productType" + "='" + "2" +"'");
        return selectPurchaseInfoMap(sql, "seriesCode");
    }
    public HashMap<Pair<String, String>, BookInfo> getAllSetParentFromBookInfo() {
        String sql = "SELECT * FROM " + BOOK_INFO_TABLE_NAME;
        sql = setWhere(sql, "parentCode" + "=''");
        sql = addWhere(sql, "productType" + "='" + "1" +"'");
        return selectBookInfoMap(sql);
    }
    /**
     * parent code가 없는 모든 세트책들 중 하위 도서가 있는 것
     * @return 세트책들
     */
    public HashMap<String, PurchaseInfo> getAllSetParentFromPurchaseInfo() {
        // Keeps a top-level set (productType '1', empty parentCode) only when at least one child
        // row shares its productCode. That child must also have productType '1', a non-empty
        // parentCode and seriesCode '0'.
        String sql = "select * from " + PURCHASE_INFO_TABLE_NAME + " as p where p." + "parentCode" + " = '' and p." +
                     "productType" + " = '" + "1" + "' and " +
                     "exists (select p2." + "productCode" + " from " + PURCHASE_INFO_TABLE_NAME + " as p2" +
                     " where p2." + "productType" + " = '" + "1" + "' and " +
                     "parentCode" + " != '' and " +
                     "seriesCode" + " = '0' and " +
                     "p." + "productCode" + " = p2."+ "productCode" + ")";

        return selectPurchaseInfoMap(sql, "productCode");
    }
    /**
     * parent code가 없는 모든 세트첵
     * @return 세트책들
     */
    public ArrayList<BookInfo> getAllSetParentListFromBookInfo() {
        String sql = "SELECT * FROM " + BOOK_INFO_TABLE_NAME;
        sql = setWhere(sql, "parentCode" + "=''");
        sql = addWhere(sql, "productType" + "='" + "1" +"'");
        return selectBookInfo(sql);
    }


    /**
     * 주석 리스트 개수
     * @return
     */
    public int getBookAnnotationListCount(String ebookId, String storeId, String syncTypeCd)
    {
    	// Rows soft-deleted with statusCd 'D' are not counted.
    	String sql = "select count(*) from " + BOOK_ANNOTATION_TABLE_NAME;
    	sql = setWhere(sql, "ebookId"+"=" + quote(ebookId));
    	sql = addWhere(sql, "syncTypeCd"+"=" + quote(syncTypeCd));
	    sql = addWhere(sql, "storeId"+"=" + quote(storeId));
    	sql = addWhere(sql, "statusCd"+"!='" + "D" + "'");
    	sql = sql + " order by regDt desc";
        return getCount(sql);
    }

}

/*
 * Keeps one SQLite database per process behind a lazily built singleton and gives the app typed
 * reads and writes over users, devices, purchases, downloaded books, annotations, shelves, fonts,
 * notices, categories, search history and book-club best sellers. Most queries are SQL text joined
 * with setWhere and addWhere, then run through select, which copies each result column onto the
 * public String field of the same name by reflection, or through cursor factories that read fixed
 * column lists. Writes copy an object's public String fields into ContentValues with
 * getContentValues and go through rqwUpdate or delete, and many callers then call commit.
 * Multi-step writes call beginTransaction, setTransactionSuccessful and endTransaction in that
 * order on the one writable database. The inner DBOpenHelper creates the tables from their row
 * classes on first open and adds missing columns on upgrade.
 */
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
import app.book.util.BookUtils;
import android.os.Build;
import com.garvirio.crema.module.db.object.BlogArt;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.DeviceInfo;
import com.garvirio.crema.module.db.object.EbookCategory;
import com.garvirio.crema.module.db.object.FontInfo;
import android.annotation.SuppressLint;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import app.book.base.common.util.AppConfig;
import android.util.Log;
import com.garvirio.crema.module.db.object.PurchaseCategory;
import java.util.Comparator;
import android.database.sqlite.SQLiteStatement;
import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList;
import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList.EbookInfo.EbookList;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList.EbookInfo;
import java.util.Iterator;
import app.util.prefs.PrefManager;
import android.database.sqlite.SQLiteOpenHelper;
import com.garvirio.crema.module.db.object.BookClubBestSeller;

/**
 * Unchecked casts are expected throughout, because select returns ArrayList<?> and nearly every
 * caller casts that result to a list of the row class it asked for.
 */
@SuppressWarnings("unchecked")

public class DBHelper {

    private static final String TAG = "DBHelper";
    private static final boolean DEBUG = true;
    @SuppressWarnings("unused")
	private static final int COMPARE_DB_VERSION_IN_ONUPGRADE = 13;
    /**
     * These names must match the names DBOpenHelper.onCreate passes to createTableQuery, because
     * both refer to the same physical tables; several methods further down repeat the same names
     * as string literals instead of using these constants.
     */
    public static final String USER_INFO_TABLE_NAME = "UserInfo";
    public static final String PURCHASE_INFO_TABLE_NAME = "PurchaseInfo";
    public static final String BOOK_INFO_TABLE_NAME = "BookInfo";
    public static final String DEVICE_INFO_TABLE_NAME = "DeviceInfo";
    public static final String FONT_INFO_TABLE_NAME = "FontInfo";

    public static final String BLOG_ART_TABLE_NAME = "BlogArt";
    public static final String BOOK_CLUB_BESTSELLER_TABLE_NAME = "BookClubBestSeller";
    public static final String BOOK_ANNOTATION_TABLE_NAME = "BookAnnotation";
    public static final String BOOK_SHELF_TABLE_NAME = "BookShelf";

    /**
     * Built on the first getInstance call and kept for the rest of the process, so every caller
     * shares one DBOpenHelper, one Gson and therefore one connection and one transaction state.
     */
    private static DBHelper _instance;

    private Context _context;
    /**
     * Every method asks this helper for its database on each call; the transaction methods rely on
     * getWritableDatabase handing back the same open connection each time, which SQLiteOpenHelper
     * does while the database stays open.
     */
    DBOpenHelper _dbHelper;
    /**
     * Used only by mapFromJson; it is built in the constructor with serializeNulls switched on.
     */
    Gson _gson;

    /**
     * Changing DATABASE_NAME opens a different file, which starts empty and goes through onCreate.
     */
    private static final String DATABASE_NAME = "crema.db";
    /**
     * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade with the stored and new numbers the
     * next time the file is opened; onUpgrade does its work only when the stored version is lower.
     */
    private static final int DB_VERSION = 25;
    /**
     * Private, unlike the other table names; insertSearchHistroy and the upgrade path use the
     * literal "SearchHistory", and that literal must stay the same as this constant.
     */
    private static final String SEARCH_HISTORY_TABLE_NAME = "SearchHistory";

    /**
     * 카테고리 정보를 기록하는 테이블
     */
    private static final String EBOOK_CATEGORY_TABLE_NAME = "EbookCategory";;


	/**
	 * The helper keeps the application context rather than the caller's context, so the long-lived
	 * singleton does not hold on to a short-lived component.
	 */
	private DBHelper(Context context) {
        _context = null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        this._gson = gsonBuilder.create();
        _context = context.getApplicationContext();
        // Building DBOpenHelper opens and closes the database once inside its constructor, so
        // onCreate or onUpgrade runs here, while getInstance is first called, and not at the first
        // query.
        _dbHelper = new DBOpenHelper(_context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Returns the shared helper and builds it with the given context only on the first call; later
     * calls ignore their context argument entirely.
     */
    public static DBHelper getInstance(Context context)
    {
        if (_instance == null)
        {
            _instance = new DBHelper(context);
        }
        return _instance;
    }

    /**
     * Returns the count that SQLiteDatabase.delete reports. A null whereClause removes every row
     * of the table, which the deleteAll-style methods rely on. commit is then sent on the same
     * writable database.
     */
    private int delete(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        int deleteRowCount = db.delete(tableName, whereClause, whereArgs);
        commit();
        return deleteRowCount;
    }

    /**
     * Turns any value into a single-quoted SQL literal with inner quotes doubled. String.valueOf
     * turns null into the four letters null, so quote(null) gives 'null', a text value, and never
     * SQL NULL; a filter built this way never matches a NULL column.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Builds one OR group of store and user pairs. Example: users (s1,u1) and (s2,u2) give
     * ((storeId='s1' and userNo='u1') or (storeId='s2' and userNo='u2')). An empty list returns an
     * empty string instead of a group.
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
     * Copies each public String field of the object into ContentValues under the field's own name,
     * so field names must equal column names. Fields that hold null or a non-String value are
     * skipped, which means an update leaves those columns unchanged rather than clearing them.
     * getFields also returns inherited public fields.
     */
    private ContentValues getContentValues(Object cInteface) {
        ContentValues initialValues = new ContentValues();
        Field[] arrFields = cInteface.getClass().getFields();
        for (Field f : arrFields) {
            try {
                String sKey = f.getName();
                // _id and TABLE_NAME are never written, so a row class may declare them without a
                // matching column.
                if (!"_id".equals(sKey) && ! "TABLE_NAME".equals(sKey)) {
                    Object obj = f.get(cInteface);
                    if (obj instanceof String) {
                        initialValues.put(sKey, (String) obj);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                // One unreadable field makes the whole result null, and callers pass that null
                // straight on to insert or update.
                return null;
            }
        }
        return initialValues;
    }

    /**
     * Works like getContentValues but also leaves out every field whose name appears in filter;
     * filter must not be null, since contains is called on it for each field.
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
     * Reads the integer in the first column of the first row, which suits select count(*): an
     * aggregate without GROUP BY returns exactly one row even when nothing matches, so moveToFirst
     * is not checked.
     */
    private int getCount(String sql) {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int cnt = cursor.getInt(0);
        cursor.close();
        return cnt;
    }

    /**
     * finishRead holds read states as decimal text, so a status of 1 is stored as "1", the same
     * text the BookReadStatus codes produce elsewhere.
     */
    private ContentValues getReadStatusContentValuesForUpdate(int status) {
            ContentValues cv = new ContentValues();
            cv.put("finishRead", Integer.toString(status));
            return cv;
    }

    /**
     * Maps a SelectionTypeKey number onto a filter over finishRead, which holds BookReadStatus
     * codes as text. Type 1 (never read) matches NULL, empty or '2'; type 2 (reading) matches '0';
     * type 3 (finished) matches '1'; type 4 (not finished) matches anything other than '1'. Type 0
     * and every unknown number fall to 1=1, which filters nothing.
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

            // For type 4 this gives (finishRead != '1'). A NULL finishRead makes that comparison
            // NULL rather than true in SQL, so rows never given a read state are left out of type
            // 4 even though type 1 counts them as never read.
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
            // The spaces around 1=1 let callers join this with addWhere on either side without
            // gluing words together.
            selectionQuery = " 1=1 ";   // 그 외의 selectionType 은 전체
        }
        return selectionQuery;
    }

	/**
	 * True when at least one shelf of the given type exists. The condition is handed to
	 * selectBookShelfList as raw SQL, so type 5 becomes WHERE type='5'.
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
	 * Loads the child rows of a set, meaning rows with this productCode and a non-empty
	 * parentCode, and reports true only when each child's read status parses to 1. select returns
	 * an empty list rather than null, so a set without children also counts as fully read.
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
	            // getBookReadStatus treats missing or non-numeric finishRead text as 2, so one
	            // child with such a value makes the whole set count as not finished.
	            if(getBookReadStatus(book) != 1){
                    isFinish = false;
	                break;
	            }
	        }
	    }
	    return isFinish;
	}


	/**
	 * Reads only the six columns that the large selectPurchaseInfoList projects. Each of them must
	 * be present in the cursor, because getColumnIndex returns -1 for a column that is not there.
	 */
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
     * Returns the number of rows changed. Unlike delete it does not call commit, so callers that
     * run outside a transaction call commit themselves and callers inside one leave it to
     * endTransaction.
     */
    private int rqwUpdate(String tableName, ContentValues values, String whereClause, String[] whereArgs)
    {
        SQLiteDatabase database = this._dbHelper.getWritableDatabase();

        return database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Builds the lightweight PurchaseInfo objects without reflection and returns an empty list
     * when nothing matches. Unlike select, exceptions from the query are not caught here and reach
     * the caller.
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
     * Rows are matched on storeId, userNo and ebookId together.
     */
    private void updateBookInfo(String storeId, String userNo, String ebookId, String favor,
    		String lastReadPercent, String ebookSyncLastUpdateDate, String ebookSeq, String ebookSyncStatusCd,
    		String ebookSyncRegDt, String finishRead, String lastReadDate, String finishReadCount, String finishReadDate) {
    	 //클라우드드 sync 는  ebookId userNo 로
        String where = "storeId="+quote(storeId);
        where = addWhere(where, "userNo"+"="+quote(userNo));
        where = addWhere(where, "ebookId="+quote(ebookId));

        // Each column except ebookSeq is written even when its value is null, because
        // ContentValues.put stores a null as SQL NULL; a field missing from the sync data
        // therefore clears the stored value.
        ContentValues cv = new ContentValues();
        cv.put("favor", favor);
        cv.put("lastReadPercent", lastReadPercent);
        cv.put("ebookSyncLastUpdateDate", ebookSyncLastUpdateDate);
        // An empty ebookSeq leaves the stored ebookSeq unchanged instead of clearing it.
        if(!TextUtils.isEmpty(ebookSeq)){
            cv.put("ebookSeq", ebookSeq);
        }        
        cv.put("ebookSyncStatusCd", ebookSyncStatusCd);
        cv.put("ebookSyncRegDt", ebookSyncRegDt);
        // Appending an empty string turns a null finishRead into the text null rather than NULL;
        // getBookReadStatus later fails to parse that text and reports 2.
        cv.put("finishRead", finishRead + "");
        // isFinishReading is derived from the same value: "1" gives TRUE, and anything else, null
        // included, gives FALSE, as getFinishDBValue decides.
        cv.put("isFinishReading", getFinishDBValue(finishRead));
        // Both callers in this class pass the local row's own lastReadDate here, so a sync never
        // moves the locally recorded last reading time.
        cv.put("lastReadDate", lastReadDate);
        cv.put("finishReadCount", finishReadCount);
        cv.put("finishReadDate", finishReadDate);
        // No commit here: both callers run this inside a transaction and finish it with
        // endTransaction.
        rqwUpdate(BOOK_INFO_TABLE_NAME, cv, where, null);
    }


    /**
     * Creates the three built-in shelves of types 5, 6 and 7 when they are missing, inside one
     * transaction. lastIndex starts at the current shelf count, so new shelves sort after the
     * existing ones.
     */
    public void addSystemBookShelf()
    {
    	// An empty type takes the branch of selectBookShelfList that adds no WHERE, so this is the
    	// count of all shelves.
    	int lastIndex = selectBookShelfList("").size();

    	beginTransaction();

    	if(!hasBookShelf(5))
    	{
    		BookShelf book_shelf = new BookShelf();
    		book_shelf.type = "5";
    		book_shelf.name = "읽은 도서 책장";
    		book_shelf.bookshelfId = UUID.randomUUID().toString();
    		// Example with two existing shelves and none of the three present: type 5 gets
    		// sequence " 2" (with the leading space), type 6 gets "3" and type 7 gets "4". When
    		// type 5 already exists, type 6 still gets 3, because the increment happens in its own
    		// branch.
    		book_shelf.sequence = " " + lastIndex;
    		insertBookShelf(book_shelf);
    	}

    	if(!hasBookShelf(6))
    	{
    		BookShelf book_shelf = new BookShelf();
    		book_shelf.type = "6";
    		book_shelf.name = "읽고 있는 도서 책장";
    		book_shelf.bookshelfId = UUID.randomUUID().toString();
    		// The prefix increment means each later shelf takes the next number whether or not an
    		// earlier shelf was added in this call.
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

    	// The inserts become permanent only when endTransaction follows this call; without it they
    	// are rolled back.
    	setTransactionSuccessful();
    	endTransaction();
    }

    /**
     * Joins a ready-made condition with AND without quoting anything, so a caller that adds a
     * value must quote or escape it first.
     */
    public String addWhere(String originWhere, String targetWhere) {
        return originWhere + " AND " + targetWhere;
    }

    /**
     * Joins key='value' with AND and quotes the value with quote. Example: addWhere("a=1",
     * "userNo", "x'y") gives a=1 and userNo='x''y'. A null value becomes the text 'null' and
     * matches no NULL column.
     */
    public String addWhere(String userNoWhere, String key, String value) {
        return userNoWhere + " and " + key + "=" + quote(value);
    }

    /**
     * Starts a transaction on the shared writable database. It must be paired with endTransaction
     * on the same thread, and only a setTransactionSuccessful call in between makes the work
     * permanent.
     */
    public void beginTransaction() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.beginTransaction();
    }

    /**
     * Sends the SQL text commit through rawQuery on the writable database after single writes; the
     * cursor that rawQuery returns is not kept.
     */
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

        // Walks the public fields of cls in getFields order and emits one qualified column per
        // String field.
        Field[] arrFields = cls.getFields();
        String columns = "";
        List<String> exceptColumnList = Arrays.asList(exceptColumns);
        for(int i=0; i<arrFields.length; i++){
            Field f = arrFields[i];
            String key = f.getName();
            if(f.getType().isAssignableFrom(String.class)){
                // The comma goes in only when something has already been written, so non-String
                // fields at the start do not leave a leading comma. Example: fields a and b,
                // exceptColumns b, origin P and target B give P.a,B.b.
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

    /**
     * String.format builds blogType = 'x' with the value quoted, removing every notice row of that
     * blog type.
     */
    public void deleteAllBlogArt(String blogType) {
        delete(BLOG_ART_TABLE_NAME, String.format("%s = %s", "blogType", quote(blogType)), null);
    }

    /**
     * A null where clause removes the whole category table, usually before it is filled again.
     */
    public void deleteAllEbookCategory()
    {
    	delete(EBOOK_CATEGORY_TABLE_NAME, null, null);
    }

    /**
     * Marks rather than removes: the row keeps existing with statusCd D and a fresh
     * lastUpdateDate. The list queries leave D rows out unless they are asked for deleted rows,
     * while forceDeleteBookAnnotation removes rows for real.
     */
    public void deleteBookAnnotation(String ebookId, String annotationId) {
        updateBookAnnotation(ebookId, annotationId, "statusCd", "D");
        // This is a second update with its own commit, so for a moment the row carries D with the
        // old date. The time comes from the device clock in yyyy-MM-dd HH:mm:ss form.
        updateBookAnnotation(ebookId, annotationId, "lastUpdateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
    }

    /**
     * Soft-deletes every bookmark of a chapter; syncTypeCd 1 is the same code that
     * selectBookAnnotationBookmark reads, so bookmarks are separated from memos, which use code 3.
     */
    public void deleteBookAnnotationBookmark(String ebookId, String chapterNo) {
        ContentValues cv = new ContentValues();
        cv.put("statusCd", "D");
        cv.put("lastUpdateDate", Const.DATEFORMAT_DEFAULT.format(new Date()));
        // The chapter and type conditions are added with the quoting addWhere, so chapterNo may
        // hold any text.
        String where = "ebookId=" + quote(ebookId);
        where = addWhere(where, "syncTypeCd","1");
        where = addWhere(where, "chapterNo",chapterNo);
        rqwUpdate(BOOK_ANNOTATION_TABLE_NAME, cv, where, null);
        commit();
    }

    /**
     * Removes best-seller rows whose period column equals the argument; the argument is quoted, so
     * any text is accepted.
     */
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
        // Matches the six columns that createTableQuery declares as the BookInfo primary key, so
        // this removes at most one row. A null sellerOrderCd becomes 'null' and then matches no
        // row stored with NULL.
        String where = null;

        where = "productCode=" + quote(obj.productCode);
        where = addWhere(where, "ebookCode", obj.ebookCode);
        where = addWhere(where, "userNo", obj.userNo);
        where = addWhere(where, "storeId", obj.storeId);
        where = addWhere(where, "saleType", obj.saleType);
        where = addWhere(where, "sellerOrderCd", obj.sellerOrderCd);
        // delete commits on its own, so no transaction is needed for this single removal.
        delete(BOOK_INFO_TABLE_NAME, where, null);
    }

    /**
     * Removes every downloaded book of a store, for all its users.
     */
    public void deleteBookInfo(String storeId)
    {
    	String where= "storeId=" + quote(storeId);
        delete(BOOK_INFO_TABLE_NAME, where, null);
    }

    /**
     * Removes every downloaded book of one user in one store, whatever the sale type or seller
     * order.
     */
    public void deleteBookInfo(String storeId ,String userNo)
    {
        String where = "storeId=" + quote(storeId);
        where = addWhere(where, "userNo"+"="+quote(userNo));
        delete(BOOK_INFO_TABLE_NAME, where, null);
    }

    /**
     * Matches four of the six key columns, so every sale type and seller-order variant of the book
     * is removed.
     */
    public void deleteBookInfo(String storeId, String userNo, String ebookCode, String productCode)
    {
        String where="ebookCode="+quote(ebookCode);
        where=where+" and "+"productCode"+"="+quote(productCode);
        where=where+" and "+"userNo"+"="+quote(userNo);
        where=where+" and "+"storeId"+"="+quote(storeId);
        try
        {
        	delete(BOOK_INFO_TABLE_NAME, where, null);

	    }
	     catch(Exception e)
         {
            // If the quoted delete throws, the same condition is tried once more with bound
            // arguments directly on the database, followed by commit.
            SQLiteDatabase db=_dbHelper.getWritableDatabase();
            db.delete(BOOK_INFO_TABLE_NAME, "ebookCode= ? and productCode =?  and userNo= ?  and storeId= ? ", new String[] {ebookCode,productCode, userNo, storeId});
            commit();
		}
    }

    /**
     * Matches all six key columns. A null sellerOrderCode becomes IS NULL rather than ='null', so
     * unlike the other deletes it does match rows stored with NULL; an empty string still compares
     * as ''.
     */
    public void deleteBookInfo(String storeId, String userNo, String ebookCode, String productCode, String sellerOrderCode, String saleType)
    {
        String where="ebookCode="+quote(ebookCode);
        where=where+" and "+"productCode"+"="+quote(productCode);
        where=where+" and "+"userNo"+"="+quote(userNo);
        where=where+" and "+"storeId"+"="+quote(storeId);
        where=where+" and "+"saleType"+"="+quote(saleType);
        if(sellerOrderCode == null){
            where+= " and " + "sellerOrderCd"+" IS NULL";
        }else{
            where+= " and " + "sellerOrderCd"+"="+quote(sellerOrderCode);
        }

        // Exceptions are printed and swallowed, so the caller cannot tell whether the row was
        // removed.
        try
        {
            delete(BOOK_INFO_TABLE_NAME, where, null);
        }
         catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes every BookInfo row of the series, the series header and all of its volumes alike.
     */
    public void deleteBookInfoSeriesBundleBySeriesCode(String seriesCode) {
        delete(BOOK_INFO_TABLE_NAME, "seriesCode" + "=" + quote(seriesCode), null);
    }

    /**
     * Matches productCode, sellerOrderCd and saleType across all stores and users.
     */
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

    /**
     * Removes downloaded books with the given category number, for every store and user.
     */
    public void deleteCategoryInfo(String categoryNo)
    {
    	delete(BOOK_INFO_TABLE_NAME, "categoryNo=" + quote(categoryNo), null);
	}

    /**
     * Removes one device of a store; the device key in createTableQuery also includes userNo, so
     * this removes that device for every user of the store.
     */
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

    /**
     * Removes every font row.
     */
    public void deleteFontInfo() {
        delete(FONT_INFO_TABLE_NAME, null, null);
    }

    /**
     * Removes the font whose fontName, the FontInfo primary key, equals the argument.
     */
    public void deleteFontInfo(String fontName)
    {
        delete(FONT_INFO_TABLE_NAME, "fontName" + "=" + quote(fontName), null);
    }

    /**
     * Removes the whole purchase table, for all stores and users.
     */
    public void deletePurchaseInfo() {
		delete(PURCHASE_INFO_TABLE_NAME, null, null);
    }

    /**
	 * purchaseInfo 객체에 해당하는 구매정보를 삭제한다.
	 * @param obj purchaseInfo객체
	 */
    public void deletePurchaseInfo(PurchaseInfo obj)
    {
        // Same six-column key as the BookInfo delete, so at most one purchase row is removed, and
        // a null key field matches nothing.
        String where = null;
        where = "productCode=" + quote(obj.productCode);
        where = addWhere(where, "ebookCode", obj.ebookCode);
        where = addWhere(where, "userNo", obj.userNo);
        where = addWhere(where, "storeId", obj.storeId);
        where = addWhere(where, "saleType", obj.saleType);
        where = addWhere(where, "sellerOrderCd", obj.sellerOrderCd);
        delete(PURCHASE_INFO_TABLE_NAME, where, null);
    }

    /**
     * Removes every purchase of a store.
     */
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

    /**
     * Removes the purchases of one user with one sale type, leaving that user's other sale types.
     */
    public void deletePurchaseInfo(String storeId, String userNo, String saleType)
    {
    	String where = "storeId=" + quote(storeId);
        where = addWhere(where, "userNo" + "=" + quote(userNo));
        where = addWhere(where, "saleType" + "=" + quote(saleType));
        delete(PURCHASE_INFO_TABLE_NAME, where, null);
    }

    /**
     * Matches by ebookId and store only, so every sale type and seller-order variant of that book
     * goes.
     */
    public void deletePurchaseInfoByEbookID(String storeId, String ebookId)
    {
        delete(PURCHASE_INFO_TABLE_NAME, "ebookId" + "=" + quote(ebookId) + " AND " + "storeId" + "=" + quote(storeId), null);
    }

    /**
     * The nested addWhere calls give ebookId='e' AND storeId='s' and saleType='t' and
     * sellerOrderCd='c', all values quoted.
     */
    public void deletePurchaseInfoBySellerOrderCd(String storeId, String ebookId, String sellerOrderCd, String saleType)
    {
    	delete(PURCHASE_INFO_TABLE_NAME, addWhere(addWhere("ebookId" + "=" + quote(ebookId) + " AND " + "storeId" + "=" + quote(storeId), "saleType", saleType), "sellerOrderCd", sellerOrderCd), null);
    }

    /**
     * purchaseListSeq is quoted, so it is compared as text.
     */
    public void deletePurchaseInfoBySeq(String purchaseListSeq)
    {
        delete(PURCHASE_INFO_TABLE_NAME, "purchaseListSeq" + "=" + quote(purchaseListSeq), null);
    }

    /**
     * Removes only the header row of a set, which carries an empty parentCode, and leaves its
     * child rows.
     */
    public void deletePurchaseInfoSetMeta(String storeId, String productCode)
    {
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
    	// Returns the number of rows removed. Every field goes through quote, so a null field
    	// turns into 'null' and makes the delete match nothing.
    	int result = 0;
        String where = "ebookCode = " + quote(obj.ebookCode);
        where = addWhere(where, "ebookId", obj.ebookId);
        where = addWhere(where, "productCode", obj.productCode);
        where = addWhere(where, "saleType", obj.saleType);
        where = addWhere(where, "sellerOrderCd", obj.sellerOrderCd);
        where = addWhere(where, "storeId", obj.storeId);
        where = addWhere(where, "userNo", obj.userNo);
        where = addWhere(where, "historySearchKeywords", obj.searchKeywords);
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
        // productType 2 marks series header rows in these tables, so this removes the header and
        // leaves the volumes.
        delete(BOOK_INFO_TABLE_NAME,
                		  "productType" + " = '" + "2"
                		+ "' and " + "seriesCode" + " = " + quote(seriesCode), null);
    }

    /**
     * Soft delete: the rows of the store get isDeleted 1, which selectUserInfoList() filters out.
     * No commit is sent here.
     */
    public void deleteUserInfo(String storeId) {
        ContentValues cv = new ContentValues();
        cv.put("isDeleted", "1");
        rqwUpdate(USER_INFO_TABLE_NAME, cv, "storeId" + "=" + quote(storeId), null);
    }

    /**
     * Ends the transaction begun by beginTransaction, committing when setTransactionSuccessful was
     * called in between and rolling back otherwise.
     */
    public void endTransaction() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.endTransaction();
    }

    /**
     * Removes the row outright, unlike deleteBookAnnotation, which only marks it with statusCd D.
     */
    public void forceDeleteBookAnnotation(String ebookId, String annotationId) {
        String where = "ebookId=" + quote(ebookId);

        where = where + " and annotationId=" + quote(annotationId);

        delete(BOOK_ANNOTATION_TABLE_NAME, where, null);
    }

    /**
     * Removes every annotation of a book in a store, deleted-marked rows included.
     */
    public void forceDeleteBookAnnotationAll(String ebookId, String storeId) {
        String where = "ebookId=" + quote(ebookId);

        where = where + " and storeId=" + quote(storeId);

        delete(BOOK_ANNOTATION_TABLE_NAME, where, null);
    }

    /**
     * Returns the direction with a leading space, so it can be appended straight after a column
     * name.
     */
    public String genOrdering(boolean isAsc)
    {
    	if(isAsc)
    		return " asc";
    	else
    		return " desc";
    }

    /**
     * Example: field names a, b and c give insert into T (a,b,c) values (?,?,?);. Placeholders
     * must be bound in getFieldNameArray order, for instance on a statement from
     * setCompileStateMent.
     */
    public String generateBulkInsertQuery(TableObject tableObj, String tableName){   // Insert Into tablename(column1, column2) values (?, ?);
        String query = "insert into " + tableName + " (";
        int size = tableObj.getFieldNameArray().size();
        String values = "";
        for (int i =0; i<size; i++){
            String fieldName = tableObj.getFieldNameArray().get(i);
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

    /**
     * Without a direction the order is descending, because isAsc defaults to false.
     */
    public String generateOrderBy(String orderKey)
    {
        return generateOrderBy(orderKey, false);
    }

    /**
     * Only the keys listed below produce ORDER BY; an unknown key returns an empty string, so
     * callers may append the result without checking. Example: ("authorName", true) gives order by
     * authorName asc, title asc.
     */
    public String generateOrderBy(String orderKey, boolean isAsc)
    {
        String sql = "";
        // The CASE term puts rows whose downloadDate is empty after the others whatever the
        // direction, since that term has no direction of its own and so sorts ascending; a NULL
        // date falls to ELSE 1 and stays with the dated rows.
        if(orderKey.equals("downloadDate"))
            sql = " order by (CASE WHEN substr(downloadDate, 1, 1) =  '' THEN 2 ELSE 1 END)," + "downloadDate"
            		+ genOrdering(isAsc) + ", " + "lastReadDate";
        else if(orderKey.equals("lastReadDate"))
            sql = " order by lastReadDate";
        else if(orderKey.equals("orderDate"))
            sql = " order by orderDate";
        else if(orderKey.equals("title"))
            sql = " order by title";
        else if(orderKey.equals("authorName"))
            sql = " order by authorName" + genOrdering(isAsc) + ", " + "title";
        else if(orderKey.equals("serialNumber"))
        	sql = " order by cast(serialNumber as int)";
        else if(orderKey.equals("regDate"))
        	sql = " order by regDate";
        else if(orderKey.equals("ebookDate"))
            sql = " order by ebookDate";
        else if(orderKey.equals("rentEndDate"))
        	sql = " order by rentEndDate";
        else
            return "";

        // The direction is added to the last term only, so a multi-key order such as downloadDate
        // desc, lastReadDate desc gets it twice, once inside and once here.
        sql += genOrdering(isAsc);
        return sql;
    }

    /**
     * Joins table names with commas after the select list, giving a plain cross join that the
     * caller narrows with a WHERE.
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
        // Series header purchases keyed by seriesCode. When two headers share a seriesCode, the
        // one read last replaces the other in the map.
        String sql = "SELECT * FROM " + PURCHASE_INFO_TABLE_NAME;
        sql = setWhere(sql, "parentCode" + "=''");
        sql = addWhere(sql, "productType" + "='" + "2" +"'");
        return selectPurchaseInfoMap(sql, "seriesCode");
    }
    /**
     * Set header books (productType 1, empty parentCode) keyed by the (productCode, storeId) pair,
     * the same pair key getBookInfoItemsWithSetParent builds for each child.
     */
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
        // Keeps only set headers that have at least one child row with the same productCode, a
        // non-empty parentCode and seriesCode '0'. The map is keyed by productCode alone, so
        // headers from different stores with the same code replace one another.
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
        // Same filter as getAllSetParentFromBookInfo, returned as a list through
        // makeBookInfoByCursor instead of a map.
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
    	// Counts the annotations of one type for a book in a store, leaving out soft-deleted D
    	// rows.
    	String sql = "select count(*) from " + BOOK_ANNOTATION_TABLE_NAME;
    	sql = setWhere(sql, "ebookId"+"=" + quote(ebookId));
    	sql = addWhere(sql, "syncTypeCd"+"=" + quote(syncTypeCd));
	    sql = addWhere(sql, "storeId"+"=" + quote(storeId));
    	sql = addWhere(sql, "statusCd"+"!='" + "D" + "'");
    	// The ORDER BY does not change a count; getCount only reads the single aggregate row.
    	sql = sql + " order by regDt desc";
        return getCount(sql);
    }


	
	/**
	 * Runs the set-header and sale-type migrations inside an outer transaction. Both open nested
	 * transactions of their own, and on Android the outer one commits only when every nested one
	 * was marked successful.
	 */
	public void initBookshelfIdMapping() {
		beginTransaction();
		updateSetParentMeataMigration("BookInfo");
		updateSaleTypeMigration("BookInfo");
		setTransactionSuccessful();
		endTransaction();
	}
	
	public long insertFontInfo(FontInfo fontInfo) {
		return insert(fontInfo, "FontInfo");
	}
	
	public long insertBookShelf(BookShelf bookShelf) {
		return insert(bookShelf, "BookShelf");
	}
	
	/**
	 * Same as insert with a fixed table name. A clash with the six-column primary key makes
	 * SQLiteDatabase.insert return -1 instead of a row id.
	 */
	public long insertBookInfo(BookInfo bookInfo) {
		ContentValues values = getContentValues(bookInfo);
		return _dbHelper.getWritableDatabase().insert("BookInfo", null, values);
	}
	
	public long insertPurchaseInfo(PurchaseInfo purchaseInfo) {
		ContentValues values = getContentValues(purchaseInfo);
		return _dbHelper.getWritableDatabase().insert("PurchaseInfo", null, values);
	}

	public long insertDeviceInfo(DeviceInfo deviceInfo) {
		return insert(deviceInfo, "DeviceInfo");
	}

	public void insertEbookCategory(EbookCategory ebookCategory) {
		insert(ebookCategory, "EbookCategory");
	}
	
	public void insertBlogArt(BlogArt blogArt) {
		insert(blogArt, "BlogArt");
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for instance on a duplicate
	 * primary key. The row is built by getContentValues, so null fields are simply not written.
	 */
	public long insert(Object object, String table) {
		ContentValues values = getContentValues(object);
		return _dbHelper.getWritableDatabase().insert(table, null, values);
	}

	public long insertBookAnnotation(BookAnnotation bookAnnotation) {
		return insert(bookAnnotation, "BookAnnotation");
	}
	
	/**
	 * Parses finishRead as an integer; null, empty or non-numeric text is logged and falls back to
	 * 2, the never-read code in BookReadStatus.
	 */
	public int getBookReadStatus(BookInfo info) {
		int status = 2;
		
		try {
			status = Integer.parseInt(info.finishRead);
		} catch(Exception e) {
			Logger.error("yes24", e.toString());
			status = 2;
		}
		
		return status;
	}

	/**
	 * Counts fonts with a non-empty path, the same filter as selectFontInfoList; the table name
	 * comes from the caller.
	 */
	public int getFontInfoCount(String table) {
		return getCount(setWhere("select count(*) from "+table, "path!=''") );
	}

	/**
	 * A null where counts the whole table; otherwise the condition is appended raw after WHERE.
	 */
	public int getCount(String table, String where) {
		String query = "select count(*) from " + table;
		if (where != null) {
			query = setWhere(query, where);
		}
		
		return getCount(query);
	}
	
	public ArrayList<BookInfo> getMirgrationDataFromBookInfoVer3() {
		return getMirgrationDataFromBookInfoVer3(null, null);
	}
	
	/**
	 * Selects books whose tts column is still empty, the ones udpateNewColumnMigrationForFreeeBook
	 * fills from purchase data.
	 */
	public ArrayList<BookInfo> getMirgrationDataFromBookInfoVer3(String storeId, String userNo) {
		String query = "select * from BookInfo";
		
		if (userNo == null || storeId == null) {
			query += " where tts is null or tts=''";
		}
		
		// With both ids given, the user and store tests are written in front of the tts test;
		// escapeLiteral doubles quotes in the ids.
		if (userNo != null && storeId != null) {
			query += " where userNo='" + escapeLiteral(userNo) + "' and storeId='" + escapeLiteral(storeId) + "' and tts is null or tts=''";
		}

		return (ArrayList<BookInfo>)select(query, BookInfo.class);
	}
	
	/**
	 * Returns an OR fragment meant to follow a parenthesised WHERE, as selectBookInfo(parentCode,
	 * ...) uses it. Example for code P, no search, shelf S and mode 0: OR (parentCode != '' AND
	 * productType != '0' AND  1=1  AND productCode IN (SELECT productCode FROM BookInfo WHERE
	 * parentCode = 'P' AND bookshelfId = 'S')).
	 */
	public String getSetChildQuery(String productCode, String searchText, String bookShelfId, int bottomMode) {
		// Escape quotes so the search text stays inside its SQL string literal.
		if (searchText != null) {
			searchText = searchText.replace("'", "''");
		}
		
		// The fragment opens its own parenthesis here; the one added last closes it, so the OR
		// covers all of its conditions.
		String query = " OR (parentCode != ''";
		query = addWhere(query, "productType != '0'");
		query = addWhere(query, getSelectionTypeQuery(bottomMode));
		
		if (searchText != null && searchText.length() > 0) {
			query = addWhere(query, "(title LIKE '%" + searchText + "%' or " +
					"publishingName LIKE '%" + searchText + "%' or " +
					"authorName LIKE '%" + searchText + "%')");
		}
		
		query = addWhere(query, "productCode IN ");

		// A null shelf id goes through escapeLiteral unchanged and is then written into the quotes
		// as 'null'.
		query += addWhere(setWhere("(SELECT productCode FROM BookInfo", 
				"parentCode = '" + escapeLiteral(productCode) + "'"), "bookshelfId = '" + escapeLiteral(bookShelfId) + "')");
		query += ")";
		
		return query;
	}
	
	/**
	 * Counts the purchased volumes of a series (every row except the productType 2 header) that
	 * have no downloaded BookInfo row with the same ebookId.
	 */
	public int getSeriesChildPurchaseCount(String seriesCode) {
		String query = "select count(*) from PurchaseInfo as p " +
				       "where seriesCode = '" + escapeLiteral(seriesCode) + "' " +
		   		       "and p.productType != '2' " +
				       "and not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId)";
		return getCount(query);
	}
	
	/**
	 * Counts the set children, whose productCode and parentCode both equal the set code, that have
	 * not been downloaded yet.
	 */
	public int getSetPurchaseDownCount(String productCode) {
		String query = "select count(*) from PurchaseInfo as p " +
				       "where productCode = '" + escapeLiteral(productCode) + "' " +
		   		       "and parentCode = '" + escapeLiteral(productCode) + "' " +
				       "and not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId)";
		return getCount(query);
	}
	
	/**
	 * Takes the first ten characters of regDate for every saleType 3 purchase, removes duplicates
	 * and sorts newest first. The result column is aliased regDate, so select can put it onto
	 * PurchaseInfo.regDate.
	 */
	public String getLastBookClubRegDate() {
		String query = "select distinct regDate from " +
				       "(select substr(regDate, 1, 10) as regDate from PurchaseInfo where saleType = '3') " +
				       "order by regDate desc";
		
		@SuppressWarnings("unchecked")
		ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
		
		// An empty string signals that there are no book-club purchases at all.
		if (list.size() == 0) {
			return "";
		}
		
		PurchaseInfo info = list.get(0);
		return info.regDate;
	}
	
	/**
	 * Walks the list in order. Single books (productType 0) pass through unchanged; any other row
	 * is replaced by its set header, only the first time its (productCode, storeId) appears.
	 * Example: children A1 and A2 of set A and single B give [header A, B].
	 */
	public ArrayList<BookInfo> getBookInfoItemsWithSetParent(ArrayList<BookInfo> infos) {
		HashMap<Pair<String, String>, Boolean> seenSets = new HashMap<Pair<String, String>, Boolean>();
		HashMap<Pair<String, String>, BookInfo> setParentBookMap = getAllSetParentFromBookInfo();
		
		ArrayList<BookInfo> result = new ArrayList<BookInfo>();
		
		for (int i = 0; i < infos.size(); i++) {
			BookInfo info = infos.get(i);
			BookInfo item = info;
			
			// Set children are replaced by their set parent, once per (productCode, storeId).
			if (!info.productType.equals("0")) {
				// Series rows are keyed the same way, by productCode and storeId, since this test
				// only separates productType 0 from all other types.
				Pair<String, String> key = new Pair<String, String>(info.productCode, info.storeId);
				if (seenSets.containsKey(key)) {
					continue;
				}
				// The key is recorded before the header lookup, so when no header exists every row
				// with that key is dropped, not only the first.
				seenSets.put(key, true);
				
				if (setParentBookMap.get(key) == null) {
					continue;
				}
				item = setParentBookMap.get(key);
			}
			
			result.add(item);
		}
		
		return result;
	}
	
	/**
	 * Ordering is done in memory by CremaOrder with the given criterion, so it can sort on rules
	 * the SQL ORDER BY does not express.
	 */
	public ArrayList<BookInfo> getBookInfoOrderedList(ArrayList<BookInfo> infos, String orderCriteria) {
		return new CremaOrder<BookInfo>().getOrderedList(orderCriteria, infos);
	}
	
	public ArrayList<PurchaseInfo> getPurchaseOrderedList(ArrayList<PurchaseInfo> infos, String orderCriteria) {
		return new CremaOrder<PurchaseInfo>().getOrderedList(orderCriteria, infos);
	}
	
	/**
	 * Collapses purchases into display items: a row in a series (seriesCode neither empty nor 0)
	 * becomes its series header, a row with a real productCode becomes its set header, and any
	 * other row stays as it is. Each item enters the result at most once, judged by
	 * ArrayList.contains, and a row whose header is missing from the maps is dropped.
	 */
	public ArrayList<PurchaseInfo> getPurchaseMapBookClub(ArrayList<PurchaseInfo> infos) {
		HashMap<String, PurchaseInfo> setParentPurchaseMap = getAllSetParentFromPurchaseInfo();
		HashMap<String, PurchaseInfo> seriesParentPurchaseMap = getAllSeriesParentFromPurchaseInfo();
		
		ArrayList<PurchaseInfo> result = new ArrayList<PurchaseInfo>(); 
		
		for (PurchaseInfo info : infos) {
			if (TextUtils.isEmpty(info.seriesCode) || info.seriesCode.equals("0")) {
				if (TextUtils.isEmpty(info.productCode) || info.productCode.equals("0")) {
					if (!result.contains(info)) {
						result.add(info);
					}
				} else {
					PurchaseInfo setInfo = setParentPurchaseMap.get(info.productCode);
					if (setInfo != null && !result.contains(setInfo)) {
						result.add(setInfo);
					}
				}
			} else {
				PurchaseInfo seriesInfo = seriesParentPurchaseMap.get(info.seriesCode);
				if (seriesInfo != null && !result.contains(seriesInfo)) {
					result.add(seriesInfo);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Collapses the rows the same way as getPurchaseMapBookClub and also sorts them into three
	 * buckets: all, non-rent and rent, decided by BookUtils.hasValidSaleType on each row. Order
	 * follows the input, keeping each item's first occurrence.
	 */
	public HashMap<Integer, ArrayList<PurchaseInfo>> getPurchaseMapSaleType(ArrayList<PurchaseInfo> infos) {
		HashMap<String, PurchaseInfo> setParentPurchaseMap = getAllSetParentFromPurchaseInfo();
		HashMap<String, PurchaseInfo> seriesParentPurchaseMap = getAllSeriesParentFromPurchaseInfo();
		
		HashMap<Integer, ArrayList<PurchaseInfo>> retValue = new HashMap<Integer, ArrayList<PurchaseInfo>>();
		
		ArrayList<PurchaseInfo> all = new ArrayList<PurchaseInfo>();
		ArrayList<PurchaseInfo> nonRent = new ArrayList<PurchaseInfo>();
		ArrayList<PurchaseInfo> rent = new ArrayList<PurchaseInfo>();
		
		for (PurchaseInfo info : infos) {
			PurchaseInfo parent = null;
			// For a series or set row the bucket is decided by the child's own sale type, so a
			// header whose children differ can appear in both rent and non-rent.
			if (!TextUtils.isEmpty(info.seriesCode) && !info.seriesCode.equals("0")) { 
				parent = seriesParentPurchaseMap.get(info.seriesCode);
				
				if (parent != null && !all.contains(parent)) {
					all.add(parent);
				}
				
				if (BookUtils.hasValidSaleType(info)) {
					if (parent != null && !rent.contains(parent)) {
						rent.add(parent);
					}
				} else {
					if (parent != null && !nonRent.contains(parent)) {
						nonRent.add(parent);
					}
				}
				// continue skips the direct-add step below, which is kept for rows that belong to
				// neither a series nor a set.
				continue;
			} else if (!TextUtils.isEmpty(info.productCode) && !info.productCode.equals("0")) {
				parent = setParentPurchaseMap.get(info.productCode);
				
				if (parent != null && !all.contains(parent)) {
					all.add(parent);
				}
				
				if (BookUtils.hasValidSaleType(info)) {
					if (parent != null && !rent.contains(parent)) {
						rent.add(parent);
					}
				} else {
					if (parent != null && !nonRent.contains(parent)) {
						nonRent.add(parent);
					}
				}
				continue;
			}
			
			if (!all.contains(info)) {
				all.add(info);
			}
			
			if (BookUtils.hasValidSaleType(info)) {
				if (!rent.contains(info)) {
					rent.add(info);
				}
			} else {
				if (!nonRent.contains(info)) {
					nonRent.add(info);
				}
			}
		}
		
		// The three lists are stored under the first three Const.bottomModeIndexes values, the
		// keys callers use to pick a bottom-mode tab.
		retValue.put(Const.bottomModeIndexes[0], all);
		retValue.put(Const.bottomModeIndexes[1], nonRent);
		retValue.put(Const.bottomModeIndexes[2], rent);
		
		return retValue;
	}

	/**
	 * Each non-empty argument adds one filter to the count of purchases. The user filter rebuilds
	 * the query from the base text, which loses nothing because it is the first filter added.
	 */
	public int getUserSelectedPurchaseCount(String userNo, String userSelected, String saleType, String bookclubEndDate) {
		String query = "select count(*) from PurchaseInfo as p where 1 = 1";
		if (!TextUtils.isEmpty(userNo)) {
			query = addWhere("select count(*) from PurchaseInfo as p where 1 = 1", "userNo", userNo);
		}
		
		if (!TextUtils.isEmpty(userSelected)) {
			query = addWhere(query, "userSelected", userSelected);
		}
		
		if (!TextUtils.isEmpty(saleType)) {
			query = addWhere(query, "saleType", saleType);
		}
		
		// bookclubEndDate is compared as text, so a later date is only found when both values use
		// the same sortable format.
		if (!TextUtils.isEmpty(bookclubEndDate)) {
			query = query + " and bookclubEndDate > '" + escapeLiteral(bookclubEndDate) + "'";
		}
		
		return getCount(query);
	}

	/**
	 * Counts what the shelf list shows: single books that are not set children, plus set headers
	 * whose set contains a productType 1 child matching the search. Shape: where 1 = 1 and
	 * bookshelfId='S' and ((b.parentCode = '' and b.productType = '0' ...) or (b.productCode in
	 * (...) and b.parentCode = '' and b.productType = '1')).
	 */
	public int getBookTotalCount(String bookShelfId, String searchText) {
		 // Escape quotes so the search text stays inside its SQL string literal.
		 if (searchText != null) {
			 searchText = searchText.replace("'", "''");
		 }

		 String query = "select count(*) from BookInfo as b " +
		 		        "where 1 = 1";
		 // The shelf filter uses the quoting addWhere and so sits outside the OR groups, limiting
		 // both of them.
		 if (!TextUtils.isEmpty(bookShelfId)) {
			 query = addWhere(query, "bookshelfId", bookShelfId);
		 }
		 
		 query = query + " and (";
		 
		 query = query + "(b.parentCode = '' and b.productType = '0' ";
		 
		 if (!TextUtils.isEmpty(searchText)) {
			 query = query + "and (" +
			 		         "b.title like '%" + searchText + "%' or " +
			 		         "b.publishingName like '%" + searchText + "%' or " +
			 		         "b.authorName like '%" + searchText + "%'" +
			 		         ")";
		 }
		 
		 // The set branch checks the search against the children (alias b2) and counts the header
		 // row b, so one set counts once however many of its children match.
		 query = query + ") or (b.productCode in ";
		 query = query + "(" +
				         "select distinct productCode " +
				         "from BookInfo as b2 " +
				         "where b2.parentCode != '' " +
				         "and b2.productType = '1' ";
		 
		 if (!TextUtils.isEmpty(searchText)) {
			 query += "and (" +
			 		  "b2.title like '%" + searchText + "%' or " +
			 		  "b2.publishingName like '%" + searchText + "%' or " +
			 		  "b2.authorName like '%" + searchText + "%'" +
			 		  ")";
		 }
		 
		 query += ") and b.parentCode = '' and b.productType = '1'";
		 query += ")";
		 query += ")";
		 
		 // On an emulator, rows whose categoryNo starts with the fixed code in this condition are
		 // left out of the count, the same filter the emulator branches elsewhere in this class
		 // use.
		 if (BookUtils.isEmulator) {
			 query += " and b.categoryNo not like '017001039%' ";
		 }

		 Logger.verbose("qq", "qq getBookTotalCount bookShelfId:" + bookShelfId + " /searchText:" + searchText);
		 Logger.verbose("qq", "qq getBookTotalCount query:" + query);
		 
		 return getCount(query);
	}

	/**
	 * Series view count: books outside any series (seriesCode '0') that are singles or set
	 * children, plus series headers (productType 2) whose series has a non-header row matching the
	 * search.
	 */
	public int getSeriesBookTotalCount(String bookShelfId, String searchText) {
		 // Escape quotes so the search text stays inside its SQL string literal.
		 if (searchText != null) {
			 searchText = searchText.replace("'", "''");
		 }

		 String query = "select count(*) from BookInfo as b " +
	 		        "where 1 = 1";
		 if (!TextUtils.isEmpty(bookShelfId)) {
			 query = addWhere(query, "bookshelfId", bookShelfId);
		 }
		 
		 query = query + " and (";
		 
		 // Set children count here individually, unlike the shelf view, where they are replaced by
		 // their set header.
		 query = query + "(b.seriesCode = '0' and (b.productType = '0' " +
				 		 "or (b.productType = '1' and b.parentCode != ''))";
		 
		 if (!TextUtils.isEmpty(searchText)) {
			 query = query + "and (" +
			 		         "b.title like '%" + searchText + "%' or " +
			 		         "b.publishingName like '%" + searchText + "%' or " +
			 		         "b.authorName like '%" + searchText + "%'" +
			 		         ")";
		 }
		 
		 // The series branch tests the search on volumes (alias b2) and counts only the header, so
		 // each matching series adds one.
		 query = query + ") or (b.seriesCode in ";
		 query = query + "(" +
				         "select distinct seriesCode " +
				         "from BookInfo as b2 " +
				         "where b2.productType != '2' ";
		 
		 if (!TextUtils.isEmpty(searchText)) {
			 query += "and (" +
			 		  "b2.title like '%" + searchText + "%' or " +
			 		  "b2.publishingName like '%" + searchText + "%' or " +
			 		  "b2.authorName like '%" + searchText + "%'" +
			 		  ")";
		 }
		 
		 query += ") and b.productType = '2'";
		 query += ")";
		 query += ")";
		 
		 if (BookUtils.isEmulator) {
			 query += " and b.categoryNo not like '017001039%' ";
		 }

		 Logger.verbose("qq", "qq getSeriesBookTotalCount bookShelfId:" + bookShelfId + " /searchText:" + searchText);
		 Logger.verbose("qq", "qq getSeriesBookTotalCount query:" + query);
		 
		 return getCount(query);
	}
	
	/**
	 * Without a search text, counts rows of the given table that have an empty parentCode. With a
	 * search text, it counts over a derived table built from BookInfo: set headers that have a
	 * matching productType 1 child, unioned with every matching row whose productType is not 1.
	 */
	public int getBookTotalCount(String table, String searchText, String bookShelfId, int bottomMode) {
		// Escape quotes so the search text stays inside its SQL string literal.
		if (searchText != null) {
			searchText = searchText.replace("'", "''");
		}

		String query = "select count(*) from " + table;

		if (TextUtils.isEmpty(searchText)) {
			query = setWhere(query, "parentCode=''");
		} else {
			// The derived table always reads BookInfo, so the table argument is used only when
			// there is no search text.
			query = "SELECT count(*) FROM (select * from BookInfo";
			query = setWhere(query, "productCode!= -1 ");
		}

		query = addWhere(query, getSelectionTypeQuery(bottomMode));

		// 있으면 search.
		if (searchText != null && searchText.length() > 0) {
			String searchQuery = "(title like '%" + searchText + "%' or " + "publishingName like '%" + searchText + "%' or " + "authorName like '%" + searchText + "%')";

			// The read-state filter added just before this line lies inside the first SELECT of
			// the union, so it limits the header part only.
			query += "and  productcode in (select parentcode from bookinfo where "+ searchQuery +" and producttype =1)and parentcode = ''"
					+ "union select  * from bookinfo where "+ searchQuery +"and producttype <> 1) ";
			// 서재 조사.
		    if (bookShelfId != null && bookShelfId.length() > 0) {
		    	// setWhere adds this shelf condition as a WHERE on the outer derived table, after
		    	// its closing parenthesis, so it limits both parts of the union.
		    	query = setWhere(query, "bookshelfId='" + escapeLiteral(bookShelfId) + "'");
		    }
		} else if (bookShelfId != null && bookShelfId.length() > 0) {
			query = addWhere(query, "bookshelfId='" + escapeLiteral(bookShelfId) + "'");
		}

		return getCount(query);
	}
	
	/**
	 * Counts the children of one set that pass the read-state filter. With a search text the three
	 * LIKE tests form one group: addWhere opens it with (title like ..., and the author test
	 * closes it.
	 */
	public int getSetBookTotalCount(String parentCode, String table, String searchText, int bottomMode) {
		// Escape quotes so the search text stays inside its SQL string literal.
		if (searchText != null) {
			searchText = searchText.replace("'", "''");
		}

		String query = "select count(*) from " + table;
		query = setWhere(query, "parentCode!=''");
		query = addWhere(query, "productCode='" + escapeLiteral(parentCode) + "'");
		query = addWhere(query, getSelectionTypeQuery(bottomMode));
		
		if (searchText != null && searchText.length() > 0) {
			String connect = "(title like '%" + searchText + "%'";
			query = addWhere(query, connect);
			
			query += " or publishingName like '%" + searchText + "%'";
			query += " or authorName like '%" + searchText + "%')";
		}
		
		return getCount(query);
	}
	
	/**
	 * searchText is appended as a raw SQL condition, not as words to match, so callers must pass a
	 * complete condition such as a LIKE clause.
	 */
	public int getCategoryBookInfoCount(String categoryNo, String searchText) {
		String query = "categoryNo='" + escapeLiteral(categoryNo) + "'";
		
		if (searchText != null && searchText.length() > 0) {
			query = addWhere(query, searchText);
		}
		
		return getCount("BookInfo", query);
	}
	
	public int getBookShelfBookInfoCount(String bookShelfId, String searchText) {
		// The shelf id is compared with the parentCode column, and the optional searchText is
		// again a raw SQL condition.
		String query = "parentCode='" + escapeLiteral(bookShelfId) + "'";
		
		if (searchText != null && searchText.length() > 0) {
			query = addWhere(query, searchText);
		}
		
		return getCount("BookInfo", query);
	}
	
	/**
	 * Counts rows whose categoryNo is not '0', with an optional title, publisher or author search
	 * grouped inside parentheses.
	 */
	public int getPurchaseCount(String table, String searchText) {
		// Escape quotes so the search text stays inside its SQL string literal.
		if (searchText != null) {
			searchText = searchText.replace("'", "''");
		}

		String query = setWhere("select count(*) from " + table, "categoryNo!='0'");
		
		// 있으면 search.
		if (searchText != null && searchText.length() > 0) {
			String connect = "(title like '%" + searchText + "%'";
			query = addWhere(query, connect);
			
			query += " or publishingName like '%" + searchText + "%'";
			query += " or authorName like '%" + searchText + "%')";
		}
		
		return getCount(query);
	}

	/**
	 * Counts the purchase list's top-level items: series headers that have a non-book-club volume
	 * (saleType other than 3), set headers that have such a child with seriesCode 0, and
	 * standalone singles. A user filter, when given, applies inside each of the three groups.
	 */
	public int getPurchaseCount(String userNo, boolean isExceptBookClubItem) {
		String query = "select count(*) from PurchaseInfo as p where 1= 1";
		
		query = query + " and (";

		// The series branch counts the header row p for each series whose volumes pass the tests
		// in subquery p4.
		query = query + "( p.seriesCode in (";
		query = query + "select distinct seriesCode from PurchaseInfo as p4 where p4.productType != '2' and p4.saleType != '3'";
		
		if (!TextUtils.isEmpty(userNo)) { 
			query += " and p4.userNo = '" + escapeLiteral(userNo) + "'";
		}
		query += ") and p.productType = '2'";
		query += ") or ";
		
		// The set branch counts the header row p (empty parentCode, productType 1) for each
		// productCode whose children pass the tests in subquery p5.
		query = query + "( p.productCode in (";
		query += "select distinct productCode from PurchaseInfo as p5 where p5.parentCode != '' and p5.productType = '1' and p5.seriesCode = '0' and p5.saleType != '3'";
		
		if (!TextUtils.isEmpty(userNo)) {
			query += " and p5.userNo = '" + escapeLiteral(userNo) + "'";
		}

		query += ") and p.parentCode = '' and p.productType='1'";
		query += ") or";
		
		query = query + "(";

		// The third branch takes singles directly; seriesCode 0 keeps series volumes out, since
		// those are already represented by their header.
		query += "p.seriesCode = '0' and p.productType = '0' and saleType != '3'";
		
		if (!TextUtils.isEmpty(userNo)) {
			query += " and p.userNo = '" + escapeLiteral(userNo) + "'";
		}
		
		query += ")";

		if (isExceptBookClubItem) {
			query += " and p.categoryNo not like '017001016'";
		}
		query = query + ")";
		
		return getCount(query);
	}
	
	/**
	 * saleType is appended without quotes, so it must be a bare number such as 3; text with
	 * letters would be read as a column name.
	 */
	public int getPurchaseCountByType(String table, String saleType) {
		String query = setWhere("select count(*) from " + table, "categoryNo!='0'");
		query = addWhere(query, "saleType=" + saleType);
		
		return getCount(query);
	}
	
	/**
	 * Counts a user's singles and set headers, with the search applied to singles and to set
	 * children. When isPurchase is true, only items whose book (or, for sets, some child) has no
	 * BookInfo row with the same ebookId are counted.
	 */
	public int getPurchaseInfoCountForSeries(String userNo, String orderCriteria, String searchText, boolean isPurchase, boolean isDescending) {
		// Escape quotes so the search text stays inside its SQL string literal.
		if (searchText != null) {
			searchText = searchText.replace("'", "''");
		}

		String subQuery = "select count(*) from PurchaseInfo as p where userNo = '" + escapeLiteral(userNo) + "' ";
		
		subQuery += "and " + "((p.parentCode = '' " + "and p.productType = '0' ";
		
		if (!TextUtils.isEmpty(searchText)) {
			subQuery += "and (p.title like '%" + searchText +"%' or ";
			subQuery += "p.publishingName like '%" + searchText + "%' or ";
			subQuery += "p.authorName like '%" + searchText + "%')";
		}
		
		if (isPurchase) {
			subQuery += " and (not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
		}
		
		subQuery += ") ";
		
		subQuery += "or " + "(p.productCode in (select distinct productCode from PurchaseInfo as p2 where p2.parentCode != '' " + "and p2.productType = '1' ";
		
		if (!TextUtils.isEmpty(searchText)) {
			subQuery += "and (p2.title like '%" + searchText +"%' or ";
			subQuery += "p2.publishingName like '%" + searchText + "%' or ";
			subQuery += "p2.authorName like '%" + searchText + "%')";
		}
		
		if (isPurchase) {
			subQuery += " and (not exists (select b.ebookId from BookInfo as b where p2.ebookId = b.ebookId))";
		}
		
		subQuery += ") and p.parentCode = '' and p.productType='1'))";
		
		// Adding ORDER BY does not change the count; it only appears in the logged text.
		if (!TextUtils.isEmpty(orderCriteria)) {
			subQuery = subQuery + generateOrderBy(orderCriteria, isDescending);
		}
		
		Logger.verbose("DBHelper", "DBHelper selectPurchaseInfo query 1:" + subQuery);
		
		return getCount(subQuery);
	}
	
	/**
	 * Placeholders correspond to the columns by position, so a column added to this list needs a
	 * matching ? and a bind at the same position in whatever code binds the compiled statement.
	 */
	public String getInsertBookInfoQuery() {
		String query = "insert into BookInfo (authorName, categoryNo, "
				              + "contentsType, description, drmSellerSeq, "
				              + "drmType, ebookCode, ebookId, "
				              + "ebookSeq, fileSize, language, "
				              + "maCid, maLicenseId, maSpId, "
				              + "orderDate, orderDetailSeq, orderSeq, "
				              + "parentCode, productCode, productType, "
				              + "publishingName, purchaseListSeq, rating, "
				              + "rentEndDate, rentPeriod, rentStartDate, "
				              + "saleType, sellerOrderCd, serialNumber, "
				              + "seriesCode, storeId, thumbnailUrl, "
				              + "title, uniqueId, userNo, "
				              + "isCdnUpload, tts, readDirection, "
				              + "coverUrl, rentTimeInterval, version, "
				              + "contentsSubType, contentsModDate, download, "
                      + "userSelected, regDate, ebookDate, " 
                      + "rank, bookclubEndDate)"
				      + " values (?, ?, ?, "
				              + "?, ?, ?, "
				              + "?, ?, ?, "
				              + "?, ?, ?, "
				              + "?, ?, ?, "
				              + "?, ?, ?, "
				              + "?, ?, ?, "
				              + "?, ?, ?, "
				              + "?, ?, ?, "
				              + "?, ?, ?, "
				              + "?, ?, ?, "
				              + "?, ?, ?, "
				              + "?, ?, ?, "
				              + "?, ?, ?, "
                      + "?, ?, ?, "
                      + "?, ?, ?, ?);";
		return query;
	}
	
	/**
	 * Same column list and placeholder order as getInsertBookInfoQuery, so one binding routine can
	 * fill either statement.
	 */
	public String getInsertPurchaseInfoQuery() {
		String query = "insert into PurchaseInfo (authorName, categoryNo, "
			                  + "contentsType, description, drmSellerSeq, "
			                  + "drmType, ebookCode, ebookId, "
			                  + "ebookSeq, fileSize, language, "
			                  + "maCid, maLicenseId, maSpId, "
			                  + "orderDate, orderDetailSeq, orderSeq, "
			                  + "parentCode, productCode, productType, "
			                  + "publishingName, purchaseListSeq, rating, "
			                  + "rentEndDate, rentPeriod, rentStartDate, "
			                  + "saleType, sellerOrderCd, serialNumber, "
			                  + "seriesCode, storeId, thumbnailUrl, "
			                  + "title, uniqueId, userNo, "
			                  + "isCdnUpload, tts, readDirection, "
	                      + "coverUrl, rentTimeInterval, version, "
	                      + "contentsSubType, contentsModDate, download, "
			                  + "userSelected, regDate, ebookDate, " 
	                      + "rank, bookclubEndDate)"
			          + " values (?, ?, ?, "
			                  + "?, ?, ?, "
			                  + "?, ?, ?, "
			                  + "?, ?, ?, "
			                  + "?, ?, ?, "
			                  + "?, ?, ?, "
			                  + "?, ?, ?, "
			                  + "?, ?, ?, "
			                  + "?, ?, ?, "
			                  + "?, ?, ?, "
			                  + "?, ?, ?, "
			                  + "?, ?, ?, "
			                  + "?, ?, ?, "
			                  + "?, ?, ?, "
	                      + "?, ?, ?, "
	                      + "?, ?, ?, ?);";
		return query;
	}

	// 구매 목록에서 세트 메타인데 책장안에 존재하는 세트를 구하는 쿼리. 
	public ArrayList<PurchaseInfo>  getPurchaseSetMetaNotInBookInfo() 
	{
		// Groups the downloaded set children by (productCode, storeId) and joins them back to the
		// purchase header rows of the same product and store, returning those headers.
		String query = 
				" SELECT a.* FROM ( select productCode, storeId from BookInfo " +
				"where productType ='1' AND parentCode != '' group by productCode, storeId ) as b " +
				"join PurchaseInfo as a on " +
				"a.[productCode] = b.[productCode] and a.storeId = b.storeId " +
				"where a.parentCode = ''";
		return selectPurchaseInfo(query);
	}
	
	/**
	 * Maps finishRead onto the TRUE or FALSE text kept in isFinishReading: only "1" gives TRUE;
	 * null, empty and every other value give FALSE.
	 */
	public String getFinishDBValue(String finish) {
		if (TextUtils.isEmpty(finish)) {
			return "FALSE";
		}
			
		if (finish.equals("1")) {
			return "TRUE";
		}
		
		return "FALSE";
	}

	/**
	 * Returns the category chain for a display number. On newer devices it walks up the tree;
	 * older devices get a single row. select maps each result column onto the EbookCategory field
	 * of the same name.
	 */
	public ArrayList<EbookCategory> getCategoryName(String dispNo) {
		String query = null;
		
		// The recursive CTE starts at dispNo and repeatedly joins the row whose dispNo equals the
		// current highCateNo. It keeps levels whose categoryDep is at least '3', compared as text,
		// and orders them by categoryDep, so the result runs from the upper level down to the
		// given category.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    query = "with categorycte ( categoryDep, dispNm, dispNo, highCateNo ) "
		           + "as "
		           + "( select categoryDep, dispNm, dispNo, highCateNo from "
		                  + "EbookCategory"
		                  + " where "
		                  + "dispNo"
		                  + " = '"
		                  + escapeLiteral(dispNo)
		                  + "' "
		                  +"union all "
		                  +"select aaa."
		                  + "categoryDep"
		                  +", aaa."
		                  + "dispNm"
		                  +", aaa."
		                  + "dispNo"
		                  +", aaa."
		                  + "highCateNo"
		                  + " from "
		                  + "EbookCategory"
		                  + " as aaa inner join categorycte as bbb "
				      + "on aaa.dispNo = bbb.highCateNo "
				      +") select * from categorycte "
	                   + "where "
	                   + "categoryDep"
	                   + " >= '"
	                   + "3' "
	                   + "order by "
	                   + "categoryDep";
		} else {
			// selectCategoryList treats each depth as three characters of dispNo, so keeping nine
			// characters selects the depth-3 ancestor; for example a twelve-character code keeps
			// its first nine.
			if (dispNo.length() >= 9) {
				dispNo = dispNo.substring(0, 9);
			}
			
			query = "select * from EbookCategory where dispNo = '" + escapeLiteral(dispNo) + "'";
		}

		@SuppressWarnings("unchecked")
		ArrayList<EbookCategory> list = (ArrayList<EbookCategory>)select(query, EbookCategory.class);
		return list;
	}

	// Doubles quotes so the value stays inside its SQL string literal.
	private static String escapeLiteral(String value) {
		// A null value stays null, and when it is concatenated into quotes it becomes the text
		// 'null'.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}



    /**
     * Upsert keyed only by store: if any user row exists for the store, updateUserInfo overwrites
     * every row of that store and 1 is returned in place of a row id.
     */
    public long insertUserInfo(UserInfo userInfo) {
        ArrayList<UserInfo> userInfos =  selectUserInfoList(userInfo.storeId);
        if (userInfos.isEmpty()) {
            return insert(userInfo, "UserInfo");
        }
        else {
            // The fixed 1 does not say how many rows changed; callers cannot tell an update from
            // an insert with row id 1.
            updateUserInfo(userInfo);
            return  1;
        }
    }

    public long insertSearchHistroy(SearchHistoryInfo searchHistoryInfo) {
        return insert(searchHistoryInfo, "SearchHistory");
    }

    /**
     * Inserts only when no row has the same six key values. It returns the new row id, 0 when a
     * duplicate exists or an exception occurs, and -1 when the insert itself fails.
     */
    public Long insertPurchaseInfoCheckDuplicate(PurchaseInfo purchaseInfo) {

        long resultStatus = 0;
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {

            // Values are bound in the same order as the ? marks in the query below: store, user,
            // ebookCode, productCode, saleType and sellerOrderCd.
            String whereArgs[] = {
                    purchaseInfo.storeId, purchaseInfo.userNo,
                    purchaseInfo.ebookCode, purchaseInfo.productCode,
                    purchaseInfo.saleType, purchaseInfo.sellerOrderCd
            };

            String rawQuery = "SELECT * FROM " + "PurchaseInfo" +
                    " WHERE storeId= ? " +
                    " AND userNo= ? " +
                    " AND ebookCode= ? " +
                    " AND productCode= ? " +
                    " AND saleType= ? " +
                    " AND sellerOrderCd= ? "
                    + ";";
            cursor = db.rawQuery(rawQuery, whereArgs);

            // Bound equality never matches NULL in SQL, so a row stored with a NULL key column is
            // not seen as a duplicate, and a second copy may be inserted if the primary key allows
            // it.
            if (cursor == null || (!cursor.moveToFirst())) {
                ContentValues cv = getContentValues(purchaseInfo);
                resultStatus = db.insert("PurchaseInfo", null, cv);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultStatus;
    }

    /**
     * Compares the number of purchased children of a set with the number of downloaded ones in the
     * same store; children carry the set code as both productCode and parentCode. The result is
     * also true when both counts are zero.
     */
    public boolean isAllDownloadSetBook(String key, String storeId) {

        String countSetBookQuery = "SELECT count(*) FROM " + "PurchaseInfo";
        countSetBookQuery = setWhere(countSetBookQuery, "storeId" + "='" + storeId + "'");
        countSetBookQuery = addWhere(countSetBookQuery, "parentCode" + "='" + key + "'");
        countSetBookQuery = addWhere(countSetBookQuery, "productCode" + "='" + key + "'");

        // key and storeId are written into the quotes as they are, so they must not contain a
        // quote character.
        int setBookNum = getCount(countSetBookQuery);

        String countDowloadSetBookQuery = "SELECT count(*) FROM " + "BookInfo";
        countDowloadSetBookQuery = setWhere(countDowloadSetBookQuery, "storeId" + "='" + storeId + "'");
        countDowloadSetBookQuery = addWhere(countDowloadSetBookQuery, "parentCode" + "='" + key + "'");
        countDowloadSetBookQuery = addWhere(countDowloadSetBookQuery, "productCode" + "='" + key + "'");

        int dowloadSetBookNum = getCount(countDowloadSetBookQuery);

        return (setBookNum == dowloadSetBookNum);
    }


    /**
     * Parses a JSON object into a String-to-String map. Gson returns null for null input, and
     * values that are not strings are converted by Gson's own rules.
     */
    public HashMap<String, String> mapFromJson(String jsonString) {
        Type stringStringMap = new TypeToken<HashMap<String, String>>(){}.getType();
        return _gson.fromJson(jsonString, stringStringMap);
    }

    /**
     * Returns the notices of one blog type, newest artReagDate first; the key is put into the
     * quotes by String.format as it is.
     */
    @SuppressWarnings("unchecked")
    @SuppressLint("NewApi")
    public ArrayList<BlogArt> selectBlogArt(String key) {
        return (ArrayList<BlogArt>) select(String.format("select * from %s where blogType = '%s' order by artReagDate desc",
                "BlogArt", key), BlogArt.class);
    }

    /**
     * Builds one instance per row with the class's no-argument constructor and sets, for each
     * result column, the public field of the same name to the column as text. Column names or
     * aliases must therefore match field names exactly, as getLastBookClubRegDate relies on.
     */
    public ArrayList<?> select(String rawQuery, Class<?> BaseObject) {

        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        ArrayList<Object> list = new ArrayList<Object>();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(rawQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Object instance = BaseObject.newInstance();
                    int count = cursor.getColumnCount();
                    for (int i = 0; i < count; i++) {
                        String colName = cursor.getColumnName(i);
                        try {
                            // A column with no matching field is printed and skipped, so joins may
                            // return extra columns. When names repeat, the later column's value is
                            // the one the field keeps.
                            BaseObject.getField(colName).set(instance, cursor.getString(i));
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }
                    }
                    list.add(instance);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any other failure stops reading and returns the rows collected so far; the cursor is
            // always closed in finally.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Matches the six BookInfo key columns taken from a purchase row and returns the first match,
     * or null. A null key value becomes 'null' and finds nothing.
     */
    public BookInfo selectBookInfo(PurchaseInfo purchaseInfo) {
        String queryString = setWhere("select * from BookInfo", "productCode", purchaseInfo.productCode);

        queryString = addWhere(queryString, "ebookCode", purchaseInfo.ebookCode);
        queryString = addWhere(queryString, "userNo", purchaseInfo.userNo);
        queryString = addWhere(queryString, "storeId", purchaseInfo.storeId);
        queryString = addWhere(queryString, "saleType", purchaseInfo.saleType);
        queryString = addWhere(queryString, "sellerOrderCd", purchaseInfo.sellerOrderCd);

        ArrayList<?> list = select(queryString, BookInfo.class);
        if (list.size() == 0) return null;

        return (BookInfo) list.get(0);
    }

    /**
     * Finds the downloaded book by store, user and ebookId; the values go into the quotes as they
     * are.
     */
    public BookInfo selectBookInfo(String storeId, String userNo, String ebookId) {
        String queryString = setWhere("select * from BookInfo", "storeId='" + storeId + "'");
        queryString = addWhere(queryString, "userNo='" + userNo + "'");
        queryString = addWhere(queryString, "ebookId='" + ebookId + "'");

        ArrayList<?> list = select(queryString, BookInfo.class);
        if (list.size() == 0) return null;

        return (BookInfo) list.get(0);
    }

    public BookInfo selectBookInfo(String storeId, String userNo, String ebookCode, String productCode, String saleType, String sellerOrderCd) {
        String queryString = setWhere("select * from BookInfo", "storeId='" + storeId + "'");
        queryString = addWhere(queryString, "userNo='" + userNo + "'");
        queryString = addWhere(queryString, "ebookCode='" + ebookCode + "'");
        queryString = addWhere(queryString, "productCode='" + productCode + "'");
        queryString = addWhere(queryString, "saleType='" + saleType + "'");

        // An empty or null sellerOrderCd matches rows holding NULL or an empty string, so either
        // form of a missing seller order is found.
        if(TextUtils.isEmpty(sellerOrderCd))
            queryString = addWhere(queryString, "(sellerOrderCd IS NULL OR sellerOrderCd = \'\')");
        else {
            // The text IGNORE leaves sellerOrderCd out of the match entirely, so the first row
            // with the other five keys is returned.
            if(!sellerOrderCd.equals("IGNORE"))
                queryString = addWhere(queryString, "sellerOrderCd='" + sellerOrderCd + "'");
        }
        ArrayList<?> list = select(queryString, BookInfo.class);
        if (list.size() == 0) return null;

        return (BookInfo) list.get(0);
    }

    /**
     * Builds the rows of one set screen. The first part, bound with ? arguments, picks singles
     * whose parentCode equals the given code with optional search, shelf and read filters, and
     * getSetChildQuery adds an OR branch for set children. The rows are then sorted by
     * getBookInfoOrderedList and collapsed by getBookInfoItemsWithSetParent.
     */
    public ArrayList<BookInfo> selectBookInfo(String parentCode, String userNo, String searchKeyword, String bookshelfId, int tabMode) {
        ArrayList<String> queryArgs = new ArrayList<>();
        // The parenthesis opened here is closed by the read filter added later, so the OR fragment
        // that follows sits outside it. Shape: WHERE (parentCode = ? AND productType = '0' AND
        // (...) AND bookshelfId = ? AND  1=1 ) OR (...).
        String setBookQuery = setWhere("SELECT * FROM BookInfo", "(parentCode = ? AND productType = '0'");
        // String.valueOf turns a null parentCode into the text null, which is then bound like any
        // other value.
        queryArgs.add(String.valueOf(parentCode));

        if (searchKeyword != null && searchKeyword.length() > 0) {
            String keywordQuery = "title" + " LIKE ?" +
                    " or " +
                    "publishingName" + " LIKE ?" +
                    " or " +
                    "authorName" + " LIKE ?";

            setBookQuery = addWhere(setBookQuery, "(" + keywordQuery + ")");
            // The pattern is bound as an argument, so quotes in the keyword need no escaping, but
            // % and _ typed by the user still act as LIKE wildcards.
            String keywordPattern = "%" + searchKeyword + "%";
            queryArgs.add(keywordPattern);
            queryArgs.add(keywordPattern);
            queryArgs.add(keywordPattern);

        }

        if (bookshelfId != null && bookshelfId.length() > 0) {
            setBookQuery = addWhere(setBookQuery, "bookshelfId" + " = ?");
            queryArgs.add(bookshelfId);
        }

        // The read filter closes the parenthesis opened by the first condition; it must stay the
        // last condition of this part.
        setBookQuery = addWhere(setBookQuery, getSelectionTypeQuery(tabMode) + ")");

        // The fragment writes its own values into quotes after escapeLiteral rather than binding
        // them, so it needs no entries in queryArgs.
        String setChildQuery = getSetChildQuery(parentCode, searchKeyword, bookshelfId, tabMode);

        String bookInfoQuery = setBookQuery + setChildQuery;

        ArrayList<BookInfo> list = getBookInfoOrderedList(selectBookInfo(bookInfoQuery, queryArgs.toArray(new String[0])), userNo);

        return getBookInfoItemsWithSetParent(list);
    }

    /**
     * Runs a ready-made query without bound arguments; the query must return every column
     * makeBookInfoByCursor reads, so select * from BookInfo is the usual form.
     */
    public ArrayList<BookInfo> selectBookInfo(String rawquery) {
        return selectBookInfo(rawquery, null);
    }

    /**
     * Exceptions end reading early and return the rows gathered so far; the cursor is closed in
     * finally.
     */
    private ArrayList<BookInfo> selectBookInfo(String rawquery, String[] selectionArgs) {

        SQLiteDatabase db = _dbHelper.getReadableDatabase();

        ArrayList<BookInfo> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(rawquery, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    list.add(makeBookInfoByCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Passes the columns in the exact order of the BookInfo constructor parameters, so a column
     * added to BookInfo must be added here at the same position. Each named column must be present
     * in the cursor.
     */
    public BookInfo makeBookInfoByCursor(Cursor cursor) {

        BookInfo bookInfo = new BookInfo(
                cursor.getString(cursor.getColumnIndex("authorName")),
                cursor.getString(cursor.getColumnIndex("bookshelfId")),
                cursor.getString(cursor.getColumnIndex("categoryNo")),
                cursor.getString(cursor.getColumnIndex("chapterNo")),
                cursor.getString(cursor.getColumnIndex("contentsType")),
                cursor.getString(cursor.getColumnIndex("description")),
                cursor.getString(cursor.getColumnIndex("downloadDate")),
                cursor.getString(cursor.getColumnIndex("drmSellerSeq")),
                cursor.getString(cursor.getColumnIndex("drmType")),
                cursor.getString(cursor.getColumnIndex("ebookCode")),
                cursor.getString(cursor.getColumnIndex("ebookId")),
                cursor.getString(cursor.getColumnIndex("ebookSeq")),
                cursor.getString(cursor.getColumnIndex("ebookSyncLastUpdateDate")),
                cursor.getString(cursor.getColumnIndex("ebookSyncRegDt")),
                cursor.getString(cursor.getColumnIndex("ebookSyncStatusCd")),
                cursor.getString(cursor.getColumnIndex("editAnnotationDate")),
                cursor.getString(cursor.getColumnIndex("favor")),
                cursor.getString(cursor.getColumnIndex("fileSize")),
                cursor.getString(cursor.getColumnIndex("finishRead")),
                cursor.getString(cursor.getColumnIndex("finishReadCount")),
                cursor.getString(cursor.getColumnIndex("finishReadDate")),
                cursor.getString(cursor.getColumnIndex("fontFamily")),
                cursor.getString(cursor.getColumnIndex("fontSize")),
                cursor.getString(cursor.getColumnIndex("isFinishReading")),
                cursor.getString(cursor.getColumnIndex("keepBookStyle")),
                cursor.getString(cursor.getColumnIndex("language")),
                cursor.getString(cursor.getColumnIndex("lastPageSyncLastUpdateDate")),
                cursor.getString(cursor.getColumnIndex("lastPageSyncRegDt")),
                cursor.getString(cursor.getColumnIndex("lastPageSyncSeq")),
                cursor.getString(cursor.getColumnIndex("lastPageSyncStatusCd")),
                cursor.getString(cursor.getColumnIndex("lastReadDate")),
                cursor.getString(cursor.getColumnIndex("lastReadPercent")),
                cursor.getString(cursor.getColumnIndex("lineHeight")),
                cursor.getString(cursor.getColumnIndex("lockPW")),
                cursor.getString(cursor.getColumnIndex("maCid")),
                cursor.getString(cursor.getColumnIndex("maLicenseId")),
                cursor.getString(cursor.getColumnIndex("maSpId")),
                cursor.getString(cursor.getColumnIndex("orderDate")),
                cursor.getString(cursor.getColumnIndex("orderDetailSeq")),
                cursor.getString(cursor.getColumnIndex("orderSeq")),
                cursor.getString(cursor.getColumnIndex("paragraphIndent")),
                cursor.getString(cursor.getColumnIndex("paragraphMargin")),
                cursor.getString(cursor.getColumnIndex("parentCode")),
                cursor.getString(cursor.getColumnIndex("productCode")),
                cursor.getString(cursor.getColumnIndex("productType")),
                cursor.getString(cursor.getColumnIndex("publishingName")),
                cursor.getString(cursor.getColumnIndex("purchaseListSeq")),
                cursor.getString(cursor.getColumnIndex("rating")),
                cursor.getString(cursor.getColumnIndex("rentEndDate")),
                cursor.getString(cursor.getColumnIndex("rentPeriod")),
                cursor.getString(cursor.getColumnIndex("rentStartDate")),
                cursor.getString(cursor.getColumnIndex("saleType")),
                cursor.getString(cursor.getColumnIndex("savePath")),
                cursor.getString(cursor.getColumnIndex("sellerOrderCd")),
                cursor.getString(cursor.getColumnIndex("serialNumber")),
                cursor.getString(cursor.getColumnIndex("startOffset")),
                cursor.getString(cursor.getColumnIndex("startPath")),
                cursor.getString(cursor.getColumnIndex("startXPath")),
                cursor.getString(cursor.getColumnIndex("storeId")),
                cursor.getString(cursor.getColumnIndex("syncType")),
                cursor.getString(cursor.getColumnIndex("textAlign")),
                cursor.getString(cursor.getColumnIndex("textMargin")),
                cursor.getString(cursor.getColumnIndex("theme")),
                cursor.getString(cursor.getColumnIndex("thumbnailUrl")),
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getString(cursor.getColumnIndex("uniqueId")),
                cursor.getString(cursor.getColumnIndex("userNo")),
                cursor.getString(cursor.getColumnIndex("brightness")),
                cursor.getString(cursor.getColumnIndex("contrast")),
                cursor.getString(cursor.getColumnIndex("isCdnUpload")),
                cursor.getString(cursor.getColumnIndex("tts")),
                cursor.getString(cursor.getColumnIndex("version")),
                cursor.getString(cursor.getColumnIndex("readDirection")),
                cursor.getString(cursor.getColumnIndex("coverUrl")),
                cursor.getString(cursor.getColumnIndex("contentsSubType")),
                cursor.getString(cursor.getColumnIndex("contentsModDate")),
                cursor.getString(cursor.getColumnIndex("download")),
                cursor.getString(cursor.getColumnIndex("userSelected")),
                cursor.getString(cursor.getColumnIndex("regDate")),
                cursor.getString(cursor.getColumnIndex("ebookDate")),
                cursor.getString(cursor.getColumnIndex("rank")),
                cursor.getString(cursor.getColumnIndex("bookclubEndDate"))
        );

        return bookInfo;
    }

    /**
     * Same arrangement for PurchaseInfo: the argument order follows its constructor, and each
     * named column must be present in the cursor.
     */
    public PurchaseInfo makePurchasefoByCursor(Cursor cursor) {

       PurchaseInfo purchaseInfo = new PurchaseInfo(
                cursor.getString(cursor.getColumnIndex("authorName")),
                cursor.getString(cursor.getColumnIndex("categoryNo")),
                cursor.getString(cursor.getColumnIndex("contentsType")),
                cursor.getString(cursor.getColumnIndex("description")),
                cursor.getString(cursor.getColumnIndex("drmSellerSeq")),
                cursor.getString(cursor.getColumnIndex("drmType")),
                cursor.getString(cursor.getColumnIndex("ebookCode")),
                cursor.getString(cursor.getColumnIndex("ebookId")),
                cursor.getString(cursor.getColumnIndex("ebookSeq")),
                cursor.getString(cursor.getColumnIndex("fileSize")),
                cursor.getString(cursor.getColumnIndex("language")),
                cursor.getString(cursor.getColumnIndex("maCid")),
                cursor.getString(cursor.getColumnIndex("maLicenseId")),
                cursor.getString(cursor.getColumnIndex("maSpId")),
                cursor.getString(cursor.getColumnIndex("orderDate")),
                cursor.getString(cursor.getColumnIndex("orderDetailSeq")),
                cursor.getString(cursor.getColumnIndex("orderSeq")),
                cursor.getString(cursor.getColumnIndex("parentCode")),
                cursor.getString(cursor.getColumnIndex("productCode")),
                cursor.getString(cursor.getColumnIndex("productType")),
                cursor.getString(cursor.getColumnIndex("publishingName")),
                cursor.getString(cursor.getColumnIndex("purchaseListSeq")),
                cursor.getString(cursor.getColumnIndex("rating")),
                cursor.getString(cursor.getColumnIndex("rentEndDate")),
                cursor.getString(cursor.getColumnIndex("rentPeriod")),
                cursor.getString(cursor.getColumnIndex("rentStartDate")),
                cursor.getString(cursor.getColumnIndex("saleType")),
                cursor.getString(cursor.getColumnIndex("sellerOrderCd")),
                cursor.getString(cursor.getColumnIndex("serialNumber")),
                cursor.getString(cursor.getColumnIndex("seriesCode")),
                cursor.getString(cursor.getColumnIndex("storeId")),
                cursor.getString(cursor.getColumnIndex("thumbnailUrl")),
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getString(cursor.getColumnIndex("uniqueId")),
                cursor.getString(cursor.getColumnIndex("userNo")),
                cursor.getString(cursor.getColumnIndex("isCdnUpload")),
                cursor.getString(cursor.getColumnIndex("tts")),
                cursor.getString(cursor.getColumnIndex("version")),
                cursor.getString(cursor.getColumnIndex("readDirection")),
                cursor.getString(cursor.getColumnIndex("coverUrl")),
                cursor.getString(cursor.getColumnIndex("contentsSubType")),
                cursor.getString(cursor.getColumnIndex("contentsModDate")),
                cursor.getString(cursor.getColumnIndex("download")),
                cursor.getString(cursor.getColumnIndex("userSelected")),
                cursor.getString(cursor.getColumnIndex("regDate")),
                cursor.getString(cursor.getColumnIndex("ebookDate")),
                cursor.getString(cursor.getColumnIndex("rank")),
                cursor.getString(cursor.getColumnIndex("bookclubEndDate"))
        );

        return purchaseInfo;
    }

    /**
     * Selects the books of any of the listed users, using the OR group built by
     * generateUserInfoWhere.
     */
    public ArrayList<BookInfo> selectBookInfoAll(ArrayList<UserInfo> userInfos) {
        String selectBooksQuery = setWhere("select * from BookInfo", generateUserInfoWhere(userInfos));
        return (ArrayList<BookInfo>) select(selectBooksQuery, BookInfo.class);
    }

    /**
     * Returns every downloaded book of every store and user.
     */
    public ArrayList<BookInfo> selectBookInfoAllList() {
        return (ArrayList<BookInfo>) select("select * from BookInfo", BookInfo.class);
    }

    /**
     * Returns the annotation with this id, the BookAnnotation primary key, or null.
     */
    public BookAnnotation selectBookAnnotation(String annotationId) {
        String queryString = setWhere("select * from BookAnnotation", "annotationId='" + annotationId + "'");
        ArrayList<?> list = select(queryString, BookAnnotation.class);
        if (list.size() == 0) return null;

        return (BookAnnotation) list.get(0);
    }

    /**
     * Memos have syncTypeCd 3. With deleteStatus true, soft-deleted D rows are included as well;
     * the newest regDt comes first.
     */
    public ArrayList<BookAnnotation> selectBookAnnotationMemoListPerPage(String ebookId, String storeId, String pageNo, boolean deleteStatus) {

        String queryString = setWhere("select * from BookAnnotation", "ebookId='" + ebookId + "'");
        queryString = addWhere(queryString, "storeId='" + storeId + "'");
        queryString = addWhere(queryString, "syncTypeCd='3'");
        queryString = addWhere(queryString, "pageNo='" + pageNo + "'");
        if (!deleteStatus) queryString = addWhere(queryString, "statusCd!='D'");
        queryString = queryString + " order by" + " " + "regDt" + " " + "desc";

        return (ArrayList<BookAnnotation>) select(queryString, BookAnnotation.class);
    }

    /**
     * Same page query for bookmarks, which have syncTypeCd 1.
     */
    public ArrayList<BookAnnotation> selectBookAnnotationBookmarkPerPage(String ebookId, String storeId, String pageNo, boolean deleteStatus) {
        String queryString = setWhere("select * from BookAnnotation", "ebookId='" + ebookId + "'");
        queryString = addWhere(queryString, "storeId='" + storeId + "'");
        queryString = addWhere(queryString, "syncTypeCd='1'");
        queryString = addWhere(queryString, "pageNo='" + pageNo + "'");
        if (!deleteStatus) queryString = addWhere(queryString, "statusCd!='D'");
        queryString = queryString + " order by" + " " + "regDt" + " " + "desc";

        return (ArrayList<BookAnnotation>) select(queryString, BookAnnotation.class);
    }

    /**
     * Bookmarks of one chapter, the same rows deleteBookAnnotationBookmark marks as deleted.
     */
    public ArrayList<BookAnnotation> selectBookAnnotationBookmark(String ebookId, String storeId, String chapterNo, boolean deleteStatus) {
        String queryString = setWhere("select * from BookAnnotation", "ebookId='" + ebookId + "'");
        queryString = addWhere(queryString, "storeId='" + storeId + "'");
        queryString = addWhere(queryString, "syncTypeCd='1'");
        queryString = addWhere(queryString, "chapterNo='" + chapterNo + "'");
        if (!deleteStatus) queryString = addWhere(queryString, "statusCd!='D'");
        queryString = queryString + " order by" + " " + "regDt" + " " + "desc";

        return (ArrayList<BookAnnotation>) select(queryString, BookAnnotation.class);
    }

    /**
     * Finds an annotation by its sequence together with book, store and type, the same fields
     * updateBookAnnotation uses when annotationId is empty.
     */
    public BookAnnotation selectBookAnnotationBySeq(String seq, String syncTypeCd, String storeId, String ebookId) {
        String queryString = setWhere("select * from BookAnnotation", "seq='" + seq + "'");
        queryString = addWhere(queryString, "ebookId='" + ebookId + "'");
        queryString = addWhere(queryString, "storeId='" + storeId + "'");
        queryString = addWhere(queryString, "syncTypeCd='" + syncTypeCd + "'");

        ArrayList<?> list = select(queryString, BookAnnotation.class);
        if (list.size() == 0) return null;

        return (BookAnnotation) list.get(0);
    }

    /**
     * Lists a book's annotations of one type.
     */
    public ArrayList<BookAnnotation> selectBookAnnotationList(String ebookId, String storeId, String syncTypeCd, boolean sort, boolean toCreateMemoList) {

        String queryString = setWhere("select * from BookAnnotation", "ebookId='" + ebookId + "'");
        queryString = addWhere(queryString, "syncTypeCd='" + syncTypeCd + "'");
        queryString = addWhere(queryString, "storeId='" + storeId + "'");
        // Unless building the memo list, rows whose pagePercent is '-1' are left out.
        if (!toCreateMemoList) queryString = addWhere(queryString, "pagePercent!='-1'");
        // With sort false, soft-deleted D rows are left out; with sort true they are kept.
        if (!sort) queryString = addWhere(queryString, "statusCd!='D'");
        // pagePercent is sorted as text, since every column is created with type text.
        queryString = queryString + " order by" + " " + "pagePercent" + " " + "desc";

        return (ArrayList<BookAnnotation>) select(queryString, BookAnnotation.class);
    }

    /**
     * Same as the four-argument version without the type filter, so memos and bookmarks come back
     * together.
     */
    public ArrayList<BookAnnotation> selectBookAnnotationList(String ebookId, String storeId, boolean sort, boolean forArrayName) {

        String queryString = setWhere("select * from BookAnnotation", "ebookId='" + ebookId + "'");
        queryString = addWhere(queryString, "storeId='" + storeId + "'");
        if (!forArrayName) queryString = addWhere(queryString, "pagePercent!='-1'");
        if (!sort) queryString = addWhere(queryString, "statusCd!='D'");
        queryString = queryString + " order by" + " " + "pagePercent" + " " + "desc";

        return (ArrayList<BookAnnotation>) select(queryString, BookAnnotation.class);
    }




    /**
     * A categoryNo of "0" matches empty or '0', any other value matches as a substring anywhere in
     * categoryNo, and null applies no category filter. The rows are singles outside sets plus set
     * headers with a child that matches the search.
     */
    public ArrayList<BookInfo> selectBookInfoByCategory(String categoryNo, int selectionType, String orderKey, String searchText, boolean orderFlag) {
        categoryNo = escapeLiteral(categoryNo);
        searchText = escapeLiteral(searchText);
        String query = "select * from " + BookInfo.class.getSimpleName() + " as b";
        query += " where 1=1";
        if (categoryNo != null) {
            if ("0".equals(categoryNo)) {
                query += " and (b.categoryNo = '' or b.categoryNo = '0')";
            } else {
                query += " and b.categoryNo like '%" + categoryNo + "%'";
            }
        }

        query += " and ((b.parentCode = '' and b.productType = '0' ";
        if (!TextUtils.isEmpty(searchText)) {
            query += "and (b.title like '%" + searchText + "%' or b.publishingName like '%" + searchText + "%' or b.authorName like '%" + searchText + "%')";
        }
        query += ") ";
        query += "or (b.productCode in (select distinct productCode from " + BookInfo.class.getSimpleName() + " as b2 where b2.parentCode != '' and b2.productType = '1' ";
        if (!TextUtils.isEmpty(searchText)) {
            query += "and (b2.title like '%" + searchText + "%' or b2.publishingName like '%" + searchText + "%' or b2.authorName like '%" + searchText + "%')";
        }
        query += ") and b.parentCode = '' and b.productType = '1'))";

        if (!TextUtils.isEmpty(orderKey)) {
            query += generateOrderBy(orderKey, orderFlag);
        }
        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Returns the first book with this purchase sequence, or null.
     */
    public BookInfo selectBookInfoByPurchaseListSeq(String purchaseListSeq) {
        ArrayList<?> recvList = select(setWhere("select * from " + BookInfo.class.getSimpleName(), "purchaseListSeq='" + purchaseListSeq + "'"), BookInfo.class);
        if (0 == recvList.size()) {
            return null;
        }

        return (BookInfo) recvList.get(0);
    }

    public ArrayList<BookInfo> selectBookInfoByStoreId(String id) {
        return (ArrayList<BookInfo>) select(setWhere("select * from " + BookInfo.class.getSimpleName(), "storeId='" + id + "'"), BookInfo.class);
    }

    /**
     * Leaves out series headers (productType 2) and set headers (productType 1 with an empty
     * parentCode), so only singles and set children remain.
     */
    public ArrayList<BookInfo> selectBookInfoByUserNo(String storeId, String userNo) {
        String query = "select * from " + BookInfo.class.getSimpleName() + " where storeId='" + storeId + "'";

        query += " and userNo='" + userNo + "'";
        query += " and productType != '2'";
        query += " and (parentCode != '' or productType != '1')";

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Returns every row with this ebookId, possibly several sale types or seller orders, as a list
     * that may be empty.
     */
    public ArrayList<BookInfo> selectBookInfoByebookId(String ebookid) {
        ArrayList<?> recvList = select(setWhere("select * from " + BookInfo.class.getSimpleName(), "ebookId='" + ebookid + "'"), BookInfo.class);
        return (ArrayList<BookInfo>) recvList;
    }

    public ArrayList<BookInfo> selectBookInfoByebookIdisArray(String ebookid) {
        ArrayList<?> recvList = select(setWhere("select * from " + BookInfo.class.getSimpleName(), "ebookId='" + ebookid + "'"), BookInfo.class);
        return (ArrayList<BookInfo>) recvList;
    }

    /**
     * uniqueId is the key updateBookReadStatus matches on; the first match or null is returned.
     */
    public BookInfo selectBookInfoByuniqueId(String uniqueId) {
        ArrayList<?> recvList = select(setWhere("select * from " + BookInfo.class.getSimpleName(), "uniqueId='" + uniqueId + "'"), BookInfo.class);
        if (0 == recvList.size()) {
            return null;
        }

        return (BookInfo) recvList.get(0);
    }

    /**
     * Returns the first series header of the code because of the limit 1; the code is quoted by
     * setWhere.
     */
    public BookInfo selectBookInfoForSeriesBookParent(String seriesCode) {
        ArrayList<BookInfo> recvList = (ArrayList<BookInfo>) select(addWhere(setWhere("select * from " + BookInfo.class.getSimpleName(), "seriesCode", seriesCode), "productType='2'") + " limit 1", BookInfo.class);

        if (0 == recvList.size()) {
            return null;
        }
        return recvList.get(0);
    }

    /**
     * Returns null instead of an empty list when there are no series headers.
     */
    public ArrayList<BookInfo> selectBookInfoForSeriesBookParentList() {
        ArrayList<?> recvList = select(setWhere("select * from " + BookInfo.class.getSimpleName(), "productType='2'"), BookInfo.class);

        if (0 == recvList.size())
            return null;
        else
            return (ArrayList<BookInfo>) recvList;
    }

    /**
     * The argument is compared with the saleType column, not with storeId.
     */
    public ArrayList<BookInfo> selectBookInfoList(String storeId) {
        return (ArrayList<BookInfo>) select(setWhere("select * from " + BookInfo.class.getSimpleName(), "saleType", storeId), BookInfo.class);
    }

    /**
     * Keys each row by the (productCode, storeId) pair; when two rows share a pair, the later one
     * replaces the earlier. Failures are printed and return what was read.
     */
    public HashMap<Pair<String, String>, BookInfo> selectBookInfoMap(String query) {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        HashMap<Pair<String, String>, BookInfo> result = new HashMap<Pair<String, String>, BookInfo>();
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    result.put(
                            new Pair<String, String>(c.getString(c.getColumnIndex("productCode")), c.getString(c.getColumnIndex("storeId")))
                            , makeBookInfoByCursor(c)
                    );
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        return result;
    }

    /**
     * Keys by productCode and storeId joined without a separator, for example P1 and s give P1s;
     * updateSetParentMeataMigration looks entries up with the same concatenation.
     */
    public HashMap<String, BookInfo> selectBookInfoMapByStoreId(String query) {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        HashMap<String, BookInfo> result = new HashMap<String, BookInfo>();
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    result.put(
                            c.getString(c.getColumnIndex("productCode")) + c.getString(c.getColumnIndex("storeId"))
                            , makeBookInfoByCursor(c)
                    );
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        return result;
    }

    /**
     * Delegates with orderFlag false, so the order is descending.
     */
    public ArrayList<BookInfo> selectBookInfoPage(final String parentCode, final String orderKey, int page, int numPerPage, final String searchText, final String category, final int selectionType) {
        return selectBookInfoPage(parentCode, orderKey, page, numPerPage, searchText, category, selectionType, false);
    }

    /**
     * Pages the downloaded books under one parent, or the results of a search across the whole
     * table. The structure mirrors getBookTotalCount(table, ...) so that page counts and rows
     * agree.
     */
    public ArrayList<BookInfo> selectBookInfoPage(final String parentCode, final String orderKey, int page, int numPerPage, final String searchText, final String category, final int selectionType, boolean orderFlag) {
        String query;

        if (TextUtils.isEmpty(searchText)) {
            query = setWhere("select * from " + BookInfo.class.getSimpleName(), "parentCode='" + parentCode + "'");
        } else {
            // Search mode wraps a union in a derived table, so the closing parenthesis comes with
            // the search text below; without a search text the parentCode test alone selects the
            // rows.
            query = setWhere("SELECT * FROM (select * from " + BookInfo.class.getSimpleName(), "productCode!= -1 ");
        }
        query = addWhere(query, getSelectionTypeQuery(selectionType));

        if (searchText != null && searchText.length() > 0) {
            String searchLiteral = escapeLiteral(searchText);
            String searchQuery = "(title like '%" + searchLiteral + "%' or publishingName like '%" + searchLiteral + "%' or authorName like '%" + searchLiteral + "%')";

            query = query + "and  productcode in (select parentcode from bookinfo where " + searchQuery + " and producttype =1)" +
                    "and parentcode = ''" +
                    "union select  * from bookinfo where " + searchQuery + "and producttype <> 1) ";
            // In search mode the shelf filter is added by setWhere as a WHERE on the derived
            // table, after its closing parenthesis.
            if (category != null && category.length() > 0) {
                query = setWhere(query, "bookshelfId='" + category + "'");
            }
        } else if (category != null && category.length() > 0) {
            query = addWhere(query, "bookshelfId='" + category + "'");
        }

        if (orderKey != null && orderKey.length() > 0) {
            query = query + generateOrderBy(orderKey, orderFlag);
        }

        // Example: page 2 with 20 per page adds limit 20 offset 40; zero or a negative page size
        // returns every row.
        if (numPerPage > 0) {
            query += " limit " + numPerPage + " offset " + page * numPerPage;
        }

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Top-level shelf list: rows with an empty parentCode that are not series headers, plus set
     * headers whose children match. Quotes in the search text are doubled before it is used.
     */
    public ArrayList<BookInfo> selectBookInfoPage(String bookshelfId, String searchText, String orderKey, boolean orderFlag) {
        searchText = escapeLiteral(searchText);
        String query = "select * from " + BookInfo.class.getSimpleName() + " as b ";
        query += "where 1 = 1";
        if (!TextUtils.isEmpty(bookshelfId)) {
            query = addWhere(query, "bookshelfId", bookshelfId);
        }

        query += " and (";
        query += "(b.parentCode = '' and b.productType != '2' ";
        if (!TextUtils.isEmpty(searchText)) {
            // Runs of whitespace shrink to one space before splitting, so a  b gives the words a
            // and b; each word must appear in title, publisher or author, or else the whole text
            // must.
            String[] searchTextList = searchText.replaceAll("\\s+", " ").split(" ");
            for (String text : searchTextList) {
                query += "and (b.title like '%" + text + "%' or b.publishingName like '%" + text + "%' or b.authorName like '%" + text + "%')";
            }
            query += " or (b.title like '%" + searchText + "%' or b.publishingName like '%" + searchText + "%' or b.authorName like '%" + searchText + "%')";
        }
        query += ") or (b.productCode in ";
        query += "(select distinct productCode from " + BookInfo.class.getSimpleName() + " as b2 where b2.parentCode != '' and b2.productType = '1' ";
        if (!TextUtils.isEmpty(searchText)) {
            for (String text : searchText.replaceAll("\\s+", " ")
                    .split(" ")) {
                query += "and (b2.title like '%" + text
                        + "%' or b2.publishingName like '%" + text
                        + "%' or b2.authorName like '%" + text + "%')";
            }
            query += " or (b2.title like '%" + searchText
                    + "%' or b2.publishingName like '%" + searchText
                    + "%' or b2.authorName like '%" + searchText + "%')";

        }
        // Closes the set branch and the outer group; the shelf and category filters outside it
        // apply to both branches.
        query += ") and b.parentCode = '' and b.productType = '1'";
        query += ")";
        query += ")";

        // leave out books of the filtered category
        if (AppConfig.filterCategory) {
            query += " and b.categoryNo not like '017001039%' ";
        }

        if (!TextUtils.isEmpty(orderKey)) {
            query += generateOrderBy(orderKey, orderFlag);
        }

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Series view list, the row-returning twin of getSeriesBookTotalCount: books outside any
     * series that are singles or set children, plus series headers with a matching volume.
     */
    public ArrayList<BookInfo> selectBookInfoPageSeries(String bookshelfId, String searchText, String orderKey, boolean orderFlag) {
        Log.v("qq", "qq series DBHelper selectBookInfoPageSeries bookShelfId:" + bookshelfId + " /searchText:" + searchText + " /orderKey:" + orderKey + "/orderFlag:" + orderFlag);
        searchText = escapeLiteral(searchText);
        String query = "select * from " + BookInfo.class.getSimpleName() + " as b ";
        query += "where 1 = 1";
        if (!TextUtils.isEmpty(bookshelfId)) {
            query = addWhere(query, "bookshelfId", bookshelfId);
        }

        query += " and (";
        // Set children are listed individually here, not replaced by their set header.
        query += "(b.seriesCode = '0' and (b.productType = '0' or (b.productType = '1' and b.parentCode != ''))";
        if (!TextUtils.isEmpty(searchText)) {
            query += "and (b.title like '%" + searchText + "%' or b.publishingName like '%" + searchText + "%' or b.authorName like '%" + searchText + "%')";
        }
        query += ") or (b.seriesCode in ";
        query += "(select distinct seriesCode from " + BookInfo.class.getSimpleName() + " as b2 where b2.productType != '2' ";
        if (!TextUtils.isEmpty(searchText)) {
            query += "and (b2.title like '%" + searchText + "%' or b2.publishingName like '%" + searchText + "%' or b2.authorName like '%" + searchText + "%')";
        }
        query += ") and b.productType = '2'";
        query += ")";
        query += ")";

        if (AppConfig.filterCategory) {
            query += " and b.categoryNo not like '017001039%' ";
        }

        if (!TextUtils.isEmpty(orderKey)) {
            Log.v("qq", "qq series DBHelper selectBookInfoPageSeries 444");
            query += generateOrderBy(orderKey, orderFlag);
        }
        Log.v("qq", "qq series DBHelper selectBookInfoPageSeries end:" + query);
        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Lists singles and set children, never headers, in one read state, with an optional search,
     * category filter and row limit.
     */
    public ArrayList<BookInfo> selectBookInfoReadstate(String searchText, String orderKey, int limit, int selectionType, boolean orderFlag) {
        searchText = escapeLiteral(searchText);
        String query = "select * from " + BookInfo.class.getSimpleName() + " as b ";
        query += "where 1 = 1";
        query = addWhere(query, getSelectionTypeQuery(selectionType));

        if (!TextUtils.isEmpty(searchText)) {
            query += " and (b.title like '%" + searchText + "%' or b.publishingName like '%" + searchText + "%' or b.authorName like '%" + searchText + "%')";
        }
        query += " and (";
        query += "(b.parentCode = '' and b.productType = '0' ) or (b.parentCode != '' and b.productType = '1')";
        query += ")";
        if (AppConfig.filterCategory) {
            query += " and b.categoryNo not like '017001039%' ";
        }

        if (!TextUtils.isEmpty(orderKey)) {
            query += generateOrderBy(orderKey, orderFlag);
        }
        // A limit of zero or less returns every matching row.
        if (limit > 0) query += " limit " + limit;
        Logger.error("qq", "qq query:" + query);
        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Compares the argument with seriesCode and returns the first series header, or null.
     */
    public BookInfo selectBookInfoSeriesParent(String productCode) {
        ArrayList<BookInfo> recvList = (ArrayList<BookInfo>) select(addWhere(setWhere("select * from " + BookInfo.class.getSimpleName(), "seriesCode", productCode), "productType='2'") + " limit 1", BookInfo.class);

        if (0 == recvList.size()) {
            return null;
        }

        return recvList.get(0);
    }

    /**
     * Returns the header and all the children of the set whose productCode is parentCode, for one
     * user in one store.
     */
    public ArrayList<BookInfo> selectBookInfoSetBook(String storeId, String userNo, String parentCode, String sellerOrderCd) {
        String query = setWhere("select * from " + BookInfo.class.getSimpleName(), "storeId='" + storeId + "'");
        query = addWhere(query, "userNo='" + userNo + "'");
        query = addWhere(query, "productCode='" + parentCode + "'");

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Finds the set header by productCode and an empty parentCode; sellerOrderCd is quoted, so
     * null becomes 'null'.
     */
    public BookInfo selectBookInfoSetParent(String parentCode, String sellerOrderCd) {
        String query = setWhere("select * from " + BookInfo.class.getSimpleName(), "productCode='" + parentCode + "'");
        query = addWhere(query, "parentCode=''");
        query = addWhere(query, "sellerOrderCd", sellerOrderCd);

        ArrayList<BookInfo> recvList = (ArrayList<BookInfo>) select(query, BookInfo.class);
        if (0 == recvList.size()) {
            return null;
        }

        return recvList.get(0);
    }

    /**
     * Returns every downloaded book of a user in a store, headers included.
     */
    public ArrayList<BookInfo> selectBookInfoSyncList(String storeId, String userNo) {
        return (ArrayList<BookInfo>) select(addWhere(setWhere("select * from " + BookInfo.class.getSimpleName(), "storeId='" + storeId + "'"), "userNo='" + userNo + "'"), BookInfo.class);
    }

    /**
     * The nested addWhere calls add store, user, ebookCode, productCode, saleType and productType
     * in that order; the first match or null is returned.
     */
    public BookInfo selectBookInfoWithProductType(String storeId, String userNo, String ebookCode, String productCode, String saleType, String productType) {
        ArrayList<?> recvList = select(
                addWhere(
                        addWhere(
                                addWhere(
                                        addWhere(
                                                addWhere(
                                                        setWhere("select * from " + BookInfo.class.getSimpleName(), "storeId='" + storeId + "'")
                                                        , "userNo='" + userNo + "'"
                                                )
                                                , "ebookCode='" + ebookCode + "'")
                                        , "productCode='" + productCode + "'")
                                , "saleType='" + saleType + "'")
                        , "productType='" + productType + "'")
                , BookInfo.class);

        if (0 == recvList.size()) {
            return null;
        }

        return (BookInfo) recvList.get(0);
    }

    /**
     * bookshelfId is the BookShelf primary key, so at most one row matches.
     */
    public BookShelf selectBookShelf(String bookshelfId) {
        ArrayList<?> recvList = select(setWhere("select * from " + BookShelf.class.getSimpleName(), "bookshelfId='" + bookshelfId + "'"), BookShelf.class);

        if (0 == recvList.size()) {
            return null;
        }

        return (BookShelf) recvList.get(0);
    }

    /**
     * type is a raw SQL condition such as type='5', not a bare value. The rows come sorted by type
     * and then by sequence, both compared as text.
     */
    public ArrayList<BookShelf> selectBookShelfList(String type) {
        String query;

        if (type != null && type.length() > 0) {
            query = setWhere("select * from " + BookShelf.class.getSimpleName(), type);
        } else {
            query = "select * from " + BookShelf.class.getSimpleName();
        }

        query = query + " order by type, sequence";
        return (ArrayList<BookShelf>) select(query, BookShelf.class);
    }

    /**
     * Pages the books of one category with an optional search. Quotes in the search text are
     * doubled before it goes into the query.
     */
    public ArrayList<BookInfo> selectCategoryBookInfoPage(String categoryNo, String orderKey, int page, int numPerPage, String searchText) {
        searchText = escapeLiteral(searchText);

        String Query = setWhere("select * from " + BookInfo.class.getSimpleName(), "categoryNo='" + categoryNo + "'");
        if (searchText != null && searchText.length() > 0) {
            Query = addWhere(Query, "(title like '%" + searchText + "%'");
            Query += " or publishingName like '%" + searchText + "%'";
            Query += " or authorName like '%" + searchText + "%')";
        }

        ArrayList<BookInfo> recvList;
        // For title and authorName, sorting and paging happen in memory through CremaOrder; every
        // other key is ordered and paged by SQL.
        if (orderKey != "title" && orderKey != "authorName") {
            if (orderKey != null && orderKey.length() > 0) {
                Query += generateOrderBy(orderKey);
            }

            if (numPerPage > 0) {
                Query += " limit " + numPerPage + " offset " + page * numPerPage;
            }

            recvList = (ArrayList<BookInfo>) select(Query, BookInfo.class);
        } else {
            recvList = (ArrayList<BookInfo>) select(Query, BookInfo.class);

            // getSubOrderedList receives page and page size so that the in-memory slice matches
            // what SQL paging would return for the other keys.
            CremaOrder AccountOrderObj = new CremaOrder<BookInfo>();
            Comparator orderComparator = AccountOrderObj.getComparator(orderKey);
            if (numPerPage > 0) {
                return AccountOrderObj.getSubOrderedList(orderKey, recvList, page, numPerPage);
            } else {
                return (ArrayList) AccountOrderObj.getOrderedList(orderComparator, recvList);
            }
        }

        return recvList;
    }

    /**
     * Each depth level is three characters of dispNo, so depth 2 selects codes of length 6.
     */
    public ArrayList<PurchaseCategory> selectCategoryList(int depth) {
        String query = "select * from EbookCategory where length(dispNo) = " + depth * 3;
        return (ArrayList<PurchaseCategory>) select(query, PurchaseCategory.class);
    }

    /**
     * Counts items per category at one depth by cutting categoryNo to depth*3 characters and
     * left-joining the counts to EbookCategory, so a category without items gets cnt '0'. Items
     * counted are series headers, set headers and standalone singles, each filtered by user and
     * sale type.
     */
    public ArrayList<PurchaseCategory> selectCategoryList(int depth, boolean isCountZeroExclude, String userNo, String tableName, boolean notInquisitionDispNo, String sellType) {
        String query = "select dispNo, case when cnt is null then '0' else cnt end as cnt, dispNm from EbookCategory as e left"
                + " join (select substr(categoryNo,1," + depth * 3 + ") as cn, count(*) as cnt from " + tableName + " as t where 1 = 1";
        query += " and (";
        query += " ( t.seriesCode in (";
        query += "select distinct seriesCode from " + tableName + " as t4 where t4.productType != '2'";
        if (!TextUtils.isEmpty(userNo)) {
            query += " and t4.userNo = '" + userNo + "'";
        }
        if (!TextUtils.isEmpty(sellType)) {
            // sellType 3 keeps only saleType 3, while any other non-empty value excludes saleType
            // 3; the same rule repeats in each of the three groups.
            if ("3".equals(sellType)) {
                query += " and t4.saleType = '" + sellType + "'";
            } else {
                query += " and t4.saleType != '3' ";
            }
        }
        query += " ) and t.productType = '2'";
        query += " ) or";
        query += " ( t.productCode in(";
        query += "select distinct productCode from " + tableName + " as t5 where t5.parentCode != '' and t5.productType = '1' and t5.seriesCode = '0'";
        if (!TextUtils.isEmpty(userNo)) {
            query += " and t5.userNo = '" + userNo + "'";
        }
        if (!TextUtils.isEmpty(sellType)) {
            if ("3".equals(sellType)) {
                query += " and t5.saleType = '" + sellType + "'";
            } else {
                query += " and t5.saleType != '3' ";
            }
        }
        query += " ) and t.parentCode = '' and t.productType = '1'";
        query += " ) or";
        query += " (";
        query += "t.seriesCode = '0' and t.productType = '0'";
        if (!TextUtils.isEmpty(userNo)) {
            query += " and t.userNo = '" + userNo + "'";
        }
        if (!TextUtils.isEmpty(sellType)) {
            if ("3".equals(sellType)) {
                query += " and t.saleType = '" + sellType + "'";
            } else {
                query += " and t.saleType != '3' ";
            }
        }
        query += " )";
        query += ")";
        // Example at depth 2: substr(categoryNo,1,6) is joined to dispNo, so a book counts toward
        // its depth-2 ancestor.
        query += " group by cn) as p on e.dispNo = p.cn";

        // categoryDep keeps only categories at the requested depth, even though the join already
        // matched codes of that length.
        query += " where categoryDep=" + depth;

        // When requested, one fixed display number is removed from the list.
        if (notInquisitionDispNo) {
            query += " and dispNo != '017001016'";
        }

        // addWhere appends AND after the depth test, which drops categories whose count is '0'.
        if (isCountZeroExclude) {
            query = addWhere(query, "cnt != '0'");
        }

        query += " order by dispNm";
        return (ArrayList<PurchaseCategory>) select(query, PurchaseCategory.class);
    }

    /**
     * Returns the book-club volumes (saleType 3) of a series, without the header row.
     */
    public ArrayList<BookInfo> selectChildBookInfoBookClubBySeriesCode(String seriesCode) {
        String query = "select * from " + BookInfo.class.getSimpleName() + " as b ";
        query += "where 1 = 1";
        query += " and b.seriesCode = '" + seriesCode
                + "' and b.productType != '2' and b.saleType == '3'";

        Logger.error("qq", "qq sort query:" + query);
        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    /**
     * Returns a store's devices with the newest regDate first.
     */
    public ArrayList<DeviceInfo> selectDeviceInfoList(String storeId) {
        return (ArrayList<DeviceInfo>) select(setWhere("select * from " + DeviceInfo.class.getSimpleName(), "storeId='" + storeId + "'") + " order by regDate desc", DeviceInfo.class);
    }

    /**
     * Selects downloaded books by purchase sequence, under a table alias.
     */
    public ArrayList<BookInfo> selectEbookInfoTableForDebug(String purchaseListSeq) {
        String where = "P.purchaseListSeq = '" + purchaseListSeq + "'";
        return (ArrayList<BookInfo>) this.select(setWhere("SELECT P.* "
                + " FROM " + BookInfo.class.getSimpleName() + " P", where), BookInfo.class);
    }

    /**
     * Selects books whose tts, version and readDirection columns are all empty strings.
     */
    public ArrayList<BookInfo> selectEmptyNewColumnBookInfo() {
        String query = "select * from " + BookInfo.class.getSimpleName() + " where (tts = null or tts = '') and (version = null or version = '') and (readDirection = null or readDirection = '')";
        return (ArrayList<BookInfo>) this.select(query, BookInfo.class);
    }

    /**
     * Finds series that have downloaded volumes but no downloaded series header, one row per
     * seriesCode, joined to that series' purchase header. The result carries the columns of both
     * sides, and select keeps the later value where names repeat.
     */
    public ArrayList<BookInfo> selectEmptySeriesParentBookInfo() {
        String query = "select * from (select * from " + BookInfo.class.getSimpleName() + " as b1 where b1.productType != '2' and b1.seriesCode != '0' "
                + "and not exists (select * from " + BookInfo.class.getSimpleName() + " as b2 where b2.productType = '2' and b1.seriesCode = b2.seriesCode) "
                + "group by seriesCode) as r inner join PurchaseInfo as p "
                + "on r.seriesCode = p.seriesCode and p.productType = '2'";
        return (ArrayList<BookInfo>) this.select(query, BookInfo.class);
    }

    /**
     * Same as selectEmptySeriesParentBookInfo, but the purchase header must also belong to the
     * same user as the grouped volume.
     */
    public ArrayList<BookInfo> selectEmptySeriesParentBookInfoEqualUserNo() {
        String query = "select * from (select * from " + BookInfo.class.getSimpleName() + " as b1 where b1.productType != '2' and b1.seriesCode != '0' "
                + "and not exists (select * from " + BookInfo.class.getSimpleName() + " as b2 where b2.productType = '2' and b1.seriesCode = b2.seriesCode) "
                + "group by seriesCode) as r inner join PurchaseInfo as p "
                + "on r.seriesCode = p.seriesCode and p.productType = '2' and r.userNo = p.userNo";
        return (ArrayList<BookInfo>) this.select(query, BookInfo.class);
    }

    /**
     * Returns a user's books whose seriesCode is still NULL, the rows updateEmptySeriesBookInfo
     * fills in.
     */
    public ArrayList<BookInfo> selectEmptySerieseBookInfo(String userNo) {
        String query = "select * from " + BookInfo.class.getSimpleName();
        query = setWhere(query, "userNo", userNo);
        query = query + " and seriesCode is null";
        return (ArrayList<BookInfo>) this.select(query, BookInfo.class);
    }



    /**
     * fontName is the FontInfo primary key; quotes in the name are doubled before it is inserted.
     */
    public FontInfo selectFontInfo(String strFontName) {
        ArrayList<?> _list = select(DBHelper.this.setWhere("select * from FontInfo", "fontName='" + escapeQuotes(strFontName) + "'"), FontInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (FontInfo)_list.get(0);
    }

    /**
     * Without a position type, every font is returned.
     */
    public ArrayList<FontInfo> selectFontInfoAll(String aPosType) {
        String strQuery = "select * from FontInfo";
        if (aPosType != null && aPosType.length() > 0) {
            strQuery = setWhere(strQuery, "fontPosType='" + escapeQuotes(aPosType) + "'");
        }
        return (ArrayList<FontInfo>)select(strQuery, FontInfo.class);
    }

    public FontInfo selectFontInfoFromFontFamily(String strFontFamily) {
        ArrayList<?> _list = select(DBHelper.this.setWhere("select * from FontInfo", "fontFamily='" + escapeQuotes(strFontFamily) + "'"), FontInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (FontInfo)_list.get(0);
    }

    /**
     * Returns only fonts with a non-empty path, the same filter getFontInfoCount counts.
     */
    public ArrayList<FontInfo> selectFontInfoList() {
        String strQuery = setWhere("select * from FontInfo", "path!=''");
        return (ArrayList<FontInfo>)select(strQuery, FontInfo.class);
    }

    /**
     * Returns PDF books of the store id user whose savePath contains the given text.
     */
    public ArrayList<BookInfo> selectGuideFile(String universityValue) {
        String strQuery = setWhere("SELECT * FROM BookInfo", "storeId = 'user' AND contentsType = 'PDF'");
        strQuery = addWhere(strQuery, "(savePath LIKE '%" + escapeQuotes(universityValue) + "%')");
        return selectBookInfo(strQuery);
    }

    /**
     * Returns the most recently ordered volume of a user's series, leaving out the header row.
     */
    public PurchaseInfo selectLastOrderdateSeriesPurchaseInfo(String strSeriesCode, String strStoreId, String strUserNo) {
        String strQuery = setWhere("select * from PurchaseInfo", "seriesCode", strSeriesCode);
        strQuery = addWhere(strQuery, "storeId", strStoreId);
        strQuery = addWhere(strQuery, "userNo", strUserNo);
        strQuery = addWhere(strQuery, "productType!='2'");
        strQuery += " order by orderDate desc limit 1";
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (PurchaseInfo)_list.get(0);
    }

    /**
     * Same as selectLastOrderdateSeriesPurchaseInfo but ranked by regDate.
     */
    public PurchaseInfo selectLastRegdateSeriesPurchaseInfo(String strSeriesCode, String strStoreId, String strUserNo) {
        String strQuery = setWhere("select * from PurchaseInfo", "seriesCode", strSeriesCode);
        strQuery = addWhere(strQuery, "storeId", strStoreId);
        strQuery = addWhere(strQuery, "userNo", strUserNo);
        strQuery = addWhere(strQuery, "productType!='2'");
        strQuery += " order by regDate desc limit 1";
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (PurchaseInfo)_list.get(0);
    }

    /**
     * Keeps volumes of the series with a serial number, skips saleType -1, filters on the cast
     * serial number against the given value, and takes the smallest one that remains.
     */
    public BookInfo selectNextSeriesBook(String seriesCode, String serialNumber) {
        String query = setWhere("select * from BookInfo", "seriesCode", seriesCode);
        query = query + " and saleType != '-1'";
        query = query + " and serialNumber is not null and serialNumber != ''";
        // The given serial number is written as a quoted literal after its quotes are doubled.
        query = query + " and cast(serialNumber as integer) > '" + escapeQuotes(serialNumber) + "'";
        query = query + " order by cast(serialNumber as integer) limit 1";
        ArrayList<?> _list = select(query, BookInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (BookInfo)_list.get(0);
    }

    /**
     * Same result shape as selectPurchaseInfo(String): rows are built by makePurchasefoByCursor,
     * so the query must return each PurchaseInfo column.
     */
    public ArrayList<PurchaseInfo> selectNoReflection(String aQuery) {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        ArrayList<PurchaseInfo> _list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(aQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    PurchaseInfo data = makePurchasefoByCursor(cursor);
                    _list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return _list;
    }

    /**
     * Finds the set header by productCode; an empty sellerOrderCd matches NULL or '', and any
     * other value is matched exactly.
     */
    public BookInfo selectParentBookInfoByProductCode(String productCode, String sellerOrderCd) {
        String query = setWhere("select * from BookInfo", "productCode='" + escapeQuotes(productCode) + "'");
        query = addWhere(query, "parentCode=''");
        query = TextUtils.isEmpty(sellerOrderCd) ? addWhere(query, "(sellerOrderCd  IS NULL OR sellerOrderCd = '')") : addWhere(query, "sellerOrderCd",
                                                                                                                                 sellerOrderCd);
        ArrayList<?> _list = select(query, BookInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (BookInfo)_list.get(0);
    }

    /**
     * Returns the first series header of the code, or null.
     */
    public BookInfo selectParentBookInfoBySeriesCode(String strSeriesCode) {
        String strQuery = setWhere("select * from BookInfo", "seriesCode", strSeriesCode);
        strQuery = addWhere(strQuery, "productType='2'");
        strQuery += " limit 1";
        ArrayList<?> _list = select(strQuery, BookInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (BookInfo)_list.get(0);
    }

    /**
     * Finds a downloaded row by ebookId that is not a set child.
     */
    public BookInfo selectParentBookInfoByebookId(String strebookId) {
        String strQuery = setWhere("select * from BookInfo", "ebookId='" + escapeQuotes(strebookId) + "'");
        strQuery = addWhere(strQuery, "parentCode=''");
        ArrayList<?> _list = select(strQuery, BookInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (BookInfo)_list.get(0);
    }

    /**
     * Mirror of selectNextSeriesBook: the comparison is reversed and the order descending, so the
     * largest serial below the given one comes first.
     */
    public BookInfo selectPrevSeriesBook(String seriesCode, String serialNumber) {
        String query = setWhere("select * from BookInfo", "seriesCode", seriesCode);
        query = query + " and saleType != '-1'";
        query = query + " and serialNumber is not null and serialNumber != ''";
        query = query + " and cast(serialNumber as integer) < '" + escapeQuotes(serialNumber) + "'";
        query = query + " order by cast(serialNumber as integer) desc limit 1";
        ArrayList<?> _list = select(query, BookInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (BookInfo)_list.get(0);
    }

    /**
     * Matches the six key columns of the given purchase and returns the first row or null.
     */
    public PurchaseInfo selectPurchaseInfo(PurchaseInfo purchaseInfo) {
        String strQuery = setWhere("select * from PurchaseInfo", "productCode", purchaseInfo.productCode);
        strQuery = addWhere(strQuery, "ebookCode", purchaseInfo.ebookCode);
        strQuery = addWhere(strQuery, "userNo", purchaseInfo.userNo);
        strQuery = addWhere(strQuery, "storeId", purchaseInfo.storeId);
        strQuery = addWhere(strQuery, "saleType", purchaseInfo.saleType);
        strQuery = addWhere(strQuery, "sellerOrderCd", purchaseInfo.sellerOrderCd);
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (PurchaseInfo)_list.get(0);
    }

    /**
     * Matches four key columns, so any sale type or seller order of that book can be returned.
     */
    public PurchaseInfo selectPurchaseInfo(String storeId, String userNo, String ebookCode, String productCode) {
        String strQuery = setWhere("select * from PurchaseInfo", "storeId='" + escapeQuotes(storeId) + "'");
        strQuery = addWhere(strQuery, "userNo='" + escapeQuotes(userNo) + "'");
        strQuery = addWhere(strQuery, "ebookCode='" + escapeQuotes(ebookCode) + "'");
        strQuery = addWhere(strQuery, "productCode='" + escapeQuotes(productCode) + "'");
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (PurchaseInfo)_list.get(0);
    }

    public PurchaseInfo selectPurchaseInfo(String productCode, String ebookCode, String userNo, String storeId, String saleType, String sellerOrderCd) {
        String strQuery = setWhere("select * from PurchaseInfo", "productCode", productCode);
        strQuery = addWhere(strQuery, "ebookCode", ebookCode);
        strQuery = addWhere(strQuery, "userNo", userNo);
        strQuery = addWhere(strQuery, "storeId", storeId);
        strQuery = addWhere(strQuery, "saleType", saleType);
        strQuery = addWhere(strQuery, "sellerOrderCd", sellerOrderCd);
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (PurchaseInfo)_list.get(0);
    }

    /**
     * Each row goes through makePurchasefoByCursor, so the query must return every PurchaseInfo
     * column, normally select * or P.*.
     */
    public ArrayList<PurchaseInfo> selectPurchaseInfo(String aQuery) {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        ArrayList<PurchaseInfo> _list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(aQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    PurchaseInfo data = makePurchasefoByCursor(cursor);
                    _list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return _list;
    }

    /**
     * Lists a user's singles and set headers with optional emulator, sale-type, search and
     * not-downloaded filters.
     */
    public ArrayList<PurchaseInfo> selectPurchaseInfo(String userNo, String orderKey, String searchText, boolean exceptPurchase, boolean isDesc, String aSaleType) {
        String strQuery = "select * from PurchaseInfo as p where userNo = '" + escapeQuotes(userNo) + "' ";
        if (BookUtils.isEmulator)
            strQuery += "and p.categoryNo not like '017001039%' ";

        // saleType 1 matches saleType 1 rows that lack a rent start or end date; any other
        // non-zero value matches that saleType or any row carrying both rent dates. "0" applies no
        // filter.
        if (!TextUtils.isEmpty(aSaleType) && !aSaleType.equals("0")) {
            if ("1".equals(aSaleType))
                strQuery += "and ( p.saleType = '" + escapeQuotes(aSaleType) + "' and ( p.rentStartDate = '' or p.rentEndDate = '') ) ";
            else
                strQuery += "and ( p.saleType = '" + escapeQuotes(aSaleType) + "' or ( p.rentStartDate != '' and p.rentEndDate != '') ) ";
        }
        // The singles group and the set-header group follow, joined by OR inside one parenthesis
        // that ends the WHERE.
        strQuery += "and ((p.parentCode = '' and p.productType = '0' ";
        String searchValue = escapeQuotes(searchText);
        if (!TextUtils.isEmpty(searchText)) {
            strQuery += "and (p.title like '%" + searchValue + "%' or p.publishingName like '%" + searchValue + "%' or p.authorName like '%" + searchValue + "%')";
        }
        // exceptPurchase keeps only books with no BookInfo row of the same ebookId, that is, ones
        // not downloaded.
        if (exceptPurchase) {
            strQuery += " and (not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
        }
        strQuery += ") ";
        strQuery += "or (p.productCode in (select distinct productCode from PurchaseInfo as p2 where p2.parentCode != '' and p2.productType = '1' ";
        if (!TextUtils.isEmpty(searchText)) {
            strQuery += "and (p2.title like '%" + searchValue + "%' or p2.publishingName like '%" + searchValue + "%' or p2.authorName like '%" + searchValue + "%')";
        }
        if (exceptPurchase) {
            strQuery += " and (not exists (select b.ebookId from BookInfo as b where p2.ebookId = b.ebookId))";
        }
        strQuery += ") ";
        strQuery += "and p.parentCode = '' and p.productType='1'))";
        if (!TextUtils.isEmpty(orderKey))
            strQuery += generateOrderBy(orderKey, isDesc);
        Logger.verbose("DBHelper", "DBHelper selectPurchaseInfo query :" + strQuery);
        return (ArrayList<PurchaseInfo>)select(strQuery, PurchaseInfo.class);
    }

    /**
     * Returns the purchases under one parent code split into the all, non-rent and rent buckets of
     * getPurchaseMapSaleType. Singles under the parent and every productType 1 child are selected,
     * then sorted in memory.
     */
    public HashMap<Integer, ArrayList<PurchaseInfo>> selectPurchaseInfo(String parentCode, String orderKey, String searchText, boolean isNewItem) {
        Logger.verbose("DBHelper", "DBHelper selectPurchaseInfo parentCode:" + parentCode + " /orderKey:" + orderKey + "/searchText:" + searchText + "/isNew:" + isNewItem);
        String strQuery = setWhere("SELECT P.*  FROM PurchaseInfo P", "((P.parentCode = '" + escapeQuotes(parentCode) + "' AND P.productType = '0'");
        if (BookUtils.isEmulator)
            strQuery += " and p.categoryNo not like '017001039%' ";
        String searchValue = escapeQuotes(searchText);
        if (!TextUtils.isEmpty(searchText)) {
            strQuery = addWhere(strQuery, "(P.title LIKE '%" + searchValue + "%' or P.publishingName LIKE '%" + searchValue + "%' or P.authorName LIKE '%" + searchValue + "%')");
        }
        // The second group has no parent filter: set children of any set are selected and later
        // collapsed to their headers by getPurchaseMapSaleType.
        strQuery += ") OR (P.parentCode != ''";
        strQuery = addWhere(strQuery, "P.productType = '1'");
        if (!TextUtils.isEmpty(searchText)) {
            strQuery = addWhere(strQuery, "(P.title LIKE '%" + searchValue + "%' or P.publishingName LIKE '%" + searchValue + "%' or P.authorName LIKE '%" + searchValue + "%')");
        }
        strQuery += "))";
        // addWhere joins the not-downloaded test after both groups have closed, so it limits both
        // of them.
        if (isNewItem)
            strQuery = addWhere(strQuery, "((NOT EXISTS (SELECT B.ebookId FROM BookInfo B Where P.ebookId = B.ebookId)))");
        Logger.verbose("DBHelper", "DBHelper selectPurchaseInfo query 2:" + strQuery);
        ArrayList<PurchaseInfo> all_purchase_list = selectPurchaseInfo(strQuery);
        // Sorting before bucketing keeps each bucket in the requested order, since the buckets
        // keep the input order.
        ArrayList<PurchaseInfo> ordered_purchase_list = getPurchaseOrderedList(all_purchase_list, orderKey);
        return getPurchaseMapSaleType(ordered_purchase_list);

    }

    public ArrayList<PurchaseInfo> selectPurchaseInfoAll() {
        String strQuery = "select * from PurchaseInfo";
        return (ArrayList<PurchaseInfo>)select(strQuery, PurchaseInfo.class);
    }

    /**
     * Counts a user's singles and set headers, the same items selectPurchaseInfo(userNo, ...)
     * lists without filters.
     */
    public int selectPurchaseInfoAllCnt(String userNo) {
        String strQuery = "select count(*) from PurchaseInfo as p where userNo = '" + escapeQuotes(userNo) + "' ";
        strQuery += "and ((p.parentCode = '' and p.productType = '0' ";
        strQuery += ") ";
        strQuery += "or (p.productCode in (select distinct productCode from PurchaseInfo as p2 where p2.parentCode != '' and p2.productType = '1' ";
        strQuery += ") ";
        strQuery += "and p.parentCode = '' and p.productType='1'))";
        return getCount(strQuery);

    }

    /**
     * Without search text, returns every purchase of every store and user.
     */
    public ArrayList<PurchaseInfo> selectPurchaseInfoAllList(String strSearchString) {
        String strQuery = "select * from PurchaseInfo";
        if (strSearchString != null && strSearchString.length() > 0) {
            String searchValue = escapeQuotes(strSearchString);
            strQuery = setWhere("select * from PurchaseInfo", "(title like '%" + searchValue + "%'");
            strQuery += " or publishingName like '%" + searchValue + "%'";
            strQuery += " or authorName like '%" + searchValue + "%')";
        }
        return selectPurchaseInfo(strQuery);
    }

    public ArrayList<PurchaseInfo> selectPurchaseInfoAllList(String storeId, String userNo) {
        String strQuery = setWhere("select * from PurchaseInfo", "(storeId='" + escapeQuotes(storeId) + "'");
        strQuery = addWhere(strQuery, "userNo=" + userNo);
        return selectPurchaseInfo(strQuery);
    }

    /**
     * Returns null instead of an empty list when no purchase has this productCode.
     */
    public ArrayList<PurchaseInfo> selectPurchaseInfoByProductCode(String productCode) {
        String strQuery = setWhere("select * from PurchaseInfo", "productCode='" + escapeQuotes(productCode) + "'");
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        return _list.size() == 0 ? null : (ArrayList<PurchaseInfo>)_list;
    }

    /**
     * Reads a PurchaseInfo row but maps it into a BookInfo through select, which sets fields by
     * column name and skips columns that BookInfo lacks.
     */
    public BookInfo selectPurchaseInfoByProductType(String storeId, String userNo, String ebookCode, String productCode, String saleType, String productType, String sellerOrderCd) {
        String strQuery = setWhere("select * from PurchaseInfo", "storeId='" + escapeQuotes(storeId) + "'");
        strQuery = addWhere(strQuery, "userNo='" + escapeQuotes(userNo) + "'");
        strQuery = addWhere(strQuery, "ebookCode='" + escapeQuotes(ebookCode) + "'");
        strQuery = addWhere(strQuery, "productCode='" + escapeQuotes(productCode) + "'");
        strQuery = addWhere(strQuery, "saleType='" + escapeQuotes(saleType) + "'");
        strQuery = addWhere(strQuery, "productType='" + escapeQuotes(productType) + "'");
        strQuery = TextUtils.isEmpty(sellerOrderCd) ? addWhere(strQuery, "(sellerOrderCd IS NULL OR sellerOrderCd = '')") : addWhere(strQuery, "sellerOrderCd='" + escapeQuotes(sellerOrderCd) + "'");
        ArrayList<?> _list = select(strQuery, BookInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (BookInfo)_list.get(0);
    }

    /**
     * Returns the first purchase with this ebookId, of any sale type, or null.
     */
    public PurchaseInfo selectPurchaseInfoByebookId(String strebookId) {
        String strQuery = setWhere("select * from PurchaseInfo", "ebookId='" + escapeQuotes(strebookId) + "'");
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (PurchaseInfo)_list.get(0);
    }

    public PurchaseInfo selectPurchaseInfoByuniqueId(String struniqueId) {
        String strQuery = setWhere("select * from PurchaseInfo", "uniqueId='" + escapeQuotes(struniqueId) + "'");
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (PurchaseInfo)_list.get(0);
    }

    /**
     * Returns null instead of an empty list when the user has no purchases.
     */
    public ArrayList<PurchaseInfo> selectPurchaseInfoForList(String storeId, String userNo) {
        String strQuery = setWhere("select * from PurchaseInfo", "storeId='" + escapeQuotes(storeId) + "'");
        strQuery = addWhere(strQuery, "userNo='" + escapeQuotes(userNo) + "'");
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        return _list.size() == 0 ? null : (ArrayList<PurchaseInfo>)_list;
    }

    /**
     * Returns the series header purchase mapped into a BookInfo, or null.
     */
    public BookInfo selectPurchaseInfoForSeriesBookParent(String strSeriesCode) {
        String strQuery = setWhere("select * from PurchaseInfo", "seriesCode", strSeriesCode);
        strQuery = addWhere(strQuery, "productType='2'");
        strQuery += " limit 1";
        ArrayList<?> _list = select(strQuery, BookInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (BookInfo)_list.get(0);
    }

    /**
     * Matches store, user and ebookCode and returns the first row of any sale type.
     */
    public PurchaseInfo selectPurchaseInfoForUnDrm(String storeId, String userNo, String ebookCode) {
        String strQuery = setWhere("select * from PurchaseInfo", "storeId='" + escapeQuotes(storeId) + "'");
        strQuery = addWhere(strQuery, "userNo='" + escapeQuotes(userNo) + "'");
        strQuery = addWhere(strQuery, "ebookCode='" + escapeQuotes(ebookCode) + "'");
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (PurchaseInfo)_list.get(0);
    }

    /**
     * Builds a flat filter over PurchaseInfo: each non-empty argument adds one condition, and the
     * result is sorted in memory by getPurchaseOrderedList.
     */
    public ArrayList<PurchaseInfo> selectPurchaseInfoList(String aUserNo, String aOrderKey, String aSeachString, String aSaleType, String aUserSelected, String aCategoryNo, String aContentsType, String aIsBookExists, String aBookType, String aPieriod, String aRegDate) {
        String strQuery = "select  * from PurchaseInfo as p";
        // A period restricts the rows to purchases whose ebookCode appears in BookClubBestSeller
        // for that period.
        if (!TextUtils.isEmpty(aPieriod))
            strQuery = "select * from (select * from PurchaseInfo as a where a.ebookCode in (select ebookCode from BookClubBestSeller where period = '" + escapeQuotes(aPieriod) + "')) as p";
        strQuery += " where 1=1";
        if (BookUtils.isEmulator)
            strQuery += " and p.categoryNo not like '017001039%'";
        if (!TextUtils.isEmpty(aUserNo))
            strQuery += " and p.userNo = '" + escapeQuotes(aUserNo) + "'";
        // "0" matches an empty or '0' category; any other code is matched as a prefix, so a parent
        // category includes its subcategories.
        if (aCategoryNo != null) {
            if ("0".equals(aCategoryNo))
                strQuery += " and (p.categoryNo = '' or p.categoryNo = '0')";
            else
                strQuery += " and p.categoryNo like '" + escapeQuotes(aCategoryNo) + "%'";
        }
        if (!TextUtils.isEmpty(aSeachString)) {
            String searchValue = escapeQuotes(aSeachString);
            strQuery += " and (p.title like '%" + searchValue + "%' or p.publishingName like '%" + searchValue + "%' or p.authorName like '%" + searchValue + "%')";
        }
        // 1 is saleType 1 without both rent dates; 2 is saleType 2 or saleType 1 with both dates;
        // 3 is exact; any other value excludes saleType 3 and -1.
        if (!TextUtils.isEmpty(aSaleType)) {
            if ("1".equals(aSaleType))
                strQuery += " and ( p.saleType = '" + aSaleType + "' and ( p.rentStartDate = '' or p.rentEndDate = '') ) ";
            else if (aSaleType.equals("2"))
                strQuery += " and ( p.saleType = '" + aSaleType + "' or ( p.saleType = '1' and p.rentStartDate != '' and p.rentEndDate != '') ) ";
            else if (aSaleType.equals("3"))
                strQuery += " and p.saleType = '" + aSaleType + "' ";
            else
                strQuery += " and p.saleType != '3' and p.saleType != '-1'";
        }

        if (!TextUtils.isEmpty(aUserSelected))
            strQuery += " and p.userSelected = '" + escapeQuotes(aUserSelected) + "' ";
        // A book type, when given, takes precedence over the contents type filter
        if (!TextUtils.isEmpty(aBookType)) {
            if (aBookType.equals("KEY_PURCHASE_LIST_TYPE_EPUB")) {
                strQuery += " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and p.contentsSubType = '1'";
            } else if (aBookType.equals("KEY_PURCHASE_LIST_TYPE_EPUB_3_0")) {
                strQuery += " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and (p.contentsSubType = '2' or p.contentsSubType = '3')";
            } else if (aBookType.equals("KEY_PURCHASE_LIST_TYPE_PDF")) {
                strQuery += " and p.contentsType = 'PDF' and p.contentsSubType = '1'";
            } else if (aBookType.equals("KEY_PURCHASE_LIST_TYPE_MPDF")) {
                strQuery += " and ((p.contentsType = 'PDF' and p.contentsSubType = '2') or p.contentsType = 'PDF_EDU')";
            } else if (aBookType.equals("KEY_PURCHASE_LIST_TYPE_COMIC")) {
                strQuery += " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
            }
        } else if (!TextUtils.isEmpty(aContentsType)) {
            if (aContentsType.equals("EPUB")) {
                strQuery += " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD')";
            } else if (aContentsType.equals("PDF")) {
                strQuery += " and (p.contentsType = 'PDF' or p.contentsType = 'PDF_EDU')";
            } else if (aContentsType.equals("COMIC")) {
                strQuery += " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
            }
        }
        // "1" keeps purchases that have a downloaded BookInfo row with the same ebookId; any other
        // value keeps those that do not.
        if (!TextUtils.isEmpty(aIsBookExists)) {
            if (aIsBookExists.equals("1")) {
                strQuery += " and (exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
            } else {
                strQuery += " and (not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
            }
        }
        // regDate is compared as text, so both values must use the same sortable format.
        if (!TextUtils.isEmpty(aRegDate))
            strQuery += " and p.regDate > '" + escapeQuotes(aRegDate) + "'";
        // Ordering happens in memory, so orderKey may name criteria that generateOrderBy does not
        // know.
        return getPurchaseOrderedList(selectPurchaseInfo(strQuery), aOrderKey);
    }

    /**
     * Doubles single quotes for use inside a quoted literal; null stays null and would be written
     * as the text null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }


	/**
	 * <pre>
	 * Discription:
	 *    시리즈, 패키지, 단권 구매 목록 조회
	 * </pre>
	 * 
	 * @param userNo
	 * @param orderBy
	 * @param searchText
	 * @param ascending
	 * @param saleType
	 * @return
	 */
	public ArrayList<PurchaseInfo> selectPurchaseInfoListCustomizeForCrema(String userNo, String orderBy, String searchText, boolean ascending, String saleType)
	{
		// Quotes are doubled because the search text and sale type are written straight into
		// quoted literals; userNo goes through the quoting addWhere.
		searchText = escapeSqlLiteral(searchText);
		saleType = escapeSqlLiteral(saleType);

    	String query = "select * from PurchaseInfo as p where 1= 1";
    	
    	query = addWhere(query, "userNo", userNo);

		// 에뮬일때는 국정교과서 제외
		if(BookUtils.isEmulator) {
			query += " and p.categoryNo not like '017001039%' " ;
		}
    	
		// Three OR groups: series headers that have a matching volume, set headers that have a
		// matching child with seriesCode 0, and rows that are series headers or standalone singles
		// matching the filters themselves.
		query += " and (";
		query += "( p.seriesCode in (";
		query += "select distinct seriesCode from PurchaseInfo as p4 where p4.productType != '2'";

		if(!TextUtils.isEmpty(searchText))
			query += " and (p4.title like '%" + searchText + "%' or p4.publishingName like '%" + searchText + "%' or p4.authorName like '%" + searchText + "%')";

		// A sale type of "0" means no sale-type filter; 1 and other values follow the rent-date
		// rule of selectPurchaseInfo(userNo, ...).
		if(!TextUtils.isEmpty(saleType) && !saleType.equals("0")) {
			if("1".equals(saleType)) {
				query += "and ( p4.saleType = '" + saleType + "' and ( p4.rentStartDate = '' or p4.rentEndDate = '') ) ";
			} else {
				query += "and ( p4.saleType = '" + saleType + "' or ( p4.rentStartDate != '' and p4.rentEndDate != '') ) ";
			}
		}

		// This closes subquery p4 and requires the outer row to be the series header, so each
		// series appears once.
		query += ") and p.productType = '2'";		//시리즈
		query += ") or ";

		query += "( p.productCode in (";
		query += "select distinct productCode from PurchaseInfo as p5 where p5.parentCode != '' and p5.productType = '1' and seriesCode = '0'";
		if(!TextUtils.isEmpty(searchText))
			query += " and (p5.title like '%" + searchText + "%' or p5.publishingName like '%" + searchText + "%' or p5.authorName like '%" + searchText + "%')";

		if(!TextUtils.isEmpty(saleType) && !saleType.equals("0")) {
			if("1".equals(saleType)) {
				query += "and ( p5.saleType = '" + saleType + "' and ( p5.rentStartDate = '' or p5.rentEndDate = '') ) ";
			} else {
				query += "and ( p5.saleType = '" + saleType + "' or ( p5.rentStartDate != '' and p5.rentEndDate != '') ) ";
			}
		}

		query += ") and p.parentCode = '' and p.productType='1'";	//패키지
		query += ") or";

		// The third group also admits series headers directly when they match the search and sale
		// type themselves.
		query += "(( p.productType = '2' or (p.seriesCode = '0' and p.productType = '0'))";
		if(!TextUtils.isEmpty(searchText))
			query += " and (p.title like '%" + searchText + "%' or p.publishingName like '%" + searchText + "%' or p.authorName like '%" + searchText + "%')";

		if(!TextUtils.isEmpty(saleType) && !saleType.equals("0")) {
			if("1".equals(saleType)) {
				query += "and ( p.saleType = '" + saleType + "' and ( p.rentStartDate = '' or p.rentEndDate = '') ) ";
			} else {
				query += "and ( p.saleType = '" + saleType + "' or ( p.rentStartDate != '' and p.rentEndDate != '') ) ";
			}
		}

		query += ")";

		query += ")";

		// ascending is passed as the isAsc flag, so true sorts in ascending order.
		if(!TextUtils.isEmpty(orderBy))
			query += generateOrderBy(orderBy, ascending);

		Logger.error("qq", "qq query query:" + query);
        return (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
	}

	/**
	 * <pre>
	 * Discription:
	 *    도서 목록용 구매 목록 조회 (시리즈, 패키지, 단권)
	 * </pre>
	 * 
	 * @param userNo
	 * @param orderBy
	 * @param searchText
	 * @param ascending
	 * @return
	 */
	public ArrayList<PurchaseInfo> selectPurchaseInfoList(String userNo, String orderBy, String searchText, boolean ascending, String saleType, String userSelected, String categoryNo, int downloadState, String contentsType
			, String search_option, String contents_type, String purchase_available_dt, String bestSellerPeriod, String selected_at)
	{
		// Returns only the six key columns of each item, through
		// selectNoReflectionSimplePurchaseInfo. Filters are applied to volumes (p4), set children
		// (p5) and singles, and headers stand in for their matches. Every text argument has its
		// quotes doubled first.
		userNo = escapeSqlLiteral(userNo);
		searchText = escapeSqlLiteral(searchText);
		saleType = escapeSqlLiteral(saleType);
		userSelected = escapeSqlLiteral(userSelected);
		categoryNo = escapeSqlLiteral(categoryNo);
		purchase_available_dt = escapeSqlLiteral(purchase_available_dt);
		bestSellerPeriod = escapeSqlLiteral(bestSellerPeriod);
		selected_at = escapeSqlLiteral(selected_at);

    	// This projection must list each column makeSimplePurchasefoByCursor reads, since it looks
    	// each one up by name.
    	String query = "select ebookCode, saleType, productCode, productType, sellerOrderCd, userNo from PurchaseInfo as p";

		// A best-seller period adds the listed purchases, plus the series headers of any series
		// that contains one of them.
		if (!TextUtils.isEmpty(bestSellerPeriod))
		{
			query = "select ebookCode, saleType, productCode, productType, sellerOrderCd, userNo from (select * from PurchaseInfo as a where a.ebookCode in (select ebookCode from BookClubBestSeller where period = '" 
					+ bestSellerPeriod + "') or (a.productType = '2' and a.seriesCode in (select seriesCode from PurchaseInfo as b where b.ebookCode in (select ebookCode from BookClubBestSeller where period = '" 
					+ bestSellerPeriod + "')))) as p";
		}

		query += " where 1=1";

		if (categoryNo != null)
		{
			if (categoryNo.equals("0"))
			{
				query += " and (p.categoryNo = '' or p.categoryNo = '0')";
			}
			else
			{
				// Here the category code is matched anywhere in categoryNo, unlike the prefix
				// match of the eleven-argument version.
				query += " and p.categoryNo like '%" + categoryNo + "%'";
			}
		}

		query += " and (";
		query += "( p.seriesCode in (";
		query += "select distinct seriesCode from PurchaseInfo as p4 where p4.productType != '2'";

		if (!TextUtils.isEmpty(userNo))
		{
			query += " and p4.userNo = '" + userNo + "'";
		}

		if(!TextUtils.isEmpty(searchText))
		{
			// The search splits on whitespace as selectBookInfoPage does: every word must match,
			// or else the whole text.
			String[] searchTexts = searchText.replaceAll("\\s+", " ").split(" ");
			
			for (String s : searchTexts)
			{
				query += " and (p4.title like '%" + s + "%' or p4.publishingName like '%" + s + "%' or p4.authorName like '%" + s + "%')";
			}

			query += " or (p4.title like '%" + searchText + "%' or p4.publishingName like '%" + searchText + "%' or p4.authorName like '%" + searchText + "%')";
		}
		
		// The sale-type rules match the eleven-argument version, except that any other value
		// excludes only saleType 3.
		if(!TextUtils.isEmpty(saleType))
		{
			if("1".equals(saleType))
			{
				query += " and ( p4.saleType = '" + saleType + "' and ( p4.rentStartDate = '' or p4.rentEndDate = '') ) ";
			}
			else if ("2".equals(saleType))
			{
				query += " and ( p4.saleType = '" + saleType + "' or ( p4.saleType = '1' and p4.rentStartDate != '' and p4.rentEndDate != '') ) ";
			}
			else if ("3".equals(saleType))
			{
				query += " and p4.saleType = '" + saleType + "' ";
			}
			else
			{
				query += " and p4.saleType != '3' ";
			}
		}
		
		if (!TextUtils.isEmpty(userSelected))
		{
			query += "and p4.userSelected = '" + userSelected + "' ";
		}

		// contents_type 이 있으면 contentsType 보다 우선한다.
		if (!TextUtils.isEmpty(contents_type))
		{
			if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_EPUB"))
			{
				query += " and (p4.contentsType = 'EPUB' or p4.contentsType = 'EPUB_KPC' or p4.contentsType = 'EPUB_LWD') and p4.contentsSubType = '1'";
			}
			else if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_EPUB_3_0"))
			{
				query += " and (p4.contentsType = 'EPUB' or p4.contentsType = 'EPUB_KPC' or p4.contentsType = 'EPUB_LWD') and (p4.contentsSubType = '2' or p4.contentsSubType = '3')";
			}
			else if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_PDF"))
			{
				query += " and p4.contentsType = 'PDF' and p4.contentsSubType = '1'";
			}
			else if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_MPDF"))
			{
				query += " and ((p4.contentsType = 'PDF' and p4.contentsSubType = '2') or p4.contentsType = 'PDF_EDU')";
			}
			else if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_COMIC"))
			{
				query += " and (p4.contentsType = 'COMIC' or p4.contentsType = 'EPUB_COMIC')";
			}

			// A contents_type overrides contentsType by clearing it; each later group repeats the
			// clearing, and the first one already covers the rest.
			contentsType = null;
		}


		if (!TextUtils.isEmpty(contentsType))
		{
			if (contentsType.equals("EPUB"))
			{
				query += " and (p4.contentsType = 'EPUB' or p4.contentsType = 'EPUB_KPC' or p4.contentsType = 'EPUB_LWD')";
			}
			else if (contentsType.equals("PDF"))
			{
				query += " and (p4.contentsType = 'PDF' or p4.contentsType = 'PDF_EDU')";
			}
			else if (contentsType.equals("COMIC"))
			{
				query += " and (p4.contentsType = 'COMIC' or p4.contentsType = 'EPUB_COMIC')";
			}
		}

		// search_option "1" keeps downloaded items, and any other non-empty value keeps those
		// without a BookInfo row.
		if (!TextUtils.isEmpty(search_option))
		{
			if (search_option.equals("1"))
			{
				query += " and (exists (select b.ebookId from BookInfo as b where p4.ebookId = b.ebookId))";
			}
			else
			{
				query += " and (not exists (select b.ebookId from BookInfo as b where p4.ebookId = b.ebookId))";
			}
		}

		// The date is compared as text against regDate, as in the other list methods.
		if (!TextUtils.isEmpty(purchase_available_dt))
			query += " and p4.regDate > '"+purchase_available_dt+"'";

		// Keeps saleType 1 rows, and of the other rows those with download '2', or download '1'
		// with a rentEndDate later than the given time, compared as text.
		if (!TextUtils.isEmpty(selected_at))
		{
			query += " and (p4.saleType = '1' or (p4.saleType != '1' and (p4.download = '2' or (p4.download = '1' and p4.rentEndDate > '"+selected_at+"'))))";
		}
		
		query += ") and p.productType = '2'";		//시리즈
		query += ") or ";

		query += "( p.productCode in (";
		// The set branch adds the same filters to children with seriesCode 0 and returns their
		// header.
		query += "select distinct productCode from PurchaseInfo as p5 where p5.parentCode != '' and p5.productType = '1' and p5.seriesCode = '0'";
		
		if (!TextUtils.isEmpty(userNo))
		{
			query += " and p5.userNo = '" + userNo + "'";
		}
		
		if(!TextUtils.isEmpty(searchText))
		{
			String[] searchTexts = searchText.replaceAll("\\s+", " ").split(" ");
			
			for (String s : searchTexts)
			{
				query += " and (p5.title like '%" + s + "%' or p5.publishingName like '%" + s + "%' or p5.authorName like '%" + s + "%')";
			}

			query += " or (p5.title like '%" + searchText + "%' or p5.publishingName like '%" + searchText + "%' or p5.authorName like '%" + searchText + "%')";
		}
		
		if(!TextUtils.isEmpty(saleType))
		{
			if("1".equals(saleType))
			{
				query += " and ( p5.saleType = '" + saleType + "' and ( p5.rentStartDate = '' or p5.rentEndDate = '') ) ";
			}
			else if ("2".equals(saleType))
			{
				query += " and ( p5.saleType = '" + saleType + "' or ( p5.saleType = '1' and p5.rentStartDate != '' and p5.rentEndDate != '') ) ";
			}
			else if ("3".equals(saleType))
			{
				query += " and p5.saleType = '" + saleType + "' ";
			}
			else
			{
				query += " and p5.saleType != '3' ";
			}
		}
		
		if (!TextUtils.isEmpty(userSelected))
		{
			query += "and p5.userSelected = '" + userSelected + "' ";
		}

		if (!TextUtils.isEmpty(contents_type))
		{
			if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_EPUB"))
			{
				query += " and (p5.contentsType = 'EPUB' or p5.contentsType = 'EPUB_KPC' or p5.contentsType = 'EPUB_LWD') and p5.contentsSubType = '1'";
			}
			else if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_EPUB_3_0"))
			{
				query += " and (p5.contentsType = 'EPUB' or p5.contentsType = 'EPUB_KPC' or p5.contentsType = 'EPUB_LWD') and (p5.contentsSubType = '2' or p5.contentsSubType = '3')";
			}
			else if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_PDF"))
			{
				query += " and p5.contentsType = 'PDF' and p5.contentsSubType = '1'";
			}
			else if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_MPDF"))
			{
				query += " and ((p5.contentsType = 'PDF' and p5.contentsSubType = '2') or p5.contentsType = 'PDF_EDU')";
			}
			else if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_COMIC"))
			{
				query += " and (p5.contentsType = 'COMIC' or p5.contentsType = 'EPUB_COMIC')";
			}

			contentsType = null;
		}

		if (!TextUtils.isEmpty(contentsType))
		{
			if (contentsType.equals("EPUB"))
			{
				query += " and (p5.contentsType = 'EPUB' or p5.contentsType = 'EPUB_KPC' or p5.contentsType = 'EPUB_LWD')";
			}
			else if (contentsType.equals("PDF"))
			{
				query += " and (p5.contentsType = 'PDF' or p5.contentsType = 'PDF_EDU')";
			}
			else if (contentsType.equals("COMIC"))
			{
				query += " and (p5.contentsType = 'COMIC' or p5.contentsType = 'EPUB_COMIC')";
			}
		}

		if (!TextUtils.isEmpty(search_option))
		{
			if (search_option.equals("1"))
			{
				query += " and (exists (select b.ebookId from BookInfo as b where p5.ebookId = b.ebookId))";
			}
			else
			{
				query += " and (not exists (select b.ebookId from BookInfo as b where p5.ebookId = b.ebookId))";
			}
		}

		if (!TextUtils.isEmpty(purchase_available_dt))
			query += " and p5.regDate > '"+purchase_available_dt+"'";

		if (!TextUtils.isEmpty(selected_at))
		{
			query += " and (p5.saleType = '1' or (p5.saleType != '1' and (p5.download = '2' or (p5.download = '1' and p5.rentEndDate > '"+selected_at+"'))))";
		}

		query += ") and p.parentCode = '' and p.productType='1'";	//패키지
		query += ") or";

		// Singles outside any series come directly from the outer row, with the same filters
		// applied.
		query += "(p.seriesCode = '0' and p.productType = '0'";
		
		if (!TextUtils.isEmpty(userNo))
		{
			query += " and p.userNo = '" + userNo + "'";
		}
		
		if(!TextUtils.isEmpty(searchText))
		{
			String[] searchTexts = searchText.replaceAll("\\s+", " ").split(" ");
			
			for (String s : searchTexts)
			{
				query += " and (p.title like '%" + s + "%' or p.publishingName like '%" + s + "%' or p.authorName like '%" + s + "%')";
			}

			query += " or (p.title like '%" + searchText + "%' or p.publishingName like '%" + searchText + "%' or p.authorName like '%" + searchText + "%')";
		}
		
		if(!TextUtils.isEmpty(saleType))
		{
			if("1".equals(saleType))
			{
				query += " and ( p.saleType = '" + saleType + "' and ( p.rentStartDate = '' or p.rentEndDate = '') ) ";
			}
			else if ("2".equals(saleType))
			{
				query += " and ( p.saleType = '" + saleType + "' or ( p.saleType = '1' and p.rentStartDate != '' and p.rentEndDate != '') ) ";
			}
			else if ("3".equals(saleType))
			{
				query += " and p.saleType = '" + saleType + "' ";
			}
			else
			{
				query += " and p.saleType != '3' ";
			}
		}
		
		if (!TextUtils.isEmpty(userSelected))
		{
			query += "and p.userSelected = '" + userSelected + "' ";
		}

		if (!TextUtils.isEmpty(contents_type))
		{
			if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_EPUB"))
			{
				query += " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and p.contentsSubType = '1'";
			}
			else if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_EPUB_3_0"))
			{
				query += " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and (p.contentsSubType = '2' or p.contentsSubType = '3')";
			}
			else if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_PDF"))
			{
				query += " and p.contentsType = 'PDF' and p.contentsSubType = '1'";
			}
			else if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_MPDF"))
			{
				query += " and ((p.contentsType = 'PDF' and p.contentsSubType = '2') or p.contentsType = 'PDF_EDU')";
			}
			else if (contents_type.equals("KEY_PURCHASE_LIST_TYPE_COMIC"))
			{
				query += " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
			}

			contentsType = null;
		}

		if (!TextUtils.isEmpty(contentsType))
		{
			if (contentsType.equals("EPUB"))
			{
				query += " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD')";
			}
			else if (contentsType.equals("PDF"))
			{
				query += " and (p.contentsType = 'PDF' or p.contentsType = 'PDF_EDU')";
			}
			else if (contentsType.equals("COMIC"))
			{
				query += " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
			}
		}

		if (!TextUtils.isEmpty(search_option))
		{
			if (search_option.equals("1"))
			{
				query += " and (exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
			}
			else
			{
				query += " and (not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
			}
		}

		if (!TextUtils.isEmpty(purchase_available_dt))
			query += " and p.regDate > '"+purchase_available_dt+"'";

		if (!TextUtils.isEmpty(selected_at))
		{
			query += " and (p.saleType = '1' or (p.saleType != '1' and (p.download = '2' or (p.download = '1' and p.rentEndDate > '"+selected_at+"'))))";
		}

		query += ")";

		query += ")";

		if(!TextUtils.isEmpty(orderBy))
			query += generateOrderBy(orderBy, ascending);

		// Rows hold only the six projected columns; callers that need the full purchase must load
		// it by that key.
		return selectNoReflectionSimplePurchaseInfo(query);
	}

	/**
	 * Doubles single quotes for use inside a quoted literal; null stays null.
	 */
	private static String escapeSqlLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}




	/**
	 * Keys each purchase by the column the caller names; the last row with a given key wins, and a
	 * NULL key column gives a null map key.
	 */
	public HashMap<String, PurchaseInfo> selectPurchaseInfoMap(String query,
			String key) {
		SQLiteDatabase db = _dbHelper.getReadableDatabase();
		Cursor c = null;
		HashMap<String, PurchaseInfo> resultList = new HashMap<String, PurchaseInfo>();

		try {
			c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				do {
					PurchaseInfo purchaseInfo = makePurchasefoByCursor(c);
					resultList.put(
							c.getString(c.getColumnIndex(key)),
							purchaseInfo);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		return resultList;
	}

	/**
	 * Keys by productCode and storeId joined without a separator, the same key form as
	 * selectBookInfoMapByStoreId.
	 */
	public HashMap<String, PurchaseInfo> selectPurchaseInfoMapByStoreId(
			String query) {
		SQLiteDatabase db = _dbHelper.getReadableDatabase();
		Cursor c = null;
		HashMap<String, PurchaseInfo> resultList = new HashMap<String, PurchaseInfo>();

		try {
			c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				do {
					PurchaseInfo purchaseInfo = makePurchasefoByCursor(c);
					resultList.put(
							c.getString(c.getColumnIndex("productCode"))
									+ c.getString(c.getColumnIndex("storeId")),
							purchaseInfo);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		return resultList;
	}

	/**
	 * Matches productCode, ebookCode, userNo, saleType and sellerOrderCd and returns the first row
	 * built without reflection, or null.
	 */
	public PurchaseInfo selectPurchaseInfoNoReflection(PurchaseInfo item) {
		String query = "select * from PurchaseInfo";

		query = setWhere(query, "productCode", item.productCode);
		query = addWhere(query, "ebookCode", item.ebookCode);
		query = addWhere(query, "userNo", item.userNo);
		query = addWhere(query, "saleType", item.saleType);
		query = addWhere(query, "sellerOrderCd", item.sellerOrderCd);

		ArrayList<PurchaseInfo> resultList = selectNoReflection(query);
		if (resultList.size() == 0)
			return null;

		return resultList.get(0);
	}

	/**
	 * Reads the series header purchase into a BookInfo through select, which ignores columns
	 * BookInfo lacks.
	 */
	public BookInfo selectPurchaseInfoSeriesParent(String seriesCode) {
		String query = "select * from PurchaseInfo";
		query = setWhere(query, "seriesCode", seriesCode);
		query = addWhere(query, "productType" + "='2'");
		query += " limit 1";

		ArrayList<?> resultList = select(query, BookInfo.class);
		if (resultList.size() == 0)
			return null;

		return (BookInfo) resultList.get(0);
	}

	/**
	 * Reads the set header purchase into a BookInfo; sellerOrderCd goes through quote, so null
	 * matches nothing.
	 */
	public BookInfo selectPurchaserInforSetParent(String productCode,
			String sellerOrderCd) {
		String query = "select * from PurchaseInfo";
		query = setWhere(query, "productCode" + "=" + "'" + productCode + "'");
		query = addWhere(query, "parentCode" + "=" + "''");
		query = addWhere(query, "sellerOrderCd", sellerOrderCd);

		ArrayList<?> resultList = select(query, BookInfo.class);
		if (resultList.size() == 0)
			return null;

		return (BookInfo) resultList.get(0);
	}

	/**
	 * Every key of the book goes through quote, so a null field becomes 'null'.
	 */
	public ArrayList<SearchHistoryInfo> selectSearchHistoryList(BookInfo item,
			String keyword) {
		String query = "select * from SearchHistory";
		query = setWhere(query, "productCode", item.productCode);
		query = addWhere(query, "ebookCode", item.ebookCode);
		query = addWhere(query, "ebookId", item.ebookId);
		query = addWhere(query, "userNo", item.userNo);
		query = addWhere(query, "storeId", item.storeId);
		query = addWhere(query, "saleType", item.saleType);
		query = addWhere(query, "sellerOrderCd", item.sellerOrderCd);

		// The keyword is used only when it has a character other than a space; for example "  "
		// adds no keyword filter.
		if (keyword != null && keyword.replace(" ", "").equals("") == false)
			query = addWhere(query, "historySearchKeywords", keyword);

		return (ArrayList<SearchHistoryInfo>) select(
				query, SearchHistoryInfo.class);
	}

	/**
	 * Finds the row whose productCode is the parent code and whose serialNumber equals the second
	 * argument.
	 */
	public BookInfo selectSelectNextBookinfotoSerialNumber(
			String parentProductCode, String childProductCode) {
		String query = "select * from BookInfo";
		query = setWhere(query, "productCode" + "=" + "'" + parentProductCode
				+ "'");
		query = addWhere(query, "serialNumber" + "=" + "'" + childProductCode
				+ "'");

		ArrayList<?> resultList = select(query, BookInfo.class);
		if (resultList.size() == 0)
			return null;

		return (BookInfo) resultList.get(0);
	}

	/**
	 * Lists downloaded volumes of a series on an optional shelf with an optional search; purchase
	 * is passed as the isAsc flag of generateOrderBy.
	 */
	public ArrayList<BookInfo> selectSeriesBookInfo(String seriesCode,
			String bookshelfId, String searchContent, String sort,
			boolean purchase) {
		String query = "select * from BookInfo as b ";

		query = query + "where 1 = 1";
		if (TextUtils.isEmpty(bookshelfId) == false) {
			query = addWhere(query, "bookshelfId", bookshelfId);
		}
		query = query + " and b.seriesCode = '" + seriesCode
				+ "' and b.productType != '2'";
		if (TextUtils.isEmpty(searchContent) == false) {
			// likeContains keeps the search text in a separate escaped literal, so quotes in it
			// stay inside the pattern.
			String pattern = likeContains(searchContent);
			query = query + "and (b.title like " + pattern
					+ " or b.publishingName like " + pattern
					+ " or b.authorName like " + pattern + ")";
		}
		if (TextUtils.isEmpty(sort) == false) {
			query += generateOrderBy(sort, purchase);
		}

		Logger.verbose("qq", "qq sort query:" + query);

		return (ArrayList<BookInfo>) select(query,
				BookInfo.class);
	}

	/**
	 * Delegates with a null rentEndDate, which adds no rental-date filter.
	 */
	public ArrayList<PurchaseInfo> selectSeriesChildPurchase(String userNo, String seriesCode, String sort, String searchContent, boolean purchase, String saleType, String userSelected, String mediaType, String hasEbook, String purchaseListType) {
		return selectSeriesChildPurchase(userNo, seriesCode, sort, searchContent, purchase, saleType, userSelected, mediaType, hasEbook, purchaseListType, null);
	}

	/**
	 * Lists a user's volumes of one series with optional search, sale-type, selection, media,
	 * download and rental filters, then sorts them in memory by sort.
	 */
	public ArrayList<PurchaseInfo> selectSeriesChildPurchase(String userNo,
			String seriesCode, String sort, String searchContent,
			boolean purchase, String saleType, String userSelected,
			String mediaType, String hasEbook, String purchaseListType,
			String rentEndDate) {
		String query = "select * from PurchaseInfo as p ";

		query = query + "where p.userNo = '" + userNo + "' ";
		query = query + "and p.seriesCode = '" + seriesCode + "' ";
		query = query + "and p.productType != '2'";
		if (TextUtils.isEmpty(searchContent) == false) {
			String pattern = likeContains(searchContent);
			query = query + "and (p.title like " + pattern
					+ " or p.publishingName like " + pattern
					+ " or p.authorName like " + pattern + ")";
		}

		if (TextUtils.isEmpty(saleType) == false) {
			if ("1".equals(saleType)) {
				query = query + "and ( p.saleType = '" + saleType
						+ "' and ( p.rentStartDate = '' or p.rentEndDate = '') ) ";
			} else if ("2".equals(saleType)) {
				query = query + "and ( p.saleType = '" + saleType
						+ "' or ( p.saleType = '1' and p.rentStartDate != '' and p.rentEndDate != '') ) ";
			} else if ("3".equals(saleType)) {
				query = query + "and p.saleType = '" + saleType + "' ";
			} else {
				query = query + "and p.saleType != '3' ";
			}
		}
		if (TextUtils.isEmpty(userSelected) == false) {
			query = query + "and p.userSelected = '" + userSelected + "' ";
		}

		if (TextUtils.isEmpty(purchaseListType) == false) {
			// A purchase list type overrides mediaType, so only one contents filter is applied.
			mediaType = null;
			if (purchaseListType.equals("KEY_PURCHASE_LIST_TYPE_EPUB")) {
				query = query
						+ " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and p.contentsSubType = '1'";
			} else if (purchaseListType
					.equals("KEY_PURCHASE_LIST_TYPE_EPUB_3_0")) {
				query = query
						+ " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and (p.contentsSubType = '2' or p.contentsSubType = '3')";
			} else if (purchaseListType.equals("KEY_PURCHASE_LIST_TYPE_PDF")) {
				query = query
						+ " and p.contentsType = 'PDF' and p.contentsSubType = '1'";
			} else if (purchaseListType.equals("KEY_PURCHASE_LIST_TYPE_MPDF")) {
				query = query
						+ " and ((p.contentsType = 'PDF' and p.contentsSubType = '2') or p.contentsType = 'PDF_EDU')";
			} else if (purchaseListType.equals("KEY_PURCHASE_LIST_TYPE_COMIC")) {
				query = query
						+ " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
			}
		}

		if (TextUtils.isEmpty(mediaType) == false) {
			if (mediaType.equals("EPUB")) {
				query = query
						+ " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD')";
			} else if (mediaType.equals("PDF")) {
				query = query
						+ " and (p.contentsType = 'PDF' or p.contentsType = 'PDF_EDU')";
			} else if (mediaType.equals("COMIC")) {
				query = query
						+ " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
			}
		}

		if (TextUtils.isEmpty(hasEbook) == false) {
			if (hasEbook.equals("1")) {
				query = query
						+ " and (exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
			} else {
				query = query
						+ " and (not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
			}
		}

		// Keeps saleType 1 rows, plus other rows with download '2' or with download '1' and a
		// rentEndDate after the given text.
		if (TextUtils.isEmpty(rentEndDate) == false) {
			query = query
					+ " and (p.saleType = '1' or (p.saleType != '1' and (p.download = '2' or (p.download = '1' and p.rentEndDate > '"
					+ rentEndDate + "'))))";
		}

		ArrayList<PurchaseInfo> purchaseInfoList = (ArrayList<PurchaseInfo>) select(
				query, PurchaseInfo.class);

		// The sort happens in memory through CremaOrder, so the query has no ORDER BY.
		purchaseInfoList = getPurchaseOrderedList(purchaseInfoList, sort);

		return purchaseInfoList;
	}

	/**
	 * Lists the volumes of the series named by the header purchase for the header's user; purchase
	 * is the isAsc flag.
	 */
	public ArrayList<PurchaseInfo> selectSeriesChildPurshase(
			PurchaseInfo headPurchase, String sort, String searchContent,
			boolean purchase) {
		String query = "select * from PurchaseInfo as p ";

		query = query + "where p.userNo = '" + headPurchase.userNo + "' ";
		query = query + "and p.seriesCode = '" + headPurchase.seriesCode + "' ";
		query = query + "and p.productType != '2'";

		if (BookUtils.isEmulator) {
			query = query + " and p.categoryNo not like '017001039%' ";
		}

		if (TextUtils.isEmpty(searchContent) == false) {
			String pattern = likeContains(searchContent);
			query = query + "and (p.title like " + pattern
					+ " or p.publishingName like " + pattern
					+ " or p.authorName like " + pattern + ")";
		}

		if (TextUtils.isEmpty(sort) == false) {
			query += generateOrderBy(sort, purchase);
		}

		return (ArrayList<PurchaseInfo>) select(
				query, PurchaseInfo.class);
	}

	/**
	 * Returns saleType -1 books whose bookshelfId matches no shelf row; a NULL bookshelfId never
	 * compares equal, so such rows are returned too.
	 */
	public ArrayList<BookInfo> selectSeriesParentNotExistInBookShelf() {
		String query = "select * from BookInfo as b ";

		query = query + "where b.saleType = '-1' ";
		query = query
				+ " and (not exists (select b.bookshelfId from BookShelf as p where b.bookshelfId == p.bookshelfId))";

		return (ArrayList<BookInfo>) select(query,
				BookInfo.class);

	}

	/**
	 * Delegates with purchase false, so the sort is descending.
	 */
	public ArrayList<BookInfo> selectSetBookInfoPage(String productCode,
			String sort, int page, int count, String searchContent,
			int selectionType) {
		return selectSetBookInfoPage(productCode, sort, page, count,
				searchContent, selectionType, false);
	}

	public ArrayList<BookInfo> selectSetBookInfoPage(String productCode,
			String sort, int page, int count, String searchContent,
			int selectionType, String sellerOrderCd, String saleType) {
		return selectSetBookInfoPage(productCode, sort, page, count,
				searchContent, selectionType, false, sellerOrderCd, saleType);
	}

	/**
	 * Pages the children of one set with read-state and search filters; children carry the set
	 * code as productCode and a non-empty parentCode.
	 */
	public ArrayList<BookInfo> selectSetBookInfoPage(String productCode,
			String sort, int page, int count, String searchContent,
			int selectionType, boolean purchase) {

		String query = "select * from BookInfo";
		query = setWhere(query, "parentCode!=''");
		query = addWhere(query, "productCode" + "=" + "'" + productCode + "'");
		query = addWhere(query, getSelectionTypeQuery(selectionType));

		if (searchContent != null && searchContent.length() > 0) {
			String pattern = likeContains(searchContent);
			query = addWhere(query, "(title like " + pattern);
			query += " or publishingName like " + pattern;
			query += " or authorName like " + pattern + ")";
		}

		if (sort != null && sort.length() > 0) {
			query += generateOrderBy(sort, purchase);
		}

		// Example: page 1 with 10 per page adds limit 10 offset 10.
		if (count > 0) {
			query += " limit " + count + " offset " + page * count;
		}

		return (ArrayList<BookInfo>) select(query,
				BookInfo.class);
	}

	/**
	 * Adds seller order and sale type to the set-children page, so one copy of a set bought twice
	 * is separated from the other.
	 */
	public ArrayList<BookInfo> selectSetBookInfoPage(String productCode,
			String sort, int page, int count, String searchContent,
			int selectionType, boolean purchase, String sellerOrderCd,
			String saleType) {

		String query = "select * from BookInfo";
		query = setWhere(query, "parentCode!=''");
		query = addWhere(query, "productCode='" + productCode + "'");
		query = addWhere(query, getSelectionTypeQuery(selectionType));

		// An empty seller order matches NULL or empty, the same rule as selectBookInfo's
		// six-argument version.
		if (TextUtils.isEmpty(sellerOrderCd))
			query = addWhere(query, "(sellerOrderCd IS NULL OR sellerOrderCd = '')");
		else
			query = addWhere(query, "sellerOrderCd='" + sellerOrderCd + "'");
		query = addWhere(query, "saleType='" + saleType + "'");

		if (searchContent != null && searchContent.length() > 0) {
			String pattern = likeContains(searchContent);
			query = addWhere(query, "(title like " + pattern);
			query += " or publishingName like " + pattern;
			query += " or authorName like " + pattern + ")";
		}

		if (sort != null && sort.length() > 0) {
			query += generateOrderBy(sort, purchase);
		}

		if (count > 0) {
			query += " limit " + count + " offset " + page * count;
		}

		return (ArrayList<BookInfo>) select(query,
				BookInfo.class);
	}

	/**
	 * Looks for children of the set whose lastReadDate and editAnnotationDate are both empty
	 * strings.
	 */
	public boolean selectSetBookInfoPageNew(String parentProductCode) {
		String query = "select * from BookInfo";
		query = setWhere(query, "parentCode" + "=" + "'" + parentProductCode
				+ "'");
		query = addWhere(query, "productCode" + "=" + "'" + parentProductCode
				+ "'");
		query = addWhere(query, "(lastReadDate = null or  lastReadDate = '')");
		query = addWhere(query,
				"(editAnnotationDate = null or  editAnnotationDate = '')");

		Cursor c = null;

		try {
			SQLiteDatabase db = _dbHelper.getWritableDatabase();
			c = db.rawQuery(query, null);

			// No such row gives true, and at least one gives false; a failed query also ends with
			// false.
			if (c.getCount() <= 0) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}

		}
		return false;
	}

	/**
	 * Finds the set header by store, user and productCode; the first match or null is returned.
	 */
	public BookInfo selectSetBookInfoWithProductType(String storeId,
			String userNo, String productType, String parentProductCode,
			String sellerOrderCd, String saleType) {
		String query = "select * from BookInfo";
		query = setWhere(query, "parentCode" + "=" + "''");
		query = addWhere(query, "storeId" + "=" + "'" + storeId + "'");
		query = addWhere(query, "userNo" + "=" + "'" + userNo + "'");
		query = addWhere(query, "productCode" + "=" + "'" + parentProductCode
				+ "'");

		Logger.info("park", query);
		ArrayList<?> resultList = select(query, BookInfo.class);
		if (resultList.size() == 0)
			return null;

		return (BookInfo) resultList.get(0);
	}

	/**
	 * Lists the children of one set from BookInfo with search, seller-order, sale-type and read
	 * filters, then sorts them in memory.
	 */
	public ArrayList<BookInfo> selectSetChildBookFromBookInfo(String storeId,
			String parentProductCode, String sort, String searchContent,
			int selectionType, String sellerOrderCd, String saleType) {
		String query = "SELECT * FROM BookInfo";
		query = setWhere(query, "productCode= '" + parentProductCode
				+ "'");
		query = addWhere(query, "storeId = '" + storeId + "'");
		query = addWhere(query, "parentCode ='" + parentProductCode + "'");

		if (searchContent != null && searchContent.length() > 0) {
			String pattern = likeContains(searchContent);
			query = addWhere(query,
					"(title LIKE " + pattern
							+ " or publishingName LIKE " + pattern
							+ " or authorName LIKE " + pattern
							+ ")");
		}

		if (TextUtils.isEmpty(sellerOrderCd))
			query = addWhere(query,
					"(sellerOrderCd IS NULL OR sellerOrderCd = '')");
		else
			query = addWhere(query, "sellerOrderCd = '" + sellerOrderCd + "'");
		query = addWhere(query, "saleType = '" + saleType + "'");
		query = addWhere(query, getSelectionTypeQuery(selectionType));

		ArrayList<BookInfo> resultList = selectBookInfo(query);
		// Sorting in memory lets sort use CremaOrder criteria, since the query has no ORDER BY.
		resultList = getBookInfoOrderedList(resultList, sort);

		return resultList;
	}

	/**
	 * Same child filter over purchases; ebookSelect keeps only children with no downloaded
	 * BookInfo row.
	 */
	public ArrayList<PurchaseInfo> selectSetChildBookFromPurchaseInfo(
			String storeId, String productCode, String sort,
			String searchContent, boolean ebookSelect, String sellerOrderCd,
			String saleType) {
		String query = "SELECT P.*  FROM PurchaseInfo P";
		query = setWhere(query, "P.productCode = '" + productCode + "'");
		query = addWhere(query, "P.storeId = '" + storeId + "'");
		query = addWhere(query, "P.parentCode = '" + productCode + "'");

		if (TextUtils.isEmpty(sellerOrderCd))
			query = addWhere(query,
					"(P.sellerOrderCd IS NULL OR P.sellerOrderCd = '')");
		else
			query = addWhere(query, "P.sellerOrderCd = '" + sellerOrderCd
					+ "'");
		query = addWhere(query, "P.saleType = '" + saleType + "'");

		if (TextUtils.isEmpty(searchContent) == false) {
			String pattern = likeContains(searchContent);
			query = addWhere(query, "(P.title LIKE " + pattern
					+ " or P.publishingName LIKE " + pattern
					+ " or P.authorName LIKE " + pattern + ")");
		}

		if (ebookSelect) {
			query = addWhere(
					query,
					"(NOT EXISTS (SELECT B.ebookId FROM BookInfo B Where P.ebookId = B.ebookId))");
		}

		Logger.verbose("qq", "qq query:" + query);
		ArrayList<PurchaseInfo> resultList = selectPurchaseInfo(query);
		resultList = getPurchaseOrderedList(resultList, sort);

		return resultList;
	}

	/**
	 * Lists the children of the header's set for its user, product and seller order; a null
	 * sellerOrderCd is written into the quotes as null and matches no NULL column.
	 */
	public ArrayList<PurchaseInfo> selectSetChildBookPruchaseInfo(
			PurchaseInfo headPurchase, String sort, String searchContent,
			boolean excludeEbook, boolean purchase) {
		String query = "select * from PurchaseInfo as p ";

		query = query + "where p.userNo = '" + headPurchase.userNo + "' ";
		query = query + "and p.productCode = '" + headPurchase.productCode
				+ "' ";
		query = query + "and p.parentCode = '" + headPurchase.productCode
				+ "' ";
		// The seller-order test separates one purchase of a set from another purchase of the same
		// set.
		query = query + "and p.sellerOrderCd = '" + headPurchase.sellerOrderCd
				+ "' ";
		query = query + "and p.seriesCode = '0' ";

		if (BookUtils.isEmulator) {
			query = query + " and p.categoryNo not like '017001039%' ";
		}

		if (TextUtils.isEmpty(searchContent) == false) {
			String pattern = likeContains(searchContent);
			query = query + "and (p.title like " + pattern
					+ " or p.publishingName like " + pattern
					+ " or p.authorName like " + pattern + ")";
		}

		if (excludeEbook) {
			query = query
					+ "and (not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
		}

		if (TextUtils.isEmpty(sort) == false) {
			query += generateOrderBy(sort, purchase);
		}

		Logger.verbose("qq", "qq selectSetChildBookPruchaseInfo query :" + query);

		return (ArrayList<PurchaseInfo>) select(
				query, PurchaseInfo.class);
	}

	/**
	 * Builds '%' || 'text' || '%' with the text escaped as its own literal; for example it's gives
	 * '%' || 'it''s' || '%'.
	 */
	private static String likeContains(String value) {
		return "'%' || " + DatabaseUtils.sqlEscapeString(value) + " || '%'";
	}


    /**
     * Delegates with no rental-time filter.
     */
    public ArrayList<PurchaseInfo> selectSetChildBookPruchaseInfo(String userNo, String productCode, String sellerOrderCd, String sort, String srtText, boolean isLibrary, String userSelected, String mimeType, String ebookKeyComplete, String subType) {
        return selectSetChildBookPruchaseInfo(userNo, productCode, sellerOrderCd, sort, srtText, isLibrary, userSelected, mimeType, ebookKeyComplete, subType, null);
    }

    /**
     * Lists the children of one purchased set for a user with optional search, selection,
     * contents, download and rental filters. Each value goes through sqlValue, which quotes it and
     * doubles inner quotes.
     */
    public ArrayList<PurchaseInfo> selectSetChildBookPruchaseInfo(String userNo, String productCode, String sellerOrderCd, String sort, String srtText, boolean isLibrary, String userSelected, String mimeType, String ebookKeyComplete, String subType, String utcTimeStr) {
        String query = "";
        query = "select * from PurchaseInfo as p where p.userNo = " + sqlValue(userNo) + " ";
        query = query + "and p.productCode = " + sqlValue(productCode) + " ";
        query = query + "and p.parentCode = " + sqlValue(productCode) + " ";
        query = query + "and p.sellerOrderCd = " + sqlValue(sellerOrderCd) + " ";
        query = query + "and p.seriesCode = '0' ";
        if (!TextUtils.isEmpty(srtText)) {
            // The whole pattern, percent signs included, becomes one quoted literal, for example
            // '%abc%'.
            String srtPattern = sqlValue("%" + srtText + "%");
            query = query + "and (p.title like " + srtPattern + " or p.publishingName like " + srtPattern + " or p.authorName like " + srtPattern + ")";
        }
        if (!TextUtils.isEmpty(userSelected)) {
            query = query + "and p.userSelected = " + sqlValue(userSelected) + " ";
        }
        // The list type and mimeType filters follow the same mapping as the other list methods;
        // the list type wins when both are given.
        if (!TextUtils.isEmpty(subType)) {
            // A list type overrides the plain contents type filter
            mimeType = null;
            if (subType.equals("KEY_PURCHASE_LIST_TYPE_EPUB")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and p.contentsSubType = '1'";
            } else if (subType.equals("KEY_PURCHASE_LIST_TYPE_EPUB_3_0")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD') and (p.contentsSubType = '2' or p.contentsSubType = '3')";
            } else if (subType.equals("KEY_PURCHASE_LIST_TYPE_PDF")) {
                query = query + " and p.contentsType = 'PDF' and p.contentsSubType = '1'";
            } else if (subType.equals("KEY_PURCHASE_LIST_TYPE_MPDF")) {
                query = query + " and ((p.contentsType = 'PDF' and p.contentsSubType = '2') or p.contentsType = 'PDF_EDU')";
            } else if (subType.equals("KEY_PURCHASE_LIST_TYPE_COMIC")) {
                query = query + " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
            }
        }
        if (!TextUtils.isEmpty(mimeType)) {
            if (mimeType.equals("EPUB")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD')";
            } else if (mimeType.equals("PDF")) {
                query = query + " and (p.contentsType = 'PDF' or p.contentsType = 'PDF_EDU')";
            } else if (mimeType.equals("COMIC")) {
                query = query + " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
            }
        }
        if (!TextUtils.isEmpty(ebookKeyComplete)) {
            if (ebookKeyComplete.equals("1")) {
                query = query + " and (exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
            }
            else {
                query = query + " and (not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
            }
        }
        // Keeps saleType 1 rows, plus other rows that are fully downloaded or whose rental ends
        // after the given time, compared as text.
        if (!TextUtils.isEmpty(utcTimeStr)) {
            query += " and (p.saleType = '1' or (p.saleType != '1' and (p.download = '2' or (p.download = '1' and p.rentEndDate > " + sqlValue(utcTimeStr) + "))))";
        }
        ArrayList<?> resultList = select(query, PurchaseInfo.class);
       // Ordering is done in memory by getPurchaseOrderedList, so the query carries no ORDER BY.
       return getPurchaseOrderedList((ArrayList<PurchaseInfo>)resultList, sort);
        
    }
    
    /**
     * Lists set children with the emulator category filter and an optional seller order; an empty
     * seller order applies no seller filter at all.
     */
    public ArrayList<PurchaseInfo> selectSetChildBookPruchaseInfo(String userNo, String sellerOrderCd, String productCode, String sort, String srtText, boolean bNotNullEbook, boolean isLibrary) {
        String query = "";
        query = "select * from PurchaseInfo as p where userNo = " + sqlValue(userNo) + " ";
        query = query + "and p.productCode = " + sqlValue(productCode) + " ";
        query = query + "and p.parentCode = " + sqlValue(productCode) + " ";
        
        if (BookUtils.isEmulator){
        	 query = query + "and p.categoryNo not like '017001039%' ";
        }
        
        // Unlike the overload above, a missing seller order here returns the children of every
        // purchase of the set.
        if (!TextUtils.isEmpty(sellerOrderCd)) {
            query = query + "and p.sellerOrderCd = " + sqlValue(sellerOrderCd) + " ";
        }
        
        if (!TextUtils.isEmpty(srtText)) {
            String srtPattern = sqlValue("%" + srtText + "%");
            query = query + "and (p.title like " + srtPattern + " or p.publishingName like " + srtPattern + " or p.authorName like " + srtPattern + ")";
        }
        if (bNotNullEbook) {
            query = query + "and (not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
        }
        if (!TextUtils.isEmpty(sort))
            query = query + generateOrderBy(sort, isLibrary);
        
        Logger.error("qq", "qq query:"+query);
        return (ArrayList<PurchaseInfo>)select(query, PurchaseInfo.class);
    }
    
    /**
     * Lists the children of one set for a user, without seller-order or category filters.
     */
    public ArrayList<PurchaseInfo> selectSetChildBookPruchaseInfo(String userNo, String productCode, String sort, String srtText, boolean bNotNullEbook, boolean isLibrary) {
        String query = "";
        query = "select * from PurchaseInfo as p where userNo = " + sqlValue(userNo) + " ";
        query = query + "and p.productCode = " + sqlValue(productCode) + " ";
        query = query + "and p.parentCode = " + sqlValue(productCode) + " ";
        if (!TextUtils.isEmpty(srtText)) {
            String srtPattern = sqlValue("%" + srtText + "%");
            query = query + "and (p.title like " + srtPattern + " or p.publishingName like " + srtPattern + " or p.authorName like " + srtPattern + ")";
        }
        if (bNotNullEbook) {
            query = query + "and (not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
        }
        
        if (!TextUtils.isEmpty(sort)) {
            query = query + generateOrderBy(sort, isLibrary);
        }
        return (ArrayList<PurchaseInfo>)select(query, PurchaseInfo.class);
        
    }
    
    
    /**
     * Returns annotations of one type for a book regardless of statusCd, so deleted-marked rows
     * come back along with the rest.
     */
    public ArrayList<BookAnnotation> selectUpSyncAnnotations(String ebookId, String storeId, String syncTypeCd) {
        String select = "";
        select = "select * from BookAnnotation";
        select = setWhere(select, "ebookId=" + sqlValue(ebookId));
        select = addWhere(select, "syncTypeCd=" + sqlValue(syncTypeCd));
        select = addWhere(select, "storeId=" + sqlValue(storeId));
        // pagePercent is sorted as text, highest first.
        select = select + " order by pagePercent desc";
        
        return (ArrayList<BookAnnotation>)select(select, BookAnnotation.class);
    }
    
    /**
     * Maps the ebookCode of each book whose drmType is empty to true; several rows with the same
     * code give one entry.
     */
    public HashMap<String, Boolean> selectUserBook() {
        HashMap<String, Boolean> userBookMap = new HashMap<String, Boolean>();
        
        String select = "SELECT * FROM BookInfo";
        
        select = this.setWhere(select, "drmType = ''");
        ArrayList<?> items = this.select(select, BookInfo.class);
        
        for (int i = 0 ;i < items.size() ; i++) {
            BookInfo bookInfo = (BookInfo)items.get(i);
            userBookMap.put(bookInfo.ebookCode, true);
        }
        
        return userBookMap;
    }
    
    /**
     * Finds one user by store and login id; sqlValue quotes both values.
     */
    public UserInfo selectUserInfo(String storeId, String userId) {
        String query = "select * from UserInfo";
        query = setWhere(query, "storeId=" + sqlValue(storeId));
        query = addWhere(query, "userId=" + sqlValue(userId));
        ArrayList<?> userInfolist = select(query, UserInfo.class);
        
        if (userInfolist.size() == 0) {
            return null;
        } else {
            return (UserInfo)userInfolist.get(0);
        }
        
    }
    
    /**
     * Returns every user row of a store, deleted-marked rows included.
     */
    public ArrayList<UserInfo> selectUserInfo(String storeId) {
        // 사용자정보 셀렉트
        String query = "select * from UserInfo";
        query = setWhere(query, "storeId=" + sqlValue(storeId));
        
        return (ArrayList<UserInfo>)select(query, UserInfo.class);
    }
    
    /**
     * Leaves out users marked by deleteUserInfo; NULL counts as not deleted because of the IS NULL
     * test.
     */
    public ArrayList<UserInfo> selectUserInfoList() {
        // 사용자정보 셀렉트
        String query = "select * from UserInfo";
        // Without the IS NULL test, rows whose isDeleted was never set would drop out, because
        // NULL != '1' is not true in SQL.
        query = setWhere(query, "isDeleted IS NULL OR isDeleted != '1'");
        
        return (ArrayList<UserInfo>)select(query, UserInfo.class);
    }
    
    /**
     * Same filter as selectUserInfo(storeId) without the deleted check; insertUserInfo uses it to
     * decide between insert and update.
     */
    public ArrayList<UserInfo> selectUserInfoList(String storeId) {
        String query = "select * from UserInfo";
        query = setWhere(query, "storeId = " + sqlValue(storeId));
        
        return (ArrayList<UserInfo>)select(query, UserInfo.class);
    }
    
    /**
     * Marks the current transaction as successful, so endTransaction commits it; it is meant to be
     * called once, just before endTransaction.
     */
    public void setTransactionSuccessful() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.setTransactionSuccessful();
    }
    
    /**
     * Compiles a statement on the writable database, for example one from generateBulkInsertQuery;
     * its ? values are then bound in order and the statement executed.
     */
    public SQLiteStatement setCompileStateMent(String query) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        return db.compileStatement(query);
    }
    
    /**
     * Appends WHERE and the condition as it is, so the condition must already be quoted or
     * escaped.
     */
    public String setWhere(String query, String where) {
        query += " WHERE " + where;
        return query;
    }
    
    /**
     * With a null query only col='value' is returned, which lets updatePurchaseInfoByPK build a
     * bare where clause; otherwise it appends where col='value' with the value quoted.
     */
    public String setWhere(String query, String colum, String match) {
        if (query == null) {
            query = colum + "=" + sqlValue(match);
        } else {
            query += " where " + colum + "=" + sqlValue(match);
        }
        return query;
    }
    
    /**
     * Same quoting as quote: null becomes the text 'null' and never SQL NULL.
     */
    private static String sqlValue(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    
    /**
     * Appends GROUP BY a, b and a closing parenthesis, so the sql passed in must end inside an
     * open subquery; for example "(select x from T" with [a, b] gives "(select x from T GROUP BY
     * a, b)".
     */
    public String setGroupBy(String sql, ArrayList<String> colum) {
        for (int i = 0; i < colum.size(); i++) {
            if (i == 0) {
                sql += " GROUP BY ";
            } else {
                sql += ", ";
            }
            sql += colum.get(i);
        }
        sql += ")";
        return sql;
    }
    /**
     * Fills the new metadata columns of books that still lack tts by copying them from the
     * matching purchase row. Books are handled in order, and the method stops at the first one
     * that has no matching purchase or has an empty ebookCode or sellerOrderCd on either side.
     */
    public void udpateNewColumnMigrationForFreeeBook() {
        // Checking the count first skips the full migration query when every book already has tts.
        int updateConditionCnt = getCount("BookInfo", "(tts is null or tts='')");
        if (updateConditionCnt > 0) {
            ArrayList<BookInfo> mirgrationInfo = getMirgrationDataFromBookInfoVer3();
            // An empty list ends the method after logging.
            if (mirgrationInfo == null || mirgrationInfo.size() == 0) {
                Log.v("qq", "qq debug info migrationInfo:" + mirgrationInfo);
                return;
            }else{
                Iterator<BookInfo> it = mirgrationInfo.iterator();
                while (it.hasNext()) {
                    BookInfo oldVerBookInfo =  it.next();
                    if (oldVerBookInfo == null) return;
                    
                    // Looks up the purchase row with the same six key values as the book.
                    PurchaseInfo purchaseInfo = selectPurchaseInfo(oldVerBookInfo);
                    if (purchaseInfo != null)
                        Log.v("qq", "qq debug info :"+purchaseInfo.title+" /ebookCode:"+purchaseInfo.ebookCode+" / sellerOrderCd:"+purchaseInfo.sellerOrderCd+" / saleType:"+purchaseInfo.saleType+" /storeID:"+purchaseInfo.storeId+"/ userNo:"+purchaseInfo.userNo);
                    
                    if (oldVerBookInfo != null)
                        Log.v("qq", "qq debug info22 :"+oldVerBookInfo.title+" /ebookCode:"+oldVerBookInfo.ebookCode+" / sellerOrderCd:"+oldVerBookInfo.sellerOrderCd+" / saleType:"+oldVerBookInfo.saleType+" /storeID:"+oldVerBookInfo.storeId+"/ userNo:"+oldVerBookInfo.userNo);
                    // Returning here leaves the remaining books unchanged until the next call.
                    if (purchaseInfo == null || oldVerBookInfo== null || TextUtils.isEmpty(purchaseInfo.ebookCode) || TextUtils.isEmpty(oldVerBookInfo.ebookCode) ||TextUtils.isEmpty(purchaseInfo.sellerOrderCd) || TextUtils.isEmpty(oldVerBookInfo.sellerOrderCd)) {
                        return;
                    } else {
                        boolean isDataConsist = false;
                        // Sale types are compared only when both sides have one; otherwise
                        // ebookCode and sellerOrderCd alone must agree.
                        if (!TextUtils.isEmpty(purchaseInfo.saleType) && !TextUtils.isEmpty(oldVerBookInfo.saleType)) {
                            isDataConsist = purchaseInfo.ebookCode.equals(oldVerBookInfo.ebookCode) && purchaseInfo.sellerOrderCd.equals(oldVerBookInfo.sellerOrderCd) && purchaseInfo.saleType.equals(oldVerBookInfo.saleType);
                        } else {
                            isDataConsist = purchaseInfo.ebookCode.equals(oldVerBookInfo.ebookCode) && purchaseInfo.sellerOrderCd.equals(oldVerBookInfo.sellerOrderCd);
                        }
                        
                        // updateBookInfoMeta checks the tts count again and writes only the
                        // metadata columns.
                        if (isDataConsist) {
                            updateBookInfoMeta(purchaseInfo, oldVerBookInfo.storeId, oldVerBookInfo.userNo);
                        }
                    }
                    
                }
            }
        }
    }
    
    /**
     * Writes the annotation's fields back onto its row, found by annotationId or, when that is
     * empty, by seq, syncTypeCd and storeId; then commits.
     */
    public void updateBookAnnotation(BookAnnotation annotation) {
        String where = "";
        if (!TextUtils.isEmpty(annotation.annotationId)) {
            where = "annotationId=" + sqlValue(annotation.annotationId);
        } else {
            where = "seq=" + sqlValue(annotation.seq) + " and syncTypeCd="
                    + sqlValue(annotation.syncTypeCd) + " and storeId="
                    + sqlValue(annotation.storeId);
        }
        
        ContentValues newInfo = getContentValues(annotation);
        // Key and creation columns are removed, so an update never moves the annotation to another
        // key or changes when it was first recorded.
        newInfo.remove("ebookSeq");
        newInfo.remove("ebookId");
        newInfo.remove("seq");
        newInfo.remove("annotationId");
        newInfo.remove("syncTypeCd");
        newInfo.remove("storeId");
        newInfo.remove("regDt");
        // Null fields were already left out by getContentValues, so they keep their stored values.
        rqwUpdate("BookAnnotation", newInfo, where, null);
        
        // update commit
        commit();
    }
    
    /**
     * Sets one named column of one annotation and commits; the column name is used as given.
     */
    public void updateBookAnnotation(String ebookId, String annotationId, String colum, String value) {
        ContentValues updateData = new ContentValues();
        updateData.put(colum, value);
        
        String where = "ebookId=" + sqlValue(ebookId);
        where = addWhere(where, "annotationId=" + sqlValue(annotationId));
        
        rqwUpdate("BookAnnotation", updateData, where, null);
        
        commit();
    }
    
    /**
     * Changes the annotation type and, for rows that were already synced, marks them as updated.
     * statusCd must not be null, since equals is called on it.
     */
    public void updateBookAnnotationTypeChange(String ebookId, String annotationId, String syncTypeCd, String statusCd) {
        ContentValues updateData = new ContentValues();
        updateData.put("syncTypeCd", syncTypeCd);
        
        // Annotations that are not newly created are marked as updated
        if (!statusCd.equals("C")) {
            // Rows still marked C keep that mark, so they are still treated as new rows rather
            // than updates.
            updateData.put("statusCd", "U");
        }
        
        String where = "ebookId=" + sqlValue(ebookId);
        where = addWhere(where, "annotationId=" + sqlValue(annotationId));
        
        rqwUpdate("BookAnnotation", updateData, where, null);
        
        commit();
    }
    
    /**
     * Matches seven columns, the six key columns plus ebookId, writes each non-null String field,
     * commits and returns the number of rows changed.
     */
    public int updateBookInfo(BookInfo bookInfo) {
        String where = "";
        where = "storeId=" + sqlValue(bookInfo.storeId);
        where = addWhere(where, "userNo=" + sqlValue(bookInfo.userNo));
        where = addWhere(where, "ebookId=" + sqlValue(bookInfo.ebookId));
        where = addWhere(where, "productCode=" + sqlValue(bookInfo.productCode));
        where = addWhere(where, "ebookCode=" + sqlValue(bookInfo.ebookCode));
        where = addWhere(where, "saleType=" + sqlValue(bookInfo.saleType));
        where = addWhere(where, "sellerOrderCd=" + sqlValue(bookInfo.sellerOrderCd));
        
        ContentValues newInfo = getContentValues(bookInfo);
        // An empty ebookSeq is removed from the values, so the stored sequence is kept instead of
        // being cleared.
        if (TextUtils.isEmpty(bookInfo.ebookSeq)) {
            newInfo.remove("ebookSeq");
        }
        
        int updateCount = rqwUpdate("BookInfo", newInfo, where, null);
        
        // update commit
        commit();
        
        return updateCount;
    }
    
    /**
     * Sets one column on the books matching store, user, ebookCode and productCode, every sale
     * type included, then commits.
     */
    public int updateBookInfo(String storeId, String userNo, String ebookCode, String productCode, String colum, String value) {
        ContentValues updateData = new ContentValues();
        updateData.put(colum, value);
        
        String where = "storeId=" + sqlValue(storeId);
        where = addWhere(where, "userNo=" + sqlValue(userNo));
        where = addWhere(where, "ebookCode=" + sqlValue(ebookCode));
        where = addWhere(where, "productCode=" + sqlValue(productCode));
        
        int updateCount = rqwUpdate("BookInfo", updateData, where, null);
        commit();
        
        return updateCount;
    }
    
    /**
     * Applies server reading state to local books in one transaction: for each synced entry whose
     * book exists locally by store, user and ebookId, the private updateBookInfo copies it.
     */
    public void updateBookInfo(ResBookSyncList bookSync) {
        ArrayList<EbookList> bookList = new ArrayList<EbookList>();
        beginTransaction();
        for (EbookList ebookList : bookSync.syncEbookList) {
            bookList.add(ebookList);
            BookInfo bookInfo = selectBookInfo(bookSync.storeId, bookSync.userNo, ebookList.ebookId);
            if (bookInfo != null) {
                // The local lastReadDate is passed back in, so syncing keeps it unchanged.
                updateBookInfo(bookSync.storeId, bookSync.userNo, ebookList.ebookId, ebookList.favor, ebookList.lastReadPercent, ebookList.lastUpdateDate, ebookList.seq, ebookList.statusCd, ebookList.regDt,ebookList.finishRead, bookInfo.lastReadDate, ebookList.finishReadCount, ebookList.finishReadDate);
            }
        }
        setTransactionSuccessful();
        endTransaction();
    }
    
    /**
     * Checks that the given local book exists by its own key, then updates the rows matching each
     * entry's ebookId, all in one transaction.
     */
    public void updateBookInfo(ResBookSyncList bookSync, BookInfo bookInfo) {
        ArrayList<EbookList> bookList = new ArrayList<EbookList>();
        beginTransaction();
        for (EbookList ebookList : bookSync.syncEbookList) {
            bookList.add(ebookList);
            BookInfo local_bookInfo = selectBookInfo(bookSync.storeId,
                    bookSync.userNo, bookInfo.ebookCode,
                    bookInfo.productCode, bookInfo.saleType, bookInfo.sellerOrderCd);
            if (local_bookInfo != null) {
                updateBookInfo(bookSync.storeId, bookSync.userNo, ebookList.ebookId, ebookList.favor, ebookList.lastReadPercent, ebookList.lastUpdateDate, ebookList.seq, ebookList.statusCd, ebookList.regDt, ebookList.finishRead, local_bookInfo.lastReadDate, ebookList.finishReadCount, ebookList.finishReadDate);
            }
        }
        setTransactionSuccessful();
        endTransaction();
    }
    
    /**
     * Sets one column on the book matching the purchase's six key values, then commits.
     */
    public void updateBookInfo(PurchaseInfo purchaseInfo, String colum,String value) {
        ContentValues updateData = new ContentValues();
        updateData.put(colum, value);
        
        String where = "storeId=" + sqlValue(purchaseInfo.storeId);
        where = addWhere(where, "userNo=" + sqlValue(purchaseInfo.userNo));
        where = addWhere(where, "productCode=" + sqlValue(purchaseInfo.productCode));
        where = addWhere(where, "ebookCode=" + sqlValue(purchaseInfo.ebookCode));
        where = addWhere(where, "saleType=" + sqlValue(purchaseInfo.saleType));
        where = addWhere(where, "sellerOrderCd=" + sqlValue(purchaseInfo.sellerOrderCd));
        
        rqwUpdate("BookInfo", updateData, where, null);
        commit();
    }
    /**
     * Rewrites productCode and ebookCode to ebookId on series header rows that carry '0' codes,
     * saleType -1 and an empty seller order; returns the number of rows changed.
     */
    public int updateBookInfoBookclubSeriesError(String storeId, String userNo, String ebookId) {
        ContentValues updateData = new ContentValues();
        updateData.put("productCode", ebookId);
        updateData.put("ebookCode", ebookId);
        
        String where = "storeId=" + sqlValue(storeId);
        where = addWhere(where, "userNo=" + sqlValue(userNo));
        where = addWhere(where, "ebookCode='0'");
        where = addWhere(where, "productCode='0'");
        where = addWhere(where, "productType='2'");
        where = addWhere(where, "saleType='-1'");
        where = addWhere(where, "sellerOrderCd=''");
        
        int updateCount = rqwUpdate("BookInfo", updateData, where, null);
        commit();
        
        return updateCount;
    }
    
    /**
     * Copies categoryNo from a purchase to the matching books of its user, in every store; no
     * commit is sent here.
     */
    public void updateBookInfoCategoryData(PurchaseInfo info) {
        String where = "userNo=" + sqlValue(info.userNo) + " and productType=" + sqlValue(info.productType) + " and parentCode=" + sqlValue(info.parentCode)
                + " and productCode=" + sqlValue(info.productCode) + " and ebookCode=" + sqlValue(info.ebookCode);
        ContentValues newInfo = new ContentValues();
        newInfo.put("categoryNo", info.categoryNo);
        rqwUpdate("BookInfo", newInfo, where, null);
    }
    
    /**
     * Copies server metadata onto the book row with the same six key values. It returns at once
     * when no book lacks tts. Null values are written as NULL, since put keeps them.
     */
    public void updateBookInfoMeta(EbookInfo purchaseInfo, String storeId, String userNo) {
        
        
        // This count covers the whole table, so one book without tts lets updates through for
        // every book.
        int updateConditionCnt = getCount("BookInfo", "tts is null or tts=''");
        if (updateConditionCnt == 0) return;
        
        String where = "";
        where = "productCode=" + sqlValue(purchaseInfo.productCode);
        where = addWhere(where, "ebookCode=" + sqlValue(purchaseInfo.ebookCode));
        where = addWhere(where, "userNo=" + sqlValue(userNo));
        where = addWhere(where, "storeId=" + sqlValue(storeId));
        where = addWhere(where, "saleType=" + sqlValue(purchaseInfo.saleType));
        where = addWhere(where, "sellerOrderCd=" + sqlValue(purchaseInfo.sellerOrderCd));
        
        ContentValues newBookInfo = new ContentValues();
        newBookInfo.put("title", purchaseInfo.title);
        newBookInfo.put("fileSize", purchaseInfo.fileSize);
        newBookInfo.put("language", purchaseInfo.language);
        newBookInfo.put("thumbnailUrl", purchaseInfo.thumnailUrl);
        newBookInfo.put("seriesCode", purchaseInfo.seriesCode);
        newBookInfo.put("serialNumber", purchaseInfo.serialNumber);
        newBookInfo.put("readDirection", purchaseInfo.readDirection);
        newBookInfo.put("tts", purchaseInfo.tts);
        newBookInfo.put("isCdnUpload", purchaseInfo.isCdnUpload);
        newBookInfo.put("contentsSubType", purchaseInfo.contentsSubType);
        newBookInfo.put("coverUrl", purchaseInfo.coverUrl);
        newBookInfo.put("version", purchaseInfo.version);
        newBookInfo.put("contentsModDate", purchaseInfo.contentsModDate);
        
        // Rental dates are copied only for saleType 1 when both dates are present, so a missing
        // date never clears the stored rental period.
        if (purchaseInfo.saleType.equals("1")) {
            if (!TextUtils.isEmpty(purchaseInfo.rentStartDate) && !TextUtils.isEmpty(purchaseInfo.rentEndDate)) {
                newBookInfo.put("rentStartDate", purchaseInfo.rentStartDate);
                newBookInfo.put("rentEndDate", purchaseInfo.rentEndDate);
            }
        }
        
        if (purchaseInfo.ebookCode.equals("538255")) {
            Logger.error("qq", "qq ebookInfo.title:"+purchaseInfo.title + "/ contentModSubTyle:"+purchaseInfo.contentsSubType + " /tts:" +purchaseInfo.tts);
        }
        
        // No commit: callers update many rows in a row and finish them together.
        rqwUpdate("BookInfo", newBookInfo, where, null);
    }
    
    /**
     * Same copy as the EbookInfo overload, taking the fields of a stored PurchaseInfo.
     */
    public void updateBookInfoMeta(PurchaseInfo purchaseInfo, String storeId, String userNo) {
        
        
        int updateConditionCnt = getCount("BookInfo", "tts is null or tts=''");
        
        Logger.error("qq", "qq debug info updateConditionCnt:"+updateConditionCnt);
        
        if (updateConditionCnt == 0) return;
        
        String where = "";
        where = "productCode=" + sqlValue(purchaseInfo.productCode);
        where = addWhere(where, "ebookCode=" + sqlValue(purchaseInfo.ebookCode));
        where = addWhere(where, "userNo=" + sqlValue(userNo));
        where = addWhere(where, "storeId=" + sqlValue(storeId));
        where = addWhere(where, "saleType=" + sqlValue(purchaseInfo.saleType));
        where = addWhere(where, "sellerOrderCd=" + sqlValue(purchaseInfo.sellerOrderCd));
        
        ContentValues newBookInfo = new ContentValues();
        newBookInfo.put("title", purchaseInfo.title);
        newBookInfo.put("fileSize", purchaseInfo.fileSize);
        newBookInfo.put("language", purchaseInfo.language);
        newBookInfo.put("thumbnailUrl", purchaseInfo.thumbnailUrl);
        newBookInfo.put("seriesCode", purchaseInfo.seriesCode);
        newBookInfo.put("serialNumber", purchaseInfo.serialNumber);
        newBookInfo.put("readDirection", purchaseInfo.readDirection);
        newBookInfo.put("tts", purchaseInfo.tts);
        newBookInfo.put("isCdnUpload", purchaseInfo.isCdnUpload);
        newBookInfo.put("contentsSubType", purchaseInfo.contentsSubType);
        newBookInfo.put("coverUrl", purchaseInfo.coverUrl);
        newBookInfo.put("version", purchaseInfo.version);
        newBookInfo.put("contentsModDate", purchaseInfo.contentsModDate);
        
        if (purchaseInfo.saleType.equals("1")) {
            if (!TextUtils.isEmpty(purchaseInfo.rentStartDate) && !TextUtils.isEmpty(purchaseInfo.rentEndDate)) {
                newBookInfo.put("rentStartDate", purchaseInfo.rentStartDate);
                newBookInfo.put("rentEndDate", purchaseInfo.rentEndDate);
            }
        }
        
        rqwUpdate("BookInfo", newBookInfo, where, null);
    }
    
    /**
     * Stores the new state on the object first, so the caller's BookInfo matches what is written.
     */
    public int updateBookReadStatus(BookInfo bookInfo, int readState) {
        bookInfo.finishRead = Integer.toString(readState);
        return updateBookReadStatus(bookInfo);
    }

    /**
     * Writes the four read-state columns of the book with this uniqueId and returns the number of
     * rows changed; no commit is sent here.
     */
    public int updateBookReadStatus(BookInfo bookInfo) {
        String where = "uniqueId=" + sqlValue(bookInfo.uniqueId);
        ContentValues updateData = new ContentValues();
        updateData.put("finishRead", bookInfo.finishRead);
        updateData.put("isFinishReading", bookInfo.isFinishReading);
        updateData.put("finishReadCount", bookInfo.finishReadCount);
        updateData.put("finishReadDate", bookInfo.finishReadDate);
        return rqwUpdate("BookInfo", updateData, where, null);
    }
    
    /**
     * Writes each non-null String field of the shelf onto the row with its id, then commits.
     */
    public void updateBookShelf(BookShelf bookShelf) {
        String where = "bookshelfId=" + sqlValue(bookShelf.bookshelfId);
        
        ContentValues newInfo = getContentValues(bookShelf);
        
        rqwUpdate("BookShelf", newInfo, where, null);
        
        commit();
    }




	/**
	 * Same quoting as quote and sqlValue: null becomes 'null'.
	 */
	private static String sqlLiteral(Object value) {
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
		// sortKey names the column to set, so any BookShelf column can be changed through this
		// method.
		values.put(sortKey, value);
		rqwUpdate("BookShelf", values, whereClause, null);
		commit();
	}

	/**
	 * 도서 정보의 북셀프 아이디 셋팅
	 * @param book 유저의 도서셀프 아이디를 셋팅할  도서 정보
	 */
	public void updateBookShelfId(BookInfo book){
		// Matches four key columns, so every sale type and seller order of the book moves to the
		// new shelf.
		String whereClause = null;
		ContentValues values = null;
		
		// where 조건 설정
		whereClause = "storeId=" + sqlLiteral(book.storeId);
		whereClause = addWhere(whereClause, "userNo=" + sqlLiteral(book.userNo));
		whereClause = addWhere(whereClause, "productCode=" + sqlLiteral(book.productCode));
		whereClause = addWhere(whereClause, "ebookCode=" + sqlLiteral(book.ebookCode));
		
		// 데이터 업데이트
		values = new ContentValues();
		// Only bookshelfId changes; no commit is sent here.
		values.put("bookshelfId", book.bookshelfId);
		rqwUpdate("BookInfo", values, whereClause, null);
	}
	
	/**
	 * Fills seriesCode and serialNumber of books whose seriesCode is NULL from the purchase row
	 * with the same six key values.
	 */
	public void updateEmptySeriesBookInfo(){
		SQLiteDatabase db = _dbHelper.getWritableDatabase();
		// Rows without a matching purchase are left alone by the exists test; a NULL sellerOrderCd
		// never compares equal, so those books are skipped too.
		db.execSQL("update BookInfo set seriesCode = (select PurchaseInfo.seriesCode from PurchaseInfo where PurchaseInfo.productCode = BookInfo.productCode and PurchaseInfo.ebookCode = BookInfo.ebookCode and PurchaseInfo.userNo = Bookinfo.userNo and PurchaseInfo.storeId = BookInfo.storeId and PurchaseInfo.saleType = BookInfo.saleType and PurchaseInfo.sellerOrderCd = BookInfo.sellerOrderCd), serialNumber = (select PurchaseInfo.serialNumber from PurchaseInfo where PurchaseInfo.productCode = BookInfo.productCode and PurchaseInfo.ebookCode = BookInfo.ebookCode and PurchaseInfo.userNo = BookInfo.userNo and PurchaseInfo.storeId = BookInfo.storeId and PurchaseInfo.saleType = BookInfo.saleType and PurchaseInfo.sellerOrderCd = BookInfo.sellerOrderCd) where exists (select * from PurchaseInfo where BookInfo.seriesCode is null and  PurchaseInfo.productCode = BookInfo.productCode and PurchaseInfo.ebookCode = BookInfo.ebookCode and PurchaseInfo.userNo = BookInfo.userNo and PurchaseInfo.storeId = BookInfo.storeId and PurchaseInfo.saleType = BookInfo.saleType and PurchaseInfo.sellerOrderCd = BookInfo.sellerOrderCd)");
	}

	/**
	 * Writes every non-null field of the font onto the row with its name, then commits.
	 */
	public void updateFontInfo(FontInfo fontInfo){
		ContentValues cv = null;
		String whereClause = "fontName=" + sqlLiteral(fontInfo.fontName);

		cv = getContentValues(fontInfo);
		rqwUpdate("FontInfo", cv, whereClause, null);
		commit();
	}

	/**
	 * Sets one named column of the font row with this name, then commits.
	 */
	public void updateFontInfo(String fontName, String sortKey, String value){
		String whereClause = null;
		ContentValues values = null;
		
		// fontName이 unique 하다고 가정하고 
		whereClause = "fontName=" + sqlLiteral(fontName);
		
		values = new ContentValues();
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
			// Only a never-read book moves to reading; a finished book keeps its status.
			book.finishRead = Integer.toString(BookReadStatus.READ_STATUS_READING);
		}
		// updateBookInfo writes each non-null field of the book and commits.
		updateBookInfo(book);

		// 자식셋이면 부모셋 출력날짜 업데이트
		if (!TextUtils.isEmpty(book.parentCode)) {
			// For a set child, the header is found by the same productCode and seller order and
			// given the same time.
			BookInfo parentBook = selectParentBookInfoByProductCode(book.productCode, book.sellerOrderCd);
			if (parentBook != null) {
				parentBook.lastReadDate = BookUtils.getCurrentUtcDate();
				updateBookInfo(parentBook);
			}
		}

		// 시리즈 부모 출력날짜 업데이트
		if (!"0".equals(book.seriesCode) && !book.productType.equals(Integer.toString(2))) {
			// The productType check keeps a series header from updating itself; the series header
			// of the book's series gets the same time.
			BookInfo seriesBook = selectParentBookInfoBySeriesCode(book.seriesCode);
			if (seriesBook != null) {
				seriesBook.lastReadDate = BookUtils.getCurrentUtcDate();
				updateBookInfo(seriesBook);
			}
		}
	}
	
	/**
	 * Matches the six key columns, writes each non-null field and commits. An empty or "0"
	 * ebookSeq is removed, so the stored sequence is kept.
	 */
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
		
		if(TextUtils.isEmpty(purchase.ebookSeq) || "0".equals(purchase.ebookSeq))
			cv.remove("ebookSeq");
		
		int updateCount = rqwUpdate("PurchaseInfo", cv , whereClause, null);
		commit();
		return updateCount;
	}
	
	/**
	 * Sets one column on the purchases matching store, user, ebookCode and productCode, then
	 * commits.
	 */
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
		updateCount = rqwUpdate("PurchaseInfo", values, whereClause, null);
		commit();
		return updateCount;
	}
	
	/**
	 * Builds a bare where clause through setWhere with a null query, for example productCode='p'
	 * and ebookCode='e' and so on. Unlike updatePurchaseInfo, ebookSeq is written even when empty.
	 */
	public int updatePurchaseInfoByPK(PurchaseInfo purchase) {
		String whereClause = null;
		ContentValues cv = null;

		// where 조건 설정
		whereClause = setWhere(whereClause, "productCode", purchase.productCode);
		// Each value goes through quote inside addWhere, so nulls become 'null'.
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

	/**
	 * Writes the purchase fields onto the set's header row in the store, found by productCode and
	 * an empty parentCode.
	 */
	public int updatePurchaseSetMeta(PurchaseInfo purchase) {
		String whereClause = null;
		ContentValues cv = null;

		// where 조건 설정
		whereClause = "storeId=" + sqlLiteral(purchase.storeId);
		whereClause = addWhere(whereClause, "productCode=" + sqlLiteral(purchase.productCode));
		// Only the header row has an empty parentCode, so the children of the set stay untouched.
		whereClause = addWhere(whereClause, "parentCode=''");

		// 데이터 업데이트
		cv = getContentValues(purchase);
		if(TextUtils.isEmpty(purchase.ebookSeq) || "0".equals(purchase.ebookSeq))
			cv.remove("ebookSeq");

		int updateCount = rqwUpdate("PurchaseInfo", cv, whereClause, null);
		commit();
		return updateCount;
	}
	
	/**
	 * Changes saleType '0' to '1' on rows with an empty productCode, inside its own transaction.
	 */
	public void updateSaleTypeMigration(String storeId){
		String whereClause = null;

		beginTransaction();
		
		whereClause = addWhere("saleType='0'", "productCode=''");

		ContentValues cv = new ContentValues();
		cv.put("saleType", "1");
		rqwUpdate("BookInfo", cv, whereClause, null);
		
		setTransactionSuccessful();
		endTransaction();
	}
	
	// 시리즈 부모의 카테고리, 등록일, 출간일을 가장 최근에 등록된 북클럽 항목 기준으로 맞춘다.
	public void updateSeriesParentDataByBookClubList() {
		// Each subquery is correlated on the outer row's seriesCode. A series with no saleType 3
		// volume gets NULL in all three columns, since a scalar subquery that finds no row yields
		// NULL.
		SQLiteDatabase db = _dbHelper.getWritableDatabase();

		StringBuilder sb = new StringBuilder();
		sb.append("update PurchaseInfo");
		sb.append(" set categoryNo = (select categoryNo from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and");
		sb.append(" p.saleType = '3'");
		sb.append(" order by regDate desc limit 1)");
		sb.append(", regDate = (select regDate from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and");
		sb.append(" p.saleType = '3'");
		sb.append(" order by regDate desc limit 1)");
		sb.append(", ebookDate = (select ebookDate from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and");
		sb.append(" p.saleType = '3'");
		sb.append(" order by regDate desc limit 1)");
		// Only series header rows, productType 2, are updated.
		sb.append(" where ProductType = '2'");

		db.execSQL(sb.toString());
	}
	
	// 마지막구매날자롤 동기화 시키기위한 코드
	public void updateSeriesParentDataByPurchaseList() {
		// Same pattern for bought or rented volumes: the header takes categoryNo and orderDate
		// from its latest order, or NULL when there is none.
		SQLiteDatabase db = _dbHelper.getWritableDatabase();

		StringBuilder sb = new StringBuilder();
		sb.append("update PurchaseInfo");
		sb.append(" set categoryNo = (select categoryNo from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and");
		sb.append(" (p.saleType = '1' or p.saleType = '2')");
		sb.append(" order by orderDate desc limit 1)");
		sb.append(", orderDate = (select orderDate from PurchaseInfo as p where PurchaseInfo.seriesCode = p.seriesCode and p.productType != '2' and");
		sb.append(" (p.saleType = '1' or p.saleType = '2')");
		sb.append(" order by orderDate desc limit 1)");
		sb.append(" where ProductType = '2'");

		db.execSQL(sb.toString());
	}
	
	/**
	 * Matches four key columns, so every sale type and seller order of the book receives the same
	 * field values.
	 */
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

		// Writes the set header's read state: reading and never-read are written at once, and
		// finished only when every child is finished. Any other value writes nothing.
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
		// Reads the child rows of sets first, then the header rows, and copies a child's seller
		// order and sale type onto each header.
		String whereClause = null;
		HashMap<String, BookInfo> purchaseInfoHash = null;
		
		// 자식셋 정보를 hash에 저장
		whereClause = setWhere("SELECT * FROM " + bookTableName, "parentCode!=''");
		whereClause = addWhere(whereClause, "productType='1'");
		// The map holds one child per productCode and storeId, the last one read.
		purchaseInfoHash = selectBookInfoMapByStoreId(whereClause);
		
		// 구매, 이용권 마이그레이션
		whereClause = setWhere("SELECT * FROM " + bookTableName, "parentCode=''");
		whereClause = addWhere(whereClause, "productType='1'");
		bookInfoList = selectBookInfo(whereClause);
		
		// The header updates run together in one transaction.
		beginTransaction();
		for (int i = 0; i < bookInfoList.size(); i++) {
			BookInfo bookInfo = bookInfoList.get(i);
			ContentValues cv = new ContentValues();

			// Both values come from the same child, so a header gets a consistent pair.
			cv.put("sellerOrderCd", purchaseInfoHash.get(bookInfo.productCode+bookInfo.storeId).sellerOrderCd);
			cv.put("saleType", purchaseInfoHash.get(bookInfo.productCode+bookInfo.storeId).saleType);

			// The header is matched by productCode alone, so headers of the same product in every
			// store receive these values.
			whereClause = addWhere("parentCode=''", "productCode=" + sqlLiteral(bookInfo.productCode));
			
			rqwUpdate(bookTableName, cv, whereClause, null);
		}
		
		setTransactionSuccessful();
		endTransaction();
	}

	/**
	 * Overwrites every user row of the store with the object's non-null fields; no commit is sent
	 * here.
	 */
	public void updateUserInfo(UserInfo userInfo){
		ContentValues cv = null;
		String whereClause = "storeId=" + sqlLiteral(userInfo.storeId);

		cv = getContentValues(userInfo);
		rqwUpdate("UserInfo", cv, whereClause, null);
	}
	
	/**
	 * Values accepted by getSelectionTypeQuery; SELECTION_TYPE_ALL takes its default branch.
	 */
	public class SelectionTypeKey {
		public static final int SELECTION_TYPE_ALL = 0;
		public static final int SELECTION_TYPE_NEVER_READ = 1;
		public static final int SELECTION_TYPE_READING = 2;
		public static final int SELECTION_TYPE_FINISH_READING = 3;
		public static final int SELECTION_TYPE_NOT_FINISH_READING = 4;
	}
	
	/**
	 * Column names used for ordering. generateOrderBy knows all of them except selectDate,
	 * finishReadDate and rank, which give no ORDER BY there.
	 */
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
	 * Codes stored as text in finishRead; getBookReadStatus falls back to 2 when that text cannot
	 * be parsed.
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
			Logger.debug("ContentAgentService", "DBOpenHelper constructor");
			// A failure here is only printed; the next database request opens the file again and
			// retries creation or upgrade.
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
			// Builds ALTER TABLE T ADD COLUMN c STRING null; for example BookInfo and tts give
			// ALTER TABLE BookInfo ADD COLUMN tts STRING null. Existing rows get NULL in the new
			// column, which is why migrations test for is null or empty.
			StringBuilder sb = new StringBuilder();
			sb.append("ALTER TABLE");
			sb.append(' ');
			sb.append(tableName);
			sb.append(' ');
			sb.append("ADD COLUMN");
			sb.append(' ');
			sb.append(columnName);
			sb.append(' ');
			sb.append("STRING");
			sb.append(' ');
			sb.append("null");
			db.execSQL(sb.toString());
		}

		/**
		 * Only the result's column names matter, so the column list of a full-table cursor tells
		 * whether the column exists.
		 */
		private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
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
			// Column names come from getFieldNameArray, but whether each becomes a column depends
			// on the type of the field at the same index in getClass().getFields(), so the two
			// lists must line up position by position. Each kept column has type text.
			final StringBuilder sb = new StringBuilder();
			final ArrayList<String> fieldArray = obj.getFieldNameArray();
			String primaryKey = "";

			sb.append("create table if not exists " + tableName + "(");

			// Picks the composite primary key by table name; tables without a case here, such as
			// SearchHistory, get no primary key.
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

				// A comma follows each column when a key clause comes after it or when it is not
				// the last index. Example: create table if not exists UserInfo(a text, b text,
				// constraint TABLE_PK primary key (userNo, storeId));.
				if (fields[i].getType().isAssignableFrom(String.class)) {
					sb.append(fieldName);
					sb.append(" text");
					if (primaryKey.length() == 0 && i >= size - 1) {
						// primary key가 없고 마지막 필드일 경우 컴마 찍지 않음
					}
					else {
						sb.append(", ");
					}
				}
			}
			sb.append(primaryKey);

			sb.append(");");

			Logger.debug("devlog", "create qeury - " + sb);

			return sb.toString();
		}

		/**
		 * Creates eleven tables from their row classes and then the seriesCode index on
		 * PurchaseInfo; this runs only when the database file has no tables yet.
		 */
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

		/**
		 * Runs only when the version rises. It clears two sync-date preferences so the next
		 * purchase and flat-rate syncs start over, then adds each missing column, so it can run on
		 * any older schema.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A lower new version never reaches this code, since SQLiteOpenHelper calls
			// onDowngrade in that case.
			if (oldVersion < newVersion) {
				
				// 업그레이드시 구매내역 동기화 날짜 초기화
				PrefManager.getInstance(DBHelper.this._context, "pref").putString("KEY_PURCHASE_LIST_LAST_SYNC_DATE", "");
				// Both keys are stored as empty strings rather than removed.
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
					// Books already read to 100 percent get TRUE; every other row keeps NULL until
					// something writes the value.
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
				// UserInfo gets its password, save and deleted-marker columns here; the deleted
				// marker is the one deleteUserInfo sets.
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
				
				// Each new metadata column is added to both PurchaseInfo and BookInfo, so the two
				// insert statements can list the same columns.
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
				
				// This index is created without if not exists, so it runs only for databases older
				// than version 15.
				if(oldVersion < 15) {
					Logger.verbose("qq", "qq indexing");
					// 구매 테이블 인덱스 생성
					db.execSQL("create index purchase_index on PurchaseInfo (productType, seriesCode, productCode, parentCode)");
				}

				// Databases older than version 18 get the search history table; the statement uses
				// if not exists.
				if (oldVersion < 18) {
					// 검색어 리스트 테이블 생성
					db.execSQL(createTableQuery(new SearchHistoryInfo(), "SearchHistory"));
				}

				// Rental, download, selection and date columns follow the same pattern on both
				// tables.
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
				
				// Runs on every upgrade and relies on if not exists in createTableQuery to leave
				// an existing table alone.
				db.execSQL(createTableQuery(new BookClubBestSeller(), "BookClubBestSeller"));
				
				// For databases older than version 23, an index on seriesCode is created; if not
				// exists keeps this statement from failing when an index of that name is already
				// there.
				if(oldVersion < 23) {
					// seriesCode attribute 인덱싱
					db.execSQL("create index if not exists purchase_index on PurchaseInfo (seriesCode)");
				}
				
				// The book-club end date is added to both tables, matching the last column of both
				// insert statements.
				if (!hasColumn(db, "PurchaseInfo", "bookclubEndDate")) {
					addColumn(db, "PurchaseInfo", "bookclubEndDate");
				}
				
				if (!hasColumn(db, "BookInfo", "bookclubEndDate")) {
					addColumn(db, "BookInfo", "bookclubEndDate");
				}
				
				// bookClubEndPopupFlag is added to BookInfo only.
				if (!hasColumn(db, "BookInfo", "bookClubEndPopupFlag")) {
					addColumn(db, "BookInfo", "bookClubEndPopupFlag");
				}
			}
		}
	}
}

package com.garvirio.crema.module.db;

import app.book.util.BookUtils;
import app.book.util.Logger;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList;
import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList.EbookInfo.EbookList;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList.EbookInfo;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DBHelper
{
    /**
     * Returns child purchases of one product, where both productCode and parentCode equal the
     * given code. Only rows with seriesCode '0' are included. Every optional filter is skipped
     * when its argument is null or empty. isLibrary is not used here.
     */
    public ArrayList<PurchaseInfo> selectSetChildBookPruchaseInfo(String userNo, String productCode, String sellerOrderCd, String sort, String srtText, boolean isLibrary, String userSelected, String mimeType, String ebookKeyComplete, String subType, String utcTimeStr) {
        String query = "";
        query = "select * from PurchaseInfo as p where p.userNo = " + sqlValue(userNo) + " ";
        query = query + "and p.productCode = " + sqlValue(productCode) + " ";
        query = query + "and p.parentCode = " + sqlValue(productCode) + " ";
        query = query + "and p.sellerOrderCd = " + sqlValue(sellerOrderCd) + " ";
        query = query + "and p.seriesCode = '0' ";
        if (!TextUtils.isEmpty(srtText)) {
            // The wildcards are added before escaping, so they reach LIKE as wildcards. Any % or _
            // typed by the user also acts as a wildcard.
            String srtPattern = sqlValue("%" + srtText + "%");
            query = query + "and (p.title like " + srtPattern + " or p.publishingName like " + srtPattern + " or p.authorName like " + srtPattern + ")";
        }
        if (!TextUtils.isEmpty(userSelected)) {
            query = query + "and p.userSelected = " + sqlValue(userSelected) + " ";
        }
        // When a list type is given, mimeType is cleared, so the plain contents type filter below
        // never adds a second, conflicting contentsType clause. An unrecognised subType still
        // clears mimeType and adds no type filter at all.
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
        // Reached with a non-empty value only when subType was empty. Values other than EPUB, PDF
        // or COMIC add no condition.
        if (!TextUtils.isEmpty(mimeType)) {
            if (mimeType.equals("EPUB")) {
                query = query + " and (p.contentsType = 'EPUB' or p.contentsType = 'EPUB_KPC' or p.contentsType = 'EPUB_LWD')";
            } else if (mimeType.equals("PDF")) {
                query = query + " and (p.contentsType = 'PDF' or p.contentsType = 'PDF_EDU')";
            } else if (mimeType.equals("COMIC")) {
                query = query + " and (p.contentsType = 'COMIC' or p.contentsType = 'EPUB_COMIC')";
            }
        }
        // "1" keeps only purchases whose ebookId already has a BookInfo row. Any other non-empty
        // value keeps only those without one.
        if (!TextUtils.isEmpty(ebookKeyComplete)) {
            if (ebookKeyComplete.equals("1")) {
                query = query + " and (exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
            }
            else {
                query = query + " and (not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
            }
        }
        // Owned items (saleType '1') always pass. Other items pass when download is '2', or when
        // download is '1' and rentEndDate sorts after utcTimeStr. That comparison is between
        // strings, so both sides must share one fixed-width format for the order to hold.
        if (!TextUtils.isEmpty(utcTimeStr)) {
            query += " and (p.saleType = '1' or (p.saleType != '1' and (p.download = '2' or (p.download = '1' and p.rentEndDate > " + sqlValue(utcTimeStr) + "))))";
        }
        // Sorting is applied in Java on the result list rather than through an ORDER BY clause.
        ArrayList<?> resultList = select(query, PurchaseInfo.class);
       return getPurchaseOrderedList((ArrayList<PurchaseInfo>)resultList, sort);
        
    }
    
    /**
     * Same child lookup as above, but sellerOrderCd is optional and ordering comes from
     * generateOrderBy in SQL. The first string argument is matched against userNo, and the third
     * against both productCode and parentCode.
     */
    public ArrayList<PurchaseInfo> selectSetChildBookPruchaseInfo(String store, String product, String userId, String sort, String srtText, boolean bNotNullEbook, boolean isLibrary) {
        String query = "";
        query = "select * from PurchaseInfo as p where userNo = " + sqlValue(store) + " ";
        query = query + "and p.productCode = " + sqlValue(userId) + " ";
        query = query + "and p.parentCode = " + sqlValue(userId) + " ";
        
        if (BookUtils.isEmulator){
        	 query = query + "and p.categoryNo not like '017001039%' ";
        }
        
        if (!TextUtils.isEmpty(product)) {
            query = query + "and p.sellerOrderCd = " + sqlValue(product) + " ";
        }
        
        if (!TextUtils.isEmpty(srtText)) {
            String srtPattern = sqlValue("%" + srtText + "%");
            query = query + "and (p.title like " + srtPattern + " or p.publishingName like " + srtPattern + " or p.authorName like " + srtPattern + ")";
        }
        // When set, this keeps only purchases that have no BookInfo row yet.
        if (bNotNullEbook) {
            query = query + "and (not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
        }
        if (!TextUtils.isEmpty(sort))
            query = query + generateOrderBy(sort, isLibrary);
        
        Logger.e("qq", "qq query:"+query);
        ArrayList<PurchaseInfo> items = (ArrayList<PurchaseInfo>)select(query, PurchaseInfo.class);
        return items;
    }
    
    /**
     * Variant without a sellerOrderCd filter. It matches every seller order under the same code.
     */
    public ArrayList<PurchaseInfo> selectSetChildBookPruchaseInfo(String store, String userId, String sort, String srtText, boolean bNotNullEbook, boolean isLibrary) {
        String query = "";
        query = "select * from PurchaseInfo as p where userNo = " + sqlValue(store) + " ";
        query = query + "and p.productCode = " + sqlValue(userId) + " ";
        query = query + "and p.parentCode = " + sqlValue(userId) + " ";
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
        ArrayList<PurchaseInfo> items = (ArrayList<PurchaseInfo>)select(query, PurchaseInfo.class);
        return items;
        
    }
    
    DBOpenHelper _dbHelper;
    
    /**
     * Annotations are returned in pagePercent order, highest first.
     */
    public ArrayList<BookAnnotation> selectUpSyncAnnotations(String ebookId, String storeId, String syncTypeCd) {
        String select = "";
        select = "select * from BookAnnotation";
        select = setWhere(select, "ebookId=" + sqlValue(ebookId));
        select = addWhere(select, "syncTypeCd=" + sqlValue(syncTypeCd));
        select = addWhere(select, "storeId=" + sqlValue(storeId));
        select = select + " order by pagePercent desc";
        
        ArrayList<BookAnnotation> items = (ArrayList<BookAnnotation>)select(select, BookAnnotation.class);
        
        return items;
    }
    
    /**
     * Maps ebookCode to true for every BookInfo row whose drmType is the empty string. Rows with a
     * NULL drmType are not matched. Duplicate ebookCodes collapse into a single key.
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
     * Returns only the first match, or null when no row matches. The row order is whatever the
     * query yields.
     */
    public UserInfo selectUserInfo(String subject, String message) {
        String query = "select * from UserInfo";
        query = setWhere(query, "storeId=" + sqlValue(subject));
        query = addWhere(query, "userId=" + sqlValue(message));
        ArrayList<?> userInfolist = select(query, UserInfo.class);
        
        if (userInfolist.size() == 0) {
            return null;
        } else {
            return (UserInfo)userInfolist.get(0);
        }
        
    }
    
    public ArrayList<UserInfo> selectUserInfo(String subject) {
        // 사용자정보 셀렉트
        String query = "select * from UserInfo";
        query = setWhere(query, "storeId=" + sqlValue(subject));
        
        return (ArrayList<UserInfo>)select(query, UserInfo.class);
    }
    
    public ArrayList<UserInfo> selectUserInfoList() {
        // 사용자정보 셀렉트
        String query = "select * from UserInfo";
        // The IS NULL test is needed because NULL != '1' is not true in SQL, so rows never marked
        // would otherwise be dropped. The clause has no surrounding parentheses, so any condition
        // added after it with AND would bind only to the second half.
        query = setWhere(query, "isDeleted IS NULL OR isDeleted != '1'");
        
        return (ArrayList<UserInfo>)select(query, UserInfo.class);
    }
    
    public ArrayList<UserInfo> selectUserInfoList(String message) {
        String query = "select * from UserInfo";
        query = setWhere(query, "storeId = " + sqlValue(message));
        
        return (ArrayList<UserInfo>)select(query, UserInfo.class);
    }
    
    /**
     * Acts on whatever transaction is open on the writable database. Calling it with no
     * transaction begun makes SQLite throw.
     */
    public void setTransactionSuccessful() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.setTransactionSuccessful();
    }
    
    /**
     * Callers own the returned statement and must close it.
     */
    public SQLiteStatement setCompileStateMent(String query) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        SQLiteStatement sqlComStm = db.compileStatement(query);
        return sqlComStm;
    }
    
    public String setWhere(String query, String where) {
        query += " WHERE " + where;
        return query;
    }
    
    /**
     * With a null query, only the bare condition is returned, so the result can be used as a where
     * argument on its own.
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
     * String.valueOf turns null into the text "null", so a null argument matches the literal
     * string 'null' instead of SQL NULL.
     */
    private static String sqlValue(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    
    /**
     * An empty column list adds no GROUP BY, but the closing parenthesis is still appended.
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
     * Runs only while some BookInfo row lacks tts. It copies purchase metadata onto older BookInfo
     * rows. The first null entry, missing purchase, or empty ebookCode or sellerOrderCd stops the
     * whole pass, so later rows stay unmigrated.
     */
    public void udpateNewColumnMigrationForFreeeBook() {
        int updateConditionCnt = getCount("BookInfo", "(tts is null or tts='')");
        if (updateConditionCnt > 0) {
            ArrayList<BookInfo> mirgrationInfo = getMirgrationDataFromBookInfoVer3();
            if (mirgrationInfo == null || mirgrationInfo.size() == 0) {
                Log.v("qq", "qq debug info migrationInfo:" + mirgrationInfo);
                return;
            }else{
                Iterator<BookInfo> it = mirgrationInfo.iterator();
                while (it.hasNext()) {
                    BookInfo oldVerBookInfo =  it.next();
                    if (oldVerBookInfo == null) return;
                    
                    PurchaseInfo purchaseInfo = selectPurchaseInfo(oldVerBookInfo);
                    if (purchaseInfo != null)
                        Log.v("qq", "qq debug info :"+purchaseInfo.title+" /ebookCode:"+purchaseInfo.ebookCode+" / sellerOrderCd:"+purchaseInfo.sellerOrderCd+" / saleType:"+purchaseInfo.saleType+" /storeID:"+purchaseInfo.storeId+"/ userNo:"+purchaseInfo.userNo);
                    
                    if (oldVerBookInfo != null)
                        Log.v("qq", "qq debug info22 :"+oldVerBookInfo.title+" /ebookCode:"+oldVerBookInfo.ebookCode+" / sellerOrderCd:"+oldVerBookInfo.sellerOrderCd+" / saleType:"+oldVerBookInfo.saleType+" /storeID:"+oldVerBookInfo.storeId+"/ userNo:"+oldVerBookInfo.userNo);
                    if (purchaseInfo == null || oldVerBookInfo== null || TextUtils.isEmpty(purchaseInfo.ebookCode) || TextUtils.isEmpty(oldVerBookInfo.ebookCode) ||TextUtils.isEmpty(purchaseInfo.sellerOrderCd) || TextUtils.isEmpty(oldVerBookInfo.sellerOrderCd)) {
                        return;
                    } else {
                        boolean isDataConsist = false;
                        // saleType takes part in the match only when both sides have one.
                        // Otherwise ebookCode and sellerOrderCd alone decide.
                        if (!TextUtils.isEmpty(purchaseInfo.saleType) && !TextUtils.isEmpty(oldVerBookInfo.saleType)) {
                            isDataConsist = purchaseInfo.ebookCode.equals(oldVerBookInfo.ebookCode) && purchaseInfo.sellerOrderCd.equals(oldVerBookInfo.sellerOrderCd) && purchaseInfo.saleType.equals(oldVerBookInfo.saleType);
                        } else {
                            isDataConsist = purchaseInfo.ebookCode.equals(oldVerBookInfo.ebookCode) && purchaseInfo.sellerOrderCd.equals(oldVerBookInfo.sellerOrderCd);
                        }
                        
                        if (isDataConsist) {
                            updateBookInfoMeta(purchaseInfo, oldVerBookInfo.storeId, oldVerBookInfo.userNo);
                        }
                    }
                    
                }
            }
        }
    }
    
    /**
     * Rows are matched by annotationId when there is one, otherwise by seq, syncTypeCd and
     * storeId.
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
        // Key and identity columns, plus regDt, are removed so the update never rewrites the row's
        // identity or creation date.
        newInfo.remove("ebookSeq");
        newInfo.remove("ebookId");
        newInfo.remove("seq");
        newInfo.remove("annotationId");
        newInfo.remove("syncTypeCd");
        newInfo.remove("storeId");
        newInfo.remove("regDt");
        rqwUpdate("BookAnnotation", newInfo, where, null);
        
        // update commit
        commit();
    }
    
    public void updateBookAnnotation(String ebookId, String annotationId, String colum, String value) {
        ContentValues updateData = new ContentValues();
        updateData.put(colum, value);
        
        String where = "ebookId=" + sqlValue(ebookId);
        where = addWhere(where, "annotationId=" + sqlValue(annotationId));
        
        rqwUpdate("BookAnnotation", updateData, where, null);
        
        commit();
    }
    
    /**
     * A statusCd of "C" is kept, so an annotation still awaiting creation is not turned into an
     * update. A null statusCd throws here.
     */
    public void updateBookAnnotationTypeChange(String ebookId, String annotationId, String syncTypeCd, String statusCd) {
        ContentValues updateData = new ContentValues();
        updateData.put("syncTypeCd", syncTypeCd);
        
        // Annotations that are not newly created are marked as updated
        if (!statusCd.equals("C")) {
            updateData.put("statusCd", "U");
        }
        
        String where = "ebookId=" + sqlValue(ebookId);
        where = addWhere(where, "annotationId=" + sqlValue(annotationId));
        
        rqwUpdate("BookAnnotation", updateData, where, null);
        
        commit();
    }
    
    /**
     * A row matches only when all seven identity columns are equal.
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
        // An empty ebookSeq is dropped so the stored value is not overwritten with blank.
        if (TextUtils.isEmpty(bookInfo.ebookSeq)) {
            newInfo.remove("ebookSeq");
        }
        
        int updateCount = rqwUpdate("BookInfo", newInfo, where, null);
        
        // update commit
        commit();
        
        return updateCount;
    }
    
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
    
    public void updateBookInfo(ResBookSyncList bookSync) {
        ArrayList<EbookList> bookList = new ArrayList<EbookList>();
        // All per-book updates share a single transaction, which is committed only when the loop
        // completes. An exception skips both setTransactionSuccessful and endTransaction.
        beginTransaction();
        for (EbookList ebookList : bookSync.syncEbookList) {
            bookList.add(ebookList);
            BookInfo bookInfo = selectBookInfo(bookSync.storeId, bookSync.userNo, ebookList.ebookId);
            if (bookInfo != null) {
                // The lastReadDate is kept from the local row, while the other reading state comes
                // from the sync data. Books with no local row are skipped.
                updateBookInfo(bookSync.storeId, bookSync.userNo, ebookList.ebookId, ebookList.favor, ebookList.lastReadPercent, ebookList.lastUpdateDate, ebookList.seq, ebookList.statusCd, ebookList.regDt,ebookList.finishRead, bookInfo.lastReadDate, ebookList.finishReadCount, ebookList.finishReadDate);
            }
        }
        setTransactionSuccessful();
        endTransaction();
    }
    
    public void updateBookInfo(ResBookSyncList bookSync, BookInfo bookInfo) {
        ArrayList<EbookList> bookList = new ArrayList<EbookList>();
        beginTransaction();
        for (EbookList ebookList : bookSync.syncEbookList) {
            bookList.add(ebookList);
            // The local row is looked up by the given bookInfo's keys, so every iteration checks
            // the same row. Each sync entry is still written by its own ebookId.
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
     * Moves rows saved with productCode and ebookCode '0', productType '2', saleType '-1' and an
     * empty sellerOrderCd onto the given ebookId. It returns the number of rows changed.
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
     * Unlike the other updates, this one does not call commit.
     */
    public void updateBookInfoCategoryData(PurchaseInfo info) {
        String where = "userNo=" + sqlValue(info.userNo) + " and productType=" + sqlValue(info.productType) + " and parentCode=" + sqlValue(info.parentCode)
                + " and productCode=" + sqlValue(info.productCode) + " and ebookCode=" + sqlValue(info.ebookCode);
        ContentValues newInfo = new ContentValues();
        newInfo.put("categoryNo", info.categoryNo);
        rqwUpdate("BookInfo", newInfo, where, null);
    }
    
    public void updateBookInfoMeta(EbookInfo purchaseInfo, String storeId, String userNo) {
        
        
        // This counts across the whole table, not just the target row. Once no row lacks tts,
        // every later call returns early.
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
        
        // A null saleType throws here. Rental dates are written only when the saleType is "1" and
        // both dates are present.
        if (purchaseInfo.saleType.equals("1")) {
            if (!TextUtils.isEmpty(purchaseInfo.rentStartDate) && !TextUtils.isEmpty(purchaseInfo.rentEndDate)) {
                newBookInfo.put("rentStartDate", purchaseInfo.rentStartDate);
                newBookInfo.put("rentEndDate", purchaseInfo.rentEndDate);
            }
        }
        
        if (purchaseInfo.ebookCode.equals("538255")) {
            Logger.e("qq", "qq ebookInfo.title:"+purchaseInfo.title + "/ contentModSubTyle:"+purchaseInfo.contentsSubType + " /tts:" +purchaseInfo.tts);
        }
        
        // No commit is made here. The caller decides when the change is committed.
        rqwUpdate("BookInfo", newBookInfo, where, null);
    }
    
    public void updateBookInfoMeta(PurchaseInfo purchaseInfo, String storeId, String userNo) {
        
        
        // The same table-wide guard as the EbookInfo overload. The two differ only in the
        // thumbnail source field and the logging.
        int updateConditionCnt = getCount("BookInfo", "tts is null or tts=''");
        
        Logger.e("qq", "qq debug info updateConditionCnt:"+updateConditionCnt);
        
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
     * Only the four reading-status columns change, and the row is matched by uniqueId alone. No
     * commit is made.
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
     * Every column from the object is written, including bookshelfId itself.
     */
    public void updateBookShelf(BookShelf bookShelf) {
        String where = "bookshelfId=" + sqlValue(bookShelf.bookshelfId);
        
        ContentValues newInfo = getContentValues(bookShelf);
        
        rqwUpdate("BookShelf", newInfo, where, null);
        
        commit();
    }
}

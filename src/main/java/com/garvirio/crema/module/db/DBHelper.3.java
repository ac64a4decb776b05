package com.garvirio.crema.module.db;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvirio.crema.module.db.object.BlogArt;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.SearchHistoryInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper {
    DBOpenHelper _dbHelper;
    Gson _gson;

    public long insertUserInfo(UserInfo userInfo) {
        ArrayList<UserInfo> userInfos =  selectUserInfoList(userInfo.storeId);
        if (userInfos.isEmpty()) {
            return insert(userInfo, "UserInfo");
        }
        else {
            updateUserInfo(userInfo);
            return  1;
        }
    }

    public long insertSearchHistroy(SearchHistoryInfo searchHistoryInfo) {
        return insert(searchHistoryInfo, "SearchHistory");
    }

    public Long insertPurchaseInfoCheckDuplicate(PurchaseInfo purchaseInfo) {

        long resultStatus = 0;
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {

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

    public boolean isAllDownloadSetBook(String key, String storeId) {

        String countSetBookQuery = "SELECT count(*) FROM " + "PurchaseInfo";
        countSetBookQuery = setWhere(countSetBookQuery, "storeId" + "='" + storeId + "'");
        countSetBookQuery = addWhere(countSetBookQuery, "parentCode" + "='" + key + "'");
        countSetBookQuery = addWhere(countSetBookQuery, "productCode" + "='" + key + "'");

        int setBookNum = getCount(countSetBookQuery);

        String countDowloadSetBookQuery = "SELECT count(*) FROM " + "BookInfo";
        countDowloadSetBookQuery = setWhere(countDowloadSetBookQuery, "storeId" + "='" + storeId + "'");
        countDowloadSetBookQuery = addWhere(countDowloadSetBookQuery, "parentCode" + "='" + key + "'");
        countDowloadSetBookQuery = addWhere(countDowloadSetBookQuery, "productCode" + "='" + key + "'");

        int dowloadSetBookNum = getCount(countDowloadSetBookQuery);

        return (setBookNum == dowloadSetBookNum);
    }


    public HashMap<String, String> mapFromJson(String jsonString) {
        Type stringStringMap = new TypeToken<HashMap<String, String>>(){}.getType();
        HashMap<String, String> map = _gson.fromJson(jsonString, stringStringMap);
        return map;
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("NewApi")
    public ArrayList<BlogArt> selectBlogArt(String key) {
        return (ArrayList<BlogArt>) select(String.format("select * from %s where blogType = '%s' order by artReagDate desc",
                "BlogArt", key), BlogArt.class);
    }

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
                            BaseObject.getField(colName).set(instance, cursor.getString(i));
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }
                    }
                    list.add(instance);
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

        if(TextUtils.isEmpty(sellerOrderCd))
            queryString = addWhere(queryString, "(sellerOrderCd IS NULL OR sellerOrderCd = \'\')");
        else {
            if(!sellerOrderCd.equals("IGNORE"))
                queryString = addWhere(queryString, "sellerOrderCd='" + sellerOrderCd + "'");
        }
        ArrayList<?> list = select(queryString, BookInfo.class);
        if (list.size() == 0) return null;

        return (BookInfo) list.get(0);
    }

    public ArrayList<BookInfo> selectBookInfo(String parentCode, String userNo, String searchKeyword, String bookshelfId, int tabMode) {
        ArrayList<String> queryArgs = new ArrayList<>();
        String setBookQuery = setWhere("SELECT * FROM BookInfo", "(parentCode = ? AND productType = '0'");
        queryArgs.add(String.valueOf(parentCode));

        if (searchKeyword != null && searchKeyword.length() > 0) {
            String keywordQuery = "title" + " LIKE ?" +
                    " or " +
                    "publishingName" + " LIKE ?" +
                    " or " +
                    "authorName" + " LIKE ?";

            setBookQuery = addWhere(setBookQuery, "(" + keywordQuery + ")");
            String keywordPattern = "%" + searchKeyword + "%";
            queryArgs.add(keywordPattern);
            queryArgs.add(keywordPattern);
            queryArgs.add(keywordPattern);

        }

        if (bookshelfId != null && bookshelfId.length() > 0) {
            setBookQuery = addWhere(setBookQuery, "bookshelfId" + " = ?");
            queryArgs.add(bookshelfId);
        }

        setBookQuery = addWhere(setBookQuery, getSelectionTypeQuery(tabMode) + ")");

        String setChildQuery = getSetChildQuery(parentCode, searchKeyword, bookshelfId, tabMode);

        String bookInfoQuery = setBookQuery + setChildQuery;

        ArrayList<BookInfo> list = getBookInfoOrderedList(selectBookInfo(bookInfoQuery, queryArgs.toArray(new String[0])), userNo);

        return getBookInfoItemsWithSetParent(list);
    }

    public ArrayList<BookInfo> selectBookInfo(String rawquery) {
        return selectBookInfo(rawquery, null);
    }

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

    public ArrayList<BookInfo> selectBookInfoAll(ArrayList<UserInfo> userInfos) {
        String selectBooksQuery = setWhere("select * from BookInfo", generateUserInfoWhere(userInfos));
        return (ArrayList<BookInfo>) select(selectBooksQuery, BookInfo.class);
    }

    public ArrayList<BookInfo> selectBookInfoAllList() {
        return (ArrayList<BookInfo>) select("select * from BookInfo", BookInfo.class);
    }

    public BookAnnotation selectBookAnnotation(String annotationId) {
        String queryString = setWhere("select * from BookAnnotation", "annotationId='" + annotationId + "'");
        ArrayList<?> list = select(queryString, BookAnnotation.class);
        if (list.size() == 0) return null;

        return (BookAnnotation) list.get(0);
    }

    public ArrayList<BookAnnotation> selectBookAnnotationMemoListPerPage(String ebookId, String storeId, String pageNo, boolean deleteStatus) {

        String queryString = setWhere("select * from BookAnnotation", "ebookId='" + ebookId + "'");
        queryString = addWhere(queryString, "storeId='" + storeId + "'");
        queryString = addWhere(queryString, "syncTypeCd='3'");
        queryString = addWhere(queryString, "pageNo='" + pageNo + "'");
        if (!deleteStatus) queryString = addWhere(queryString, "statusCd!='D'");
        queryString = queryString + " order by" + " " + "regDt" + " " + "desc";

        return (ArrayList<BookAnnotation>) select(queryString, BookAnnotation.class);
    }

    public ArrayList<BookAnnotation> selectBookAnnotationBookmarkPerPage(String ebookId, String storeId, String pageNo, boolean deleteStatus) {
        String queryString = setWhere("select * from BookAnnotation", "ebookId='" + ebookId + "'");
        queryString = addWhere(queryString, "storeId='" + storeId + "'");
        queryString = addWhere(queryString, "syncTypeCd='1'");
        queryString = addWhere(queryString, "pageNo='" + pageNo + "'");
        if (!deleteStatus) queryString = addWhere(queryString, "statusCd!='D'");
        queryString = queryString + " order by" + " " + "regDt" + " " + "desc";

        return (ArrayList<BookAnnotation>) select(queryString, BookAnnotation.class);
    }

    public ArrayList<BookAnnotation> selectBookAnnotationBookmark(String ebookId, String storeId, String chapterNo, boolean deleteStatus) {
        String queryString = setWhere("select * from BookAnnotation", "ebookId='" + ebookId + "'");
        queryString = addWhere(queryString, "storeId='" + storeId + "'");
        queryString = addWhere(queryString, "syncTypeCd='1'");
        queryString = addWhere(queryString, "chapterNo='" + chapterNo + "'");
        if (!deleteStatus) queryString = addWhere(queryString, "statusCd!='D'");
        queryString = queryString + " order by" + " " + "regDt" + " " + "desc";

        return (ArrayList<BookAnnotation>) select(queryString, BookAnnotation.class);
    }

    public BookAnnotation selectBookAnnotationBySeq(String seq, String syncTypeCd, String storeId, String ebookId) {
        String queryString = setWhere("select * from BookAnnotation", "seq='" + seq + "'");
        queryString = addWhere(queryString, "ebookId='" + ebookId + "'");
        queryString = addWhere(queryString, "storeId='" + storeId + "'");
        queryString = addWhere(queryString, "syncTypeCd='" + syncTypeCd + "'");

        ArrayList<?> list = select(queryString, BookAnnotation.class);
        if (list.size() == 0) return null;

        return (BookAnnotation) list.get(0);
    }

    public ArrayList<BookAnnotation> selectBookAnnotationList(String ebookId, String storeId, String syncTypeCd, boolean sort, boolean toCreateMemoList) {

        String queryString = setWhere("select * from BookAnnotation", "ebookId='" + ebookId + "'");
        queryString = addWhere(queryString, "syncTypeCd='" + syncTypeCd + "'");
        queryString = addWhere(queryString, "storeId='" + storeId + "'");
        if (!toCreateMemoList) queryString = addWhere(queryString, "pagePercent!='-1'");
        if (!sort) queryString = addWhere(queryString, "statusCd!='D'");
        queryString = queryString + " order by" + " " + "pagePercent" + " " + "desc";

        return (ArrayList<BookAnnotation>) select(queryString, BookAnnotation.class);
    }

    public ArrayList<BookAnnotation> selectBookAnnotationList(String ebookId, String storeId, boolean sort, boolean forArrayName) {

        String queryString = setWhere("select * from BookAnnotation", "ebookId='" + ebookId + "'");
        queryString = addWhere(queryString, "storeId='" + storeId + "'");
        if (!forArrayName) queryString = addWhere(queryString, "pagePercent!='-1'");
        if (!sort) queryString = addWhere(queryString, "statusCd!='D'");
        queryString = queryString + " order by" + " " + "pagePercent" + " " + "desc";

        return (ArrayList<BookAnnotation>) select(queryString, BookAnnotation.class);
    }

}

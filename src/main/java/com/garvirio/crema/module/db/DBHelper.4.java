package com.garvirio.crema.module.db;

import app.book.base.common.util.AppConfig;
import app.book.util.Logger;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.DeviceInfo;
import com.garvirio.crema.module.db.object.PurchaseCategory;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class DBHelper {

    DBOpenHelper _dbHelper;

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

    public ArrayList<BookInfo> selectBookInfoByUserNo(String userNo, String ebookId) {
        String query = "select * from " + BookInfo.class.getSimpleName() + " where storeId='" + userNo + "'";

        query += " and userNo='" + ebookId + "'";
        query += " and productType != '2'";
        query += " and (parentCode != '' or productType != '1')";

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    public ArrayList<BookInfo> selectBookInfoByebookId(String ebookid) {
        ArrayList<?> recvList = select(setWhere("select * from " + BookInfo.class.getSimpleName(), "ebookId='" + ebookid + "'"), BookInfo.class);
        return (ArrayList<BookInfo>) recvList;
    }

    public ArrayList<BookInfo> selectBookInfoByebookIdisArray(String ebookid) {
        ArrayList<?> recvList = select(setWhere("select * from " + BookInfo.class.getSimpleName(), "ebookId='" + ebookid + "'"), BookInfo.class);
        return (ArrayList<BookInfo>) recvList;
    }

    public BookInfo selectBookInfoByuniqueId(String uniqueId) {
        ArrayList<?> recvList = select(setWhere("select * from " + BookInfo.class.getSimpleName(), "uniqueId='" + uniqueId + "'"), BookInfo.class);
        if (0 == recvList.size()) {
            return null;
        }

        return (BookInfo) recvList.get(0);
    }

    public BookInfo selectBookInfoForSeriesBookParent(String seriesCode) {
        ArrayList<BookInfo> recvList = (ArrayList<BookInfo>) select(addWhere(setWhere("select * from " + BookInfo.class.getSimpleName(), "seriesCode", seriesCode), "productType='2'") + " limit 1", BookInfo.class);

        if (0 == recvList.size()) {
            return null;
        }
        return recvList.get(0);
    }

    public ArrayList<BookInfo> selectBookInfoForSeriesBookParentList() {
        ArrayList<?> recvList = select(setWhere("select * from " + BookInfo.class.getSimpleName(), "productType='2'"), BookInfo.class);

        if (0 == recvList.size())
            return null;
        else
            return (ArrayList<BookInfo>) recvList;
    }

    public ArrayList<BookInfo> selectBookInfoList(String storeId) {
        return (ArrayList<BookInfo>) select(setWhere("select * from " + BookInfo.class.getSimpleName(), "saleType", storeId), BookInfo.class);
    }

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

    public ArrayList<BookInfo> selectBookInfoPage(final String storeId, final String ebookId, int page, int numPerPage, final String searchText, final String category, final int selectionType) {
        return selectBookInfoPage(storeId, ebookId, page, numPerPage, searchText, category, selectionType, false);
    }

    public ArrayList<BookInfo> selectBookInfoPage(final String storeId, final String ebookId, int page, int numPerPage, final String searchText, final String category, final int selectionType, boolean orderFlag) {
        String query;

        if (TextUtils.isEmpty(searchText)) {
            query = setWhere("select * from " + BookInfo.class.getSimpleName(), "parentCode='" + storeId + "'");
        } else {
            query = setWhere("SELECT * FROM (select * from " + BookInfo.class.getSimpleName(), "productCode!= -1 ");
        }
        query = addWhere(query, getSelectionTypeQuery(selectionType));

        if (searchText != null && searchText.length() > 0) {
            String searchLiteral = escapeLiteral(searchText);
            String searchQuery = "(title like '%" + searchLiteral + "%' or publishingName like '%" + searchLiteral + "%' or authorName like '%" + searchLiteral + "%')";

            query = query + "and  productcode in (select parentcode from bookinfo where " + searchQuery + " and producttype =1)" +
                    "and parentcode = ''" +
                    "union select  * from bookinfo where " + searchQuery + "and producttype <> 1) ";
            if (category != null && category.length() > 0) {
                query = setWhere(query, "bookshelfId='" + category + "'");
            }
        } else if (category != null && category.length() > 0) {
            query = addWhere(query, "bookshelfId='" + category + "'");
        }

        if (ebookId != null && ebookId.length() > 0) {
            query = query + generateOrderBy(ebookId, orderFlag);
        }

        if (numPerPage > 0) {
            query += " limit " + numPerPage + " offset " + page * numPerPage;
        }

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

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

    public ArrayList<BookInfo> selectBookInfoPageSeries(String bookshelfId, String searchText, String orderKey, boolean orderFlag) {
        Log.v("qq", "qq series DBHelper selectBookInfoPageSeries bookShelfId:" + bookshelfId + " /searchText:" + searchText + " /orderKey:" + orderKey + "/orderFlag:" + orderFlag);
        searchText = escapeLiteral(searchText);
        String query = "select * from " + BookInfo.class.getSimpleName() + " as b ";
        query += "where 1 = 1";
        if (!TextUtils.isEmpty(bookshelfId)) {
            query = addWhere(query, "bookshelfId", bookshelfId);
        }

        query += " and (";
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
        if (limit > 0) query += " limit " + limit;
        Logger.e("qq", "qq query:" + query);
        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    public BookInfo selectBookInfoSeriesParent(String productCode) {
        ArrayList<BookInfo> recvList = (ArrayList<BookInfo>) select(addWhere(setWhere("select * from " + BookInfo.class.getSimpleName(), "seriesCode", productCode), "productType='2'") + " limit 1", BookInfo.class);

        if (0 == recvList.size()) {
            return null;
        }

        return recvList.get(0);
    }

    public ArrayList<BookInfo> selectBookInfoSetBook(String storeId, String userNo, String parentCode, String sellerOrderCd) {
        String query = setWhere("select * from " + BookInfo.class.getSimpleName(), "storeId='" + storeId + "'");
        query = addWhere(query, "userNo='" + userNo + "'");
        query = addWhere(query, "productCode='" + parentCode + "'");

        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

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

    public ArrayList<BookInfo> selectBookInfoSyncList(String storeId, String userNo) {
        return (ArrayList<BookInfo>) select(addWhere(setWhere("select * from " + BookInfo.class.getSimpleName(), "storeId='" + storeId + "'"), "userNo='" + userNo + "'"), BookInfo.class);
    }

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

    public BookShelf selectBookShelf(String storeId) {
        ArrayList<?> recvList = select(setWhere("select * from " + BookShelf.class.getSimpleName(), "bookshelfId='" + storeId + "'"), BookShelf.class);

        if (0 == recvList.size()) {
            return null;
        }

        return (BookShelf) recvList.get(0);
    }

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

    public ArrayList<BookInfo> selectCategoryBookInfoPage(String categoryNo, String ebookId, int page, int numPerPage, String searchText) {
        searchText = escapeLiteral(searchText);

        String Query = setWhere("select * from " + BookInfo.class.getSimpleName(), "categoryNo='" + categoryNo + "'");
        if (searchText != null && searchText.length() > 0) {
            Query = addWhere(Query, "(title like '%" + searchText + "%'");
            Query += " or publishingName like '%" + searchText + "%'";
            Query += " or authorName like '%" + searchText + "%')";
        }

        ArrayList<BookInfo> recvList;
        if (ebookId != "title" && ebookId != "authorName") {
            if (ebookId != null && ebookId.length() > 0) {
                Query += generateOrderBy(ebookId);
            }

            if (numPerPage > 0) {
                Query += " limit " + numPerPage + " offset " + page * numPerPage;
            }

            recvList = (ArrayList<BookInfo>) select(Query, BookInfo.class);
        } else {
            recvList = (ArrayList<BookInfo>) select(Query, BookInfo.class);

            CremaOrder AccountOrderObj = new CremaOrder<BookInfo>();
            Comparator orderComparator = AccountOrderObj.getComparator(ebookId);
            if (numPerPage > 0) {
                return AccountOrderObj.getSubOrderedList(ebookId, recvList, page, numPerPage);
            } else {
                return (ArrayList) AccountOrderObj.getOrderedList(orderComparator, recvList);
            }
        }

        return recvList;
    }

    public ArrayList<PurchaseCategory> selectCategoryList(int depth) {
        String query = "select * from EbookCategory where length(dispNo) = " + depth * 3;
        return (ArrayList<PurchaseCategory>) select(query, PurchaseCategory.class);
    }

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
        query += " group by cn) as p on e.dispNo = p.cn";

        query += " where categoryDep=" + depth;

        if (notInquisitionDispNo) {
            query += " and dispNo != '017001016'";
        }

        if (isCountZeroExclude) {
            query = addWhere(query, "cnt != '0'");
        }

        query += " order by dispNm";
        return (ArrayList<PurchaseCategory>) select(query, PurchaseCategory.class);
    }

    public ArrayList<BookInfo> selectChildBookInfoBookClubBySeriesCode(String seriesCode) {
        String query = "select * from " + BookInfo.class.getSimpleName() + " as b ";
        query += "where 1 = 1";
        query += " and b.seriesCode = '" + seriesCode
                + "' and b.productType != '2' and b.saleType == '3'";

        Logger.e("qq", "qq sort query:" + query);
        return (ArrayList<BookInfo>) select(query, BookInfo.class);
    }

    public ArrayList<DeviceInfo> selectDeviceInfoList(String storeId) {
        ArrayList<DeviceInfo> result = (ArrayList<DeviceInfo>) select(setWhere("select * from " + DeviceInfo.class.getSimpleName(), "storeId='" + storeId + "'") + " order by regDate desc", DeviceInfo.class);
        return result;
    }

    public ArrayList<BookInfo> selectEbookInfoTableForDebug(String seriesCode) {
        String where = "P.purchaseListSeq = '" + seriesCode + "'";
        return (ArrayList<BookInfo>) this.select(setWhere("SELECT P.* "
                + " FROM " + BookInfo.class.getSimpleName() + " P", where), BookInfo.class);
    }

    public ArrayList<BookInfo> selectEmptyNewColumnBookInfo() {
        String query = "select * from " + BookInfo.class.getSimpleName() + " where (tts = null or tts = '') and (version = null or version = '') and (readDirection = null or readDirection = '')";
        return (ArrayList<BookInfo>) this.select(query, BookInfo.class);
    }

    public ArrayList<BookInfo> selectEmptySeriesParentBookInfo() {
        String query = "select * from (select * from " + BookInfo.class.getSimpleName() + " as b1 where b1.productType != '2' and b1.seriesCode != '0' "
                + "and not exists (select * from " + BookInfo.class.getSimpleName() + " as b2 where b2.productType = '2' and b1.seriesCode = b2.seriesCode) "
                + "group by seriesCode) as r inner join PurchaseInfo as p "
                + "on r.seriesCode = p.seriesCode and p.productType = '2'";
        return (ArrayList<BookInfo>) this.select(query, BookInfo.class);
    }

    public ArrayList<BookInfo> selectEmptySeriesParentBookInfoEqualUserNo() {
        String query = "select * from (select * from " + BookInfo.class.getSimpleName() + " as b1 where b1.productType != '2' and b1.seriesCode != '0' "
                + "and not exists (select * from " + BookInfo.class.getSimpleName() + " as b2 where b2.productType = '2' and b1.seriesCode = b2.seriesCode) "
                + "group by seriesCode) as r inner join PurchaseInfo as p "
                + "on r.seriesCode = p.seriesCode and p.productType = '2' and r.userNo = p.userNo";
        return (ArrayList<BookInfo>) this.select(query, BookInfo.class);
    }

    public ArrayList<BookInfo> selectEmptySerieseBookInfo(String userNo) {
        String query = "select * from " + BookInfo.class.getSimpleName();
        query = setWhere(query, "userNo", userNo);
        query = query + " and seriesCode is null";
        return (ArrayList<BookInfo>) this.select(query, BookInfo.class);
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}

package com.garvirio.crema.module.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.book.util.BookUtils;
import app.book.util.Logger;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Query helper over the local PurchaseInfo, BookInfo and FontInfo tables. Every query is built as
 * a SQL string, so each caller-supplied text value inside quotes is passed through escapeQuotes
 * first.
 */
public class DBHelper {
    DBOpenHelper _dbHelper;

    public FontInfo selectFontInfo(String strFontName) {
        ArrayList<?> _list = select(DBHelper.this.setWhere("select * from FontInfo", "fontName='" + escapeQuotes(strFontName) + "'"), FontInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (FontInfo)_list.get(0);
    }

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

    public ArrayList<FontInfo> selectFontInfoList() {
        // Keeps only fonts that have a non-empty path.
        String strQuery = setWhere("select * from FontInfo", "path!=''");
        return (ArrayList<FontInfo>)select(strQuery, FontInfo.class);
    }

    public ArrayList<BookInfo> selectGuideFile(String universityValue) {
        String strQuery = setWhere("SELECT * FROM BookInfo", "storeId = 'user' AND contentsType = 'PDF'");
        // Matches any savePath that contains the value as a substring.
        strQuery = addWhere(strQuery, "(savePath LIKE '%" + escapeQuotes(universityValue) + "%')");
        return selectBookInfo(strQuery);
    }

    public PurchaseInfo selectLastOrderdateSeriesPurchaseInfo(String strSeriesCode, String strStoreId, String strUserNo) {
        String strQuery = setWhere("select * from PurchaseInfo", "seriesCode", strSeriesCode);
        strQuery = addWhere(strQuery, "storeId", strStoreId);
        strQuery = addWhere(strQuery, "userNo", strUserNo);
        strQuery = addWhere(strQuery, "productType!='2'");
        // Only the row with the newest orderDate is kept. Rows with productType 2 are excluded
        // before the ordering applies.
        strQuery += " order by orderDate desc limit 1";
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (PurchaseInfo)_list.get(0);
    }

    public PurchaseInfo selectLastRegdateSeriesPurchaseInfo(String strSeriesCode, String strStoreId, String strUserNo) {
        String strQuery = setWhere("select * from PurchaseInfo", "seriesCode", strSeriesCode);
        strQuery = addWhere(strQuery, "storeId", strStoreId);
        strQuery = addWhere(strQuery, "userNo", strUserNo);
        strQuery = addWhere(strQuery, "productType!='2'");
        // Same filter as selectLastOrderdateSeriesPurchaseInfo, but this one ranks by regDate.
        strQuery += " order by regDate desc limit 1";
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (PurchaseInfo)_list.get(0);
    }

    public BookInfo selectNextSeriesBook(String seriesCode, String serialNumber) {
        String query = setWhere("select * from BookInfo", "seriesCode", seriesCode);
        query = query + " and saleType != '-1'";
        query = query + " and serialNumber is not null and serialNumber != ''";
        // The cast turns serialNumber into an integer before the comparison, so volume 10 sorts
        // after volume 9 rather than after volume 1.
        query = query + " and cast(serialNumber as integer) > '" + escapeQuotes(serialNumber) + "'";
        // Ascending order with limit 1 picks the nearest higher volume. Rows with a sale type of
        // -1 and rows with an empty serial number are excluded above.
        query = query + " order by cast(serialNumber as integer) limit 1";
        ArrayList<?> _list = select(query, BookInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (BookInfo)_list.get(0);
    }

    /**
     * Builds each PurchaseInfo by hand from the cursor instead of using the generic select. Any
     * query error is printed and gives an empty or partial list, never an exception. The cursor is
     * always closed in the finally block.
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

    public BookInfo selectParentBookInfoByProductCode(String productCode, String sellerOrderCd) {
        String query = setWhere("select * from BookInfo", "productCode='" + escapeQuotes(productCode) + "'");
        query = addWhere(query, "parentCode=''");
        // An empty sellerOrderCd matches rows where the column is NULL or an empty string.
        // Otherwise the column must equal the given value.
        query = TextUtils.isEmpty(sellerOrderCd) ? addWhere(query, "(sellerOrderCd  IS NULL OR sellerOrderCd = '')") : addWhere(query, "sellerOrderCd",
                                                                                                                                 sellerOrderCd);
        ArrayList<?> _list = select(query, BookInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (BookInfo)_list.get(0);
    }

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

    public BookInfo selectParentBookInfoByebookId(String strebookId) {
        String strQuery = setWhere("select * from BookInfo", "ebookId='" + escapeQuotes(strebookId) + "'");
        strQuery = addWhere(strQuery, "parentCode=''");
        ArrayList<?> _list = select(strQuery, BookInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (BookInfo)_list.get(0);
    }

    public BookInfo selectPrevSeriesBook(String seriesCode, String serialNumber) {
        String query = setWhere("select * from BookInfo", "seriesCode", seriesCode);
        query = query + " and saleType != '-1'";
        query = query + " and serialNumber is not null and serialNumber != ''";
        // This mirrors selectNextSeriesBook. The strict less-than comparison means the current
        // volume itself is never returned.
        query = query + " and cast(serialNumber as integer) < '" + escapeQuotes(serialNumber) + "'";
        // Descending order with limit 1 picks the nearest lower volume rather than the first one
        // in the series.
        query = query + " order by cast(serialNumber as integer) desc limit 1";
        ArrayList<?> _list = select(query, BookInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (BookInfo)_list.get(0);
    }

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
     * Same cursor loop as selectNoReflection. Callers pass in a full SQL string.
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
     * The result holds two kinds of rows. The first kind is top-level single books, with an empty
     * parentCode and productType 0. The second kind is top-level productType 1 rows whose
     * productCode also appears on at least one child row, with a non-empty parentCode and
     * productType 1. The search and exceptPurchase filters apply to the single books directly, and
     * to the children for the grouped rows.
     */
    public ArrayList<PurchaseInfo> selectPurchaseInfo(String userNo, String orderKey, String searchText, boolean exceptPurchase, boolean isDesc, String aSaleType) {
        String strQuery = "select * from PurchaseInfo as p where userNo = '" + escapeQuotes(userNo) + "' ";
        // On an emulator, categories starting with 017001039 are left out of the result.
        if (BookUtils.isEmulator)
            strQuery += "and p.categoryNo not like '017001039%' ";

        // A sale type of 0 or an empty one adds no filter. Type 1 keeps only rows without a
        // complete rental period. Any other type also admits every row that has both rental dates
        // set.
        if (!TextUtils.isEmpty(aSaleType) && !aSaleType.equals("0")) {
            if ("1".equals(aSaleType))
                strQuery += "and ( p.saleType = '" + escapeQuotes(aSaleType) + "' and ( p.rentStartDate = '' or p.rentEndDate = '') ) ";
            else
                strQuery += "and ( p.saleType = '" + escapeQuotes(aSaleType) + "' or ( p.rentStartDate != '' and p.rentEndDate != '') ) ";
        }
        // The parentheses opened across the next statements are closed later, at the ") " and "))"
        // appends, so a change to one branch has to keep them balanced.
        strQuery += "and ((p.parentCode = '' and p.productType = '0' ";
        String searchValue = escapeQuotes(searchText);
        if (!TextUtils.isEmpty(searchText)) {
            strQuery += "and (p.title like '%" + searchValue + "%' or p.publishingName like '%" + searchValue + "%' or p.authorName like '%" + searchValue + "%')";
        }
        if (exceptPurchase) {
            // exceptPurchase keeps only purchases that have no matching ebookId in BookInfo.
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
     * Takes the children of parentCode with productType 0, plus every productType 1 row that has
     * some parent. The result is then ordered by orderKey and grouped by sale type into the
     * returned map.
     */
    public HashMap<Integer, ArrayList<PurchaseInfo>> selectPurchaseInfo(String parentCode, String orderKey, String searchText, boolean isNewItem) {
        Logger.verbose("DBHelper", "DBHelper selectPurchaseInfo parentCode:" + parentCode + " /orderKey:" + orderKey + "/searchText:" + searchText + "/isNew:" + isNewItem);
        // setWhere opens two parentheses here. The appends at "OR (" and "))" close them, and that
        // order must hold.
        String strQuery = setWhere("SELECT P.*  FROM PurchaseInfo P", "((P.parentCode = '" + escapeQuotes(parentCode) + "' AND P.productType = '0'");
        if (BookUtils.isEmulator)
            strQuery += " and p.categoryNo not like '017001039%' ";
        String searchValue = escapeQuotes(searchText);
        if (!TextUtils.isEmpty(searchText)) {
            strQuery = addWhere(strQuery, "(P.title LIKE '%" + searchValue + "%' or P.publishingName LIKE '%" + searchValue + "%' or P.authorName LIKE '%" + searchValue + "%')");
        }
        strQuery += ") OR (P.parentCode != ''";
        strQuery = addWhere(strQuery, "P.productType = '1'");
        if (!TextUtils.isEmpty(searchText)) {
            strQuery = addWhere(strQuery, "(P.title LIKE '%" + searchValue + "%' or P.publishingName LIKE '%" + searchValue + "%' or P.authorName LIKE '%" + searchValue + "%')");
        }
        strQuery += "))";
        // This filter is added after the grouped OR has closed, so it applies to both branches.
        if (isNewItem)
            strQuery = addWhere(strQuery, "((NOT EXISTS (SELECT B.ebookId FROM BookInfo B Where P.ebookId = B.ebookId)))");
        Logger.verbose("DBHelper", "DBHelper selectPurchaseInfo query 2:" + strQuery);
        ArrayList<PurchaseInfo> all_purchase_list = selectPurchaseInfo(strQuery);
        ArrayList<PurchaseInfo> ordered_purchase_list = getPurchaseOrderedList(all_purchase_list, orderKey);
        HashMap<Integer, ArrayList<PurchaseInfo>> mapped_list = getPurchaseMapSaleType(ordered_purchase_list);
        return mapped_list;

    }

    public ArrayList<PurchaseInfo> selectPurchaseInfoAll() {
        String strQuery = "select * from PurchaseInfo";
        return (ArrayList<PurchaseInfo>)select(strQuery, PurchaseInfo.class);
    }

    /**
     * Uses the same top-level rule as the six-argument selectPurchaseInfo, with no search,
     * sale-type or emulator filter, so the count can differ from what that list shows.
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

    public ArrayList<PurchaseInfo> selectPurchaseInfoAllList(String strSearchString) {
        String strQuery = "select * from PurchaseInfo";
        if (strSearchString != null && strSearchString.length() > 0) {
            String searchValue = escapeQuotes(strSearchString);
            // The opening parenthesis is closed after the authorName term, so the three LIKE terms
            // form a single OR group.
            strQuery = setWhere("select * from PurchaseInfo", "(title like '%" + searchValue + "%'");
            strQuery += " or publishingName like '%" + searchValue + "%'";
            strQuery += " or authorName like '%" + searchValue + "%')";
        }
        return selectPurchaseInfo(strQuery);
    }

    public ArrayList<PurchaseInfo> selectPurchaseInfoAllList(String storeId, String userNo) {
        // The parenthesis opened before storeId is never closed in this method.
        String strQuery = setWhere("select * from PurchaseInfo", "(storeId='" + escapeQuotes(storeId) + "'");
        // userNo is added without quotes or escaping, unlike the other userNo filters.
        strQuery = addWhere(strQuery, "userNo=" + userNo);
        return selectPurchaseInfo(strQuery);
    }

    public ArrayList<PurchaseInfo> selectPurchaseInfoByProductCode(String productCode) {
        String strQuery = setWhere("select * from PurchaseInfo", "productCode='" + escapeQuotes(productCode) + "'");
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        // Returns null, not an empty list, when nothing matches.
        return _list.size() == 0 ? null : (ArrayList<PurchaseInfo>)_list;
    }

    public BookInfo selectPurchaseInfoByProductType(String storeId, String userNo, String ebookCode, String productCode, String saleType, String productType, String sellerOrderCd) {
        String strQuery = setWhere("select * from PurchaseInfo", "storeId='" + escapeQuotes(storeId) + "'");
        strQuery = addWhere(strQuery, "userNo='" + escapeQuotes(userNo) + "'");
        strQuery = addWhere(strQuery, "ebookCode='" + escapeQuotes(ebookCode) + "'");
        strQuery = addWhere(strQuery, "productCode='" + escapeQuotes(productCode) + "'");
        strQuery = addWhere(strQuery, "saleType='" + escapeQuotes(saleType) + "'");
        strQuery = addWhere(strQuery, "productType='" + escapeQuotes(productType) + "'");
        // Same empty-versus-value rule for sellerOrderCd as in selectParentBookInfoByProductCode.
        strQuery = TextUtils.isEmpty(sellerOrderCd) ? addWhere(strQuery, "(sellerOrderCd IS NULL OR sellerOrderCd = '')") : addWhere(strQuery, "sellerOrderCd='" + escapeQuotes(sellerOrderCd) + "'");
        // The rows come from PurchaseInfo but are mapped into BookInfo objects, so only the
        // columns both types share are filled.
        ArrayList<?> _list = select(strQuery, BookInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (BookInfo)_list.get(0);
    }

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

    public ArrayList<PurchaseInfo> selectPurchaseInfoForList(String storeId, String userNo) {
        String strQuery = setWhere("select * from PurchaseInfo", "storeId='" + escapeQuotes(storeId) + "'");
        strQuery = addWhere(strQuery, "userNo='" + escapeQuotes(userNo) + "'");
        ArrayList<?> _list = select(strQuery, PurchaseInfo.class);
        // Also returns null on no match, so callers must check for null before iterating.
        return _list.size() == 0 ? null : (ArrayList<PurchaseInfo>)_list;
    }

    public BookInfo selectPurchaseInfoForSeriesBookParent(String strSeriesCode) {
        String strQuery = setWhere("select * from PurchaseInfo", "seriesCode", strSeriesCode);
        strQuery = addWhere(strQuery, "productType='2'");
        strQuery += " limit 1";
        // Here too PurchaseInfo rows are mapped to BookInfo, and limit 1 means at most one series
        // parent row comes back.
        ArrayList<?> _list = select(strQuery, BookInfo.class);
        if (_list.size() == 0) {
            return null;
        }
        return (BookInfo)_list.get(0);
    }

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
     * Each filter applies only when its argument is non-empty. The one exception is aCategoryNo,
     * which applies whenever it is non-null.
     */
    public ArrayList<PurchaseInfo> selectPurchaseInfoList(String aUserNo, String aOrderKey, String aSeachString, String aSaleType, String aUserSelected, String aCategoryNo, String aContentsType, String aIsBookExists, String aBookType, String aPieriod, String aRegDate) {
        String strQuery = "select  * from PurchaseInfo as p";
        // A non-empty period first limits rows to ebookCodes listed in BookClubBestSeller for that
        // period. The rest of the query filters that derived table as p.
        if (!TextUtils.isEmpty(aPieriod))
            strQuery = "select * from (select * from PurchaseInfo as a where a.ebookCode in (select ebookCode from BookClubBestSeller where period = '" + escapeQuotes(aPieriod) + "')) as p";
        // "where 1=1" lets every later filter start with " and ".
        strQuery += " where 1=1";
        if (BookUtils.isEmulator)
            strQuery += " and p.categoryNo not like '017001039%'";
        if (!TextUtils.isEmpty(aUserNo))
            strQuery += " and p.userNo = '" + escapeQuotes(aUserNo) + "'";
        if (aCategoryNo != null) {
            // Category 0 means uncategorized, stored as an empty string or 0. Any other value is
            // matched as a prefix.
            if ("0".equals(aCategoryNo))
                strQuery += " and (p.categoryNo = '' or p.categoryNo = '0')";
            else
                strQuery += " and p.categoryNo like '" + escapeQuotes(aCategoryNo) + "%'";
        }
        if (!TextUtils.isEmpty(aSeachString)) {
            String searchValue = escapeQuotes(aSeachString);
            strQuery += " and (p.title like '%" + searchValue + "%' or p.publishingName like '%" + searchValue + "%' or p.authorName like '%" + searchValue + "%')";
        }
        // Sale type 1 means no full rental period, and 2 also takes type 1 rows that have both
        // rental dates. Type 3 is matched exactly. Any other non-empty value excludes types 3 and
        // -1. These branches insert aSaleType without escaping.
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
        // A value of 1 keeps purchases already present in BookInfo, and any other non-empty value
        // keeps the ones not present.
        if (!TextUtils.isEmpty(aIsBookExists)) {
            if (aIsBookExists.equals("1")) {
                strQuery += " and (exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
            } else {
                strQuery += " and (not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId))";
            }
        }
        // This is a string comparison, so regDate values must share one sortable format.
        if (!TextUtils.isEmpty(aRegDate))
            strQuery += " and p.regDate > '" + escapeQuotes(aRegDate) + "'";
        return getPurchaseOrderedList(selectPurchaseInfo(strQuery), aOrderKey);
    }

    /**
     * Doubles each single quote so a value can sit inside a SQL string literal. For example
     * O'Brien becomes O''Brien, which SQLite reads back as O'Brien. A null input stays null, and
     * concatenating it yields the text null, not a SQL NULL.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}

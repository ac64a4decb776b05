package com.garvirio.crema.module.db;

import app.book.util.Logger;
import app.book.util.BookUtils;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.SearchHistoryInfo;
import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper {

	DBOpenHelper _dbHelper;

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

		if (keyword != null && keyword.replace(" ", "").equals("") == false)
			query = addWhere(query, "historySearchKeywords", keyword);

		ArrayList<SearchHistoryInfo> resultList = (ArrayList<SearchHistoryInfo>) select(
				query, SearchHistoryInfo.class);

		return resultList;
	}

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
			String pattern = likeContains(searchContent);
			query = query + "and (b.title like " + pattern
					+ " or b.publishingName like " + pattern
					+ " or b.authorName like " + pattern + ")";
		}
		if (TextUtils.isEmpty(sort) == false) {
			query += generateOrderBy(sort, purchase);
		}

		Logger.verbose("qq", "qq sort query:" + query);

		ArrayList<BookInfo> resultList = (ArrayList<BookInfo>) select(query,
				BookInfo.class);

		return resultList;
	}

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

		if (TextUtils.isEmpty(rentEndDate) == false) {
			query = query
					+ " and (p.saleType = '1' or (p.saleType != '1' and (p.download = '2' or (p.download = '1' and p.rentEndDate > '"
					+ rentEndDate + "'))))";
		}

		ArrayList<PurchaseInfo> purchaseInfoList = (ArrayList<PurchaseInfo>) select(
				query, PurchaseInfo.class);

		purchaseInfoList = getPurchaseOrderedList(purchaseInfoList, sort);

		return purchaseInfoList;
	}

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

		ArrayList<PurchaseInfo> purchaseInfoList = (ArrayList<PurchaseInfo>) select(
				query, PurchaseInfo.class);

		return purchaseInfoList;
	}

	public ArrayList<BookInfo> selectSeriesParentNotExistInBookShelf() {
		String query = "select * from BookInfo as b ";

		query = query + "where b.saleType = '-1' ";
		query = query
				+ " and (not exists (select b.bookshelfId from BookShelf as p where b.bookshelfId == p.bookshelfId))";

		ArrayList<BookInfo> bookInfoList = (ArrayList<BookInfo>) select(query,
				BookInfo.class);

		return bookInfoList;

	}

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

		if (count > 0) {
			query += " limit " + count + " offset " + page * count;
		}

		ArrayList<BookInfo> resultList = (ArrayList<BookInfo>) select(query,
				BookInfo.class);

		return resultList;
	}

	public ArrayList<BookInfo> selectSetBookInfoPage(String productCode,
			String sort, int page, int count, String searchContent,
			int selectionType, boolean purchase, String sellerOrderCd,
			String saleType) {

		String query = "select * from BookInfo";
		query = setWhere(query, "parentCode!=''");
		query = addWhere(query, "productCode='" + productCode + "'");
		query = addWhere(query, getSelectionTypeQuery(selectionType));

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

		ArrayList<BookInfo> resultList = (ArrayList<BookInfo>) select(query,
				BookInfo.class);

		return resultList;
	}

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
		resultList = getBookInfoOrderedList(resultList, sort);

		return resultList;
	}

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

	public ArrayList<PurchaseInfo> selectSetChildBookPruchaseInfo(
			PurchaseInfo headPurchase, String sort, String searchContent,
			boolean excludeEbook, boolean purchase) {
		String query = "select * from PurchaseInfo as p ";

		query = query + "where p.userNo = '" + headPurchase.userNo + "' ";
		query = query + "and p.productCode = '" + headPurchase.productCode
				+ "' ";
		query = query + "and p.parentCode = '" + headPurchase.productCode
				+ "' ";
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

		ArrayList<PurchaseInfo> purchaseInfoList = (ArrayList<PurchaseInfo>) select(
				query, PurchaseInfo.class);

		return purchaseInfoList;
	}

	private static String likeContains(String value) {
		return "'%' || " + DatabaseUtils.sqlEscapeString(value) + " || '%'";
	}

}

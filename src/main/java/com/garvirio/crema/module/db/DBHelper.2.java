package com.garvirio.crema.module.db;

import app.book.util.BookUtils;
import app.book.util.Logger;

import android.content.ContentValues;
import android.os.Build;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BlogArt;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.DeviceInfo;
import com.garvirio.crema.module.db.object.EbookCategory;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper {
	/*package*/DBOpenHelper _dbHelper;
	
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

	public long insert(Object object, String table) {
		ContentValues values = getContentValues(object);
		return _dbHelper.getWritableDatabase().insert(table, null, values);
	}

	public long insertBookAnnotation(BookAnnotation bookAnnotation) {
		return insert(bookAnnotation, "BookAnnotation");
	}
	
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

	public int getFontInfoCount(String table) {
		return getCount(setWhere("select count(*) from "+table, "path!=''") );
	}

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
	
	public ArrayList<BookInfo> getMirgrationDataFromBookInfoVer3(String storeId, String userNo) {
		String query = "select * from BookInfo";
		
		if (userNo == null || storeId == null) {
			query += " where tts is null or tts=''";
		}
		
		if (userNo != null && storeId != null) {
			query += " where userNo='" + escapeLiteral(userNo) + "' and storeId='" + escapeLiteral(storeId) + "' and tts is null or tts=''";
		}

		return (ArrayList<BookInfo>)select(query, BookInfo.class);
	}
	
	public String getSetChildQuery(String productCode, String searchText, String bookShelfId, int bottomMode) {
		// Escape quotes so the search text stays inside its SQL string literal.
		if (searchText != null) {
			searchText = searchText.replace("'", "''");
		}
		
		String query = " OR (parentCode != ''";
		query = addWhere(query, "productType != '0'");
		query = addWhere(query, getSelectionTypeQuery(bottomMode));
		
		if (searchText != null && searchText.length() > 0) {
			query = addWhere(query, "(title LIKE '%" + searchText + "%' or " +
					"publishingName LIKE '%" + searchText + "%' or " +
					"authorName LIKE '%" + searchText + "%')");
		}
		
		query = addWhere(query, "productCode IN ");

		query += addWhere(setWhere("(SELECT productCode FROM BookInfo", 
				"parentCode = '" + escapeLiteral(productCode) + "'"), "bookshelfId = '" + escapeLiteral(bookShelfId) + "')");
		query += ")";
		
		return query;
	}
	
	public int getSeriesChildPurchaseCount(String seriesCode) {
		String query = "select count(*) from PurchaseInfo as p " +
				       "where seriesCode = '" + escapeLiteral(seriesCode) + "' " +
		   		       "and p.productType != '2' " +
				       "and not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId)";
		return getCount(query);
	}
	
	public int getSetPurchaseDownCount(String productCode) {
		String query = "select count(*) from PurchaseInfo as p " +
				       "where productCode = '" + escapeLiteral(productCode) + "' " +
		   		       "and parentCode = '" + escapeLiteral(productCode) + "' " +
				       "and not exists (select b.ebookId from BookInfo as b where p.ebookId = b.ebookId)";
		return getCount(query);
	}
	
	public String getLastBookClubRegDate() {
		String query = "select distinct regDate from " +
				       "(select substr(regDate, 1, 10) as regDate from PurchaseInfo where saleType = '3') " +
				       "order by regDate desc";
		
		@SuppressWarnings("unchecked")
		ArrayList<PurchaseInfo> list = (ArrayList<PurchaseInfo>) select(query, PurchaseInfo.class);
		
		if (list.size() == 0) {
			return "";
		}
		
		PurchaseInfo info = list.get(0);
		return info.regDate;
	}
	
	public ArrayList<BookInfo> getBookInfoItemsWithSetParent(ArrayList<BookInfo> infos) {
		HashMap<Pair<String, String>, Boolean> seenSets = new HashMap<Pair<String, String>, Boolean>();
		HashMap<Pair<String, String>, BookInfo> setParentBookMap = getAllSetParentFromBookInfo();
		
		ArrayList<BookInfo> result = new ArrayList<BookInfo>();
		
		for (int i = 0; i < infos.size(); i++) {
			BookInfo info = infos.get(i);
			BookInfo item = info;
			
			// Set children are replaced by their set parent, once per (productCode, storeId).
			if (!info.productType.equals("0")) {
				Pair<String, String> key = new Pair<String, String>(info.productCode, info.storeId);
				if (seenSets.containsKey(key)) {
					continue;
				}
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
	
	public ArrayList<BookInfo> getBookInfoOrderedList(ArrayList<BookInfo> infos, String orderCriteria) {
		return new CremaOrder<>().getOrderedList(orderCriteria, infos);
	}
	
	public ArrayList<PurchaseInfo> getPurchaseOrderedList(ArrayList<PurchaseInfo> infos, String orderCriteria) {
		return new CremaOrder<>().getOrderedList(orderCriteria, infos);
	}
	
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
	
	public HashMap<Integer, ArrayList<PurchaseInfo>> getPurchaseMapSaleType(ArrayList<PurchaseInfo> infos) {
		HashMap<String, PurchaseInfo> setParentPurchaseMap = getAllSetParentFromPurchaseInfo();
		HashMap<String, PurchaseInfo> seriesParentPurchaseMap = getAllSeriesParentFromPurchaseInfo();
		
		HashMap<Integer, ArrayList<PurchaseInfo>> retValue = new HashMap<Integer, ArrayList<PurchaseInfo>>();
		
		ArrayList<PurchaseInfo> all = new ArrayList<PurchaseInfo>();
		ArrayList<PurchaseInfo> nonRent = new ArrayList<PurchaseInfo>();
		ArrayList<PurchaseInfo> rent = new ArrayList<PurchaseInfo>();
		
		for (PurchaseInfo info : infos) {
			PurchaseInfo parent = null;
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
		
		retValue.put(Const.bottomModeIndexes[0], all);
		retValue.put(Const.bottomModeIndexes[1], nonRent);
		retValue.put(Const.bottomModeIndexes[2], rent);
		
		return retValue;
	}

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
		
		if (!TextUtils.isEmpty(bookclubEndDate)) {
			query = query + " and bookclubEndDate > '" + escapeLiteral(bookclubEndDate) + "'";
		}
		
		return getCount(query);
	}

	public int getBookTotalCount(String bookShelfId, String searchText) {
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
		 
		 query = query + "(b.parentCode = '' and b.productType = '0' ";
		 
		 if (!TextUtils.isEmpty(searchText)) {
			 query = query + "and (" +
			 		         "b.title like '%" + searchText + "%' or " +
			 		         "b.publishingName like '%" + searchText + "%' or " +
			 		         "b.authorName like '%" + searchText + "%'" +
			 		         ")";
		 }
		 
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
		 
		 if (BookUtils.isEmulator) {
			 query += " and b.categoryNo not like '017001039%' ";
		 }

		 Logger.verbose("qq", "qq getBookTotalCount bookShelfId:" + bookShelfId + " /searchText:" + searchText);
		 Logger.verbose("qq", "qq getBookTotalCount query:" + query);
		 
		 return getCount(query);
	}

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
		 
		 query = query + "(b.seriesCode = '0' and (b.productType = '0' " +
				 		 "or (b.productType = '1' and b.parentCode != ''))";
		 
		 if (!TextUtils.isEmpty(searchText)) {
			 query = query + "and (" +
			 		         "b.title like '%" + searchText + "%' or " +
			 		         "b.publishingName like '%" + searchText + "%' or " +
			 		         "b.authorName like '%" + searchText + "%'" +
			 		         ")";
		 }
		 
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
	
	public int getBookTotalCount(String table, String searchText, String bookShelfId, int bottomMode) {
		// Escape quotes so the search text stays inside its SQL string literal.
		if (searchText != null) {
			searchText = searchText.replace("'", "''");
		}

		String query = "select count(*) from " + table;

		if (TextUtils.isEmpty(searchText)) {
			query = setWhere(query, "parentCode=''");
		} else {
			query = "SELECT count(*) FROM (select * from BookInfo";
			query = setWhere(query, "productCode!= -1 ");
		}

		query = addWhere(query, getSelectionTypeQuery(bottomMode));

		// 있으면 search.
		if (searchText != null && searchText.length() > 0) {
			String searchQuery = "(title like '%" + searchText + "%' or " + "publishingName like '%" + searchText + "%' or " + "authorName like '%" + searchText + "%')";

			query += "and  productcode in (select parentcode from bookinfo where "+ searchQuery +" and producttype =1)and parentcode = ''"
					+ "union select  * from bookinfo where "+ searchQuery +"and producttype <> 1) ";
			// 서재 조사.
		    if (bookShelfId != null && bookShelfId.length() > 0) {
		    	query = setWhere(query, "bookshelfId='" + escapeLiteral(bookShelfId) + "'");
		    }
		} else if (bookShelfId != null && bookShelfId.length() > 0) {
			query = addWhere(query, "bookshelfId='" + escapeLiteral(bookShelfId) + "'");
		}

		return getCount(query);
	}
	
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
	
	public int getCategoryBookInfoCount(String categoryNo, String searchText) {
		String query = "categoryNo='" + escapeLiteral(categoryNo) + "'";
		
		if (searchText != null && searchText.length() > 0) {
			query = addWhere(query, searchText);
		}
		
		return getCount("BookInfo", query);
	}
	
	public int getBookShelfBookInfoCount(String bookShelfId, String searchText) {
		String query = "parentCode='" + escapeLiteral(bookShelfId) + "'";
		
		if (searchText != null && searchText.length() > 0) {
			query = addWhere(query, searchText);
		}
		
		return getCount("BookInfo", query);
	}
	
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

	public int getPurchaseCount(String userNo, boolean isExceptBookClubItem) {
		String query = "select count(*) from PurchaseInfo as p where 1= 1";
		
		query = query + " and (";

		query = query + "( p.seriesCode in (";
		query = query + "select distinct seriesCode from PurchaseInfo as p4 where p4.productType != '2' and p4.saleType != '3'";
		
		if (!TextUtils.isEmpty(userNo)) { 
			query += " and p4.userNo = '" + escapeLiteral(userNo) + "'";
		}
		query += ") and p.productType = '2'";
		query += ") or ";
		
		query = query + "( p.productCode in (";
		query += "select distinct productCode from PurchaseInfo as p5 where p5.parentCode != '' and p5.productType = '1' and p5.seriesCode = '0' and p5.saleType != '3'";
		
		if (!TextUtils.isEmpty(userNo)) {
			query += " and p5.userNo = '" + escapeLiteral(userNo) + "'";
		}

		query += ") and p.parentCode = '' and p.productType='1'";
		query += ") or";
		
		query = query + "(";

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
	
	public int getPurchaseCountByType(String table, String saleType) {
		String query = setWhere("select count(*) from " + table, "categoryNo!='0'");
		query = addWhere(query, "saleType=" + saleType);
		
		return getCount(query);
	}
	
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
		
		if (!TextUtils.isEmpty(orderCriteria)) {
			subQuery = subQuery + generateOrderBy(orderCriteria, isDescending);
		}
		
		Logger.verbose("DBHelper", "DBHelper selectPurchaseInfo query 1:" + subQuery);
		
		return getCount(subQuery);
	}
	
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
		String query = 
				" SELECT a.* FROM ( select productCode, storeId from BookInfo " +
				"where productType ='1' AND parentCode != '' group by productCode, storeId ) as b " +
				"join PurchaseInfo as a on " +
				"a.[productCode] = b.[productCode] and a.storeId = b.storeId " +
				"where a.parentCode = ''";
		return selectPurchaseInfo(query);
	}
	
	public String getFinishDBValue(String finish) {
		if (TextUtils.isEmpty(finish)) {
			return "FALSE";
		}
			
		if (finish.equals("1")) {
			return "TRUE";
		}
		
		return "FALSE";
	}

	public ArrayList<EbookCategory> getCategoryName(String dispNo) {
		String query = null;
		
		if (Build.VERSION.SDK_INT >= 21) {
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
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

}

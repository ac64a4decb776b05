package com.garvirio.crema.module.db;

import android.text.TextUtils;

import com.garvirio.crema.module.db.object.PurchaseInfo;
import app.book.util.BookUtils;
import common.lib.app.base.util.LogUtil;
import java.util.ArrayList;

public class DBHelper
{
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
		// Doubling single quotes keeps each value inside its quoted SQL literal when it is
		// concatenated below. For example, O'Neil becomes O''Neil. This has to run before any
		// concatenation.
		searchText = escapeSqlLiteral(searchText);
		saleType = escapeSqlLiteral(saleType);

    	// "where 1= 1" lets every later condition begin with " and" whether or not an earlier one
    	// was added.
    	String query = "select * from PurchaseInfo as p where 1= 1";
    	
    	query = addWhere(query, "userNo", userNo);

		// 에뮬일때는 국정교과서 제외
		if(BookUtils.isEmulator) {
			// On an emulator, category numbers with this prefix are left out of the list.
			query += " and p.categoryNo not like '017001039%' " ;
		}
    	
		query += " and (";
		query += "( p.seriesCode in (";
		query += "select distinct seriesCode from PurchaseInfo as p4 where p4.productType != '2'";

		if(!TextUtils.isEmpty(searchText))
			query += " and (p4.title like '%" + searchText + "%' or p4.publishingName like '%" + searchText + "%' or p4.authorName like '%" + searchText + "%')";

		// An empty saleType or "0" applies no sale filter. "1" keeps that type when either rental
		// date is empty. Other values match the type or any row with both rental dates set.
		if(!TextUtils.isEmpty(saleType) && !saleType.equals("0")) {
			if("1".equals(saleType)) {
				query += "and ( p4.saleType = '" + saleType + "' and ( p4.rentStartDate = '' or p4.rentEndDate = '') ) ";
			} else {
				query += "and ( p4.saleType = '" + saleType + "' or ( p4.rentStartDate != '' and p4.rentEndDate != '') ) ";
			}
		}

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

		// Unlike the other list method, this group also admits series rows directly, alongside
		// standalone single volumes.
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

		// Without an orderBy, no ORDER BY clause is added and ascending is ignored.
		if(!TextUtils.isEmpty(orderBy))
			query += generateOrderBy(orderBy, ascending);

		LogUtil.e("qq", "qq query query:" + query);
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
		// Each value that is later placed inside quotes is escaped once, at the start. The
		// contents_type and search_option parameters are only compared against fixed strings and
		// are never concatenated, so they are not escaped here.
		userNo = escapeSqlLiteral(userNo);
		searchText = escapeSqlLiteral(searchText);
		saleType = escapeSqlLiteral(saleType);
		userSelected = escapeSqlLiteral(userSelected);
		categoryNo = escapeSqlLiteral(categoryNo);
		purchase_available_dt = escapeSqlLiteral(purchase_available_dt);
		bestSellerPeriod = escapeSqlLiteral(bestSellerPeriod);
		selected_at = escapeSqlLiteral(selected_at);

    	String query = "select ebookCode, saleType, productCode, productType, sellerOrderCd, userNo from PurchaseInfo as p";

		if (!TextUtils.isEmpty(bestSellerPeriod))
		{
			// With a best-seller period, the outer query reads from a derived table instead of
			// PurchaseInfo. That table holds rows whose ebookCode is on that period's
			// BookClubBestSeller list, plus series rows (productType '2') whose seriesCode belongs
			// to such a book. The alias p is kept, so every filter below still applies unchanged.
			query = "select ebookCode, saleType, productCode, productType, sellerOrderCd, userNo from (select * from PurchaseInfo as a where a.ebookCode in (select ebookCode from BookClubBestSeller where period = '" 
					+ bestSellerPeriod + "') or (a.productType = '2' and a.seriesCode in (select seriesCode from PurchaseInfo as b where b.ebookCode in (select ebookCode from BookClubBestSeller where period = '" 
					+ bestSellerPeriod + "')))) as p";
		}

		// "where 1=1" lets every later condition begin with " and" whether or not an earlier one
		// was added.
		query += " where 1=1";

		if (categoryNo != null)
		{
			// A categoryNo of "0" selects purchases with no category, stored as either '' or '0'.
			// Any other value is a substring match, and null skips the category filter entirely.
			if (categoryNo.equals("0"))
			{
				query += " and (p.categoryNo = '' or p.categoryNo = '0')";
			}
			else
			{
				query += " and p.categoryNo like '%" + categoryNo + "%'";
			}
		}

		// The outer WHERE is an OR of three groups. First come series rows (productType '2') whose
		// seriesCode matches a filtered non-series item. Next come package rows (empty parentCode,
		// productType '1') whose productCode matches a filtered child with a parentCode. Last come
		// standalone single volumes (seriesCode '0', productType '0'). The same filters are
		// repeated on p4, p5 and p, so a change to one block must be made in all three.
		query += " and (";
		query += "( p.seriesCode in (";
		query += "select distinct seriesCode from PurchaseInfo as p4 where p4.productType != '2'";

		if (!TextUtils.isEmpty(userNo))
		{
			query += " and p4.userNo = '" + userNo + "'";
		}

		if(!TextUtils.isEmpty(searchText))
		{
			// Runs of whitespace collapse to one space before splitting, so "love  story" gives
			// the words "love" and "story" and no empty word, which would otherwise become a '%%'
			// pattern matching every row. Each word adds its own clause, so every word has to
			// appear in the title, publisher or author name.
			String[] searchTexts = searchText.replaceAll("\\s+", " ").split(" ");
			
			for (String s : searchTexts)
			{
				query += " and (p4.title like '%" + s + "%' or p4.publishingName like '%" + s + "%' or p4.authorName like '%" + s + "%')";
			}

			query += " or (p4.title like '%" + searchText + "%' or p4.publishingName like '%" + searchText + "%' or p4.authorName like '%" + searchText + "%')";
		}
		
		// saleType "1" keeps rows of that type with no complete rental period. "2" also admits
		// type '1' rows that have both rental dates. "3" matches exactly. Any other non-empty
		// value excludes type '3'.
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

			// contents_type takes priority over contentsType. Clearing contentsType here keeps the
			// broader contentsType filter below from being appended as well. Each of the three
			// blocks clears it again in the same way.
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

		// search_option "1" keeps only items that have a BookInfo row with the same ebookId. Any
		// other non-empty value keeps only items that have none.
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

		// regDate and the rental dates are compared as strings, so the stored text and the passed
		// value must share a format whose text order matches date order.
		if (!TextUtils.isEmpty(purchase_available_dt))
			query += " and p4.regDate > '"+purchase_available_dt+"'";

		if (!TextUtils.isEmpty(selected_at))
		{
			// With selected_at set, type '1' rows always pass. Other rows pass when download is
			// '2', or when download is '1' and rentEndDate falls after selected_at.
			query += " and (p4.saleType = '1' or (p4.saleType != '1' and (p4.download = '2' or (p4.download = '1' and p4.rentEndDate > '"+selected_at+"'))))";
		}
		
		query += ") and p.productType = '2'";		//시리즈
		query += ") or ";

		query += "( p.productCode in (";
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

		// Rows are read with selectNoReflectionSimplePurchaseInfo, so only the six columns named
		// in the select list are expected.
		return selectNoReflectionSimplePurchaseInfo(query);
	}

	/**
	 * Returns null for null, so the TextUtils.isEmpty and null checks in the callers keep working
	 * after escaping.
	 */
	private static String escapeSqlLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

}

/*
 * Table row that pairs a book's identifying and ownership fields with the search keywords that led
 * to it. The two-argument constructor and updateChangeDataFromPurchaseInfo copy the same seven
 * fields from a BookInfo plus the keywords, so a row can be built new or refilled in place.
 * isValidation then confirms that all eight fields are set.
 */
package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

public class SearchHistoryInfo extends TableObject {

    public String ebookCode;
    public String ebookId;
    public String productCode;
    public String saleType;
    public String sellerOrderCd;
    public String storeId;
    public String userNo;
    public String searchKeywords;

    public SearchHistoryInfo() {
    }

    /**
     * Copies each field from bookData, which must not be null. Any null field in it carries over
     * and later fails isValidation.
     */
    public SearchHistoryInfo(BookInfo bookData, String searchKeywords) {
        this.ebookCode = bookData.ebookCode;
        this.ebookId = bookData.ebookId;
        this.productCode = bookData.productCode;
        this.saleType = bookData.saleType;
        this.sellerOrderCd = bookData.sellerOrderCd;
        this.storeId = bookData.storeId;
        this.userNo = bookData.userNo;
        this.searchKeywords = searchKeywords;
    }

    /**
     * Checks only for null, so empty strings pass; for example, a record whose eight fields are
     * all empty returns true.
     */
    public boolean isValidation() {
        if(ebookCode == null) {
            return false;
        }
        if(ebookId == null) {
            return false;
        }
        if(productCode == null) {
            return false;
        }
        if(saleType == null) {
            return false;
        }
        if(sellerOrderCd == null) {
            return false;
        }
        if(storeId == null) {
            return false;
        }
        if(userNo == null) {
            return false;
        }
        if(searchKeywords == null) {
            return false;
        }
        return true;
    }

    public void updateChangeDataFromPurchaseInfo(BookInfo bookData, String searchKeywords) {
        this.ebookCode = bookData.ebookCode;
        this.ebookId = bookData.ebookId;
        this.productCode = bookData.productCode;
        this.saleType = bookData.saleType;
        this.sellerOrderCd = bookData.sellerOrderCd;
        this.storeId = bookData.storeId;
        this.userNo = bookData.userNo;
        this.searchKeywords = searchKeywords;
    }

}

/*
 * Wraps two cart calls: AddCart registers an item through an order page and returns that page's
 * raw body from ApiXmlHelper.getHtml, while GetCartCount reads the digital item count from an XML
 * reply.
 */
package com.quavolio.ebook.api;

import android.util.Log;

import org.w3c.dom.Document;

public class ApiCart {
    public static String AddCart(String appName, String appKey, String cartNo, String no, int cnt, int seq, String msg) throws Exception {
        // Every parameter, msg included, is concatenated as given, so callers must pass values
        // already fit for a query string.
        String url = "https://m.ebookstore.example/momo/order/mobileOrderReg.aspx?appName=" + appName +
                "&appKey=" + appKey + "&actionType=CART&cartNo=" + cartNo + "&no=" + no + "&seq=" + seq +
                "&cnt=" + cnt + "&msg=" + msg;
        Log.d("EbookStoreApi", "Cart AddCart : " + url);
        return ApiXmlHelper.getHtml(url);
    }

    public static int GetCartCount(String cartNo) {
        String url = "http://api.ebookstore.example/MobileAPI3/cart.svc/GetCartDigitalItemCount?cartNo=" + cartNo;
        Log.d("EbookStoreApi", "GetCartCount : " + url);
        Document doc = ApiXmlHelper.getDocument(url);
        // A missing reply reads as an empty cart.
        if (doc == null) return 0;
        return ApiXmlHelper.createCartCountElement(doc);
    }
}

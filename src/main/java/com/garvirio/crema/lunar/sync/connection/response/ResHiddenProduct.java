package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

/**
 * Reply to hiding a purchase; echoes the hidden purchase's sequence.
 */
public class ResHiddenProduct extends ResBaseObject {
    public String storeId;
    public String userNo;
    public EbookInfo ebook;

    public static class EbookInfo extends CremaJsonObject {
        public String purchaseListSeq;
    }
}

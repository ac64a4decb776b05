package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

/**
 * Store goods number of an e-book (GetEbookKepubGoodsNo), used for share links.
 */
public class ResEbookKepubGoodsNo extends CremaJsonObject {
    public String GOODS_NO;
}

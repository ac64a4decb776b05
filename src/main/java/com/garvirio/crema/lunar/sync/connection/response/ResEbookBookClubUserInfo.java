/*
 * Extends ResEbook with five more string fields, keeping the inherited success flag and Token.
 */
package com.garvirio.crema.lunar.sync.connection.response;

public class ResEbookBookClubUserInfo extends ResEbook {
    public String memNo;
    public String useYn;
    public String ordStrDts;
    public String ordEndDts;
    public String goodsNm;
}

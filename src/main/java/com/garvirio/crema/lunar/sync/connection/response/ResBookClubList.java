/*
 * Response listing book club titles: resultCode and two counts sit at the top, and ebookList holds
 * one EbookListClass per title. It extends CremaJsonObject directly, so resultCode is an int and
 * there is no isSuccess helper.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResBookClubList extends CremaJsonObject {
    public int resultCode;
    public String resultMessage;
    /**
     * totCnt and totSelectCnt are plain ints, so they read 0 until set.
     */
    public int totCnt;
    public int totSelectCnt;

    public ArrayList<EbookListClass> ebookList;

    /**
     * This is an inner (non-static) class, so creating one in code needs an enclosing
     * ResBookClubList instance. Its int fields read 0 until assigned.
     */
    public class EbookListClass extends CremaJsonObject {
        public String contentsModDate;
        public String ebookId;
        public int ebookCode;
        public String title;
        public String authorName;
        public String publishingName;
        public String language;
        public int fileSize;
        public String coverUrl;
        public String userSelected;
        public String selectDate;
        public String rentStartDate;
        public String rentEndDate;
        public int seriesCode; // 시리즈 번호
        public String seriesYn; // 시리즈 구성 여부
        public String categoryNo; // 카테고리 번호
        public String ebookDate; // 전자책 출간일
        public String regDate;
        public String serialNumber; // 일련번호
        public String thumbnailUrl;
        public int readDirection; // 읽는 방향
        public String tts; // TTS 지원 여부
        public int goodsNo;
        public int saleType; // 판매유형
        public String contentsType; // 컨텐츠 유형
        public int contentsSubType; // 컨텐츠 세부 유형
        public String bookclubEndDate; // 만료일자
        public int drmType; // DRM Type
        public String sellerOrderCd;
    }
}

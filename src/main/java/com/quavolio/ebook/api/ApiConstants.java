/*
 * Collects the log tag and every service endpoint the api package calls. Most URLs are built by
 * joining a prefix, a .svc service path and a method name, so changing URL_PREFIX moves every
 * derived endpoint at once. The full string literals further down do not follow the prefix.
 * Several constants end in ?, = or /, and callers append a value to them.
 */
package com.quavolio.ebook.api;

public class ApiConstants {
	
	// Log
	static final public String LOGTAG				= "EbookApi";
	
	// Prefix
	static final public String URL_PREFIX				= "http://api.bookstore.example/MobileAPI3";
	static final public String URL_PREFIX_PREVIEW		= "http://api.bookstore.example/Preview";
	/**
	 * The order constants further down sit under this https prefix, unlike the http service prefix
	 * above.
	 */
	static final public String URL_PREFIX_SSL			= "https://ssl.bookstore.example/OrderPaymentOpenAPI";
	
	// Url
	static final public String URL_TRACE				= URL_PREFIX + "/Trace.svc";
	static final public String URL_AUTH					= URL_PREFIX + "/Auth.svc"; 
	static final public String URL_EBOOKAPP			= URL_PREFIX + "/EbookApp.svc";
	static final public String URL_COMMENT				= URL_PREFIX + "/Comment.svc";
	static final public String URL_PRODUCT				= URL_PREFIX + "/Product.svc";	
	static final public String URL_CHYES					= URL_PREFIX + "/ChYes.svc";	
	
	/**
	 * For example, URL_EXECUTE resolves to URL_PREFIX plus /Trace.svc/Execute, and ApiLog appends
	 * the query string to it.
	 */
	static final public String URL_EXECUTE			= URL_TRACE + "/Execute";
	
	static final public String URL_LOGIN						= URL_AUTH + "/Login";
	static final public String URL_LOGIN_NO_MEM				= URL_AUTH + "/LoginNoMem";
	static final public String URL_SLEEP						= URL_AUTH + "/DormancyUpdate";
	/**
	 * Built from URL_PREFIX with a lower-case auth.svc path instead of from URL_AUTH, so changes
	 * to URL_AUTH do not reach it.
	 */
	static final public String URL_GET_CHECK_ADULT_AUTH		= URL_PREFIX + "/auth.svc/MemberAdultChk";
	
	static final public String URL_GET_EBOOK_CATEGORY_LIST			= URL_EBOOKAPP + "/GetEbookCategoryList";
	static final public String URL_GET_EBOOK_BLOG_ART_LIST			= URL_EBOOKAPP + "/GetEbookBlogArtList";
	static final public String URL_GET_EBOOK_USER_INFO				= URL_EBOOKAPP + "/GetEbookUserInfo";
	static final public String URL_GET_EBOOK_KEPUB_GOODS_NO			= URL_EBOOKAPP + "/GetEbookKepubGoodsNo";
	
	static final public String URL_ADD_BLOG_COMMENT					= URL_COMMENT + "/AddBlogComment";
	static final public String URL_GET_BLOG_COMMENT_LIST				= URL_COMMENT + "/GetBlogCommentList";
	static final public String URL_DEL_BLOG_COMMENT					= URL_COMMENT + "/DelBlogComment";

	static final public String URL_GET_CATEGORY_ELEMENT_LIST			= URL_PRODUCT + "/GetCategoryElementList";
	static final public String URL_GET_CATEGORY_LIST					= URL_PRODUCT + "/GetCategoryList";
	static final public String URL_GET_LIST_BY_ELEMENT					= URL_PRODUCT + "/GetListByElement";
	static final public String URL_GET_LIST_BY_AGGREGATE				= URL_PRODUCT + "/GetListByAggregate";
	static final public String URL_GET_LIST								= URL_PRODUCT + "/GetList";
	
	static final public String URL_GET_PRODUCT_INFO						= URL_PRODUCT + "/GetProductInfo";
	static final public String URL_GET_PRODUCT_INFO_ADD					= URL_PRODUCT + "/GetProductAddInfo";
	static final public String URL_GET_PRODUCT_INFO_BY_ISBN				= URL_PRODUCT + "/GetProductInfoByISBN";
	static final public String URL_GET_PRODUCT_CONTENTS_INFO			= URL_PRODUCT + "/GetProductContentsInfo";
	static final public String URL_GET_PRODUCT_CONTENTS_DETAIL_INFO		= URL_PRODUCT + "/GetProductContentsDetailInfo";
	static final public String URL_GET_PRODUCT_REVIEW_LIST				= URL_PRODUCT + "/GetProductReviewList";	
	static final public String URL_GET_PRODUCT_AUTHOR_LIST				= URL_PRODUCT + "/GetProductAuthorList";	
	static final public String URL_GET_PRODUCT_MUSIC_DISC_INFO			= URL_PRODUCT + "/GetProductMusicDiscInfo";

	/**
	 * A full literal with a fixed event parameter that ignores URL_PREFIX; both ApiEvent and
	 * ApiCommon fetch it.
	 */
	static final public String URL_GET_POPUPEVENT_LIST			= "http://api.bookstore.example/MobileAPI3/TodayPopupByPid.aspx?event=201109";
	

	static final public String URL_GET_MOBILE_EVENT_LIST		= URL_PRODUCT + "/GetMobileEventList";
	static final public String URL_GET_MOBILE_EVENT_GOODS_LIST	= URL_PRODUCT + "/GetMobileEventGoodsList";
	static final public String URL_GET_WEEK_SAIL_PRODUCT		= URL_PRODUCT + "/GetWeekSaleProduct";
	static final public String URL_GET_SEARCH_LIST			= URL_PRODUCT + "/GetSearchList";	
	
	
	static final public String URL_GET_SERIES_NOVEL_CATE_LIST			= URL_CHYES + "/GetSeriesNovelCateList";
	static final public String URL_GET_SERIES_NOVEL_LIST				= URL_CHYES + "/GetSeriesNovelList";
	static final public String URL_SET_SERIES_NOVEL_RECOMMEND			= URL_CHYES + "/SetSeriesNovelRecommend";
	
	// 장바구니 구매에서
	static final public String URL_CART_COUNT = "http://api.bookstore.example/MobileAPI3/cart.svc/GetCartDigitalItemCount?cartNo=";
	// 샘플링 다운로드
	static final public String URL_GET_PREVIEW_PAGE = URL_PREFIX_PREVIEW + "/xmlPreviewService.svc/previewpages/";
	// 바로읽기에서
	// 직접구매, 장바구니구매의 바로읽기 링크 유무 확인
	static final public String URL_DIRECT_READING_DOWNLOAD_ORDER_AND_CART = "http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetKepubOrderList?orderNo="; // 바로읽기 공통 API 입니다.
	
	// 구매에서
	
	static final public String URL_YES24AMTINQUIRY		= URL_PREFIX_SSL + "/Yes24AmtInquiry";
	/**
	 * Together with the inquiry constant just above, this is one of the endpoints ApiOneclick
	 * posts to under the https prefix.
	 */
	static final public String URL_YES24ORDERCREATE		= URL_PREFIX_SSL + "/Yes24OrderCreate";
	/**
	 * A literal ending in ?, so the caller appends the whole query string; it does not follow
	 * URL_PREFIX.
	 */
	static final public String URL_DULICATE_PUCHASE_CHECK		= "http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetOrderYn?";

	/**
	 * Member.svc has no service constant of its own, so its path is spelled out after URL_PREFIX.
	 */
	static final public String URL_MEMBET_INFO		= URL_PREFIX + "/Member.svc/GetMemberIdNo";
	/**
	 * Uses an ebookApp.svc path whose case differs from URL_EBOOKAPP, and ends in goodsNo= so the
	 * caller can append the goods number.
	 */
	static final public String URL_DIRECT_READING_DOWNLOAD_PRODUCTDETAIL	= URL_PREFIX +"/ebookApp.svc/GetYes24GoodsNoTOKepubGoodsNo?goodsNo="; // 바로읽기 API 입니다.
}

package com.quavolio.ebook.data;

import java.util.ArrayList;

/**
 * Each nested class groups the request values for one API call with the result that call fills in.
 */
public class DataForApi {

	//카테고리 리스트
	public static class DataCategoryList
	{
		public DataProductType.CategoryList categoryList;	//카테고리 리스트

		/**
		 * This default is used unless the caller sets another display number.
		 */
		public String highDispNo = "017001";
	}
	
	//장바구니 담기
	public static class DataSaveCart
	{
		public String cProductSaveCart;
	}
	
	//전자책 상세
	public static class DataProductDetail
	{
		public String sProductNo;
		
		public DataProductType.ProductInfo cProduct;
		public DataProductType.ProductContentsInfo cContents;
		public DataProductType.ProductInfoDetailAdd cProductDetailAdd;

		public ArrayList<String> arOptionName;
	}
	
	//1분류 코드로 상품 조회 + 카테고리(이북,중고)
	public static class DataHomeGrid
	{
		/**
		 * Has the same fields as DataHomeGridRecommand, but they are separate types and cannot be
		 * swapped for each other.
		 */
		public DataProductType.ProductList cProductList;
		public String displayNo;
		public int sumType;
	}

	//1분류 코드로 상품 조회 + 카테고리(전자 :  공지사항,연속보기,추천도서)
	public static class DataHomeGridRecommand
	{
		public DataProductType.ProductList cProductList;
		public String displayNo;
		public int sumType;
	}
	
	//2분류 코드로 상품 조회
	public static class DataHomeGridAll
	{
		public DataProductType.ProductList cProductList;
		public DataEventType.PopupEventList cPopupEventList;
		public DataEventType.PopupEventInfo cPopupEvent;	//상단 channelElements 에 들어있는 .. Channel_Element_EventImg_Content 이미지 컨텐츠		
		public String displayNo;
		public int sumType;
	}
	
	//1분류 코드로 상품 조회(무료도서)
	public static class DataHomeGridAllFree
	{
		public DataProductType.ProductList cProductList;	//상품정보
		public String displayNo;	//2차 분류 코드 
		public String elementSeq;	//1차 분류 코드
		public String elementNo;

		public int sortValue;	//1: 신간컨텐츠 순 / 2: 최신 컨텐츠 순		
		public int sumType;	//1: 화면 멀티형(엄지그림), 2. 한화면에 1개형(엄지그림) 3. 한화면에 1개형(엄지그림 없음) 4.4형 5.여자/남자 6.연재중/완گ
		
		//페이징을 위한 값
		public int iPageIndex = 1;
		/**
		 * Paging is 1-based, so both indexes start at 1.
		 */
		public int currentPageIndex = 1;
		
	}

	//2분류 코드 목록~~
	public static class DataEntireList
	{
		public DataProductType.ProductList cProductList;	//상품정보
		public String displayNo;	//2차 분류 코드 
		public String elementNo;
		
		public int sortValue;	//1: 신간컨텐츠 순 / 2: 최신 컨텐츠 순		
		public int sumType;	//1: 화면 멀티형(엄지그림), 2. 한화면에 1개형(엄지그림) 3. 한화면에 1개형(엄지그림 없음) 4.4형 5.여자/남자 6.연재중/완گ
		
		//페이징을 위한 값
		public int iPageIndex = 1;
		/**
		 * Paging is 1-based, so both indexes start at 1.
		 */
		public int currentPageIndex = 1;

	}
	
	//1-클릭주문하기
	public static class DataOneClickOrderInfo
	{
		public DataProductType.ProductInfo cProductOneClickOrderInfo; 		
	}
	
	//전자도서 검색 
	public static class DataSearchInfo
	{
		public DataProductType.ProductSearchResult cSearchData;
		
		public String searchText;
		public int iSortIndex;	//서버에 던져주는 sortindex
		/**
		 * There is no initializer, so this starts at 0, unlike the 1-based list holders.
		 */
		public int iPageIndex;	//전체를 긁어올때 페이지 상태
		
	}
	
	//연재보기, 출판사별, 월정액 이벤트 등 전체 목록 보여짐 
	public static class DataMobileEventInfo
	{
		public DataEventType.MobileEventList cMobileEventList;
		/**
		 * Starts at 0, since there is no initializer.
		 */
		public int iPageIndex;	//전체를 긁어올때 페이지 상태
	}
	
	//이벤트 - 원데이,원마켓
	public static class DataThemeInfo
	{
		public DataProductType.ProductList cProductList;	//마케팅이벤트
		public String sEventNo;	//마케팅이벤트 번호
		/**
		 * Starts at 0, since there is no initializer.
		 */
		public int iPageIndex;	//전체를 긁어올때 페이지 상태
	}
	
	//작가정보
	public static class DataProductAuthorListData
	{
		public DataProductType.ProductAuthorList cProductAuthorListData; //작가정보 
		
		public String sProductNo;
	}

	//컨텐츠 확장 정보
	public static class DataProductContentsData
	{
		public DataProductType.ProductContentsDetailInfo cContetnsDetail;	//컨텐츠 확장정보
		
		public String sProductNo;
		public String sContentsType;	//PRODUCT_TYPE_COMIC , PRODUCT_TYPE_WEBNOVEL
	}
}

/*
 * Plain holders for product, review, preview and search data, each filled from a map of string
 * keys to string values. Each loadFromMap copies text fields as they are and parses numeric fields
 * with Integer.parseInt or Double.parseDouble, so a missing or non-numeric value for those keys
 * throws NumberFormatException. The list holders and nested objects, such as track lists, preview
 * image sizes and product options, are not set by any loadFromMap and must be assigned by the
 * caller. No Bitmap field is set anywhere in these classes. ProductInfo.loadFromMap also derives a
 * payment amount and may write default values back into the map it is given.
 */
package com.quavolio.ebook.data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has no members of its own and only groups the nested static classes below.
 */
public class DataProductType {
	
	//카테고리 구조체
	public static class Category {
		public String displayName;
		public String displayNo;
		
		/**
		 * Both values stay strings, so a missing key leaves the field null and nothing throws.
		 */
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.displayName = objHashMap.get("displayname");
			this.displayNo = objHashMap.get("displayno");
		}
	}
	
	//카테고리 구조체 List
	public static class CategoryList {
		public ArrayList<Category> listCategory;
	}
	
	//중고장터 구조체
	public static class HalfPriceGoodsInfo {
		public String checkYN;
		public String imageLink;
		public String saleDate;
		public int salePrice;
		public String productName;
		public int productNo;
		
		public Bitmap image;
		
		/**
		 * saleprice and productno must be whole-number strings; a missing key, or a decimal such
		 * as "1000.5", throws NumberFormatException before the later fields are set.
		 */
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.checkYN = objHashMap.get("checkyn");
			this.imageLink = objHashMap.get("imagelink");
			this.saleDate = objHashMap.get("saledate");
			this.salePrice = Integer.parseInt(objHashMap.get("saleprice"));
			this.productName = objHashMap.get("productname");
			this.productNo = Integer.parseInt(objHashMap.get("productno"));
		}
	}
	
	//중고장터 구조체 List
	public static class HalfPriceGoodsList {
		public ArrayList<HalfPriceGoodsInfo> listHalfPriceGoodsInfo;
	}
	
	//작가정보 구조체
	public static class ProductAuthor {
		public String authorImage;
		public String authorIntroduce;
		public String authorName;
		public int authorNo;
		
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.authorImage = objHashMap.get("authorimage");
			this.authorIntroduce = objHashMap.get("authorintroduce");
			this.authorName = objHashMap.get("authorname");
			// authorno is the only required key; the other author fields may come back null.
			this.authorNo = Integer.parseInt(objHashMap.get("authorno"));
		}
	}
	
	//작가정보 구조체 List
	public static class ProductAuthorList {
		public ArrayList<ProductAuthor> listProductAuthor;
	}
	
	//음반 트랙 구조체
	public static class DiscTrack {
		public String mp3Link;
		public String trackContents;
		
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.mp3Link = objHashMap.get("mp3link");
			this.trackContents = objHashMap.get("trackcontents");
		}
	}
	
	//음반 구조체
	public static class Disc {
		public String discName;
		/**
		 * Not filled by loadFromMap and stays null until the caller assigns a list of tracks.
		 */
		public ArrayList<DiscTrack> listDiscTrack;
		
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.discName = objHashMap.get("discname");
		}
	}
	
	//음반 구조체 List
	public static class MusicDiscList {
		public ArrayList<Disc> listDisc;
	}
	
	//미리보기 이미지 구조체
	public static class PreviewImage {
		public int fileSize;
		public int width;
		public int height;
		public String name;
		
		/**
		 * All three sizes must parse as int, while name may be null.
		 */
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.fileSize = Integer.parseInt(objHashMap.get("filesize"));
			this.width = Integer.parseInt(objHashMap.get("width"));
			this.height = Integer.parseInt(objHashMap.get("height"));
			this.name = objHashMap.get("name");
		}
	}
	
	//미리보기 페이지 구조체
	public static class PreviewPage {
		public int goodsNo;
		public String bookmark;
		public int orderNo;
		
		public String originalName;
		/**
		 * None of the three sizes is set by loadFromMap, so each stays null until the caller
		 * assigns it.
		 */
		public PreviewImage largeImage;
		public PreviewImage middleImage;
		public PreviewImage smallImage;
		
		public Bitmap image;
		
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.goodsNo = Integer.parseInt(objHashMap.get("goodsno"));
			this.bookmark = objHashMap.get("bookmark");
			this.orderNo = Integer.parseInt(objHashMap.get("orderno"));
			// The key is looked up exactly as "originalName", with a capital N, and HashMap keys
			// are case-sensitive.
			this.originalName = objHashMap.get("originalName");
		}
	}
	
	//미리보기 페이지 List 구조체
	public static class PreviewPageList {
		public ArrayList<PreviewPage> listPreviewPage;
	}
	
	//추가된 상품 정보
	public static class ProductInfoDetailAdd {
		public String sProductFileSize;
		public String sProductRentalDate;
		public String sProductTTsYn;
		public String sProductCharCnt;
		public String sProductPageCnt;
		public String sProductWordCnt;
		public String sProductOSgubun;
		public String sProductOSgubunNM;
		
		/**
		 * Counts and sizes are kept as raw strings with no parsing, so absent or non-numeric
		 * values never throw here.
		 */
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.sProductFileSize = objHashMap.get("productfilesize");
			this.sProductRentalDate = objHashMap.get("productrentaldate");
			this.sProductTTsYn = objHashMap.get("productttsyn");
			this.sProductCharCnt = objHashMap.get("productcharcnt");
			this.sProductPageCnt = objHashMap.get("productpagecnt");
			this.sProductWordCnt = objHashMap.get("productwordcnt");
			this.sProductOSgubun = objHashMap.get("supt_mchn_os_gb");
			this.sProductOSgubunNM = objHashMap.get("supt_mchn_os_gb_nm");
		}
	}
	
	//리뷰 구조체
	public static class ProductReview {
		public String contents;
		public int contentsScore;
		public int editScore;
		public String nickName;
		public String title;
		
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.contents = objHashMap.get("contents");
			// Both scores are required integers, so a blank score fails the whole load.
			this.contentsScore = Integer.parseInt(objHashMap.get("contentsscore"));
			this.editScore = Integer.parseInt(objHashMap.get("editscore"));
			this.nickName = objHashMap.get("nickname");
			this.title = objHashMap.get("title");
		}
	}
	
	//리뷰 List 구조체
	public static class ProductReviewList {
		public ArrayList<ProductReview> listProductReview;
	}
	
	//상세설명 구조체
	public static class ProductContentsInfo {
		/**
		 * Each detail section is its own ContentsInfo with no loader in this holder, and each
		 * stays null until the caller assigns it.
		 */
		public ContentsInfo A010_DetailImage;
		public ContentsInfo A020_Intro;
		public ContentsInfo A030_GiftNotice;
		public ContentsInfo A040_Author;
		public ContentsInfo A050_Constitution;
		public ContentsInfo A060_Inside;
		public ContentsInfo A070_MusicDisc;
		public ContentsInfo A080_Casting;
		public ContentsInfo A090_Spec;
		public ContentsInfo A100_BlueRaySpec;
		public ContentsInfo A110_Summary;
		public ContentsInfo A120_RelatedData;
		public ContentsInfo A130_SpecialFeature;
		public ContentsInfo A140_Yes24Review;
		public ContentsInfo A150_MakerReview;
		public ContentsInfo A160_Recommend;
		public ContentsInfo A170_ExpertReview;
		public ContentsInfo A180_MemberReview;
		public ContentsInfo A190_PaperBookDetailSpec;
	}
	
	//상세설명 리스트 구조체
	public static class ProductContentsDetailInfo {
		public ArrayList<ContentsDetail> listContentsDetail;
	}
	
	//상품목차 구조체
	public static class ContentsDetail {
		public String contentsSource;
		public String contentsText;
		public String contentsTitle;
		public String writeDate;
		public String writerIntro;
		
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.contentsSource = objHashMap.get("contentssource");
			this.contentsText = objHashMap.get("contentstext");
			this.contentsTitle = objHashMap.get("contentstitle");
			this.writeDate = objHashMap.get("writedate");
			this.writerIntro = objHashMap.get("writerintro");
		}
	}
	
	//상세설명 구조체 세부사항
	public static class ContentsInfo {
		public String content;
		public String imageUrl;
		public String title;
		
		/**
		 * All three values are kept as strings, so a section with no image simply leaves imageUrl
		 * null.
		 */
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.content = objHashMap.get("content");
			this.imageUrl = objHashMap.get("imageurl");
			this.title = objHashMap.get("title");
		}
	}
	
	//상품정보 구조체
	public static class ProductInfo {
		public String authorName;
		public int contAvgScore; //콘텐츠 평점
		public int dicountRate;
		public String feature; //도서특징
		public boolean isAddCart;
		public boolean isPreview;
		public String makeCompanyName;
		public int pointRate; //적립율
		public String productImageLink;
		public String productName;
		public int productNo;
		public int productType;
		public String publishDate;
		public String resourceGB;
		public String resourceName;
		public int reviewCount; //리뷰 수
		/**
		 * Kept as double so that a fractional price survives parsing; the cremaMoneyPay percentage
		 * below uses it.
		 */
		public double salePrice;
		public int sateAvgScore; //구매자 평점
		public String sellingStatus;
		public double shopPrice;
		public String subTitle; //서브 타이틀
		public int weight;
		public int yesPoint;
		public int applyCouponPrice;
		public int couponNo;
		public int cremaMoneyAmount;
		public int cremaMoneyGB;
		public int cremaMoneyPay;
		public String deliveryMsg;
		public String deliveryMsg2;
		public String fileFormatName; //fileformat 스트링값
		public boolean isProductAbout;
		public boolean isProductAuthor;
		public boolean isProductContents;
		public boolean isProductReview;
		public String productAbout;
		public String productAuthor;
		public String productContents;
		public String productReview;
		
		/**
		 * Not read by loadFromMap and stays null until the caller attaches the product's options.
		 */
		public Option option;
		public Bitmap image;
		
		/**
		 * Almost every key is required: numeric keys throw NumberFormatException when absent, and
		 * the boolean keys throw NullPointerException when absent.
		 */
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.authorName = objHashMap.get("authorname");
			this.contAvgScore = Integer.parseInt(objHashMap.get("contavgscore"));
			this.dicountRate = Integer.parseInt(objHashMap.get("dicountrate"));
			this.feature = objHashMap.get("feature");
			// Any casing of "true", such as "TRUE", gives true, and every other string gives
			// false.
			this.isAddCart = objHashMap.get("isaddcart").equalsIgnoreCase("true") ? true : false;
			this.isPreview = objHashMap.get("ispreview").equalsIgnoreCase("true") ? true : false;
			this.makeCompanyName = objHashMap.get("makecompanyname");
			this.pointRate = Integer.parseInt(objHashMap.get("pointrate"));
			this.productImageLink = objHashMap.get("productimagelink");
			this.productName = objHashMap.get("productname");
			this.productNo = Integer.parseInt(objHashMap.get("productno"));
			this.productType = Integer.parseInt(objHashMap.get("producttype"));
			this.publishDate = objHashMap.get("publishdate");
			this.resourceGB = objHashMap.get("resourcegb");
			this.resourceName = objHashMap.get("resourcename");
			this.reviewCount = Integer.parseInt(objHashMap.get("reviewcount"));
			this.salePrice = Double.parseDouble(objHashMap.get("saleprice"));
			this.sateAvgScore = Integer.parseInt(objHashMap.get("sateavgscore"));
			this.sellingStatus = objHashMap.get("sellingstatus");
			this.shopPrice = Double.parseDouble(objHashMap.get("shopprice"));
			this.subTitle = objHashMap.get("subtitle");
			this.weight = Integer.parseInt(objHashMap.get("weight"));
			this.yesPoint = Integer.parseInt(objHashMap.get("yespoint"));
			this.applyCouponPrice = Integer.parseInt(objHashMap.get("applycouponprice"));
			this.couponNo = Integer.parseInt(objHashMap.get("couponno"));
			
			// An absent value, or one made only of spaces, is replaced with "0" inside the
			// caller's own map, so the parse below cannot fail on it. The caller sees that change
			// afterwards. Only space characters are removed, so a tab-only value still reaches
			// parseInt and throws.
			if (objHashMap.get("cremamoneyamount") == null || 
				objHashMap.get("cremamoneyamount").replace(" ", "").equals("")) {
				objHashMap.put("cremamoneyamount", "0");
			}
			if (objHashMap.get("cremamoneygb") == null ||
				objHashMap.get("cremamoneygb").replace(" ", "").equals("")) {
				objHashMap.put("cremamoneygb", "0");
			}

			this.cremaMoneyAmount = Integer.parseInt(objHashMap.get("cremamoneyamount"));
			this.cremaMoneyGB = Integer.parseInt(objHashMap.get("cremamoneygb"));
			// GB 1 pays the stored amount as is, and GB 2 treats it as a percent of salePrice,
			// truncated toward zero. For example, salePrice 9950 with amount 3 gives 298.5, which
			// becomes 298. Any other GB value, including the "0" default, leaves the pay at 0.
			this.cremaMoneyPay = 0;
			if (this.cremaMoneyGB == 1)
				this.cremaMoneyPay = this.cremaMoneyAmount;
			else if (this.cremaMoneyGB == 2)
				this.cremaMoneyPay = (int)(this.salePrice * this.cremaMoneyAmount / 100.0);

			this.deliveryMsg = objHashMap.get("deliverymsg");
			this.deliveryMsg2 = objHashMap.get("deliverymsg2");
			this.fileFormatName = objHashMap.get("fileformatname");
			// Same parsing rule as isAddCart, so these four flags are required as well.
			this.isProductAbout = objHashMap.get("isproductabout").equalsIgnoreCase("true") ? true : false;
			this.isProductAuthor = objHashMap.get("isproductauthor").equalsIgnoreCase("true") ? true : false;
			this.isProductContents = objHashMap.get("isproductcontents").equalsIgnoreCase("true") ? true : false;
			this.isProductReview = objHashMap.get("isproductreview").equalsIgnoreCase("true") ? true : false;
			this.productAbout = objHashMap.get("productabout");
			this.productAuthor = objHashMap.get("productauthor");
			this.productContents = objHashMap.get("productcontents");
			this.productReview = objHashMap.get("productreview");
		}
	}
	
	//장바구니 개수 구조체
	public static class CartCount {
		/**
		 * Has no loader, so the caller sets the count directly.
		 */
		public int cartCount;
	}
	
	//옵션 구조체
	public static class Option {
		public ArrayList<ProductOption> productOption;
	}
	
	//카테고리 요소 구조체
	public static class CategoryElement {
		public String elementName;
		public String elementNo;
		public String elementSeq;
		public String priority;
		
		/**
		 * elementNo, elementSeq and priority stay strings, so any ordering by them compares text
		 * rather than numbers unless the caller parses them.
		 */
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.elementName = objHashMap.get("elementname");
			this.elementNo = objHashMap.get("elementno");
			this.elementSeq = objHashMap.get("elementseq");
			this.priority= objHashMap.get("priority");
		}
	}
	
	//카테고리 요소 List 구조체
	public static class CategoryElementList {
		public ArrayList<CategoryElement> listCategoryElement;
	}
	
	//상품옵션 구조체
	public static class ProductOption {
		public String optionName;
		public int optionNo;
		
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.optionName = objHashMap.get("optionname");
			// optionno is required and must be a whole number.
			this.optionNo = Integer.parseInt(objHashMap.get("optionno"));
		}
	}
	
	//상품 검색 결과 구조체
	public static class ProductSearchResult {
		/**
		 * Both parts are loaded separately from their own maps and assigned by the caller.
		 */
		public ResultCount resultCount;
		public ProductList resultList;
	}
	
	//상품 개수 구조체
	public static class ResultCount {
		public int beautyCount;
		public int bookCount;
		public int dvdCount;
		public int ebookCount;
		public int foreignCount;
		public int giftCount;
		public int musicCount;
		public int totalCount;
		
		/**
		 * All eight counts are required, and any one missing fails the whole load.
		 */
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.beautyCount = Integer.parseInt(objHashMap.get("beautycount"));
			this.bookCount = Integer.parseInt(objHashMap.get("bookcount"));
			this.dvdCount = Integer.parseInt(objHashMap.get("dvdcount"));
			this.ebookCount = Integer.parseInt(objHashMap.get("ebookcount"));
			this.foreignCount = Integer.parseInt(objHashMap.get("foreigncount"));
			this.giftCount = Integer.parseInt(objHashMap.get("giftcount"));
			this.musicCount = Integer.parseInt(objHashMap.get("musiccount"));
			this.totalCount = Integer.parseInt(objHashMap.get("totalcount"));
		}
	}
	
	//상품 리스트 구조체
	public static class ProductList {
		public int totalResultCount;
		public ArrayList<Product> listProduct;
		
		public void loadFromMap(HashMap<String, String> objHashMap) {
			// The key mixes case as "totalresultCount" and must match exactly; listProduct is not
			// filled here.
			this.totalResultCount = Integer.parseInt(objHashMap.get("totalresultCount"));
		}
	}
	
	//상품 구조체
	public static class Product {
		public String limitAge;
		public String limitAgeYN;
		public String authorName;
		public int dicountRate;
		public String makeCompanyName;
		public int pointRate;
		public String productImageLink;
		public String productName;
		public int productNo;
		public double salePrice;
		public int weight;
		
		public Bitmap image;
		
		/**
		 * Unlike ProductInfo, the discount and point rates fall back to 0 when absent, while
		 * productno and saleprice remain required. weight is never read and stays 0.
		 */
		public void loadFromMap(HashMap<String, String> objHashMap) {
			this.limitAge = objHashMap.get("limitage");
			this.limitAgeYN = objHashMap.get("limitageyn");

			this.authorName = objHashMap.get("authorname");

			// changeInt only guards against null, so an empty string or other non-numeric text
			// still throws.
			this.dicountRate = DataUtil.changeInt(objHashMap.get("dicountrate"), 0);
			this.makeCompanyName = objHashMap.get("makecompanyname");
			this.pointRate = DataUtil.changeInt(objHashMap.get("pointrate"), 0);
			this.productImageLink = objHashMap.get("productimagelink");
			this.productName = objHashMap.get("productname");
			this.productNo = Integer.parseInt(objHashMap.get("productno"));
			this.salePrice = Double.parseDouble(objHashMap.get("saleprice"));
		}
	}
}

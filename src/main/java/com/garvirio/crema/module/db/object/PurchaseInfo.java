/*
 * Models one purchased item, a single ebook or a series, as a row of string columns that can be
 * filled from purchase list entries, series metadata, book club entries or direct arguments. Each
 * constructor or setter writes a different subset of columns and leaves the rest as they were. Six
 * columns, productCode, ebookCode, userNo, storeId, saleType and sellerOrderCd, form the identity
 * that equals and hashCode share, so collections treat rows with the same six values as one item.
 * getFileSizeString formats fileSize, taken as a byte count, for display.
 */
package com.garvirio.crema.module.db.object;

import com.garvirio.crema.lunar.sync.connection.response.ResBookClubList;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.module.db.TableObject;

import java.io.Serializable;
import java.util.UUID;

/**
 * Implementing Serializable lets instances, including BookInfo subclasses, be passed around as
 * serialized objects; each field declared here is a String.
 */
public class PurchaseInfo extends TableObject implements Serializable {
	
	public String purchaseListSeq	= "";
	public String orderSeq			= "";
	public String orderDetailSeq	= "";
	public String drmSellerSeq		= "";
	public String sellerOrderCd		= "";
	public String productType		= "";
	public String productCode		= "";
	public String ebookCode			= "";
	public String ebookId			= "";
	public String contentsType		= "";
	public String saleType			= "";
	public String drmType			= "";
	public String categoryNo		= "";
	public String title				= "";
	public String authorName		= "";
	public String publishingName	= "";
	public String description		= "";
	public String fileSize			= "";
	public String language			= "";
	public String rating			= "";
	public String serialNumber		= "";
	/**
	 * seriesCode defaults to "0" rather than empty, and the short constructor keeps that default.
	 */
	public String seriesCode		= "0";
	public String orderDate			= "";
	public String rentPeriod		= "";
	public String rentStartDate		= "";
	public String rentEndDate		= "";
	public String thumbnailUrl		= "";
	public String parentCode		= "";
	public String userNo 			= "";
	public String storeId 			= "";
	public String uniqueId			= "";
	public String ebookSeq 			= "";
	public String isCdnUpload 		= "";
	public String tts				= "";
	public String version			= "";
	public String readDirection		= "";
	public String coverUrl			= "";
	public String rentTimeInterval	= "";
	public String contentsSubType   = "";
	public String contentsModDate   = "";	//전자책이 수정된 날짜
		
	// DRM 관련 파라미터
	public String maLicenseId 		= "";
	public String maCid 			= "";
	public String maSpId 			= "";

	public String download 			= "";	// 다운로드 가능한 책인지 여부
	
	//등록일/리딩날짜
	public String userSelected 		= "2";	//책을 내가 선택했는지 여부
	public String regDate			= "";
	public String ebookDate			= "";
	public String rank				= "0";	//책의 노출 순서
	/**
	 * Like userSelected "2" and rank "0", this "0" default remains whenever the constructor or
	 * setter that fills the row does not write the column.
	 */
	public String bookclubEndDate	= "0";

		
	public PurchaseInfo() {
		super();
	}

	/**
	 * 단권 정보를 가지고 DB에 저장할 PurchaseInfo를 만든다.
	 * @param ebookCode
	 * @param saleType
	 * @param productCode
	 * @param productType
	 * @param sellerOrderCode
	 */
	public PurchaseInfo(String ebookCode, String saleType, String productCode, String productType, String sellerOrderCode, String userNo) {
		// Sets five of the six identity columns plus productType. storeId stays empty, so such a
		// row equals only rows whose storeId is also empty.
		this.ebookCode		= ebookCode;
		this.saleType		= saleType;
		this.productCode	= productCode;
		this.productType	= productType;
		this.sellerOrderCd	= sellerOrderCode;
		this.userNo			= userNo;
	}
	
	/**
	 * Assigns each argument to its same-named column, with sellerOrderCode going to sellerOrderCd.
	 * rentTimeInterval is not a parameter and stays empty.
	 */
	public PurchaseInfo( String authorName	 ,String categoryNo	   ,String contentsType ,String description
			,String drmSellerSeq
			,String drmType				,String ebookCode	   ,String ebookId		,String ebookSeq
			,String fileSize			,String language	   ,String maCid		,String maLicenseId
			,String maSpId				,String orderDate	   ,String orderDetailSeq,String orderSeq
			,String parentCode			,String productCode    ,String productType	,String publishingName
			,String purchaseListSeq		,String rating		   ,String rentEndDate	,String rentPeriod
			,String rentStartDate		,String saleType		,String sellerOrderCode		 ,String serialNumber
			,String seriesCode			,String storeId			,String thumbnailUrl  ,String title
			,String uniqueId				,String userNo			,String isCdnUpload	  ,String tts
			,String version				,String readDirection	,String coverUrl	  ,String contentsSubType
			,String contentsModDate 	,String download	,String userSelected			,String regDate 
			,String ebookDate				,String rank			,String bookclubEndDate) {
		this.authorName		= authorName;
		this.categoryNo		= categoryNo;
		this.contentsType	= contentsType;
		this.description	= description;
		this.drmSellerSeq	= drmSellerSeq;
		this.drmType		= drmType;
		this.ebookCode		= ebookCode;
		this.ebookId		= ebookId;
		this.ebookSeq		= ebookSeq;
		this.fileSize		= fileSize;
		this.language		= language;
		this.maCid			= maCid;
		this.maLicenseId	= maLicenseId;
		this.maSpId			= maSpId;
		this.orderDate		= orderDate;
		this.orderDetailSeq	= orderDetailSeq;
		this.orderSeq		= orderSeq;
		this.parentCode		= parentCode;
		this.productCode	= productCode;
		this.productType	= productType;
		this.publishingName	= publishingName;
		this.purchaseListSeq= purchaseListSeq;
		this.rating			= rating;
		this.rentEndDate	= rentEndDate;
		this.rentPeriod		= rentPeriod;
		this.rentStartDate	= rentStartDate;
		this.saleType		= saleType;
		this.sellerOrderCd	= sellerOrderCode;
		this.serialNumber	= serialNumber;
		this.seriesCode		= seriesCode;
		this.storeId		= storeId;
		this.thumbnailUrl	= thumbnailUrl;
		this.title			= title;
		this.uniqueId		= uniqueId;
		this.userNo			= userNo;
		this.isCdnUpload	= isCdnUpload;
		this.tts			= tts;
		this.version		= version;
		this.readDirection	= readDirection;
		this.coverUrl		= coverUrl;
		this.contentsSubType	= contentsSubType; 
		this.contentsModDate	= contentsModDate;
		this.download		= download;
		this.userSelected	= userSelected;
		this.regDate		= regDate;
		this.ebookDate		= ebookDate;			
		this.rank			= rank;
		this.bookclubEndDate= bookclubEndDate;
	}
	
	/**
	 * Turns this object into a series row. productCode, ebookCode and seriesCode all take the
	 * series code, and saleType becomes "-1" with an empty sellerOrderCd, so its identity differs
	 * from any row whose saleType is not "-1". Columns not written here keep whatever they held
	 * before.
	 */
	public void setSeriesMeta(ResGetPurchaseList.SeriesMeta bmc, String userNo, String storeId){
		this.productCode	= bmc.seriesCode;
		this.ebookCode		= bmc.seriesCode;
		this.seriesCode		= bmc.seriesCode;
		this.saleType		= "-1";
		this.sellerOrderCd	= "";
		this.title			= bmc.title;
		this.authorName		= bmc.authorName;
		this.publishingName = bmc.publishingName;
		this.thumbnailUrl	= bmc.thumnailUrl;
		this.rating			= bmc.rating;
		this.userNo		  	= userNo;
		this.storeId		= storeId;
		this.productType	= Integer.toString(2);	//시리즈
	}

	/**
	 * Builds a row from one book club entry. Int fields are stored as base-10 text, and the
	 * columns the entry lacks get the fixed values at the end.
	 */
	public PurchaseInfo (ResBookClubList.EbookListClass elc, String storeId, String userNo) {
		sellerOrderCd = elc.sellerOrderCd;
		title =elc.title;
		authorName =elc.authorName;
		publishingName =elc.publishingName;
		ebookDate =elc.ebookDate;
		categoryNo =elc.categoryNo;
		ebookCode =Integer.toString(elc.ebookCode);
		ebookId =elc.ebookId;
		fileSize =Integer.toString(elc.fileSize);
		// tts becomes "1" only for exactly "Y"; any other text gives "0".
		tts = (elc.tts.equals("Y")) ? ("1") : ("0");
		readDirection =Integer.toString(elc.readDirection);
		language =elc.language;
		saleType =Integer.toString(elc.saleType);
		// drmType is stored as base-10 text, like the other ints, so getExtractPath's check for
		// "2" or "3" matches these values.
		drmType =Integer.toString(elc.drmType);
		coverUrl=elc.coverUrl;
		thumbnailUrl=elc.thumbnailUrl;
		bookclubEndDate = elc.bookclubEndDate;
		userSelected=elc.userSelected;
		regDate=elc.regDate;
		rentStartDate = elc.rentStartDate;
		rentEndDate = elc.rentEndDate;
		seriesCode = Integer.toString(elc.seriesCode);
		// productType is "2" when seriesYn is exactly "Y" and "0" otherwise, the same "2" that
		// setSeriesMeta writes for series rows.
		productType =  (!elc.seriesYn.equals("Y"))?("0"):("2");
		contentsType =elc.contentsType;
		contentsSubType =Integer.toString(elc.contentsSubType);
		contentsModDate =elc.contentsModDate; 
		// Each call makes a new random uniqueId, so two objects built from the same entry differ
		// here. equals and hashCode ignore uniqueId, so those two objects still compare equal.
		uniqueId = UUID.randomUUID().toString();
		serialNumber =elc.serialNumber;
		this.storeId = storeId;
		this.userNo = userNo;

		// Every book club row gets productCode "0", so its identity rests on ebookCode, userNo,
		// storeId, saleType and sellerOrderCd.
		productCode = "0";
		orderDetailSeq = "0";
		purchaseListSeq ="0";
		rentPeriod = "0";
		ebookSeq="0";
		isCdnUpload = "1";
	}
	
	/**
	 * 해시를 만들어서 컬랙션에 넣었을때 컬렉션에 동일한 내용의 데이터가 들어가지 않도록 처리
	 */
	@Override
	public int hashCode() {
		// Hashes the concatenation of the six columns that equals compares, so equal objects build
		// the same string and the same hash. For example, "0", "12", "7", "1", "0" and "" hash the
		// text "012710".
		return (new String(productCode+ebookCode+userNo+storeId+saleType+sellerOrderCd)).hashCode();
	}
	
	/**
	 * 동일한 내용의 데이터일 경우 true를 반환
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		// The instanceof test also accepts subclasses, so a BookInfo equals a PurchaseInfo with
		// the same six columns, whatever their titles or reading state.
		if(obj instanceof PurchaseInfo == false) return false;
		
		PurchaseInfo otherPi = (PurchaseInfo) obj;
		if(otherPi.productCode.equals(productCode) == false) return false;
		if(otherPi.ebookCode.equals(ebookCode) == false) return false;
		if(otherPi.userNo.equals(userNo) == false) return false;
		if(otherPi.storeId.equals(storeId) == false) return false;
		if(otherPi.saleType.equals(saleType) == false) return false;
		if(otherPi.sellerOrderCd.equals(sellerOrderCd) == false) return false;

		return true;
	}
	
	/**
	 * Copies a purchase list entry over this object, taking parentCode, storeId, userNo and
	 * uniqueId from the caller and converting the int isCdnUpload to text. tts, version,
	 * readDirection, contentsSubType, maLicenseId, maCid, maSpId and rentTimeInterval are not
	 * written and keep their prior values.
	 */
	public void setEbookInfo(ResGetPurchaseList.EbookInfo ei, String storeId, String userNo,String parentCode, String uniqueId) {
		this.purchaseListSeq	= ei.purchaseListSeq;
		this.orderSeq			= ei.orderSeq;
		this.orderDetailSeq  	= ei.orderDetailSeq;
		this.drmSellerSeq		= ei.drmSellerSeq;
		this.sellerOrderCd	= ei.sellerOrderCd;
		this.productType		= ei.productType;
		this.productCode	  	= ei.productCode;
		this.ebookCode		= ei.ebookCode;
		this.ebookId		= ei.ebookId;
		this.contentsType		= ei.contentsType;
		this.saleType		= ei.saleType;
		this.drmType			= ei.drmType;
		this.categoryNo		= ei.categoryNo;
		this.title				= ei.title;
		this.authorName			= ei.authorName;
		this.publishingName	= ei.publishingName;
		this.description		= ei.description;
		this.language			= ei.language;
		this.rating				= ei.rating;
		this.thumbnailUrl	  	= ei.thumnailUrl;
		this.serialNumber		= ei.serialNumber;
		this.seriesCode		= ei.seriesCode;
		this.orderDate			= ei.orderDate;
		this.rentPeriod		= ei.rentPeriod;
		this.rentStartDate	= ei.rentStartDate;
		this.rentEndDate		= ei.rentEndDate;
		this.fileSize				= ei.fileSize;
		this.parentCode		= parentCode;
		this.storeId				= storeId;
		this.userNo		  		= userNo;
		this.uniqueId			= uniqueId;
		this.ebookSeq			= ei.ebookSeq;
		this.isCdnUpload		= Integer.toString(ei.isCdnUpload);
		this.contentsModDate	= ei.contentsModDate; 
		this.coverUrl			= ei.coverUrl;
		this.download			= ei.download;
		this.userSelected	= ei.userSelected;
		this.regDate			= ei.regDate;
		this.ebookDate			= ei.ebookDate;
		this.rank				= ei.rank;
		this.bookclubEndDate	= ei.bookclubEndDate;
	}
	
	private String calcBookSize(float size) {
		// Dividing by 1048576, which is 1024 times 1024, converts bytes to megabytes. For example,
		// 5242880 gives "5.00MB", rounded to two decimals with the default locale's decimal
		// separator.
		float sizeMB 	= size/1048576;
		String fsizeStr = String.format("%.2f", sizeMB);
		fsizeStr		= fsizeStr+"MB";
		return fsizeStr;
	}
	
	/**
	 * 책의 사이즈 String 
	 * @return	String	북사이즈 (MB 단위), 변환할 수 없으면 빈 문자열
	 */
	public String getFileSizeString() {
		String fileSizeStr = "";
		
		// Non-numeric text such as the default empty string throws NumberFormatException and
		// yields "" instead of a size.
		try {
			fileSizeStr	= calcBookSize(Float.parseFloat(fileSize));
		} catch(NumberFormatException e) {
			fileSizeStr = "";
		}
		
		return fileSizeStr;
	}
	
	@Override
	public String toString() {
		// Shows the six identity columns and the title.
		return 	String.format(
				"productCodde = %s, ebookCode = %s, userNo = %s, storeId = %s, saleType = %s, sellerOrderCd = %s, title = %s",
				productCode,ebookCode,userNo,storeId,saleType,sellerOrderCd,title);
	}
}

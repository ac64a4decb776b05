/*
 * Holds one book row on the device as strings: the purchase data inherited from PurchaseInfo, plus
 * reading progress, sync state for the ebook and for the last page, the local file location,
 * reading style options, book club flags and image settings. The long constructor fills the
 * columns in one call. getExtractPath turns savePath into the path the reader opens.
 * updateChangeDataFromPurchaseInfo merges fresh store data into an existing row while keeping the
 * local reading state and the fields that equals and hashCode compare.
 */
package com.garvirio.crema.module.db.object;

import android.text.TextUtils;

import com.garvirio.crema.module.common.Const;

/**
 * Equality and hashing come from PurchaseInfo. So two BookInfo objects with the same product,
 * ebook, user, store, sale type and seller order compare equal even when their progress, sync or
 * style fields differ.
 */
public class BookInfo extends PurchaseInfo {
	
	public String lastReadPercent = "";			//진도(퍼센트)
	public String favor 					= "";		//즐겨찾기
	
	//ebook 동기화 상태 값
	public String ebookSyncStatusCd			= "";//e북동기화플래그(ebook_sync_status_cd)
	public String ebookSyncLastUpdateDate	= "";//최종동기화날짜(ebook_sync_last_update_date)
	public String ebookSyncRegDt			= "";//조회날짜(ebook_sync_reg_dt)
	
	//lastpage 동기화 상태 값
	public String lastPageSyncSeq			= "";//마지막페이지동기화순서(last_page_sync_seq)
	public String chapterNo 				= "";//저장된 챕터번호(chapter_no)
	public String startPath					= "";//CFI에 해당 하던 값(hm_path)
	public String startXPath				= "";//CFI에 해당 하던 값(hm_xpath)
	public String startOffset 				= "";//CFI에 해당 하던 값(hm_offset)
	public String syncType					= "";//동기화 타입
	public String lastPageSyncStatusCd		= "";//마지막페이지 동기화 상태(last_page_sync_status_cd)
	public String lastPageSyncLastUpdateDate= "";//최종동기화날짜(last_page_sync_last_update_date)
	public String lastPageSyncRegDt			= "";//조회날짜(last_page_sync_reg_dt)
	public String lockPW 					= "";//북락(lock_pw)


	//로컬BookInfo관리
	public String savePath			= "";	//전자책 저장 경로
	public String bookshelfId		= "";	//북쉘프아이디
	public String downloadDate		= "";	//다운로드 날짜
	public String lastReadDate		= "";	//최종읽은시간
	public String editAnnotationDate= "";	//주석 편집 시간
	
	//책스타일 관련 옵션들
	public String theme						= "";	//테마
	public String keepBookStyle				= "";	//출판사 스타일 유지 여부
	public String fontSize					= "";	//글자크기
	public String lineHeight				= "";	//행간
	public String textMargin				= "";	//좌우여백
	public String paragraphMargin			= "";	//문단간격
	public String paragraphIndent			= "";	//들여쓰기
	public String textAlign					= "";	//양쪽정렬여부
	public String fontFamily				= "";	//폰트
	
	//book club관련 옵션들
	public String bookClubEndPopupFlag		= "";	//마감 팝업 표시 여부
	public String isFinishReading			= "";	//다읽은 것 여부
	
	//이미지타입(pdf 등)
	public String brightness				= "";	//밝기
	public String contrast					= "";	//명암
	
	/**
	 * Unlike the fields above, these three have no initializer, so they stay null after the
	 * no-argument constructor until something sets them.
	 */
	public String finishRead;
	public String finishReadCount;
	public String finishReadDate;
	
	/**
	 * Leaves the fields declared here at their declared defaults, mostly empty strings.
	 */
	public BookInfo () {
		super();
	}
	
	/**
	 * Assigns each parameter to the field of the same name, so callers must pass the values in
	 * exactly this sequence. seriesCode, rentTimeInterval and bookClubEndPopupFlag are not
	 * parameters and keep their defaults of "0", "" and "".
	 */
	public BookInfo( String authorName,String bookshelfId	,String categoryNo		,String chapterNo				,String contentsType
					,String description				  	,String downloadDate	,String drmSellerSeq			,String drmType
					,String ebookCode						,String ebookId				,String ebookSeq				,String ebookSyncLastUpdateDate
					,String ebookSyncRegDt				,String ebookSyncStatusCd,String editAnnotationDate	,String favor
					,String fileSize						,String finishRead			,String finishReadCount	,String finishReadDate
					,String fontFamily					,String fontSize				,String isFinishReading				,String keepBookStyle
					,String language						,String lastPageSyncLastUpdateDate ,String lastPageSyncRegDt ,String lastPageSyncSeq
					,String lastPageSyncStatusCd,String lastReadDate		,String lastReadPercent	,String lineHeight
					,String lockPW   					,String maCid		,String maLicenseId	,String maSpId
					,String orderDate						,String orderDetailSeq	,String orderSeq			,String paragraphIndent
					,String paragraphMargin			,String parentCode	,String productCode			,String productType
					,String publishingName			,String purchaseListSeq ,String rating			,String rentEndDate
					,String rentPeriod					,String rentStartDate	,String saleType				,String savePath
					,String sellerOrderCd				,String serialNumber  ,String startOffset			,String startPath
					,String startXPath					,String storeId			,String syncType			,String textAlign
					,String textMargin					,String theme			,String thumbnailUrl		,String title
					,String uniqueId							,String userNo			,String brightness
					,String contrast		 			,String isCdnUpload		,String tts					,String version
					,String readDirection				,String coverUrl 		,String contentsSubType		,String contentsModDate
					,String download					,String userSelected	,String regDate				,String ebookDate
					,String rank						,String bookclubEndDate	) {
		this.authorName						 = authorName;
		this.bookshelfId					 = bookshelfId;
		this.categoryNo						 = categoryNo;
		this.chapterNo						 = chapterNo;
		this.contentsType					 = contentsType;
		this.description					 = description;
		this.downloadDate					 = downloadDate;
		this.drmSellerSeq					 = drmSellerSeq;
		this.drmType						 = drmType;
		this.ebookCode						 = ebookCode;
		this.ebookId						 = ebookId;
		this.ebookSeq						 = ebookSeq;
		this.ebookSyncLastUpdateDate		= ebookSyncLastUpdateDate;
		this.ebookSyncRegDt					= ebookSyncRegDt;
		this.ebookSyncStatusCd				= ebookSyncStatusCd;
		this.editAnnotationDate				= editAnnotationDate;
		this.favor							= favor;
		this.fileSize						= fileSize;
		this.finishRead						= finishRead;
		this.finishReadCount				= finishReadCount;
		this.finishReadDate					= finishReadDate;
		this.fontFamily						= fontFamily;
		this.fontSize						= fontSize;
		this.isFinishReading				= isFinishReading;
		this.keepBookStyle					= keepBookStyle;
		this.language						= language;
		this.lastPageSyncLastUpdateDate		= lastPageSyncLastUpdateDate;
		this.lastPageSyncRegDt				= lastPageSyncRegDt;
		this.lastPageSyncSeq				= lastPageSyncSeq;
		this.lastPageSyncStatusCd			= lastPageSyncStatusCd;
		this.lastReadDate					= lastReadDate;
		this.lastReadPercent				= lastReadPercent;
		this.lineHeight						= lineHeight;
		this.lockPW			 				= lockPW;
		this.maCid					 		= maCid;
		this.maLicenseId					= maLicenseId;
		this.maSpId							= maSpId;
		this.orderDate						= orderDate;
		this.orderDetailSeq					= orderDetailSeq;
		this.orderSeq						= orderSeq;
		this.paragraphIndent				= paragraphIndent;
		this.paragraphMargin				= paragraphMargin;
		this.parentCode						= parentCode;
		this.productCode					= productCode;
		this.productType					= productType;
		this.publishingName					= publishingName;
		this.purchaseListSeq				= purchaseListSeq;
		this.rating							= rating;
		this.rentEndDate					= rentEndDate;
		this.rentPeriod						= rentPeriod;
		this.rentStartDate					= rentStartDate;
		this.saleType						= saleType;
		this.savePath						= savePath;
		this.sellerOrderCd					= sellerOrderCd;
		this.serialNumber					= serialNumber;
		this.startOffset					= startOffset;
		this.startPath						= startPath;
		this.startXPath						= startXPath;
		this.storeId						= storeId;
		this.syncType						= syncType;
		this.textAlign						= textAlign;
		this.textMargin						= textMargin;
		this.theme							= theme;
		this.thumbnailUrl					= thumbnailUrl;
		this.title							= title;
		this.uniqueId						= uniqueId;
		this.userNo							= userNo;
		this.brightness						= brightness;
		this.contrast						= contrast;
		this.isCdnUpload					= isCdnUpload;
		this.tts							= tts;
		this.version						= version;
		this.readDirection					= readDirection;
		this.coverUrl						= coverUrl;
		this.contentsSubType	    		= contentsSubType;	 
		this.contentsModDate				= contentsModDate;
		this.download						= download;
		this.userSelected					= userSelected;
		this.regDate						= regDate;
		this.ebookDate						= ebookDate;			
		this.rank							= rank;
		this.bookclubEndDate				= bookclubEndDate;
	}
	
	public String getExtractPath() {
		String extractPath = savePath;
		
		// A null savePath returns null before drmType is looked at, whichever branch would apply.
		if ( extractPath == null ) return null;
		
		// For drmType "2" or "3" the path is built under the book cache path from the saved file
		// name without its extension. For example, "/books/abc.epub" loses ".epub" to become
		// "/books/abc", keeps only the part from the last slash to become "/abc", and ends as the
		// cache path followed by "/abc".
		if ( "3".equals(drmType) || "2".equals(drmType) ) {
			if ( extractPath.contains(".") ) {
				extractPath = extractPath.substring(0,extractPath.lastIndexOf("."));
			}
			if ( extractPath != null ) {
				// The substring starts at the slash itself, so the name keeps its leading
				// separator and can be appended to the cache path directly.
				extractPath = extractPath.substring(extractPath.lastIndexOf("/"), extractPath.length());
			}
			extractPath = Const.getBookCachePath()+extractPath;
		} 
		else {
			extractPath = savePath;
		}
		return extractPath;
	}
	
	/**
	 * 현재 book에 해당하는 정보중 변경가능한 데이터를 update함 
	 * @param newPurchase
	 */
	public void updateChangeDataFromPurchaseInfo(PurchaseInfo newPurchase) {
		// Writes the store metadata over the local values as given, empty values included.
		// drmType, savePath, the identity fields and all reading, sync and style fields are left
		// alone, so getExtractPath, equality and the reading state are unaffected.
		this.title					= newPurchase.title;
		this.authorName				= newPurchase.authorName;
		this.publishingName			= newPurchase.publishingName;
		this.description			= newPurchase.description;
		this.fileSize				= newPurchase.fileSize;
		this.language				= newPurchase.language;
		this.rating					= newPurchase.rating;
		this.serialNumber			= newPurchase.serialNumber;
		this.seriesCode				= newPurchase.seriesCode;
		
		// Rental dates change only for saleType "1", and only when the new start and end dates are
		// both non-empty. Otherwise the stored rental period stays as it was.
		if ( newPurchase.saleType.equals("1") == true ) {
			if ( !TextUtils.isEmpty(newPurchase.rentEndDate) && !TextUtils.isEmpty(newPurchase.rentStartDate) ) {
				this.rentStartDate	= newPurchase.rentStartDate;
				this.rentEndDate	= newPurchase.rentEndDate;
			}
		}

		this.thumbnailUrl			= newPurchase.thumbnailUrl;
		this.isCdnUpload			= newPurchase.isCdnUpload;
		this.tts					= newPurchase.tts;
		this.readDirection			= newPurchase.readDirection;
		this.coverUrl  				= newPurchase.coverUrl;
		this.contentsType			= newPurchase.contentsType;
		this.contentsSubType		= newPurchase.contentsSubType;
		this.categoryNo				= newPurchase.categoryNo;
		// The book club end date is replaced only when both dates are non-null and they differ,
		// and then the end popup flag is cleared so its state starts over for the new date. An
		// equal date or a null on either side leaves both fields untouched.
		if ( bookclubEndDate != null && newPurchase.bookclubEndDate != null && bookclubEndDate.equals(newPurchase.bookclubEndDate) == false ) {
			bookclubEndDate			= newPurchase.bookclubEndDate;
			bookClubEndPopupFlag	= "";		//마감 팝업 표시 여부 초기화
		}
	}
	
}

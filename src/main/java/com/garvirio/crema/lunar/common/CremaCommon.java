/*
 * Shared lookup tables and helpers for the book store screens. Parallel resource arrays are
 * indexed by store or book type. STORE_NAME_MAP joins the store codes from Const to name strings,
 * and getStoreName resolves a code through it. Book type and subtype strings become either a
 * localized label (getBookTypeText, which getContentTypeName wraps) or an index into the label
 * image arrays (getBookTypeImgRes). Callers must use that index with an array whose order matches
 * it.
 */
package com.garvirio.crema.lunar.common;

import android.content.Context;

import com.garvirio.crema.module.common.Const;
import com.quavolio.ebook.einkstore.R;

import java.util.HashMap;
import java.util.Map;

//  Book Store에서 필요한 공통 함수를 모아놓은 클래스
public class CremaCommon {
	
	public static final int [] 		BOOKSHELF_NAMES_ID 					= { 	R.string.default_shelf, 							R.string.fixed_charge_shelf, 						R.string.rent_shelf};	//*책장 리스트 구성(정액제, 대여 등)
	public static final int [] 		STORE_LOGOS 							= { 	R.drawable.logo_yes24, 							R.drawable.logo_aladin, 							R.drawable.logo_libro, 								R.drawable.logo_libro,										R.drawable.logo_ypbooks															};
	public static final int [] 		STORE_BIG_LOGOS 								= { 	R.drawable.logo_yes24_big, 							R.drawable.logo_aladin_big, 							R.drawable.logo_libro_big, 								R.drawable.logo_libro_big,										R.drawable.logo_ypbooks_big															};
	
	/**
	 * Has six entries, one more than STORE_LOGOS. STORE_NAME_MAP reads all six by position, so
	 * this order must follow Const.STORE_CODES.
	 */
	public static final int [] 		STORE_NAMES 							= { 	R.string.yes_24, 							R.string.aladin, 								R.string.bandi, 								R.string.libro,										R.string.youngpung,	R.string.user_book_add											};

	/**
	 * Built once when the class loads, pairing code i with name i for i = 0..5. Reordering either
	 * array silently mislabels stores.
	 */
	public static final Map<String, Integer> STORE_NAME_MAP = new HashMap<String, Integer>(){{
		put(Const.STORE_CODES[0], STORE_NAMES[0]);
		put(Const.STORE_CODES[1], STORE_NAMES[1]);
		put(Const.STORE_CODES[2], STORE_NAMES[2]);
		put(Const.STORE_CODES[3], STORE_NAMES[3]);
		put(Const.STORE_CODES[4], STORE_NAMES[4]);
		put(Const.STORE_CODES[5], STORE_NAMES[5]);
	}};
	public static final int [] 		STORAGE_NAME_RES_ID					= { 	R.string.internal_storage, 							R.string.external_storage_sd, 						R.string.sencodary_storage_sd,};
	/**
	 * Same order as BOOK_SHELF_LIST_BOOK_TYPE, so an index from getBookTypeImgRes fits both
	 * arrays: 0 epub, 1 epub3, 2 comic, 3 set, 4 series, 5 zip, 6 txt, 7 pdf, 8 mobile pdf.
	 */
	public static final int [] 		BOOK_SHELF_LIST_BOOK_TYPE_EXPERT							= { 	R.drawable.bs_thumb_type_epub, 										R.drawable.bs_thumb_type_epub30, 				R.drawable.bs_thumb_type_comic,		R.drawable.bs_thumb_type_set,	R.drawable.bs_thumb_type_series, 			R.drawable.bs_thumb_type_zip,									R.drawable.label_txt,							R.drawable.bs_thumb_type_pdf,	R.drawable.bs_thumb_type_mpdf					};
	public static final int [] 		BOOK_SHELF_LIST_BOOK_TYPE							= { 	R.drawable.label_epub, 										R.drawable.label_epub3, 				R.drawable.label_cpub,		R.drawable.label_set,	R.drawable.label_series, 			R.drawable.label_zip,									R.drawable.label_txt,							R.drawable.label_pdf,	R.drawable.label_m_pdf					};
	/**
	 * Has only seven entries in a different order (1 is cpub, 2 is pdf). Indices from
	 * getBookTypeImgRes do not line up with it.
	 */
	public static final int [] 		BOOK_SHELF_LIST_BOOK_TYPE_OLD							= { 	R.drawable.label_epub, 										R.drawable.label_cpub, 				R.drawable.label_pdf,		R.drawable.label_set,	R.drawable.label_series, 			R.drawable.label_zip,									R.drawable.label_txt					};
	
		
	/**
	 * Returns the plain epub label for any type not listed, including "USER_TXT". The context only
	 * supplies strings.
	 */
	public static String getBookTypeText(String bookType, String bookSubType, Context context) {
		String text = context.getString(R.string.content_type_epub);
		
		// A subtype that is null or only spaces takes this branch. Here comics get the cpub label
		// and PDF is always plain PDF.
		if (bookSubType == null || bookSubType.replace(" ", "").equals("")) {
			if (bookType.equals("EPUB")) {
				text = context.getString(R.string.content_type_epub);
			} else if (bookType.equals("EPUB_KPC")) {
				text = context.getString(R.string.content_type_epub);
			} else if (bookType.equals("EPUB_LWD")) {
				text = context.getString(R.string.content_type_epub);
			} else if (bookType.equals("EPUB_COMIC") || bookType.equals("COMIC")) {
				text = context.getString(R.string.content_type_cpub);
			} else if (bookType.equals("PDF") || bookType.equals("PDF_EDU")) {
				text = context.getString(R.string.content_type_pdf);
			} else if (bookType.equals("USER_ZIP")) {
				text = context.getString(R.string.content_type_zip);
			}
		} else {
			// With a real subtype, "2" or "3" marks EPUB 3. For example, ("EPUB_KPC", "3") gives
			// the epub3 label. A PDF is mobile PDF only for "2", while PDF_EDU always is.
			if (bookType.equals("EPUB") || bookType.equals("EPUB_KPC") || bookType.equals("EPUB_LWD")) {
				if (bookSubType.equals("2") || bookSubType.equals("3")) {
					text = context.getString(R.string.content_type_epub3);
				} else {
					text = context.getString(R.string.content_type_epub);
				}
			} else if (bookType.equals("EPUB_COMIC") || bookType.equals("COMIC")) {
				text = context.getString(R.string.content_type_comic);
			} else if (bookType.equals("PDF")) {
				if (bookSubType.equals("2")) {
					text = context.getString(R.string.content_type_pdf_mPdf); 
				} else {
					text = context.getString(R.string.content_type_pdf);
				}
			} else if (bookType.equals("PDF_EDU")) {
				text = context.getString(R.string.content_type_pdf_mPdf);
			} else if (bookType.equals("USER_ZIP")) {
				text = context.getString(R.string.content_type_zip);
			}
		}
		
		return text;
	}
	
	// 반환값은 BOOK_SHELF_LIST_BOOK_TYPE 배열의 인덱스
	public static int getBookTypeImgRes(String bookType, String bookSubType, Context context) {
		// Subtypes are compared as "2".equals(...), so a null subtype is accepted here, unlike in
		// getBookTypeText. Indices 3 (set) and 4 (series) are never returned.
		if (bookType.equals("EPUB")) {
			if ("2".equals(bookSubType) || "3".equals(bookSubType)) {
				return 1;
			}
			return 0;
		} else if (bookType.equals("EPUB_KPC")) {
			if ("2".equals(bookSubType) || "3".equals(bookSubType)) {
				return 1;
			}
			return 0;
		} else if (bookType.equals("EPUB_LWD")) {
			if ("2".equals(bookSubType) || "3".equals(bookSubType)) {
				return 1;
			}
			return 0;
		} else if (bookType.equals("EPUB_COMIC") || bookType.equals("COMIC")) {
			return 2;
		} else if (bookType.equals("PDF")) {
			if ("2".equals(bookSubType)) {
				return 8; 
			} else {
				return 7;
			}
		} else if (bookType.equals("PDF_EDU")) {
			return 8;
		} else if (bookType.equals("USER_ZIP")) {
			return 5;
		}else if (bookType.equals("USER_TXT")) {
			return 6;
		}
		
		// Unknown types fall back to index 0, the epub label.
		return 0;
	}

	/**
	 * An unknown or null store code gives an empty string instead of throwing.
	 */
	public static String getStoreName(Context context, String storeCode) {
		Integer key = STORE_NAME_MAP.get(storeCode);
		if(key != null) {
			return context.getString(key);
		} else
			return "";
	}

	/**
	 * Same result as getBookTypeText, only with the context as the first parameter.
	 */
	public static String getContentTypeName(Context context, String bookType, String bookSubType) {
		return getBookTypeText(bookType, bookSubType, context);
	}
}

package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * A bookmark, highlight or memo of a book (table BookAnnotation, key annotationId).
 */
public class BookAnnotation extends TableObject {
	public String annotationId = "";
	public String seq = "";
	public String syncTypeCd = "";
	public String syncType = "";
	public String storeId = "";
	public String ebookId = "";
	public String ebookSeq = "";
	public String chapterNo = "";
	public String pageNo = "";
	public String pagePercent = "";
	public String startPath = "";
	public String endPath = "";
	public String startOffset = "";
	public String endOffset = "";
	public String temp_startPath = "";
	public String temp_endPath = "";
	public String selectedText = "";
	public String memo = "";
	public String backColor = "";
	public String x = "";
	public String y = "";
	public String width = "";
	public String height = "";
	public String statusCd = "";
	public String regDt = "";
	public String lastUpdateDate = "";
}

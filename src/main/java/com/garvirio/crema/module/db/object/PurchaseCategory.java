package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * A category of the purchased books with its book count (read from EbookCategory).
 */
public class PurchaseCategory extends TableObject {
	public String dispNo = "";
	public String cnt = "";
	public String dispNm = "";

	public PurchaseCategory() { }

	public PurchaseCategory(String dispNo, String cnt, String dispNm) {
		this.dispNo = dispNo;
		this.cnt = cnt;
		this.dispNm = dispNm;
	}
}

/*
 * Holds one display category as strings, either left empty for later filling or copied from one
 * server response entry.
 */
package com.garvirio.crema.module.db.object;

import com.garvirio.crema.lunar.sync.connection.response.ResEbookCategoryList;
import com.garvirio.crema.module.db.TableObject;

public class EbookCategory extends TableObject {
	public String categoryDep;
	public String dispNm;
	public String dispNo;
	public String highCateNo;
	
	public EbookCategory() { }
	
	/**
	 * The depth arrives as an int and is stored as base-10 text; the other three values are copied
	 * as they come.
	 */
	public EbookCategory(ResEbookCategoryList.EbookCategory category) {
		this.categoryDep	= Integer.toString(category.CATE_DEP);
		this.dispNm			= category.DISP_NM;
		this.dispNo			= category.DISP_NO;
		this.highCateNo		= category.HIGH_CATE_NO;
	}
}

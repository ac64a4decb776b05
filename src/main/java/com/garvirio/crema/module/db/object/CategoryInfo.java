/*
 * Holds one category row as six strings that start empty and are all set together by the only
 * constructor, so each value must be supplied when the object is created.
 */
package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

public class CategoryInfo extends TableObject {

	public String categoryName		= "";
	public String categoryNo 		= "";
	public String level 			= "";	// 카테고리 level
	public String parentCategoryNo 	= "";
	public String sortOrder			= "";
	public String status			= "";
	
	public CategoryInfo(String categoryName, String categoryNo,
			String level, String parentCategoryNo, String sortOrder,
			String status) {
		super();
		this.categoryName = categoryName;
		this.categoryNo = categoryNo;
		this.level = level;
		this.parentCategoryNo = parentCategoryNo;
		this.sortOrder = sortOrder;
		this.status = status;
	}
}

package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * A book club best seller of a period (table BookClubBestSeller, key ebookCode and period).
 */
public class BookClubBestSeller extends TableObject {
	public String ebookCode = "";
	public String period = "";
}

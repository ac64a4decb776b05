package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * A font the viewers offer (table FontInfo, key fontName).
 */
public class FontInfo extends TableObject {
	public String fontName = "";
	public String fontFamily = "";
	public String fontPosType = "";
	public String url = "";
	public String path = "";
	public String regDate = "";
}

package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

/**
 * A notice or FAQ article (table BlogArt, key blogType and artSeqNo).
 */
public class BlogArt extends TableObject {
	public String blogType = "";
	public String artSeqNo = "";
	public String artTitle = "";
	public String artContent = "";
	public String artReagDate = "";

	public BlogArt() { }
}

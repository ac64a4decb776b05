package com.garvirio.crema.module.db.object;

import com.garvirio.crema.lunar.sync.connection.response.ResBlogArtList;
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

	public BlogArt(String blogType, ResBlogArtList.BlogArt art) {
		this.blogType		= blogType;
		this.artSeqNo		= art.ART_SEQ_NO;
		this.artTitle		= art.ART_TITLE;
		this.artContent		= art.ART_CONTENT;
		this.artReagDate	= art.ART_REG_DATE;
	}
}

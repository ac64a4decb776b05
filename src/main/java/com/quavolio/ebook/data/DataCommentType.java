/*
 * Holds a blog comment list with its total count and the entries, each filled by loadFromMap from
 * a map keyed by lowercase names.
 */
package com.quavolio.ebook.data;

import java.util.ArrayList;
import java.util.HashMap;

public class DataCommentType {
	
	static public class BlogCommentList{
		public ArrayList<BlogComment> listBlogComment;
		public int totalCount;
	}
	static public class BlogComment{
		public String artContent;
	    public int artParentReplyNo;
	    public int artReplyNo;
	    public int artSeqNo;
	    public String blogUrl;	
	    public String canDelYN;
	    public String memId;
	    public int memNo;
	    public String nickNm;
	    public String regDate;
	    
	    /**
	     * Four numeric keys (artparentreplyno, artreplyno, artseqno, memno) are parsed and throw
	     * if missing or non-numeric; candelyn is kept as a raw string.
	     */
	    public void loadFromMap(HashMap<String, String> map){			
			artContent = map.get("artcontent");
			artParentReplyNo =  Integer.parseInt(map.get("artparentreplyno"));
			artReplyNo = Integer.parseInt(map.get("artreplyno"));
			artSeqNo = Integer.parseInt(map.get("artseqno"));
			blogUrl = map.get("blogurl");
			canDelYN = map.get("candelyn");			
			memId = map.get("memid");
			memNo = Integer.parseInt(map.get("memno"));
			nickNm = map.get("nicknm");
			regDate = map.get("regdate");
		}
	}
}

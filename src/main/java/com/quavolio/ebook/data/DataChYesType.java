/*
 * Groups list wrappers and item classes for content responses. Each item's loadFromMap copies
 * values from a map keyed by lowercase names and parses the numeric ones with Integer.parseInt, so
 * a missing or non-numeric numeric key throws. No loadFromMap sets a Bitmap image field.
 * ChYesContentMain bundles one column item, one interview item and one novel.
 */
package com.quavolio.ebook.data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class DataChYesType {
	
	static public class ChYesTitleList{
		public ArrayList<ChYesTitle> listChYesTitle;
	}
	static public class ChYesTitle{
		public String titleName;
		public String titleSortNo;
		
		/**
		 * titleSortNo stays a String here, while ChYesContent parses the same key as an int.
		 */
		public void loadFromMap(HashMap<String, String> map){			
			titleName = map.get("titlename");	
			titleSortNo = map.get("titlesortno");
		}
	}
	
	static public class SeriesNovelCateList{
		public ArrayList<SeriesNovelCate> listSeriesNovelCate;
	}
	static public class SeriesNovelCate{
		public int cateNo;
		public String seriesNovelMainImage;
		public String title;
		
		public void loadFromMap(HashMap<String, String> map){			
			cateNo = Integer.parseInt(map.get("cateno"));
			seriesNovelMainImage = map.get("seriesnovelmainimage");	
			title = map.get("title");
		}

	}
	
	static public class ChYesContentList{
		public ArrayList<ChYesContent> listChYesContent;
		public int resultCount;
	}
	static public class ChYesContent{
		
		public int contNo;
		public Bitmap image;
		public String regDate;
		public int replyCount;
		public String thumbnailImage;
		public String title;
		public String titlePersonName;
		public int titleSortNo;
		public int viewCount;
		public String contentViewUrl;
		
		/**
		 * Five numeric keys are parsed: contno, replycount, titlesortno and viewcount must all be
		 * present and numeric.
		 */
		public void loadFromMap(HashMap<String, String> map){			
			contNo = Integer.parseInt(map.get("contno"));
			contentViewUrl = map.get("contentviewurl");	
			regDate = map.get("regdate");
			replyCount = Integer.parseInt(map.get("replycount"));
			// Only the thumbnail URL is stored; the image field stays null until something else
			// assigns it.
			thumbnailImage = map.get("thumbnailimage");
			title = map.get("title");
			titlePersonName = map.get("titlepersonname");
			titleSortNo =  Integer.parseInt(map.get("titlesortno"));
			viewCount = Integer.parseInt(map.get("viewcount"));
		}
	}
	
	static public class ChYesContentMain{
		public ChYesContent columnContent;
		public ChYesContent interviewContent;
		public SeriesNovel novelContent;		
	}

	static public class SeriesNovelList{
		public ArrayList<SeriesNovel> listSeriesNovel;
		public int resultCount;
	}
	static public class SeriesNovel{
		public String artContent;
		public int artReadCount;
		public int artRecommendCount;
		public int artReplyCount;
		public int artSeqNo;
		public String artTitle;
		public String categoryTitle;
		public String contentViewUrl;
		public Bitmap image;
		public String imageUrl;
		public String regDate;
		public String writerName;
		
		/**
		 * Four counters plus artseqno are parsed as ints; imageUrl is copied but image is left
		 * unset.
		 */
		public void loadFromMap(HashMap<String, String> map){			
			artContent = map.get("artcontent");
			artReadCount = Integer.parseInt(map.get("artreadcount"));
			artRecommendCount = Integer.parseInt(map.get("artrecommendcount"));
			artReplyCount = Integer.parseInt(map.get("artreplycount"));
			artSeqNo = Integer.parseInt(map.get("artseqno"));
			artTitle = map.get("arttitle");
			categoryTitle = map.get("categorytitle");	
			contentViewUrl = map.get("contentviewurl");
			imageUrl = map.get("imageurl");
			regDate = map.get("regdate");
			writerName = map.get("writername");
			
		}
	}

}

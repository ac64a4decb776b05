/*
 * Holds event list entries and popup event details, filled from maps keyed by lowercase names.
 */
package com.quavolio.ebook.data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class DataEventType {
		
	static public class MobileEventList{
		public ArrayList<MobileEvent> listMobileEvent;
		public int totalCount;
	}
	static public class MobileEvent{
		public String eventName;
		public String eventNo;
		
		public void loadFromMap(HashMap<String, String> map)
		{
			eventName = map.get("eventname");	
			// eventNo is kept as a string, so no parse error can occur here.
			eventNo = map.get("eventno");
		}
	}
	
	static public class PopupEventInfo{
		public String name;
		public Bitmap image;
		public String imageUrl;
		public String content;
		public String linkUrl;
		public String pid;
		public String startDate;
		public String endData;
		
		/**
		 * Copies name, imageUrl, content, linkUrl and pid; startDate, endData and the image Bitmap
		 * are not set by this method.
		 */
		public void loadFromMap(HashMap<String, String> map)
		{
			name = map.get("name");
			imageUrl = map.get("imageurl");
			content = map.get("content");
			linkUrl = map.get("linkurl");
			pid = map.get("pid");			
		}
	}
	
	static public class PopupEventList{
		public ArrayList<PopupEventInfo> listPopupEventInfo;
	}
	
}

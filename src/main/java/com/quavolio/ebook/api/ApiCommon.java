/*
 * Holds parsing shared by the other Api classes: createMsgReturn turns any status reply into a
 * MsgReturn, and GetLimitedFileSize reads one value from the popup event feed.
 */
package com.quavolio.ebook.api;

import android.util.Log;

import com.quavolio.ebook.data.DataCommonType.MsgReturn;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApiCommon {
	
	/** 하위 API 에서 공통으로 사용할 수 있는 MsgReturn Node Document를 데이터 형태로 변환하는 static 함수 */
	public static MsgReturn createMsgReturn(Document doc) {
		if (doc == null)
			return null;
		
		Element root = doc.getDocumentElement();
		MsgReturn msgReturn	= new MsgReturn();
		// Only the root's direct children are flattened, so the status fields MsgReturn reads must
		// be direct children of the root element.
		HashMap<String, String> map	= ApiXmlHelper.nodeListToMap(root.getChildNodes());
		if (map != null)
			msgReturn.loadFromMap(map);
		return msgReturn;
	}
	
	
	/**
	 * 팝업 이벤트 목록의 Limit 항목에서 android 제한 값을 가져오는 API 입니다.
	 * @return 제한 값
	 */
	public static String GetLimitedFileSize() {
		Log.d(ApiConstants.LOGTAG, "GetLimitedFileSize : " + ApiConstants.URL_GET_POPUPEVENT_LIST);
		// Fetches the same feed as ApiEvent.GetEventList, so each call downloads it again.
		Document doc	= ApiXmlHelper.getDocument(ApiConstants.URL_GET_POPUPEVENT_LIST);
		if (doc == null) {
			return null;
		}
		
		Element root = doc.getDocumentElement();
		NodeList list = root.getChildNodes();
		for (int i = 0; i < list.getLength(); ++i) {
			Node node = list.item(i);
			// The first Limit child decides the result: the text of its android child is returned.
			// The result is null when no Limit element exists or it has no android entry.
			if (node.getNodeName().equalsIgnoreCase("Limit")) {
				HashMap<String, String> map = ApiXmlHelper.nodeListToMap(node.getChildNodes());
				return map.get("android");
			}
		}
		return null;
		
	}
}

/*
 * Downloads the popup event feed and turns each Event element under its root into a
 * PopupEventInfo. GetEventList fetches the document, and createPopupEventList walks the root's
 * children. createListPopupEvent keeps only Event elements, and createPopupEventInfo reads
 * StartDate and EndDate from attributes and the other fields from child elements. A fetched
 * document always yields a non-null list, possibly empty.
 */
package com.quavolio.ebook.api;

import android.util.Log;

import com.quavolio.ebook.data.DataEventType;
import com.quavolio.ebook.data.DataEventType.PopupEventInfo;
import com.quavolio.ebook.data.DataEventType.PopupEventList;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApiEvent {

	public static PopupEventList GetEventList() {
		Log.d(ApiConstants.LOGTAG, "GetEnetList : " + ApiConstants.URL_GET_POPUPEVENT_LIST);
		Document doc	= ApiXmlHelper.getDocument(ApiConstants.URL_GET_POPUPEVENT_LIST);
		if (doc == null) {
			return null;
		}

		return createPopupEventList(doc);
	}
	
	private static PopupEventList createPopupEventList(Document doc) {
		if (doc == null)
			return null;
		
		Element root = doc.getDocumentElement();
		PopupEventList eventList	= new PopupEventList();
		NodeList nodeList = root.getChildNodes();
		eventList.listPopupEventInfo	= createListPopupEvent(nodeList);
		// createListPopupEvent returns null when the root has no children, so an empty list is put
		// in its place.
		if (eventList.listPopupEventInfo == null)
		{
			eventList.listPopupEventInfo = new ArrayList<DataEventType.PopupEventInfo>();
		}
		
		return eventList;
	}
	
	private static ArrayList<PopupEventInfo> createListPopupEvent(NodeList nodeList) {
		if (nodeList == null || nodeList.getLength() == 0)
			return null;
		
		ArrayList<PopupEventInfo> listEventInfo	= new ArrayList<DataEventType.PopupEventInfo>();
		for (int index = 0; index < nodeList.getLength(); index++) {
			Node node = nodeList.item(index);
			PopupEventInfo eventInfo = null;
			// Other root children, such as the Limit element read by ApiCommon or whitespace text,
			// leave eventInfo null and are skipped.
			if (node.getNodeName().equalsIgnoreCase("Event"))
				eventInfo	= createPopupEventInfo(node);
			
			if (eventInfo != null)
				listEventInfo.add(eventInfo);
		}
		return listEventInfo;
	}
	
	private static PopupEventInfo createPopupEventInfo(Node node) {

		if (node == null)
			return null;
		
		PopupEventInfo eventInfo = new PopupEventInfo();
		NamedNodeMap addrAttr = node.getAttributes();
		if (addrAttr != null) {
			for (int i = 0; i < addrAttr.getLength(); i++) {
				Node attr = addrAttr.item(i);
				String attrName = attr.getNodeName();
				// Attribute names are matched case-insensitively, and any other attributes are
				// ignored.
				if (attrName.equalsIgnoreCase("StartDate")) {
					eventInfo.startDate	= attr.getNodeValue();
				} else if (attrName.equalsIgnoreCase("EndDate")) {
					eventInfo.endData	= attr.getNodeValue();
				}
			}
		}
		
		// Child elements are read after the attributes, into the same PopupEventInfo.
		HashMap<String, String> map	= ApiXmlHelper.nodeListToMap(node.getChildNodes());
		if (map != null)
			eventInfo.loadFromMap(map);
		return eventInfo;
	}
}

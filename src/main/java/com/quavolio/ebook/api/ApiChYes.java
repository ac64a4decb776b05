/*
 * Calls the series-novel web service and turns its XML replies into data objects. Each public
 * method builds a GET URL from ApiConstants, fetches a DOM Document through
 * ApiXmlHelper.getDocument, and returns null when no document comes back. Otherwise a chain of
 * create methods walks the root's children, picks out the Items element (and ResultCount for
 * novels), and flattens each item element's children into a field map with
 * ApiXmlHelper.nodeListToMap. The recommend call passes its status reply to
 * ApiCommon.createMsgReturn.
 */
package com.quavolio.ebook.api;

import android.util.Log;

import com.quavolio.ebook.data.DataChYesType.SeriesNovel;
import com.quavolio.ebook.data.DataChYesType.SeriesNovelCate;
import com.quavolio.ebook.data.DataChYesType.SeriesNovelCateList;
import com.quavolio.ebook.data.DataChYesType.SeriesNovelList;
import com.quavolio.ebook.data.DataCommonType.MsgReturn;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApiChYes {
	
	/**
	 * The category list URL is fixed, so this takes no parameters; a failed fetch returns null
	 * rather than an empty list.
	 */
	public static SeriesNovelCateList GetSeriesNovelCateList() {
		Log.d(ApiConstants.LOGTAG, "ChYes GetSeriesNovelCateList : " + ApiConstants.URL_GET_SERIES_NOVEL_CATE_LIST);
		Document doc	= ApiXmlHelper.getDocument(ApiConstants.URL_GET_SERIES_NOVEL_CATE_LIST);
		if (doc == null)
			return null;
		return createSeriesNovelCateList(doc);
	}
	
	/**
	 * Parameters go into the query string in this order; for example, page 1, size 20, category 3
	 * and sort new give the service URL followed by
	 * ?currentPageIndex=1&pageSize=20&cateNo=3&sort=new.
	 */
	public static SeriesNovelList GetSeriesNovelList(int currentPageIndex, int pageSize, int cateNo, String sort) {
		String urlString = ApiConstants.URL_GET_SERIES_NOVEL_LIST 
				+ "?currentPageIndex=" + currentPageIndex
				+ "&pageSize=" + pageSize
				+ "&cateNo=" + cateNo
				+ "&sort=" + sort;
		Log.d(ApiConstants.LOGTAG, "ChYes GetSeriesNovelList : " + urlString);
		Document doc	= ApiXmlHelper.getDocument(urlString);
		if (doc == null)
			return null;
		return createSeriesNovelList(doc);
	}
	
	public static MsgReturn SetSeriesNovelRecommend(int artSeqNo, String appKey) {
		String urlString = ApiConstants.URL_SET_SERIES_NOVEL_RECOMMEND 
				+ "?artSeqNo=" + artSeqNo
				+ "&appKey=" + appKey;
		// The logged URL leaves out appKey, so the log shows only artSeqNo and is not the exact
		// request sent.
		Log.d(ApiConstants.LOGTAG, "ChYes SetSeriesNovelRecommend : " + ApiConstants.URL_SET_SERIES_NOVEL_RECOMMEND
				+ "?artSeqNo=" + artSeqNo);
		Document doc	= ApiXmlHelper.getDocument(urlString);
		if (doc == null)
			return null;
		return ApiCommon.createMsgReturn(doc);
	}
	
	/**
	 * Returns null for a null document. If no Items element is present, listSeriesNovelCate keeps
	 * whatever a new SeriesNovelCateList holds; if several appear, the last one wins.
	 */
	private static SeriesNovelCateList createSeriesNovelCateList(Document doc) {
		if (doc == null)
			return null;
		
		Element root = doc.getDocumentElement();
		NodeList list = root.getChildNodes();
		SeriesNovelCateList cateList = new SeriesNovelCateList();
		for (int index = 0; index < list.getLength(); index++) {
			Node node = list.item(index);
			// Element names are compared case-insensitively, so Items and items both match.
			if (node.getNodeName().equalsIgnoreCase("Items")) {
				cateList.listSeriesNovelCate	= createSeriesNovelCates(node.getChildNodes());
			}
		}

		return cateList;
	}
	private static ArrayList<SeriesNovelCate> createSeriesNovelCates(NodeList nodeList) {
		
		ArrayList<SeriesNovelCate> listSeriesNovelCate	= new ArrayList<SeriesNovelCate>();
		for (int index = 0; index < nodeList.getLength(); index++) {
			Node node = nodeList.item(index);
			SeriesNovelCate seriesNovelCate = createSeriesNovelCate(node);
			if (seriesNovelCate != null)
				listSeriesNovelCate.add(seriesNovelCate);
		}
		return listSeriesNovelCate;
	}
	/**
	 * Whitespace text nodes between items have no children, so they return null here and
	 * createSeriesNovelCates drops them. An element with at least one child always becomes an
	 * object, even when nodeListToMap yields null, in which case loadFromMap is not called.
	 */
	private static SeriesNovelCate createSeriesNovelCate(Node node) {
		NodeList NodeList = node.getChildNodes();
		if (NodeList == null || NodeList.getLength() <= 0)
			return null;

		SeriesNovelCate seriesNovelCate = new SeriesNovelCate();
		HashMap<String, String> map = ApiXmlHelper.nodeListToMap(NodeList);
		if (map != null)
			seriesNovelCate.loadFromMap(map);
		return seriesNovelCate;
	}
	
	private static SeriesNovelList createSeriesNovelList(Document doc) {
		if (doc == null)
			return null;
		
		Element root = doc.getDocumentElement();
		NodeList list = root.getChildNodes();
		SeriesNovelList seriesNovelList = new SeriesNovelList();
		for (int index = 0; index < list.getLength(); index++) {
			Node node = list.item(index);
			if (node.getNodeName().equalsIgnoreCase("Items")) {
				seriesNovelList.listSeriesNovel	= createSeriesNovels(node.getChildNodes());
			} else if (node.getNodeName().equalsIgnoreCase("ResultCount")) {
				// ResultCount must hold a text child with a decimal integer. If the element is
				// empty, getFirstChild returns null and a NullPointerException follows; a
				// non-numeric value throws NumberFormatException. Either exception leaves this
				// method.
				seriesNovelList.resultCount	= Integer.parseInt(node.getFirstChild().getNodeValue());
			}
		}

		return seriesNovelList;
	}
	private static ArrayList<SeriesNovel> createSeriesNovels(NodeList nodeList) {
		
		ArrayList<SeriesNovel> listSeriesNovel	= new ArrayList<SeriesNovel>();
		for (int index = 0; index < nodeList.getLength(); index++) {
			Node node = nodeList.item(index);
			SeriesNovel seriesNovel = createSeriesNovel(node);
			if (seriesNovel != null)
				listSeriesNovel.add(seriesNovel);
		}
		return listSeriesNovel;
	}
	/**
	 * Uses the same filtering as createSeriesNovelCate: childless nodes such as whitespace text
	 * become null and are skipped by createSeriesNovels.
	 */
	private static SeriesNovel createSeriesNovel(Node node) {
		NodeList NodeList = node.getChildNodes();
		if (NodeList == null || NodeList.getLength() <= 0)
			return null;

		SeriesNovel seriesNovel = new SeriesNovel();
		HashMap<String, String> map = ApiXmlHelper.nodeListToMap(NodeList);
		if (map != null)
			seriesNovel.loadFromMap(map);
		return seriesNovel;
	}
}

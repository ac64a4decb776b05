/*
 * Fetches store catalogue and event data with HTTP GET queries and turns the XML replies into the
 * DataProductType and DataEventType objects. Each public method builds a query string, logs it
 * under the StoreApi tag, and asks ApiXmlHelper.getDocument for a parsed Document; a null Document
 * becomes a null result. Otherwise a private create method walks the root element's children. Most
 * builders follow one layout: a list builder looks for an Items child, a collection builder loops
 * over that element's children, and an item builder flattens each item's child elements through
 * ApiXmlHelper.nodeListToMap and hands the map to the data object's loadFromMap. Every method is
 * static and nothing is kept between calls, so requests can be made in any order.
 */
package com.quavolio.ebook.api;

import android.util.Log;

import com.quavolio.ebook.data.DataEventType.MobileEvent;
import com.quavolio.ebook.data.DataEventType.MobileEventList;
import com.quavolio.ebook.data.DataProductType.Category;
import com.quavolio.ebook.data.DataProductType.CategoryElement;
import com.quavolio.ebook.data.DataProductType.CategoryElementList;
import com.quavolio.ebook.data.DataProductType.CategoryList;
import com.quavolio.ebook.data.DataProductType.ContentsDetail;
import com.quavolio.ebook.data.DataProductType.ContentsInfo;
import com.quavolio.ebook.data.DataProductType.Disc;
import com.quavolio.ebook.data.DataProductType.DiscTrack;
import com.quavolio.ebook.data.DataProductType.MusicDiscList;
import com.quavolio.ebook.data.DataProductType.Option;
import com.quavolio.ebook.data.DataProductType.Product;
import com.quavolio.ebook.data.DataProductType.ProductAuthor;
import com.quavolio.ebook.data.DataProductType.ProductAuthorList;
import com.quavolio.ebook.data.DataProductType.ProductContentsDetailInfo;
import com.quavolio.ebook.data.DataProductType.ProductContentsInfo;
import com.quavolio.ebook.data.DataProductType.ProductInfo;
import com.quavolio.ebook.data.DataProductType.ProductInfoDetailAdd;
import com.quavolio.ebook.data.DataProductType.ProductList;
import com.quavolio.ebook.data.DataProductType.ProductOption;
import com.quavolio.ebook.data.DataProductType.ProductReview;
import com.quavolio.ebook.data.DataProductType.ProductReviewList;
import com.quavolio.ebook.data.DataProductType.ProductSearchResult;
import com.quavolio.ebook.data.DataProductType.ResultCount;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApiProduct {
	/**
	 * Lists the goods attached to one event, page by page. ApiReqResBridge.parameterKidsLockValue
	 * is appended directly after the pageSize value, so it has to carry its own leading separator
	 * to form a separate query parameter.
	 */
	public static ProductList GetMobileEventGoodsList(String eventNo, int pageNumber, int pageSize) {
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetMobileEventGoodsList?eventNo=" + eventNo + "&pageNumber=" + pageNumber + "&pageSize=" + pageSize + ApiReqResBridge.parameterKidsLockValue;
		Log.d("StoreApi", "GetMobileEventGoodsList : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		if(doc == null)
			return null;
		// The shared product-list builder guarantees a non-null listProduct, so a successful reply
		// always gives a list that can be iterated, possibly empty.
		return createProductList(doc);
	}

	/**
	 * Unlike its neighbours this method doesn't test doc itself; createMobileEventList does the
	 * null check, so a failed fetch still comes back as null. This query carries no kids-lock
	 * suffix.
	 */
	public static MobileEventList GetMobileEventList(String mainCate, int pageNumber, int pageSize){
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetMobileEventList?mainCate=" + mainCate + "&pageNumber=" + pageNumber + "&pageSize=" + pageSize;
		Log.d("StoreApi", "GetMobileEventLsit : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		return createMobileEventList(doc);
	}
	
	/**
	 * Scans only the direct children of the root. Items and TotalCount are both optional, and this
	 * method assigns nothing for whichever one is absent; if Items appears twice, the later one
	 * replaces the earlier list.
	 */
	private static MobileEventList createMobileEventList(Document doc){
		
		if(doc == null)
			return null;
		
		Element root = doc.getDocumentElement();
		NodeList mobileEventListNode = root.getChildNodes();
		
		MobileEventList mobileEventList = new MobileEventList();
		
		for(int i=0 ; i<mobileEventListNode.getLength() ; i++){
			Node node = mobileEventListNode.item(i);
			if(node.getNodeName().equalsIgnoreCase("Items")){
				mobileEventList.listMobileEvent = createMobileEvent(node.getChildNodes());
			}
			
			if(node.getNodeName().equalsIgnoreCase("TotalCount")){
				// TotalCount must hold decimal text. Integer.parseInt throws NumberFormatException
				// on anything else, and an empty TotalCount element has no first child, so the
				// call fails before parsing.
				mobileEventList.totalCount = Integer.parseInt(node.getFirstChild().getNodeValue());
			}
		}
		
		return mobileEventList;
		
	}
	
	/**
	 * Builds one event per child of Items and drops the children for which the single-node
	 * overload returns null. For example, Items holding 3 event elements separated by 4 whitespace
	 * text nodes has 7 children: the text nodes have no children of their own and are skipped,
	 * leaving 3 events.
	 */
	private static ArrayList<MobileEvent> createMobileEvent(NodeList mobileEventNode){
		ArrayList<MobileEvent> mobileEventList = new ArrayList<MobileEvent>();
		
		for(int i=0 ; i<mobileEventNode.getLength() ; i++){
			MobileEvent mobileEvent = createMobileEvent(mobileEventNode.item(i));
			if(mobileEvent != null)
				mobileEventList.add(mobileEvent);
		}
		
		return mobileEventList;
	}
	
	private static MobileEvent createMobileEvent(Node mobileEventNode){
		
		NodeList childNodes = mobileEventNode.getChildNodes();
		
		// Text nodes and empty elements have no children, so they give null here and the caller
		// filters them out.
		if(childNodes == null || childNodes.getLength() <= 0)
			return null;
		
		MobileEvent mobileEvent = new MobileEvent();
		
		// When nodeListToMap returns null, the event comes back unfilled rather than null, so the
		// caller still adds it to the list.
		HashMap<String, String> data = ApiXmlHelper.nodeListToMap(childNodes);
		if(data != null)
			mobileEvent.loadFromMap(data);
		
		return mobileEvent;
		
	}
	
	/**
	 * Requests the weekly sale list for the given curtype with a fixed sortno value. There is no
	 * paging and no kids-lock suffix, and the null check on doc is left to createWeekSaleProduct.
	 */
	public static List<Product> GetWeekSaleProduct(int curType){
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetWeekSaleProduct?curtype=" + curType + "&sortno=004";
		Log.d("StoreApi", "getWeekSailProduct : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		
		return createWeekSaleProduct(doc);
	}
	
	private static List<Product> createWeekSaleProduct(Document doc){
		
		if(doc == null)
			return null;
		
		Element root = doc.getDocumentElement();
		NodeList weekSailProductListNode = root.getChildNodes();

		ArrayList<Product> productList = new ArrayList<Product>();

		for(int i=0 ; i < weekSailProductListNode.getLength() ; i++){

			Node node = weekSailProductListNode.item(i);

			// Only Items children of the root are read; other root children, such as counts, are
			// ignored by this builder.
			if(node.getNodeName().equalsIgnoreCase("Items")){
				NodeList productNodeList = node.getChildNodes();
				// Each child of Items is turned into a Product and added, with no null or empty
				// check, so the result holds one entry per child node. The map is passed to
				// loadFromMap without the null test the other builders use.
				for(int j=0 ; j<productNodeList.getLength() ; j++){
					Product product = new Product();
					HashMap<String, String> data = ApiXmlHelper.nodeListToMap(productNodeList.item(j).getChildNodes());
					product.loadFromMap(data);
					productList.add(product);
				}
			}
		}

		// When the document is present the result is an empty list rather than null, even if Items
		// is missing.
		return productList;
	}

	public static CategoryList GetCategoryList(String highDispNo){
		
		// highDispNo is concatenated as given, so callers must pass a URL-safe value.
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetCategoryList?highDispNo=" + highDispNo;
		Log.d("StoreApi", "GetCategoryList : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		
		if(doc == null)
			return null;
		
		return createCategoryList(doc);
	}
	
	public static CategoryElementList GetCategoryElementList(String dispNo, String elemGb){
		
		// dispNo and elemGb are concatenated unencoded, as in every query here except the search
		// keyword.
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetCategoryElementList?dispNo=" + dispNo + "&elemGb=" + elemGb;
		Log.d("StoreApi", "GetCategoryList : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		
		if(doc == null)
			return null;
		
		return createCategoryElementList(doc);
	}
	
	public static ProductList GetListByElement(String dispNo, String elementNo, String elementSeq, int currentPageIndex, int pageSize, int sort){
		// Product list for one display element. The supplier parameter is fixed in the query and
		// the kids-lock suffix comes last. dispNo, elementNo and elementSeq go in as raw strings,
		// and the three ints are written in decimal.
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetListByElement?supplier=110272&dispNo=" + dispNo + 
				"&elementNo=" + elementNo + 
				"&elementSeq=" + elementSeq + 
				"&currentPageIndex=" + currentPageIndex +
				"&pageSize="+ pageSize +
				"&sort=" + sort 
				+ ApiReqResBridge.parameterKidsLockValue;

		Log.d("StoreApi", "GetListByElement : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		
		if(doc == null)
			return null;
		
		return createProductList(doc);
	}

	public static ProductList GetListByElementForFree(String dispNo, String elementNo, String elementSeq, int currentPageIndex, int pageSize, int sort){
		// Sends the same parameters to the same endpoint as GetListByElement; only their order in
		// the query string differs.
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetListByElement?dispNo=" + dispNo +
				"&elementNo=" + elementNo +
				"&elementSeq=" + elementSeq +
				"&supplier=110272&currentPageIndex=" + currentPageIndex +
				"&pageSize="+ pageSize +
				"&sort=" + sort
				+ ApiReqResBridge.parameterKidsLockValue;

		Log.d("StoreApi", "GetListByElementForFree : " + url);
		Document doc = ApiXmlHelper.getDocument(url);

		if(doc == null)
			return null;

		return createProductList(doc);
	}

	public static ProductList GetListByElementForCategoryRecommand(String dispNo, String elementNo, String elementSeq, int currentPageIndex, int pageSize, int sort){
		String supplier ="";
		String strDispNo = dispNo;

		// Chooses the supplier from dispNo: one specific dispNo gets the other supplier value, and
		// every other dispNo gets the supplier used throughout this class. dispNo must be
		// non-null, because equals is called on it.
		if (strDispNo.equals("017001032"))
			supplier = "8523";
		else
			supplier = "110272";

		// For three specific dispNo values the caller's elementSeq is replaced before the query is
		// built. For example, dispNo 017001052 with elementSeq "1" sends elementSeq=2, while any
		// other dispNo sends the caller's value unchanged.
		if (dispNo.equals("017001051") || dispNo.equals("017001052") || dispNo.equals("017001053"))
			elementSeq = "2";

		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetListByElement?dispNo=" + dispNo +
				"&elementNo=" + elementNo +
				"&elementSeq=" + elementSeq +
				"&supplier="+supplier+"&currentPageIndex=" + currentPageIndex +
				"&pageSize="+ pageSize +
				"&sort=" + sort
				+ ApiReqResBridge.parameterKidsLockValue;

		Log.d("StoreApi", "GetListByElementForFree : " + url);
		Document doc = ApiXmlHelper.getDocument(url);

		if(doc == null)
			return null;

		return createProductList(doc);
	}


	public static ProductList GetList(String dispNo, int currentPageIndex, int pageSize, int sort){
		// Plain category listing with the fixed supplier. Unlike the element and aggregate lists,
		// it appends no kids-lock suffix.
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetList?supplier=110272&dispNo=" + dispNo + "&currentPageIndex=" + currentPageIndex + "&pageSize=" + pageSize + "&sort=" + sort ;
		Log.d("StoreApi", "GetList : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		
		if(doc == null)
			return null;
		
		return createProductList(doc);
	}
	
	public static ProductList GetListByAggregate(String dispNo, int sumType, int currentPageIndex, int pageSize, int sort){
		
		String strDispNo = dispNo;

		String supplier ="";
		
		// Same supplier rule as GetListByElementForCategoryRecommand, so dispNo must be non-null
		// here too.
		if (strDispNo.equals("017001032"))
			supplier = "8523";
		else
			supplier = "110272";
		
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetListByAggregate?supplier=" + supplier + "&dispNo=" + dispNo + "&sumType=" + sumType +"&currentPageIndex=" + currentPageIndex + "&pageSize=" + pageSize + "&sort=0" + sort
				+ ApiReqResBridge.parameterKidsLockValue;

		Log.d("StoreApi", "GetListByAggregate : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		
		// A missing document gives null; otherwise the shared builder returns a ProductList whose
		// listProduct is never null.
		if(doc == null){
			
			return null; 
			
		}else{
			return createProductList(doc);
		}
		
		
	}

	public static ProductList GetListByAggregateForFree(String dispNo, int sumType, int currentPageIndex, int pageSize, int sort){

		String strDispNo = dispNo;

		String supplier ="";

		// Uses the same supplier rule and endpoint as GetListByAggregate and appends the kids-lock
		// suffix the same way.
		if (strDispNo.equals("017001032"))
			supplier = "8523";
		else
			supplier = "110272";

		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetListByAggregate?supplier=" + supplier + "&dispNo=" + dispNo + "&sumType=" + sumType +"&currentPageIndex=" + currentPageIndex + "&pageSize=" + pageSize + "&sort=" + sort
				+ ApiReqResBridge.parameterKidsLockValue;

		Log.d("StoreApi", "GetListByAggregate : " + url);
		Document doc = ApiXmlHelper.getDocument(url);

		if(doc == null){

			return null;

		}else{
			return createProductList(doc);
		}

	}
	
	public static ProductInfo GetProductInfo(String productNo, String appKey){
		
		// appKey is passed through to the server unencoded together with productNo.
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetProductInfo?productNo=" + productNo + "&appKey=" + appKey;
		Log.d("StoreApi", "GetProductInfo : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		
		if(doc == null)
			return null;	
		
		// createProductInfo also copes with a null doc, but this early return keeps the rule
		// uniform with the other fetchers.
		return createProductInfo(doc);
	}
	
	/*
	 * 상품 상세 확장 정보 (일반)  
	 * getProductInfo 참고 
	 */
	
	public static ProductInfoDetailAdd GetProductInfoAddDetail(String productNo){
		
		// Fetches the extended detail block for one product. The whole reply root is flattened
		// into one ProductInfoDetailAdd by createProductInfoAddInfo, with no list handling.
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetProductAddInfo?productNo=" + productNo;
		Log.d("StoreApi", "GetProductInfoAddDetail: " + url);
		
		Document doc = ApiXmlHelper.getDocument(url);
		if(doc == null)
			return null;	
		
		return createProductInfoAddInfo(doc);
		
	}
	
	public static ProductContentsInfo GetProductContentsInfo(String productNo){
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetProductContentsInfo?productNo=" + productNo;
		Log.d("StoreApi", "GetProductContentsInfo : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		
		// createProductContentsInfo has no null check of its own, so this guard is what stops a
		// failed fetch from reaching getDocumentElement on a null document.
		if(doc == null)
			return null;
		
		return createProductContentsInfo(doc);
	}
	
	public static ProductContentsDetailInfo GetProductContentsDetailInfo(String productNo, String contType){
		// contType picks which content details the server returns. It is passed as given and is
		// not checked here.
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetProductContentsDetailInfo?productNo=" + productNo + "&contType=" + contType; 
		Log.d("StoreApi", "GetProductContentsDetailInfo : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		
		// As with contents info, createProductContentsDetailInfo doesn't test doc, so this return
		// is required.
		if(doc == null)
			return null;
		
		return createProductContentsDetailInfo(doc);
	}
	
	public static ProductReviewList GetProductReviewList(String productNo, int currentPageIndex, int pageSize){
		// Review pages are requested by index and size. The result keeps only the Items list; no
		// total count is read from the reply.
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetProductReviewList?productNo=" + productNo + "&currentPageIndex=" + currentPageIndex + "&pageSize=" + pageSize;
		Log.d("StoreApi", "GetProductReviewList : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		
		if(doc == null)
			return null;
		
		return createProductReviewList(doc); 
	}
	
	public static ProductAuthorList GetProductAuthorList(String productNo){
		// Author list for one product, parsed by createProductAuthorList into a list of
		// ProductAuthor entries.
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetProductAuthorList?productNo=" + productNo;
		Log.d("StoreApi", "GetProductAuthorList : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		
		if(doc == null)
			return null;
		
		return createProductAuthorList(doc);
	}
	
	public static MusicDiscList GetProductMusicDiscInfo(String productNo){
		// Disc and track listing for a music product, parsed into discs that each hold their own
		// track list.
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetProductMusicDiscInfo?productNo=" + productNo;
		Log.d("StoreApi", "GetProductMusicDiscInfo : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		
		if(doc == null)
			return null;
		
		return createMusicDiscList(doc);
	}
	
	public static ProductSearchResult GetSearchList(String keyword, int conditionType, int currentPageIndex, int pageSize, int productType, String sort){
		String encURLkeyword = "";
		try{
			// Only the keyword is percent-encoded, since it is free user text; for example, a
			// keyword with a space is sent with the space written as a plus sign. If encoding
			// throws, the stack trace is printed and the request goes out with no keyword text.
			// The sort string and the other values are concatenated as given.
			encURLkeyword = URLEncoder.encode(keyword,"UTF8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		// This query sends the fixed supplier and no kids-lock suffix.
		String url = "http://api.ebookstore.example/MobileAPI3/Product.svc/GetSearchList?keyword=" + encURLkeyword + "&conditionType=" + conditionType + "&currentPageIndex=" + currentPageIndex + "&pageSize=" + pageSize + "&productType=" + productType + "&sort=" + sort +"&supplier=110272" ;
		Log.d("StoreApi", "GetSearchList : " + url);
		Document doc = ApiXmlHelper.getDocument(url);
		
		if(doc == null)
			return null;
		
		return createProductSearchResult(doc);
	}
	
	private static ProductInfo createProductInfo(Document doc){

		if(doc == null)
			return null;

		Element productInfoElem = doc.getDocumentElement();
		ProductInfo productInfo = new ProductInfo(); 
		NodeList nodeList = productInfoElem.getChildNodes();
		
		// The whole root child list is flattened into ProductInfo first. The same list is then
		// scanned again, because Option is a nested structure that loadFromMap alone doesn't turn
		// into objects.
		HashMap<String, String> data = ApiXmlHelper.nodeListToMap(nodeList);
		if(data != null)
			productInfo.loadFromMap(data);
		
		for(int i=0 ; i<nodeList.getLength() ; i++){
			
			Node node = nodeList.item(i);
			
			// Only the first Option child is built, because the loop breaks after it. Later Option
			// elements are ignored, and with none present this method leaves option unassigned.
			if(node.getNodeName().equalsIgnoreCase("Option")){
				productInfo.option = createOption(node);
				break;
			}
				
		}
		
		return productInfo;
		
	}
	
	private static ProductInfoDetailAdd createProductInfoAddInfo(Document doc){

		if(doc == null)
			return null;

		Element productInfoElem = doc.getDocumentElement();
		ProductInfoDetailAdd productInfoDetailAdd = new ProductInfoDetailAdd();
		NodeList nodeList = productInfoElem.getChildNodes();
		
		// Every direct child of the root goes into one map; no nested lists are built for this
		// block.
		HashMap<String, String> data = ApiXmlHelper.nodeListToMap(nodeList);
		if(data != null)
			productInfoDetailAdd.loadFromMap(data);
		
		return productInfoDetailAdd;
		
	}
	
	private static Option createOption(Node optionNode){

		NodeList childNodes = optionNode.getChildNodes();
		Option option = new Option();
		
		// Option keeps only its Items child. If several Items appear, the last one wins; without
		// Items, productOption is left unassigned.
		for(int i=0; i<childNodes.getLength() ; i++){
			Node node = childNodes.item(i);
			if(node.getNodeName().equalsIgnoreCase("Items")){
				option.productOption = createProductOptions(node.getChildNodes());
			}
		}
			
		return option;
	}
	
	private static ArrayList<ProductOption> createProductOptions(NodeList nodeList){
		ArrayList<ProductOption> productOptionList = new ArrayList<ProductOption>();
		
		// Null results from the single-node builder, such as whitespace text nodes, are dropped,
		// so the list holds only real option elements.
		for(int i=0 ; i<nodeList.getLength() ; i++){
			ProductOption productOption = createProductOption(nodeList.item(i));
			if(productOption != null)
				productOptionList.add(productOption);
		}
		
		return productOptionList;
	}
	
	private static ProductOption createProductOption(Node node){
		
		NodeList nodeList = node.getChildNodes();
		
		// Nodes with no children, text nodes included, give null here so that the caller can skip
		// them.
		if(nodeList == null || nodeList.getLength() <= 0)
			return null;
		
		ProductOption productOption = new ProductOption(); 
		
		HashMap<String, String> data = ApiXmlHelper.nodeListToMap(nodeList);
		if(data != null)
			productOption.loadFromMap(data);
		
		return productOption;
		
	}
	
	private static ProductReviewList createProductReviewList(Document doc){
		
		if(doc == null)
			return null;
		
		Element root = doc.getDocumentElement();
		NodeList reviewListNode = root.getChildNodes();
		
		ProductReviewList reviewList = new ProductReviewList();
		// Only Items is read; when it is absent, listProductReview is not assigned by this method.
		for(int i=0 ; i<reviewListNode.getLength() ; i++){
			Node node = reviewListNode.item(i);
			if(node.getNodeName().equalsIgnoreCase("Items")){
				reviewList.listProductReview = createProductReviews(node.getChildNodes());
			}
		}
		
		return reviewList;
	}
	
	private static ArrayList<ProductReview> createProductReviews(NodeList reviewNodes){
		ArrayList<ProductReview> productReviewList = new ArrayList<ProductReview>();
		
		// As with options, children that yield null are skipped, so the list size can be smaller
		// than the child count.
		for(int i=0 ; i<reviewNodes.getLength() ; i++){
			ProductReview productReview = createProductReview(reviewNodes.item(i));
			if(productReview != null)
				productReviewList.add(productReview);
		}
		
		return productReviewList;
	}
	
	private static ProductReview createProductReview(Node node){
		
		NodeList nodeList = node.getChildNodes();
		
		// Same empty-node filter as the other item builders: no children means no review.
		if(nodeList == null || nodeList.getLength() <= 0)
			return null;
		
		ProductReview productReview = new ProductReview(); 
		
		HashMap<String, String> data = ApiXmlHelper.nodeListToMap(nodeList);
		if(data != null)
			productReview.loadFromMap(data);
		
		return productReview;
		
	}
	
	private static ProductContentsInfo createProductContentsInfo(Document doc){

		// doc must be non-null here; every caller checks that before calling.
		Element productContentsInfo = doc.getDocumentElement();
		NodeList nodes = productContentsInfo.getChildNodes();
		
		ProductContentsInfo resultProductContentsInfo = new ProductContentsInfo();
		
		// Each recognised section element, matched by name without regard to case, gets its own
		// ContentsInfo. Unrecognised names are ignored, and sections absent from the reply stay
		// unassigned. If a section name repeats, the last occurrence wins.
		for(int i=0 ; i<nodes.getLength() ; i++){
			
			Node node = nodes.item(i);
			String nodeName = node.getNodeName();
			
			if(nodeName.equalsIgnoreCase("A010_DetailImage")){
				resultProductContentsInfo.A010_DetailImage = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A020_Intro")){
				resultProductContentsInfo.A020_Intro = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A030_GiftNotice")){
				resultProductContentsInfo.A030_GiftNotice = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A040_Author")){
				resultProductContentsInfo.A040_Author = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A050_Constitution")){
				resultProductContentsInfo.A050_Constitution = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A060_Inside")){
				resultProductContentsInfo.A060_Inside = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A070_MusicDisc")){
				resultProductContentsInfo.A070_MusicDisc = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A080_Casting")){
				resultProductContentsInfo.A080_Casting = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A090_Spec")){
				resultProductContentsInfo.A090_Spec = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A100_BlueRaySpec")){
				resultProductContentsInfo.A100_BlueRaySpec = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A110_Summary")){
				resultProductContentsInfo.A110_Summary = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A120_RelatedData")){
				resultProductContentsInfo.A120_RelatedData = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A130_SpecialFeature")){
				resultProductContentsInfo.A130_SpecialFeature = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A140_Yes24Review")){
				resultProductContentsInfo.A140_Yes24Review = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A150_MakerReview")){
				resultProductContentsInfo.A150_MakerReview = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A160_Recommend")){
				resultProductContentsInfo.A160_Recommend = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A170_ExpertReview")){
				resultProductContentsInfo.A170_ExpertReview = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A180_MemberReview")){
				resultProductContentsInfo.A180_MemberReview = createContentsInfo(node);
			}else if(nodeName.equalsIgnoreCase("A190_PaperBookDetailSpec")){
				resultProductContentsInfo.A190_PaperBookDetailSpec = createContentsInfo(node);
			}
		}
		
		return resultProductContentsInfo;
	}
	
	private static ContentsInfo createContentsInfo(Node contentsInfoNode){
		// There is no empty check here, so a section present in the reply always gets an object,
		// even if its element has no children.
		NodeList nodeList = contentsInfoNode.getChildNodes();
		ContentsInfo contentsInfo = new ContentsInfo();
		
		HashMap<String, String> data = ApiXmlHelper.nodeListToMap(nodeList);
		if(data != null)
			contentsInfo.loadFromMap(data);
		
		return contentsInfo;
	}
	
	private static ProductContentsDetailInfo createProductContentsDetailInfo(Document doc){
		
		// No null check; GetProductContentsDetailInfo returns before calling this when doc is
		// null.
		Element root = doc.getDocumentElement();
		NodeList nodes = root.getChildNodes();
		
		ProductContentsDetailInfo productContentsDetailInfo = new ProductContentsDetailInfo();
		
		for(int i=0 ; i<nodes.getLength() ; i++){
			Node node = nodes.item(i);
			if(node.getNodeName().equalsIgnoreCase("Items")){
				productContentsDetailInfo.listContentsDetail = createContentsDetails(node.getChildNodes());
			}
		}
		
		return productContentsDetailInfo;
	}
	
	private static ArrayList<ContentsDetail> createContentsDetails(NodeList contentsDetails){
		
		// Returns null, not an empty list, when Items has no children. An empty Items therefore
		// leaves listContentsDetail null, and callers must allow for that.
		if(contentsDetails == null || contentsDetails.getLength() == 0)
			return null;
		
		ArrayList<ContentsDetail> contentsDetailList = new ArrayList<ContentsDetail>();
		
		for(int i=0 ; i<contentsDetails.getLength() ; i++){
			ContentsDetail contentsDetail = createContentsDetail(contentsDetails.item(i));
			if(contentsDetail != null)
				contentsDetailList.add(contentsDetail);
		}
		
		return contentsDetailList;
	}
	
	private static ContentsDetail createContentsDetail(Node contentsDetail){
		
		// A null node gives null. Any other node, text nodes included, yields a ContentsDetail,
		// because there is no empty-children test as in the other item builders.
		if(contentsDetail == null)
			return null;
		
		NodeList nodeList = contentsDetail.getChildNodes();
		ContentsDetail contentsDetailInfo = new ContentsDetail();
		
		HashMap<String, String> data = ApiXmlHelper.nodeListToMap(nodeList);
		if(data != null)
			contentsDetailInfo.loadFromMap(data);
		
		return contentsDetailInfo;
		
	}
	
	private static CategoryList createCategoryList(Document doc){
		if(doc == null)
			return null;

		Element root = doc.getDocumentElement();
		NodeList categoryListNode = root.getChildNodes();
		
		CategoryList categoryList = new CategoryList();
		
		for(int i=0 ; i<categoryListNode.getLength() ; i++){
			Node node = categoryListNode.item(i);
			// Only Items is read; a reply without it leaves listCategory unassigned by this
			// method.
			if(node.getNodeName().equalsIgnoreCase("Items")){
				categoryList.listCategory = createCategory(node.getChildNodes());
			}
		}
		
		return categoryList;
	}
	
	private static ArrayList<Category> createCategory(NodeList categoryNode){
		
		ArrayList<Category> categoryList = new ArrayList<Category>();
		
		// Children that the single-node builder rejects, such as whitespace text, are skipped.
		for(int i=0 ; i<categoryNode.getLength() ; i++){
			Category category = createCategory(categoryNode.item(i));
			if(category != null)
				categoryList.add(category);
		}
		
		return categoryList;
	}
	
	private static Category createCategory(Node node){
		
		NodeList nodeList = node.getChildNodes();
		
		// A node with no children is treated as filler between category elements and gives null.
		if(nodeList == null || nodeList.getLength() <= 0)
			return null;
		
		Category category = new Category();
		
		HashMap<String, String> data = ApiXmlHelper.nodeListToMap(nodeList);
		if(data != null)
			category.loadFromMap(data);
		
		return category;
		
	}
	
	private static CategoryElementList createCategoryElementList(Document doc){
		
		if(doc == null)
			return null;
		
		Element root = doc.getDocumentElement();
		NodeList categoryElementListNode = root.getChildNodes();
		CategoryElementList categoryElementList = new CategoryElementList();
		
		for(int i=0 ; i<categoryElementListNode.getLength() ; i++){
			Node node = categoryElementListNode.item(i);
			// If more than one Items element is present, the last list replaces the earlier one.
			if(node.getNodeName().equalsIgnoreCase("Items")){
				categoryElementList.listCategoryElement = createCategoryElement(node.getChildNodes());
			}
		}
		
		return categoryElementList;
	}
	
	private static ArrayList<CategoryElement> createCategoryElement(NodeList categoryElementNode){
		
		ArrayList<CategoryElement> categoryElementList = new ArrayList<CategoryElement>();
		
		// Null entries from the single-node overload are dropped, so only elements with content
		// reach the list.
		for(int i=0 ; i<categoryElementNode.getLength() ; i++){
			CategoryElement categoryElement = createCategoryElement(categoryElementNode.item(i));
			if(categoryElement != null)
				categoryElementList.add(categoryElement);
		}
		
		return categoryElementList;
	}
	
	private static CategoryElement createCategoryElement(Node node){
		
		NodeList nodeList = node.getChildNodes();
		
		// Same empty-node rule as the other item builders: no children means no CategoryElement.
		if(nodeList == null || nodeList.getLength() <= 0)
			return null;
		
		CategoryElement categoryElement = new CategoryElement(); 
		
		HashMap<String, String> data = ApiXmlHelper.nodeListToMap(nodeList);
		if(data != null)
			categoryElement.loadFromMap(data);
		
		return categoryElement;
	}
	
	private static ProductList createProductList(Document doc){
		
		if(doc == null)
			return null;
		
		Element root = doc.getDocumentElement();
		// The Document overload only unwraps the root. The Node overload is shared with
		// createProductSearchResult, which passes its ResultList element, so both reply shapes go
		// through the same parsing.
		return createProductList(root);
	}

	private static ProductList createProductList(Node productListNode){

		NodeList productListNodes = productListNode.getChildNodes();

		ProductList productList = new ProductList();

		for(int i=0 ; i<productListNodes.getLength() ; i++){
			Node node = productListNodes.item(i);
			
			String nodeName = node.getNodeName();
			
			if(nodeName.equalsIgnoreCase("Items")){
				// createListProduct returns null for an Items element with no children; the
				// fallback after the loop handles that case.
				productList.listProduct = createListProduct(node.getChildNodes());
			}
			else if(nodeName.equalsIgnoreCase("TotalResultCount")){
				// TotalResultCount must contain decimal text. parseInt throws
				// NumberFormatException otherwise, and an empty element has no first child to
				// read.
				productList.totalResultCount = Integer.parseInt(node.getFirstChild().getNodeValue());
			}
		}
		
		// A reply may lack Items or have an empty one. Replacing null with an empty list means
		// every ProductList built here has a non-null listProduct. For example, Items with zero
		// children leads to null from createListProduct and then an empty ArrayList here.
		if(productList.listProduct == null)
			productList.listProduct = new ArrayList<Product>();
		
		return productList;
	}
	
	private static ArrayList<Product> createListProduct(NodeList productNode){

		// A null or empty child list gives null rather than an empty list; createProductList
		// relies on replacing that null afterwards.
		if(productNode == null || productNode.getLength() == 0)
			return null;
		
		ArrayList<Product> productList = new ArrayList<Product>();

		for(int i=0 ; i<productNode.getLength() ; i++){
			
			Product product = createProduct(productNode.item(i));
			
			// createProduct returns null only for a null node, so in practice every child of Items
			// is added.
			if(product != null)
				productList.add(product);
			
		}

		return productList;
	}
	
	private static Product createProduct(Node node){
		
		// Only a null node gives null. Any other node yields a Product, and a null map leaves it
		// unfilled.
		if(node == null)
			return null;
		
		NodeList nodeList = node.getChildNodes();
		Product product = new Product();
		
		HashMap<String, String> data = ApiXmlHelper.nodeListToMap(nodeList);
		if(data != null)
			product.loadFromMap(data);
		
		return product;
	}
	
	private static ProductAuthorList createProductAuthorList(Document doc){
		
		if(doc == null)
			return null;
		
		Element root = doc.getDocumentElement();
		NodeList productAuthorListNode = root.getChildNodes();
		ProductAuthorList productAuthorList = new ProductAuthorList();
		
		// Scans the root's direct children for Items; other elements are ignored.
		for(int i=0 ; i<productAuthorListNode.getLength() ; i++){
			Node node = productAuthorListNode.item(i);
			if(node.getNodeName().equalsIgnoreCase("Items")){
				productAuthorList.listProductAuthor = createProductAuthors(node.getChildNodes());
			}
		}
		
		return productAuthorList;
	}

	private static ArrayList<ProductAuthor> createProductAuthors(NodeList productAuthorNode){
		
		ArrayList<ProductAuthor> productAuthorList = new ArrayList<ProductAuthor>();
		
		// Children rejected by createProductAuthor, meaning nodes without children, are left out
		// of the list.
		for(int i=0 ; i<productAuthorNode.getLength() ; i++){
			ProductAuthor productAuthor = createProductAuthor(productAuthorNode.item(i));
			if(productAuthor != null)
				productAuthorList.add(productAuthor);
		}
		
		return productAuthorList;
	}
	
	private static ProductAuthor createProductAuthor(Node node){
		
		NodeList nodeList = node.getChildNodes();

		// Text nodes and empty elements give null, the same filter the other item builders use.
		if(nodeList == null || nodeList.getLength() <= 0)
			return null;

		ProductAuthor productAuthor = new ProductAuthor();
		
		HashMap<String, String> data = ApiXmlHelper.nodeListToMap(nodeList);
		if(data != null)
			productAuthor.loadFromMap(data);
		
		return productAuthor;
		
	}
	
	private static MusicDiscList createMusicDiscList(Document doc){
		
		if(doc == null)
			return null;
		
		Element root = doc.getDocumentElement();
		NodeList musicDiscListNode = root.getChildNodes();
		MusicDiscList musicDiscList = new MusicDiscList(); 
		for(int i=0 ; i<musicDiscListNode.getLength() ; i++){
			Node node = musicDiscListNode.item(i);
			// Only Items is read; without it, listDisc is left unassigned by this method.
			if(node.getNodeName().equalsIgnoreCase("Items")){
				musicDiscList.listDisc = createDiscs(node.getChildNodes());
			}
		}
		
		return musicDiscList;
	}

	private static ArrayList<Disc> createDiscs(NodeList discNodeList){

		ArrayList<Disc> discList = new ArrayList<Disc>();

		for(int i=0 ; i<discNodeList.getLength() ; i++){
			// Each child's own children are passed to createDisc, which always returns a Disc, so
			// every child of Items gives one entry.
			Disc disc = createDisc(discNodeList.item(i).getChildNodes());
			if(disc != null)
				discList.add(disc);
		}

		return discList;
	}

	private static Disc createDisc(NodeList discNodeList){

		Disc disc = new Disc();

		for(int i=0 ; i<discNodeList.getLength() ; i++){
			Node node = discNodeList.item(i);
			// Tracks and DiscName are the only recognised children; anything else is ignored.
			if(node.getNodeName().equalsIgnoreCase("Tracks"))
				disc.listDiscTrack = createDiscTracks(node.getChildNodes());
			else if(node.getNodeName().equalsIgnoreCase("DiscName"))
				disc.discName = node.getFirstChild().getNodeValue();
		}

		return disc;
	}

	private static ArrayList<DiscTrack> createDiscTracks(NodeList discTrackNodeList){

		ArrayList<DiscTrack> discTrackList = new ArrayList<DiscTrack>();

		// Track nodes without children give null and are skipped, so only real track elements
		// become DiscTrack entries.
		for(int i=0 ; i<discTrackNodeList.getLength() ; i++){
			DiscTrack discTrack = createDiscTrack(discTrackNodeList.item(i));
			if(discTrack != null)
				discTrackList.add(discTrack);
		}

		return discTrackList;
	}

	private static DiscTrack createDiscTrack(Node discTrackNode){

		NodeList nodeList = discTrackNode.getChildNodes();

		// Nodes with no children, such as whitespace between tracks, are rejected here.
		if(nodeList == null || nodeList.getLength() <= 0)
			return null;

		DiscTrack discTrack = new DiscTrack();
		
		HashMap<String, String> data = ApiXmlHelper.nodeListToMap(nodeList);
		if(data != null)
			discTrack.loadFromMap(data);
		
		return discTrack;
	}
	
	private static ProductSearchResult createProductSearchResult(Document doc){

		if(doc == null)
			return null;

		Element resultElement = doc.getDocumentElement();
		NodeList nodes = resultElement.getChildNodes();
		
		ProductSearchResult productSearchResult = new ProductSearchResult();
		for(int i=0 ; i<nodes.getLength() ; i++){
			
			Node node = nodes.item(i);
			String nodeName = node.getNodeName();
			
			// ResultCount becomes its own flattened object. ResultList has the same Items and
			// TotalResultCount layout as a product-list reply, so it reuses the Node overload of
			// createProductList.
			if(nodeName.equalsIgnoreCase("ResultCount")){
				productSearchResult.resultCount = createResultCount(node);
			}else if(nodeName.equalsIgnoreCase("ResultList")){
				productSearchResult.resultList = createProductList(node);
			}
		}
		
		// After the scan, both resultList and its listProduct are made non-null, so callers can
		// iterate search results without null checks. resultCount is not defaulted and stays
		// unassigned when ResultCount is missing.
		if(productSearchResult.resultList == null)
			productSearchResult.resultList = new ProductList();
		
		if(productSearchResult.resultList.listProduct == null)
			productSearchResult.resultList.listProduct = new ArrayList<Product>();
		
		return productSearchResult;
	}
	
	private static ResultCount createResultCount(Node resultCountNode){
		
		// Only a null node gives null. The count element's children are flattened into one
		// ResultCount through the usual map step.
		if(resultCountNode == null)
			return null;
		
		NodeList nodeList = resultCountNode.getChildNodes();
		ResultCount resultCount = new ResultCount(); 
		
		HashMap<String, String> data = ApiXmlHelper.nodeListToMap(nodeList);
		if(data != null)
			resultCount.loadFromMap(data);
		
		return resultCount;
		
	}
}

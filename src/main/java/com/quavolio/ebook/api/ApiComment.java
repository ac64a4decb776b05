/*
 * Wraps the blog comment web service: it lists a post's comments by GET, adds a comment by POSTing
 * an XML body, and deletes one by GET. Replies arrive as DOM Documents from ApiXmlHelper. The list
 * reply is walked for Items and TotalCount, and each item element is flattened into a BlogComment
 * through nodeListToMap. Add and delete replies become a MsgReturn through ApiCommon, and every
 * public method returns null when no document is fetched.
 */
package com.quavolio.ebook.api;

import android.text.TextUtils;
import android.util.Log;

import com.quavolio.ebook.data.DataCommentType.BlogComment;
import com.quavolio.ebook.data.DataCommentType.BlogCommentList;
import com.quavolio.ebook.data.DataCommonType.MsgReturn;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Open API 중 Comment 관련된 API를 처리하기 위한 클래스. 
 *
 */
public class ApiComment {
	
	/** 블로그 댓글 리스트를 가져오는 API 호출기능입니다. */
	public static BlogCommentList GetBlogCommentList(int pageNo, String artSeqNo, String appKey, int pageSize) {
		
		String urlString = ApiConstants.URL_GET_BLOG_COMMENT_LIST 
				+ "?pageNo=" + pageNo
				+ "&artSeqNo=" + artSeqNo
				+ "&appKey=" + appKey
				+ "&pageSize=" + pageSize;
		// The log line leaves out appKey, so it is not the exact URL requested.
		Log.d(ApiConstants.LOGTAG, "Comment GetBlogCommentList : " + ApiConstants.URL_GET_BLOG_COMMENT_LIST
				+ "?pageNo=" + pageNo
				+ "&artSeqNo=" + artSeqNo
				+ "&pageSize=" + pageSize);
		Document doc	= ApiXmlHelper.getDocument(urlString);
		if (doc == null)
			return null;
		return createBlogCommentList(doc);
	}
	
	/** 블로그 댓글을 달 수 있는 API 호출기능입니다. */
	public static MsgReturn AddBlogComment(String appKey, int artSeqNo, String strReply) {
		String postData = createAddBlogCommentPostData(artSeqNo, strReply);	
		Log.d(ApiConstants.LOGTAG, "Comment AddBlogComment : ");
		Log.d(ApiConstants.LOGTAG, "\tUrl - " + ApiConstants.URL_ADD_BLOG_COMMENT);
		Log.d(ApiConstants.LOGTAG, "\tPostData - " + postData);
		// appKey travels as a trailing path segment instead of a query parameter, while the
		// article number and text go only in the POST body built by createAddBlogCommentPostData.
		Document doc = ApiXmlHelper.getDocumentByPost(ApiConstants.URL_ADD_BLOG_COMMENT + "/" + appKey, postData);
		if (doc == null)
			return null;
		return ApiCommon.createMsgReturn(doc);
	}
	
	/** 블로그 댓글을 삭제하는 API 호출기능입니다. */
	public static MsgReturn DelBlogComment(String appKey, int artReplySeqNo) {

		String urlString = ApiConstants.URL_DEL_BLOG_COMMENT 
				+ "?appKey=" + appKey
				+ "&artReplySeqNo=" + artReplySeqNo;
		// appKey is again left out of the logged URL; only artReplySeqNo is shown.
		Log.d(ApiConstants.LOGTAG, "Comment DelBlogComment : " + ApiConstants.URL_DEL_BLOG_COMMENT
				+ "?artReplySeqNo=" + artReplySeqNo);
		Document doc	= ApiXmlHelper.getDocument(urlString);
		if (doc == null)
			return null;
		return ApiCommon.createMsgReturn(doc);
	}
	
	private static BlogCommentList createBlogCommentList(Document doc) {
		if (doc == null)
			return null;
		
		Element root = doc.getDocumentElement();
		NodeList list = root.getChildNodes();
		BlogCommentList returnList = new BlogCommentList();
		for (int index = 0; index < list.getLength(); index++) {
			Node node = list.item(index);
			// If several Items elements appear, the last one replaces the list; if none appear,
			// listBlogComment keeps what a new BlogCommentList holds.
			if (node.getNodeName().equalsIgnoreCase("Items")) {
				returnList.listBlogComment	= createBlogComments(node.getChildNodes());
			} else if (node.getNodeName().equalsIgnoreCase("TotalCount")) {
				// TotalCount needs a text child holding an integer; otherwise getFirstChild yields
				// null or parseInt throws, and the exception propagates to the caller.
				returnList.totalCount	= Integer.parseInt(node.getFirstChild().getNodeValue());
			}
		}

		return returnList;
	}
	private static ArrayList<BlogComment> createBlogComments(NodeList nodeList) {
		
		ArrayList<BlogComment> listBlogComment	= new ArrayList<BlogComment>();
		for (int index = 0; index < nodeList.getLength(); index++) {
			Node node = nodeList.item(index);
			BlogComment blogComment = createBlogComment(node);
			if (blogComment != null)
				listBlogComment.add(blogComment);
		}
		return listBlogComment;
	}
	private static BlogComment createBlogComment(Node node) {
		// Text nodes between comment elements have no children, so they return null here and are
		// skipped by createBlogComments.
		NodeList NodeList = node.getChildNodes();
		if (NodeList == null || NodeList.getLength() <= 0)
			return null;

		BlogComment blogComment = new BlogComment();
		HashMap<String, String> map = ApiXmlHelper.nodeListToMap(NodeList);
		if (map != null)
			blogComment.loadFromMap(map);
		return blogComment;
	}
	
	/**
	 * Builds the body by string concatenation in a fixed order: the root element with its
	 * namespace attribute, then intArtSeqNo, then strContent, then the closing tag. For example,
	 * artSeqNo 7 and content a<b give <BlogCommentT
	 * ...><intArtSeqNo>7</intArtSeqNo><strContent>a&lt;b</strContent></BlogCommentT>.
	 */
	private static String createAddBlogCommentPostData(int artSeqNo, String content) {
		String rootUrl = "<BlogCommentT xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
		String tmpUrl = "";
		tmpUrl = "<intArtSeqNo>" + artSeqNo + "</intArtSeqNo>";
		rootUrl += tmpUrl;
		// 댓글 내용은 XML 특수문자를 이스케이프하여 넣습니다.
		tmpUrl = "<strContent>" + (content == null ? null : TextUtils.htmlEncode(content)) + "</strContent>";
		rootUrl += tmpUrl;
		rootUrl += "</BlogCommentT>";
		return rootUrl;
	}
}

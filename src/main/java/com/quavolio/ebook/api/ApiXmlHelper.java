/*
 * Fetches text and XML over HTTP and reads values out of parsed DOM trees. getHtml follows
 * redirects itself through httpRedirect, which passes cookies along and returns the 200 body.
 * getHtmlByPost and getDocumentByPost send a request body, and getDocument reads by GET.
 * nodeListToMap and makeTextContents turn child elements into a lower-cased name-to-text map, and
 * createCartCountElement reads the cart count from a parsed document.
 */
package com.quavolio.ebook.api;

import com.garvirio.crema.module.common.Const;

import android.util.Log;

import com.quavolio.ebook.data.DataProductType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ApiXmlHelper {

	// 외부 엔티티를 불러오지 않도록 빈 내용으로 대체
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		// Any external entity or DTD the parser asks for resolves to empty input, so getDocument
		// and getDocumentByPost never load content from a declared system id.
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	public static String getHtml(String url) throws Exception{
		HttpURLConnection con = null;

		try {
			//http 리다이렉트 막기
			HttpURLConnection.setFollowRedirects(false);
			// setFollowRedirects is a static switch, so it is turned off for every
			// HttpURLConnection opened afterwards in the process, not just this one; httpRedirect
			// then handles 301 and 302 itself.
			URL connectUrl = new URL(Const.toDomain(url));
			con = (HttpURLConnection)connectUrl.openConnection();
			return httpRedirect(con);
			
		} catch (Exception e) {
			// Any failure, including a non-200 final status raised by httpRedirect, reaches the
			// caller; there is no null return here.
			throw e;
		} 

	}
	
	public static String httpRedirect(HttpURLConnection con) throws Exception{
		
		if(con == null){
			throw new NullPointerException("connetion is null");
		}
		
		con.setUseCaches(false);
		int httpResposeCode = con.getResponseCode();
		// Only 301 and 302 are followed; any other non-200 status, such as 303 or 307, falls
		// through to the exception at the end.
		if (httpResposeCode == HttpURLConnection.HTTP_MOVED_PERM || httpResposeCode == HttpURLConnection.HTTP_MOVED_TEMP){
			
			Map<String, List<String>> headerMap = con.getHeaderFields();
			
			StringBuilder cookies = new StringBuilder();
			if(headerMap.containsKey("Set-Cookie")){
				List<String> cookieList = headerMap.get( "Set-Cookie" );
				// Cookies are joined from the last Set-Cookie header to the first, each cut just
				// after its first semicolon, so "a=1; Path=/" followed by "b=2" gives "b=2a=1;" as
				// the cookie header.
				for(int k = cookieList.size() -1 ; k > -1; k--) {
					String cCookie = cookieList.get(k);
			
					if( cCookie.indexOf(";") > -1 ) {
						cookies.append(cCookie.substring(0, cCookie.indexOf(";") + 1));
					} else {
						cookies.append(cCookie);
					}
				}
			}
			
			if(headerMap.containsKey("Location")){
				String redirectURL = headerMap.get("Location").get(0);
				URL aURL = new URL(redirectURL);
				con = (HttpURLConnection)aURL.openConnection();
				con.setRequestProperty("cookie", cookies.toString());
				// Each hop opens a new connection and recurses, so a chain of redirects is
				// followed until a 200 or an error status arrives.
				return httpRedirect(con);			
			}
			else{
				throw new Exception("redirect Location not exist");
			}
		}
		else if (httpResposeCode == HttpURLConnection.HTTP_OK) {
				
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line;
			while( ( line = br.readLine() ) != null ) {
				// readLine drops line breaks, so the returned body is all lines joined with
				// nothing between them.
				sb.append( line );
			}
			br.close();
			return sb.toString();
		}
		else{
			throw new Exception("httpResposeCode : " + httpResposeCode);
		}
	}

	public static String getHtmlByPost(String serverUrl, String param) {
		// The result is "" when openConnection gives null or the status is not 200, null when any
		// exception is thrown, and the body text on 200.
		String data = "";

		StringBuilder buf = new StringBuilder();
	    OutputStreamWriter writer = null;
	    HttpURLConnection conn;
	    
	    try {
	        URL url = new URL( Const.toDomain(serverUrl) );
	        Object urlConnection = url.openConnection();
	        
	        if(urlConnection != null) {
	        	// Only the connect timeout is set; there is no read timeout.
	        	conn = (HttpURLConnection) urlConnection;
	        	// 타임아웃
				conn.setConnectTimeout(10000);
				// 캐싱하지 못하게
				conn.setUseCaches(false);
				
				// setDoOutput(true) makes the request a POST, and param is written with the
				// platform default charset while the reply is decoded as EUC-KR.
				conn.setDoOutput(true);
				writer = new OutputStreamWriter(conn.getOutputStream());
	    		writer.write( param );
	    		writer.flush();
	    		// 응답
	    		int responseCode = conn.getResponseCode();
	    		if (responseCode == HttpURLConnection.HTTP_OK) { // 200
	    			String // 받기
	    			line;
	    			BufferedReader reader = new BufferedReader( new InputStreamReader(
	    					conn.getInputStream(), "EUC-KR") );

	    			while ((line = reader.readLine()) != null) {
	    				buf.append(line);
	    			}
	    			//writer, reader 닫기
	    			writer.close();
	    			reader.close();
	    		} else {
	    			Log.d("test", "response error!! - " + conn.getResponseMessage());
	    		}
	    		conn.disconnect();	    		
			} 

			data = buf.toString();	
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	return null;
	    }

		return data;
	} 
	
	/*************************************************
	 * URL 연결 
	 * @return Document
	 *************************************************/	
	public static Document getDocument( String strUrl ) {
		// Every failure is logged and leaves doc null, so callers must check for null.
		Document doc = null;
	    DocumentBuilder builder;
	    
	    try {
	        URL url = new URL( Const.toDomain(strUrl) );
	        URLConnection urlConnection = url.openConnection();

	        if(urlConnection != null) {
		        builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		        builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		        doc = builder.parse( urlConnection.getInputStream() );			        
	        }
	    } catch(Exception e) {
	    	Log.w("Yes24", "ApiXmlHelper getDocument strUrl:" + strUrl + " /exception:" + e.getMessage());
	    	e.printStackTrace();
	    }
	    
		return doc;
	}
	


	
	/*************************************************
	 * Post를 이용해 URL에 접속하고 XML 파일 받음 
	 * @return Document
	 *************************************************/
	 public static Document getDocumentByPost(String serverUrl, String param) {
	    Document doc = null;
	    OutputStreamWriter writer = null;
	    DocumentBuilder builder;
	    
	    try {
	        URL url = new URL( Const.toDomain(serverUrl) );
	        Object urlConnection = url.openConnection();
	        
	        if(urlConnection != null) {
	        	 
	        	((URLConnection) urlConnection).setDoInput( true );
	        	((URLConnection) urlConnection).setDoOutput( true );
	        	
	        	((URLConnection) urlConnection).setUseCaches( false );
	        	// Like getHtml, this turns off redirect following for the whole process, so a 3xx
	        	// reply reaches the parser as the response body.
	        	HttpURLConnection.setFollowRedirects( false );
	        	
	        	((HttpURLConnection) urlConnection).setRequestMethod( "POST" );
	        	((URLConnection) urlConnection).setRequestProperty("Content-Type", "application/xml");
	        	((URLConnection) urlConnection).setRequestProperty("User-Agent", "Android");
	        	
	        	((URLConnection) urlConnection).connect();
	        	
	    		// 파라미터 보내기
				writer = new OutputStreamWriter(((URLConnection) urlConnection).getOutputStream());	
			    writer.write(param);
			    writer.flush();
	        	
		        builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		        builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		        // The response is parsed straight from the stream; a non-2xx status makes
		        // getInputStream throw, which yields null.
		        doc = builder.parse((((URLConnection) urlConnection).getInputStream()));
		        
	        }
	    } catch( Exception e ) {
	    	e.printStackTrace();
	    } finally {
	    	try {
	    		if (writer != null) {
	    			// The writer is closed in finally so the output stream is released on both the
	    			// success path and the failure path.
	    			writer.close();
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }

	    return doc;
	};
	
	 /*************************************************
	 * 필요한 정보를 hashMap으로 보내줌
	 * @param paramList 노드 목록 (노드 이름을 소문자로 바꾼 값이 키가 됨)
	 * @return HashMap (목록이 없거나 비어 있으면 null)
	 *************************************************/ 
	 public static HashMap<String, String> nodeListToMap(NodeList paramList){
		 if(paramList == null || paramList.getLength() == 0){
			 return null;
		 }
		 
		 HashMap<String, String> rtnMap = new HashMap<String, String>();
		 for(int i = 0; i < paramList.getLength(); i++){
			 //nodeList
			 Node cNode = paramList.item(i);
			 //null이면 패스
			 if(cNode.getNodeName() == null || cNode.getFirstChild() == null){
				 // Nodes with no children are skipped, so an empty element such as "<title/>" adds
				 // no key rather than an empty value.
				 continue;
			 }
			 
			 String nodeValue = makeTextContents(cNode);
			 
			 if(nodeValue != null){
				 // Keys are lower-cased, so "Title" and "TITLE" share one key and the later node
				 // overwrites the earlier.
				 rtnMap.put(cNode.getNodeName().toLowerCase(), nodeValue);
			 }
		 }
		 
		 return rtnMap;
	 }
	
	/*************************************************
	 * Node에서 텍스트 내용만 추출
	 * @return String
	 *************************************************/	 
	 private static String makeTextContents(Node cNode){
		 if(cNode == null)
			 return null;
		 
		 NodeList list = cNode.getChildNodes();
		 if(list == null || list.getLength() == 0){
			 return "";
		 }
		 
		 //자식이 하나뿐인 노드
		 if(list.getLength() == 1){
			 Node gcNode = cNode.getFirstChild();
			 // With a single child, that child's value is returned as is; an element child yields
			 // null, which nodeListToMap leaves out of the map.
			 return gcNode.getNodeValue();
		 }
		 
		 StringBuilder txtBuilder = new StringBuilder();
		 for(int i = 0; i < list.getLength(); i++){
			int nodeType = list.item(i).getNodeType();
			//텍스트만 붙이기
			if(nodeType == Node.TEXT_NODE){
				 txtBuilder.append(list.item(i).getNodeValue());
			}
		 }
		 
		return txtBuilder.toString();
	 }
	
	 // 루트 아래 Count 노드의 값을 장바구니 개수로 반환
	 public static int createCartCountElement(Document doc) {
			if(doc == null)
				return 0;
			Element root = doc.getDocumentElement();
			NodeList nodeList = root.getChildNodes();
			DataProductType.CartCount element = new DataProductType.CartCount();
			String strCnt = null;
			for(int i=0;i<nodeList.getLength();i++) {
				Node n1 = nodeList.item(i);
				// The name match ignores case, and if several Count children exist the last one
				// wins.
				if(n1.getNodeName().equalsIgnoreCase("Count")) {					
					Log.v("qq", "qq nodeList.item(0).getChildNodes():"+n1.getNodeValue());
					Log.v("qq", "qq nodeList.item(0).getChildNodes():"+n1.getTextContent()+" / "+n1.getAttributes());
					strCnt = n1.getTextContent();
				}
			}
			if(strCnt == null)
				return 0;
			else
				return Integer.parseInt(strCnt);
		}	
	
}

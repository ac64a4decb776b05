package com.quavolio.ebook.api;

import com.garvirio.crema.module.common.Const;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.garvirio.crema.lunar.common.MYYESApplication;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.einkstore.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the build's app name and PID, for string cleanup, and for a blocking JSON
 * fetch over HTTP.
 */
public class ApiUtil {

	/**
	 * Flags are tested in a fixed order and the first true one wins. The Carta name is returned
	 * when no flag is set, so changing the order changes the result if two flags are true at once.
	 */
	public static String getAppName(){
		if(Utils.isShine){
			return MYYESApplication.getAppContext().getString(R.string.order_app_name_shine);
		}
		
		if(Utils.isSound){
			return MYYESApplication.getAppContext().getString(R.string.order_app_name_sound);
		}
		
		if(Utils.isCartaPlus){
			return MYYESApplication.getAppContext().getString(R.string.order_app_name_cartaplus);
		}
		
		if(Utils.isLine){
			return MYYESApplication.getAppContext().getString(R.string.order_app_name_line);
		}		
			
		if(Utils.isGrande){
			return MYYESApplication.getAppContext().getString(R.string.order_app_name_grande);
		}		
			
		if(Utils.isExpert){
			return MYYESApplication.getAppContext().getString(R.string.order_app_name_expert);
		}
		
		if(Utils.isSoundUp){
			return MYYESApplication.getAppContext().getString(R.string.order_app_name_sound_up);
		}
		
		if(Utils.isCartaG){
			return MYYESApplication.getAppContext().getString(R.string.order_app_name_carta_g);
		}
		
		return MYYESApplication.getAppContext().getString(R.string.order_app_name_carta);
	}

	/**
	 * Uses the same flag order as getAppName, so the name and the PID always come from the same
	 * build flag.
	 */
	public static String getPID(){
		if(Utils.isShine){
			return MYYESApplication.getAppContext().getString(R.string.app_pid_shine);
		}
		
		if(Utils.isSound){
			return MYYESApplication.getAppContext().getString(R.string.app_pid_sound);
		}		
		
		if(Utils.isCartaPlus){
			return MYYESApplication.getAppContext().getString(R.string.app_pid_carta_plus);
		}		
		
		if(Utils.isLine){
			return MYYESApplication.getAppContext().getString(R.string.app_pid_sound_line);
		}		
		
		if(Utils.isGrande){
			return MYYESApplication.getAppContext().getString(R.string.app_pid_carta_grande);
		}				
		
		if(Utils.isExpert){
			return MYYESApplication.getAppContext().getString(R.string.app_pid_carta_expert);
		}				
		
		if(Utils.isSoundUp){
			return MYYESApplication.getAppContext().getString(R.string.app_pid_sound_up);
		}				
		
		if(Utils.isCartaG){
			return MYYESApplication.getAppContext().getString(R.string.app_pid_carta_g);
		}
		
		return MYYESApplication.getAppContext().getString(R.string.app_pid_carta);
	}
	
	/***
	 * 숫자만 포함하고 있는지 확인 / 내용이 없어도 False
	 */
	public static boolean IsNumeric(String s) {
	    // The pattern alone accepts "" because * allows zero digits, so the length check is what
	    // rejects empty input. Signs, spaces and decimal points also fail.
	    return Pattern.matches("^[0-9]*$", s) && s.length() > 0 ? true : false;
	}
	/**
	 * 
	 * @param url 이미지URL
	 * @return Bitmap(null일 가능성있음)
	 */
	public static Bitmap DownImage(String url)
	{
		try
		{
			URL imageUrl = new URL(Const.toDomain(url));
			HttpGet httpRequest = new HttpGet(imageUrl.toURI());
			HttpResponse response = (new DefaultHttpClient()).execute(httpRequest);
	        HttpEntity entity = response.getEntity();
			
	        // Reads the whole body into memory before decoding. The result is null on any of the
	        // caught exceptions, and also when decodeStream cannot read the data as an image.
	        BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
	        InputStream is = bufferedHttpEntity.getContent();
	        return BitmapFactory.decodeStream(is);
	    }
		catch(URISyntaxException e) {
			e.printStackTrace();
		}
		catch(MalformedURLException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 입력된 문자열의 앞쪽에 있는 공백과 줄바꿈 문자를 제거하는 함수
	 * @param input 제거할 문자열
	 * @return 공백을 제거한 문자열 (null이면 빈 문자열)
	 */
	public static String RemoveFrontEmpty(String input) {
		if(input == null) {
			return "";
		} else {
			boolean isEnd = true;
			// Each pass removes one leading space, CR or LF. Tabs and other whitespace stop the
			// loop, and "" returns "" at once.
			while ( isEnd ) {
				if ( input.startsWith(" ")) {
					input = input.substring(1);
				} else if ( input.startsWith("\r")) {
					input = input.substring(1);
				} else if ( input.startsWith("\n")) {
					input = input.substring(1);
				} else {
					break;
				}
			}
			return input;
		} 
	}
	
	/**
	 * 문자열에서 \r\n은 제거하고 \n은 공백으로 바꿔주는 함수
	 */
	public static String RemoveLine(String input) {
		if( input == null )
			return null;
		else {
			// "\r\n" must be removed before "\n" is replaced; in the reverse order "\r\n" would
			// become "\r ". For example, "a\r\nb\nc" gives "ab c". A lone "\r" is kept.
			return input.replace("\r\n", "").replace("\n", " ");
		}
	}
	
	/**
	 * 문자열의 HTML 엔티티(&lt;, &gt;, &amp;, &nbsp;, &quot;)를 문자로 바꿔주는 함수
	 * @param input 대상 문자열
	 * @return 특수 기호를 문자열로 바꾼 문자열
	 */
	public static String ReplaceHtmlTag( String input ) {
		if( input == null ) {
			return null;
		} else {
			// "&amp;" is decoded after "&lt;" and "&gt;", so "&amp;lt;" becomes "&lt;" and not
			// "<". "&quot;" is turned into a single quote.
			return input.replace("&lt;", "<")
						.replace("&gt;", ">")
						.replace("&amp;", "&")
						.replace("&nbsp;", " ")
						.replace("&quot;", "\'");
		}
	}

	/**
	 * 퍼센트 기호를 HTML 문자 참조(&#37;)로 변환해주는 함수
	 * @param input 대상 문자열
	 * @return 특수 기호를 문자열로 바꾼 문자열
	 */
	public static String ReplaceSpecialChar( String input ) {
		if( input == null ) {
			return null;
		} else {
			// For example, "50%" becomes "50&#37;".
			return input.replace("%", "&#37;");
		}
	}
	
	public static String RemoveArrow( String input) {
		if( input == null ) {
			return null;
		} else {
			return input.replace("<", "").replace(">", "");
		}
	}

	/**
	 * \r\n과 \n을 html 문법에 맞게 변환해주는 함수
	 * @param input 대상 문자열
	 * @return 특수 기호를 문자열로 바꾼 문자열
	 */
	public static String MakeParagraphForHtml(String input) {
		if(input == null)
			return null;
			
		else 
			return input.replace("\r\n", "<br/>").replace("\n", "<br/>");
	}

	/**
	 * Element sequence of a category's free-book list: every free list is asked with the first
	 * sequence, as ApiReqResBridge's ENTIRE_PRODUCT_FREE_EBOOK_LIST sends it.
	 */
	public static String getFreeSeqNo(String displayNo) {
		return "1";
	}
	
/*****************************************************
 * 회원의 성인 콘텐츠 접근 가능 여부를 확인합니다.
 * @param memberId 회원번호
 * @return 성인 가능여부 (가능:true, 불가:false)
 ******************************************************/
	public boolean get19BanAuthCheck(String memberId) {

		String check = "https://api.bookstore.example/MobileAPI3/auth.svc/MemberAdultChk?memNo=" + memberId;
		JSONObject jsonResult = getJsonObjectFromUrl( check );
		if( jsonResult == null)
			return  false;
		try {
			// get throws JSONException when "adultChkYn" is absent, and that is caught as false.
			// Only an exact, case-sensitive "Y" after removing spaces counts as true.
			String ret = jsonResult.get("adultChkYn").toString();
			if(ret == null) {
				return  false;
			}
			if( ret.replace(" ","").equals("Y") ) {
				return  true;
			}
			else {
				return  false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return  false;
		}
	}


/*****************************************************
 * 동기식 URL 접속 모듈
 ******************************************************/
	public class syncHttpThread extends Thread {
		      
		String url;
		String result = null;

		public syncHttpThread(String aUrl) {
			url = aUrl;
		}
		
		public String getResult() {
			return result;
		}
		
		public void run() {
			try {
				URL url_t = new URL(Const.toDomain(url));
				HttpURLConnection conn = (HttpURLConnection) url_t.openConnection();
				if (conn != null) {
					int resCode = conn.getResponseCode();
					if (resCode == 200) {
						StringBuilder sb = new StringBuilder();		
						//bufferReader 스트림 추출하기
						BufferedReader br = new BufferedReader(new  InputStreamReader( conn.getInputStream()  ));
						String line;
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}			// while
						br.close();
						result = sb.toString();
					}				// if response
				}
				else
					Log.w("LOG", "http url connection is null");
			}
			catch(Exception e) {
				Log.e("LOG", String.valueOf(e.getMessage()));
			}
		}
	}

	/**
	 * The request runs on its own thread, but join makes the caller wait until it ends. The result
	 * is null on a non-200 response, a network error, an interrupt or invalid JSON.
	 */
	public JSONObject getJsonObjectFromUrl(String url) {
		try {
			// thread
			syncHttpThread th = new syncHttpThread(url);
			th.start();
			th.join();
			String result = th.getResult();
			if (result != null) {
				return new JSONObject(result);
			} else
				return null;
		} catch (Exception e) {
			return null;
		}
	}		

}

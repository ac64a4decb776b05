/*
 * Talks to the two order endpoints under the https prefix with form-encoded POSTs and reads their
 * JSON replies into OrderData with Gson. Yes24AmtInquiry sends an id and a password, and
 * Yes24OrderCreate sends a whole OrderData serialized to JSON. Both return null when the POST
 * yields no text.
 */
package com.quavolio.ebook.api;

import android.util.Log;

import com.google.gson.Gson;
import com.quavolio.ebook.data.oneclick.OrderData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/* 원클릭 구매 API */
public class ApiOneclick {
	
	/* 아이디와 비밀번호로 조회 요청을 보내고 응답 JSON을 OrderData로 변환하는 메소드 */
	public static OrderData Yes24AmtInquiry(String id, String pwd) {
		
		String encode_pwd = null;
		
		try {
			// The password is percent-encoded in EUC_KR, while id is appended as given.
			encode_pwd	= URLEncoder.encode(pwd, "EUC_KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String param = "yes24_id=" + id;
		param += "&yes24_pwd=" + encode_pwd;
		
		String res = ApiXmlHelper.getHtmlByPost(ApiConstants.URL_YES24AMTINQUIRY, param);
		if (res == null) {
			return null;
		}
		
		Log.d("test", "inquiry result = " + res);
		
		Gson gson = new Gson();
		// The reply text is JSON even though it comes through ApiXmlHelper; a malformed body makes
		// Gson throw JsonSyntaxException instead of returning null.
		return gson.fromJson(res, OrderData.class);
	}
	
	public static OrderData Yes24OrderCreate(OrderData orderData) {
		Gson gson = new Gson();
		String json = gson.toJson(orderData);
		
		String encode_json = null;
		
		try {
			// The JSON is percent-encoded so its braces, quotes and ampersands survive as the
			// single order_data form value.
			encode_json	= URLEncoder.encode(json, "EUC_KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String param = "order_data=" + encode_json;
		String res = ApiXmlHelper.getHtmlByPost(ApiConstants.URL_YES24ORDERCREATE, param);
		if (res == null) {
			return null;
		}
		
		Log.d("test", "ordercreate result = " + res);
		
		// The same Gson instance parses the reply into a new OrderData, and the argument object is
		// not updated.
		return gson.fromJson(res, OrderData.class);
	}
}

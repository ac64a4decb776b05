/*
 * Reports an application launch to the trace service with a GET to URL_EXECUTE carrying pid, udid,
 * memberNo and the fixed location application.execute. The reply comes back as a MsgReturn, or
 * null if nothing was fetched.
 */
package com.quavolio.ebook.api;

import android.util.Log;

import com.quavolio.ebook.data.DataCommonType.MsgReturn;

import org.w3c.dom.Document;

public class ApiLog {
	public static MsgReturn Execute(String pid, String udid, String memberNo) {
		String urlString = ApiConstants.URL_EXECUTE
				+ "?pid=" + pid 
				+ "&udid=" + udid
				+ "&memberNo=" + memberNo
				+ "&location=" + "application.execute";
		// The log line keeps only pid and location; udid and memberNo are left out.
		Log.d(ApiConstants.LOGTAG, "Log execute :" + ApiConstants.URL_EXECUTE
				+ "?pid=" + pid
				+ "&location=" + "application.execute");
		Document doc	= ApiXmlHelper.getDocument(urlString);
		if (doc == null)
			return null;
		return ApiCommon.createMsgReturn(doc);
	}
}

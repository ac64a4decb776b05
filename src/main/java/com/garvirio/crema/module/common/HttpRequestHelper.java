/*
 * Sends JSON POST requests through JHHttpConnection. postRequest delegates to
 * postRequestWithTimeout with a timeout of 10000 and postSocialData false. postRequestWithTimeout
 * appends the request object's method name to baseUrl. postTable posts to baseUrl unchanged, with
 * the same fixed timeout.
 */
package com.garvirio.crema.module.common;

import app.book.util.Logger;

import android.content.Context;

import com.garvirio.crema.lunar.sync.connection.request.ReqBaseObject;
import com.garvirio.crema.module.db.TableObject;
import com.garvirio.crema.module.network.http.JHHttpConnection;

public class HttpRequestHelper {

	public static void postTable(Context context, JHHttpConnection.IConnListener connListener, String baseUrl, TableObject data, String requestTag, JHHttpConnection.IDataSet dataSet)
	{
		// Sets a JVM-wide property, so it affects every later connection in the process, not only
		// this one.
		System.setProperty("java.net.useSystemProxies", "true");
		JHHttpConnection conn = new JHHttpConnection();
		conn.setContentType("application/json");
		String _jsonstr = data.toJson();
		_jsonstr = _jsonstr.replaceAll("\\\\u003d", "=");
		Logger.info("shoptest", data.toJson());
		conn.post(context, connListener, baseUrl, _jsonstr, requestTag, dataSet, false, 10000, false);
	}
	public static void postRequest(Context context, JHHttpConnection.IConnListener connListener, String baseUrl, ReqBaseObject data, String requestTag, JHHttpConnection.IDataSet dataSet) {

		postRequestWithTimeout(context, connListener, baseUrl, data, requestTag, dataSet, 10000 , false);
	}

	public static void postRequestWithTimeout(Context context, JHHttpConnection.IConnListener connListener, String baseUrl, ReqBaseObject data, String requestTag, JHHttpConnection.IDataSet dataSet, int timeout , boolean postSocialData) {
		JHHttpConnection conn = new JHHttpConnection();
		conn.setContentType("application/json");

		Logger.info("kestrel", data.toJson());
		String _jsonstr = data.toJson();
		_jsonstr = _jsonstr.replaceAll("\\\\u003d", "=");
		// The endpoint is baseUrl followed directly by the method name, with no separator added,
		// so baseUrl must end accordingly.
		baseUrl += data.getMethodName();
		Logger.info("kestrel", data.toJson());

		conn.post(context, connListener, baseUrl, _jsonstr, requestTag,
					dataSet, false, timeout , postSocialData);
	}

}

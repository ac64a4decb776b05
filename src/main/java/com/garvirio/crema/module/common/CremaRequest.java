/*
 * Turns request or table objects into JSON and posts them through a new JHHttpConnection. Request
 * objects add their method name to the host URL; table objects post to the host as given.
 */
package com.garvirio.crema.module.common;

import android.content.Context;

import com.garvirio.crema.lunar.sync.connection.request.ReqBaseObject;
import com.garvirio.crema.module.db.TableObject;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.Log;

public class CremaRequest {
	public static void send(Context context, JHHttpConnection.IConnListener connListener, String host, ReqBaseObject reqBaseObj, String connectionID , JHHttpConnection.IDataSet iDataSet) {
		// Defaults to a timeout value of 10000 with compression off.
		send(context,connListener,host,reqBaseObj,connectionID,iDataSet,10000, false);
	}

	public static void send(Context context, JHHttpConnection.IConnListener connListener, String host, ReqBaseObject reqBaseObj, String connectionID , JHHttpConnection.IDataSet iDataSet,int timeout, boolean bCompress) {
		JHHttpConnection conn = new JHHttpConnection();
		conn.setContentType("application/json");

		Log.i("reader", reqBaseObj.toJson());
		String strRequestData = reqBaseObj.toJson().replaceAll("\\\\u003d", "=");
		Log.i("reader", reqBaseObj.toJson());

		// The target URL is the host with the request's method name appended.
		conn.post(context, connListener, host + reqBaseObj.getMethodName(), strRequestData, connectionID, iDataSet, false,timeout,bCompress);
	}

	public static void send(Context context, JHHttpConnection.IConnListener connListener, String host, TableObject tableObj, String connectionID , JHHttpConnection.IDataSet iDataSet) {

		// Sets a process-wide property that tells java.net to use the system proxy settings; only
		// this overload sets it.
		System.setProperty("java.net.useSystemProxies","true");

		JHHttpConnection conn = new JHHttpConnection();
		conn.setContentType("application/json");
		String strRequestData = tableObj.toJson().replaceAll("\\\\u003d", "=");
		Log.i("storetest", tableObj.toJson());
		// Posted to the host unchanged, with the same timeout value and no compression as the
		// short overload above.
		conn.post(context, connListener, host, strRequestData, connectionID, iDataSet, false, 10000, false);
	}

}

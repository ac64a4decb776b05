/*
 * Turns a raw HTTP response body into a typed object. process keeps the bytes as text, then parses
 * that text with the shared Gson into the class given at construction. Callers then read the
 * results through getData and getResponseString.
 */
package com.garvirio.crema.module.network.http.dataset;

import com.google.gson.Gson;
import com.garvirio.crema.module.network.http.JHHttpConnection;

public class GSONDataSet<T>	implements JHHttpConnection.IDataSet
{
	public static Gson _gson = new Gson();
	
	public T _data			= null;
	public String _responseString= null;
	
	private Class<T> _type;
	
	public GSONDataSet(Class<T> type)
	{
		_type	= type;
	}

	public T getData()
	{
		return _data;
	}
	
	public String getResponseString()
	{
		return _responseString;
	}
	
	public Class<T> getType()
	{
		return _type;
	}
	
	@Override
	public boolean process(byte[] buffer)
	{
		// 수신된 데이터에 대한 유효성 검사
		if(buffer == null)
			return false;
		
		if(buffer.length == 0)
			return false;
		
		try
		{	// raw 데이터로 보관한다.
			_responseString = new String(buffer);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{	// gson으로 변환한다.
			// On a parse failure _data is not assigned, so it keeps any earlier value while
			// _responseString already holds the new text.
			_data 	= _gson.fromJson(_responseString, _type);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
}

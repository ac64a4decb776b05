/*
 * Decodes a response body twice, once as UTF-8 and once with the platform default charset, so the
 * two readings can be compared; it does no null or empty check and always reports success.
 */
package com.garvirio.crema.module.network.http.dataset;

import com.garvirio.crema.module.network.http.JHHttpConnection;

import java.io.UnsupportedEncodingException;

public class TestDataSet implements JHHttpConnection.IDataSet
{
	public	String	_retString;
	public	String	_retString2;
	
	@Override
	public boolean process(byte[] data)
	{
		try
		{
			_retString	= new String(data, "utf-8");
			_retString2	= new String(data);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return true;
	}
}

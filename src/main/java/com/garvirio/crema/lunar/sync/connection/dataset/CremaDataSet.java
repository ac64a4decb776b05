package com.garvirio.crema.lunar.sync.connection.dataset;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.module.network.http.JHHttpConnection;

/**
 * The data set of a sync protocol request: keeps the raw response and the object of the given
 * type read from it (as GSONDataSet does).
 */
public class CremaDataSet<T> implements JHHttpConnection.IDataSet {
	public T _data = null;
	public String _responseString = null;

	private Class<T> _type;

	public CremaDataSet(Class<T> type) {
		_type = type;
	}

	public T getData() {
		return _data;
	}

	public String getResponseString() {
		return _responseString;
	}

	public Class<T> getType() {
		return _type;
	}

	@Override
	public boolean process(byte[] buffer) {
		if (buffer == null || buffer.length == 0)
			return false;

		try {
			_responseString = new String(buffer, "UTF-8");
			_data = CremaJsonObject.getGson().fromJson(_responseString, _type);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return _data != null;
	}
}

package com.garvirio.crema.lunar.sync.connection;

import com.google.gson.Gson;

/**
 * Base of the sync protocol's JSON objects (requests and responses): one shared Gson
 * (set up by init(), which CremaActivity calls) turns them into and out of JSON.
 */
public class CremaJsonObject {
	static Gson _gson;

	public static void init() {
		if (_gson == null) {
			_gson = new Gson();
		}
	}

	public static Gson getGson() {
		init();
		return _gson;
	}

	public String toJson() {
		return getGson().toJson(this);
	}
}

/*
 * Gives each table row class JSON serialisation through one shared Gson, plus a list of its public
 * field names found by reflection on the runtime subclass.
 */
package com.garvirio.crema.module.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * DBHelper의 모든 테이블에 공통적으로 적용될 기능 제공 목적
 */

public class TableObject {
	static Gson _gson;
	
	static {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Null fields appear as JSON null instead of being omitted.
		gsonBuilder.serializeNulls();
		
		_gson = gsonBuilder.create();
	}
	
	public ArrayList<String> getFieldNameArray() {
		Field[] fields = this.getClass().getFields();
		
		ArrayList<String> fieldNameList = new ArrayList<String>();
		for (Field field : fields) {
			fieldNameList.add(field.getName());
		}
		
		return fieldNameList;
	}
	
	public String toJson() {
		return _gson.toJson(this);
	}
}

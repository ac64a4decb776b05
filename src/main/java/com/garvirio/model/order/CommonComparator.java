/*
 * Base for comparators that key on one public field named by getKeyFieldName and read through
 * reflection; subclasses implement compare using getCompareValue. The Field is resolved from the
 * first object's class and then cached, so every compared object should share that class.
 */
package com.garvirio.model.order;

import java.lang.reflect.Field;
import java.util.Comparator;

public abstract class CommonComparator<T> implements Comparator<T> {
	public static enum Behavior {
		ASC, DESC
	};
	
	protected Behavior behavior = Behavior.ASC;
	
	
	protected Field keyField = null;
	public abstract String getKeyFieldName();
	
	public void setBehavior(Behavior behavior) {
		this.behavior = behavior;
	}
	
	private final Field getKeyField(T o) {
		// A failed lookup leaves keyField null, so the lookup is retried on later calls.
		if (null != this.keyField) return this.keyField; 
		
		String keyFieldName = this.getKeyFieldName();
		if (null != keyFieldName){
			try {
				this.keyField = o.getClass().getField(keyFieldName);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}

		return this.keyField;
	}
	
	protected Object getCompareValue(T o) {
		Field f = this.getKeyField(o);
		if (null != f){
			try {
				return f.get(o);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	

}

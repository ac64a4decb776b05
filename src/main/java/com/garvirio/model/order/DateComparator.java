/*
 * Adds a subclass-supplied SimpleDateFormat for date keys, but compare orders the key values by
 * their string form.
 */
package com.garvirio.model.order;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateComparator<T> extends CommonComparator<T>{
	
	public abstract SimpleDateFormat getTimeFormat();

	/**
	 * Returns null for a null object, an empty or missing key, or text that fails to parse; a Date
	 * argument is returned as is.
	 */
	private Date parseDate(T o){
		if (null == o) return null;
		if (o instanceof Date) return (Date)o;
		String timeToTest = (null != getCompareValue(o))?getCompareValue(o).toString():"";
		if ("".equals(timeToTest))
			return null;
		
		SimpleDateFormat dateFormat = this.getTimeFormat();
		
		Date currentDate = null;
		try {
			currentDate = dateFormat.parse(timeToTest);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return currentDate;
	}

	public int compare(T o1, T o2) {
		// A missing key becomes "", which sorts before any non-empty value.
		String o1Value = (null != getCompareValue(o1)) ? getCompareValue(o1).toString() : "";
		String o2Value = (null != getCompareValue(o2)) ? getCompareValue(o2).toString() : "";
				
		return o1Value.compareTo(o2Value);
	}
	
}

package com.garvirio.model.order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.comparators.ReverseComparator;

public class ListPager<T> {

	/**
	 * Order List if comparator is present
	 * 
	 * @param comparator Comparator if needed, use comparator behavior (ASC or DESC) in your constructor. Set null if you don't want to order the results.
	 * @param list the list to order
	 */
	public List<T> getOrderedList(Comparator<T> comparator, List<T> list) {
		// A null list yields a new empty list; otherwise the given list is sorted in place and
		// returned.
		if (null == list) return new ArrayList<T>();
		if (null == comparator) return list;

		// DESC is applied here by wrapping the comparator, so CommonComparator subclasses must not
		// reverse on their own.
		if (comparator instanceof CommonComparator<?> && CommonComparator.Behavior.DESC == ((CommonComparator<T>)comparator).behavior) {
			comparator = new ReverseComparator<T>(comparator);
		}
		
		Collections.sort(list, comparator);

		return list;
	}
	
	
	/**
	 * Returns one page of the list
	 * 
	 * @param list the list to page
	 * @param page zero-based page index
	 * @param pageSize number of items per page
	 */
	public List<T> getSubList(List<T> list, int page, int pageSize) {
		// Returns a view backed by the list, not a copy.
		if (null == list) return new ArrayList<T>();
		
		// Example: page 2, pageSize 10, size 25 gives start 20 and maxEnd clipped to 25.
		int maxEnd = (page+1) * pageSize;
		int start = page * pageSize;
		if (start + pageSize > list.size()) {
			maxEnd = list.size();
		}
		
		if (pageSize > list.size()) {
			maxEnd = list.size();
		}
		

		// Pages past the end give an empty list; start equal to maxEnd gives an empty sublist.
		if (start > maxEnd) {
			return new ArrayList<T>();
		}
		
		return list.subList(start, maxEnd);
	}
	
	public List<T> getSubOrderedList(Comparator<T> comparator, List<T> list, int page, int pageSize) {
		if (null == list) return new ArrayList<T>();
		List<T> orderedList = getOrderedList(comparator, list);
		
		return getSubList(orderedList, page, pageSize);
	}
	
}

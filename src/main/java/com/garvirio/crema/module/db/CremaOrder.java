/*
 * Turns an order-type keyword into a comparator and uses it to sort or page lists through the
 * inherited ListPager methods. Keywords are interpreted only in getComparator; each of the three
 * list methods calls it and then copies the inherited result into a new ArrayList. Each nested
 * comparator reads its sort field by the name it was built with, and all date comparators parse
 * with one shared pattern. An unrecognised keyword gives a null comparator, which is passed on to
 * the inherited methods unchanged.
 */
package com.garvirio.crema.module.db;

import com.garvirio.model.order.CommonComparator;
import org.apache.commons.collections4.comparators.ComparatorChain;
import com.garvirio.model.order.DateComparator;
import com.garvirio.model.order.ListPager;
import com.garvirio.model.order.NaturalComparator;
import org.apache.commons.collections4.comparators.ReverseComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;

public class CremaOrder<T> extends ListPager<T> {
	/**
	 * Shared by every CremaDateComparator instance; it has the same pattern that
	 * DBService.getCurrentDateString uses to write date strings.
	 */
	private static final SimpleDateFormat CREMA_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public CremaOrder() {
    }

    /**
     * Keyword matching is exact and case-sensitive. The lastReadDate and orderDate branches
     * reverse the date comparison, and through ComparatorChain they fall back to title only when
     * the dates compare equal. The authorName and serialNumber branches chain their field before
     * title in the same way, without reversing. The single-key orders (title, rank and the four
     * DESC date fields) have no tiebreak.
     */
    public Comparator<T> getComparator(String orderType) {
        if ("lastReadDate".equals(orderType)) {
        	Comparator<T> nonfavorDateComparator = new CremaDateComparator<T>("lastReadDate");
        	Comparator<T> titleComparator = new CremaNaturalOrderComparator<T>("title");
			ComparatorChain<T> comparatorChain = new ComparatorChain<T>();
			comparatorChain.addComparator(new ReverseComparator<T>(nonfavorDateComparator));
			comparatorChain.addComparator(titleComparator);
            return comparatorChain;
        } else if ("orderDate".equals(orderType)) {
        	Comparator<T> nonfavorDateComparator = new CremaDateComparator<T>("orderDate");
        	Comparator<T> titleComparator = new CremaNaturalOrderComparator<T>("title");
			ComparatorChain<T> comparatorChain = new ComparatorChain<T>();
			comparatorChain.addComparator(new ReverseComparator<T>(nonfavorDateComparator));
			comparatorChain.addComparator(titleComparator);
            return comparatorChain;
        } else if ("title".equals(orderType)) {
        	return new CremaNaturalOrderComparator<T>("title");
        } else if ("authorName".equals(orderType)) {
        	Comparator<T> authorNameComparator = new CremaNaturalOrderComparator<T>("authorName");
        	Comparator<T> titleComparator = new CremaNaturalOrderComparator<T>("title");
			ComparatorChain<T> comparatorChain = new ComparatorChain<T>();
			comparatorChain.addComparator(authorNameComparator);
			comparatorChain.addComparator(titleComparator);
            return comparatorChain;
        } else if ("serialNumber".equals(orderType)) {
        	Comparator<T> serialComparator = new CremaNaturalOrderComparator<T>("serialNumber");
        	Comparator<T> titleComparator = new CremaNaturalOrderComparator<T>("title");
			ComparatorChain<T> comparatorChain = new ComparatorChain<T>();
			comparatorChain.addComparator(serialComparator);
			comparatorChain.addComparator(titleComparator);
            return comparatorChain;
        } else if ("regDate".equals(orderType)) {
        	CremaDateComparator<T> registDateComparator = new CremaDateComparator<T>("regDate");
        	// Here the direction is set on the comparator through setBehavior, rather than by
        	// wrapping it in a ReverseComparator as in the lastReadDate and orderDate branches.
        	registDateComparator.setBehavior(CommonComparator.Behavior.DESC);
			return registDateComparator;
        } else if ("downloadDate".equals(orderType)) {
			CremaDateComparator<T> downloadDateComparator = new CremaDateComparator<T>("downloadDate");
			downloadDateComparator.setBehavior(CommonComparator.Behavior.DESC);
			return downloadDateComparator;
        } else if ("ebookDate".equals(orderType)) {
        	CremaDateComparator<T> ebookDateComparator = new CremaDateComparator<T>("ebookDate");
        	ebookDateComparator.setBehavior(CommonComparator.Behavior.DESC);
        	return ebookDateComparator;
        } else if ("rentEndDate".equals(orderType)) {
			CremaDateComparator<T> rentEndDateComparator = new CremaDateComparator<T>("rentEndDate");
			rentEndDateComparator.setBehavior(CommonComparator.Behavior.DESC);
        	return rentEndDateComparator;
		} else if ("rank".equals(orderType)) {
			return new CremaNaturalOrderComparator<T>("rank");
		} else {
			// A null orderType also ends here, because each test calls equals on the literal.
			return null;
		}
	}

	public ArrayList<T> getOrderedList(String orderType, ArrayList<T> list) {
		Comparator<T> comparator = getComparator(orderType);
		// The inherited result is copied into a new ArrayList, so the method can return an
		// ArrayList whatever collection type the base method returns.
		return new ArrayList<T>(super.getOrderedList(comparator, list));
    }

	public ArrayList<T> getSubList(ArrayList<T> list, int start, int end) {
		return new ArrayList<T>(super.getSubList(list, start, end));
	}

    public ArrayList<T> getSubOrderedList(String orderType, ArrayList<T> list, int startIndex, int endIndex) {
    	Comparator<T> comparator = getComparator(orderType);
		// startIndex and endIndex go straight to the inherited method, so their bounds rules are
		// those of ListPager.
		return new ArrayList<T>(super.getSubOrderedList(comparator, list, startIndex, endIndex));
    }

	/**
	 * Binds the inherited date comparison to one named field and to the shared date pattern.
	 */
	public static class CremaDateComparator<T> extends DateComparator<T> {
		private String strFieldName;

		public CremaDateComparator(String fieldName) {
			strFieldName = fieldName;
		}

		@Override
		public String getKeyFieldName() {
			return strFieldName;
		}

		@Override
		public SimpleDateFormat getTimeFormat() {
			return CREMA_DATE_FORMAT;
		}
	}

	/**
	 * Binds the inherited natural-order comparison to one named field; getComparator uses it for
	 * title, authorName, serialNumber and rank.
	 */
	public static class CremaNaturalOrderComparator<T> extends NaturalComparator<T> {
		private String strFieldName;

		public CremaNaturalOrderComparator(String fieldName) {
			strFieldName = fieldName;
		}

		@Override
		public String getKeyFieldName() {
			return strFieldName;
		}
	}
}

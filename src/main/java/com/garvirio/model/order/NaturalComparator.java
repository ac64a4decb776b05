package com.garvirio.model.order;

/**
 * Compares keys in human order, so "a2" sorts before "a10".
 */
public abstract class NaturalComparator<T> extends CommonComparator<T> {

	/**
	 * Returns 0 past the end so that the loops can use NUL as end of string.
	 */
	char charAt(String s, int i) {
		if (i >= s.length()) {
			return 0;
		} else {
			return s.charAt(i);
		}
	}

	public int compare(T o1i, T o2i) {
		
		String o1 = (null != getCompareValue(o1i)) ? getCompareValue(o1i).toString() : "";
		String o2 = (null != getCompareValue(o2i)) ? getCompareValue(o2i).toString() : "";
		
		/*
		 * Compare two strings in human order:
		 * If they look like decimal numbers, compare them as such even if there is leading zero
		 * A string with more digits (compared as numbers) is bigger then a string with fewer digits
		 */
		char ch1, ch2;
		int nzero1, nzero2;
		int ia = 0, ib = 0;

		while (true) {
			// skip whitespace and leading zeros
			ch1 = charAt(o1, ia);
			ch2 = charAt(o2, ib);
			nzero1 = 0;
			// Spaces and leading zeros are skipped so "007" and "7" compare equal until the zero
			// count breaks the tie.
			while (Character.isSpaceChar(ch1) || ch1 == '0') {
				if (ch1 == '0') {
					nzero1++;
				} else {
					// only count the number of zeroes leading the last number compared
					nzero1 = 0;
				}
				ia++;
				ch1 = charAt(o1, ia);
			}
			nzero2 = 0;
			while (Character.isSpaceChar(ch2) || ch2 == '0') {
				if (ch2 == '0') {
					nzero2++;
				} else {
					// only count the number of zeroes leading the last number compared
					nzero2 = 0;
				}
				ib++;
				ch2 = charAt(o2, ib);
			}

			// process run of digits
			if (Character.isDigit(ch1) && Character.isDigit(ch2)) {
				// Compares the digit runs numerically; if equal, the loop continues char by char
				// through them.
				int diff = compareRight(o1.substring(ia), o2.substring(ib));
				if (diff != 0) {
					return diff;
				}
			}

			if (ch1 == 0 && ch2 == 0) {
				// Fully equal strings are ordered by leading zeros, so "7" sorts before "07".
				return nzero1 - nzero2;
			}

			if (ch1 < ch2) {
				return -1;
			} else if (ch1 > ch2) {
				return +1;
			}

			ia++;
			ib++;
		}
	}
	
    /**
     * Compares the runs of digits at the start of a and b as numbers
     */
    int compareRight(String a, String b){
        int bias=0, ia=0, ib=0;

        // The longest run of digits wins.  That aside, the greatest
        // value wins, but we can't know that it will until we've scanned
        // both numbers to know that they have the same magnitude, so we
        // remember it in bias.
        for(;;ia++, ib++){
            char ca = charAt(a, ia);
            char cb = charAt(b, ib);

            // A longer digit run always wins; with equal length the first differing digit, held in
            // bias, decides.
            if(!Character.isDigit(ca)  &&  !Character.isDigit(cb)){
                return bias;
            } else if(!Character.isDigit(ca)) {
                return -1;
            } else if(!Character.isDigit(cb)) {
                return +1;
            } else if(ca < cb) {
                if(bias==0) {
                    bias = -1;
                }
            } else if(ca > cb) {
                if(bias==0)
                    bias = +1;
            } else if(ca == 0  &&  cb == 0) {
                return bias;
            }
        }
    }
	
}

package udk.android.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Provides utility functions to check values.<br/>
 * 
 */
public class AssignChecker {

	public static final String guessTextFileEncoding(String filePath)
			throws IOException {
		InputStreamReader reader = null;
		try {
			// The reader is built with the platform default charset, so the result names that
			// default and not anything found in the file's bytes.
			reader = new InputStreamReader(new FileInputStream(filePath));
			return reader.getEncoding();
		} finally {
			CloseUtil.close(reader);
		}
	}

	/**
	 * Returns <code>true</code> if one of the given <code>values</code> is
	 * assigned to given <code>val</code>.
	 * 
	 * @param val to search for.
	 * @param values to search for, maybe <code>null</code>.
	 * @return <code>true</code> if given <code>val</code> is a member of given
	 * <code>values</code>, <code>false</code> otherwise.
	 */
	public static boolean in(int val, int[] values) {
		// A null array is treated as no match. Empty arrays simply fall through to false.
		if (values == null) {
			return false;
		}
		for (int i = 0; i < values.length; i++) {
			if (val == values[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the members of given <code>val</code> that are also found in
	 * given <code>values</code>.<br/>
	 * 
	 * @param val to search for.
	 * @param values to search for.
	 * @return values in both lists or <code>null</code> if either parameter is
	 * empty.
	 */
	public static ArrayList in(Object[] val, Object[] values) {
		// With Object[] arguments, isEmpty resolves to isEmpty(Object[]), which also rejects
		// arrays holding any null element. In that case the result is null, not an empty list.
		if (isEmpty(val) || isEmpty(values)) {
			return null;
		}
		ArrayList found = new ArrayList();
		for (int i = 0; i < val.length; i++) {
			for (int j = 0; j < values.length; j++) {
				// A val entry appears once per occurrence in val, even if values holds it several
				// times, because of the break. Duplicates in val are kept.
				if (val[i].equals(values[j])) {
					found.add(val[i]);
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Returns <code>true</code> if one of the given <code>values</code> is
	 * assigned to given <code>val</code>.
	 * 
	 * @param val to search for, if <code>null</code> then function
	 * <code>false</code> is returned.
	 * @param values to search for, if <code>null</code> then function returns
	 * <code>false</code>.
	 * @return <code>true</code> if given <code>Object</code> is a member of
	 * given <code>Object[]</code>, <code>false</code> otherwise.
	 */
	public static boolean in(Object val, Object[] values) {
		// Here val is plain Object, so only null is rejected. values is rejected if it is null,
		// empty, or holds a null element.
		if (isEmpty(val) || isEmpty(values)) {
			return false;
		}
		for (int i = 0; i < values.length; i++) {
			if (val.equals(values[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if one of the given <code>values</code> is
	 * assigned to given <code>val</code>.
	 * 
	 * @param val to search for, if <code>null</code>, function returns
	 * <code>false</code>.
	 * @param values to search for, if <code>null</code> then function returns
	 * <code>false</code>.
	 * @return <code>true</code> if given <code>String</code> is a member of
	 * given <code>String[]</code>, <code>false</code> otherwise.
	 * @throws throws Exception if suitable method on <code>String</code> was not
	 * found (exception is thrown only on runtime exceptions, means, a method
	 * suitable for given parameters was not found).<br/>
	 */
	public static boolean in(String val, String[] values) throws Exception {
		return in(val, values, true);
	}

	/**
	 * Returns <code>true</code> if one of the given <code>values</code> is
	 * assigned to given <code>val</code>.
	 * 
	 * @param val to search for, if <code>null</code> then function returns
	 * <code>false</code>.
	 * @param values to search for, if <code>null</code> then function returns
	 * <code>false</code>.
	 * @param caseSensitive if <code>true</code> will test membership using
	 * equals method (case sensitive) otherwise will test membership using
	 * equalsIgnoreCase method.
	 * @return <code>true</code> if given <code>String</code> is a member of
	 * given <code>String[]</code>, <code>false</code> otherwise.
	 * @throws throws Exception if suitable method on <code>String</code> was not
	 * found (exception is thrown only on runtime exceptions, means, a method
	 * suitable for given parameters was not found).<br/>
	 */
	@SuppressWarnings("unchecked")
	public static boolean in(String val, String[] values, boolean caseSensitive)
			throws Exception {
		// String arguments use isEmpty(String): blank text and the literal "null", in any case,
		// never match. values is rejected if any element is blank.
		if (isEmpty(val) || isEmpty(values)) {
			return false;
		}
		Method method = null;
		if (caseSensitive) {
			// The method is looked up by reflection so one loop serves both comparisons.
			// equalsIgnoreCase takes String, which is why the parameter types differ.
			method = String.class.getMethod("equals", Object.class);
		} else {
			method = String.class.getMethod("equalsIgnoreCase", String.class);
		}
		for (int i = 0; i < values.length; i++) {
			// The reflective result is boxed and unboxed here.
			if ((Boolean)method.invoke(val, values[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if one of the given <code>values</code> is
	 * assigned to given <code>val</code>.<br/>
	 * If any parameter is not assigned or parameters does not math to function
	 * definitions, then function returns <code>false</code>.
	 * 
	 * @param val to search for, if <code>null</code> then function returns
	 * <code>false</code>.
	 * @param values to search for, if <code>null</code> then function returns
	 * false.
	 * @return <code>true</code> if given <code>String</code> is a member of
	 * given <code>String[]</code>, <code>false</code> otherwise.
	 */
	public static boolean inSilently(String val, String[] values) {
		try {
			// Any reflective failure is swallowed and reported as false, so false here can also
			// mean the check did not run.
			return in(val, values);
		} catch (Exception e) {
			/* just catch exception */
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if one of the given <code>values</code> is
	 * assigned to given <code>val</code>.<br/>
	 * If any parameter is not assigned or parameters does not math to function
	 * definitions, then function returns <code>false</code>.
	 * 
	 * @param val to search for, if <code>null</code> then function returns
	 * <code>false</code>.
	 * @param values to search for, if <code>null</code> then function returns
	 * false.
	 * @param caseSensitive if <code>true</code> will test membership using
	 * equals method (case sensitive) otherwise will test membership using
	 * equalsIgnoreCase method.
	 * @return <code>true</code> if given <code>String</code> is a member of
	 * given <code>String[]</code>, <code>false</code> otherwise.
	 */
	public static boolean inSilently(String val, String[] values, boolean caseSensitive) {
		try {
			return in(val, values, caseSensitive);
		} catch (Exception e) {
			/* just catch exception */
		}
		return false;
	}

	public static boolean includeHebrew(String val) {
		if (isEmpty(val))
			return false;
		// Matches when any part of the text falls in the listed Hebrew letter, point and
		// punctuation ranges, or is the zero-width joiner.
		return RegexUtil.testInclude(val, "[\\u05D0-\\u05EA\\u05F0-\\u05F2"
				+ "\\u05BE\\u05C0\\u05C3\\u05F3\\u05F4\\u05B0-\\u05C4"
				+ "\\u0591-\\u05AF\\u200D]+");
	}

	/**
	 * Tests if given value is assigned. Which means that <code>null</code> is
	 * not accepted.
	 * 
	 * @param val to check.
	 * @return if given value is assigned (non null).
	 */
	public static boolean isAssigned(Object val) {
		return val != null;
	}

	/**
	 * Tests if given value is assigned. Which means that <code>null</code> is
	 * not accepted, empty string is also not accepted (<code>length > 0</code>)
	 * and, finally, string with value <code>null</code> is also not accepted
	 * (will happen if calling String.valueOf(Object).
	 * 
	 * @param val to check.
	 * @return if given value is assigned (non null, non empty, and text value is
	 * not "null").
	 */
	public static boolean isAssigned(String val) {
		// The text is trimmed before the length test, so "  " counts as unassigned. "NULL" is
		// rejected as well, matching text produced by String.valueOf(null).
		return val != null && val.trim().length() > 0 && !val.equalsIgnoreCase("null");
	}

	/**
	 * Tests if given value is assigned. Which means that <code>null</code> is
	 * not accepted, and empty collection is also not accepted
	 * (<code>values.size() &gt; 0</code>).
	 * 
	 * @param values to check.
	 * @return if given value is assigned (non null, non empty).
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isAssigned(Collection values) {
		return values != null && values.size() > 0;
	}

	/**
	 * Tests if given value is assigned. Which means that <code>null</code> is
	 * not accepted, and empty array is also not accepted (<code>val.length > 0</code>).
	 * 
	 * @param val to check.
	 * @return if given value is assigned (non null, non empty).
	 */
	public static boolean isAssigned(Object[] val) {
		// Unlike the Collection overload, the array check also fails if any single element is
		// null.
		if (val == null || val.length == 0) {
			return false;
		}
		for (int i = 0; i < val.length; i++) {
			if (isEmpty(val[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tests if given value is assigned. Which means that <code>null</code> is
	 * not accepted, and empty array is also not accepted (<code>val.length > 0</code>).
	 * <strong>And</strong>, every value in array is also tested.
	 * 
	 * @param val to check.
	 * @return if given value is assigned (non null, non empty).
	 */
	public static boolean isAssigned(String[] val) {
		if (val == null || val.length == 0) {
			return false;
		}
		// Each element goes through isEmpty(String), so one blank entry or one "null" text makes
		// the whole array unassigned.
		for (int i = 0; i < val.length; i++) {
			if (isEmpty(val[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tests if given value is empty. Which means that <code>null</code> is
	 * accepted.
	 * 
	 * @param val to test.
	 * @return true if given value is empty, false otherwise.
	 * @see AssignChecker#isAssigned(Object)
	 */
	public static boolean isEmpty(Object val) {
		return !isAssigned(val);
	}

	/**
	 * Tests if given value is empty. Which means that <code>null</code> and empty
	 * string (<code>length == 0</code>) are accepted.
	 * 
	 * @param val to test.
	 * @return true if given value is empty, false otherwise.
	 * @see AssignChecker#isAssigned(String)
	 */
	public static boolean isEmpty(String val) {
		return !isAssigned(val);
	}

	/**
	 * Tests if given value is empty. Which means that <code>null</code> and empty
	 * collection (<code>size == 0</code>) are accepted.
	 * 
	 * @param values to test.
	 * @return true if given value is empty, false otherwise.
	 * @see AssignChecker#isAssigned(Collection)
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isEmpty(Collection values) {
		return !isAssigned(values);
	}

	/**
	 * Tests if given value is empty. Which means that <code>null</code> and empty
	 * array (<code>length == 0</code>) are accepted.
	 * 
	 * @param values to test.
	 * @return true if given value is empty, false otherwise.
	 * @see AssignChecker#isAssigned(Object[])
	 */
	public static boolean isEmpty(Object[] values) {
		return !isAssigned(values);
	}

	/**
	 * Tests if given value is empty. Which means that <code>null</code> and empty
	 * array (<code>length == 0</code>) are accepted.
	 * 
	 * @param values to test.
	 * @return true if given value is empty, false otherwise.
	 * @see AssignChecker#isAssigned(String[])
	 */
	public static boolean isEmpty(String[] values) {
		return !isAssigned(values);
	}

	public static boolean isHebrew(String val) {
		if (isEmpty(val))
			return false;
		// Unlike includeHebrew, the whole string must consist of these characters. Spaces and
		// digits are outside the class, so a string containing them fails.
		return RegexUtil.testEquals(val, "[\\u05D0-\\u05EA\\u05F0-\\u05F2"
				+ "\\u05BE\\u05C0\\u05C3\\u05F3\\u05F4\\u05B0-\\u05C4"
				+ "\\u0591-\\u05AF\\u200D]+");
	}

}

package udk.android.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import udk.android.code.KeepName;

/**
 * {@link Regex} utility class
 * 
 *
 */
@KeepName
public class RegexUtil implements Serializable
{
	public static final String AMP = "&";
	/**
	 * XML escaped "&" string
	 */
	public static final String ESCAPED_AMP = "&amp;";
	private static final String FIRSTWORD = "^([^\\s]*).*$";
	private static final long serialVersionUID = -6849358413016619132L;
	/**
	 * whitespace regularExpression
	 */
	public static final String WHITESPACE = "\\s";
	/**
	 * Each thread keeps its own cache of reusable matchers keyed by pattern string, since a
	 * Matcher is not shareable across threads.
	 */
	private static final ThreadLocal THREAD_LOCAL_MATCHER_MAP = new ThreadLocal()
	{
		protected final Object initialValue()
		{
            return new HashMap(50);
        }
    };
    /**
     * Find first matched string with regular expression
     * 
     * @param target target {@link String}
     * @param patternString regular expression {@link String}
     * @param matchedIndex matched {@link Pattern} index
     * @return first matched string
     */
	public static String findFirst(String target, String patternString, int matchedIndex)
	{
		String result = null;
		Matcher matcher = getMatcher(patternString, target);
		// An index of zero or less returns the whole match; no match returns null.
		if (matcher.find()) result = matchedIndex <= 0 ? matcher.group() : matcher.group(matchedIndex);
		recycleMatcher(matcher);
		return result;
	}
	/**
     * Find first matched string with regular expression
     * 
     * @param target target {@link String}
     * @param pattern {@link Pattern} object
     * @param matchedIndex matched {@link Pattern} index
     * @return first matched string
     */
	public static String findFirst(String target, Pattern pattern, int matchedIndex)
	{
		String result = null;
		// This overload does not use the matcher cache.
		Matcher matcher = pattern.matcher(target);
		if (matcher.find()) result = matchedIndex <= 0 ? matcher.group() : matcher.group(matchedIndex);
		return result;
	}
	/**
     * Find {@link Parameter} value
     * 
     * @param target target {@link String}
     * @param parameterName {@link Parameter} name
     * @return {@link Parameter} value
     */
	public static String findParameterValue(String target, String parameterName)
	{
		// The parameter name is inserted into the regex unescaped, so regex metacharacters in it
		// take effect; the value is the shortest text up to the next "&" or end.
		return findFirst(target, "(^|\\"+AMP+")(" + parameterName + "=)(.*?)($|\\"+AMP+")", 3);
	}
	/**
     * Find {@link Parameter} value from {@link URL} {@link String}
     * 
     * @param target target {@link String}, exclude question mark
     * @param parameterName {@link Parameter} name
     * @return {@link Parameter} value
     */
	public static String findParameterValueFormURL(String target, String parameterName)
	{
		// Also accepts a parameter directly after "?".
		return findFirst(target, "(^|\\"+AMP+"|\\?)(" + parameterName + "=)(.*?)($|\\"+AMP+")", 3);
	}
	/**
     * Get first word
     *            
     * @param target target {@link String}
     * @return first word
     */
	public static String getFirstWord(String target)
	{
		String result = null;
    	Matcher matcher = getMatcher(FIRSTWORD, target);
        if (null != matcher && matcher.matches()) result = matcher.group(1);
        recycleMatcher(matcher);
        return result;
	}
	/**
	 * Get {@link Matcher} Object
	 * 
	 * @param pattern regular expression {@link String}
	 * @param target target {@link String}
	 * @return {@link Matcher} Object
	 */
	public static Matcher getMatcher(String pattern, CharSequence target)
	{
        if (pattern == null) throw new IllegalArgumentException("String 'pattern' must not be null");
        
        final Map threadLocalMatchers = (Map)THREAD_LOCAL_MATCHER_MAP.get();
        // A cached matcher is removed from the map while in use, so a nested call with the same
        // pattern compiles a new one instead of resetting this one.
        Matcher result = (Matcher)threadLocalMatchers.get(pattern);
        if (result == null)
        {
        	result = Pattern.compile(pattern).matcher(target);
        }
        else
        {
        	threadLocalMatchers.put(pattern, null);
            result.reset(target);
        }
        return result;
    }
	public static void main(String[] args) throws Exception
	{
		
	}
	/**
     * Match pattern strings from given pattern expression 
     * 
     * @param target target {@link String}
     * @param patternString regular expression {@link String}
     * @return pattern strings
     */
	public static String[] match(String target, String patternString)
    {
		// Returns null rather than an empty array when nothing matches.
		Matcher matcher = getMatcher(patternString, target);
		List matchedList = new ArrayList();
        while(matcher.find())
        {
        	matchedList.add(matcher.group());
        }
        recycleMatcher(matcher);
        return AssignChecker.isEmpty(matchedList) ? null : (String[])matchedList.toArray(new String[0]);
    }
	/**
     * Match pattern strings from given {@link Pattern} object 
     * 
     * @param target target {@link String}
     * @param pattern {@link Pattern} object
     * @return pattern strings
     */
	public static String[] match(String target, Pattern pattern)
    {
		Matcher matcher = pattern.matcher(target);
		List matchedList = new ArrayList();
        while(matcher.find())
        {
        	matchedList.add(matcher.group());
        }
        return AssignChecker.isEmpty(matchedList) ? null : (String[])matchedList.toArray(new String[0]);
    }
	/**
     * Check if matches
     * 
     * @param pattern regular expression {@link String}
     * @param target target {@link String}
     * @return true if target {@link String} matches 'pattern' expression  
     */
	public static boolean matches(String pattern, CharSequence target)
    {
        Matcher matcher = getMatcher(pattern, target);
        boolean result = matcher.matches();
        recycleMatcher(matcher);
        return result;
    }
	/**
	 * Recycle {@link Matcher}
	 *  
	 * @param matcher {@link Matcher} Object
	 */
	public static void recycleMatcher(Matcher matcher)
    {
        ((Map)THREAD_LOCAL_MATCHER_MAP.get()).put(matcher.pattern().pattern(), matcher);
    }
	/**
     * Replace all matched {@link Pattern}
     * 
     * @param pattern regular expression {@link String}
     * @param target target {@link String}
     * @param replacement the {@link Replacement} {@link String}
     * @return result {@link String} if replacement succeed
     */
	public static String replaceAll(String pattern, CharSequence target, String replacement)
    {
		Matcher matcher = getMatcher(pattern, target);
		String result = matcher.replaceAll(replacement);
        recycleMatcher(matcher);
        return result;
    }
	/**
     * Replace first matched {@link Pattern}
     * 
     * @param pattern regular expression {@link String}
     * @param target target {@link String}
     * @param replacement the {@link Replacement} {@link String}
     * @return result {@link String} if replacement succeed
     */
	public static String replaceFirst(String pattern, CharSequence target, String replacement)
    {
		Matcher matcher = getMatcher(pattern, target);
		String result = matcher.replaceFirst(replacement);
        recycleMatcher(matcher);
        return result;
    }
	/**
     * Split {@link String}
     * 
     * @param pattern regular expression {@link String}
     * @param target target {@link String}
     * @return result {@link String} array if succeeds
     */
	public static String[] split(String pattern, CharSequence target)
    {
        Matcher matcher = getMatcher(pattern, target);
        // Splits with the compiled pattern; the matcher itself is only fetched to reuse the cached
        // compilation.
        String[] result = matcher.pattern().split(target);
        recycleMatcher(matcher);
        return result;
    }
	/**
	 * Check if target string matches 'pattern'
	 * 
	 * @return true if 'pattern' is equal to target string, false otherwise
	 */
	@KeepName
	public static boolean testEquals(String target, String pattern)
	{
		Matcher matcher = getMatcher(pattern, target);
		boolean result = matcher.matches();
        recycleMatcher(matcher);
        return result;
	}
	/**
	 * Check if target string includes 'pattern'
	 * 
	 * @return true if 'pattern' is included in target string, false otherwise
	 */
	@KeepName
	public static boolean testInclude(String target, String pattern)
	{
		Matcher matcher = getMatcher(pattern, target);
		boolean result = matcher.find();
        recycleMatcher(matcher);
        return result;
	}
}

package udk.android.util;

import udk.android.code.KeepName;

/**
 * {@link Random} utility class
 *
 */
@KeepName
public class RandomUtil
{
	/**
	 * Get random {@link Alphabet} character
	 * 
	 * @return random {@link Alphabet} character
	 */
	public static char getRandomAlphabet()
	{
		// A count of 25 covers 26 values, 'a' through 'z'.
		return (char)getRandomInFromCount('a', 25);
	}
	/**
	 * Get random {@link Alphabet} {@link String}
	 * 
	 * @return random {@link Alphabet} {@link String}
	 */
	@KeepName
	public static String getRandomAlphabetString(int length)
	{
		StringBuffer result = new StringBuffer();
		for(int i = 0;i < length;i++)
		{
			result.append(getRandomAlphabet());
		}
		return result.toString();
	}
	/**
	 * Get random integer between 'from' and 'from' + 'count'
	 * 
	 * @return random integer between 'from' and 'from' + 'count'
	 */
	public static int getRandomInFromCount(int from, int count)
	{
		// Result lies in from..from+count inclusive, e.g. from 0 and count 2 gives 0, 1 or 2.
		return (int)(Math.random() * (count + 1) + from);
	}
	/**
	 * Get random integer between 'from' and 'to'
	 * 
	 * @return random integer between 'from' and 'to'
	 */
	public static int getRandomInFromTo(int from, int to)
	{
		// Both ends are inclusive.
		return getRandomInFromCount(from, to - from);
	}
	/**
	 * Get random {@link Alphabet} {@link String} - [a-zA-Z], [0-9]
	 * 
	 * @return random {@link Alphabet} {@link String}
	 */
	@KeepName
	public static String getRandomWordString(int length)
	{
		StringBuffer result = new StringBuffer();
		// Characters between '9' and 'A' and between 'Z' and 'a' are drawn but discarded, so the
		// loop repeats until length accepted characters exist; length zero or less returns an
		// empty string.
		while(result.length() < length)
		{
			char newChar = (char)getRandomInFromTo('0', 'z');
			if (RegexUtil.testEquals("" + newChar, "[0-9a-zA-Z]{1,1}"))
			{
				result.append(newChar);
			}
		}
		return result.toString();
	}
	/**
	 * For test
	 */
	public static void main(String[] args) throws Exception
	{
		System.out.println(getRandomWordString(16));
	}
}

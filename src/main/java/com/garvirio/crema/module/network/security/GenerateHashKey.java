/*
 * Hashes a string with a named MessageDigest algorithm and returns the digest as lowercase hex, or
 * null if the algorithm is unavailable.
 */
package com.garvirio.crema.module.network.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GenerateHashKey
{
	public static String MD5(String text)
	{
		return generate(text, "MD5");
	}
	
	public static String SHA256(String text)
	{
		return generate(text, "SHA-256");
	}

	public static String generate(String text, String type)
	{
		String 			returnVal 	= null;
		MessageDigest 	md 			= null;
		
		try
		{
			md = MessageDigest.getInstance(type);		// MD2, MD5, SHA-1, or SHA-256
			md.update(text.getBytes());
			byte[] bytes = md.digest();

			StringBuffer fileName = new StringBuffer();
			for (int i = 0; i < bytes.length; i++)
			{
				// Adding 256 forces a three-digit hex value, and substring drops the leading 1 to
				// keep a zero-padded pair: 0x0A gives 266, then "10a", then "0a".
				String hex = Integer.toString((0xFF & bytes[i]) + 256, 16);
				fileName.append(hex.substring(1));
			}
			returnVal = fileName.toString();

		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}


	    return returnVal;
	}
}

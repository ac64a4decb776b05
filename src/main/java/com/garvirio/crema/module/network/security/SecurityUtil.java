/*
 * Groups symmetric-cipher and MAC helpers. The one-shot methods for AES, Blowfish, DES and Triple
 * DES in ECB mode build a fresh key and Cipher on each call, turn text into bytes with the
 * platform default charset, and return null on any failure. The Triple DES CBC pair instead share
 * two static Cipher objects that setTripleDesKeyAndIV must prepare first. encryptTripleDesCBC
 * emits trimmed Base64 and decryptTripleDesCBC expects Base64, which is how KEPH_JSON_OBJECT
 * stores its field values.
 */
package com.garvirio.crema.module.network.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil
{
	/**
	 * These are shared by every caller of the CBC methods and stay null until setTripleDesKeyAndIV
	 * succeeds. doFinal returns a cipher to its initialized state, so they can be reused.
	 */
	private static Cipher	_enccipher;
	private static Cipher	_deccipher;

	
	/**
	 * Despite the throws clause, every failure is caught and printed, so the caller sees a null
	 * result instead. The key string's default-charset bytes are used directly as the MAC key.
	 */
	public static byte[] HMAC_SHA1(String encryptText, String encryptKey) throws SignatureException
	{
		byte[] rawHmac	= null;

		try
		{
            // get an hmac_sha1 key from the raw key bytes
	        SecretKeySpec signingKey = new SecretKeySpec(encryptKey.getBytes(), "HmacSHA1");
	
	        // get an hmac_sha1 Mac instance and initialize with the signing key
	        Mac mac = Mac.getInstance("HmacSHA1");
	        mac.init(signingKey);
	
	        // compute the hmac on input data bytes
	        rawHmac = mac.doFinal( encryptText.getBytes() );
		}
        catch (Exception e)
        {
        	e.printStackTrace();
		}

        return rawHmac;
	}
	
	public static String decryptAES128(byte[] encrypted, String encryptKey)
	{
		String strResult = null;

		try
		{
			Key key = new SecretKeySpec(encryptKey.getBytes(), "AES");
			// A bare "AES" transformation lets the provider pick mode and padding. The key bytes
			// must be 16, 24 or 32 long, or init throws and null is returned.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] original = cipher.doFinal(encrypted);

			strResult = new String(original);
		}
		catch (Exception e)
		{
			return null;
		}

		return strResult;
	}

	/**
	 * Mirrors decryptAES128 with a Blowfish key and the provider's default Blowfish mode and
	 * padding.
	 */
	public static String decryptBlowfish(byte[] encrypted, String encryptKey)
	{
		String strResult = null;

		try
		{
			Key key = new SecretKeySpec(encryptKey.getBytes(), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] original = cipher.doFinal(encrypted);

			strResult = new String(original);
		}
		catch (Exception e)
		{
			return null;
		}

		return strResult;
	}
	
	public static String decryptDES(byte[] encrypted, String encryptKey)
	{
		String strResult = null;
		
		try
		{
            // DESKeySpec needs at least 8 key bytes and uses only the first 8; a shorter key
            // throws and the method returns null.
            DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes());
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] original = cipher.doFinal(encrypted);
			
			strResult = new String(original);
		}
		catch (Exception e)
		{
			return null;
		}

		return strResult;
	}

	public static String decryptTripleDES(byte[] encrypted, String encryptKey)
	{
		String strResult = null;

		try
		{
			// DESedeKeySpec needs at least 24 key bytes and uses the first 24, here in ECB mode
			// with PKCS5 padding.
			DESedeKeySpec keySpec = new DESedeKeySpec(encryptKey.getBytes());
			SecretKey key = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] original = cipher.doFinal(encrypted);

			strResult = new String(original);
		}
		catch (Exception e)
		{
			return null;
		}

		return strResult;
	}

	public static String decryptTripleDesCBC(String source, String encryptType)
	{
		byte[]	encryptMsg;

		try
		{
			// encryptType is used as the charset for turning source into bytes before Base64
			// decoding, not as a cipher choice.
			encryptMsg = Base64.decode(source.getBytes(encryptType), Base64.DEFAULT);
		}
		catch (UnsupportedEncodingException e1)
		{
			encryptMsg = null;
			e1.printStackTrace();
		}
		
		String strResult = null;
		try
		{
			byte[] original	= _deccipher.doFinal(encryptMsg);
			strResult		= new String(original);
		}
		catch(BadPaddingException|IllegalBlockSizeException e)
		{
			System.out.println("Invalid Key");	
		}
		
		return strResult;
	}

	/**
	 * The encrypt methods follow the same key rules as the matching decrypt methods. They return
	 * raw cipher bytes, not Base64, so their output feeds those methods directly.
	 */
	public static byte[] encryptAES128(String raw, String encryptKey)
	{
		byte[] encrypted = null;

		try
		{
			Key key = new SecretKeySpec(encryptKey.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encrypted = cipher.doFinal(raw.getBytes());
		}
		catch (Exception e)
		{
			return null;
		}

		return encrypted;
	}

	public static byte[] encryptBlowfish(String raw, String encryptKey)
	{
		byte[] encrypted = null;

		try
		{
			Key key = new SecretKeySpec(encryptKey.getBytes(), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encrypted = cipher.doFinal(raw.getBytes());
		}
		catch (Exception e)
		{
			return null;
		}

		return encrypted;
	}
	
	public static byte[] encryptDES(String raw, String encryptKey)
	{
		byte[] encrypted = null;
		
		try
		{
            DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes());
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encrypted = cipher.doFinal(raw.getBytes());
		}
		catch (Exception e)
		{
			return null;
		}

		return encrypted;
	}

	public static byte[] encryptTripleDES(String raw, String encryptKey)
	{
		byte[] encrypted = null;

		try
		{
			DESedeKeySpec keySpec = new DESedeKeySpec(encryptKey.getBytes());
			SecretKey key = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encrypted = cipher.doFinal(raw.getBytes());
		}
		catch (Exception e)
		{
			return null;
		}

		return encrypted;
	}
	
	public static String encryptTripleDesCBC(String source, String encryptType)
	{
		byte[]	encryptMsg;

		try
		{
			// As in decryptTripleDesCBC, encryptType names the charset for the plaintext bytes.
			encryptMsg = source.getBytes(encryptType);
		}
		catch (UnsupportedEncodingException e)
		{
			encryptMsg = null;
			e.printStackTrace();
		}
		
		String strResult = null;
		try
		{
			byte[] original	= _enccipher.doFinal(encryptMsg);
			// Base64.DEFAULT inserts line breaks, and trim drops only the final one, so a long
			// result can still contain inner newlines.
			strResult		= new String(Base64.encode(original, Base64.DEFAULT)).trim();
		}
		catch(BadPaddingException|IllegalBlockSizeException e)
		{
			System.out.println("Invalid Key");	
		}
		
		return strResult;
	}

	/**
	 * Must run before either CBC method. The key is used as raw DESede key bytes, and failures are
	 * only printed, so the ciphers may be left unset.
	 */
	public static void setTripleDesKeyAndIV(byte[] key, byte[] iv)
	{
		try
		{
			SecretKeySpec		skeySpec	= new SecretKeySpec(key, "DESede");
			// The IV is cut or zero-padded to 8 bytes, the DESede block size; a 6-byte IV gets two
			// trailing zeros.
			IvParameterSpec		ivp			= new IvParameterSpec(Arrays.copyOf(iv, 8));

			_enccipher	= Cipher.getInstance("DESede/CBC/PKCS5Padding");
			_enccipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivp);

			_deccipher	= Cipher.getInstance("DESede/CBC/PKCS5Padding");
			_deccipher.init(Cipher.DECRYPT_MODE, skeySpec, ivp);
		}
		catch(InvalidAlgorithmParameterException e)
		{
			System.out.println("Invalid Algorithm");	
		}
		catch(NoSuchPaddingException e)
		{
			System.out.println("No Such Padding");	
		}
		catch(NoSuchAlgorithmException e)
		{
			System.out.println("No Such Algorithm");	
		}
		catch(InvalidKeyException e)
		{
			System.out.println("Invalid Key");	
		}
	}
	
	/**
	 * Lowercase hex digits indexed by nibble value.
	 */
	static final byte[] HEX_CHAR_TABLE =
    {
        (byte)'0', (byte)'1', (byte)'2', (byte)'3',
        (byte)'4', (byte)'5', (byte)'6', (byte)'7',
        (byte)'8', (byte)'9', (byte)'a', (byte)'b',
        (byte)'c', (byte)'d', (byte)'e', (byte)'f'
    };    

    public static String toHexString(byte[] raw) throws UnsupportedEncodingException 
    {       
        byte[] hex = new byte[2 * raw.length];
        int index = 0;

        for (byte b : raw) 
        {
            // Masking removes sign extension: for byte -1, v is 255, giving 'f' from the high
            // nibble and 'f' from the low.
            int v = b & 0xFF;
            hex[index++] = HEX_CHAR_TABLE[v >>> 4];
            hex[index++] = HEX_CHAR_TABLE[v & 0xF];
        }

        // ASCII is enough here because the table holds only ASCII digits and letters.
        return new String(hex, "ASCII");
    }
}

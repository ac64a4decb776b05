/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and passes ciphertext
 * around as Base64 text. The constructor derives the AES key once from the key text. Both methods
 * build a fresh Cipher on each call, with an IV taken from the first 16 characters of that same
 * text. A value from encrypt therefore decrypts only on an instance that holds the same key text.
 */
package app.book.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesCipher {
	
	private String keyText = "YOUR_AES_KEY_PLACEHOLDER_32CHARS";
	/**
	 * The IV is the key text's first 16 characters. This gives the 16-byte IV that CBC on AES
	 * needs, as long as those characters are single-byte in UTF-8.
	 */
	private String varText = keyText.substring(0, 16);
	private Key secretKey; 
	
	public AesCipher() throws UnsupportedEncodingException
	{
		// The key is always 16 bytes, which selects AES-128. A 32-byte key text is cut to its
		// first 16 bytes, while a 10-byte text would fill the first 10 bytes and leave the last 6
		// zero.
		byte[] key = new byte[16];
		byte[] biKey = keyText.getBytes("UTF-8");
		int len = biKey.length;
		if (len > 16)
		{
			len = 16;
		}
		System.arraycopy(biKey, 0, key, 0, len);
		secretKey = new SecretKeySpec(key, "AES");
	}

	public String decrypt(String in) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(varText.getBytes("UTF-8")));
		
		// The input must be Base64 as produced by encrypt. A wrong key or IV, or damaged data,
		// shows up as BadPaddingException or IllegalBlockSizeException from doFinal.
		byte[] base64In = in.getBytes();
		byte[] base64Dec = Base64.decodeBase64(base64In);
		byte[] bOut = null;
		bOut = cipher.doFinal(base64Dec);
		
		return new String(bOut, "UTF-8");
	}

	/**
	 * text를 AES 암호화 하는 함수입니다.
	 * @param text : 암호화할 text
	 * @return 암호화된 값을 Base64로 인코딩하여 리턴합니다.
	 * @throws UnsupportedEncodingException 
	 * @throws InvalidAlgorithmParameterException 
	 * @throws NoSuchPaddingException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 */
	public String encrypt( String text ) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException{
	
		Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
		IvParameterSpec iv = new IvParameterSpec(varText.getBytes());
		cipher.init( Cipher.ENCRYPT_MODE, secretKey, iv);
		
		byte[] bEnc = cipher.doFinal( text.getBytes("UTF-8") );
		byte[] base64Enc = Base64.encodeBase64( bEnc );
		
		return new String( base64Enc );
	}
}

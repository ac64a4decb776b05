/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding and carries the ciphertext as Base64
 * text. The constructor derives both the key and the IV from the key field once. Each call then
 * builds a fresh Cipher, so an instance holds no per-call cipher state. aesDecode only reverses
 * aesEncode output made with the same key field.
 */
package com.garvirio.crema.module.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Aes256Cipher {

    private String key = "PLACEHOLDER-KEY-0123456789abcdef";
    private String iv;
    private Key keySpec;

    public Aes256Cipher() throws UnsupportedEncodingException {
        // The IV is the first 16 characters of key; a key shorter than 16 characters makes
        // substring throw StringIndexOutOfBoundsException.
        this.iv = key.substring(0, 16);

        // The AES key is always exactly 16 bytes. A 20-byte UTF-8 key is cut to its first 16
        // bytes, and a 10-byte one is copied in and followed by six zero bytes.
        byte[] keyBytes = new byte[16];
        byte[] b = key.getBytes("UTF-8");
        int len = b.length;

        if(len > keyBytes.length) {
            len = keyBytes.length;
        }
        System.arraycopy(b, 0, keyBytes, 0, len);
        this.keySpec = new SecretKeySpec(keyBytes, "AES");
    }

    public String aesEncode(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

        byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
        return new String(Base64.encodeBase64(encrypted));
    }

    public String aesDecode(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        // Reverses aesEncode by Base64-decoding first, then decrypting. Input that was altered or
        // encrypted under another key usually fails with BadPaddingException at doFinal.
        byte[] decodedBytes = Base64.decodeBase64(str.getBytes());
        byte[] original = cipher.doFinal(decodedBytes);
        return new String(original,"UTF-8");
    }
}

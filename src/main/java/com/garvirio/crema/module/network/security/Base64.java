package com.garvirio.crema.module.network.security;

/**
 * Base64 (RFC 4648, with padding) of bytes to characters and back.
 */
public class Base64 {
	public static char[] encode(byte[] in) {
		return java.util.Base64.getEncoder().encodeToString(in).toCharArray();
	}

	public static byte[] decode(char[] in) {
		return java.util.Base64.getMimeDecoder().decode(new String(in));
	}
}

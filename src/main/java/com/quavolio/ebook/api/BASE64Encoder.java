package com.quavolio.ebook.api;

/**
 * Base64 text of a byte array, as ApiAuth sends the encrypted password.
 */
class BASE64Encoder {

    static char[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
    }
}

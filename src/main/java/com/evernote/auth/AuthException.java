/*
 * Unchecked exception carrying a message and optional cause, constructible only within its
 * package.
 */
package com.evernote.auth;

public class AuthException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	AuthException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }

    AuthException(String string) {
        super(string, null);
    }
}

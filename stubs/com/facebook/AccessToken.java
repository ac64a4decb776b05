// Stand-in for the Facebook SDK's AccessToken (not served): nobody signs in here, so there is no
// current token.
package com.facebook;

public final class AccessToken {
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}

// Stand-in for the Facebook SDK's FacebookSdk (not served): there is no sign-in service here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
    }
}

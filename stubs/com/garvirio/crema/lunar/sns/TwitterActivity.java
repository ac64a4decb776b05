// Stand-in for the app's Twitter sign-in screen, built on the Twitter SDK, which is not served.
// No Twitter sign-in exists here: the user is never signed in to Twitter.
package com.garvirio.crema.lunar.sns;

import android.app.Activity;
import android.content.Context;

public class TwitterActivity extends Activity {

    /** "Y": no Twitter sign-in is held. */
    public static String isTwitterUnAuth(Context context) {
        return "Y";
    }

    /** There is no saved Twitter sign-in to forget. */
    public static void delTwitterAutoAuth(Context context) {
    }
}

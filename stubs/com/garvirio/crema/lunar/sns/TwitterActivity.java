// Stand-in for the app's Twitter sign-in screen, built on the Twitter SDK, which is not served.
// No Twitter sign-in service exists here: the screen closes at once and the user is never signed in.
package com.garvirio.crema.lunar.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class TwitterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    /** "Y": no Twitter sign-in is held. */
    public static String isTwitterUnAuth(Context context) {
        return "Y";
    }

    /** There is no saved Twitter sign-in to forget. */
    public static void delTwitterAutoAuth(Context context) {
    }
}

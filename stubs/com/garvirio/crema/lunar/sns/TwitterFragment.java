// Stand-in for the app's Twitter settings screen, built on the Twitter SDK, which is not served.
// It shows an empty screen: no Twitter sign-in exists here.
package com.garvirio.crema.lunar.sns;

import android.support.v4.app.Fragment;

public class TwitterFragment extends Fragment {
}

// Stand-in for the Evernote Android SDK's EvernoteLoginFragment (not served): the login result
// callback the activity implements.
package com.evernote.client.android.login;

public class EvernoteLoginFragment {
    public interface ResultCallback {
        void onLoginFinished(boolean successful);
    }
}

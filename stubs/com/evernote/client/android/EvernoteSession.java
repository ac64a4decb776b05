// Stand-in for the Evernote Android SDK's EvernoteSession (not served): there is no Evernote
// sign-in here, so nobody is ever logged in; an authentication attempt ends as a failed login,
// reported to the activity's EvernoteLoginFragment.ResultCallback as the SDK reports it.
package com.evernote.client.android;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.android.login.EvernoteLoginFragment;

public class EvernoteSession {

    public enum EvernoteService {
        SANDBOX, PRODUCTION
    }

    private static EvernoteSession instance;

    public static EvernoteSession getInstance() {
        return instance;
    }

    public EvernoteSession asSingleton() {
        instance = this;
        return this;
    }

    public boolean isLoggedIn() {
        return false;
    }

    public void authenticate(Activity activity) {
        if (activity instanceof EvernoteLoginFragment.ResultCallback) {
            ((EvernoteLoginFragment.ResultCallback) activity).onLoginFinished(false);
        }
    }

    public boolean logOut() {
        return false;
    }

    public EvernoteClientFactory getEvernoteClientFactory() {
        return new EvernoteClientFactory();
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setEvernoteService(EvernoteService service) {
            return this;
        }

        public Builder setSupportAppLinkedNotebooks(boolean support) {
            return this;
        }

        public Builder setForceAuthenticationInThirdPartyApp(boolean force) {
            return this;
        }

        public EvernoteSession build(String consumerKey, String consumerSecret) {
            return new EvernoteSession();
        }
    }
}

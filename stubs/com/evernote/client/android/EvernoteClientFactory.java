// Stand-in for the Evernote Android SDK's EvernoteClientFactory (not served).
package com.evernote.client.android;

import com.evernote.client.android.asyncclient.EvernoteUserStoreClient;

public class EvernoteClientFactory {
    public EvernoteUserStoreClient getUserStoreClient() {
        return new EvernoteUserStoreClient();
    }
}

// Stand-in for the Evernote Android SDK's EvernoteUserStoreClient (not served): with nobody
// logged in, the user store refuses as Evernote does without authentication.
package com.evernote.client.android.asyncclient;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.User;

public class EvernoteUserStoreClient {
    public User getUser() throws EDAMUserException {
        throw new EDAMUserException(EDAMErrorCode.AUTH_EXPIRED);
    }
}

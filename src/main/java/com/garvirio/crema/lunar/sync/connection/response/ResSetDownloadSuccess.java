/*
 * Response with no fields of its own whose success requires resultCode to be exactly "100".
 */
package com.garvirio.crema.lunar.sync.connection.response;

import android.text.TextUtils;

public class ResSetDownloadSuccess extends ResBaseObject {

    /**
     * Null or empty resultCode returns false first.
     */
    @Override
    public boolean isSuccess() {
        if(TextUtils.isEmpty(resultCode)) return false;
        if(resultCode.equals("100")) return true;
        return false;
    }
}

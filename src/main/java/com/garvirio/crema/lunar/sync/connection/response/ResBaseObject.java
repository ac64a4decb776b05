/*
 * Base response holding resultCode and resultMessage, with a numeric success check.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import app.book.util.Logger;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

public class ResBaseObject extends CremaJsonObject {
    public String resultCode;
    public String resultMessage;

    /**
     * Parses resultCode as an int. "1" gives true, while "0" and "-5" give false; null and "abc"
     * also give false, each after a logged NumberFormatException.
     */
    public boolean isSuccess() {

        try {
            int resCode = Integer.parseInt(resultCode);
            if (resCode > 0) return true;
        } catch (Exception e) {
            Logger.error("yes24", e.toString());
        }

        return false;
    }
}

/*
 * Plain response holding result and resultMsg strings, with no isSuccess check.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

public class ResBookClubCouponInsert extends CremaJsonObject {
    public String result;
    public String resultMsg;
}

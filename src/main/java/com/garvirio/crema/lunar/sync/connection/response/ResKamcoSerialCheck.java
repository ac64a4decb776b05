/*
 * Two-field response: a boolean Result and a Library string.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

public class ResKamcoSerialCheck extends CremaJsonObject {
    public boolean Result;
    public String Library;
}

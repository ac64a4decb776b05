/*
 * Response with a success flag, a message, a Token and a modifyToken flag. It is Serializable, so
 * it can go through Java serialization.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.io.Serializable;

public class ResEbook extends CremaJsonObject implements Serializable {
    public boolean success;
    public boolean modifyToken;
    public String Token;
    public String message;
}

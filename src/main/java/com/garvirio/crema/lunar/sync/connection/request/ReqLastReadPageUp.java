package com.garvirio.crema.lunar.sync.connection.request;

/**
 * Last-page upload: the annotation upload's shape sent under its own method name; the reply is
 * a ResLastReadPageSync.
 */
public class ReqLastReadPageUp extends ReqAnnotationSyncUp {
    @Override
    public String getMethodName() {
        return "LastReadPageUp";
    }
}

package com.garvirio.crema.lunar.sync.connection.response;

/**
 * Reply to a last-page upload; read as a ResAnnotatePageSync by the sync manager.
 */
public class ResLastReadPageSync extends ResAnnotatePageSync {
}

package com.lanbevia.runaengine.epubviewer;

/**
 * Maps a content path to a resolved string.
 */
public abstract class ContentResolver {
	public abstract String resolve(String path);

	public abstract boolean isAvailable();
}

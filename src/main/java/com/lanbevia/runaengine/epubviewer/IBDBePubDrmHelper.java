package com.lanbevia.runaengine.epubviewer;

/**
 * Maps a content path to its decrypted text.
 */
public abstract class IBDBePubDrmHelper {
	public abstract String getFileContent(String path);

	public abstract boolean isDrm();

	public abstract String getRootContentPath();
}

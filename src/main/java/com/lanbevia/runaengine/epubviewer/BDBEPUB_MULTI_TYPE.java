package com.lanbevia.runaengine.epubviewer;

/**
 * Kind of a multimedia item in a page.
 */
public enum BDBEPUB_MULTI_TYPE {
	MULTI_AUDIO,
	MULTI_VIDEO
}

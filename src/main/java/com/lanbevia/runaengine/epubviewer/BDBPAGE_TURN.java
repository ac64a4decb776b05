package com.lanbevia.runaengine.epubviewer;

/**
 * Why a page load completed.
 */
public enum BDBPAGE_TURN {
	PAGE_PREV,
	PAGE_NEXT,
	PAGE_REFRESH
}

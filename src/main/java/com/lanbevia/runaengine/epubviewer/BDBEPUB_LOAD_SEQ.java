package com.lanbevia.runaengine.epubviewer;

/**
 * How the page being loaded finds its start position.
 */
public enum BDBEPUB_LOAD_SEQ {
	BDBEPUB_LOAD_SEQ_NONE,
	BDBEPUB_LOAD_SEQ_CFI,
	BDBEPUB_LOAD_SEQ_XPATH,
	BDBEPUB_LOAD_SEQ_ANCHOR,
	BDBEPUB_LOAD_SEQ_PAGEINDEX,
	BDBEPUB_LOAD_SEQ_PERCENT
}

package com.lanbevia.runaengine.epubviewer;

/**
 * Callbacks on reading progress over index ranges.
 */
public interface ReadingProgressListener {

	void onUpdate();

	void onIndexChanged(int startIndex);

	void onRangeChanged(int affectedIndex, int affectedSize, int effectedSize);

	void onRangeRemoved(int domTreeIndex, int startIndex, int endIndex);
	
}

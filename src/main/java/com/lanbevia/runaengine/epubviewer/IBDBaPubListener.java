package com.lanbevia.runaengine.epubviewer;

/**
 * Callbacks on reading progress over index ranges.
 */
public interface IBDBaPubListener {

	void onUpdate();

	void OnErrorCode(int startIndex);

	void onApubPlaying(int affectedIndex, int affectedSize, int effectedSize);

	void onRangeRemoved(int domTreeIndex, int startIndex, int endIndex);
	
}

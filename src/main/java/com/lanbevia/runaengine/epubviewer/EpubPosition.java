package com.lanbevia.runaengine.epubviewer;

/**
 * A book location given by spine item plus anchor or offset; spineIndex -1 means none.
 */
public class EpubPosition {
    public int spineIndex = -1;
    public String anchor = "";
    public int offset = 0;
    public String href;
    public BDB_EPUB_POS_TYPE positionType = BDB_EPUB_POS_TYPE.CFI;

    public EpubPosition() {}
}

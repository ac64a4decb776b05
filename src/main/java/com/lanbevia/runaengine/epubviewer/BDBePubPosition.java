package com.lanbevia.runaengine.epubviewer;

/**
 * A book location given by spine item plus anchor or offset; SpineIdx -1 means none.
 */
public class BDBePubPosition {
    public int SpineIdx = -1;
    public String LastReadPosition = "";
    public int Offset = 0;
    public String lastReadPosiStringXPath;
    public BDB_EPUB_POS_TYPE Type = BDB_EPUB_POS_TYPE.CFI;

    public BDBePubPosition() {}
}

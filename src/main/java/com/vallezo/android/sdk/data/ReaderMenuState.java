/*
 * Abstract read-only view of the reader's current state: style, title, history navigation, page
 * position, notes and paging flags, and the available font faces.
 */
package com.vallezo.android.sdk.data;

import java.util.List;

public abstract class ReaderMenuState {

    public abstract ReaderTextStyle getReaderStyle();
    public abstract String getTitle();
    public abstract boolean canGoBack();
    public abstract boolean canGoForward();
    public abstract int getPageCount();
    public abstract int getPageIndex();
    public abstract boolean isShowingNotes();
    public abstract boolean isFixedPagingMode();
    public abstract List<String> getFontFaces();

}

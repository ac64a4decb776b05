/*
 * Keeps a size for each e-pub page, in the same units as absolute scroll positions, and derives
 * each page's start offset and the running total from those sizes. New pages enter through
 * addPageSize and known pages change through updatePageSize, and both rebuild the offset table
 * upward from page 0. findPageIndex, toPagePosition and addPagesOffset convert between an absolute
 * scroll position and a page index plus a position inside that page. The class also records the
 * file, id and index of the last loaded item and of an alternate loaded item, and it holds the
 * annotation and selection tables.
 */
package com.lanbevia.runaengine.epubviewer;

import java.util.Collections;
import java.util.Hashtable;

class BDBWebViewHelper {
    public boolean firstFlag = false;
    public boolean secondFlag = false;
    public boolean thirdFlag = false;
    public boolean fourthFlag = false;
    BDB_EPUB_PAGE_MODE pageMode = BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
    BDB_DEVICE_ORIENTATION orientation = BDB_DEVICE_ORIENTATION.PORTRAIT;
    private int totalSize = 0;
    private String lastLoadedId = "";
    private int lastLoadedIndex = 0;
    private String lastLoadedPath = "";
    private String altId = "";
    private int altIndex = 0;
    private String altPath = "";
    /**
     * Maps a page index to its size, both boxed Integers; pageOffsets maps the same indices to the
     * summed sizes of all lower known pages.
     */
    private Hashtable pageSizes = new Hashtable();
    private Hashtable pageOffsets = new Hashtable();
    private Hashtable anchorTable = new Hashtable();
    Hashtable<String, BDBePubAnnotationItem> annotationItems = new Hashtable<>();
    Hashtable<String, BDBePubAnnotationItem> selectionItems = new Hashtable<>();
    boolean isAnimating = false;

    public BDBWebViewHelper() {

    }

    /**
     * Returns null when no size has been stored for that page.
     */
    public final Integer getPageSize(int index) {
        return (Integer) pageSizes.get(index);
    }

    /**
     * Leaves the four tables null rather than empty. resetAll rebuilds pageSizes, pageOffsets and
     * anchorTable, but not annotationItems.
     */
    public final void clearPageData() {
        annotationItems.clear();
        annotationItems = null;
        pageSizes.clear();
        pageSizes = null;
        anchorTable.clear();
        anchorTable = null;
        pageOffsets.clear();
        pageOffsets = null;
    }

    /**
     * Does nothing for a page that already has a size, so totalSize grows by each page's size only
     * once. Any exception from the rebuild is printed and swallowed. For example, adding page 1
     * with 200 and then page 0 with 100 ends with offsets 0 and 100 and a total of 300.
     */
    public final synchronized void addPageSize(int pageNum, int absPosSize) {
        try {
            if (pageSizes.get(pageNum) == null) {
                pageSizes.put(pageNum, absPosSize);
                // Up to the highest page known, so a page added before a lower one still gets its offset.
                int count = (Integer) Collections.max(pageSizes.keySet()) + 1;
                pageOffsets.clear();
                int total = 0;
                for (int i = 0; i < count; i++) {
                    Integer page = (Integer) pageSizes.get(i);
                    if (page == null)
                        continue;
                    if (pageOffsets.get(i) == null)
                        pageOffsets.put(i, total);
                    total = total + page.intValue();
                }
                totalSize += absPosSize;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final synchronized void setLastLoaded(String fileName, String oper,
                                                 int position) {
        lastLoadedPath = fileName;
        lastLoadedId = oper;
        lastLoadedIndex = position;
    }

    /**
     * Never reads the page number, so every page reports the single current mode.
     */
    public final BDB_EPUB_PAGE_MODE getPageMode(int pageNum) {
        return pageMode;
    }

    public final Integer getPageOffset(int pageNum) {
        return (Integer) pageOffsets.get(pageNum);
    }

    /**
     * Returns the live table, so a caller's changes to it bypass the offset and total bookkeeping.
     */
    public final Hashtable getPageSizes() {
        return pageSizes;
    }

    /**
     * Only replaces a size that is already present. Unlike addPageSize, it recomputes totalSize
     * from the whole table, so the total equals the sum of all stored sizes.
     */
    public final synchronized void updatePageSize(int pageNum, int absPosSize) {
        if (pageSizes.get(pageNum) != null) {
            pageSizes.put(pageNum, absPosSize);
            totalSize = 0;
            pageOffsets.clear();
            int count = (Integer) Collections.max(pageSizes.keySet()) + 1;
            for (int i = 0; i < count; i++) {
                Integer persize = (Integer) pageSizes.get(i);
                if (persize == null)
                    continue;
                if (pageOffsets.get(i) == null)
                    pageOffsets.put(i, totalSize);
                totalSize = totalSize + persize.intValue();
            }
        }
    }

    public final synchronized void setAltLoaded(String fileName, String oper,
                                                int pageNum) {
        altPath = fileName;
        altId = oper;
        altIndex = pageNum;
    }

    public final synchronized int getTotalSize() {
        return totalSize;
    }

    /**
     * Returns the first page whose cumulative end reaches the position, so a position exactly on a
     * boundary belongs to the earlier page. With sizes 100 and 200, a position of 250 gives 1 and
     * 100 gives 0. A missing index below the entry count, or a position past the total, gives -1.
     */
    public final int findPageIndex(int absPosScroll) {
        if ((pageSizes == null) || (pageSizes.size() <= 0))
            return -1;

        int count = pageSizes.size();
        boolean bFound = false;
        int i = 0;
        int total = 0;
        for (; i < count; i++) {
            Integer persize = (Integer) pageSizes.get(i);
            if (persize == null)
                return -1;
            total = total + persize.intValue();
            if (absPosScroll <= total) {
                bFound = true;
                break;
            }
        }
        if (bFound == false)
            return -1;

        return i;
    }

    /**
     * Turns an in-page position into an absolute one by adding the sizes of known pages below
     * fromIndex. With sizes 100 and 200, fromIndex 2 and position 50 give 350. An empty table
     * returns the position unchanged.
     */
    public final int addPagesOffset(int fromIndex, int absScrPosition) {
        if ((pageSizes == null) || (pageSizes.size() <= 0))
            return absScrPosition;

        for (int i = 0; i < fromIndex; i++) {
            Integer persize = (Integer) pageSizes.get(i);
            if (persize != null)
                absScrPosition += persize.intValue();
        }
        return absScrPosition;
    }

    /**
     * Reverses addPagesOffset by subtracting the start of the page that contains the position, so
     * with sizes 100 and 200 a position of 250 gives 50. Only indices below the entry count are
     * scanned, and missing ones are skipped. An empty table or a position past the end gives 1.
     */
    public final int toPagePosition(int absScrPosition) {
        if ((pageSizes == null) || (pageSizes.size() <= 0))
            return 1;

        int count = pageSizes.size();
        int total = 0;
        for (int i = 0; i < count; i++) {
            Integer page = (Integer) pageSizes.get(i);
            if (page == null)
                continue;
            int persize = page.intValue();
            total = total + persize;
            if (absScrPosition <= total)
                return (absScrPosition - (total - persize));
        }
        return 1;
    }

    /**
     * Empties the sizes, offsets and anchors and zeroes the total, while the last and alternate
     * loaded records and the annotation tables are kept.
     */
    public final synchronized void resetAll() {
        totalSize = 0;
        pageSizes.clear();
        pageSizes = null;
        pageSizes = new Hashtable();
        pageOffsets.clear();
        pageOffsets = null;
        pageOffsets = new Hashtable();
        anchorTable.clear();
        anchorTable = null;
        anchorTable = new Hashtable();
    }

    public final synchronized void clearLastLoaded() {
        lastLoadedPath = "";
        lastLoadedId = "";
        lastLoadedIndex = 0;
    }

    public final synchronized String getLastLoadedPath() {
        return lastLoadedPath;
    }

    public final synchronized String getLastLoadedId() {
        return lastLoadedId;
    }

    public final synchronized int getLastLoadedIndex() {
        return lastLoadedIndex;
    }

    public final synchronized void clearAltLoaded() {
        altPath = "";
        altId = "";
        altIndex = 0;
    }

    public final synchronized String getAltPath() {
        return altPath;
    }

    public final synchronized String getAltId() {
        return altId;
    }

    public final synchronized int getAltIndex() {
        return altIndex;
    }
}

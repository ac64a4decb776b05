/*
 * Tracks one chapter's identity, title metadata and page layout, where each page is a size keyed
 * by page index from 0. addPageSize registers sizes and updatePageSize revises them; both rebuild
 * the start offsets in pageOffsets and keep totalLength in step. getOffset, findPageIndex and
 * toPageOffset convert between page indexes and chapter-wide offsets by summing sizes from page 0.
 * Identity and title accessors are synchronized, but offset lookups are not. releaseCaches nulls
 * the page tables, so reset must run before addPageSize or updatePageSize is used again.
 */
package com.lanbevia.runaengine.epubviewer;

import java.util.Hashtable;

class ChapterState {
    public boolean isLoaded = false;
    public boolean isRendered = false;
    public boolean isDirty = false;
    public boolean isEnabled = false;
    BDB_EPUB_PAGE_MODE pageMode = BDB_EPUB_PAGE_MODE.SINGLE_PAGE;
    BDB_DEVICE_ORIENTATION orientation = BDB_DEVICE_ORIENTATION.PORTRAIT;

    private int totalLength = 0;
    private String chapterId = "";
    private int chapterIndex = 0;
    private String chapterPath = "";
    private String title = "";
    private String subtitle = "";
    private int level = 0;
    /**
     * Page index to page size; lookups walk indexes 0 upward, so registered pages are expected to
     * be contiguous.
     */
    private Hashtable<Integer, Integer> pageSizes = new Hashtable<>();
    /**
     * Page index to the sum of sizes of all earlier registered pages.
     */
    private Hashtable<Integer, Integer> pageOffsets = new Hashtable<>();
    private Hashtable<Integer, Boolean> pageFlags = new Hashtable<>();

    Hashtable<String, BDBePubAnnotationItem> annotations = new Hashtable<>();
    Hashtable<String, BDBePubAnnotationItem> bookmarks = new Hashtable<>();

    public ChapterState() {
    }

    /**
     * Adds the sizes of pages 0 to pageIndex-1 to the given offset: sizes 100 and 80, pageIndex 2,
     * offset 5 gives 185. With no sizes the offset comes back unchanged.
     */
    public int getOffset(int pageIndex, int offset) {
        if (pageSizes == null || pageSizes.size() < 1) {
            return offset;
        }
        for (int i = 0; i < pageIndex; i++) {
            offset += pageSizes.get(i);
        }
        return offset;
    }

    public Integer getPageSize(int index) {
        return pageSizes.get(index);
    }

    /**
     * Leaves annotations and the page tables null, while bookmarks are kept.
     */
    public void releaseCaches() {
        annotations.clear();
        annotations = null;
        pageSizes.clear();
        pageSizes = null;
        pageFlags.clear();
        pageFlags = null;
        pageOffsets.clear();
        pageOffsets = null;
    }

    public synchronized void setChapter(String path, String id, int index) {
        chapterPath = path;
        chapterId = id;
        chapterIndex = index;
    }

    /**
     * Returns the first page whose cumulative end reaches the offset, inclusive: with sizes 100
     * and 80, offset 100 gives 0 and 101 gives 1. It returns -1 past the end, on a gap, or with no
     * sizes.
     */
    public int findPageIndex(int offset) {
        if (pageSizes == null || pageSizes.size() < 1) {
            return -1;
        }
        int pageIndex;
        boolean found = false;
        int pageCount = pageSizes.size();
        int os = 0;
        for (pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            Integer index = pageSizes.get(pageIndex);
            if (index == null) {
                return -1;
            }
            os += index;
            if (offset <= os) {
                found = true;
                break;
            }
        }
        if (!found) {
            pageIndex = -1;
        }

        return pageIndex;
    }

    public synchronized String getPath() {
        return chapterPath;
    }

    /**
     * Only a page not yet present is recorded, so a repeated index neither overwrites nor counts
     * twice in totalLength.
     */
    public synchronized void addPageSize(int index, int size) {
        try {
            if (pageSizes.get(index) == null) {
                pageSizes.put(index, size);
                int cnt = pageSizes.size();
                // Offsets are rebuilt from scratch because a page added out of order shifts the
                // starts of later pages; missing indexes are skipped.
                pageOffsets.clear();
                int os = 0;
                for (int i = 0; i < cnt; i++) {
                    Integer ss = pageSizes.get(i);
                    if (ss == null) {
                        continue;
                    }
                    if (pageOffsets.get(i) == null) {
                        pageOffsets.put(i, os);
                    }
                    os += ss;
                }
                totalLength += size;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void setTitle(String sTitle, String sSubtitle, int nLevel) {
        title = sTitle;
        subtitle = sSubtitle;
        level = nLevel;
    }

    /**
     * Gives the position within the containing page: with sizes 100 and 80, offset 130 gives 30.
     * It falls back to 1 with no sizes or an offset past the end.
     */
    public int toPageOffset(int offset) {
        if (pageSizes == null || pageSizes.size() < 1) {
            return 1;
        }
        int size = pageSizes.size();
        int os = 0;
        for (int i = 0; i < size; i++) {
            int page = pageSizes.get(i);
            os += page;
            if (offset <= os) {
                return (offset - (os - page));
            }
        }
        return 1;
    }

    public synchronized String getId() {
        return chapterId;
    }

    /**
     * Unknown pages are ignored. Otherwise totalLength and every start offset are recomputed from
     * the current sizes rather than adjusted by the difference.
     */
    public synchronized void updatePageSize(int index, int size) {
        if (pageSizes.get(index) != null) {
            pageSizes.put(index, size);
            int os = 0;
            totalLength = 0;
            pageOffsets.clear();
            int cnt = pageSizes.size();
            for (int i = 0; i < cnt; i++) {
                Integer ss = pageSizes.get(i);
                if (ss == null) {
                    continue;
                }
                if (pageOffsets.get(i) == null) {
                    pageOffsets.put(i, totalLength);
                }
                totalLength += ss;
            }
        }
    }

    public synchronized int getIndex() {
        return chapterIndex;
    }

    public Integer getPageOffset(int page) {
        return pageOffsets.get(page);
    }

    public Hashtable<Integer, Integer> getPageSizes() {
        return pageSizes;
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized String getSubtitle() {
        return subtitle;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized int getTotalLength() {
        return totalLength;
    }

    public synchronized void clearChapter() {
        chapterPath = "";
        chapterId = "";
        chapterIndex = 0;
    }

    public synchronized void clearTitle() {
        title = "";
        subtitle = "";
        level = 0;
    }

    /**
     * Restores empty page tables and zero length, also after releaseCaches, but annotations are
     * not recreated.
     */
    public synchronized void reset() {
        totalLength = 0;
        if (pageSizes != null) pageSizes.clear();
        pageSizes = null;
        pageSizes = new Hashtable<>();
        if (pageOffsets != null) pageOffsets.clear();
        pageOffsets = null;
        pageOffsets = new Hashtable<>();
        if (pageFlags != null) pageFlags.clear();
        pageFlags = null;
        pageFlags = new Hashtable<>();
    }

}

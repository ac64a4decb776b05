/*
 * Keeps pages in an insertion-ordered list and a map keyed "row-column", and addEntry fills both.
 * sortEntries reorders only the list, and the current page is held apart from both.
 */
package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PageIndex {
    private List<PageEntry> entries;
    private PageEntry current;
    private HashMap<String, PageEntry> index;

    public PageIndex() {
        entries = new ArrayList<PageEntry>();
        index = new HashMap<String, PageEntry>();
        entries.clear();
        index.clear();
    }

    public PageEntry getByPosition(int row, int col) {
        // Builds the same key as addEntry: row 3, column 2 gives "3-2", and a column still at -1
        // gives "3--1".
        return this.getByKey(row + "-" + col);
    }

    public PageEntry getByKey(String key) {
        return index.get(key);
    }

    public void sortEntries() {
        // Sorts ascending by row, then by column.
        Collections.sort(entries, new Comparator<PageEntry>() {
            @Override
            public int compare(PageEntry i1, PageEntry i2) {
                if (i1.row == i2.row) {
                    if (i1.column > i2.column) {
                        return 1;
                    } else if (i1.column < i2.column) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {

                    if (i1.row > i2.row) {
                        return 1;
                    } else if (i1.row < i2.row) {
                        return -1;
                    } else {
                        return 0;
                    }
                }

            }
        });
    }

    public void addEntry(PageEntry entry) {
        this.entries.add(entry);
        // A later entry with the same row and column replaces the earlier one in the map, but both
        // stay in the list.
        this.index.put(entry.row + "-" + entry.column, entry);
    }

    public List<PageEntry> getEntries() {
        // Returns the live list, so caller changes reach the list but not the map.
        return this.entries;
    }

    public void setCurrent(PageEntry entry) {
        this.current = entry;
    }

    public PageEntry getCurrent() {
        return this.current;
    }
}

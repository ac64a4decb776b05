/*
 * Converts page mode to and from integer codes: 0 for single page, 1 for double page.
 */
package com.lanbevia.runaengine.epubviewer;

public enum BDB_EPUB_PAGE_MODE
{
    SINGLE_PAGE,
    DOUBLE_PAGE;

    public static BDB_EPUB_PAGE_MODE fromInteger(int x)
    {
        switch (x)
        {
            case 0:
                return SINGLE_PAGE;
        case 1:
            return DOUBLE_PAGE;
        }
        // Any other integer, such as 2 or -1, falls back to SINGLE_PAGE.
        return SINGLE_PAGE;
    }

    public static int toInteger(BDB_EPUB_PAGE_MODE value)
    {
        switch (value)
        {
            case SINGLE_PAGE:
                return 0;
        case DOUBLE_PAGE:
            return 1;
        }
        return 0;
    }
}

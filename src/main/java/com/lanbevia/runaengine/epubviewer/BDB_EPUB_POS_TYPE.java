/*
 * Converts the position type between XPATH and CFI and the codes 0 and 1, as ints or digit
 * strings.
 */
package com.lanbevia.runaengine.epubviewer;

public enum BDB_EPUB_POS_TYPE
{
    XPATH,
    CFI;
    
    public static BDB_EPUB_POS_TYPE fromInteger(int x)
    {
        switch (x)
        {
            case 0:
                return XPATH;
        case 1:
            return CFI;
        }
        // Codes other than 0 and 1 fall back to XPATH.
        return XPATH;
    }

    public static int toInteger(BDB_EPUB_POS_TYPE value)
    {
        switch (value)
        {
            case XPATH:
                return 0;
        case CFI:
            return 1;
        }
        return 0;
    }
    
    /**
     * Static digit-string form, distinct from the inherited toString(), which returns "XPATH" or
     * "CFI".
     */
    public static String toString(BDB_EPUB_POS_TYPE value)
    {
        switch (value)
        {
            case XPATH:
                return "0";
        case CFI:
            return "1";
        }
        return "0";
    }

}

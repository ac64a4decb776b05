/*
 * Maps annotation kinds to and from the integer codes 0 to 3 and their one-digit string forms; any
 * other code becomes NONE.
 */
package com.lanbevia.runaengine.epubviewer;

public enum BDBEPUB_ANNOTATION_TYPE
{
    NONE,       //0
    BOOKMARK,   //1
    HIGHLIGHT,  //2
    MEMO;       //3

    public static BDBEPUB_ANNOTATION_TYPE fromInteger(int x)
    {
        switch (x)
        {
        case 0:
            return NONE;
        case 1:
            return BOOKMARK;
        case 2:
            return HIGHLIGHT;
        case 3:
            return MEMO;
        }

        return NONE;
    }

    public static int toInteger(BDBEPUB_ANNOTATION_TYPE value)
    {
        switch (value)
        {
        case NONE:       return 0;
        case BOOKMARK:   return 1;
        case HIGHLIGHT:  return 2;
        case MEMO:       return 3;
        }

        return 0;
    }

    /**
     * Static helper giving the digit string, unlike the inherited toString(), which returns the
     * constant name such as "BOOKMARK".
     */
    public static String toString(BDBEPUB_ANNOTATION_TYPE type)
    {
        switch (type)
        {
        case NONE:       return "0";
        case BOOKMARK:   return "1";
        case HIGHLIGHT:  return "2";
        case MEMO:       return "3";
        }

        return "0";
    }

    /**
     * Matches exact strings only, so " 1" or "01" give NONE, and a null argument throws
     * NullPointerException.
     */
    public static BDBEPUB_ANNOTATION_TYPE fromString(String type)
    {
        if (type.equals("2"))
            return HIGHLIGHT;
        else if (type.equals("3"))
            return MEMO;
        else if (type.equals("1"))
            return BOOKMARK;
        else
            return NONE;
    }
}

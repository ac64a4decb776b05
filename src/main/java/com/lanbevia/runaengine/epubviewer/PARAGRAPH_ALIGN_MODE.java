/*
 * Converts paragraph alignment among enum constants, the integer codes 0 to 4, their digit
 * strings, and the words LEFT, RIGHT, CENTER, JUSTIFY and NONE. toString and fromString use the
 * same words, and toInteger and toIntString the same digits, so each pair round-trips. Unknown
 * codes or words fall back to LEFT_ALIGN.
 */
package com.lanbevia.runaengine.epubviewer;

public enum PARAGRAPH_ALIGN_MODE
{
    LEFT_ALIGN,
    RIGHT_ALIGN,
    CENTER_ALIGN,
    JUSTIFY_ALIGN,
    NONE_ALIGN;

    public static PARAGRAPH_ALIGN_MODE fromInteger(int x)
    {
        switch (x)
        {
            case 0:
                return LEFT_ALIGN;
            case 1:
                return RIGHT_ALIGN;
            case 2:
                return CENTER_ALIGN;
            case 3:
                return JUSTIFY_ALIGN;
            case 4:
                return NONE_ALIGN;
        }
        return LEFT_ALIGN;
    }

    public static int toInteger(PARAGRAPH_ALIGN_MODE value)
    {
        switch (value)
        {
            case LEFT_ALIGN:
                return 0;
            case RIGHT_ALIGN:
                return 1;
            case CENTER_ALIGN:
                return 2;
            case JUSTIFY_ALIGN:
                return 3;
            case NONE_ALIGN:
                return 4;
        }
        return 0;
    }

    /**
     * Matches case-insensitively, so "center" gives CENTER_ALIGN, which toString turns back into
     * "CENTER" and toInteger into 2; a null value throws NullPointerException.
     */
    public static PARAGRAPH_ALIGN_MODE fromString(String value)
    {
        if (value.equalsIgnoreCase("LEFT"))
            return LEFT_ALIGN;
        else if (value.equalsIgnoreCase("RIGHT"))
            return RIGHT_ALIGN;
        else if (value.equalsIgnoreCase("CENTER"))
            return CENTER_ALIGN;
        else if (value.equalsIgnoreCase("JUSTIFY"))
            return JUSTIFY_ALIGN;
        else if (value.equalsIgnoreCase("NONE"))
            return NONE_ALIGN;

        return LEFT_ALIGN;
    }

    /**
     * Returns the bare word without the _ALIGN suffix, unlike the inherited toString(), which
     * would give "CENTER_ALIGN".
     */
    public static String toString(PARAGRAPH_ALIGN_MODE value)
    {
        switch (value)
        {
            case LEFT_ALIGN:
                return "LEFT";
            case RIGHT_ALIGN:
                return "RIGHT";
            case CENTER_ALIGN:
                return "CENTER";
            case JUSTIFY_ALIGN:
                return "JUSTIFY";
            case NONE_ALIGN:
                return "NONE";
        }

        return "LEFT";
    }

    /**
     * Digit string matching toInteger, so JUSTIFY_ALIGN gives "3".
     */
    public static String toIntString(PARAGRAPH_ALIGN_MODE value)
    {
        switch (value)
        {
            case LEFT_ALIGN:
                return "0";
            case RIGHT_ALIGN:
                return "1";
            case CENTER_ALIGN:
                return "2";
            case JUSTIFY_ALIGN:
                return "3";
            case NONE_ALIGN:
                return "4";
        }

        return "0";
    }
}

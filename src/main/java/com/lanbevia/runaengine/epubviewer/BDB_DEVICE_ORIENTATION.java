/*
 * Converts device orientations to and from the codes 0 for landscape and 1 for portrait, as ints
 * and as strings.
 */
package com.lanbevia.runaengine.epubviewer;

/**
 * Contains settings for the orientation of the device
 */
public enum BDB_DEVICE_ORIENTATION {
    LANDSCAPE, PORTRAIT;

    /**
     * Any number other than 0 or 1 falls back to PORTRAIT.
     */
    public static BDB_DEVICE_ORIENTATION fromInteger(int x) {
        switch (x) {
            case 0:
                return LANDSCAPE;
            case 1:
                return PORTRAIT;
        }
        return PORTRAIT;
    }

    /**
     * A null argument throws NullPointerException at the switch.
     */
    public static int toInteger(BDB_DEVICE_ORIENTATION orientation) {
        switch (orientation) {
            case LANDSCAPE:
                return 0;
            case PORTRAIT:
                return 1;
        }
        return 0;
    }

    public static String toString(BDB_DEVICE_ORIENTATION orientation) {
        switch (orientation) {
            case LANDSCAPE:
                return "0";
            case PORTRAIT:
                return "1";
        }
        return "0";
    }
}

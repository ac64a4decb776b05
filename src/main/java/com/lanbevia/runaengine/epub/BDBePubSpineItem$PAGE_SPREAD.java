/*
 * Maps an itemref properties value to a page-spread enum, case-insensitively. The empty string
 * matches NONE, "page-spread-center" gives CENTER, and null or any other text gives LEFT, unlike
 * the NONE default of a fresh spine item.
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubSpineItem$PAGE_SPREAD {
    NONE(""),
    LEFT("page-spread-left"),
    RIGHT("page-spread-right"),
    BOTH("page-spread-both"),
    CENTER("page-spread-center");

    private String text;

    BDBePubSpineItem$PAGE_SPREAD(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    public static BDBePubSpineItem$PAGE_SPREAD fromString(String value) {
        if (value != null) {
            for (BDBePubSpineItem$PAGE_SPREAD spread : BDBePubSpineItem$PAGE_SPREAD.values()) {
                if (value.equalsIgnoreCase(spread.text)) {
                    return spread;
                }
            }
        }

        return LEFT;
    }
}

/*
 * Maps a rendition:spread value to an enum by case-insensitive match; "both" gives BOTH, while
 * null or an unrecognised value gives NONE, which is also the parser's starting value before any
 * matching meta is read.
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubPackage$CONTENT_SPREAD {
    NONE("none"),
    LANSCAPE("landscape"),
    PORTRAIT("portrait"),
    BOTH("both"),
    AUTO("auto");

    private String text;

    BDBePubPackage$CONTENT_SPREAD(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    public static BDBePubPackage$CONTENT_SPREAD fromString(String value) {
        if (value != null) {
            for (BDBePubPackage$CONTENT_SPREAD spread : BDBePubPackage$CONTENT_SPREAD.values()) {
                if (value.equalsIgnoreCase(spread.text)) {
                    return spread;
                }
            }
        }

        return NONE;
    }
}

/*
 * Maps a rendition:orientation value to an enum by case-insensitive match on its text; "Portrait"
 * gives PORTRAIT, and null or an unknown value gives AUTO, which is also the value the package
 * parser starts with.
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubPackage$CONTENT_ORIENTATION {
    LANSCAPE("landscape"),
    PORTRAIT("portrait"),
    AUTO("auto");

    private String text;

    BDBePubPackage$CONTENT_ORIENTATION(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    public static BDBePubPackage$CONTENT_ORIENTATION fromString(String value) {
        if (value != null) {
            for (BDBePubPackage$CONTENT_ORIENTATION orientation : BDBePubPackage$CONTENT_ORIENTATION.values()) {
                if (value.equalsIgnoreCase(orientation.text)) {
                    return orientation;
                }
            }
        }

        return AUTO;
    }
}

/*
 * Maps the OPF rendition:layout value to an enum by matching its text case-insensitively;
 * fromString("Pre-Paginated") gives FIXED, while null or any unmatched text such as "scrolled"
 * falls back to REFLOWABLE.
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubPackage$CONTENT_LAYOUT {
    REFLOWABLE("reflowable"),
    FIXED("pre-paginated");

    private String text;

    BDBePubPackage$CONTENT_LAYOUT(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    public static BDBePubPackage$CONTENT_LAYOUT fromString(String value) {
        if (value != null) {
            for (BDBePubPackage$CONTENT_LAYOUT layout : BDBePubPackage$CONTENT_LAYOUT.values()) {
                if (value.equalsIgnoreCase(layout.text)) {
                    return layout;
                }
            }
        }

        return REFLOWABLE;
    }
}

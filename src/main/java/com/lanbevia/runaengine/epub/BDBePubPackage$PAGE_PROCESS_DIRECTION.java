/*
 * Maps the spine's page-progression-direction attribute to an enum, case-insensitively; "rtl"
 * gives RTL, but a missing attribute (null) or an unknown word gives LTR rather than DEFAULT, so
 * DEFAULT comes only from the literal text "default".
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubPackage$PAGE_PROCESS_DIRECTION {
    LTR("ltr"),
    RTL("rtl"),
    DEFAULT("default");

    private String text;

    BDBePubPackage$PAGE_PROCESS_DIRECTION(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    public static BDBePubPackage$PAGE_PROCESS_DIRECTION fromString(String value) {
        if (value != null) {
            for (BDBePubPackage$PAGE_PROCESS_DIRECTION direction : BDBePubPackage$PAGE_PROCESS_DIRECTION.values()) {
                if (value.equalsIgnoreCase(direction.text)) {
                    return direction;
                }
            }
        }

        return LTR;
    }
}

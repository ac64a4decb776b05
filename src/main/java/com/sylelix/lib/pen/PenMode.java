/*
 * Three modes naming which input is in effect: pen, touch, or both.
 */
package com.sylelix.lib.pen;

public enum PenMode {
    PEN_ONLY,
    TOUCH_ONLY,
    PEN_TOUCH
}

package com.lanbevia.common;

/**
 * 범용적인 값 보관용
 */
public class ValueHolder {
    /**
     * Public and mutable, so it can be used as an out-parameter for a string.
     */
    public String value;
}

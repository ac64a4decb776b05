package com.lanbevia.runaengine.epub;

/**
 * A dc:date entry of the package metadata.
 */
public class DateMeta {
    public String Value;
    public String Event;
}

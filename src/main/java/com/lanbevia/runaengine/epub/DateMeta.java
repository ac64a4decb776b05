package com.lanbevia.runaengine.epub;

/**
 * A dc:date entry of the package metadata.
 */
public class DateMeta {
}

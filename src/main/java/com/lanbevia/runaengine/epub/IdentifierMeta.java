package com.lanbevia.runaengine.epub;

/**
 * A dc:identifier entry of the package metadata.
 */
public class IdentifierMeta {
}

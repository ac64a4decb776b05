package com.lanbevia.runaengine.epub;

/**
 * A dc:identifier entry of the package metadata.
 */
public class IdentifierMeta {
    public String Value;
    public String Scheme;
    public String Id;
}

/*
 * Maps media types to constants. toString yields the media-type string, and Find does the reverse
 * lookup from a string to a constant.
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubMimeType {
    OEBPS_PACKAGE("application/oebps-package+xml"),
    PDF("application/pdf"),
    XHTML("application/xhtml+xml"),
    NCX("application/x-dtbncx+xml"),
    XML("application/xml"),
    MS_OPENTYPE("application/vnd.ms-opentype"),
    DTD("application/xml-dtd"),
    RELAX_NG("application/relax-ng-compact-syntax"),
    TEXT_PLAIN("text/plain"),
    TEXT_HTML("text/html"),
    TEXT_XHTML("text/xhtml"),
    TEXT_HAPPY_XML("text/happy+xml"),
    TEXT_LESS_HAPPY_XML("text/less-happy+xml"),
    DTBOOK("application/x-dtbook+xml"),
    CSS("text/css"),
    TEXT_OEB1_DOC("text/x-oeb1-document"),
    OEB1_CSS("text/x-oeb1-css"),
    IMAGE_JPEG("image/jpeg"),
    IMAGE_GIF("image/gif"),
    IMAGE_PNG("image/png"),
    IMAGE_SVG("image/svg+xml"),
    IMAGE_PALM("image/palm"),
    EPUB("application/epub+zip"),
    ATOM("application/atom+xml"),
    /**
     * This value carries a parameter, so Find matches it only when the input includes the same
     * type=entry suffix exactly.
     */
    ATOM_ENTRY("application/atom+xml;type=entry"),
    OPENSEARCHDESCRIPTION("application/opensearchdescription+xml"),
    LITRES("application/litres+xml");

    private final String type;

    BDBePubMimeType(String type) {
        this.type = type;
    }

    /**
     * Scans values in order and compares each toString with equals, so matching is exact and
     * case-sensitive: image/png finds IMAGE_PNG, but IMAGE/PNG does not. Returns null when nothing
     * matches, including for a null argument.
     */
    public static BDBePubMimeType Find(String name)
    {
        for (BDBePubMimeType item : BDBePubMimeType.values()) {
            if (item.toString().equals(name))
                return item;
        }

        return null;
    }

    @Override
    public String toString()
    {
        return type;
    }
}

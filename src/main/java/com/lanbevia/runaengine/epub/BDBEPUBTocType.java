/*
 * Enumerates table-of-contents kinds, each holding a lowercase string that toString returns
 * instead of the constant name.
 */
package com.lanbevia.runaengine.epub;

public enum BDBEPUBTocType
{
    NONE("none"),
    NCX("ncx"),
    NAV("nav"),
    TOC("toc"),
    ALL("all");

    private String type;

    BDBEPUBTocType(String type) {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return type;
    }

}

/*
 * Lists metadata and guide-reference kinds, including rendition properties, each holding the
 * literal string that toString returns.
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubMetaType {
    COVER("cover"),
    COVERIMAGE("cover-image"),
    TITLE("title"),
    TITLE_PAGE("title-page"),
    AUTHOR("author"),
    PUBLISHER("publisher"),
    TOC("toc"),
    INDEX("index"),
    GLOSSARY("glossary"),
    ACKNOWLEDGEMENTS("acknowledgements"),
    BIBLIOGRAPHY("bibliography"),
    COLOPHON("colophon"),
    COPYRIGHT_PAGE("copyright-page"),
    DEDICATION("dedication"),
    EPIGRAPH("epigraph"),
    FOREWORD("foreword"),
    LOI("loi"),
    LOT("lot"),
    NOTES("notes"),
    PREFACE("preface"),
    TEXT("text"),
    NCX("ncx"),
    LAYOUT("rendition:layout"),
    ORIENTATION("rendition:orientation"),
    SPREAD("rendition:spread");

    private String type;

    BDBePubMetaType(String type) {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return type;
    }
}

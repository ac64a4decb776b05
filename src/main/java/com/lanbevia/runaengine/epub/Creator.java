package com.lanbevia.runaengine.epub;

public class Creator {
    public String name;

    public Creator() {
        // This local is never stored. Only name is set.
        BDBePubMarcType type = BDBePubMarcType.Author;
        name = "";
    }
}

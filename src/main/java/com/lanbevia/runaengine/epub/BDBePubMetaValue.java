package com.lanbevia.runaengine.epub;

public class BDBePubMetaValue {
    public String Value;
    public String FileAS;
    public String ROLE;

    public BDBePubMetaValue() {
        // This local is never stored. Only Value is set.
        BDBePubMarcType type = BDBePubMarcType.Author;
        Value = "";
    }
}

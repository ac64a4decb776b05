package com.lanbevia.runaengine.epub;

public class BDBePubMeta {
    public String Name = "";
    public String Value = "";
    public String Property = "";

    public BDBePubMeta() {
        // This local is never stored, so it has no effect.
        BDBePubMetaType type = BDBePubMetaType.TEXT;
    }
}

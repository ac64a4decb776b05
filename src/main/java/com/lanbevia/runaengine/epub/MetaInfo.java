package com.lanbevia.runaengine.epub;

public class MetaInfo {
    public String name = "";
    public String value = "";
    public String scheme = "";

    public MetaInfo() {
        // This local is never stored, so it has no effect.
        BDBePubMetaType type = BDBePubMetaType.TEXT;
    }
}

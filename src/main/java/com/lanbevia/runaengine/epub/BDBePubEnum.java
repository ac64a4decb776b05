package com.lanbevia.runaengine.epub;

// 엘리먼트 타입 정보.
public enum BDBePubEnum {
    /**
     * Declaration order sets ordinal(), so reordering changes those values.
     */
    TEXT,       // text element type
    IMG,        // image element type
    AUDIO,      // audio element type
    VIDEO       // video element type
}

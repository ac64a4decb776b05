package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

/**
 * Notice/FAQ article list (GetEbookBlogArtList); key names as the store API writes them, like
 * ResEbookCategoryList's.
 */
public class ResBlogArtList extends CremaJsonObject {
    public ArrayList<BlogArt> Items;

    public static class BlogArt extends CremaJsonObject {
        public String ART_SEQ_NO;
        public String ART_TITLE;
        public String ART_CONTENT;
        public String ART_REG_DATE;
    }
}

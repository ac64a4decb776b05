package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

/**
 * E-book category tree (GetEbookCategoryList).
 */
public class ResEbookCategoryList extends CremaJsonObject {
    public ArrayList<EbookCategory> Items;

    public static class EbookCategory extends CremaJsonObject {
        public int CATE_DEP;
        public String DISP_NM;
        public String DISP_NO;
        public String HIGH_CATE_NO;
    }
}

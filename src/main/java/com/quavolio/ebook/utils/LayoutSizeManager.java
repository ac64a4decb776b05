/*
 * Picks list-row heights for the current device model from the static model flags in Utils. Each
 * getter starts from a default and then runs independent if checks in a fixed order, so when
 * several flags are true the last matching check wins. The bookshelf height comes from dimension
 * resources in pixels. The event and product heights are plain ints, and only the isExpert case
 * converts a dp value to pixels through DPIUtil.
 */
package com.quavolio.ebook.utils;

import android.content.Context;

import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.graphics.DPIUtil;
import com.quavolio.ebook.einkstore.R;

public final class LayoutSizeManager {
    public static class BookShelfListHeight {
        /**
         * getDimension returns a density-scaled pixel float. Because no check is an else-if, order
         * decides ties: if isGrande and isCartaPlus are both true, the later isCartaPlus line wins
         * and the Onyx dimension is returned.
         */
        public static float getBookShelfListHeight(Context c) {
            float default_value = c.getResources().getDimension(R.dimen.ShineCommonListviewHeight_Shine);
            if( Utils.isCARTA == true )	default_value = c.getResources().getDimension(R.dimen.ShineCommonListviewHeight);
            if( Utils.isShine == true ) default_value = c.getResources().getDimension(R.dimen.ShineCommonListviewHeight_Shine);
            if( Utils.isSound == true ) default_value = c.getResources().getDimension(R.dimen.ShineCommonListviewHeight_Shine);
            if( Utils.isSoundUp == true ) default_value = c.getResources().getDimension(R.dimen.ShineCommonListviewHeight_Shine);
            if( Utils.isLine == true ) default_value = c.getResources().getDimension(R.dimen.ShineCommonListviewHeight_Shine);
            if( Utils.isCartaG == true ) default_value = c.getResources().getDimension(R.dimen.ShineCommonListviewHeight_Shine);
            if( Utils.isGrande == true ) default_value = c.getResources().getDimension(R.dimen.BookShelfListviewHeight_Grande);
            if( Utils.isPaperLite == true ) default_value = c.getResources().getDimension(R.dimen.ShineCommonListviewHeight_PaperLite);
            if( Utils.isPaper == true ) default_value = c.getResources().getDimension(R.dimen.ShineCommonListviewHeight);
            if( Utils.isCartaPlus == true ) default_value = c.getResources().getDimension(R.dimen.ShineCommonListviewHeight_Onyx);
            return default_value;
        }
    }
    public static class MobileEvent {
        public static final int HEGIHT_SHINE = 185;
        public static final int HEGIHT_CARTA = 200;
        public static final int HEGIHT_CARTAGRANDE = 176;
        public static final int HEGIHT_CARTAPLUS = 200;

        public static final int HEGIHT_LINE = 97;
        public static final int HEGIHT_SOUND = 97;
        public static final int HEGIHT_DEFAULT = 185;
        /**
         * isExpert is checked last, so it overrides every other flag. It is also the only value
         * converted from dp. The rest are returned as the raw constants or literals shown.
         */
        public static int getMobileEventListHeight() {
            int default_height = HEGIHT_DEFAULT;
            if (Utils.isCARTA) default_height = HEGIHT_CARTA;
            if (Utils.isCartaPlus) default_height = HEGIHT_CARTAPLUS;
            if (Utils.isShine) default_height = 85;

            if (Utils.isSound || Utils.isSoundUp || Utils.isLine || Utils.isCartaG) default_height = HEGIHT_SOUND;
            if (Utils.isGrande) default_height = HEGIHT_CARTAGRANDE;
            // The cast truncates the float pixel value toward zero.
            if (Utils.isExpert) default_height = (int)DPIUtil.getInstance().dp2px(145);
            return default_height;
        }
    }
    public static class ProductList {
        /**
         * Same last-match-wins pattern, starting from 93. For example, with isSound and isExpert
         * both true, 102 is replaced by dp2px(104) cast to int.
         */
        public static int getProductListHeight() {
            int dafeault_value = 93;
            if (Utils.isCARTA) dafeault_value = 93;
            if (Utils.isCartaPlus) dafeault_value = 93;
            if (Utils.isShine) dafeault_value = 101;
            if (Utils.isSound || Utils.isSoundUp || Utils.isLine || Utils.isCartaG) dafeault_value = 102;
            if (Utils.isGrande) dafeault_value = 101;
            if (Utils.isExpert) dafeault_value = (int)DPIUtil.getInstance().dp2px(104);
            return dafeault_value;
        }
    }
}

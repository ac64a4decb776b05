/*
 * Writes two info-level log lines describing the home menu selection, reading HomeFragment's
 * static selectedStateFST and selectedStateSCD without changing them. The first line uses readable
 * Korean labels. The second prints the raw numeric values.
 */
package com.quavolio.ebook.utils;

import android.util.Log;

import com.quavolio.ebook.fragment.HomeFragment;

public class LogManager {
    public static void LogSelectHomeMenu() {
        String sFST = null;
        String sSCD = null;
        //대메뉴
        if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_RECOMMEND)
            sFST = "대분류 분야별추천";
        else if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_BEST)
            sFST = "대분류 베스트셀러";
        else if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_FREE)
            sFST = "대분류 무료";
        else if(HomeFragment.selectedStateFST == HomeFragment.FST_TITLE_NEW)
            sFST = "대분류 신상품";
        else
            sFST = "대분류 ERROR";

        //소메뉴
        if(HomeFragment.selectedStateSCD == HomeFragment.SCD_TITLE_ALL)
            sSCD = null;
        else if(HomeFragment.selectedStateSCD == HomeFragment.FROM_CATEGORY_GRIDPOPUP)
            sSCD = "FROM_GRID_POPUP";
        else
            sSCD = com.quavolio.ebook.utils.BuildCategoryListInfo.customCategoryOrderArray.get(HomeFragment.selectedStateSCD - 1).categoryName;

        // Only the SCD_TITLE_ALL branch leaves sSCD null, so this fallback fires only in that
        // case. Its result is then unused, because the ALL branch below prints the fixed "전체"
        // label. Any other value not matched above is treated as a 1-based index into
        // customCategoryOrderArray: a value of 3 reads element 2, and a value outside the list
        // throws.
        if (sSCD == null)
            sSCD = "사용자 " + HomeFragment.selectedStateSCD;

        String sTemp = "현재선택한메뉴 : ";
        sTemp += sFST;
        sTemp += " - ";
        // Every custom slot and the grid-popup case share the same "소분류 " + sSCD text. Only ALL
        // gets a fixed label, and any unmatched value gets "ERROR".
        if(HomeFragment.selectedStateSCD == HomeFragment.SCD_TITLE_ALL)
            sTemp += "소분류 전체";
        else if(HomeFragment.selectedStateSCD == HomeFragment.SCD_TITLE_CUSTOM1)
            sTemp += ("소분류 " + sSCD);
        else if(HomeFragment.selectedStateSCD == HomeFragment.SCD_TITLE_CUSTOM2)
            sTemp += ("소분류 " + sSCD);
        else if(HomeFragment.selectedStateSCD == HomeFragment.SCD_TITLE_CUSTOM3)
            sTemp += ("소분류 " + sSCD);
        else if(HomeFragment.selectedStateSCD == HomeFragment.SCD_TITLE_CUSTOM4)
            sTemp += ("소분류 " + sSCD);
        else if(HomeFragment.selectedStateSCD == HomeFragment.SCD_TITLE_CUSTOM5)
            sTemp += ("소분류 " + sSCD);
        else if(HomeFragment.selectedStateSCD == HomeFragment.FROM_CATEGORY_GRIDPOPUP)
            sTemp += ("소분류 " + sSCD);
        else
            sTemp += "소분류 ERROR";
        Log.i("Yes24", sTemp);

        // The second line logs the raw numbers, so labels can be matched back to the HomeFragment
        // constants.
        sTemp = "현재선택한메뉴 : 대메뉴 ";
        sTemp += HomeFragment.selectedStateFST;
        sTemp += " - 소메뉴 ";
        sTemp += HomeFragment.selectedStateSCD;
        Log.i("Yes24", sTemp);
    }

}

/*
 * Writes the current home tab selection to the log as readable text. The top tab comes from
 * HomeFragment.selectedFirstTab, and the sub tab from selectedSubTab, whose label is looked up in
 * CategoryGridPresenter.topCategories.
 */
package app.book.logic;

import android.util.Log;

import app.product.ui.HomeFragment;

public class MenuLogger {

    public static void logMenuSelection(){

        String sMainMenuString = "";
        String sSubMenuString = "";

        if(HomeFragment.selectedFirstTab == HomeFragment.TAB_FIRST){
            sMainMenuString = "대분류 분야별추천";
        }
        else if(HomeFragment.selectedFirstTab == HomeFragment.TAB_SECOND){
            sMainMenuString = "대분류 베스트셀러";
        }
        else if(HomeFragment.selectedFirstTab == HomeFragment.TAB_THIRD){
            sMainMenuString = "대분류 무료";
        }
        else if(HomeFragment.selectedFirstTab == HomeFragment.TAB_EDITED){
            sMainMenuString = "대분류 신상품";
        }else {
            sMainMenuString = "대분류 ERROR";
        }

        String sTopMenuName = null;

        // Sub tab N, other than the edited tab, maps to topCategories index N-1 (sub tab 2 logs
        // the second top category's label); the edited tab has no category and logs a fixed
        // marker.
        if (HomeFragment.selectedSubTab != 0) {
            if (HomeFragment.selectedSubTab != HomeFragment.TAB_EDITED) {
                sTopMenuName = CategoryGridPresenter.topCategories.get(HomeFragment.selectedSubTab - 1).label;
            } else {
                sTopMenuName = "FROM_GRID_POPUP";
            }
        }

        // Reached when the sub tab is 0 or the category label is null; the fallback name is
        // printed only for non-zero tabs, because tab 0 logs "전체" instead.
        if (sTopMenuName == null) {
            sTopMenuName = "사용자 "+ HomeFragment.selectedSubTab;
        }

        if (HomeFragment.selectedSubTab == 0) {
            sSubMenuString = "소분류 전체";
        } else if (HomeFragment.selectedSubTab == 1) {
            sSubMenuString = "소분류 " + sTopMenuName;
        } else if (HomeFragment.selectedSubTab == 2) {
            sSubMenuString = "소분류 " + sTopMenuName;
        } else if (HomeFragment.selectedSubTab == 3) {
            sSubMenuString = "소분류 " + sTopMenuName;
        } else if (HomeFragment.selectedSubTab == HomeFragment.TAB_FIFTH) {
            sSubMenuString = "소분류 " + sTopMenuName;
        } else if (HomeFragment.selectedSubTab == HomeFragment.TAB_SIXTH) {
            sSubMenuString = "소분류 " + sTopMenuName;
        } else if (HomeFragment.selectedSubTab == HomeFragment.TAB_EDITED) {
            sSubMenuString = "소분류 " + sTopMenuName;
        } else {
            sSubMenuString = "소분류 ERROR";
        }

        Log.i("EbookStore", "현재선택한메뉴 : " + sMainMenuString + " - " + sSubMenuString);
        // The raw tab numbers are logged as well, so an ERROR entry can be matched to the values
        // that caused it.
        Log.i("EbookStore", "현재선택한메뉴 : 대메뉴 " + HomeFragment.selectedFirstTab + " - 소메뉴 " + HomeFragment.selectedSubTab);
    }
}

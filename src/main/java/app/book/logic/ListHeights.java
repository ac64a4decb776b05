/*
 * Picks the list-view row height from dimension resources according to the BookUtils device flags.
 */
package app.book.logic;

import android.content.Context;

import app.book.util.BookUtils;

import com.quavolio.ebook.einkstore.R;

public class ListHeights {

    public static float getListHeight(Context context){

        // The checks below run in order and each match overwrites the value, so the last matching
        // flag decides; for example, a device matching both the isPaper check and the last check
        // gets the last check's dimension.
        float listViewHeight = context.getResources().getDimension(R.dimen.ShineCommonListviewHeight_Shine);

        if(BookUtils.isCrema0630){
            listViewHeight = context.getResources().getDimension(R.dimen.ShineCommonListviewHeight);
        }

        if(BookUtils.isCrema0610 || BookUtils.isCrema0640 || BookUtils.isCrema0660 || BookUtils.isCrema0640N || BookUtils.isCrema0670){
            listViewHeight = context.getResources().getDimension(R.dimen.ShineCommonListviewHeight_Shine);
        }

        if(BookUtils.isCrema0710){
            listViewHeight = context.getResources().getDimension(R.dimen.BookShelfListviewHeight_Grande);
        }

        if( BookUtils.isPaperLite ) {
            listViewHeight = context.getResources().getDimension(R.dimen.ShineCommonListviewHeight_PaperLite);
        }

        if( BookUtils.isPaper ) {
            listViewHeight = context.getResources().getDimension(R.dimen.ShineCommonListviewHeight);
        }

        if(BookUtils.isCrema0650){
            listViewHeight = context.getResources().getDimension(R.dimen.ShineCommonListviewHeight_Onyx);
        }

        return listViewHeight;
    }


}

/*
 * Returns the book-grid cell height for the current device: a default of 93, replaced by whichever
 * BookUtils device flag matches. The flags are checked top to bottom, so a later match overrides
 * an earlier one.
 */
package app.book.logic;

import app.book.util.BookUtils;
import app.util.graphics.DpiUtil;

public class GridCellHeight {

    public static int getCellHeight(){

        int gridCellHeight = 93;

        if(BookUtils.isCrema0630){
            gridCellHeight = 93;
        }

        if(BookUtils.isCrema0650){
            gridCellHeight = 93;
        }

        if(BookUtils.isCrema0610){
            gridCellHeight = 101;
        }

        if(BookUtils.isCrema0640 || BookUtils.isCrema0660 || BookUtils.isCrema0640N || BookUtils.isCrema0670){
            gridCellHeight = 102;
        }

        if(BookUtils.isCrema0710){
            gridCellHeight = 101;
        }

        // Only this branch converts from dp; the other values are returned as fixed numbers
        // whatever the screen density.
        if(BookUtils.isCrema1010){
            gridCellHeight = (int) DpiUtil.getInstance().dpToPx(104);
        }

        return gridCellHeight;
    }


}

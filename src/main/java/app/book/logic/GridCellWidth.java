/*
 * Returns the book-grid cell width for the current device: a default of 185, replaced by whichever
 * BookUtils device flag matches. The flags are checked top to bottom, so a later match overrides
 * an earlier one.
 */
package app.book.logic;

import app.book.util.BookUtils;
import app.util.graphics.DpiUtil;

public class GridCellWidth {

    public static int getCellWidth(){

        int gridCellWidth = 185;

        if(BookUtils.isCrema0630){
            gridCellWidth = 200;
        }

        if(BookUtils.isCrema0650){
            gridCellWidth = 200;
        }

        if(BookUtils.isCrema0610){
            gridCellWidth = 85;
        }

        if(BookUtils.isCrema0640 || BookUtils.isCrema0660 || BookUtils.isCrema0640N || BookUtils.isCrema0670){
            gridCellWidth = 97;
        }

        if(BookUtils.isCrema0710){
            gridCellWidth = 176;
        }

        // Only this branch converts from dp; the other widths are returned as fixed numbers
        // whatever the screen density.
        if(BookUtils.isCrema1010){
            gridCellWidth = (int) DpiUtil.getInstance().dpToPx(145);
        }
        return gridCellWidth;
    }


}

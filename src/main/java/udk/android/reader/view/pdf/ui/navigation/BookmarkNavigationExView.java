/*
 * Builds a translucent horizontal bar for bookmark navigation. A bookmark thumbnail gallery takes
 * all leftover width, followed by a 32dp action image, a 10dp spacer and a 32dp close image. Each
 * part gets an id from PDFUIViewEnvironment, so other code can find it by id, and getThumbView
 * looks up the gallery that way. Only the close image gets an icon here.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import udk.android.reader.res.bitmap.BitmapService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.LayoutUtil;
import udk.android.util.SystemUtil;

public class BookmarkNavigationExView extends LinearLayout {

    public BookmarkNavigationExView(Context context, PDFView pdfView, NavigationService navigationService) {

        super(context);

        // ARGB value: black with alpha 0x88, about 53% opaque, so the page shows through the bar.
        this.setBackgroundColor(0x88000000);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        // thumbnail
        BookmarkNavigationView thumbView = new BookmarkNavigationView(context, pdfView, navigationService);
        thumbView.setId(PDFUIViewEnvironment.ID_NAV_BOOKMARK_THUMBS);
        thumbView.setSpacing(SystemUtil.dipToPixel(context, 4));
        LinearLayout.LayoutParams thumbLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1, with weight 0 on the buttons and spacer, gives the gallery whatever width
        // remains after those fixed sizes.
        thumbLayoutParams.weight = 1;
        this.addView(thumbView, thumbLayoutParams);

        // button
        int buttonSize = (int) LayoutUtil.convertDpToPixel(context, 32);
        {
            // action
            ImageView buttonAction = new ImageView(context);
            buttonAction.setId(PDFUIViewEnvironment.ID_NAV_BOOKMARK_ACTION);
            LinearLayout.LayoutParams btnLayoutParams;
            btnLayoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
            // Centred in a 32dp square; the bar's own gravity already centres children vertically.
            btnLayoutParams.gravity = Gravity.CENTER;
            btnLayoutParams.weight = 0;
            this.addView(buttonAction, btnLayoutParams);

            View spaceView = new View(context);
            // Fixed 10dp gap between the action and close images.
            LayoutParams spaceLayoutParams = new LayoutParams(SystemUtil.dipToPixel(context, 10), LayoutParams.MATCH_PARENT);
            spaceLayoutParams.weight = 0;
            this.addView(spaceView, spaceLayoutParams);

            ImageView button = new ImageView(context);
            button.setId(PDFUIViewEnvironment.ID_NAV_BOOKMARK_STOP);
            button.setImageBitmap(BitmapService.getInstance().getIcon("btn_nav_close"));

            btnLayoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
            btnLayoutParams.gravity = Gravity.CENTER;
            btnLayoutParams.weight = 0;
            this.addView(button, btnLayoutParams);
        }

    }

    public BookmarkNavigationView getThumbView() {

        // Finds the gallery added in the constructor by its id and casts it back to its own type.
        return (BookmarkNavigationView) this.findViewById(PDFUIViewEnvironment.ID_NAV_BOOKMARK_THUMBS);

    }

}

/*
 * Builds the search bar: a translucent dark horizontal row holding, from left to right, a column
 * of two status text views, the SearchNavigationView result gallery and a stop icon. Each child
 * gets an ID from PDFUIViewEnvironment, which is how getThumbView and other code find them; no
 * text or listeners are set here.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import udk.android.reader.res.bitmap.BitmapService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.SystemUtil;

/**
 * 검색 상태 텍스트, 검색 결과 썸네일, 검색 중지 버튼을 담는 Wrapper 뷰
 */
public class SearchNavigationExView extends LinearLayout {

    public SearchNavigationExView(Context context, PDFView pdfView, NavigationService navigationService) {
        super(context);
        
        this.setBackgroundColor(0x88000000);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        
        LinearLayout stateLayout = new LinearLayout(context);
        stateLayout.setOrientation(VERTICAL);
        stateLayout.setGravity(Gravity.CENTER);
        // Weight 0 keeps the status column at its wrapped width.
        addView(
            stateLayout,
            new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT
            )
            {{
                weight = 0;
            }}
        );
        
        {
            // Upper, larger status line: 16 dp white text with a black shadow so it stays readable
            // over the page.
            TextView textView = new TextView(context);
            textView.setId(PDFUIViewEnvironment.ID_NAV_SEARCH_STATE_DETAIL);
            textView.setPadding(SystemUtil.dipToPixel(context, 5), 0, SystemUtil.dipToPixel(context, 5), 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(0xffffffff);
            textView.setShadowLayer(3, 0, 0, 0xff000000);
            stateLayout.addView(
                textView,
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            );
        }
        {
            // Lower, smaller status line at 10 dp, with the same styling as the line above.
            TextView textView = new TextView(context);
            textView.setId(PDFUIViewEnvironment.ID_NAV_SEARCH_STATE);
            textView.setPadding(SystemUtil.dipToPixel(context, 5), 0, SystemUtil.dipToPixel(context, 5), 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            textView.setTextColor(0xffffffff);
            textView.setShadowLayer(3, 0, 0, 0xff000000);
            stateLayout.addView(
                textView,
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            );
        }
        {
            // The gallery shares this view's PDFView and NavigationService and has 4 dp between
            // items.
            SearchNavigationView innerView = new SearchNavigationView(context, pdfView, navigationService);
            innerView.setId(PDFUIViewEnvironment.ID_NAV_SEARCH_THUMBS);
            innerView.setSpacing(SystemUtil.dipToPixel(context, 4));
            addView(
                innerView,
                new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 
                    LayoutParams.WRAP_CONTENT
                )
                {{
                    // Weight 1 lets the gallery take the width left over by the status column and
                    // the stop icon.
                    weight = 1;
                }}
            );
        }
        {
            ImageView button = new ImageView(context);
            button.setId(PDFUIViewEnvironment.ID_NAV_SEARCH_STOP);
            // The icon is loaded from BitmapService by name; no click handler is attached here.
            button.setImageBitmap(BitmapService.getInstance().getIcon("btn_nav_close"));

            addView(
                button,
                new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, 
                    LayoutParams.WRAP_CONTENT
                )
                {{
                    weight = 0;
                }}
            );
        }
    }

    /**
     * The cast relies on ID_NAV_SEARCH_THUMBS belonging to the gallery added in the constructor.
     */
    public SearchNavigationView getThumbView() {
        return (SearchNavigationView)findViewById(PDFUIViewEnvironment.ID_NAV_SEARCH_THUMBS);
    }
}

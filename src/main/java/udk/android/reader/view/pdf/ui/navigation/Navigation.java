/*
 * Stacks the reader's lower controls in a vertical column. On top is a 100dp toolbar container,
 * hidden at start, holding a centred bottom toolbar and two 40dp navigation buttons, also hidden,
 * in its bottom corners. Below it come three 54dp navigation bars for pages, bookmarks and search,
 * of which only the page bar starts visible. After them come an optional 30dp quick bar and a 50dp
 * menu. Every child gets an id from PDFUIViewEnvironment so other code can find it. The bottom
 * toolbar id is the one PDFUIViewManageService.showLayoutMenu toggles.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.PDFViewBottomToolbar;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.SystemUtil;

/**
 * 화면 하단 도구 모음 영역
 */
public class Navigation extends LinearLayout {

    public Navigation(Context context, PDFView pdfView, NavigationService navigationService) {

        super(context);

        this.setId(PDFUIViewEnvironment.ID_NAV);
        this.setOrientation(VERTICAL);
        // A 5dp top padding separates the column from the content above it.
        this.setPadding(0, SystemUtil.dipToPixel(context, 5), 0, 0);
        this.setGravity(Gravity.CENTER);

        // bottom toolbar
        RelativeLayout bottomToolbarContainer = new RelativeLayout(context);
        bottomToolbarContainer.setId(PDFUIViewEnvironment.ID_BOTTOMTOOLBAR_CONTAINER);
        // Hidden at start; as GONE its 100dp height takes no space until it is made visible.
        bottomToolbarContainer.setVisibility(View.GONE);
        this.addView(bottomToolbarContainer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, SystemUtil.dipToPixel(context, 100)));
        {
            // navigation button - top
            int buttonSize = SystemUtil.dipToPixel(context, 40);
            NavigationButtonTop navigationButtonTop = new NavigationButtonTop(context);
            navigationButtonTop.setVisibility(View.GONE);
            RelativeLayout.LayoutParams navigationButtonTopLayoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
            // The two navigation buttons are pinned to the bottom-left and bottom-right corners,
            // with the toolbar centred between them.
            navigationButtonTopLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            navigationButtonTopLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bottomToolbarContainer.addView(navigationButtonTop, navigationButtonTopLayoutParams);

            // navigation button - bottom
            NavigationButtonBottom navigationButtonBottom = new NavigationButtonBottom(context);
            navigationButtonBottom.setVisibility(View.GONE);
            RelativeLayout.LayoutParams navigationButtonBottomLayoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
            navigationButtonBottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            navigationButtonBottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomToolbarContainer.addView(navigationButtonBottom, navigationButtonBottomLayoutParams);

            // bottom toolbar
            PDFViewBottomToolbar bottomToolbar = new PDFViewBottomToolbar(context);
            bottomToolbar.setId(PDFUIViewEnvironment.ID_BOTTOMTOOLBAR);
            RelativeLayout.LayoutParams bottomToolbarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            bottomToolbarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomToolbarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomToolbarContainer.addView(bottomToolbar, bottomToolbarLayoutParams);
        }

        // navigation
        int navigationBarHeight = SystemUtil.dipToPixel(context, 54);
        {
            // page navigation
            LinearLayout layoutPageNavigation = new PageNavigationExView(context, pdfView, navigationService);
            layoutPageNavigation.setId(PDFUIViewEnvironment.ID_NAV_PAGE);
            layoutPageNavigation.setVisibility(View.VISIBLE);
            this.addView(layoutPageNavigation, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, navigationBarHeight));

            // bookmark navigation
            LinearLayout layoutBookmarkNavigation = new BookmarkNavigationExView(context, pdfView, navigationService);
            layoutBookmarkNavigation.setId(PDFUIViewEnvironment.ID_NAV_BOOKMARK);
            // Bookmark and search bars start GONE, leaving page navigation as the one bar shown.
            layoutBookmarkNavigation.setVisibility(View.GONE);
            this.addView(layoutBookmarkNavigation, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, navigationBarHeight));

            // search navigation
            LinearLayout layoutSearchNavigation = new SearchNavigationExView(context, pdfView, navigationService);
            layoutSearchNavigation.setId(PDFUIViewEnvironment.ID_NAV_SEARCH);
            layoutSearchNavigation.setVisibility(View.GONE);
            this.addView(layoutSearchNavigation, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, navigationBarHeight));
        }

        // nav. quickbar
        if (PDFUIViewEnvironment.USE_NAVIGATION_QUICKBAR) {

            NavigationQuickBar navQuickBar = new NavigationQuickBar(context);
            navQuickBar.setId(PDFUIViewEnvironment.ID_NAV_QUICKBAR);
            this.addView(navQuickBar, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, SystemUtil.dipToPixel(context, 30)));

        }

        // menu
        NavigationMenu navMenu = new NavigationMenu(context);
        navMenu.setId(PDFUIViewEnvironment.ID_NAV_MENU);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, SystemUtil.dipToPixel(context, 50));
        // The menu spans the full width at a fixed 50dp, centred within the column.
        layoutParams.gravity = Gravity.CENTER;
        this.addView(navMenu, layoutParams);

    }

}

/*
 * Runs the PDF reader's layout menu and a single slot for tab contents (annotation, attached-file
 * or media list). Showing or hiding the menu changes the visibility of the menu content and, when
 * the title bar is enabled, the title bar, with optional 300 ms slides. It then resets the PDF
 * view's inner padding and records the new state in layoutMenuOpen, which also makes repeated
 * calls no-ops. Tab contents go to the TabUIProvider when one was given. Otherwise they are
 * inserted first in the content container under an id picked at construction, with the other
 * children hidden until deactivation restores them.
 */
package udk.android.reader.view.pdf.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.view.TabUIProvider;
import udk.android.reader.view.pdf.AnnotationListView;
import udk.android.reader.view.pdf.AttachedFileListView;
import udk.android.reader.view.pdf.PDFMediaListView;
import udk.android.reader.view.pdf.PDFView;
import udk.android.util.LayoutUtil;
import udk.android.util.SystemUtil;
import udk.android.util.Workable;

public class PDFUIViewManageService {

    private LinearLayout contentContainer;
    private View layoutMenuContent;
    private View titleBarView;
    private PDFView pdfView;
    private TabUIProvider tabUIProvider;

    /**
     * Id given to whichever list view is the current tab contents, so it can be found and removed
     * among the container's children.
     */
    private int tabContentsViewId;

    /**
     * Written only at the end of showLayoutMenu, after the views have been changed, and read
     * through layoutMenuShown.
     */
    private boolean layoutMenuOpen;
    /**
     * Set by showLayoutMenuWithSaveVisibleStatus and read by hideLayoutMenuWithVisibleStatus; it
     * starts false, so a hide call with no prior save does hide the menu.
     */
    private boolean contentWasVisible;

    /***********************************************************************************************
     * CONSTRUCTOR
     **********************************************************************************************/

    public PDFUIViewManageService(LinearLayout contentContainer, PDFView pdfView, View layoutMenuContent, View titleBarView, TabUIProvider tabUIProvider) {

        this.contentContainer = contentContainer;
        this.pdfView = pdfView;
        this.layoutMenuContent = layoutMenuContent;
        this.titleBarView = titleBarView;
        this.tabUIProvider = tabUIProvider;

        // find unused tab contents view id
        int id = -1626865628;
        // Counts up from a fixed start until no descendant of the container has the id, so the tab
        // view cannot clash with a view present at construction; views added later are not
        // checked.
        while (true) {
            if (contentContainer.findViewById(id) == null) {
                break;
            } else {
                id++;
            }
        }
        tabContentsViewId = id;

    }

    /***********************************************************************************************
     * LAYOUT
     **********************************************************************************************/

    public void adjustContentForLayoutMenu() {

        // Reapplies the padding for the recorded menu state without changing any view visibility.
        this.adjustContentForLayoutMenu(this.layoutMenuShown());

    }

    public void adjustContentForLayoutMenu(boolean open) {

        // Open with the title bar enabled gives top 45dp and bottom 104dp in pixels; open without
        // it gives top 0 and bottom 104dp; closed gives zero on all sides.
        this.pdfView.innerPadding(
                0,
                LibConfiguration.UIVIEW_TITLEBAR_ENABLE && open ? (int) LayoutUtil.convertDpToPixel(this.pdfView.getContext(), 45.0F) : 0,
                0,
                !open ? 0 : SystemUtil.dipToPixel(this.pdfView.getContext(), 104));

    }

    public void hideLayoutMenuWithVisibleStatus() {

        // only when the menu content was hidden before it was shown
        if (!contentWasVisible) {

            // If the menu content was already visible before the save, it is left open, so a
            // temporary show restores the earlier state.
            showLayoutMenu(false, true);

        }

    }

    public boolean isTabContentsViewActivated() {

        // check using UITabProvider
        if (tabUIProvider != null) {

            return tabUIProvider.isActivated();

        }

        // check internal container
        else {


            // Without a provider, only direct children are checked for the tab contents id.
            for (int i = 0; i < contentContainer.getChildCount(); i++) {

                View child = contentContainer.getChildAt(i);
                if (child.getId() == tabContentsViewId) {

                    return true;

                }

            }

        }

        return false;

    }

    public boolean layoutMenuShown() {

        return this.layoutMenuOpen;

    }

    public void showLayoutMenu(boolean open, boolean withAnimation) {

        // bottom toolbar
        ViewGroup parentLayout = (ViewGroup) pdfView.getParent();
        // pdfView must sit in a ViewGroup that contains the contents container with a bottom
        // toolbar, otherwise these lookups throw.
        View uiViewContainer = parentLayout.findViewById(PDFUIViewEnvironment.ID_CONTENTS_VIEW_CONTAINER);
        // The bottom toolbar is hidden while the menu is open and shown while closed, and this
        // happens on every call, even when the early returns below skip the rest.
        uiViewContainer.findViewById(PDFUIViewEnvironment.ID_BOTTOMTOOLBAR).setVisibility(open ? View.GONE : View.VISIBLE);

        // toggle
        if (!open) {
            // Closing an already closed menu returns before padding and state are touched.
            if (layoutMenuShown()) {

                if (!withAnimation) {

                    this.layoutMenuContent.setVisibility(View.GONE);
                    if (LibConfiguration.UIVIEW_TITLEBAR_ENABLE) {

                        titleBarView.setVisibility(View.GONE);

                    }

                } else {

                    // Slides the menu content down by its own height; GONE is only set when the
                    // animation ends, so the view stays drawn while it moves, although
                    // layoutMenuOpen becomes false at once.
                    TranslateAnimation animMenuContent = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
                    animMenuContent.setDuration(300);
                    animMenuContent.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {

                        }

                        public void onAnimationRepeat(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {

                            layoutMenuContent.setVisibility(View.GONE);

                        }

                    });
                    this.layoutMenuContent.startAnimation(animMenuContent);

                    if (LibConfiguration.UIVIEW_TITLEBAR_ENABLE) {

                        // The title bar slides up by its own height and is set GONE at the end in
                        // the same way.
                        TranslateAnimation animTitleBar = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
                        animTitleBar.setDuration(300);
                        animTitleBar.setAnimationListener(new Animation.AnimationListener() {

                            public void onAnimationStart(Animation animation) {

                            }

                            public void onAnimationRepeat(Animation animation) {

                            }

                            public void onAnimationEnd(Animation animation) {

                                titleBarView.setVisibility(View.GONE);

                            }

                        });
                        this.titleBarView.startAnimation(animTitleBar);

                    }

                }

            } else {

                return;

            }

        } else {

            if (!layoutMenuShown()) {

                // Made VISIBLE before the animation starts, so it slides in from one height below
                // its resting place.
                this.layoutMenuContent.setVisibility(View.VISIBLE);
                if (withAnimation) {

                    TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
                    anim.setDuration(300);
                    this.layoutMenuContent.startAnimation(anim);

                }
                if (LibConfiguration.UIVIEW_TITLEBAR_ENABLE) {

                    this.titleBarView.setVisibility(View.VISIBLE);
                    if (withAnimation) {

                        // The title bar enters from one height above its resting place.
                        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
                        anim.setDuration(300);
                        this.titleBarView.startAnimation(anim);

                    }

                }

            } else {

                return;

            }

        }

        // Padding and state are updated only when the visibility actually changed; both early
        // returns skip these two steps.
        this.adjustContentForLayoutMenu(open);

        this.layoutMenuOpen = open;

    }

    public void showLayoutMenuWithSaveVisibleStatus() {

        // Records whether the menu content was already showing, so the matching hide can leave it
        // as it was.
        this.contentWasVisible = (layoutMenuContent.getVisibility() == View.VISIBLE);

        showLayoutMenu(true, true);

    }

    public void toggleLayoutMenu() {

        // toggle
        if (layoutMenuShown()) {

            showLayoutMenu(false, true);

        } else {

            showLayoutMenu(true, true);

        }

    }

    public void uiActivateTabContentsViewAnnotationList() {

        // Any earlier tab contents are removed first, so at most one list occupies the slot.
        this.uiDeactivateTabContentsView();

        final Context context = this.contentContainer.getContext();
        AnnotationListView annotationListView;
        annotationListView = new AnnotationListView(context, this.pdfView.getPDF(), new Workable() {

            public void work(Object object) {

                // The selected item arrives as an Object and is cast to the annotation it stands
                // for.
                Annotation annotation = (Annotation) object;

                if (pdfView.getViewMode() != PDFView.ViewMode.PDF) {

                    // Focusing needs the page view, so another view mode is switched back to PDF
                    // first.
                    pdfView.changeViewMode(PDFView.ViewMode.PDF);

                }

                // focus
                final RectF viewBounds = pdfView.convertPageBoundsToViewBounds(annotation.area(pdfView.getZoom()));
                // The annotation's area at the current zoom is mapped to view coordinates, and its
                // centre becomes the point the page is fitted around.
                pdfView.updateFitDirectly(annotation.getPage(), new PointF(viewBounds.centerX(), viewBounds.centerY()));

                // selected annotation info.
                pdfView.getAnnotationService().select(annotation);

                // phone
                if (!LayoutUtil.isTablet(context)) {

                    // On a phone the list is closed after a pick so the focused annotation can be
                    // seen; on a tablet it stays open.
                    uiDeactivateTabContentsView();

                }

            }

        }, new Runnable() {

            public void run() {

                // The Runnable passed as the second callback only deactivates the tab contents.
                uiDeactivateTabContentsView();

            }

        });
        annotationListView.setCacheColorHint(0);
        // This id is what isTabContentsViewActivated and uiDeactivateTabContentsView match against
        // in the container.
        annotationListView.setId(tabContentsViewId);
        annotationListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        annotationListView.uiActivate();
        if (tabUIProvider != null) {

            tabUIProvider.uiActivate(annotationListView);

        } else {

            // Every existing child is hidden, then the list is inserted at index 0, so it alone
            // fills the container.
            for (int i = 0; i < this.contentContainer.getChildCount(); i++) {

                this.contentContainer.getChildAt(i).setVisibility(View.GONE);

            }
            this.contentContainer.addView(annotationListView, 0);

        }

    }

    public void uiActivateTabContentsViewAttachedFileList() {

        this.uiDeactivateTabContentsView();

        final Context context = this.contentContainer.getContext();
        AttachedFileListView attachedFileListView;
        attachedFileListView = new AttachedFileListView(context, this.pdfView.getPDF(), new Runnable() {

            public void run() {

                // The close action, as in the other lists, only deactivates the tab contents.
                uiDeactivateTabContentsView();

            }

        });
        attachedFileListView.setCacheColorHint(0);
        attachedFileListView.setId(tabContentsViewId);
        attachedFileListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        attachedFileListView.uiActivate();
        if (tabUIProvider != null) {

            tabUIProvider.uiActivate(attachedFileListView);

        } else {

            for (int i = 0; i < this.contentContainer.getChildCount(); i++) {

                this.contentContainer.getChildAt(i).setVisibility(View.GONE);

            }
            this.contentContainer.addView(attachedFileListView, 0);

        }

    }

    public void uiActivateTabContentsViewMediaList() {

        this.uiDeactivateTabContentsView();

        final Context context = this.contentContainer.getContext();
        PDFMediaListView mediaListView;
        mediaListView = new PDFMediaListView(context, this.pdfView, new Runnable() {

            public void run() {

                uiDeactivateTabContentsView();

            }

        });
        mediaListView.setCacheColorHint(0);
        mediaListView.setId(tabContentsViewId);
        mediaListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (tabUIProvider != null) {

            tabUIProvider.uiActivate(mediaListView);

        } else {

            for (int i = 0; i < this.contentContainer.getChildCount(); i++) {

                this.contentContainer.getChildAt(i).setVisibility(View.GONE);

            }
            this.contentContainer.addView(mediaListView, 0);

        }

    }

    public void uiDeactivateTabContentsView() {

        // on UITabProvider
        if (tabUIProvider != null) {

            tabUIProvider.uiDeactivate();

        }

        // internal container control
        else {

            // Removes every child carrying the tab id and makes all other children VISIBLE,
            // including any that were hidden before activation.
            for (int i = 0; i < contentContainer.getChildCount(); i++) {

                View view = contentContainer.getChildAt(i);
                if (view.getId() == tabContentsViewId) {

                    contentContainer.removeViewAt(i);
                    // Steps back after removal, because removeViewAt shifts later children down
                    // one index and the next one would otherwise be skipped.
                    i--;

                } else {

                    contentContainer.getChildAt(i).setVisibility(View.VISIBLE);

                }

            }

        }

    }

    public void uiUpdateLayoutTitleBarState() {

        // Hides a title bar that is showing while the menu is open and reapplies the open padding;
        // layoutMenuOpen is not changed.
        if (layoutMenuShown() && titleBarView.getVisibility() != View.GONE) {

            titleBarView.setVisibility(View.GONE);

            adjustContentForLayoutMenu(true);

        }

    }

}

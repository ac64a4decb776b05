/*
 * Rebuilds the memo icons drawn over the viewer's page container. It first removes the icons
 * recorded earlier, then walks the annotation items under a lock and adds a small image for each
 * memo whose first page is currently shown. Placement depends on whether page calculation is done
 * and on double-page mode; each icon is pinned 1 pixel inside the left or right edge, at the
 * memo's first top offset plus the top page margin. Modes other than double page hand placement to
 * the viewer's addMemoIcon.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanbevia.runaengine.common.BDBUtil;

final class MemoIconRunnable implements Runnable {
    private BDBePubView view;


    MemoIconRunnable(BDBePubView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // Icons recorded in memoIcons are removed from the container before the list is cleared,
        // so a rerun replaces them rather than stacking a second set.
        for (int i = 0; i < this.view.memoIcons.size(); i++) {
            this.view.pageContainer.removeView((View) this.view.memoIcons.get(i));
        }
        this.view.memoIcons.clear();
        // Icon side is 10 dp rounded to pixels plus 3: density 2.0 gives 20 + 3 = 23, and density
        // 1.5 gives 15.5, truncated to 15, then 18.
        double scaled = this.view.displayMetrics.density * 10.0f;
        int MEMO_IMAGE_SIZE = ((int) (scaled + 0.5)) + 3;

        int resId = BDBUtil.getDrawableResourceId(this.view.activity, "img_viewer_memo_basic");
        // With a zero resource id the pass places no icons.
        if (resId != 0) {
            if (!(this.view.webViewHelper == null || this.view.webViewHelper.annotationItems == null)) {
                // The walk holds the map's monitor, so other code synchronizing on annotationItems
                // cannot change it mid-iteration.
                synchronized (this.view.webViewHelper.annotationItems) {
                    for (Object AnnotationId : this.view.webViewHelper.annotationItems.keySet()) {
                        BDBePubAnnotationItem item = this.view.webViewHelper.annotationItems.get(AnnotationId);
                        if (item != null && item.type == BDBEPUB_ANNOTATION_TYPE.MEMO) {
                            // SpineId is stored as text; a non-numeric value throws
                            // NumberFormatException out of run and ends the pass.
                            int SpineId = Integer.parseInt(item.SpineId);
                            // Only the first entry of pageNumbers, Top and Left is used, so a memo
                            // without page numbers is skipped.
                            if (item.pageNumbers.size() != 0) {
                                ImageView iv;
                                if (this.view.pageCalcDone) {
                                    FrameLayout.LayoutParams params = null;
                                    if (this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                                        if (!(this.view.mainWebView == null || this.view.subWebView == null)) {
                                            // Adds the icon when either web view shows the memo's
                                            // spine and, for each view showing it, the memo's
                                            // first page is that view's current page. Example:
                                            // main on spine 3 page 5, sub on spine 4 page 0; a
                                            // memo on spine 4 page 0 qualifies, one on spine 3
                                            // page 6 does not.
                                            if ((SpineId == this.view.mainWebView.mScriptHelper.spineIndex || SpineId == this.view.subWebView.mScriptHelper.spineIndex) && ((SpineId != this.view.subWebView.mScriptHelper.spineIndex || item.pageNumbers.get(0).intValue() == this.view.subWebView.mScriptHelper.currentPage) && (SpineId != this.view.mainWebView.mScriptHelper.spineIndex || item.pageNumbers.get(0).intValue() == this.view.mainWebView.mScriptHelper.currentPage))) {
                                                iv = new ImageView(this.view.activity);
                                                iv.setImageResource(resId);
                                                iv.setTag(item.AnnotationId);
                                                params = new FrameLayout.LayoutParams(MEMO_IMAGE_SIZE, MEMO_IMAGE_SIZE);
                                                params.gravity = Gravity.TOP | Gravity.LEFT;
                                                // A memo on the sub view's page goes to the right
                                                // edge; otherwise it sits on the main view's page
                                                // and goes to the left edge.
                                                if (SpineId != this.view.subWebView.mScriptHelper.spineIndex || item.pageNumbers.get(0).intValue() != this.view.subWebView.mScriptHelper.currentPage) {
                                                    if (SpineId == this.view.mainWebView.mScriptHelper.spineIndex && item.pageNumbers.get(0).intValue() == this.view.mainWebView.mScriptHelper.currentPage) {
                                                        params.setMargins(1, item.Top.get(0).intValue() + this.view.pageMargins.top, 0, 0);
                                                    }
                                                } else {
                                                    // Example: rootWidth 1080 and size 23 give a left
                                                    // margin of 1056, so the icon ends 1 pixel short of
                                                    // 1080.
                                                    params.setMargins((this.view.rootWidth - MEMO_IMAGE_SIZE) - 1, item.Top.get(0).intValue() + this.view.pageMargins.top, 0, 0);
                                                }
                                                this.view.memoIcons.add(iv);
                                                this.view.pageContainer.addView(iv, params);
                                            }
                                        } else if (this.view.mainWebView != null && this.view.subWebView == null && SpineId == this.view.mainWebView.mScriptHelper.spineIndex && (item.pageNumbers.get(0).intValue() == this.view.mainWebView.mScriptHelper.currentPage || item.pageNumbers.get(0).intValue() == this.view.mainWebView.mScriptHelper.currentPage + 1)) {
                                            iv = new ImageView(this.view.activity);
                                            iv.setImageResource(resId);
                                            iv.setTag(item.AnnotationId);
                                            params = new FrameLayout.LayoutParams(MEMO_IMAGE_SIZE, MEMO_IMAGE_SIZE);
                                            params.gravity = Gravity.TOP | Gravity.LEFT;
                                            // odd page index across the spread goes to the right edge
                                            if ((this.view.webViewHelper.getPageOffset(SpineId).intValue() + item.pageNumbers.get(0).intValue()) % 2 != 0) {
                                                // Example: a spine page offset of 3 and first page 4
                                                // give 7, so this icon goes to the right edge.
                                                params.setMargins((this.view.rootWidth - MEMO_IMAGE_SIZE) - 1, item.Top.get(0).intValue() + this.view.pageMargins.top, 0, 0);
                                            } else {
                                                params.setMargins(1, item.Top.get(0).intValue() + this.view.pageMargins.top, 0, 0);
                                            }
                                            this.view.memoIcons.add(iv);
                                            this.view.pageContainer.addView(iv, params);
                                        }
                                    } else {
                                        // Other page modes pass the spine, item, resource id and
                                        // size to the viewer's addMemoIcon.
                                        this.view.addMemoIcon(SpineId, item, resId, MEMO_IMAGE_SIZE);
                                    }

                                } else if (this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                                    // Before page calculation is done, only the main web view is
                                    // consulted, for its current page and the next one on the same
                                    // spine.
                                    if ((item.pageNumbers.get(0).intValue() == this.view.mainWebView.mScriptHelper.currentPage || item.pageNumbers.get(0).intValue() == this.view.mainWebView.mScriptHelper.currentPage + 1) &&
                                            SpineId == this.view.mainWebView.mScriptHelper.spineIndex) {
                                        iv = new ImageView(this.view.activity);
                                        iv.setImageResource(resId);
                                        iv.setTag(item.AnnotationId);
                                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(MEMO_IMAGE_SIZE, MEMO_IMAGE_SIZE);
                                        params2.gravity = Gravity.TOP | Gravity.LEFT;
                                        // Side is chosen by position: first Left plus the top page
                                        // margin beyond half of rootWidth goes right. Example:
                                        // rootWidth 1200, Left 580, top margin 40 gives 620 > 600,
                                        // so right edge.
                                        if (this.view.pageMargins.top + item.Left.get(0).intValue() > this.view.rootWidth / 2) {
                                            params2.setMargins((this.view.rootWidth - MEMO_IMAGE_SIZE) - 1, item.Top.get(0).intValue() + this.view.pageMargins.top, 0, 0);
                                        } else {
                                            params2.setMargins(1, item.Top.get(0).intValue() + this.view.pageMargins.top, 0, 0);
                                        }
                                        this.view.memoIcons.add(iv);
                                        this.view.pageContainer.addView(iv, params2);
                                    }
                                } else {
                                    this.view.addMemoIcon(SpineId, item, resId, MEMO_IMAGE_SIZE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

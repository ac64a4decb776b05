/*
 * Switches the product page from the tab view to the contents container without loading anything.
 * Whatever fragment the container last held stays in place.
 */
package app.product.ui;

import android.view.View;
import android.view.View.OnClickListener;

class ShowContentsListener implements OnClickListener {

    final ContentsTabClickListener tabListener;

    ShowContentsListener(final ContentsTabClickListener listener) {
        this.tabListener = listener;
    }

    @Override
    public void onClick(View v) {

        tabListener.productFragment.productContentsLayout.setVisibility(View.GONE);
        tabListener.productFragment.contentsContainer.setVisibility(View.VISIBLE);

    }
}

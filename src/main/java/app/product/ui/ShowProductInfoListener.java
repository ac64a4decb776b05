/*
 * Switches the product page from the contents container back to the tab view. This undoes
 * ShowContentsListener and matches the first step of a tab click.
 */
package app.product.ui;

import android.view.View;
import android.view.View.OnClickListener;

class ShowProductInfoListener implements OnClickListener {

    final ContentsTabClickListener tabListener;

    ShowProductInfoListener(final ContentsTabClickListener listener) {
        this.tabListener = listener;
    }

    @Override
    public void onClick(View v) {

        tabListener.productFragment.productContentsLayout.setVisibility(View.VISIBLE);
        tabListener.productFragment.contentsContainer.setVisibility(View.GONE);

    }
}

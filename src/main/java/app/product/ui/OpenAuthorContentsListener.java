/*
 * Opens the author page for the current product from a more button. It builds a
 * ProductAuthorFragment whose only argument is the product number, swaps it into the contents
 * frame under the "ActProduct" tag, then hides the tab view and shows the contents container.
 */
package app.product.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.quavolio.ebook.einkstore.R;

class OpenAuthorContentsListener implements OnClickListener {

    final ContentsTabClickListener tabListener;

    OpenAuthorContentsListener(final ContentsTabClickListener listener) {
        this.tabListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Focus is enabled in touch mode only while the click is handled, and it is cleared at the
        // end.
        v.setFocusableInTouchMode(true);

        final ProductAuthorFragment fragment = new ProductAuthorFragment();
        final Bundle args = new Bundle();
        args.putString("ProductNo", tabListener.productFragment.productNo);
        fragment.setArguments(args);

        tabListener.productFragment.replaceFragmentForTag(R.id.productDetailContentsContainerContent,
                fragment, "ActProduct");
        tabListener.productFragment.productContentsLayout.setVisibility(View.GONE);
        tabListener.productFragment.contentsContainer.setVisibility(View.VISIBLE);
        v.setFocusableInTouchMode(false);
        v.clearFocus();
    }
}

/*
 * Opens a ProductContentsFragment for the current tab's contents type in place of the tab view.
 * The new fragment receives productNo, the contents title and the type as a three-element string
 * array. That is the same order used for the tab layout's tag. It reports back to the product
 * fragment when its contents have loaded.
 */
package app.product.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.quavolio.ebook.einkstore.R;

class OpenReviewContentsListener implements OnClickListener {

    final ContentsTabClickListener tabListener;

    OpenReviewContentsListener(final ContentsTabClickListener listener) {
        this.tabListener = listener;
    }

    @Override
    public void onClick(View v) {
        v.setFocusableInTouchMode(true);

        final ProductContentsFragment fragment = new ProductContentsFragment();
        // The cast holds because ProductFragment implements OnContentsLoadedListener and stores
        // itself in fragmentSelf in onCreateView.
        fragment.setListener((ProductContentsFragment.OnContentsLoadedListener) tabListener.productFragment.fragmentSelf);
        final Bundle args = new Bundle();
        args.putStringArray("ContentsType", new String[] { tabListener.productFragment.productNo,
                tabListener.contentsInfo.title, tabListener.contentsType });
        fragment.setArguments(args);

        tabListener.productFragment.replaceFragmentForTag(R.id.productDetailContentsContainerContent,
                fragment, "ActProduct");
        tabListener.productFragment.productContentsLayout.setVisibility(View.GONE);
        tabListener.productFragment.contentsContainer.setVisibility(View.VISIBLE);
        v.setFocusableInTouchMode(false);
        v.clearFocus();
    }
}

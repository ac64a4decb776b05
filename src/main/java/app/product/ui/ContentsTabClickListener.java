/*
 * Handles a click on one contents tab of the product page. It switches the page back to the tab
 * view, marks only this tab as selected and shows the tab's text. It then starts a background
 * image download or hides the image area, and wires both more buttons. The listeners it creates
 * keep a reference to this object and read its fragment, contents, type and index through it, so
 * one instance carries the state for the whole chain.
 */
package app.product.ui;

import android.view.View;
import android.view.View.OnClickListener;

import com.quavolio.ebook.data.DataProductType;

class ContentsTabClickListener implements OnClickListener {

    final ProductFragment productFragment;
    final DataProductType.ContentsInfo contentsInfo;
    final String contentsType;
    final int index;

    ContentsTabClickListener(final ProductFragment productFragment, final int index,
            final DataProductType.ContentsInfo info, final String contentsType) {
        this.productFragment = productFragment;
        this.index = index;
        this.contentsInfo = info;
        this.contentsType = contentsType;
    }

    @Override
    public void onClick(View v) {
        productFragment.productContentsLayout.setVisibility(View.VISIBLE);
        productFragment.contentsContainer.setVisibility(View.GONE);

        for (int i = 0; i < productFragment.tabTexts.length; i++) {
            productFragment.tabTexts[i].setSelected(false);
        }

        // The loop has just cleared every tab, so this negation always selects the clicked tab.
        // ContentsImageSetter checks this flag to drop an image that arrives after another tab was
        // clicked.
        productFragment.tabTexts[index].setSelected(!productFragment.tabTexts[index].isSelected());

        productFragment.contentsDetailText.setText(contentsInfo.content);

        // When there is a URL, the image area keeps its previous visibility until the download
        // finishes.
        if (contentsInfo.imageUrl != null) {
            new Thread(new ContentsImageLoader(this)).start();
        } else {
            productFragment.imageLayout.setVisibility(View.GONE);
        }

        productFragment.moreButton.setOnClickListener(new ShowProductInfoListener(this));
        productFragment.moreButton2.setOnClickListener(new ShowContentsListener(this));

        // * tag 구성 : tag[0] ==> productNo, tag[1] ==> ContentInfo.title, tag[2] ==> contentsType
        if (contentsInfo != null) {
            productFragment.productContentsLayout.setTag(new String[] { productFragment.productNo,
                    contentsInfo.title, contentsType });
        } else {
            productFragment.productContentsLayout.setTag(new String[] { productFragment.productNo,
                    null, null });
        }
        // moreButton2 gets a listener that does nothing for member reviews, the author page for
        // author contents, and the contents fragment for every other type.
        if (contentsType.equals("A180_MemberReview")) {
            productFragment.moreButton2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 평점/리뷰는 아무 동작도 하지 않음
                }
            });
        } else if (contentsType.equals("A040_Author")) {
            productFragment.moreButton2.setOnClickListener(new OpenAuthorContentsListener(this));
        } else {
            productFragment.moreButton2.setOnClickListener(new OpenReviewContentsListener(this));
        }
    }
}

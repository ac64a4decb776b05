package app.product.ui;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Runs on the UI thread. A null bitmap, or one whose tab is no longer the selected one (another
 * tab was clicked while it downloaded), leaves the image view and its layout unchanged.
 */
class ContentsImageSetter implements Runnable {

    final ContentsImageLoader loader;
    final Bitmap image;

    ContentsImageSetter(final ContentsImageLoader loader, final Bitmap image) {
        this.loader = loader;
        this.image = image;
    }

    @Override
    public void run() {
        if (image != null && loader.tabListener.productFragment.tabTexts[loader.tabListener.index].isSelected()) {
            loader.tabListener.productFragment.contentsImage.setImageBitmap(image);
            loader.tabListener.productFragment.imageLayout.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Downloads the selected contents tab's image on the background thread it is started on, then
 * hands the bitmap, which may be null, to a ContentsImageSetter run on the UI thread.
 */
package app.product.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.quavolio.ebook.api.ApiUtil;

class ContentsImageLoader implements Runnable {

    final ContentsTabClickListener tabListener;

    ContentsImageLoader(final ContentsTabClickListener listener) {
        this.tabListener = listener;
    }

    @Override
    public void run() {
        final Bitmap bitmap = ApiUtil.DownImage(tabListener.contentsInfo.imageUrl);

        ((Activity) tabListener.productFragment.activity)
                .runOnUiThread(new ContentsImageSetter(this, bitmap));
    }

}

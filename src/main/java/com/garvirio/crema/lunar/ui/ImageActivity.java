/*
 * Shows the image file named by the EXTRA_IMAGE_PATH extra in a BDBImageView, with a close button
 * that behaves like back.
 */
package com.garvirio.crema.lunar.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanbevia.cpub.view.BDBImageView;
import com.quavolio.ebook.einkstore.R;

public class ImageActivity extends Activity {

    public static final String EXTRA_IMAGE_PATH = "extra_image_path";

    private BDBImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_activity);

        Button buttonClose = (Button) findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mImageView = (BDBImageView) findViewById(R.id.imageView);

        String path = getImagePath();

        Bitmap bitmap = getBitmap(path);

        mImageView.setImageBitmap(bitmap);
    }

    private String getImagePath() {
        Bundle arguments = getIntent().getExtras();
        Uri uri = Uri.parse(arguments.getString(EXTRA_IMAGE_PATH));
        return uri.getPath();
    }

    /**
     * decodeFile returns null when the file is missing or cannot be decoded, and that null is
     * passed on to the view.
     */
    private Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }


}

package com.garvirio.crema.module.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Loading dialog showing one (animated) image, the twin of com.quavolio.ebook.control.DialogLoading.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * The dialog's content becomes the given drawable; an animation list starts running.
     */
    public void setLayout(int resId) {
        ImageView image = new ImageView(getContext());
        image.setImageResource(resId);
        setContentView(image);
        Drawable d = image.getDrawable();
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
    }
}

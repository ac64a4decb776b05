package com.garvirio.crema.module.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * An extension to {@link Dialog} that can be shown to display a progress
 * message, with an animated icon of a spinning ring.
 */
public class MyProgressDialog extends Dialog {

    /**
     * Creates a ProgressDialog with a circular, spinning progress
     * bar.
     * 
     * @param context the parent context
     * @param title the title text for the progress dialog
     * @param message not displayed
     * @return the {@link MyProgressDialog}
     */
    public static MyProgressDialog show(Context context, CharSequence title,
            CharSequence message) {
        // Not cancelable by default. Neither message nor indeterminate ever reaches the dialog.
        return show(context, title, message, false);
    }

    /**
     * Creates a ProgressDialog with a circular, spinning progress
     * bar.
     * 
     * @param context the parent context
     * @param title the title text for the progress dialog
     * @param message not displayed
     * @param indeterminate not used
     * @return the {@link MyProgressDialog}
     */
    public static MyProgressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    /**
     * Creates a ProgressDialog with a circular, spinning progress
     * bar.
     * 
     * @param context the parent context
     * @param title the title text for the progress dialog
     * @param message not displayed
     * @param indeterminate not used
     * @param cancelable whether the progress is cancelable
     * @return the {@link MyProgressDialog}
     */
    public static MyProgressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate,
            boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    /**
     * Creates a ProgressDialog with a circular, spinning progress
     * bar.
     * 
     * @param context the parent context
     * @param title the title text for the progress dialog
     * @param message not displayed
     * @param indeterminate not used
     * @param cancelable whether the progress is cancelable
     * @return the {@link MyProgressDialog}
     */
    public static MyProgressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate,
            boolean cancelable, OnCancelListener cancelListener) {
        // The content is only the spinner and the message is dropped, so any text a caller needs
        // must go in the title.
        MyProgressDialog dialog = new MyProgressDialog(context);
        
        if (title != null ) {
            dialog.setTitle(title);
        }
        dialog.setCancelable(cancelable);
        // A null listener clears any cancel callback. It is set even when cancelable is false,
        // because cancel() called from code still fires it.
        dialog.setOnCancelListener(cancelListener);

        ProgressBar progressBar = new ProgressBar(context);
            // Added before show so the spinner is in place on first display. WRAP_CONTENT keeps it
            // at its natural size.
            dialog.addContentView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
       
        // Returned already showing, so callers must dismiss it themselves.
        dialog.show();

        return dialog;
    }
    
    /**
     * Constructor
     */
    public MyProgressDialog(Context context) {
        super(context);
    }

}

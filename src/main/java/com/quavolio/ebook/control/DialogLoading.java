package com.quavolio.ebook.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quavolio.ebook.einkstore.R;

/**
 * Loading dialog that closes itself after five seconds.
 */
public class DialogLoading extends Dialog {

    static DialogLoading dialog = null;
    public DialogLoading(Context context) {
        super(context, R.style.dialog_loading);
    }



    /**
     * Defaults: cancelAble is true and there is no cancel listener.
     */
    public static DialogLoading show(Context context) {
        return show(context, false);
    }

    /**
     * @param context application context
     * @param cancelable 사용되지 않음
     * @return progressdialog
     */

    public static DialogLoading show(Context context, boolean cancelable) {
        return show(context, cancelable, true);
    }

    /**
     * @param context application context
     * @param cancelable 사용되지 않음
     * @param cancelAble dialog 취소 가능한지의 유무
     * @return progressdialog
     */
    public static DialogLoading show(Context context, boolean cancelable, boolean cancelAble) {
        return show(context, cancelable, cancelAble, null);
    }

    /**
     * @param context application context
     * @param cancelable 사용되지 않음
     * @param cancelAble dialog 취소 가능한지의 유무
     * @param cancelListener DialogInterface.OnCancelListener
     * @return progressdialog
     */

    public static DialogLoading show(Context context, boolean cancelable, boolean cancelAble, DialogInterface.OnCancelListener cancelListener) {
        // The dialog has no layout of its own; a large spinner is its only content.
        final DialogLoading dialog = new DialogLoading(context);
        dialog.setCancelable(cancelAble);
        dialog.setOnCancelListener(cancelListener);

        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(bar, params);
        dialog.show();

        // Closes the dialog five seconds after it is shown, whether or not it was cancelled
        // earlier. The ticks do nothing.
        new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }.start();
        return dialog;
    }


}

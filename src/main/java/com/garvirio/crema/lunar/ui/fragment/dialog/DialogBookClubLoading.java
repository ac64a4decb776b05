/*
 * Shows a modal loading dialog with a large spinning progress bar and can close it by itself after
 * a timeout. The static show overloads fill in defaults and chain down to the four-argument
 * version, which builds the dialog, applies the cancel settings, adds the progress bar and
 * displays it. setTimeOut starts a one-shot countdown whose finish calls dismiss. dismiss cancels
 * any pending countdown before closing, so the timer field is state shared by those two methods.
 */
package com.garvirio.crema.lunar.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quavolio.ebook.einkstore.R;

public class DialogBookClubLoading extends Dialog {
    /**
     * Pending auto-dismiss countdown, or null when no timeout is running.
     */
    CountDownTimer mCountDownTimer;

    public DialogBookClubLoading(Context context) {
        super(context, R.style.dialog_loading_with_boxshadow);
        setContentView(R.layout.dialog_bookclubloading);
    }

    @Override
    public void dismiss() {
        Log.v("qq", "qq CountDownTimer dismiss");
        // Cancelling and clearing the timer here stops a countdown started earlier from calling
        // dismiss again after the dialog has already been closed some other way.
        if(mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.dismiss();
    }

    public static DialogBookClubLoading show(Context context)
    {
        // Defaults are indeterminate false and cancelable true, with no cancel listener.
        return show(context, false);
    }

    public static DialogBookClubLoading show(Context context, boolean indeterminate)
    {
        return show(context, indeterminate, true);
    }

    public static DialogBookClubLoading show(Context context, boolean indeterminate, boolean cancelable)
    {
        return show(context, indeterminate, cancelable, null);
    }

    public static DialogBookClubLoading show(Context context, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        DialogBookClubLoading dialog = new DialogBookClubLoading(context);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // The progress bar is added alongside the inflated layout content rather than replacing
        // it.
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(progressBar, params);
        dialog.show();
        return dialog;
    }

    /**
     * time is in milliseconds, and any running countdown is replaced rather than stacked; e.g.
     * setTimeOut(5000) closes the dialog about five seconds later, and its ticks every 1000 ms do
     * nothing.
     */
    public void setTimeOut(int time) {
        if(mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mCountDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long arg0) {
            }

            @Override
            public void onFinish() {
                Log.v("qq", "qq CountDownTimer onFinish");
                DialogBookClubLoading.this.dismiss();
            }
        }.start();
    }
}

/*
 * Reserved by QuizHitTestTask for each item it plays; running it hands the queue's resume to the
 * UI thread through ResumePlayRunnable.
 */
package udk.android.reader.pdf.action;

import udk.android.util.ThreadUtil;

final class UiPostRunnable implements Runnable {
    final QuizHitTestTask task;

    UiPostRunnable(QuizHitTestTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        ThreadUtil.checkAndRunOnUiThread(new ResumePlayRunnable(this));
    }
}

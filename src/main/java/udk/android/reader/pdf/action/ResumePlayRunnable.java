/*
 * Continues the queue by calling playMediaInfos with a null list, under the original session token
 * and with the original post-play runnable.
 */
package udk.android.reader.pdf.action;

final class ResumePlayRunnable implements Runnable {
    final UiPostRunnable post;

    ResumePlayRunnable(UiPostRunnable post) {
        this.post = post;
    }

    @Override
    public final void run() {
        post.task.task.service.playMediaInfos(post.task.task.context, null, post.task.task.token, 0, 0, null, false, post.task.task.runnable);
    }
}

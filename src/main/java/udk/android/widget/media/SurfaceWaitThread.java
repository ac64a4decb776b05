package udk.android.widget.media;

import udk.android.util.ThreadUtil;
import udk.android.util.Workable;

/**
 * Waits, polling every 50 ms, until the view's surface is ready, then runs the given work with its
 * holder.
 */
final class SurfaceWaitThread extends Thread {
    final MediaPlayView view;
    final Workable workable;

    SurfaceWaitThread(MediaPlayView view, Workable workable) {
        this.view = view;
        this.workable = workable;
    }

    @Override
    public void run() {
        while (!view.surfaceReady) {
            ThreadUtil.sleepQuietly(50);
        }
        workable.work(view.screenView.getHolder());
    }
}

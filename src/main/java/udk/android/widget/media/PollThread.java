/*
 * Polls the owning view every 500 ms to enforce section repeat, and exits once no player remains.
 */
package udk.android.widget.media;

import udk.android.util.ThreadUtil;

final class PollThread extends Thread {
    final MediaPlayView view;

    PollThread(MediaPlayView view) {
        this.view = view;
    }

    @Override
    public void run() {
        while (view.isMediaActivated()) {
            ThreadUtil.sleepQuietly(500);
            view.checkSectionRepeat();
        }
        view.pollThread = null;
    }
}

/*
 * Plays a prepared list on its own thread as a new session with no hit point, passing on the
 * task's post-play runnable.
 */
package udk.android.reader.pdf.action;

final class PlayAllThread extends Thread {
    final PlayAllTask task;
    final PlayableMediaInfo[] infos;

    PlayAllThread(PlayAllTask task, PlayableMediaInfo[] playableInfo) {
        this.task = task;
        this.infos = playableInfo;
    }

    @Override
    public final void run() {
        task.service.playScreenAnnotations(task.context, infos, task.runnable);
    }
}

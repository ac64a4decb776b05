/*
 * Background step of ActionService.uiPlayAllScreenAnnotations. It builds the non-quiz play list
 * for all pages and starts PlayAllThread only when that list passes AssignChecker; with no media,
 * the post-play runnable never runs.
 */
package udk.android.reader.pdf.action;

import android.content.Context;

import udk.android.util.AssignChecker;

final class PlayAllTask implements Runnable {
    final ActionService service;
    final Context context;
    final Runnable runnable;
    
    PlayAllTask(ActionService service, Context context, Runnable runnable) {
        this.service = service;
        this.context = context;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        PlayableMediaInfo[] playableInfo = service.syncGetScreenAnnotationPlayList(false);
        if(AssignChecker.isAssigned(playableInfo)) {
            new PlayAllThread(this, playableInfo).start();
        }
    }
}

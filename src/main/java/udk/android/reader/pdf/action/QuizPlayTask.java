/*
 * Carries one queued item together with its tap location, scale, continuous flag, session token
 * and post-play runnable. It runs after the item's page is prepared and starts a background job
 * behind a progress dialog. In that job, QuizListLoader fills a shared holder with the page's
 * media, which QuizHitTestTask then uses to find and play the item.
 */
package udk.android.reader.pdf.action;

import android.content.Context;
import android.graphics.PointF;

import java.util.List;

import udk.android.reader.pdf.annotation.MediaAnnotation;
import udk.android.reader.res.Message;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;

final class QuizPlayTask implements Runnable {
    final ActionService service;
    final Context context;
    final PlayableMediaInfo info;
    final int hitPage;
    final float scale;
    final PointF point;
    final boolean continuous;
    final String token;
    final Runnable runnable;
    
    QuizPlayTask(ActionService service, Context context, PlayableMediaInfo info, int hitPage, float scale, PointF point, boolean continuous, String token, Runnable runnable) {
        this.service = service;
        this.context = context;
        this.info = info;
        this.hitPage = hitPage;
        this.scale = scale;
        this.point = point;
        this.continuous = continuous;
        this.token = token;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        // The holder stays empty until the loader has run, and the hit test reads its size, so it
        // depends on running after the loader.
        StateObject<List<MediaAnnotation>> targetList = new StateObject<List<MediaAnnotation>>();
        ThreadUtil.backgroundExecuteWithProgressDialog(context, Message.PROCESSING, new QuizListLoader(this, targetList), new QuizHitTestTask(this, targetList));
    }
}

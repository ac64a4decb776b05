/*
 * Final step for one queued item. It finds the annotation whose ref number matches the item in the
 * list QuizListLoader stored, and for a subtitled screen annotation on the hit page it checks the
 * tap. It then confirms that the play session is still current, reserves the resume runnable and
 * runs the annotation's default action.
 */
package udk.android.reader.pdf.action;

import java.util.List;

import udk.android.reader.pdf.annotation.MediaAnnotation;
import udk.android.reader.pdf.annotation.ScreenAnnotation;
import udk.android.util.StateObject;

final class QuizHitTestTask implements Runnable {
    final QuizPlayTask task;
    final StateObject<List<MediaAnnotation>> targetList;
    
    QuizHitTestTask(QuizPlayTask task, StateObject<List<MediaAnnotation>> targetList) {
        this.task = task;
        this.targetList = targetList;
    }

    @Override
    public final void run() {
        boolean found = false;
        int size = targetList.value.size();
        MediaAnnotation foundAnnnotation = null;
        for(int i = 0; i < size; ++i) {
            foundAnnnotation = (MediaAnnotation)targetList.value.get(i);
            String refNo = ActionService.getRefNoString(foundAnnnotation);
            if(task.info.getRefNo().equals(refNo)) {
                found = true;
                break;
            }
        }
        // With no match, this returns without playing and without running the post-play runnable.
        if(!found) {
            return;
        }
        if(foundAnnnotation instanceof ScreenAnnotation) {
            ScreenAnnotation target = (ScreenAnnotation)foundAnnnotation;
            if(target.getQuizMediaSubtitleInfos() != null && task.hitPage == target.getPage()) {
                if(!target.hitTest(task.scale, task.point.x, task.point.y)) {
                    return;
                } else {
                    target.setLastHittedAsContinuousPlay(task.continuous || task.service.reservedNextMedia != null);
                }
            }
        }
        // A stop or a newer play list has replaced the token, so this item is dropped.
        if(!task.token.equals(task.service.playToken.value)) {
            return;
        }
        // Reserved before the action runs; whoever takes it from ActionService continues with the
        // next queued item under this token.
        task.service.reservedAfterMedia = new UiPostRunnable(this);
        Action action = Action.fromAnnotation(task.service.pdf, foundAnnnotation, null);
        task.service.executeDisposeAction(action, null);
    }
}

/*
 * Loads the quiz-eligible media of the item's page, with autoplay-disabled annotations left out,
 * into the shared holder that QuizHitTestTask reads afterwards.
 */
package udk.android.reader.pdf.action;

import java.util.List;

import udk.android.reader.pdf.annotation.MediaAnnotation;
import udk.android.util.StateObject;

final class QuizListLoader implements Runnable {
    final QuizPlayTask task;
    final StateObject<List<MediaAnnotation>> targetList;
    
    QuizListLoader(QuizPlayTask task, StateObject<List<MediaAnnotation>> targetList) {
        this.task = task;
        this.targetList = targetList;
    }

    @Override
    public final void run() {
        targetList.value = task.service.getPlayableQuizScreenAnnotationList(task.info.getPage());
    }
}

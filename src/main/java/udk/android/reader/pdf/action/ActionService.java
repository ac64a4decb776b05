/*
 * Runs the PDF actions attached to annotations in response to taps, blur, page open, close and
 * visibility, and view changes. It sends each action kind to the ActionWorker, the form service or
 * the JavaScript service, then runs the action's chained next actions. Page events and view
 * changes run on new threads, which first make sure the page's annotations have been looked up. It
 * also plays media one item at a time: playMediaInfos plays the head of a PlayableMediaInfo array
 * through QuizPlayTask and keeps the rest in reservedNextMedia. playToken marks the current play
 * session, so a stop or a newer list cancels pending steps. setWorker must be called before
 * actions run, because most kinds go straight to worker.
 */
package udk.android.reader.pdf.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import udk.android.reader.JavaScriptService;
import udk.android.reader.ReaderAppContext;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PageAnnotations;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.LinkAnnotation;
import udk.android.reader.pdf.annotation.MediaAnnotation;
import udk.android.reader.pdf.annotation.RichMediaAnnotation;
import udk.android.reader.pdf.annotation.ScreenAnnotation;
import udk.android.reader.pdf.form.FormFieldWidget;
import udk.android.reader.res.Message;
import udk.android.reader.view.pdf.BGMControlService;
import udk.android.util.AssignChecker;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;
import udk.android.util.Workable;

/**
 * 액션 서비스.
 * 
 */
public class ActionService {

    private ActionWorker worker;
    PDF pdf;
    /**
     * Objects treated as visible on viewPage in by-object mode. This list is null unless
     * USE_ANNOTATION_PAGE_ACTION_BY_OBJECT was set when the service was built.
     */
    private List<Annotation> objectAnnotations = null;
    /**
     * Page last handled by onViewChanged. A call for a different page first sends PI to every
     * tracked object of this one.
     */
    private int viewPage = 0;
    
    /**
     * Play items still waiting behind the one now playing, or null when nothing is queued.
     * playMediaInfos reads and replaces it, and the stop and clear calls null it.
     */
    PlayableMediaInfo[] reservedNextMedia;
    /**
     * Set by QuizHitTestTask just before an item plays. Running it resumes the queue under that
     * item's session token.
     */
    Runnable reservedAfterMedia;
    /**
     * Token of the current play session: a fresh UUID for each new play list, and null after
     * stopScreenAnnotations. The writes lock on this object.
     */
    StateObject<String> playToken;
    
    public ActionService(PDF pdf) {
        this.pdf = pdf;
        this.playToken = new StateObject<String>(null);
        if(LibConfiguration.USE_ANNOTATION_PAGE_ACTION_BY_OBJECT) {
            this.objectAnnotations = new ArrayList<Annotation>();
        }
    }

    public void setWorker(ActionWorker worker) {
        this.worker = worker;
    }

    /**
     * Runs the page-level additional action named by event (PO, PV, PC or PI) for each annotation
     * on the page, with type passed as the action option. The work runs on a new thread so the
     * caller returns at once; a document opened from a package first waits one second.
     */
    private void dispatchPageAction(final int page, final String event, final int type) {
        new Thread() {
            public final void run() {
                
                if(pdf.isOpenedFromPackage()) {
                    ThreadUtil.sleepQuietly(1000);
                }
                
                AnnotationService annotationService = pdf.getAnnotationService();
                
                // The lookup fills the cache that getAnnotationsFromCached reads next.
                if(!annotationService.isAnnotationsLookupProcessed(page)) {
                    annotationService.lookupAnnotations(page);
                }
                
                List<Annotation> annotations = annotationService.getAnnotationsFromCached(page);
                
                boolean pageCloseOrOpenActionReset = false;
                
                if(event.equals("PO") || event.equals("PV")) {
                    if(type != 3) {
                        
                        // PO 와 PV 에 ezpdf_reset_page 액션이 있으면 그것만 실행하고 다른 페이지 액션은 실행하지 않는다.
                        
                        String[] events = { "PO", "PV" };
                        if(AssignChecker.isAssigned(annotations)) {
                            for (String ev: events) {
                                for (int i = 0; i < annotations.size(); ++i) {
                                    Annotation annotation = annotations.get(i);
                                    Action action = Action.fromAnnotation(pdf, annotation, ev);
                                    if (action != null && action.getKind() == Action.KIND_NAMED && "ezpdf_reset_page".equals(action.getDestURI())) {
                                        // The flag is set even when the reset belongs to the other
                                        // event. So a PO dispatch where the reset is only under PV
                                        // runs nothing at all, and the reset is left to the PV
                                        // dispatch.
                                        if (event.equals(ev)) {
                                            executeDisposeAction(action, event, type, null);
                                        }
                                        pageCloseOrOpenActionReset = true;
                                    }
                                }
                            }
                        }
                    }
                }
                
                if(pageCloseOrOpenActionReset) {
                    return;
                }

                if(AssignChecker.isAssigned(annotations)) {
                    for(int i = 0; i < annotations.size(); ++i) {
                        Annotation annotation = annotations.get(i);
                        
                        // Background music annotations are skipped for every page event.
                        if(BGMControlService.isBGMAnnotation(pdf, annotation)) {
                            continue;
                        }
                        
                        // An annotation that has a PV action gets no PO action, and one with a PI
                        // action gets no PC action, so each annotation answers to only one event
                        // of each pair.
                        if(event.equals("PO") && Action.fromAnnotation(pdf, annotation, "PV") != null) {
                            continue;
                        }
                        
                        if(event.equals("PC") && Action.fromAnnotation(pdf, annotation, "PI") != null) {
                            continue;
                        }
                        
                        Action action = Action.fromAnnotation(pdf, annotation, event);
                        
                        if(action != null) {
                            executeDisposeAction(action, event, type, null);
                        }
                    }
                }
            }
        }.start();
    }
    
    /**
     * Plays the first item of playList, or of reservedNextMedia when playList is null (a resume),
     * and queues the rest. A non-null playList starts a new session; a resume passes
     * userSavedToken. When nothing plays, postPlayAction runs at once on the calling thread, so it
     * ends the sequence whether the queue ran out or the session was stopped.
     */
    final void playMediaInfos(Context context, PlayableMediaInfo[] playList, String userSavedToken, 
            final int hitPage, final float zoom, final PointF clickedPoint, final boolean continuousPlay,
            final Runnable postPlayAction) {
        
        // Example: a resume under token T keeps T, while a new three-item list gets a new UUID U,
        // which replaces playToken below.
        final String savedPlayToken = playList == null && userSavedToken != null ? userSavedToken : UUID.randomUUID().toString();
        
        if(playList != null) {
            synchronized (playToken) {
                playToken.value = savedPlayToken;
            }
        }
        
        PlayableMediaInfo[] list = playList == null ? this.reservedNextMedia : playList;
        
        // A resume under a saved token that no longer matches plays nothing; otherwise the first
        // item plays when the list is non-empty.
        if ((userSavedToken == null || savedPlayToken.equals(playToken.value)) && (list != null && list.length > 0)) {
            
            final PlayableMediaInfo info = list[0];
            
            // The tail becomes the new queue. With four items, item 0 plays and items 1 to 3 are
            // copied into a three-element array; with one item the queue becomes null, so the next
            // resume runs postPlayAction instead.
            PlayableMediaInfo[] nextMediaList = list.length > 1 ? new PlayableMediaInfo[list.length - 1] : null;
            this.reservedNextMedia = nextMediaList;
            
            if(nextMediaList != null) {
                System.arraycopy(list, 1, nextMediaList, 0, nextMediaList.length);
            }
            
            int page = info.getPage();
            
            // The item's page is prepared first. QuizPlayTask then loads that page's media, checks
            // the tap where needed and plays the item, carrying the token so that a stop in the
            // meantime cancels it.
            pdf.preparePageAndExecute(page, new QuizPlayTask(this, context, info, hitPage, zoom, clickedPoint, continuousPlay, savedPlayToken, postPlayAction));
        } else {
            if(postPlayAction != null) {
                postPlayAction.run();
            }
        }
    }
    
    /**
     * Only link annotations are handled: the viewer is asked to invoke the linked animation
     * object, the start one before a tap's actions and the completion one after them. An id of
     * zero or less, or a missing viewer, does nothing.
     */
    private void runLinkAnimation(Annotation target, boolean complete) {
        if(target instanceof LinkAnnotation) {
            LinkAnnotation linkAnnotation = (LinkAnnotation)target;
            int linkAnimation = complete ? linkAnnotation.getLinkCompleteAnimation() : linkAnnotation.getLinkAnimation();
            if(linkAnimation > 0) {
                PDF.Viewer view = pdf.getViewer();
                if(view != null) {
                    view.requestInvokeLinkedAnimationObject(linkAnnotation.getPage(), linkAnimation, 2);
                }
            }
        }
    }

    /**
     * Ref number as a string; PlayableMediaInfo carries this key and QuizHitTestTask compares it
     * to find the annotation again.
     */
    static String getRefNoString(MediaAnnotation e) {
        return e.getRefNo() + "";
    }
    
    /**
     * Builds the play list on a new thread and hands it to workable on that same thread, so any
     * view work in workable has to move to the UI thread itself. The value is null when the list
     * of annotations is not assigned.
     */
    public void asyncGetScreenAnnotationPlayList(final Workable<PlayableMediaInfo[]> workable, final boolean quizType, final boolean showSubTitleForQuizMode) {
        new Thread() {
            public void run() {
                workable.work(syncGetScreenAnnotationPlayList(quizType, showSubTitleForQuizMode));
            }
        }.start();
    }
    
    /**
     * Drops the pending resume runnable and the queue but keeps playToken, unlike
     * stopScreenAnnotations.
     */
    public void clearReservedAsAfterMultimedia() {
        this.getReservedAsAfterMultimedia(true);
        this.reservedNextMedia = null;
    }
    
    /**
     * Uses option 0 and no draft; chained next actions are also run through this overload.
     */
    public void executeDisposeAction(Action action, String additionalAction) {
        executeDisposeAction(action, additionalAction, 0, null);
    }

    /**
     * 액션을 실행한다.
     * 
     * @param action 액션 객체
     * @param additionalAction 부가 액션 (D, U, Fo, Bl, PO, PV, PC, PI 또는 null)
     * @param additionalActionOption 부가 액션 옵션
     */
    public void executeDisposeAction(Action action, String additionalAction, int additionalActionOption, ActionDraft actionDraft) {
        
        // Once the document is closing, nothing runs, not even chained actions.
        if(pdf.isClosedOrReadyForClose()) {
            return;
        }

        // Chained actions are read before dispatch and run only after the main action has been
        // handed off.
        List<Action> revealActions = action.getNextActions();

        switch (action.getKind()) {
            case Action.KIND_GOTO: {
                worker.actionExecuteGoto(action);
                break;
            }
            case Action.KIND_GOTO_R: {
                worker.actionExecuteGotoR(action);
                break;
            }
            case Action.KIND_LAUNCH: {
                worker.actionExecuteLaunch(action);
                break;
            }
            case Action.KIND_URI: {
                worker.actionExecuteURI(action);
                break;
            }
            case Action.KIND_NAMED: {
                worker.actionExecuteNamed(action, additionalActionOption);
                break;
            }
            case Action.KIND_MOVIE:
            case Action.KIND_RENDITION:
            case Action.KIND_SOUND: {
                // The rendition operation picks the worker command: stop closes the media, pause
                // pauses it, and any other value plays it.
                String op = "multimedia_play";
                switch (action.getRenditionOP()) {
                    case Action.RENDITION_OP_STOP: op = "multimedia_close"; break;
                    case Action.RENDITION_OP_PAUSE: op = "multimedia_pause"; break;
                }
                worker.actionExecuteMultimedia(action, op, additionalActionOption, actionDraft);
                break;
            }
            case Action.KIND_MEDIAEXECUTE: {
                String command = action.getMediaExecuteCommand();
                Annotation targetRichAnnot = action.getMediaExecuteDestAnnotation();
                
                // Needs both a target annotation and a non-empty command. The worker drives the
                // target's own default action, or an empty action built for it when it has none,
                // and also receives the executing action.
                if(targetRichAnnot != null && AssignChecker.isAssigned(command)) {
                    Action a = Action.fromAnnotation(pdf, targetRichAnnot, null);
                    if(a == null) {
                        a = Action.getEmptyAction(pdf, targetRichAnnot, null);
                    }
                    worker.actionExecuteRichmedia(a, command, additionalActionOption, actionDraft, action);
                }

                break;
            }
            case Action.KIND_HIDE: {
                worker.actionExecuteHide(action);
                break;
            }
            case Action.KIND_JAVASCRIPT: {
                Annotation caller = (Annotation) action.getCaller();
                
                // JavaScript runs only when LibConfiguration enables it and a caller annotation
                // exists; the script is looked up for that caller under this event.
                if(LibConfiguration.USE_JAVASCRIPT && (!AssignChecker.isEmpty(caller))) {
                    String javaScript = pdf.getAnnotationJavaScript(caller, additionalAction);
                    JavaScriptService s = ReaderAppContext.getInstance().getJavaScriptService();
                    if(s != null && AssignChecker.isAssigned(javaScript)) {
                        String eventName = additionalAction;
                        // A form field with no event is treated as U, so every form field runs its
                        // script through the field interaction path with the field's title. Any
                        // other caller runs the script against the current document.
                        if(additionalAction == null && caller != null && caller instanceof FormFieldWidget) {
                            eventName = "U";
                        }
                        if(eventName != null && caller != null && caller instanceof FormFieldWidget) {
                            s.dispatchEventFieldUserInteraction(((FormFieldWidget)caller).getField().getTitle(), eventName, javaScript);
                        } else {
                            s.executeScriptWithCurrentDocuemnt(javaScript);
                        }
                    }
                }
                
                break;    
            }
            case Action.KIND_SUBMITFORM: {
                // Submit and reset go to the form service along with the calling annotation.
                pdf.getFormService().handleActionSubmit((Annotation)action.getCaller());
                break;
            }
            case Action.KIND_RESETFORM: {
                pdf.getFormService().handleActionReset((Annotation)action.getCaller());
                break;
            }
            case Action.KIND_FILEATTACHMENT: {
                worker.actionExecuteFileAttachment(action);
                break;
            }
            default:
                break;
        }

        // Each chained action waits 200 ms and then runs recursively on this thread, with the same
        // event but option 0 and no draft. A chain of three next actions therefore blocks this
        // call for at least 600 ms.
        if (AssignChecker.isAssigned(revealActions)) {
            for (Action a: revealActions) {
                ThreadUtil.sleepQuietly(200);
                executeDisposeAction(a, additionalAction);
            }
        }
    }

    /**
     * Returns the page's media annotations whose default action shows PDF content inside the
     * annotation area. It uses the cache when the page was already looked up and otherwise asks
     * pdf directly, and it returns an empty list, never null.
     */
    public List<Action> getPlayableInViewPDFList(int page) {
        List<Action> result = new ArrayList<Action>();
        
        AnnotationService annotationService = pdf.getAnnotationService();
        List<Annotation> annotations = null;
        
        if(annotationService.isAnnotationsLookupProcessed(page)) {
            annotations = annotationService.getAnnotationsFromCached(page);
        } else {
            annotations = pdf.getAnnotations(page);
        }
        
        if(AssignChecker.isEmpty(annotations)) {
            return result;
        }
        
        for(int i = 0; i < annotations.size(); ++i) {
            Annotation annotation = annotations.get(i);
            if(annotation instanceof MediaAnnotation) {
                Action action = Action.fromAnnotation(pdf, annotation, null);
                if(action != null) {
                    if("application/pdf".equals(action.getContentType()) 
                            && action.getScreenMode() == MediaAnnotation.SCREEN_TYPE_ANNOTATION_AREA) {
                        result.add(action);
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Collects each media annotation that has a default action, from page 1 to the last page in
     * page order. uiMediaPlayList runs it inside a background progress task.
     */
    public List<Action> getPlayableMediaList() {
        List<Action> result = new ArrayList<Action>();
        
        AnnotationService annotationService = pdf.getAnnotationService();
        List<Annotation> annotations = null;
        
        int pageCount = pdf.getPageCount();
        
        for(int j = 1; j <= pageCount; ++j) {
            
            if(annotationService.isAnnotationsLookupProcessed(j)) {
                annotations = annotationService.getAnnotationsFromCached(j);
            } else {
                annotations = pdf.getAnnotations(j);
            }
            
            if(!AssignChecker.isEmpty(annotations)) {
                for(int i = 0; i < annotations.size(); ++i) {
                    Annotation annotation = annotations.get(i);
                    if(annotation instanceof MediaAnnotation) {
                        Action action = Action.fromAnnotation(pdf, annotation, null);
                        if(action != null) {
                            result.add(action);
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Same as the full form with quizType and showSubTitleForQuizMode both false, so annotations
     * marked EZPDF_DISABLE_AUTOPLAY are left out. QuizListLoader uses this form.
     */
    public List<MediaAnnotation> getPlayableQuizScreenAnnotationList(int page) {
        return getPlayableQuizScreenAnnotationList(page, false, false);
    }
    
    /**
     * Returns the screen and rich media annotations of one page that can join an automatic play
     * list, never background music; the list may be empty but is never null.
     */
    public List<MediaAnnotation> getPlayableQuizScreenAnnotationList(int page, boolean quizType, boolean showSubTitleForQuizMode) {
        List<MediaAnnotation> result = new ArrayList<MediaAnnotation>();
        
        AnnotationService annotationService = pdf.getAnnotationService();
        List<Annotation> annotations = null;
        
        if(annotationService.isAnnotationsLookupProcessed(page)) {
            annotations = annotationService.getAnnotationsFromCached(page);
        } else {
            annotations = pdf.getAnnotations(page);
        }
        
        if(AssignChecker.isAssigned(annotations)) {
            for(int i = 0; i < annotations.size(); ++i) {
                Annotation annotation = annotations.get(i);
                if(BGMControlService.isBGMAnnotation(pdf, annotation)) {
                    continue;
                }
                
                if((annotation instanceof ScreenAnnotation) || (annotation instanceof RichMediaAnnotation)) {
                    
                    // Outside quiz mode, annotations with autoplay disabled are dropped. When
                    // showSubTitleForQuizMode is set, only annotations flagged for on-screen
                    // subtitles stay.
                    if(!quizType && pdf.getAnnotationBooleanValue(annotation, "EZPDF_DISABLE_AUTOPLAY", false)) {
                        continue;
                    }
                    
                    if(showSubTitleForQuizMode && (!pdf.getAnnotationBooleanValue(annotation, "EZPDF_SCREEN_SUBTILTE_ON_SCREEN", false))) {
                        continue;
                    }
                    
                    Action action = Action.fromAnnotation(pdf, annotation, null);
                    
                    // A null content type passes the filter below. The vnd.ezpdf test is
                    // case-sensitive, while the other three tests compare the lower-cased type.
                    String contentType = action.getContentType();
                    
                    // vnd.ezpdf 타입, 이미지, 비디오, PDF 컨텐츠는 제외한다.
                    if(contentType != null && (
                            contentType.indexOf("vnd.ezpdf") >= 0 ||
                            contentType.toLowerCase().startsWith("image") ||
                            contentType.toLowerCase().startsWith("video") ||
                            contentType.toLowerCase().equals("application/pdf"))
                            ) {
                        continue;
                    }
                    
                    result.add((MediaAnnotation)annotation);
                }
            }
        }
        return result;
    }
    
    
    /**
     * Joins the per-page lists for pages 1 through getPageCount in page order; this order becomes
     * the play order in syncGetScreenAnnotationPlayList.
     */
    public List<MediaAnnotation> getPlayableQuizScreenAnnotationList(boolean quizType, boolean showSubTitleForQuizMode) {
        List<MediaAnnotation> result = new ArrayList<MediaAnnotation>();
        int pageCount = pdf.getPageCount();
        for(int i = 1; i <= pageCount; ++i) {
            List<MediaAnnotation> list = getPlayableQuizScreenAnnotationList(i, quizType, showSubTitleForQuizMode);
            if(AssignChecker.isAssigned(list)) {
                result.addAll(list);
            }
        }
        return result;
    }
    
    /**
     * Returns the reserved resume runnable. When clear is true it is also removed, so the caller
     * that passes true is the only one that takes it.
     */
    public Runnable getReservedAsAfterMultimedia(boolean clear) {
        Runnable r = this.reservedAfterMedia;
        if(clear) {
            this.reservedAfterMedia = null;
        }
        return r;
    }

    public PlayableMediaInfo[] getReservedAsNextMultimedia() {
        return this.reservedNextMedia;
    }
    
    public boolean hasReservedAfterMultimedia() {
        return this.reservedAfterMedia != null;
    }
    
    public boolean hasReservedNextMultimedia() {
        return this.reservedNextMedia != null;
    }
    
    /**
     * When focus is lost, runs the target's default action first and then its Bl action, each only
     * if present. Background music annotations get neither.
     */
    public void onBlur(Annotation target) {
        
        if(BGMControlService.isBGMAnnotation(pdf, target)) {
            return;
        }
        
        String[] additionalActions = {null, "Bl"};
        for (String aa: additionalActions) {
            Action action = Action.fromAnnotation(pdf, target, aa);
            if (action != null) {
                executeDisposeAction(action, aa);
            }
        }
    }

    public void onPageClosed(int page) {
        dispatchPageAction(page, "PC", 0);
    }

    /**
     * In by-object mode, onViewChanged raises PI and PV per object instead, so these page-level
     * calls do nothing.
     */
    public void onPageInvisibled(int page) {
        if(!LibConfiguration.USE_ANNOTATION_PAGE_ACTION_BY_OBJECT){
            dispatchPageAction(page, "PI", 0);
        }
    }

    /**
     * type is passed through as the action option; a type of 3 skips the ezpdf_reset_page check in
     * dispatchPageAction.
     */
    public void onPageOpened(int page, int type) {
        dispatchPageAction(page, "PO", type);
    }

    public void onPageVisibled(int page, int type) {
        if(!LibConfiguration.USE_ANNOTATION_PAGE_ACTION_BY_OBJECT){
            dispatchPageAction(page, "PV", type);
        }
    }

    /**
     * Annotation 이 탭되었을 때 호출. D -> <null> -> U -> Fo 를 이어서 실행
     * 
     * @param draft 드라프트 객체 (눌려진 상태처리)
     */
    public void onTapped(Annotation target, int actionOption, ActionDraft draft) {
        
        if(BGMControlService.isBGMAnnotation(pdf, target)) {
            return;
        }
        
        // The start animation is requested before any action, and the completion animation after
        // all four events have been dispatched.
        runLinkAnimation(target, false);
        
        String[] additionalActions = {"D", null, "U", "Fo"};
        for (String aa: additionalActions) {
            Action action = Action.fromAnnotation(pdf, target, aa);
            if (action != null) {
                action.setInvokedFromUserTap(true);
                if(AssignChecker.isEmpty(aa)) {
                    // 기본 액션에는 부가 액션으로 D 를 지정한다.
                    action.setAdditionalAction("D");
                }
                // The default action is dispatched with a null event even though it is marked D.
                // So a JavaScript default action on a form field runs as U in
                // executeDisposeAction.
                executeDisposeAction(action, aa, actionOption, draft);
            }
        }
        
        runLinkAnimation(target, true);
    }

    /**
     * Tracks visibility per object in by-object mode. On each view change, on a new thread, it
     * sends PV to annotations that become visible enough and PI to those that leave the view
     * entirely. It relies on objectAnnotations, which exists only when
     * USE_ANNOTATION_PAGE_ACTION_BY_OBJECT was set at construction.
     */
    public void onViewChanged(final int page, final RectF rect, final RectF pageRectInView, final float zoom) {
        
        new Thread() {
            public final void run() {
                
                if(pdf.isOpenedFromPackage()) {
                    ThreadUtil.sleepQuietly(1000);
                }
                
                // The lock keeps overlapping view changes apart, since each call starts its own
                // thread and all of them share objectAnnotations and viewPage.
                synchronized (objectAnnotations) {
                    if (viewPage != page && objectAnnotations.size() > 0) {
                        // 페이지가 바뀌면 이전페이지 오브젝트를 다내린다.
                        for(Annotation a : objectAnnotations) {
                            Action action = Action.fromAnnotation(pdf, a, "PI");
                            if (action != null) {
                                executeDisposeAction(action, "PI");
                            }
                        }
                        objectAnnotations.clear();
                    }
                    
                    viewPage = page;
                    
                    AnnotationService annotationService = pdf.getAnnotationService();
                    
                    if(!annotationService.isAnnotationsLookupProcessed(page)) {
                        annotationService.lookupAnnotations(page);
                    }
                    
                    List<Annotation> annotations = annotationService.getAnnotationsFromCached(page);
                    if (AssignChecker.isAssigned(annotations)) {
                        for (int i = 0; i < annotations.size(); ++i) {
                            Annotation cursor = annotations.get(i);
                            
                            if(BGMControlService.isBGMAnnotation(pdf, cursor)) {
                                continue;
                            }
                            
                            // Object bounds at the current zoom, compared below with the visible
                            // part of the page.
                            RectF cursorRect = cursor.area(zoom);
                            
                            // The window starts at the larger of -rect.left and
                            // pageRectInView.left and spans the overlap of rect and
                            // pageRectInView. Example: rect (-200, 0, 800, 1000) and
                            // pageRectInView (0, 0, 1200, 1600) give bx 200, by 0, ex 800 and ey
                            // 1000, so the window is (200, 0, 1000, 1000).
                            float bx = Math.max(-rect.left, pageRectInView.left);
                            float by = Math.max(-rect.top, pageRectInView.top);
                            
                            float ex = Math.min(rect.right, pageRectInView.right) - Math.max(rect.left, pageRectInView.left);
                            float ey = Math.min(rect.bottom, pageRectInView.bottom) - Math.max(rect.top, pageRectInView.top);
                            
                            RectF intersectRect = new RectF(bx, by, bx + ex, by + ey);
                            
                            boolean visible = false;
                            
                            if (RectF.intersects(intersectRect, cursorRect)) {
                                // 겹치는 영역이 오브젝트 또는 페이지 크기의 일정 비율을 넘으면 보이는 것으로 판단한다.
                                
                                float amp = LibConfiguration.USE_ANNOTATION_PAGE_ACTION_BY_OBJECT_AMOUT;
                                float ebx = Math.max(intersectRect.left, cursorRect.left);
                                float ebx2 = Math.min(intersectRect.right, cursorRect.right);
                                float eby = Math.max(intersectRect.top, cursorRect.top);
                                float eby2 = Math.min(intersectRect.bottom, cursorRect.bottom);
                                
                                RectF extentRect = new RectF(ebx, eby, ebx2, eby2);
                                // sort keeps the width and height of the overlap non-negative.
                                extentRect.sort();
                                
                                float extentMin;
                                float displaySize;
                                // Inside this block this float page hides the page number
                                // parameter; it holds the page's length along the scroll axis.
                                float page;
                                
                                // Only the extent along the scroll axis counts: width for
                                // horizontal continuous scroll, height otherwise.
                                if(pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == LibConfiguration.CONTINUOUS_SCROLL_TYPE_HORIZONTAL) {
                                    extentMin = extentRect.width();
                                    displaySize = cursorRect.width();
                                    page = pageRectInView.width();
                                } else {
                                    extentMin = extentRect.height();
                                    displaySize = cursorRect.height();
                                    page = pageRectInView.height();
                                }
                                
                                // Example, if amp were 0.5: an object 400 tall with 250 in view on
                                // a 1600-tall page is visible, because 250 > 200. With 150 in view
                                // it is not, since 150 is below both 200 and 800.
                                visible = extentMin > (displaySize * amp) || extentMin > (page * amp);
                                
                            }
                            
                            // A newly visible object is tracked once and gets PV. If its
                            // EZPDF_LOCK_DURATION is above zero, the worker is also asked to lock
                            // scrolling.
                            if(visible) {
                                if (!objectAnnotations.contains(cursor)) {
                                    objectAnnotations.add(cursor);
                                    Action action = Action.fromAnnotation(pdf, cursor, "PV");
                                    if (action != null) {
                                        executeDisposeAction(action, "PV");
                                    }
                                    
                                    if(pdf.getAnnotationIntValue(cursor, "EZPDF_LOCK_DURATION", 0) > 0) {
                                        worker.actionExecuteScrollLock(cursor);
                                    }
                                }
                            } else {
                                // PI is sent only when the object no longer touches the window at
                                // all. An object that drops below the ratio but still shows in
                                // part keeps its current state, so it does not get PI and PV
                                // again.
                                if (RectF.intersects(intersectRect, cursorRect) == false) {
                                    if (objectAnnotations.contains(cursor)) {
                                        objectAnnotations.remove(cursor);
                                        Action action = Action.fromAnnotation(pdf, cursor, "PI");
                                        if (action != null) {
                                            executeDisposeAction(action, "PI");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                }
            }
        }.start();
    }

    /**
     * Runs the target's action for the given event 200 ms later on a new thread, unless by then
     * the document is getting ready to close. An interrupted wait is printed and the action still
     * runs.
     */
    public void pendingAction(final Annotation target, final String additionalAction, final int option, final ActionDraft drft) {
        final String aa = additionalAction;
        (new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                if (pdf != null && !pdf.isReadyForClose()) {
                    Action action = Action.fromAnnotation(pdf, target, aa);
                    if (action != null) {
                        executeDisposeAction(action, aa, option, drft);
                    }
                }
            }
        })).start();
    }
    
    /**
     * Starts a new play session at the given hit page, zoom and tap point.
     */
    public void playScreenAnnotations(Context ctx, PlayableMediaInfo[] playList, int page, float zoom, PointF point, Runnable postPlayAction) {
        playMediaInfos(ctx, playList, null, page, zoom, point, false, postPlayAction);
    }
    
    public void playScreenAnnotations(Context ctx, PlayableMediaInfo[] playList, int page, float zoom, PointF point, boolean continuousPlay, Runnable postPlayAction) {
        playMediaInfos(ctx, playList, null, page, zoom, point, continuousPlay, postPlayAction);
    }
    
    /**
     * Plays without a hit point. A hitPage of 0 matches no page, since pages run from 1, so
     * QuizHitTestTask skips the hit test and never reads the null point.
     */
    public void playScreenAnnotations(Context ctx, PlayableMediaInfo[] playList, Runnable postPlayAction) {
        playMediaInfos(ctx, playList, null, 0, 0, null, false, postPlayAction);
    }
    
    /**
     * Prepares media content ahead of time for every screen annotation on the page. It asks each
     * D, default, U and Fo action for its content URI with true as the second argument, and
     * disposes each action right after when forConvertingsubtitle is set. A page not yet looked up
     * is looked up with media annotations included.
     */
    public void preServeQuizActionContents(Context ctx, int page, boolean forConvertingsubtitle) {
        AnnotationService annotationService = pdf.getAnnotationService();
        if(!annotationService.isAnnotationsLookupProcessed(page)) {
            annotationService.lookupAnnotations(page, PageAnnotations.LOOKUP_FLAG_INCLUDE_MEDIA_ANNOTATIONS, false);
        }
        List<Annotation> list = annotationService.getAnnotationsFromCached(page);
        if(AssignChecker.isAssigned(list)) {
            for(Annotation e : list) {
                if(e instanceof ScreenAnnotation) {
                    String[] additionalActions = {"D", null, "U", "Fo"};
                    for (String aa: additionalActions) {
                        Action action = Action.fromAnnotation(pdf, e, aa);
                        if(action != null) {
                            action.getMediaContentUri(ctx, true);
                            if(forConvertingsubtitle) {
                                action.dispose();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Ends the session by clearing the resume runnable and the queue and nulling playToken. A
     * QuizHitTestTask still pending then fails its token check, and a later resume under the old
     * token just runs its postPlayAction.
     */
    public void stopScreenAnnotations() {
        this.getReservedAsAfterMultimedia(true);
        this.reservedNextMedia = null;
        synchronized (playToken) {
            playToken.value = null;
        }
    }
    
    /**
     * Replaces the queue outright; passing null makes the next resume end the sequence after the
     * current item.
     */
    public void swapReservedAsNextMultimedia(PlayableMediaInfo[] reservedNextMedia) {
        this.reservedNextMedia = reservedNextMedia;
    }
    
    public PlayableMediaInfo[] syncGetScreenAnnotationPlayList(boolean quizType) {
        return syncGetScreenAnnotationPlayList(quizType, false);
    }
    
    /**
     * Turns the quiz-eligible annotations of all pages into PlayableMediaInfo entries keyed by ref
     * number, each with its page, its bounds at scale 1 and the default action's destination URI.
     * result stays null when AssignChecker rejects the list.
     */
    public PlayableMediaInfo[] syncGetScreenAnnotationPlayList(boolean quizType, boolean showSubTitleForQuizMode) {
        
        PlayableMediaInfo[] result = null;
        List<MediaAnnotation> quizActions = getPlayableQuizScreenAnnotationList(quizType, showSubTitleForQuizMode);
        if(AssignChecker.isAssigned(quizActions)) {
            result = new PlayableMediaInfo[quizActions.size()];
            for(int i = 0; i < quizActions.size(); ++i) {
                MediaAnnotation e = quizActions.get(i);
                result[i] = new PlayableMediaInfo(getRefNoString(e));
                result[i].setPage(e.getPage());
                result[i].setBounds100(e.area(1));
                Action a = e.getAction(null);
                if(a != null) {
                    result[i].setDestURI(a.getDestURI());
                }
                if(e instanceof ScreenAnnotation) {
                    ScreenAnnotation se = (ScreenAnnotation)e;
                    result[i].setQuizMediaSubtitleInfos(se.getQuizMediaSubtitleInfos());
                    result[i].setQuizBounds(se.getQuizBounds());
                    // Screen annotations also carry their quiz subtitles and quiz bounds. The
                    // subtitle background ref is set only when subtitles are present and the ref
                    // is positive.
                    if(se.getQuizMediaSubtitleInfos() != null && se.getQuizSubtitlebackgroundRefNo() > 0) {
                        result[i].setQuizSubtitleBackgroundRefNo(se.getQuizSubtitlebackgroundRefNo());
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Loads all playable media behind a progress dialog, then shows a list dialog whose entries
     * read as page number plus media title. Choosing an entry moves to that page and runs its
     * action with no event.
     */
    public void uiMediaPlayList(final Context ctx) {
        final StateObject<List<Action>> playList = new StateObject<List<Action>>();
        ThreadUtil.uiBackgroundExecuteWithProgressDialog(ctx, Message.PROCESSING, new Runnable() {
            public void run() {
                // can blocked.
                playList.value = ActionService.this.getPlayableMediaList();
            }
        }, new Runnable() {
            public void run() {
                
                // This runs after the loader has set playList.value; getPlayableMediaList returns
                // a list even when it finds nothing, which gives an empty dialog.
                int playableMediaListSize = playList.value.size();
                final String[] plmlba = new String[playableMediaListSize];
                // Titles are the map keys, so two media with the same page and title both lead to
                // the later one.
                final Map<String, Action> playAbleMediaListMap = new HashMap<String, Action>();
                
                for(int i = 0; i < playableMediaListSize; ++i) {
                    Action action = playList.value.get(i);
                    String title = action.getCaller().getPage() + "page - " + action.getMediaTitle();
                    plmlba[i] = title;
                    playAbleMediaListMap.put(title, action);
                }
                
                new AlertDialog.Builder(ctx).setTitle(Message.PLAYLIST).setItems(plmlba, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        Action action = playAbleMediaListMap.get(plmlba[pos]);
                        pdf.updatePage(action.getCaller().getPage());
                        executeDisposeAction(action, null);
                    }
                }).create().show();
            }
        });
    }

    /**
     * Builds and plays the full non-quiz play list in the background behind a progress dialog,
     * with no post-play runnable of its own.
     */
    public void uiPlayAllScreenAnnotations(Context ctx, Runnable postPlayAction) {
        ThreadUtil.backgroundExecuteWithProgressDialog(ctx, Message.PROCESSING, new PlayAllTask(this, ctx, postPlayAction), null);
    }
}

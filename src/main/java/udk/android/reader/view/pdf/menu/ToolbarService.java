/*
 * Builds and manages the single toolbar view overlaid on a PDF view. The list builders
 * (annotation, quiz and a short demo list) collect ToolMenuCommand entries gated by
 * LibConfiguration flags, SDK level and document permissions, then hand them to uiFor. uiFor
 * removes any current toolbar, creates a new AdvancedToolbar, inserts it below any
 * ContextMenuLayer child and applies the view's inner top padding as its margin. The
 * uiAnnotationCreate* methods instead build a toolbar showing only one command's submenus. The
 * toolbar field is the shared state: a null or detached toolbar counts as disabled, and each
 * rebuild replaces it.
 */
package udk.android.reader.view.pdf.menu;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.InkAnnotation;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.draw.SPenSupport;
import udk.android.util.AssignChecker;
import udk.android.util.vo.menu.ToolMenuCommand;
import udk.android.util.vo.menu.ToolSubMenuSpec;

public class ToolbarService {
    //======================================================================
    // ☆ UD_Instance
    //======================================================================
    private PDFView pdfView;

    //======================================================================
    // ☆ Instance
    //======================================================================
    private AdvancedToolbar toolbar;
    /**
     * Only stored and returned by this class; nothing here invokes it, so whoever reads it through
     * the getter decides when it fires.
     */
    private ToolMenuCommandCallback annotationToolMenuCommandCallback;

    //======================================================================
    // ☆ Constructor
    //======================================================================
    public ToolbarService(PDFView pdfView) {
        // No toolbar exists yet, so isEnabled and isSubMenuActivated report false until one of the
        // uiFor methods runs.
        this.pdfView = pdfView;
    }

    /**
     * Stores the toolbar and inserts it at the index of the first ContextMenuLayer child, pushing
     * that layer one slot later so it is drawn above the toolbar. For example, with children
     * [page, ContextMenuLayer] the toolbar goes to index 1 and the layer moves to index 2. Without
     * such a layer the toolbar is appended last, on top of everything.
     */
    private void attachToolbar(AdvancedToolbar toolbar) {
        this.toolbar = toolbar;

        // These must stay FrameLayout.LayoutParams, because uiTopMargin casts the toolbar's params
        // to that type to change topMargin.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER_HORIZONTAL;

        int childCount = pdfView.getChildCount();

        // ContextMenuLayer 가 있으면 그 아래(앞 인덱스)에 위치시킴
        for (int i = 0; i < childCount; i++) {
            View child = pdfView.getChildAt(i);
            if (child instanceof ContextMenuLayer) {
                pdfView.addView(this.toolbar, i, p);
                // Returning here keeps the toolbar from also being appended by the fallback below,
                // which would add the same view twice.
                return;
            }
        }

        pdfView.addView(this.toolbar, p);
    }

    /**
     * Opens a toolbar with an empty main command list and the command's submenu spec activated
     * directly, through the two-argument uiFor, which passes true as the activation flag.
     */
    private void uiForSubMenu(ToolMenuCommand menuCommand) {
        uiFor(new ArrayList<ToolMenuCommand>(), menuCommand.getSubmenus());
    }

    public void deactivateSubMenu() {
        // The toolbar is dereferenced without a null check, so this needs a toolbar built by a
        // uiFor call beforehand.
        this.toolbar.deactivateSubMenu();
    }

    public ToolMenuCommandCallback getAnnotationToolMenuCommandCallback() {
        return this.annotationToolMenuCommandCallback;
    }

    public boolean isEnabled() {
        // Enabled means built and still a child of pdfView. A toolbar removed from the view
        // elsewhere counts as disabled even while the field still refers to it.
        return this.toolbar != null && pdfView.indexOfChild(this.toolbar) >= 0;
    }

    public boolean isSubMenuActivated() {
        // Returns false rather than failing when no toolbar has been built.
        return this.toolbar != null && this.toolbar.isSubMenuActivated();
    }

    public void setAnnotationToolMenuCommandCallback(ToolMenuCommandCallback annotationToolMenuCommandCallback) {
        this.annotationToolMenuCommandCallback = annotationToolMenuCommandCallback;
    }

    public void show(final boolean visible) {
        // Does nothing while the toolbar is disabled. The change is posted to the toolbar's queue
        // so it runs on the UI thread; GONE also frees the toolbar's layout space.
        if (isEnabled() == false) return;

        // The toolbar is captured here so that a rebuild before the posted Runnable runs still
        // changes this instance, not the replacement.
        final AdvancedToolbar target = this.toolbar;
        target.post(new Runnable() {
            @Override
            public void run() {
                target.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void uiAnnotationCreateArrow(PDFView pdfView) {
        // Does nothing until a document is open. The parameter shadows the field: the command is
        // built from the argument, while the toolbar is attached to the field's view.
        if (pdfView.isOpened() == false) return;

        ToolMenuCommand menuCommand = TMCFAnnotationCreateArrow.create(pdfView, true);
        uiForSubMenu(menuCommand);
    }

    public void uiAnnotationCreateFreehand(final PDFView pdfView) {
        if (pdfView.isOpened() == false) return;

        // While a freehand stroke is in progress and has nothing to undo (none found, or canUndo
        // false), it is cancelled and the submenu opens at once. Otherwise the strokes are
        // confirmed first and the submenu opens only in the completion Runnable. With no stroke in
        // progress the submenu opens directly.
        if (pdfView.isNowCreatingAnnotationFreehand()) {
            final InkAnnotation userAnnotationFreehand = pdfView.getAnnotationService().getNowCreatingFreehand();
            if (userAnnotationFreehand == null || userAnnotationFreehand.canUndo() == false) {
                pdfView.addAnnotationFreehandEndCancel();
                final ToolMenuCommand menuCommand = TMCFAnnotationCreateFreehand.create(pdfView, true);
                uiForSubMenu(menuCommand);
            } else {
                pdfView.addAnnotationFreehandEndConfirm(userAnnotationFreehand, new Runnable() {
                    @Override
                    public void run() {
                        // Built inside the callback so the new submenu toolbar appears only after
                        // the confirm step has finished.
                        final ToolMenuCommand menuCommand = TMCFAnnotationCreateFreehand.create(pdfView, true);
                        uiForSubMenu(menuCommand);
                    }
                });
            }

        } else {
            final ToolMenuCommand menuCommand = TMCFAnnotationCreateFreehand.create(pdfView, true);
            uiForSubMenu(menuCommand);
        }
    }

    public void uiAnnotationCreateHighlight(PDFView pdfView) {
        // Same open-document guard and single-submenu toolbar as the arrow method. The true
        // argument here differs from the false used when the command is listed as a main toolbar
        // entry.
        if (pdfView.isOpened() == false) return;

        ToolMenuCommand menuCommand = TMCFAnnotationCreateHighlight.create(pdfView, true);
        uiForSubMenu(menuCommand);
    }

    public void uiAnnotationCreateLine(PDFView pdfView) {
        if (pdfView.isOpened() == false) return;

        ToolMenuCommand menuCommand = TMCFAnnotationCreateLine.create(pdfView, true);
        uiForSubMenu(menuCommand);
    }

    public void uiAnnotationCreateNote(PDFView pdfView) {
        if (pdfView.isOpened() == false) return;

        ToolMenuCommand menuCommand = TMCFAnnotationCreateNote.create(pdfView, true);
        uiForSubMenu(menuCommand);
    }

    public void uiAnnotationCreateOval(PDFView pdfView) {
        if (pdfView.isOpened() == false) return;

        ToolMenuCommand menuCommand = TMCFAnnotationCreateOval.create(pdfView, true);
        uiForSubMenu(menuCommand);
    }

    public void uiAnnotationCreateRectangle(PDFView pdfView) {
        if (pdfView.isOpened() == false) return;

        ToolMenuCommand menuCommand = TMCFAnnotationCreateRectangle.create(pdfView, true);
        uiForSubMenu(menuCommand);
    }

    public void uiAnnotationCreateStrikeOut(PDFView pdfView) {
        if (pdfView.isOpened() == false) return;

        ToolMenuCommand menuCommand = TMCFAnnotationCreateStrikeOut.create(pdfView, true);
        uiForSubMenu(menuCommand);
    }

    public void uiAnnotationCreateTextBox(PDFView pdfView) {
        if (pdfView.isOpened() == false) return;

        ToolMenuCommand menuCommand = TMCFAnnotationCreateTextBox.create(pdfView, true);
        uiForSubMenu(menuCommand);
    }

    public void uiAnnotationCreateUnderline(PDFView pdfView) {
        if (pdfView.isOpened() == false) return;

        ToolMenuCommand menuCommand = TMCFAnnotationCreateUnderline.create(pdfView, true);
        uiForSubMenu(menuCommand);
    }

    public void uiDisable() {
        // Nothing happens when the toolbar is already detached, so in that case the field is not
        // reset to null.
        if (this.toolbar == null || pdfView.indexOfChild(this.toolbar) < 0) return;

        pdfView.removeView(this.toolbar);
        this.toolbar = null;
    }

    /**
     * Rebuilds the toolbar and keeps any open submenu open. The current submenu tag is read first,
     * then the new list is searched for a command whose submenu spec has that tag. For example, if
     * the open submenu's tag matches the third command's spec, that spec is passed to the new
     * toolbar. With no open submenu, or no match, null is passed.
     */
    public void uiFor(List<ToolMenuCommand> menuCommands) {
        // Must be read before uiDisable, which sets the toolbar field to null and would lose the
        // tag.
        String subMenuTag = this.toolbar != null ? this.toolbar.getCurrentSubMenuTag() : null;

        uiDisable();

        ToolSubMenuSpec foundSubMenuSpec = null;
        if (AssignChecker.isAssigned(subMenuTag)) {
            for (ToolMenuCommand menuCommand : menuCommands) {
                // Commands without submenus are skipped before getTag is called. The break means
                // the first matching command wins when tags repeat.
                if (menuCommand.getSubmenus() != null && menuCommand.getSubmenus().getTag().equals(subMenuTag)) {
                    foundSubMenuSpec = menuCommand.getSubmenus();
                    break;
                }
            }
        }

        // The restored spec goes in with false as the last argument, whereas the
        // explicit-activation overload below passes true.
        AdvancedToolbar adv = new AdvancedToolbar(this.pdfView, this.pdfView.getContext(), menuCommands, foundSubMenuSpec, false);
        attachToolbar(adv);
        // A freshly built toolbar gets the view's inner top padding immediately, without
        // animation.
        uiTopMargin(pdfView.getInnerPaddingTop(), false);
    }

    /**
     * Activates the given spec directly without looking for a previously open submenu, so any
     * submenu open before the rebuild is dropped.
     */
    public void uiFor(List<ToolMenuCommand> menuCommands, ToolSubMenuSpec activateWith) {
        uiDisable();

        AdvancedToolbar adv = new AdvancedToolbar(this.pdfView, this.pdfView.getContext(), menuCommands, activateWith, true);
        attachToolbar(adv);
        uiTopMargin(pdfView.getInnerPaddingTop(), false);
    }

    public void uiForAmazonDemo() {
        // Short fixed list: an optional simple image-draw tool, then save-as and share. The
        // insertion order here becomes the toolbar's order.
        List<ToolMenuCommand> menuCommands = new ArrayList<>();
        if (LibConfiguration.USE_ANNOTATION_CREATE_IMAGE_DRAW) menuCommands.add(ToolMenuCommandFactory.forAnnotationCreateImageDrawSimple(pdfView));
        menuCommands.add(ToolMenuCommandFactory.forFileSaveAs(pdfView));
        menuCommands.add(ToolMenuCommandFactory.forFileShare(pdfView));
        uiFor(menuCommands);
    }

    public void uiForAnnotation() {
        // Entries are added in toolbar order. Each is gated by LibConfiguration flags, and every
        // creation tool also needs okToAddNotes to be true, while the edit toggle, list, scrap and
        // sign entries do not check it.
        List<ToolMenuCommand> menuCommands = new ArrayList<>();

        boolean able = pdfView.okToAddNotes();

        //----------------------------------------------------------------------------------------------------------------------------
        // 폼 입력 편집 활성화/비활성화 토글
        //----------------------------------------------------------------------------------------------------------------------------
        if (LibConfiguration.TOOLBAR_STATE_ENABLE_EDIT) menuCommands.add(ToolMenuCommandFactory.forAnnotationToolbarEdit(pdfView, true));

        //----------------------------------------------------------------------------------------------------------------------------
        // Annotation List
        //----------------------------------------------------------------------------------------------------------------------------
        if (LibConfiguration.USE_ANNOTATION && LibConfiguration.USE_ANNOTATION_LIST_ON_TOOLBAR && LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_LIST) {
            // Offered only when the view has an annotation-list listener; otherwise the entry
            // would have no target.
            if (pdfView.getOnAnnotationList() != null) menuCommands.add(ToolMenuCommandFactory.forAnnotationList(pdfView));
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // Scrap / Sign
        //----------------------------------------------------------------------------------------------------------------------------

        if (LibConfiguration.USE_SCRAP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Reached only on ICE_CREAM_SANDWICH (API 14) or later with scrap enabled.
            // Right-angled and free scrap are independent and may both appear.
            if (LibConfiguration.TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED) menuCommands.add(ToolMenuCommandFactory.forScrapRightangle(pdfView));
            if (LibConfiguration.TOOLBAR_STATE_ENABLE_SCRAP_FREE) menuCommands.add(ToolMenuCommandFactory.forScrapFree(pdfView));
        }

        if (LibConfiguration.USE_SIGNATURE_TOOLKIT && LibConfiguration.TOOLBAR_STATE_ENABLE_SIGN) menuCommands.add(ToolMenuCommandFactory.forSign(pdfView));

        //----------------------------------------------------------------------------------------------------------------------------
        // Annotation Audio Record
        //----------------------------------------------------------------------------------------------------------------------------
        if (able && pdfView.hasBottomToolbar() && LibConfiguration.USE_ANNOTATION_CREATE_AUDIO_RECORD) {
            // Audio recording additionally needs a bottom toolbar on the view and at least
            // GINGERBREAD_MR1 (API 10).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 && LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD){
                menuCommands.add(ToolMenuCommandFactory.forAnnotationCreateAudioRecord(pdfView));
            }
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // FileAttachment
        //----------------------------------------------------------------------------------------------------------------------------
        if (able && LibConfiguration.USE_ANNOTATION_CREATE_FILEATTACHMENT && LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT) {
            menuCommands.add(ToolMenuCommandFactory.forAnnotationCreateFileAttachment(pdfView));
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // Note
        //----------------------------------------------------------------------------------------------------------------------------
        if (able && LibConfiguration.USE_ANNOTATION_CREATE_NOTE && LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE) {
            // Main toolbar entries are created with false, while the uiAnnotationCreate* methods
            // pass true for the command whose submenus they open.
            menuCommands.add(TMCFAnnotationCreateNote.create(pdfView, false));
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // Freehand
        //----------------------------------------------------------------------------------------------------------------------------
        if (able && LibConfiguration.USE_ANNOTATION_CREATE_FREEHAND && LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND) {
            menuCommands.add(TMCFAnnotationCreateFreehand.create(pdfView, false));
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // Image Draw
        //----------------------------------------------------------------------------------------------------------------------------
        if (able && LibConfiguration.USE_ANNOTATION_CREATE_IMAGE_DRAW) {
            if (LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW) {
                menuCommands.add(ToolMenuCommandFactory.forAnnotationCreateImageDraw(pdfView));
            }
            // The pen-draw entry is added only when SPenSupport reports the device supports it,
            // regardless of the plain image-draw flag.
            if (LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW && SPenSupport.avail()) {
                menuCommands.add(ToolMenuCommandFactory.forAnnotationCreateImageSpenDraw(pdfView));
            }
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // Typewriter
        //----------------------------------------------------------------------------------------------------------------------------
        if (able && LibConfiguration.USE_ANNOTATION_TYPEWRITER && LibConfiguration.USE_ANNOTATION_CREATE_TYPEWRITER && LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER) {
            // Needs both the general typewriter flag and the create flag, plus its toolbar-state
            // flag.
            menuCommands.add(ToolMenuCommandFactory.forAnnotationCreateTypeWriter(pdfView));
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // TextBox
        //----------------------------------------------------------------------------------------------------------------------------
        if (able && LibConfiguration.USE_ANNOTATION_CREATE_TEXTBOX && LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX) {
            menuCommands.add(TMCFAnnotationCreateTextBox.create(pdfView, false));
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // Image
        //----------------------------------------------------------------------------------------------------------------------------
        if (able && LibConfiguration.USE_ANNOTATION_CREATE_IMAGE && LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE) {
            menuCommands.add(ToolMenuCommandFactory.forAnnotationCreateImage(pdfView));
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // Highlight
        //----------------------------------------------------------------------------------------------------------------------------
        if (able && LibConfiguration.USE_ANNOTATION_CREATE_HIGHLIGHT) {
            if (LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT) {
                menuCommands.add(TMCFAnnotationCreateHighlight.create(pdfView, false));
            }
            // The single and continuous highlight variants have separate flags, so both, one or
            // neither can appear; strikeout and underline follow the same pairing.
            if (LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS) {
                menuCommands.add(ToolMenuCommandFactory.forAnnotationCreateHighlightContinuously(pdfView));
            }
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // StrikeOut
        //----------------------------------------------------------------------------------------------------------------------------
        if (able && LibConfiguration.USE_ANNOTATION_CREATE_STRIKEOUT) {
            if (LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT) {
                menuCommands.add(TMCFAnnotationCreateStrikeOut.create(pdfView, false));
            }
            if (LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS) {
                menuCommands.add(ToolMenuCommandFactory.forAnnotationCreateStrikeOutContinuously(pdfView));
            }
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // Underline
        //----------------------------------------------------------------------------------------------------------------------------
        if (able && LibConfiguration.USE_ANNOTATION_CREATE_UNDERLINE) {
            if (LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE) {
                menuCommands.add(TMCFAnnotationCreateUnderline.create(pdfView, false));
            }
            if (LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS) {
                menuCommands.add(ToolMenuCommandFactory.forAnnotationCreateUnderlineContinuously(pdfView));
            }
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // Rectangle
        //----------------------------------------------------------------------------------------------------------------------------

        if (able && LibConfiguration.USE_ANNOTATION_CREATE_RECTANGLE && LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE) {
            menuCommands.add(TMCFAnnotationCreateRectangle.create(pdfView, false));
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // Oval
        //----------------------------------------------------------------------------------------------------------------------------
        if (able && LibConfiguration.USE_ANNOTATION_CREATE_OVAL && LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL) {
            menuCommands.add(TMCFAnnotationCreateOval.create(pdfView, false));
        }

        //----------------------------------------------------------------------------------------------------------------------------
        // Line Arrow
        //----------------------------------------------------------------------------------------------------------------------------
        if (able && LibConfiguration.USE_ANNOTATION_CREATE_LINE) {
            if (LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_LINE) {
                menuCommands.add(TMCFAnnotationCreateLine.create(pdfView, false));
            }
            if (LibConfiguration.TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW) {
                // Arrow is listed right after line, and both sit under the same
                // USE_ANNOTATION_CREATE_LINE switch.
                menuCommands.add(TMCFAnnotationCreateArrow.create(pdfView, false));
            }
        }

        // 완료
        //==============================================================================================================================

        uiFor(menuCommands);
    }

    public void uiForQuiz(Runnable gradeClickAfterSolveRunnable) {
        // Grade and degrade entries come first, and only when the document is an edupdf with
        // quizzes. The drawing and markup tools that follow are gated only by their USE_ flags,
        // not by okToAddNotes or the toolbar-state flags used in uiForAnnotation.
        List<ToolMenuCommand> menuCommands = new ArrayList<>();

        boolean add = pdfView.getPDF().isEdupdf();
        // Guarded by the if, so the quiz service is queried only for edupdf documents.
        if (add) add &= pdfView.getQuizService().hasQuiz();
        if (add) {
            // With no Runnable the view-based grade command is used. Otherwise the context-based
            // factory receives the Runnable to call after solving.
            menuCommands.add(gradeClickAfterSolveRunnable == null ? ToolMenuCommandFactory.forQuizGrade(pdfView) : ToolMenuCommandFactory.forQuizGrade(pdfView.getContext(), gradeClickAfterSolveRunnable));
            menuCommands.add(ToolMenuCommandFactory.forQuizDegrade(pdfView));
        }

        if (LibConfiguration.USE_ANNOTATION_CREATE_IMAGE_DRAW) menuCommands.add(ToolMenuCommandFactory.forAnnotationCreateImageDraw(pdfView));
        if (LibConfiguration.USE_ANNOTATION_CREATE_TEXTBOX) menuCommands.add(TMCFAnnotationCreateTextBox.create(pdfView, false));
        if (LibConfiguration.USE_ANNOTATION_CREATE_HIGHLIGHT) menuCommands.add(TMCFAnnotationCreateHighlight.create(pdfView, false));
        if (LibConfiguration.USE_ANNOTATION_CREATE_STRIKEOUT) menuCommands.add(TMCFAnnotationCreateStrikeOut.create(pdfView, false));
        if (LibConfiguration.USE_ANNOTATION_CREATE_UNDERLINE) menuCommands.add(TMCFAnnotationCreateUnderline.create(pdfView, false));

        uiFor(menuCommands);
    }

    /**
     * Does nothing without a toolbar. Otherwise it moves the toolbar to the new top margin and,
     * only in PDF view mode when asked, animates the move.
     */
    public void uiTopMargin(int topMargin, boolean useAnimation) {
        if (this.toolbar == null) return;

        // This cast relies on the FrameLayout params set in attachToolbar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.toolbar.getLayoutParams();

        int preMargin = params.topMargin;
        params.topMargin = topMargin;

        // The params are changed in place, so a layout pass must be requested for the new margin
        // to take effect.
        toolbar.requestLayout();

        if (useAnimation && pdfView.getViewMode() == PDFView.ViewMode.PDF) {
            // The animation starts at a Y offset of old minus new margin and ends at 0, so the
            // toolbar appears at its old spot and slides to the new one. For example, going from 0
            // to 120 starts at -120 and moves down 120 pixels over the 300 ms below.
            Animation a = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, preMargin - params.topMargin, Animation.ABSOLUTE, 0.0f);
            a.setDuration(300);

            toolbar.startAnimation(a);
        }
    }

    //======================================================================
    // ☆ Inner Classes
    //======================================================================
    public interface ToolMenuCommandCallback {
        /**
         * The only callback in this interface, registered through
         * setAnnotationToolMenuCommandCallback; this class stores it but never calls it.
         */
        boolean onSelectToolMenuCommandCreateAudioRecord();
    }
}

/*
 * Handles a media screen annotation that can draw a poster bitmap taken from external replacement
 * content and that decides touch hits in educational PDFs from quiz regions. draw fetches the
 * replacement entry once by replace index and keeps it, then chooses a complete or normal poster
 * from the appearance name. hitTest picks one of three hit rules and records the matched quiz
 * subtitle info and the hit time, which callers read through the getters.
 * setLastHittedQuizMediaSubtitleInfoInPreseter sets that same state directly.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.action.MediaSubtitleInfo;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.view.pdf.ReplaceContentData;
import udk.android.util.AssignChecker;

public class ScreenAnnotation extends MediaAnnotation {
    public static final String TYPE = "Screen";

    /**
     * Quiz regions used for hit tests only when no subtitle infos are assigned.
     */
    private List<QuadrangleSelection> quizBounds;
    private List<MediaSubtitleInfo> quizMediaSubtitleInfos;
    private int subtitleBackgroundRefNo;
    /**
     * Quiz subtitle info whose region contained the most recent hit.
     */
    private MediaSubtitleInfo lastHittedQuizInfo;
    private long lastHitTime;
    private boolean continuousPlay;
    private ReplaceContentData replaceContent;

    public ScreenAnnotation(PDF pdf, int page, double[] rec, List<MediaSubtitleInfo> quarardangles,
                            List<QuadrangleSelection> quizBounds,
                            int subtitleBackgroundRefNo) {
        super(pdf, page, rec);
        this.quizMediaSubtitleInfos = quarardangles;
        this.quizBounds = quizBounds;
        this.subtitleBackgroundRefNo = subtitleBackgroundRefNo;
    }

    /**
     * Replacement content needs the external-resource option, a non-negative replace index and a
     * replacement list on the PDF.
     */
    private boolean hasReplaceContent() {
        if (!LibConfiguration.USE_MEDIA_EXTERN_RESOURCE) return false;
        // 교체 index 가 쓰이고 있다면 작동 중.
        if (getReplaceIndex() < 0) return false;
        List<ReplaceContentData> list = getPdf().getActionContentReplaceList();
        return list != null;
    }

    @Override
    public void draw(Canvas canvas, float zoom) {
        // The entry is looked up only while the cache is empty and the index falls within the
        // list, so later changes to the list do not replace it.
        if (hasReplaceContent() && replaceContent == null) {
            List<ReplaceContentData> actionContentReplaceList = getPdf().getActionContentReplaceList();
            int index = getReplaceIndex();
            if (actionContentReplaceList != null && actionContentReplaceList.size() > 0 && index >= 0 && index < actionContentReplaceList.size()) {
                replaceContent = actionContentReplaceList.get(getReplaceIndex());
            }
        }
        Bitmap poster = null;
        if (replaceContent != null) {
            // The poster getters receive a callback that asks the viewer to render again.
            Runnable requestRendering = new Runnable() {
                @Override
                public final void run() {
                    getPdf().getViewer().requestRenderingInner();
                }
            };
            // The complete poster is shown only when the toggle poster is enabled and the
            // appearance name is "N1".
            boolean drawCompletePoster = isScreenTogglePoster() && !TextUtils.isEmpty(getApperanceName()) && getApperanceName().equals("N1");
            if (drawCompletePoster) {
                poster = replaceContent.getPosterComplete(requestRendering);
            } else {
                poster = replaceContent.getPosterNormal(requestRendering);
            }
        }
        if (poster == null || poster.isRecycled()) {
            return;
        }
        // The area is taken at zoom 1 and the canvas is scaled by zoom, so the bitmap fills the
        // area multiplied by zoom.
        RectF rect = area(1f);
        if (rect == null || rect.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.scale(zoom, zoom);
        canvas.drawBitmap(poster, new Rect(0, 0, poster.getWidth(), poster.getHeight()), rect, new Paint());
        canvas.restore();
    }

    @Override
    public String getDisplayedTypeName() {
        return getTypeName();
    }

    public long getLastHitSuccess() {
        return lastHitTime;
    }

    public MediaSubtitleInfo getLastHittedQuizMediaSubtitleInfo() {
        return lastHittedQuizInfo;
    }

    public List<QuadrangleSelection> getQuizBounds() {
        return quizBounds;
    }

    public List<MediaSubtitleInfo> getQuizMediaSubtitleInfos() {
        return quizMediaSubtitleInfos;
    }

    public int getQuizSubtitlebackgroundRefNo() {
        return subtitleBackgroundRefNo;
    }

    @Override
    public String getTypeName() {
        return TYPE;
    }

    @Override
    public boolean hitTest(float screenScale, float screenX, float screenY) {
        boolean enable = false;
        // Each hit test clears the continuous-play flag, and callers set it again afterwards.
        continuousPlay = false;
        if (d_isEdupdf() && AssignChecker.isAssigned(quizMediaSubtitleInfos)) {
            // A quiz region counts only inside the annotation's own area and only if its page
            // matches this annotation's page.
            if (super.hitTest(screenScale, screenX, screenY)) {
                // 영역 정보가 하나도 없으면 전체 영역을 적중으로 본다.
                boolean noQuards = true;
                enable = false;
                for (MediaSubtitleInfo quizInfo : quizMediaSubtitleInfos) {
                    List<QuadrangleSelection> quizs = quizInfo.getQuards();
                    if (AssignChecker.isAssigned(quizs)) {
                        noQuards = false;
                        for (QuadrangleSelection qu : quizs) {
                            RectF rt = qu.area(screenScale);
                            if (rt != null && rt.contains(screenX, screenY) && quizInfo.getPage() == getPage()) {
                                lastHittedQuizInfo = quizInfo;
                                enable = true;
                                // break leaves only the inner loop, so a later subtitle info with
                                // a matching region overwrites lastHittedQuizInfo.
                                break;
                            }
                        }
                    }
                }
                if (noQuards) {
                    enable = true;
                }
            }
        } else if (d_isEdupdf() && AssignChecker.isAssigned(quizBounds)) {
            enable = false;
            for (QuadrangleSelection qSel : quizBounds) {
                RectF rect = qSel.area(screenScale);
                if (rect != null && rect.contains(screenX, screenY)) {
                    enable = true;
                    break;
                }
            }
        } else {
            enable = super.hitTest(screenScale, screenX, screenY);
        }
        // Only a successful hit updates the time reported by getLastHitSuccess.
        if (enable) {
            lastHitTime = System.currentTimeMillis();
        }
        return enable;
    }

    private boolean d_isEdupdf() {
        return getPdf().isEdupdf();
    }

    @Override
    public boolean isDelegatedDraw() {
        // While replacement content is active this class draws the poster itself instead of
        // delegating.
        return !hasReplaceContent() && super.isDelegatedDraw();
    }

    public boolean isLastHittedAsContinuousPlay() {
        return continuousPlay;
    }

    public void setLastHittedAsContinuousPlay(boolean continuousPlay) {
        this.continuousPlay = continuousPlay;
    }

    /**
     * Records the given info and the current time as though a hit had just succeeded.
     */
    public void setLastHittedQuizMediaSubtitleInfoInPreseter(MediaSubtitleInfo quizAndSubtitleInfo) {
        lastHitTime = System.currentTimeMillis();
        lastHittedQuizInfo = quizAndSubtitleInfo;
    }
}

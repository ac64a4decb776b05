/*
 * Turns a tap into a page-turn or center callback. processEvent builds a TouchArea from the tap
 * point and the screen size, along the axis the mode selects. It treats the middle band as center
 * and sends the outer bands through onClickedPreviousPageArea or onClickedNextPageArea. Those two
 * methods remap the direction by mode and by the inverse flag before calling the
 * PageHandleListener. The mode, inverse flag, side-key setting and center ratio are read on every
 * event, and with no listener set, taps are dropped.
 */
package com.garvirio.crema.touchevent;

public class TouchAreaHelper {
    private PageHandleListener mListener;
    private TOUCH_AREA mTouchArea = TOUCH_AREA.LTOR;
    private boolean isInverse;
    /**
     * A value above zero turns on the 30-pixel left and right edge exclusion in processEvent; zero
     * or below turns it off.
     */
    private int mUseSideKey;
    public void setInverse(boolean inverse) {
        isInverse = inverse;
    }

    public void setUseSideKey(int keyArea) {
        mUseSideKey = keyArea;
    }

    public void setTouchArea(TOUCH_AREA touchArea) {
        mTouchArea = touchArea;
    }
    /**
     * Compares against the ordinals of LTOR, RTOL, TTOB and BTOT; any other value, including the
     * ordinal of NEXT_ONLY, leaves the mode unchanged.
     */
    public void setTouchArea(int touchArea) {
        if (touchArea == TOUCH_AREA.LTOR.ordinal()) {
            mTouchArea = TOUCH_AREA.LTOR;
        } else if (touchArea == TOUCH_AREA.RTOL.ordinal()){
            mTouchArea = TOUCH_AREA.RTOL;
        } else if (touchArea == TOUCH_AREA.TTOB.ordinal()){
            mTouchArea = TOUCH_AREA.TTOB;
        } else if (touchArea == TOUCH_AREA.BTOT.ordinal()){
            mTouchArea = TOUCH_AREA.BTOT;
        }

    }


    public TOUCH_AREA getTouchArea() {
        return mTouchArea;
    }

    public interface PageHandleListener {
        void onClickedPreviousPageArea();
        void onClickedNextPageArea();
        void onClickedCenter();
    }
    public void setPageHandleListener(PageHandleListener listener) {
        mListener = listener;
    }
    public void removePageHandleListener() {
        mListener = null;
    }

    /**
     * setTouchArea(int) maps by ordinal, so reordering these constants changes which stored int
     * means which mode. NEXT_ONLY is neither LTOR nor RTOL, so getTouchArea uses the vertical axis
     * for it.
     */
    public enum TOUCH_AREA {
        LTOR,   // 좌->우
        RTOL,   // 우->좌
        BTOT,   // Bottom->Top,
        TTOB,    // Top -> Bottom,
        NEXT_ONLY
    }

    /**
     * Fraction of the active axis that counts as center; the rest is split evenly into the
     * previous and next bands.
     */
    private double centerRation = 0.4;

    public boolean isCenterArea(int xStart, int yStart, int xEnd, int yEnd) {
        TouchArea touchArea = getTouchArea(xStart, yStart, xEnd, yEnd);
        return isCenterArea(touchArea);
    }

    /**
     * xE and yE serve as the full width and height, not as an end point. A tap exactly on a band
     * boundary is neither center nor in an edge band, so no callback fires.
     */
    public void processEvent(int xS, int yS, int xE, int yE) {
        TouchArea touchArea = getTouchArea(xS, yS, xE, yE);
        if (isCenterArea(touchArea)) {
            if (mListener != null) {
                // Side keys only narrow the center band in vertical modes; in those modes the
                // previous and next bands are not edge-checked.
                if(mUseSideKey>0 && (mTouchArea == TOUCH_AREA.TTOB || mTouchArea == TOUCH_AREA.BTOT)){
                    // ignore touches within 30px of the left or right screen edge
                    boolean isAwayFromEdge = (xS > (xE / 2) && xS < (xE - 30)) || (xS < (xE / 2) && xS > 30);
                    if (isAwayFromEdge) {
                        mListener.onClickedCenter();
                    }
                } else {
                    mListener.onClickedCenter();
                }
            }
        } else {
            // Both calls pass false for isReverse, so in NEXT_ONLY mode either band ends up as
            // next page.
            if (touchArea.curPoint < touchArea.startOfCenter) {
                // In horizontal modes with side keys on, the previous band drops taps at x of 30
                // or less, and the next band drops taps at x of width minus 30 or more.
                if(mUseSideKey>0 && (mTouchArea == TOUCH_AREA.LTOR || mTouchArea == TOUCH_AREA.RTOL)){
                    boolean isAwayFromEdge = xS > 30 ? true : false;
                    if (isAwayFromEdge) {
                        onClickedPreviousPageArea(false);
                    }
                } else {
                    onClickedPreviousPageArea(false);
                }
            } else if (touchArea.endOfCenter < touchArea.curPoint) {
                if(mUseSideKey>0 && (mTouchArea == TOUCH_AREA.LTOR || mTouchArea == TOUCH_AREA.RTOL)){
                    boolean isAwayFromEdge = xS < (xE-30) ? true : false;
                    if (isAwayFromEdge) {
                        onClickedNextPageArea(false);
                    }
                } else {
                    onClickedNextPageArea(false);
                }
            }
        }
    }

    private boolean isCenterArea(TouchArea touchArea) {
        return touchArea.curPoint > touchArea.startOfCenter
                && touchArea.endOfCenter > touchArea.curPoint;
    }

    /**
     * Per-event result: curPoint is the tap coordinate on the active axis, and startOfCenter and
     * endOfCenter bound the center band in pixels.
     */
    class TouchArea {
        int startOfCenter;
        int endOfCenter;
        int curPoint;
    }

    /**
     * Example, LTOR with width 1000 and ratio 0.4: (int)(400)=400, startOfCenter=(1000-400)/2=300,
     * endOfCenter=700. So x from 301 to 699 is center, x below 300 is previous and x above 700 is
     * next in normal LTOR.
     */
    private TouchArea getTouchArea(int xS, int yS, int xE, int yE) {
        TouchArea touchArea = new TouchArea();
        if (mTouchArea == TOUCH_AREA.LTOR || mTouchArea == TOUCH_AREA.RTOL ) {
            touchArea.curPoint = xS;
        } else {    // ttob, btot
            touchArea.curPoint = yS;
        }

        if (mTouchArea == TOUCH_AREA.LTOR || mTouchArea == TOUCH_AREA.RTOL ) {
            touchArea.startOfCenter = (xE - (int) (xE * centerRation)) / 2;
            touchArea.endOfCenter = xE - touchArea.startOfCenter;
        } else {    // ttob, btot
            touchArea.startOfCenter = (yE - (int) (yE * centerRation)) / 2;
            touchArea.endOfCenter = yE - touchArea.startOfCenter;
        }

        return touchArea;
    }

    /**
     * Maps the low-coordinate band. Normal: LTOR and TTOB give previous, RTOL and BTOT give next,
     * and NEXT_ONLY gives next unless isReverse. Inverse: LTOR gives next, RTOL, TTOB and BTOT
     * give previous, and NEXT_ONLY always gives next.
     */
    public void onClickedPreviousPageArea(boolean isReverse) {
        if (mListener != null) {
            if (isInverse) {
                if (mTouchArea == TOUCH_AREA.NEXT_ONLY) {
                    if (!isReverse) {
                        mListener.onClickedNextPageArea();
                    } else {
                        mListener.onClickedNextPageArea();
                    }
                } else {
                    if (mTouchArea == TOUCH_AREA.LTOR ) {
                        mListener.onClickedNextPageArea();
                    } else {    // RTOL, TTOB, BTOT
                        mListener.onClickedPreviousPageArea();
                    }
                }
            } else {    // normal
                if (mTouchArea == TOUCH_AREA.NEXT_ONLY) {
                    if (!isReverse) {
                        mListener.onClickedNextPageArea();
                    } else {
                        mListener.onClickedPreviousPageArea();
                    }
                } else {
                    if (mTouchArea == TOUCH_AREA.LTOR || mTouchArea == TOUCH_AREA.TTOB) {
                        mListener.onClickedPreviousPageArea();
                    } else {    //RTOL, BTOT
                        mListener.onClickedNextPageArea();
                    }
                }
            }
        }
    }

    /**
     * Maps the high-coordinate band. Normal: LTOR and TTOB give next, RTOL and BTOT give previous,
     * and NEXT_ONLY always gives next. Inverse: LTOR gives previous, the other three give next,
     * and NEXT_ONLY gives next unless isReverse.
     */
    public void onClickedNextPageArea(boolean isReverse) {
        if (mListener != null) {
            if (isInverse) {
                if (mTouchArea == TOUCH_AREA.NEXT_ONLY) {
                    if (!isReverse) {
                        mListener.onClickedNextPageArea();
                    } else {
                        mListener.onClickedPreviousPageArea();
                    }
                } else {
                    if (mTouchArea == TOUCH_AREA.LTOR ) {
                        mListener.onClickedPreviousPageArea();
                    } else {
                        mListener.onClickedNextPageArea();
                    }
                }
            } else {
                if (mTouchArea == TOUCH_AREA.NEXT_ONLY) {
                    if (!isReverse) {
                        mListener.onClickedNextPageArea();
                    } else {
                        mListener.onClickedNextPageArea();
                    }
                } else {
                    if (mTouchArea == TOUCH_AREA.LTOR || mTouchArea == TOUCH_AREA.TTOB) { // ltor, ttob
                        mListener.onClickedNextPageArea();
                    } else {
                        mListener.onClickedPreviousPageArea();
                    }
                }
            }

        }
    }

    /**
     * Stored without a range check and read by getTouchArea on every event.
     */
    public void setCenterRatio(double centerRation) {
        this.centerRation = centerRation;
    }
}

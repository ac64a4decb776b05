/*
 * Drives text selection from drags on the two selection handles. Each event first records which
 * handle was touched and that handle's position into fields shared with the viewer. A down then
 * restarts the selection, a move extends it, and an up or pointer-up ends it, each through the
 * script helper of the web view under the handle. In double-page mode with two web views the
 * screen is split at rootWidth / 2 and x is shifted into that view's coordinates. selectionState
 * is 2 while dragging and goes back to 0 on release.
 */
package com.lanbevia.runaengine.epubviewer;

import android.view.MotionEvent;
import android.view.View;

final class SelectionHandleTouchListener implements View.OnTouchListener {
    private BDBePubView view;

    SelectionHandleTouchListener(BDBePubView view) {
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Any view whose id is not startHandleResId is treated as the end handle (touchPointer 1).
        if (v.getId() == this.view.startHandleResId) {
            this.view.touchPointer = 0;
            // The handle's position within its parent plus the event's coordinates, which are
            // relative to the handle, give the touch point in container coordinates.
            this.view.x = this.view.mStartHandle.getX();
            this.view.y = this.view.mStartHandle.getY();
        } else {
            this.view.touchPointer = 1;
            this.view.x = this.view.mEndHandle.getX();
            this.view.y = this.view.mEndHandle.getY();
        }

        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            // A repeated down while the state is already 2 only refreshes the recorded handle and
            // position; the listener hears onSelection(true) only when the state was not 2.
            if (this.view.selectionState != 2) {
                this.view.selectionState = 2;
                if (this.view.mListener != null) {
                    this.view.mListener.onSelection(true);
                }
                if (this.view.webViewHelper != null && this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                    if (this.view.mainWebView == null) {
                        return true;
                    }
                    // The start handle restarts the front here; the end handle falls through to
                    // the back restart below. Restarts use only the handle's y, without the touch
                    // offset.
                    if (this.view.touchPointer == 0) {
                        this.view.mainWebView.mScriptHelper.setSelectionRestartFront(this.view.x + event.getX(), this.view.y, false);
                        return true;
                    }
                } else if (this.view.webViewHelper == null || this.view.webViewHelper.pageMode != BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                    return true;
                } else if (!(this.view.mainWebView == null || this.view.subWebView == null)) {
                    // A handle right of the middle belongs to the sub web view, so half the width
                    // is subtracted; e.g. rootWidth 1200, handle x 900 and touch x 10 give 910 -
                    // 600 = 310.
                    if (this.view.x > this.view.rootWidth / 2) {
                        if (this.view.subWebView == null) {
                            return true;
                        }
                        if (this.view.touchPointer == 0) {
                            this.view.subWebView.mScriptHelper.setSelectionRestartFront(this.view.x + event.getX() - ((float) (this.view.rootWidth / 2)), this.view.y, false);
                            return true;
                        }
                        this.view.subWebView.mScriptHelper.setSelectionRestartBack(this.view.x + event.getX() - ((float) (this.view.rootWidth / 2)), this.view.y, false);
                        return true;
                    } else if (this.view.mainWebView == null) {
                        return true;
                    } else {
                        if (this.view.touchPointer == 0) {
                            // On the left half the main web view gets x shifted right by half the
                            // width, e.g. 300 becomes 900 for rootWidth 1200.
                            this.view.mainWebView.mScriptHelper.setSelectionRestartFront(this.view.x + event.getX() + ((float) (this.view.rootWidth / 2)), this.view.y, false);
                            return true;
                        }
                        BDBePubScriptHelper scriptHelper = this.view.mainWebView.mScriptHelper;
                        float x = this.view.x + event.getX();
                        // For the end handle the shift is skipped when the main view has one page
                        // in total, so 300 stays 300.
                        float offset = (float) (this.view.mainWebView.mScriptHelper.totalPages == 1 ? 0 : this.view.rootWidth / 2);
                        scriptHelper.setSelectionRestartBack(x + offset, this.view.y, false);
                        return true;
                    }
                } else if (this.view.mainWebView == null) {
                    return true;
                } else if (this.view.touchPointer == 0) {
                    this.view.mainWebView.mScriptHelper.setSelectionRestartFront(this.view.x + event.getX(), this.view.y, false);
                    return true;
                }
                // Reached for the end handle in single-page mode, and in double-page mode when
                // only the main web view exists.
                this.view.mainWebView.mScriptHelper.setSelectionRestartBack(this.view.x + event.getX(), this.view.y, false);
            }
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            // A move marks the drag active even without a prior down, and even in modes that then
            // return early.
            this.view.selectionState = 2;
            if (this.view.webViewHelper != null && this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                if (this.view.mainWebView == null) {
                    return true;
                }
                // In single-page mode checkSelectionMore gates both handles; a false result drops
                // this event without changing the selection.
                if (!this.view.checkSelectionMore(this.view.y + event.getY())) {
                    return true;
                }
                if (this.view.touchPointer == 0) {
                    this.view.mainWebView.mScriptHelper.setSelectionMoveFront(this.view.x + event.getX(), this.view.y + event.getY(), false);
                    return true;
                }
            } else if (this.view.webViewHelper == null || this.view.webViewHelper.pageMode != BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                return true;
            } else {
                if (!(this.view.mainWebView == null || this.view.subWebView == null)) {
                    if (this.view.x > this.view.rootWidth / 2) {
                        if (this.view.subWebView == null) {
                            return true;
                        }
                        if (this.view.touchPointer == 0) {
                            this.view.subWebView.mScriptHelper.setSelectionMoveFront(this.view.x + event.getX() - ((float) (this.view.rootWidth / 2)), this.view.y + event.getY(), false);
                            return true;
                        }
                        // In double-page mode only the end handle is gated, and the check receives
                        // the touch y within the handle rather than the container y.
                        if (!this.view.checkSelectionMore(event.getY())) {
                            return true;
                        }
                        this.view.subWebView.mScriptHelper.SetSelectionMove(this.view.x + event.getX() - ((float) (this.view.rootWidth / 2)), this.view.y + event.getY(), false, true);
                        return true;
                    } else if (this.view.mainWebView == null) {
                        return true;
                    } else {
                        if (this.view.touchPointer == 0) {
                            this.view.mainWebView.mScriptHelper.setSelectionMoveFront(this.view.x + event.getX() + ((float) (this.view.rootWidth / 2)), this.view.y + event.getY(), false);
                            return true;
                        } else if (!this.view.checkSelectionMore(event.getY())) {
                            return true;
                        } else {
                            BDBePubScriptHelper scriptHelper = this.view.mainWebView.mScriptHelper;
                            float x = this.view.x + event.getX();
                            float offset = (float) (this.view.mainWebView.mScriptHelper.totalPages == 1 ? 0 : this.view.rootWidth / 2);
                            scriptHelper.SetSelectionMove(x + offset, this.view.y + event.getY(), false, true);
                            return true;
                        }
                    }
                } else if (this.view.mainWebView == null) {
                    return true;
                } else {
                    if (this.view.touchPointer == 0) {
                        this.view.mainWebView.mScriptHelper.setSelectionMoveFront(this.view.x + event.getX(), this.view.y + event.getY(), false);
                        return true;
                    } else if (!this.view.checkSelectionMore(event.getY())) {
                        return true;
                    }
                }
            }
            // End-handle move shared by single-page mode and by double-page mode with only the
            // main web view, with no horizontal shift.
            this.view.mainWebView.mScriptHelper.SetSelectionMove(this.view.x + event.getX(), this.view.y + event.getY(), false, true);
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // Release ends the selection at the handle's recorded position, ignoring the final
            // touch offset.
            if (this.view.webViewHelper == null || this.view.webViewHelper.pageMode != BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                if (this.view.webViewHelper != null && this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                    if (this.view.mainWebView == null || this.view.subWebView == null) {
                        if (this.view.mainWebView != null) {
                            // With only the main web view in double-page mode the end call passes
                            // true as the fourth argument and no shift.
                            this.view.mainWebView.mScriptHelper.SetSelectionEnd(this.view.x, this.view.y, false, true, true);
                        }
                    } else if (this.view.x > this.view.rootWidth / 2) {
                        if (this.view.subWebView != null) {
                            // A right-half release goes to the sub web view with half the width
                            // removed and false as the fourth argument.
                            this.view.subWebView.mScriptHelper.SetSelectionEnd(this.view.x - ((float) (this.view.rootWidth / 2)), this.view.y, false, false, true);
                        }
                    } else if (this.view.mainWebView != null) {
                        BDBePubScriptHelper scriptHelper = this.view.mainWebView.mScriptHelper;
                        float x = this.view.x;
                        float offset = (float) (this.view.mainWebView.mScriptHelper.totalPages == 1 ? 0 : this.view.rootWidth / 2);
                        boolean isSender = true;
                        // A one-page main view gets neither the half-width shift nor a true fourth
                        // argument, which the local name calls isSender.
                        if (this.view.mainWebView.mScriptHelper.totalPages == 1) {
                            isSender = false;
                        }
                        scriptHelper.SetSelectionEnd(x + offset, this.view.y, false, isSender, true);
                    }
                }
            } else if (this.view.mainWebView != null) {
                this.view.mainWebView.mScriptHelper.SetSelectionEnd(this.view.x, this.view.y, false, false, true);
            }
            // The state returns to 0 on every up or pointer-up, whatever the page mode.
            this.view.selectionState = 0;
        }
        // Returning true consumes the event, which keeps the gesture's later move and up events
        // coming to this listener.
        return true;
    }
}

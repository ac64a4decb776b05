/*
 * Turns touches on the reader into reader actions, calling the view's listener and the web views'
 * script helpers. Flings turn pages, long presses either report an image or start text selection,
 * and single taps follow in-page links, hit highlights, dismiss selections and dialogs, or pick a
 * page-turn or menu zone. The view's selectionState is shared with other code: state 2 (and 3 for
 * long press) makes the next gesture only reset it to 0, and a long press sets it to 1 when
 * selection starts. In double-page mode with both web views present, right-half touches go to the
 * sub web view with x shifted left by half the root width.
 */
package com.lanbevia.runaengine.epubviewer;

import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lanbevia.runaengine.epub.BDBePubHitTestResult;

final class BDBePubViewGestureListener extends GestureDetector.SimpleOnGestureListener {

	private BDBePubView view;

	BDBePubViewGestureListener(BDBePubView view) {
		this.view = view;
	}

	/**
	 * Returning true claims the down event; GestureDetector needs this to deliver the later fling,
	 * scroll and tap callbacks.
	 */
	@Override public final boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * A fling is rejected when horizontal speed is under 50 or horizontal travel is under 50
	 * pixels. For example, 40 pixels of travel returns false at any speed. With gesture brightness
	 * on, vertical travel over 70 pixels also rejects it.
	 */
	@Override public final boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
		// In selection state 2 or in scroll mode, a fling only resets the state and is not
		// consumed.
		if (this.view.selectionState == 2 || this.view.mUseScrollMode) {
			this.view.selectionState = 0;
			return false;
		}
		
		if (this.view.useGestureBrightness) {
			if (Math.abs(velocityX) < 50 || Math.abs(velocityX) == 0 || Math.abs(downEvent.getX() - upEvent.getX()) < 50) {
				return false;
			} else if (Math.abs(downEvent.getY() - upEvent.getY()) > 70) {
				return false;	
			}
		} else if (Math.abs(velocityX) < 50 || Math.abs(velocityX) == 0 || Math.abs(downEvent.getX() - upEvent.getX()) < 50) {
			return false;
		}
		
		// Positive velocityX (finger moving right) passes direction 1 and negative passes 2. The
		// helper is called only when a listener exists and TTS is off.
		if (velocityX > 0) {
			if (this.view.mListener != null && !this.view.ttsActive
					&& this.view.mainWebView != null && this.view.mainWebView.mScriptHelper != null) {
				this.view.mainWebView.mScriptHelper.OnFlingMoveCheck(downEvent.getX(), downEvent.getY(), 1);
            }
		} else {
			if (this.view.mListener != null && !this.view.ttsActive
					&& this.view.mainWebView != null && this.view.mainWebView.mScriptHelper != null) {
				this.view.mainWebView.mScriptHelper.OnFlingMoveCheck(downEvent.getX(), downEvent.getY(), 2);
            }
		}
		
		// After the fling, the selection web view's dialogs are cleared whenever isMediaActive or
		// isMediaPlaying reports true.
		if (BDBePubView.isMediaActive(this.view) || BDBePubView.isMediaPlaying(this.view)) {
			this.view.clearDialogs(this.view.selectionWebView, true);
		}
		
		return true;
	}

	/**
	 * A long press acts only with the long-tap menu on, paging done and TTS off. It first asks the
	 * script helper for link or image info under the finger. A non-empty result goes to
	 * OnSelectImage; otherwise text selection starts.
	 */
	@Override public final void onLongPress(MotionEvent event) {
		if (this.view.selectionState == 2 || this.view.selectionState == 3) {
			this.view.selectionState = 0;
			return;
		}

		if (this.view.useLongTapMenu && this.view.pageCalcDone && !this.view.ttsActive) {
			BDBePubGetHrefInfoResult result = new BDBePubGetHrefInfoResult();
            if (this.view.webViewHelper != null && this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                this.view.mainWebView.mScriptHelper.GetHrefInfo(event.getX() - this.view.pageMargins.left, event.getY() - this.view.pageMargins.top, result);
            } else if (this.view.webViewHelper != null && this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                if (this.view.mainWebView != null && this.view.subWebView != null) {
                    // Right-half taps subtract half the root width to reach the sub web view's own
                    // coordinates. Left-half taps add it: with rootWidth 1000, a tap at x 300
                    // becomes 800 before the left margin is subtracted.
                    if (event.getX() > this.view.rootWidth / 2) {
                        this.view.subWebView.mScriptHelper.GetHrefInfo(event.getX() - this.view.rootWidth / 2 - this.view.pageMargins.left, event.getY() - this.view.pageMargins.top, result);
                    } else {
                        this.view.mainWebView.mScriptHelper.GetHrefInfo(event.getX() + this.view.rootWidth / 2 - this.view.pageMargins.left, event.getY() - this.view.pageMargins.top, result);
                    }
                } else {
                    this.view.mainWebView.mScriptHelper.GetHrefInfo(event.getX() - this.view.pageMargins.left, event.getY() - this.view.pageMargins.top, result);
                }
            }

            if (!result.InfoObject().equalsIgnoreCase("")) {
                String href = result.InfoObject();
                if (this.view.mListener != null && !this.view.ttsActive) {
                    this.view.mListener.OnSelectImage(href);
                }
			} else {
				// The state is set to 1 and dialogs are cleared before the selection start is
				// placed; these coordinates do not subtract page margins, unlike the lookup above.
				this.view.selectionState = 1;
				this.view.clearDialogs(this.view.selectionWebView, true);
				if (this.view.mListener != null) {
					this.view.mListener.onSelection(true);
				}

                if (this.view.webViewHelper != null && this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                    if (this.view.mainWebView != null) {
                        this.view.mainWebView.mScriptHelper.SetSelectionStart(event.getX(), event.getY(), true);
                    }
                } else if (this.view.webViewHelper != null && this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                    if (this.view.mainWebView != null && this.view.subWebView != null) {
                        if (event.getX() > this.view.rootWidth / 2) {
                            if (this.view.subWebView != null) {
                                this.view.subWebView.mScriptHelper.SetSelectionStart(event.getX() - this.view.rootWidth / 2, event.getY(), true);
                            }
                        } else {
                            if (this.view.mainWebView != null) {
                                // The left-half x is shifted by half the root width unless the
                                // main web view has exactly one page.
                                int offset = this.view.mainWebView.mScriptHelper.totalPages != 1 ? this.view.rootWidth / 2 : 0;
                                this.view.mainWebView.mScriptHelper.SetSelectionStart(event.getX() + offset, event.getY(), true);
                            }
                        }
                    } else {
                        if (this.view.mainWebView != null) {
                            this.view.mainWebView.mScriptHelper.SetSelectionStart(event.getX(), event.getY(), true);
                        }
                    }
                }
			}
		}
	}

	@Override public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Reports the scroll as handled only in paged mode, returning false in scroll mode.
		return !view.mUseScrollMode;
	}

	@Override public final void onShowPress(MotionEvent e) {
	}

	/**
	 * The checks run in a fixed order. First the selection-state reset, then the TTS menu. Next
	 * come per-mode highlight and hit tests, then link handling. After that, clearing an image
	 * selection or pending dialog, then the dialog handles, and last the tap zones. Each check can
	 * end the tap.
	 */
	@Override public final boolean onSingleTapUp(MotionEvent event) {
		if (this.view.selectionState == 2) {
			this.view.selectionState = 0;
			return false;
		}

		// With TTS active, every tap only shows the menu.
		if (this.view.ttsActive) {
			if (this.view.mListener != null) {
				this.view.mListener.OnShowMenu();
			}
			return true;
		} else {
			BDBePubHitTestResult retData = new BDBePubHitTestResult();
			int page;

            if (this.view.webViewHelper != null && this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                // While media is active or playing, the tap is tested against the selection
                // dialog's handle, then the share dialog's. No hit test runs, so retData stays
                // empty.
                if (BDBePubView.isMediaActive(this.view) || BDBePubView.isMediaPlaying(this.view)) {
                    if (!BDBePubView.hitSelectionHandle(this.view, event.getX(), event.getY(), this.view.selectionDialog)) {
                        BDBePubView.hitSelectionHandle(this.view, event.getX(), event.getY(), this.view.shareDialog);
                    }
                } else {
                    // The highlight test takes content coordinates, scroll offset plus tap minus
                    // margins; a hit consumes the tap.
                    if (this.view.getHighlightResult(this.view.mainWebView.getScrollX() + event.getX() - this.view.pageMargins.left,
                            this.view.mainWebView.getScrollY() + event.getY() - this.view.pageMargins.top, this.view.mainWebView,
                            this.view.mainWebView.mScriptHelper.spineIndex, this.view.mainWebView.mScriptHelper.currentPage)) {
                        return true;
                    }
                    this.view.mainWebView.mScriptHelper.GetHitTest(event.getX() - this.view.pageMargins.left, event.getY() - this.view.pageMargins.top, retData);
                }
            } else if (this.view.webViewHelper != null && this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                if (this.view.mainWebView != null && this.view.subWebView != null) {
                    if (BDBePubView.isMediaActive(this.view) || BDBePubView.isMediaPlaying(this.view)) {
                        if (!BDBePubView.hitSelectionHandle(this.view, event.getX(), event.getY(), this.view.selectionDialog)) {
                            BDBePubView.hitSelectionHandle(this.view, event.getX(), event.getY(), this.view.shareDialog);
                        }
                    } else {
                        if (event.getX() > this.view.rootWidth / 2) {
                            if (this.view.getHighlightResult(event.getX() - this.view.rootWidth / 2 - this.view.pageMargins.left,
                                    event.getY() - this.view.pageMargins.top, this.view.subWebView,
                                    this.view.subWebView.mScriptHelper.spineIndex, this.view.subWebView.mScriptHelper.currentPage)) {
                                return true;
                            }
                            this.view.subWebView.mScriptHelper.GetHitTest(event.getX() - this.view.rootWidth / 2 - this.view.pageMargins.left, event.getY() - this.view.pageMargins.top, retData);
                        } else {
                            // In the left half, page is an x offset: scrollX plus half the content
                            // width when there are several pages, else 0. For example, scrollX
                            // 2000, contentWidth 1000 and a tap at x 100 give 100 + 2500 = 2600,
                            // minus the left margin.
                            page = this.view.mainWebView.mScriptHelper.totalPages > 1 ? this.view.mainWebView.getScrollX() + this.view.contentWidth / 2 : 0;
							
							if (this.view.getHighlightResult(event.getX() + page - this.view.pageMargins.left, event.getY() - this.view.pageMargins.top,
									this.view.mainWebView, this.view.mainWebView.mScriptHelper.spineIndex, this.view.mainWebView.mScriptHelper.currentPage)) {
								return true;
							}
							
							this.view.mainWebView.mScriptHelper.GetHitTest(event.getX() + this.view.rootWidth / 2 - this.view.pageMargins.left, event.getY() - this.view.pageMargins.top, retData);
                        }
                    }
                } else {
                    // Without a sub web view, page is a page number: the current page, plus one
                    // for the right half, passed to the highlight test.
                    page = this.view.mainWebView.mScriptHelper.currentPage;
                    if (event.getX() > this.view.rootWidth / 2) {
                        page++;
                    }

                    if (BDBePubView.isMediaActive(this.view) || BDBePubView.isMediaPlaying(this.view)) {
                        if (!BDBePubView.hitSelectionHandle(this.view, event.getX(), event.getY(), this.view.selectionDialog)) {
                            BDBePubView.hitSelectionHandle(this.view, event.getX(), event.getY(), this.view.shareDialog);
                        }
                    } else {
                        if (this.view.getHighlightResult(event.getX() + this.view.mainWebView.getScrollX() - this.view.pageMargins.left,
                                event.getY() - this.view.pageMargins.top, this.view.mainWebView,
                                this.view.mainWebView.mScriptHelper.spineIndex, page)) {
                            return true;
                        }
                        this.view.mainWebView.mScriptHelper.GetHitTest(event.getX() - this.view.pageMargins.left, event.getY() - this.view.pageMargins.top, retData);
                    }
                }
            }

            // A hit on an interactive object ends the tap here. Only an "A" element with nothing
            // before its first "#" is followed, such as "#note3". "ch2.xhtml#n1" is not followed,
            // and the tap returns false.
            if (retData.hasInteractiveObject()) {
                if (retData.getNodeName().equalsIgnoreCase("A")) {
                    String anchor = retData.getSrc();
                    // in-document link ("#id"): jump within the current web view
                    if (!TextUtils.isEmpty(anchor) && anchor.indexOf("#") >= 0 && TextUtils.isEmpty(anchor.split("#", -1)[0])) {
                        BDBWebView webview;
                        if (this.view.webViewHelper != null && this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.SINGLE_PAGE) {
                            webview = this.view.mainWebView;
                        } else if (this.view.webViewHelper != null && this.view.webViewHelper.pageMode == BDB_EPUB_PAGE_MODE.DOUBLE_PAGE) {
                            if (this.view.mainWebView != null && this.view.subWebView != null) {
                                if (event.getX() > this.view.rootWidth / 2) {
                                    webview = this.view.subWebView;
                                } else {
                                    webview = this.view.mainWebView;
                                }
                            } else {
                                webview = this.view.mainWebView;
                            }
                        } else {
                            // With neither page mode, the link tap is consumed without moving.
                            return true;
                        }

                        webview.moveAnchor(anchor);
                        return true;
                    }
                }
                return false;
            }

            // A pending image selection or dialog is cleared, and that tap does nothing else.
            if (this.view.imageSelected) {
				BDBePubView.clearImageSelection(this.view, false);
                return false;
            }

            if (this.view.dialogPending) {
				BDBePubView.clearDialogPending(this.view, false);
                return false;
            }

            // A tap that hits neither dialog handle clears the dialogs and removes the selection
            // handle.
            if (BDBePubView.isMediaActive(this.view) || BDBePubView.isMediaPlaying(this.view)) {
                if (!BDBePubView.hitSelectionHandle(this.view, event.getX(), event.getY(), this.view.selectionDialog)) {
                    if (!BDBePubView.hitSelectionHandle(this.view, event.getX(), event.getY(), this.view.shareDialog)) {
						this.view.clearDialogs(this.view.selectionWebView, true);
						this.view.deleteSelectionHandle();
                    }
                }
                return false;
            }

            // In scroll mode any remaining tap shows the menu.
            if (this.view.mUseScrollMode) {
				if (this.view.mListener != null) {
					this.view.mListener.OnShowMenu();
				}
            } else {

				// Every paged-mode tap reaching the zone checks sets the web view layer type to
				// LAYER_TYPE_NONE first.
				this.view.setBDBWebviewLayerType(View.LAYER_TYPE_NONE);

				// tap zones: outer 30% turns the page, middle 40% opens the menu
				if (this.view.touchPortrait) {
					// With rootWidth 1000, previous is x below 300, next is above 700, and menu is
					// between 300 and 700. Taps at exactly 300 or 700 fall into no zone.
					int areaPreviousOpen = (int)((double)(this.view.rootWidth) * 0.3);
					int areaNextOpen = this.view.rootWidth - areaPreviousOpen;
					int areaMenuOpenLeft = (int)((double)(this.view.rootWidth) * 0.3);
					int areaMenuOpenRight = areaMenuOpenLeft + (int)((double)(this.view.rootWidth) * 0.4);

					if (event.getX() < areaPreviousOpen && event.getX() > 0) {
						if (!this.view.mUseScrollMode && this.view.mListener != null && !this.view.ttsActive) {
							// With side keys on (useSideKey > 0), a tap within 30 pixels of the
							// left edge is consumed without turning the page; the next zone does
							// the same at the right edge.
							if (this.view.useSideKey <= 0 || (event.getX() > 30)) {
								this.view.mListener.OnPreviousPage(false);
							}
                        }
						return true;
					}

					if (event.getX() > areaNextOpen && event.getX() < this.view.rootWidth) {
						if (!this.view.mUseScrollMode && this.view.mListener != null && !this.view.ttsActive) {
							if (this.view.useSideKey <= 0 || (event.getX() < this.view.rootWidth - 30)) {
								this.view.mListener.OnNextPage(false);
							}
                        }
						return true;
					}

					if (event.getX() > areaMenuOpenLeft && event.getX() < areaMenuOpenRight) {
						if (this.view.mListener != null) {
							this.view.mListener.OnShowMenu();
						}
					}
                } else {
					// Landscape splits rootHeight 30/40/30 by y. Here side keys only limit the
					// menu zone, excluding 30-pixel strips at both horizontal edges and the exact
					// center column.
					int areaPreviousOpen = (int) ((double)(this.view.rootHeight) * 0.3);
					int areaNextOpen = this.view.rootHeight - areaPreviousOpen;
					int areaMenuOpenTop = (int) ((double)(this.view.rootHeight) * 0.3);
					int areaMenuOpenBottom = areaMenuOpenTop + (int) ((double)(this.view.rootHeight) * 0.4);

					if (event.getY() < areaPreviousOpen && event.getY() > 0) {
						if (!this.view.mUseScrollMode && this.view.mListener != null && !this.view.ttsActive) {
							this.view.mListener.OnPreviousPage(false);
                        }
						return true;
					}

					if (event.getY() > areaNextOpen && event.getY() < this.view.rootHeight) {
						if (!this.view.mUseScrollMode && this.view.mListener != null && !this.view.ttsActive) {
							this.view.mListener.OnNextPage(false);
                        }
						return true;
					}

					if (event.getY() > areaMenuOpenTop && event.getY() < areaMenuOpenBottom) {
						if (this.view.mListener != null) {
							if (this.view.useSideKey <= 0 || (event.getX() < this.view.rootWidth / 2 && event.getX() > 30) || (event.getX() > this.view.rootWidth / 2 && event.getX() < this.view.rootWidth - 30)) {
								this.view.mListener.OnShowMenu();
							}
						}
					}
                }

                // Paged-mode taps are consumed even when they land in no zone.
                return true;
            }
        }

		return true;
    }
}

package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanbevia.runaengine.common.ResourceLoader;

/**
 * Popup for an existing highlight. Each button hands its action to the listener and then closes
 * the popups.
 */
public class HighlightMenuView extends EpubOverlayView {
    private final View changeColorButton;
    private final View deleteButton;
    private final View memoButton;
    private final View shareButton;

    private final String annotationId;
    private int startOffset;
    private int endOffset;
    private Annotation2 annotation;

    private final View.OnClickListener changeColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Throws if annotation is null. Note: the listener is also read without a null
                // check inside annotation.startAnchor.
                listener.OnAnnotationSelected(BDBePubMenuType.CHANGE_COLOR_MENU, annotationId, startOffset, endOffset, annotation.startAnchor);
            }
            if (webView != null && bookView != null) {
                bookView.clearPopups(webView, true);
            }
        }
    };

    private final View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.OnAnnotationSelected(BDBePubMenuType.DELETE_HIGHLIGHT_MENU, annotationId, startOffset, endOffset, annotation.startAnchor);
            }
            if (webView != null && bookView != null) {
                bookView.clearPopups(webView, true);
            }
        }
    };

    private final View.OnClickListener memoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.OnAnnotationSelected(BDBePubMenuType.HIGHLIGHT_TO_MEMO_MENU, annotationId, startOffset, endOffset, annotation.startAnchor);
            }
            if (webView != null && bookView != null) {
                bookView.clearPopups(webView, true);
            }
        }
    };

    private final View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (webView != null && bookView != null) {
                bookView.clearPopups(webView, true);
                bookView.showAnnotationPopup(webView, listener,
                        Integer.parseInt(annotation.endPosition), annotation.startContext,
                        annotation.endContext, annotation.startTag, annotation.startRange,
                        annotation.endTag, annotation.endRange, annotation.startAnchor,
                        annotation.startIndexes.get(0), annotation.endIndexes.get(0),
                        annotation.startPages.get(0), annotation.endPages.get(0),
                        annotationId);
            }
        }
    };

    HighlightMenuView(Context context, ReaderListener listener, String selId, int startPos, int endPos, Annotation2 annotations) {
        super(context, listener);
        annotationId = selId;
        startOffset = startPos;
        endOffset = endPos;
        annotation = annotations;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResourceLoader.getLayoutId(context, "annotation_highlight_menu"), this);

        bindCloseButton();

        // The color and delete buttons must be in the layout. The memo and share buttons are
        // optional and are checked for null.
        changeColorButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_changecolor"));
        changeColorButton.setOnClickListener(changeColorListener);

        deleteButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_del_highlight"));
        deleteButton.setOnClickListener(deleteListener);

        memoButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_highlight_to_memo"));
        if (memoButton != null) {
            memoButton.setOnClickListener(memoListener);
        }

        shareButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_highlight_share"));
        if (shareButton != null) {
            shareButton.setOnClickListener(shareListener);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
    }
}

package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanbevia.runaengine.common.ResourceLoader;

/**
 * Popup for an existing memo, built like HighlightMenuView but with view and delete memo actions.
 */
public class MemoMenuView extends EpubOverlayView {
    private final View changeColorButton;
    private final View viewMemoButton;
    private final View deleteMemoButton;
    private final View shareButton;

    private final String annotationId;
    private final int startOffset;
    private final int endOffset;
    private Annotation2 annotation;

    private final View.OnClickListener changeColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.OnAnnotationSelected(BDBePubMenuType.CHANGE_COLOR_MENU, annotationId, startOffset, endOffset, annotation.startAnchor);
            }
            if (webView != null && bookView != null) {
                bookView.clearPopups(webView, true);
            }
        }
    };

    private final View.OnClickListener viewMemoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.OnAnnotationSelected(BDBePubMenuType.VIEW_MEMO_MENU, annotationId, startOffset, endOffset, annotation.startAnchor);
            }
            if (webView != null && bookView != null) {
                bookView.clearPopups(webView, true);
            }
        }
    };

    private final View.OnClickListener deleteMemoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.OnAnnotationSelected(BDBePubMenuType.DELETE_MEMO_MENU, annotationId, startOffset, endOffset, annotation.startAnchor);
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
                        annotation.endOffsets.get(0), annotation.startOffsets.get(0),
                        annotation.startPages.get(0), annotation.endPages.get(0),
                        annotationId);
            }
        }
    };

    MemoMenuView(Context context, ReaderListener listener, String annotationId, int startOffset, int endOffset, Annotation2 annotations) {
        super(context, listener);
        this.annotationId = annotationId;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        annotation = annotations;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResourceLoader.getLayoutId(context, "annotation_memo_menu"), this);

        bindCloseButton();

        // Only the share button may be missing from the layout; the other three are used without a
        // null check.
        changeColorButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_changecolor"));
        changeColorButton.setOnClickListener(changeColorListener);

        viewMemoButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_view_memo"));
        viewMemoButton.setOnClickListener(viewMemoListener);

        deleteMemoButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_del_memo"));
        deleteMemoButton.setOnClickListener(deleteMemoListener);

        shareButton = findViewById(ResourceLoader.getViewId(context, "btn_menu_memo_share"));
        if (shareButton != null) {
            shareButton.setOnClickListener(shareListener);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
    }

}

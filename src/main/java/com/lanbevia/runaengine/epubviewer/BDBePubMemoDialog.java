package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanbevia.runaengine.common.BDBUtil;

/**
 * Popup for an existing memo, built like BDBePubHighlightDialog but with view and delete memo actions.
 */
public class BDBePubMemoDialog extends BaseOverlayView {
    private final View changeColorButton;
    private final View viewMemoButton;
    private final View deleteMemoButton;
    private final View shareButton;

    private final String annotationId;
    private final int startOffset;
    private final int endOffset;
    private BDBePubAnnotationItem annotation;

    private final View.OnClickListener changeColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.OnAnnotationSelected(BDBePubMenuType.CHANGE_COLOR_MENU, annotationId, startOffset, endOffset, annotation.SelectedText);
            }
            if (mWebView != null && mEpubView != null) {
                mEpubView.clearDialogs(mWebView, true);
            }
        }
    };

    private final View.OnClickListener viewMemoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.OnAnnotationSelected(BDBePubMenuType.VIEW_MEMO_MENU, annotationId, startOffset, endOffset, annotation.SelectedText);
            }
            if (mWebView != null && mEpubView != null) {
                mEpubView.clearDialogs(mWebView, true);
            }
        }
    };

    private final View.OnClickListener deleteMemoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.OnAnnotationSelected(BDBePubMenuType.DELETE_MEMO_MENU, annotationId, startOffset, endOffset, annotation.SelectedText);
            }
            if (mWebView != null && mEpubView != null) {
                mEpubView.clearDialogs(mWebView, true);
            }
        }
    };

    private final View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mWebView != null && mEpubView != null) {
                mEpubView.clearDialogs(mWebView, true);
                mEpubView.showShareDialog(mWebView, listener,
                        Integer.parseInt(annotation.SpineId), annotation.StartPosition,
                        annotation.EndPosition, annotation.StartXPath, annotation.StartXPathOffset,
                        annotation.EndXPath, annotation.EndXPathOffset, annotation.SelectedText,
                        annotation.Left.get(0), annotation.Top.get(0),
                        annotation.Width.get(0), annotation.Height.get(0),
                        annotationId);
            }
        }
    };

    BDBePubMemoDialog(Context context, IBDBePubViewListener listener, String annotationId, int startOffset, int endOffset, BDBePubAnnotationItem annotations) {
        super(context, listener);
        this.annotationId = annotationId;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        annotation = annotations;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(BDBUtil.getResLayout(context, "annotation_memo_menu"), this);

        addCancel();

        // Only the share button may be missing from the layout; the other three are used without a
        // null check.
        changeColorButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_changecolor"));
        changeColorButton.setOnClickListener(changeColorListener);

        viewMemoButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_view_memo"));
        viewMemoButton.setOnClickListener(viewMemoListener);

        deleteMemoButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_del_memo"));
        deleteMemoButton.setOnClickListener(deleteMemoListener);

        shareButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_memo_share"));
        if (shareButton != null) {
            shareButton.setOnClickListener(shareListener);
        }
    }


}

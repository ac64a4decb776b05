package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanbevia.runaengine.common.BDBUtil;

/**
 * Popup for an existing highlight. Each button hands its action to the listener and then closes
 * the popups.
 */
public class BDBePubHighlightDialog extends BaseOverlayView {
    private final View changeColorButton;
    private final View deleteButton;
    private final View memoButton;
    private final View shareButton;

    private final String annotationId;
    private int startOffset;
    private int endOffset;
    private BDBePubAnnotationItem annotation;

    private final View.OnClickListener changeColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Throws if annotation is null. Note: the listener is also read without a null
                // check inside annotation.SelectedText.
                listener.OnAnnotationSelected(BDBePubMenuType.CHANGE_COLOR_MENU, annotationId, startOffset, endOffset, annotation.SelectedText);
            }
            if (mWebView != null && mEpubView != null) {
                mEpubView.clearDialogs(mWebView, true);
            }
        }
    };

    private final View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.OnAnnotationSelected(BDBePubMenuType.DELETE_HIGHLIGHT_MENU, annotationId, startOffset, endOffset, annotation.SelectedText);
            }
            if (mWebView != null && mEpubView != null) {
                mEpubView.clearDialogs(mWebView, true);
            }
        }
    };

    private final View.OnClickListener memoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.OnAnnotationSelected(BDBePubMenuType.HIGHLIGHT_TO_MEMO_MENU, annotationId, startOffset, endOffset, annotation.SelectedText);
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

    BDBePubHighlightDialog(Context context, IBDBePubViewListener listener, String selId, int startPos, int endPos, BDBePubAnnotationItem annotations) {
        super(context, listener);
        annotationId = selId;
        startOffset = startPos;
        endOffset = endPos;
        annotation = annotations;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(BDBUtil.getResLayout(context, "annotation_highlight_menu"), this);

        addCancel();

        // The color and delete buttons must be in the layout. The memo and share buttons are
        // optional and are checked for null.
        changeColorButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_changecolor"));
        changeColorButton.setOnClickListener(changeColorListener);

        deleteButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_del_highlight"));
        deleteButton.setOnClickListener(deleteListener);

        memoButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_highlight_to_memo"));
        if (memoButton != null) {
            memoButton.setOnClickListener(memoListener);
        }

        shareButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_highlight_share"));
        if (shareButton != null) {
            shareButton.setOnClickListener(shareListener);
        }
    }

}

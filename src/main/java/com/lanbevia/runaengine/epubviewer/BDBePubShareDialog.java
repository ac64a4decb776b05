/*
 * Builds the share overlay. It stores the book, passage, highlight and memo details from the
 * package-private constructor in final fields, inflates the share menu layout found by resource
 * name, and binds the three share buttons to listener objects created with this dialog. The third
 * button is optional in the layout and gets its listener only when it is found; dismiss just
 * delegates to the base view.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanbevia.runaengine.common.BDBUtil;

public class BDBePubShareDialog extends BaseOverlayView {

    final String bookTitle;
    final String bookAuthor;
    final String shareText;
    final int startPage;
    final int endPage;
    final int pageCount;
    final int spineIndex;
    final int shareType;
    final String shareUrl;
    final String shareImage;
    final int colorIndex;
    final int highlightId;
    final String memoText;

    private final View facebookButton;
    private final View twitterButton;
    private final View evernoteButton;

    private final OnClickListener facebookListener = new FacebookClickListener(this);
    private final OnClickListener twitterListener = new TwitterClickListener(this);
    private final OnClickListener evernoteListener = new EvernoteClickListener(this);

    /**
     * The parameter order differs from the field order: text, start and end come after
     * highlightID, near the end, so callers must pass arguments in exactly this order.
     */
    BDBePubShareDialog(Context context, IBDBePubViewListener listener, int shareType, String title, String author, String shareurl, int colorindex, String image, int highlightID, String text, int start, int end, int pagecount, int spineindex, String memo)
    {
        super(context, listener);

        bookTitle = title;
        bookAuthor = author;
        shareText = text;
        startPage = start;
        endPage = end;
        this.pageCount = pagecount;
        this.spineIndex = spineindex;
        this.shareType = shareType;
        this.shareUrl = shareurl;
        this.shareImage = image;
        this.colorIndex = colorindex;
        this.highlightId = highlightID;
        this.memoText = memo;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(BDBUtil.getResLayout(context, "annotation_share_menu"), this);

        addCancel();

        // The first two buttons are used without a null check, so the inflated layout must contain
        // both ids.
        facebookButton = findViewById(BDBUtil.getResourceId(context,"btn_menu_facebook"));
        facebookButton.setOnClickListener(facebookListener);

        twitterButton = findViewById(BDBUtil.getResourceId(context,"btn_menu_twitter"));
        twitterButton.setOnClickListener(twitterListener);

        evernoteButton = findViewById(BDBUtil.getResourceId(context,"btn_menu_evernote"));
        if (evernoteButton != null)
            evernoteButton.setOnClickListener(evernoteListener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}

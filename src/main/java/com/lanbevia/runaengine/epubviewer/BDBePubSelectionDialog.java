/*
 * Builds the overlay menu for a text selection. It inflates a layout found by name at run time,
 * binds each menu button and the previous/next area views to listener objects built with this
 * dialog, and stores the selection's range, pages and text in package-visible final fields. The
 * constructor picks the first mode from the typing-error flag and then calls updateMenuState,
 * which shows or hides the layout groups for that mode. After that it reports the open selection
 * to the inherited listener. Every view lookup has to run after inflation, because updateMenuState
 * reads those views.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanbevia.runaengine.common.BDBUtil;

public class BDBePubSelectionDialog extends BaseOverlayView {

    /**
     * Chooses the menu page in updateMenuState: 0 shows only the continue-selection button and
     * next area, 1 shows the first menu, and any other value shows the second menu with the
     * previous area.
     */
    int mode;
    /**
     * Set by setPosition; nothing in this class reads them.
     */
    int posX;
    int posY;
    private final View addMemoButton;
    private final View addHighlightButton;
    private final View continueSelectionButton;
    private final View searchButton;
    private final View shareButton;
    private final View ttsButton;
    private final View typingErrorButton;

    /**
     * Each listener is created during field initialisation with a reference to this dialog, so it
     * already exists when the constructor body attaches it to its view.
     */
    private final OnClickListener addMemoListener = new AddMemoClickListener(this);
    private final OnClickListener addHighlightListener = new AddHighlightClickListener(this);
    private final OnClickListener continueSelectionListener = new ContinueSelectionClickListener(this);
    private final OnClickListener searchListener = new SearchClickListener(this);
    private final OnClickListener shareListener = new ShareClickListener(this);
    private final OnClickListener ttsListener = new TtsClickListener(this);
    private final OnClickListener typingErrorListener = new TypingErrorClickListener(this);
    private final OnClickListener prevAreaListener = new PrevAreaClickListener(this);
    private final OnClickListener nextAreaListener = new NextAreaClickListener(this);

    /**
     * Selection details copied from constructor arguments; they stay fixed for the life of the
     * dialog.
     */
    final String startNo;
    final String endNo;
    final String selectedText;
    final int startOffset;
    final int endOffset;
    final int startIndex;
    final int endIndex;
    final int pageNo;
    final String spineId;
    final String text;
    final int startPage;
    final int endPage;
    private boolean showShareMenu;
    private boolean showTypingError;
    private final View firstMenuLayout;
    private final View secondMenuLayout;
    private final View prevAreaView;
    private final View nextAreaView;
    /**
     * In mode 1, true shows the second menu beside the first and hides the next area; false hides
     * the second menu and shows the next area.
     */
    private boolean showSecondMenu;

    boolean allowMemo; //memo作成可能管理
    public BDBePubSelectionDialog(final Context context, IBDBePubViewListener lsn, int pageno,
            String startno, String endno, String spineid, int startpage,
            String text, int endpage, String selectedtext, int startoffset, int endoffset,
            int startindex, int endindex,
            boolean showsecondmenu, boolean allowmemo, boolean showsharemenu, boolean showtypingerror) {
        // The base view keeps lsn; the closing onSelection callback goes through its inherited
        // listener field.
        super(context, lsn);
        // Provisional; replaced further down once the typing-error flag decides the first mode.
        mode = 0;

        startNo = startno;
        endNo = endno;
        selectedText = selectedtext;
        startOffset=startoffset;
        endOffset=endoffset;
        startIndex=startindex;
        endIndex=endindex;
        pageNo = pageno;
        spineId = spineid;
        this.text = text;
        startPage = startpage;
        endPage = endpage;

        this.showShareMenu = showsharemenu;
        this.showTypingError = showtypingerror;


        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this dialog as the root attaches the layout's views to it, so the
        // findViewById calls below search that layout.
        inflater.inflate(BDBUtil.getResLayout(context,"annotation_main_menu"), this);


        addCancel();
        //イベントリスナーを設定
        addHighlightButton = findViewById(BDBUtil.getResourceId(context,"btn_menu_add_highlight"));
        addHighlightButton.setOnClickListener(addHighlightListener);

        continueSelectionButton = findViewById(BDBUtil.getResourceId(context,"btn_menu_continue_selection"));
        if (continueSelectionButton != null) {
            continueSelectionButton.setOnClickListener(continueSelectionListener);
        }

        addMemoButton = findViewById(BDBUtil.getResourceId(context,"btn_menu_add_memo"));
        addMemoButton.setOnClickListener(addMemoListener);

        searchButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_search"));
        searchButton.setOnClickListener(searchListener);

        shareButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_share"));
        shareButton.setOnClickListener(shareListener);

        ttsButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_tts"));
        ttsButton.setOnClickListener(ttsListener);

        typingErrorButton = findViewById(BDBUtil.getResourceId(context, "btn_menu_typing_error"));
        if (typingErrorButton != null) {
            if (typingErrorButton != null) {
                typingErrorButton.setOnClickListener(typingErrorListener);
            }
        }

        firstMenuLayout = findViewById(BDBUtil.getResourceId(context, "ll_first_menu"));

        secondMenuLayout = findViewById(BDBUtil.getResourceId(context, "ll_second_menu"));

        prevAreaView = findViewById(BDBUtil.getResourceId(context, "ll_prev_btn_area"));
        if(prevAreaView!=null){
        	if(prevAreaView!=null){
        		prevAreaView.setOnClickListener(prevAreaListener);
        	}
        }

        nextAreaView = findViewById(BDBUtil.getResourceId(context, "ll_next_btn_area"));
        if(nextAreaView!=null){
        	if(nextAreaView!=null){
        		nextAreaView.setOnClickListener(nextAreaListener);
        	}
        }

        showSecondMenu = showsecondmenu;
        allowMemo = allowmemo;

        // With typing errors enabled the dialog opens in mode 0 (word selection); otherwise it
        // opens in mode 1 (sentence selection).
        mode = showtypingerror ? 0 : 1;

        // This call has to follow every view lookup and flag assignment above, because it reads
        // them all; after it the listener, if one is set, gets onSelection(true).
        updateMenuState();

        //コールバック
        if (listener != null)
            listener.onSelection(true);
    }
    /**
     * Applies the visibility rules for the current mode; any later change to mode or to the flags
     * takes effect only when this is called again.
     */
    final void updateMenuState() {
        if (!showShareMenu) {
            ttsButton.setVisibility(View.GONE);
        }

        switch (mode) {
        case 0:
            //単語選択モード
            continueSelectionButton.setVisibility(View.VISIBLE);
            firstMenuLayout.setVisibility(View.GONE);
            secondMenuLayout.setVisibility(View.GONE);
            nextAreaView.setVisibility(View.VISIBLE);
            prevAreaView.setVisibility(View.GONE);
            break;
        case 1:
            //文章選択モード
            continueSelectionButton.setVisibility(View.GONE);
            firstMenuLayout.setVisibility(View.VISIBLE);
            // For example, in mode 1 with showSecondMenu false, the first menu and the next area
            // are visible and the second menu is hidden.
            if(showSecondMenu){
                secondMenuLayout.setVisibility(View.VISIBLE);
                nextAreaView.setVisibility(View.GONE);
            }else{
                secondMenuLayout.setVisibility(View.GONE);
                nextAreaView.setVisibility(View.VISIBLE);
            }

            if(showTypingError){
                prevAreaView.setVisibility(View.VISIBLE);
            }else {
                prevAreaView.setVisibility(View.GONE);
            }

            break;
        default:
            //文章選択モード２ページ目
            continueSelectionButton.setVisibility(View.GONE);
            firstMenuLayout.setVisibility(View.GONE);
            secondMenuLayout.setVisibility(View.VISIBLE);
            nextAreaView.setVisibility(View.GONE);
            prevAreaView.setVisibility(View.VISIBLE);
            break;
        }


    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Only records the coordinates; it does not move the view or lay it out again.
     */
    public void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

}

/*
 * Shows a reader settings screen where font, size, weight, line spacing, margins, paragraph
 * spacing, indent, alignment and background theme are edited and previewed in a WebView before
 * being applied. Every control writes into a working BDBePubViewConfig held by
 * WebSettingControler, taken from the shared config of CremaEPUBMainFragment, and then schedules a
 * debounced reload through mUpdateHandler, so only the last change within 300 ms rebuilds the
 * preview. The preview HTML for the current page comes from the main viewer. Once it loads,
 * JavaScript paging is started and calls back through the JavascriptInterface methods, which retry
 * until a page count arrives, jump to the last read CFI and hide the loading overlay. RectSelector
 * subclasses map between a row of image buttons and one setting value in both directions. On
 * accept the working values go to the shared BookInfo and the database, and the main viewer is
 * reconfigured and flagged for refresh only when they differ from the shared config.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbevia.runaengine.common.BDBUtil;
import com.lanbevia.runaengine.epubviewer.BDBePubPosition;
import com.lanbevia.runaengine.epubviewer.BDBePubViewConfig;
import com.lanbevia.runaengine.epubviewer.PARAGRAPH_ALIGN_MODE;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.CustomCheckListAdapter;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.util.FileUtils;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for every fixed control and, through
 * addJavascriptInterface, the bridge object that the preview page's script calls back into.
 * Working values live in the temp config of mWebSettingControler until accept.
 */
public class CremaShineEPUBSettingFragments extends CremaFragment implements View.OnClickListener {

    /**
     * Preference key under which saveBookInfo stores the toString text of the page effect.
     */
    final String KEY_EPUB_ANIM = "epubAnim";

    /**
     * Font weight values stored in the config. RectSelector_FontWeight maps them to button indexes
     * 0, 1 and 2, and any other string falls back to FONT_WEIGHT_ORIGIN.
     */
    public static final String FONT_WEIGHT_ORIGIN = "initial";
    public static final String FONT_WEIGHT_NORMAL = "normal";
    public static final String FONT_WEIGHT_BOLD = "bold";

    /**
     * Bounds and steps for the font size and line spacing percentages shown on screen. Font size
     * moves in steps of 5 and line spacing in steps of 10. The minus and plus handlers refuse a
     * step once the value is at or beyond the limit, so from 35 one press gives 30 and the next
     * press is ignored.
     */
    public static final int MAX_PERCENT_VALUE = 300;
    public static final int MIN_PERCENT_VALUE = 30;
    public static final int DEFAULT_PERCENT_VALUE = 100;
    public static final int FONT_VARIATION_PERCENT_VALUE = 5;
    public static final int VARIATION_PERCENT_VALUE = 10;

    /**
     * Font size that corresponds to 100 percent. setFontSize multiplies it by the percentage, and
     * InitView divides the stored size by it. Unlike the constants around it, it is not final.
     */
    public static float DEFAULT_FONT_SIZE = 133f;
    /**
     * Line height that corresponds to 100 percent, used the same way for the line spacing
     * percentage.
     */
    public static final float DEFAULT_LINE_SPACE = 1.920f;
    private View ContainerView;
    TextView mFontSize, mLineSpace;
    private WebSettingControler mWebSettingControler;
    DisplayMetrics mDisplayMetrics;
    /**
     * Set in initwebview from densityDpi. Both operands there are ints, so 320 dpi gives 3 and 160
     * dpi gives 1.
     */
    private float mPixelRatio = 0;
    ImageView mBgNoTheme;
    Button mBgWhiteTheme;

    /**
     * Percent values shown in the size and spacing labels. InitView derives them from the config,
     * and onClick steps them.
     */
    float mFontSizePercent = DEFAULT_PERCENT_VALUE;

    float mLineSpacePercent = DEFAULT_PERCENT_VALUE;

    float mParagraphSpacePercent = DEFAULT_PERCENT_VALUE;

    private WebView mWebView;

    /**
     * Carries the debounced preview reload and moves JavaScript callbacks onto the thread that
     * created the fragment.
     */
    private Handler mUpdateHandler = new Handler();

    /**
     * Debounce window in milliseconds. Each change removes the pending mUpdateRunnable and posts
     * it again, so three taps 100 ms apart give one reload 300 ms after the last tap.
     */
    public static final int UPDATE_DELAY_TIME = 300;
    
    /**
     * Preference flag set when the user ticks the checkbox in the font weight notice. While it is
     * true, showUpdateInfoMessage returns at once.
     */
    public static final String KEY_DO_NOT_SHOW_FONT_WEIGHT_NOTICE = "key_do_not_show_font_weight_notice";

    private BDBWebViewCleint mWebClient = null;
    /**
     * Page count reported by the preview script in InitResult. It stays 0 until a result parses,
     * which keeps the retry path in InitResult running.
     */
    private int mTotalPage = 0;
    /**
     * CFI of the last read position. InitPage stores it, and it is passed to bdb_GotoPageByCfi
     * once the preview reports pages.
     */
    private String mMoveCfi = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without a parent. The display metrics must be filled before
        // InitView, because initwebview, UpdateWebView and InitPage size the preview and the
        // script arguments from them.
        ContainerView = inflater.inflate(R.layout.epub_setting_fragment, null);
        mDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        InitView();
        return ContainerView;
    }

    /**
     * Binds views and listeners, then builds the working config and restores every control from
     * it. The order matters. mFontType and loadingContainer must be bound before
     * LoadFirstWebSetting and the first reload touch them. init must run before initwebview,
     * because the log there reads getTempCon, which is null until init assigns it.
     */
    private void InitView() {
        mWebView = (WebView) ContainerView.findViewById(R.id.inpage_fontset_example_text);
        ContainerView.findViewById(R.id.button_close).setOnClickListener(this);
        ContainerView.findViewById(R.id.button_accept).setOnClickListener(this);

        mFontSize = (TextView) ContainerView.findViewById(R.id.tv_font_size);
        mLineSpace = (TextView) ContainerView.findViewById(R.id.tv_line_space);
        mFontType = (TextView) ContainerView.findViewById(R.id.tv_font_selected);

        mBgNoTheme = (ImageView) ContainerView.findViewById(R.id.iv_theme_clear);
        mBgWhiteTheme = (Button) ContainerView.findViewById(R.id.button_theme_white);
        RelativeLayout rl_font_size_minus, rl_font_size_plus, rl_line_space_minus, rl_line_space_plus, rl_font_type;
        rl_font_size_minus = (RelativeLayout) ContainerView.findViewById(R.id.rl_font_size_minus);
        rl_font_size_plus = (RelativeLayout) ContainerView.findViewById(R.id.rl_font_size_plus);
        rl_line_space_minus = (RelativeLayout) ContainerView.findViewById(R.id.rl_line_space_minus);
        rl_line_space_plus = (RelativeLayout) ContainerView.findViewById(R.id.rl_line_space_plus);
        rl_font_type = (RelativeLayout) ContainerView.findViewById(R.id.rl_font_area);
        loadingContainer = (RelativeLayout) ContainerView.findViewById(R.id.rl_loading_container);

        rl_font_size_minus.setOnClickListener(this);
        rl_font_size_plus.setOnClickListener(this);
        rl_line_space_minus.setOnClickListener(this);
        rl_line_space_plus.setOnClickListener(this);
        rl_font_type.setOnClickListener(this);

        mBgNoTheme.setOnClickListener(this);
        mBgWhiteTheme.setOnClickListener(this);

        // The constructor reads the font list from the database and appends user fonts. init is a
        // separate call because it writes TempBookStyle through the mWebSettingControler field,
        // which is only set once this assignment completes.
        mWebSettingControler = new WebSettingControler();
        mWebSettingControler.init();

        // initwebview posts a first reload. LoadFirstWebSetting then removes it and posts it again
        // through UPdateAll, so the preview loads once, with the restored settings.
        initwebview();

        mWebSettingControler.LoadFirstWebSetting();

        // Converts the stored size to a percent and rounds it down to a multiple of 5, so the plus
        // and minus steps land on round numbers. Example: size 150 gives 150 / 133 × 100 = 112.78,
        // rounded to 113; subtracting 113 % 5 = 3 shows 110. The config itself is not changed
        // here.
        mFontSizePercent = Math.round((mWebSettingControler.getConfig().getFontsize() / DEFAULT_FONT_SIZE) * 100);
        mFontSizePercent = mFontSizePercent - mFontSizePercent % 5;
        mFontSize.setText(String.valueOf((int) mFontSizePercent));

        // The line spacing percent is not rounded first; it is floored to a multiple of 10.
        // Example: line height 2.5 gives 2.5 / 1.92 × 100 = 130.21; subtracting 0.21 shows 130.
        // The default 1.92 gives 100.
        mLineSpacePercent = (mWebSettingControler.getConfig().getLineHeight() / DEFAULT_LINE_SPACE) * 100;
        mLineSpacePercent = mLineSpacePercent - mLineSpacePercent % 10;
        mLineSpace.setText(String.valueOf((int) mLineSpacePercent));

        // Selects the matching theme button, stores the theme in the working config and schedules
        // another debounced reload.
        setBgTheme(mWebSettingControler.getConfig().getTheme());
    }

    private void initwebview() {
        mPixelRatio = mDisplayMetrics.densityDpi / 100;

        // The onPageFinished of this client starts JavaScript paging once the preview document has
        // loaded.
        mWebClient = new BDBWebViewCleint();
        mWebView.setWebViewClient(mWebClient);

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // setInitialScale(1) is skipped only on API level 17.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.setInitialScale(1);
        }

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        mWebView.setScrollContainer(false);

        // Exposes this fragment to page script under the name android. The @JavascriptInterface
        // methods below are the ones the preview script calls back.
        mWebView.addJavascriptInterface(this, "android");
        mWebView.setLongClickable(false);
        mWebView.setClickable(false);

        // Returning true consumes long presses, so the preview does not start its default
        // long-press handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return true;
            }
        });
        Log.e("park", "===============" + ((int) (mWebSettingControler.getTempCon().getFontsize() * mPixelRatio)) + "=========="
                + mWebSettingControler.getTempCon().getFontsize());

        // Schedules the first preview load through the same debounce as every later change.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_DELAY_TIME);
    }

    // Reloads the preview; posted with a delay so that quick successive changes cause a single reload
    private Runnable mUpdateRunnable = new Runnable() {
        // Cancels a preview load that is still in progress before UpdateWebView starts the next
        // one.
        public void run() {
            mWebView.stopLoading();
            UpdateWebView();
        }
    };

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * The book record is a static field of CremaEPUBMainFragment, so every change made through it
     * here is seen by that fragment too, both before and after it is saved to the database.
     */
    private BookInfo getBookInfo() {
        return CremaEPUBMainFragment._bookInfo;
    }

    /**
     * Starts paging in the preview once a document finishes loading. It ignores finishes after the
     * fragment is detached, URLs with a '#' after the first character, and about:blank.
     */
    private class BDBWebViewCleint extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if(!isAdded()) {
                return;
            }
            if (url.indexOf("#") > 0 || url.equalsIgnoreCase("about:blank"))
                return;

            InitPage();
        }

    }

    /**
     * Rebuilds the preview for the working config. It shows the loading overlay, shrinks the
     * WebView by the chosen margins, asks the main viewer for the current page's HTML at that
     * size, and loads it with the viewer's resource folder as base so relative references resolve.
     * Nothing happens when the main viewer does not exist. gotoCurrntPage or getCurrentPageResult
     * hides the overlay again.
     */
    public void UpdateWebView() {

        if (CremaEPUBMainFragment.mEpubView == null)
            return;

        // The config's font size is used directly as the WebView text zoom percentage, so the
        // default 133 renders at 133 percent.
        mWebView.getSettings().setTextZoom(mWebSettingControler.getTempCon().getFontsize());
        loadingContainer.setVisibility(View.VISIBLE);
        // Margin levels become pixels at 16 per step. Example: left-right level 2 and top-bottom
        // level 3 on a 1080 × 1920 screen give 32 and 48 px, so the preview is 1080 − 64 = 1016
        // wide and 1920 − 96 = 1824 high.
        int sidemargin = (((int) mWebSettingControler.getTempCon().getLeftRightMargin()) * 16);
        int topmargin = ((int) mWebSettingControler.getTempCon().getTopBottomMargin()) * 16;
        int new_width = mDisplayMetrics.widthPixels - sidemargin * 2;
        int new_height = mDisplayMetrics.heightPixels - topmargin * 2;

        // The cast needs the WebView to sit in a RelativeLayout. The same size is passed to
        // GetCurrentHtmlForPreview, so the generated page matches the view.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        params.width = new_width;

        params.height = new_height;
        params.setMargins(sidemargin, topmargin, sidemargin, topmargin);

        mWebView.setLayoutParams(params);

        String data = CremaEPUBMainFragment.mEpubView.GetCurrentHtmlForPreview(mWebSettingControler.getTempCon(), new_width, new_height);
        String ResPath = CremaEPUBMainFragment.mEpubView.GetCurrentHtmlPathForPreview();
        mWebView.loadDataWithBaseURL("file://" + ResPath, data, "text/html", "utf-8", "");
    }

    @Override
    public void onClick(View v) {

        // Each step handler changes the percentage only after the range check. setFontSize or
        // setLineSpace then writes the derived value into the working config and schedules a
        // reload.
        switch (v.getId()) {
        case R.id.rl_font_size_minus:
            if (mFontSizePercent <= MIN_PERCENT_VALUE) {
                return;
            }

            mFontSizePercent = mFontSizePercent - FONT_VARIATION_PERCENT_VALUE;
            setFontSize();
            break;
        case R.id.rl_font_size_plus:
            if (mFontSizePercent >= MAX_PERCENT_VALUE) {
                return;
            }

            mFontSizePercent = mFontSizePercent + FONT_VARIATION_PERCENT_VALUE;
            setFontSize();
            break;
        case R.id.rl_line_space_minus:
            if (mLineSpacePercent <= MIN_PERCENT_VALUE) {
                return;
            }

            mLineSpacePercent = mLineSpacePercent - VARIATION_PERCENT_VALUE;
            setLineSpace();
            break;
        case R.id.rl_line_space_plus:
            if (mLineSpacePercent >= MAX_PERCENT_VALUE) {
                return;
            }

            mLineSpacePercent = mLineSpacePercent + VARIATION_PERCENT_VALUE;
            setLineSpace();
            break;
        case R.id.rl_font_area:
            showfontSelectDialog();
            break;

        case R.id.iv_theme_clear:
            setBgTheme(mWebSettingControler.THEME_NO);
            break;
        case R.id.button_theme_white:
            setBgTheme(mWebSettingControler.THEME_WHITE);
            break;

        // Close does not call epubSetting, so edits to the working config are not applied. The
        // button is disabled first, so a second tap during the transition does nothing.
        case R.id.button_close:
            ((Button) ContainerView.findViewById(R.id.button_close)).setEnabled(false);
            popBackStack();
            break;
        // Accept cancels a running or pending preview reload before saving, so no new reload is
        // started while the fragment leaves. It then saves and disables the button against a
        // second tap.
        case R.id.button_accept:
            mWebView.stopLoading();
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
            epubSetting();
            ((Button) ContainerView.findViewById(R.id.button_accept)).setEnabled(false);
            popBackStack();
            break;
        }
    }

    /**
     * Only the two known theme strings change the button selection. Any other value leaves the
     * buttons as they were but is still stored in the working config.
     */
    private void setBgTheme(String bgtheme) {
        if (bgtheme.equals(mWebSettingControler.THEME_NO)) {
            mBgNoTheme.setSelected(true);
            mBgWhiteTheme.setSelected(false);
        } else if (bgtheme.equals(mWebSettingControler.THEME_WHITE)) {
            mBgNoTheme.setSelected(false);
            mBgWhiteTheme.setSelected(true);
        }
        mWebSettingControler.getTempCon().setTheme(bgtheme);
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_DELAY_TIME);
    }

    /**
     * Derives the absolute size from the percent and rounds it. Example: 110 percent gives 133 ×
     * 1.1 = 146.3, stored as 146. The limits 30 and 300 give 40 and 399.
     */
    public void setFontSize() {
        mFontSize.setText(String.valueOf((int) mFontSizePercent));
        int fontSize = Math.round(DEFAULT_FONT_SIZE * (mFontSizePercent / 100));
        
        mWebSettingControler.getTempCon().setFontsize(fontSize);
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_DELAY_TIME);
    }

    /**
     * Example: 130 percent gives 1.3 × 1.92 = 2.496 as the line height.
     */
    public void setLineSpace() {
        mLineSpace.setText(String.valueOf((int) mLineSpacePercent));
        float lineSpace = (mLineSpacePercent / 100) * DEFAULT_LINE_SPACE;
        mWebSettingControler.getTempCon().setLineHeight(lineSpace);
        // the paragraph margin depends on the line height, so reapply the current selection
        int index = mWebSettingControler.mRectSelector_paragraphMargin.getSelect();
        // Recomputing the chosen index writes a new paragraph margin. For index 2 and line height
        // 2.496, that is 2.496 × 0.35 = 0.8736.
        mWebSettingControler.mRectSelector_paragraphMargin.getSelectorIndextoValue(index);
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_DELAY_TIME);
    }

    /**
     * Lists every font by display name and preselects the entry whose family matches the working
     * font, trimmed and compared ignoring case. With no match the first entry is preselected; with
     * several matches, the last one is.
     */
    private void showfontSelectDialog() {
        ArrayList<CharSequence> filterList = new ArrayList<CharSequence>();
        int selectIndex = 0;

        for (int i = 0; i < mWebSettingControler.mFontList.size(); i++) {
            FontInfo mFontInfo = mWebSettingControler.mFontList.get(i);

            if (mWebSettingControler.getTempCon().getFont().trim().equalsIgnoreCase(mFontInfo.fontFamily)) {
                selectIndex = i;
            }
            filterList.add(mFontInfo.fontName);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final CustomCheckListAdapter mAdapter = new CustomCheckListAdapter(getActivity(), selectIndex, //
                filterList.toArray(new CharSequence[filterList.size()]), //
                mWebSettingControler.mFontList);

        // Picking an entry passes that FontInfo to setFontUI, which updates the label and the
        // working config and schedules a reload.
        builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                FontInfo mFontInfo = mWebSettingControler.mFontList.get(item);
                mWebSettingControler.setFontUI(mFontInfo);
                dialog.dismiss();
            }
        });

        AlertDialog d = builder.create();
        // List dividers are 4 px tall, in the app's divider colour.
        d.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.Shine_DividerColor)));
        d.getListView().setDividerHeight(4);
        d.show();
    }

    /**
     * Shows a notice about the normal and bold font weights unless the user has opted out. The
     * context must be an Activity for the inflater cast. The dialog cannot be cancelled by back or
     * outside taps, so it closes only through its single accept button, which is also the only
     * place the opt-out is stored.
     */
    public void showUpdateInfoMessage(Context mContext) {
        if (JHPreferenceManager.getInstance(mContext, "pref").getBoolean(KEY_DO_NOT_SHOW_FONT_WEIGHT_NOTICE)) {
            return;
        }

        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.update_info_dialog_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // The message view id comes from another library's R class, so the inflated layout must
        // contain a view with that id.
        TextView textViewNoticeInfo = (TextView) view.findViewById(com.radaee.viewlib.R.id.tv_update_info_message);
        textViewNoticeInfo.setText(getString(R.string.font_weight_notice));
        
        builder.setTitle(R.string.notice);

        builder.setView(view);
        
        builder.setCancelable(false);

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_do_not_show_again);

        String accept = getString(R.string.accept);
        builder.setPositiveButton(accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    JHPreferenceManager.getInstance(mContext, "pref").setBoolean(KEY_DO_NOT_SHOW_FONT_WEIGHT_NOTICE, true);
                }
            }
        });
        builder.show();
    }

    /**
     * Saves the working config on accept. isChangeSetting is evaluated as an argument after the
     * branch's own writes, so in the else branch its book-style comparison already sees
     * keepBookStyle as N.
     */
    private void epubSetting() {

        Log.i("setting", "------------epubSetting ()  configSetting----------");
        Log.i("setting", "getFontsiz : " + mWebSettingControler.getTempCon().getKeepBookStyle() + " = " + getBookInfo().keepBookStyle);
        Log.i("setting", "getFontsiz : " + mWebSettingControler.getTempCon().getFontsize() + " = " + mWebSettingControler.getConfig().getFontsize());
        Log.i("setting", "getFontsiz : " + mWebSettingControler.getTempCon().getFont() + " = " + mWebSettingControler.getConfig().getFont());
        Log.i("setting", "getFontsiz : " + mWebSettingControler.getTempCon().getLineHeight() + " = " + mWebSettingControler.getConfig().getLineHeight());
        Log.i("setting", "getFontsiz : " + mWebSettingControler.getTempCon().getLeftRightMargin() + " = " + mWebSettingControler.getConfig().getLeftRightMargin());
        Log.i("setting", "getFontsiz : " + mWebSettingControler.getTempCon().getParagraphMargin() + " = " + mWebSettingControler.getConfig().getParagraphMargin());
        Log.i("setting", "getFontsiz : " + mWebSettingControler.getTempCon().getAlignMode() + " = " + mWebSettingControler.getConfig().getAlignMode());
        Log.i("setting", "getFontsiz : " + mWebSettingControler.getTempCon().getIndent() + " = " + mWebSettingControler.getConfig().getIndent());
        Log.i("setting", "getFontsiz : " + mWebSettingControler.getTempCon().getPageEffect() + " = " + mWebSettingControler.getConfig().getPageEffect());
        Log.i("setting", "getFontsiz : " + mWebSettingControler.getTempCon().getBackColor() + " = " + mWebSettingControler.getConfig().getBackColor());
        Log.i("setting", "getFontsiz : " + mWebSettingControler.getTempCon().getTheme() + " = " + mWebSettingControler.getConfig().getTheme());

        Log.i("setting", "bookStyle : " + mWebSettingControler.isKeepBookStyle() + " = " + getBookInfo().keepBookStyle);

        if (mWebSettingControler.isKeepBookStyle()) {
            saveBookInfo(mWebSettingControler.getTempCon(), isChangeSetting());
        } else {
            getBookInfo().keepBookStyle = "N";
            saveBookInfo(mWebSettingControler.getTempCon(), isChangeSetting());
        }
    }

    /**
     * Compares the working config with the shared config field by field and returns true at the
     * first difference. When all fields match it returns false, and saveBookInfo then only
     * persists the values without reconfiguring the viewer.
     */
    private boolean isChangeSetting() {
        Log.i("setting", "------------isChangeSetting----------");
        Log.i("setting", "getFontsiz : " + mWebSettingControler.getTempCon().getFontsize() + " = " + mWebSettingControler.getConfig().getFontsize());
        Log.i("setting", "getFontFamily : " + mWebSettingControler.getTempCon().getFont() + " = " + mWebSettingControler.getConfig().getFont());
        Log.i("setting", "getFontWeight : " + mWebSettingControler.getTempCon().getFontWeight() + " = " + mWebSettingControler.getConfig().getFontWeight());
        Log.i("setting", "getTopBottomMargin : " + mWebSettingControler.getTempCon().getTopBottomMargin() + " = " + mWebSettingControler.getConfig().getTopBottomMargin());

        Log.i("setting", "getLineHeight : " + mWebSettingControler.getTempCon().getLineHeight() + " = " + mWebSettingControler.getConfig().getLineHeight());
        Log.i("setting", "getLeftRightMargin : " + mWebSettingControler.getTempCon().getLeftRightMargin() + " = " + mWebSettingControler.getConfig().getLeftRightMargin());
        Log.i("setting", "getParagraphMargin : " + mWebSettingControler.getTempCon().getParagraphMargin() + " = " + mWebSettingControler.getConfig().getParagraphMargin());

        Log.i("setting", "getAlignMode : " + mWebSettingControler.getTempCon().getAlignMode() + " = " + mWebSettingControler.getConfig().getAlignMode());
        Log.i("setting", "getIndent : " + mWebSettingControler.getTempCon().getIndent() + " = " + mWebSettingControler.getConfig().getIndent());
        Log.i("setting", "getPageEffect : " + mWebSettingControler.getTempCon().getPageEffect() + " = " + mWebSettingControler.getConfig().getPageEffect());
        Log.i("setting", "getBackColor : " + mWebSettingControler.getTempCon().getBackColor() + " = " + mWebSettingControler.getConfig().getBackColor());
        Log.i("setting", "getTheme : " + mWebSettingControler.getTempCon().getTheme() + " = " + mWebSettingControler.getConfig().getTheme());

        Log.i("setting", "bookStyle : " + " = " + getBookInfo().keepBookStyle + "/" + mWebSettingControler.TempBookStyle);
        Log.i("setting", "getFontpath : " + mWebSettingControler.getTempCon().getFontPath() + " = " + mWebSettingControler.getConfig().getFontPath());

        // Only the working font is trimmed, so a shared font with surrounding spaces counts as a
        // change. Numeric fields use exact equality, so a float line height that differs only in
        // its last bit also counts.
        if (!mWebSettingControler.getTempCon().getFont().trim().equals(mWebSettingControler.getConfig().getFont())) {
            return true;
        }

        if (mWebSettingControler.getConfig().getAlignMode() != mWebSettingControler.getTempCon().getAlignMode()) {
            return true;
        }
        if (mWebSettingControler.getConfig().getFontsize() != mWebSettingControler.getTempCon().getFontsize()) {
            return true;
        }
        if (mWebSettingControler.getConfig().getIndent() != mWebSettingControler.getTempCon().getIndent()) {
            return true;
        }
        if (mWebSettingControler.getConfig().getLineHeight() != mWebSettingControler.getTempCon().getLineHeight()) {
            return true;
        }
        if (mWebSettingControler.getConfig().getTopBottomMargin() != mWebSettingControler.getTempCon().getTopBottomMargin()) {
            return true;
        }
        if (mWebSettingControler.getConfig().getLeftRightMargin() != mWebSettingControler.getTempCon().getLeftRightMargin()) {
            return true;
        }
        if (mWebSettingControler.getConfig().getParagraphMargin() != mWebSettingControler.getTempCon().getParagraphMargin()) {
            return true;
        }
        if (!mWebSettingControler.getConfig().getFontWeight().equals(mWebSettingControler.getTempCon().getFontWeight())) {
            return true;
        }

        if (!mWebSettingControler.getConfig().getTheme().equals(mWebSettingControler.getTempCon().getTheme())) {
            return true;
        }

        // The book-style flag is compared, ignoring case, against the book record, which
        // epubSetting may have set just before this call.
        if (!mWebSettingControler.TempBookStyle.equalsIgnoreCase(getBookInfo().keepBookStyle)) {
            return true;
        }

        return false;
    }

    /**
     * Persists the working values as strings on the shared book record and in the database, and
     * stores the page effect in preferences. Only when isChange is true does it also reconfigure
     * the main viewer and mark it for refresh.
     */
    private void saveBookInfo(final BDBePubViewConfig mBdBePubViewConfig, boolean isChange) {
        final FontInfo mFontInfo = getFontInfo(mBdBePubViewConfig.getFont());

        // A bundled font whose path from "fonts" onward contains DroidSans is saved with an empty
        // family and path, the same form setFontUI gives it. The object returned by getFontInfo is
        // modified in place.
        if (mFontInfo.fontPosType.equals("in_app")) {
            int pos = mFontInfo.path.indexOf("fonts");
            if (pos >= 0) {
                String str = mFontInfo.path.substring(pos);
                if(str.contains("DroidSans")) {
                    mFontInfo.fontFamily = "";
                    mFontInfo.path = "";
                }
            }
        }
        // Numbers are stored by string concatenation: size 146 becomes "146" and a left-right
        // margin of 2f becomes "2.0". Alignment goes through getToString.
        getBookInfo().fontSize = "" + mBdBePubViewConfig.getFontsize();
        getBookInfo().fontFamily = mFontInfo.fontFamily;
        getBookInfo().lineHeight = "" + mBdBePubViewConfig.getLineHeight();
        getBookInfo().textMargin = "" + mBdBePubViewConfig.getLeftRightMargin();
        getBookInfo().textAlign = getToString(mBdBePubViewConfig.getAlignMode());
        getBookInfo().paragraphMargin = "" + mBdBePubViewConfig.getParagraphMargin();
        getBookInfo().paragraphIndent = "" + mBdBePubViewConfig.getIndent();
        getBookInfo().keepBookStyle = mWebSettingControler.TempBookStyle;

        JHPreferenceManager.getInstance(getActivity(), "pref").setString(KEY_EPUB_ANIM, mBdBePubViewConfig.getPageEffect().toString());
        getDBHelper().updateBookInfo(getBookInfo());

        Log.i("setting", "------------saveBookInfo() configSetting----------");
        Log.i("setting", "isChange : " + isChange);
        Log.i("setting", "getBookInfo().keepBookStyle : " + getBookInfo().keepBookStyle);
        Log.i("setting", "getBookInfo().fontSize : " + getBookInfo().fontSize);
        Log.i("setting", "getBookInfo().fontFamily : " + getBookInfo().fontFamily);
        Log.i("setting", "getBookInfo().lineHeight : " + getBookInfo().lineHeight);
        Log.i("setting", "getBookInfo().textMargin : " + getBookInfo().textMargin);
        Log.i("setting", "getBookInfo().textAlign : " + getBookInfo().textAlign);
        Log.i("setting", "getBookInfo().paragraphMargin : " + getBookInfo().paragraphMargin);
        Log.i("setting", "getBookInfo().paragraphIndent : " + getBookInfo().paragraphIndent);

        // Unchanged settings stop here, after being saved, without reconfiguring the viewer.
        if (isChange == false)
            return;

        // Accept is handled on the UI thread, and runOnUiThread runs the action immediately when
        // called from that thread. The viewer is therefore reconfigured before popBackStack runs
        // in onClick.
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the resolved font family and path rather than the config's own, so the
                // DroidSans case reaches the viewer as empty strings.
                CremaEPUBMainFragment.mEpubView.ReConfig(false, mFontInfo.fontFamily, mFontInfo.path, mBdBePubViewConfig.getFontsize(), mBdBePubViewConfig
                        .getFontWeight(), mBdBePubViewConfig.getLineHeight(), mBdBePubViewConfig.getLeftRightMargin(), mBdBePubViewConfig
                        .getTopBottomMargin(), mBdBePubViewConfig.getParagraphMargin(), mBdBePubViewConfig.getAlignMode(), mBdBePubViewConfig.getIndent(),
                        mBdBePubViewConfig.getPageEffect(), mBdBePubViewConfig.getTheme(), mBdBePubViewConfig.getUseGlobalConfig());
                // The book-style flag is rewritten as Y or N from the config, and the record is
                // saved a second time. isRefeshNoew is then set to true for the main fragment to
                // read.
                getBookInfo().keepBookStyle = mBdBePubViewConfig.getKeepBookStyle() ? "Y" : "N";
                getDBHelper().updateBookInfo(getBookInfo());
                CremaEPUBMainFragment.isRefeshNoew = true;
            }
        });
    }

    /**
     * Resolves a family name to a FontInfo. It tries the database first, then the in-memory list
     * that also holds user fonts, then falls back to the DroidSans row. If the controller is not
     * built yet, the list step is skipped.
     */
    public FontInfo getFontInfo(String FontName) {
        FontInfo mFontInfo = getDBHelper().selectFontInfoFromFontFamily(FontName);
        if (mFontInfo != null) {
            return mFontInfo;
        }
    
        if (mWebSettingControler == null)
            return getDBHelper().selectFontInfoFromFontFamily("DroidSans");
    
        for (FontInfo fontInfo : mWebSettingControler.mFontList) {
            if (fontInfo.fontFamily.equals(FontName)) {
                return fontInfo;
            }
        }
    
        return getDBHelper().selectFontInfoFromFontFamily("DroidSans");
    }

    /**
     * Maps an alignment to its CSS text-align word. NONE_ALIGN, JUSTIFY_ALIGN and any value not
     * listed give "justify".
     */
    public static String getToString(PARAGRAPH_ALIGN_MODE eTExtAlign) {
        String strAlign = "justify";
        switch (eTExtAlign) {
        case LEFT_ALIGN:
            strAlign = "left";
            break;
        case CENTER_ALIGN:
            strAlign = "center";
            break;
        case RIGHT_ALIGN:
            strAlign = "right";
            break;
        case JUSTIFY_ALIGN:
            strAlign = "justify";
            break;
        case NONE_ALIGN:
            strAlign = "justify";
            break;
        }
        return strAlign;
    }

    // Initializes paging in the preview page at the last read spine
    private void InitPage() {
        if(!isAdded()) {
            return;
        }
        
        // The CFI is kept in mMoveCfi so InitResult can jump to it once the script reports pages.
        BDBePubPosition curPos = CremaEPUBMainFragment.mEpubView.getLastReadPosition();
        mMoveCfi = curPos.LastReadPosition;
        
        // Orientation is 0 for portrait and 1 for every other configuration value.
        int appOrientation = 0;
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            appOrientation = 0;
        } else {
            appOrientation = 1;
        }
        
        // The size is passed in scaled-density units, truncated. Example: 1016 × 1824 px at
        // scaledDensity 2.0 gives 508 and 912.
        int appWidth = (int) (mWebView.getWidth() / mDisplayMetrics.scaledDensity);
        int appHeight = (int) (mWebView.getHeight() / mDisplayMetrics.scaledDensity);
        
        // The tablet flag is concatenated as the literal true or false, followed by orientation,
        // spine index and density. The last arguments are fixed.
        mWebView.loadUrl("javascript:bdb_page_init(" + 
                appWidth + "," + 
                appHeight + ", " + 
                BDBUtil.isTablet(getActivity()) + ", " + 
                appOrientation + "," + 
                curPos.SpineIdx + "," + 
                mDisplayMetrics.scaledDensity + ", " + 
                "'[]','[]', 1, 1, '', 0)");
    }

    /**
     * The preview script calls this with its paging result on the bridge thread rather than the UI
     * thread, so view work is posted through mUpdateHandler. Escaped quotes are unescaped first,
     * so [{\"total\":\"12\"}] becomes [{"total":"12"}] and gives a total of 12.
     */
    @JavascriptInterface
    public void InitResult(String result) {
        if(!isAdded()) {
            return;
        }
        
        try {
            String value = result.replace("\\\"", "\"");
            JSONArray jsonArr = new JSONArray(value);
            JSONObject job;
            job = jsonArr.getJSONObject(0);
            mTotalPage = Integer.parseInt(job.getString("total"));
        } catch (Exception e) {
            Log.e("BUILDBOOK", "Interrupted", e);
        }

        if(mUpdateHandler == null) {
            return;
        }
        
        // After 200 ms, a count below 1 restarts InitPage, repeating paging setup until a positive
        // count arrives. Otherwise the preview jumps to the saved CFI.
        mUpdateHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(!isAdded()) {
                    return;
                }
                
                if (mTotalPage < 1) {
                    InitPage();
                } else if (mTotalPage > 0) {
                    mWebView.loadUrl("javascript:bdb_GotoPageByCfi('" + mMoveCfi + "')");
                }
            }
        }, 200);
    }
    
    /**
     * Overlay that UpdateWebView shows while a preview is built and that the script callbacks
     * hide.
     */
    RelativeLayout loadingContainer;

    
    /**
     * Called by the preview script. It hides the loading overlay on the handler's thread, and
     * skips this if the fragment was detached in between.
     */
    @JavascriptInterface
    public void gotoCurrntPage(int page) {
        mUpdateHandler.post(new Runnable() {
            public void run() {
                if(!isAdded()) {
                    return;
                }
                loadingContainer.setVisibility(View.GONE);
            }
        });
        Log.e(">>>>", "goCurrentPage");
    }

    /**
     * Another script callback. It hides the overlay the same way and writes the reported page and
     * CFIs to the log.
     */
    @JavascriptInterface
    public void getCurrentPageResult(final int totalPage, final String startCfi,final String endCfi, final int page) {
        
        mUpdateHandler.post(new Runnable() {
            public void run() {
                if(!isAdded()) {
                    return;
                }
                loadingContainer.setVisibility(View.GONE);
            }
        });
        Log.e("BUILDBOOK", "CremaShineEPUBSettingFragments, getCurrentPageResult, Page :" + totalPage
                + " cfi : " + startCfi
                + "  xpath : " + endCfi);
        
    }

    /**
     * Label in the font row, showing the chosen font's name in that font's typeface. setFontUI
     * sets it.
     */
    TextView mFontType;

    /**
     * Owns the working config, the font list and the six selector rows, and sends every change
     * through the same debounced reload. getTempCon returns null until init runs, and
     * LoadFirstWebSetting needs both init and the inflated view.
     */
    private class WebSettingControler {
        private static final String THEME_WHITE = "white";
        private static final String THEME_NO = "noTheme";
        /**
         * Database fonts, followed by any .ttf or .otf files found in the user font folder.
         */
        public ArrayList<FontInfo> mFontList = null;
        private RectSelector_margin mRectSelector_margin = new RectSelector_margin();
        private RectSelector_topMargin mRectSelector_topMargin = new RectSelector_topMargin();
        private RectSelector_paragraphMargin mRectSelector_paragraphMargin = new RectSelector_paragraphMargin();
        private RectSelector_Indent mRectSelector_Indent = new RectSelector_Indent();
        private RectSelector_TextAlgin mRectSelector_TextAlgin = new RectSelector_TextAlgin();
        private RectSelector_FontWeight mRectSelector_FontWeight = new RectSelector_FontWeight();
        /**
         * Book-style flag kept as Y or N. init sets it to N, and saveBookInfo copies it into the
         * record.
         */
        public String TempBookStyle = "N";

        public WebSettingControler() {
            mFontList = getDBHelper().selectFontInfoList();
            addUserFont();
        }

        public boolean isKeepBookStyle() {
             return false;
        }

        public void addUserFont() {
            File dir;
            dir = new File(Const.getUserFontsPath(getActivity()));

            File[] files = dir.listFiles();
            for (File file : files) {
                String ext = FileUtils.getExtension(file);

                if (TextUtils.isEmpty(ext))
                    continue;

                if (mFontList != null) {
                    if (ext.equalsIgnoreCase("ttf") || ext.equalsIgnoreCase("otf")) {
                        FontInfo mFontInfo = new FontInfo();
                        mFontInfo.fontPosType = "user";
                        mFontInfo.fontFamily = file.getName();
                        mFontInfo.fontName = getString(R.string.user_font) + " "+ "(" + file.getName() + ")";
                        mFontInfo.url = "file:///" + file.getAbsolutePath();
                        mFontInfo.path = file.getAbsolutePath();
                        mFontList.add(mFontInfo);
                    }
                }
            }
        }

        public BDBePubViewConfig mBdBePubViewConfig ;
        public BDBePubViewConfig getTempCon() {
            return mBdBePubViewConfig;
        }

        /**
         * Shared config owned by CremaEPUBMainFragment, used as the baseline for isChangeSetting.
         */
        public BDBePubViewConfig getConfig() {
            return CremaEPUBMainFragment.mConfig;
        }

        /**
         * Takes the working copy and clears keep-book-style on the shared config, the working
         * config, the book record and TempBookStyle, so all four start as not keeping the book's
         * own style.
         */
        public void init() {

            Log.i("setting", "------------getConfig----------");
            Log.i("setting", "keepBookStyle : " + getConfig().getKeepBookStyle());
            Log.i("setting", "bookStyleOrg : " + getBookInfo().keepBookStyle);
            Log.i("setting", "eFontSize : " + getConfig().getFontsize());
            Log.i("setting", "nFontType : " + getConfig().getFont());
            Log.i("setting", "eLineHeight : " + getConfig().getLineHeight());
            Log.i("setting", "eMargin : " + getConfig().getLeftRightMargin());
            Log.i("setting", "eParagraphHeight : " + getConfig().getParagraphMargin());

            Log.i("setting", "m_AlignMode : " + getConfig().getAlignMode());
            Log.i("setting", "eTextIndent : " + getConfig().getIndent());
            Log.i("setting", "PageEffect : " + getConfig().getPageEffect());
            Log.i("setting", "eViewColor : " + getConfig().getBackColor());

            Log.i("setting", "getTheme : " + getConfig().getTheme());
            Log.i("setting", "getFontColor : " + getConfig().getFontColor());

            Log.i("setting", "getFontPath : " + getConfig().getFontPath());

            // work on a copy so that the settings are only applied on accept
            mBdBePubViewConfig = getConfig().copy();

            // The shared config and the book record are changed here, before accept, so this reset
            // remains even when the screen is closed without saving.
            getConfig().setKeepBookStyle(false);
            mBdBePubViewConfig.setKeepBookStyle(false);
            getBookInfo().keepBookStyle = "N";
            mWebSettingControler.TempBookStyle = "N";

        }

        /**
         * Restores the font label and the six selector rows from the working config, then
         * schedules the first reload. Each setSelector writes its index's value back, so a stored
         * value that matches no button is replaced. For example, a top margin of 2.5 selects index
         * 0 and becomes 1.
         */
        public void LoadFirstWebSetting() {

            Log.i("setting", "------------LoadFirstWebSetting() configSetting----------");
            Log.i("setting", "keepBookStyle : " + getTempCon().getKeepBookStyle());
            Log.i("setting", "bookStyleOrg : " + getBookInfo().keepBookStyle);
            Log.i("setting", "eFontSize : " + getTempCon().getFontsize());
            Log.i("setting", "nFontType : " + getTempCon().getFont());
            Log.i("setting", "eLineHeight : " + getTempCon().getLineHeight());
            Log.i("setting", "eMargin : " + getTempCon().getLeftRightMargin());
            Log.i("setting", "eParagraphHeight : " + getTempCon().getParagraphMargin());

            Log.i("setting", "m_AlignMode : " + getTempCon().getAlignMode());
            Log.i("setting", "eTextIndent : " + getTempCon().getIndent());
            Log.i("setting", "PageEffect : " + getTempCon().getPageEffect());
            Log.i("setting", "eViewColor : " + getTempCon().getBackColor());

            Log.i("setting", "getTheme : " + getTempCon().getTheme());
            Log.i("setting", "getFontColor : " + getTempCon().getFontColor());

            Log.i("setting", "getFontPath : " + getTempCon().getFontPath());

            setFontInfo(getTempCon().getFont());

            mRectSelector_topMargin.InitButton(new int[] { R.id.imageView_epub_top_blank00, R.id.imageView_epub_top_blank01, R.id.imageView_epub_top_blank02, R.id.imageView_epub_top_blank03, R.id.imageView_epub_top_blank04, });
            mRectSelector_topMargin.setSelector(getTempCon().getTopBottomMargin());

            // Paragraph margin is matched against multiples of the working line height. The line
            // height must therefore already be in the working config, as it is after init.
            mRectSelector_paragraphMargin.InitButton(new int[] { R.id.imageView_epub_paragraph_space00, R.id.imageView_epub_paragraph_space01, R.id.imageView_epub_paragraph_space02, R.id.imageView_epub_paragraph_space03, R.id.imageView_epub_paragraph_space04, });
            mRectSelector_paragraphMargin.setSelector(getTempCon().getParagraphMargin());

            mRectSelector_margin.InitButton(new int[] { R.id.imageView_epub_line_blank00, R.id.imageView_epub_line_blank01, R.id.imageView_epub_line_blank02, R.id.imageView_epub_line_blank03, R.id.imageView_epub_line_blank04, });
            mRectSelector_margin.setSelector(getTempCon().getLeftRightMargin());

            mRectSelector_TextAlgin.InitButton(new int[] { R.id.imageView_epub_page_array_00, R.id.imageView_epub_page_array_01, R.id.imageView_epub_page_array_02, R.id.imageView_epub_page_array_03, R.id.imageView_epub_page_array_04, });
            mRectSelector_TextAlgin.setSelector(getTempCon().getAlignMode());

            mRectSelector_Indent.InitButton(new int[] { R.id.imageView_epub_indent_00, R.id.imageView_epub_indent_01, R.id.imageView_epub_indent_02, R.id.imageView_epub_indent_03, R.id.imageView_epub_indent_04, });
            mRectSelector_Indent.setSelector(getTempCon().getIndent());

            // Font weight goes through the silent path of setSelector, so loading a stored normal
            // or bold weight does not show the notice.
            mRectSelector_FontWeight.InitButton(new int[] { R.id.iv_original_weight, R.id.iv_normal_weight, R.id.iv_bold_weight, });
            mRectSelector_FontWeight.setSelector(getTempCon().getFontWeight());

            UPdateAll();
        }

        /**
         * An empty family means the default font and is looked up as DroidSans. A family found in
         * neither the database nor the font list leaves the label and the working font unchanged.
         */
        public void setFontInfo(String fontfamily) {
            if (fontfamily.isEmpty()) {
                fontfamily = "DroidSans";
            }

            FontInfo mFontInfo = getDBHelper().selectFontInfoFromFontFamily(fontfamily);
            if (mFontInfo != null) {
                setFontUI(mFontInfo);
            } else {
                for (FontInfo fontInfo : mFontList) {

                    if (fontInfo.fontFamily.equals(fontfamily)) {
                        setFontUI(fontInfo);
                        break;
                    }
                }
            }
        }

        /**
         * Updates the font label's typeface and text, writes the family and path into the working
         * config, and schedules a reload. Bundled fonts load from assets using the part of the
         * path starting at "fonts", and user fonts load from their file. The bundled DroidSans
         * font uses the default typeface and is stored with an empty family and path. Any
         * exception while loading a typeface is ignored, and the name and config are still
         * updated.
         */
        public void setFontUI(FontInfo mFontInfo) {
            try {
                if (mFontInfo.fontPosType.equals("in_app")) {
                    int pos = mFontInfo.path.indexOf("fonts");
                    String str = mFontInfo.path.substring(pos);
                    if (pos >= 0) {
                        if(str.contains("DroidSans")) {
                            mFontType.setTypeface(Typeface.DEFAULT);
                            mFontInfo.fontFamily = "";
                            mFontInfo.path = "";
                        } else {
                            mFontType.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), str));
                        }
                    }
                    
                } else if (mFontInfo.fontPosType.equals("user")) {
                    String str = mFontInfo.path;
                    mFontType.setTypeface(Typeface.createFromFile(str));
                }

            } catch (Exception e) {
            }
            mFontType.setText(mFontInfo.fontName);
            mWebSettingControler.getTempCon().setFont(mFontInfo.fontFamily);
            mWebSettingControler.getTempCon().setFontPath(mFontInfo.path);
            mWebSettingControler.UPdateAll();
        }

        /**
         * Debounced reload shared by every control: the pending reload is dropped and a new one is
         * posted 300 ms out.
         */
        public void UPdateAll() {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
            mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_DELAY_TIME);
        }
    }

    // A row of image buttons of which exactly one is selected; subclasses map the index to a setting value
    public abstract class RectSelector {
        /**
         * Index of the selected button. setSelector and a click both set it, and updateUI marks
         * only that button as selected.
         */
        int Selectindex = 0;

        /**
         * setSelector maps a stored value to an index. getSelectorIndextoValue maps an index back
         * and writes the value into the working config.
         */
        public abstract void setSelector(Object key);

        abstract public Object getSelectorIndextoValue(int index);

        public abstract void UPdateWeb();

        ImageView[] ButtonList;

        public int getSelect() {
            return Selectindex;
        }

        /**
         * Each view's tag holds its position, which the shared click listener reads back as the
         * new index. Every id must exist in ContainerView and be an ImageView.
         */
        public void InitButton(int[] Btn) {
            ButtonList = new ImageView[Btn.length];
            for (int i = 0; i < Btn.length; i++) {
                ImageView img_box = (ImageView) ContainerView.findViewById(Btn[i]);
                img_box.setTag(i);
                img_box.setOnClickListener(mClickListener);
                ButtonList[i] = img_box;
            }
        }

        private View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click writes the value first, then redraws the selection, then schedules a
                // reload.
                Selectindex = (Integer) v.getTag();
                getSelectorIndextoValue(Selectindex);
                updateUI();
                mWebSettingControler.UPdateAll();
            }
        };

        public void updateUI() {
            for (int i = 0; i <  ButtonList.length; i++) {
                ImageView Btn = ButtonList[i];
                if (i == getSelect()) {
                    Btn.setSelected(true);
                } else {
                    Btn.setSelected(false);
                }
            }
        }
    }

    /**
     * Maps button 0 to initial, button 1 to normal and button 2 to bold.
     */
    public class RectSelector_FontWeight extends RectSelector {

        public void setSelector(Object key) {
            if (FONT_WEIGHT_ORIGIN.equals(key)) {
                Selectindex = 0;
            } else if (FONT_WEIGHT_NORMAL.equals(key)) {
                Selectindex = 1;
            } else if (FONT_WEIGHT_BOLD.equals(key)) {
                Selectindex = 2;
            } else {
                Selectindex = 0;
            }
            getSelectorIndextoValue(Selectindex, false);
            updateUI();
        }

        /**
         * Used for clicks. Choosing normal or bold also shows the weight notice unless it was
         * turned off, and an index outside 0 to 2 stores initial.
         */
        public Object getSelectorIndextoValue(int index) {
            Selectindex = index;
            String fontWeight = FONT_WEIGHT_ORIGIN;
            switch (index) {
            case 0:
                fontWeight = FONT_WEIGHT_ORIGIN;
                break;
            case 1:
                fontWeight = FONT_WEIGHT_NORMAL;
                showUpdateInfoMessage(getActivity());
                break;
            case 2:
                fontWeight = FONT_WEIGHT_BOLD;
                showUpdateInfoMessage(getActivity());
                break;
            }
            mWebSettingControler.getTempCon().setFontWeight(fontWeight);
            return null;
        }

        // same as getSelectorIndextoValue(int) but without the notice dialog
        public Object getSelectorIndextoValue(int index, boolean isUpdate) {
            Selectindex = index;
            String fontWeight = FONT_WEIGHT_ORIGIN;
            switch (index) {
            case 0:
                fontWeight = FONT_WEIGHT_ORIGIN;
                break;
            case 1:
                fontWeight = FONT_WEIGHT_NORMAL;
                break;
            case 2:
                fontWeight = FONT_WEIGHT_BOLD;
                break;
            }
            mWebSettingControler.getTempCon().setFontWeight(fontWeight);
            return null;
        }

        /**
         * Schedules the same debounced reload as UPdateAll.
         */
        @Override
        public void UPdateWeb() {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
            mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_DELAY_TIME);
        }
    }

    /**
     * Buttons 0 to 4 stand for top-bottom margin levels 1 to 5. Any other stored value selects
     * button 0 and is rewritten as 1.
     */
    public class RectSelector_topMargin extends RectSelector {
        public void setSelector(Object key) {
            float margin = (Float) key;

            if (margin == 1f) {
                Selectindex = 0;
            } else if (margin == 2f) {
                Selectindex = 1;
            } else if (margin == 3f) {
                Selectindex = 2;
            } else if (margin == 4f) {
                Selectindex = 3;
            } else if (margin == 5f) {
                Selectindex = 4;
            } else {
                Selectindex = 0;
            }
            Log.e("park", "topMargin = " + margin);
            getSelectorIndextoValue(Selectindex);
            updateUI();
        }

        /**
         * An index outside 0 to 4 stores 0, which no button represents.
         */
        public Object getSelectorIndextoValue(int index) {
            Selectindex = index;
            float margin = 0;
            switch (index) {
            case 0:
                margin = 1f;
                break;
            case 1:
                margin = 2f;
                break;
            case 2:
                margin = 3f;
                break;
            case 3:
                margin = 4f;
                break;
            case 4:
                margin = 5f;
                break;
            default:
                margin = 0;
                break;
            }
            Log.e("park", "topMargin index = " + index);
            mWebSettingControler.getTempCon().setTopBottomMargin(margin);
            return null;
        }

        @Override
        public void UPdateWeb() {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
            mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_DELAY_TIME);
        }
    }

    /**
     * Buttons 0 to 4 stand for left-right margin levels 0 to 4, which UpdateWebView turns into 16
     * px per step on each side. Unmatched values select button 0 and become 0.
     */
    public class RectSelector_margin extends RectSelector {
        public void setSelector(Object key) {
            float margin = (Float) key;

            if (margin == 0f) {
                Selectindex = 0;
            } else if (margin == 1f) {
                Selectindex = 1;
            } else if (margin == 2f) {
                Selectindex = 2;
            } else if (margin == 3f) {
                Selectindex = 3;
            } else if (margin == 4f) {
                Selectindex = 4;
            } else {
                Selectindex = 0;
            }
            Log.e("park", "textMargin = " + margin);
            getSelectorIndextoValue(Selectindex);
            updateUI();
        }

        public Object getSelectorIndextoValue(int index) {
            Selectindex = index;
            float margin = 0;
            switch (index) {
            case 0:
                margin = 0f;
                break;
            case 1:
                margin = 1f;
                break;
            case 2:
                margin = 2f;
                break;
            case 3:
                margin = 3f;
                break;
            case 4:
                margin = 4f;
                break;
            default:
                margin = 0;
                break;
            }
            Log.e("park", "textMargin index = " + index);
            mWebSettingControler.getTempCon().setLeftRightMargin(margin);
            return null;
        }

        @Override
        public void UPdateWeb() {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
            mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_DELAY_TIME);
        }
    }

    /**
     * The buttons give no spacing, 0.01, and 0.35, 0.7 and 1.0 times the working line height; line
     * height 1.92 gives 0.672, 1.344 and 1.92. Matching uses exact float equality against the same
     * products, so a value saved under another line height selects button 0 and is rewritten as 0.
     */
    public class RectSelector_paragraphMargin extends RectSelector {
        public void setSelector(Object key) {
            float margin = (Float) key;

            if (margin == 0f) {
                Selectindex = 0;
            } else if (margin == 0.01f) {
                Selectindex = 1;
            } else if (margin == (mWebSettingControler.getTempCon().getLineHeight() * 0.35f)) {
                Selectindex = 2;
            } else if (margin == (mWebSettingControler.getTempCon().getLineHeight() * 0.7f)) {
                Selectindex = 3;
            } else if (margin == (mWebSettingControler.getTempCon().getLineHeight() * 1.0f)) {
                Selectindex = 4;
            } else {
                Selectindex = 0;
            }
            getSelectorIndextoValue(Selectindex);
            updateUI();
        }

        public Object getSelectorIndextoValue(int index) {
            Selectindex = index;
            float margin = 0;
            switch (index) {
            case 0:
                margin = 0f;
                break;
            case 1:
                margin = 0.01f;
                break;
            case 2:
                margin = mWebSettingControler.getTempCon().getLineHeight() * 0.35f;
                break;
            case 3:
                margin = mWebSettingControler.getTempCon().getLineHeight() * 0.7f;
                break;
            case 4:
                margin = mWebSettingControler.getTempCon().getLineHeight() * 1.0f;
                break;

            default:
                margin = 0;
                break;
            }
            mWebSettingControler.getTempCon().setParagraphMargin(margin);
            return null;
        }

        @Override
        public void UPdateWeb() {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
            mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_DELAY_TIME);
        }
    }

    /**
     * Buttons 0 to 4 are none, justify, left, center and right. The key must be a
     * PARAGRAPH_ALIGN_MODE.
     */
    public class RectSelector_TextAlgin extends RectSelector {
        public void setSelector(Object key) {
            PARAGRAPH_ALIGN_MODE mode = (PARAGRAPH_ALIGN_MODE) key;
            if (mode.equals(PARAGRAPH_ALIGN_MODE.NONE_ALIGN)) {
                Selectindex = 0;
            } else if (mode.equals(PARAGRAPH_ALIGN_MODE.JUSTIFY_ALIGN)) {
                Selectindex = 1;
            } else if (mode.equals(PARAGRAPH_ALIGN_MODE.LEFT_ALIGN)) {
                Selectindex = 2;
            } else if (mode.equals(PARAGRAPH_ALIGN_MODE.CENTER_ALIGN)) {
                Selectindex = 3;
            } else if (mode.equals(PARAGRAPH_ALIGN_MODE.RIGHT_ALIGN)) {
                Selectindex = 4;
            } else {
                Selectindex = 0;
            }
            Log.i("park", "Algin  index = " + key + "mode = " + mode);
            getSelectorIndextoValue(Selectindex);
            updateUI();
        }

        public Object getSelectorIndextoValue(int index) {
            Selectindex = index;
            PARAGRAPH_ALIGN_MODE mode;
            switch (index) {
            case 0:
                mode = PARAGRAPH_ALIGN_MODE.NONE_ALIGN;
                break;
            case 1:
                mode = PARAGRAPH_ALIGN_MODE.JUSTIFY_ALIGN;
                break;
            case 2:
                mode = PARAGRAPH_ALIGN_MODE.LEFT_ALIGN;
                break;
            case 3:
                mode = PARAGRAPH_ALIGN_MODE.CENTER_ALIGN;
                break;
            case 4:
                mode = PARAGRAPH_ALIGN_MODE.RIGHT_ALIGN;
                break;
            default:
                mode = PARAGRAPH_ALIGN_MODE.NONE_ALIGN;
                break;
            }
            Log.i("park", "Algin  index = " + index + "mode = " + mode);
            mWebSettingControler.getTempCon().setAlignMode(mode);
            return null;
        }

        @Override
        public void UPdateWeb() {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
            mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_DELAY_TIME);
        }
    }

    /**
     * Stored indents fall into ranges: exactly 0 gives button 0, anything below 1 (including
     * negatives) button 1, [1, 2) button 2, [2, 3) button 3, and 3 or more button 4. The chosen
     * button's value (0, 0.01, 1, 2 or 3) is written back, so 1.5 becomes 1 and 4 becomes 3.
     */
    public class RectSelector_Indent extends RectSelector {
        public void setSelector(Object key) {
            float textIndent = (Float) key;
            if (textIndent == 0f) {
                Selectindex = 0;
            } else if (textIndent < (float) 1) {
                Selectindex = 1;
            } else if (textIndent >= (float) 1 && textIndent < (float) 2) {
                Selectindex = 2;
            } else if (textIndent >= (float) 2 && textIndent < (float) 3) {
                Selectindex = 3;
            } else if (textIndent >= (float) 3) {
                Selectindex = 4;
            }
            Log.e("park", "textIndent = " + textIndent);
            getSelectorIndextoValue(Selectindex);
            updateUI();
        }

        public Object getSelectorIndextoValue(int index) {
            Selectindex = index;
            float textIndent = 0;
            switch (index) {
            case 0:
                textIndent = 0;
                break;
            case 1:
                textIndent = 0.01f;
                break;
            case 2:
                textIndent = 1;
                break;
            case 3:
                textIndent = 2;
                break;
            case 4:
                textIndent = 3;
                break;
            default:
                textIndent = 0;
                break;
            }
            Log.e("park", "index = " + index);
            mWebSettingControler.getTempCon().setIndent(textIndent);
            return null;
        }

        @Override
        public void UPdateWeb() {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
            mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_DELAY_TIME);
        }
    }

}

/*
 * Searches the text of the PDF in the host activity's PDFView and lists the matching pages as a
 * grid of thumbnails, with three more tabs that load the same keyword into a WebView. A search
 * starts from the search button, the keyboard's search action or a tab change, and startSearch
 * sends the keyword either to the PDFView's TextSearchService or to a URL, chosen by the selected
 * tab index. The service reports progress through the TextSearchListener callbacks, which refresh
 * the grid. The adapter reads its count and page numbers straight from the service, so the grid
 * keeps no copy of the results. Tapping a page moves the viewer there and closes the fragment.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

import udk.android.reader.pdf.TextSearchEvent;
import udk.android.reader.pdf.TextSearchListener;
import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.view.pdf.PDFView;

public class CremaPDFSearchFragment extends CremaFragment implements View.OnClickListener, TextSearchListener {
    private PDFView pdfView;

    private Button buttonClose;
    private EditText editSearch;
    private Button buttonDeleteSearchText;
    private View buttonSearch;
    private GridView gvSearchList;
    private FrameLayout layoutTabMainText;
    private FrameLayout layoutTabKoreanDictionary;
    private FrameLayout layoutTabEnglishDictionary;
    private FrameLayout layoutTabWiki;
    private WebView webView;
    /**
     * Shared with the PDFView; the fragment registers as its listener in onCreateView and
     * unregisters in onDestroy.
     */
    private TextSearchService tss;

    private TextView searchingText;
    private TextView searchingResultText;

    /**
     * Argument key for a keyword to prefill the search box; the first onResume then searches it
     * through selectTab(0).
     */
    public static final String KYE_SEARCH_TEXT = "SEARCH_TEXT";

    /**
     * Tab views in index order 0 to 3; an index here is the value selectTab stores and startSearch
     * uses to pick a URL.
     */
    private ArrayList<View> tabs;
    /**
     * Starts at -1, meaning no tab chosen yet, so the first selectTab(0) from onResume is not
     * skipped by the same-tab check.
     */
    private int selectTab = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The PDFView lives in the host activity's layout, not this fragment's, so the activity
        // must contain R.id.pdf_viewer before this view is created.
        pdfView = (PDFView) getActivity().findViewById(R.id.pdf_viewer);
        tss = pdfView.getTextSearchService();
        tss.addListener(this);

        View view = inflater.inflate(R.layout.pdf_search_fragment, null);

        buttonClose = (Button) view.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(this);

        editSearch = (EditText) view.findViewById(R.id.edit_search);
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent t) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Delegates to the search button so both paths share its empty-keyword check;
                    // returning false leaves the event to the default handling as well.
                    buttonSearch.performClick();
                }
                return false;
            }
        });

        buttonDeleteSearchText = (Button) view.findViewById(R.id.button_delete_search_text);
        buttonDeleteSearchText.setOnClickListener(this);
        buttonSearch = view.findViewById(R.id.button_search);
        buttonSearch.setOnClickListener(this);
        layoutTabMainText = (FrameLayout) view.findViewById(R.id.layout_tab_main_text);
        layoutTabMainText.setOnClickListener(this);
        layoutTabKoreanDictionary = (FrameLayout) view.findViewById(R.id.layout_tab_korean_dictionary);
        layoutTabKoreanDictionary.setOnClickListener(this);
        layoutTabEnglishDictionary = (FrameLayout) view.findViewById(R.id.layout_tab_english_dictionary);
        layoutTabEnglishDictionary.setOnClickListener(this);
        layoutTabWiki = (FrameLayout) view.findViewById(R.id.layout_tab_wiki);
        layoutTabWiki.setOnClickListener(this);

        searchingResultText = (TextView) view.findViewById(R.id.searching_result_text);
        searchingText = (TextView) view.findViewById(R.id.searching_text);

        gvSearchList = (GridView) view.findViewById(R.id.gv_search_list);
        gvSearchList.setAdapter(searchAdapter);
        // An empty StateListDrawable replaces the grid's default selection highlight, so tapped
        // cells show no highlight.
        gvSearchList.setSelector(new StateListDrawable());

        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every followed link inside this WebView; returning true tells the WebView
                // the load was handled here.
                view.loadUrl(url);
                return true;
            }
        });

        // The list order must match the tab numbers used by selectTab, onClick and the URL arrays.
        tabs = new ArrayList<View>();
        tabs.add(layoutTabMainText);
        tabs.add(layoutTabKoreanDictionary);
        tabs.add(layoutTabEnglishDictionary);
        tabs.add(layoutTabWiki);

        if (getArguments() != null) {
            String search_keyword = getArguments().getString(KYE_SEARCH_TEXT, null);
            if (!TextUtils.isEmpty(search_keyword)) {
                editSearch.setText(search_keyword);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume selectTab is -1, so this selects the text tab and searches whatever
        // the box holds; later resumes with tab 0 already selected return early.
        selectTab(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the results along with the view, so the next view starts with an empty grid.
        tss.disposeSearch();
    }

    /**
     * Backed directly by the search service: getCount and getItem query tss on every call, so
     * notifyDataSetChanged after a search change is enough to redraw.
     */
    BaseAdapter searchAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.pdf_search_cell2, null);
                holder = new ViewHolder();
                holder.root = convertView;
                holder.ivPdfImage = (ImageView) convertView.findViewById(R.id.iv_pdf_img);
                holder.tvPdfPage = (TextView) convertView.findViewById(R.id.tv_pdf_page);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // getItem yields the page number of the match at this position, boxed as an Integer.
            final int page = (Integer) getItem(position);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("qq", "qq searchResult Click page:" + page);
                    pdfView.page(page);
                    popBackStack();
                }
            });
            holder.tvPdfPage.setText(page + "p");
            final ViewHolder mHolder = holder;
            // The page is stored as the image's tag so the background job below can tell whether
            // this recycled cell still shows the same page.
            mHolder.ivPdfImage.setTag(page);
            // Render the page thumbnail off the UI thread once the cell has been laid out
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(300);
                        final Bitmap bitmap = pdfView.thumbnail(page, mHolder.ivPdfImage.getWidth());
                        mHolder.ivPdfImage.post(new Runnable() {
                            public void run() {
                                // Drops the bitmap if the cell was rebound while the thumbnail was
                                // made; for example, a cell bound to page 5 and then to page 9
                                // carries tag 9, so the page-5 bitmap is not shown.
                                if (Integer.valueOf(page).equals(mHolder.ivPdfImage.getTag())) {
                                    mHolder.ivPdfImage.setImageBitmap(bitmap);
                                }
                            }
                        });
                    } catch (Exception e) {
                    }

                }
            }.start();
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return tss.getSearchedPageForPosition(position);
        }

        @Override
        public int getCount() {
            return tss.getSearchedPageCount();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            View root;
            ImageView ivPdfImage;
            TextView tvPdfPage;
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_search:
                String search_keyword = editSearch.getText().toString();

                // An empty keyword only raises an alert; nothing is searched and the current
                // results stay.
                if (TextUtils.isEmpty(search_keyword)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.alert)
                            .setMessage(R.string.need_input_search_text)
                            .setPositiveButton(R.string.accept, null)
                            .show();
                } else {
                    startSearch(search_keyword);
                }

                break;

            case R.id.button_delete_search_text:
                // Disposes the results first, then notifies the grid so it redraws with the
                // service's new count.
                tss.disposeSearch();
                searchAdapter.notifyDataSetChanged();
                editSearch.setText("");
                break;

            case R.id.layout_tab_main_text:
                gvSearchList.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                selectTab(0);
                break;

            case R.id.layout_tab_korean_dictionary:
                selectTab(1);
                break;

            case R.id.layout_tab_english_dictionary:
                selectTab(2);
                break;

            case R.id.layout_tab_wiki:
                selectTab(3);
                break;

            case R.id.button_close:
                popBackStack();
                break;
        }
    }

    /**
     * Runs the keyword in the current tab: tab 0 searches the PDF text, and tabs 1 to 3 load a URL
     * from Const arrays indexed by tab number, so those arrays need at least four entries. For
     * example, tab 2 with "apple" loads String.format(SEARCH_URL_FORMAT[2], "apple"). With
     * selectTab still -1 no case matches, but the keyboard is hidden either way.
     */
    private void startSearch(String search_keyword) {
        switch (selectTab) {
            case 0:
                tss.startSearch(search_keyword, false, false, 0);
                break;

            case 1:
            case 2:
            case 3:
                // An empty keyword, as when switching tabs with a blank box, opens the tab's main
                // page instead of a query URL.
                if (TextUtils.isEmpty(search_keyword)) {
                    webView.loadUrl(Const.SEARCH_URL_MAINPAGE[selectTab]);
                } else {
                    webView.loadUrl(String.format(Const.SEARCH_URL_FORMAT[selectTab], search_keyword));
                }
                break;
        }

        hideKeyboard(editSearch, true);
    }

    /**
     * Switches to a tab and reruns the current keyword there. Choosing the tab already shown does
     * nothing. Tabs 1 to 3 need a network connection; without one a dialog is shown and the
     * previous tab stays selected with no views changed.
     */
    private void selectTab(int selectTab) {
        if (this.selectTab == selectTab) {
            return;
        }
        if (selectTab == 0 || NetworkUtil.isNetworkStat(getActivity())) {
            this.selectTab = selectTab;
        } else {
            showNetworkDialog(getActivity());
            return;
        }

        int tabCount = tabs.size();
        for (int i = 0; i < tabCount; ++i) {
            View tab = tabs.get(i);
            // Only the chosen tab is marked selected; all others are cleared.
            tab.setSelected(i == selectTab);
        }
        switch (selectTab) {
            case 0:
                gvSearchList.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
            case 3:
                gvSearchList.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                break;
        }

        // 재검색
        String query = editSearch.getText().toString();
        startSearch(query);
    }

    @Override
    public void onDestroy() {
        // Undoes the addListener from onCreateView.
        tss.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onTextSearchStarted(TextSearchEvent textSearchEvent) {
        // Posting to the view runs the UI change on the main thread, whatever thread the service
        // calls from.
        searchingText.post(new Runnable() {
            @Override
            public void run() {
                searchingText.setVisibility(View.VISIBLE);
                searchingResultText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onTextSearchFinished(TextSearchEvent textSearchEvent) {
        searchingText.post(new Runnable() {
            @Override
            public void run() {
                searchingText.setVisibility(View.GONE);
                searchAdapter.notifyDataSetChanged();
                // The no-results text appears only for zero pages; onTextSearchStarted hid it when
                // the search began.
                if (tss.getSearchedPageCount() == 0) {
                    searchingResultText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Per-page hits are ignored; the grid refreshes once, when the search finishes.
     */
    @Override
    public void onTextSearchedInPage(TextSearchEvent textSearchEvent) {
    }

    @Override
    public void onTextSearchDisposed(TextSearchEvent textSearchEvent) {
    }

}

/*
 * Runs a text search inside the open EPUB and, on three further tabs, a web search of the same
 * term shown in a WebView. search() sends the term to the viewer through
 * CremaEPUBMainFragment.mEpubView, and results come back as broadcasts: each "SearchText" intent
 * appends one hit to _searchResults, and an "isSearchEnd" intent sorts the hits by page and calls
 * refreshSearch() to pick which views show. The receiver is registered only between onResume and
 * onPause, so hits sent while the fragment is paused are not received. Tapping a hit jumps the
 * viewer to its page and closes this screen. A search can also be requested through shared
 * preferences before the view is created, and it runs once when the view is first built.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.ui.fragment.SearchHistoryView;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.control.ScrollViewScrollControl;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CremaEPUBSearchFragment extends CremaFragment implements OnClickListener
        ,BaseActivity.onKeyPressedListener
        ,SearchHistoryView.ISearchHistoryViewEventListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // "searchText" and "searchType" in this preference file carry a pending search request;
        // the editor is only used to clear that request once it has been taken.
        SharedPreferences pref = getActivity().getSharedPreferences("PrefName", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // The filter is rebuilt on every onCreateView, and onResume registers the receiver with a
        // copy of it.
        Search = new IntentFilter();
        Search.addAction("com.quavolio.ebook.einkstore.SearchText" );
        Search.addAction("isSearchEnd");

        searchText =pref.getString("searchText", "");
        searchType = pref.getInt("searchType", 0);

        // The root view is inflated once and cached for the fragment's lifetime. Later calls only
        // detach it from its old parent so it can be attached again, which keeps the typed text,
        // tab and results.
        if( _rootView == null ) {
            _rootView = inflater.inflate(R.layout.epub_search_fragment, null);

            _searchingList = (TextView)_rootView.findViewById(R.id.searching_list);
            _searchingList.setVisibility(View.GONE);

            layout_listView = (LinearLayout)_rootView.findViewById( R.id.layout_listView );
            _listView = (ListView)_rootView.findViewById( R.id.list );
            _noListText = (TextView)_rootView.findViewById( R.id.no_search_list );
            _webView = (WebView)_rootView.findViewById( R.id.webview );

            _webView.getSettings().setJavaScriptEnabled( true );
            // Returning true after loading the URL here keeps link navigation inside this WebView
            // instead of handing the link to another app.
            _webView.setWebViewClient( new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading( WebView view, String url ) {
                    view.loadUrl( url );
                    return true;
                }
            });

            _rootView.findViewById( R.id.button_close ).setOnClickListener( this );

            if( Utils.isTablet( getActivity() ) == true ) {
                _rootView.findViewById(R.id.button_close).setVisibility(View.GONE);
            }

            _rootView.findViewById( R.id.button_delete_search_text ).setOnClickListener( this );
            _rootView.findViewById( R.id.button_search ).setOnClickListener( this );

            ll_historyViewContainer = (LinearLayout)_rootView.findViewById( R.id.ll_historyViewContainer );
            _editSearch = (EditText)_rootView.findViewById( R.id.edit_search );
            _editSearch.setOnEditorActionListener( new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
                    // Only the keyboard's search action starts a search; returning false for other
                    // actions leaves them to the default handling.
                    if( actionId == EditorInfo.IME_ACTION_SEARCH ) {
                        search( v.getText().toString() );
                        return true;
                    }

                    return false;
                }
            });
            _editSearch.setOnFocusChangeListener(focusListener );

            // The order of this list matters: a tab's position is the index passed to selectTab
            // and used into the Const search URL arrays.
            _tabs = new ArrayList<View>();
            _tabs.add( _rootView.findViewById( R.id.layout_tab_main_text ));
            _tabs.add( _rootView.findViewById( R.id.layout_tab_korean_dictionary ));
            _tabs.add( _rootView.findViewById( R.id.layout_tab_english_dictionary ));
            _tabs.add( _rootView.findViewById( R.id.layout_tab_wiki ));

            for( View tab : _tabs ) {
                tab.setOnClickListener( this );
            }

            layout_scrollController = (RelativeLayout)_rootView.findViewById(R.id.layout_scrollController);
            layout_scrollController.setVisibility(View.GONE);

            mScrollViewScrollControl = new ScrollViewScrollControl(_rootView);

            // getHeight() returns 0 until the first layout pass, so the list height is read 300 ms
            // later, once layout has had a chance to run.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollViewScrollControl.setIsListView(_listView, _listView.getHeight(), true);
                }
            }, 300);

            // selectTab(0) is not skipped here because _selectedTab starts at -1, and tab 0 needs
            // no network check.
            selectTab( 0 );
            refreshSearch();

            // searchType 1 means a search was requested before this screen opened. The preference
            // is reset before the search runs, so the request fires only once.
            if (searchType == 1) {
                _editSearch.setText(searchText);

                edit.putInt("searchType", 0);
                edit.putString("searchText", "");
                edit.commit();
                search(searchText);
            } else {
                _editSearch.setText("");
            }

        } else if( _rootView.getParent() != null ) {
            ((ViewGroup)_rootView.getParent()).removeView( _rootView );
        }


        return _rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any viewer search still running, so no more hit broadcasts are produced for a
        // fragment that is gone.
        stopSearch();
    }

    private void stopSearch() {
        // mEpubView is a static field of the main fragment and may be null when no book view
        // exists.
        if( CremaEPUBMainFragment.mEpubView != null ) {
            CremaEPUBMainFragment.mEpubView.StopSearch(true);
        }
    }

	@Override
	public boolean  onBack() {
        return false;
    }

    @Override
    public boolean onMenu() {

        return false;
    }

    @Override
    public boolean onNextPage() {
        if( _selectedTab == 0 ) {
            if( mScrollViewScrollControl != null ) {
                mScrollViewScrollControl.runScrollDown();
            }
        }

        return true;
    }

    @Override
    public boolean onPreviousPage() {
        if( _selectedTab == 0 ) {
            if( mScrollViewScrollControl != null ) {
                mScrollViewScrollControl.runScrollUp();
            }
        }

        return true;
    }

    @Override
    public void onResume() {
        // Paired with the unregister call in onPause; the key listener is added and removed at the
        // same two points.
        getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(Search));
        ((BaseActivity)getActivity()).addKeyPressedListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mBroadcastReceiver);
        ((BaseActivity)getActivity()).removeKeyPressedListener(this);
        if (_editSearch != null) {
            // Hides the soft keyboard so it does not stay open over whatever screen comes next.
            hideKeyboard(_editSearch, false);
        }
        super.onPause();
    }

    public void setBookInfo(BookInfo book) {
        mBookInfo = book;
    }

    /**
     * Chooses what tab 0 shows from three states: whether any hits exist, _isSearchEnd and
     * _isSearchStart. For example, no hits with _isSearchEnd true shows the "no search result"
     * text and hides the list. On the web tabs nothing changes.
     */
    public void refreshSearch() {
        if( _selectedTab == 0 ){
            if( _searchResults.size() <= 0 ) {

                layout_scrollController.setVisibility( View.GONE );

                if( _isSearchEnd ) {
                    _noListText.setVisibility(View.VISIBLE);
                    _noListText.setText( R.string.no_search_result );
                    _searchingList.setVisibility( View.GONE );
                    _listView.setVisibility( View.GONE );
                    layout_listView.setVisibility( View.GONE );
                    _webView.setVisibility( View.GONE );
                } else if( _isSearchStart ) {
                    _noListText.setVisibility( View.GONE );
                    _searchingList.setVisibility( View.VISIBLE );
                    _listView.setVisibility( View.GONE );
                    layout_listView.setVisibility( View.GONE );
                    _webView.setVisibility( View.GONE );
                } else {
                    _noListText.setVisibility( View.GONE );
                    _searchingList.setVisibility( View.GONE );
                    _listView.setVisibility( View.GONE );
                    layout_listView.setVisibility( View.GONE );
                    _webView.setVisibility( View.GONE );
                }
            } else {

                // With at least one hit the list and scroll controller are shown. The adapter is
                // set again so the list reflects the newly sorted _searchResults.
                layout_scrollController.setVisibility( View.VISIBLE );

                if(_isSearchEnd){
                    _noListText.setVisibility( View.GONE );
                    _searchingList.setVisibility( View.GONE );
                    _listView.setVisibility( View.VISIBLE );
                    layout_listView.setVisibility( View.VISIBLE );
                    _webView.setVisibility( View.GONE );
                    _listView.setAdapter(_searchAdapter);
                } else if(_isSearchStart){
                    _noListText.setVisibility( View.GONE );
                    _searchingList.setVisibility( View.VISIBLE );
                    _listView.setVisibility( View.GONE );
                    layout_listView.setVisibility( View.GONE );
                    _webView.setVisibility( View.GONE );
                } else {
                    _noListText.setVisibility( View.GONE );
                    _searchingList.setVisibility( View.GONE );
                    _listView.setVisibility( View.VISIBLE );
                    layout_listView.setVisibility( View.VISIBLE );
                    _webView.setVisibility( View.GONE );
                    _listView.setAdapter(_searchAdapter);
                }
            }
        }

    }

    /**
     * Builds the history view on first use and attaches it to the container once. The container is
     * shown only when isShow is true and some history exists; otherwise it is hidden.
     */
    private void showSearchHistoryView(boolean isShow) {

        if (mSearchHistoryView == null) {
            Log.v("qq","qq SEARCH showSearchHistoryView building");
            mSearchHistoryView = new SearchHistoryView(getContext());
            ll_historyViewContainer.removeAllViews();
            ll_historyViewContainer.addView(mSearchHistoryView);

            mSearchHistoryView.setBookInfo(mBookInfo,this);
        }

        Log.v("qq","qq SEARCH showSearchHistoryView needShow:"+isShow);

        if (isShow && mSearchHistoryView.isSearchHistoryExist(null)) {
            mSearchHistoryView.refresh();
            ll_historyViewContainer.setVisibility(View.VISIBLE);
        } else {
            ll_historyViewContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch( v.getId() ) {
            case R.id.button_close:
                this.popBackStack();
                break;

            case R.id.button_delete_search_text:
                _editSearch.setText( "" );
                break;

            case R.id.button_search:
                String searchText = _editSearch.getText().toString();
                // An empty field shows an alert and starts nothing. Otherwise any running viewer
                // search is stopped first, so hits from the old term do not mix into the new list.
                if(searchText.length() == 0) {
                    CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
                    builder.setTitle( getText(R.string.alert) )
                            .setMessage(getText(R.string.need_input_search_text))
                            .setPositiveButton(R.string.accept, null)
                            .show();
                    return;

                } else {
                    stopSearch();
                    search( searchText );
                }

                break;

            case R.id.layout_tab_main_text:
                selectTab( 0 );
                break;

            case R.id.layout_tab_korean_dictionary:
                selectTab( 1 );
                break;

            case R.id.layout_tab_english_dictionary:
                selectTab( 2 );
                break;

            case R.id.layout_tab_wiki:
                selectTab( 3 );
                break;
        }
    }

    /**
     * Selecting the tab that is already selected does nothing. The web tabs (1 to 3) need a
     * network connection; without one a dialog is shown and the current tab stays selected.
     */
    void selectTab( int index ) {

        if( _selectedTab == index ) return;

        // network status.
        if( index != 0 && NetworkUtil.isNetworkStat(getActivity()) == false ) {
            showNetworkDialog(getActivity());
            return;
        }

        _selectedTab = index;

        int tabCount = _tabs.size();

        // Exactly one tab view is marked selected, the one at the new index.
        for( int i=0; i<tabCount; ++i ) {
            View tab = _tabs.get( i );
            tab.setSelected( i == index );
        }

        // The scroll controller is hidden for every tab and then shown again only for tab 0.
        layout_scrollController.setVisibility( View.GONE );

        if( index == 0 ) {
            _listView.setVisibility( View.VISIBLE );
            layout_listView.setVisibility( View.VISIBLE );
            _webView.setVisibility( View.GONE );
            layout_scrollController.setVisibility( View.VISIBLE );
        } else if ( index == 1 || index == 2 || index == 3 ){
            _listView.setVisibility( View.GONE );
            layout_listView.setVisibility( View.GONE );
            _noListText.setVisibility( View.GONE );
            _searchingList.setVisibility( View.GONE );
            _webView.setVisibility( View.VISIBLE );

            String searchText = _editSearch.getText().toString();
            // With no text, the tab's main page is loaded; otherwise the text is formatted into
            // that tab's search URL. Here index and _selectedTab are equal.
            if( searchText.length() == 0 ) {
                _webView.loadUrl(Const.SEARCH_URL_MAINPAGE[index]);
            } else {
                _webView.loadUrl( String.format(Const.SEARCH_URL_FORMAT[_selectedTab], searchText ));
            }
        }
    }

    /**
     * A term must have at least two characters after trimming: " a " trims to "a", length 1, and
     * only shows the alert. The keyboard is hidden only when a search actually starts.
     */
    void search( String searchText ) {
        if(  searchText != null && searchText.trim().length() > 1 ) {
            if( _selectedTab == 0 ) {
                // The old hit list is replaced with a new empty one before the viewer search
                // starts, so hits from the previous term are dropped. New hits arrive through the
                // broadcast receiver.
                _searchResults = null;
                _searchResults = new ArrayList<CremaEPUBSearchFragment.SearchResult>();

                if( searchText.length() > 1 ) {
                    CremaEPUBMainFragment.mEpubView.Search( searchText );
                    this.searchLastTargetText = searchText;

                    _noListText.setVisibility(View.GONE);
                    // Shows only the "searching" text until hits arrive.
                    _searchingList.setVisibility(View.VISIBLE);
                    _listView.setVisibility(View.GONE);
                    layout_listView.setVisibility(View.GONE);
                    _webView.setVisibility(View.GONE);
                }
            } else if ( _selectedTab == 1 || _selectedTab == 2 || _selectedTab == 3 ){
                // Web tabs run no viewer search; the term is formatted into that tab's URL and
                // loaded.
                _webView.loadUrl( String.format(Const.SEARCH_URL_FORMAT[_selectedTab], searchText ));
            }

            hideKeyboard(_editSearch,true);
        } else {
            // The dialog builder is kept in a field and set back to null when the dialog is
            // dismissed.
            builder = new CremaAlertBuilder(getActivity());
            builder.setTitle( getText(R.string.alert) )
                    .setMessage(getText(R.string.cpub_alert_searchword_twomore))
                    .setPositiveButton( getText(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            dialog.dismiss();
                            builder = null;
                        }
                    }).setCancelable( false )
                    .show();
        }
    }

    /*********************************** CLASSES ***********************************/
    public class SearchResult {
        /**
         * The receiver fills only pageNumber and nearText. nearText is the text around the hit,
         * with the match wrapped in <b> tags.
         */
        public int pageNumber = 0;
        public String searchResultText = null;
        public RectF searchBox = null;
        public String nearText = null;

        public SearchResult( int pageNumber, String text ) {
            this.pageNumber = pageNumber;
            this.nearText = text;
        }
    }

    /*********************************** VARIABLES ***********************************/
    ArrayList<SearchResult> _searchResults = new ArrayList<CremaEPUBSearchFragment.SearchResult>();

    LinearLayout layout_listView = null;
    ListView _listView  = null;
    WebView _webView = null;
    EditText _editSearch = null;

    ArrayList<View> _tabs = null;
    /**
     * -1 matches no tab, so the first selectTab(0) call goes through.
     */
    int _selectedTab = -1;
    /**
     * Together with _isSearchEnd, decides which views refreshSearch shows on tab 0.
     */
    boolean _isSearchStart = false;
    boolean _isSearchEnd = false;

    public BookInfo mBookInfo;

    View _rootView = null;
    TextView _noListText = null;
    TextView _searchingList = null;
    ScrollViewScrollControl mScrollViewScrollControl;
    RelativeLayout layout_scrollController;
    LinearLayout ll_historyViewContainer;
    SearchHistoryView mSearchHistoryView;

    /**
     * Accepts the hit action and the "isSearchEnd" action sent by the viewer.
     */
    IntentFilter Search;
    /**
     * The pending search term read from shared preferences in onCreateView; it is different from
     * the local variables of the same name in onClick and selectTab.
     */
    String searchText;
    int searchType = 0;
    /**
     * Text and page of the most recent hit received; each hit is also copied into _searchResults.
     */
    String searchMainText;
    int searchMainPage;
    /**
     * The last term actually sent to the viewer, set only when a tab-0 search starts.
     */
    public String searchLastTargetText = "";

    private CremaAlertBuilder builder;

    /*********************************** LISTENERS ***********************************/
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.v("qq","qq SEARCH OnFocusChangeListener hasFocus:"+hasFocus);
        }
    };

    /**
     * Reads _searchResults directly, so a null list counts as zero rows. getItem and getItemId
     * return fixed values, so code using them gets no row data.
     */
    BaseAdapter _searchAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            if( _searchResults == null ) return 0;
            return _searchResults.size();
        }

        @Override
        public Object getItem( int position ) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            // Rows are reused, so every field and the click listener below are set again for each
            // binding.
            if( convertView == null ) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.epub_search_cell, null );
            }

            TextView tvSearchText = (TextView)convertView.findViewById( R.id.text_content );
            // The position is stored on the text view's tag and read back in the click listener,
            // so a reused row always opens the hit it currently shows.
            tvSearchText.setTag(position);

            TextView tvPageNumber = (TextView)convertView.findViewById( R.id.text_page );

            SearchResult data = _searchResults.get( position );
            // Turns the bold match into blue text for Html.fromHtml: "a <b>cat</b>" becomes "a
            // <font color=#3687c9>cat</font>".
            String strHtml = data.nearText.replace("</b>", "</font>").replace("<b>", "<font color=#3687c9>");
            Log.i("park", strHtml);

            tvSearchText.setText(Html.fromHtml(strHtml));
            // Appending "" makes a String, so setText does not read the page number as a resource
            // id.
            tvPageNumber.setText(data.pageNumber+"");

            convertView.setTag( position );
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tvSearchText = (TextView)v.findViewById( R.id.text_content );

                    int position = (Integer) tvSearchText.getTag();
                    Log.d("humung", "------------_searchAdapter onClick-----------");
                    Log.d("humung", "position : " + position);
                    Log.d("humung", "------------_searchAdapter onClick-----------");

                    SearchResult data = _searchResults.get( position );
                    // Both branches jump the viewer to the hit's page first. Phones then pop this
                    // fragment off the back stack, and tablets close it as a popup.
                    if( Utils.isTablet(getActivity()) == false ) {
                        CremaEPUBMainFragment.mEpubView.GotoPage( data.pageNumber );
                        popBackStack();
                    } else {
                        CremaEPUBMainFragment.mEpubView.GotoPage( data.pageNumber );
                        popupClose();
                    }
                    // Sets a static flag on the main fragment after the jump.
                    CremaEPUBMainFragment.isRefeshNoew = true;
                }
            });

            return convertView;
        }

    };

    // Receives search hits and the search-end signal from the viewer
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d("humung", "------------mBroadcastReceiver-----------" + action);

            // Each hit is added to the list even when this fragment is not visible. The views are
            // updated only while it is visible, on the UI thread.
            if ( action.equals("com.quavolio.ebook.einkstore.SearchText")) {
                searchMainText = intent.getStringExtra("com.quavolio.ebook.einkstore.Text");
                searchMainPage = intent.getIntExtra("com.quavolio.ebook.einkstore.Page", 0);
                _searchResults.add( new SearchResult( searchMainPage, searchMainText ));

                Log.d("humung", "------------mBroadcastReceiver-----------");
                Log.d("humung", "searchText : " + searchMainText);
                Log.d("humung", "searchPage : " + searchMainPage);
                Log.d("humung", "------------mBroadcastReceiver-----------");

                if( CremaEPUBSearchFragment.this.isVisible() ) {
                    getActivity().runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            _listView.setVisibility( View.VISIBLE );
                            layout_listView.setVisibility( View.VISIBLE );
                            layout_scrollController.setVisibility( View.VISIBLE );

                            // The adapter is attached on the first hit; later hits only notify it
                            // that the data changed.
                            if (_listView.getAdapter() == null) {
                                _listView.setAdapter( _searchAdapter );
                            }
                            _searchAdapter.notifyDataSetChanged();
                            // Another hit has arrived, so the search is treated as still running.
                            _isSearchEnd = false;
                        }
                    });
                }
            } else if(action.equals("isSearchEnd")) {
                // A missing or false "searchEnd" extra is treated as not finished and returns
                // without sorting.
                _isSearchEnd = intent.getBooleanExtra( "searchEnd", false );

                Log.w("humung", "------------mBroadcastReceiver-----------");
                Log.d("humung", "searchEnd : " + _isSearchEnd);
                Log.d("humung", "------------mBroadcastReceiver-----------");

                if( !_isSearchEnd ) return;

                // Sorts the hits by ascending page number. Collections.sort is stable, so hits on
                // the same page keep the order they arrived in.
                Collections.sort( _searchResults, new Comparator<SearchResult>() {
                    @Override
                    public int compare(SearchResult lhs, SearchResult rhs ) {
                        if( lhs.pageNumber > rhs.pageNumber ) {
                            return 1;
                        } else if(lhs.pageNumber == rhs.pageNumber) {
                            return 0;
                        } else if( lhs.pageNumber < rhs.pageNumber ) {
                            return -1;
                        }
                        return 0;

                    }
                });
                // Now that _isSearchEnd is true, this shows either the sorted list or the "no
                // search result" text.
                refreshSearch();
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // ISearchHistoryViewEventListener
    @Override
    public void searchHistoryViewClick(String searchTerm) {
    }
}

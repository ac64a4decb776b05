/*
 * Hosts a child BookShelfListFragment and drives it from a header bar with back, grid/list toggle,
 * a search submenu and a sort dialog. onCreateView wires the header views, restores the view mode
 * from the "pref" preferences and registers a receiver for download-complete broadcasts. onResume
 * builds a new child list whose arguments come from this fragment's own arguments plus the stored
 * sort index. Clicks and sort choices update preferences or the child's search text and then call
 * the child's refreshList. The receiver registered in onCreateView is unregistered in onDestroy
 * with the same context.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

/**
 * One onClick handles every header and search-submenu control, dispatching on the view id.
 */
public class SetBookShelfFragment extends CremaFragment implements View.OnClickListener  {
	
	public static String FRAGMENT_ID      = SetBookShelfFragment.class.getSimpleName();

	View _bookShelfSubMenu;
	View _bookShelfSubMenuSearch;
    EditText     _edittextSearch;
    DBHelper     _dbHelper;
    
    public static final String KEY_SHELF_TITLE = "shelf_title";
    
    private BookShelfListFragment bookShelfListFragment;
    
    private Button button_viewmode;
    private boolean listMode;
    private TextView tvPrev;
    public TextView  tvTitleName;
    public  String bookShelfTitle;
    private String productCode;
    private String categoryNo;

    private EditText edittextSearch;
    
    private boolean isSearchMode   = false;
    
    /**
     * Position chosen in the sort dialog; onResume reloads it from preferences, and for
     * non-category shelves the dialog may remap position 0 to 3 or 4 before handing it to the
     * list.
     */
    private int     _bookInfoSortIndex   = 0;
    private int     _bookSelectionTypeIndex = 0;
    /**
     * Sort column name derived from the sort index.
     */
    private String _bookInfoSortId = "downloadDate";
    
    ArrayList<BookInfo> mTotalBooks = new ArrayList<BookInfo>();
	boolean mIsSetBookInfo = false;
	
	String mProductCode, mStoreId;
	Context mContext;
	
	public static final int UPDATE_BOOK_INFO_LIST      = 0;
	public static final int SORT_BOOK_INFO_LIST      = 1;
	private int shelfType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.set_bookshelf__fragment, null);

		// Arguments are dereferenced here before any null check, so the fragment must be created
		// with arguments.
		this.productCode = getArguments().getString("product_code");
		// The host activity serves as the context for the receiver, preferences and the sort
		// dialog.
		mContext = getActivity();
	     // 북다운로드 성공하면...
	      mContext.registerReceiver(bookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.MYYES_DOWN_OK"));
		  // On a fresh instance the index is still 0 here, so the column is "downloadDate"; the
		  // stored index is only read later in onResume.
		  switch (_bookInfoSortIndex) {
			case 0:
				_bookInfoSortId = "downloadDate";
				break;
			case 1:
				_bookInfoSortId = "title";
				break;
			case 2:
				_bookInfoSortId = "authorName";
				break;
			default:
				break;
		}
		 _bookSelectionTypeIndex = 0;
		// The product code is read a second time under the key "productCode", separate from
		// "product_code" above, into mProductCode.
		if(getArguments() != null)
		{
			mIsSetBookInfo = true;
			mProductCode = getArguments().getString("productCode");
			mStoreId     = getArguments().getString("storeId");
			bookShelfTitle = getArguments().getString(KEY_SHELF_TITLE);
	    }    


		button_viewmode = (Button) rootView.findViewById(R.id.button_viewmode);
		button_viewmode.setOnClickListener(this);
		LinearLayout lv = (LinearLayout) rootView.findViewById(R.id.layout_viewmode);
		lv.setOnClickListener(this);
		// Grid is the default; any stored value other than the grid string selects list mode,
		// which is represented by the button's selected state.
		if(JHPreferenceManager.getInstance(mContext, "pref").getString("KEY_BOOKSELFLISTTYPE", "KEY_BOOKSELFLISTTYPE_GRID").equals("KEY_BOOKSELFLISTTYPE_GRID")) {
			button_viewmode.setSelected(false);
			// In grid mode the button shows the list drawable, and in list mode the grid drawable.
			button_viewmode.setBackgroundResource(R.drawable.btn_viewmode_list_nor);
		} else {
			button_viewmode.setSelected(true);
			button_viewmode.setBackgroundResource(R.drawable.btn_viewmode_grid_nor);
		}
        listMode = button_viewmode.isSelected();
	// The mode is set through a static method, so it applies before the child list exists.
	BookShelfListFragment.toggleViewMode(listMode);

		_bookShelfSubMenu = rootView.findViewById(R.id.layout_submenu_main);
		_bookShelfSubMenuSearch = rootView.findViewById(R.id.layout_submenu_search);
		((Button)_bookShelfSubMenuSearch.findViewById(R.id.button_search_close)).setOnClickListener(this);
		(( Button ) _bookShelfSubMenuSearch.findViewById( R.id.btn_search_delete )).setOnClickListener(this);
		(( Button ) _bookShelfSubMenuSearch.findViewById( R.id.btn_search_run )).setOnClickListener(this);
		_edittextSearch = (EditText)_bookShelfSubMenuSearch.findViewById(R.id.edittext_search);
		_edittextSearch.setText(null);


		rootView.findViewById( R.id.button_search ).setOnClickListener(this);
		rootView.findViewById( R.id.button_sorting ).setOnClickListener(this);
		tvPrev = (TextView)rootView.findViewById(R.id.tv_prev) ;
		tvPrev.setOnClickListener(this);
		tvTitleName = (TextView) rootView.findViewById(R.id.tv_title_name);
		tvTitleName.setText(bookShelfTitle);



		edittextSearch =  (EditText) rootView.findViewById(R.id.edittext_search);
		// The keyboard's search action clicks the run button, so keyboard and button searches
		// share the btn_search_run path in onClick; returning true consumes the action.
		edittextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					((Button)_bookShelfSubMenuSearch.findViewById(R.id.btn_search_run)).performClick();
					return true;
				}
				return false;
			}
		});

		return rootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();



		// set up
		this.shelfType = getArguments().getInt("shelf_type");
		_bookInfoSortIndex = JHPreferenceManager.getInstance(
				mContext, "pref").getInt("KEY_BOOKSHELF_SORT_TYPE");
		// A new child is created on every resume and replace() discards the previous one, so this
		// field always refers to the newest child and earlier search text is not carried over.
		bookShelfListFragment = new BookShelfListFragment();
		Bundle args = new Bundle();
		args.putString("product_code", this.productCode);
		// The stored sort position is passed as-is; the remapping done in the sort dialog is not
		// reapplied here.
		args.putInt("sort_index", _bookInfoSortIndex);
		args.putInt("shelf_type", getArguments().getInt("shelf_type"));
		args.putInt("selection_type", getArguments().getInt("selection_type"));
		// Pull-to-refresh is turned off for the hosted list.
		args.putBoolean("PULLTOREFRESH_ENABLE", false);
		args.putString("category_no", getArguments().getString("category_no"));
		args.putString("shelf_title", getArguments().getString("shelf_title"));
		bookShelfListFragment.setArguments(args);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.fl_shelf_list, bookShelfListFragment);
		transaction.commit();
		
	}
	
	/**
	 * Copies shelf type, product code, selection type and category into the child's fields before
	 * refreshList, so the reload uses these values.
	 */
	private void refreshListForBookShelfListFragment() {
		// run
		this.bookShelfListFragment.shelfType = this.shelfType ;
		this.bookShelfListFragment.productCode = this.productCode;
		this.bookShelfListFragment._bookSelectionTypeIndex = this._bookSelectionTypeIndex;
		this.bookShelfListFragment.categoryNo = categoryNo;
		this.bookShelfListFragment.refreshList();
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreateView; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		mContext.unregisterReceiver(bookDownloadSuccess);
	}
	
	@Override
	public void onClick(View v) {
	    switch(v.getId())
	    {

			case R.id.btn_search_delete:
				edittextSearch.setText(null);
				break;
			case R.id.btn_search_run:
				// The current field text, possibly empty, becomes the child's filter before the
				// reload.
				bookShelfListFragment.setSearchText(edittextSearch.getText().toString());
				bookShelfListFragment.refreshList();
				hideKeyboard(edittextSearch, false);
				break;
	        case R.id.button_search:
	        {
	            isSearchMode = true;
	            //  search mode 로 변경
	            _bookShelfSubMenu.setVisibility(View.GONE);
    			_bookShelfSubMenuSearch.setVisibility(View.VISIBLE);
    			
    			// Focus and keyboard are delayed by 300 ms on a Handler so the search submenu has
    			// been made visible first.
    			new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _edittextSearch.requestFocus();
                        showKeyboard(_edittextSearch);
                    }
                }, 300);
    			
	        }
	            break;
	            
	        case R.id.button_sorting:
	        {
	        	bookShelfDialog();
	        }
	        break; 
	        
	        case R.id.tv_prev:
	        {
				popBackStack();
				break;
	        }
	          
	        case R.id.button_search_close:
	        {
	            // Closing search clears the field, the keyboard and the child's filter, then swaps
	            // the submenus back and lets the child leave search mode.
	            edittextSearch.setText(null);
	            hideKeyboard(edittextSearch, false);
				bookShelfListFragment.setSearchText("");
	            
	            _bookShelfSubMenu.setVisibility(View.VISIBLE);
    			_bookShelfSubMenuSearch.setVisibility(View.GONE);
    			bookShelfListFragment.SearchClose();
	        } 
	            break;
	            
	        case R.id.layout_viewmode: 
	        case R.id.button_viewmode:
			{
				// Example: in grid mode the button is not selected; a click selects it, stores the
				// LIST value, shows the grid drawable and reloads the child in list mode.
				button_viewmode.setSelected(!button_viewmode.isSelected());
				listMode = button_viewmode.isSelected();

				if(listMode) {
					JHPreferenceManager.getInstance(mContext, "pref").setString("KEY_BOOKSELFLISTTYPE", "KEY_BOOKSELFLISTTYPE_LIST");
					button_viewmode.setBackgroundResource(R.drawable.btn_viewmode_grid_nor);
				} else {
					JHPreferenceManager.getInstance(mContext, "pref").setString("KEY_BOOKSELFLISTTYPE", "KEY_BOOKSELFLISTTYPE_GRID");
					button_viewmode.setBackgroundResource(R.drawable.btn_viewmode_list_nor);
				}
			BookShelfListFragment.toggleViewMode(listMode);
			refreshList();

				break;
			}
			default:
				break;

	    }
	}
   
	
	public void refreshList(){
		bookShelfListFragment.refreshList();
	}
	
	    private void bookShelfDialog() {
	        CharSequence items[] = null;
               // Selection type decides the first sort label for non-category shelves.
               final int _selectionType = getArguments().getInt("selection_type") ;

	        // Category shelves get four options (added, read, title, author), so positions 0 to 3
	        // map directly to sort indexes.
	        if ( shelfType == BookShelfListFragment.ShelfType.CATEGORY.ordinal()){
				items = new CharSequence[] { 
						 getString(R.string.bookinfo_sort_added), 
						 getString(R.string.bookinfo_sort_read), 
						 getString(R.string.bookinfo_sort_title), 
						 getString(R.string.bookinfo_sort_auth) };
			}else
			{
				// Other shelves get three options; only the first label varies: 1 gives ordered, 3
				// gives completed-reading date, anything else gives read.
				items = new CharSequence[3];
				switch ( _selectionType ) {
					case 1 :
						items[0] =  getString(R.string.bookinfo_sort_ordered);
						break;

					case 3 :
						items[0] =  getString(R.string.bookinfo_sort_competed_reading_date); 
						break;

					default :
						items[0] =  getString(R.string.bookinfo_sort_read); 
						break;
				}
				items[1] = getString(R.string.bookinfo_sort_title); 
				items[2] =  getString(R.string.bookinfo_sort_auth) ;
	          }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The adapter marks the currently stored position as checked.
		final CustomCheckListAdapter customCheckListAdapter = new CustomCheckListAdapter(mContext, _bookInfoSortIndex, items);
        builder.setAdapter(customCheckListAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The raw position is saved to preferences before any remapping, so the next
                // onResume reads the position rather than the remapped index.
                _bookInfoSortIndex = which;
				JHPreferenceManager.getInstance(mContext, "pref").setInt( "KEY_BOOKSHELF_SORT_TYPE", _bookInfoSortIndex );
				dialog.dismiss();
                if(shelfType == BookShelfListFragment.ShelfType.CATEGORY.ordinal()) {
					// For category shelves the index stays equal to the position and only the
					// column name changes.
					switch(which) {
						case 0:
							_bookInfoSortId = "downloadDate";
							_bookInfoSortIndex = 0;
							break;
						case 1:
							_bookInfoSortId = "lastReadDate";
							_bookInfoSortIndex = 1;
							break;
						case 2:
							_bookInfoSortId = "title";
							_bookInfoSortIndex = 2;
							break;
						case 3:
							_bookInfoSortId = "authorName";
							_bookInfoSortIndex = 3;
							break;
						default:
							break;
					}

				} else {
					//storebooklist
					if(_bookInfoSortIndex == 0 ) {
						switch(_selectionType ) {
							case 1:
								_bookInfoSortIndex = 4;
								break;
							case 3:
								_bookInfoSortIndex = 3;
								break;
							case 2:
								_bookInfoSortIndex = which;
								break;
							default:
								break;
						}
					}

				}
		        // Example: selection type 1 and the "ordered" entry store 0 in preferences but set
		        // the list's sort index to 4 before the reload.
		        BookShelfListFragment.setSortIndex(_bookInfoSortIndex); // 바로 소팅
                bookShelfListFragment.refreshList();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

	/**
	 * Queries the database through getDBHelper and keeps the helper in _dbHelper; the arguments go
	 * straight to selectCategoryBookInfoPage.
	 */
	ArrayList<BookInfo> getLocalBookList(String tcatName , String sortID, int selectionType, int selectionsentido  ,String readingstatus) {
		_dbHelper = getDBHelper();
		return _dbHelper.selectCategoryBookInfoPage( tcatName,  sortID,  selectionType,  selectionsentido,  readingstatus);
	}
	
	 private final BroadcastReceiver  bookDownloadSuccess = new  BroadcastReceiver(){   		 
			@Override
			public void onReceive(Context context, Intent intent) {
		        // The broadcast carries the unique id of the downloaded book, which is looked up
		        // in the database.
		        String donwloaduniqueId = intent.getStringExtra("com.garvirio.crema.publicmodule.MYYES_DOWN_BOOK");
		        BookInfo bookInfo = getDBHelper().selectBookInfoByuniqueId(donwloaduniqueId);

		        if(bookInfo !=null){
		        // The list reloads only when the book is found and its product code equals this
		        // shelf's productCode; a null productCode never triggers a reload.
		        if(productCode != null &&  productCode.equals(bookInfo.productCode)  )
		        {   
		            refreshList();
		        }
		    }
			   
		   }
		};	
	
}

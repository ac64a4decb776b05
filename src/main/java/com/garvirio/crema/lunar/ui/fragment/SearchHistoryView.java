/*
 * Compound view that lists the saved search keywords for one book from DBHelper. It reports a
 * tapped keyword through a listener and lets the user delete single entries. setBookInfo must run
 * first: it sets the book and listener and creates the adapter, and refresh does nothing until
 * then. The adapter reads the shared arHistory field, which SetHistory replaces with a fresh query
 * each time. insertSearchHistoryView stores a keyword only if the book does not already have it
 * and the new record passes isValidation; it does not redraw the list.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.SearchHistoryInfo;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class SearchHistoryView extends LinearLayout { 

	/**
	 * Shown only while the history has entries.
	 */
	Button btn_deleteAllRecentKeyword;
	LinearLayout llHistory;
	ListView lvHistory;
	/**
	 * Shared with SearchHistoryAdapter; replaced, not changed in place, by each SetHistory.
	 */
	ArrayList<SearchHistoryInfo> arHistory;
	/**
	 * Null until setBookInfo; passed to every history query as the book filter.
	 */
	BookInfo mBookInfo = null;
	/**
	 * Created on the first SetHistory and reused after that.
	 */
	ArrayAdapter mSearchHistoryAdapter;
	
	/**
	 * May be null, in which case row taps do nothing.
	 */
	ISearchHistoryViewEventListener mISearchHistoryViewEventListener;
	Context mContext;
	
	public interface ISearchHistoryViewEventListener{
		void searchHistoryViewClick(String keyword);
	}
	
	/**
	 * All constructors only call the super constructor and initView.
	 */
	public SearchHistoryView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
	
	public SearchHistoryView(Context context) {
        super(context);
        initView(context);
    }
	
	public SearchHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context);
    }
	
	private void initView(Context context) {
        mContext = context;
		arHistory = new ArrayList<SearchHistoryInfo>();
        String inflaterString = Context.LAYOUT_INFLATER_SERVICE;
        
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflaterString);
        // Inflated with attachToRoot false and then added by hand, so the layout becomes the
        // single child of this LinearLayout.
        View v = li.inflate(R.layout.historysearch_view_common, this, false);
        addView(v);
        
        llHistory = (LinearLayout)v.findViewById(R.id.ll_history);
        lvHistory = (ListView) v.findViewById(R.id.lv_history);
        btn_deleteAllRecentKeyword = (Button) v.findViewById(R.id.btn_deleteAllRecentKeyword);
    }
	
	/**
	 * Must be called before refresh or insertSearchHistoryView, since both depend on mBookInfo and
	 * the adapter.
	 */
	public void setBookInfo(BookInfo _bookInfo, ISearchHistoryViewEventListener _iSearchHistoryViewEventListener){
		mBookInfo = _bookInfo;
		mISearchHistoryViewEventListener = _iSearchHistoryViewEventListener;
		SetHistory();
	}
	
	private void SetHistory() {
		// Passes null where isSearchHistoryExist passes a keyword.
		arHistory = DBHelper.getInstance(mContext).selectSearchHistoryList(mBookInfo, null);
		
        if(mSearchHistoryAdapter == null){
             mSearchHistoryAdapter = new SearchHistoryAdapter(mContext, R.layout.store_control_listview_item);
        }
        // The adapter is attached again on every call, so the ListView redraws from the new
        // arHistory.
        lvHistory.setAdapter(mSearchHistoryAdapter);
        
        // INVISIBLE hides the section but keeps its space in the layout.
        if (arHistory.size() == 0) {
        	btn_deleteAllRecentKeyword.setVisibility(View.INVISIBLE);
        	llHistory.setVisibility(View.INVISIBLE);
        }
        else {
        	btn_deleteAllRecentKeyword.setVisibility(View.VISIBLE);
        	llHistory.setVisibility(View.VISIBLE);
        }
	}
	
	public void refresh(){
		// Before setBookInfo the adapter is null, so this call does nothing.
		if(mSearchHistoryAdapter!=null){
			SetHistory();
			mSearchHistoryAdapter.notifyDataSetChanged();
		}
	}
	
	public boolean isSearchHistoryExist(String _searchKeyword){
		ArrayList<SearchHistoryInfo> result = DBHelper.getInstance(getContext()).selectSearchHistoryList(mBookInfo, _searchKeyword);
		// A null or empty result counts as not found.
		if(result!=null && result.size() > 0){
			Log.v("qq","qq SEARCH isSearchHistoryExist true " +" searchKeyword:"+_searchKeyword);
			return true;
		}else{
			Log.v("qq","qq SEARCH isSearchHistoryExist false " +" searchKeyword:"+_searchKeyword);
			return false;	
		}
	}
	
	public void insertSearchHistoryView(String searchKeyword){
		// A keyword already stored for the book is not inserted a second time.
		if(isSearchHistoryExist(searchKeyword)){
			Log.v("qq","qq SEARCH search SEARCH_MODE_MAIN_TEXT isSearchHistoryExist(searchText) : true " +"  /searchText:"+searchKeyword);
		}else{ 
			SearchHistoryInfo newSHI = new SearchHistoryInfo(mBookInfo, searchKeyword);
			// Stays 0 when validation fails, so the log shows 0 for a skipped insert.
			long result = 0L;
			if(newSHI.isValidation()){
				result = DBHelper.getInstance(getContext()).insertSearchHistroy(newSHI);
			}
			Log.v("qq","qq SEARCH search SEARCH_MODE_MAIN_TEXT insert SearchHistory " +" result:"+result+" /searchText:"+searchKeyword);
		}
	}
	
	/**
	 * getCount and getView read arHistory, not ArrayAdapter's own list, so replacing arHistory and
	 * notifying is enough to change what is shown.
	 */
	private class SearchHistoryAdapter extends ArrayAdapter<String> {
		
		int textViewResourceId;
	    
	    public SearchHistoryAdapter(Context context, int textViewResourceId) {
	         super(context, textViewResourceId);
	         this.textViewResourceId = textViewResourceId;
	    }

	    @Override
	    public int getCount() {
	        return arHistory.size();
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Recycled rows are reused, and their text and listeners are set again below for the
	        // new position.
	        if(convertView == null) {
	            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(textViewResourceId, null);
	        }
	        // Final so the two listeners use this binding's entry; rebinding a recycled row
	        // replaces both listeners.
	        final SearchHistoryInfo searchHistoryInfo = arHistory.get(position);
	        final String mSearchKeyword = searchHistoryInfo.searchKeywords;
	        TextView textView = (TextView) convertView.findViewById(R.id.tv_search_history);
	        Button btn_delete_History = (Button) convertView.findViewById(R.id.btn_del_history);
	        
	        Log.v("qq","qq SEARCH Adapter position:"+position+" /mSearchKeyword:"+mSearchKeyword);
	        textView.setText(mSearchKeyword);
	        btn_delete_History.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					long result = DBHelper.getInstance(mContext).deleteSearchHistory(searchHistoryInfo);
					Log.v("qq","qq SEARCH delete result:"+result+" /mSearchKeyword:"+mSearchKeyword);
					// Queries the database again and attaches the adapter again, so the deleted
					// row disappears and the empty-state visibility is updated.
					SetHistory();
				}
			});
	        
	        convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mISearchHistoryViewEventListener!=null){
						mISearchHistoryViewEventListener.searchHistoryViewClick(mSearchKeyword);
					}
				}
	        });
	        return convertView;
	    		}
	    } 
	
	private void clearAllHistory() {
	}
}

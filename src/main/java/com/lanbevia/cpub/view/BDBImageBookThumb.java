/*
 * Fragment showing a grid of page thumbnails built from the controller's sorted thumbnail list,
 * with bookmark markers taken from the shared map. Tapping a cell hands its zero-based position to
 * the listener and closes the fragment by popping the back stack. The back button pops the stack
 * without a selection.
 */
package com.lanbevia.cpub.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.lanbevia.cpub.controller.BDBImageController;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.quavolio.ebook.einkstore.R;

import java.util.HashMap;

public class BDBImageBookThumb extends Fragment implements  AdapterView.OnItemClickListener {
    private View 		 view;
    private AbsListView mAdapterView;
    private BookGridAdapter mAdapter;

    private BDBImageController mController = null;
    private onPageSelectEventListener mListener = null;
    private HashMap<String, BookAnnotation> mHashBookmark = null;

    /**
     * The bookmark map is shared with the adapter rather than copied here. Controller, map and
     * listener are kept only in these fields, so the instance is retained when the activity is
     * re-created.
     */
    public BDBImageBookThumb(BDBImageController anController, HashMap<String, BookAnnotation> anBookmark, onPageSelectEventListener anListerner) {
        mController = anController;
        mListener = anListerner;
        mHashBookmark = anBookmark;
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in a field because setBookShelfMode finds the grid through it.
        // onViewCreated calls that method only after this inflation.
        view = inflater.inflate(R.layout.imgbookthumb,container,false);
        Button btnGoBack = (Button)view.findViewById(R.id.btn_go_back);
        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the fragment without reporting any page.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBookShelfMode(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int pos, long id) {
        // With no listener set, a tap does nothing and the fragment stays open.
        if(mListener != null) {
            // pos is zero-based; the adapter labels the same cell pos + 1.
            mListener.onSelect(pos);
            getFragmentManager().popBackStack();
        }
    }

    private void setBookShelfMode(boolean anIsCategory) {
        // On the first call there is no grid yet, so this step is skipped. On a later call the old
        // grid is hidden and emptied before a new adapter replaces it.
        if (mAdapterView != null) {
            mAdapterView.setVisibility(View.INVISIBLE);
            mAdapterView.removeAllViewsInLayout();
            mAdapter.clear();
        }

        mAdapterView = (GridView) view.findViewById(R.id.list_book);

        if(mController.getSupportMode() == BDBImageController.SUPPORT_MODE.ZIP)
            mAdapter = new BookGridAdapter(getActivity(),
                    mController.mSortThumbFileList, mController, mHashBookmark);
        else{
            mAdapter = new BookGridAdapter(getActivity(),
                    mController.mSortThumbFileList, mController, mHashBookmark);
        }

        mAdapterView.setAdapter(mAdapter);
        // The fragment itself receives the taps and forwards them in onItemClick.
        mAdapterView.setOnItemClickListener(this);
        mAdapterView.setVisibility(View.VISIBLE);
    }

    /**
     * Callback that receives the zero-based index of the chosen page.
     */
    public interface onPageSelectEventListener {
        public void onSelect(int page_index);
    }
}

/*
 * Shows a list of blog articles, either notices (type 1) or FAQ entries (types 2 and 3), cached in
 * the local database and refreshed from a web service. onCreateView reads the type, sets the title
 * and attaches an adapter over an empty list. Each onResume first shows the cached rows for that
 * type and then starts an HTTP GET. A non-empty response replaces the cached rows for the type,
 * and the list is reloaded from the database. Tapping a row opens NoticeContentFragment as a modal
 * with that article's title and content.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.sync.connection.response.ResBlogArtList;
import com.garvirio.crema.module.db.object.BlogArt;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

public class NoticeListFragment extends CremaFragment implements View.OnClickListener, JHHttpConnection.IConnListener {

    /**
     * Argument key for the list type: 1 gives the notice layout and title, 2 or 3 the FAQ ones.
     */
    public static final String KYE_LIST_TYPE = "list_type";

    /**
     * Replaced as a whole by refreshList rather than changed in place; the adapter reads it
     * through the field, so notifyDataSetChanged is enough to show a new list.
     */
    private ArrayList<BlogArt> listData;

    ListView lvNotice;

    View rootView;

    /**
     * Also used, as a string, as the database category key in every select, delete and insert.
     */
    private int type;

    /**
     * Rows are never recycled: each getView inflates a new row and discards convertView.
     */
    BaseAdapter listAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BlogArt item = listData.get(position);
            if (type == 1) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_notice,null);
                ((TextView) convertView.findViewById(R.id.tv_notice_title)).setText(item.artTitle);
                ((TextView) convertView.findViewById(R.id.tv_notice_date)).setText(Utils.DateFormatChanger(item.artReagDate, "yyyy-MM-dd hh:mm:ss", "yyyy.MM.dd"));
            } else if (type == 2 || type == 3) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_faq,null);
                ((TextView) convertView.findViewById(R.id.tv_notice_title)).setText(item.artTitle);
            }
            // The position tag lets onClick find the item. onClick matches on view id, so a tap
            // opens content only when the row's root view has the id ll_list_item.
            convertView.setTag(position);
            convertView.setOnClickListener(NoticeListFragment.this);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public int getCount() {
            return listData.size();
        }
    };
    TextView tvPrev;
    TextView tvTitleName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Falls back to 1, the notice list, when the argument is absent.
        type = getArguments().getInt(KYE_LIST_TYPE, 1);

        // Empty list so the adapter has a valid count before the first refreshList.
        listData = new ArrayList<BlogArt>();

        rootView = inflater.inflate(R.layout.notice_list_fragment, null);
        tvPrev = (TextView) rootView.findViewById(R.id.tv_prev);
        tvPrev.setOnClickListener(this);
        tvPrev.setText(getString(R.string.s_btn_txt_prev));
        ((TextView) rootView.findViewById(R.id.tv_next)).setOnClickListener(this);

        tvTitleName = (TextView) rootView.findViewById(R.id.tv_title_name);
        // Any other type keeps the title set in the layout.
        switch (type){
            case 1:
                tvTitleName.setText(R.string.text_button_notice);
                break;
            case 2:
            case 3:
                tvTitleName.setText(R.string.text_button_faq);
                break;
            default:
                break;
        }

        lvNotice = (ListView) rootView.findViewById(R.id.lv_notice);
        lvNotice.setAdapter(listAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached rows appear at once, so the list is filled while the request runs.
        refreshList();

        String requestString = "https://api.ebookstore.example/MobileAPI3/EbookApp.svc/GetEbookBlogArtList?type="+type;

        showLoadingDialog();
        // A new request is sent on every resume. The response is parsed into ResBlogArtList and
        // arrives through connectionSuccess or connectionFailed under this identifier.
        new JHHttpConnection().get(getActivity(), NoticeListFragment.this, requestString, "IDENTIFIER_GETDATA", new GSONDataSet(ResBlogArtList.class), false, 10000);

    }

    private void refreshList() {
        // The same string key is used by the delete and insert in connectionSuccess, so only this
        // type's rows are read or replaced.
        listData = getDBHelper().selectBlogArt(Integer.toString(type));
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_prev:
            case R.id.tv_next:
                // Both header buttons only go back.
                getActivity().onBackPressed();
                break;
            case R.id.ll_list_item:
                // Tag set in getView.
                int position = (Integer) v.getTag();
                BlogArt item = listData.get(position);

                NoticeContentFragment noticeContentFragment = new NoticeContentFragment();

                Bundle bundle = new Bundle();


                bundle.putString(NoticeContentFragment.KEY_WEBVIEW_CONTENT, item.artContent);
                bundle.putString(NoticeContentFragment.KEY_WEBVIEW_TITLE, item.artTitle);
                noticeContentFragment.setArguments(bundle);

                AddModalFragment(R.id.fragment_container, noticeContentFragment);
                break;
        }
    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet iDataSet, String identifier) {
        ResBlogArtList res = (ResBlogArtList) ((GSONDataSet)iDataSet).getData();
        // A null or empty response leaves the cached rows as they are, instead of clearing them.
        if (res != null && res.Items.size() > 0) {
            // 삭제 후 새로 insert
            getDBHelper().deleteAllBlogArt(Integer.toString(type));
            for (ResBlogArtList.BlogArt item : res.Items) {
                // Each row is stored under the current type, so refreshList finds it.
                getDBHelper().insertBlogArt(new BlogArt(Integer.toString(type), item));
            }
        }

        // Runs whether or not the database changed, so the list always matches the stored rows.
        refreshList();
        dismissLoadingDialog();
    }

    @Override
    public void connectionFailed(int status, String url, String identifier) {
        // The cached rows shown in onResume stay visible after a failed request.
        dismissLoadingDialog();
        Toast.makeText(getActivity(), R.string.body_data_receive_faile, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void connectionProgress(int totalLength, int progress) {

    }
}

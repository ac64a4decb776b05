/*
 * Lists the fonts stored under "download" in the database and downloads a chosen one with
 * AsyncDownloader. Each row shows an active download button while its path is empty and a disabled
 * gray button once it is set. A click stores that row's FontInfo in _fontInfo, shows a progress
 * dialog and starts a downloader toward a target under Const.FONT_PATH. downloadSuccess writes the
 * returned path into _fontInfo, saves it through the static _dbHelper and redraws the list, while
 * cancelling the dialog or destroying the fragment detaches it from the downloader.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.FontInfo;
import com.garvirio.crema.module.network.downloader.AsyncDownloader;
import com.garvirio.crema.module.network.downloader.AsyncFileLoaderManager;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

/**
 * Lists downloadable fonts from the database. A font whose path is empty has not been downloaded
 * yet. The download state is held by each instance and released when it is destroyed.
 */
public class FontAddFragment extends CremaFragment implements View.OnClickListener, AbsListView.OnScrollListener, AsyncDownloader.IDownloadListener {

    View _viewAlertCheck = null;

    ListView _fontListView = null;

    ArrayList<FontInfo> _fontInfos = new ArrayList<FontInfo>();

    /**
     * Font of the most recent click; downloadSuccess writes the result into this entry, so it must
     * still be the entry the running download belongs to.
     */
    FontInfo _fontInfo;

    /**
     * Replaced on every click; only the latest downloader is detached on cancel and in onDestroy.
     */
    AsyncDownloader _downloader;

    ProgressDialog _alert;
    static CremaAlertBuilder _alertBuilder;
    static DialogInterface _alertBuilderDlg;

    /**
     * Static, so shared by every instance of this fragment; each onCreateView overwrites it with
     * the current helper.
     */
    static DBHelper _dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is loaded once per view creation; later changes appear only through _fontInfo
        // and notifyDataSetChanged.
        _fontInfos = getDBHelper().selectFontInfoAll("download");

        _dbHelper = getDBHelper();

        View view = inflater.inflate(R.layout.font_add_fragment, null);
        // 확인
        view.findViewById(R.id.button_fontadd_to_setting).setOnClickListener(this);

        _fontListView = (ListView)view.findViewById(R.id.list_font);
        _fontListView.setAdapter(_fontlistAdapter);
        // The fragment receives scroll events so it can tell the file loader when scrolling starts
        // and stops.
        _fontListView.setOnScrollListener(this);

        return view;
    }

    BaseAdapter _fontlistAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.font_list_cell, null);
            }
            // DB에 저장된 폰트명을 표시
            FontInfo fontInfo = _fontInfos.get(position);
            ((TextView) convertView.findViewById(R.id.font_name)).setText(fontInfo.fontName);
            Button btn = (Button) convertView.findViewById(R.id.button_font_download);

            // An empty path means not yet downloaded; a null path would throw here, so the
            // database must supply an empty string.
            if( fontInfo.path.equals("") ) {
                btn.setText(R.string.download);
                btn.setTextColor(getResources().getColorStateList(R.drawable.textcolor_common_blue));
                btn.setBackgroundResource(R.drawable.btn_common_blue);
                // Only download buttons get a tag and listener; the disabled state needs neither.
                btn.setTag(position);
                btn.setEnabled(true);
                btn.setOnClickListener(FontAddFragment.this);
            } else {
                btn.setText(R.string.download_complete);
                btn.setTextColor(getResources().getColorStateList(R.drawable.textcolor_common_gray));
                btn.setBackgroundResource(R.drawable.btn_common_gray);
                btn.setEnabled(false);
            }
            View cell_line = (View)convertView.findViewById(R.id.font_line);
            // The divider is hidden under the last row only; it is set both ways because rows are
            // recycled.
            if(position >= _fontInfos.size() - 1){
                cell_line.setVisibility(View.GONE);
            }else{
                cell_line.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return _fontInfos.size();
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_fontadd_to_setting: {
                // 폰트추가 화면을 종료함
                popBackStack();
                break;
            }
            // The tag stored in getView gives the row; the case then falls into default, which
            // only breaks.
            case R.id.button_font_download: {
                int position = (Integer) v.getTag();
                _fontInfo = _fontInfos.get(position);
                fontDownload(_fontInfo, position);
            }
            default:
                break;

        }

    }

    private void fontDownload(FontInfo fontInfo, int position) {
        String path = fontInfo.url;

        Log.d("redpig", fontInfo.toString());

        // The target path is the font family plus ".ttf" under Const.FONT_PATH; the downloader
        // reports its final path back in downloadSuccess.
        String fontPath = Const.FONT_PATH + fontInfo.fontFamily + ".ttf";
        Log.d("redpig", "===== fontPath : " + getActivity().getFilesDir().getAbsolutePath());

        // 로딩창 보여주기.
        _alert = new ProgressDialog(getActivity());
        _alert.setTitle(R.string.font_alert_title);
        _alert.setMessage(getString(R.string.font_alert_body));
        _alert.setIndeterminate(true);
        // Back dismisses this dialog and stops _downloader, so its path reaches no later font.
        _alert.setCancelable(true);
        // Cancelling only removes this fragment as listener, so success or failure no longer
        // reaches it.
        _alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                _downloader.removeListener(FontAddFragment.this);
            }
        });

        _alert.show();

        // A new downloader per click, with this fragment as its listener; execute receives the
        // source URL and the target path.
        _downloader = new AsyncDownloader();
        _downloader.addDownloadListener(this);
        _downloader.execute(path, fontPath);
    }


    /**
     * Detaching before the fragment goes away stops a late callback from touching the dialog or
     * list of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        // As Back does: a download still running is dropped with its dialog.
        if (_downloader != null)
            _downloader.removeListener(this);
        if (_alert != null)
            _alert.dismiss();
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state but idle counts as scrolling, so both touch scrolling and flinging hold back
        // the loader.
        boolean isScroll = scrollState != SCROLL_STATE_IDLE;
        // 리스트뷰는 스크롤 중이면 로딩을 연기시켜야함
        // onScrollStateChanged 메소드가 호출될때 스크롤 중인지 체크하고, 스크롤중이면 setIsScrolled(true) 로 설정해줌
        AsyncFileLoaderManager.getInstance().setIsScrolled(isScroll);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void downloadProgress(String path, int various, int total) {
    }

    /**
     * The saved path is what getView checks, so after this redraw the row shows the disabled
     * button.
     */
    @Override
    public void downloadSuccess(String path, String data) {
        _fontInfo.path = data;
        Log.d("redpig : fontPath", _fontInfo.path);

        // 파일의 다운로드가 성공적으로 완료 되면 로컬 경로를 DB에 업데이트 함
        _dbHelper.updateFontInfo(_fontInfo);
        _alert.dismiss();
        _fontlistAdapter.notifyDataSetChanged();
    }

    /**
     * A failed download only closes the dialog; the path stays empty, so the row keeps its
     * download button for a retry.
     */
    @Override
    public void downloadFailed(String path) {
        _alert.dismiss();
    }


}

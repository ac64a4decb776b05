/*
 * Dialog that lists a document's playable audio entries by title and page; tapping one moves the
 * PDFView to that entry's page and closes the dialog. The constructor takes the entries as an
 * array and installs the adapter, which reads the array directly for its count and items.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavolio.ebook.einkstore.R;

import udk.android.reader.pdf.action.PlayableMediaInfo;
import udk.android.reader.view.pdf.PDFView;

public class PDFAudioListDialog extends Dialog implements AdapterView.OnItemClickListener {

    private Context context;
    private PlayableMediaInfo[] audioData;
    private PDFView pdfView;

    private ListView lvPdfAudioList;

    /**
     * The context must be an Activity, because the adapter casts it to get a layout inflater, and
     * audioData must not be null.
     */
    public PDFAudioListDialog(Context context, PlayableMediaInfo[] audioData, PDFView pdfView) {
        super(context);

        this.context = context;
        this.audioData = audioData;
        this.pdfView = pdfView;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.pdf_audio_list_dialog);

        lvPdfAudioList = (ListView) findViewById(R.id.lv_pdf_audio_list);
        // audioListAdapter is a field initializer, which runs after super(context) and before the
        // rest of this body, so it is already set here.
        lvPdfAudioList.setAdapter(audioListAdapter);
        lvPdfAudioList.setOnItemClickListener(this);
    }

    private BaseAdapter audioListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return audioData.length;
        }

        @Override
        public Object getItem(int i) {
            return audioData[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.audio_list_item, viewGroup, false);
                holder = new ViewHolder();

                holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
                holder.tvPage = (TextView) view.findViewById(R.id.tv_page);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            PlayableMediaInfo info = (PlayableMediaInfo) getItem(i);

            // Every ".mp3" is removed from the destination URI, so "track01.mp3" shows as
            // "track01", and page 12 shows as "12p".
            holder.tvTitle.setText(info.getDestURI().replace(".mp3", ""));
            holder.tvPage.setText(info.getPage() + "p");

            return view;
        }

        class ViewHolder {
            TextView tvTitle;
            TextView tvPage;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // getItemAtPosition returns the adapter's item, the PlayableMediaInfo at that index.
        PlayableMediaInfo info = (PlayableMediaInfo) adapterView.getItemAtPosition(pos);
        pdfView.page(info.getPage());

        // Closes after the page change, so one tap both moves the viewer and dismisses the list.
        this.dismiss();
    }
}

package udk.android.reader.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.PDFUtil;
import udk.android.util.SystemUtil;

/**
 * 서류 정보 서비스로, 서류 정보를 가져오는 기능을 제공한다.
 */
public class DocInfoService {
    private PDF pdf;

    /**
     * @param pdf 서비스를 수행할 PDF 객체
     */
    DocInfoService(PDF pdf) {
        this.pdf = pdf;
    }

    /**
     * 키와 값 쌍 형태의 서류정보를 반환한다.
     * @return 문서정보 값의 목록
     */
    public List<String[]> getInfoList() {
        List<String[]> resultList = new ArrayList<String[]>();
        if(!pdf.isOpened()) {
            return resultList;
        }
        String[] items = {
           "Title", "Author", "Creator", "CreationDate", "ModDate", "Producer"
        };
        for(int i = 0, s = items.length; i < s; i++) {
            String item = items[i];
            String value = pdf.lookupDocInfoSL(item);
            if(AssignChecker.isEmpty(value)) {
                value = "";
            }
            if(item.toLowerCase().indexOf("date") >= 0) {
                try {
                    value = PDFUtil.toDate(value).toString();
                }
                catch(Exception e) {
                    LogUtil.e(e);
                }
            }
            resultList.add(new String[] {item, value});
        }

        String[] data = new String[2];
        data[0] = "Security Method";
        data[1] = !pdf.isEncryptedSL() ? "No Security" : pdf.getEncryptFilterSL();
        resultList.add(data);
        return resultList;
    }

    /**
     * 서류 정보를 보여주는 UI를 표시한다.
     * @param context 문서를 소유한 액티비티 Context
     * @param listItemLayoutId 사용할 List 항목 Layout ID
     * @param divider 항목 구분선 Drawable (사용되지 않음)
     * @param listItemPagePropertyId 개별 항목에서 키 문자열을 표시할 TextView의 ID
     * @param listItemLabelPropertyId 개별 항목에서 값 문자열을 표시할 TextView의 ID
     * @param dialogTitle 대화상자 제목
     * @param buttonLabel 대화상자 확인 버튼 제목
     * @param copiedMessageLabel 문서 정보 클립보드 복사 성공시 표시할 토스트 메시지
     */
    public void uiDocInfo(final Context context, final int listItemLayoutId, final Drawable divider, final int listItemPagePropertyId, final int listItemLabelPropertyId
        , String dialogTitle, String buttonLabel, final String copiedMessageLabel) {
        final List<String[]> infoList = getInfoList();
        ListView listView = new ListView(context);
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long arg) {
                String[] info = (String[])parent.getAdapter().getItem(position);
                SystemUtil.copyToClipboardAndToast(parent, info[0] + " - " + info[1], copiedMessageLabel);
            }
        });
        listView.setAdapter(new BaseAdapter() {
            private String[] infoAt(int p) {
                return infoList.get(p);
            }

            public int getCount() {
                return infoList.size();
            }

            public Object getItem(int p) {
                return infoAt(p);
            }

            public long getItemId(int p) {
                return p;
            }

            public View getView(int p, View convertView, ViewGroup parent) {
                String[] info = this.infoAt(p);
                View viewItemLayout = View.inflate(context, listItemLayoutId, null);
                TextView pageView = (TextView)viewItemLayout.findViewById(listItemPagePropertyId);
                pageView.setText(info[0]);
                TextView labelView = (TextView)viewItemLayout.findViewById(listItemLabelPropertyId);
                labelView.setText(info[1]);
                return viewItemLayout;
            }
        });
        if(SystemUtil.needWhiteBackgroundForTheme(context)) {
            listView.setBackgroundColor(Color.WHITE);
        }
        new AlertDialog.Builder(context).setTitle(dialogTitle).setView(listView).setPositiveButton(buttonLabel, null).show();
    }
}

package udk.android.reader.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;
import udk.android.util.Providable;
import udk.android.util.SystemUtil;

/**
 * 북마크 서비스로, 북마크 저장 / 내역 조회 / 표시 등의 기능을 제공한다.
 */
public class BookmarkService implements PDFListener {
    private PDF pdf;
    
    private AlertDialog editDialog;

    private boolean activated;
    private List<Bookmark> bookmarks;
    private List<BookmarkListener> listeners;
    private Map<Integer, Bookmark> bookmarkMap;
    
    private OnBookmarkUpdateListener updateListener;
    private Providable<String> documentIdProvider;
    
    public interface OnBookmarkUpdateListener {
        void onUpdate();
    }
    
    /**
     * @param pdf 서비스를 수행할 PDF 객체
     */
    BookmarkService(PDF pdf) {
        this.pdf = pdf;
        this.pdf.addListener(this);
        listeners = new ArrayList<BookmarkListener>();
    }
    
    private void load(Context context) {
        File bookmarkFile = null;
        if (documentIdProvider != null) {
            bookmarkFile = new File(LibConfiguration.bookmarkPath(context, documentIdProvider.provide()));
        } else if (AssignChecker.isAssigned(pdf.getFilePath())) {
            bookmarkFile = new File(LibConfiguration.bookmarkPath(context, new File(pdf.getFilePath())));
        } else if (LibConfiguration.TRAILER_DOCID_DETECTION) {
            bookmarkFile = new File(LibConfiguration.bookmarkPath(context, pdf.lookupOriginalDocumentIDInTrailer()));
        }
        if(bookmarkFile == null || !bookmarkFile.exists()) {
            bookmarks = new ArrayList<Bookmark>();
        }
        else {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new FileInputStream(bookmarkFile));
                bookmarks = (List<Bookmark>)ois.readObject();
            }
            catch(Exception e) {
                LogUtil.e(e);
                bookmarks = new ArrayList<Bookmark>();
            }
            finally {
                CloseUtil.close(ois);
            }
        }
        bookmarkMap = new HashMap<Integer, Bookmark>();
        for(Bookmark bookmark : bookmarks) {
            bookmarkMap.put(bookmark.getPage(), bookmark);
        }
    }
    
    private void save(Context context) {
        File bookmarkFile = null;
        if (documentIdProvider != null) {
            bookmarkFile = new File(LibConfiguration.bookmarkPath(context, documentIdProvider.provide()));
        } else if (AssignChecker.isAssigned(pdf.getFilePath())) {
            bookmarkFile = new File(LibConfiguration.bookmarkPath(context, new File(pdf.getFilePath())));
        } else if (LibConfiguration.TRAILER_DOCID_DETECTION) {
            bookmarkFile = new File(LibConfiguration.bookmarkPath(context, pdf.lookupOriginalDocumentIDInTrailer()));
        }
        if(bookmarkFile == null) {
            return;
        }
        if(!bookmarkFile.getParentFile().exists()) {
            bookmarkFile.getParentFile().mkdirs();
        }
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(bookmarkFile));
            oos.writeObject(bookmarks);
            oos.flush();
        }
        catch(Exception e) {
            LogUtil.e(e);
        }
        finally {
            CloseUtil.close(oos);
        }
    }
    
    /**
     * 북마크 기능을 활성화한다.
     */
    public void activate() {
        this.activated = true;
        fireBookmarkActivated(null);
    }

    /**
     * 지정한 페이지에 설명없이 빠른 북마크를 추가한다.
     * @param context 문서를 소유한 액티비티 Context
     * @param page 북마크를 추가할 페이지 번호
     */
    public void addBookmarks(Context context, int page) {
        this.addBookmarks(context, page, "");
    }

    /**
     * 지정한 페이지에 설명을 지정하여 빠른 북마크를 추가한다.
     * @param context 문서를 소유한 액티비티 Context
     * @param page 북마크를 추가할 페이지 번호
     * @param desc 북마크 설명
     */
    public void addBookmarks(Context context, int page, String desc) {
        Bookmark book = new Bookmark();
        book.setPage(page);
        book.setDesc(desc);
        this.addBookmarks(context, book);
    }

    /**
     * 지정한 북마크를 추가한다.
     * @param context 문서를 소유한 액티비티 Context
     * @param book 추가할 북마크
     */
    public void addBookmarks(Context context, Bookmark book) {
        if(bookmarks == null) {
            load(context);
        }
        if(this.isBookmarked(book.getPage())) {
            this.removeBookmarks(context, this.getBookmarkOfPage(context, book.getPage()));
        }
        bookmarks.add(book);
        Collections.sort(bookmarks);
        this.save(context);
        bookmarkMap.put(book.getPage(), book);
        fireBookmarkUpdated(null);
    }

    /**
     * 북마크 활성화, 비활성화, 갱신 등의 이벤트를 받기 위한 리스너를 추가한다.
     * @param pl 이벤트를 받을 리스너
     */
    public void addListener(BookmarkListener pl) {
        if(!listeners.contains(pl)) {
            listeners.add(pl);
        }
    }

    /**
     * 북마크 기능을 비활성화한다.
     */
    public void deactivate() {
        this.activated = false;
        fireBookmarkDeactivated(null);
    }

    /**
     * 북마크 활성화됨 이벤트를 전파한다.
     * @param data 전파할 이벤트 데이터
     */
    public void fireBookmarkActivated(BookmarkEvent data) {
        for(BookmarkListener l : listeners) {
            l.onBookmarkActivated(data);
        }
    }

    /**
     * 북마크 비활성화됨 이벤트를 전파한다.
     * @param data 전파할 이벤트 데이터
     */
    public void fireBookmarkDeactivated(BookmarkEvent data) {
        for(BookmarkListener l : listeners) {
            l.onBookmarkDeactivated(data);
        }
    }

    /**
     * 북마크 갱신됨 이벤트를 전파한다.
     * @param data 전파할 이벤트 데이터
     */
    public void fireBookmarkUpdated(BookmarkEvent data) {
        for(BookmarkListener l : listeners) {
            l.onBookmarkUpdated(data);
        }
        if(updateListener != null) {
            updateListener.onUpdate();
        }
    }

    /**
     * 북마크 번호로 북마크를 가져온다. 북마크 번호는 0부터 시작한다.
     * @param context 문서를 소유한 액티비티 Context
     * @param index 가져올 북마크 번호 (0부터 시작)
     * @return 요청한 북마크 번호로 가져온 북마크
     */
    public Bookmark getBookmark(Context context, int index) {
        if(bookmarks == null) {
            load(context);
        }
        return bookmarks.get(index);
    }

    /**
     * 현재 문서의 북마크 개수를 반환한다.
     * @param context 문서를 소유한 액티비티 Context
     * @return 현재 문서의 북마크 개수
     */
    public int getBookmarkCount(Context context) {
        if(pdf.isOpened()) {
            if(bookmarks == null) {
                load(context);
            }
            return bookmarks.size();
        }
        else {
            return 0;
        }
    }

    /**
     * 지정한 페이지에 설정된 북마크가 있는 경우 북마크를 반환한다.
     * @param context 문서를 소유한 액티비티 Context
     * @param page 확인하고자 하는 페이지
     * @return 북마크
     */
    public Bookmark getBookmarkOfPage(Context context, int page) {
        if(bookmarks == null) {
            load(context);
        }
        return bookmarkMap.get(page);
    }

    /**
     * 현재 문서의 북마크 목록을 반환한다.
     * @param context 문서를 소유한 액티비티 Context
     * @return 북마크 목록
     */
    public List<Bookmark> getBookmarks(Context context) {
        if(bookmarks == null) {
            load(context);
        }
        return bookmarks;
    }

    /**
     * 북마크 기능이 활성화 혹은 비활성화 상태인지를 반환한다.
     * @return 북마크 기능이 활성화 상태인지 여부
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * 해당 페이지가 이미 북마크가 되어있는지를 반환한다.
     * @param page 확인하고자 하는 페이지
     * @return 해당 페이지가 북마크 되었는지 여부
     */
    public boolean isBookmarked(int page) {
        if(bookmarks == null) {
            return false;
        }
        else {
            return bookmarkMap.get(page) != null;
        }
    }

    @Override
    public void onClose(PDFEvent data) {
    }

    @Override
    public void onMemoryLack(PDFEvent data) {
    }

    @Override
    public void onOpen(PDFEvent data) {
        this.activated = false;
        this.bookmarks = null; //다시 로딩하도록
        fireBookmarkUpdated(null);
    }

    @Override
    public void onPDFReady(PDFEvent data) {
    }

    @Override
    public void onStatusChanged(PDFEvent data) {
    }

    @Override
    public void onStatusChanging(PDFEvent data) {
    }

    /**
     * 북마크 삭제
     * @param context 문서를 소유한 액티비티 Context
     * @param book 북마크
     */
    public void removeBookmarks(Context context, Bookmark book) {
        if(bookmarks == null) {
            load(context);
        }
        bookmarks.remove(book);
        this.save(context);
        bookmarkMap.remove(book.getPage());
        fireBookmarkUpdated(null);
    }

    /**
     * 북마크 활성화, 비활성화, 갱신 등의 이벤트를 받기 위한 리스너를 제거한다.
     * @param pl 이벤트를 받지 않기 위해 제거할 리스너
     */
    public void removeListener(BookmarkListener pl) {
        listeners.remove(pl);
    }

    /**
     * 페이지 추가에 맞춰 지정한 페이지 이후의 북마크 페이지 번호를 하나씩 늘린다.
     * @param context 문서를 소유한 액티비티 Context
     * @param page 추가된 페이지 번호
     */
    public void reorderBookmarkForAdd(Context context, int page) {
        List<Bookmark> bookmarks = this.getBookmarks(context);
        if(AssignChecker.isEmpty(bookmarks)) {
            return;
        }

        boolean changed = false;
        for(Bookmark bookmark : bookmarks) {
            if(bookmark.getPage() >= page) {
                if(bookmarkMap.get(bookmark.getPage()) == bookmark) {
                    bookmarkMap.remove(bookmark.getPage());
                }
                bookmark.setPage(bookmark.getPage() + 1);
                bookmarkMap.put(bookmark.getPage(), bookmark);
                changed = true;
            }
        }
        if(changed) {
            this.save(context);
            fireBookmarkUpdated(null);
        }
    }

    /**
     * 페이지 삭제에 맞춰 해당 페이지의 북마크를 목록과 페이지 맵에서 빼고, 이후 북마크의 페이지 번호를 하나씩 줄인다.
     * @param context 문서를 소유한 액티비티 Context
     * @param page 삭제할 페이지 번호
     */
    public void reorderBookmarkForRemove(Context context, int page) {
        List<Bookmark> bookmarks = this.getBookmarks(context);
        if(AssignChecker.isEmpty(bookmarks)) {
            return;
        }

        boolean changed = false;
        Bookmark removed = null;
        for(Bookmark bookmark : bookmarks) {
            if(bookmark.getPage() == page) {
                bookmarkMap.remove(bookmark.getPage());
                removed = bookmark;
                changed = true;
            }
            else if(bookmark.getPage() > page) {
                bookmarkMap.remove(bookmark.getPage());
                bookmark.setPage(bookmark.getPage() - 1);
                bookmarkMap.put(bookmark.getPage(), bookmark);
                changed = true;
            }
        }
        bookmarks.remove(removed);
        if(changed) {
            this.save(context);
            fireBookmarkUpdated(null);
        }
    }

    /**
     * 북마크 목록 변경시 호출하도록 설정할 콜백을 등록한다.
     * @param updateListener 설정할 콜백
     */
    public void setOnBookmarkUpdateListener(OnBookmarkUpdateListener updateListener) {
        this.updateListener = updateListener;
    }
    
    /**
     * 열린 문서의 UUID를 결정할 사용자 함수를 지정한다.
     * @param openedDocumentUUIDProvider UUID 결정 정책을 나타내는 함수
     */
    public void setOpenedDocumentUUIDProvider(Providable<String> openedDocumentUUIDProvider) {
        this.documentIdProvider = openedDocumentUUIDProvider;
    }

    /**
     * 북마크 목록을 보여주는 UI를 표시한다.
     * @param listener 사용자 상호작용 이벤트를 받을 리스너
     * @param context 문서를 소유한 액티비티 Context
     * @param listItemLayoutId 사용할 List 항목 Layout ID
     * @param divider 사용할 항목 구분선 Drawable
     * @param listItemPagePropertyId 개별 항목에서 페이지 정보를 표시할 TextView의 ID
     * @param listItemLabelPropertyId 개별 항목에서 라벨 문자열을 표시할 TextView의 ID
     * @param dialogTitle 대화상자 제목
     * @param buttonLabel 대화상자 확인 버튼 제목
     */
    public void uiBookmarkList(final BookmarkListener listener, final Context context, final int listItemLayoutId, final Drawable divider, final int listItemPagePropertyId, final int listItemLabelPropertyId
        , String dialogTitle, String buttonLabel) {
        final List<Bookmark> bookmarks = this.getBookmarks(context);
        final ListView listView = new ListView(context);
        listView.setCacheColorHint(0);
        listView.setDivider(divider);
        final ListAdapter adapter = new BaseAdapter() {
            private Bookmark bookmarkAt(int p) {
                return bookmarks.get(p);
            }

            public int getCount() {
                return bookmarks.size();
            }

            public Object getItem(int p) {
                return bookmarkAt(p);
            }

            public long getItemId(int p) {
                return p;
            }

            public View getView(int p, View convertView, ViewGroup parent) {
                Bookmark bookmark = this.bookmarkAt(p);
                View viewItemLayout = View.inflate(context, listItemLayoutId, null);
                TextView pageView = (TextView)viewItemLayout.findViewById(listItemPagePropertyId);
                pageView.setText(bookmark.getPage() + " page");
                TextView labelView = (TextView)viewItemLayout.findViewById(listItemLabelPropertyId);
                labelView.setText(bookmark.getDesc());
                return viewItemLayout;
            }
        };
        listView.setAdapter(adapter);
        if(SystemUtil.needWhiteBackgroundForTheme(context)) {
            listView.setBackgroundColor(Color.WHITE);
        }
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(dialogTitle).setView(listView).setPositiveButton(buttonLabel, null).show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                BookmarkEvent data = new BookmarkEvent();
                data.bookmark = (Bookmark)adapter.getItem(position);
                listener.onBookmarkLinkRequested(data);
            }
        });
    }

    /**
     * 현재 페이지에 북마크가 있으면 삭제하고, 없으면 설명을 입력받아 북마크를 추가하는 대화상자를 표시한다.
     * @param context 문서를 소유한 액티비티 Context
     * @param dialogTitle 대화상자 제목
     * @param addResultMessage 북마크 추가 결과 메시지
     * @param removeResultMessage 북마크 삭제 결과 메시지
     * @param buttonLabel 대화상자 확인 버튼에 표시할 문자열
     * @param cancelButtonLabel 대화상자 취소 버튼에 표시할 문자열
     */
    public void uiThreatBookmark(final Context context, String dialogTitle, final String addResultMessage, final String removeResultMessage, String buttonLabel, String cancelButtonLabel) {
        Bookmark existBook = this.getBookmarkOfPage(context, pdf.getPage());
        if(existBook != null) {
            this.removeBookmarks(context, existBook);
            Toast.makeText(context, removeResultMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        final EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(event != null && event.getAction() != KeyEvent.ACTION_UP)
                    return true;
                if(editDialog != null && editDialog.isShowing()) {
                    editDialog.dismiss();
                }
                Bookmark book = new Bookmark();
                book.setPage(pdf.getPage());
                book.setDesc(editText.getText().toString());
                addBookmarks(context, book);
                Toast.makeText(context, addResultMessage, Toast.LENGTH_SHORT).show();
                editDialog = null;
                return true;
            }
        });
        editText.setSingleLine();
        if(SystemUtil.needWhiteBackgroundForTheme(context)) {
            editText.setBackgroundColor(Color.WHITE);
        }
        editDialog = new AlertDialog.Builder(context).setTitle(dialogTitle).setView(editText).setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bookmark book = new Bookmark();
                book.setPage(pdf.getPage());
                book.setDesc(editText.getText().toString());
                addBookmarks(context, book);
                Toast.makeText(context, addResultMessage, Toast.LENGTH_SHORT).show();
                editDialog = null;
            }
        }).setNegativeButton(cancelButtonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editDialog = null;
            }
        }).show();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }
}

/*
 * Shows one page at a time of the signed-in member's book-club ebooks fetched from the server,
 * filtered by category, file type, search text and sort order, and lets the user download, cancel
 * or open each title. onCreateView restores the saved filters and sort choice, builds the category
 * list, wires every view to this fragment as listener and then calls refreshList. refreshList
 * clamps currentPageIndex and requests that page 1-based. connectionSuccess stores the reply in
 * bookClubList, redraws the adapter and recomputes lastPageIndex through changePageUi. Each row's
 * button state comes from the local book database and the shared download manager, whose callbacks
 * find the row again by its PurchaseInfo tag; tapping a series row opens a nested instance of this
 * fragment for that series.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.response.ResBookClubList;
import com.garvirio.crema.lunar.ui.fragment.interfaces.PasswordCheckResult;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.PurchaseCategory;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * The same instance serves as click, long-click, download and key-press listener for every view it
 * wires up. onClick therefore dispatches on view id, and row-level views identify their title
 * through the keyed R.id.position tag rather than through their position.
 */
public class BookClubListFragment extends CremaFragment implements View.OnClickListener, CremaBookDownloadManager.IAddBookListener, View.OnLongClickListener, BaseActivity.onKeyPressedListener {
    /**
     * Argument key for the series PurchaseInfo whose child titles this instance lists. When it is
     * absent the top-level list is shown, the back button keeps its default background and the
     * flat sort preference key is used.
     */
    public static final String KEY_PARENT_BOOK_KEY = "KEY_PARENT_BOOK_KEY";
    /**
     * Argument key that carries the parent's search text into a nested series instance, so the
     * child list opens with the same filter and with the search bar already visible and filled.
     */
    public static final String KEY_PARENT_SEARCH_TEXT = "KEY_PARENT_SEARCH_TEXT";

    /**
     * Server file-type filter code chosen in the option menu: "01", "09", "02", "08", "10", or
     * empty for all types. It is restored from and saved to KEY_BOOK_CLUB_FILE_TYPE_2.
     */
    private String contentsType = "";

    /**
     * Account loaded in onCreateView. getView reads its storeId and userNo for every row, so it
     * must be non-null before the list adapter draws anything.
     */
    private UserInfo yes24UserInfo;

    /**
     * Display text of the chosen sort option. setOrderFlag turns it into orderBy and sort, and
     * sortingDialog saves it under the flat or the series preference key.
     */
    private String sortSelectedValue;
    /**
     * Zero-based index of the last page. changePageUi recomputes it from each reply's total count
     * and clamps it at zero, so it is never negative.
     */
    private int lastPageIndex = 0;
    /**
     * Rows per page, sent with every request and used to derive the page count. It is 6 by
     * default; onCreateView raises it to 10 on Expert devices and 7 on Grande devices.
     */
    private int itemCount = 6;
    /**
     * Zero-based page on screen. The pager buttons may push it out of range, but refreshList
     * clamps it into 0..lastPageIndex and sends it plus one.
     */
    private int currentPageIndex = 0;
    /**
     * String that getView compares with each row's regDate to decide whether the new badge shows.
     */
    private String regDate = "";

    /**
     * Numeric sort key sent with each request together with sort; setOrderFlag always sets the two
     * as a pair.
     */
    private int orderBy;
    private int sort;

    /**
     * Current search filter, where null or empty means none. It is sent with each request and
     * bolded inside matching titles, and it is passed on to nested series lists.
     */
    public String searchText;
    /**
     * Today's date in the Asia/Seoul zone, formatted yyyy-MM-dd and set once in onCreateView.
     */
    public String currentKoreaDate;

    public View btnMoveShelf;

    private View ivBookClubListSearch;
    private View ivBookClubListOrder;
    private View rlShelfSubmenuSearch;
    private EditText edittextSearch;
    private View btnSearchDelete;
    private View btnSearchRun;
    private View buttonSearchClose;
    private TextView tvBookClubListSelectCount;
    private TextView tvBookClubListCategorySelect;
    private ListView lvBookClubList;
    private View tvListEmptyMsg;
    private View btnPageLast;
    private View llPageBackgroundArea;
    private View btnPageNext;
    private TextView textCurrentPage;
    private TextView textTotalPage;
    private View btnPagePrev;
    private View btnPageFirst;
    private View llDownloadPurchaseInfo;
    private TextView tvDownloadPurchaseInfo;
    private View tvCancelDownloadAll;
    private TextView tvTitleName;
    private View ivOptionSelect;
    private View flBookClubListOption;

    private View llBookClubListFileTypeAll;
    private View llBookClubListFileTypeEpub;
    private View llBookClubListFileTypeEpub3_0;
    private View llBookClubListFileTypePdf;
    private View llBookClubListFileTypeMpdf;
    private View llBookClubListFileTypeComic;

    /**
     * Series parent taken from the arguments, or null for the top-level list. Its seriesCode is
     * parsed to an int for each request, and its title heads the page in changePageUi.
     */
    private PurchaseInfo parentBookKey;
    /**
     * Categories offered by the selector dialog: an all-categories entry at index 0, then the
     * database categories, with the one whose dispNo is 017001016 moved to the end.
     */
    private ArrayList<PurchaseCategory> categoryList;
    /**
     * Index into categoryList whose entry's dispNo is sent with each request; the grid adapter
     * also reads it to place the check mark.
     */
    private int categorySelectIndex; // 전체
    /**
     * Rows from the last successful reply. It stays null until then, and getCount reports null as
     * zero rows.
     */
    private ArrayList<ResBookClubList.EbookListClass> bookClubList;
    /**
     * Category grid dialog built once in onCreateView. It opens from the category label and closes
     * on a selection or on its close icon.
     */
    private AlertDialog categoryDialog;
    /**
     * Page-jump dialog, replaced on every showMovePageDialog call so that the DONE handler
     * dismisses the dialog currently on screen.
     */
    private AlertDialog pageMoveDialog;

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public boolean onMenu() {
        return false;
    }

    /**
     * Child views of one book row, stored as the row's plain tag so that recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        AsyncImageView aivBuylistThumbnail;
        View imageThumbnailSecret;
        ImageView ivBookType;
        View ivBookNew;
        View vPurchaseDisable;
        TextView tvBuylistTitle;
        TextView tvBuylistAuthor;
        TextView tvBuylistPublisher;
        TextView tvBuylistPurchaseDate;
        TextView tvBuylistSize;
        TextView tvBuylistFileType;
        TextView tvBuylistCategory;

        View flDownloadProgress;
        ProgressBar pbPercent;
        TextView tvDownloadProgress;
    }


    /**
     * Adapter over bookClubList. getItem indexes the list directly, so the ListView asks only for
     * positions below getCount.
     */
    BaseAdapter bookClubListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return bookClubList == null ? 0 : bookClubList.size();
        }

        @Override
        public Object getItem(int position) {
            return bookClubList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_book_club_list, null);

                viewHolder = new ViewHolder();

                // 셀플, 사운드업, 라인 일 때는 책 리스트 패딩 조정
                if (Utils.isSound || Utils.isSoundUp || Utils.isLine || Utils.isShine) {
                    convertView.setPadding(0, Utils.dpToPixel(10, getActivity()), 0, Utils.dpToPixel(9, getActivity()));
                } else if (Utils.isGrande) {
                    convertView.setPadding(0, Utils.dpToPixel(10, getActivity()), 0, Utils.dpToPixel(10, getActivity()));
                } else if (Utils.isCARTA) {
                    convertView.setPadding(0, Utils.dpToPixel(5, getActivity()), 0, Utils.dpToPixel(4, getActivity()));
                } else if (Utils.isCartaG) {
                    convertView.setPadding(0, Utils.dpToPixel(8, getActivity()), 0, Utils.dpToPixel(8, getActivity()));
                }

                viewHolder.aivBuylistThumbnail = (AsyncImageView) convertView.findViewById(R.id.aiv_buylist_thumbnail);
                viewHolder.imageThumbnailSecret = convertView.findViewById(R.id.image_thumbnail_secret);
                viewHolder.ivBookType = (ImageView) convertView.findViewById(R.id.iv_book_type);
                viewHolder.ivBookNew = convertView.findViewById(R.id.iv_book_new);
                viewHolder.vPurchaseDisable = convertView.findViewById(R.id.v_purchase_disable);

                viewHolder.tvBuylistTitle = (TextView) convertView.findViewById(R.id.tv_buylist_title);
                viewHolder.tvBuylistAuthor = (TextView) convertView.findViewById(R.id.tv_buylist_author);
                viewHolder.tvBuylistPublisher = (TextView) convertView.findViewById(R.id.tv_buylist_publisher);
                viewHolder.tvBuylistPurchaseDate = (TextView) convertView.findViewById(R.id.tv_buylist_purchases_date);
                viewHolder.tvBuylistSize = (TextView) convertView.findViewById(R.id.tv_buylist_size);
                viewHolder.tvBuylistFileType = (TextView) convertView.findViewById(R.id.tv_buylist_file_type);
                viewHolder.tvBuylistCategory = (TextView) convertView.findViewById(R.id.tv_buylist_category);

                viewHolder.flDownloadProgress = convertView.findViewById(R.id.fl_download_progress);
                viewHolder.pbPercent = (ProgressBar) convertView.findViewById(R.id.pb_percent);
                viewHolder.tvDownloadProgress = (TextView) convertView.findViewById(R.id.tv_download_progress);

                // The holder goes in the plain tag. The keyed R.id.position tag set further down
                // holds the PurchaseInfo, so the two tags never overwrite each other.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ResBookClubList.EbookListClass item = (ResBookClubList.EbookListClass) getItem(position);
            // A fresh PurchaseInfo is built on each draw from the server item plus the member's
            // store and user number. The tags, click handlers and database lookups all use this
            // object.
            PurchaseInfo purchaseInfo = new PurchaseInfo(item, yes24UserInfo.storeId, yes24UserInfo.userNo);


            {
                // 공통

                viewHolder.aivBuylistThumbnail.setVisibility(View.VISIBLE);
                // These defaults describe a plain, unlocked, non-series book with no new badge;
                // the branches below hide or reveal views starting from here.
                viewHolder.imageThumbnailSecret.setVisibility(View.GONE);
                viewHolder.ivBookType.setVisibility(View.VISIBLE);
                viewHolder.ivBookNew.setVisibility(View.GONE);
                viewHolder.vPurchaseDisable.setVisibility(View.GONE);

                viewHolder.tvBuylistPurchaseDate.setVisibility(View.VISIBLE);

                // The download button starts enabled; the not-uploaded and expired-rental branches
                // are the ones that disable it.
                viewHolder.flDownloadProgress.setVisibility(View.VISIBLE);
                viewHolder.flDownloadProgress.setEnabled(true);
                viewHolder.tvDownloadProgress.setEnabled(true);

                viewHolder.tvBuylistSize.setVisibility(View.VISIBLE);

                viewHolder.tvBuylistTitle.setText(purchaseInfo.title);
                viewHolder.tvBuylistAuthor.setText(purchaseInfo.authorName);
                viewHolder.tvBuylistPublisher.setText(purchaseInfo.publishingName);
                // The size is appended after a separator; the series branches hide it again.
                viewHolder.tvBuylistSize.setText(" | " + getString(R.string.book_file_size) + purchaseInfo.getFileSizeString());

                // Uses a fixed fallback label when getCategoryName returns empty for this
                // categoryNo.
                String categoryData = TextUtils.isEmpty(getCategoryName(purchaseInfo.categoryNo)) ? "기타" : getCategoryName(purchaseInfo.categoryNo);

                viewHolder.tvBuylistCategory.setText(categoryData);

                // A hit in the view's hard cache is shown at once. On a miss the placeholder is
                // set before the async load starts, so a recycled row does not keep showing the
                // previous cover while it loads.
                Bitmap currentImage = viewHolder.aivBuylistThumbnail.getHardCache(purchaseInfo.thumbnailUrl);
                if (currentImage == null) {
                    viewHolder.aivBuylistThumbnail.setImageResource(R.drawable.icon_noimage);
                    viewHolder.aivBuylistThumbnail.setIsAsyncFileLoad(true);
                    viewHolder.aivBuylistThumbnail.loadImage(purchaseInfo.thumbnailUrl, false);
                } else {
                    viewHolder.aivBuylistThumbnail.setImageBitmap(currentImage);
                }

                // String comparison: compareTo returns zero or a positive difference when the
                // item's regDate sorts at or after the field, so > -1 means >= 0. Rows that are
                // already downloaded and openable hide the badge again further down.
                if (purchaseInfo.regDate.compareTo(regDate) > -1) {
                    viewHolder.ivBookNew.setVisibility(View.VISIBLE);
                }

                // Product type "2" is a series. It gets the series label and no size, and its
                // button is INVISIBLE, which keeps the layout space but takes no taps; the
                // download-state logic below is skipped.
                if (Integer.toString(2).equals(purchaseInfo.productType)) {
                    viewHolder.ivBookType.setImageResource(R.drawable.label_series);
                    viewHolder.tvBuylistSize.setVisibility(View.GONE);
                    viewHolder.flDownloadProgress.setVisibility(View.INVISIBLE);
                    viewHolder.tvBuylistFileType.setText("SERIES");
                } else {
                    // The three EPUB variants share one label, and sub-types "2" and "3" replace
                    // it with the EPUB 3.0 label.
                    if ("EPUB".equals(purchaseInfo.contentsType) || "EPUB_KPC".equals(purchaseInfo.contentsType) || "EPUB_LWD".equals(purchaseInfo.contentsType)) {
                        viewHolder.ivBookType.setImageResource(R.drawable.label_epub);
                        viewHolder.tvBuylistFileType.setText("EPUB");

                        if ("2".equals(purchaseInfo.contentsSubType) || "3".equals(purchaseInfo.contentsSubType)) {
                            viewHolder.ivBookType.setImageResource(R.drawable.label_epub3);
                            viewHolder.tvBuylistFileType.setText("EPUB 3.0");
                        }
                    } else if ("EPUB_COMIC".equals(purchaseInfo.contentsType) || "COMIC".equals(purchaseInfo.contentsType)) {
                        viewHolder.ivBookType.setImageResource(R.drawable.label_cpub);
                        viewHolder.tvBuylistFileType.setText("COMIC");
                    } else if ("PDF".equals(purchaseInfo.contentsType)) {
                        viewHolder.ivBookType.setImageResource(R.drawable.label_pdf);
                        viewHolder.tvBuylistFileType.setText("PDF");

                        // PDF sub-type "2" gets the m.PDF label, the same label PDF_EDU uses.
                        if ("2".equals(purchaseInfo.contentsSubType)) {
                            viewHolder.ivBookType.setImageResource(R.drawable.label_m_pdf);
                            viewHolder.tvBuylistFileType.setText("m.PDF");
                        }
                    } else if ("USER_ZIP".equals(purchaseInfo.contentsType)) {
                        viewHolder.ivBookType.setImageResource(R.drawable.label_zip);
                        viewHolder.tvBuylistFileType.setText("ZIP");
                    } else if ("PDF_EDU".equals(purchaseInfo.contentsType)) {
                        viewHolder.ivBookType.setImageResource(R.drawable.label_m_pdf);
                        viewHolder.tvBuylistFileType.setText("m.PDF");
                    }


                    // No local record means the title is not downloaded yet, so the button shows a
                    // queue, progress or download state. A record means the button opens the book,
                    // offers an update, or reports an expired rental.
                    BookInfo currentBook = getDBHelper().selectBookInfo(purchaseInfo);
                    if (currentBook == null) {

                        // Queued in the download manager but not the active item, so it shows as
                        // waiting with an empty bar.
                        if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(purchaseInfo)
                                && !CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo)) {
                            viewHolder.tvDownloadProgress.setText(R.string.download_stay);
                            viewHolder.tvDownloadProgress.setSelected(false);
                            viewHolder.pbPercent.setProgress(0);
                        } else if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo)
                                && CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.DOWNNLOAD) {
                            // Active item in the DOWNNLOAD phase. The bar is left untouched so
                            // that addBookProgress can keep filling it.
                            viewHolder.tvDownloadProgress.setText(R.string.purchase_download_ing);
                            viewHolder.tvDownloadProgress.setSelected(false);
                        } else if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo)
                                && CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.REGISTER) {
                            // Active item in the REGISTER phase; addBookProgress switches to this
                            // same label once progress reaches 100 percent.
                            viewHolder.tvDownloadProgress.setText(R.string.registering);
                            viewHolder.tvDownloadProgress.setSelected(false);
                            viewHolder.pbPercent.setProgress(0);
                        } else if ("0".equals(purchaseInfo.isCdnUpload)) {
                            // An isCdnUpload value of "0" disables both the label and the button,
                            // so nothing can be fetched.
                            viewHolder.tvDownloadProgress.setText(R.string.ready);
                            viewHolder.tvDownloadProgress.setEnabled(false);
                            viewHolder.pbPercent.setProgress(0);
                            viewHolder.flDownloadProgress.setEnabled(false);
                        } else if (Utils.isRentType(purchaseInfo)) {
                            // For a rental with a non-empty download flag other than "2", an
                            // expired period disables the button. An empty flag or a flag of "2"
                            // skips the period check and offers download.
                            if (!TextUtils.isEmpty(purchaseInfo.download) && !"2".equals(purchaseInfo.download)) {
                                if (!Utils.isAvailableRent(purchaseInfo)) {
                                    viewHolder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.remain_date_over);

                                    // With userSelected "2" the label reads download, but the
                                    // button below is still disabled.
                                    if (purchaseInfo.userSelected.equals("2")) {
                                        viewHolder.tvDownloadProgress.setText(R.string.download);
                                    }

                                    viewHolder.tvDownloadProgress.setEnabled(false);
                                    viewHolder.pbPercent.setProgress(0);
                                    viewHolder.flDownloadProgress.setEnabled(false);
                                } else {
                                    viewHolder.tvDownloadProgress.setText(R.string.download);
                                    viewHolder.tvDownloadProgress.setSelected(false);
                                    viewHolder.pbPercent.setProgress(0);
                                    viewHolder.flDownloadProgress.setEnabled(true);
                                }
                            } else {
                                viewHolder.tvDownloadProgress.setText(R.string.download);
                                viewHolder.tvDownloadProgress.setSelected(false);
                                viewHolder.pbPercent.setProgress(0);
                                viewHolder.flDownloadProgress.setEnabled(true);
                            }
                        } else {
                            viewHolder.tvDownloadProgress.setText(R.string.download);
                            viewHolder.tvDownloadProgress.setSelected(false);
                            viewHolder.pbPercent.setProgress(0);
                            viewHolder.flDownloadProgress.setEnabled(true);
                        }
                    } else {
                        // An available update takes precedence over both the rental checks and the
                        // plain open state.
                        if (Utils.isUpdateContents(currentBook, purchaseInfo)) {
                            viewHolder.tvDownloadProgress.setText(R.string.update);
                            viewHolder.tvDownloadProgress.setSelected(false);
                        } else if (Utils.isRentType(purchaseInfo)) {
                            if (!Utils.isAvailableRent(purchaseInfo)) {
                                // An expired rental still opens if its stored record has an
                                // extended date; otherwise it is shown disabled as expired.
                                if (Utils.isExtendRentDate(currentBook, purchaseInfo)) {
                                    viewHolder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.open);
                                    // The selected state marks the button as open, and onClick
                                    // reads isSelected to choose between the viewer and a
                                    // download.
                                    viewHolder.tvDownloadProgress.setSelected(true);
                                } else {
                                    viewHolder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.remain_date_over);
                                    viewHolder.tvDownloadProgress.setEnabled(false);
                                    viewHolder.pbPercent.setProgress(0);
                                    viewHolder.flDownloadProgress.setEnabled(false);
                                }
                            } else {
                                viewHolder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.open);
                                viewHolder.tvDownloadProgress.setSelected(true);
                                viewHolder.ivBookNew.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.open);
                            viewHolder.tvDownloadProgress.setSelected(true);
                            viewHolder.ivBookNew.setVisibility(View.GONE);
                        }

                        // A book with a lock password hides its cover, type label, badge and
                        // author and keeps only the first two title characters. For example, a
                        // five-character title becomes its first two characters plus "...", while
                        // a title of two characters or fewer is shown whole.
                        if (!TextUtils.isEmpty(currentBook.lockPW)) {
                            viewHolder.aivBuylistThumbnail.setVisibility(View.GONE);
                            viewHolder.imageThumbnailSecret.setVisibility(View.VISIBLE);

                            viewHolder.ivBookNew.setVisibility(View.GONE);

                            viewHolder.ivBookType.setVisibility(View.GONE);

                            String lockTitle = currentBook.title.length() > 2 ? currentBook.title.substring(0, 2) + "..." : currentBook.title;
                            viewHolder.tvBuylistTitle.setText(lockTitle);

                            viewHolder.tvBuylistAuthor.setVisibility(View.GONE);
                        }
                    }

                }

                // Bolds the first occurrence of searchText in the title. indexOf is
                // case-sensitive, so a search for "ab" leaves "AB" plain.
                if (!TextUtils.isEmpty(searchText) && purchaseInfo.title.indexOf(searchText) > -1) {
                    SpannableStringBuilder style = new SpannableStringBuilder(purchaseInfo.title);
                    style.setSpan(new StyleSpan(Typeface.BOLD), purchaseInfo.title.indexOf(searchText), purchaseInfo.title.indexOf(searchText) + searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.tvBuylistTitle.setText(style);
                }
            }

            {
                // 시리즈 상품 처리
                if (Integer.toString(2).equals(purchaseInfo.productType)) {
                    // Series rows hide both the publication date and the size.
                    viewHolder.tvBuylistPurchaseDate.setVisibility(View.GONE);
                    viewHolder.tvBuylistSize.setVisibility(View.GONE);
                } else {
                    // Rewrites ebookDate from the yyyy-MM-dd'T'HH:mm:ss pattern to yyyy.MM.dd
                    // behind a publication-date prefix.
                    viewHolder.tvBuylistPurchaseDate.setText(String.format("출간일 : %s", Utils.DateFormatChanger(purchaseInfo.ebookDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy.MM.dd")));
                }
            }

            {
                // Both tags are needed. addBookProgress and addBookFailed find this button through
                // the plain tag with findViewWithTag, while onClick reads the keyed tag.
                viewHolder.flDownloadProgress.setTag(purchaseInfo);
                viewHolder.flDownloadProgress.setTag(R.id.position, purchaseInfo);
                viewHolder.flDownloadProgress.setOnClickListener(BookClubListFragment.this);

                // Row clicks and long clicks read this keyed tag to know which title was pressed.
                convertView.setTag(R.id.position, purchaseInfo);
                convertView.setOnLongClickListener(BookClubListFragment.this);
                convertView.setOnClickListener(BookClubListFragment.this);
            }

            return convertView;
        }
    };

    /**
     * Reloads the current page whenever the download-complete broadcast arrives, so a finished
     * title switches to its open state.
     */
    private final BroadcastReceiver purchaseBookDownloadSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        getActivity().registerReceiver(purchaseBookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.MYYES_DOWN_OK"));
        // Added here but removed only in onDestroy. Callbacks may therefore arrive after
        // onDestroyView, which is why the progress and failure handlers check getView for null.
        CremaBookDownloadManager.getInstance(getActivity()).addDownloadListener(this);

        yes24UserInfo = CremaAccountManager.getInstance().getYes24UserInfo();
        parentBookKey = getArguments() == null ? null : (PurchaseInfo) getArguments().getSerializable(KEY_PARENT_BOOK_KEY);
        // Series child lists use their own sort preference, defaulting to serial number; every
        // other case defaults to registration date.
        if (parentBookKey == null || !parentBookKey.productType.equals(Integer.toString(2))) {
            sortSelectedValue = JHPreferenceManager.getInstance(getActivity(), "pref").getString("KEY_FLAT_RATE_LIST_SORT_TYPE_2", getString(R.string.sort_value_reg_date));
        } else {
            sortSelectedValue = JHPreferenceManager.getInstance(getActivity(), "pref").getString("KEY_FLAT_RATE_LIST_SERIES_SORT_TYPE_2", getString(R.string.sort_value_serial_number));
        }
        setOrderFlag(sortSelectedValue);

        // Loads the categories for the selector from the local database.
        categoryList = getDBHelper().selectCategoryList(3);

        PurchaseCategory hiddenCate = null;
        // Finds the category with this dispNo; if several match, the last one found is kept.
        for (PurchaseCategory item : categoryList) {
            if (item.dispNo.equals("017001016")) {
                hiddenCate = item;
            }
        }

        // The all-categories entry at index 0 is where categorySelectIndex starts, so the first
        // request uses this entry's dispNo.
        categoryList.add(0, new PurchaseCategory("", "0", "카테고리 전체"));

        // Removing and then re-adding the matched category moves it to the end of the list.
        if (hiddenCate != null) {
            categoryList.remove(hiddenCate);
            categoryList.add(hiddenCate);
        }

        // Formatted in the Asia/Seoul zone whatever the device's own zone is.
        currentKoreaDate = DateTime.now(DateTimeZone.forID("Asia/Seoul")).toString(DateTimeFormat.forPattern("yyyy-MM-dd"));
        // Restores the saved file-type filter; the option menu further down is selected to match
        // it.
        contentsType = Yes24PrefrenceManager.getInstance(getActivity()).getString("KEY_BOOK_CLUB_FILE_TYPE_2", "");

        // Larger screens get more rows per page, which also changes how many pages changePageUi
        // computes.
        if (Utils.isExpert)
            itemCount = 10;
        else if (Utils.isGrande)
            itemCount = 7;

        View rootView = inflater.inflate(R.layout.fragment_book_club_list, container, false);
        {
            // 상단

            btnMoveShelf = rootView.findViewById(R.id.btn_move_shelf);
            btnMoveShelf.setOnClickListener(this);

            // Inside a series the back button takes the previous-page background; in both modes a
            // tap calls onBackPressed.
            if (parentBookKey != null) {
                btnMoveShelf.setBackgroundResource(R.drawable.btn_page_prev);
            }

            tvTitleName = (TextView) rootView.findViewById(R.id.tv_title_name);

            ivOptionSelect = rootView.findViewById(R.id.iv_option_select);
            ivOptionSelect.setOnClickListener(this);

            ivBookClubListSearch = rootView.findViewById(R.id.iv_book_club_list_search);
            ivBookClubListSearch.setOnClickListener(this);

            ivBookClubListOrder = rootView.findViewById(R.id.iv_book_club_list_order);
            ivBookClubListOrder.setOnClickListener(this);
        }

        {
            rlShelfSubmenuSearch = rootView.findViewById(R.id.rl_shelf_submenu_search);

            edittextSearch = (EditText) rootView.findViewById(R.id.edittext_search);
            // The keyboard's search action runs the same path as the search button; any other
            // action is left to the default handling.
            edittextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        btnSearchRun.performClick();
                        return true;
                    }
                    return false;
                }
            });

            btnSearchDelete = rootView.findViewById(R.id.btn_search_delete);
            btnSearchDelete.setOnClickListener(this);

            btnSearchRun = rootView.findViewById(R.id.btn_search_run);
            btnSearchRun.setOnClickListener(this);

            buttonSearchClose = rootView.findViewById(R.id.button_search_close);
            buttonSearchClose.setOnClickListener(this);

            // A nested series instance inherits the parent's search: the bar opens pre-filled and
            // the first request already carries the filter.
            if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(KEY_PARENT_SEARCH_TEXT))) {
                searchText = getArguments().getString(KEY_PARENT_SEARCH_TEXT);
                rlShelfSubmenuSearch.setVisibility(View.VISIBLE);
                edittextSearch.setText(searchText);
            }
        }


        {
            tvBookClubListSelectCount = (TextView) rootView.findViewById(R.id.tv_book_club_list_select_count);

            tvBookClubListCategorySelect = (TextView) rootView.findViewById(R.id.tv_book_club_list_category_select);
            tvBookClubListCategorySelect.setOnClickListener(this);
            // categorySelectIndex is still 0 here, so the label shows the all-categories entry.
            tvBookClubListCategorySelect.setText(categoryList.get(categorySelectIndex).dispNm);

            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_category_select, null);

            if (Utils.isShine || Utils.isCARTA)
                dialogView.setBackgroundResource(R.color.white);

            dialogView.findViewById(R.id.iv_dialog_close).setOnClickListener(this);
            GridView gvDialogList = (GridView) dialogView.findViewById(R.id.gv_dialog_list);
            gvDialogList.setAdapter(categorySelectListAdapter);
            gvDialogList.setNumColumns(2);
            // Picking a category resets to the first page, closes the dialog and reloads the list.
            gvDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    categorySelectIndex = position;
                    tvBookClubListCategorySelect.setText(categoryList.get(categorySelectIndex).dispNm);
                    currentPageIndex = 0;

                    if (categoryDialog != null && categoryDialog.isShowing())
                        categoryDialog.dismiss();

                    refreshList();

                }
            });

            // Built once and reused. The grid adapter reads categorySelectIndex on each draw to
            // decide where the check mark goes.
            categoryDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        }
        {
            lvBookClubList = (ListView) rootView.findViewById(R.id.lv_book_club_list);
            lvBookClubList.setAdapter(bookClubListAdapter);

            tvListEmptyMsg = rootView.findViewById(R.id.tv_list_empty_msg);
        }
        {
            btnPageFirst = rootView.findViewById(R.id.btn_page_first);
            btnPageFirst.setOnClickListener(this);

            btnPagePrev = rootView.findViewById(R.id.btn_page_prev);
            btnPagePrev.setOnClickListener(this);

            llPageBackgroundArea = rootView.findViewById(R.id.ll_page_background_area);
            llPageBackgroundArea.setOnClickListener(this);

            textCurrentPage = (TextView) rootView.findViewById(R.id.text_current_page);
            textTotalPage = (TextView) rootView.findViewById(R.id.text_total_page);

            btnPageNext = rootView.findViewById(R.id.btn_page_next);
            btnPageNext.setOnClickListener(this);

            btnPageLast = rootView.findViewById(R.id.btn_page_last);
            btnPageLast.setOnClickListener(this);
        }

        {
            // 다운로드 진행 정보 레이아웃
            llDownloadPurchaseInfo = rootView.findViewById(R.id.ll_download_purchase_info);
            tvDownloadPurchaseInfo = (TextView) rootView.findViewById(R.id.tv_download_purchase_info);

            tvCancelDownloadAll = rootView.findViewById(R.id.tv_cancel_download_all);
            tvCancelDownloadAll.setOnClickListener(this);
        }
        {
            // FL 메뉴
            flBookClubListOption = rootView.findViewById(R.id.fl_book_club_list_option);
            flBookClubListOption.setOnClickListener(this);

            llBookClubListFileTypeAll = rootView.findViewById(R.id.ll_book_club_list_file_type_all);
            llBookClubListFileTypeAll.setOnClickListener(this);

            llBookClubListFileTypeEpub = rootView.findViewById(R.id.ll_book_club_list_file_type_epub);
            llBookClubListFileTypeEpub.setOnClickListener(this);

            llBookClubListFileTypeEpub3_0 = rootView.findViewById(R.id.ll_book_club_list_file_type_epub_3_0);
            llBookClubListFileTypeEpub3_0.setOnClickListener(this);

            llBookClubListFileTypePdf = rootView.findViewById(R.id.ll_book_club_list_file_type_pdf);
            llBookClubListFileTypePdf.setOnClickListener(this);

            llBookClubListFileTypeMpdf = rootView.findViewById(R.id.ll_book_club_list_file_type_mpdf);
            llBookClubListFileTypeMpdf.setOnClickListener(this);

            llBookClubListFileTypeComic = rootView.findViewById(R.id.ll_book_club_list_file_type_comic);
            llBookClubListFileTypeComic.setOnClickListener(this);

            // Marks the option that matches the saved file-type code; an empty or unknown code
            // selects the all-types option.
            if ("01".equals(contentsType)) {
                llBookClubListFileTypeEpub.setSelected(true);
            } else if ("09".equals(contentsType)) {
                llBookClubListFileTypeEpub3_0.setSelected(true);
            } else if ("02".equals(contentsType)) {
                llBookClubListFileTypePdf.setSelected(true);
            } else if ("08".equals(contentsType)) {
                llBookClubListFileTypeMpdf.setSelected(true);
            } else if ("10".equals(contentsType)) {
                llBookClubListFileTypeComic.setSelected(true);
            } else {
                llBookClubListFileTypeAll.setSelected(true);
            }
        }

        // Requests the first page with the filters, sort and page size restored above.
        refreshList();
        // The member's book-club records (whose full-sync dialog onDestroyView closes).
        getEbookFlatRateList();

        return rootView;
    }

    /**
     * Grid adapter for the category dialog; the selected position shows its check mark and
     * selected text.
     */
    private BaseAdapter categorySelectListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                holder = new ViewHolder();
                View view = inflater.inflate(R.layout.item_sortname, null);
                holder.mTextViewName = (TextView) view.findViewById(R.id.myTextView);
                holder.mCheck = (ImageView) view.findViewById(R.id.imageView);
                view.setTag(holder);

                convertView = view;

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PurchaseCategory categryClassData = (PurchaseCategory) getItem(position);

            holder.mTextViewName.setText(categryClassData.dispNm);
            // Checked on every draw, so once categorySelectIndex changes, the next redraw of the
            // grid moves the check mark.
            if (position == categorySelectIndex) {
                holder.mTextViewName.setSelected(true);
                holder.mCheck.setVisibility(View.VISIBLE);
            } else {
                holder.mTextViewName.setSelected(false);
                holder.mCheck.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        // This holder shadows the row ViewHolder of the same name, but only inside this adapter.
        class ViewHolder {
            TextView mTextViewName;
            ImageView mCheck;
        }
    };

    /**
     * Clamps currentPageIndex into 0..lastPageIndex, then requests that page 1-based with every
     * current filter, or shows the network dialog when offline. For example, with lastPageIndex 2,
     * pressing next on index 2 makes it 3, which is clamped back to 2 and reloaded. The series
     * code is sent as an int, or 0 for the top level; a non-numeric code throws
     * NumberFormatException.
     */
    private void refreshList() {
        if (currentPageIndex < 0)
            currentPageIndex = 0;

        // lastPageIndex comes from the previous reply. Before any reply it is 0, so every request
        // made then is held at the first page.
        if (currentPageIndex > lastPageIndex)
            currentPageIndex = lastPageIndex;

        if (NetworkUtil.isNetworkStat(context)) {
            getBookClubList(searchText, categoryList.get(categorySelectIndex).dispNo, contentsType, orderBy, sort, currentPageIndex + 1, itemCount, parentBookKey == null ? 0 : Integer.parseInt(parentBookKey.seriesCode));
        } else {
            showNetworkDialogForBookClub(context, this);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(purchaseBookDownloadSuccess);

        // Closes the loading dialog if it is still showing so that it does not outlive the view.
        if (mDialogBookClubLoading != null && mDialogBookClubLoading.isShowing()) {
            mDialogBookClubLoading.dismiss();
            mDialogBookClubLoading = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The download listener added in onCreateView goes with the fragment.
        CremaBookDownloadManager.getInstance(getActivity()).removeListener(this);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The key listener feeds onNextPage and onPreviousPage only while the fragment is resumed,
        // and onPause removes it. The host activity must be a BaseActivity for this cast.
        BaseActivity act = (BaseActivity) getActivity();
        act.addKeyPressedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseActivity act = (BaseActivity) getActivity();
        act.removeKeyPressedListener(this);
    }

    private void changePageUi(int totalPage) {
        // The argument is the item count, not a page count. For example, 13 items at 6 per page
        // gives ceil(13/6) = 3 pages, so lastPageIndex is 2; 0 items gives -1, which is clamped to
        // 0.
        lastPageIndex = (int) Math.ceil((double) totalPage / (double) itemCount) - 1;
        if (lastPageIndex < 0) {
            lastPageIndex = 0;
        }

        // Enables pager buttons by position: a single page disables all four, the first page
        // disables the backward pair, and the last page disables the forward pair.
        if (lastPageIndex <= 0) {
            btnPageFirst.setEnabled(false);
            btnPagePrev.setEnabled(false);
            btnPageNext.setEnabled(false);
            btnPageLast.setEnabled(false);
        } else if (currentPageIndex <= 0) {
            btnPageFirst.setEnabled(false);
            btnPagePrev.setEnabled(false);
            btnPageNext.setEnabled(true);
            btnPageLast.setEnabled(true);
        } else if (currentPageIndex >= lastPageIndex) {
            btnPageFirst.setEnabled(true);
            btnPagePrev.setEnabled(true);
            btnPageNext.setEnabled(false);
            btnPageLast.setEnabled(false);
        } else {
            btnPageFirst.setEnabled(true);
            btnPagePrev.setEnabled(true);
            btnPageNext.setEnabled(true);
            btnPageLast.setEnabled(true);
        }

        // Both numbers are shown 1-based.
        textTotalPage.setText(Integer.toString(lastPageIndex + 1));
        textCurrentPage.setText(Integer.toString(currentPageIndex + 1));

        if (parentBookKey != null) {
            // In series mode the title shows the series name followed by the total item count in
            // parentheses.
            tvTitleName.setText(String.format("%s(%d)", parentBookKey.title, totalPage));
        }
    }

    @Override
    public void connectionSuccess(final JHHttpConnection.IDataSet result, final String identifier) {
        super.connectionSuccess(result, identifier);
        if ("IDENTIFIER_BOOK_CLUB_LIST".equals(identifier)) {
            AsyncTask<Void, Void, ResBookClubList> handler = new AsyncTask<Void, Void, ResBookClubList>() {

                @Override
                protected void onPreExecute() {
                    showLoadingDialog();
                }

                @Override
                protected ResBookClubList doInBackground(Void... params) {
                    return (ResBookClubList) ((CremaDataSet) result).getData();
                }

                @Override
                protected void onPostExecute(ResBookClubList response) {
                    // A resultCode of 100 is the success case. Any other code shows the server
                    // message and keeps the previous rows and pager state.
                    if (response.resultCode == 100) {
                        bookClubList = response.ebookList;
                        bookClubListAdapter.notifyDataSetChanged();
                        // The count shown is the reply's total number of selected titles, not the
                        // number of rows on this page.
                        tvBookClubListSelectCount.setText(String.format("나의 북클럽(%d권 선택)", response.totSelectCnt));

                        // An empty page hides the list and shows the empty-list message instead.
                        if (bookClubList.size() > 0) {
                            lvBookClubList.setVisibility(View.VISIBLE);
                            tvListEmptyMsg.setVisibility(View.GONE);
                        } else {
                            lvBookClubList.setVisibility(View.GONE);
                            tvListEmptyMsg.setVisibility(View.VISIBLE);
                        }

                        // Runs after bookClubList has been replaced, so the pager reflects this
                        // reply's total.
                        changePageUi(response.totCnt);

                    } else {
                        Toast.makeText(context, response.resultMessage, Toast.LENGTH_SHORT).show();
                    }

                    // Dismissed on both the success and the error path.
                    dismissLoadingDialog();
                }
            };

            handler.execute();
        }

    }

    @Override
    public void connectionFailed(int errorResId, final String identifier, String defaultErrorMsg) {
        super.connectionFailed(errorResId, identifier, defaultErrorMsg);
    }

    @Override
    public void connectionProgress(int percent, int total) {
        super.connectionProgress(percent, total);
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_move_shelf: {
                getActivity().onBackPressed();
                break;
            }
            case R.id.iv_book_club_list_search: {
                rlShelfSubmenuSearch.setVisibility(View.VISIBLE);
                // Focus and keyboard are delayed by 300 ms, after the search bar has been made
                // visible.
                edittextSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edittextSearch.requestFocus();
                        showKeyboard(edittextSearch);
                    }
                }, 300);

                break;
            }
            case R.id.btn_search_run: {
                // A search restarts from the first page with the typed text; an empty string
                // counts as no filter.
                searchText = edittextSearch.getText().toString();

                currentPageIndex = 0;
                refreshList();
                hideKeyboard(edittextSearch, false);
                break;
            }
            case R.id.btn_search_delete: {
                // Clears only the text field. The active searchText and the list stay as they are
                // until a search runs or the bar closes.
                edittextSearch.setText(null);
                break;
            }
            case R.id.button_search_close: {
                // Closing the bar drops the filter and reloads from the first page.
                rlShelfSubmenuSearch.setVisibility(View.GONE);
                edittextSearch.setText(null);
                hideKeyboard(edittextSearch, false);
                searchText = null;
                currentPageIndex = 0;
                refreshList();
                break;
            }
            case R.id.tv_book_club_list_category_select: {
                if (categoryDialog != null && !categoryDialog.isShowing())
                    categoryDialog.show();
                break;
            }
            case R.id.iv_dialog_close: {
                if (categoryDialog != null && categoryDialog.isShowing())
                    categoryDialog.dismiss();
                break;
            }
            case R.id.iv_book_club_list_order: {

                sortingDialog();

                break;
            }
            case R.id.btn_page_first: {
                currentPageIndex = 0;
                refreshList();
                break;
            }
            case R.id.btn_page_prev: {
                // The index may drop below zero here; refreshList clamps it back.
                --currentPageIndex;
                refreshList();
                break;
            }
            case R.id.ll_page_background_area: {
                showMovePageDialog(getActivity());
                break;
            }
            case R.id.btn_page_next: {
                // The index may pass lastPageIndex here; refreshList clamps it back.
                ++currentPageIndex;
                refreshList();
                break;
            }
            case R.id.btn_page_last: {
                // Jumps to the last page as known from the previous reply.
                currentPageIndex = lastPageIndex;
                refreshList();
                break;
            }
            case R.id.ll_list_book: {
                // 시리즈 상품일 때 하위 목록 화면으로 이동

                PurchaseInfo purchaseInfo = (PurchaseInfo) v.getTag(R.id.position);
                Log.v("qq", "qq qq qq ll_list_book");
                // Only a top-level series row, product type "2" with an empty parentCode, opens a
                // child list; a tap on any other row does nothing.
                if (purchaseInfo.productType.equals(Integer.toString(2)) && TextUtils.isEmpty(purchaseInfo.parentCode)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_PARENT_BOOK_KEY, purchaseInfo);
                    // The child list receives the series and the current search text.
                    bundle.putString(KEY_PARENT_SEARCH_TEXT, searchText);

                    BookClubListFragment fragment = new BookClubListFragment();
                    fragment.setArguments(bundle);

                    AddModalFragment(R.id.fragment_container, fragment);

                    Log.v("qq", "qq qq qq ll_list_book seriesCode Click");
                    if (purchaseInfo != null) {
                        // When child records of this series exist locally but no parent record
                        // does, a parent record is built from this row and inserted.
                        BookInfo seriesInfo = getDBHelper().selectBookInfo(purchaseInfo.storeId, purchaseInfo.userNo, purchaseInfo.seriesCode, purchaseInfo.seriesCode, "-1", "");
                        ArrayList seriesBooks = getDBHelper().selectChildBookInfoBookClubBySeriesCode(purchaseInfo.seriesCode);
                        Log.v("qq", "qq qq qq ll_list_book seriesCode Click  2 seriesBooks.size() :" + seriesBooks.size() + " /info:" + seriesInfo);
                        if (seriesInfo == null && seriesBooks != null && seriesBooks.size() > 0) {
                            Log.v("qq", "qq qq qq ll_list_book seriesCode Click  3 make Parent");
                            // The parent copies the row through JSON and takes seriesCode as both
                            // ebookCode and productCode, with saleType "-1". It is placed on the
                            // first shelf returned for type<'4'; that list must be non-empty
                            // because get(0) throws otherwise.
                            BookInfo bookInfo = new Gson().fromJson(purchaseInfo.toJson(), BookInfo.class);
                            bookInfo.saleType = "-1";
                            bookInfo.ebookCode = bookInfo.seriesCode;
                            bookInfo.productCode = bookInfo.seriesCode;
                            bookInfo.bookshelfId = getDBHelper().selectBookShelfList("type<'4'").get(0).bookshelfId;

                            getDBHelper().insertBookInfo(bookInfo);
                        }
                    }
                }

                break;
            }

            case R.id.fl_download_progress: {

                PurchaseInfo purchaseInfo = (PurchaseInfo) v.getTag(R.id.position);
                BookInfo currentBook = getDBHelper().selectBookInfo(purchaseInfo);

                TextView tvDownloadProgress = (TextView) v.findViewById(R.id.tv_download_progress);
                ProgressBar pbPercent = (ProgressBar) v.findViewById(R.id.pb_percent);

                // Selected means the row is openable. Otherwise the tap starts, dequeues or
                // cancels a download.
                if (tvDownloadProgress.isSelected()) {
                    runBookViewer(currentBook);
                } else {
                    // Each guard below shows its own dialog or toast and returns before anything
                    // in the download queue changes.
                    if (!NetworkUtil.isNetworkStat(context)) {
                        showNetworkDialogForBookClub(context, this);
                        return;
                    }
                    // 네트워크 확인
                    if (!NetworkUtil.isNetworkStat(getActivity())) {
                        showNetworkDialog(getActivity());
                        return;
                    }

                    // 19세 잠금 설정에 따른 처리
                    if (cLogic.is19banProduct(purchaseInfo)) {
                        cLogic.showKidsLockUnLockAlert();
                        return;
                    }

                    // 사운드가 포함되지 않은 상품일 경우에 다운로드 기능 비활성화
                    if (Utils.isOnlySoundAvailable(purchaseInfo)) {
                        Toast.makeText(getActivity(), getString(R.string.toast_message_purchselist_download_not_applicable_contents), Toast.LENGTH_SHORT).show();
                        return;
                    }


                    // 현재 다운로드 중
                    if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo)) {
                        tvDownloadProgress.setSelected(false);
                        tvDownloadProgress.setText(R.string.download);
                        pbPercent.setProgress(0);

                        CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadingBook(purchaseInfo);
                    }
                    // 다운로드 대기중
                    else if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(purchaseInfo)) {
                        tvDownloadProgress.setSelected(false);
                        tvDownloadProgress.setText(R.string.download);
                        pbPercent.setProgress(0);

                        CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadBook(purchaseInfo);
                    }
                    // 다운로드
                    else {
                        // Neither active nor queued, so the title is queued.
                        addDownloadBook(purchaseInfo);
                    }
                }
                break;
            }
            case R.id.tv_cancel_download_all: {
                // Empties the download manager and reloads the page, so every row drops its
                // waiting or progress state.
                CremaBookDownloadManager.getInstance(getActivity()).clearAllDownload();

                refreshList();

                break;
            }

            case R.id.iv_option_select: {
                // The option icon toggles the file-type menu.
                if (flBookClubListOption.getVisibility() == View.VISIBLE) {
                    flBookClubListOption.setVisibility(View.GONE);
                } else {
                    flBookClubListOption.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Tapping the overlay around the options closes the menu without changing the filter.
            case R.id.fl_book_club_list_option: {

                flBookClubListOption.setVisibility(View.GONE);

                break;
            }

            // Each file-type option selects only itself, closes the menu, sets its code, reloads
            // from the first page and saves the code for the next visit.
            case R.id.ll_book_club_list_file_type_all: {
                llBookClubListFileTypeAll.setSelected(true);
                llBookClubListFileTypeEpub.setSelected(false);
                llBookClubListFileTypeEpub3_0.setSelected(false);
                llBookClubListFileTypePdf.setSelected(false);
                llBookClubListFileTypeMpdf.setSelected(false);
                llBookClubListFileTypeComic.setSelected(false);

                flBookClubListOption.setVisibility(View.GONE);
                contentsType = "";

                currentPageIndex = 0;
                refreshList();

                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_BOOK_CLUB_FILE_TYPE_2", contentsType);

                break;
            }
            // Same steps with code "01", which onCreateView maps back to this option.
            case R.id.ll_book_club_list_file_type_epub: {
                llBookClubListFileTypeAll.setSelected(false);
                llBookClubListFileTypeEpub.setSelected(true);
                llBookClubListFileTypeEpub3_0.setSelected(false);
                llBookClubListFileTypePdf.setSelected(false);
                llBookClubListFileTypeMpdf.setSelected(false);
                llBookClubListFileTypeComic.setSelected(false);
                flBookClubListOption.setVisibility(View.GONE);
                contentsType = "01";

                currentPageIndex = 0;
                refreshList();

                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_BOOK_CLUB_FILE_TYPE_2", contentsType);

                break;
            }
            // Same steps with code "09".
            case R.id.ll_book_club_list_file_type_epub_3_0: {
                llBookClubListFileTypeAll.setSelected(false);
                llBookClubListFileTypeEpub.setSelected(false);
                llBookClubListFileTypeEpub3_0.setSelected(true);
                llBookClubListFileTypePdf.setSelected(false);
                llBookClubListFileTypeMpdf.setSelected(false);
                llBookClubListFileTypeComic.setSelected(false);
                flBookClubListOption.setVisibility(View.GONE);
                contentsType = "09";

                currentPageIndex = 0;
                refreshList();

                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_BOOK_CLUB_FILE_TYPE_2", contentsType);

                break;
            }
            // Same steps with code "02".
            case R.id.ll_book_club_list_file_type_pdf: {
                llBookClubListFileTypeAll.setSelected(false);
                llBookClubListFileTypeEpub.setSelected(false);
                llBookClubListFileTypeEpub3_0.setSelected(false);
                llBookClubListFileTypePdf.setSelected(true);
                llBookClubListFileTypeMpdf.setSelected(false);
                llBookClubListFileTypeComic.setSelected(false);
                flBookClubListOption.setVisibility(View.GONE);
                contentsType = "02";

                currentPageIndex = 0;
                refreshList();

                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_BOOK_CLUB_FILE_TYPE_2", contentsType);

                break;
            }

            // Same steps with code "08".
            case R.id.ll_book_club_list_file_type_mpdf: {
                llBookClubListFileTypeAll.setSelected(false);
                llBookClubListFileTypeEpub.setSelected(false);
                llBookClubListFileTypeEpub3_0.setSelected(false);
                llBookClubListFileTypePdf.setSelected(false);
                llBookClubListFileTypeMpdf.setSelected(true);
                llBookClubListFileTypeComic.setSelected(false);
                flBookClubListOption.setVisibility(View.GONE);
                contentsType = "08";

                currentPageIndex = 0;
                refreshList();

                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_BOOK_CLUB_FILE_TYPE_2", contentsType);

                break;
            }

            // Same steps with code "10".
            case R.id.ll_book_club_list_file_type_comic: {
                llBookClubListFileTypeAll.setSelected(false);
                llBookClubListFileTypeEpub.setSelected(false);
                llBookClubListFileTypeEpub3_0.setSelected(false);
                llBookClubListFileTypePdf.setSelected(false);
                llBookClubListFileTypeMpdf.setSelected(false);
                llBookClubListFileTypeComic.setSelected(true);
                flBookClubListOption.setVisibility(View.GONE);
                contentsType = "10";

                currentPageIndex = 0;
                refreshList();

                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_BOOK_CLUB_FILE_TYPE_2", contentsType);

                break;
            }

        }
    }

    @Override
    public boolean onLongClick(View v) {
        final PurchaseInfo purchaseInfoBook = (PurchaseInfo) v.getTag(R.id.position);

        if (CremaAccountManager.getInstance().getYes24UserInfo() != null &&
                CremaAccountManager.getInstance().getYes24UserInfo().userNo.equals(purchaseInfoBook.userNo)) {
            // 일시 잠금 설정한 콘텐츠
            {
                // Rows with any seriesCode other than "0" get no action.
                if ("0".equals(purchaseInfoBook.seriesCode)) {
                    BookInfo bookInfo = getDBHelper().selectBookInfo(purchaseInfoBook);

                    if (bookInfo != null && !TextUtils.isEmpty(bookInfo.lockPW)) {
                        BookShelfFragment.showPasswordCheckDialog(getActivity(), bookInfo.lockPW, new PasswordCheckResult() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    showPurchaseListBookInfoFragment(purchaseInfoBook);
                                } else {
                                    BookShelfFragment.showIncorrectPasswordDialog(getActivity());
                                }
                            }
                        });
                    } else
                        showPurchaseListBookInfoFragment(purchaseInfoBook);
                }
            }
        }

        return true;
    }

    /**
     * Inside a series, first inserts a parent record for the series, then queues the title, shows
     * the download bar and redraws the rows so the button shows waiting. The parent insert runs on
     * every download started from a series list.
     */
    private void addDownloadBook(PurchaseInfo purchaseInfo) {
        // 부모 다운로드
        if (parentBookKey != null) {

            BookInfo bookInfo = new Gson().fromJson(parentBookKey.toJson(), BookInfo.class);
            bookInfo.saleType = "-1";
            bookInfo.ebookCode = bookInfo.seriesCode;
            bookInfo.productCode = bookInfo.seriesCode;
            // Requires at least one shelf matching type<'4', because get(0) throws on an empty
            // list.
            bookInfo.bookshelfId = getDBHelper().selectBookShelfList("type<'4'").get(0).bookshelfId;

            getDBHelper().insertBookInfo(bookInfo);
        }

        llDownloadPurchaseInfo.setVisibility(View.VISIBLE);
        CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(purchaseInfo);
        bookClubListAdapter.notifyDataSetChanged();
    }

    @Override
    public void addBookSuccess(PurchaseInfo purchaseInfo) {
    }

    @Override
    public void addBookFailed(PurchaseInfo purchaseInfo, long errorCode) {
        // findViewWithTag finds the button only if a visible row carries an equal PurchaseInfo as
        // its plain tag, and the id check guards the cast. A row scrolled off screen is simply
        // left to its next getView.
        if (getView() != null) {
            FrameLayout flDownloadProgress = (FrameLayout) getView().findViewWithTag(purchaseInfo);
            if (flDownloadProgress != null && flDownloadProgress.getId() == R.id.fl_download_progress) {
                TextView tvDownloadProgress = (TextView) flDownloadProgress.findViewById(R.id.tv_download_progress);
                ProgressBar pbPercent = (ProgressBar) flDownloadProgress.findViewById(R.id.pb_percent);

                tvDownloadProgress.setSelected(false);
                tvDownloadProgress.setText(R.string.download);
                pbPercent.setProgress(0);
            }
        }
        // The error message shows even when no matching row is visible.
        showDownloadBookErrorMsg(errorCode);
    }

    @Override
    public void addBookProgress(PurchaseInfo purchaseInfo, int current, int max) {
        if (getView() != null) {
            FrameLayout flDownloadProgress = (FrameLayout) getView().findViewWithTag(purchaseInfo);
            if (flDownloadProgress != null && flDownloadProgress.getId() == R.id.fl_download_progress) {
                TextView tvDownloadProgress = (TextView) flDownloadProgress.findViewById(R.id.tv_download_progress);
                ProgressBar pbPercent = (ProgressBar) flDownloadProgress.findViewById(R.id.pb_percent);

                tvDownloadProgress.setSelected(false);
                tvDownloadProgress.setText(R.string.purchase_download_ing);
                // For example, 512 of 2048 gives ceil(25.0) = 25. Because ceil rounds up, 2047 of
                // 2048 already reaches 100 and switches the row to registering.
                int progress = (int) Math.ceil((double) current / (double) max * 100);
                pbPercent.setProgress(progress);

                if (progress >= 100) {
                    tvDownloadProgress.setText(R.string.registering);
                    pbPercent.setProgress(0);
                }

            }

            // The download bar is shown again if it was hidden, so every progress tick keeps it
            // visible.
            if (llDownloadPurchaseInfo.getVisibility() != View.VISIBLE) {
                llDownloadPurchaseInfo.setVisibility(View.VISIBLE);
            }

            // The count is read fresh from the download manager on every progress tick.
            tvDownloadPurchaseInfo.setText(Html.fromHtml(String.format("총 %s권 다운로드 중", CremaBookDownloadManager.getInstance(getActivity()).getDownloadBookCount())));
        }
    }

    @Override
    public void onBookDownLoadStart(PurchaseInfo purchaseInfo, int taskPosition) {
    }

    @Override
    public void onBookDownloading() {
        // Passes true to setKeppScreenFalg while downloads run and shows the download bar;
        // onBookDownloadClear reverses both.
        setKeppScreenFalg(true);
        llDownloadPurchaseInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBookDownloadClear() {
        setKeppScreenFalg(false);
        llDownloadPurchaseInfo.setVisibility(View.GONE);
    }

    private void sortingDialog() {
        // Series child lists get their own list of sort options.
        int textItem = R.array.book_club_list_sorting;
        if (parentBookKey != null && parentBookKey.productType.equals(Integer.toString(2))) {
            textItem = R.array.book_club_list_sorting_series;
        }

        final String[] sortingList = getResources().getStringArray(textItem);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(new adapter_SelectSort(getActivity(), sortSelectedValue, sortingList), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen text drives setOrderFlag and is saved under the key for this mode,
                // then the current page reloads; currentPageIndex is kept, not reset.
                sortSelectedValue = sortingList[which];

                setOrderFlag(sortSelectedValue);

                if (parentBookKey == null || !parentBookKey.productType.equals(Integer.toString(2))) {
                    JHPreferenceManager.getInstance(getActivity(), "pref").setString("KEY_FLAT_RATE_LIST_SORT_TYPE_2", sortSelectedValue);
                } else {
                    JHPreferenceManager.getInstance(getActivity(), "pref").setString("KEY_FLAT_RATE_LIST_SERIES_SORT_TYPE_2", sortSelectedValue);
                }

                dialog.dismiss();
                refreshList();
            }
        });
        builder.create().show();
    }

    /**
     * Asks for a page number, hinting the valid 1..lastPageIndex+1 range. Both the DONE key and
     * the accept button pass the text to editorMovePage.
     */
    private void showMovePageDialog(final Context mContext) {

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        CremaAlertBuilder builder = new CremaAlertBuilder(mContext);
        builder.setTitle(R.string.move);
        View layout = inflater.inflate(R.layout.popup_input_layout, null);
        TextView textComment = (TextView) layout.findViewById(R.id.text_comment);
        textComment.setText(R.string.jump_page);
        final EditText pageEditText = (EditText) layout.findViewById(R.id.et_content);
        pageEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        pageEditText.setHint("1~" + (lastPageIndex + 1));
        pageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE dismisses the dialog and jumps. Returning true consumes every editor
                // action, so other actions do nothing here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    pageMoveDialog.dismiss();
                    editorMovePage(pageEditText.getText().toString());
                }
                return true;
            }
        });
        builder.setView(layout).setPositiveButton(mContext.getText(R.string.accept), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accept uses the same parser as DONE; cancel only closes the dialog.
                editorMovePage(pageEditText.getText().toString());
            }
        }).setNegativeButton(mContext.getText(R.string.cancel), null);
        pageMoveDialog = builder.create();
        pageMoveDialog.show();
    }

    /**
     * Strips spaces and jumps to a 1-based page within 1..lastPageIndex+1; for example " 1 2"
     * becomes page 12. Out-of-range numbers are ignored silently, and non-numeric or null input
     * shows a toast because parseInt throws NumberFormatException.
     */
    private void editorMovePage(String currentPage) {
        try {
            if (currentPage != null)
                currentPage = currentPage.replace(" ", "");

            int gotoNum = Integer.parseInt(currentPage);
            // 입력은 1부터 시작하는 페이지 번호
            if (gotoNum > 0 && gotoNum <= lastPageIndex + 1) {
                currentPageIndex = gotoNum - 1;
                refreshList();
            }

        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), getResources().getString(R.string.tts_page_popup_error_numberformat), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNextPage() {
        ++currentPageIndex;
        refreshList();
        return true;
    }

    @Override
    public boolean onPreviousPage() {
        --currentPageIndex;
        refreshList();
        return true;
    }

    @Override
    protected boolean setOrderFlag(String orderText) {
        if (orderText.equals(getString(R.string.sort_value_reg_date))) {
            orderBy = 1;
            sort = 1;
        } else if (orderText.equals(getString(R.string.sort_value_ebook_date))) {
            orderBy = 2;
            sort = 1;
        } else if (orderText.equals(getString(R.string.sort_value_title))) {
            orderBy = 3;
            sort = 2;
        } else if (orderText.equals(getString(R.string.sort_value_author))) {
            orderBy = 4;
            sort = 2;
        } else if (orderText.equals(getString(R.string.sort_value_select_date))) {
            orderBy = 5;
            sort = 1;
        } else if (orderText.equals(getString(R.string.sort_value_serial_number))) {
            // Serial number shares orderBy 5 with selection date; only sort 2 tells them apart.
            orderBy = 5;
            sort = 2;
        } else {
            // Unrecognised text falls back to the registration-date pair.
            orderBy = 1;
            sort = 1;
        }

        // Returns the base class's result; this class's own callers ignore it.
        return super.setOrderFlag(orderText);
    }
}

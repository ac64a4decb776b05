/*
 * Shows the signed-in account's purchased books as a paged list read from the local database, and
 * lets the user filter, sort, search, download and open them. At the top level (no arguments), it
 * first sends a device check; that request's success handler sends a purchase-list request, writes
 * the response into the database inside transactions and then calls refreshList. refreshList
 * queries the database on a background thread into totalPurchaseList, and refreshListUI and
 * movePage cut that list into pages of itemCount rows for the adapter. Tapping a set or series row
 * pushes a new instance of this same fragment with a seven-element string array argument; that
 * child instance skips the network and queries only the child rows. Download-manager callbacks
 * update a row's progress control by finding the view whose plain tag is that row's PurchaseInfo.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetPurchaseList;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceCheck;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.fragment.interfaces.PasswordCheckResult;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.control.PurchaseInfoSync;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own download listener, click and long-click handler, hardware key listener and HTTP
 * callback, so every row, button and server response comes back into the methods below; the fields
 * hold the filter, sort and page state that refreshList and movePage read.
 */
public class PurchaseListFragment extends CremaFragment implements CremaBookDownloadManager.IAddBookListener, View.OnClickListener, BaseActivity.onKeyPressedListener, View.OnLongClickListener, JHHttpConnection.IConnListener {
    /**
     * Argument key for the parent-row array built in onClick: index 0 title, 1 productType ("1"
     * set, "2" series), 2 userNo, 3 productCode, 4 sellerOrderCd, 5 seriesCode, 6 the parent's
     * searchText (may be null).
     */
    public static final String KEY_PARENT_BOOK_KEY = "KEY_PARENT_BOOK_KEY";
    /**
     * Null for the top-level list; when set, refreshList runs the set or series child query, the
     * sale-type tab is hidden, the sort preference may switch to the series key, and no network
     * sync is started.
     */
    private String[] parentBookKey;
    public final static String KEY_PURCHASE_NEW = "PURCHASE_NEW";

    private TextView tvTitleName;
    private View btnPurchaseListSync;
    private View btnMoveShelf;
    private View ivOptionSelect;

    private View flPurchaseListSaleTypeTab;
    private View llPurchaseListAll;
    private View llPurchaseListBuy;
    private View llPurchaseListRant;
    /**
     * Sale-type filter "0", "1" or "2", set by the three tabs in onClick together with listType;
     * it is passed only to the top-level query and is not saved to preferences, so each new
     * instance starts at "0".
     */
    private String saleType = "0";

    private View ivPurchaseListSearch;
    private View ivPurchaseListOrder;

    private View rlShelfSubmenuSearch;
    private EditText edittextSearch;
    private View btnSearchDelete;
    private View btnSearchRun;
    private View buttonSearchClose;
    public View flPurchaseListOption;
    private View llPurchaseListDownloadAll;
    private View llPurchaseListDownloadDone;
    private View llPurchaseListDownlaodYet;
    private View llPurchaseListFileTypeAll;
    private View llPurchaseListFileTypeEpub;
    private View llPurchaseListFileTypeEpub3_0;
    private View llPurchaseListFileTypePdf;
    private View llPurchaseListFileTypeMpdf;
    private View llPurchaseListFileTypeComic;

    private View btnPurchaseListDownloadAll;
    private ListView lvPurchaseList;
    private View tvListEmptyMsg;

    private View btnPageFirst;
    private View btnPagePrev;
    private View llPageBackgroundArea;
    private TextView textCurrentPage;
    private TextView textTotalPage;
    private View btnPageNext;
    private View btnPageLast;

    private View llDownloadPurchaseInfo;
    private TextView tvDownloadPurchaseInfo;
    private View tvCancelDownloadAll;

    /**
     * Recomputed by setOrderFlag whenever sortSelectedValue changes, and passed as the ordering
     * argument of the top-level query; the child queries pass false instead.
     */
    public boolean orderFlag;
    /**
     * Loaded from and written back to preferences under KEY_PURCHASE_LIST_DOWNLOADED, so the
     * filter chosen in one instance applies to every later instance, including child lists.
     */
    public String download;		// null: 전부, 1: 다운완료, 2:다운안됨
    /**
     * Holds one of the KEY_PURCHASE_LIST_TYPE_* strings, or null for all types, and is handed to
     * the database queries unchanged; it is persisted under KEY_PURCHASE_LIST_FILE_SUB_TYPE.
     */
    public String contentsSubType;
    /**
     * Null or empty means no title filter; a non-empty value is passed to every query and also
     * makes getView bold the first match in the title.
     */
    public String searchText;

    /**
     * Zero-based index of the last page; it is recalculated only by movePage, so it keeps the old
     * value while the list is empty.
     */
    private int lastPageIndex = 0;
    /**
     * Rows per page: 6 by default, raised to 10 or 7 in onCreateView by device flags; it must be
     * set before the first movePage because page bounds depend on it.
     */
    private int itemCount = 6;
    /**
     * Zero-based; callers may push it out of range with ++ or --, because movePage clamps it to
     * 0..lastPageIndex before slicing.
     */
    private int currentPageIndex = 0;
    private int listType = 0;	// 0 : 전체구매목록, 1 : 소장중, 2 : 대여중
    private UserInfo yes24UserInfo;
    /**
     * A subList view of totalPurchaseList for the current page, so it is backed by that list and
     * must be rebuilt by movePage whenever totalPurchaseList is replaced.
     */
    private List<PurchaseInfo> currentPagePurchaseList;
    /**
     * Replaced wholesale by refreshList's background step and then read on the UI thread in
     * refreshListUI and movePage.
     */
    private ArrayList<PurchaseInfo> totalPurchaseList;
    /**
     * The display string picked from the sort array resource, not a column name; getSortKey turns
     * it into the key the queries use, and the same string is saved to preferences.
     */
    private String sortSelectedValue;

    /**
     * Serves only the rows of the current page; the paging buttons and hardware keys change which
     * slice it sees, rather than the ListView scrolling.
     */
    BaseAdapter purchaseListAdapter = new BaseAdapter(){
        @Override
        public int getCount() {
            // Returns 0 before the first movePage, when currentPagePurchaseList is still null.
            return currentPagePurchaseList == null ? 0 : currentPagePurchaseList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the cached row from the page slice; getView uses it only as a lookup key and
            // renders a fresh copy from the database.
            return currentPagePurchaseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                // Passing the parent with attachToRoot false lets the layout params come from the
                // ListView without adding the cell to it twice.
                convertView = ((MainActivity)getActivity()).getLayoutInflater().inflate(R.layout.purchaselist_mode_cell, parent, false);
                holder = new ViewHolder();

                // Vertical padding depends on the device-model flags and is set only when a cell
                // is first inflated; recycled cells keep the padding they were created with.
                if(Utils.isSound || Utils.isSoundUp || Utils.isLine || Utils.isShine) {
                    convertView.setPadding(0, Utils.dpToPixel(10, getActivity()), 0, Utils.dpToPixel(9, getActivity()));
                } else if(Utils.isGrande) {
                    convertView.setPadding(0, Utils.dpToPixel(10, getActivity()), 0, Utils.dpToPixel(10, getActivity()));
                } else if(Utils.isCARTA) {
                    convertView.setPadding(0, Utils.dpToPixel(5, getActivity()), 0, Utils.dpToPixel(4, getActivity()));
                }else if(Utils.isCartaG) {
                    convertView.setPadding(0, Utils.dpToPixel(8, getActivity()), 0, Utils.dpToPixel(8, getActivity()));
                }
                holder.aivBuylistThumbnail = (AsyncImageView) convertView.findViewById(R.id.aiv_buylist_thumbnail);
                holder.imageThumbnailSecret = convertView.findViewById(R.id.image_thumbnail_secret);
                holder.ivBookType = (ImageView)convertView.findViewById(R.id.iv_book_type);
                holder.ivBookNew = convertView.findViewById(R.id.iv_book_new);
                holder.vPurchaseDisable = convertView.findViewById(R.id.v_purchase_disable);
                holder.tvBuylistTitle = (TextView) convertView.findViewById(R.id.tv_buylist_title);
                holder.tvBuylistAuthor = (TextView) convertView.findViewById(R.id.tv_buylist_author);
                holder.tvBuylistPublisher = (TextView) convertView.findViewById(R.id.tv_buylist_publisher);
                holder.tvBuylistPurchaseDate = (TextView) convertView.findViewById(R.id.tv_buylist_purchases_date);
                holder.tvBuylistSize = (TextView) convertView.findViewById(R.id.tv_buylist_size);
                holder.tvBuylistFileType = (TextView) convertView.findViewById(R.id.tv_buylist_file_type);
                holder.tvBuylistCategory = (TextView) convertView.findViewById(R.id.tv_buylist_category);

                holder.flDownloadProgress = convertView.findViewById(R.id.fl_download_progress);
                holder.pbPercent = (ProgressBar)convertView.findViewById(R.id.pb_percent);
                holder.tvDownloadProgress = (TextView)convertView.findViewById(R.id.tv_download_progress);
                // The plain tag of the row view holds the holder, so the PurchaseInfo is stored
                // under the R.id.position key instead of overwriting it.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            PurchaseInfo info = (PurchaseInfo) getItem(position);
            // Re-reads the row from the database so download state and titles reflect any sync
            // that ran after the list was loaded; if the row is gone, the view is returned
            // unchanged.
            info = getDBHelper().selectPurchaseInfoNoReflection(info);
            if(info == null){
                return convertView;
            }
            // Resets every visibility and enabled flag that the branches below only sometimes
            // change, because a recycled cell still carries the state of the row it showed before.
            holder.aivBuylistThumbnail.setVisibility(View.VISIBLE);
            holder.imageThumbnailSecret.setVisibility(View.GONE);
            holder.ivBookType.setVisibility(View.VISIBLE);
            holder.ivBookNew.setVisibility(View.GONE);
            holder.vPurchaseDisable.setVisibility(View.GONE);
            holder.tvBuylistPurchaseDate.setVisibility(View.VISIBLE);
            holder.flDownloadProgress.setVisibility(View.VISIBLE);
            holder.flDownloadProgress.setEnabled(true);
            holder.tvDownloadProgress.setEnabled(true);
            holder.tvBuylistSize.setVisibility(View.VISIBLE);

            holder.tvBuylistTitle.setText(info.title);
            holder.tvBuylistAuthor.setText(info.authorName);
            holder.tvBuylistPublisher.setText(info.publishingName);
            // The " | " prefix joins the size onto the same line as the other details; set and
            // series rows hide this view again below.
            holder.tvBuylistSize.setText(" | " + getString(R.string.book_file_size) + info.getFileSizeString());

            // Falls back to a fixed label when getCategoryName returns null or empty; the lookup
            // is repeated for the non-empty case.
            String categoryName = TextUtils.isEmpty(getCategoryName(info.categoryNo)) ? "기타" : getCategoryName(info.categoryNo);
            holder.tvBuylistCategory.setText(categoryName);

            // A bitmap already in the view's hard cache is shown at once; otherwise the
            // placeholder is set first, so the recycled cell never shows the previous row's cover
            // while the URL loads asynchronously.
            Bitmap aiv = holder.aivBuylistThumbnail.getHardCache(info.thumbnailUrl);
            if(aiv == null){
                holder.aivBuylistThumbnail.setImageResource(R.drawable.icon_noimage);
                holder.aivBuylistThumbnail.setIsAsyncFileLoad(true);
                holder.aivBuylistThumbnail.loadImage(info.thumbnailUrl, false);
            } else {
                holder.aivBuylistThumbnail.setImageBitmap(aiv);
            }

            // productType "1" with no parentCode is a set header row, not a downloadable file, so
            // size and download control are hidden; its "new" badge shows when
            // getSetPurchaseDownCount for the set's productCode is non-zero.
            if(Integer.toString(1).equals(info.productType) && TextUtils.isEmpty(info.parentCode)){ //set
                holder.ivBookType.setImageResource(R.drawable.label_set);
                holder.tvBuylistSize.setVisibility(View.GONE);
                holder.flDownloadProgress.setVisibility(View.INVISIBLE);
                holder.tvBuylistFileType.setText("SET");

                // set new flag
                if(getDBHelper().getSetPurchaseDownCount(info.productCode) == 0) {
                    holder.ivBookNew.setVisibility(View.GONE);
                } else {
                    holder.ivBookNew.setVisibility(View.VISIBLE);
                }

            } else if(Integer.toString(2).equals(info.productType)) { //serise
                // productType "2" is a series header; like a set, it has no download control, and
                // its badge depends on getSeriesChildPurchaseCount for the seriesCode rather than
                // on a local book.
                holder.ivBookType.setImageResource(R.drawable.label_series);
                holder.tvBuylistSize.setVisibility(View.GONE);
                holder.flDownloadProgress.setVisibility(View.INVISIBLE);
                holder.tvBuylistFileType.setText("SERIES");

                // series new flag
                if(getDBHelper().getSeriesChildPurchaseCount(info.seriesCode) == 0) {
                    holder.ivBookNew.setVisibility(View.GONE);
                } else {
                    holder.ivBookNew.setVisibility(View.VISIBLE);
                }

            } else { // single
                // Any row that is neither a set header nor a series header is treated as a single
                // book; the label comes from contentsType, and a contentsType matching no branch
                // keeps whatever label the recycled cell had.
                if("EPUB".equals(info.contentsType) || "EPUB_KPC".equals(info.contentsType) || "EPUB_LWD".equals(info.contentsType)) {
                    holder.ivBookType.setImageResource(R.drawable.label_epub);
                    holder.tvBuylistFileType.setText("EPUB");

                    // Within EPUB types, sub-type "2" or "3" replaces the plain EPUB label with
                    // the EPUB 3.0 one.
                    if ("2".equals(info.contentsSubType) || "3".equals(info.contentsSubType)) {
                        holder.ivBookType.setImageResource(R.drawable.label_epub3);
                        holder.tvBuylistFileType.setText("EPUB 3.0");
                    }
                } else if("EPUB_COMIC".equals(info.contentsType) || "COMIC".equals(info.contentsType)) {
                    holder.ivBookType.setImageResource(R.drawable.label_cpub);
                    holder.tvBuylistFileType.setText("COMIC");
                } else if("PDF".equals(info.contentsType)) {
                    holder.ivBookType.setImageResource(R.drawable.label_pdf);
                    holder.tvBuylistFileType.setText("PDF");

                    // A PDF with sub-type "2" is labelled m.PDF, the same label PDF_EDU gets
                    // below.
                    if("2".equals(info.contentsSubType)) {
                        holder.ivBookType.setImageResource(R.drawable.label_m_pdf);
                        holder.tvBuylistFileType.setText("m.PDF");
                    }
                } else if("USER_ZIP".equals(info.contentsType)) { // zip 타입
                    holder.ivBookType.setImageResource(R.drawable.label_zip);
                    holder.tvBuylistFileType.setText("ZIP");
                }
                else if("PDF_EDU".equals(info.contentsType)) {
                    holder.ivBookType.setImageResource(R.drawable.label_m_pdf);
                    holder.tvBuylistFileType.setText("m.PDF");
                }
                // A null BookInfo means the book has not been registered locally yet; the branches
                // that follow then decide the download button text, and only a local book can
                // produce the "open" state.
                BookInfo book = getDBHelper().selectBookInfo(info);
                if(book == null){
                    holder.ivBookNew.setVisibility(View.VISIBLE);
                    // The order of these checks matters: a book waiting in the manager's queue but
                    // not being fetched shows "waiting", the item currently being fetched shows
                    // either "downloading" or "registering" from the manager's status, and only
                    // books unknown to the manager fall through to the CDN and rental checks.
                    if(CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(info) && !CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(info)){
                        holder.tvDownloadProgress.setText(R.string.download_stay);
                        holder.tvDownloadProgress.setSelected(false);
                        holder.pbPercent.setProgress(0);
                    } else if(CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(info) && CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.DOWNNLOAD){
                        holder.tvDownloadProgress.setText(R.string.purchase_download_ing);
                        holder.tvDownloadProgress.setSelected(false);
                    } else if(CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(info) && CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.REGISTER){
                        holder.tvDownloadProgress.setText(R.string.registering);
                        holder.tvDownloadProgress.setSelected(false);
                        holder.pbPercent.setProgress(0);
                    } else if("0".equals(info.isCdnUpload)) { // CDN 업로드 되지 않은 상품
                        // Products whose isCdnUpload is "0" get a disabled "ready" control, so
                        // tapping the row's download area does nothing until a later sync changes
                        // that flag.
                        holder.tvDownloadProgress.setText(R.string.ready);
                        holder.tvDownloadProgress.setEnabled(false);
                        holder.pbPercent.setProgress(0);
                        holder.flDownloadProgress.setEnabled(false);
                    } else {
                        // For a rental that was never downloaded (download empty or "2"), the
                        // button is offered without checking the period; once downloaded, an
                        // expired rental gets a disabled "period over" label instead.
                        if(Utils.isRentType(info)) {
                            if (TextUtils.isEmpty(info.download) || "2".equals(info.download)) {
                                holder.tvDownloadProgress.setText(R.string.download);
                                holder.tvDownloadProgress.setSelected(false);
                                holder.pbPercent.setProgress(0);
                                holder.flDownloadProgress.setEnabled(true);
                            } else {
                                if (Utils.isAvailableRent(info)) {
                                    holder.tvDownloadProgress.setText(R.string.download);
                                    holder.tvDownloadProgress.setSelected(false);
                                    holder.pbPercent.setProgress(0);
                                    holder.flDownloadProgress.setEnabled(true);
                                } else {
                                    holder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.remain_date_over);
                                    holder.tvDownloadProgress.setEnabled(false);
                                    holder.pbPercent.setProgress(0);
                                    holder.flDownloadProgress.setEnabled(false);
                                }
                            }
                        } else {
                            holder.tvDownloadProgress.setText(R.string.download);
                            holder.tvDownloadProgress.setSelected(false);
                            holder.pbPercent.setProgress(0);
                            holder.flDownloadProgress.setEnabled(true);
                        }
                    }
                } else {
                    // An existing local copy is offered as "update" when Utils.isUpdateContents
                    // finds the purchase newer than the stored book; that state is not selected,
                    // so a tap downloads instead of opening.
                    if(Utils.isUpdateContents(book, info)){
                        holder.tvDownloadProgress.setText(R.string.update);
                        holder.tvDownloadProgress.setSelected(false);
                    } else {
                        // For a local rental past its period, Utils.isExtendRentDate decides
                        // whether the stored book may still be opened; selected=true is what
                        // onClick reads to open the viewer instead of downloading.
                        if(Utils.isRentType(info)) {
                            if (!Utils.isAvailableRent(info)) {
                                if(Utils.isExtendRentDate(book, info)) { // 대여 연장 되었을 경우 오픈가능하도록
                                    holder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.open);
                                    holder.tvDownloadProgress.setSelected(true);
                                } else {
                                    holder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.remain_date_over);
                                    holder.tvDownloadProgress.setEnabled(false);
                                    holder.pbPercent.setProgress(0);
                                    holder.flDownloadProgress.setEnabled(false);
                                }
                            } else {
                                holder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.open);
                                holder.tvDownloadProgress.setSelected(true);
                                holder.ivBookNew.setVisibility(View.GONE);
                            }

                        } else {
                            holder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.open);
                            holder.tvDownloadProgress.setSelected(true);
                            holder.ivBookNew.setVisibility(View.GONE);
                        }
                    }

                    // A book with a lock password hides its cover, badges and author; the title is
                    // cut to its first two characters, e.g. "Moonlight" becomes "Mo...", and a
                    // title of two characters or fewer is shown whole.
                    if(!TextUtils.isEmpty(book.lockPW)) {
                        holder.aivBuylistThumbnail.setVisibility(View.GONE);
                        holder.imageThumbnailSecret.setVisibility(View.VISIBLE);
                        holder.ivBookNew.setVisibility(View.GONE);
                        holder.ivBookType.setVisibility(View.GONE);
                        holder.tvBuylistTitle.setText(book.title.length() > 2 ? book.title.substring(0, 2) + "..." : book.title);;
                        holder.tvBuylistAuthor.setVisibility(View.GONE);
                    }
                }
            }

            // 제목 검색 처리
            if(!TextUtils.isEmpty(searchText) && info.title.indexOf(searchText)> -1) {
                // Only the first occurrence is bolded; for title "Moon River" and search "River",
                // indexOf gives 5 and the span covers 5..10. The flag 33 is
                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                SpannableStringBuilder ssb = new SpannableStringBuilder(info.title);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), info.title.indexOf(searchText), info.title.indexOf(searchText) + searchText.length(), 33);
                holder.tvBuylistTitle.setText(ssb);
            }

            // Rental rows that are not set or series headers show the rent period while not
            // downloaded, the formatted end date while valid, and a "period over" text with the
            // disable overlay when expired; all other rows show the purchase date.
            if(!isParentBook(info) && Utils.isRentType(info)) {
                if(TextUtils.isEmpty(info.download) || "2".equals(info.download)) {
                    holder.tvBuylistPurchaseDate.setText(getString(R.string.rent_date_download_undone,info.rentPeriod));
                    holder.vPurchaseDisable.setVisibility(View.GONE);
                } else {
                    if(Utils.isAvailableRent(info)) {
                        holder.tvBuylistPurchaseDate.setText(String.format(getString(R.string.rent_date), Utils.DateFormatChanger(info.rentEndDate, "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy.MM.dd HH:mm")));
                        holder.vPurchaseDisable.setVisibility(View.GONE);
                    } else {
                        holder.tvBuylistPurchaseDate.setText(String.format(getString(R.string.rent_date), getString(com.radaee.viewlib.R.string.remain_date_over)));
                        holder.vPurchaseDisable.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Converts an order date such as "2020-03-05 10:15:00" into "2020.03.05"; the
                // input pattern uses 12-hour hh, while the rental end date above is parsed with an
                // ISO-style pattern including a zone.
                holder.tvBuylistPurchaseDate.setText(getString(R.string.purchase_date) + Utils.DateFormatChanger(info.orderDate, "yyyy-MM-dd hh:mm:ss", "yyyy.MM.dd"));
                holder.vPurchaseDisable.setVisibility(View.GONE);
            }

            // The plain tag is what findViewWithTag in addBookProgress and addBookFailed matches
            // to reach this row's progress control; the R.id.position tag is what onClick reads.
            // Both are refreshed on every bind because the cell may be recycled.
            holder.flDownloadProgress.setTag(info);
            holder.flDownloadProgress.setTag(R.id.position, info);
            holder.flDownloadProgress.setOnClickListener(PurchaseListFragment.this);
            // The row itself carries the info under R.id.position for onLongClick and the
            // row-click case in onClick, which all share this fragment as listener.
            convertView.setTag(R.id.position, info);
            convertView.setOnLongClickListener(PurchaseListFragment.this);
            convertView.setOnClickListener(PurchaseListFragment.this);
            return convertView;
        }

        // Caches the cell's child views so recycled cells skip the findViewById calls; filled once
        // per inflated cell in getView.
        class ViewHolder {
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
    };

    /**
     * Reloads the list from the database when the download-complete broadcast arrives; registered
     * in onCreateView and unregistered in onDestroyView, so it lives exactly as long as the view.
     */
    private final BroadcastReceiver purchaseBookDownloadSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    /**
     * Sets up listeners, reads the arguments and saved filters, binds every view, restores the
     * selected states from those filters, and finally starts either the network sync (top level)
     * or a plain database load (child list). The fields read by refreshList must be set before
     * that last step, which is why it comes last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The receiver and the download listener are attached before any view exists, so a
        // broadcast or callback can arrive before the first list load; refreshListUI and the
        // getView() checks in the callbacks guard that case.
        getActivity().registerReceiver(purchaseBookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.MYYES_DOWN_OK"));
        CremaBookDownloadManager.getInstance(getActivity()).addDownloadListener(this);
        yes24UserInfo = CremaAccountManager.getInstance().getYes24UserInfo();
        // A missing argument bundle is treated like a missing key: the instance becomes the
        // top-level list.
        parentBookKey = getArguments() == null ? null : getArguments().getStringArray(KEY_PARENT_BOOK_KEY);

        // A series child list keeps its own saved sort under a separate preference key, defaulting
        // to serial-number order; every other list shares the key that defaults to order date.
        if(parentBookKey != null && parentBookKey[1] != null && parentBookKey[1].equals(Integer.toString(2))) {
            sortSelectedValue = JHPreferenceManager.getInstance(getActivity(), "pref").getString("KEY_PURCHASE_LIST_SERIES_SORT_TYPE_2", getString(R.string.sort_value_serial_number));
        } else {
            sortSelectedValue = JHPreferenceManager.getInstance(getActivity(), "pref").getString("KEY_PURCHASE_LIST_TYPE_2", getString(R.string.sort_value_order_date));;
        }
        orderFlag = setOrderFlag(sortSelectedValue);

        // Download and file-type filters are shared across all instances through preferences, so a
        // child list opens with the filters chosen in its parent.
        download = Yes24PrefrenceManager.getInstance(getActivity()).getString("KEY_PURCHASE_LIST_DOWNLOADED");
        contentsSubType = Yes24PrefrenceManager.getInstance(getActivity()).getString("KEY_PURCHASE_LIST_FILE_SUB_TYPE");
        // Page size is picked by device model and must be known before movePage slices pages.
        if(Utils.isExpert) {
            itemCount = 10;
        } else if(Utils.isGrande) {
            itemCount = 7;
        }

        View mainView =  inflater.inflate(R.layout.purchaselist_fragment, null);

        btnMoveShelf = mainView.findViewById(R.id.btn_move_shelf);
        btnMoveShelf.setOnClickListener(this);

        tvTitleName = (TextView)mainView.findViewById(R.id.tv_title_name);

        btnPurchaseListSync = mainView.findViewById(R.id.btn_purchase_list_sync);
        btnPurchaseListSync.setOnClickListener(this);

        ivOptionSelect = mainView.findViewById(R.id.iv_option_select);
        ivOptionSelect.setOnClickListener(this);

        flPurchaseListSaleTypeTab = mainView.findViewById(R.id.fl_purchase_list_sale_type_tab);
        llPurchaseListAll = mainView.findViewById(R.id.ll_purchase_list_all);
        llPurchaseListAll.setOnClickListener(this);
        // The "all" sale tab starts selected to match saleType's initial "0".
        llPurchaseListAll.setSelected(true);
        llPurchaseListBuy = mainView.findViewById(R.id.ll_purchase_list_buy);
        llPurchaseListBuy.setOnClickListener(this);
        llPurchaseListRant = mainView.findViewById(R.id.ll_purchase_list_rant);
        llPurchaseListRant.setOnClickListener(this);

        ivPurchaseListSearch = mainView.findViewById(R.id.iv_purchase_list_search);
        ivPurchaseListSearch.setOnClickListener(this);

        ivPurchaseListOrder = mainView.findViewById(R.id.iv_purchase_list_order);
        ivPurchaseListOrder.setOnClickListener(this);

        rlShelfSubmenuSearch = mainView.findViewById(R.id.rl_shelf_submenu_search);
        edittextSearch = (EditText)mainView.findViewById(R.id.edittext_search);
        // The keyboard's search action is routed through the run button's click so both paths go
        // through the same onClick case.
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

        btnSearchDelete = mainView.findViewById(R.id.btn_search_delete);
        btnSearchDelete.setOnClickListener(this);

        btnSearchRun = mainView.findViewById(R.id.btn_search_run);
        btnSearchRun.setOnClickListener(this);

        buttonSearchClose = mainView.findViewById(R.id.button_search_close);
        buttonSearchClose.setOnClickListener(this);

        // A child list opened during a search inherits the search text from index 6, and shows the
        // search bar already filled so the user can see and clear it.
        if(parentBookKey != null && parentBookKey[6] != null) {
            searchText = parentBookKey[6];
            rlShelfSubmenuSearch.setVisibility(View.VISIBLE);
            edittextSearch.setText(searchText);
        }

        btnPurchaseListDownloadAll = mainView.findViewById(R.id.btn_purchase_list_download_all);
        btnPurchaseListDownloadAll.setOnClickListener(this);

        lvPurchaseList = (ListView)mainView.findViewById(R.id.lv_purchase_list);
        // The adapter is attached before any data exists; getCount returns 0 until the first
        // movePage.
        lvPurchaseList.setAdapter(purchaseListAdapter);

        tvListEmptyMsg =  mainView.findViewById(R.id.tv_list_empty_msg);

        btnPageFirst = mainView.findViewById(R.id.btn_page_first);
        btnPageFirst.setOnClickListener(this);
        btnPagePrev = mainView.findViewById(R.id.btn_page_prev);
        btnPagePrev.setOnClickListener(this);

        llPageBackgroundArea =  mainView.findViewById(R.id.ll_page_background_area);
        llPageBackgroundArea.setOnClickListener(this);
        textCurrentPage = (TextView)mainView.findViewById(R.id.text_current_page);
        textTotalPage = (TextView)mainView.findViewById(R.id.text_total_page);

        btnPageNext = mainView.findViewById(R.id.btn_page_next);
        btnPageNext.setOnClickListener(this);
        btnPageLast = mainView.findViewById(R.id.btn_page_last);
        btnPageLast.setOnClickListener(this);

        llDownloadPurchaseInfo = mainView.findViewById(R.id.ll_download_purchase_info);
        tvDownloadPurchaseInfo = (TextView)mainView.findViewById(R.id.tv_download_purchase_info);

        tvCancelDownloadAll = mainView.findViewById(R.id.tv_cancel_download_all);
        tvCancelDownloadAll.setOnClickListener(this);

        flPurchaseListOption = mainView.findViewById(R.id.fl_purchase_list_option);
        flPurchaseListOption.setOnClickListener(this);
        llPurchaseListDownloadAll = mainView.findViewById(R.id.ll_purchase_list_download_all);
        llPurchaseListDownloadAll.setOnClickListener(this);
        llPurchaseListDownloadDone = mainView.findViewById(R.id.ll_purchase_list_download_done);
        llPurchaseListDownloadDone.setOnClickListener(this);
        llPurchaseListDownlaodYet =  mainView.findViewById(R.id.ll_purchase_list_download_yet);
        llPurchaseListDownlaodYet.setOnClickListener(this);
        llPurchaseListFileTypeAll = mainView.findViewById(R.id.ll_purchase_list_file_type_all);
        llPurchaseListFileTypeAll.setOnClickListener(this);
        llPurchaseListFileTypeEpub = mainView.findViewById(R.id.ll_purchase_list_file_type_epub);
        llPurchaseListFileTypeEpub.setOnClickListener(this);
        llPurchaseListFileTypeEpub3_0 = mainView.findViewById(R.id.ll_purchase_list_file_type_epub_3_0);
        llPurchaseListFileTypeEpub3_0.setOnClickListener(this);
        llPurchaseListFileTypePdf = mainView.findViewById(R.id.ll_purchase_list_file_type_pdf);
        llPurchaseListFileTypePdf.setOnClickListener(this);
        llPurchaseListFileTypeMpdf = mainView.findViewById(R.id.ll_purchase_list_file_type_mpdf);
        llPurchaseListFileTypeMpdf.setOnClickListener(this);
        llPurchaseListFileTypeComic = mainView.findViewById(R.id.ll_purchase_list_file_type_comic);
        llPurchaseListFileTypeComic.setOnClickListener(this);

        // Any value other than "1" or "2", including null from preferences, shows as the "all"
        // choice, matching how the queries receive it.
        if("1".equals(download)) {
            llPurchaseListDownloadDone.setSelected(true);
        } else if("2".equals(download)) {
            llPurchaseListDownlaodYet.setSelected(true);
        } else { // 전체
            llPurchaseListDownloadAll.setSelected(true);
        }

        // The option panel's selection is restored from the saved sub-type string; unknown or null
        // values select "all".
        if("KEY_PURCHASE_LIST_TYPE_EPUB".equals(contentsSubType)) {
            llPurchaseListFileTypeEpub.setSelected(true);
        } else if("KEY_PURCHASE_LIST_TYPE_EPUB_3_0".equals(contentsSubType)) {
            llPurchaseListFileTypeEpub3_0.setSelected(true);
        } else if("KEY_PURCHASE_LIST_TYPE_PDF".equals(contentsSubType)) {
            llPurchaseListFileTypePdf.setSelected(true);
        } else if("KEY_PURCHASE_LIST_TYPE_MPDF".equals(contentsSubType)) {
            llPurchaseListFileTypeMpdf.setSelected(true);
        } else if("KEY_PURCHASE_LIST_TYPE_COMIC".equals(contentsSubType)) {
            llPurchaseListFileTypeComic.setSelected(true);
        } else {
            llPurchaseListFileTypeAll.setSelected(true);
        }

        // Only the top-level list syncs with the server, and its list appears after the device
        // check and purchase sync finish; a child list loads straight from the database, swaps the
        // close button for a back arrow and hides the sale-type tab.
        if(parentBookKey ==  null) {
            requestDeviceCheck();
        } else { // 하위목록
            btnMoveShelf.setBackgroundResource(R.drawable.btn_page_prev);
            refreshList();
            flPurchaseListSaleTypeTab.setVisibility(View.INVISIBLE);
        }

        return mainView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver registered in onCreateView before the view is torn down,
        // keeping registration paired with the view lifecycle.
        getActivity().unregisterReceiver(purchaseBookDownloadSuccess);
        super.onDestroyView();
    }

    /**
     * The key listener is attached only while resumed, so hardware page keys reach whichever list
     * fragment is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)getActivity()).addKeyPressedListener(this);
    }

    /**
     * Detached on pause, mirroring onResume, so a covered fragment stops paging on key presses.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((BaseActivity)getActivity()).removeKeyPressedListener(this);
    }

    /**
     * Recomputes the page count, clamps currentPageIndex into range, slices the current page from
     * totalPurchaseList, refreshes the adapter and updates the navigation buttons and page
     * numbers. Every page change, sort, filter and reload ends here.
     */
    void movePage(){
        // On an empty list nothing is updated, so page numbers and buttons keep their previous
        // values; refreshListUI handles the empty display itself.
        if(totalPurchaseList.size() == 0){
            return ;
        }
        // For 13 rows at 6 per page, ceil(13/6) = 3 pages, so lastPageIndex is 2.
        this.lastPageIndex = (int) Math.ceil((double)totalPurchaseList.size() / (double)itemCount) - 1;

        lvPurchaseList.setVisibility(View.VISIBLE);
        // Clamping here lets callers step the index blindly; e.g. pressing next on the last page
        // increments to 3, which becomes 2 again.
        if(currentPageIndex < 0){
            currentPageIndex = 0;
        }
        if(currentPageIndex > lastPageIndex){
            currentPageIndex = lastPageIndex;
        }
        // With 13 rows and page index 2, the slice is 12..min(18,13) = 12..13, a single row on the
        // last page.
        int toIndex = ((currentPageIndex + 1) * itemCount);
        if(toIndex > totalPurchaseList.size()){
            toIndex = totalPurchaseList.size();
        }
        currentPagePurchaseList = totalPurchaseList.subList(currentPageIndex * itemCount, toIndex);
        purchaseListAdapter.notifyDataSetChanged();

        // One page disables all four buttons; the first page enables only next and last, the last
        // page only first and previous, and a middle page all four.
        if(lastPageIndex <= 0){ // 페이지가 1개인 경우
            btnPageFirst.setEnabled(false);
            btnPagePrev.setEnabled(false);
            btnPageNext.setEnabled(false);
            btnPageLast.setEnabled(false);
        } else { // 페이지가 2개 이상
            if(currentPageIndex <= 0) { // 첫 페이지인 경우 - 다음, 마지막 활성화
                btnPageFirst.setEnabled(false);
                btnPagePrev.setEnabled(false);
                btnPageNext.setEnabled(true);
                btnPageLast.setEnabled(true);
            } else if(currentPageIndex >= lastPageIndex) { // 마지막 페이지인 경우 - 처음, 이전 활성화
                btnPageFirst.setEnabled(true);
                btnPagePrev.setEnabled(true);
                btnPageNext.setEnabled(false);
                btnPageLast.setEnabled(false);
            } else { // 사이페이지인 경우
                btnPageFirst.setEnabled(true);
                btnPagePrev.setEnabled(true);
                btnPageNext.setEnabled(true);
                btnPageLast.setEnabled(true);
            }
        }

        // Both numbers are shown one-based; lastPageIndex 2 displays as "3".
        textTotalPage.setText(Integer.toString(lastPageIndex + 1));
        textCurrentPage.setText(Integer.toString(currentPageIndex + 1));
    }

    /**
     * Loads totalPurchaseList from the database on a background thread, then calls refreshListUI
     * and dismisses the loading dialog on the UI thread. It does not reset currentPageIndex, so
     * movePage clamps the old page into the new range.
     */
    public void refreshList(){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.i("yes24test", "refreshList", true);
                showLoadingDialog();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // When the fragment is detached or no account is signed in, the query is skipped
                // and totalPurchaseList keeps its previous contents.
                if(isAdded() && yes24UserInfo != null) {
                    if(parentBookKey == null) { // default
                        // The top-level query uses the account's userNo with every current filter:
                        // sort key, search, order flag, sale type, download state and file
                        // sub-type.
                        totalPurchaseList = getDBHelper().selectPurchaseInfoList(yes24UserInfo.userNo, getSortKey(sortSelectedValue), searchText, orderFlag, saleType, null, null, 3, null, download, contentsSubType, null, null, null);
                    } else {

                        // A set child list is looked up by userNo, productCode and sellerOrderCd
                        // from the parent array (indexes 2, 3 and 4).
                        if(parentBookKey[1].equals(Integer.toString(1))) { // set
                            totalPurchaseList = getDBHelper().selectSetChildBookPruchaseInfo(parentBookKey[2], parentBookKey[3], parentBookKey[4], getSortKey(sortSelectedValue), searchText, false, null, null, download, contentsSubType);
                        } else if (parentBookKey[1].equals(Integer.toString(2))) { // series
                            // A series child list is looked up by userNo and seriesCode (indexes 2
                            // and 5); both child queries pass false for the order flag instead of
                            // orderFlag.
                            totalPurchaseList = getDBHelper().selectSeriesChildPurchase(parentBookKey[2], parentBookKey[5], getSortKey(sortSelectedValue), searchText, false, "0", null, null, download, contentsSubType);
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The list is rebuilt before the dialog is dismissed, so the user never sees the
                // old page after the loading indicator disappears.
                refreshListUI();
                dismissLoadingDialog();
            }
        }.execute();
    }

    /**
     * Updates the title with the row count and either shows the current page or the empty message.
     */
    private void refreshListUI() {
        Log.i("yes24test", "refresh list ui", true);
        // Returns early when the fragment is hidden or detached, because the views it touches may
        // not be on screen; the data in totalPurchaseList is still updated.
        if(!isVisible()){
            return;
        }

        // The title shows the count in parentheses, e.g. 13 rows give "(13)"; top level uses the
        // shelf string, a child list its parent's title from index 0.
        if(yes24UserInfo != null) {
            if(parentBookKey == null) {
                tvTitleName.setText(getString(R.string.purchased_shelf) + String.format(" (%d)", totalPurchaseList.size()));
            } else {
                tvTitleName.setText(parentBookKey[0] + String.format(" (%d)", totalPurchaseList == null ? 0 : totalPurchaseList.size()));
            }
        }

        // A non-empty result goes through movePage, which also re-shows the ListView that the
        // empty case hides.
        if (totalPurchaseList.size() > 0) {
            tvListEmptyMsg.setVisibility(View.GONE);
            movePage();
        } else {
            lvPurchaseList.setVisibility(View.GONE);
            tvListEmptyMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the failed row's control to the plain download state, then shows the error for
     * errorCode; the row is found only if it is currently bound on screen.
     */
    @Override
    public void addBookFailed(PurchaseInfo purchaseInfo, long errorCode) {
        if(getView() != null){
            // Only the download frame carries the PurchaseInfo as its plain tag; the id check
            // confirms the match before its children are read.
            FrameLayout fl = (FrameLayout) getView().findViewWithTag(purchaseInfo);
            if(fl != null && fl.getId() == R.id.fl_download_progress){
                TextView tv = (TextView)fl.findViewById(R.id.tv_download_progress);
                tv.setSelected(false);
                tv.setText(R.string.download);
                ((ProgressBar)fl.findViewById(R.id.pb_percent)).setProgress(0);
            }
        }

        // 구매 목록 다운로드 리스트 실패 처리
        showDownloadBookErrorMsg(errorCode);
    }

    @Override
    public void addBookSuccess(PurchaseInfo purchaseInfo) {

    }

    /**
     * Updates the matching on-screen row's percentage and the header line with the manager's queue
     * count; rows scrolled off or on another page are redrawn from state the next time getView
     * binds them.
     */
    @Override
    public void addBookProgress(PurchaseInfo purchaseInfo, int downloadSize, int totalSize) {
        if(getView() != null){
            FrameLayout fl = (FrameLayout) getView().findViewWithTag(purchaseInfo);
            if(fl != null && fl.getId() == R.id.fl_download_progress){
                TextView tv = (TextView)fl.findViewById(R.id.tv_download_progress);
                ProgressBar progress = (ProgressBar)fl.findViewById(R.id.pb_percent);
                tv.setSelected(false);
                tv.setText(R.string.purchase_download_ing);
                // Percent is rounded up: 512 of 2048 bytes gives 25, and 2047 of 2048 gives
                // ceil(99.95) = 100. A totalSize of 0 makes the double division infinite (cast to
                // Integer.MAX_VALUE) or NaN (cast to 0).
                int result = (int)(Math.ceil((double)downloadSize / (double)totalSize * 100));
                progress.setProgress(result);

                // Reaching 100 switches the label to "registering" and empties the bar, matching
                // the REGISTER state that getView shows for the current item.
                if(result >= 100){
                    tv.setText(R.string.registering);
                    progress.setProgress(0);
                }
            }
            // The download info bar is shown on the first progress event in case downloading
            // started while this view did not show it.
            if(llDownloadPurchaseInfo.getVisibility() != View.VISIBLE){
                llDownloadPurchaseInfo.setVisibility(View.VISIBLE);
            }

            PurchaseInfo tempInfo = getDBHelper().selectPurchaseInfo(purchaseInfo);
            String bookTitle = "";
            if(tempInfo != null) {
                if(tempInfo.title != null) {
                    bookTitle = tempInfo.title;
                }
            }
            // The header shows the manager's queued book count, e.g. 3 gives "총 3권 다운로드 중".
            tvDownloadPurchaseInfo.setText(Html.fromHtml(String.format("총 %s", CremaBookDownloadManager.getInstance(getActivity()).getDownloadBookCount()) + "권 다운로드 중"));
        }
    }

    @Override
    public void onBookDownLoadStart(PurchaseInfo purchaseInfo, int downloadSize) {

    }

    /**
     * Keeps the screen on while the manager is downloading and shows the info bar;
     * onBookDownloadClear reverses both.
     */
    @Override
    public void onBookDownloading() {
        setKeppScreenFalg(true);
        llDownloadPurchaseInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the queue empties; redrawing the list lets rows leave their waiting, downloading
     * or registering states.
     */
    @Override
    public void onBookDownloadClear() {
        setKeppScreenFalg(false);
        llDownloadPurchaseInfo.setVisibility(View.GONE);
        purchaseListAdapter.notifyDataSetChanged();
    }

    /**
     * Returning false leaves back handling to the activity.
     */
    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public boolean onMenu() {
        return false;
    }

    /**
     * A hardware next-page key moves one page forward and is always consumed; past the last page
     * movePage clamps the index back.
     */
    @Override
    public boolean onNextPage() {
        currentPageIndex ++;
        movePage();
        return true;
    }

    /**
     * Mirrors onNextPage; going below page 0 is clamped to the first page.
     */
    @Override
    public boolean onPreviousPage() {
        currentPageIndex --;
        movePage();
        return true;
    }

    /**
     * Opens the book detail screen for a single book owned by the signed-in account; set and
     * series headers and rows from another account are ignored.
     */
    @Override
    public boolean onLongClick(View v) {
        final PurchaseInfo purchaseInfoBook = (PurchaseInfo)v.getTag(R.id.position);
        // The account is re-read from the manager rather than yes24UserInfo, so a sign-out after
        // the view was created blocks the detail screen.
        if(CremaAccountManager.getInstance().getYes24UserInfo() != null && CremaAccountManager.getInstance().getYes24UserInfo().userNo.equals(purchaseInfoBook.userNo) && !isParentBook(purchaseInfoBook)) {
            BookInfo tempBook = getDBHelper().selectBookInfo(purchaseInfoBook);
            // A locally stored book with a lock password needs the password first; a wrong entry
            // shows the incorrect-password dialog and nothing opens.
            if(tempBook != null && !TextUtils.isEmpty(tempBook.lockPW)){
                BookShelfFragment.showPasswordCheckDialog(getActivity(), tempBook.lockPW, new PasswordCheckResult() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            showPurchaseListBookInfoFragment(purchaseInfoBook);
                        } else {
                            BookShelfFragment.showIncorrectPasswordDialog(getActivity());
                        }
                    }
                });
            } else {
                showPurchaseListBookInfoFragment(purchaseInfoBook);
            }
        }

        // Always returns true so a long press does not also fire the row's click.
        return true;
    }

    /**
     * Handles the two chained requests: a successful device check sends the purchase-list request,
     * and a successful purchase response is written to the database before the list reloads. The
     * loading dialog shown by requestDeviceCheck stays up across both steps and is dismissed on
     * each failure path or after the write.
     */
    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet Base, String identifier) {
        if("IDENTIFIER_DEVICECHECK".equals(identifier)){
            ResAuthService data = (ResAuthService)((CremaDataSet)Base).getData();
            // The purchase request carries the last sync date from preferences, so an empty date
            // asks for the full list and a stored date asks only for changes.
            if(data.isSuccess()){
                if(yes24UserInfo != null && getActivity() != null) {
                    ReqGetPurchaseList req = new ReqGetPurchaseList();
                    req.setData(Const.STORE_CODES[0], yes24UserInfo.userNo, JHPreferenceManager.getInstance(getActivity(), "pref").getString("KEY_PURCHASE_LIST_LAST_SYNC_DATE"), "6");
                    CremaRequest.send(getActivity(), this, Const.PRODUCT_URL, req, "IDENTIFIER_SYNC", new CremaDataSet(ResGetPurchaseList.PurchaseInfo.class));
                }
            } else {
                // Result "-104" removes the stored account for the returned store and user, shows
                // an alert and leaves the screen; other failures only show a toast.
                if (data.resultCode.equals("-104")) {
                    if(getActivity() != null) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.alert)
                                .setMessage(com.radaee.viewlib.R.string.error_Device_Authentication_No_Data)
                                .setNegativeButton(com.radaee.viewlib.R.string.close, null)
                                .show();
                    }
                    CremaAccountManager.getInstance().deleteUser(getActivity(), data.storeId, data.userNo);
                    getActivity().onBackPressed();
                } else {
                    android.util.Log.w("yes24", String.format("bookShelfFragment connection \n resCode = %s, resMsg = %s", data.resultCode, data.resultMessage));
                    Toast.makeText(getActivity(), "구매 목록 계정 인증 오류", Toast.LENGTH_SHORT).show();
                }
                dismissLoadingDialog();
            }
        } else if("IDENTIFIER_SYNC".equals(identifier)){
            // The response payload is written on a background thread because the inserts and the
            // series update run as large database batches.
            final ResGetPurchaseList.PurchaseInfo data = (ResGetPurchaseList.PurchaseInfo)((CremaDataSet)Base).getData();
            if(data.isSuccess()) {
                new AsyncTask<Void, Void, Void>(){
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showLoadingDialog();
                    }
                    @Override
                    protected Void doInBackground(Void... params) {
                        android.util.Log.i("yes24test", "list delete");
                        // An empty last-sync date, which the sync button sets, marks a full
                        // resync, so the stored purchase rows for this store and user are deleted
                        // first (two calls, with "1" and "2") and the full response replaces them.
                        if(getActivity() != null && TextUtils.isEmpty(JHPreferenceManager.getInstance(getActivity(), "pref").getString("KEY_PURCHASE_LIST_LAST_SYNC_DATE"))){
                            getDBHelper().deletePurchaseInfo(data.storeId, data.userNo, "1");
                            getDBHelper().deletePurchaseInfo(data.storeId, data.userNo, "2");
                        }

                        android.util.Log.i("yes24test", "purchase list insert");
                        // 전체 도서 구매 정보를 DB 에 Insert query 작성
                        try {
                            // One compiled insert statement is reused for every book inside one
                            // transaction; a failing book is logged and skipped, so one bad entry
                            // does not drop the whole batch.
                            SQLiteStatement insertStament = getDBHelper().setCompileStateMent(getDBHelper().getInsertPurchaseInfoQuery());
                            getDBHelper().beginTransaction();
                            for (ResGetPurchaseList.EbookInfo purchaseInfo : data.ebookList) {
                                try {
                                    // 구매 도서 정보 DB 삽입
                                    new PurchaseInfoSync(getActivity()).insertPurchaseInfo(insertStament, purchaseInfo, data.storeId, data.userNo, "");
                                } catch (Exception e) {
                                    android.util.Log.e("yes24", e.toString());
                                }
                            }

                            insertStament.close();
                            // The transaction is marked successful only after the loop and the
                            // statement close finish; the finally block ends it either way.
                            getDBHelper().setTransactionSuccessful();
                        } catch (Exception e) {
                            android.util.Log.e("yes24", e.toString());
                        } finally {
                            getDBHelper().endTransaction();
                        }

                        android.util.Log.i("yes24test", "series data insert");

                        // 전체 시리즈 정보를 DB 에 Insert query 작성
                        try {
                            SQLiteStatement insertStament = getDBHelper().setCompileStateMent(getDBHelper().getInsertPurchaseInfoQuery());
                            getDBHelper().beginTransaction();
                            // Series metadata goes in through a second statement and transaction
                            // in the same way, but a failing entry is skipped without logging.
                            for(ResGetPurchaseList.SeriesMeta metaData : data.seriesMetaList){
                                try {
                                    new PurchaseInfoSync(getActivity()).insertPurchaseInfoSeriesMetaList(insertStament, metaData, data.storeId, data.userNo);
                                } catch (Exception e) {

                                }
                            }

                            insertStament.close();
                            getDBHelper().setTransactionSuccessful();
                        } catch (Exception e) {
                            android.util.Log.e("yes24test", e.toString());
                        } finally {
                            getDBHelper().endTransaction();
                        }

                        // 보유 도서 최종 동기화 일자 저장
                        JHPreferenceManager.getInstance(getActivity(), "pref").setString("KEY_PURCHASE_LIST_LAST_SYNC_DATE", data.syncDate);

                        /**
                         * 시리즈 정보 최종 업데이트
                         */
                        android.util.Log.i("yes24test", "series data update");
                        // Runs only after both insert batches and after the new sync date is
                        // stored, so the series parent rows and the purchase sync work from the
                        // fully written data.
                        getDBHelper().updateSeriesParentDataByPurchaseList();

                        /***
                         * 보유 도서 정보 동기화
                         */
                        CremaBookListManager.getInstance().syncPurchase(data.storeId, data.userNo);

                        android.util.Log.i("yes24test", "purchase db insert end");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // refreshList shows its own loading dialog right after this one closes,
                        // then rebuilds the list from the freshly written rows.
                        dismissLoadingDialog();
                        refreshList();
                        super.onPostExecute(result);
                    }
                }.execute();
            } else {
                android.util.Log.w("yes24", String.format("bookShelfFragment connection \n resCode = %s, resMsg = %s", data.resultCode, data.resultMessage));
                Toast.makeText(getActivity(), getBookClubSelectMessage(data.resultCode, data.resultMessage), Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Used for both request identifiers; shows the code and message and closes the loading dialog
     * so the screen is not left blocked.
     */
    @Override
    public void connectionFailed(int errorCode, String errorMessage, String identifier) {
        Toast.makeText(getActivity(), String.format("connectionFailed identifier = %s, errorCode = %d, errorMessage = %s", identifier, errorCode, errorMessage), Toast.LENGTH_SHORT).show();
        dismissLoadingDialog();
    }

    @Override
    public void connectionProgress(int downLoadBytes, int total) {

    }

    /**
     * Single dispatcher for every clickable view, keyed on the view id. Filter choices update the
     * selected states, close the option panel, save the choice and reload; paging cases change the
     * index and call movePage; the row and download cases act on the PurchaseInfo stored under
     * R.id.position.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.fl_purchase_list_option:
                flPurchaseListOption.setVisibility(View.GONE);
                break;
            // Saving null removes the download filter, so the next instance also starts with
            // "all"; the current page index is kept and clamped by movePage.
            case R.id.ll_purchase_list_download_all:
                llPurchaseListDownloadAll.setSelected(true);
                llPurchaseListDownloadDone.setSelected(false);
                llPurchaseListDownlaodYet.setSelected(false);
                flPurchaseListOption.setVisibility(View.GONE);
                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_PURCHASE_LIST_DOWNLOADED", null);
                download = null;
                refreshList();
                break;
            case R.id.ll_purchase_list_download_done:
                llPurchaseListDownloadAll.setSelected(false);
                llPurchaseListDownloadDone.setSelected(true);
                llPurchaseListDownlaodYet.setSelected(false);
                flPurchaseListOption.setVisibility(View.GONE);
                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_PURCHASE_LIST_DOWNLOADED","1");
                download = "1";
                refreshList();
                break;
            case R.id.ll_purchase_list_download_yet:
                llPurchaseListDownloadAll.setSelected(false);
                llPurchaseListDownloadDone.setSelected(false);
                llPurchaseListDownlaodYet.setSelected(true);
                flPurchaseListOption.setVisibility(View.GONE);
                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_PURCHASE_LIST_DOWNLOADED","2");
                download = "2";
                refreshList();
                break;
            // The file-type options are mutually exclusive: each case clears the other five
            // selections before saving its own key string.
            case R.id.ll_purchase_list_file_type_all:
                llPurchaseListFileTypeAll.setSelected(true);
                llPurchaseListFileTypeEpub.setSelected(false);
                llPurchaseListFileTypeEpub3_0.setSelected(false);
                llPurchaseListFileTypePdf.setSelected(false);
                llPurchaseListFileTypeMpdf.setSelected(false);
                llPurchaseListFileTypeComic.setSelected(false);
                flPurchaseListOption.setVisibility(View.GONE);
                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_PURCHASE_LIST_FILE_SUB_TYPE", null);
                contentsSubType = null;
                refreshList();
                break;
            case R.id.ll_purchase_list_file_type_epub:
                llPurchaseListFileTypeAll.setSelected(false);
                llPurchaseListFileTypeEpub.setSelected(true);
                llPurchaseListFileTypeEpub3_0.setSelected(false);
                llPurchaseListFileTypePdf.setSelected(false);
                llPurchaseListFileTypeMpdf.setSelected(false);
                llPurchaseListFileTypeComic.setSelected(false);
                flPurchaseListOption.setVisibility(View.GONE);
                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_PURCHASE_LIST_FILE_SUB_TYPE", "KEY_PURCHASE_LIST_TYPE_EPUB");
                contentsSubType = "KEY_PURCHASE_LIST_TYPE_EPUB";
                refreshList();
                break;
            case R.id.ll_purchase_list_file_type_epub_3_0:
                llPurchaseListFileTypeAll.setSelected(false);
                llPurchaseListFileTypeEpub.setSelected(false);
                llPurchaseListFileTypeEpub3_0.setSelected(true);
                llPurchaseListFileTypePdf.setSelected(false);
                llPurchaseListFileTypeMpdf.setSelected(false);
                llPurchaseListFileTypeComic.setSelected(false);
                flPurchaseListOption.setVisibility(View.GONE);
                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_PURCHASE_LIST_FILE_SUB_TYPE", "KEY_PURCHASE_LIST_TYPE_EPUB_3_0");
                contentsSubType = "KEY_PURCHASE_LIST_TYPE_EPUB_3_0";
                refreshList();
                break;
            case R.id.ll_purchase_list_file_type_mpdf:
                llPurchaseListFileTypeAll.setSelected(false);
                llPurchaseListFileTypeEpub.setSelected(false);
                llPurchaseListFileTypeEpub3_0.setSelected(false);
                llPurchaseListFileTypePdf.setSelected(false);
                llPurchaseListFileTypeMpdf.setSelected(true);
                llPurchaseListFileTypeComic.setSelected(false);
                flPurchaseListOption.setVisibility(View.GONE);
                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_PURCHASE_LIST_FILE_SUB_TYPE", "KEY_PURCHASE_LIST_TYPE_MPDF");
                contentsSubType = "KEY_PURCHASE_LIST_TYPE_MPDF";
                refreshList();
                break;
            case R.id.ll_purchase_list_file_type_pdf:
                llPurchaseListFileTypeAll.setSelected(false);
                llPurchaseListFileTypeEpub.setSelected(false);
                llPurchaseListFileTypeEpub3_0.setSelected(false);
                llPurchaseListFileTypePdf.setSelected(true);
                llPurchaseListFileTypeMpdf.setSelected(false);
                llPurchaseListFileTypeComic.setSelected(false);
                flPurchaseListOption.setVisibility(View.GONE);
                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_PURCHASE_LIST_FILE_SUB_TYPE", "KEY_PURCHASE_LIST_TYPE_PDF");
                contentsSubType = "KEY_PURCHASE_LIST_TYPE_PDF";
                refreshList();
                break;
            case R.id.ll_purchase_list_file_type_comic:
                llPurchaseListFileTypeAll.setSelected(false);
                llPurchaseListFileTypeEpub.setSelected(false);
                llPurchaseListFileTypeEpub3_0.setSelected(false);
                llPurchaseListFileTypePdf.setSelected(false);
                llPurchaseListFileTypeMpdf.setSelected(false);
                llPurchaseListFileTypeComic.setSelected(true);
                flPurchaseListOption.setVisibility(View.GONE);
                Yes24PrefrenceManager.getInstance(getActivity()).setString("KEY_PURCHASE_LIST_FILE_SUB_TYPE", "KEY_PURCHASE_LIST_TYPE_COMIC");
                contentsSubType = "KEY_PURCHASE_LIST_TYPE_COMIC";
                refreshList();
                break;
            // Tapping the page number area opens a dialog for typing a page directly.
            case R.id.ll_page_background_area:
                showMovePageDialog(getActivity());
                break;
            // First and last set the index directly, while previous and next step it and rely on
            // movePage to clamp.
            case R.id.btn_page_first:
                currentPageIndex = 0;
                movePage();
                break;
            case R.id.btn_page_prev:
                currentPageIndex --;
                movePage();
                break;
            case R.id.btn_page_next:
                currentPageIndex ++;
                movePage();
                break;
            case R.id.btn_page_last:
                currentPageIndex = lastPageIndex;
                movePage();
                break;
            // Clears the whole download queue and redraws the list; the info bar is hidden when
            // the manager reports the cleared queue through onBookDownloadClear.
            case R.id.tv_cancel_download_all:
                CremaBookDownloadManager.getInstance(getActivity()).clearAllDownload();
                refreshListUI();
                break;
            case R.id.ll_list_book:
                // Only set headers (productType "1" with no parentCode) and series headers
                // (productType "2") open a nested list; taps on single books do nothing here.
                PurchaseInfo purchaseInfoBook = (PurchaseInfo)v.getTag(R.id.position);
                if(purchaseInfoBook.productType.equals(Integer.toString(2)) || (purchaseInfoBook.productType.equals(Integer.toString(1)) && TextUtils.isEmpty(purchaseInfoBook.parentCode))) { // set or series 에 대해서만
                    Bundle args = new Bundle();
                    // Builds the seven-element array described at KEY_PARENT_BOOK_KEY, passing the
                    // current search text so the child list opens filtered the same way.
                    args.putStringArray(KEY_PARENT_BOOK_KEY, new String[]{ purchaseInfoBook.title, purchaseInfoBook.productType, purchaseInfoBook.userNo, purchaseInfoBook.productCode, purchaseInfoBook.sellerOrderCd, purchaseInfoBook.seriesCode, searchText});

                    PurchaseListFragment purchaseListFragment = new PurchaseListFragment();
                    purchaseListFragment.setArguments(args);
                    AddModalFragment(R.id.fragment_container, purchaseListFragment);
                }
                break;
            case R.id.fl_download_progress:
                // The download control's action depends on its state: selected means a local book
                // that can be opened; otherwise it starts, cancels or dequeues a download.
                final PurchaseInfo purchaseInfo = (PurchaseInfo)v.getTag(R.id.position);
                BookInfo bookInfo = getDBHelper().selectBookInfo(purchaseInfo);
                TextView tvDownloadProgress = (TextView)v.findViewById(R.id.tv_download_progress);
                ProgressBar progress = (ProgressBar)v.findViewById(R.id.pb_percent);

                if(tvDownloadProgress.isSelected()){
                    runBookViewer(bookInfo);
                } else {
                    // Every non-open action needs the network; the open action works offline
                    // because the book is already stored.
                    if (!NetworkUtil.isNetworkStat(getActivity())) {
                        showNetworkDialog(getActivity());
                        return;
                    }

                    // Products that cLogic.is19banProduct flags show the lock alert instead of
                    // downloading.
                    if (cLogic.is19banProduct(purchaseInfo)) {
                        cLogic.showKidsLockUnLockAlert();
                        return;
                    }

                    // Products that only a sound-capable device can play are refused with a toast
                    // before reaching the download manager.
                    if(Utils.isOnlySoundAvailable(purchaseInfo)) { // 제품 플레이어에서만 가능한 상품
                        Toast.makeText(getActivity(), getString(R.string.toast_message_purchselist_download_not_applicable_contents), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Tapping the item currently being fetched cancels it and puts the control
                    // back to the plain download state at once.
                    if(CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo)){
                        tvDownloadProgress.setSelected(false);
                        tvDownloadProgress.setText(R.string.download);
                        progress.setProgress(0);
                        CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadingBook(purchaseInfo);
                    } else {
                        // An item waiting in the queue is removed from it; only an item unknown to
                        // the manager is added.
                        if(CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(purchaseInfo)){
                            tvDownloadProgress.setSelected(false);
                            tvDownloadProgress.setText(R.string.download);
                            progress.setProgress(0);
                            CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadBook(purchaseInfo);
                        } else {
                            addDownloadBook(purchaseInfo);
                        }
                    }
                }
                break;
            case R.id.btn_move_shelf:
            	getActivity().onBackPressed();
            	break;
            case R.id.btn_purchase_list_sync:
                if (!NetworkUtil.isNetworkStat(getActivity())) {
                    showNetworkDialog(getActivity());
                    return;
                }
				// Clearing the saved sync date before the device check turns the next purchase
				// sync into a full one, which deletes and re-inserts the stored rows.
				JHPreferenceManager.getInstance(getActivity(), "pref").setString("KEY_PURCHASE_LIST_LAST_SYNC_DATE", "");
                requestDeviceCheck();
            	break;
            // Toggles the filter option panel; picking an option or tapping the panel background
            // closes it again.
            case R.id.iv_option_select:
                if(flPurchaseListOption.getVisibility() == View.VISIBLE) {
                    flPurchaseListOption.setVisibility(View.GONE);
                } else {
                    flPurchaseListOption.setVisibility(View.VISIBLE);
                }
                break;
            // Sale tabs change saleType and reload; the child query ignores saleType, but the tab
            // is hidden on child lists anyway.
            case R.id.ll_purchase_list_all:
                llPurchaseListAll.setSelected(true);
                llPurchaseListBuy.setSelected(false);
                llPurchaseListRant.setSelected(false);
                listType = 0;
                saleType = "0";
                refreshList();
                break;
            case R.id.ll_purchase_list_buy:
                llPurchaseListAll.setSelected(false);
                llPurchaseListBuy.setSelected(true);
                llPurchaseListRant.setSelected(false);
                listType = 1;
                saleType = "1";
                refreshList();
                break;
            case R.id.ll_purchase_list_rant:
                llPurchaseListAll.setSelected(false);
                llPurchaseListBuy.setSelected(false);
                llPurchaseListRant.setSelected(true);
                listType = 2;
                saleType = "2";
                refreshList();
                break;
            case R.id.iv_purchase_list_search:
                rlShelfSubmenuSearch.setVisibility(View.VISIBLE);

                // Focus and the keyboard are requested 300 ms after the search bar is made
                // visible, through a post on the edit field.
                edittextSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        edittextSearch.requestFocus();
                        showKeyboard(edittextSearch);
                    }
                }, 300);
                break;
            case R.id.btn_search_delete:
                edittextSearch.setText(null);
                break;
            case R.id.btn_search_run:
                // searchText
                searchText = edittextSearch.getText().toString();
                // A new search starts from the first page, because the old page number may not
                // exist in the filtered result.
                currentPageIndex = 0;
                refreshList();
                // hide Keyboard
                hideKeyboard(edittextSearch, false);
                break;
            // Closing the search also clears searchText and reloads from page one, so the
            // unfiltered list returns.
            case R.id.button_search_close:
                rlShelfSubmenuSearch.setVisibility(View.GONE);
                edittextSearch.setText(null);
                // hide Keyboard
                hideKeyboard(edittextSearch, false);
                searchText = null;
                currentPageIndex = 0;
                refreshList();
                break;
            case R.id.iv_purchase_list_order:
                sortingDialog();
                break;
            // Queues downloads for the rows of the current page only.
            case R.id.btn_purchase_list_download_all:
                downloadAll();
                break;
        }
    }

    /**
     * Shows a numeric input dialog whose hint gives the valid range, e.g. "1~3" for three pages;
     * both the keyboard's done action and the accept button pass the text to editorMovePage.
     */
    private void showMovePageDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        CremaAlertBuilder ab = new CremaAlertBuilder(context);
        ab.setTitle(R.string.move);
        View v = inflater.inflate(R.layout.popup_input_layout, null);
        ((TextView)v.findViewById(R.id.text_comment)).setText(R.string.jump_page);
        final EditText et = (EditText)v.findViewById(R.id.et_content);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setHint("1~" + (lastPageIndex+1));
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The dialog is dismissed before the page change because this path does not close
                // it automatically as the positive button does; pageMoveDialog is assigned before
                // the dialog can be shown.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    pageMoveDialog.dismiss();
                editorMovePage(et.getText().toString());
                }
                return true;
            }
        });

        ab.setView(v).setPositiveButton(context.getText(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editorMovePage(et.getText().toString());
            }
        }).setNegativeButton(context.getText(R.string.cancel), null);

        pageMoveDialog = ab.create();
        pageMoveDialog.show();
    }

    /**
     * Held in a field so the editor action listener, created before the dialog exists, can dismiss
     * it later.
     */
    private AlertDialog pageMoveDialog;

    /**
     * Parses a one-based page number typed by the user and moves there when it is in range.
     */
    private void editorMovePage(String strPage){
        try{
            // Spaces are stripped first, so "2 " parses as 2 and moves to index 1; null or empty
            // text makes parseInt throw NumberFormatException, which shows the error toast.
            strPage = strPage == null ? null : strPage.replace(" ", "");
            int iPage = Integer.parseInt(strPage);
            // Numbers outside 1..lastPageIndex+1, such as 0 or 4 with three pages, are ignored
            // without a message.
            if(iPage > 0 && iPage <= lastPageIndex + 1){
                currentPageIndex = iPage - 1;
                movePage();
            }
        }catch(NumberFormatException e){
            Toast.makeText(getActivity(), getResources().getString(R.string.tts_page_popup_error_numberformat), Toast.LENGTH_LONG).show();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the sort choices and applies the picked one: series child lists use their own choice
     * array and preference key, and every other list uses the default ones.
     */
    private void sortingDialog() {

        int resourceId = R.array.purchase_sorting; // default
        if (parentBookKey != null && parentBookKey[1] != null && parentBookKey[1].equals(Integer.toString(2))) {
            resourceId = R.array.purchase_sorting_series; // 시리즈 내 소트 기준 리스트로 변경
        } else {
            resourceId = R.array.purchase_sorting;
        }

        final String[] sortingList = getResources().getStringArray(resourceId);
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());

        // The current sortSelectedValue is handed to the adapter together with the choices, so the
        // dialog can reflect the active sort.
        ab.setAdapter(new adapter_SelectSort(getActivity(), sortSelectedValue, sortingList), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stored value is the display string itself, and it must match an entry the
                // getSortKey and setOrderFlag calls understand; the same key split as onCreateView
                // is used so the choice is restored next time.
                sortSelectedValue = sortingList[which];
                orderFlag = setOrderFlag(sortSelectedValue);

                // default, series 별 분기 처리 //
                if (parentBookKey != null && parentBookKey[1] != null && parentBookKey[1].equals(Integer.toString(2))) {
                    JHPreferenceManager.getInstance(getActivity(), "pref").setString("KEY_PURCHASE_LIST_SERIES_SORT_TYPE_2", sortSelectedValue);
                } else {
                    JHPreferenceManager.getInstance(getActivity(), "pref").setString("KEY_PURCHASE_LIST_TYPE_2", sortSelectedValue);
                }

                dialog.dismiss();
                refreshList();
            }
        });

        ab.create().show();
    }

    /**
     * Shows the info bar, queues the book in the manager and redraws the list so the row picks up
     * its waiting or downloading state from getView.
     */
    private void addDownloadBook(PurchaseInfo purchaseInfo) {
        llDownloadPurchaseInfo.setVisibility(View.VISIBLE);

        CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(purchaseInfo);
        purchaseListAdapter.notifyDataSetChanged();
    }

    /**
     * First step of the top-level sync: sends the device check, whose success in connectionSuccess
     * starts the purchase-list request.
     */
    public void requestDeviceCheck() {
        Log.i("yes24test", "requestDeviceCheck");
        if (!NetworkUtil.isNetworkStat(getActivity())) {
            showNetworkDialog(getActivity());
            return;
        }

        // Without a signed-in account the sync quietly stops, and the loading dialog is not shown.
        if(yes24UserInfo == null){
            return;
        }

        // The dialog shown here is dismissed by connectionFailed, by the failure branches of
        // connectionSuccess, or after the purchase data is written.
        showLoadingDialog();
        ReqUserDeviceCheck request = new ReqUserDeviceCheck();
        request.setData(yes24UserInfo.storeId, yes24UserInfo.userId, yes24UserInfo.userNo);
        CremaRequest.send(getActivity(), this, Const.AUTH_URL, request, "IDENTIFIER_DEVICECHECK", new CremaDataSet(ResAuthService.class));
    }

    /**
     * Passes the current page's rows to the list overload of downloadAll, then refreshes the list
     * view and shows the info bar when the manager's queue is not empty.
     */
    private void downloadAll() {
        downloadAll(currentPagePurchaseList);
        refreshListUI();
        if(!CremaBookDownloadManager.getInstance(getActivity()).isEmpty()){
            llDownloadPurchaseInfo.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Shows a paged list of purchased books read from the local database, with search, sorting, page
 * jumps and per-row download controls that drive the shared CremaBookDownloadManager. Without
 * arguments it first syncs purchases from the server: requestList sends the request,
 * connectionSuccess rewrites the database rows on a background task, then calls refreshList. With
 * a parent-book key array, it lists the children of a set or series directly from the database.
 * refreshList reloads totalPurchaseList off the main thread, then refreshListUI and movePage slice
 * out one page into currentPagePurchaseList for the adapter. Download callbacks and a
 * download-success broadcast update the rows and the progress banner.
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
import android.text.Spannable;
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
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetLoginPurchaseList;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves both the top-level list and nested set or series lists. onClick pushes a new
 * instance, with a key array in its arguments, for the nested case.
 */
public class KamcoListFragment extends CremaFragment implements View.OnClickListener, BaseActivity.onKeyPressedListener, CremaBookDownloadManager.IAddBookListener {
	/**
	 * The current page as a subList view of totalPurchaseList, rebuilt by every movePage. While it
	 * is null, the adapter reports zero rows.
	 */
	private List<PurchaseInfo> currentPagePurchaseList;

	private View btnMoveShelf;

	private TextView tvTitleName;

	private View btnKamcoListDownloadAll;

	private View ivKamcoListSearch;

	private View ivKamcoListOrder;

	private View rlShelfSubmenuSearch;

	private EditText edittextSearch;

	private View btnSearchDelete;

	private View btnSearchRun;

	private View buttonSearchClose;

	private ListView lvKamcoList;

	private View tvListEmptyMsg;

	private View btnPageFirst;

	private View btnPagePrev;

	private TextView textCurrentPage;

	private TextView textTotalPage;

	private View llPageBackgroundArea;

	private View btnPageNext;

	private View btnPageLast;
	/**
	 * Zero-based index of the last page, recomputed from the list size on each movePage.
	 */
	private int lastPageIndex = 0;
	/**
	 * Rows per page. It defaults to 6, and onCreateView raises it on some device types.
	 */
	private int itemCount = 6;
	/**
	 * Zero-based page index. Buttons and key handlers may push it out of range, because movePage
	 * clamps it before use.
	 */
	private int currentPageIndex = 0;
	/**
	 * Kept as a field so the editor-action listener inside the dialog can dismiss it.
	 */
	private AlertDialog pageMoveDialog;

	private View llDownloadPurchaseInfo;

	private TextView tvDownloadPurchaseInfo;

	private View tvCancelDownloadAll;

	/**
	 * Null for the top-level list. Otherwise the layout built in onClick applies: 0 title, 1
	 * product type, 2 user number, 3 product code, 4 seller order code, 5 series code, 6 preset
	 * search text. refreshList reads the same indices.
	 */
	private String[] parentBookKey;

	/**
	 * Full result of the last database query. refreshList replaces it on a background thread, and
	 * movePage pages through it.
	 */
	private ArrayList<PurchaseInfo> totalPurchaseList;

	/**
	 * Null or empty means no filter. It is passed to the queries and used to bold the matching
	 * part of each title.
	 */
	private String searchText;

	/**
	 * One of the sort strings. It is passed through getSortKey for the query, and through
	 * setOrderFlag to derive orderFlag.
	 */
	private String sortSelectedValue;

	/**
	 * Only the top-level query uses this flag; the set and series queries pass false.
	 */
	public boolean orderFlag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered per created view and unregistered in onDestroyView, so the receiver follows
		// the view lifecycle.
		getActivity().registerReceiver(purchaseBookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.MYYES_DOWN_OK"));
		CremaBookDownloadManager.getInstance(getActivity()).addDownloadListener(this);
		
		// Missing arguments and a missing key array both mean the top-level list.
		this.parentBookKey = getArguments() == null ? null : getArguments().getStringArray("KEY_PARENT_BOOK_KEY");

		// 시리즈 목록
		if (this.parentBookKey != null && this.parentBookKey[1] != null && this.parentBookKey[1].equals(Integer.toString(2))) {
			// Series lists (product type "2" at index 1) read their own sort preference and
			// default to serial-number order. All other lists default to order date.
			this.sortSelectedValue = JHPreferenceManager.getInstance(getActivity(), "pref").getString("KEY_PURCHASE_LIST_SERIES_SORT_TYPE_2", getString(R.string.sort_value_serial_number));
		}
		// 전자책 목록, 세트 내 전자책 목록
		else {
			this.sortSelectedValue = JHPreferenceManager.getInstance(getActivity(), "pref").getString("KEY_PURCHASE_LIST_TYPE_2", getString(R.string.sort_value_order_date));
		}
		// Derived once here, and again whenever sortingDialog changes the sort value.
		this.orderFlag = this.setOrderFlag(this.sortSelectedValue);

		// expert는 10개, grande는 7개
		if (Utils.isExpert) 
		{
			// If neither device flag is set, the default of 6 rows per page stays.
			itemCount = 10;
		} else if (Utils.isGrande) 
		{
			itemCount = 7;
		}
		
		View view = inflater.inflate(R.layout.fragment_kamco_list, container, false);

		this.btnMoveShelf = view.findViewById(R.id.btn_move_shelf);
		this.btnMoveShelf.setOnClickListener(this);

		this.tvTitleName = (TextView) view.findViewById(R.id.tv_title_name);

		this.btnKamcoListDownloadAll = view.findViewById(R.id.btn_kamco_list_download_all);
		this.btnKamcoListDownloadAll.setOnClickListener(this);

		this.ivKamcoListSearch = view.findViewById(R.id.iv_kamco_list_search);
		this.ivKamcoListSearch.setOnClickListener(this);

		this.ivKamcoListOrder = view.findViewById(R.id.iv_kamco_list_order);
		this.ivKamcoListOrder.setOnClickListener(this);

		this.rlShelfSubmenuSearch = view.findViewById(R.id.rl_shelf_submenu_search);

		this.edittextSearch = (EditText) view.findViewById(R.id.edittext_search);
		// Routing the keyboard search action through performClick gives the keyboard and the
		// button one path. btnSearchRun is assigned below, but this listener only fires after
		// onCreateView has finished.
		this.edittextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					btnSearchRun.performClick();
					return true;
				}
				return false;
			}
		});

		this.btnSearchDelete = view.findViewById(R.id.btn_search_delete);
		this.btnSearchDelete.setOnClickListener(this);

		this.btnSearchRun = view.findViewById(R.id.btn_search_run);
		this.btnSearchRun.setOnClickListener(this);

		this.buttonSearchClose = view.findViewById(R.id.button_search_close);
		this.buttonSearchClose.setOnClickListener(this);

		// A preset search term at index 6 opens the search bar already filled. The key arrays
		// built in onClick put null there, so nested lists open unfiltered.
		if (this.parentBookKey != null && this.parentBookKey[6] != null) {
			this.searchText = this.parentBookKey[6];
			this.rlShelfSubmenuSearch.setVisibility(View.VISIBLE);
			this.edittextSearch.setText(this.searchText);
		}

		// 구매목록 리스트
		this.lvKamcoList = (ListView) view.findViewById(R.id.lv_kamco_list);
		// The adapter is attached before any data exists; it renders nothing until movePage sets
		// currentPagePurchaseList.
		this.lvKamcoList.setAdapter(kamcoListAdapter);
		this.tvListEmptyMsg = view.findViewById(R.id.tv_list_empty_msg);

		// 목록 맨 아래 페이지 컨트롤 뷰
		this.btnPageFirst = view.findViewById(R.id.btn_page_first);
		this.btnPageFirst.setOnClickListener(this);

		this.btnPagePrev = view.findViewById(R.id.btn_page_prev);
		this.btnPagePrev.setOnClickListener(this);

		this.llPageBackgroundArea = view.findViewById(R.id.ll_page_background_area);
		this.llPageBackgroundArea.setOnClickListener(this);

		this.textCurrentPage = (TextView) view.findViewById(R.id.text_current_page);
		this.textTotalPage = (TextView) view.findViewById(R.id.text_total_page);

		this.btnPageNext = view.findViewById(R.id.btn_page_next);
		this.btnPageNext.setOnClickListener(this);

		this.btnPageLast = view.findViewById(R.id.btn_page_last);
		this.btnPageLast.setOnClickListener(this);

		this.llDownloadPurchaseInfo = view.findViewById(R.id.ll_download_purchase_info);
		this.tvDownloadPurchaseInfo = (TextView) view.findViewById(R.id.tv_download_purchase_info);

		this.tvCancelDownloadAll = view.findViewById(R.id.tv_cancel_download_all);
		this.tvCancelDownloadAll.setOnClickListener(this);

		// The top-level list syncs from the server first and refreshes afterwards. Nested lists
		// only read the database, and their shelf button becomes a back arrow.
		if (this.parentBookKey == null) {
			this.requestList();
		} else {
			this.btnMoveShelf.setBackgroundResource(R.drawable.btn_page_prev);
			this.refreshList();
		}

		return view;
	}

	/**
	 * 구매 목록을 서버에서 받아옴
	 */
	private void requestList() {
		// The dialog is dismissed in connectionSuccess (failure branch or after the database
		// update) or in connectionFailed.
		showLoadingDialog();
		ReqGetLoginPurchaseList reqGetPurchaseList = new ReqGetLoginPurchaseList();
		reqGetPurchaseList.addUserInfo(Const.STORE_CODES[0], "sample_user", "YOUR_PASSWORD");
		reqGetPurchaseList.version = "6";

		// The identifier string must match the one connectionSuccess checks. The CremaDataSet
		// parses the reply into ResGetPurchaseList.
		CremaRequest.send(getActivity(), this, Const.PRODUCT_URL, reqGetPurchaseList, "IDENTIFIER_GETDATA", new CremaDataSet(ResGetPurchaseList.class));
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(purchaseBookDownloadSuccess);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// The key listener is attached only while resumed, so onNextPage and onPreviousPage page
		// only the fragment in front.
		super.onResume();
		((BaseActivity) getActivity()).addKeyPressedListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((BaseActivity) getActivity()).removeKeyPressedListener(this);
	}

	/**
	 * 목록 내 페이징
	 */
	void movePage() {
		// 총 목록 객체가 0개면 바로 리턴
		if (this.totalPurchaseList.size() == 0)
			return;

		// Ceiling division gives the page count, minus one. Example: 13 items at 6 per page gives
		// ceil(2.17) = 3 pages, so lastPageIndex is 2.
		this.lastPageIndex = (int) Math.ceil(this.totalPurchaseList.size() / (double) this.itemCount) - 1;
		// refreshListUI hides the list when a previous result was empty, so the list is shown
		// again here.
		lvKamcoList.setVisibility(View.VISIBLE);

		// 페이지 인덱스는 0보다 작지 않게!! 
		if (this.currentPageIndex < 0)
			this.currentPageIndex = 0;

		// 페이지 인덱스는 라스트 페이지 인덱스보다 크지 않게!!
		if (this.currentPageIndex > this.lastPageIndex)
			this.currentPageIndex = this.lastPageIndex;

		// End index before clamping. On page 2 with 6 per page this is 18; with 13 items it is cut
		// to 13, so subList(12, 13) yields one row.
		int tempEndIndex = (this.currentPageIndex + 1) * this.itemCount;
		// 끝 인덱스는 총 목록 객체 수보다 크지 않게!!
		int endIndex = tempEndIndex > this.totalPurchaseList.size() ? this.totalPurchaseList.size() : tempEndIndex;
		// 페이지 목록 설정
		this.currentPagePurchaseList = this.totalPurchaseList.subList(this.currentPageIndex * this.itemCount, endIndex);
		// 어댑터 요청함
		this.kamcoListAdapter.notifyDataSetChanged();
		// 페이지 컨트롤 뷰 처리를 위한 예외처리
		// 페이지가 1페이지만 있을때
		if (this.lastPageIndex <= 0) {
			// With a single page, every navigation button is disabled.
			this.btnPageFirst.setEnabled(false);
			this.btnPagePrev.setEnabled(false);
			this.btnPageNext.setEnabled(false);
			this.btnPageLast.setEnabled(false);
		}
		// 여러페이지 있을때
		else {
			// 첫 페이지 일때 
			if (this.currentPageIndex <= 0) {
				this.btnPageFirst.setEnabled(false);
				this.btnPagePrev.setEnabled(false);
				this.btnPageNext.setEnabled(true);
				this.btnPageLast.setEnabled(true);
			}
			// 마지막 페이지 일때
			else if (this.currentPageIndex >= this.lastPageIndex) {
				this.btnPageFirst.setEnabled(true);
				this.btnPagePrev.setEnabled(true);
				this.btnPageNext.setEnabled(false);
				this.btnPageLast.setEnabled(false);
			}
			// 중간 페이지 일때
			else {
				this.btnPageFirst.setEnabled(true);
				this.btnPagePrev.setEnabled(true);
				this.btnPageNext.setEnabled(true);
				this.btnPageLast.setEnabled(true);
			}
		}

		// 라스트 페이지 알려줌
		this.textTotalPage.setText(Integer.toString(this.lastPageIndex + 1));
		// 현재 페이지 알려줌
		this.textCurrentPage.setText(Integer.toString(this.currentPageIndex + 1));
	}

	/**
	 * 구매목록 새로고침
	 */
	public void refreshList() {

		// The query runs in doInBackground. onPostExecute then redraws on the main thread and
		// closes the loading dialog that onPreExecute opened.
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Log.i("yes24test", "refreshlist showloading");
				showLoadingDialog();
			}
			@Override
			protected Void doInBackground(Void... params) {

				// A detached fragment skips the query and keeps the previous totalPurchaseList.
				if (!isAdded()) {
					return null;
				}

				// 전자책 목록
				if (parentBookKey == null) {
					// Only this top-level query uses orderFlag.
					totalPurchaseList = getDBHelper().selectPurchaseInfoList(
							"15872091", // 사용자 번호
							getSortKey(sortSelectedValue), // 정렬 타입
							searchText, // 서치 단어
							orderFlag, // 오름차순 내림차순 flag
							null, null, null, 0, null, null, null, null, null, null);
				}
				// 세트 내 전자책 목록
				else if (parentBookKey[1].equals(Integer.toString(1))) {
					// Set children (type "1") are found by key indices 2, 3 and 4.
					totalPurchaseList = getDBHelper().selectSetChildBookPruchaseInfo(
							parentBookKey[2], // ID
							parentBookKey[3], // 제품 코드
							parentBookKey[4], // 주문 코드
							getSortKey(sortSelectedValue), // 정렬 타입
							searchText, // 서치 단어
							false, // 오름차순 내림차순 flag
							null, null, null, null
							);
				}
				// 시리즈
				else if (parentBookKey[1].equals(Integer.toString(2))) {
					// Series children (type "2") are found by key indices 2 and 5. For any other
					// type value, no branch runs and the list is left as it was.
					totalPurchaseList = getDBHelper().selectSeriesChildPurchase(
							parentBookKey[2], // ID
							parentBookKey[5], // 시리즈 코드
							getSortKey(sortSelectedValue), // 정렬 타입
							searchText, // 서치 단어
							false, // 오름차순 내림차순 flag
							"0",
							null, null, null, null);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The redraw happens before the dialog is dismissed. If the view is no longer
				// visible, refreshListUI returns at once.
				refreshListUI();
				Log.i("yes24test", "dismmissloadingdialog");
				dismissLoadingDialog();
			}

		}.execute();
	}

	/**
	 * 구매목록 UI 새로고침
	 */
	private void refreshListUI() {
		// Only the title, the empty message and the paging are set here; row content comes from
		// the adapter.
		Log.i("yes24", "refreshlistui");
		// 데이터 만들기 전에 화면 이동이 이루어지면 다음 로직 태우지 않음
		if (!this.isVisible())
			return;

		if (this.parentBookKey == null) {
			// The title is a fixed label plus the count, e.g. 13 items gives " (13)".
			this.tvTitleName.setText("캠코" + String.format(" (%d)", this.totalPurchaseList.size()));
		} else {
			// Nested lists use the parent title from key index 0 and show 0 when the query
			// produced no list.
			this.tvTitleName.setText(this.parentBookKey[0] + String.format(" (%d)", this.totalPurchaseList == null ? 0 : this.totalPurchaseList.size()));
		}

		// 리스트 사이즈가 0보다 클때
		if (this.totalPurchaseList != null && this.totalPurchaseList.size() > 0) {
			this.tvListEmptyMsg.setVisibility(View.GONE);
			this.movePage();
		} else {
			this.lvKamcoList.setVisibility(View.GONE);
			this.tvListEmptyMsg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void addBookSuccess(PurchaseInfo purchInfo) {
	}

	@Override
	public void addBookFailed(PurchaseInfo purchInfo, long errorCode) {
		// The row is found through the plain tag that getView sets on the progress frame to the
		// PurchaseInfo, so the match goes through findViewWithTag's equality check. If the row is
		// off screen, only the error message appears.
		if (getView() != null) {
			FrameLayout fl = (FrameLayout) getView().findViewWithTag(purchInfo);
			if (fl != null) {
				// The switch checks that the tagged view is really the progress frame before it is
				// cast and reset.
				switch (fl.getId()) {
				case R.id.fl_download_progress:

					TextView tvDownloadProgress = (TextView) fl.findViewById(R.id.tv_download_progress);
					tvDownloadProgress.setSelected(false);
					tvDownloadProgress.setText(R.string.download);

					ProgressBar pbPercent = ((ProgressBar) fl.findViewById(R.id.pb_percent));
					pbPercent.setProgress(0);

					break;
				}
			}
		}
		showDownloadBookErrorMsg(errorCode);
	}

	@Override
	public void addBookProgress(PurchaseInfo purchInfo, int bytesDowloaded, int totalBytes) {
		if (getView() != null) {
			FrameLayout fl = (FrameLayout) getView().findViewWithTag(purchInfo);
			if (fl != null) {
				switch (fl.getId()) {
				case R.id.fl_download_progress:

					TextView tvDownloadProgress = (TextView) fl.findViewById(R.id.tv_download_progress);
					ProgressBar pbPercent = ((ProgressBar) fl.findViewById(R.id.pb_percent));
					tvDownloadProgress.setSelected(false);
					tvDownloadProgress.setText(R.string.purchase_download_ing);
					// Example: 512 of 2048 bytes gives 25; 1 of 3 gives 33.3, which ceil rounds to
					// 34.
					int percent = (int) Math.ceil((double) bytesDowloaded / (double) totalBytes * 100);
					pbPercent.setProgress(percent);

					// At 100 percent the bytes are all in, so the label switches to registering
					// and the bar is cleared for that phase.
					if (percent >= 100) {
						tvDownloadProgress.setText(R.string.registering);
						pbPercent.setProgress(0);
					}

					break;
				}
			}

			// The banner is also shown here in case onBookDownloading has not shown it yet.
			if (this.llDownloadPurchaseInfo.getVisibility() !=View.VISIBLE) {
				this.llDownloadPurchaseInfo.setVisibility(View.VISIBLE);

			}

			PurchaseInfo purchaseInfo = getDBHelper().selectPurchaseInfo(purchInfo);
			String tempTitle = "";
			if (purchaseInfo != null && purchaseInfo.title != null)	tempTitle = purchaseInfo.title;
			// The banner counts every book held by the download manager, not just those on this
			// page.
			this.tvDownloadPurchaseInfo.setText(Html.fromHtml(String.format("총 %s",CremaBookDownloadManager.getInstance(getActivity()).getDownloadBookCount())+"권 다운로드 중"));

		}
	}

	@Override
	public void onBookDownLoadStart(PurchaseInfo purchaseInfo, int retCode) 
	{	
	}

	@Override
	public void onBookDownloading() 
	{
		// The screen is kept on while any download runs. onBookDownloadClear turns this off again.
		setKeppScreenFalg(true);
		this.llDownloadPurchaseInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBookDownloadClear() 
	{
		setKeppScreenFalg(false);
		this.llDownloadPurchaseInfo.setVisibility(View.GONE);
		// Rows are redrawn so their labels reflect the cleared download state.
		kamcoListAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onMenu() {
		// Returning false reports the menu key as not handled by this fragment.
		return false;
	}

	@Override
	public boolean onBack() {
		// Returning false reports the back key as not handled, so back handling stays with the
		// activity.
		return false;
	}

	@Override
	public boolean onNextPage() {
		// The index may go past the last page; movePage clamps it, so pressing next on the last
		// page stays there. Returning true marks the key as consumed.
		this.currentPageIndex++;
		this.movePage();
		return true;
	}

	@Override
	public boolean onPreviousPage() {
		// Going below zero is clamped back to the first page by movePage.
		this.currentPageIndex--;
		this.movePage();
		return true;
	}

	/**
	 * Every download-complete broadcast re-queries the database and redraws the list.
	 */
	private final BroadcastReceiver purchaseBookDownloadSuccess = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
						
			KamcoListFragment.this.refreshList();
		}
	};

	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet resultData, String identifier) {
		// Replies for other identifiers are ignored.
		if ("IDENTIFIER_GETDATA".equals(identifier)) 
		{
			final ResGetPurchaseList res = (ResGetPurchaseList) ((CremaDataSet) resultData).getData();
			if (res.isSuccess()) 
			{				
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showLoadingDialog();
					}
					@Override
					protected Void doInBackground(Void... params) {
						// For each store and user group, all stored purchase rows are deleted and
						// each ebook from the reply is inserted again. The database then mirrors
						// the reply for the groups it contains.
						for (ResGetPurchaseList.PurchaseInfo purchaseInfo : res.purchaseList) {
							// 전자책 업데이트		
							getDBHelper().deletePurchaseInfo(purchaseInfo.storeId, purchaseInfo.userNo);

							for (ResGetPurchaseList.EbookInfo ebookInfo : purchaseInfo.ebookList)
							{
								insertPurchaseInfo(ebookInfo, purchaseInfo.storeId, purchaseInfo.userNo, "");
							}

							// 시리즈별 연재목록 받아서 처리하기
							try {

								// Series entries with status "D" are skipped. Others are inserted
								// when no matching row exists and updated otherwise.
								for (ResGetPurchaseList.SeriesMeta info : purchaseInfo.seriesMetaList) {
									PurchaseInfo seriesMeta = new PurchaseInfo();
									seriesMeta.setSeriesMeta(info, purchaseInfo.userNo, purchaseInfo.storeId);

									if ("D".equalsIgnoreCase(info.purchaseStatusCd)) {
										continue;
									}

									PurchaseInfo selectPurchaseSeriesMeta = getDBHelper().selectPurchaseInfo(seriesMeta);
									if (selectPurchaseSeriesMeta == null) { // 목록에 없으면 추가
										getDBHelper().insertPurchaseInfo(seriesMeta);
									}
									else { // 목록에 있으면(혹시나) 업데이트
										getDBHelper().updatePurchaseInfo(seriesMeta);
									}
								}
							}
							catch (Exception e) {
								// The catch sits inside the outer loop. An error stops the
								// remaining series of that group, but later groups are still
								// processed.
								android.util.Log.e("yes24", e.toString());
							}
						}
						return null;
					}						
					@Override
					protected void onPostExecute(Void result) {
						
						// The sync dialog closes here; refreshList then opens its own dialog for
						// the reload.
						dismissLoadingDialog();
						refreshList();
						
						super.onPostExecute(result);
					}	
				}.execute();			
			}
			// 실패시
			else {
				android.util.Log.w("yes24", String.format("bookShelfFragment connection \n resCode = %s, resMsg = %s", res.resultCode, res.resultMessage));
				// On a failure reply, no database change is made and the list is not refreshed.
				Toast.makeText(getActivity(), "무료 계정 구매목록 동기화 오류", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}
		}
	}

	@Override
	public void connectionFailed(int responseCode, String message, String identifier) {
		// The toast shows the identifier, the response code and the message.
		Toast.makeText(getActivity(), String.format("connectionFailed identifier = %s, errorCode = %d, errorMessage = %s", identifier, responseCode, message), Toast.LENGTH_SHORT).show();
		dismissLoadingDialog();
	}

	@Override
	public void connectionProgress(int sendToatal, int firstTotal) {
	}

	@Override
	public void onClick(View v) {
		// One handler serves the header buttons, the paging controls and the row and
		// progress-frame views that the adapter binds to this fragment.
		switch (v.getId()) {
		case R.id.btn_move_shelf:
			this.getActivity().onBackPressed();
			break;
		case R.id.ll_list_book:
			// The adapter stores the row's PurchaseInfo under R.id.position. Only series rows and
			// top-level set rows (type "1" with an empty parentCode) open a nested list; other
			// rows ignore the click.
			PurchaseInfo item = (PurchaseInfo) v.getTag(R.id.position);
			if (item.productType.equals(Integer.toString(2))) {
				Bundle bundle = new Bundle();
				// The array order must match the indices that onCreateView and refreshList read.
				// The trailing null means no preset search.
				bundle.putStringArray("KEY_PARENT_BOOK_KEY", new String[]{item.title, item.productType, item.userNo, item.productCode, item.sellerOrderCd, item.seriesCode, null});
				KamcoListFragment fragment = new KamcoListFragment();
				fragment.setArguments(bundle);

				AddModalFragment(R.id.fragment_container, fragment);
			}
			else if (item.productType.equals(Integer.toString(1)) && TextUtils.isEmpty(item.parentCode)) {
				Bundle bundle = new Bundle();
				bundle.putStringArray("KEY_PARENT_BOOK_KEY", new String[]{item.title, item.productType, item.userNo, item.productCode, item.sellerOrderCd, item.seriesCode, null});
				KamcoListFragment fragment = new KamcoListFragment();
				fragment.setArguments(bundle);

				AddModalFragment(R.id.fragment_container, fragment);
			}
			break;
		case R.id.iv_kamco_list_order:
			this.sortingDialog();
			break;
		case R.id.iv_kamco_list_search:
			this.rlShelfSubmenuSearch.setVisibility(View.VISIBLE);
			// Focus and the keyboard wait 300 ms after the search bar is made visible.
			this.edittextSearch.postDelayed(new Runnable() {

				@Override
				public void run() {
					edittextSearch.requestFocus();
					showKeyboard(edittextSearch);
				}
			}, 300);
			break;
		case R.id.btn_search_delete:
			this.edittextSearch.setText(null);
			break;
		case R.id.btn_search_run:
			// A new search goes back to the first page, so the results start at page 1.
			this.searchText = this.edittextSearch.getText().toString();
			this.currentPageIndex = 0;
			this.refreshList();
			this.hideKeyboard(this.edittextSearch, false);
			break;
		// Closing search clears the term and reloads the unfiltered list from page 1.
		case R.id.button_search_close:
			this.rlShelfSubmenuSearch.setVisibility(View.GONE);
			this.edittextSearch.setText(null);
			this.hideKeyboard(this.edittextSearch, false);
			this.searchText = null;
			this.currentPageIndex = 0;
			this.refreshList();
			break;
		case R.id.fl_download_progress:
			// The adapter sets the selected state only in branches where a BookInfo record exists,
			// so a selected label means the book is local and can be opened with the record
			// fetched here.
			PurchaseInfo purchaseInfo = (PurchaseInfo) v.getTag(R.id.position);
			BookInfo bookInfo = this.getDBHelper().selectBookInfo(purchaseInfo);
			TextView tvDownloadProgress = (TextView) v.findViewById(R.id.tv_download_progress);
			ProgressBar pbPercent = (ProgressBar) v.findViewById(R.id.pb_percent);

			// 열기 상태면 바로 책을 엶
			if (tvDownloadProgress.isSelected()) 
			{
				runBookViewer(bookInfo);			
			}
			else {
				// text 다운로드, 자동갱신 클릭했을때만 제한걸기
				if (!NetworkUtil.isNetworkStat(getActivity())) {
					showNetworkDialog(this.getActivity());
					return;
				}
				// 연령 제한 상품 체크
				if (cLogic.is19banProduct(purchaseInfo)) {
					cLogic.showKidsLockUnLockAlert();
					return;
				}
				// 오디오제품 일때는 토스트 메세지 처리
				if (Utils.isOnlySoundAvailable(purchaseInfo)) {
					Toast.makeText(this.getActivity(), getString(R.string.toast_message_purchselist_download_not_applicable_contents), android.widget.Toast.LENGTH_SHORT).show();
					return;
				}

				// 다운로드 중인 도서는 취소
				if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo)) {
					tvDownloadProgress.setSelected(false);
					tvDownloadProgress.setText(R.string.download);
					pbPercent.setProgress(0);
					CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadingBook(purchaseInfo);
				}
				// 대기중인 다운로드 북
				else if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(purchaseInfo)) {
					tvDownloadProgress.setSelected(false);
					tvDownloadProgress.setText(R.string.download);
					pbPercent.setProgress(0);
					CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadBook(purchaseInfo);
				}
				else {
					// A book that is neither downloading nor queued is added to the queue.
					this.addDownloadBook(purchaseInfo);
				}
			}
			break;

		case R.id.tv_cancel_download_all:
			// Every queued and running download is dropped, and the page is redrawn.
			CremaBookDownloadManager.getInstance(this.getActivity()).clearAllDownload();
			refreshListUI();
			break;

		case R.id.btn_page_first:
			this.currentPageIndex = 0;
			this.movePage();
			break;
		// Previous and next may step out of range; movePage clamps the index.
		case R.id.btn_page_prev: {
			this.currentPageIndex--;
			this.movePage();
			break;
		}
		case R.id.btn_page_next: {
			this.currentPageIndex++;
			this.movePage();
			break;
		}
		case R.id.btn_page_last:
			this.currentPageIndex = this.lastPageIndex;
			this.movePage();
			break;
		// Tapping the page-number area opens the jump dialog.
		case R.id.ll_page_background_area:
			this.showMovePageDialog(this.getActivity());
			break;
		case R.id.btn_kamco_list_download_all:
			// This downloads only the rows on the current page.
			this.downloadAll();
			break;
		}
	}

	/**
	 * 페이지 이동 팝업 보여줌
	 * 
	 * @param context
	 */
	private void showMovePageDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		CremaAlertBuilder builder = new CremaAlertBuilder(context);
		builder.setTitle(R.string.move);

		View view = inflater.inflate(R.layout.popup_input_layout, null);
		((TextView) view.findViewById(R.id.text_comment)).setText(R.string.jump_page);
		final EditText editText = (EditText) view.findViewById(R.id.et_content);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The hint shows the valid range, e.g. "1~3" when lastPageIndex is 2.
		editText.setHint("1~" + (this.lastPageIndex + 1));
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The dialog is closed before the jump. The listener returns true for every
				// action, so the keyboard's own handling never runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					pageMoveDialog.dismiss();
					editorMovePage(editText.getText().toString());
				}
				return true;
			}
		});
		builder.setView(view).setPositiveButton(context.getText(R.string.accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The accept button uses the same jump path as the keyboard done action.
				editorMovePage(editText.getText().toString());
			}
		}).setNegativeButton(context.getText(R.string.cancel), null);
		this.pageMoveDialog = builder.create();
		this.pageMoveDialog.show();
	}

	private void editorMovePage(String text) {
		try {
			// Spaces are removed before parsing, so "1 2" is read as page 12.
			if (text != null)
				text = text.replace(" ", "");
			int targetPageIndex = Integer.parseInt(text);
			// 입력값은 1부터 시작하는 페이지 번호
			if (targetPageIndex > 0 && targetPageIndex <= this.lastPageIndex + 1) {
				this.currentPageIndex = targetPageIndex - 1;
				this.movePage();
			}
		}
		catch (NumberFormatException e) {
			// Non-numeric or empty input lands here; a null string also throws
			// NumberFormatException from parseInt.
			Toast.makeText(getActivity(), this.getResources().getString(R.string.tts_page_popup_error_numberformat), Toast.LENGTH_LONG).show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addDownloadBook(PurchaseInfo item) 
	{		
		// The banner is shown before the book is queued, so it is visible when progress callbacks
		// start.
		this.llDownloadPurchaseInfo.setVisibility(View.VISIBLE);
		CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(item);

		// The row is redrawn to show its new waiting or downloading state.
		this.kamcoListAdapter.notifyDataSetChanged();

	}	


	/**
	 * 서재 정렬 다이얼로그 보여줌
	 */
	private void sortingDialog() {
		// The dialog lists the purchase_sorting strings, and the selected string becomes
		// sortSelectedValue.
		final String[] sortingList = getResources().getStringArray(R.array.purchase_sorting);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setAdapter(new adapter_SelectSort(this.getActivity(), this.sortSelectedValue, sortingList), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				sortSelectedValue = sortingList[which];
				orderFlag = setOrderFlag(sortSelectedValue);

				// The choice is stored under the general list key, and orderFlag is recomputed
				// before the reload. currentPageIndex is kept, and movePage clamps it if the list
				// shrank.
				JHPreferenceManager.getInstance(getActivity(), "pref").setString("KEY_PURCHASE_LIST_TYPE_2", sortSelectedValue);

				dialog.dismiss();
				refreshList();
			}
		});
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	private void downloadAll() {

		// The inherited list overload queues the books of the current page only.
		this.downloadAll(this.currentPagePurchaseList);
		this.refreshListUI();

		// The banner is shown only if something was actually queued.
		if (!CremaBookDownloadManager.getInstance(getActivity()).isEmpty()) {
			this.llDownloadPurchaseInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 구매목록 페이지 클래스 처리를 위한 adapter
	 */
	BaseAdapter kamcoListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return currentPagePurchaseList == null ? 0 : currentPagePurchaseList.size();
		}

		@Override
		public Object getItem(int position) {
			return currentPagePurchaseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh;

			// New rows get device-specific vertical padding. Their ViewHolder is stored in the
			// plain tag, separate from the R.id.position tag set at the end.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.purchaselist_mode_cell, null);
				vh = new ViewHolder();
				
				if(Utils.isSound || Utils.isSoundUp || Utils.isLine || Utils.isShine) {					
					convertView.setPadding(0, Utils.dpToPixel(10, getActivity()), 0, Utils.dpToPixel(9, getActivity()));
				}
				else if (Utils.isGrande) {
					convertView.setPadding(0, Utils.dpToPixel(14, getActivity()), 0, Utils.dpToPixel(13, getActivity()));
				}
				else if (Utils.isCARTA) {
					convertView.setPadding(0, Utils.dpToPixel(5, getActivity()), 0, Utils.dpToPixel(4, getActivity()));
				}
				else if (Utils.isCartaG) {
					convertView.setPadding(0, Utils.dpToPixel(8, getActivity()), 0, Utils.dpToPixel(8, getActivity()));
				}

				vh.aivBuylistThumbnail = (AsyncImageView) convertView.findViewById(R.id.aiv_buylist_thumbnail);
				vh.imageThumbnailSecret = convertView.findViewById(R.id.image_thumbnail_secret);
				vh.ivBookType = (ImageView) convertView.findViewById(R.id.iv_book_type);
				vh.ivBookNew = convertView.findViewById(R.id.iv_book_new);
				vh.vPurchaseDisable = convertView.findViewById(R.id.v_purchase_disable);
				vh.tvBuylistTitle = (TextView) convertView.findViewById(R.id.tv_buylist_title);
				vh.tvBuylistAuthor = (TextView) convertView.findViewById(R.id.tv_buylist_author);
				vh.tvBuylistPublisher = (TextView) convertView.findViewById(R.id.tv_buylist_publisher);
				vh.tvBuylistPurchaseDate = (TextView) convertView.findViewById(R.id.tv_buylist_purchases_date);
				vh.tvBuylistSize = (TextView) convertView.findViewById(R.id.tv_buylist_size);
				vh.tvBuylistFileType = (TextView) convertView.findViewById(R.id.tv_buylist_file_type);
				vh.tvBuylistCategory = (TextView) convertView.findViewById(R.id.tv_buylist_category);
				vh.flDownloadProgress = convertView.findViewById(R.id.fl_download_progress);
				vh.pbPercent = (ProgressBar) convertView.findViewById(R.id.pb_percent);
				vh.tvDownloadProgress = (TextView) convertView.findViewById(R.id.tv_download_progress);
				convertView.setTag(vh);

			}

			else {
				vh = (ViewHolder) convertView.getTag();
			}

			PurchaseInfo itemInfo = PurchaseInfo.class.cast(this.getItem(position));

			// The row is re-read from the database, so labels reflect the latest stored state. If
			// no row is found, the view is returned as inflated or as last bound.
			PurchaseInfo purchaseInfo = getDBHelper().selectPurchaseInfoNoReflection(itemInfo);

			// 찾지 못하면
			if (purchaseInfo == null)
				return convertView;

			// Recycled rows keep the state of their previous item, so these views are reset before
			// the branches below change them.
			vh.aivBuylistThumbnail.setVisibility(View.VISIBLE);
			vh.imageThumbnailSecret.setVisibility(View.GONE);
			vh.ivBookType.setVisibility(View.VISIBLE);
			vh.ivBookNew.setVisibility(View.GONE);
			vh.vPurchaseDisable.setVisibility(View.GONE);
			vh.tvBuylistPurchaseDate.setVisibility(View.VISIBLE);
			vh.flDownloadProgress.setVisibility(View.VISIBLE);
			vh.flDownloadProgress.setEnabled(true);
			vh.tvDownloadProgress.setEnabled(true);
			vh.tvBuylistSize.setVisibility(View.VISIBLE);
			
			vh.tvBuylistTitle.setText(purchaseInfo.title);
			vh.tvBuylistAuthor.setText(purchaseInfo.authorName);
			vh.tvBuylistPublisher.setText(purchaseInfo.publishingName);
			vh.tvBuylistSize.setText(" | " + getString(R.string.book_file_size) + purchaseInfo.getFileSizeString());
			
			// An empty category name falls back to a fixed label.
			String categoryName = TextUtils.isEmpty(getCategoryName(purchaseInfo.categoryNo)) ? "기타" : getCategoryName(purchaseInfo.categoryNo);
			vh.tvBuylistCategory.setText(categoryName);

			// A cached bitmap is shown at once. Otherwise a placeholder is shown while the image
			// loads asynchronously.
			Bitmap hardCache = vh.aivBuylistThumbnail.getHardCache(purchaseInfo.thumbnailUrl);

			if (hardCache == null) {
				vh.aivBuylistThumbnail.setImageResource(R.drawable.icon_noimage);
				vh.aivBuylistThumbnail.setIsAsyncFileLoad(true);
				vh.aivBuylistThumbnail.loadImage(purchaseInfo.thumbnailUrl, false);
			}
			else {
				vh.aivBuylistThumbnail.setImageBitmap(hardCache);
			}

			// 세트일때
			if (Integer.toString(1).equals(purchaseInfo.productType) && TextUtils.isEmpty(purchaseInfo.parentCode)) {
				vh.ivBookType.setImageResource(R.drawable.label_set);
				vh.tvBuylistSize.setVisibility(View.GONE);
				vh.flDownloadProgress.setVisibility(View.INVISIBLE);
				vh.tvBuylistFileType.setText("SET");

				if (getDBHelper().getSetPurchaseDownCount(purchaseInfo.productCode) == 0) {
					vh.ivBookNew.setVisibility(View.GONE);
				}
				else {
					vh.ivBookNew.setVisibility(View.VISIBLE);
				}

			}
			// 시리즈 일 때
			else if (Integer.toString(2).equals(purchaseInfo.productType)) {
				vh.ivBookType.setImageResource(R.drawable.label_series);
				vh.tvBuylistSize.setVisibility(View.GONE);
				vh.flDownloadProgress.setVisibility(View.INVISIBLE);
				vh.tvBuylistFileType.setText("SERIES");

			}
			else {
				// EPUB 일때
				if ("EPUB".equals(purchaseInfo.contentsType) || "EPUB_KPC".equals(purchaseInfo.contentsType)
						|| "EPUB_LWD".equals(purchaseInfo.contentsType)) {
					vh.ivBookType.setImageResource(R.drawable.label_epub);
					vh.tvBuylistFileType.setText("EPUB");
					// Subtypes "2" and "3" switch the EPUB label to the 3.0 variant.
					if ("2".equals(purchaseInfo.contentsSubType) || "3".equals(purchaseInfo.contentsSubType)) {
						vh.ivBookType.setImageResource(R.drawable.label_epub3);
						vh.tvBuylistFileType.setText("EPUB 3.0");
					}
				}
				else if ("EPUB_COMIC".equals(purchaseInfo.contentsType) || "COMIC".equals(purchaseInfo.contentsType)) {
					vh.ivBookType.setImageResource(R.drawable.label_cpub);
					vh.tvBuylistFileType.setText("COMIC");
				}
				else if ("PDF".equals(purchaseInfo.contentsType)) {			

					vh.ivBookType.setImageResource(R.drawable.label_pdf);
					vh.tvBuylistFileType.setText("PDF");
					if ("2".equals(purchaseInfo.contentsSubType))
					{
						vh.ivBookType.setImageResource(R.drawable.label_m_pdf);
						vh.tvBuylistFileType.setText("m."+"PDF");
					}
				}
				else if ("USER_ZIP".equals(purchaseInfo.contentsType)) {
					vh.ivBookType.setImageResource(R.drawable.label_zip);
					vh.tvBuylistFileType.setText("ZIP");
				}
				else if ("PDF_EDU".equals(purchaseInfo.contentsType)) {
					vh.ivBookType.setImageResource(R.drawable.label_m_pdf);
					vh.tvBuylistFileType.setText("m."+"PDF");
				}
				// A BookInfo record means the book is already stored locally. Without one, the
				// branches pick in order: queued, downloading, registering, not yet uploaded
				// (disabled), rental rules, or plain download.
				BookInfo info = getDBHelper().selectBookInfo(purchaseInfo);
				if (info == null) {
					// 다운로드 대기중
					if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(purchaseInfo) && !CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo)) {
						vh.tvDownloadProgress.setText(R.string.download_stay);
						vh.tvDownloadProgress.setSelected(false);
						vh.pbPercent.setProgress(0);
					}
					else if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo) && CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.DOWNNLOAD) {
						vh.tvDownloadProgress.setText(R.string.purchase_download_ing);
						vh.tvDownloadProgress.setSelected(false);
					}
					else if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo) && CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.REGISTER) {
						vh.tvDownloadProgress.setText(R.string.registering);
						vh.tvDownloadProgress.setSelected(false);
						vh.pbPercent.setProgress(0);
					}
					else if ("0".equals(purchaseInfo.isCdnUpload)) { // cdn 업로드 전인 파일
						vh.tvDownloadProgress.setText(R.string.ready);
						vh.tvDownloadProgress.setEnabled(false);
						vh.pbPercent.setProgress(0);
						vh.flDownloadProgress.setEnabled(false);
					}
					else if (Utils.isRentType(purchaseInfo)) { // 대여 도서
						// An empty download value or "2" allows the download. Otherwise the rental
						// period decides.
						if (TextUtils.isEmpty(purchaseInfo.download) || "2".equals(purchaseInfo.download)) { // 전송여부
							vh.tvDownloadProgress.setText(R.string.download);
							vh.tvDownloadProgress.setSelected(false);
							vh.pbPercent.setProgress(0);
							vh.flDownloadProgress.setEnabled(true);
						}
						else {
							if (Utils.isAvailableRent(purchaseInfo)) { // 대여기간 확인
								vh.tvDownloadProgress.setText(R.string.download);
								vh.tvDownloadProgress.setSelected(false);
								vh.pbPercent.setProgress(0);
								vh.flDownloadProgress.setEnabled(true);
							}
							else {
								vh.tvDownloadProgress.setText(com.radaee.viewlib.R.string.remain_date_over);
								// When the period is over, userSelected "2" changes only the label
								// text; the control stays disabled.
								if(purchaseInfo.userSelected.equals("2"))
								{
									vh.tvDownloadProgress.setText(R.string.download);
								}
								vh.tvDownloadProgress.setEnabled(false);
								vh.pbPercent.setProgress(0);
								vh.flDownloadProgress.setEnabled(false);
							}
						}
					}
					else {
						vh.tvDownloadProgress.setText(R.string.download);
						vh.tvDownloadProgress.setSelected(false);
						vh.pbPercent.setProgress(0);
						vh.flDownloadProgress.setEnabled(true);
					}
				}
				else {
					// A stored book shows update when newer content exists, otherwise open. The
					// selected state marks open, and onClick reads it.
					if (Utils.isUpdateContents(info, purchaseInfo)) // 업데이트 도서
					{ 
						vh.tvDownloadProgress.setText(R.string.update);
						vh.tvDownloadProgress.setSelected(false);
					}
					else {
						if (Utils.isRentType(purchaseInfo)) { // 대여 도서
							if (Utils.isAvailableRent(purchaseInfo)) { // 대여기간 확인
								vh.tvDownloadProgress.setText(com.radaee.viewlib.R.string.open);
								vh.tvDownloadProgress.setSelected(true);

								vh.ivBookNew.setVisibility(View.GONE);
							}
							else { // 대여 기간 연장
								if (Utils.isExtendRentDate(info, purchaseInfo)) {
									vh.tvDownloadProgress.setText(com.radaee.viewlib.R.string.open);
									vh.tvDownloadProgress.setSelected(true);
								}
								else {
									vh.tvDownloadProgress.setText(com.radaee.viewlib.R.string.remain_date_over);
									vh.tvDownloadProgress.setEnabled(false);
									vh.pbPercent.setProgress(0);
									vh.flDownloadProgress.setEnabled(false);
								}
							}
						}
						else {
							vh.tvDownloadProgress.setText(com.radaee.viewlib.R.string.open);
							vh.tvDownloadProgress.setSelected(true);

							vh.ivBookNew.setVisibility(View.GONE);
						}
					}
					
					// 책잠금 처리
					if (!TextUtils.isEmpty(info.lockPW)) {
						vh.aivBuylistThumbnail.setVisibility(View.GONE);
						vh.imageThumbnailSecret.setVisibility(View.VISIBLE);
						vh.ivBookNew.setVisibility(View.GONE);
						vh.ivBookType.setVisibility(View.GONE);
						vh.tvBuylistTitle.setText(info.title.length() > 2 ? info.title.substring(0,2) + "..." : info.title);
						vh.tvBuylistAuthor.setVisibility(View.GONE);
					}
				}
			}

			// Only the first case-sensitive match is bolded. Example: "Moby Dick" searched for
			// "Dick" bolds indices 5 to 9.
			if (!TextUtils.isEmpty(searchText) && purchaseInfo.title.indexOf(searchText) > -1) {
				SpannableStringBuilder span = new SpannableStringBuilder(purchaseInfo.title);
				span.setSpan(new StyleSpan(Typeface.BOLD), purchaseInfo.title.indexOf(searchText), purchaseInfo.title.indexOf(searchText) + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				vh.tvBuylistTitle.setText(span);
			}

			if (Integer.toString(2).equals(purchaseInfo.productType)) {
				vh.tvBuylistPurchaseDate.setVisibility(View.GONE);
				vh.tvBuylistSize.setVisibility(View.GONE);
			}
			else {
				// The release date is converted from the ISO-like stored format to dotted
				// year.month.day.
				vh.tvBuylistPurchaseDate.setText(String.format("출간일 : %s", Utils.DateFormatChanger(purchaseInfo.ebookDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy.MM.dd")));
			}

			// The plain tag lets the download callbacks find this frame with findViewWithTag. The
			// keyed tag is what onClick reads.
			vh.flDownloadProgress.setTag(purchaseInfo);
			vh.flDownloadProgress.setTag(R.id.position, purchaseInfo);
			vh.flDownloadProgress.setOnClickListener(KamcoListFragment.this);

			// The whole row carries the item too, so a row click can open nested set and series
			// lists.
			convertView.setTag(R.id.position, purchaseInfo);
			convertView.setOnClickListener(KamcoListFragment.this);

			return convertView;
		}

		// Holds the looked-up child views so recycled rows skip repeated findViewById calls.
		class ViewHolder {
			View flDownloadProgress;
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
			ProgressBar pbPercent;
			TextView tvDownloadProgress;
		}
	};
}

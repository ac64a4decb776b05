/*
 * Shows a paged list of the books bought under a built-in free account and lets the user download,
 * cancel or open each one. On creation it requests the account's purchase list from the server;
 * connectionSuccess rewrites the local purchase table in the background, and refreshList then
 * reloads totalPurchaseList from the database. movePage cuts the current page out of that list and
 * redraws the adapter, whose rows read download state from the database and the shared download
 * manager. Download callbacks and a download-finished broadcast update single rows or reload the
 * whole list, while buttons, hardware page keys and a jump dialog all change currentPageIndex and
 * then call movePage.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.fragment.PurchaseListFragment;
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
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for button clicks, HTTP results, download-manager progress and hardware page keys, and
 * routes all of them back into the paging and row state below.
 */
public class FreeeBookFragment extends CremaFragment implements View.OnClickListener,	JHHttpConnection.IConnListener, 
																						CremaBookDownloadManager.IAddBookListener, BaseActivity.onKeyPressedListener {

	/**
	 * Starts a download of every book on the current page only.
	 */
	private View								btnPurchaseListDownloadAll;
	
	private ListView							lvPurchaseList;
	private View								btnPageFirst;
	private View								btnPagePrev;
	private View								llPageBackgroundArea;
	private AlertDialog							pageMoveDialog;
	private TextView							textCurrentPage;
	private TextView							textTotalPage;
	private View								btnPageNext;
	private View								btnPageLast;
	/**
	 * Full purchase list as last read from the database; null until the first reload finishes.
	 */
	private ArrayList<PurchaseInfo>				totalPurchaseList;
	/**
	 * View over one page of totalPurchaseList made by subList in movePage; assigning a new
	 * totalPurchaseList leaves this pointing at the old list until movePage runs again.
	 */
	private List<PurchaseInfo>					currentPagePurchaseList;
	/**
	 * Zero-based index of the last page, recomputed on every movePage call and used by the
	 * last-page button and the jump dialog.
	 */
	private int									lastPageIndex	= 0;
	/**
	 * Rows per page; 6 unless onCreateView raises it for Utils.isExpert or Utils.isGrande.
	 */
	private int									itemCount		= 6;
	/**
	 * Zero-based page index; click and key handlers may push it past either end, and movePage
	 * clamps it back into range.
	 */
	private int									currentPageIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Paired with the unregister in onDestroyView, so each created view owns exactly one
		// registration; the broadcast triggers a full reload from the database.
		getActivity().registerReceiver(purchaseBookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.MYYES_DOWN_OK"));

		// Registers for addBookProgress, addBookFailed and the downloading or clear callbacks
		// below.
		CremaBookDownloadManager.getInstance(getActivity()).addDownloadListener(this);

		// The page size must be set before the first movePage call, because lastPageIndex and page
		// slicing both depend on it.
		if (Utils.isExpert)
			itemCount = 10;
		else if (Utils.isGrande)
			itemCount = 7;
		View view = inflater.inflate(R.layout.purchaselist_fragment_freebook, null);
		btnPurchaseListDownloadAll = view.findViewById(R.id.btn_purchase_list_download_all);
		btnPurchaseListDownloadAll.setOnClickListener(this);
		lvPurchaseList = (ListView) view.findViewById(R.id.lv_purchase_list);
		lvPurchaseList.setAdapter(freeBookListAdapter);
		btnPageFirst = view.findViewById(R.id.btn_page_first);
		btnPageFirst.setOnClickListener(this);
		btnPagePrev = view.findViewById(R.id.btn_page_prev);
		btnPagePrev.setOnClickListener(this);
		llPageBackgroundArea = view.findViewById(R.id.ll_page_background_area);
		llPageBackgroundArea.setOnClickListener(this);
		textCurrentPage = (TextView) view.findViewById(R.id.text_current_page);
		textTotalPage = (TextView) view.findViewById(R.id.text_total_page);
		btnPageNext = view.findViewById(R.id.btn_page_next);
		btnPageNext.setOnClickListener(this);
		btnPageLast = view.findViewById(R.id.btn_page_last);
		btnPageLast.setOnClickListener(this);

		// Starts the server sync; the list stays empty until connectionSuccess has written the
		// database and refreshList has read it back.
		requestFreeList();
		
		return view;
	}
	
	/**
	 * Shows the loading dialog and sends the purchase-list request for the free account under the
	 * first store code; the reply arrives in connectionSuccess or connectionFailed, and both of
	 * those dismiss the dialog.
	 */
	private void requestFreeList() {
		showLoadingDialog();

		ReqGetLoginPurchaseList req = new ReqGetLoginPurchaseList();
		req.addUserInfo(Const.STORE_CODES[0], MainActivity.Yes24FreeIDs.EXP.ID, "yes242424");
		req.version = "6";

		// The identifier string sent here is the one connectionSuccess checks, so the two must
		// stay equal.
		CremaRequest.send(getActivity(), this,
				Const.PRODUCT_URL, req, "IDENTIFIER_GETDATA",
				new CremaDataSet(ResGetPurchaseList.class));
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(purchaseBookDownloadSuccess);
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity) getActivity()).addKeyPressedListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((BaseActivity) getActivity()).removeKeyPressedListener(this);
	}
	
	/**
	 * Binds currentPagePurchaseList rows; each row's look is chosen from the product type, the
	 * local book record and the download manager's queue state.
	 */
	BaseAdapter	freeBookListAdapter	= new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// New rows get device-specific vertical padding and a holder; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = ((MainActivity) getActivity()).getLayoutInflater().inflate(R.layout.purchaselist_mode_cell, parent, false);
				viewHolder = new ViewHolder();

				if (Utils.isSound || Utils.isSoundUp || Utils.isLine || Utils.isShine)
				 {
					convertView.setPadding(0, Utils.dpToPixel(10f, getActivity()), 0,
							Utils.dpToPixel(9f, getActivity()));
				} else if (Utils.isGrande) {
					convertView.setPadding(0, Utils.dpToPixel(10f, getActivity()), 0,
							Utils.dpToPixel(10f, getActivity()));
				} else if (Utils.isCARTA) {
					convertView.setPadding(0, Utils.dpToPixel(5f, getActivity()), 0,
							Utils.dpToPixel(4f, getActivity()));
				} else if (Utils.isCartaG) {
					convertView.setPadding(0, Utils.dpToPixel(8f, getActivity()), 0,
							Utils.dpToPixel(8f, getActivity()));
				}

				viewHolder.aivBuylistThumbnail = (AsyncImageView) 	convertView.findViewById(R.id.aiv_buylist_thumbnail);
				viewHolder.imageThumbnailSecret = 		convertView.findViewById(R.id.image_thumbnail_secret);
				viewHolder.ivBookType = 				(ImageView) convertView.findViewById(R.id.iv_book_type);
				viewHolder.ivBookNew = 					convertView.findViewById(R.id.iv_book_new);
				viewHolder.vPurchaseDisable = 			convertView.findViewById(R.id.v_purchase_disable);
				viewHolder.tvBuylistTitle = 			(TextView) convertView.findViewById(R.id.tv_buylist_title);
				viewHolder.tvBuylistAuthor = 			(TextView) convertView.findViewById(R.id.tv_buylist_author);
				viewHolder.tvBuylistPublisher = 		(TextView) convertView.findViewById(R.id.tv_buylist_publisher);
				viewHolder.tvBuylistPurchaseDate =		(TextView) convertView.findViewById(R.id.tv_buylist_purchases_date);
				viewHolder.tvBuylistSize = 				(TextView) convertView.findViewById(R.id.tv_buylist_size);
				viewHolder.tvBuylistFileType = 			(TextView) convertView.findViewById(R.id.tv_buylist_file_type);
				viewHolder.tvBuylistCategory = 			(TextView) convertView.findViewById(R.id.tv_buylist_category);
				viewHolder.flDownloadProgress =			convertView.findViewById(R.id.fl_download_progress);
				viewHolder.pbPercent = 					(ProgressBar) convertView.findViewById(R.id.pb_percent);
				viewHolder.tvDownloadProgress = 		(TextView) convertView.findViewById(R.id.tv_download_progress);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Row tags are reset below before each bind, because recycled rows keep the
			// visibility, selection and enabled state of whatever book they showed before.
			PurchaseInfo purchaseInfo = (PurchaseInfo) getItem(position);

			viewHolder.aivBuylistThumbnail.setVisibility(View.VISIBLE);
			viewHolder.imageThumbnailSecret.setVisibility(View.GONE);
			viewHolder.ivBookType.setVisibility(View.VISIBLE);
			viewHolder.ivBookNew.setVisibility(View.GONE);
			viewHolder.vPurchaseDisable.setVisibility(View.GONE);
			viewHolder.tvBuylistPurchaseDate.setVisibility(View.VISIBLE);
			viewHolder.flDownloadProgress.setVisibility(View.VISIBLE);
			viewHolder.flDownloadProgress.setEnabled(true);
			viewHolder.tvDownloadProgress.setEnabled(true);
			viewHolder.tvBuylistSize.setVisibility(View.VISIBLE);

			viewHolder.tvBuylistTitle.setText(purchaseInfo.title);
			viewHolder.tvBuylistAuthor.setText(purchaseInfo.authorName);
			viewHolder.tvBuylistPublisher.setText(purchaseInfo.publishingName);
			viewHolder.tvBuylistSize.setText(" | " + getString(R.string.book_file_size)  + purchaseInfo.getFileSizeString());

			// An empty category name falls back to a fixed label.
			String categoryName = getCategoryName(purchaseInfo.categoryNo);
			if (TextUtils.isEmpty(categoryName)) {
				categoryName = "기타";
			} else {
				categoryName = getCategoryName(purchaseInfo.categoryNo);
			}
			viewHolder.tvBuylistCategory.setText(categoryName);
			// Uses a cached bitmap when the image view has one; otherwise it shows the placeholder
			// and loads the thumbnail asynchronously.
			Bitmap thumbnailBitmap = viewHolder.aivBuylistThumbnail.getHardCache(purchaseInfo.thumbnailUrl);
			if (thumbnailBitmap == null) {
				viewHolder.aivBuylistThumbnail.setImageResource(R.drawable.icon_noimage);
				viewHolder.aivBuylistThumbnail.setIsAsyncFileLoad(true);
				viewHolder.aivBuylistThumbnail.loadImage(purchaseInfo.thumbnailUrl, false);
			} else {
				viewHolder.aivBuylistThumbnail.setImageBitmap(thumbnailBitmap);
			}
			// Product type "1" with no parent code is a set parent and type "2" is a series;
			// neither gets a size or download button, and the new badge shows when the database
			// count for that set or series is non-zero.
			if (Integer.toString(1).equals(purchaseInfo.productType) && TextUtils.isEmpty(purchaseInfo.parentCode)) {
				viewHolder.ivBookType.setImageResource(R.drawable.label_set);
				viewHolder.tvBuylistSize.setVisibility(View.GONE);
				viewHolder.flDownloadProgress.setVisibility(View.INVISIBLE);
				viewHolder.tvBuylistFileType.setText("SET");
				if (getDBHelper().getSetPurchaseDownCount(purchaseInfo.productCode) == 0) {
					viewHolder.ivBookNew.setVisibility(View.GONE);
				} else {
					viewHolder.ivBookNew.setVisibility(View.VISIBLE);
				}
			} else if (Integer.toString(2).equals(purchaseInfo.productType)) {
				viewHolder.ivBookType.setImageResource(R.drawable.label_series);
				viewHolder.tvBuylistSize.setVisibility(View.GONE);
				viewHolder.flDownloadProgress.setVisibility(View.INVISIBLE);
				viewHolder.tvBuylistFileType.setText("SERIES");
				if (getDBHelper().getSeriesChildPurchaseCount(purchaseInfo.seriesCode) == 0) {
					viewHolder.ivBookNew.setVisibility(View.GONE);
				} else {
					viewHolder.ivBookNew.setVisibility(View.VISIBLE);
				}
			} else {
				// Any other product is a single book: the label follows contentsType, and
				// contentsSubType "2" or "3" for EPUB, or "2" for PDF, switches to the EPUB 3.0 or
				// m.PDF label.
				if ("EPUB".equals(purchaseInfo.contentsType)
						|| "EPUB_KPC".equals(purchaseInfo.contentsType)
						|| "EPUB_LWD".equals(purchaseInfo.contentsType)) {
					viewHolder.ivBookType.setImageResource(R.drawable.label_epub);
					viewHolder.tvBuylistFileType.setText("EPUB");

					if ("2".equals(purchaseInfo.contentsSubType)
							|| "3".equals(purchaseInfo.contentsSubType)) {
						viewHolder.ivBookType.setImageResource(R.drawable.label_epub3);
						viewHolder.tvBuylistFileType.setText("EPUB 3.0");
					}
				} else if ("EPUB_COMIC".equals(purchaseInfo.contentsType)
						|| "COMIC".equals(purchaseInfo.contentsType)) {
					viewHolder.ivBookType.setImageResource(R.drawable.label_cpub);
					viewHolder.tvBuylistFileType.setText("COMIC");
				} else if ("PDF".equals(purchaseInfo.contentsType)) {
					viewHolder.ivBookType.setImageResource(R.drawable.label_pdf);
					viewHolder.tvBuylistFileType.setText("PDF");
					if ("2".equals(purchaseInfo.contentsSubType)) {
						viewHolder.ivBookType.setImageResource(R.drawable.label_m_pdf);
						viewHolder.tvBuylistFileType.setText("m.PDF");
					}
				} else if ("USER_ZIP".equals(purchaseInfo.contentsType)) {
					viewHolder.ivBookType.setImageResource(R.drawable.label_zip);
					viewHolder.tvBuylistFileType.setText("ZIP");
				}   else if ("PDF_EDU".equals(purchaseInfo.contentsType)) {
					viewHolder.ivBookType.setImageResource(R.drawable.label_m_pdf);
					viewHolder.tvBuylistFileType.setText("m.PDF");
				}

				// No local book record means the file is not on the device, and the download state
				// is chosen in this order: queued but not current shows waiting, current in
				// DOWNNLOAD shows downloading, current in REGISTER shows registering, isCdnUpload
				// "0" shows ready and disables the button, and rentals depend on their download
				// flag and availability.
				BookInfo bookInfo = getDBHelper().selectBookInfo(purchaseInfo);
				if (bookInfo == null) {
					if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(purchaseInfo) &&
							(!CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo))) {
						viewHolder.tvDownloadProgress.setText(R.string.download_stay);
						viewHolder.tvDownloadProgress.setSelected(false);
						viewHolder.pbPercent.setProgress(0);
					} else if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo) &&
							CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.DOWNNLOAD) {
						viewHolder.tvDownloadProgress.setText(R.string.purchase_download_ing);
						viewHolder.tvDownloadProgress.setSelected(false);
					} else if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo) &&
							CremaBookDownloadManager.getInstance(getActivity()).getDownloadStatus() == CremaBookDownloadManager.REGISTER) {
						viewHolder.tvDownloadProgress.setText(R.string.registering);
						viewHolder.tvDownloadProgress.setSelected(false);
						viewHolder.pbPercent.setProgress(0);
					} else if ("0".equals(purchaseInfo.isCdnUpload)) {
						viewHolder.tvDownloadProgress.setText(R.string.ready);
						viewHolder.tvDownloadProgress.setEnabled(false);
						viewHolder.pbPercent.setProgress(0);
						viewHolder.flDownloadProgress.setEnabled(false);
					} else if (Utils.isRentType(purchaseInfo)) {
						if (TextUtils.isEmpty(purchaseInfo.download) || "2".equals(purchaseInfo.download)) {
							viewHolder.tvDownloadProgress.setText(R.string.download);
							viewHolder.tvDownloadProgress.setSelected(false);
							viewHolder.pbPercent.setProgress(0);
							viewHolder.flDownloadProgress.setEnabled(true);
						} else if (Utils.isAvailableRent(purchaseInfo)) {
							viewHolder.tvDownloadProgress.setText(R.string.download);
							viewHolder.tvDownloadProgress.setSelected(false);
							viewHolder.pbPercent.setProgress(0);
							viewHolder.flDownloadProgress.setEnabled(true);
						} else {
							viewHolder.tvDownloadProgress
									.setText(com.radaee.viewlib.R.string.remain_date_over);
							viewHolder.tvDownloadProgress.setEnabled(false);
							viewHolder.pbPercent.setProgress(0);
							viewHolder.flDownloadProgress.setEnabled(false);
						}
					} else {
						viewHolder.tvDownloadProgress.setText(R.string.download);
						viewHolder.tvDownloadProgress.setSelected(false);
						viewHolder.pbPercent.setProgress(0);
						viewHolder.flDownloadProgress.setEnabled(true);
					}

					// Every book that is not yet on the device keeps the new badge.
					viewHolder.ivBookNew.setVisibility(View.VISIBLE);
				} else {
					// When the book is on the device, an update check comes first, then rental
					// validity, and otherwise the button shows open; only the open states set the
					// status text to selected, which is what onClick reads to launch the viewer.
					if (Utils.isUpdateContents(bookInfo, purchaseInfo)) {
						viewHolder.tvDownloadProgress.setText(R.string.update);
						viewHolder.tvDownloadProgress.setSelected(false);
					} else if (Utils.isRentType(purchaseInfo)) {
						if (Utils.isAvailableRent(purchaseInfo)) {
							viewHolder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.open);
							viewHolder.tvDownloadProgress.setSelected(true);
							viewHolder.ivBookNew.setVisibility(View.GONE);
						} else {
							if (Utils.isExtendRentDate(bookInfo, purchaseInfo)) {
								viewHolder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.open);
								viewHolder.tvDownloadProgress.setSelected(true);
							} else {
								viewHolder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.remain_date_over);
								viewHolder.tvDownloadProgress.setEnabled(false);
								viewHolder.pbPercent.setProgress(0);
								viewHolder.flDownloadProgress.setEnabled(false);
							}
						}
					} else {
						viewHolder.tvDownloadProgress.setText(com.radaee.viewlib.R.string.open);
						viewHolder.tvDownloadProgress.setSelected(true);
						viewHolder.ivBookNew.setVisibility(View.GONE);
					}
					
					// A lock password hides the thumbnail, badges and author and cuts the title to
					// two characters plus an ellipsis, so "Moonlight" shows as "Mo..." and titles
					// of two characters or fewer stay as they are.
					if (!TextUtils.isEmpty(bookInfo.lockPW)) {
						viewHolder.aivBuylistThumbnail.setVisibility(View.GONE);
						viewHolder.imageThumbnailSecret.setVisibility(View.VISIBLE);
						viewHolder.ivBookNew.setVisibility(View.GONE);
						viewHolder.ivBookType.setVisibility(View.GONE);
						viewHolder.tvBuylistTitle.setText((bookInfo.title.length() > 2 ? bookInfo.title.substring(0, 2) + "..." : bookInfo.title));
						viewHolder.tvBuylistAuthor.setVisibility(View.GONE);
					}
				}
			}
						
			// Rentals show either the rental period (not downloaded yet, or download flag "2"),
			// the formatted end date while the rental is available, or the expired text with the
			// disable overlay; every other row shows the purchase date reformatted to year, month
			// and day.
			if (!isParentBook(purchaseInfo) && Utils.isRentType(purchaseInfo)) {
				if (TextUtils.isEmpty(purchaseInfo.download) || "2".equals(purchaseInfo.download)) {
						viewHolder.tvBuylistPurchaseDate
								.setText(getString(R.string.rent_date_download_undone,
										purchaseInfo.rentPeriod));
						viewHolder.vPurchaseDisable.setVisibility(View.GONE);
				} else {
					if (Utils.isAvailableRent(purchaseInfo)) {
						viewHolder.tvBuylistPurchaseDate.setText(String.format(getString(R.string.rent_date),
										Utils.DateFormatChanger(purchaseInfo.rentEndDate, "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy.MM.dd HH:mm")));
						viewHolder.vPurchaseDisable.setVisibility(View.GONE);
						
					} else {
						viewHolder.tvBuylistPurchaseDate.setText(String.format(getString(R.string.rent_date), getString(com.radaee.viewlib.R.string.remain_date_over)));
						viewHolder.vPurchaseDisable.setVisibility(View.VISIBLE);
					}
				}
			} else {
				viewHolder.tvBuylistPurchaseDate.setText(getString(R.string.purchase_date) + 
						Utils.DateFormatChanger(purchaseInfo.orderDate, "yyyy-MM-dd hh:mm:ss", "yyyy.MM.dd"));
				viewHolder.vPurchaseDisable.setVisibility(View.GONE);
			}

			// The plain tag lets the progress callbacks find this button with findViewWithTag, and
			// the keyed tag is what onClick reads.
			viewHolder.flDownloadProgress.setTag(purchaseInfo);
			viewHolder.flDownloadProgress.setTag(R.id.position, purchaseInfo);
			viewHolder.flDownloadProgress.setOnClickListener(FreeeBookFragment.this);

			// Row clicks reach onClick, which reads this keyed tag to open set or series children.
			convertView.setTag(R.id.position, purchaseInfo);
			convertView.setOnClickListener(FreeeBookFragment.this);
			return convertView;
		}

		class ViewHolder {
			AsyncImageView	aivBuylistThumbnail;
			View			imageThumbnailSecret;
			ImageView		ivBookType;
			View			ivBookNew;
			View			vPurchaseDisable;
			TextView		tvBuylistTitle;
			TextView		tvBuylistAuthor;
			TextView		tvBuylistPublisher;
			TextView		tvBuylistPurchaseDate;
			TextView		tvBuylistSize;
			TextView		tvBuylistFileType;
			TextView		tvBuylistCategory;
			View			flDownloadProgress;
			ProgressBar		pbPercent;
			TextView		tvDownloadProgress;
		}

		@Override
		public Object getItem(int position) {
			return currentPagePurchaseList.get(position);
		}

		@Override
		public int getCount() {
			Log.i("yes24test", "getcount = " + (currentPagePurchaseList == null ? 0 : currentPagePurchaseList.size()));
			// Returns 0 before the first page has been cut, so the list shows empty instead of
			// failing.
			return currentPagePurchaseList != null ? currentPagePurchaseList.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	};

	/**
	 * Clamps currentPageIndex, slices that page out of totalPurchaseList, redraws the rows and
	 * updates the buttons and page labels; an empty or null list returns at once and leaves
	 * everything unchanged.
	 */
	void movePage() {

		if (totalPurchaseList == null || totalPurchaseList.size() == 0) {
			return;
		}

		// With 13 items and 6 per page, ceil(13 / 6) = 3, so lastPageIndex is 2; an exact multiple
		// such as 12 items gives 1.
		lastPageIndex = (int) Math.ceil((double) totalPurchaseList.size() / (double) itemCount) - 1;

		if (currentPageIndex < 0) {
			currentPageIndex = 0;
		}

		if (currentPageIndex > lastPageIndex) {
			currentPageIndex = lastPageIndex;
		}

		// The end index is capped at the list size, so in the 13-item example page 2 covers
		// indices 12 to 13 and shows one row.
		int indexTo = (currentPageIndex + 1) * itemCount;
		if (indexTo > totalPurchaseList.size()) {
			indexTo = totalPurchaseList.size();
		}

		currentPagePurchaseList = totalPurchaseList.subList(currentPageIndex * itemCount, indexTo);
		freeBookListAdapter.notifyDataSetChanged();

		// A single page disables all four buttons; otherwise the first and previous buttons are
		// disabled on the first page and next and last on the final one.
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

		// Labels are one-based, while the page indices are zero-based.
		textTotalPage.setText(Integer.toString(lastPageIndex + 1));
		textCurrentPage.setText(Integer.toString(currentPageIndex + 1));
	}

	/**
	 * Reloads the free account's purchases from the database off the main thread, ordered by
	 * orderDate, and then repaints the current page; the loading dialog covers the whole reload.
	 */
	public void refreshList() {

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Log.i("yes24test", "refreshlist showloading");
				showLoadingDialog();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// A fragment that is no longer attached skips the query, and totalPurchaseList
				// keeps its old value.
				if (isAdded()) {
					totalPurchaseList = getDBHelper()
							.selectPurchaseInfo(MainActivity.Yes24FreeIDs.EXP.No, "orderDate", "", false, false, null);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				refreshListUI();
				Log.i("yes24test", "dismmissloadingdialog");
				dismissLoadingDialog();
			}
		}.execute();
	}

	/**
	 * Repaints only while the fragment is visible and the list has entries; an empty result leaves
	 * the previous page and labels on screen.
	 */
	private void refreshListUI() {
		Log.i("yes24", "refreshlistui");
		
		if (!isVisible())
			return;

		if (totalPurchaseList != null && totalPurchaseList.size() > 0) {
			movePage();
		}
	}

	@Override
	public void addBookSuccess(PurchaseInfo purchaseInfo) {
	}

	/**
	 * Finds the button bound to this purchase, if its row is on screen, and resets it to the
	 * download state; the error message is shown either way.
	 */
	@Override
	public void addBookFailed(PurchaseInfo purchaseInfo, long resultCode) {
		if (getView() != null) {
			FrameLayout viewGroupDownloadBtn = (FrameLayout) getView()
					.findViewWithTag(purchaseInfo);
			if (viewGroupDownloadBtn != null
					&& viewGroupDownloadBtn.getId() == R.id.fl_download_progress) {
				TextView tvDownloadStatus = (TextView) viewGroupDownloadBtn
						.findViewById(R.id.tv_download_progress);
				tvDownloadStatus.setSelected(false);
				tvDownloadStatus.setText(R.string.download);
				((ProgressBar) viewGroupDownloadBtn.findViewById(R.id.pb_percent))
						.setProgress(0);
			}
		}
		showDownloadBookErrorMsg(resultCode);
	}

	@Override
	public void addBookProgress(PurchaseInfo purchaseInfo, int current, int total) {
		if (getView() != null) {
			FrameLayout viewGroupDownloadBtn = (FrameLayout) getView()
					.findViewWithTag(purchaseInfo);
			if (viewGroupDownloadBtn != null
					&& viewGroupDownloadBtn.getId() == R.id.fl_download_progress) {
				TextView tvDownloadStatus = (TextView) viewGroupDownloadBtn
						.findViewById(R.id.tv_download_progress);
				ProgressBar pbDownload = (ProgressBar) viewGroupDownloadBtn
						.findViewById(R.id.pb_percent);
				tvDownloadStatus.setSelected(false);
				tvDownloadStatus.setText(R.string.purchase_download_ing);
				int percent = (int) Math.ceil((double) current
						/ (double) total * 100);
				pbDownload.setProgress(percent);
				// At 100 percent the row switches to registering and the bar is cleared, matching
				// the REGISTER state that getView shows.
				if (percent >= 100) {
					tvDownloadStatus.setText(R.string.registering);
					pbDownload.setProgress(0);
				}
			}
		}
	}

	@Override
	public void onBookDownLoadStart(PurchaseInfo purchaseInfo, int position) {
	}

	/**
	 * Keeps the screen on while a download is running; onBookDownloadClear turns this off again.
	 */
	@Override
	public void onBookDownloading() {
		setKeppScreenFalg(true);
	}

	@Override
	public void onBookDownloadClear() {
		setKeppScreenFalg(false);
	}
	
	/**
	 * The broadcast is registered in onCreateView and causes a full reload from the database, so
	 * finished downloads change from download to open.
	 */
	private final BroadcastReceiver purchaseBookDownloadSuccess 	= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}
	};
	
	/**
	 * No bounds check is needed here because movePage clamps the index; this returns true for both
	 * page keys and false for back and menu.
	 */
	@Override
	public boolean onNextPage() {
		currentPageIndex++;
		movePage();
		return true;
	}

	@Override
	public boolean onPreviousPage() {
		currentPageIndex--;
		movePage();
		
		return true;
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public boolean onMenu() {
		return false;
	}

	@Override
	public void connectionProgress(int total, int curSize) {

	}

	/**
	 * On success, replaces this account's stored purchases in the background and then reloads the
	 * list; on a failed result code it logs the code and message, shows a fixed error toast and
	 * dismisses the dialog.
	 */
	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet dataSet, String identifier) {
		if ("IDENTIFIER_GETDATA".equals(identifier)) {
			final ResGetPurchaseList res = (ResGetPurchaseList) ((CremaDataSet) dataSet).getData();
			if (res.isSuccess()) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showLoadingDialog();
					}

					@Override
					protected Void doInBackground(Void... params) {
						// For each account block, all stored purchases of that store and user are
						// deleted before the ebooks are inserted again with an empty parent code,
						// so the table mirrors the server reply.
						for (ResGetPurchaseList.PurchaseInfo purchaseInfo : res.purchaseList) {
							getDBHelper().deletePurchaseInfo(purchaseInfo.storeId, purchaseInfo.userNo);
							for (ResGetPurchaseList.EbookInfo ebook : purchaseInfo.ebookList) {
								insertPurchaseInfo(ebook, purchaseInfo.storeId, purchaseInfo.userNo, "");
							}

							// Series parents are inserted or updated, skipping any whose purchase
							// status is "D"; an exception here is logged and swallowed, so ebooks
							// already inserted for the block stay.
							try {
								for (ResGetPurchaseList.SeriesMeta meta : purchaseInfo.seriesMetaList) {
									PurchaseInfo pkgParent = new PurchaseInfo();
									pkgParent.setSeriesMeta(meta, purchaseInfo.userNo, purchaseInfo.storeId);
									
									if ("D".equalsIgnoreCase(meta.purchaseStatusCd))
										continue;
									
									if (getDBHelper().selectPurchaseInfo(pkgParent) == null) {
										getDBHelper().insertPurchaseInfo(pkgParent);
									} else {
										getDBHelper().updatePurchaseInfo(pkgParent);
									}
								}
							} catch (Exception e) {
								android.util.Log.e("yes24", e.toString());
							}

						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// This loading dialog is dismissed before refreshList shows its own for
						// the database read.
						dismissLoadingDialog();
						refreshList();
						super.onPostExecute(result);
					}
				}.execute();
			} else {
				android.util.Log.w("yes24", String.format("bookShelfFragment connection \n resCode = %s, resMsg = %s", res.resultCode, res.resultMessage));
				Toast.makeText(getActivity(), "무료 계정 구매목록 동기화 오류", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			} 
		}
	}

	@Override
	public void connectionFailed(int errorCode, String errorMessage, String identifier) {
		// Shows the identifier, code and message of the failed request in a toast and dismisses
		// the loading dialog.
		Toast.makeText(getActivity(),
				String.format("connectionFailed identifier = %s, errorCode = %d, errorMessage = %s", identifier, errorCode, errorMessage), Toast.LENGTH_SHORT).show();
		dismissLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		// Page buttons only change currentPageIndex and rely on movePage to clamp it; the
		// background area opens the jump dialog.
		switch (v.getId()) {
		case R.id.btn_purchase_list_download_all:
			downloadAll();
			break;

		case R.id.btn_page_first:
			currentPageIndex = 0;
			movePage();
			break;

		case R.id.btn_page_prev:
			currentPageIndex--;
			movePage();
			break;

		case R.id.btn_page_next:
			currentPageIndex++;
			movePage();
			break;

		case R.id.btn_page_last:
			currentPageIndex = lastPageIndex;
			movePage();
			break;

		case R.id.ll_page_background_area:
			showMovePageDialog(getActivity());
			break;

		case R.id.ll_list_book: {
			final PurchaseInfo purchseInfo = (PurchaseInfo) v.getTag(R.id.position);
			// Only series rows and set parents open a child list; the bundle array carries title,
			// type, user, product code, seller order code, series code and a trailing null.
			if (purchseInfo.productType.equals(Integer.toString(2)) || (purchseInfo.productType.equals(Integer.toString(1)) && TextUtils.isEmpty(purchseInfo.parentCode))) {
				Bundle bundle = new Bundle();
				bundle.putStringArray("KEY_PARENT_BOOK_KEY",
						new String[] {
								purchseInfo.title, 
								purchseInfo.productType, 
								purchseInfo.userNo, 
								purchseInfo.productCode, 
								purchseInfo.sellerOrderCd, 
								purchseInfo.seriesCode, 
								null});
				PurchaseListFragment fg = new PurchaseListFragment();
				fg.setArguments(bundle);
				AddModalFragment(R.id.fragment_container, fg);
			}
			break;
		}

		case R.id.fl_download_progress: {
			final PurchaseInfo purchaseInfo = (PurchaseInfo) v.getTag(R.id.position);
			final BookInfo bookInfo = getDBHelper().selectBookInfo(purchaseInfo);
			TextView tvDownloadStatus = (TextView) v.findViewById(R.id.tv_download_progress);
			ProgressBar pbDownload = (ProgressBar) v.findViewById(R.id.pb_percent);

			// A selected status text means getView showed the open state, so the local book is
			// launched without any network check.
			if (tvDownloadStatus.isSelected()) {
				runBookViewer(bookInfo);
			} else {
				if (!NetworkUtil.isNetworkStat(getActivity())) {
					showNetworkDialog(getActivity());
					return;
				}

				// 성인 상품은 키즈 잠금 해제 안내
				if (cLogic.is19banProduct(purchaseInfo)) {
					cLogic.showKidsLockUnLockAlert();
					return;
				}

				if (Utils.isOnlySoundAvailable(purchaseInfo)) {
					Toast.makeText(
							getActivity(),
							getString(R.string.toast_message_purchselist_download_not_applicable_contents),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// A tap on the book now downloading cancels it, a tap on a queued book removes it
				// from the queue, and any other tap enqueues it; the first two reset the button to
				// the download state right away.
				if (CremaBookDownloadManager.getInstance(getActivity()).isCurrentDownloadingItem(purchaseInfo)) {
					tvDownloadStatus.setSelected(false);
					tvDownloadStatus.setText(R.string.download);
					pbDownload.setProgress(0);
					CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadingBook(purchaseInfo);
				} else if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(purchaseInfo)) {
					tvDownloadStatus.setSelected(false);
					tvDownloadStatus.setText(R.string.download);
					pbDownload.setProgress(0);
					CremaBookDownloadManager.getInstance(getActivity()).cancelDownloadBook(purchaseInfo);
				} else {
					addDownloadBook(purchaseInfo);
				}
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Builds a numeric input dialog whose hint shows the valid range, such as 1~3 for three pages;
	 * both the keyboard Done action and the accept button pass the text to editorMovePage.
	 */
	private void showMovePageDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		CremaAlertBuilder b = new CremaAlertBuilder(context);
		b.setTitle(R.string.move);
		final View view = inflater.inflate(R.layout.popup_input_layout, null);
		((TextView) view.findViewById(R.id.text_comment)).setText(R.string.jump_page);
		final EditText editText = (EditText) view.findViewById(R.id.et_content);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setHint("1~" + (lastPageIndex + 1));
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Kept in pageMoveDialog so that the editor listener can close the dialog
					// itself, since the Done action does not go through a dialog button.
					pageMoveDialog.dismiss();
					editorMovePage(editText.getText().toString());
				}
				// Returning true consumes every editor action, not only Done.
				return true;
			}
		});
		b.setView(view)
		.setPositiveButton(context.getText(R.string.accept),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						editorMovePage(editText.getText().toString());
					}
				}).setNegativeButton(context.getText(R.string.cancel), null);
		pageMoveDialog = b.create();
		pageMoveDialog.show();
	}

	/**
	 * Strips spaces and parses a one-based page number: with three pages, "2 " moves to index 1,
	 * "5" is ignored, and text that is not a number shows an error toast.
	 */
	private void editorMovePage(String movePage) {
		try {
			int pageNumber = 0;
			if (movePage != null) {
				String replaceAll = movePage.replace(" ", "");
				pageNumber = Integer.parseInt(replaceAll);
			} else {
				pageNumber = Integer.parseInt(movePage);
			}

			// pageNumber is 1-based, lastPageIndex is 0-based
			if (pageNumber > 0 && pageNumber <= lastPageIndex + 1) {
				currentPageIndex = pageNumber - 1;
				movePage();
			}
		} catch (NumberFormatException e) {
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.tts_page_popup_error_numberformat),
					Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Enqueues the book and redraws so the row picks up its waiting or downloading state from the
	 * download manager.
	 */
	private void addDownloadBook(final PurchaseInfo purchaseInfo) {
		CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(purchaseInfo);
		freeBookListAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts downloads for the current page only, then repaints so the rows show their queued
	 * state.
	 */
	private void downloadAll() {
		downloadAll(currentPagePurchaseList);
		refreshListUI();
	}
	
}

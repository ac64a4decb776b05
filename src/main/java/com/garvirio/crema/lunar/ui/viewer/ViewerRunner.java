/*
 * Opens a stored book in the matching reader after checking its file, its owner and its rental
 * state, and keeps a shared cover image in step with the opened book. runViewer checks that the
 * file exists, notes the cover of the previously selected book, and refreshes the cover. It then
 * either opens the book at once, runs a sync first, renews the DRM license, or shows a dialog that
 * stops the open. Sync results arrive in syncBookInfoSuccess/Failed, and license responses arrive
 * in iConnListener. A successful renewal goes back into syncAll, so the viewer is still opened
 * through start_viewer. All of these steps share the singleton's fields, so each runViewer call
 * replaces the context, book, listener and loading flags that the previous call left behind.
 */
package com.garvirio.crema.lunar.ui.viewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanbevia.UnDrmAuthHelper;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetDRMLicense;
import com.garvirio.crema.lunar.sync.connection.response.ResLicenseDRM;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.lunar.ui.viewer.runner.CpubRunner;
import com.garvirio.crema.lunar.ui.viewer.runner.EpubRunner;
import com.garvirio.crema.lunar.ui.viewer.runner.PDFRunner;
import com.garvirio.crema.lunar.ui.viewer.runner.Runner;
import com.garvirio.crema.lunar.ui.viewer.runner.TXTRunner;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.network.downloader.AsyncDownloader;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.view.LoadingDialog;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.FileUtils;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.SharedPath;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.cremaUtils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.radaee.viewlib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A single instance that also receives the cover-download callbacks and, by default, the sync
 * callbacks, so that either can continue the open flow.
 */
public class ViewerRunner implements AsyncDownloader.IDownloadListener, CremaBookSyncManager.CremaSyncListener {

	/**
	 * Name of the preference file where start_viewer writes the identifying fields of the last
	 * opened book.
	 */
	static final String KEY_PREFERENCE = "pref";

	private Context _context;
	private BookInfo _bookInfo;
	/**
	 * -1 means no request code. start_viewer calls runner.run(code) only when this is 0 or more,
	 * and the public run methods always pass -1.
	 */
	private int _requestCode = -1;
	/**
	 * Receives the result of the sync that runs before the viewer opens. If the caller gives no
	 * listener, this is the instance itself.
	 */
	CremaBookSyncManager.CremaSyncListener mCremaSyncListener;
	private LoadingDialog _loadingDialog;
	/**
	 * Set while runViewer is working and cleared by hideLoadingDialog. runViewer returns early
	 * only when both this and isLoadingExternal are true.
	 */
	private boolean isLoading;

	/**
	 * Cover URL last copied or tried. copyBookCover compares against it, so an unchanged cover
	 * whose file is still present is not copied again.
	 */
	private String prevCoverUrl = "";

	public static String BOOK_COVER_ADDED = "com.garvirio.crema.shine.book_cover_added";
	public static String BOOK_COVER_REMOVED = "com.garvirio.crema.shine.book_cover_removed";

	private static ViewerRunner INSTANCE;
	/**
	 * Set true with isLoading when a run starts. Every getInstance call and every
	 * hideLoadingDialog call set it back to false.
	 */
	public static boolean isLoadingExternal = false;

	private ViewerRunner() {

	}

	/**
	 * Creates the instance lazily under the class lock, and also clears isLoadingExternal on every
	 * call.
	 */
	public synchronized static ViewerRunner getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ViewerRunner();
		}
		isLoadingExternal = false;

		return INSTANCE;
	}

	public static void run(Context context, BookInfo bookInfo) {
		run(context, bookInfo, null);
	}


	/**
	 * Stores the first-page flag in CremaBookManager before the ordinary run with the default sync
	 * listener.
	 */
	public static void run(Context context, BookInfo bookInfo, boolean isFirstPage) {
		CremaBookManager.getInstance().setInitFirstPage(isFirstPage);
		run(context, bookInfo, null);
	}

	/**
	 * Passes -1 as the request code, so the chosen runner is started through its run() method with
	 * no request code.
	 */
	public static void run(Context context, BookInfo bookInfo, CremaBookSyncManager.CremaSyncListener listener) {
		EpdUtil.getRefreshCount(context);
		ViewerRunner.getInstance().runViewer(context, bookInfo, listener, -1);
	}

	private void runViewer(Context context, BookInfo bookInfo, CremaBookSyncManager.CremaSyncListener listener, int requestCode) {

		// A null context or book returns before any field, flag or dialog is touched.
		if (context == null || bookInfo == null) {
			return;
		}
		_context = context;
		_bookInfo = bookInfo;
		_requestCode = requestCode;

		Log.i("ebook", "ViewRunner runViewer");

		Log.ShowFiled(_bookInfo);

		if (isLoading && isLoadingExternal) {
			return;
		}

		isLoading = true;
		isLoadingExternal = true;

		showLoadingDialog();

		// A caller-supplied listener takes over the sync callbacks. After that, the viewer opens
		// on the sync path only if that listener starts it.
		if (listener == null) {
			mCremaSyncListener = this;
		} else {
			mCremaSyncListener = listener;
		}

		// 뷰어를 실행하기 전에 Const.getInternalBookBasePath() 이 디렉토리에 있는 파일과 디렉토리 등을 삭제한다.
		Utils.DeleteDir(Const.getInternalBookBasePath(), false);

		// If the file is missing, an alert is shown and the loading state is cleared, so the next
		// call is not blocked.
		if (!isAvailableBookPath(_bookInfo.savePath)) {
			new android.app.AlertDialog.Builder(context).setTitle(com.quavolio.ebook.einkstore.R.string.alert)
					.setMessage(R.string.alert_message_not_exist_file)
					.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}})
					.show();
			hideLoadingDialog();
			isLoading = false;
			isLoadingExternal = false;
			return;
		}

		// The selected book is the one that the previous start_viewer set. Its cover URL becomes
		// the comparison base for the cover refresh that follows.
		BookInfo book = CremaBookManager.getInstance().getSelectedBook();
		if (book != null) {
			prevCoverUrl = getCoverUrl(book); // start_viewer 에서 setSelectedBook 됨

			Log.v("trace", "trace bookcover start_viewer getCoverUrl-1 prevCoverUrl:"+ prevCoverUrl);
		}

		Log.v("trace", "trace bookcover start_viewer getCoverUrl-2");

		setCoverImage();

		// Books with this store code skip the owner, rental and sync checks and open straight
		// away.
		if (_bookInfo.storeId.equals(Const.STORE_CODES[5])) {
			start_viewer(_context, _bookInfo);
		} else {
			// If no user is logged in or the user numbers differ, the else branch opens the book
			// directly with no sync.
			if ((CremaAccountManager.getInstance().getYes24UserInfo() != null)
					&& (CremaAccountManager.getInstance().getYes24UserInfo().userNo.equals(_bookInfo.userNo))) {
				// 현재 login되어 userNo 와 도서관의 도서의 userNo 가 일치해야 한다.

				// 대여 도서인 경우
				if (Utils.isRentType(_bookInfo)) {
					if (_bookInfo.saleType.equals("3")) {
						// 북클럽 도서: 이용기간이 만료된 경우 실행하지 않는다.

						if (!Yes24PrefrenceManager.getInstance(context).getBoolean("KEY_BOOK_CLUB_USER_INFO_USEYN")) {
							// 뷰어 실행 못함.

							Toast.makeText(context, "북클럽 이용기간이 만료 되었습니다.", Toast.LENGTH_SHORT).show();

							hideLoadingDialog();

							return;

						} else {

							// Still within the rental period: sync first when online, otherwise
							// open from local storage.
							if (Utils.isAvailableRent(_bookInfo)) {

								if (NetworkUtil.isNetworkStat(_context)) {

									syncAll();

								} else {

									// 네트워크가 없으면 로컬에서 바로 실행
									start_viewer(_context, _bookInfo);

								}

							} else {
								
								// The book club period for this book has ended. The license is
								// renewed, and the success path of iConnListener stores the new
								// dates and continues with syncAll.
								if (NetworkUtil.isNetworkStat(_context)) {

									BookInfo clubBook = _bookInfo;

									// The end date comes from the stored book club preference. If
									// it is empty, requestLicense replaces it with the current
									// time.
									String endDT = Yes24PrefrenceManager.getInstance(context).getString("KEY_BOOK_CLUB_USER_INFO_END_DATE");

									// 기간이 끝난 북클럽 도서는 라이선스 갱신을 요청한다.
									requestLicense(clubBook, clubBook.rentStartDate, endDT);
								} else {

									// Offline, this branch only offers Wi-Fi settings or closing
									// the dialog, and the viewer is not opened.
									new AlertDialog.Builder(_context).setMessage("네트워크 연결 후 재시도 하여 이용기간 갱신 요청을 하시기 바랍니다.")
											.setPositiveButton("이동", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

											Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											_context.startActivity(intent);

											dialog.dismiss();
										}
									}).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

											dialog.dismiss();

										}
									}).show();

									hideLoadingDialog();

								}
							}
						}

					} else {
						// A null purchase record is treated as needing no extension, which leads
						// to the ordinary rental check below.
						PurchaseInfo purchaseInfo = DBHelper.getInstance(_context).selectPurchaseInfo(_bookInfo);

						// 대여기간 연장이 필요한 경우 라이선스를 갱신한다.
						if (purchaseInfo != null && Utils.isExtendRentDate(_bookInfo, purchaseInfo)) {

							if (NetworkUtil.isNetworkStat(_context)) {

								// Renewal here uses the purchase record's own rental dates, not
								// the dates stored on _bookInfo.
								requestLicense(purchaseInfo, purchaseInfo.rentStartDate, purchaseInfo.rentEndDate);

							} else {
								// Offline, the user can open Wi-Fi settings or open the book with
								// its current license without renewing it.
								new AlertDialog.Builder(_context).setMessage("이용기간을 갱신하시려면 네트워크 연결이 필요합니다.")
										.setPositiveButton("이동", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										_context.startActivity(intent);
										dialog.dismiss();

									}
								}).setNegativeButton("열기", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										start_viewer(_context, _bookInfo);

									}
								}).show();
							}

						} else {

							// 대여기간 만료인지 먼저 판단
							if (Utils.isAvailableRent(_bookInfo)) {

								if (NetworkUtil.isNetworkStat(_context)) {

									syncAll();

								} else {

									// 네트워크가 없으면 로컬에서 바로 실행
									start_viewer(_context, _bookInfo);

								}

							} else {

								// The rental has expired: the only actions offered are deleting
								// the book, which broadcasts the download-list change, or
								// cancelling. The viewer is not opened.
								new android.app.AlertDialog.Builder(_context).setTitle(com.quavolio.ebook.einkstore.R.string.alert).setMessage(com.quavolio.ebook.einkstore.R.string.rent_date_over)
										.setPositiveButton(com.quavolio.ebook.einkstore.R.string.delete, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

										cremaUtils.onDelete(bookInfo, DBHelper.getInstance(_context), _context);

										_context.sendBroadcast(new Intent("com.garvirio.crema.publicmodule.MYYES_DOWN_OK"));

										dialog.dismiss();
									}
								}).setNegativeButton(com.quavolio.ebook.einkstore.R.string.cancel, null).show();

								hideLoadingDialog();

								isLoading = false;
							}
						}
					}
				} else {

					// 판매 도서인 경우

					if (NetworkUtil.isNetworkStat(_context)) {
						// Purchased books sync first when online, so reading data is brought in
						// before the viewer opens.
						syncAll();

					} else {
						// 네트워크가 없으면 로컬에서 바로 실행
						start_viewer(_context, _bookInfo);
					}

				}
			} else {
				// others' book
				start_viewer(_context, _bookInfo);
			}

		}
	}

	/**
	 * True when anything exists at the path, whether it is a file or a directory.
	 */
	private boolean isAvailableBookPath(String savePath) {
		File bookFile = new File(savePath);
		if (bookFile.exists()) {
			return true;
		}

		return false;
	}

	/**
	 * Builds a new sync manager on each call and sends its result to mCremaSyncListener. The
	 * network is checked again here because iConnListener also reaches this method after a
	 * renewal.
	 */
	private void syncAll() {

		CremaBookSyncManager cremaSync = new CremaBookSyncManager();
		cremaSync.setContxt(_context);

		// _context must be a CremaActivity here, or the cast throws ClassCastException.
		CremaActivity activity = (CremaActivity) _context;
		DBHelper dbHelper = activity.getDBHelper();
		cremaSync.setDBHelper(dbHelper);
		cremaSync.setsyncdBookInfo(_bookInfo);
		cremaSync.setBookSyncListener(mCremaSyncListener);

		if (_context != null && NetworkUtil.isNetworkStat(_context)) {

			// When auto-sync is off, no sync runs and the book opens directly. When it is on, the
			// "KEY_SYNC_ALL_FIRST" result decides when the viewer opens.
			if (SettingFragment.useAutoSync(_context)) {
				Log.v("trace", "trace syncAll222");
				cremaSync.syncAll("KEY_SYNC_ALL_FIRST");
			} else {

				start_viewer(_context, _bookInfo);
			}

		} else {
			// 네트워크가 없으면 로컬에서 바로 실행
			start_viewer(_context, _bookInfo);
		}

	}

	/**
	 * Handles the license request sent by requestLicense. Responses with any other identifier are
	 * ignored.
	 */
	private JHHttpConnection.IConnListener iConnListener = new JHHttpConnection.IConnListener() {

		@Override
		public void connectionSuccess(JHHttpConnection.IDataSet dataSet, String identifier) {

			if (IDENTIFIER_LICENSE_UPDATE.equals(identifier)) {

				CremaDataSet cDataSet = (CremaDataSet) dataSet;
				ResLicenseDRM license = (ResLicenseDRM) cDataSet.getData();

				// The license from the server is applied to the book file, and a return code of 0
				// is treated as success.
				if (license.isSuccess()) {
					UnDrmAuthHelper helper = new UnDrmAuthHelper();
					helper.setContext(_context);
					helper.setDeviceID(DeviceUUID.getDeviceId());
					helper.setBaseInfo(license.license);
					long errCode = helper.reNewAuthDRMProcess(_bookInfo.savePath);

					if (errCode == 0) {
						Toast.makeText(_context, String.format("라이선스 업데이트 성공"), Toast.LENGTH_SHORT).show();

						// The new rental dates are saved to the database before syncAll, so the
						// next rental check sees the renewed period.
						_bookInfo.rentStartDate = license.rentStartDate;
						_bookInfo.rentEndDate = license.rentEndDate;

						DBHelper.getInstance(_context).updateBookInfo(_bookInfo);

						// 성공일 경우 계속 진행한다.
						syncAll();

					} else {

						// The code is cut to int and written in hex before it is looked up, so for
						// example 255 becomes "ff".
						String errMsg = Utils.getUndrmErrormessage(_context, Integer.toHexString((int) errCode));

						Toast.makeText(_context, String.format("라이선스 업데이트가 실패 하였습니다.(3) \nerrorCode = %d, errorMessage = %s", errCode, errMsg),
								Toast.LENGTH_SHORT).show();

					}

				} else {
					Toast.makeText(_context, String.format("라이선스 업데이트가 실패 하였습니다.(2) \nerrorCode = %s, errorMessage = %s", license.resultCode,
							license.resultMessage), Toast.LENGTH_SHORT).show();
				}
				// Runs in every outcome of a license response, including after syncAll on success,
				// and clears the loading flags.
				hideLoadingDialog();
			}
		}

		@Override
		public void connectionProgress(int progress, int progressMax) {
		}

		@Override
		public void connectionFailed(int responseCode, String responseMessage, String identifier) {
			if (IDENTIFIER_LICENSE_UPDATE.equals(identifier)) {
				Toast.makeText(_context, String.format("라이선스 업데이트가 실패 하였습니다.(1) \nerrorCode = %d, errorMessage = %s", responseCode, responseMessage),
						Toast.LENGTH_SHORT).show();
				// A failed connection only shows a toast and clears the loading state, so the
				// viewer is not opened.
				hideLoadingDialog();
			}
		}
	};

	/**
	 * Reuses a dialog that already exists. A new one is created only when a context is set.
	 */
	private void showLoadingDialog() {
		if (_loadingDialog == null) {
			if (_context != null) {
				_loadingDialog = new LoadingDialog(_context);
				_loadingDialog.setLayout(com.quavolio.ebook.einkstore.R.drawable.loading_circle_ani);
				_loadingDialog.show();
			}
		} else {
			_loadingDialog.show();
		}
	}

	/**
	 * Dismisses both the activity's loading dialog and this class's own, and clears both flags so
	 * that the next runViewer can go ahead.
	 */
	private void hideLoadingDialog() {
		((CremaActivity) _context).dismissLoadingDialog();

		isLoading = false;
		isLoadingExternal = false;

		if (_loadingDialog != null) {
			isLoading = false;
			_loadingDialog.dismiss();
			_loadingDialog = null;
		}
	}

	private static final String IDENTIFIER_LICENSE_UPDATE = "IDENTIFIER_LICENSE_UPDATE";

	/**
	 * The end point of every successful path: it records the read time and the selected book,
	 * saves the last-book preferences, starts a runner, and hides the loading dialog.
	 */
	private void start_viewer(Context context, BookInfo bookInfo) {
		DBHelper.getInstance(context).updateLastReadTime(bookInfo);
		CremaBookManager.getInstance().setSelectedBook(bookInfo);

		Runner runner;

		JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("key_last_book_bookshelf", "book");
		JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("storeId", bookInfo.storeId);
		JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("userNo", bookInfo.userNo);
		JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("ebookCode", bookInfo.ebookCode);
		JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("productCode", bookInfo.productCode);
		JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("saleType", bookInfo.saleType);
		JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("uniqueId", bookInfo.uniqueId);

		// EPUB_COMIC, COMIC and USER_ZIP use CpubRunner. PDF and PDF_EDU use PDFRunner, and
		// USER_TXT uses TXTRunner. Any other type uses EpubRunner. The rotation check runs only
		// before the Cpub and Epub runners.
		if (bookInfo.contentsType.equals("EPUB_COMIC") || bookInfo.contentsType.equals("COMIC")) {
			cremaUtils.CheckEpubRotate(context);
			runner = new CpubRunner(context, bookInfo);
		} else if (bookInfo.contentsType.equals("USER_ZIP")) {
			cremaUtils.CheckEpubRotate(context);
			runner = new CpubRunner(context, bookInfo);
		} else if (bookInfo.contentsType.equals("PDF")) {
			runner = new PDFRunner(context, bookInfo);
		} else if (bookInfo.contentsType.equals("PDF_EDU")) {
			runner = new PDFRunner(context, bookInfo);
		} else if (bookInfo.contentsType.equals("USER_TXT")) {
			runner = new TXTRunner(context, bookInfo);
		} else {
			cremaUtils.CheckEpubRotate(context);
			runner = new EpubRunner(context, bookInfo);
		}

		if (_requestCode >= 0) {
			runner.run(_requestCode);
		} else {
			runner.run();
		}

		hideLoadingDialog();
	}

	/**
	 * Does nothing when cover images are not in use. An empty URL removes the shared cover.
	 * Otherwise the cover is copied from the hashed cache path, and it is downloaded there first
	 * when the device is online and the cached file is missing.
	 */
	public void setCoverImage() {

		String coverUrl = getCoverUrl(_bookInfo);

		// 커버 이미지를 사용하지 않으면 종료
		if (!Utils.isUsingCoverImage()) {
			return;
		}

		Log.v("trace", "trace bookcover setCoverImage coverUrl:" + coverUrl);

		if (!TextUtils.isEmpty(coverUrl)) {

			File coverFile = new File(SharedPath.generateHashPathFromDir(coverUrl, Const.getThumbnailPath()));

			if (NetworkUtil.isNetworkStat(_context) && !coverFile.exists()) {

				Log.v("trace", "trace bookcover setCoverImage 222 AsyncDownloader");

				AsyncDownloader downloader = new AsyncDownloader();
				downloader.addDownloadListener(this);

				// Arguments to the downloader: the source URL first, then the cache file path it
				// writes to. The result comes back through downloadSuccess or downloadFailed.
				downloader.execute(new String[] { coverUrl, SharedPath.generateHashPathFromDir(coverUrl, Const.getThumbnailPath()), });

			} else {
				Log.v("trace", "trace bookcover setCoverImage copyBookCover");

				copyBookCover(coverUrl, SharedPath.generateHashPathFromDir(coverUrl, Const.getThumbnailPath()));
			}
		} else {

			Log.v("trace", "trace bookcover setCoverImage removeBookCover");

			removeBookCover();
		}
	}

	/**
	 * The URL and file path from the downloader go to copyBookCover, which handles them the same
	 * way as a cached file.
	 */
	@Override
	public void downloadSuccess(String url, String filePath) {

		Log.v("trace", "trace bookcover downloadSuccess ** url:" + url);
		Log.v("trace", "trace bookcover downloadSuccess ** savePath:" + filePath);

		Log.v("trace", "trace bookcover downloadSuccess ** copyBookCover run");

		copyBookCover(url, filePath);
	}

	/**
	 * The failed URL is recorded as the previous cover before removal, so a later copy with the
	 * same URL is compared against it.
	 */
	@Override
	public void downloadFailed(String url) {

		Log.v("trace", "trace bookcover downloadFailed");

		prevCoverUrl = url;

		removeBookCover();
	}

	@Override
	public void downloadProgress(String url, int progress, int progressMax) {

		Log.v("trace", "trace bookcover downloading");
	}

	/**
	 * The cover path comes from a string resource. The removal broadcast is sent only when a file
	 * actually existed there.
	 */
	private void removeBookCover() {

		File file = new File(_context.getString(com.quavolio.ebook.einkstore.R.string.cover_image_path));
		if (file.exists()) {
			file.delete();
			Intent intent = new Intent(ViewerRunner.BOOK_COVER_REMOVED);
			_context.sendBroadcast(intent);
		}
	}

	/**
	 * thumbnailPath holds a cover URL and coverPath holds its cached file. For example, with
	 * prevCoverUrl "u" and a new URL "u" while the cover file exists, the method returns without
	 * copying. With a different URL, it copies and broadcasts BOOK_COVER_ADDED.
	 */
	private void copyBookCover(String thumbnailPath, String coverPath) {

		boolean isSameCoverImage;

		if (!TextUtils.isEmpty(prevCoverUrl) && !TextUtils.isEmpty(prevCoverUrl) && !TextUtils.isEmpty(thumbnailPath)) {
			isSameCoverImage = prevCoverUrl.compareTo(thumbnailPath) == 0;
		} else {
			isSameCoverImage = false;
		}

		Log.v("trace", "trace bookcover copyBookCover prevCoverUrl:" + prevCoverUrl);
		Log.v("trace", "trace bookcover copyBookCover          Url:" + thumbnailPath);

		// Updated before the early return, so the next call always compares against this URL.
		prevCoverUrl = thumbnailPath;

		Log.v("trace", "trace bookcover copyBookCover isSameCoverImage:" + isSameCoverImage);

		if (isSameCoverImage) {

			File file = new File(_context.getString(com.quavolio.ebook.einkstore.R.string.cover_image_path));

			Log.v("trace", "trace bookcover copiedCoverImage??");

			if (file.exists()) {

				// 기존에 생성한 커버를 사용
				Log.v("trace", "trace bookcover copiedCoverImage?? >> return");

				return;
			}
		}

		File file = new File(_context.getString(com.quavolio.ebook.einkstore.R.string.cover_image_path));
		File parent = new File(file.getParent());

		// Creates the cover's parent directories so the copy has a destination directory to write
		// into.
		if (!parent.exists()) {
			parent.mkdirs();
		}

		// If the copy fails, any stale cover is removed, so the shared image never shows another
		// book's cover.
		if (FileUtils.copyFile(new File(coverPath), file)) {

			Log.v("trace", "trace bookcover copiedCoverImage BOOK_COVER_ADDED:" + ViewerRunner.BOOK_COVER_ADDED);
			Intent intent = new Intent(ViewerRunner.BOOK_COVER_ADDED);
			_context.sendBroadcast(intent);
		} else {

			Log.v("trace", "trace bookcover copiedCoverImage removeBookCover");

			removeBookCover();
		}

	}

	/**
	 * User books with an empty coverUrl fall back to thumbnailUrl. All other books use coverUrl as
	 * it is, which may be empty.
	 */
	private String getCoverUrl(BookInfo book){

		String coverUrl = "";

		if (Utils.isUserBook(book.storeId) && TextUtils.isEmpty(book.coverUrl)) {

			coverUrl = book.thumbnailUrl;

		} else {

			coverUrl = book.coverUrl;

		}

		
		
		Log.v("trace", "trace bookcover getCoverUrl coverUrl:" + coverUrl);
		
		return coverUrl;
	}
	/**
	 * After "KEY_ANNOTATE_SYNC_XPATH", the full sync is run again. After "KEY_SYNC_ALL_FIRST", the
	 * book that the sync manager returns is opened. "KEY_SYNC_ALL" and any other name do nothing.
	 */
	@Override
	public void syncBookInfoSuccess(String syncName, BookInfo book) {

		Log.d("sync", "===== LastRead success, start viewr");
		if (syncName.equals("KEY_ANNOTATE_SYNC_XPATH")) {
			Log.v("trace", "trace syncAll333");
			syncAll();
		} else if (syncName.equals("KEY_SYNC_ALL_FIRST")) {

			start_viewer(_context, book);

		} else if (syncName.equals("KEY_SYNC_ALL")) {

		}

	}

	/**
	 * A null sync name only clears the loading state. A failed first sync still opens the book
	 * after a toast, while a failed "KEY_SYNC_ALL" only shows a toast.
	 */
	@Override
	public void syncBookInfoFailed(int code, String message, String syncName, BookInfo book) {

		if (syncName == null) {
			hideLoadingDialog();
			return;
		}

		Log.d("sync", "LastRead Faild : " + syncName + ", " + code + " , " + message);

		if (syncName.equals("KEY_ANNOTATE_SYNC_XPATH")) {
			Log.v("trace", "trace syncAll44");
			syncAll();
		} else if (syncName.equals("KEY_SYNC_ALL_FIRST")) {

			String temp = "[" + code + ": " + message + "] \n" + _context.getString(com.quavolio.ebook.einkstore.R.string.error_Ebook_Sync_Fail);
			Toast.makeText(_context, temp, Toast.LENGTH_LONG).show();

			start_viewer(_context, book);

		} else if (syncName.equals("KEY_SYNC_ALL")) {
			String temp = "[" + code + ": " + message + "] \n" + _context.getString(com.quavolio.ebook.einkstore.R.string.ebook_sync_all_upload_fail);
			Toast.makeText(_context, temp, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Also called with a BookInfo, which must therefore be assignable to PurchaseInfo. An empty
	 * start or end date becomes the current time, formatted in the default time zone. The response
	 * is handled by iConnListener under IDENTIFIER_LICENSE_UPDATE.
	 */
	public void requestLicense(PurchaseInfo bookInfo, String startDate, String endDate) {

		ReqGetDRMLicense drmLicense = new ReqGetDRMLicense();

		if (TextUtils.isEmpty(startDate)) {
			startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		}

		if (TextUtils.isEmpty(endDate)) {
			endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		}

		drmLicense.setData(bookInfo.storeId, bookInfo.userNo, bookInfo.drmType,
				bookInfo.productType, bookInfo.productCode, bookInfo.ebookCode,
				bookInfo.orderDetailSeq, bookInfo.purchaseListSeq,
				bookInfo.rentPeriod, startDate, endDate, bookInfo.saleType,
				bookInfo.sellerOrderCd, bookInfo.ebookId, 2);

		CremaRequest.send(_context, iConnListener, Const.LICENSE_URL, drmLicense,
				IDENTIFIER_LICENSE_UPDATE, new CremaDataSet(ResLicenseDRM.class));
		
	}
}

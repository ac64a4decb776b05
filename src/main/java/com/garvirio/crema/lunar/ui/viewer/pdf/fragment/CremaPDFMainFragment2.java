/*
 * Hosts a PDF reader screen. It configures the PDF library and opens the book, decrypting it first
 * when drmType is "1". It wires the menus, page seek bar, context popups and freehand drawing
 * tools, and keeps reading state in bookInfo and its DB rows. PDF view callbacks such as
 * onOpenCompleted and onPageChanged update widgets on the UI thread, while bookmark, XFDF
 * annotation and outline loading runs on a private HandlerThread. Leaving goes through
 * onBackPressed, which settles finished-reading status, then finishViewer and
 * finishViewerComplete, which saves state, requests a sync and posts closeSync to close the PDF.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbevia.UnDrmHelper;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.common.util.ShareSNSUtil;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.sync.connection.response.ResEbookKepubGoodsNo;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.lunar.ui.fragment.mypage.Yes24PrefrenceManager;
import com.garvirio.crema.lunar.ui.viewer.epub.fragment.CremaEPUBDictionaryFragment;
import com.garvirio.crema.lunar.ui.viewer.pdf.CremaPDFSettingControler;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.viewer.CremaUndoManager;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.garvirio.crema.touchevent.TouchAreaHelper;
import com.quavolio.ebook.einkstore.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import kr.co.evvitia.comm.TTSPlayer;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;
import udk.android.reader.pdf.Bookmark;
import udk.android.reader.pdf.action.PlayableMediaInfo;
import udk.android.reader.view.EInkPenView;
import udk.android.reader.view.pdf.GlobalConfigurationService;
import udk.android.reader.view.pdf.InteractionFilter;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.PDFViewContextMenuListener;
import udk.android.reader.view.pdf.PDFViewEvent;
import udk.android.reader.view.pdf.PDFViewListener;
import udk.android.util.Workable;

/**
 * Implements many listener interfaces so that a single object receives PDF view events, context
 * menu requests, sync results, key presses, TTS player callbacks, HTTP results and e-ink pen
 * events; every listener is registered with this instance in onCreateView, initControl or initPdf.
 */
public class CremaPDFMainFragment2 extends CremaFragment
		implements
		View.OnClickListener,
		SeekBar.OnSeekBarChangeListener,
		PDFViewListener,
		PDFViewContextMenuListener,
		CremaBookSyncManager.CremaSyncListener,
		OrientationManager.OrientationListener,
		PDFView.MediaPlayStateListener,
		BaseActivity.onKeyPressedListener,
		TTSPlayer.TTSPlayerImpl,
		JHHttpConnection.IConnListener,
		PDFView.OnAnnotationFreehandCreatingListener,
		EInkPenView.OnEInkPenViewListener {

	/**
	 * Tag derived from the class name, available for callers that look the fragment up by tag.
	 */
	public static String FRAGMENT_ID = CremaPDFMainFragment2.class
			.getSimpleName();
	final int SHAKING_DELAY_TIME = 700;

	/**
	 * Set from CremaBookManager's selected book in onCreateView and later replaced by the server
	 * copy in syncBookInfoSuccess; most methods dereference it without a null check, so it must be
	 * set before initControl and initPdf run.
	 */
	public BookInfo bookInfo = null;
	/**
	 * Created only for books whose drmType is "1"; closeSync uses it to uninitialise the book and
	 * delete the decrypted root content file.
	 */
	private UnDrmHelper unDrmHelper;
	private HashMap<String, BookAnnotation> bookmarkMap = new HashMap<String, BookAnnotation>();
	/**
	 * Maps an outline destination page number to its title, filled from two outline levels on the
	 * data thread after opening; a later entry for the same page replaces an earlier one.
	 */
	private HashMap<Integer, String> outlineMap = new HashMap<Integer, String>();
	/**
	 * Set to true once the user has been taken through the end-of-book decision in onBackPressed;
	 * reset to false on every onCreateView.
	 */
	private Boolean _isEndOfView = false;
	/**
	 * Set to true in onCreateView; while it is true the previous and next series-book buttons only
	 * show a toast.
	 */
	private boolean isSeriesBookOpenLock = false;
	/**
	 * Blocks repeated zoom-in or zoom-out taps until the viewer reports a zoom or page change,
	 * which clears it, so each reported change allows one zoom step.
	 */
	boolean isZoomLock = false;

	public PopupWindow selectTextContextMenu;
    private PopupWindow selectTextContextMenuHighlight, selectAnnotaionContextMenu,
            selectAnnotaionContextMenuNomarkup, longPressContextMenu,
            longPressContextMenuDrawing, selectShareContextMenu;

	/**
	 * Screen rectangle of the last selected text or annotation; the highlight and share submenus,
	 * the memo dialog and memoBuild all position themselves from it.
	 */
	private RectF selectPosition;
	/**
	 * Last long-press event, stored after the long-press popup is shown; the memo action reads its
	 * X and Y as the memo position.
	 */
	private MotionEvent longPressPosition;
	public PDFView pdfViewer;
	/**
	 * Holds PDFUndoPage entries so that the undo and redo buttons revisit previously shown pages.
	 */
	private CremaUndoManager mUndoManager = new CremaUndoManager(2);
	private CremaPDFEduFragment eduFragment;
	private CremaPDFTTSFragment ttsFragment;
	CremaPDFSettingControler settingControler;
	/**
	 * RGB part of the freehand ink; changePdfColorOpacity adds it to pdfOpacity to form the final
	 * ARGB value.
	 */
	private int pdfColor = 0;
	/**
	 * Alpha part of the freehand ink; it starts fully opaque and is replaced from the opacity
	 * resource array by changePdfOpacity.
	 */
	private int pdfOpacity = 0xff000000;
	private int searchIndex;

	TTSPlayer mTTSPlayer;
	AlertDialog pageMoveDialog;

	private PlayableMediaInfo[] audioDatas;

	private TextView textTitle, textCurrentPage, textTotalPage, textViewSelectToc;

	private SeekBar seekBarPage;
	private Button button_setting;
	private View buttonSearch;
	private View CheckRotation;
	private Button buttonBookmark;
	private ImageButton buttonScreenBookmark;
	private Button buttonMoveBookshelf;
	private Button buttonScraplist;
	private Button buttonDrawing;
	private Button buttonInverse;
	private View buttonFixScreen;
	private LinearLayout llPdfDrawingWidth;
	private LinearLayout llPdfDrawingColor;
	private LinearLayout llPdfDrawingOpacity;

	private GlobalConfigurationService gcs;
	private OrientationManager orientationManager;

	public ImageButton btn_prevBook;
	public ImageButton btn_nextBook;
	public ImageButton btn_play;
	private LinearLayout ll_middleController;
	private RelativeLayout layoutMenu;
	private View layoutTopMenuDrawing;
	private View ivMenuUnlock, tvPdfDrawingComplete;
	private View rootView;

	private LinearLayout layout_setting_contast;
	private View mSettingContrast;
	private ViewGroup layoutBottomMenu;

	private HandlerThread dataThread;
	/**
	 * Runs work on dataThread: annotation and bookmark loading after opening and PDF closing in
	 * closeSync, keeping them off the UI thread.
	 */
	private Handler mHandler;

	private LinearLayout ll_preventArea;
	private View view_preventAreaLeftWing, view_preventAreaRightWing;
	private View flPdfSettingStyle;
	private ImageView ivPdfDrawingPoint;
	private View ivPdfDrawingMode;
	private View ivPdfDrawingEraser;
	private View ivPdfDrawingPrevPage;
	private View ivPdfDrawingNextPage;
	private View ivPdfDrawingDelete;
	private RelativeLayout loadingContainer;
	private Context mContext;

	private Button buttonUndo, buttonRedo;
	/**
	 * Set just before mUndoManager.undo or redo changes the page, so that the resulting
	 * onPageChanged does not push that page as a new undo entry; onPageChanged clears it again.
	 */
	private boolean useUndo;
	private TouchAreaHelper mTouchAreaHelper;

	/**
	 * Listens for a refresh broadcast and redraws the e-ink pen overlay; it is registered in
	 * onResume and unregistered in onPause, so the two calls must stay paired.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (pdfViewer.getEInkPenView() != null)
				pdfViewer.getEInkPenView().refreshView();

		}
	};
	ShareSNSUtil mShareSNSUtil;
	/**
	 * Id of a memo annotation chosen for editing; memoBuild reads it to decide between editing an
	 * existing note and creating one from the selected text, and then clears it.
	 */
	String selectedMemoID;

	/**
	 * Builds the touch-zone helper that the gesture filter in initPdf feeds with single taps and
	 * flings, using the stored touch-area layout; must run before initPdf installs that filter.
	 */
	private void initTouchControl() {
		JHPreferenceManager pref = JHPreferenceManager.getInstance(getActivity(), "pref");
		int leftHand = pref.getInt("key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal());

		mTouchAreaHelper = new TouchAreaHelper();
		// The middle 0.6 of the view is treated as the centre zone; the remaining sides become
		// previous and next zones.
		mTouchAreaHelper.setCenterRatio(0.6);
		mTouchAreaHelper.setTouchArea(leftHand);
		mTouchAreaHelper.setPageHandleListener(new TouchAreaHelper.PageHandleListener() {

			@Override
			public void onClickedPreviousPageArea() {
				// On the first page a previous tap only shows an alert; otherwise the callback
				// scrolls within the page, and only in landscape single-page mode.
				if(pdfViewer.getPage() == 1){
					new AlertDialog.Builder(getActivity()).setTitle(R.string.alert).setMessage(R.string.this_is_first_page)
					.setPositiveButton(R.string.accept, null).show();
				}else{
					// In landscape with double-page viewing turned off, a side tap scrolls the
					// tall page by one screen through pageScrollBy instead of turning the page.
					if (CheckRotation.isSelected()) {
						if (!JHPreferenceManager.getInstance(getActivity(),
								"pref").getBoolean(
								"KEY_PDF_SETTING_DOUBLE_PAGE"))
							landScapePrevTouch();
					}
				}
			}

			@Override
			public void onClickedNextPageArea() {
				// On the last page a next tap offers the end-of-book dialog, whose confirm path
				// runs the normal back handling.
				if(pdfViewer.getPage() == pdfViewer.getPageCount()){
					showPageEndAlert(bookInfo, new DialogCallbackListener() {
						
						@Override
						public void onPostClick(DialogCallbackListener listener) {
							onBackPressed(listener);
						}
					});
				}else{
					if (CheckRotation.isSelected()) {
						if (!JHPreferenceManager.getInstance(getActivity(),
								"pref").getBoolean(
								"KEY_PDF_SETTING_DOUBLE_PAGE"))
							landScapeNextTouch();
					}
				}
			}

			@Override
			public void onClickedCenter() {
				// Only landscape single-page mode toggles the menu here; in every other mode
				// onSingleTapUp toggles it, so a single tap never toggles twice.
				if (CheckRotation.isSelected()) {
					if (!JHPreferenceManager.getInstance(getActivity(),
							"pref").getBoolean(
							"KEY_PDF_SETTING_DOUBLE_PAGE"))
						toggleMenu();
				}
				android.util.Log.v("TouchAreaHelper", "onClickedCente()");

			}
		});
	}

	/**
	 * Scrolls up by one view height; pageScrollBy turns to the previous page once the page top is
	 * already visible.
	 */
	private void landScapePrevTouch() {
		pageScrollBy(-pdfViewer.getHeight(), false);
	}

	private void landScapeNextTouch() {
		pageScrollBy(pdfViewer.getHeight(), true);
	}

	/**
	 * 페이지 안에서 스크롤하고, 페이지 위/아래 끝이면 이전/다음 페이지로 이동한다.
	 */
	public void pageScrollBy(int pagingDistance, boolean next) {
		// Example with view height 1000 and page height 2500 starting at top 0: next moves top to
		// -1000; the following next would reach bottom 500, so it clamps top to 1000-2500=-1500;
		// the next call sees bottom 1000<=1000 and turns the page.
		RectF pageBounds = pdfViewer.getPageBounds();
		// A copy is moved so that pageBounds keeps the current position for the end-of-page tests.
		RectF moveBounds = new RectF(pdfViewer.getPageBounds());
		moveBounds.offset(0, -pagingDistance);

		// The else branch is reached when the page top is visible and stays visible after the
		// move, which happens on a backward move from the top of the page and turns to the
		// previous page.
		if (pageBounds.top < 0
				|| moveBounds.top < 0
		) {
			android.util.Log.v("qq", "qq test-1 prev-2");
			android.util.Log.v("qq", "qq pdfViewer pageBounds pageBounds.bottom:"
					+ pageBounds.bottom + "/moveBounds.bottom:"
					+ moveBounds.bottom + " /pdfViewer.getHeight():"
					+ pdfViewer.getHeight());

			// If a forward move starts with the page's bottom already at or above the view's
			// bottom edge, the next page is shown instead of scrolling.
			if (next && pageBounds.bottom <= pdfViewer.getHeight()) {
				android.util.Log.v("qq", "qq test-2 next-1");
				pdfViewer.nextPage();
				return;
			} else {
				// Backward moves and forward moves with page content still below the view are
				// clamped so that the page never leaves a gap at either edge.
				android.util.Log.v("qq", "qq test-2 next-2");
				// A backward move past the page top is pinned to top 0; offsetTo also resets the
				// left edge to 0.
				if (moveBounds.top > 0) {
					android.util.Log.v("qq", "qq test-3");
					moveBounds.offsetTo(0, 0);
				} else {
					android.util.Log.v("qq", "qq test-4");
				}
				// A move that would lift the page bottom above the view bottom is pinned so that
				// the bottom edges align, at top = viewHeight - pageHeight.
				if (moveBounds.bottom < pdfViewer.getHeight()) {
					android.util.Log.v("qq", "qq test-5");
					moveBounds.offsetTo(0,
							pdfViewer.getHeight() - pageBounds.height());
				} else {
					android.util.Log.v("qq", "qq test-6");
				}
			}

		} else {
			android.util.Log.v("qq", "qq test-1 prev-1");
			pdfViewer.prevPage();
			return;

		}
		// Redraws the same page and zoom at the clamped position rather than turning the page.
		pdfViewer.updateDirectly(pdfViewer.getPage(), pdfViewer.getZoom(),
				moveBounds);
	}

	/**
	 * Shows the side blocker area for any nonzero value and hides it for 0.
	 */
	@Override
	public void changeSideKeyVal(int val) {
		android.util.Log.v("qq", "qq val:" + val);
		GlobalConfigurationService.getInstance();

		if (val == 0)
			ll_preventArea.setVisibility(View.GONE);
		else
			ll_preventArea.setVisibility(View.VISIBLE);
	}

	/**
	 * Looks up and wires every widget of the inflated root view; it needs bookInfo set, runs
	 * before initPdf (which reads CheckRotation and the drawing panels) and finishes by showing
	 * the loading dialog that onOpenCompleted dismisses.
	 */
	private void initControl() {
		android.util.Log.i("reader", "initControl");
		pdfViewer = (PDFView) rootView.findViewById(R.id.pdf_viewer);
		ll_middleController = (LinearLayout) rootView
				.findViewById(R.id.ll_middleController);

		btn_prevBook = (ImageButton) rootView.findViewById(R.id.btn_prevBook);
		btn_nextBook = (ImageButton) rootView.findViewById(R.id.btn_nextBook);
		btn_play = (ImageButton) rootView.findViewById(R.id.btn_play);

		btn_prevBook.setOnClickListener(this);
		btn_nextBook.setOnClickListener(this);
		btn_play.setOnClickListener(this);

		buttonScreenBookmark = (ImageButton) rootView
				.findViewById(R.id.button_screen_bookmark);
		buttonScreenBookmark.setOnClickListener(this);

		layoutMenu = (RelativeLayout) rootView.findViewById(R.id.layout_menu);
		layoutTopMenuDrawing = rootView
				.findViewById(R.id.layout_top_menu_drawing);
		if (layoutTopMenuDrawing != null)
			layoutTopMenuDrawing.setOnClickListener(this);
		// Called right after layoutMenu is found and while ivMenuUnlock is still null, so the
		// menu's layout visibility is simply flipped.
		toggleMenu();
		layout_setting_contast = (LinearLayout) rootView
				.findViewById(R.id.setting_contast);

		rootView.findViewById(R.id.brightness_up).setOnClickListener(
				mContrastSettingOnClickListener);
		rootView.findViewById(R.id.brightness_down).setOnClickListener(
				mContrastSettingOnClickListener);
		rootView.findViewById(R.id.contrast_up).setOnClickListener(
				mContrastSettingOnClickListener);
		rootView.findViewById(R.id.contrast_down).setOnClickListener(
				mContrastSettingOnClickListener);
		rootView.findViewById(R.id.button_reset).setOnClickListener(
				mContrastSettingOnClickListener);
		rootView.findViewById(R.id.button_auto).setOnClickListener(
				mContrastSettingOnClickListener);
		rootView.findViewById(R.id.button_zoom_out).setOnClickListener(
				mContrastSettingOnClickListener);
		rootView.findViewById(R.id.button_zoom_in).setOnClickListener(
				mContrastSettingOnClickListener);

		ll_preventArea = (LinearLayout) rootView
				.findViewById(R.id.ll_preventArea);
		view_preventAreaLeftWing = rootView
				.findViewById(R.id.view_preventAreaLeftWing);
		view_preventAreaRightWing = rootView
				.findViewById(R.id.view_preventAreaRightWing);
		ll_preventArea.setVisibility(View.GONE);
		// The two wing views get empty click listeners so that taps on them are consumed and do
		// not reach the PDF view underneath.
		view_preventAreaLeftWing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		view_preventAreaRightWing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		loadingContainer = (RelativeLayout) rootView
				.findViewById(R.id.LoadingContainer);
		// Hidden at start; the sync button shows it and syncEnd or a 15-second timer hides it
		// again.
		loadingContainer.setVisibility(View.GONE);

		{
			buttonMoveBookshelf = (Button) rootView
					.findViewById(R.id.button_move_bookshelf);
			buttonMoveBookshelf.setOnClickListener(this);
			buttonScraplist = (Button) rootView
					.findViewById(R.id.button_scraplist);
			buttonScraplist.setOnClickListener(this);
			buttonInverse = (Button) rootView.findViewById(R.id.button_inverse);
			buttonInverse.setOnClickListener(this);

			button_setting = (Button) rootView.findViewById(R.id.button_setting);
			button_setting.setOnClickListener(this);
			if (rootView.findViewById(R.id.button_sync) != null)
				rootView.findViewById(R.id.button_sync).setOnClickListener(this);
			if (rootView.findViewById(R.id.button_style_setting) != null)
				rootView.findViewById(R.id.button_style_setting).setVisibility(
						View.GONE);
			buttonSearch = rootView.findViewById(R.id.button_search);
			buttonSearch.setOnClickListener(this);
			buttonBookmark = (Button) rootView.findViewById(R.id.button_bookmark);
			buttonBookmark.setOnClickListener(this);

			textViewSelectToc = (TextView) rootView.findViewById(R.id.textView_selectToc);
			layoutBottomMenu = (ViewGroup) rootView.findViewById(R.id.layout_bottom_menu);
			textTitle = (TextView) rootView.findViewById(R.id.text_title);
			textTitle.setText(bookInfo.title);
			seekBarPage = (SeekBar) rootView.findViewById(R.id.seekbar_page);
			seekBarPage.setOnSeekBarChangeListener(this);
			textCurrentPage = (TextView) rootView.findViewById(R.id.tv_current_page);
			textTotalPage = (TextView) rootView.findViewById(R.id.tv_total_page);
			rootView.findViewById(R.id.ll_page_area).setOnClickListener(this);

			// The rotate button's selected state doubles as the stored landscape flag, and many
			// methods test CheckRotation.isSelected() to choose between landscape and portrait
			// behaviour.
			CheckRotation = rootView.findViewById(R.id.button_rotate);
			boolean isDoublePage = JHPreferenceManager.getInstance(getActivity(),
					"pref").getBoolean(
					"KEY_ROTATION_PDF", false);
			CheckRotation.setSelected(isDoublePage);
			CheckRotation.setOnClickListener(this);
			((TextView) rootView.findViewById(R.id.text_book_author))
					.setText(bookInfo.authorName);

			ttsFragment = new CremaPDFTTSFragment();
			Bundle bundle = new Bundle();
			bundle.putString("key_language", bookInfo.language);
			ttsFragment.setArguments(bundle);
			ttsFragment.bookInfo = bookInfo;

			eduFragment = new CremaPDFEduFragment();

			// Educational PDFs replace the bottom menu with the edu fragment in the menu layout.
			if (isEduPDF()) {
				layoutBottomMenu.setVisibility(View.GONE);
				pushFragmentNoAni(R.id.layout_menu, eduFragment);
			}

			// The TTS button is visible only when the book supports TTS and is not an educational
			// PDF.
			if (Utils.isTTSAvailable(bookInfo.tts) && !isEduPDF()) {
				((Button) rootView.findViewById(R.id.button_tts)).setVisibility(View.VISIBLE);
				((Button) rootView.findViewById(R.id.button_tts)).setOnClickListener(this);
			} else
				((Button) rootView.findViewById(R.id.button_tts)).setVisibility(View.GONE);

			if (!Utils.isTTSAvailable(bookInfo.tts))
				((Button) rootView.findViewById(R.id.button_tts)).setVisibility(View.GONE);

			buttonUndo = (Button) rootView.findViewById(R.id.button_undo);
			buttonUndo.setOnClickListener(this);
			buttonUndo.setEnabled(mUndoManager.canRedo());
			buttonRedo = (Button) rootView.findViewById(R.id.button_redo);
			buttonRedo.setOnClickListener(this);
			buttonRedo.setEnabled(mUndoManager.canRedo());

			buttonFixScreen = rootView.findViewById(R.id.button_fix_screen);
			if (buttonFixScreen != null)
				buttonFixScreen.setOnClickListener(this);
			ivMenuUnlock = rootView.findViewById(R.id.iv_menu_unlock);
			if (ivMenuUnlock != null)
				ivMenuUnlock.setOnClickListener(this);

			buttonDrawing = (Button) rootView.findViewById(R.id.button_drawing);
			if (buttonDrawing != null)
				buttonDrawing.setOnClickListener(this);
			if (rootView.findViewById(R.id.iv_pdf_drawing_point) != null)
				ivPdfDrawingPoint = (ImageView) rootView
						.findViewById(R.id.iv_pdf_drawing_point);
			if (rootView.findViewById(R.id.iv_pdf_drawing_setting) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_setting)
						.setOnClickListener(this);
			if (rootView.findViewById(R.id.iv_pdf_drawing_undo) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_undo).setOnClickListener(
						this);
			if (rootView.findViewById(R.id.iv_pdf_drawing_redo) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_redo).setOnClickListener(
						this);
			ivPdfDrawingDelete = rootView.findViewById(R.id.iv_pdf_drawing_delete);
			if (ivPdfDrawingDelete != null)
				ivPdfDrawingDelete.setOnClickListener(this);
			ivPdfDrawingMode = rootView.findViewById(R.id.iv_pdf_drawing_mode);
			// The pen-mode toggle and the pen view both start from the stored drawing-mode flag,
			// defaulting to true, so the icon and the pen agree at startup.
			if (ivPdfDrawingMode != null) {
				ivPdfDrawingMode.setOnClickListener(this);
				ivPdfDrawingMode.setSelected(Yes24PrefrenceManager.getInstance(mContext)
						.getBoolean("KEY_PDF_DRAWING_MODE", true));
			}
			ivPdfDrawingEraser = rootView.findViewById(R.id.iv_pdf_drawing_eraser);
			if (ivPdfDrawingEraser != null)
				ivPdfDrawingEraser.setOnClickListener(this);

			if (pdfViewer.getEInkPenView() != null)
				pdfViewer.getEInkPenView().setPenMode(
						Yes24PrefrenceManager.getInstance(mContext).getBoolean("KEY_PDF_DRAWING_MODE", true));
			ivPdfDrawingPrevPage = rootView.findViewById(R.id.iv_pdf_drawing_prev_page);
			if (ivPdfDrawingPrevPage != null)
				ivPdfDrawingPrevPage.setOnClickListener(this);
			ivPdfDrawingNextPage = rootView.findViewById(R.id.iv_pdf_drawing_next_page);
			if (ivPdfDrawingNextPage != null)
				ivPdfDrawingNextPage.setOnClickListener(this);
			flPdfSettingStyle = rootView.findViewById(R.id.fl_pdf_setting_style);
			tvPdfDrawingComplete = rootView.findViewById(R.id.tv_pdf_drawing_complete);
			if (tvPdfDrawingComplete != null)
				tvPdfDrawingComplete.setOnClickListener(this);
			llPdfDrawingWidth = (LinearLayout) rootView.findViewById(R.id.ll_pdf_drawing_width);
			if (rootView.findViewById(R.id.iv_pdf_drawing_width_0) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_width_0).setOnClickListener(this);
			if (rootView.findViewById(R.id.iv_pdf_drawing_width_1) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_width_1).setOnClickListener(this);
			if (rootView.findViewById(R.id.iv_pdf_drawing_width_2) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_width_2).setOnClickListener(this);
			if (rootView.findViewById(R.id.iv_pdf_drawing_width_3) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_width_3).setOnClickListener(this);
			if (rootView.findViewById(R.id.iv_pdf_drawing_width_4) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_width_4).setOnClickListener(this);
			llPdfDrawingColor = (LinearLayout) rootView.findViewById(R.id.ll_pdf_drawing_color);
			if (rootView.findViewById(R.id.iv_pdf_drawing_color_0) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_color_0).setOnClickListener(this);
			if (rootView.findViewById(R.id.iv_pdf_drawing_color_1) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_color_1).setOnClickListener(this);
			if (rootView.findViewById(R.id.iv_pdf_drawing_color_2) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_color_2).setOnClickListener(this);
			llPdfDrawingOpacity = (LinearLayout) rootView.findViewById(R.id.ll_pdf_drawing_opacity);
			if (rootView.findViewById(R.id.iv_pdf_drawing_opacity_0) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_opacity_0).setOnClickListener(this);
			if (rootView.findViewById(R.id.iv_pdf_drawing_opacity_1) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_opacity_1).setOnClickListener(this);
			if (rootView.findViewById(R.id.iv_pdf_drawing_opacity_2) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_opacity_2).setOnClickListener(this);
			if (rootView.findViewById(R.id.iv_pdf_drawing_opacity_3) != null)
				rootView.findViewById(R.id.iv_pdf_drawing_opacity_3).setOnClickListener(this);
		}

		// The loading dialog stays up until onOpenCompleted calls dismissLoadingDialog.
		showLoadingDialog();
	};


	public CremaPDFMainFragment2() {
		super();
	}

	/**
	 * Registers for hardware key callbacks such as onNextPage, onPreviousPage, onMenu and onBack;
	 * onBack removes the registration when it lets the activity handle back.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((BaseActivity) activity).addKeyPressedListener(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mShareSNSUtil != null)
			mShareSNSUtil.onActivityCreated();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mShareSNSUtil != null)
			mShareSNSUtil.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets library options, starts the data thread, loads the selected book and then calls
	 * initTouchControl, initControl and initPdf in that order, since each later step uses views or
	 * helpers made by the earlier ones.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		android.util.Log.i("reader", "onCreateView");
//		bdb contentlibrary options
		LibConfiguration.USE_EBOOK_MODE = false;
		// LibConfiguration fields are static, so these values apply to every PDF view in the
		// process and have to be set before openPDF is called in initPdf.
		LibConfiguration.USE_ANNOTATION_HANDLE = true;
		LibConfiguration.USE_ANNOTATION_CREATE_FREEHAND = true;
		LibConfiguration.USE_ANNOTATION_CONTEXTMENU = true;
		LibConfiguration.ANNOTATION_APPEARENCE_UPDATE_REQ_POOLING_TERM = 0;
		LibConfiguration.CLASS_ANNOTATION_CREATE_FREEHAND_FOR_EINK = "com.eink.penview.lib.EInkPenLibView";
		LibConfiguration.ANNOTATION_CLEAR_TOLERANCE = 10;
		LibConfiguration.USE_DOUBLE_PAGE_VIEWING = true;

		LibConfiguration.QUIZ_CONTENTS_OPENTIME_PRE_SERVE = false;
		LibConfiguration.USE_DEFAULT_LINK_ACTION = false;


		mContext = getActivity();
		// Orientation updates go to onOrientationChange, which ignores them; the manager is
		// disabled again in onDestroyView.
		orientationManager = new OrientationManager(getActivity(), 3, this);
		orientationManager.enable();
		// The data thread's looper backs mHandler, which onOpenCompleted and closeSync use.
		dataThread = new HandlerThread("DataThread");
		dataThread.start();
		mHandler = new Handler(dataThread.getLooper());


		rootView = inflater.inflate(R.layout.pdf_viewer_main_fragment2, null);
		isSeriesBookOpenLock = true;

		// Without a selected book the activity is finished and the bare view is returned, skipping
		// every init step.
		bookInfo = CremaBookManager.getInstance().getSelectedBook();
		if(bookInfo == null){
			Toast.makeText(mContext, "책을 열 수가 없습니다.", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return rootView;
		}
		// The share helper is built once per fragment instance and receives activity-created and
		// activity-result callbacks forwarded below.
		if( mShareSNSUtil == null && bookInfo != null){
			mShareSNSUtil = new ShareSNSUtil(getActivity(), this, bookInfo, this);
		}

		_isEndOfView = false;

		mTTSPlayer = TTSPlayer.getTTSPlayer(getActivity());
		mTTSPlayer.setListener(this);
		initTouchControl();
		initControl();
		initPdf();

		controlMiddleMenu();

		// The setting controller wraps the already opened pdfViewer for the brightness, contrast
		// and zoom buttons, so it is created after initPdf.
		settingControler = new CremaPDFSettingControler(pdfViewer, getActivity(), bookInfo);
		settingControler.initProgressBar();
		return rootView;
	}

	@SuppressWarnings("deprecation")
	private void initPdf() {
		android.util.Log.i("reader", "initPdf");
		// Global viewer settings come from a process-wide singleton; cache is disabled and the
		// background starts at 0xFFFFFF, the colour the drawing-complete action restores.
		gcs = GlobalConfigurationService.getInstance();
		gcs.setDefaultBackgroundColor24(0xFFFFFF);
		gcs.setEbookMode(false);
		gcs.setContinuousScrollAutoPageInterval(true);
		gcs.setSmartNavigation(true);
		gcs.setCacheEnabled(false);

		// annotation colors
		pdfViewer.setUnderlineAnnotationDrawingColor(Color.BLUE);
		pdfViewer.setStrikeOutAnnotationDrawingColor(Color.RED);
		if (Utils.isExpert) {
			pdfViewer.setHighlightAnnotationDrawingColor(Color.GREEN);
		}

		// Applies the fitting and double-page mode matching the rotate button's stored state,
		// before the document is opened.
		setFittingMode();

		// pdf is ready to render, listener to play audio data.
		pdfViewer.setMediaPlayStateListener(this);

		pdfViewer.setOnAnnotationFreehandCreatingListener(this);

		// pdfview Listener and Event Hooking
		pdfViewer.setPDFViewContextMenuListener(this);
		pdfViewer.setPDFViewListener(this);

		// The filter sees raw touches before the PDF view and feeds them to a GestureDetector,
		// which routes single taps and horizontal flings to mTouchAreaHelper.
		pdfViewer.setInteractionFilter(new InteractionFilter() {

			// Back handling for this filter passes isBookMove false, so the finished-reading
			// dialog may appear.
			private DialogCallbackListener listener = new DialogCallbackListener() {
				@Override
				public void onPostClick(DialogCallbackListener listener) {
					CremaPDFMainFragment2.this.onBackPressed(listener, false);
				}
			};

			private GestureDetector gd = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// Forwards the tap position and the view size so the helper can pick the
					// previous, centre or next zone.
					mTouchAreaHelper.processEvent((int) e.getX(), (int) e.getY(), pdfViewer.getWidth(),
							pdfViewer.getHeight());
					return false;
				}

				// Example: a drag from x=500 to x=350 at speed 300 with 100 pixels of vertical
				// drift counts as a next swipe, since it moves 150>120 pixels left at more than
				// 200.
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					try {
						// swipe: vertical drift at most 250, horizontal distance over 120, speed over 200
						if (Math.abs(e1.getY() - e2.getY()) > 250.0F) {
							return false;
						}
						if (e1.getX() - e2.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
							mTouchAreaHelper.onClickedNextPageArea(false);
						} else if (e2.getX() - e1.getX() > 120.0F
								&& Math.abs(velocityX) > 200.0F) {
							mTouchAreaHelper.onClickedPreviousPageArea(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {

				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {

				}

				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});


			// Returning false leaves each event for the PDF view after the detector has seen it.
			@Override
			public boolean onTouchEvent(MotionEvent e) {
				gd.onTouchEvent(e);
				return false;
			}
		});


		// Automatic pen-mode switching is turned off so that only the pen-mode toggle sets it.
		if (pdfViewer.getEInkPenView() != null) {
			pdfViewer.getEInkPenView().setOnEInkPenViewListener(this);
			pdfViewer.getEInkPenView().setAutoPenModeChange(false);
		}
		// Restores stored width, color and opacity indexes (defaults 1, 2 and 3) and applies the
		// combined colour immediately, with no delay.
		changePdfWidth(Yes24PrefrenceManager.getInstance(mContext).getInt("KEY_PDF_DRAWING_WIDTH", 1), false);
		changePdfColor(Yes24PrefrenceManager.getInstance(mContext).getInt("KEY_PDF_DRAWING_COLOR", 2));
		changePdfOpacity(Yes24PrefrenceManager.getInstance(mContext).getInt("KEY_PDF_DRAWING_OPACITY", 3));
		changePdfColorOpacity(false);

		// show context menu on selecte text
		initContenxtMenu();

		// An empty chapterNo defaults to "1", because it is parsed as the start page below.
		if (TextUtils.isEmpty(bookInfo.chapterNo))
			bookInfo.chapterNo = "1";


		// drmType "1" books are decrypted by UnDrmHelper; every other value opens savePath
		// directly.
		if (bookInfo.drmType.equals("1")) {
			unDrmHelper = new UnDrmHelper();

			// 바이너리 킷 사용을 위한 세팅
			unDrmHelper.setContext(getActivity());
			unDrmHelper.setDownloadPath(Const.getCachePath());
			unDrmHelper.setBookBasePath(Const.getBookBasePath());
			unDrmHelper.setDeviceID(DeviceUUID.getDeviceId());

			// Any nonzero return code from initBook shows the download error and finishes the
			// activity without opening the file.
			long returnCode = unDrmHelper.initBook(bookInfo.savePath, "PDF", false, false);
			if (returnCode != 0L) {
				showDownloadBookErrorMsg(returnCode);
				getActivity().finish();
			} else {
				android.util.Log.i("reader", "open pdf undrm");
				// Decrypted bytes are preferred and opened from memory; otherwise the helper's
				// decrypted root path is opened; if neither exists the user is told and the screen
				// goes back.
				if (unDrmHelper.getFileContent(bookInfo.savePath) != null) {
					android.util.Log.i("reader", "getFileContent is not null");
					pdfViewer.openPDF(new ByteArrayInputStream(unDrmHelper.getFileContent(bookInfo.savePath)),
							!CremaBookManager.getInstance().getInitFirstPage() ? Integer
									.parseInt(bookInfo.chapterNo) : 1);
				} else if (unDrmHelper.getRootContentPath() != null) {
					android.util.Log.i("reader", "getRootContentPath is not null");
					pdfViewer.openPDF(unDrmHelper.getRootContentPath(),
							!CremaBookManager.getInstance().getInitFirstPage() ? Integer
									.parseInt(bookInfo.chapterNo) : 1);
				} else {
					Toast.makeText(getActivity(),
							"DRM 복호화 오류가 발생했습니다. 다시 다운로드 해 주시기 바랍니다. 그래도 안되면 고객센터로 문의해주시기 바랍니다.",
							Toast.LENGTH_SHORT).show();
					getActivity().onBackPressed();
				}
			}

		} else {
			android.util.Log.i("reader", "open pdf bookInfo.savePath:" + bookInfo.savePath + " /bookInfo.chapterNo:"
					+ bookInfo.chapterNo);
			android.util.Log.i("reader", "open pdf not undrm");

			// The start page is the stored chapterNo unless the book manager asks for the first
			// page, in which case page 1 is used; onOpenCompleted clears that request.
			pdfViewer.openPDF(bookInfo.savePath, !CremaBookManager.getInstance().getInitFirstPage() ? Integer
					.parseInt(bookInfo.chapterNo) : 1);

		}
	}

	/**
	 * 북마크 로드
	 */
	private void loadBookmark() {
		// Only the current page's bookmark is removed before re-adding every stored one, and the
		// bookmark service receives all rows again on each call.
		pdfViewer.removeBookmarkAtPage(pdfViewer.getPage());

		// Reads bookmark rows of sync type "1" for this book and store; onClick writes bookmark
		// rows with the same type.
		for (BookAnnotation info : getDBHelper().selectBookAnnotationList(bookInfo.ebookId, bookInfo.storeId,
				"1", false, SettingFragment.isOldBookmark(getActivity()))) {
			// Only rows whose chapterNo is all digits become page bookmarks; for example "12" is
			// added and "12a" is skipped.
			if (Pattern.matches("^[0-9]+$", info.chapterNo)) {
				Bookmark bookmark = new Bookmark();
				bookmark.setPage(Integer.parseInt(info.chapterNo));
				bookmark.setDesc(info.regDt);
				pdfViewer.getBookmarkService().addBookmarks(getActivity(), bookmark);
			}
		}
		// This method runs on the data thread, so the bookmark icon update is posted to the UI
		// thread.
		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showBookmark();
				}
			});
		}

	}

	/**
	 * 어노테이션 로드
	 */
	private void loadAnnotation() {
		// Sync type "4" rows hold the whole document's annotations as one XFDF string, written by
		// setSyncData.
		ArrayList<BookAnnotation> annotations = getDBHelper()
				.selectBookAnnotationList(bookInfo.ebookId, bookInfo.storeId, "4", false,
						SettingFragment.isOldBookmark(getActivity()));
		if (annotations != null && annotations.size() > 0) {
			// Only the first row is used, because setSyncData keeps a single row per book.
			String xfdf = annotations.get(0).memo;
			try {
				// Import runs only on an open document with non-empty XFDF; parse failures are
				// logged and the document keeps its own annotations.
				if (pdfViewer != null && pdfViewer.isOpened() && !TextUtils.isEmpty(xfdf)) {
					pdfViewer.importXFDF(xfdf.getBytes());
				}
			} catch (Exception e) {
				android.util.Log.e("reader", e.toString());
			}
		}
	}

	/**
	 * Builds all seven popup menus once; every item routes to contextOnClickListener, which
	 * switches on the view id.
	 */
	private void initContenxtMenu() {
		// 일반적인 텍스트 선택 컨텍스트 메뉴
		View content = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_selecttext, null);
		// The TTS item of the text menu is hidden when TTS is unavailable, and for educational
		// PDFs as well.
		if (Utils.isTTSAvailable(bookInfo.tts)) {
			if (isEduPDF())
				content.findViewById(R.id.ll_context_tts).setVisibility(View.GONE);
		} else {
			content.findViewById(R.id.ll_context_tts).setVisibility(View.GONE);
		}
		content.findViewById(R.id.tv_context_tts).setOnClickListener(contextOnClickListener);
		content.findViewById(R.id.tv_context_search).setOnClickListener(contextOnClickListener);
		content.findViewById(R.id.tv_context_highlight).setOnClickListener(contextOnClickListener);
		content.findViewById(R.id.tv_context_dictionary).setOnClickListener(contextOnClickListener);
		content.findViewById(R.id.tv_context_memo).setOnClickListener(contextOnClickListener);
		content.findViewById(R.id.tv_context_share).setOnClickListener(contextOnClickListener);

		// Measuring with unspecified size fills getMeasuredHeight, which showContextMenu and
		// showLongPressContextMenu subtract to place each popup above its anchor.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		selectTextContextMenu = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 텍스트 선택 형광펜 컨텍스트 메뉴
		View content1 = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_selecttext_highlight, null);
		content1.findViewById(R.id.tv_context_pen).setOnClickListener(contextOnClickListener);
		content1.findViewById(R.id.tv_context_underline).setOnClickListener(contextOnClickListener);
		content1.findViewById(R.id.tv_context_cancelline).setOnClickListener(contextOnClickListener);

		content1.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		selectTextContextMenuHighlight = new PopupWindow(content1, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 어노테이션 선택시 컨텍스트 메뉴
		View content2 = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_selectannotatioin, null);

		if (Utils.isTTSAvailable(bookInfo.tts)) {
			content2.findViewById(R.id.tv_context_tts).setVisibility(View.VISIBLE);
			content2.findViewById(R.id.tv_context_tts).setOnClickListener(contextOnClickListener);
			content2.findViewById(R.id.iv_divider1).setVisibility(View.VISIBLE);
		} else {
			content2.findViewById(R.id.tv_context_tts).setVisibility(View.GONE);
			content2.findViewById(R.id.iv_divider1).setVisibility(View.GONE);
		};
		content2.findViewById(R.id.tv_context_tts).setOnClickListener(contextOnClickListener);
		content2.findViewById(R.id.tv_context_search).setOnClickListener(contextOnClickListener);
		content2.findViewById(R.id.tv_context_delete).setOnClickListener(contextOnClickListener);

		content2.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		selectAnnotaionContextMenu = new PopupWindow(content2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 어노테이션 선택시 컨텍스트 메뉴 (nomarkup)
		View content3 = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_selectannotation_nomarkup, null);
		content3.findViewById(R.id.tv_context_open).setOnClickListener(contextOnClickListener);
		content3.findViewById(R.id.tv_context_delete).setOnClickListener(contextOnClickListener);

		content3.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		selectAnnotaionContextMenuNomarkup = new PopupWindow(content3, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 선택 공유하기 컨텍스트 메뉴
		View content4 = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_selecttext_share, null);
		content4.findViewById(R.id.tv_context_twitter).setOnClickListener(contextOnClickListener);
		content4.findViewById(R.id.tv_context_facebook).setOnClickListener(contextOnClickListener);
		content4.findViewById(R.id.tv_context_evernote).setOnClickListener(contextOnClickListener);
		content4.findViewById(R.id.tv_context_clipboard).setOnClickListener(contextOnClickListener);

		content4.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		selectShareContextMenu = new PopupWindow(content4, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


		// long press
		View content5 = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_long_press, null);
		content5.findViewById(R.id.tv_context_memo).setOnClickListener(contextOnClickListener);
		content5.findViewById(R.id.tv_context_drawing).setOnClickListener(contextOnClickListener);

		content5.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		longPressContextMenu = new PopupWindow(content5, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		View content6 = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_pdf_long_press_drawing, null);
		content6.findViewById(R.id.tv_context_confirm).setOnClickListener(contextOnClickListener);
		content6.findViewById(R.id.tv_context_undo).setOnClickListener(contextOnClickListener);
		content6.findViewById(R.id.tv_context_redo).setOnClickListener(contextOnClickListener);

		content6.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		longPressContextMenuDrawing = new PopupWindow(content6, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Handles every popup item; it hides all popups first, so the highlight and share items can
	 * then reopen their submenu at selectPosition.
	 */
	View.OnClickListener contextOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			hideAllContentMenu();
			switch (view.getId()) {
			case R.id.tv_context_tts: // tts
				if (Utils.isTTSAvailable(bookInfo.tts)) {
					if (ttsFragment != null && ttsFragment.isVisible()) {
						// TTS starts from the first space-separated word of the selection; a
						// fragment that is already visible only reloads its page text instead of
						// being pushed again.
						ttsFragment.startText = pdfViewer.getSelectedText().split(" ")[0];
						ttsFragment.initPageText();
					} else {
						ttsFragment.startText = pdfViewer.getSelectedText().split(" ")[0];
						pushFragmentNoAni(R.id.layout_menu, ttsFragment);

					}
					pdfViewer.disposeTextSelection();
				}
				break;
			case R.id.tv_context_search: { // search
				// Opens the search screen prefilled with the selected text under the "SEARCH_TEXT"
				// key.
				String text = pdfViewer.getSelectedText();
				CremaPDFSearchFragment search = new CremaPDFSearchFragment();
				Bundle arg = new Bundle();
				arg.putString("SEARCH_TEXT", text);
				search.setArguments(arg);
				AddModalFragment(R.id.fragment_container, search);
			}
				break;
			case R.id.tv_context_cancelline: {// cancelline
				pdfViewer.addAnnotationStrikeOutForSelectedText();
			}
				break;
			case R.id.tv_context_underline: {// underline
				pdfViewer.addAnnotationUnderlineForSelectedText();
			}
				break;
			case R.id.tv_context_pen: {// pen
				pdfViewer.addAnnotationHighlightForSelectedText();
			}
				break;
			case R.id.tv_context_dictionary: { // dictionary
				String keyword = pdfViewer.getSelectedText();
				// Selections of one character or fewer are refused with a "choose more characters"
				// alert.
				if (keyword.length() > 1) {
					// 숫자, 구두점, 공백 제거 (예 - 단어. -> 단어)
					keyword = keyword.replaceAll("\\p{Digit}|\\p{Space}|\\p{Punct}", "");

					Log.e("dict", "[" + keyword + "]");

					// Stripping can leave nothing, for example "12." becomes empty, in which case
					// a lookup-unavailable alert is shown instead of the dictionary.
					if (!keyword.isEmpty()) {
						Bundle bundle = new Bundle();
						bundle.putString("keyword", keyword);
						CremaEPUBDictionaryFragment fragment = new CremaEPUBDictionaryFragment();
						fragment.setArguments(bundle);
						fragment.show(getActivity().getSupportFragmentManager(), "cremaEpubDictionaryFragment");
					} else {
						if (getActivity() != null) {
							new CremaAlertBuilder(getActivity())
									.setTitle(getActivity().getText(R.string.alert))
									.setMessage(getActivity().getText(R.string.epub_dictionary_search_unavailable))
									.setPositiveButton(getActivity().getText(R.string.accept),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).show();
						}
					}
				} else {
					new CremaAlertBuilder(getActivity())
							.setTitle(getActivity().getText(R.string.alert))
							.setMessage(getActivity().getText(R.string.choice_more_character))
							.setPositiveButton(getActivity().getText(R.string.accept), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
			}
				break;
			case R.id.tv_context_memo: { // memo
				// The memo dialog is placed at the last long-press position, so this item relies
				// on onLongPress having stored longPressPosition.
				hideMenu();
				CremaPDFEditMemoFragment dialog = new CremaPDFEditMemoFragment();
				Bundle arg = new Bundle();
				arg.putInt("KEY_POSITION_X", (int) longPressPosition.getX());
				arg.putInt("KEY_POSITION_Y", (int) longPressPosition.getY());
				dialog.setArguments(arg);
				AddModalFragment(R.id.fragment_container, dialog);
			}
				break;
			case R.id.tv_context_memo_delete: // memo_delete
				pdfViewer.deleteAnnotation(pdfViewer.getPage(), pdfViewer.getSelectedAnnotationId());
				break;
			case R.id.tv_context_memo_open: { // memo_open
				// Edits or creates a note through memoBuild using selectedMemoID and
				// selectPosition.
				final String AnnotationId = selectedMemoID;
				PointF pnt = new PointF(selectPosition.left, selectPosition.top);
				memoBuild(AnnotationId);
			}
				break;
			case R.id.tv_context_highlight: { // highlight: pen, underline, strike-out
				// Reopens the highlight submenu at the stored selection rectangle, because every
				// popup was closed at the top of this listener.
				showContextMenu(selectTextContextMenuHighlight, selectPosition);
			}
				break;
			case R.id.tv_context_share: { //share
				showContextMenu(selectShareContextMenu, selectPosition);
			}
				break;
			case R.id.tv_context_facebook: {
				// Each share target first checks the network and shows a dialog when offline.
				if(!NetworkUtil.isNetworkStat(getActivity())) {
					showNetworkDialog(getActivity());
					return;
				}
				mShareSNSUtil.setBookInfo(bookInfo);
				mShareSNSUtil.setSelectedText(pdfViewer.getSelectedText());
				mShareSNSUtil.publishStoryFacebook(pdfViewer.getSelectedText());
				break;
			}
			case R.id.tv_context_twitter: {
				if(!NetworkUtil.isNetworkStat(getActivity())) {
					showNetworkDialog(getActivity());
					return;
				}
				mShareSNSUtil.setSelectedText(pdfViewer.getSelectedText());
				// For the store at Const.STORE_CODES[5] sharing runs with no goods number; for
				// other stores requestPublishingSNS is used.
				if(bookInfo.storeId.equals(Const.STORE_CODES[5])){
					mShareSNSUtil.publishStoryTwitter(null);
				} else {
					mShareSNSUtil.requestPublishingSNS("twitter", bookInfo);
				}
				break;
			}
			case R.id.tv_context_evernote : {
				if(!NetworkUtil.isNetworkStat(getActivity())) {
					showNetworkDialog(getActivity());
					return;
				}
				mShareSNSUtil.setSelectedText(pdfViewer.getSelectedText());
				if(bookInfo.storeId.equals(Const.STORE_CODES[5])){
					mShareSNSUtil.publishEvernote(null);
				} else {
					mShareSNSUtil.requestPublishingSNS("evernote", bookInfo);
				}
				break;
			}
			case R.id.tv_context_clipboard: {
				if(!NetworkUtil.isNetworkStat(getActivity())) {
					showNetworkDialog(getActivity());
					return;
				}
				if(bookInfo.storeId.equals(Const.STORE_CODES[5])){
					publishClipboard(null);
				} else {
					// Other stores first fetch the goods number, with a 10-second timeout; the
					// identifier routes the reply to publishClipboard in connectionSuccess, and
					// goodsGb is chosen from saleType "2" or any other value.
					new JHHttpConnection().get(
							getActivity(),
							CremaPDFMainFragment2.this,
							"http://api.bookstore.example/MobileAPI3/EbookApp.svc/GetEbookKepubGoodsNo?setYn=N&ebookCode=" + bookInfo.ebookCode
									+ "&goodsGb="
									+ (bookInfo.saleType.equals("2") ? "11" : "02"),
							"IDENTIFIER_GETDATAclipboard", new GSONDataSet(
									ResEbookKepubGoodsNo.class), false, 10000);
				}
				break;
			}
			case R.id.tv_context_open: { // open
				hideMenu();
				CremaPDFEditMemoFragment dialog = new CremaPDFEditMemoFragment();
				Bundle arg = new Bundle();
				arg.putInt("KEY_POSITION_X", (int) selectPosition.left);
				arg.putInt("KEY_POSITION_Y", (int) selectPosition.top);
				dialog.setArguments(arg);
				AddModalFragment(R.id.fragment_container, dialog);
			}
				break;
			case R.id.tv_context_drawing: { // drawing
				// A freehand session is started only if none is active, then the menu closes and
				// the drawing bar appears with the eraser off.
				if (!pdfViewer.isNowCreatingAnnotationFreehandForEInk()) {
					pdfViewer.addAnnotationFreehandStartForEInk(true);
				}

				hideMenu();
				if (layoutTopMenuDrawing != null)
					layoutTopMenuDrawing.setVisibility(View.VISIBLE);
				if (ivPdfDrawingEraser != null)
					ivPdfDrawingEraser.setSelected(false);

			}
				break;
			case R.id.tv_context_delete: { // delete
				String AnnotationId = pdfViewer.getSelectedAnnotationId();
				pdfViewer.deleteAnnotation(pdfViewer.getPage(), AnnotationId);
			}
				break;
			case R.id.tv_context_undo:
				pdfViewer.addAnnotationFreehandUndo();
				break;
			case R.id.tv_context_redo:
				pdfViewer.addAnnotationFreehandRedo();
				break;
			case R.id.tv_context_confirm:
				// Confirms the strokes only when a freehand session exists and has something to
				// undo; otherwise the session is cancelled, so an empty drawing saves nothing.
				if (pdfViewer.isNowCreatingAnnotationFreehand() && pdfViewer.addAnnotationFreehandCanUndo())
					pdfViewer.addAnnotationFreehandEndConfirmForEInk();
				else
					pdfViewer.addAnnotationFreehandEndCancelForEInk();
				break;
				default:
					break;
			}

		}

	};


	/**
	 * Routes the brightness, contrast, bold and zoom buttons of the contrast panel to
	 * settingControler.
	 */
	View.OnClickListener mContrastSettingOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_zoom_in: {
				// Only the first zoom tap after each reported zoom or page change is applied;
				// onZoomChanged and onPageChanged clear the lock.
				if (!isZoomLock) {
					settingControler.setZoomIn();
					isZoomLock = true;
				}
			}
				break;
			case R.id.button_zoom_out: {
				if (!isZoomLock) {
					settingControler.setZoomOut();
					isZoomLock = true;
				}
			}
				break;

			case R.id.brightness_up:
				settingControler.setBrightnessUp();
				break;
			case R.id.brightness_down:
				settingControler.setBrightnessDown();
				break;
			case R.id.contrast_up:
				settingControler.setContrastUp();
				break;
			case R.id.contrast_down:
				settingControler.setContrastDown();
				break;
			case R.id.button_reset:
				settingControler.resetBrightnessContrast();
				break;
			case R.id.button_auto:
				settingControler.setBold();
				break;
			default:
                break;
            }

		}
	};

	/**
	 * Hides the series navigation buttons for books without a series, and shows the middle
	 * controller only for educational PDFs of subtype "2".
	 */
	private void controlMiddleMenu() {
		// A seriesCode of "0" is treated the same as an empty one.
		if (TextUtils.isEmpty(bookInfo.seriesCode) || bookInfo.seriesCode.equals("0")) {
			btn_nextBook.setVisibility(View.GONE);
			btn_prevBook.setVisibility(View.GONE);
		}
		// The edu fragment receives submenu type 0 when the middle controller is shown and 1
		// otherwise.
		if (bookInfo.contentsType.equals("PDF_EDU") && bookInfo.contentsSubType != null
				&& !bookInfo.contentsSubType.replace(" ", "").equals("") && bookInfo.contentsSubType.equals("2")) {
			ll_middleController.setVisibility(View.VISIBLE);
			if (eduFragment != null)
				eduFragment.setSubMenuVisibleType(0);
		} else {
			ll_middleController.setVisibility(View.GONE);
			if (eduFragment != null)
				eduFragment.setSubMenuVisibleType(1);
		}
	}

	/**
	 * Handles taps on the main menu and drawing bar; the contrast panel is closed before any
	 * action.
	 */
	@Override
	public void onClick(View v) {
		layout_setting_contast.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.button_bookmark:
		case R.id.button_screen_bookmark:
			layout_setting_contast.setVisibility(View.GONE);
			if (pdfViewer != null) {
				int currentPage = pdfViewer.getPage();
				// Toggles the bookmark of the current page in both the view and the DB, then
				// refreshes the bookmark icon.
				if (pdfViewer.hasBookmarkAtPage(currentPage)) {
					pdfViewer.removeBookmarkAtPage(currentPage);
					getDBHelper().deleteBookAnnotationBookmark(bookInfo.ebookId, Integer.toString(currentPage));
				} else {
					Bookmark bookmark = new Bookmark();
					bookmark.setPage(currentPage);
					bookmark.setDesc(Const.DATEFORMAT_DEFAULT.format(new Date()));
					pdfViewer.getBookmarkService().addBookmarks(getActivity(), bookmark);

					// The DB row is inserted only if none exists for this page, so repeated
					// toggling never creates duplicate rows; status "C" and sync type "1" match
					// what loadBookmark reads back.
					if (getDBHelper()
							.selectBookAnnotationBookmark(bookInfo.ebookId, bookInfo.storeId,
									Integer.toString(currentPage), false).size() == 0) {
						BookAnnotation bookmarkEntry = new BookAnnotation();
						bookmarkEntry.annotationId = UUID.randomUUID().toString();
						bookmarkEntry.chapterNo = Integer.toString(currentPage);
						bookmarkEntry.ebookId = bookInfo.ebookId;
						bookmarkEntry.ebookSeq = bookInfo.ebookSeq;
						bookmarkEntry.lastUpdateDate = bookmarkEntry.regDt = bookmark.getDesc();
						bookmarkEntry.statusCd = "C";
						bookmarkEntry.storeId = bookInfo.storeId;
						bookmarkEntry.syncTypeCd = "1";
						getDBHelper().insertBookAnnotation(bookmarkEntry);
					}
				}
				showBookmark();
			}
			break;
		case R.id.btn_prevBook:
			// While the open lock is set, series navigation only shows a wait toast.
			if (isSeriesBookOpenLock) {
				Toast.makeText(mContext, "문서가 로딩을 완료 중입니다. 잠시 뒤에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			showPagePrevAlert(bookInfo, eduFragment, new DialogCallbackListener() {

				@Override
				public void onPostClick(DialogCallbackListener listener) {
					onBackPressed(listener, true);
				}
			});
			break;
		case R.id.btn_nextBook:
			if (isSeriesBookOpenLock) {
				Toast.makeText(mContext, "문서가 로딩을 완료 중입니다. 잠시 뒤에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			showPageEndAlert(bookInfo, eduFragment, new DialogCallbackListener() {

				@Override
				public void onPostClick(DialogCallbackListener listener) {
					onBackPressed(listener, true);
				}
			}, false);
			break;
		case R.id.btn_play:
			// Cycles media playback: pause if playing, resume if paused, otherwise play the first
			// audio on the current page; the button's selected state shows whether playback is
			// running.
			if (pdfViewer.isMediaActivatedAsPlaying()) {
				pdfViewer.mediaPause();
				btn_play.setSelected(false);
			} else if (pdfViewer.isMediaActivatedAsPausing()) {
				pdfViewer.mediaResume();
				btn_play.setSelected(true);
			} else {
				pdfViewer.playFirstAudioFromPage(pdfViewer.getPage());
				btn_play.setSelected(true);
			}
			break;
		case R.id.button_tts:
			if (isEduPDF()) {
				Toast.makeText(getActivity(), R.string.msg_edu_pdf_start, Toast.LENGTH_SHORT).show();
				break;
			}
			ttsFragment.startText = null;
			pushFragmentNoAni(R.id.layout_menu, ttsFragment);
			break;
		case R.id.button_search:
			AddModalFragment(R.id.fragment_container, new CremaPDFSearchFragment());
			break;
		case R.id.button_setting:
			AddModalFragment(R.id.fragment_container, new CremaPDFSettingFragment());
			break;
		case R.id.button_inverse:
			buttonInverse.setSelected(!buttonInverse.isSelected());
			setInverseButton();
			break;
		case R.id.button_scraplist:
			AddModalFragment(R.id.fragment_container, new CremaPDFScrapListFragment2());
			break;

		case R.id.button_move_bookshelf:
			// Books with drmType "2" or "3" have their extracted folder deleted before leaving.
			if(bookInfo.drmType.equals("2") || bookInfo.drmType.equals("3")){
				Utils.DeleteDir(bookInfo.getExtractPath());
			}


			// isFinish must be set before onBackPressed, because closeSync only closes the PDF and
			// removes decrypted files when it is true.
			isFinish = true;
			onBackPressed(null);
			break;
		case R.id.ll_page_area:
			showMovePageDialog(getActivity());
			break;
		case R.id.iv_menu_unlock:
			showMenuUnlockDialog(ivMenuUnlock);
			break;
		case R.id.button_fix_screen:
			showMenuLockDialog(ivMenuUnlock);
			hideMenu();
			break;
		case R.id.button_drawing:
			// Shows the drawing help popup unless its hide box was checked earlier.
			if (!Yes24PrefrenceManager.getInstance(mContext).getBoolean("KEY_PDF_DRAWING_POPUP")) {
				showDrawingPopup();
			}
			if (!pdfViewer.isNowCreatingAnnotationFreehandForEInk()) {
				pdfViewer.addAnnotationFreehandStartForEInk(true);
			}
			hideMenu();
			hideAllContentMenu();
			if (layoutTopMenuDrawing != null)
				layoutTopMenuDrawing.setVisibility(View.VISIBLE);

			if (ivPdfDrawingEraser != null) {
				ivPdfDrawingEraser.setSelected(false);
			}

			// The page background colour changes while drawing; tv_pdf_drawing_complete restores
			// 0xFFFFFF, and requestRendering redraws with the new colour.
			gcs.setDefaultBackgroundColor24(0xB8B8B8);
			pdfViewer.requestRendering();

			break;
		case R.id.iv_pdf_drawing_setting:
			// Closing the style panel restarts freehand drawing and re-enables the eraser and
			// delete buttons.
			if (flPdfSettingStyle.getVisibility() == View.VISIBLE) {
				flPdfSettingStyle.setVisibility(View.GONE);
				if (!pdfViewer.isNowCreatingAnnotationFreehandForEInk())
					pdfViewer.addAnnotationFreehandStartForEInk(true);
				if (ivPdfDrawingEraser != null) {
					ivPdfDrawingEraser.setEnabled(true);
				}
				ivPdfDrawingDelete.setEnabled(true);
			} else {
				// While the style panel is open the current strokes are confirmed and the eraser
				// and delete buttons are disabled, so no drawing happens during style changes.
				flPdfSettingStyle.setVisibility(View.VISIBLE);
				if (pdfViewer.isNowCreatingAnnotationFreehandForEInk())
					pdfViewer.addAnnotationFreehandEndConfirmForEInk();
				if (ivPdfDrawingEraser != null) {
					ivPdfDrawingEraser.setEnabled(false);
					ivPdfDrawingEraser.setSelected(false);
				}
				ivPdfDrawingDelete.setEnabled(false);
			}
			break;
		case R.id.iv_pdf_drawing_undo:
			modifyAnnotation(true);
			break;
		case R.id.iv_pdf_drawing_redo:
			modifyAnnotation(false);
			break;
		case R.id.iv_pdf_drawing_mode:
			if (ivPdfDrawingMode != null) {
				ivPdfDrawingMode.setSelected(!ivPdfDrawingMode.isSelected());
				changePenMode(ivPdfDrawingMode.isSelected());
			}
			break;
		case R.id.iv_pdf_drawing_eraser:
			if (ivPdfDrawingEraser != null) {
				ivPdfDrawingEraser.setSelected(!ivPdfDrawingEraser.isSelected());
				changeEraserMode(ivPdfDrawingEraser.isSelected());
			}
			break;
		case R.id.iv_pdf_drawing_prev_page:
			changePage(false);
			break;
		case R.id.iv_pdf_drawing_next_page:
			changePage(true);
			break;
		case R.id.iv_pdf_drawing_delete:
			if (pdfViewer.isNowCreatingAnnotationFreehandForEInk())
				pdfViewer.addAnnotationFreehandResetForEInk();
			if (pdfViewer.getEInkPenView() != null)
				pdfViewer.getEInkPenView().refreshView();
			break;
		// Confirms pending strokes, hides the drawing bar and style panel and restores the white
		// page background.
		case R.id.tv_pdf_drawing_complete:
            if (pdfViewer.isNowCreatingAnnotationFreehandForEInk())
                pdfViewer.addAnnotationFreehandEndConfirmForEInk();

			if (layoutTopMenuDrawing != null)
				layoutTopMenuDrawing.setVisibility(View.GONE);
			if (flPdfSettingStyle != null)
				flPdfSettingStyle.setVisibility(View.GONE);
			gcs.setDefaultBackgroundColor24(0xFFFFFF);
			pdfViewer.requestRendering();

			break;

		case R.id.iv_pdf_drawing_width_0:
			changePdfWidth(0, false);
			break;
		case R.id.iv_pdf_drawing_width_1:
			changePdfWidth(1, false);
			break;
		case R.id.iv_pdf_drawing_width_2:
			changePdfWidth(2, false);
			break;
		case R.id.iv_pdf_drawing_width_3:
			changePdfWidth(3, false);
			break;
		case R.id.iv_pdf_drawing_width_4:
			changePdfWidth(4, false);
			break;
		case R.id.iv_pdf_drawing_color_0:
			changePdfColor(0);
			// Each colour or opacity choice is stored and then combined into the pen colour
			// straight away.
			changePdfColorOpacity(false);
			break;
		case R.id.iv_pdf_drawing_color_1:
			changePdfColor(1);
			changePdfColorOpacity(false);
			break;
		case R.id.iv_pdf_drawing_color_2:
			changePdfColor(2);
			changePdfColorOpacity(false);
			break;
		case R.id.iv_pdf_drawing_opacity_0:
			changePdfOpacity(0);
			changePdfColorOpacity(false);
			break;
		case R.id.iv_pdf_drawing_opacity_1:
			changePdfOpacity(1);
			changePdfColorOpacity(false);
			break;

		case R.id.iv_pdf_drawing_opacity_2:
			changePdfOpacity(2);
			changePdfColorOpacity(false);
			break;

		case R.id.iv_pdf_drawing_opacity_3:
			changePdfOpacity(3);
			changePdfColorOpacity(false);
			break;
		case R.id.button_undo:
			// useUndo is set before the undo jump so that the resulting onPageChanged does not
			// record the page again.
			if (mUndoManager.canUndo()) {
				useUndo = true;
				mUndoManager.undo();
			}
			break;

			case R.id.button_redo:
				if (mUndoManager.canRedo()) {
					useUndo = true;
					mUndoManager.redo();
				}
				break;
		case R.id.button_sync:
			// Local annotations and the last page are saved even when offline; only the server
			// sync needs the network.
			setSyncData();
			if (!NetworkUtil.isNetworkStat(getActivity())) {
				showNetNotUseError(com.radaee.viewlib.R.string.need_check_network);
				return;
			}
			// The timer hides the loading view after 15 seconds, even if no sync callback arrives
			// earlier to call syncEnd.
			CountDownTimer cdt = new CountDownTimer(15000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					loadingContainer.setVisibility(View.GONE);
				}
			};

			cdt.start();
			loadingContainer.setVisibility(View.VISIBLE);
			syncBookData(this); // 동기화 요청
			break;
		case R.id.button_rotate:

			// Flips the landscape flag, applies the orientation and fitting mode, then stores the
			// flag under "KEY_ROTATION_PDF", which initControl reads at startup.
			CheckRotation.setSelected(!CheckRotation.isSelected());
			setRotation();
			JHPreferenceManager.getInstance(getActivity(), "pref").setBoolean(
					"KEY_ROTATION_PDF", CheckRotation.isSelected());

			break;
		case R.id.layout_top_menu_drawing:
			if (flPdfSettingStyle != null)
				flPdfSettingStyle.setVisibility(View.GONE);
			if (ivPdfDrawingEraser != null)
				ivPdfDrawingEraser.setEnabled(true);
			if (ivPdfDrawingDelete != null)
				ivPdfDrawingDelete.setEnabled(true);
			if (!pdfViewer.isNowCreatingAnnotationFreehandForEInk()) {
				pdfViewer.addAnnotationFreehandStartForEInk(true);
			}
			break;
		}

	}

	/**
	 * Undo or redo of e-ink strokes; when the viewer reports nothing to undo or redo a toast such
	 * as "Can not Undo" is shown.
	 */
	private void modifyAnnotation(boolean isUndo) {
		if ((isUndo && pdfViewer.addAnnotationFreehandCanUndoForEInk())
				|| (!isUndo && pdfViewer.addAnnotationFreehandCanRedoForEInk())) {
			if (isUndo)
				pdfViewer.addAnnotationFreehandUndoForEInk();
			else
				pdfViewer.addAnnotationFreehandRedoForEInk();
		} else {
			Toast.makeText(mContext, "Can not " + (isUndo ? "Undo" : "Redo"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Marks the chosen colour swatch, reads the colour from the resource array and stores the
	 * index; the index must be valid for both the swatch row and the array.
	 */
	private void changePdfColor(int index) {
		if (llPdfDrawingColor != null) {
			{
				for (int i = 0; i < llPdfDrawingColor.getChildCount(); i++) {
					llPdfDrawingColor.getChildAt(i).setSelected(false);
				}
				// Only one child stays selected, because all of them are cleared first.
				llPdfDrawingColor.getChildAt(index).setSelected(true);
				pdfColor = getResources().getIntArray(R.array.pdf_drawing_color)[index];
			}
		}
		// The index is stored even when the swatch row is missing from the layout, while pdfColor
		// then keeps its old value.
		Yes24PrefrenceManager.getInstance(mContext).setInt("KEY_PDF_DRAWING_COLOR", index);
	}

	private void changePdfOpacity(int index) {
		if (llPdfDrawingOpacity != null) {
			{
				for (int i = 0; i < llPdfDrawingOpacity.getChildCount(); i++) {
					llPdfDrawingOpacity.getChildAt(i).setSelected(false);
				}
				llPdfDrawingOpacity.getChildAt(index).setSelected(true);
				pdfOpacity = getResources().getIntArray(R.array.pdf_drawing_opacity)[index];
			}
		}
		Yes24PrefrenceManager.getInstance(mContext).setInt("KEY_PDF_DRAWING_OPACITY", index);
	}

	/**
	 * Applies pdfOpacity + pdfColor as the freehand colour; the sum acts as a bitwise merge only
	 * while the opacity entry holds just alpha bits and the colour entry just RGB bits.
	 */
	private void changePdfColorOpacity(boolean isDelayed) {
		// The delayed path confirms the current strokes first, then after 100 ms sets the colour
		// and starts a new session, but only if no session is active by then.
		if (isDelayed) {
			if (pdfViewer.isNowCreatingAnnotationFreehandForEInk())
				pdfViewer.addAnnotationFreehandEndConfirmForEInk();

			pdfViewer.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!pdfViewer.isNowCreatingAnnotationFreehandForEInk()) {
						pdfViewer.setFreehandAnnotationDrawingColor(pdfOpacity + pdfColor);
						pdfViewer.addAnnotationFreehandStartForEInk();
					}
				}
			}, 100);
		} else {
			// The immediate path also paints the preview dot so it shows the same ARGB value.
			pdfViewer.setFreehandAnnotationDrawingColor(pdfOpacity + pdfColor);
			if (ivPdfDrawingPoint != null)
				ivPdfDrawingPoint.setBackgroundColor(pdfOpacity + pdfColor);
		}

	}

	/**
	 * Marks the width swatch, updates the preview dot image from the points array, stores the
	 * index and applies the stroke width from the width array at the same index.
	 */
	private void changePdfWidth(final int index, boolean isDelayed) {

		if (llPdfDrawingWidth != null) {
			for (int i = 0; i < llPdfDrawingWidth.getChildCount(); i++) {
				llPdfDrawingWidth.getChildAt(i).setSelected(false);
			}
			llPdfDrawingWidth.getChildAt(index).setSelected(true);
		}
		if (ivPdfDrawingPoint != null) {
			ivPdfDrawingPoint.setImageResource(getResources().obtainTypedArray(R.array.pdf_drawing_points)
					.getResourceId(index, 0));
		}
		Yes24PrefrenceManager.getInstance(mContext).setInt("KEY_PDF_DRAWING_WIDTH", index);
		// The delayed path ends the current session so that the new width is set only when no
		// session is active, then starts a fresh one after 100 ms.
		if (isDelayed) {
			if (pdfViewer.isNowCreatingAnnotationFreehandForEInk())
				pdfViewer.addAnnotationFreehandEndConfirmForEInk();

			pdfViewer.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!pdfViewer.isNowCreatingAnnotationFreehandForEInk()) {
						pdfViewer.setFreehandAnnotationDrawingStrokeWidth(getResources().getIntArray(
								R.array.pdf_drawing_width)[index]);
						pdfViewer.addAnnotationFreehandStartForEInk();
					}

				}
			}, 100);
		} else {
			pdfViewer.setFreehandAnnotationDrawingStrokeWidth(getResources().getIntArray(R.array.pdf_drawing_width)[index]);
		}

	}

	/**
	 * The pen view's mode changes only during an active freehand session; the stored flag is
	 * applied to the pen view at startup in initControl.
	 */
	private void changePenMode(boolean isPenMode) {
		if (pdfViewer.isNowCreatingAnnotationFreehandForEInk() && pdfViewer.getEInkPenView() != null) {
			pdfViewer.getEInkPenView().setPenMode(isPenMode);
		}
		Yes24PrefrenceManager.getInstance(mContext).setBoolean("KEY_PDF_DRAWING_MODE", isPenMode);
	}

	private void changeEraserMode(boolean isEraserMode) {
		if (pdfViewer.getEInkPenView() != null)
			pdfViewer.getEInkPenView().setEraserMode(isEraserMode);
	}

	/**
	 * 페이지 이동
	 *
	 * @param isNext
	 *            다음 or 이전
	 */
	private void changePage(final boolean isNext) {
		// During drawing, the strokes are confirmed first and the page turn runs in the confirm
		// callback; navigation and complete buttons stay disabled and the loading dialog stays up
		// until that callback finishes.
		if (pdfViewer.isNowCreatingAnnotationFreehandForEInk()) {
			ivPdfDrawingEraser.setSelected(false);
			ivPdfDrawingPrevPage.setEnabled(false);
			ivPdfDrawingNextPage.setEnabled(false);
			tvPdfDrawingComplete.setEnabled(false);
			showLoadingDialog();
			// After turning, a new freehand session is started so drawing continues on the new
			// page.
			pdfViewer.addAnnotationFreehandEndConfirmForEInk(new Runnable() {
				@Override
				public void run() {
					if (isNext)
						pdfViewer.nextPage();
					else
						pdfViewer.prevPage();

					if (!pdfViewer.isNowCreatingAnnotationFreehandForEInk())
						pdfViewer.addAnnotationFreehandStartForEInk();
					dismissLoadingDialog();
					ivPdfDrawingPrevPage.setEnabled(true);
					ivPdfDrawingNextPage.setEnabled(true);
					tvPdfDrawingComplete.setEnabled(true);
				}
			});

		} else {
			if (isNext)
				pdfViewer.nextPage();
			else
				pdfViewer.prevPage();
		}

	}

	/**
	 * Closes every popup before the shared back handling, with isBookMove false.
	 */
	public void onBackPressed(DialogCallbackListener listener) {
		hideAllContentMenu();
		onBackPressed(listener, false);
	}

	boolean isEndOfPage;
	/**
	 * Decides the finished-reading state and then hands off to finishViewer; listener, when not
	 * null, is called at the end instead of finishing the activity.
	 */
	public void onBackPressed(final DialogCallbackListener listener, boolean isBookMove) {
		android.util.Log.v("qq", "qq pdfViewer:" + pdfViewer);

		// The last five pages count as the end; with 100 pages, pages 96 to 100 give true and page
		// 95 gives false.
		isEndOfPage = pdfViewer.getPage() > (pdfViewer.getPageCount() - 5);
		isFinish = true;

		if(!isEndOfPage) {
			bookInfo.isFinishReading = "";
			bookInfo.finishRead = "0";
		}

		boolean useLastPageSyncVisibleAlert = SettingFragment.useLastPageSyncVisibleAlert(getActivity());

		// isFinishTag is true only for an open document shown at its end whose stored read status
		// is not already 1.
		boolean isFinishTag = false;
		if (pdfViewer != null && pdfViewer.isOpened() && getDBHelper().getBookReadStatus(bookInfo) != 1) {
			if (isEndOfPage) {
				isFinishTag = true;
			}
		}

		// Three outcomes: not at the end saves as unfinished; at the end with the alert setting on
		// and no book move, the user is asked; at the end otherwise, the book is marked finished
		// without asking.
		if (useLastPageSyncVisibleAlert && !isBookMove || !isFinishTag) {
			if (isFinishTag && useLastPageSyncVisibleAlert && !isBookMove) {
				new CremaAlertBuilder(getActivity()).setTitle(R.string.read_finish_complete)
				.setMessage(R.string.msg_alert_finish_book)
				.setCancelable(false)
				.setPositiveButton(com.radaee.viewlib.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_isEndOfView = true;
						finishReadUpdate(true);
						finishViewer(true, listener);
					}
				})
				.setNegativeButton(com.radaee.viewlib.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_isEndOfView = true;
						finishReadUpdate(false);
						finishViewer(false, listener);
					}
				})
				.show();
			} else {
				// finishReadUpdate(false) writes status 0 only when the page is not near the end.
				finishReadUpdate(false);
				finishViewer(false, listener);
			}
		} else {
			// Reached for a finish tag with the alert setting off, or while moving to another
			// book.
			_isEndOfView = true;
			finishReadUpdate(true);
			finishViewer(true, listener);
		}
	}

	/**
	 * 완독 여부 업데이트
	 */
	private void finishReadUpdate(boolean isCompleted) {
		// A finished book is marked through readCompleteSync; an unfinished one is written as 0
		// only when the page is before the last five, leaving any earlier status unchanged.
		if (isCompleted) {
			bookInfo.finishRead = Integer.toString(1);
			readCompleteSync();
		} else if (!isEndOfPage){
			bookInfo.finishRead = Integer.toString(0);
			getDBHelper().updateBookReadStatus(bookInfo);
		}
	}

	public void finishViewer(boolean isNeedLastPageFlag, DialogCallbackListener listener) {
		// Saves annotations and the last page before asking about or running the last-page sync.
		setSyncData();
		android.util.Log.i("reader", "sync up");
		// With last-page sync enabled the viewer closes at once; otherwise the user may first be
		// asked to enable it, unless they chose not to see that alert again.
		if(SettingFragment.useLastPageSync(getActivity())){
			finishViewerComplete(isNeedLastPageFlag, listener);
		}else{
			if (SettingFragment.getLastPageSyncOptionAlertNeedShow(getActivity())) {
				showLastPageSyncAlert(isNeedLastPageFlag, listener);
			} else {
				finishViewerComplete(isNeedLastPageFlag, listener);
			}
		}
	}

	/**
	 * 이용자 설정 : 라스트페이지 동기화 사용 유무를 Yes 로 하시겠습니까?
	 * @param listener
	 */
	private void showLastPageSyncAlert(final boolean isNeedLastPageFlag, final DialogCallbackListener listener){
		// The checkbox controls whether this alert appears on later exits; a checked box stores
		// false for showing it.
		View checkBoxView = View.inflate(getActivity(), R.layout.checkbox_delete_view, null);
		((TextView)checkBoxView.findViewById(R.id.tv_description)).setText(com.radaee.viewlib.R.string.alert_btn_neverseen);
		CheckBox checkBox = (CheckBox)checkBoxView.findViewById(com.vallezo.android.sdk.R.id.checkbox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingFragment.setLastPageSyncOptionAlertNeedShow(getActivity(), !isChecked);
			}
		});
		AlertDialog dialog = new CremaAlertBuilder(getActivity()).setView(checkBoxView).setTitle(R.string.notice).setMessage(com.radaee.viewlib.R.string.alert_message_nedd_lastpageSync).create();
		dialog.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishViewerComplete(isNeedLastPageFlag, listener);
			}
		});
		dialog.setButton2(getText(R.string.accept), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Accepting turns last-page sync on and re-enters finishViewer, which then takes
				// the direct path and saves the sync data once more.
				SettingFragment.setLastPageSync(getActivity(), true);
				finishViewer(isNeedLastPageFlag, listener);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
		dialog.show();
	}

	/**
	 * Posts the PDF close to the data thread, requests a sync, then after a delay calls listener
	 * or, if it is null, finishes the activity.
	 */
	private void finishViewerComplete(boolean isNeedLastPageFlag, final DialogCallbackListener listener){
		closeSync();
		syncBookData(this);
		// The delay is 1000 ms when the network is available and 0 otherwise.
		int DELAY_TIME = 0;
		if(NetworkUtil.isNetworkStat(mContext)){
			DELAY_TIME = 1000;
		}
		// The handler is bound to the calling thread's looper, so this method must run on a thread
		// with a looper, such as the UI thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onPostClick(null);
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
			}
		}, DELAY_TIME);
	}

	private boolean isFinish;

	/**
	 * Registers the refresh receiver for the "android.inno.refresh" action; onPause unregisters
	 * it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		android.util.Log.i("reader", "onResume");
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.inno.refresh");
		mContext.registerReceiver(refreshReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		android.util.Log.i("reader", "onPuase");
		// Leaving the screen confirms any pending freehand strokes so they are kept in the
		// document.
		if (pdfViewer.isNowCreatingAnnotationFreehandForEInk()) {
			pdfViewer.addAnnotationFreehandEndConfirmForEInk();
		}
		mContext.unregisterReceiver(refreshReceiver);
	}



	@Override
	public void onDestroyView() {
		// Removes the notification with id 99 that vtMediaButtonPlay shows.
		hideNotification(99);
		orientationManager.disable();

		super.onDestroyView();
		if(mShareSNSUtil != null && mShareSNSUtil.accessTokenTracker != null)
			mShareSNSUtil.accessTokenTracker.stopTracking();
		android.util.Log.i("reader", "onDestoryView");
	}

	/**
	 * close sync AND pdf viewer
	 */
	private void closeSync() {
		// Runs on the data thread after finishViewerComplete posts it, and does nothing unless
		// isFinish was set by the exit path.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// For DRM type "1" the decrypted root content is uninitialised and its file
				// deleted before the document is closed.
				if (isFinish) {
					if (bookInfo != null) {
						android.util.Log.i("reader", "temp file delete");
						// 복호화 제거
						if (bookInfo.drmType.equals("1") && unDrmHelper != null && mContext != null) {
							unDrmHelper.unInitBook(unDrmHelper.getRootContentPath(), "PDF", false);
							File temp = new File(unDrmHelper.getRootContentPath());
							if (temp.exists())
								temp.delete();
						}
					}

					// The PDF is closed only if it is still open.
					if (pdfViewer != null && pdfViewer.isOpened()) {
						android.util.Log.i("reader", "viewer close");
						pdfViewer.closePDF();
					}
				}
			}
		});


	}

	/**
	 * The bookmark icon's selected state mirrors whether the current page has a bookmark.
	 */
	public void showBookmark() {
		if (pdfViewer.hasBookmarkAtPage(pdfViewer.getPage())) {
			buttonScreenBookmark.setSelected(true);
		} else {
			buttonScreenBookmark.setSelected(false);
		}
	}

	/***************************************************************************************
	 * PDF View Listener
	 ***************************************************************************************/


	@Override
	public void onOpenCompleted(PDFViewEvent event) {
		// Called once the document is open; UI updates are posted to the UI thread and data
		// loading to the data thread.
		android.util.Log.i("reader", "onOpenCompleted");

		// Page labels, seek bar range, reading direction and the first undo entry are set here;
		// the loading dialog is dismissed and the edu or TTS fragment is notified.
		if(getActivity() != null && pdfViewer != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					textCurrentPage.setText(String.format("%d", pdfViewer.getPage()));
					textTotalPage.setText(String.format("%d", pdfViewer.getPageCount()));
					// The seek bar uses zero-based progress, so a 10-page book gets max 9.
					seekBarPage.setMax(pdfViewer.getPageCount() - 1);

					// A readDirection of "1" turns on the inverse seek bar and read direction;
					// otherwise only the progress is synced.
					if (bookInfo.readDirection.equals("1")) {
						buttonInverse.setSelected(true);
						setInverseButton();
					} else {
						setPage();
					}

					// The opening page becomes the first undo entry.
					mUndoManager.addUndo(new PDFUndoPage(pdfViewer.getPage()));

					dismissLoadingDialog();
					if (isEduPDF()) {
						eduFragment.onOpenCompleted();
					} else {
						ttsFragment.onOpenCompleted();
					}
				}
			});
		}

		// Loading that touches the document or the DB runs on the data thread, guarded by
		// isOpened.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if(pdfViewer.isOpened()) {
					// Audio items are gathered asynchronously; for educational PDFs they are
					// passed to the edu fragment, and the play button is shown only if the list is
					// not null.
					pdfViewer.asyncGetMultimediaList(new Workable<PlayableMediaInfo[]>() {
						@Override
						public void work(PlayableMediaInfo[] playableMediaInfos) {
							audioDatas = playableMediaInfos;
							if (isEduPDF() && eduFragment != null) {
								eduFragment.audioDatas = audioDatas;
								if (audioDatas != null)
									btn_play.setVisibility(View.VISIBLE);
								else
									btn_play.setVisibility(View.GONE);
							}

						}
					});

					android.util.Log.i("reader", "outlines");
					// Passing null returns the top-level outline items; the loop below also takes
					// each item's direct children, so two levels are mapped.
					List<PDFView.Outline> outlines = pdfViewer.outlineGetKidObjects(null);
					if (outlines != null && outlines.size() >= 0) {
						for (PDFView.Outline outline : outlines) {
							outlineMap.put(pdfViewer.outlineGetDestPage(outline.getId()), outline.getTitle());
							if (outline.isHasKids()) {
								List<PDFView.Outline> outlines2 = pdfViewer.outlineGetKidObjects(outline);
								if (outlines2 != null) {
									for (PDFView.Outline outline2 : outlines2) {
										outlineMap.put(pdfViewer.outlineGetDestPage(outline2.getId()), outline2.getTitle());
									}
								}
							}
						}
					}

					android.util.Log.i("reader", "load bookmark");
					loadBookmark();

					android.util.Log.i("reader", "load annotation");
					loadAnnotation();

					// Clears the first-page request, so later opens start from the stored
					// chapterNo.
					CremaBookManager.getInstance().setInitFirstPage(false);
				}
			}
		});

		
	}

    @Override
    public void onSavedAs(PDFViewEvent event) {
        android.util.Log.i("reader", "onSavedAs");
    }

	/**
	 * Each page change saves the last page locally, closes the contrast panel and syncs the
	 * bookmark icon, labels, seek bar, undo buttons and any visible TTS or edu fragment.
	 */
	@Override
	public void onPageChanged(PDFViewEvent event) {
		android.util.Log.i("reader", "onPageChanged");
        if(getActivity() != null && pdfViewer != null) {
            // The end-of-book flag is kept current, so onBackPressed and finishReadUpdate see the
            // latest page.
            isEndOfPage = pdfViewer.getPage() > (pdfViewer.getPageCount() - 5);
            // Writes chapterNo, read percent and time to the DB on every page change, without
            // marking the last page for sync.
            saveLastPageToLocal(false);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layout_setting_contast.setVisibility(View.GONE);
                    showBookmark();
                    textCurrentPage.setText("" + pdfViewer.getPage());
                    setPage();
                    isZoomLock = false;
                    // Page changes caused by undo or redo are not recorded again, which keeps the
                    // undo history from growing with its own jumps.
                    if (!useUndo) {
                        mUndoManager.addUndo(new PDFUndoPage(pdfViewer.getPage()));
                    }
                    useUndo = false;
                    buttonUndo.setEnabled(mUndoManager.canUndo());
                    buttonRedo.setEnabled(mUndoManager.canRedo());


                    if (ttsFragment != null && ttsFragment.isVisible()) {
                        // TTS is closed when the page moves past the fragment's limit page;
                        // otherwise it reloads the new page's text.
                        if (ttsFragment.mTTSLimitPage < Integer.parseInt(textCurrentPage.getText().toString())) {
                            ttsFragment.tvTTSClose.performClick();
                        } else {
                            ttsFragment.initPageText();
                        }
                    }
                    if (eduFragment != null && eduFragment.isVisible())
                        eduFragment.changePage();
                }
            });
        }

        getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Forces an e-ink screen refresh on every page change.
				EpdUtil.screenRefreshByPageChanged(getView());
			}
		});

		if (Utils.isCartaPlus) {
			// 스크린 타임아웃 idle입력
			getActivity().sendBroadcast(new android.content.Intent("com.sylelix.setting.SET_IDLE"));
		}
	}

	/**
	 * Any reported zoom change allows the next zoom tap.
	 */
	@Override
	public void onZoomChanged(PDFViewEvent event) {
		android.util.Log.i("reader", "onZoomChanged");
		isZoomLock = false;
	}

	/**
	 * Toggles the menu unless the app is in landscape single-page mode, where the touch-area
	 * helper's centre zone does it instead.
	 */
	@Override
	public void onSingleTapUp(PDFViewEvent event) {
		if (!CheckRotation.isSelected()
				|| JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean(
						"KEY_PDF_SETTING_DOUBLE_PAGE")) {
			toggleMenu();
		}

	}

	@Override
	public void onDoubleTapUp(PDFViewEvent event) {
        android.util.Log.i("reader", "onDoubleTapUp");

	}

	/**
	 * Long presses on a selected annotation are ignored, so the annotation's own menu stays in
	 * control.
	 */
	@Override
	public void onLongPress(PDFViewEvent event) {
		android.util.Log.i("reader", "onLongPress");
		if (pdfViewer.isAnnotationSelected())
			return;
		showLongPressContextMenu(longPressContextMenu, event.motionEvent);
		// Saved after the popup is shown; only the memo action reads it later.
		longPressPosition = event.motionEvent;
	}

	/**
	 * URI links ask for confirmation before opening an external view intent; page links with a
	 * nonzero destination jump directly.
	 */
	@Override
	public void onLinkTapped(final PDFViewEvent pdfViewEvent) {
		android.util.Log.i("reader", "onLinkTapped");
		if (pdfViewEvent.link.isForURI() && pdfViewEvent.link.getDestURI() != null) {
			new AlertDialog.Builder(getActivity())
					.setMessage(String.format(getString(R.string.msg_move_url_link), pdfViewEvent.link.getDestURI()))
					.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pdfViewEvent.link.getDestURI())));
						}
					}).setNegativeButton(R.string.cancel, null).show();
		} else if (pdfViewEvent.link.isForPage() && pdfViewEvent.link.getDestPage() != 0) {
			pdfViewer.page(pdfViewEvent.link.getDestPage());
		}

	}

	@Override
	public void onColumnFitActivated(PDFViewEvent event) {
		android.util.Log.i("reader", "onColumnFitActivated");
	}

	@Override
	public void onColumnFitDeactivated(PDFViewEvent event) {
		android.util.Log.i("reader", "onColumnFitDeactivated");
	}

	@Override
	public void onViewUpdated(PDFViewEvent event) {
		android.util.Log.i("reader", "onViewUpdated");
	}

	/***************************************************************************************
	 * PDF View Context Menu Listener
	 ***************************************************************************************/

	@Override
	public boolean onActivateContextMenuForSelectedText(RectF position) {
		android.util.Log.i("reader", "onActivateContextMenuForSelectedText:" + position.toString());
		// Shows the text popup above the selection and remembers its rectangle for submenus and
		// memos.
		showContextMenu(selectTextContextMenu, position);
		selectPosition = position;
		return true;
	}

	@Override
	public boolean onActivateContextMenuForSelectedAnnotation(RectF position) {
		android.util.Log.i("reader", "onActivateContextMenuForSelectedAnnotation:" + position.toString());
		// Text-markup annotations get the TTS, search and delete menu; other annotations get the
		// open and delete menu.
		if(pdfViewer.isTextMarkupAnnotation(pdfViewer.getPage(), pdfViewer.getSelectedAnnotationId())){
			showContextMenu(selectAnnotaionContextMenu, position);
		} else {
			showContextMenu(selectAnnotaionContextMenuNomarkup, position);
			LinearLayout openView = (LinearLayout)selectAnnotaionContextMenuNomarkup.getContentView().findViewById(R.id.ll_context_open);
			// Ink annotations hide the open item, leaving only delete.
			if("Ink".equals(pdfViewer.getAnnotationType(pdfViewer.getPage(), pdfViewer.getSelectedAnnotationId()))){
				openView.setVisibility(View.GONE);
			} else {
				openView.setVisibility(View.VISIBLE);
			}
		}
		selectPosition = position;

		hideMenu();
		return true;
	}

	@Override
	public void onDeactivateContextMenu() {
		android.util.Log.i("reader", "onDeactivateContextMenu");
		hideAllContentMenu();
	}

	/***************************************************************************************
	 * Context Menu Hide/Show Controller
	 ***************************************************************************************/

	private void showContextMenu(final PopupWindow popupWindow, final RectF position) {
		// Nothing is shown while the fragment is not visible; a popup already on screen is
		// dismissed first so it can move to the new position.
		if (popupWindow != null && isVisible()) {
			if (popupWindow.isShowing())
				popupWindow.dismiss();
			// The popup's bottom is placed at the anchor's top: with a selection top of 400 and a
			// menu height of 120, it appears at y=280.
			popupWindow.showAtLocation(
					popupWindow.getContentView(),
					Gravity.NO_GRAVITY,
					(int) position.left,
					(int) position.top - popupWindow.getContentView().getMeasuredHeight());
		}
	}

    /**
     * Dismissal is posted to the UI thread, so this can be called from library or data-thread
     * callbacks.
     */
    private void hideContextMenu(final PopupWindow popupWindow) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null && popupWindow.isShowing())
                        popupWindow.dismiss();
                }
            });
        }
    }

	/**
	 * 동기화 요청
	 */
	private void syncBookData(CremaBookSyncManager.CremaSyncListener cremaSyncListener) {
		// Sync is skipped, and the loading view hidden, when there is no context, no network, the
		// book is a user or free book, or auto-sync is off.
		if (mContext == null || !NetworkUtil.isNetworkStat(mContext) || isUserOrFreeBook(bookInfo) || !SettingFragment.useAutoSync(getActivity())) {
			loadingContainer.setVisibility(View.GONE);
			return;
		}
		// A new sync manager is built per request and told to sync everything under
		// "KEY_SYNC_ALL", the identifier the result callbacks check.
		CremaBookSyncManager bookSyncMgr = new CremaBookSyncManager();
		bookSyncMgr.setContxt(getActivity());
		bookSyncMgr.setDBHelper(getDBHelper());
		bookSyncMgr.setsyncdBookInfo(bookInfo);
		bookSyncMgr.setBookSyncListener(this);
		bookSyncMgr.setBookSyncListener(cremaSyncListener);
		bookSyncMgr.syncAll("KEY_SYNC_ALL");
	}

	@Override
	public void syncBookInfoSuccess(String identifier, BookInfo bookInfoResponse) {
		syncEnd();
		// A "lastpagesyncFrist" result jumps to the server's page (0 when none is given) and
		// replaces bookInfo with the server copy.
		if (identifier.equals("lastpagesyncFrist")) {
			if(pdfViewer != null && pdfViewer.isOpened())
				pdfViewer.page((bookInfoResponse.chapterNo != null && !TextUtils.isEmpty(bookInfoResponse.chapterNo)) ?
						Integer.parseInt(bookInfoResponse.chapterNo) : 0);
			bookInfo = bookInfoResponse;

		} else if (identifier.equals("KEY_SYNC_ALL")) {
			android.util.Log.v("qq", "qq getActivity():" + getActivity());
			android.util.Log.v("qq", "qq getActivity() isFinish:" + isFinish);
			// After a full sync, bookmarks and annotations are reloaded from the DB unless the
			// viewer is finishing.
			if (!isFinish) {
				loadBookmark();
				loadAnnotation();
			}
		}
		dismissLoadingDialog();

	}


	@Override
	public void syncBookInfoFailed(int errorCode, String errorMessage, String identifier,
			BookInfo bookInfo) {
		android.util.Log.w("reader", String.format("syncBookinfoFailed!! errorCode-%d, errorMessage-%s, identifier-%s", errorCode,
				errorMessage, identifier));
		// Only a failed full sync shows the failure toast; every failure hides the loading view.
		if (identifier.equals("KEY_SYNC_ALL")) {
			if(getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getContext() != null)
							Toast.makeText(getContext(), com.radaee.viewlib.R.string.sync_annotiation_fail_toast_msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		syncEnd();
	}


	@Override
	public void onActivate(boolean isUserTouch) {
		android.util.Log.i("reader", "CremaPDFMainFragment2 onActivate = " + isUserTouch);
		// Media activation is passed to a visible edu fragment, and on user touches the play
		// button mirrors the playing state.
		if (eduFragment != null && eduFragment.isVisible()) {
			android.util.Log.i("reader", "CremaPDFMainFragment2 onActivate  call eduFragment.onActivate(" + isUserTouch + ")");
			eduFragment.onActivate(isUserTouch);
			if (isUserTouch) {
				if (pdfViewer.isMediaActivatedAsPlaying()) {
					btn_play.setSelected(true);
				} else if (pdfViewer.isMediaActivatedAsPausing()) {
					btn_play.setSelected(false);
				} else {
					btn_play.setSelected(false);
				}
			}
		} else if (isEduPDF()) {
			android.util.Log.i("reader", "CremaPDFMainFragment2 onActivate  pushFragment eduFragment and eduFragment.fromUserTouch:"
					+ eduFragment.fromUserTouch + " /eduFragment.isvisible:" + eduFragment.isVisible());
			{
				// For an educational PDF whose fragment is not visible, the fragment is pushed
				// again, carrying whether the activation came from a touch.
				eduFragment.fromUserTouch = isUserTouch;
				pushFragmentNoAni(R.id.layout_menu, eduFragment);

			}
		}
	}

	/**
	 * Tells a visible edu fragment that media stopped and clears the play button's selected state.
	 */
	@Override
	public void onDeactivate() {
		android.util.Log.i("reader", "CremaPDFMainFragment2 onDeactivate eduFragment:" + eduFragment);
		if (eduFragment != null && eduFragment.isVisible()) {
			eduFragment.onDeactivate();
			btn_play.setSelected(false);
		}

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				android.util.Log.i("reader", "CremaPDFMainFragment2 onDeactivate postDelay eduFragment:" + eduFragment
						+ " /eduFragment.isVisible:" + eduFragment.isVisible());

			}
		}, 3000);

	}

	/**
	 * Play-state changes only matter to a visible edu fragment.
	 */
	@Override
	public void onPlayStateChanged() {
		android.util.Log.i("reader", "CremaPDFMainFragment2 onPlayStateChanged");
		if (eduFragment != null && eduFragment.isVisible())
			eduFragment.onPlayStateChanged();
	}

	/**
	 * True only when neither the TTS nor the edu fragment is visible.
	 */
	private boolean isNeedNotificationStatusBar() {
		return !((ttsFragment!= null && ttsFragment.isVisible()) || (eduFragment != null && eduFragment.isVisible()));
	}

	/**
	 * Asks for a page number; the IME done action and the accept button both pass the text to
	 * editorMovePage.
	 */
	public void showMovePageDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		CremaAlertBuilder builder = new CremaAlertBuilder(context);
		builder.setTitle(R.string.move);
		View layout = inflater.inflate(R.layout.popup_input_layout, null);
		((TextView) layout.findViewById(R.id.text_comment)).setText(R.string.jump_page);
		final EditText _editText = (EditText) layout.findViewById(R.id.et_content);
		_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The hint shows the valid range, for example "1~250" for a 250-page book.
		_editText.setHint("1~" + String.valueOf(pdfViewer.getPageCount()));
		_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done dismisses the dialog itself, because the keyboard action bypasses the
				// dialog buttons.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					pageMoveDialog.dismiss();
					editorMovePage(_editText.getText().toString());
				}
				return true;
			}
		});
		builder.setView(layout)
				.setPositiveButton(context.getText(R.string.accept), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editorMovePage(_editText.getText().toString());
					}
				}).setNegativeButton(context.getText(R.string.cancel), null);
		pageMoveDialog = builder.create();
		pageMoveDialog.show();
	}

	/**
	 * Spaces are removed before parsing, so "1 2" goes to page 12; numbers outside 1 to the page
	 * count are ignored without a message.
	 */
	public void editorMovePage(String page) {
		int targetPage = 0;
		try {
			if (page != null)
				page = page.replace(" ", "");


			// Non-numeric text, or null input, throws NumberFormatException and shows the
			// number-format error toast.
			targetPage = Integer.parseInt(page);
			if (targetPage > 0 && targetPage <= pdfViewer.getPageCount()) {
				pdfViewer.page(targetPage);
			}
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity(), getResources().getString(R.string.tts_page_popup_error_numberformat), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the loading view opened by the sync button.
	 */
	private void syncEnd() {
		loadingContainer.setVisibility(View.GONE);
	}

	/**
	 * Educational PDFs are identified only by contentsType "PDF_EDU".
	 */
	public boolean isEduPDF() {
		return bookInfo.contentsType.equals("PDF_EDU");
	}

	/**
	 * Landscape uses the reverse landscape orientation on devices where Utils.isGrande is true;
	 * the fitting mode is then reapplied for the new orientation.
	 */
	public void setRotation() {
		if (CheckRotation.isSelected())
			if (Utils.isGrande)
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			else
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setFittingMode();
	}

	/**
	 * Landscape uses fitting mode 1 with the stored double-page and cover options; portrait uses
	 * fitting mode 3, single pages and smart navigation.
	 */
	public void setFittingMode() {
		if (CheckRotation.isSelected()) {
			// The stored cover flag is inverted before being passed to the viewer, in both
			// branches.
			gcs.setFittingMode(1);
			pdfViewer.setDoublePageViewing(JHPreferenceManager.getInstance(getActivity(),
					"pref").getBoolean("KEY_PDF_SETTING_DOUBLE_PAGE"));
			pdfViewer.setDoublePageCoverExists(
					!JHPreferenceManager.getInstance(getActivity(),
							"pref").getBoolean("KEY_PDF_SETTING_DOUBLE_PAGE_COVER_EXIST"));

			if (JHPreferenceManager.getInstance(getActivity(), "pref").getBoolean(
					"KEY_PDF_SETTING_DOUBLE_PAGE")) {
				gcs.setSmartNavigation(true);
				// A stored touch-area value of 3 selects vertical continuous scrolling; any other
				// value selects horizontal scrolling.
				gcs.setContinuousScrollMode(JHPreferenceManager.getInstance(getActivity(),
						"pref").getInt("key_touch_area",TouchAreaHelper.TOUCH_AREA.LTOR.ordinal()) == 3 ? LibConfiguration.CONTINUOUS_SCROLL_TYPE_VERTICAL : LibConfiguration.CONTINUOUS_SCROLL_TYPE_HORIZONTAL);
			} else {
				gcs.setSmartNavigation(false);
				gcs.setContinuousScrollMode(LibConfiguration.CONTINUOUS_SCROLL_TYPE_VERTICAL);
			}

		} else {
			// Portrait ignores the double-page setting and always shows single pages.
			gcs.setFittingMode(3);
			gcs.setSmartNavigation(true);
			pdfViewer.setDoublePageViewing(false);
			pdfViewer.setDoublePageCoverExists(
					!JHPreferenceManager.getInstance(getActivity(),
							"pref").getBoolean("KEY_PDF_SETTING_DOUBLE_PAGE_COVER_EXIST"));
			gcs.setContinuousScrollMode(JHPreferenceManager.getInstance(getActivity(),
					"pref").getInt("key_touch_area",TouchAreaHelper.TOUCH_AREA.LTOR.ordinal()) == 3 ? LibConfiguration.CONTINUOUS_SCROLL_TYPE_VERTICAL : LibConfiguration.CONTINUOUS_SCROLL_TYPE_HORIZONTAL);

		}
	}

	/**
	 * Shows the menu only when it is hidden and the unlock icon is absent or not visible, so a
	 * locked screen cannot open it; a visible menu is hidden.
	 */
	public void toggleMenu() {
		if (layoutMenu.getVisibility() != View.VISIBLE) {
			if (ivMenuUnlock == null || ivMenuUnlock.getVisibility() != View.VISIBLE)
				layoutMenu.setVisibility(View.VISIBLE);
		} else {
			hideMenu();
		}
	}

	private void hideMenu() {
		layoutMenu.setVisibility(View.GONE);
	}

	/**
	 * The hardware menu key toggles the menu and is always consumed.
	 */
	@Override
	public boolean onMenu() {
		toggleMenu();
		return true;
	}

	/**
	 * Back first closes a visible menu with an e-ink refresh; otherwise the key listener is
	 * removed and false lets the activity handle back.
	 */
	@Override
	public boolean onBack() {
		if (layoutMenu != null && layoutMenu.getVisibility() == View.VISIBLE) {
			layoutMenu.setVisibility(View.GONE);
			EpdUtil.ScreenRefreshNow(getView());
			return true;
		}
		((BaseActivity) getActivity()).removeKeyPressedListener(this);

		return false;
	}

	/**
	 * Next-key order: a playing edu TTS, then a playing TTS fragment, then the device-specific
	 * direction setting, then the drawing bar, then a plain next page.
	 */
	@Override
	public boolean onNextPage() {
		if (eduFragment != null && eduFragment.getTTSUiPlaying() && eduFragment.isVisible())
			eduFragment.onNextPage();
		else if (ttsFragment != null && ttsFragment.getTTSUiPlaying() && ttsFragment.isVisible())
			ttsFragment.onNextPage();
		else if (Utils.isOnyx()) {
			// Direction 1 makes the next key go back a page, 2 keeps it forward, and any other
			// value scrolls in landscape or turns forward in portrait.
			int direction = JHPreferenceManager.getInstance(getActivity(), "pref").getInt(
					"key_save_btn_direction", 0);
			if (direction == 1) {
				pdfViewer.prevPage();
			} else if (direction == 2) {
				pdfViewer.nextPage();
			} else {
				if(CheckRotation.isSelected()){
					landScapeNextTouch();
				}else{
					pdfViewer.nextPage();
				}
			}
		}

		else {
			// While the drawing bar is visible the key clicks the drawing next button, and only
			// when it is enabled, so the confirm-then-turn flow in changePage is used.
			if (layoutTopMenuDrawing != null && layoutTopMenuDrawing.getVisibility() == View.VISIBLE) {
				if (ivPdfDrawingNextPage != null && ivPdfDrawingNextPage.isEnabled())
					ivPdfDrawingNextPage.performClick();
			} else {
				pdfViewer.nextPage();
			}
		}
		return true;
	}

	@Override
	public boolean onPreviousPage() {
		// The previous key mirrors onNextPage, with landscape scrolling upward through
		// landScapePrevTouch.
		if (pdfViewer == null)
			return true;
		if (eduFragment != null && eduFragment.getTTSUiPlaying() && eduFragment.isVisible())
			eduFragment.onPreviousPage();
		else if (ttsFragment != null && ttsFragment.getTTSUiPlaying() && ttsFragment.isVisible())
			ttsFragment.onPreviousPage();
		else if (Utils.isOnyx()) {
			int direction = JHPreferenceManager.getInstance(getActivity(), "pref").getInt(
					"key_save_btn_direction", 0);
			if (direction == 1) {
				pdfViewer.prevPage();
			} else if (direction == 2) {
				pdfViewer.nextPage();
			} else {
				if(CheckRotation.isSelected()){
					landScapePrevTouch();
				}else{
					pdfViewer.prevPage();
				}
			}
		} else {
			if (layoutTopMenuDrawing != null && layoutTopMenuDrawing.getVisibility() == View.VISIBLE) {
				if (ivPdfDrawingPrevPage != null && ivPdfDrawingPrevPage.isEnabled())
					ivPdfDrawingPrevPage.performClick();
			} else {
				pdfViewer.prevPage();
			}
		}
		android.util.Log.v("qq", "qq pdfViewer.getHeight():"
				+ pdfViewer.getHeight());

		return true;
	}

	@Override
	public void onStart(int page, String rect) {
		android.util.Log.i("readertest", "onStart");

		// Starting a stroke closes the long-press popup.
		hideContextMenu(longPressContextMenu);
	}

	@Override
	public void onNewLineStart() {
		android.util.Log.i("readertest", "onNewLineStart");
	}

	@Override
	public void onNewLine(String rect) {
		android.util.Log.i("readertest", "onNewLine");

	}

	@Override
	public void onUndo(String rect) {
		android.util.Log.i("readertest", "onUndo");
	}

	@Override
	public void onRedo(String rect) {
		android.util.Log.i("readertest", "onRedo");
	}

	@Override
	public void onEndConfirm(String rect) {
		android.util.Log.i("readertest", "onEndConfirm");
		if (getActivity() != null) {
			// The confirm callback may arrive off the UI thread, so hiding the drawing popup is
			// posted to the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideContextMenu(longPressContextMenuDrawing);
				}
			});


		}
	}

	@Override
	public void onEndCancel(int reason, String rect) {
		android.util.Log.i("readertest", "onEndCancel");
	}

	@Override
	public void onPenModeChanged(boolean isPenMode) {
		android.util.Log.d("test", "onPenModeChanged = " + isPenMode);
	}

	/***************************************************************************************
	 * TTS Player Implement, Getter/Setter
	 ***************************************************************************************/

	@Override
	public void vtLicenseDownloaded() {
	}

	@Override
	public void vtPlayEnd() {
	}

	@Override
	public void vtVtPlayEnd() {
	}

	@Override
	public void vtPlayError(int errorCode) {
	}

	/**
	 * Shows the playback notification and hands the media-button press to the edu or TTS fragment,
	 * depending on the book type.
	 */
	@Override
	public void vtMediaButtonPlay() {
		showNotification(99);
		if (isEduPDF())
			eduFragment.playTTS();
		else
			ttsFragment.playTTS();
	}

	@Override
	public void vtMediaButtonPause() {
		hideNotification(99);
		if (isEduPDF())
			eduFragment.playTTS();
		else
			ttsFragment.playTTS();
	}

	/**
	 * When a TTS UI is playing, the screen-off call is passed on only if the Bluetooth screen-off
	 * setting is nonzero and Utils.isCartaPlus is true.
	 */
	@Override
	public void changeScreenOff() {

		// A missing system setting reads as 0, which skips the screen-off handling.
		int bluetoothScreenOffSetting = Settings.System.getInt(getActivity().getContentResolver(),
				"bluetooth_when_screen_off", 0);
		if (eduFragment != null && eduFragment.getTTSUiPlaying() && eduFragment.isVisible()) {
			if (bluetoothScreenOffSetting != 0 && Utils.isCartaPlus) {
				eduFragment.changeScreenOffCall();
			}
		} else if (ttsFragment != null && ttsFragment.getTTSUiPlaying() && ttsFragment.isVisible()) {
			if (bluetoothScreenOffSetting != 0 && Utils.isCartaPlus) {
				ttsFragment.changeScreenOffCall();
			}
		}
	}

	/**
	 * Writes the current page, percentage and time into bookInfo and the DB; with isUpdated true
	 * the last page is also marked "U" for upload.
	 */
	private void saveLastPageToLocal(boolean isUpdated) {

		bookInfo.chapterNo = Integer.toString(pdfViewer.getPage());
		// The percentage is rounded: page 50 of 200 gives 25, and page 1 of 3 gives 33.
		bookInfo.lastReadPercent = Integer
				.toString(Math.round(1.0f * pdfViewer.getPage() / pdfViewer.getPageCount() * 100));
		bookInfo.finishReadDate = Utils.getCurrentTimeStamp();
		if(isUpdated) bookInfo.lastPageSyncStatusCd = "U";
		getDBHelper().updateBookInfo(bookInfo);

	}

	/**
	 * Exports the document's annotations as XFDF and stores them in the single type "4" row, then
	 * saves the last page for sync; it does nothing when the document is not open.
	 */
	private void setSyncData() {
		if (pdfViewer != null && pdfViewer.isOpened()) {
			try {
				android.util.Log.i("reader", "annoation start");
				StringWriter sw = new StringWriter();
				pdfViewer.exportXFDF(sw);
				String pdfXfdf = sw.toString();

				ArrayList<BookAnnotation> annotations = getDBHelper().selectBookAnnotationList(bookInfo.ebookId,
						bookInfo.storeId, "4", false, false);
				if (annotations.size() > 0) {
					BookAnnotation bookAnnotation = annotations.get(0);
					// The row is rewritten, with status "U", only when the exported XFDF differs
					// from the stored text, so unchanged annotations do not trigger an upload.
					if (!bookAnnotation.memo.equals(pdfXfdf)) {
						bookAnnotation.memo = pdfXfdf;
						bookAnnotation.lastUpdateDate = Const.DATEFORMAT_DEFAULT.format(new Date());
						bookAnnotation.statusCd = "U";
						getDBHelper().updateBookAnnotation(bookAnnotation);
					}
				} else {
					// Without a stored row, a new one is created with status "C" and a random UUID
					// id.
					BookAnnotation bookAnnotation = new BookAnnotation();
					bookAnnotation.annotationId = UUID.randomUUID().toString();
					bookAnnotation.ebookId = bookInfo.ebookId;
					bookAnnotation.ebookSeq = bookInfo.ebookSeq;
					bookAnnotation.memo = pdfXfdf;
					bookAnnotation.statusCd = "C";
					bookAnnotation.storeId = bookInfo.storeId;
					bookAnnotation.syncTypeCd = "4";
					bookAnnotation.regDt = bookAnnotation.lastUpdateDate = Const.DATEFORMAT_DEFAULT.format(new Date());
					getDBHelper().insertBookAnnotation(bookAnnotation);
				}

			} catch (Exception e) {
				android.util.Log.e("reader", e.toString());
			}

			android.util.Log.i("reader", "last read percent");
			// Runs after the annotation step even if that step threw, because the exception is
			// caught above.
			saveLastPageToLocal(true);
		}
	}

	/**
	 * 완독 동기화 추가
	 */
	private void readCompleteSync() {
		// Marks the book finished with the current local time as "yyyy-MM-dd HH:mm:ss" and writes
		// the status to the DB.
		bookInfo.isFinishReading = "TRUE";
		bookInfo.finishRead = Integer.toString(1);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		bookInfo.finishReadDate = sdf.format(new Date(System.currentTimeMillis()));
		getDBHelper().updateBookReadStatus(bookInfo);
	}

	/**
	 * Opens the note dialog for an existing memo when selectedMemoID is set, otherwise for a new
	 * note titled with the selected text; the selection is cleared in both cases.
	 */
	private void memoBuild(final String AnnotationId) {
		final PointF viewPt = new PointF(selectPosition.left, selectPosition.top);
		String contents = "";
		String subject = "";
		// An existing memo provides both its subject and its contents; a new note starts with
		// empty contents.
		if(selectedMemoID != null) {
			contents = pdfViewer.getAnnotationContents(pdfViewer.getPage(), selectedMemoID);
			subject = pdfViewer.getAnnotationSubject(pdfViewer.getPage(), selectedMemoID);
		} else {
			subject = pdfViewer.getSelectedText();												
			contents = "";
		}
		pdfViewer.disposeTextSelection();
		selectedMemoID = null;
		final DialogCremaPDFMemoNote m = new DialogCremaPDFMemoNote(mContext,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		if(subject != null) {
			m.init(subject, contents);
			final String noteSubject = subject;
			m.setPDFMemoNoteClickListener(new DialogCremaPDFMemoNote.IPDFmemoNoteClick() {
				@Override
				public void onSave() {
					// The note colour is derived from opaque red: 255-30=225 red, 0+40=40 green
					// and 0+20=20 blue, giving ARGB (255,225,40,20); the guards replace an
					// out-of-range channel with 255 or 0.
					int red = Color.red(Color.RED)-30 ;
					int redVal = red < 0 ? 255 : red;
					int green = Color.green(Color.RED)+40;
					int greenVal = green > 255 ? 0 : green;
					int blue = Color.blue(Color.RED)+20;
					int blueVal = blue <= 255 ? blue : 0;
					int color = Color.argb(Color.alpha(Color.RED), redVal, greenVal, blueVal);
					pdfViewer.setNoteAnnotationDrawingColor(color);
					
					// The note is added at the selection's top-left corner, converted from view to
					// page coordinates.
					final PointF pageNoteAnnt = pdfViewer.convertViewPositionToPagePosition(viewPt);
			
					pdfViewer.addAnnotationNote(noteSubject, m.getTextBody(), (int) pageNoteAnnt.x,(int) pageNoteAnnt.y);
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	/**
	 * Closes all seven popups, each through the UI-thread dismissal.
	 */
	private void hideAllContentMenu() {
        hideContextMenu(selectTextContextMenu);
        hideContextMenu(selectTextContextMenuHighlight);
        hideContextMenu(selectAnnotaionContextMenu);
        hideContextMenu(selectShareContextMenu);
        hideContextMenu(longPressContextMenu);
        hideContextMenu(longPressContextMenuDrawing);
		hideContextMenu(selectAnnotaionContextMenuNomarkup);
	}

	/**
	 * Uses the touch point as the anchor of the popup.
	 */
	private void showLongPressContextMenu(PopupWindow popupWindow, MotionEvent position) {
		showLongPressContextMenu(popupWindow, (int)position.getX(), (int)position.getY());
	}
	private void showLongPressContextMenu(PopupWindow popupWindow, int X, int Y) {
		if (popupWindow != null) {
			if (popupWindow.isShowing())
				popupWindow.dismiss();

			// Undo and redo rows, when the layout has them, are shown only if the freehand session
			// can undo or redo.
			LinearLayout ll_undo = (LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_context_undo);
			if (ll_undo != null) {
				if (pdfViewer.addAnnotationFreehandCanUndo()) {
					ll_undo.setVisibility(View.VISIBLE);
				} else {
					ll_undo.setVisibility(View.GONE);
				}
			}
			LinearLayout ll_redo = (LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_context_redo);
			if (ll_redo != null) {
				if (pdfViewer.addAnnotationFreehandCanRedo()) {
					ll_redo.setVisibility(View.VISIBLE);
				} else {
					ll_redo.setVisibility(View.GONE);
				}
			}
			// The popup's bottom is placed at the touch point, using the height measured in
			// initContenxtMenu.
			popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.NO_GRAVITY, X, Y
					- popupWindow.getContentView().getMeasuredHeight());
		}
	}

	/**
	 * Every reply is read as a goods-number response and routed by identifier to the matching
	 * share action, after which the share popup closes and the text selection is cleared.
	 */
	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet mDate, String identifier) {
		ResEbookKepubGoodsNo data = (ResEbookKepubGoodsNo) ((GSONDataSet) mDate).getData();
		if ("IDENTIFIER_GETDATAfacebook".equals(identifier)) {
			mShareSNSUtil.excutePublishRequest(data.GOODS_NO);
		} else if ("IDENTIFIER_GETDATAtwitter".equals(identifier)) {
			mShareSNSUtil.publishStoryTwitter(data.GOODS_NO);
		} else if ("IDENTIFIER_GETDATAevernote".equals(identifier)) {
			mShareSNSUtil.publishEvernote(data.GOODS_NO);
		} else if ("IDENTIFIER_GETDATAclipboard".equals(identifier)) {
			publishClipboard(data.GOODS_NO);
		}
		hideContextMenu(selectShareContextMenu);
		pdfViewer.disposeTextSelection();
	}

	@Override
	public void connectionProgress(int position, int maxCount) {
	}

	/**
	 * Shows the error code as hex followed by an L: 404 becomes "[0x194L]" and -1 becomes
	 * "[0xFFFFFFFFL]", with an extra message for the typing-error report identifier.
	 */
	@Override
	public void connectionFailed(int errorCode, String msg, String identifier) {
		String toastmsg = String.format("[0x%s]", (Integer.toHexString(errorCode) + "L").toUpperCase());

		if (identifier.equals("KEY_REPORT_TYPPING_ERROR")) {
			toastmsg += getText(R.string.typing_error_report_fail);
		}

		Toast.makeText(getActivity(), toastmsg, Toast.LENGTH_LONG).show();
		hideContextMenu(selectShareContextMenu);
	}




	/**
	 * An undo entry that returns to a recorded page number.
	 */
	public class PDFUndoPage implements CremaUndoManager.IUndo {
		int page;

		public PDFUndoPage(int _page) {
			page = _page;
		}

		@Override
		public void execute() {
			// The jump fires onPageChanged, which skips recording it only when useUndo was set
			// beforehand.
			pdfViewer.page(page);
		}
	}
	/**
	 * Copies the book title, a store link and the selected text to the clipboard; without a goods
	 * number a general link is used.
	 */
	private void publishClipboard(String goodsNo) {
		String ebookPath = "http://m.bookstore.example/Main/EBook";
		if (!TextUtils.isEmpty(goodsNo)) {
			ebookPath = "http://m.bookstore.example/Goods/Detail/" + goodsNo;
		}
		String text = String.format("[Bookstore eBook]-%s\n%s\n%s", bookInfo.title, ebookPath, pdfViewer.getSelectedText());

		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied Text", text);
		clipboard.setPrimaryClip(clip);

		Toast.makeText(getActivity(), R.string.msg_copy_clipboard, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onOrientationChange(OrientationManager.ScreenOrientation newOrientation) {
	}

	/**
	 * Shows the drawing help dialog; its hide toggle stores the flag that onClick checks before
	 * showing it again.
	 */
	private void showDrawingPopup() {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pdf_drawing_popup, null);
        view.findViewById(R.id.iv_pdf_drawing_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.iv_pdf_drawing_popup_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                Yes24PrefrenceManager.getInstance(mContext).setBoolean("KEY_PDF_DRAWING_POPUP", v.isSelected());
            }
        });
        dialog.setContentView(view);
		dialog.show();
	}

    /**
     * Applies the inverse toggle: it swaps the seek bar drawable, sets the library read direction
     * from the touch-area setting and resyncs progress; a toast appears on every call in the
     * inverse state, including from onOpenCompleted.
     */
    private void setInverseButton(){
		if (buttonInverse.isSelected()) {
			Toast.makeText(getActivity(), R.string.cpub_button_inverse_on, Toast.LENGTH_SHORT).show();
			buttonInverse.setSelected(true);
			//내림차순
            seekBarPage.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.page_seekbar_reverse));
			// With a stored touch-area value of 1 the inverse state reads left to right; with any
			// other value it reads right to left, and the normal state uses the opposite choice.
			pdfViewer.getPDF().setBookReadDirection(
					getActivity(),
					JHPreferenceManager.getInstance(getActivity(), "pref").getInt(
							"key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal()) == 1 ? LibConstant.BOOK_READ_DIRECTION_LEFT_TO_RIGHT
							: LibConstant.BOOK_READ_DIRECTION_RIGHT_TO_LEFT, true);
		} else {
			buttonInverse.setSelected(false);
			//오름차순
            seekBarPage.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.page_seekbar));
			pdfViewer.getPDF().setBookReadDirection(
					getActivity(),
					JHPreferenceManager.getInstance(getActivity(), "pref").getInt(
							"key_touch_area", TouchAreaHelper.TOUCH_AREA.LTOR.ordinal()) == 1 ? LibConstant.BOOK_READ_DIRECTION_RIGHT_TO_LEFT
							: LibConstant.BOOK_READ_DIRECTION_LEFT_TO_RIGHT, true);
		}
        seekBarPage.invalidate();
		// Progress is recomputed because its meaning flips with the direction.
		setPage();
    }

    /**
     * Maps the current page to seek bar progress; in a 10-page book page 3 gives progress 2
     * normally and 10-3=7 when inverted.
     */
    private void setPage(){
        if(buttonInverse.isSelected()){
            seekBarPage.setProgress(pdfViewer.getPageCount()-pdfViewer.getPage());
        }else{
            seekBarPage.setProgress(pdfViewer.getPage()-1);
        }
    }



	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
        android.util.Log.i("reader", "" + seekBarPage.getProgress());
		// Reverses setPage: inverted progress 7 in 10 pages returns to page 10-7=3, and normal
		// progress 2 to page 3; the page is changed only when tracking stops.
		if(buttonInverse.isSelected()){
			pdfViewer.page(pdfViewer.getPageCount()-seekBar.getProgress());
		}else{
			pdfViewer.page(seekBar.getProgress() + 1);
		}
		textViewSelectToc.setVisibility(View.GONE);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the brightness seek bar writes to system settings, switching to manual brightness
		// mode first; page seek bar moves are handled in onStopTrackingTouch.
		if (seekBar.getId() == R.id.seekbar_bright) {
			Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
		}
	}
}

package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.lunar.ui.fragment.SettingFragment;
import com.garvirio.crema.lunar.ui.viewer.ViewerRunner;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener,
        OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener,
        BaseActivity.onKeyPressedListener, JHHttpConnection.IConnListener {
    Button _buttonViewerLock;
    private static View _layoutMenu;
    private View ivMenuUnlock;
    private boolean isNeedAlert;
    Boolean _endOfPageCal;
    private ImageView ivHelper;
	public static BDBePubView mEpubView; //Epub 전용 뷰어
    
    boolean _isOrientationLandscape;
    int _orientation;
    Timer _orientationChecker;
    public static BookInfo _bookInfo;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onStop() {
	Log.i("redpig", "BookActivity, onStop");
	super.onStop();
    }
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	if (!_buttonViewerLock.isSelected()) {
	    _orientation = newConfig.orientation;
	    // Only polls when the viewer lock button is not selected. The timer first fires after 10
	    // ms and then every 10 ms until the view's measured size matches the new orientation.
	    _orientationChecker = new Timer();
	    // poll until the view's size matches the new orientation
	    _orientationChecker.schedule(new TimerTask() {
		public void run() {
		 if (getActivity() == null) return;
		 getActivity().runOnUiThread(new Runnable() {
		     public void run() {
			// A tick already queued on the UI thread can still arrive after the timer was
			// cancelled, so a null checker means the change is already handled.
			if (_orientationChecker == null)
			    return;
			// 2 and 1 are Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT. The
			// landscape flag is set on the first tick, before the size check passes.
			if (_orientation == 2) {
			    _isOrientationLandscape = true;
			    if (getView().getWidth() > getView().getHeight()) {
				Log.d("redpig", "start orintation change runnable 1");
				long startTime = System.currentTimeMillis();
				// Cancelling and nulling the checker together stops both the timer and any tick
				// still queued.
				_orientationChecker.cancel();
				_orientationChecker = null;
				Log.d("redpig", "orintation change time 1 - " + (System.currentTimeMillis() - startTime));
				Log.d("redpig", "end orintation change runnable 1 ");
				System.gc();
			    }
			} else if (_orientation == 1) {
			    _isOrientationLandscape = false;
			    if (getView().getHeight() > getView().getWidth()) {
				Log.d("redpig", "start orintation change runnable 2");
				long startTime = System.currentTimeMillis();
				_orientationChecker.cancel();
				 _orientationChecker = null;
				Log.d("redpig", "orintation change time 2 - " + (System.currentTimeMillis() - startTime));
				Log.d("redpig", "end orintation change runnable 2 ");
				System.gc();
			    }
			}

			// Runs on every tick, including the one that stops the polling.
			ShowViewerHelp();
		     }
		 });
		}
	    }, 10L, 10L);
	}
    }

    public void onBackPressed(CremaFragment.DialogCallbackListener listener) {
        isNeedAlert = false;
        // With no EPUB view, nothing is saved or synced and the viewer is not closed.
        if (mEpubView == null) return;
        SavePageState();
        syncBookData(ViewerRunner.getInstance());

        // lastReadPercent is compared as a string, so only exactly "100" keeps the finished state.
        // Anything else, including null, clears it.
        if (!"100".equals(_bookInfo.lastReadPercent)) {
            _bookInfo.isFinishReading = "";
            _bookInfo.finishRead = "0";
        }

        boolean showReadCompleteDialog = false;
        boolean readComplete = false;

        // The dialog is offered only when the end-of-book page count is done, the book is at
        // "100", and the DB does not already report status 1 for this book.
        if (_endOfPageCal && !TextUtils.isEmpty(_bookInfo.lastReadPercent) && "100".equals(_bookInfo.lastReadPercent) && getDBHelper().getBookReadStatus(_bookInfo) != 1) {
            showReadCompleteDialog = true;
        }

        if (_endOfPageCal && !TextUtils.isEmpty(_bookInfo.lastReadPercent) && "100".equals(_bookInfo.lastReadPercent)) {
            readComplete = true;
        }

        boolean visibleAlert = SettingFragment.useLastPageSyncVisibleAlert(getActivity());

        // With the alert setting off, a completed book is marked finished without asking.
        if (!visibleAlert) {
            if (readComplete) {
                readCompleteSync();
                finishViewer(true, listener);
            } else {
                finishViewer(false, listener);
            }
        } else {
            if (showReadCompleteDialog) {
                CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
                builder.setTitle(getActivity().getText(R.string.read_finish_complete));
                builder.setMessage(getActivity().getText(R.string.completion_message));
                builder.setCancelable(false);
                builder.setPositiveButton(getActivity().getText(com.radaee.viewlib.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        readCompleteSync();
                        dialog.dismiss();
                        finishViewer(true, listener);
                    }
                });
                builder.setNegativeButton(getText(com.radaee.viewlib.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishViewer(false, listener);
                    }
                });
                builder.show();
            } else {
                finishViewer(false, listener);
            }
        }
    }

    private void readCompleteSync() {
        _bookInfo.isFinishReading = "TRUE";
        int finishReadCount = 0;
        try {
            // A missing or unparsable count is treated as 0. For example, "3" becomes "4", while
            // null or "x" becomes "1".
            finishReadCount = Integer.parseInt(_bookInfo.finishReadCount);
        } catch (Exception e) {
        }

        _bookInfo.finishRead = Integer.toString(1);
        _bookInfo.finishReadCount = String.valueOf(finishReadCount + 1);
        // Gives local time, for example "2020-01-31 14:05:09".
        _bookInfo.finishReadDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        getDBHelper().updateBookReadStatus(_bookInfo);
    }

    private void showLastPageSyncAlert(final boolean isNeedLastPageFlag, final CremaFragment.DialogCallbackListener listener) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View deleteView = inflater.inflate(R.layout.checkbox_delete_view, null);

        TextView tvDescription = (TextView) deleteView.findViewById(R.id.tv_description);
        tvDescription.setText(com.radaee.viewlib.R.string.alert_btn_neverseen);

        CheckBox cbDontShow = (CheckBox) deleteView.findViewById(com.vallezo.android.sdk.R.id.checkbox);
        cbDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox means "don't show again", so the stored flag is its inverse.
                SettingFragment.setLastPageSyncOptionAlertNeedShow(getActivity(), !isChecked);

            }
        });

        AlertDialog lastPageSyncAlert = new CremaAlertBuilder(getActivity()).setView(deleteView).setTitle(R.string.notice).setMessage(com.radaee.viewlib.R.string.alert_message_nedd_lastpageSync).create();
        lastPageSyncAlert.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel skips finishViewer, so the alert is not checked again and the viewer
                // closes with last-page sync left off.
                finishViewerComplete(isNeedLastPageFlag, listener);
            }
        });

        lastPageSyncAlert.setButton2(getText(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turning the setting on first makes finishViewer take its direct branch, so this
                // alert is not shown again.
                SettingFragment.setLastPageSync(getActivity(), true);
                finishViewer(isNeedLastPageFlag, listener);
            }
        });

        lastPageSyncAlert.setCancelable(false);
        lastPageSyncAlert.show();
        lastPageSyncAlert.show();
    }

    private void finishViewer(boolean isNeedLastPageFlag, CremaFragment.DialogCallbackListener listener) {
        // Asks about last-page sync only while it is off and the "show alert" flag is still set.
        if (SettingFragment.useLastPageSync(getActivity())) {
            finishViewerComplete(isNeedLastPageFlag, listener);
        }  else {
            if (SettingFragment.getLastPageSyncOptionAlertNeedShow(getActivity())) {
                showLastPageSyncAlert(isNeedLastPageFlag, listener);
            } else {
                finishViewerComplete(isNeedLastPageFlag, listener);
            }
        }
    }

    private void finishViewerComplete(boolean isNeedLastPageFlag, final CremaFragment.DialogCallbackListener listener) {
        // Only sets finishRead to "1" when requested. It never clears it here.
        if (isNeedLastPageFlag) {
            _bookInfo.finishRead = Integer.toString(1);
        }
        JHPreferenceManager.getInstance(getActivity(), "pref").setString("key_last_book_bookshelf", "bookshelf");
        Log.v("qq", "qq CremaEPUBMainFragment listener:" + listener);
        // Without a listener the hosting activity is closed. With a listener the viewer switches
        // to the next book of the series, and only when one exists.
        if (listener != null) {
            final CremaEPUBMainFragment parent = this;
            // open the next book of the series, if any
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The delayed run can outlive the fragment, so a detached fragment does
                    // nothing.
                    if (getFragmentManager() == null)        return;

                    BookInfo nextBook = getDBHelper().selectNextSeriesBook(_bookInfo.seriesCode,_bookInfo.serialNumber);
                    if (nextBook != null) {
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        // Detaches this fragment before the new viewer replaces it in
                        // fragment_container.
                        fragmentTransaction.detach(parent);
                        fragmentTransaction.commit();
                        setSelectedBook(nextBook);
                        DBHelper.getInstance(getActivity()).updateLastReadTime(nextBook);
                        Log.v("qq", "qq BookShelfFragment nextBook.lastReadDate:" +nextBook.lastReadDate);
                        if (getActivity() != null) {
                            // The receiver is unregistered here, before the replacement fragment
                            // is created.
                            getActivity().unregisterReceiver(mBroadcastReceiver);
                        }
                        CremaEPUBMainFragment bookView = new CremaEPUBMainFragment();
                        replaceFragment(R.id.fragment_container, bookView);
                    }
                }
            }, 1000L);
        } else {
            getActivity().finish();
        }
    }
    
    private String ShowViewerHelp() {
	JHPreferenceManager.getInstance(getActivity(), "pref").getString("key_first_epub_action");
	// Always hides the helper image. The preference read above does not change this, and "Y" is
	// always returned.
	ivHelper.setVisibility(View.GONE);
	return "Y";
    }
    
    public void toggleMenu(boolean status) {
    	if (status) {
    		// The menu is not shown while the unlock icon is visible.
    		if (ivMenuUnlock == null || ivMenuUnlock.getVisibility() != View.VISIBLE) {
    			_layoutMenu.setVisibility(View.VISIBLE);
    		}
    	} else {
    		_layoutMenu.setVisibility(View.GONE);
            EpdUtil.ScreenRefreshNow(getView());    // refresh the e-ink screen after hiding the menu
        }
    }
}

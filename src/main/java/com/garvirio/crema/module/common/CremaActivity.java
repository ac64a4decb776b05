/*
 * Sets up shared services for the app's screens. onCreate prepares the JSON and HTTP defaults.
 * Each onResume registers the bookshelf refresh receiver, builds a fresh UnDrmHelper, hands the
 * DBHelper singleton to the account, book list and book managers once per instance, and records
 * the screen size. onPause drops the DRM helper and unregisters the receiver, so the two calls
 * must stay paired. notifyRefreshBroadCast sends the intent that makes each registered instance
 * refresh its visible bookshelf fragments.
 */
package com.garvirio.crema.module.common;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.widget.Toast;

import com.lanbevia.UnDrmHelper;
import com.google.gson.Gson;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.lunar.ui.fragment.BookShelfFragment;
import com.garvirio.crema.lunar.ui.fragment.BookShelfListFragment;
import com.garvirio.crema.lunar.ui.fragment.SetBookShelfFragment;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.cremaUtils;
import com.quavolio.ebook.einkstore.R;
import com.quavolio.ebook.utils.Constants;

public class CremaActivity extends BaseActivity {
	/**
	 * One Gson instance, shared by every instance through getGson.
	 */
	static final Gson _gson = new Gson();
	
	ProgressDialog _loadingDialog = null;
	
	DBHelper _dbHelper = null;
	
	/**
	 * Set only between onResume and onPause, so getDrmHelper returns null while the activity is
	 * paused.
	 */
	UnDrmHelper _drmHelper = null;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		CremaJsonObject.init();
		
		JHHttpConnection.setDefaultCharset( "utf-8" );
		cremaUtils.setIntentStore( null, this );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		_drmHelper = null;
		// This must match the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver( broadcastBookShelfRefresh );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		 final IntentFilter someFilter = new IntentFilter(
		 BROADCAST_BOOKSHELF_REFRESH );
		 registerReceiver( broadcastBookShelfRefresh, someFilter );

		if( _drmHelper != null )
			_drmHelper = null;

		_drmHelper = new UnDrmHelper();
		_drmHelper.setContext( this );
		_drmHelper.setDownloadPath( Const.getCachePath() );
		_drmHelper.setBookBasePath( Const.getBookBasePath() );
		_drmHelper.setDeviceID( DeviceUUID.getDeviceId() );

		// The check is per instance, so the managers receive the singleton only on each activity's
		// first resume.
		if( _dbHelper == null )
		{
			_dbHelper = DBHelper.getInstance( this );

			CremaAccountManager ama = CremaAccountManager.getInstance();
			ama.setDBHelper( _dbHelper );

			CremaBookListManager mgrBL = CremaBookListManager.getInstance();
			mgrBL.setDBHelper( _dbHelper, this );

			CremaBookManager mgrBook = CremaBookManager.getInstance();
			mgrBook.setDBHelper( _dbHelper );
		}
		// Runs on every resume, so Constants holds the display size seen by the most recently
		// resumed activity.
		setScreenSize();
	}

	public CremaActivity()
	{

	}

	public void showLoadingDialog()
	{
		Log.i( "storetest", "cremaActivity showLoadingDialog = " + this.getClass().getSimpleName() );
		// A new dialog is built only when none is showing, so repeated calls keep a single visible
		// dialog.
		if( _loadingDialog == null || !_loadingDialog.isShowing() )
		{
			_loadingDialog = new ProgressDialog( this );
			_loadingDialog.show();

			_loadingDialog.setCancelable( false );

			_loadingDialog.getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );

			// Called after show(), so this layout replaces the one ProgressDialog builds when it
			// is first shown.
			_loadingDialog.setContentView( R.layout.dialog_loadiong );
		}
	}

	public void dismissLoadingDialog()
	{
		Log.i( "storetest", "cremaActivity dismissLoadingDialog = " + this.getClass().getSimpleName() );
		if( _loadingDialog == null )
		{
			return;
		}
		if( _loadingDialog.isShowing() )
		{
			_loadingDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next show builds a new one.
		_loadingDialog = null;
	}

	public DBHelper getDBHelper()
	{
		// Fetches the singleton again instead of returning _dbHelper, so it does not depend on
		// onResume having run.
		return DBHelper.getInstance( this );
	}

	public static Gson getGson()
	{
		return _gson;
	}
	
	public UnDrmHelper getDrmHelper() {
		return _drmHelper;
	}
	
	public void initPath() {
		// 다운로드 받을 위치를 sdcard 상태에 따라서 변경한다.
		if( Const.initPath( getApplicationContext() ) == 1 )
		{
			// A return of 1 from Const.initPath shows the do_not_have_sdcard string; the paths
			// below are set either way.
			Toast.makeText( this, getString( R.string.do_not_have_sdcard ), Toast.LENGTH_LONG ).show();
		}

		AsyncImageView.setCachePath( Const.getCachePath() );
		AsyncImageView.setCompletePath( Const.getThumbnailPath() );
		Const.setUserFontsPath( this );
		Const.setTTSDatabasePath( this );
	}
	
	//	refresh bookshelf 1,2 3
	final private String BROADCAST_BOOKSHELF_REFRESH = "broadcast_bookshelf_refresh";

	/**
	 * Registered only while resumed, so a paused activity misses refresh broadcasts.
	 */
	final private BroadcastReceiver broadcastBookShelfRefresh = new BroadcastReceiver()
	{

		@Override
		public void onReceive( Context context, Intent intent )
		{
			Log.d( "shelflog", "===== broadCast BookShelf refresh " );
			refreshAllBookShelf();
		}
	};
	public void notifyRefreshBroadCast()
	{
		Intent intent = new Intent( BROADCAST_BOOKSHELF_REFRESH );
		// Reaches every receiver registered for this action, including this activity's own while
		// it is resumed.
		this.sendBroadcast( intent );
	}

	public void refreshAllBookShelf()
	{
		// Each of the three fragments is found by tag and refreshed only if present and visible.
		// The refresh is posted 600 ms later through a Handler on the calling thread's looper.
		BookShelfFragment shelfFragment = (BookShelfFragment) getSupportFragmentManager().findFragmentByTag( BookShelfFragment.FRAGMENT_ID );
		if( shelfFragment != null && shelfFragment instanceof BookShelfFragment )
		{
			if( shelfFragment != null && shelfFragment.isVisible() )
			{
				final BookShelfFragment refreshFragment = shelfFragment;
				Handler h = new Handler();
				h.postDelayed( new Runnable()
				{
					@Override
					public void run()
					{
						Log.d( "shelflog", "===== broadCast refreshAllBookShelf BookShelfFragment refresh" );
						refreshFragment.refresh();
					}
				}, 600 );
			}
		}

		BookShelfListFragment shelfListFragment = (BookShelfListFragment) getSupportFragmentManager().findFragmentByTag( BookShelfListFragment.FRAGMENT_ID );
		if( shelfListFragment != null && shelfListFragment instanceof BookShelfListFragment )
		{
			if( shelfListFragment != null && shelfListFragment.isVisible() )
			{
				final BookShelfListFragment refreshFragment = shelfListFragment;
				Handler h = new Handler();
				h.postDelayed( new Runnable()
				{
					@Override
					public void run()
					{
						Log.d( "shelflog", "===== broadCast refreshAllBookShelf BookShelfListFragment refresh" );
						refreshFragment.refreshList();
					}
				}, 600 );
			}
		}

		SetBookShelfFragment setShelfFragment = (SetBookShelfFragment) getSupportFragmentManager().findFragmentByTag( SetBookShelfFragment.FRAGMENT_ID );
		if( setShelfFragment != null && setShelfFragment instanceof SetBookShelfFragment )
		{
			if( setShelfFragment != null && setShelfFragment.isVisible() )
			{
				final SetBookShelfFragment refreshFragment = setShelfFragment;
				Handler h = new Handler();
				h.postDelayed( new Runnable()
				{
					@Override
					public void run()
					{
						Log.d( "shelflog", "===== broadCast refreshAllBookShelf SetBookShelfFragment refresh" );
						refreshFragment.refreshList();
					}
				}, 600 );
			}
		}
	}
	
	private void setScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		Point sz = new Point();
		display.getSize(sz);
		Constants.SCREENSIZE_WIDTH = sz.x;
		Constants.SCREENSIZE_HEIGHT = sz.y;
	}
		
}

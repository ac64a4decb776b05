/*
 * Base activity for the store screens, covering shared setup, fragment navigation, header buttons
 * and the direct-download flow. onResume wires up the database helper singletons, registers the
 * download listener and a download-success broadcast receiver behind the isRegisted guard, and
 * rewires the header buttons; onPause undoes the registrations. Navigation helpers wrap support
 * FragmentManager transactions, and the static CurrentActivityName picks which container IDs they
 * target. A direct download runs setDirectDownLoadParamenter, then runDirectDownLoad, which starts
 * a purchase-info sync whose completion, and the download callbacks, are forwarded to
 * DownLoadBroadCastManager. Key-up events can be routed to a registered onKeyPressedListener.
 */
package com.quavolio.ebook.einkstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.LoginActivity;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.control.DialogDownLoadProgress;
import com.quavolio.ebook.control.DownLoadBroadCastManager;
import com.quavolio.ebook.control.PurchaseInfoSync;
import com.quavolio.ebook.fragment.CartFragment;
import com.quavolio.ebook.fragment.ClassifySettingFragment;
import com.quavolio.ebook.fragment.EntireProductList_Fragment;
import com.quavolio.ebook.fragment.EntireProductList_Fragment_Expert;
import com.quavolio.ebook.fragment.HomeFragment;
import com.quavolio.ebook.fragment.HomeFragment_Expert;
import com.quavolio.ebook.fragment.OneClickFragment;
import com.quavolio.ebook.fragment.OneClickResultFragment;
import com.quavolio.ebook.fragment.OrderFragment;
import com.quavolio.ebook.fragment.ProductFragment;
import com.quavolio.ebook.fragment.ProductFragment_Expert;
import com.quavolio.ebook.fragment.SearchFragment;
import com.quavolio.ebook.fragment.ThemeFragment;
import com.quavolio.ebook.fragment.ThemeListFragment;
import com.quavolio.ebook.utils.CommonLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the book download listener and the purchase-sync listener, and forwards nearly
 * every callback to DownLoadBroadCastManager so that screens observe one channel.
 */
public class BaseFragmentActivity extends Yes24Activity implements CremaBookDownloadManager.IAddBookListener,
    PurchaseInfoSync.PurchaseInfoSyncListener {
  
  /**
   * Tag used by the download-callback log lines below.
   */
  public String TAG = "BaseFragmentActivity";
  public CommonLogic cLogic;
  public DownLoadBroadCastManager mDownLoadBroadCastManager;
  public FragmentActivity baseActivity;

  public String currentActivity;
  /**
   * Static, so every instance shares it. "ActProduct" selects the product containers and any other
   * non-null value selects the main ones. It must be non-null before the container getters or the
   * header click handlers run, because they call equals on it.
   */
  public static String CurrentActivityName;
  
  /**
   * Must be assigned before the cart or search button is clicked, since both handlers call
   * getVisibility on it.
   */
  public FrameLayout mainContainer;
  DBHelper _dbHelper;
  
  /**
   * Record passed along when the download-success broadcast matches; set by
   * setDownLoadingBookInfo.
   */
  PurchaseInfo downEbook;
  String downLoadTitle;
  String downLoadpurchaseListSeq;
  /**
   * Book code of the pending direct download; the broadcast receiver compares each downloaded book
   * against it.
   */
  String ePubEbookCode;

  String ePubEbookID;
  String sProductNo;
  String sProductName;
  int _lastPercent;


  @Override
  public void onResume() {
    super.onResume();
    // Done once per activity instance, so the account, book-list and book managers all share the
    // same helper.
    if (null == _dbHelper) {
      _dbHelper = DBHelper.getInstance(this);
      CremaAccountManager.getInstance().setDBHelper(_dbHelper);
      CremaBookListManager.getInstance().setDBHelper(_dbHelper, this);
      CremaBookManager.getInstance().setDBHelper(_dbHelper);

    }

    // Guard against registering the listener and receiver twice; onPause clears it so the next
    // resume registers again.
    if (isRegisted == false) {
      CremaBookDownloadManager.getInstance(this).addDownloadListener(this);
      registerReceiver(purchaseBookDownloadSuccess,
          new IntentFilter("com.garvirio.crema.publicmodule.MYYES_DOWN_OK"));
      isRegisted = true;
    }

    mDownLoadBroadCastManager = DownLoadBroadCastManager.getInstance(this);
    // Runs on every resume. The back stack listener is added only once, but the click listeners
    // are replaced each time.
    initHeaderButtonSetting();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    CremaBookDownloadManager.getInstance(this).removeListener(this);

    // Balances the registerReceiver in onResume; both must stay paired so the receiver is
    // registered exactly while the activity is resumed.
    unregisterReceiver(purchaseBookDownloadSuccess);
    isRegisted = false;
    super.onPause();
  }

  @Override
  public void onBackPressed() {
    FragmentManager manager = getSupportFragmentManager();
    // When a root screen is visible and one back stack entry remains, popping would leave an empty
    // container, so the activity finishes instead. For example, a home fragment pushed with
    // addToBackStack gives a count of 1.
    if ((getVisibleFragment() instanceof HomeFragment
        || getVisibleFragment() instanceof ProductFragment
        || getVisibleFragment() instanceof HomeFragment_Expert
    || getVisibleFragment() instanceof ProductFragment_Expert) && manager.getBackStackEntryCount() == 1) {
        finish();
    } else {
        super.onBackPressed();
    }
  }

  /**
   * Returns the first visible fragment in the manager's list order, or null when none is visible
   * or the list is null.
   */
  public Fragment getVisibleFragment() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    List<Fragment> fragments = fragmentManager.getFragments();
    if (fragments != null) {
      for (Fragment fragment : fragments) {
        if (fragment != null && fragment.isVisible())
          return fragment;
      }
    }
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.baseActivity = this;
    cLogic = new CommonLogic(this);

    // Saves the initial system UI flags so that systemUiFlagLayoutStable adds LAYOUT_STABLE on top
    // of them rather than replacing them.
    option = getWindow().getDecorView().getSystemUiVisibility();
    // Version and package name are cached in static Utils fields, and the previous values are kept
    // when lookup returns null.
    String version = Utils.getAppVersion(this);
    if (version != null)
      Utils.versionName = version;

    String packageName = Utils.getPackageName(this);
    if (packageName != null)
      Utils.packageName = packageName;
  }
  
  int option;
  public void systemUiFlagLayoutStable(){
    getWindow().getDecorView().setSystemUiVisibility(
            option | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
  }

  ProgressDialog _loadingDialog = null;

  public void showLoadingDialog() {
	 Log.i("yes24test", "BaseFragmentActivity dismissLoadingDialog = "+getClass().getSimpleName());
	 
    // A new dialog is created only when none is showing, so repeated calls do not stack dialogs.
    if (_loadingDialog == null || !_loadingDialog.isShowing()) {
      _loadingDialog = new ProgressDialog(this);
      // show() runs before setContentView so the dialog's own creation has already happened and
      // the custom layout replaces its default content; ColorDrawable(0) makes the window
      // background fully transparent.
      _loadingDialog.show();
      _loadingDialog.setCancelable(false);
      _loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      _loadingDialog.setContentView(R.layout.dialog_loadiong);
    }
  }

  public void dismissLoadingDialog() {
	 Log.i("yes24test", "BaseFragmentActivity dismissLoadingDialog = "+getClass().getSimpleName());
     
    // Safe to call when no dialog exists. The reference is cleared afterwards so the next show
    // builds a fresh dialog.
    if (_loadingDialog == null)
      return;
    else if (_loadingDialog.isShowing())
        _loadingDialog.dismiss();
    
    _loadingDialog = null;
  }

  final String searchFragmentName = "com.quavolio.ebook.fragment.SearchFragment";
  final String myPageFragmentName = "com.quavolio.ebook.fragment.MyPageFragment";
  final String settingFragmentName = "com.quavolio.ebook.fragment.SettingFragment";
  final String cartFragmentName = "com.quavolio.ebook.fragment.CartFragment";

  /**
   * Only the first fragment in the manager's list is checked, and the match uses contains on the
   * fully qualified class name; any other case returns null.
   */
  public Fragment getFragmentByFragmentName(String fragmentName) {

    FragmentManager fragmentManager = getSupportFragmentManager();
    List<Fragment> fragments = fragmentManager.getFragments();

    if (fragments != null && fragments.size() > 0
        && fragments.get(0).getClass().getName().contains(fragmentName))
      return fragments.get(0);

    return null;
  }

  /**
   * The tag is the fully qualified class name, or an empty string for null, so findFragmentByTag
   * with a class name finds fragments added through replaceFragment, addFragment and
   * addFragmentNoStack.
   */
  private String getTagByClassName(Fragment fragment) {
    String tag = "";
    if (fragment == null)
      return tag;

    tag = fragment.getClass().getName();
    return tag;
  }

  /**
   * Does nothing when offline. The back stack entry lets back restore the previous fragment.
   */
  public void replaceFragment(int containerID, Fragment fragment) {
    if (!cLogic.isNetworkAvailabe()) {
      return;
    }
    controlTitleBarBackButton(fragment);

    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.addToBackStack(null);
    transaction.replace(containerID, fragment, getTagByClassName(fragment));
    transaction.commit();
  }

  public void removeFragment(String tag) {
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.remove(findFragmentByTag(tag));
    transaction.commit();
    controlTitleBarBackButton(findFragmentByTag(tag));
  }

  public void AddFragment_dontAddBackStack(int containerID, Fragment fragment) {
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.disallowAddToBackStack();
    transaction.add(containerID, fragment, getTagByClassName(fragment).getClass().getSimpleName());
    transaction.commit();
  }

  public void replaceFragment_dontAddBackStack(int containerID, Fragment fragment) {

    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.disallowAddToBackStack();
    transaction.replace(containerID, fragment, getTagByClassName(fragment).getClass()
        .getSimpleName());
    transaction.commit();
  }

  
  public void clearBackStack()
  {
    FragmentManager manager = getSupportFragmentManager();
    for(int i=0; i<manager.getBackStackEntryCount(); i++)
    {
      manager.popBackStack();
    }
  }
  
  public void removeAllFragment_FromSpecificContainer(int containerID) {

	    // This uses the support FragmentManager, so fragments added through the methods here are
	    // found.
	    FragmentManager manager = getSupportFragmentManager();
	    // findFragmentById returns the fragment most recently added to that container, so one
	    // fragment is removed per call.
	    manager.beginTransaction().remove(manager.findFragmentById(containerID)).commit();
  }

  /**
   * Pops every back stack entry as one asynchronous operation; a null name with
   * POP_BACK_STACK_INCLUSIVE empties the stack.
   */
  public void removeAllFragment(int containerID, Fragment fragment, String tag) {

    FragmentManager manager = getSupportFragmentManager();

    manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  /**
   * Both short overloads delegate to pushFragmentNoAni, so the pushed fragment is replaced without
   * a tag and findFragmentByTag cannot find it.
   */
  public void pushFragment(int containerID, Fragment fragment) {
    controlTitleBarBackButton(fragment);
    getTagByClassName(fragment);
    pushFragmentNoAni(containerID, fragment);

  }

  public void pushFragment(int containerID, String Tag, Fragment fragment) {
    controlTitleBarBackButton(fragment);
    pushFragmentNoAni(containerID, fragment);

  }

  /**
   * The enter and exit animations play on push, and the popEnter and popExit animations play when
   * this back stack entry is reversed.
   */
  public void pushFragment(int containerID, int enterAnimResID, int exitAnimResID,
      int popEnterAnimResID, int popExitAnimResID, String tag, Fragment fragment) {

    controlTitleBarBackButton(fragment);
    FragmentManager manager = getSupportFragmentManager();

    FragmentTransaction transaction = manager.beginTransaction();
    transaction.setCustomAnimations(enterAnimResID, exitAnimResID, popEnterAnimResID,
        popExitAnimResID);
    transaction.addToBackStack(null);
    transaction.replace(containerID, fragment, tag);

    transaction.commit();

  }

  /**
   * Unlike replaceFragment, this skips the network check and sets no tag.
   */
  public void pushFragmentNoAni(int containerID, Fragment fragment) {
    controlTitleBarBackButton(fragment);

    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.addToBackStack(null);
    transaction.replace(containerID, fragment);
    transaction.commit();
  }

  /**
   * add keeps the current fragment under the new one in the container, unlike replace. The call is
   * skipped when offline.
   */
  public void addFragment(int containerID, Fragment fragment) {
    if (!cLogic.isNetworkAvailabe()) {
      return;
    }

    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.addToBackStack(null);
    transaction.add(containerID, fragment, getTagByClassName(fragment));
    transaction.commit();
  }

  /**
   * Without a back stack entry, pressing back does not undo this add.
   */
  public void addFragmentNoStack(int containerID, Fragment fragment) {

    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.disallowAddToBackStack();
    transaction.add(containerID, fragment, getTagByClassName(fragment));
    transaction.commit();
  }

  public void removeAllFragmentInStackExceptLastOne() {
    FragmentManager mFragmentManager = getSupportFragmentManager();

    // Pops count minus one entries, leaving the first. For example, a count of 4 runs i = 4, 3, 2,
    // giving three pops; the pops are queued asynchronously.
    for (int i = mFragmentManager.getBackStackEntryCount(); i > 1; i--)
      mFragmentManager.popBackStack();
  }

  /**
   * Removes the given fragment by identity if it is in the manager's list. A null fragment removes
   * nothing, and no back stack entry is recorded.
   */
  public void removeSpecificFragmentInStack(Fragment fragment) {
    FragmentManager manager = getSupportFragmentManager();
    List<Fragment> fragments = manager.getFragments();
    if (fragments != null) {
      for (int i = 0; i < fragments.size(); i++) {
        if (fragment != null && fragments.get(i) == fragment) {
          FragmentManager manager2 = getSupportFragmentManager();
          FragmentTransaction transaction = manager2.beginTransaction();
          transaction.remove(fragment);
          transaction.commit();
        }
      }

    }

  }

  public void removeBackStackFragmentUntilByParameterFragment(String ifFragmentName) {
    // The name is resolved by getFragmentByFragmentName, which checks only the first fragment; a
    // null result makes the overload below do nothing.
    removeBackStackFragmentUntilByParameterFragment(getFragmentByFragmentName(ifFragmentName));
  }

  public void removeBackStackFragmentUntilByParameterFragment(Fragment ifFragment) {
    FragmentManager manager = getSupportFragmentManager();
    List<Fragment> fragments = manager.getFragments();
    if (fragments != null) {
      // Walks from the newest fragment down and stops at the first one of ifFragment's class. Each
      // other fragment pops the top back stack entry.
      for (int i = fragments.size() - 1; i >= 0; i--) {
        if (ifFragment != null) {
          Class destClass = null;
          try {
            destClass = Class.forName(ifFragment.getClass().getName());
            try {
              destClass.newInstance();
            } catch (InstantiationException e) {
              e.printStackTrace();
            } catch (IllegalAccessException e) {
              e.printStackTrace();
            }
          } catch (ClassNotFoundException e) {
            e.printStackTrace();
          }

          if (destClass.isInstance(fragments.get(i)))
            break;
          else {
            // popBackStackImmediate applies at once while the fragments list captured above is
            // still walked. For example, with [Home, Product, Search] and a Home target, Search
            // and Product each cause a pop and Home stops the loop.
            manager.popBackStackImmediate();
          }
        }
      }
    }
  }

  /**
   * Returns whether entries remain after at most one pop. A count of 1 pops and returns false, and
   * an empty stack returns false without popping.
   */
  public boolean popBackStack() {
    FragmentManager fragmentManager = getSupportFragmentManager();

    if (fragmentManager.getBackStackEntryCount() > 0)
      fragmentManager.popBackStackImmediate();

    return fragmentManager.getBackStackEntryCount() > 0;
  }

  public Fragment findFragmentByTag(String Tag) {
    return getSupportFragmentManager().findFragmentByTag(Tag);
  }

  private FragmentManager.OnBackStackChangedListener getListener() {

    // Created once in initHeaderButtonSetting and added to the manager only once, guarded by
    // mBackStackListener.
    FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {

      @Override
      public void onBackStackChanged() {
        FragmentManager manager = getSupportFragmentManager();

        if (manager != null) {
          int backStackEntryCount = manager.getBackStackEntryCount();

          Log.w("Yes24", "backStackEntryCount:" + backStackEntryCount);
          if (backStackEntryCount > 0) {
            // The last added fragment in the manager's list is taken as the revealed one;
            // onResume() is called by hand so it refreshes.
            List<Fragment> fragments = manager.getFragments();
            Fragment fragment = null;
            for (int i = fragments == null ? -1 : fragments.size() - 1; i >= 0 && fragment == null; i--) {
              if (fragments.get(i) != null && fragments.get(i).isAdded())
                fragment = fragments.get(i);
            }
            if (fragment != null)
              fragment.onResume();

          }
        }
      }

    };
    return result;
  }
  
  /**
   * Holds btnBackTop if the layout has it, and otherwise btnBack, found by
   * initHeaderButtonSetting.
   */
  public View btnTitleBarBack;
  public Button btnHome;
  public Button btnGoSearch;
    public void controlTitleBarBackButton(Fragment fragment) {
       Log.w("Yes24", "controlTitleBarBackButton fragment:" + fragment);
       // Looks up btnBackTop first; initHeaderButtonSetting falls back to btnBack when that lookup
       // stays null.
       if(btnTitleBarBack == null)
           btnTitleBarBack = findViewById(R.id.btnBackTop);
       // The back button is shown only for the search screen.
       int visibleValue = View.GONE;
       // Each type listed here, and each type besides SearchFragment, ends with GONE, the same as
       // the default.
       if (fragment == null || fragment instanceof HomeFragment
               || fragment instanceof ClassifySettingFragment
               || fragment instanceof EntireProductList_Fragment || fragment instanceof EntireProductList_Fragment_Expert || fragment instanceof OneClickFragment
               || fragment instanceof OneClickResultFragment || fragment instanceof ProductFragment || fragment instanceof ProductFragment_Expert|| fragment instanceof ThemeFragment
               || fragment instanceof ThemeListFragment || fragment instanceof OrderFragment
               || fragment instanceof CartFragment
       )
       {
           visibleValue = View.GONE;
       } else if (fragment instanceof SearchFragment) {
           visibleValue = View.VISIBLE;
       }

       if (btnTitleBarBack != null) {
           btnTitleBarBack.setVisibility(visibleValue);
           // Expert mode hides the button whatever the fragment type.
           if(Utils.isExpert){
                btnTitleBarBack.setVisibility(View.GONE);
           }
       }
     }
	/**
	 * Picks the outer root container: the product root in ActProduct, otherwise the main root.
	 */
	public static int getCurrentFragmentRootContainerID() {
		if (CurrentActivityName.equals("ActProduct")) {
			return R.id.fragment_container_product_root;
		} else {
			return R.id.fragment_container_root;
		}
	}

	/**
	 * Picks the inner container that header buttons add fragments to, with the same ActProduct
	 * rule.
	 */
	public static int getCurrentFragmentContainerID() {
		if (CurrentActivityName.equals("ActProduct")) {
			return R.id.fragment_container_product_main;
		} else {
			return R.id.fragment_container_main;
		}
	}
	
	/**
	 * Unlike getVisibleFragment, this expects a non-null list with non-null entries.
	 */
	public Fragment getCurrentActiveFragment() {

		List<Fragment> list = getSupportFragmentManager().getFragments();
		for (Fragment f : list) {
			if (f.isVisible()) {
				return f;
			}
		}

		return null;
	}

	final String[] titleFragmentName = { settingFragmentName,
			myPageFragmentName, cartFragmentName, searchFragmentName };
	final String NOT_OPEN_GNB_MENU  = "notOpenGNBmenu";
	/**
	 * Starts at NOT_OPEN_GNB_MENU.
	 */
	String stateCurrentGNBactiveMenu = NOT_OPEN_GNB_MENU;
	private FragmentManager.OnBackStackChangedListener mBackStackListener;
	/**
	 * The views ivHome, btnGotoCremaViewer, btnGoCart and btnGoSearch are dereferenced without
	 * null checks, so every subclass layout must contain them; the title view is optional.
	 */
	private void initHeaderButtonSetting()
	{
		if (mBackStackListener == null) {
			mBackStackListener = getListener();
			getSupportFragmentManager()
					.addOnBackStackChangedListener(mBackStackListener);
		}

			btnHome = (Button) findViewById(R.id.ivHome);

		 btnHome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				 // Home hides the back button. In ActProduct it returns RESULT_OK and finishes so
				 // the caller resumes; elsewhere it collapses the stack to its first entry.
				 controlTitleBarBackButton(null);
				 
				 if(CurrentActivityName.equals("ActProduct"))
				 {
					 
					 Intent result = new Intent();
					 BaseFragmentActivity.this.setResult(Activity.RESULT_OK, result);
					 
						finish();
				 }else
				 {
					 removeAllFragmentInStackExceptLastOne();
					 
				 }

				}
			});
		 
		 if(findViewById(R.id.tv_storeTopTitle) != null)
		 {
			 findViewById(R.id.tv_storeTopTitle).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					 // The store title behaves the same as the home button.
					 btnHome.performClick(); 
					
					}
				});
		 }

		((Button) findViewById(R.id.btnGotoCremaViewer)).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and clears any activities
            // above it in its task.
            finish();
            startActivity(new Intent(BaseFragmentActivity.this,
                MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK));
          }
        });
		if (btnTitleBarBack == null) {
			btnTitleBarBack = findViewById(R.id.btnBack);	
		}
		
		if(Utils.isExpert){
            btnTitleBarBack.setVisibility(View.GONE);
       }
		
		btnTitleBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // On the root product screen in ActProduct the activity returns RESULT_CANCELED
                // and finishes; execution still continues to the pop logic below.
                if (CurrentActivityName.equals("ActProduct")) {
                    if (getCurrentActiveFragment() instanceof ProductFragment || getCurrentActiveFragment() instanceof ProductFragment_Expert) {
                        Intent result = new Intent();
                        BaseFragmentActivity.this.setResult(Activity.RESULT_CANCELED, result);
                        finish();
                    }
                }

                // When search or cart is on top, back returns to the first entry instead of
                // popping a single level.
                if (isGNBmenuInStack()) {
                    removeAllFragmentInStackExceptLastOne();
                } else {
                    popBackStack();
                }
            }
		});

		((Button) findViewById(R.id.btnGoCart)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Any status other than "1" opens the login activity with IsLoginFromStore set,
				// and no cart is shown.
				if (!cLogic.GetLoginStatus().equals("1")) {
					Intent intent = new Intent(baseActivity, LoginActivity.class);
					intent.putExtra("IsLoginFromStore", true);
					baseActivity.startActivity(intent);
				} else {
					// If the main container is hidden, the stack is collapsed and the container
					// shown before the cart is added.
					if (mainContainer.getVisibility() != View.VISIBLE) {
						removeAllFragmentInStackExceptLastOne();
						mainContainer.setVisibility(View.VISIBLE);
					}
					// Prevents stacking a second cart over a visible one.
					if (((BaseFragmentActivity) baseActivity).getCurrentActiveFragment() instanceof CartFragment)
						return;

					Fragment newFragment = new CartFragment();

					// baseActivity is this activity, cast to the subclass named by
					// CurrentActivityName; a mismatch would throw ClassCastException.
					if (CurrentActivityName.equals("ActProduct")) {
						((ActProduct) baseActivity).addFragment(
								getCurrentFragmentContainerID(), newFragment);
					} else {
						((ActMain) baseActivity).addFragment(
								getCurrentFragmentContainerID(), newFragment);
					}
				}

			}
		});

		btnGoSearch = (Button) findViewById(R.id.btnGoSearch);
		btnGoSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				

				if (mainContainer.getVisibility() != View.VISIBLE) {
					removeAllFragmentInStackExceptLastOne();
					mainContainer.setVisibility(View.VISIBLE);
				}
				if (getCurrentActiveFragment() instanceof SearchFragment)
					return;

				Fragment newFragment = new SearchFragment();

				// Uses addFragment, so a search tap while offline does nothing.
				addFragment(getCurrentFragmentContainerID(), newFragment);

			}
		});
	}
	
	 /**
	  * Hides the back button when search or cart is visible.
	  */
	 private void manageGNBmenuLifeCycle() {
		if (getCurrentActiveFragment() instanceof SearchFragment
				|| getCurrentActiveFragment() instanceof CartFragment)
			controlTitleBarBackButton(null);
		

	}
	
	/**
	 * Read by the back button handler to choose between collapsing the stack and a single pop.
	 */
	private boolean isGNBmenuInStack(){
		
		return getCurrentActiveFragment() instanceof SearchFragment
				|| getCurrentActiveFragment() instanceof CartFragment;
	}
	private final BroadcastReceiver purchaseBookDownloadSuccess = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			// The extra holds the downloaded book's unique ID, used to load its purchase record
			// from the database.
			String uniqueId = bundle
					.getString("com.garvirio.crema.publicmodule.MYYES_DOWN_BOOK");

			PurchaseInfo downPucInfo = DBHelper.getInstance(
					BaseFragmentActivity.this).selectPurchaseInfoByuniqueId(
					uniqueId);

			// A null code means no direct download was set up, so the broadcast is ignored. On a
			// match, the stored downEbook is forwarded rather than the record just loaded.
			if (ePubEbookCode != null
					&& ePubEbookCode.equals(downPucInfo.ebookCode)) {

				mDownLoadBroadCastManager
						.broadCastDownloadSuccessResultReceiver(
								BaseFragmentActivity.this, downEbook);
			}
		}
	};

	/**
	 * Set by onResume and cleared by onPause; it tracks the receiver and listener registration
	 * together.
	 */
	public boolean isRegisted = false;

	/**
	 * Must be called before runDirectDownLoad, which reads these fields. It also hands the values
	 * and progress listener to the broadcast manager.
	 */
	public void setDirectDownLoadParamenter(String ePubEbookCode,
			String ePubEbookID, String sProductNo, String sProductName,
			DialogDownLoadProgress.IdialogDownLoadProgressListener receiverDown) {

		this.ePubEbookCode = ePubEbookCode;
		this.ePubEbookID = ePubEbookID;
		this.sProductNo = sProductNo;
		this.sProductName = sProductName;

		mDownLoadBroadCastManager = DownLoadBroadCastManager
				.getInstance(BaseFragmentActivity.this);
		mDownLoadBroadCastManager.setDirectDownLoadParamenter(ePubEbookCode,
				ePubEbookID, sProductNo, sProductName, receiverDown);
	}

	/**
	 * The loading dialog shown here is dismissed in purchaseInfoSyncComplete or addBookFailed.
	 */
	public void runDirectDownLoad() {

		// 구매정보 동기화 호출
		showLoadingDialog();
		PurchaseInfoSync pis = new PurchaseInfoSync(
				BaseFragmentActivity.this, sProductNo, sProductName,
				ePubEbookCode, ePubEbookID);
		pis.setPurchaseInfoSyncListener(BaseFragmentActivity.this);
		pis.runPurchaseInfoSync();
	}

	/**
	 * ebook must be non-null, because its title and purchase sequence are read at once.
	 */
	public void setDownLoadingBookInfo(PurchaseInfo ebook) {

		this.downEbook = ebook;
		downLoadTitle = ebook.title;
		downLoadpurchaseListSeq = ebook.purchaseListSeq;
	}

	/**
	 * Success is only logged here; completion reaches screens through the
	 * purchaseBookDownloadSuccess receiver.
	 */
	@Override
	public void addBookSuccess(PurchaseInfo pInfo) {
		Log.v(TAG, "BaseFragmentActivity addBookSuccess uniqueId:" + pInfo);

	}

	@Override
	public void addBookFailed(PurchaseInfo pInfo, long errorcode) {
		Log.v(TAG, "BaseFragmentActivity addBookFailed uniqueId:" + pInfo
				+ " /errorcode:" + errorcode);

		// the loading dialog runDownLoad showed while the book was queued
		dismissLoadingDialog();
		mDownLoadBroadCastManager.addBookFailed(BaseFragmentActivity.this,
				null, errorcode);

	}

	@Override
	public void addBookProgress(PurchaseInfo pInfo, int now, int total) {
		Log.v(TAG, "BaseFragmentActivity addBookProgress uniqueId:" + pInfo
				+ " /now:" + now + " /total:" + total);

		// Progress is forwarded unchanged, for example now = 30 of total = 100.
		mDownLoadBroadCastManager.addBookProgress(pInfo, now, total);

	}

	@Override
	public void onBookDownloading() {
		Log.v(TAG, "BaseFragmentActivity onBookDownloading");

		mDownLoadBroadCastManager.onBookDownloading();

	}

	@Override
	public void onBookDownloadClear() {

		mDownLoadBroadCastManager.onBookDownloadClear();

	}

	@Override
	public void onBookDownLoadStart(PurchaseInfo ebook, int totalValue) {
		mDownLoadBroadCastManager.onBookDownLoadStart(ebook, totalValue);
	}

	@Override
	public void purchaseInfoSyncComplete(String result, PurchaseInfo pInfo,
			ArrayList<PurchaseInfo> pInfoList) {
		// The dialog is closed before forwarding, so the broadcast manager's follow-up UI is not
		// covered by it.
		dismissLoadingDialog();

		mDownLoadBroadCastManager.purchaseInfoSyncComplete(
				BaseFragmentActivity.this, result, pInfo, pInfoList);

	}

	
	
	
    /**
     * Implemented by screens that want hardware keys; dispatchKeyEvent ignores the returned
     * booleans.
     */
    public interface onKeyPressedListener {
        public boolean onBack();

        public boolean onMenu();

        public boolean onNextPage();

        public boolean onPreviousPage();
    }

    private onKeyPressedListener mOnKeyPressedListener;

    public void setOnKeyPressedListener(onKeyPressedListener listener) {
        mOnKeyPressedListener = listener;
    }


	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        // Only key-up events are intercepted, and only while a listener is set; key-down events
        // and all other keys go to super. For example, DPAD_RIGHT up calls onNextPage and returns
        // true.
        if (mOnKeyPressedListener != null && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                mOnKeyPressedListener.onMenu();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                mOnKeyPressedListener.onNextPage();

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                mOnKeyPressedListener.onPreviousPage();

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mOnKeyPressedListener.onNextPage();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                mOnKeyPressedListener.onPreviousPage();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

	
	
}

/*
 * Gathers store-wide helpers around one SharedPreferences file: string and JSON array settings, a
 * pipe-joined search history capped at five entries, login status checks, a per-instance retry
 * counter for network loaders, unit conversion, menu handling and payment launch. Two static
 * fields are shared by every instance. currentActivity is the preferred fragment host for
 * startPayment, and networkDialogShown keeps checkNetwork from stacking dialogs. Several methods
 * cast the stored Context to an Activity subtype, so they need the matching screen as their
 * context.
 */
package app.book.logic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.product.ui.OneClickOrderFragment;
import app.product.ui.OrderFragment;
import app.book.util.BookUtils;
import app.util.prefs.PrefManager;
import com.garvirio.crema.lunar.ui.LoginActivity;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.common.ReversedButtonDialogBuilder;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.quavolio.ebook.api.ApiUtil;
import com.quavolio.ebook.einkstore.ActIntro;
import com.quavolio.ebook.einkstore.ActLogin;
import com.quavolio.ebook.einkstore.ActMain;
import com.quavolio.ebook.einkstore.BaseFragmentActivity;
import com.quavolio.ebook.einkstore.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class StoreHelper {

    SharedPreferences prefs;
    Context context;
    /**
     * Counts the retries that canRetry has granted for this instance only. Nothing here resets it.
     */
    int retryCount;
    /**
     * Set while the no-network dialog is open and cleared by either of its buttons, so across all
     * instances at most one such dialog is shown at a time.
     */
    public static boolean networkDialogShown = false;

    ProgressDialog progressDialog;
    /**
     * Static and set through setCurrentActivity. startPayment prefers it as the host for order
     * fragments.
     */
    public static Activity currentActivity;

    public StoreHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("Yes24ebook", Context.MODE_PRIVATE);
    }

    /**
     * Divides by densityDpi/160, the scale relative to the baseline density. At 320 dpi the scale
     * is 2, so 100 px gives 50 dp.
     */
    public float pxToDp(float px) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates. At density 1.5, 10
     * dp gives 15 and 3 dp gives 4.5, truncated to 4.
     */
    public int dpToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,  context.getResources().getDisplayMetrics());
    }

    /**
     * Starts auto login when more than an hour in milliseconds has passed since LastLoginTime. A
     * missing time reads as 0, so auto login always runs in that case. A non-empty result string
     * is shown in a dialog on the UI thread, which requires the context to be a
     * BaseFragmentActivity.
     */
    public void checkNotice() {
        long loginLastSuccessTime = prefs.getLong("LastLoginTime", 0);
        long curTime = System.currentTimeMillis();
        if (curTime - loginLastSuccessTime > 60 * 1000 * 60) { // 1시간
            // autoLogin runs on a background thread started here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String loginCheckResult = LoginManager.getInstance(context).autoLogin();
                    if (!loginCheckResult.equals("")) {
                        // show alert.
                        ((BaseFragmentActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ReversedButtonDialogBuilder(context)
                                        .setMessage(loginCheckResult)
                                        .setPositiveButton(R.string.button_ok, null)
                                        .show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    public void setCurrentActivity(Activity act) {
        currentActivity = act;
    }

    public boolean canRetry() {
        // Allows two retries per instance. The first and second calls return true and raise the
        // count to 1 and then 2, and every later call returns false.
        if (retryCount < 2) {
            retryCount = retryCount + 1;
            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing key reads as an empty string.
     */
    public String getPref(String key) {
        return prefs.getString(key, "");
    }

    public void savePref(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, so a read right after it sees the new
        // value.
        editor.commit();
    }

    public String getAppKey() {
        return prefs.getString("AppKey", "");
    }

    /**
     * A missing key parses as an empty array. If parsing fails the result is null. If only the
     * logging loop throws, the parsed array is still returned. The loop reads each entry as an int
     * only to log it.
     */
    public JSONArray getJsonArrayPref(String key) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(prefs.getString(key, "[]"));
            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    Log.d("your JSON Array", jsonArray.getInt(i) + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public void saveJsonArray(String key, JSONArray jsonArray) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, jsonArray.toString());
        System.out.println(jsonArray.toString());
        editor.commit();
    }

    public String getPid() {
        return ApiUtil.getPID();
    }

    /**
     * History is stored as "|a|b|c". The leading pipe makes split produce an empty first element,
     * which the empty check drops, so "|a|b" becomes [a, b].
     */
    public ArrayList<String> getSearchHistory() {
        ArrayList<String> searchHistory = new ArrayList();
        String data = prefs.getString("SearchHistory", "");
        if (data.equals("")) {
            return searchHistory;
        }

        String[] labels = data.split("\\|");

        for (String label : labels) {
            if (!label.equals("")) {
                searchHistory.add(label);
            }
        }

        return searchHistory;
    }

    /**
     * New queries go to the front, so the list is newest first. A query that is already present
     * stays where it is and nothing is saved.
     */
    public void addSearchHistory(String query) {
        ArrayList<String> searchHistory = getSearchHistory();
        boolean alreadyExist = false;

        for (String q : searchHistory) {
            if (query.equals(q)) {
                alreadyExist = true;
            }
        }

        if (!alreadyExist) {
            searchHistory.add(0, query);
            saveSearchHistory(searchHistory);
        }

    }

    /**
     * Removes the first equal entry if there is one, and saves in every case, which also trims the
     * list to five entries.
     */
    public void removeSearchHistory(String query) {
        ArrayList<String> searchHistory = getSearchHistory();
        boolean alreadyExist = false;
        if (searchHistory.contains(query)) {
            alreadyExist = true;
        }

        if (alreadyExist) {
            searchHistory.remove(query);
        }

        saveSearchHistory(searchHistory);
    }

    /**
     * Only the first five entries are written, each prefixed with a pipe. Later entries are
     * counted but dropped. An empty list stores an empty string.
     */
    public void saveSearchHistory(ArrayList<String> searchHistory) {
        StringBuilder sb = new StringBuilder();
        int forCount = 0;

        for (String label : searchHistory) {
            if (forCount < 5) {
                sb.append("|");
                sb.append(label);
            }

            ++forCount;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SearchHistory", sb.toString());
        editor.commit();
    }

    /**
     * Starts the store main screen with FLAG_ACTIVITY_NEW_TASK, which Android requires when
     * context is not an Activity, and sets GoPurchaseList to GoLoginView. The launcher action and
     * category are added unless BookUtils.skipLauncherCategory is set.
     */
    public void restartWithLoginView() {
        Intent i = new Intent();
        i.setComponent(new ComponentName("com.quavolio.ebook.einkstore", "com.garvirio.crema.lunar.ui.MainActivity"));
        if (!BookUtils.skipLauncherCategory) {
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("GoPurchaseList", "GoLoginView");
        context.startActivity(i);
    }

    /**
     * Every login check in this class treats "1" as logged in. A missing value reads as empty and
     * counts as logged out.
     */
    public String getLoginStatus() {
        return prefs.getString("LoginStatus", "");
    }

    /**
     * True only when the kidsLock preference is on and the purchase's category number contains the
     * given code.
     */
    public boolean isKidsLocked(PurchaseInfo info) {
        return PrefManager.getInstance(context, "pref").getBoolean("kidsLock") && info.categoryNo.contains("017001039");
    }

    /**
     * DIRECT and ONECLICK follow the same pattern. When logged in, an order fragment is added 100
     * ms later on the main looper to currentActivity, or to context when that is null or a login
     * screen, and the method returns. Otherwise the login screen is started with IsLoginFromStore.
     * Any other type does nothing. Only DIRECT passes the order array, under the key Order.
     */
    public void startPayment(String type, final String[] order) {
        Intent i = null;

        if (type.equals("DIRECT")) {
            if (getLoginStatus().equals("1")) {
                // login success
                Context target = currentActivity;
                if (target == null) {
                    target = context;
                } else if (target instanceof LoginActivity) {
                    // Clearing the static host makes later payments fall back to context until
                    // setCurrentActivity is called again.
                    currentActivity = null;
                    target = context;
                }
                final Context fragmentHost = target;

                android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("Order", order);
                        Fragment orderFragment = new OrderFragment();
                        orderFragment.setArguments(bundle);
                        ((BaseFragmentActivity)fragmentHost).addFragment(BaseFragmentActivity.getCurrentFragmentContainerID(), orderFragment);
                    }
                }, 100);

                return;
            } else {
                // login fail.
                ArrayList<String> orderOption = new ArrayList<>(Arrays.asList(order));
                orderOption.add(0, "Payment");
                i = new Intent(context, LoginActivity.class);
            }
        } else if (type.equals("ONECLICK")) {
            if (getLoginStatus().equals("1")) {
                Context target = currentActivity;
                if (target == null) {
                    target = context;
                } else if (target instanceof ActLogin) {
                    currentActivity = null;
                    target = context;
                }
                final Context fragmentHost = target;

                android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Fragment orderFragment = new OneClickOrderFragment();
                        ((BaseFragmentActivity)fragmentHost).addFragment(BaseFragmentActivity.getCurrentFragmentContainerID(), orderFragment);
                    }
                }, 100);

                return;
            } else {
                ArrayList<String> orderOption = new ArrayList<>();
                orderOption.add(0, "PaymentOneclick");
                i = new Intent(context, LoginActivity.class);
            }
        }
        if (i != null) {
            i.putExtra("IsLoginFromStore", true);
            context.startActivity(i);
        }
    }

    /**
     * Logout is hidden in every state. Login shows only when the stored status is not "1".
     */
    public void updateMenuVisibility(Menu menu) {
        MenuItem menuLogin = menu.findItem(R.id.menu_login);
        MenuItem menuLogout = menu.findItem(R.id.menu_logout);
        if (getLoginStatus().equals("1")) {
            menuLogin.setVisible(false);
        } else {
            menuLogin.setVisible(true);
        }
        menuLogout.setVisible(false);
    }

    public void inflateMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(R.menu.store_menu_option, menu);
    }

    /**
     * Home and search forward to the host's buttons, so for those items context must be a
     * BaseFragmentActivity. Logout restarts the app only when logged in.
     */
    public void handleMenuItem(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_home) {
            ((BaseFragmentActivity) context).btnHome.performClick();
        } else if (itemId == R.id.menu_search) {
            ((BaseFragmentActivity) context).btnGoSearch.performClick();
        } else if (itemId == R.id.menu_login) {
            Intent loginIntent = new Intent(context, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            loginIntent.putExtra("IsLoginFromStore", true);
            context.startActivity(loginIntent);
        } else if (itemId == R.id.menu_logout) {
            if (getLoginStatus().equals("1")) {
                restartWithLoginView();
            }
        }
    }

    /**
     * Dismisses progressDialog on the UI thread if one is set and showing. The context must be a
     * CremaActivity or a BaseFragmentActivity, or the cast fails.
     */
    public void hideProgress(Context context) {

        Activity activity = null;

        if (context instanceof CremaActivity) {
            activity = (CremaActivity) context;
        } else {
            activity = (BaseFragmentActivity) context;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns true only for an active network that is available and connected. Otherwise it shows
     * one non-cancelable dialog and returns false at once, without waiting for the user. OK opens
     * Wi-Fi settings and finishes the activity; Cancel finishes it only on the intro or main
     * screen.
     */
    public boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null
                && activeNetwork.isAvailable()
                && activeNetwork.isConnected()) {
            return true;
        } else {
            if (!networkDialogShown) {
                networkDialogShown = true;
                new ReversedButtonDialogBuilder(context)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.title_alertdialog)
                    .setMessage(R.string.msg_disconnect_wifi)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            networkDialogShown = false;
                            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            ((Activity) context).finish();
                        }
                    }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            networkDialogShown = false;
                            if ((Activity) context instanceof ActIntro) {
                                ((Activity) context).finish();
                            }
                            if ((Activity) context instanceof ActMain) {
                                ((Activity) context).finish();
                            }
                        }
                    }).show();
            }
            return false;
        }
    }

    /**
     * The accept button's listener has an empty body, so pressing it runs no action of its own.
     */
    public void showKidsLockAlert() {
        ReversedButtonDialogBuilder builder = new ReversedButtonDialogBuilder(context);
        builder.setTitle(context.getText(R.string.alert));
        builder.setMessage(context.getString(R.string.text_kidslock_setted2));
        builder.setPositiveButton(context.getText(R.string.accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }
}

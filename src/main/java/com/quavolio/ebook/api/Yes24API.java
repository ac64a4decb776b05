/*
 * Builds request URLs for a set of remote member, order, product and e-book endpoints and calls
 * several of them with plain HTTP GET. Each call method assembles a query string and hands it to a
 * worker, syncHttpThread or HttpAsyncTask. The worker opens the connection and collects the body,
 * and the method then waits for it, so every public call blocks its caller until the request ends.
 * Both workers read the body only on HTTP 200 and leave null otherwise, which the callers turn
 * into false or a null return. Exceptions are logged and never propagate to the caller.
 */
package com.quavolio.ebook.api;

import com.garvirio.crema.module.common.Const;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.module.db.object.UserInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Yes24API {
    public static final String PID = "210269";

    public static final String URL_PREFIX = "https://api.quavolio.com/MobileAPI3";
    
    public static final String URL_PREFIX_EBOOK = "https://api.quavolio.com/digital";
    
    public static final String URL_APP_VERSION = URL_PREFIX + "/GetAppVersion.aspx";
    public static final String URL_KAMCO_CHECK_SERIAL = "http://library.quavolio.com/serial_check.asp";

    /**
     * Service endpoints are built by appending operation names to these base paths, so changing a
     * base path changes every URL derived from it.
     */
    public static final String URL_MEMBER = URL_PREFIX + "/Member.svc";
    public static final String URL_ORDER = URL_PREFIX + "/Order.svc";
    public static final String URL_SET_APP_INSTALLATION = URL_MEMBER + "/SetAppInstallation";
    public static final String URL_GET_LAST_EBOOK_ORDER_NO = URL_ORDER + "/GetLasteBookOrderNo";

    public static final String URL_PRODUCT = URL_PREFIX + "/Product.svc";
    public static final String URL_SET_MOBILE_NOTIKEY = URL_PRODUCT + "/SetMobileNotikey";
    public static final String URL_CLEAR_MOBILE_NOTIKEY = URL_PRODUCT + "/ClearMobileNotiKey";
    
    public static final String URL_EBOOKAPP = URL_PREFIX + "/EbookApp.svc";
    public static final String URL_GET_EBOOK_KEPUB_GOODS_NO = URL_EBOOKAPP + "/GetEbookKepubGoodsNo";
    public static final String URL_GET_EBOOK_USER_INFO = URL_EBOOKAPP + "/GetEbookUserInfo";
    
    public static final String URL_EBOOKADMIN = URL_PREFIX + "/eBookAdmin";
    public static final String URL_EBOOK_APP_POPUP_DATA = URL_EBOOKADMIN + "/eBookAppPopupData.txt";
    public static final String URL_GET_EBOOK_CATEGORY_LIST = URL_EBOOKAPP + "/GetEbookCategoryList";
    public static final String URL_GET_EBOOK_BLOG_ART_LIST = URL_EBOOKAPP + "/GetEbookBlogArtList";
    
    //여기서 부터 e북전용 api URL
    //북클럽
    public static final String URL_EBOOK_BOOK_CLUB = URL_PREFIX_EBOOK + "/BookClub";
    public static final String URL_EBOOK_BOOK_CLUB_BESTSELLERS_DAY = URL_EBOOK_BOOK_CLUB + "/BestSellersDay";
    public static final String URL_EBOOK_BOOK_CLUB_BESTSELLERS_WEEK = URL_EBOOK_BOOK_CLUB + "/BestSellersWeek";
    public static final String URL_EBOOK_BOOK_CLUB_BESTSELLERS_MONTH = URL_EBOOK_BOOK_CLUB + "/BestSellersMonth";
    public static final String URL_EBOOK_BOOK_CLUB_BOOK_CLUB_LIST = URL_EBOOK_BOOK_CLUB + "/BookClubList";
    public static final String URL_EBOOK_BOOK_CLUB_BOOK_CLUB_SERIES_LIST = URL_EBOOK_BOOK_CLUB + "/BookClubSeriList";
    public static final String URL_EBOOK_BOOK_CLUB_USER_RECOMMEND = URL_EBOOK_BOOK_CLUB + "/UserReCommend";
    //주문
    public static final String URL_EBOOK_ORDER = URL_PREFIX_EBOOK + "/Order";
    public static final String URL_EBOOK_ORDER_BOOKCLUBUSERINFO = URL_EBOOK_ORDER + "/BookClubUserInfo";
    //쿠폰
    public static final String URL_EBOOK_COUPON = URL_PREFIX_EBOOK + "/Coupon";
    public static final String URL_EBOOK_COUPON_BOOK_CLUB_COUPON_INSERT = URL_EBOOK_COUPON + "/BookClubCoupInsert";
    

    private static final String LOGTAG = "yes24api";

    /**
     * Runs one GET on its own thread and stores the body in result. Callers must join() before
     * getResult(), because result stays null until run() finishes; it also stays null on a non-200
     * status or any exception.
     */
    public static class syncHttpThread extends Thread {
        String url;
        String result = null;
        public syncHttpThread(String url) {
            this.url = url;
        }

        public String getResult() {
            return result;
        }

        @Override
        public void run() {
            try {
                URL urlObj = new URL(Const.toDomain(url));
                HttpURLConnection con = (HttpURLConnection)urlObj.openConnection();
                if (con != null) {

                    // Any status other than 200 leaves result null, which the calling methods
                    // treat as failure.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        StringBuilder sb = new StringBuilder();

                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        // readLine drops line terminators, so a multi-line body comes back joined
                        // with no newlines between the lines.
                        for (String line = in.readLine(); line != null; line = in.readLine()) {
                            sb.append(line);
                        }
                        in.close();
                        result = sb.toString();
                    }
                } else {
                    Log.w(LOGTAG, "http url connection is null");
                }
            } catch (Exception e) {
                Log.e(LOGTAG, e.toString());
            }
        }
    }

    /**
     * Registers the push key for this device and returns true only when the server answered HTTP
     * 200, even if the body was empty.
     */
    public static boolean SetMobileNotiKey(Context context, String pushkey) {
        boolean ret = false;

        try {
            UserInfo userInfo = CremaAccountManager.getInstance().getYes24UserInfo();
            // Falls back to member number "0" when no account is signed in, so the key is still
            // sent for the device.
            String memNo = "0";

            if (userInfo != null) {
                memNo = userInfo.userNo;
            }

            // Only the device model is URL-encoded with UTF-8; the push key, OS release and secure
            // Android ID are appended unchanged.
            String url = URL_SET_MOBILE_NOTIKEY + "?memno=" + memNo + "&notikey=" + pushkey + "&oskind=android" + "&osversion=" + Build.VERSION.RELEASE + "&hdkind=" + URLEncoder.encode(Build.MODEL,"utf-8")
                    + "&hdkey=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "&apppid=" + PID;
            Log.i(LOGTAG, "set push key url : " + url);
            syncHttpThread shThread = new syncHttpThread(url);
            shThread.start();
            // join blocks the calling thread until the request completes, and it also makes the
            // worker's result field visible to this thread.
            shThread.join();

            if (shThread.getResult() != null) {
                ret = true;
            }

        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
        }


        return ret;
    }

    public static boolean ClearMobileNotiKey(Context context) {
        boolean ret = false;

        try {

            // The device is identified only by its Android ID and the app id, the same hdkey and
            // apppid values sent when the key was set.
            String url = URL_CLEAR_MOBILE_NOTIKEY + "?hdkey=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "&apppid=" + PID;
            Log.i(LOGTAG, "clear push key url : " + url);

            syncHttpThread shThread = new syncHttpThread(url);
            shThread.start();
            shThread.join();

            if (shThread.getResult() != null) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
        }


        return ret;
    }


    /**
     * Reports an install of the given app version for a member and returns true on any HTTP 200
     * reply.
     */
    public static boolean  SetAppInstallation(String memNo, String versionName) {
        boolean ret = false;

        try {
            String url = URL_SET_APP_INSTALLATION + "?memno=" + memNo + "&apppid=" + PID + "&appver=" + versionName;
            Log.i(LOGTAG, "set app installation url : " + url);

            syncHttpThread shThread = new syncHttpThread(url);
            shThread.start();
            shThread.join();

            if (shThread.getResult() != null) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
        }

        return ret;
    }

    /**
     * Asks for the newest published version of this app, keyed by its package name.
     */
    public static String GetLatestVersion(Context context) {

        String version = null;

        try {
            String url = URL_APP_VERSION + "?id=" + context.getPackageName();
            Log.i(LOGTAG, "GetLatestVersion url : " + url);

            syncHttpThread shThread = new syncHttpThread(url);
            shThread.start();
            shThread.join();

            // The raw response body is returned unparsed, or null when the request failed.
            version = shThread.getResult();

        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
        }

        return version;
    }

    /**
     * Fetches the member's latest e-book order and returns the OrderDate string from its JSON
     * reply.
     */
    public static String GetLasteBookOrderNo(String memNo) {
        String orderDate = null;

        try {
            String url = URL_GET_LAST_EBOOK_ORDER_NO + "?memberNo=" + memNo;
            Log.i(LOGTAG, "GetLasteBookOrderNo url : " + url);

            String result = null;
            HttpAsyncTask hat = new HttpAsyncTask();

            // get() waits on the AsyncTask, so this call blocks its caller just like the
            // thread-based methods.
            result = hat.execute(url).get();
            // parsing
            JsonParser jParser = new JsonParser();

            // A null body throws here and a non-object reply fails the cast; a missing OrderDate
            // key throws on the next line. In each case the catch logs the error and null is
            // returned.
            JsonObject jResult = (JsonObject) jParser.parse(result);
            orderDate = jResult.get("OrderDate").getAsString();

        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
        }
        return orderDate;
    }

    /**
     * Performs the same fetch as syncHttpThread but runs through AsyncTask, so the result comes
     * back through get(). Only the first URL argument is used.
     */
    private static class HttpAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String ret = null;
            try {
                URL url = new URL(Const.toDomain(urls[0]));
                HttpURLConnection con = (HttpURLConnection)url.openConnection();
                if (con != null) {

                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        StringBuilder sb = new StringBuilder();

                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        for (String line = in.readLine(); line != null; line = in.readLine()) {
                            sb.append(line);
                        }
                        in.close();
                        ret = sb.toString();
                    }
                } else {
                    Log.w(LOGTAG, "http url connection is null");
                }
            } catch (Exception e) {
                Log.e(LOGTAG, e.toString());
            }

            return ret;
        }

    }
}

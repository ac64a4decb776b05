/*
 * Static helpers that tie device settings, stored preferences, the local book database and a
 * remote order lookup together. Orientation and the store id both go through the shared "pref"
 * preferences file: saveStoreId copies the device_vendor system setting into "store_id", and
 * getStoreId reads that value back. deleteBook removes one book's rows, files, annotations and
 * config file, then clears product-level rows once no entry of that product remains. isNewerOrder
 * decides whether the server holds a purchase newer than the latest one stored locally.
 */
package app.book.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.util.prefs.PrefManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.utilPdfThumNail;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.quavolio.ebook.api.Yes24API;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("HardwareIds")
public class AppUtil
{
    public static String getSerial()
    {
        return Build.SERIAL;
    }

    /**
     * The context must be an Activity or the casts throw ClassCastException. With
     * KEY_ROTATION_EPUB unset or false the screen is forced to portrait. When it is true the
     * screen is landscape, or reverse landscape when BookUtils.isCrema0710 is set.
     */
    public static void setRotationLock(Context context)
    {
        PrefManager prefManager = PrefManager.getInstance(context, "pref");
        
        if(prefManager.getBoolean("KEY_ROTATION_EPUB", false))
        {
            if(!BookUtils.isCrema0710)
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        else
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void saveStoreId(Intent data, Context context)
    {
        String vendor = AppUtil.getDeviceVendor(context);
        Logger.info("park", "----setIntentStore-----" + vendor);

        // A null or empty vendor leaves any previously saved store_id untouched.
        if(!TextUtils.isEmpty(vendor))
        {
            PrefManager.getInstance(context, "pref").putString("store_id", vendor);
        }
    }

    public static void deleteBook(BookInfo bookInfo, DBHelper dbHelper, Context context)
    {
        // The per-book config file is located from storeId and ebookCode, and it is removed only
        // after the database rows, book files and annotations.
        File filedir = new File(com.lanbevia.runaengine.common.BDBUtil.CheckAndBaseConfigPath(context, bookInfo.storeId) + File.separator, bookInfo.ebookCode + ".cfg");
        Logger.debug("redpig", "===== filedir : " + filedir);

        // 책장정보삭제
        dbHelper.deleteBookInfo(bookInfo.storeId, bookInfo.userNo, bookInfo.ebookCode, bookInfo.productCode, bookInfo.sellerOrderCd, bookInfo.saleType);
        // 파일삭제
        BookUtils.deleteBookFiles(bookInfo);
        // 어노테이션삭제
        dbHelper.forceDeleteBookAnnotationAll(bookInfo.ebookId, bookInfo.storeId);
        if (filedir.exists())
            filedir.delete();

        // Thumbnails are cleared only for contentsType PDF or PDF_KPC; a null contentsType skips
        // this step.
        if(bookInfo.contentsType != null && (bookInfo.contentsType.equals("PDF") || bookInfo.contentsType.equals("PDF_KPC")))
            utilPdfThumNail.deleteThumNailAll(bookInfo);

        // Looks for rows that still share this productCode, sellerOrderCd and saleType. This
        // book's own row was deleted above, so an empty list means it was the last one.
        ArrayList<BookInfo> list = dbHelper.selectSetBookInfoPage(bookInfo.productCode, "lastReadDate", 0, 0, "", 0, bookInfo.sellerOrderCd, bookInfo.saleType);

        if(list.size() == 0)
        {
            // Product-level cleanup runs only when productType is set and is not the string "0"; a
            // null or "0" productType keeps those rows.
            if(bookInfo.productType != null && !bookInfo.productType.equals(Integer.toString(0)))
            {
                // 정보삭제
                dbHelper.deleteBookInfoUseProductCode(bookInfo.productCode, bookInfo.sellerOrderCd, bookInfo.saleType);
                // 어노테이션삭제
                dbHelper.forceDeleteBookAnnotationAll(bookInfo.ebookId, bookInfo.storeId);
                File filedir1 = new File(com.lanbevia.runaengine.common.BDBUtil.CheckAndBaseConfigPath(context, bookInfo.storeId) + File.separator + bookInfo.ebookCode + ".cfg");
                if(filedir1.exists())
                    filedir1.delete();
            }
        }
    }

    /**
     * Returns true when no local purchase exists or when the server's latest order time is
     * strictly later than the local one. Equal or earlier times, and any exception, give false.
     * The userNo argument is only sent to the API, while the local query uses the logged-in
     * account's userNo.
     */
    public static boolean isNewerOrder(String userNo, DBHelper dbHelper)
    {
        try
        {
            // The "HH" pattern is the 24-hour clock field, so both sides are parsed with the same
            // rule and compare consistently with each other.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String lastePurchaseInfo = Yes24API.GetLasteBookOrderNo(userNo);
            Date index = dateFormat.parse(lastePurchaseInfo);
            // Element 0 is taken as the local reference, so the result depends on the order that
            // selectPurchaseInfo applies for the orderDate argument.
            ArrayList<PurchaseInfo> purchaseInfos = dbHelper.selectPurchaseInfo(CremaAccountManager.getInstance().getYes24UserInfo().userNo, "orderDate", null, false, false, null);

            if(purchaseInfos == null || purchaseInfos.size() == 0)
                return true;
            else
            {
                PurchaseInfo dbPurchaseInfo = purchaseInfos.get(0);
                Date dbdate = dateFormat.parse(dbPurchaseInfo.orderDate);

                // Example: a server time of 10:00:01 against a stored 10:00:00 on the same day
                // gives compareTo 1, so the method returns true. Identical times give 0, so it
                // returns false.
                if(index.compareTo(dbdate) > 0)
                    return true;
                else
                    return false;
            }
        }
        catch(Exception e)
        {
            // Any failure, such as a response that does not match the pattern, is logged, and the
            // method falls through to false.
            Logger.error("yes24", e.toString());
        }

        return false;
    }

    public static String getStoreId(Context context)
    {
        return PrefManager.getInstance(context, "pref").getString("store_id");
    }

    public static String getDeviceVendor(Context context)
    {
        // Settings.System.getString returns null when the device_vendor key is absent.
        return Settings.System.getString(context.getContentResolver(), "device_vendor");
    }
}

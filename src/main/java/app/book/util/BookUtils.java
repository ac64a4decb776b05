/*
 * Static helpers for an Android e-book client: they record the device model in public static
 * flags, answer rental and sale-type questions for purchase records, build remaining-time text,
 * map error codes to localized messages, convert date strings and delete a book's files from
 * storage. detectDeviceModel fills the model flags from Build.MODEL. isStandardModel reads those
 * flags, isTtsEnabled reads isStandardModel, and isPdfViewable reads isTtsEnabled, so those
 * answers are only meaningful after detection has run. The deletion helpers funnel through
 * clearPath into deleteRecursively. Date helpers use Joda-Time or SimpleDateFormat, and most of
 * them return an empty string, null or false when parsing fails.
 */
package app.book.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.ExternalStorageHelper;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;

import app.res.ResourceIds;
import app.util.prefs.PrefManager;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormat;

public class BookUtils {
    /**
     * Log tag used by convertDateFormat when parsing fails.
     */
    public static final String TAG = "j";
    static DecimalFormat decimalFormat = new DecimalFormat("####");
    /**
     * Model flags start false and are only ever set to true, by detectDeviceModel; nothing in this
     * class clears them, so they keep whatever the last detection set.
     */
    public static boolean isCrema0610 = false;
    public static boolean isKepub = false;
    public static boolean isCrema0630 = false;
    public static boolean isCrema0640 = false;
    public static boolean isCrema0710 = false;
    public static boolean isCrema1010 = false;
    public static boolean isCrema0660 = false;
    public static boolean isCrema0670 = false;
    public static boolean isCrema0650 = false;
    public static boolean isCrema0640N = false;
    public static boolean isCrema0680 = false;
    public static boolean isCrema0690PW = false;
    public static boolean isCrema0690PB = false;
    public static boolean isCremaSpecial = false;
    public static boolean isPaper = false;
    public static boolean isPaperLite = false;
    /**
     * Starts true and is cleared only when detectDeviceModel falls through to its default case.
     */
    public static boolean isKnownModel = true;
    public static boolean isDevMode = false;
    public static boolean isEmulator = false;
    /**
     * Returned by getAppVersion when it is called with a null context.
     */
    public static String fallbackVersion = null;
    public static String defaultStoragePath = null;
    /**
     * Second condition of isAdbEnabled; while this stays false, isAdbEnabled returns false
     * whatever the system setting says.
     */
    public static boolean isAdbAllowed = false;
    public static boolean skipLauncherCategory = false;

    /**
     * Converts density-independent pixels to pixels using the context's display metrics, and the
     * int cast truncates the result: at density 1.5, 15dp gives 22.5 and returns 22, while at
     * density 2.0, 16dp returns 32.
     */
    public static int dpToPx(float dp, Context context) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Sums byte lengths depth-first: a directory adds up the sizes of its children, and a plain
     * file returns its own length.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = dir.length();
        }
        return size;
    }

    // 대여 남은 시간 텍스트
    public static String getRentRemainText(Context context, PurchaseInfo purchaseInfo) {
        // Builds the remaining-rental text, checking in a fixed order: a start still in the future
        // returns rent_date_disable before expiry is looked at, then an end already passed returns
        // remain_date_over, and otherwise a formatted countdown is returned; any exception, such
        // as a null saleType or an unparsable date, returns rent_date_error.
        DateTime today;
        DateTime dateTimeEnd;
        DateTime dateTimeStart;
        DateTime dateTimeBookclef;

        try {
            today = new DateTime();
            dateTimeEnd = new DateTime(purchaseInfo.rentEndDate);
            dateTimeStart = new DateTime(purchaseInfo.rentStartDate);

            // For sale type "3" the effective end is the earlier of rentEndDate and
            // bookclubEndDate plus 30 days.
            if (purchaseInfo.saleType.equals("3")) {
                dateTimeBookclef = new DateTime(purchaseInfo.bookclubEndDate).plusDays(30);
                if (dateTimeBookclef.isBefore(dateTimeEnd)) {
                    dateTimeEnd = dateTimeBookclef;
                }
            }

            Duration dateTimeDuration = new Duration(today, dateTimeEnd);
            Duration dateTimeDurationW = new Duration(dateTimeStart, today);
            long dateTimeDurationPosisiton = dateTimeDurationW.getStandardSeconds() ;
            long dateTimeDurationLong = dateTimeDuration.getStandardSeconds() ;

            if(dateTimeDurationPosisiton < 0 ){
                return context.getString(ResourceIds.rent_date_disable) ;
            }else if(dateTimeDurationLong < 0 ){
                return context.getString(ResourceIds.remain_date_over) ;
            }else {
                // yearMonthDayTime splits the gap into calendar fields, so each field holds only
                // its remainder and never the whole span.
                Period period = new Period(today, dateTimeEnd, PeriodType.yearMonthDayTime());
                int hours = period.getHours();
                int minutes = period.getMinutes();
                int days = period.getDays();
                int months = period.getMonths();
                int years = period.getYears();



                String remainDate = "";
                // Only the two largest non-zero units are shown. For 0 years, 0 months, 2 days and
                // 5 hours left, the days branch produces the day-and-hour text with 2 and 5.
                if (years > 0) {
                    remainDate = String.format("%d년 %d개월 남음", years, months);
                } else if(months > 0) {
                    remainDate = String.format("%d개월 %d일 남음", months, days);
                } else if (days > 0) {
                    remainDate = String.format("%d일 %d시간 남음", days, hours);
                } else {
                    remainDate = String.format("%d시간 %d분 남음", hours, minutes);
                }
                return remainDate;
            }

        } catch (Exception e) {
            Logger.error("bookstore", "getRentRemainDate : " + e.toString());
            return context.getString(ResourceIds.rent_date_error) ;
        }
    }

    // Error 특정 번호 메세지로 변경해줌
    public static String getErrorMessage(Context context, String errNumber) {
        // Null input returns a fixed English string rather than throwing.
        if (errNumber == null) return "Uncommon Error";
        else if (context == null) return "Uncommon Error context is null";

        // Every matched code gets the upper-cased code in a "[0x...]" prefix followed by its
        // message. An unmatched code drops the prefix and is returned exactly as passed in.
        String errMsg = String.format("[0x%s]", errNumber.toUpperCase());

        if (errNumber.equalsIgnoreCase("01120C00L") || errNumber.equalsIgnoreCase("C1120C01L")
                || errNumber.equalsIgnoreCase("C1120C02L") || errNumber.equalsIgnoreCase("C1120C03L")
                || errNumber.equalsIgnoreCase("C1120C04L") || errNumber.equalsIgnoreCase("C1120C05L")
                || errNumber.equalsIgnoreCase("C1120C06L") || errNumber.equalsIgnoreCase("C1120C07L")
                || errNumber.equalsIgnoreCase("C1120C08L") || errNumber.equalsIgnoreCase("C1120C09L")
                || errNumber.equalsIgnoreCase("C1120C0AL")) {
            errMsg += context.getString(ResourceIds.Error_drm_message03);
        } else if (errNumber.equalsIgnoreCase(Integer.toHexString(4) + "L")
                || errNumber.equalsIgnoreCase(Integer.toHexString(1)
                + "L") || errNumber.equalsIgnoreCase(Integer.toHexString(2)
                + "L") || errNumber.equalsIgnoreCase(Integer.toHexString(3)
                + "L")) {
            errMsg += context.getString(ResourceIds.need_check_network);
        } else if (errNumber.equalsIgnoreCase("C1120001L")) {
            errMsg += context.getString(ResourceIds.C1120001L);
        } else if (errNumber.equalsIgnoreCase("C1120002L")) {
            errMsg += context.getString(ResourceIds.C1120002L);
        } else if (errNumber.equalsIgnoreCase("C1120003L")) {
            errMsg += context.getString(ResourceIds.C1120003L);
        } else if (errNumber.equalsIgnoreCase("C1120004L")) {
            errMsg += context.getString(ResourceIds.C1120004L);
        } else if (errNumber.equalsIgnoreCase("C1120005L")) {
            errMsg += context.getString(ResourceIds.C1120005L);
        } else if (errNumber.equalsIgnoreCase("C1120006L")) {
            errMsg += context.getString(ResourceIds.C1120006L);
        } else if (errNumber.equalsIgnoreCase("C1120007L")) {
            errMsg += context.getString(ResourceIds.C1120007L);
        } else if (errNumber.equalsIgnoreCase("C1120008L")) {
            errMsg += context.getString(ResourceIds.C1120008L);
        } else if (errNumber.equalsIgnoreCase("C1120009L")) {
            errMsg += context.getString(ResourceIds.C1120009L);
        } else if (errNumber.equalsIgnoreCase("C112000AL")) {
            errMsg += context.getString(ResourceIds.C112000AL);
        } else if (errNumber.equalsIgnoreCase("C112000BL")) {
            errMsg += context.getString(ResourceIds.C112000BL);
        } else if (errNumber.equalsIgnoreCase("C112000CL")) {
            errMsg += context.getString(ResourceIds.C112000CL);
        } else if (errNumber.equalsIgnoreCase("C112000DL")) {
            errMsg += context.getString(ResourceIds.C112000DL);
        } else if (errNumber.equalsIgnoreCase("C112000EL")) {
            errMsg += context.getString(ResourceIds.C112000EL);
        } else if (errNumber.equalsIgnoreCase("C112000FL")) {
            errMsg += context.getString(ResourceIds.C112000FL);
        } else if (errNumber.equalsIgnoreCase("C1120010L")) {
            errMsg += context.getString(ResourceIds.C1120010L);
        } else if (errNumber.equalsIgnoreCase("C1120011L")) {
            errMsg += context.getString(ResourceIds.C1120011L);
        } else if (errNumber.equalsIgnoreCase("C1120012L")) {
            errMsg += context.getString(ResourceIds.C1120012L);
        } else if (errNumber.equalsIgnoreCase("C1120013L")) {
            errMsg += context.getString(ResourceIds.C1120013L);
        } else if (errNumber.equalsIgnoreCase("C1120014L")) {
            errMsg += context.getString(ResourceIds.C1120014L);
        } else if (errNumber.equalsIgnoreCase("C1120015L")) {
            errMsg += context.getString(ResourceIds.C1120015L);
        } else if (errNumber.equalsIgnoreCase("C1120016L")) {
            errMsg += context.getString(ResourceIds.C1120016L);
        } else if (errNumber.equalsIgnoreCase("C1120017L")) {
            errMsg += context.getString(ResourceIds.C1120017L);
        } else if (errNumber.equalsIgnoreCase("C1120018L")) {
            errMsg += context.getString(ResourceIds.C1120018L);
        } else if (errNumber.equalsIgnoreCase("C1120019L")) {
            errMsg += context.getString(ResourceIds.C1120019L);
        } else if (errNumber.equalsIgnoreCase("C112001AL")) {
            errMsg += context.getString(ResourceIds.C112001AL);
        } else if (errNumber.equalsIgnoreCase("C112001BL")) {
            errMsg += context.getString(ResourceIds.C112001BL);
        } else if (errNumber.equalsIgnoreCase("C112001CL")) {
            errMsg += context.getString(ResourceIds.C112001CL);
        } else if (errNumber.equalsIgnoreCase("C112001DL")) {
            errMsg += context.getString(ResourceIds.C112001DL);
        } else if (errNumber.equalsIgnoreCase("C112001EL")) {
            errMsg += context.getString(ResourceIds.C112001EL);
        } else if (errNumber.equalsIgnoreCase("C112001FL")) {
            errMsg += context.getString(ResourceIds.C112001FL);
        } else if (errNumber.equalsIgnoreCase("C1120020L")) {
            errMsg += context.getString(ResourceIds.C1120020L);
        } else if (errNumber.equalsIgnoreCase("C1120021L")) {
            errMsg += context.getString(ResourceIds.C1120021L);
        } else if (errNumber.equalsIgnoreCase("C1120022L")) {
            errMsg += context.getString(ResourceIds.C1120022L);
        } else if (errNumber.equalsIgnoreCase("C1120023L")) {
            errMsg += context.getString(ResourceIds.C1120023L);
        } else if (errNumber.equalsIgnoreCase("C1120024L")) {
            errMsg += context.getString(ResourceIds.C1120024L);
        } else if (errNumber.equalsIgnoreCase("C1120400L")) {
            errMsg += context.getString(ResourceIds.C1120400L);
        } else if (errNumber.equalsIgnoreCase("C1120401L")) {
            errMsg += context.getString(ResourceIds.C1120401L);
        } else if (errNumber.equalsIgnoreCase("C1120402L")) {
            errMsg += context.getString(ResourceIds.C1120402L);
        } else if (errNumber.equalsIgnoreCase("C1120403L")) {
            errMsg += context.getString(ResourceIds.C1120403L);
        } else if (errNumber.equalsIgnoreCase("C1120404L")) {
            errMsg += context.getString(ResourceIds.C1120404L);
        } else if (errNumber.equalsIgnoreCase("C1120405L")) {
            errMsg += context.getString(ResourceIds.C1120405L);
        } else if (errNumber.equalsIgnoreCase("C1120406L")) {
            errMsg += context.getString(ResourceIds.C1120406L);
        } else if (errNumber.equalsIgnoreCase("C1120407L")) {
            errMsg += context.getString(ResourceIds.C1120407L);
        } else if (errNumber.equalsIgnoreCase("C1120408L")) {
            errMsg += context.getString(ResourceIds.C1120408L);
        } else if (errNumber.equalsIgnoreCase("C1120409L")) {
            errMsg += context.getString(ResourceIds.C1120409L);
        } else if (errNumber.equalsIgnoreCase("C112040AL")) {
            errMsg += context.getString(ResourceIds.C112040AL);
        } else if (errNumber.equalsIgnoreCase("C112040BL")) {
            errMsg += context.getString(ResourceIds.C112040BL);
        } else if (errNumber.equalsIgnoreCase("C112040CL")) {
            errMsg += context.getString(ResourceIds.C112040CL);
        } else if (errNumber.equalsIgnoreCase("C1120800L")) {
            errMsg += context.getString(ResourceIds.C1120800L);
        } else if (errNumber.equalsIgnoreCase("C1120801L")) {
            errMsg += context.getString(ResourceIds.C1120801L);
        } else if (errNumber.equalsIgnoreCase("C1120802L")) {
            errMsg += context.getString(ResourceIds.C1120802L);
        } else if (errNumber.equalsIgnoreCase("C1120803L")) {
            errMsg += context.getString(ResourceIds.C1120803L);
        } else if (errNumber.equalsIgnoreCase("C1120808L")) {
            errMsg += context.getString(ResourceIds.C1120808L);
        } else {
            // Integer.toHexString(-1000) is the two's-complement form "fffffc18", so this compares
            // against "fffffc18L", ignoring case.
            if (errNumber.equalsIgnoreCase(Integer.toHexString(-1000) + "L")) {
                errMsg += context.getString(ResourceIds.M112000FL);
            } else {
                errMsg = errNumber;
            }
        }

        return errMsg;
    }

    // 날짜 포맷 변경
    public static String convertDateFormat(String dateTime, String fromFormat, String toFormat) {
        // Parses dateTime with fromFormat and re-renders it with toFormat; a bad pattern or an
        // unparsable input is logged and yields an empty string, not null.
        String date = "";
        try {
            SimpleDateFormat existingDateFormat = new SimpleDateFormat(fromFormat);
            SimpleDateFormat desiredDateFormat = new SimpleDateFormat(toFormat);

            Date date2 = existingDateFormat.parse(dateTime);
            date = desiredDateFormat.format(date2);
        } catch (Exception e) {
            Logger.errorWithException(TAG, "toDateFormat", e);
        }
        return date;
    }

    // 날짜를 UTC 포맷 문자열로 변경
    public static String formatUtcDate(Date date) {
        // The Z pattern letter writes the offset as "+0000" because the formatter's zone is fixed
        // to UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return dateFormat.format(date);
    }

    /**
     * Sets at most one flag in the switch from the upper-cased model name, and the switch clears
     * isKnownModel when no case matches. The contains checks below then run on Build.MODEL as-is,
     * so they are case-sensitive and can raise isCrema1010 even when the switch has already set
     * another flag.
     */
    public static void detectDeviceModel() {
        switch (Build.MODEL.toUpperCase()) {
            case "KEPUB_CREMA":
                isKepub = true;
                break;
            case "CREMA-0610L":
                isCrema0610 = true;
                break;
            case "CREMA-0630L":
                isCrema0630 = true;
                break;
            case "CREMA-0640L":
                isCrema0640 = true;
                break;
            case "PAPER LITE":
                isPaperLite = true;
                break;
            case "PAPER":
                isPaper = true;
                break;
            case "CREMA-0640N":
                isCrema0640N = true;
                break;
            case "CREMA-0650L":
                isCrema0650 = true;
                break;
            case "CREMA-0710C":
                isCrema0710 = true;
                break;
            case "CREMA-1010P":
                isCrema1010 = true;
                break;
            case "CREMA-0660L":
                isCrema0660 = true;
                break;
            case "CREMA-0670C":
                isCrema0670 = true;
                break;
            case "CREMA-0680S":
                isCrema0680 = true;
                break;
            case "CREMA0690PW":
                isCrema0690PW = true;
                break;
            case "CREMA0690PB":
                isCrema0690PB = true;
                break;
            case "CREMA S PRO":
            case "CREMA MOTIF":
                isCremaSpecial = true;
                break;
            default:
                isKnownModel = false;
                break;
        }

        if (Build.MODEL.contains("SM-P900")) {
            isCrema1010 = true;
        } else if (Build.MODEL.contains("NEXUS")) {
            isCrema1010 = true;
        } else if (Build.MODEL.contains("LG")) {
            isCrema1010 = true;
        } else if (Build.MODEL.contains("IM-A900L")) {
            isCrema1010 = true;
        } else if (Build.MODEL.contains("SM-G930L")) {
            isCrema1010 = true;
        }

        // Logs the raw model name and the device serial at verbose level.
        Logger.verbose("qq", "qq MODEL:" + Build.MODEL + " /serial :" + Build.SERIAL);
    }

    /**
     * For drmType "2" or "3" the saved file and the extracted folder are removed; any other type
     * removes the saved file and, when contentsType is known, the extension-suffixed file and the
     * UNDRM copy. The sync file and the cached thumbnail and cover images are then deleted in
     * every case.
     */
    public static void deleteBookFiles(BookInfo bookInfo) {
        if (bookInfo.drmType.equals("2") || bookInfo.drmType.equals("3")) {
            clearPath(bookInfo.savePath);

            String extractPath = bookInfo.getExtractPath();
            clearPath(extractPath);
        } else {
            clearPath(bookInfo.savePath);

            if (bookInfo.contentsType != null) {
                deleteUndrmFiles(bookInfo);
            }
        }

        // 동기화 파일 삭제
        File syncFile = new File(Const.defaultSyncTag, bookInfo.ebookCode + Const.defaultSyncKey);
        if (syncFile.exists()) {
            syncFile.delete();
        }

        //썸네일 삭제
        File file = new File(HashUtils.buildHashedPath(bookInfo.thumbnailUrl, Const.getThumbnailPath()));
        if (file.exists()) {
            file.delete();
        }

        // The cover is looked up only when a cover URL exists, using the same hashed-path scheme
        // as the thumbnail.
        if (!TextUtils.isEmpty(bookInfo.coverUrl)) {
            file = new File(HashUtils.buildHashedPath(bookInfo.coverUrl, Const.getThumbnailPath()));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Deletes a directory's contents and then the directory itself; for a plain file the same call
     * deletes the file.
     */
    public static void clearPath(String path) {
        deleteRecursively(path, true);
    }

    // 도서 삭제후 그에 따른 파일삭제
    public static void deleteSavedBook(String path, String contentsType) {
        // A throwaway BookInfo carries only the two fields that deleteUndrmFiles reads.
        BookInfo bookInfo = new BookInfo();
        bookInfo.savePath = path;
        bookInfo.contentsType = contentsType;

        deleteUndrmFiles(bookInfo);
    }

    /**
     * An empty path is ignored. listFiles returns null for a missing path or a plain file, so only
     * the final delete runs then. Subdirectories are always removed whole through clearPath, and
     * isDeleteDir affects only the top-level directory.
     */
    public static void deleteRecursively(String path, boolean isDeleteDir) {

        if (TextUtils.isEmpty(path))
            return;

        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    if (file.isDirectory())
                        BookUtils.clearPath(file.getAbsolutePath());
                    else
                        file.delete();
                }
            }
        }
        if (isDeleteDir)
            dir.delete();
    }

    public static boolean isAdbEnabled(Context context) {
        // True only when the system's ADB setting is 1 and isAdbAllowed is also true.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1 && isAdbAllowed;
    }

    /**
     * The "savePath" preference picks the target: 1 selects external, 2 selects secondary, and
     * anything else stays internal. Only the secondary target queries the root from
     * ExternalStorageHelper; the others query the primary external storage directory.
     */
    public static boolean hasEnoughStorage(Context context, long needBytes) {
        PrefManager pref = PrefManager.getInstance(context, "pref");
        String downPath = Const.storageInternal;
        int mode = pref.getInt("savePath");
        if (mode == 1)
            downPath = Const.storageExternal;
        else if (mode == 2)
            downPath = Const.storageSecondary;

        StatFs statFs;
        if (downPath.equals(Const.storageSecondary)) {
            statFs = new StatFs(ExternalStorageHelper.getExternalStorageRoot(context));
        } else {
            statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        }
        // Casting to long before the multiply avoids int overflow: 1,000,000 blocks of 4096 bytes
        // is about 4.1 GB, which is past the int range.
        long bytesAvailable = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        return (bytesAvailable >= needBytes);
    }

    /**
     * Checks run in order. A non-numeric chapterNo or a null path throws and is caught, returning
     * false; for example chapterNo "3" with start and end paths that contain "html" in any case
     * passes.
     */
    public static boolean isValidAnnotation(BookAnnotation annotation) {
        try {
            int chapterIdx = Integer.parseInt(annotation.chapterNo);
            if (chapterIdx < 0)
                return false; // 챕터 인덱스가 음수이면 유효하지 않은 어노테이션

            if (annotation.startPath.toUpperCase().indexOf("HTML") < 0)
                return false; // 시작 경로에 HTML 이 없으면 유효하지 않은 어노테이션

            if (annotation.syncTypeCd.equals("1"))
                return true; // sync_type=1 이면 유효한 어노테이션

            return (annotation.endPath.toUpperCase().indexOf("HTML") >= 0); // 끝 경로에도 HTML 이 있어야 유효한 어노테이션
        } catch (Exception e) {
            return false;
        }
    }

    // 저장된 대여 종료일과 구매 정보의 대여 종료일이 다른지 확인
    public static boolean isRentEndChanged(BookInfo bookInfo, PurchaseInfo purchaseInfo) {
        // Only sale types "2" and "3" are compared, and only when both end dates are non-empty;
        // the comparison is an exact string match, so the same instant written in two formats
        // counts as changed.
        try {
            if (bookInfo.saleType.equals("2") || bookInfo.saleType.equals("3")) {
                if (!TextUtils.isEmpty(bookInfo.rentEndDate) && !TextUtils.isEmpty(purchaseInfo.rentEndDate)) {
                    return !bookInfo.rentEndDate.equals(purchaseInfo.rentEndDate);
                }
            }
        } catch (Exception e) {
            Logger.error("bookstore", e.toString());
        }
        return false;
    }

    public static boolean isRentAvailable(PurchaseInfo purchaseInfo) {
        DateTime fromDate;
        DateTime toDate;
        DateTime now;
        DateTime toBookclefDate;

        try {
            // rentStartDate is parsed but never compared; if it fails to parse, the method still
            // returns false.
            fromDate = DateTime.parse(purchaseInfo.rentStartDate);
            toDate = DateTime.parse(purchaseInfo.rentEndDate);
            now = DateTime.now();

            if (purchaseInfo.saleType.equals("3")) {
                toBookclefDate = new DateTime(purchaseInfo.bookclubEndDate).plusDays(30);

                if (toBookclefDate.isBefore(toDate)) {
                    toDate = toBookclefDate;
                }
            }

            // The check is strict: exactly at the effective end time the rental is already
            // unavailable.
            return now.isBefore(toDate);
        } catch (Exception e) {
            Logger.error("bookstore", "isAvailableRent : " + e.toString());
            return false;
        }
    }

    public static boolean isPdfViewable(PurchaseInfo purchaseInfo, BookInfo bookInfo) {
        // The book record takes priority when present; BookInfo is assignable to PurchaseInfo, so
        // either one can be read through the same fields.
        PurchaseInfo info = bookInfo == null ? purchaseInfo : bookInfo;
        // Viewable only while TTS is off for the record, either for contentsType "PDF_EDU" or for
        // "PDF" whose contentsSubType is "2".
        if (!isTtsEnabled(info.tts)
                && info.contentsType.equals("PDF_EDU")) {
            return true;
        } else if (!isTtsEnabled(info.tts)
                && info.contentsType.equals("PDF")
                && info.contentsSubType != null
                && !info.contentsSubType.replace(" ", "").equals("")
                && info.contentsSubType.equals("2")) {
            return true;
        }
        return false;
    }

    // 단말 현재 시간 Utc 포맷 변경
    public static String getCurrentUtcDate() {
        Date currDate = new Date();

        return BookUtils.formatUtcDate(currDate);
    }

    // 단말 AppVersion 구하기
    public static String getAppVersion(Context context) {
        String version = null;

        try {
            // A null context yields fallbackVersion, and a lookup failure leaves the result null.
            version = (context != null) ? context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName : fallbackVersion;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NullPointerException e) {
        }

        return version;
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ssZ" text with its offset, re-renders it as local wall-clock
     * time, then parses that back in the default zone, so the result is the same instant truncated
     * to seconds. A ParseException returns null.
     */
    public static Date parseUtcDate(String strDate) {
        Date d = null;

        try {
            SimpleDateFormat timeZoneFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            timeZoneFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date localTimestamp = timeZoneFormat.parse(strDate);
            SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            strDate = localFormat.format(localTimestamp);

            SimpleDateFormat strToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            d = strToDate.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d;
    }

    // 확장자가 붙은 경로와 UNDRM 폴더의 파일 삭제
    public static void deleteUndrmFiles(BookInfo bookInfo) {
        // With savePath "/a/b/book" and contentsType "EPUB" this clears "/a/b/book.EPUB" and then
        // "/a/b/UNDRM/book".
        String path = bookInfo.savePath;
        if (TextUtils.isEmpty(path)) return;

        BookUtils.clearPath(path + "." + bookInfo.contentsType);

        int offset = path.lastIndexOf("/");
        // With no slash, or only a leading slash, there is no parent folder to hold UNDRM, so only
        // the suffixed path is cleared.
        if (offset <= 0) return;

        String fileName = path.substring(offset + 1, path.length());
        path = path.substring(0, offset);
        BookUtils.clearPath(path + "/UNDRM/" + fileName);
    }

    public static boolean isDownloadOutdated(BookInfo bookInfo, PurchaseInfo purchaseInfo) {
        boolean downloadOutdated = false;
        DateTime downloadDate;
        DateTime updateDate;

        // contentsModDate is first read with a 'T' separator and milliseconds, and an
        // IllegalArgumentException retries it with a space separator. Other failures are logged
        // and the method returns false.
        try {
            downloadDate = DateTime.parse(bookInfo.downloadDate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
            updateDate = DateTime.parse(purchaseInfo.contentsModDate, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
            downloadOutdated = downloadDate.isBefore(updateDate);
        }catch (IllegalArgumentException e){
            downloadDate = DateTime.parse(bookInfo.downloadDate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
            updateDate = DateTime.parse(purchaseInfo.contentsModDate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS"));
            downloadOutdated = downloadDate.isBefore(updateDate);
        }catch (Exception e) {
            Logger.error("bookstore", e.toString());
        }

        return downloadOutdated;
    }

    public static boolean isPdfViewableNoBook(PurchaseInfo purchaseInfo) {
        // Same rules as isPdfViewable, with no book record, so only the purchase record is read.
        return isPdfViewable(purchaseInfo, null);
    }

    public static boolean isLegacyDevice(Context context) {
        // Returns false for every context.
        return false;
    }

    // Pdf TTS 사용
    public static boolean isTtsEnabled(String tts) {
        // TTS counts as on when the flag is empty or exactly "1", and only on a standard model;
        // any other value, or any other model, turns it off.
        if ((TextUtils.isEmpty(tts)) && BookUtils.isStandardModel()) {
            return true;
        } else if (!TextUtils.isEmpty(tts) && tts.equals("1") && BookUtils.isStandardModel()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getSerialNumber() {
        String serialNumber = null;

        try {
            // Reads hidden system properties through reflection, calling get(key, default) with an
            // empty default. The first key is tried, then the second if the first comes back
            // empty.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);

            serialNumber = (String) (get.invoke(c, "sys.serialnumber", ""));
            if (TextUtils.isEmpty(serialNumber)) {
                serialNumber = (String) (get.invoke(c, "ril.serialnumber", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When both properties are empty or reflection fails, Build.SERIAL is used instead.
        if (TextUtils.isEmpty(serialNumber)) {
            try {
                serialNumber = Build.SERIAL;
            } catch (Exception e) {
                e.printStackTrace();
                serialNumber = Build.SERIAL;
            }
        }

        return serialNumber;
    }

    public static String getPackageName(Context context) {
        String packageName = null;
        if (context != null) {
            try {
                // Returns the package name reported by PackageManager for this app; a null context
                // or a failed lookup gives null.
                packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            }
        }

        return packageName;
    }

    public static boolean hasValidSaleType(PurchaseInfo purchaseInfo) {
        // Sale types "2" and "3" are valid with no further checks, type "1" also needs both rent
        // dates non-empty, and any other type is invalid.
        boolean isPermanentRent = purchaseInfo.saleType.equals("2") || purchaseInfo.saleType.equals("3");
        boolean isLimitedRent = purchaseInfo.saleType.equals("1");

        if (isPermanentRent) {
            return true;
        } else if (isLimitedRent) {
            if (!TextUtils.isEmpty(purchaseInfo.rentStartDate) && !TextUtils.isEmpty(purchaseInfo.rentEndDate))
                return true;
        }

        return false;
    }

    public static boolean isBeforeNow(String strUtcDateTime) {
        // Blank input returns false, and so does input that parseUtcDate cannot read; a time equal
        // to now counts as before.
        if (strUtcDateTime != null && !TextUtils.isEmpty(strUtcDateTime.replace(" ", ""))) {
            long now = System.currentTimeMillis();

            Date date = BookUtils.parseUtcDate(strUtcDateTime);
            if (date == null)
                return false;

            return (date.getTime() <= now);
        }

        return false;
    }

    public static boolean isSupportedModel() {
        // True only after detectDeviceModel has set one of these five flags.
        return isCrema0640 || isCrema0650 || isCrema0640N || isCrema0660 || isCrema0670;
    }

    public static boolean isCremaModel() {
        // Lower-cases the model name before the substring test, so the check ignores case.
        return Build.MODEL.toLowerCase().contains("crema");
    }

    public static boolean matchesSpecialKey(String key) {
        // Calling equals on the constant means a null key returns false instead of throwing.
        return Const.storeCodes[5].equals(key);
    }

    public static boolean supportsDrm() {
        // Returns true on every device.
        return true;
    }

    public static boolean isSpecialModel() {
        return (isCrema0640 || isCrema0650 || isCrema0640N);
    }

    public static boolean isStandardModel() {
        // True for a model whose name contains the substring tested by isCremaModel, unless
        // detection set one of the three excluded flags.
        return !isKepub && !isCrema0610 && !isCrema0630 && isCremaModel();
    }

    public static boolean isGenericModel() {
        // Uses the same condition as isStandardModel.
        return !isKepub && !isCrema0610 && !isCrema0630 && isCremaModel();
    }

}

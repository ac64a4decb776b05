/*
 * Wraps android.util.Log so that every call except infoUnlessFlag is silent unless the static
 * enabled flag is set. That flag starts from BookUtils.isDevMode and can be changed at runtime.
 * logObjectFields and verboseChunked use the same info and verbose output to dump objects and long
 * messages.
 */
package app.book.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Logger {
    public static void logObjectFields(Object item) {
        if (item == null || !Logger.enabled) return;
        // getFields lists only public fields, inherited ones included. A null field ends the whole
        // walk, so the fields after it are not logged.
        for (Field f : item.getClass().getFields()) {
            try {
                if (f.get(item) == null) {
                    Logger.info("jdoe", f.getName() + " = null");
                    return;
                }
                if (f.get(item) instanceof Integer) {
                    Logger.info("jdoe", f.getName() + " = " + (((Integer) f.get(item)).intValue()));
                } else if (f.get(item) instanceof String) {
                    Logger.info("jdoe", f.getName() + " = " + (String) f.get(item));
                } else if (f.get(item) instanceof Float) {
                    Logger.info("jdoe", f.getName() + " = " + ((Float) f.get(item)).floatValue());
                } else if (f.get(item) instanceof Boolean) {
                    // Booleans print as Y or N rather than true or false.
                    if (((Boolean) f.get(item)).booleanValue()) {
                        Logger.info("jdoe", f.getName() + " = " + "Y");
                    } else {
                        Logger.info("jdoe", f.getName() + " = " + "N");
                    }
                } else if (f.get(item) instanceof ArrayList) {
                    ArrayList<Object> subItem = (ArrayList<Object>) f.get(item);
                    Logger.info("jdoe", "-------" + subItem.size());
                    // The recursion reflects on the list object's own public fields, not on its
                    // elements; only the size line reflects what the list holds.
                    logObjectFields(f.get(item));
                } else {
                    try {
                        Logger.info("jdoe", f.getName() + " =  " + f.getType().getSimpleName());
                    } catch (Exception e) {
                        Logger.info("jdoe", f.getName() + " = NON? ");
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean enabled = BookUtils.isDevMode;


    public static void debug(String tag, String msg) {
        if (!Logger.enabled)
            return;

        Log.d(tag, msg);
    }

    public static void errorWithException(String tag, String msg, Throwable tr) {
        if (!Logger.enabled)
            return;

        Log.e(tag, msg, tr);
    }

    /**
     * Ignores the enabled flag: it logs whenever f is false, even when enabled is false.
     */
    public static void infoUnlessFlag(String tag, String msg, boolean f) {
        if (f)
            return; // do not output unless special flag

        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (!Logger.enabled)
            return;

        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (!Logger.enabled)
            return;

        Log.i(tag, msg);
    }

    /**
     * Logs the message in chunks of 1000 characters.
     */
    public static void verboseChunked(String tag, String msg) {
        if (!Logger.enabled)
            return;

        // Splits the message into 1000-character pieces. For example, 2500 characters give loop 2
        // and pieces 0-1000, 1000-2000 and 2000-2500. An exact multiple such as 2000 ends with one
        // empty piece.
        int loop = msg.length() / 1000;
        for (int i = 0; i <= loop; i++) {
            final int startIndex = i * 1000;
            final int endIndex = ((i + 1) * 1000 > msg.length()) ? msg.length() : ((i + 1) * 1000);
            Log.v(tag, msg.substring(startIndex, endIndex));
        }
    }

    public static void verbose(String tag, String msg) {
        if (!Logger.enabled)
            return;

        Log.v(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (!Logger.enabled)
            return;

        Log.w(tag, msg);
    }
}

/*
 * Loads the app's native libraries at most once per process, using static flags that are set only
 * after a load succeeds, so later calls return early. An ezpdf failure is logged and rethrown to
 * the caller. An ezpdfjs failure turns JavaScript support off in LibConfiguration and returns
 * false. jnigraphics is loaded by path only below SDK 8 on devices that are neither x86 nor MIPS,
 * from a copy written out of a classpath resource into the app's files directory; on other devices
 * it is only marked as loaded.
 */
package udk.android.jni;

import android.content.Context;
import android.os.Build;

import java.io.File;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;

/**
 * Native 라이브러리 서비스
 */
public class NativeLibraryService {

    private static boolean ezpdfLoaded;

    private static boolean ezpdfJsLoaded;

    private static boolean jnigraphicsLoaded;

    /**
     * ezpdf 초기화
     */
    public static void initEzpdf() {
        // The flag is set only after loadLibrary returns, so a failed attempt is tried again on
        // the next call.
        if (ezpdfLoaded) {
            return;
        }
        try {
            LogUtil.d("## TRY LOAD LIBRARY : ezpdf");
            System.loadLibrary("ezpdf");
            LogUtil.d("## TRY LOAD LIBRARY : ezpdf.. ok");
            ezpdfLoaded = true;
        } catch (RuntimeException e) {
            LogUtil.d("## TRY LOAD LIBRARY : ezpdf.. failure");
        	throw e;
        } catch (Error e) {
            LogUtil.d("## TRY LOAD LIBRARY : ezpdf.. failure");
        	throw e;
        }
    }

    /**
     * ezpdfjs 초기화
     */
    public static boolean initEzpdfJs() {
    	// Checked before the loaded flag, so once a failed load has cleared USE_JAVASCRIPT, later
    	// calls return false without trying again.
    	if (!LibConfiguration.USE_JAVASCRIPT) {
    		return false;
    	}

        if (ezpdfJsLoaded) {
            return true;
        }
        try {
            LogUtil.d("## TRY LOAD LIBRARY : ezpdfjs");
            System.loadLibrary("ezpdfjs");
            LogUtil.d("## TRY LOAD LIBRARY : ezpdfjs.. ok");
            ezpdfJsLoaded = true;
            return true;
        } catch (Error e) {
        	LibConfiguration.USE_JAVASCRIPT = false;
            LogUtil.d("## TRY LOAD LIBRARY : ezpdfjs.. failure");
            return false;
        }
    }

    /**
     * jnigraphics 초기화
     */
    public static void initJnigraphics(Context context) {
        if (jnigraphicsLoaded) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT < 8 && !SystemUtil.isX86() && !SystemUtil.isMips()) {
                File nativeLibFolder = new File(context.getFilesDir().getAbsolutePath() + File.separator + "nativelib");
                if (!nativeLibFolder.exists()) {
                    nativeLibFolder.mkdirs();
                }
                File lib = new File(nativeLibFolder.getAbsolutePath() + File.separator + "libjnigraphics.so");
                // An existing copy is reused as is and never rewritten.
                if (!lib.exists()) {
                    IOUtil.writeStreamToFile(lib, NativeLibraryService.class.getResourceAsStream("/udk/android/jni/libjnigraphics"));
                }
                LogUtil.d("## TRY LOAD LIBRARY : jnigraphics");
                System.load(lib.getAbsolutePath());
                LogUtil.d("## TRY LOAD LIBRARY : jnigraphics.. ok");
            }
            jnigraphicsLoaded = true;
        } catch (Throwable e) {
            LogUtil.d("## TRY LOAD LIBRARY : jnigraphics.. failure");
            LogUtil.e(e);
        }
    }

}

/*
 * Singleton wrapper over native methods from the library that the static initializer loads,
 * returning encryption parameters, info strings and keys. The public methods pass straight through
 * to the natives. getPkAndCreateEncParam also has a callback form that runs the native call on a
 * daemon thread.
 */
package udk.android.drm;

import android.content.Context;

import udk.android.code.KeepName;
import udk.android.jni.NativeLibraryService;
import udk.android.util.AssignChecker;
import udk.android.util.ProcessCallback;

@KeepName
public class DRMService {

    private static DRMService instance;

    static {
        // Runs once when the class initializes, before any native method here can be called.
        NativeLibraryService.initEzpdf();
    }

    private DRMService() {
    }

    private native String createDefaultEncParam(String infoForCSP, String keys2);

    private native String getDefaultDRMInfo();

    private native String getDefaultKeys2();

    private native String getDefaultPkAndCreateEncParam(String infoForCSP, String keys2ForCSP);

    private native String getDefaultSystemKey(Context context);

    /**
     * Creates the instance lazily without synchronization, and it lives for the rest of the
     * process.
     */
    public static DRMService getInstance() {
        if (instance == null) {
            instance = new DRMService();
        }
        return instance;
    }

    public String createEncParam(String cookie, String keys2) {
        return createDefaultEncParam(cookie, keys2);
    }

    public String getInfoForCSP() {
        return getDefaultDRMInfo();
    }

    public String getInfoForPN() {
        return getInfoForCSP();
    }

    public String getKeys1ForCSP(Context context) {
        return getSystemKey(context);
    }

    public String getKeys2ForCSP(Context context) {
        return getDefaultKeys2();
    }

    public String getKeys2ForPN(Context context) {
        // Returns a fixed literal rather than a native value.
        return "pn";
    }

    public String getPkAndCreateEncParam(String infoForCSP, String keys2ForCSP) {
        return getDefaultPkAndCreateEncParam(infoForCSP, keys2ForCSP);
    }

    /**
     * The callback runs on the worker thread, not the caller's. A result that
     * AssignChecker.isAssigned rejects is reported through onFailure with a bare Exception instead
     * of onSuccess.
     */
    public void getPkAndCreateEncParam(final String infoForCSP, final String keys2ForCSP, final ProcessCallback<String, Exception> callback) {
        Thread thread = new Thread() {
            @Override
            public final void run() {
                String responseString = getPkAndCreateEncParam(infoForCSP, keys2ForCSP);
                if (AssignChecker.isAssigned(responseString)) {
                    callback.onSuccess(responseString);
                    return;
                }
                callback.onFailure(new Exception());
            }
        };
        // As a daemon, the thread does not keep the process alive while the native call is
        // pending.
        thread.setDaemon(true);
        thread.start();
    }

    public String getSystemKey(Context context) {
        return getDefaultSystemKey(context);
    }
}

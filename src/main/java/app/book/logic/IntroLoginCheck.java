/*
 * Runs the automatic login at app start and reports the outcome through `IntroListener`. The
 * constructor calls `checkLogin`, which posts message 50 only when `StoreHelper` reports a
 * network. Message 50 starts a daemon `LoginThread`, which posts 52 two seconds after a successful
 * login or 53 at once on failure. Message 53 loops back to 50 while `StoreHelper` allows retries,
 * then reports failure and shows a dialog. `errorMessage` and `loader` are written on the worker
 * thread and read in the handler.
 */
package app.book.logic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garvirio.crema.module.common.ReversedButtonDialogBuilder;
import com.quavolio.ebook.api.ApiAuth;
import com.quavolio.ebook.api.ApiCommon;
import com.quavolio.ebook.api.ApiLog;
import com.quavolio.ebook.data.DataCommonType;
import com.quavolio.ebook.einkstore.R;

public class IntroLoginCheck {

    IntroListener listener;
    Context context;
    StoreHelper loader;
    String errorMessage;
    boolean loginDone;
    int messageWhat;

    // 50: start the login thread, 52: login finished, 53: login failed
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Keeps the code of the last message handled so it can be inspected after the fact.
            messageWhat = msg.what;
            switch (msg.what) {
                case 50:
                    Thread loginThread = new LoginThread();
                    loginThread.setDaemon(true);
                    loginThread.start();
                    break;
                case 52:
                    loginDone = true;
                    listener.storeIntroManagerOnComplete(52);
                    break;
                case 53:
                    // A retry starts a new login thread immediately, without the 50 ms delay used
                    // by `checkLogin`.
                    if (loader.canRetry()) {
                        Log.d("Yes24", "Login retry");
                        handler.sendEmptyMessage(50);
                    } else {
                        listener.storeIntroManagerOnComplete(53);
                        if (context != null) {
                            // The listener hears of the failure before the dialog appears; the
                            // dialog shows the login's error text, and its OK button opens the
                            // Wi-Fi settings screen.
                            new ReversedButtonDialogBuilder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.title_alertdialog).setMessage(errorMessage).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                }
                            }).show();
                        }
                    }
                    break;
            }
        }
    };

    public IntroLoginCheck(Context context, IntroListener listener) {
        this.context = context;
        this.listener = listener;
        checkLogin();
    }

    public void checkLogin() {
        if (loader == null) {
            loader = new StoreHelper(context);
        }
        // With no network nothing is posted, so the listener is never called from this path.
        if (loader.checkNetwork()) {
            handler.sendEmptyMessageDelayed(50, 50L);
        }
    }

    private class LoginThread extends Thread {
        @Override
        public void run() {
            // An empty string from `autoLogin` means success; any other text is the failure
            // message the dialog later shows.
            errorMessage = LoginManager.getInstance(context).autoLogin();
            if (errorMessage.equals("")) {
                String cfileSize = ApiCommon.GetLimitedFileSize();
                if (cfileSize != null) {
                    // The limit is stored only when the server returns one, so a null answer keeps
                    // any earlier saved value.
                    loader.savePref("FileSize", cfileSize);
                }
                DataCommonType.MsgReturn msgreturn = ApiLog.Execute(loader.getPid(), ApiAuth.getUdid(context), loader.getPref("MemNo"));
                if (msgreturn != null) {
                    Log.d("Yes24", "Execute Log Message");
                    Log.d("Yes24", "ErrorCode - " + msgreturn.errorCode);
                }
                if (handler != null) {
                    // Completion is reported two seconds later rather than at once.
                    handler.sendEmptyMessageDelayed(52, 2000L);
                }
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(53);
                }
            }
        }
    }

    public interface IntroListener {
        public abstract void storeIntroManagerOnComplete(int resultCode);
    }

}

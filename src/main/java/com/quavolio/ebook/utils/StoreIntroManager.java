/*
 * Runs the store's automatic login at startup through a Handler message sequence and reports the
 * outcome to an IStoreIntroManagerLisetener. init schedules MSG_LOGIN 50 ms later, but only when
 * the network is available. The handler then starts a daemon ThreadLogin so that LoginAuto runs
 * off the main thread. An empty message from LoginAuto counts as success: the thread saves the
 * file size limit, sends an execute log and posts MSG_LOGIN_SUCCESS after DEF_INTRO_DELAY_TIME.
 * Any other message posts MSG_LOGIN_FAILURE, which retries while CommonLogic allows and otherwise
 * reports the failure and shows an alert.
 */
package com.quavolio.ebook.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.quavolio.ebook.api.ApiAuth;
import com.quavolio.ebook.api.ApiCommon;
import com.quavolio.ebook.api.ApiLog;
import com.quavolio.ebook.data.DataCommonType;
import com.quavolio.ebook.einkstore.R;

public class StoreIntroManager {

    Context mContext;
    CommonLogic cLogic;
    String Loginmsg;
    CountDownTimer timer;

    int msgState;

    boolean isPass;

    public interface IStoreIntroManagerLisetener {
        void storeIntroManagerOnComplete(int messageState);
    }

    IStoreIntroManagerLisetener storeManagerListener;

    // 50: start login, 52: login done, 53: login failed
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The last message code is stored here, and it is the value passed to the listener.
            msgState = msg.what;
            switch (msgState) {
            case Constants.MSG_LOGIN:
                ThreadLogin thread = new ThreadLogin();
                thread.setDaemon(true);
                thread.start();
                break;
            case Constants.MSG_LOGIN_SUCCESS:
                isPass = true;
                storeManagerListener.storeIntroManagerOnComplete(msgState);
                break;
            case Constants.MSG_LOGIN_FAILURE:
                // A retry loops back to MSG_LOGIN, which starts a new login thread; the retry
                // count lives in cLogic.
                if (cLogic.CheckRetryCount()) {
                    Log.d("Yes24", "Login retry");
                    mHandler.sendEmptyMessage(Constants.MSG_LOGIN);
                } else {
                    // The listener is told about the failure before the alert appears. The alert
                    // shows Loginmsg, the message LoginAuto returned, and its OK button opens the
                    // Wi-Fi settings.
                    storeManagerListener.storeIntroManagerOnComplete(msgState);
                    if (mContext != null) {
                        new CremaAlertBuilder(mContext).setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(R.string.title_alertdialog).setMessage(Loginmsg)
                                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    }
                                }).show();
                    }

                }
                break;
            }

        }
    };

    public StoreIntroManager(Context context, IStoreIntroManagerLisetener listener) {
        mContext = context;
        storeManagerListener = listener;
        init();
    }

    public void init() {

        if (cLogic == null)
            cLogic = new CommonLogic(mContext);

        isPass = false;

        // With no network, no message is scheduled, so the listener is never called from init.
        if (cLogic.isNetworkAvailabe()) {
            mHandler.sendEmptyMessageDelayed(Constants.MSG_LOGIN, 50L);

        }
    }

    private class ThreadLogin extends Thread {

        public ThreadLogin() {
        }

        @Override
        public void run() {
            Loginmsg = LoginManagerStore.getInstance(mContext).LoginAuto();
            // LoginAuto's empty string is treated as success; any other text is kept in Loginmsg
            // for the failure alert.
            if (Loginmsg.equals("")) {
                String fSize = ApiCommon.GetLimitedFileSize(); //파일 제한 용량
                if (fSize != null) {
                    cLogic.SetPreference("FileSize", fSize);
                }

                DataCommonType.MsgReturn msg = ApiLog.Execute(cLogic.GetPid(),
                        ApiAuth.getUdid(mContext), cLogic.GetPreference("MemNo"));
                if (msg != null) {
                    Log.d("Yes24", "Execute Log Message");
                    Log.d("Yes24", "ErrorCode - " + msg.errorCode);
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(Constants.MSG_LOGIN_SUCCESS, Constants.DEF_INTRO_DELAY_TIME);
                }
            } else {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(Constants.MSG_LOGIN_FAILURE);
                }
            }
        }

    }

}

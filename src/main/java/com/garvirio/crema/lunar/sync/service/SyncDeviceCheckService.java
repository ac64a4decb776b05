/*
 * Checks each account stored in the local database with the auth server and deletes the local data
 * of accounts answered with result code "-104". One request goes out per UserInfo row, each
 * tracked by a UserInfoCheck. Each reply marks the entry with the matching storeId, and only when
 * every entry is marked does the cleanup run and the success reach the listener. Failures and
 * progress pass straight through. requestDeviceCheck sets the context and check list that the
 * callbacks read, so it must be called first.
 */
package com.garvirio.crema.lunar.sync.service;

import android.content.Context;
import android.text.TextUtils;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqUserDeviceCheck;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SyncDeviceCheckService  implements JHHttpConnection.IConnListener{
    private static final String IDENTIFIER        = "SyncDeviceCheck";

    private Context                                     mContext        = null;
    private JHHttpConnection.IConnListener        mListener      = null;
    /**
     * Rebuilt on every requestDeviceCheck call, with one entry per stored account.
     */
    private ArrayList<UserInfoCheck>   userInfoChecks  = null;

    public void setConnectionListener(JHHttpConnection.IConnListener listener) {
        mListener = listener;
    }

    /**
     * A null tag falls back to IDENTIFIER, and every request shares the tag, so replies are told
     * apart only by storeId. With no stored users nothing is sent and no callback reaches the
     * listener.
     */
    public void requestDeviceCheck(Context context, String tag){
        if(null == tag) tag = IDENTIFIER;
        mContext = context.getApplicationContext();
        userInfoChecks = new ArrayList<>();

        DBHelper db = DBHelper.getInstance(mContext);
        List<UserInfo> list = db.selectUserInfoList();
        for(UserInfo userInfo : list){
            userInfoChecks.add(new UserInfoCheck(userInfo));

            ReqUserDeviceCheck request = new ReqUserDeviceCheck();
            request.setData(userInfo.storeId, userInfo.userId, userInfo.userNo);

            CremaRequest.send(mContext, this, Const.AUTH_URL, request, tag, new CremaDataSet(ResAuthService.class));
        }
    }

    /**
     * isAllFinish stays true only if every entry for another store is already marked. Example:
     * with accounts A, B and C, if B replies first while A and C are unmarked, the method returns
     * early; the third reply finds the other two marked and goes on.
     */
    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet dataSet, String tag) {
        ResAuthService res = (ResAuthService) ((CremaDataSet)dataSet).getData();

        boolean isAllFinish = true;
        for(UserInfoCheck userInfo : userInfoChecks){
            if(!res.storeId.equals(userInfo.mInfo.storeId)){
                if(!userInfo.isConnecct)
                    isAllFinish = false;
                continue;
            }

            userInfo.isConnecct = true;
            userInfo.isSuccess = res.isSuccess();
            userInfo.ResultCode = res.resultCode;
        }

        if(!isAllFinish)
            return;

        for(UserInfoCheck userInfo : userInfoChecks){
            if(userInfo.ResultCode.equals("-104"))
                deleteUser(userInfo.mInfo.storeId);
            if(!userInfo.isSuccess){ }
        }

        // The listener receives only the data set of this final reply.
        if(null != mListener) {
            mListener.connectionSuccess(dataSet, tag);
        }
    }

    @Override
    public void connectionFailed(int type, String message, String tag) {
        if(null != mListener) {
            mListener.connectionFailed(type, message, tag);
        }
    }

    @Override
    public void connectionProgress(int from, int to) {
        if(null != mListener) {
            mListener.connectionProgress(from, to);
        }
    }

    /**
     * Account rows go first. Book rows are read before deleteBookInfo because they supply each
     * book's save path and the uniqueId for its config file, named uniqueId + EPUB_CONFIG_EXT.
     */
    private void deleteUser(String storeId){
        DBHelper db = DBHelper.getInstance(mContext);
        db.deleteUserInfo(storeId);
        db.deletePurchaseInfo( storeId);
        db.deleteDeviceInfoList(storeId);

        ArrayList<BookInfo> list = db.selectBookInfoByStoreId(storeId);
        for(int i = 0; i < list.size(); i++){
            BookInfo info = list.get(i);

            if(!TextUtils.isEmpty(info.savePath))
                DeleteDir(info.savePath);

            File configFile = new File(Const.EPUB_CONFIG_DIR, info.uniqueId + Const.EPUB_CONFIG_EXT);
            if(configFile.exists())
                configFile.delete();
        }

        db.deleteBookInfo(storeId);
    }

    /**
     * Depth-first: children are removed before their directory, since a directory can only be
     * deleted once it is empty. listFiles gives null for a plain file or an unreadable path, which
     * leaves just the final delete call; the results of delete are ignored.
     */
    private void DeleteDir(String path){
        File dir = new File(path);
        File[] fileList = dir.listFiles(); //파일 리스트 얻어오기
        if(null != fileList){
            for(File cur: fileList){
                if(cur.isDirectory()){
                    DeleteDir(cur.getAbsolutePath());
                }else{
                    cur.delete();
                }
            }
        }
        dir.delete();
    }
}

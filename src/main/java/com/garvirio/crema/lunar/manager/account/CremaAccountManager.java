/*
 * Keeps each store's locally stored account in step with login and logout, along with that
 * account's registered devices and downloaded books, through one shared instance. Most methods use
 * _dbHelper directly, so setDBHelper must run first; resetDeviceInfoList and getYes24UserInfo get
 * a helper themselves. Removing a user clears its user, purchase and device rows and deletes each
 * book's files through cremaUtils.onDelete. Only after that are the book rows dropped, because the
 * file pass finds its books through those rows.
 */
package com.garvirio.crema.lunar.manager.account;

import android.content.Context;

import com.garvirio.crema.lunar.common.MYYESApplication;
import com.garvirio.crema.lunar.sync.connection.response.ResAuthService;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.DeviceInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.util.cremaUtils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CremaAccountManager {
    private static  CremaAccountManager _instance = null;

    /**
     * The instance is created on the first call and returned from then on, so the helper set
     * through setDBHelper is shared by every caller.
     */
    public static CremaAccountManager getInstance(){
        if (_instance==null){
            _instance = new CremaAccountManager();
        }
        return _instance;
    }

    DBHelper _dbHelper = null;

    public void setDBHelper(DBHelper dbHelper){
        _dbHelper = dbHelper;
    }

    /**
     * Holds the list from the latest getUserInfoList call; each call queries the database again
     * instead of reusing it.
     */
    ArrayList<UserInfo> _userInfos = null;
    public ArrayList<UserInfo> getUserInfoList(){

        // Without a helper, an empty list is returned rather than null, so callers can iterate it
        // before setDBHelper has run.
        if (_dbHelper==null)
            return new ArrayList<UserInfo>();

        _userInfos = _dbHelper.selectUserInfoList();

        return _userInfos;
    }


    public ArrayList<DeviceInfo> getDeviceInfoList(UserInfo userInfo){
        return getDeviceInfoList(userInfo.storeId);
    }

    public ArrayList<DeviceInfo> getDeviceInfoList(String storeId){

        return _dbHelper.selectDeviceInfoList(storeId);
    }

    /**
     * Replaces rather than merges: every device row for storeCode is removed, then one row is
     * inserted per response entry with storeCode and userNo stamped on it, so an empty response
     * leaves the store with no devices.
     */
    public void replaceDeviceInfoList(String userNo, String storeCode,ArrayList<ResAuthService.ResDeviceInfo> deviceInfoArrayList){
      //기존 디바이스 리스트 삭제
		_dbHelper.deleteDeviceInfoList(storeCode);
		//새 디바이스 리스트 추가
		for (ResAuthService.ResDeviceInfo deviceInfo : deviceInfoArrayList){
			DeviceInfo device = new DeviceInfo();
			device.deviceId = deviceInfo.deviceId;
			device.deviceType = deviceInfo.deviceType;
			device.deviceName = deviceInfo.deviceName;
			device.regDate = deviceInfo.regDate;
			device.storeId = storeCode;
			device.userNo = userNo;
            _dbHelper.insertDeviceInfo(device);
		}
    }

    /**
     * A new device id was made: the device lists held for every store name the old one, so they
     * are dropped; login and the device check fetch them again.
     */
    public void resetDeviceInfoList(Context context){
        for (String storeCode : Const.STORE_CODES)
            DBHelper.getInstance(context).deleteDeviceInfoList(storeCode);
    }

    /**
     * Books are selected by store id before deleteBookInfo runs; after that, the query would find
     * nothing to remove from storage.
     */
    public void deleteUser(Context context, String storeId){
        _dbHelper.deleteUserInfo(storeId);
        _dbHelper .deletePurchaseInfo(storeId);
        _dbHelper.deleteDeviceInfoList(storeId);


        // 1. 다운로드된 모든 파일 지움
        ArrayList<BookInfo> bookInfos = _dbHelper.selectBookInfoByStoreId(storeId);
        DBHelper local = DBHelper.getInstance(context);
        for (int i = 0; i < bookInfos.size(); i++) {
            BookInfo book = bookInfos.get(i);
            cremaUtils.onDelete(book,local,context);
        }
        // 2. 북리스트 삭제
        _dbHelper.deleteBookInfo(storeId);

        if (_dbHelper .selectUserInfoList().isEmpty()) { // 가입된 id 가 하나도 없을 경우 purchaseList 새로 불러오기 위함

            JHPreferenceManager pref = JHPreferenceManager.getInstance(context, "pref");
            pref.setString("KEY_PURCHASE_LIST_LAST_SYNC_DATE", "");

        }

    }

    /**
     * Limits purchases and books to userNo within the store, and resets the purchase sync date
     * whether or not other accounts remain.
     */
    public void deleteUser(Context context, String storeId, String userNo){
        _dbHelper.deleteUserInfo(storeId);
        _dbHelper .deletePurchaseInfo(storeId,userNo);
        _dbHelper.deleteDeviceInfoList(storeId);


        JHPreferenceManager pref = JHPreferenceManager.getInstance(context, "pref");
        pref.setString("KEY_PURCHASE_LIST_LAST_SYNC_DATE", "");


        // 1. 다운로드된 모든 파일 지움

        DBHelper dbHelper = _dbHelper;
        // selectBookInfoAll takes a list of users, so a one-element list holding a UserInfo built
        // from userNo and storeId restricts the query to this one account.
        List<UserInfo> userList = new ArrayList<UserInfo>((Arrays.asList(new UserInfo("", userNo, storeId))));
        ArrayList<BookInfo> bookInfos = dbHelper.selectBookInfoAll(new ArrayList(userList));
        DBHelper local = DBHelper.getInstance(context);
        for (int i = 0; i < bookInfos.size(); i++) {
            BookInfo book = bookInfos.get(i);
            cremaUtils.onDelete(book,local,context);
        }
        // 2. 북리스트 삭제
        _dbHelper.deleteBookInfo(storeId,userNo);

    }

    /**
     * Deleting by storeId before inserting makes this a replace: logging in again for the same
     * store overwrites the stored row, and the new row gets isDeleted "0".
     */
    public void setUser(String storeId, String userid, String userno,String userpw,String issaveinfo){
        _dbHelper.deleteUserInfo(storeId);
        UserInfo userInfo =new UserInfo();
        userInfo.storeId=storeId;
        userInfo.userId=userid;
        userInfo.userNo=userno;
        userInfo.userPwd=userpw;
        userInfo.isSaveInfo=issaveinfo;
        userInfo.isDeleted="0";
        _dbHelper.insertUserInfo(userInfo);
    }

    /**
     * 예스24 계정을 가지고 있고, 해당 계정이 자유도서 계정이 아닐 경우에만 반환한다.
     */
    public UserInfo getYes24UserInfo() {

        // Falls back to the application context's helper, so this works even if setDBHelper was
        // never called.
        if(_dbHelper == null) _dbHelper = DBHelper.getInstance(MYYESApplication.getAppContext());

        ArrayList<UserInfo> userInfoList = _dbHelper.selectUserInfoList();
        // Only the first stored row is checked. With no rows, or when that row's store id differs
        // from the first entry of Const.STORE_CODES, null is returned.
        if(userInfoList.size() == 0 || !userInfoList.get(0).storeId.equals(Const.STORE_CODES[0])) return null;

        UserInfo userInfo = userInfoList.get(0);

        // A userId equal to any of the five IDs in MainActivity.Yes24FreeIDs also gives null; any
        // other userId returns the row.
        if(!userInfo.userId.equals(MainActivity.Yes24FreeIDs.EXP.ID) &&
           !userInfo.userId.equals(MainActivity.Yes24FreeIDs.FIRST.ID) &&
           !userInfo.userId.equals(MainActivity.Yes24FreeIDs.LOG.ID) &&
           !userInfo.userId.equals(MainActivity.Yes24FreeIDs.NEW.ID) &&
           !userInfo.userId.equals(MainActivity.Yes24FreeIDs.ONLY.ID)){

            return userInfo;

        }

        return null;
    }
}

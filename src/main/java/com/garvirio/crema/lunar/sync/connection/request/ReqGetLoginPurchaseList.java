package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

/**
 * Purchase lists of accounts given by id and password (no device sign-in); the reply is a
 * ResGetPurchaseList with one entry per account.
 */
public class ReqGetLoginPurchaseList extends ReqBaseObject {
    public String version = "";
    public ArrayList<UserInfo> userList = new ArrayList<>();

    public static class UserInfo extends CremaJsonObject {
        public String storeId;
        public String userId;
        public String password;
    }

    @Override
    public String getMethodName() {
        return "GetLoginPurchaseList";
    }

    public void addUserInfo(String p_storeid, String p_userid, String p_password) {
        UserInfo user = new UserInfo();
        user.storeId = p_storeid;
        user.userId = p_userid;
        user.password = p_password;
        userList.add(user);
    }
}

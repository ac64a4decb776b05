/*
 * User table row whose six fields start as empty strings, not null. The three-argument constructor
 * sets only the id, number and store.
 */
package com.garvirio.crema.module.db.object;

import com.garvirio.crema.module.db.TableObject;

public class UserInfo extends TableObject {
	public String userId = "";
	public String userNo = "";
	public String storeId = "";
	public String userPwd = "";
	public String isSaveInfo = "";
	public String isDeleted = "";

	public UserInfo() { }

	public UserInfo(String userId, String userNo, String storeId) {
		this.userId = userId;
		this.userNo = userNo;
		this.storeId = storeId;
	}
}

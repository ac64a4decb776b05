/*
 * Holds login and member data copied from string maps keyed by lowercase field names.
 * MemInfo.loadFromMap fills only the name and leaves PhoneInfo untouched.
 */
package com.quavolio.ebook.data;

import java.util.HashMap;
import java.util.List;

public class DataAuthType {
	
	static public class AuthInfo{
		public String appKey;	//인증키
		public int memNo;	//인증ID
		public String loginCode;
		public String loginMessage;
		public boolean loginYN;
		
		public void loadFromMap(HashMap<String, String> map)
		{
			appKey = map.get("appkey");			
			loginCode = map.get("logincode");
			loginMessage = map.get("loginmessage");
			// A missing loginyn key throws NullPointerException; memno must parse as an int or
			// NumberFormatException is thrown.
			loginYN = map.get("loginyn").equalsIgnoreCase("true") ? true : false;			
			memNo = Integer.parseInt(map.get("memno"));
			
		}
	}
	
	static public class MemInfo{
		public String memNm;		
		public List<MemberPhoneInfo> PhoneInfo;
		
		public void loadFromMap(HashMap<String, String> map)
		{
			memNm = map.get("memnm");			
		}
	}
	static public class MemberPhoneInfo{
		public String PhoneNumber;
		public String TelNumber;
		
		public void loadFromMap(HashMap<String, String> map)
		{
			PhoneNumber = map.get("phonenumber");
			TelNumber = map.get("telnumber");			
		}
	}

}

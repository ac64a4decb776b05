/*
 * Builds an order header paid only from the two digital balances. The constructor sets every
 * address and message field to an empty string, and every card, bank, phone and voucher amount to
 * 0. It stores the given member number, phone numbers, path id and the two balance amounts. The
 * member name is URL-encoded as UTF-8 and used as both the orderer name and the receiver name.
 */
package com.quavolio.ebook.data.oneclick;

import java.net.URLEncoder;

public class OrderMaster {

	private int MEM_NO;
	private String IDN_NO;
	private String ORDR_NM;
	private String ORDR_EML;
	private String ORDR_TELNO;
	private String ORDR_MOB_TELNO;
	private String RCVR_NM;
	private String RCVR_TELNO;
	private String RCVR_MOB_TELNO;
	private String ZIP_CD;
	private String ZIP_SEQ;
	private String ADDR1;
	private String ADDR2;
	private String DELV_MSG;
	private String PACK_MSG;
	private String POSTC_MSG;
	private String PTR_MEM_ID;
	private String PTR_ORD_ID;
	private int PACK_FARE;
	private int CARD_PAY_AMT;
	private int BANK_RTIME_PAY_AMT;
	private int BANK_DEP_PAY_AMT;
	private int MOB_PAY_AMT;
	private int MOB_TMNY_PAY_AMT;
	private int GOODS_TIC_HPLUS_PAY_AMT;
	private int DMNEY_PAY_AMT;
	private int CREMNEY_PAY_AMT;
	private String PACK_GB;
	private String ORD_PATH_PID;

	/**
	 * dmoneyPayAmt and cremoneyPayAmt are stored as given; nothing here checks them against a
	 * price or a balance.
	 */
	public OrderMaster(int member_no, String member_name, String tel,
			String mobile, String pid, int dmoneyPayAmt, int cremoneyPayAmt) {
		this.IDN_NO = "";
		this.ORDR_EML = "";
		this.RCVR_TELNO = "";
		this.RCVR_MOB_TELNO = "";
		this.ZIP_CD = "";
		this.ZIP_SEQ = "";
		this.ADDR1 = "";
		this.ADDR2 = "";
		this.DELV_MSG = "";
		this.PACK_MSG = "";
		this.POSTC_MSG = "";
		this.PTR_MEM_ID = "";
		this.PTR_ORD_ID = "";
		this.PACK_FARE = 0; // 정액
		this.CARD_PAY_AMT = 0; // 신용카드결제금액
		this.BANK_RTIME_PAY_AMT = 0; // 실시간 계좌이체 결제금액
		this.BANK_DEP_PAY_AMT = 0; // 무통장입금 결제예정금액
		this.MOB_PAY_AMT = 0; // 휴대폰 결제금액
		this.MOB_TMNY_PAY_AMT = 0; // 휴대폰 티머니
		this.GOODS_TIC_HPLUS_PAY_AMT = 0; // 문화상품권
		this.PACK_GB = "01"; // 정액
		// URLEncoder.encode with a charset name declares UnsupportedEncodingException, hence the
		// try block. Any exception, such as from a null member_name, is caught, and the fields
		// after the failing line keep their default null or 0.
		try {
			this.MEM_NO = member_no;
			this.ORDR_NM = URLEncoder.encode(member_name, "UTF-8");
			this.ORDR_TELNO = tel;
			this.ORDR_MOB_TELNO = mobile;
			this.RCVR_NM = URLEncoder.encode(member_name, "UTF-8");
			this.ORD_PATH_PID = pid;
			this.DMNEY_PAY_AMT = dmoneyPayAmt; // 디지털머니사용금액
			this.CREMNEY_PAY_AMT = cremoneyPayAmt; // 크레마머니사용금액

		} catch (Exception ex) {

		}
	}

}

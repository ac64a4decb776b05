/*
 * Wraps one order master and its detail lines with a fixed success result; the constructor always
 * sets the flag to true, the code to "00" and the message to "SUCCESS", and the getters only read
 * these back.
 */
package com.quavolio.ebook.data.oneclick;

import java.util.List;

public class OrderData {

	private boolean IsSuccess;
	private String ResultCode;
	private String ResultMessage;
	private String ResultValue;
	private String ResultCremneyValue;
	private OrderMaster OrderMaster;
	private List<OrderDetail> OrderDetail;

	public OrderData(OrderMaster master, List<OrderDetail> detail) {

		this.IsSuccess = true;
		this.ResultCode = "00";
		this.ResultMessage = "SUCCESS";
		this.ResultValue = "";

		this.ResultCremneyValue = "";

		this.OrderMaster = master;
		this.OrderDetail = detail;
	}

	public String getResultCode() {
		return ResultCode;
	}

	/**
	 * A null value becomes "0" and is stored, so callers never get null; the empty string set by
	 * the constructor is returned unchanged.
	 */
	public String getResultCremneyValue() {
		if ((this.ResultCremneyValue == null)) {
			this.ResultCremneyValue = "0";
		}

		return this.ResultCremneyValue;
	}

	public String getResultMessage() {
		return this.ResultMessage;
	}

	public String getResultValue() {
		return this.ResultValue;
	}

	public boolean isIsSuccess() {
		return IsSuccess;
	}
}

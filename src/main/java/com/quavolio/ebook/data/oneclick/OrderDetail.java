/*
 * One order line for a goods number, with sequence and quantity both fixed at 1.
 */
package com.quavolio.ebook.data.oneclick;

public class OrderDetail {

	private int GOODS_SEQ;
	private int GOODS_NO;
	private int ORD_CNT;

	public OrderDetail(int goods_no) {
		this.GOODS_SEQ = 1; // 디폴트 1
		this.GOODS_NO = goods_no;
		this.ORD_CNT = 1; // 디폴트 1
	}

}

/*
 * Holds one shared set of balances and the open e-book's list price, and splits that price between
 * them. getResultCremaMoneyPay caps the product's benefit by the held Crema balance.
 * getResultDigitalMoneyPay covers what is left of the price from the deposit. isPossibleBuy checks
 * that the two parts together equal the full price. Callers set the public fields first and then
 * ask for the amounts; initDigitalMoney zeroes the balances and benefit but leaves
 * productOriginPrice as it is.
 */
package com.quavolio.ebook.data.oneclick;

public class MyDigitalMoneyData {

	/**
	 * 크레마머니 상태에 관련된 값
	 */

	private static final int CREMA_INIT = 0; // 정보없음
	private static final int CREMA_READY = 1; // 정보 있음

	private int state = CREMA_INIT;

	/**
	 * 사용자가 가진 디지털 머니
	 */

	public int myOwnDigitalMoney; // 디지털 머니 예치금

	public int myOwnCremaMoney; // 크레마 머니
	public int productCremaMoneyBenefit; // 전자책에 의해서 발생한 크레마 머니

	public int productOriginPrice; // 전자책의 정가

	/**
	 * 싱글톤
	 */

	private static MyDigitalMoneyData instance = null;
	private static MyDigitalMoneyData mMyDigitalMoneyDataInstance = new MyDigitalMoneyData();

	private MyDigitalMoneyData() {

	}

	/**
	 * Synchronized so that two threads calling it together cannot each create an instance; every
	 * later call returns the same object, so all callers share these fields.
	 */
	public synchronized static MyDigitalMoneyData getInstance() {
		if (instance == null) {
			instance = new MyDigitalMoneyData();
		}
		return instance;
	}

	/**
	 * 결제에 사용할 크레마 머니 (보유 크레마 머니와 혜택 중 작은 값)
	 */

	public int getResultCremaMoneyPay() {

		int myOwnCremamoney = myOwnCremaMoney;
		int prodCremaMoneyBenefit = productCremaMoneyBenefit;

		int result = 0;

		// Takes the smaller of held balance and benefit: a balance of 500 with a benefit of 300
		// gives 300, and a balance of 200 gives 200.
		if (myOwnCremamoney >= prodCremaMoneyBenefit) {
			result = prodCremaMoneyBenefit;
		} else {
			result = myOwnCremamoney;
		}

		return result;

	}

	public int getResultDigitalMoneyPay() {

		int productOriginPriceTemp = productOriginPrice;
		int myOwnDigitalMoneyTemp = myOwnDigitalMoney;
		int resultCremaMoney = getResultCremaMoneyPay();

		// The price left after the Crema part: a price of 10000 with a part of 300 leaves 9700, so
		// a deposit of 5000 pays 5000 and a deposit of 12000 pays 9700.
		productOriginPriceTemp = productOriginPriceTemp - resultCremaMoney;

		int result = 0;

		if (myOwnDigitalMoneyTemp < productOriginPriceTemp) {
			result = myOwnDigitalMoneyTemp;
		} else {
			result = productOriginPriceTemp;
		}

		return result;

	}

	public void initDigitalMoney() {
		myOwnDigitalMoney = 0;
		myOwnCremaMoney = 0;

		productCremaMoneyBenefit = 0;

	}

	public boolean isPossibleBuy() {
		boolean result = false;

		int digitalMoneyResult = getResultDigitalMoneyPay();
		int cremaMoneyResult = getResultCremaMoneyPay();

		// True only on an exact match: with the 5000 deposit above, 5000 + 300 = 5300 falls short
		// of 10000, so the result is false.
		if ((digitalMoneyResult + cremaMoneyResult) == productOriginPrice) {
			result = true;
		}

		return result;
	}

}

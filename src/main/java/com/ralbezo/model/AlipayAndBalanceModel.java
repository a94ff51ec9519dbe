/*
 * A read-only holder with no setters, so its values come only from reflective filling, such as
 * Gson's.
 */
package com.ralbezo.model;

/**
 * Alipay account and balance (dwzapi/balance_msg, balance_cash). money is numeric text.
 */
public class AlipayAndBalanceModel {
	private String alipay;
	/**
	 * Kept as text; callers must parse it to do arithmetic.
	 */
	private String money;
	
	public String getAlipay() {
		return alipay;
	}
	public String getMoney() {
		return money;
	}
	
}

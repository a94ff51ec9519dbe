/*
 * A read-only holder with getters only; its three string fields are filled reflectively from a
 * reply.
 */
package com.ralbezo.model;

/**
 * Alipay binding of the current user (dwzapi/alipay_msg).
 */
public class AlipayInformationModel {
	private String name;
	/**
	 * Kept as a string, so the value is shown exactly as received.
	 */
	private String idcardnum;
	private String alipay;
	
	public String getName() {
		return name;
	}
	public String getIdcardnum() {
		return idcardnum;
	}
	public String getAlipay() {
		return alipay;
	}
	
}

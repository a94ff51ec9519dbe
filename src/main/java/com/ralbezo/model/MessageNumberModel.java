/*
 * Bundles several count values as Strings that are set and read independently. Nothing here parses
 * them, so callers must convert them before doing arithmetic.
 */
package com.ralbezo.model;

public class MessageNumberModel {
	private String countType;
	private String countNum;
	public String getCountType() {
		return countType;
	}
	public void setCountType(String countType) {
		this.countType = countType;
	}
	public String getCountNum() {
		return countNum;
	}
	public void setCountNum(String countNum) {
		this.countNum = countNum;
	}
	/**
	 * These three fields are declared after the first pair's accessors but behave the same way;
	 * each stays null until its setter runs.
	 */
	private String moneyNum;
	private String myMsgNum;
	private String systemNum;
	public String getMoneyNum() {
		return moneyNum;
	}
	public void setMoneyNum(String moneyNum) {
		this.moneyNum = moneyNum;
	}
	public String getMyMsgNum() {
		return myMsgNum;
	}
	public void setMyMsgNum(String myMsgNum) {
		this.myMsgNum = myMsgNum;
	}
	public String getSystemNum() {
		return systemNum;
	}
	public void setSystemNum(String systemNum) {
		this.systemNum = systemNum;
	}
	
}

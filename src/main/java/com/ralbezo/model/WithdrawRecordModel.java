/*
 * Holds one withdrawal entry as three Strings, money, timecreated and timedate, stored unchanged,
 * with no format enforced on the amount or on either time value.
 */
package com.ralbezo.model;

public class WithdrawRecordModel {
	private String money;
	private String timecreated;
	private String timedate;
	
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getTimecreated() {
		return timecreated;
	}
	public void setTimecreated(String timecreated) {
		this.timecreated = timecreated;
	}
	public String getTimedate() {
		return timedate;
	}
	public void setTimedate(String timedate) {
		this.timedate = timedate;
	}
	
}

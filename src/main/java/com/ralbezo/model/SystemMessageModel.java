/*
 * Holds two parallel groups of message data in one object: a system group and a money group. Each
 * group has a message, a number, a creation time and a date, all as Strings. Setting one group
 * leaves the other untouched, so an instance can carry either group or both.
 */
package com.ralbezo.model;

public class SystemMessageModel {
	private String system_msg;
	private String system_num;
	private String system_timecreated;
	private String system_timedate;
	
	/**
	 * The money fields mirror the system fields name for name, so code that reads one group can
	 * switch to the other by swapping the prefix.
	 */
	private String money_msg;
	private String money_num;
	private String money_timecreated;
	private String money_timedate;

	public String getMoney_msg() {
		return money_msg;
	}

	public void setMoney_msg(String money_msg) {
		this.money_msg = money_msg;
	}

	public String getMoney_num() {
		return money_num;
	}

	public void setMoney_num(String money_num) {
		this.money_num = money_num;
	}

	public String getMoney_timecreated() {
		return money_timecreated;
	}

	public void setMoney_timecreated(String money_timecreated) {
		this.money_timecreated = money_timecreated;
	}

	public String getMoney_timedate() {
		return money_timedate;
	}

	public void setMoney_timedate(String money_timedate) {
		this.money_timedate = money_timedate;
	}

	public String getSystem_msg() {
		return system_msg;
	}

	public void setSystem_msg(String system_msg) {
		this.system_msg = system_msg;
	}

	public String getSystem_num() {
		return system_num;
	}

	public void setSystem_num(String system_num) {
		this.system_num = system_num;
	}

	public String getSystem_timecreated() {
		return system_timecreated;
	}

	public void setSystem_timecreated(String system_timecreated) {
		this.system_timecreated = system_timecreated;
	}

	public String getSystem_timedate() {
		return system_timedate;
	}

	public void setSystem_timedate(String system_timedate) {
		this.system_timedate = system_timedate;
	}
	
}

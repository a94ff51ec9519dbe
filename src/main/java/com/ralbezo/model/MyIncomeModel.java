/*
 * Holds one income record for a user as Strings: a money value, user_id and several profit fields,
 * each stored exactly as given.
 */
package com.ralbezo.model;

public class MyIncomeModel {
	private String money;
	private String cn_profit;
	private String qd_profit;
	private String qt_profit;
	private String user_id;
	/**
	 * count_profit is only stored and returned. No code here computes it from the other profit
	 * fields, so it matches them only if the caller sets it that way.
	 */
	private String count_profit;
	private String xt_profit;
	
	public String getCn_profit() {
		return cn_profit;
	}
	public void setCn_profit(String cn_profit) {
		this.cn_profit = cn_profit;
	}
	public String getCount_profit() {
		return count_profit;
	}
	public void setCount_profit(String count_profit) {
		this.count_profit = count_profit;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getQd_profit() {
		return qd_profit;
	}
	public void setQd_profit(String qd_profit) {
		this.qd_profit = qd_profit;
	}
	public String getQt_profit() {
		return qt_profit;
	}
	public void setQt_profit(String qt_profit) {
		this.qt_profit = qt_profit;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getXt_profit() {
		return xt_profit;
	}
	public void setXt_profit(String xt_profit) {
		this.xt_profit = xt_profit;
	}
	
}

/*
 * A read-only holder for one row of the user's message list, with every value kept as a string.
 */
package com.ralbezo.model;

/**
 * One row of My messages (dwzapi/my_news). sex is "0" woman or "1" man; timedate is display text.
 */
public class MyMessageModel {
	private String category_id;
	private String question_id;
	private String name;
	private String userIcon;
	/**
	 * Uses "0" and "1", unlike the models that hold "男" or "女", so it needs its own mapping when
	 * shown.
	 */
	private String sex;
	private String region_name;
	private String brand_name;
	private String content;
	/**
	 * Already display text, so unlike timecreated in other models it is not parsed or converted.
	 */
	private String timedate;
	private String status;
	private String qttype;
	/**
	 * A count sent as text; it must be parsed before it can be compared with zero.
	 */
	private String remind_num;
	private String award;
	/**
	 * Together with question_id, this identifies the answer a row refers to, for the follow-up
	 * screens.
	 */
	private String comment_id;
	/**
	 * A second icon kept apart from userIcon, so a row can show two pictures.
	 */
	private String myIcon;
	
	public String getCategory_id() {
		return category_id;
	}
	public String getQuestion_id() {
		return question_id;
	}
	public String getName() {
		return name;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public String getSex() {
		return sex;
	}
	public String getRegion_name() {
		return region_name;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public String getContent() {
		return content;
	}
	public String getTimedate() {
		return timedate;
	}
	public String getStatus() {
		return status;
	}
	public String getQttype() {
		return qttype;
	}
	public String getRemind_num() {
		return remind_num;
	}
	public String getAward() {
		return award;
	}
	public String getComment_id() {
		return comment_id;
	}
	public String getMyIcon() {
		return myIcon;
	}
	
}

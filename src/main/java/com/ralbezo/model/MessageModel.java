/*
 * Carries one chat-record entry as plain Strings. The constructor fills four fields, and user_id
 * stays null until setUser_id is called.
 */
package com.ralbezo.model;

/**
 * 对话记录信息
 *
 */
public class MessageModel {
	//用户id
	private String user_id;
	//对应名字
	private String owm;
	private String userIcon;
	//内容
	private String content;
	//时间
	private String timecreated;
	
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getOwm() {
		return owm;
	}
	public void setOwm(String owm) {
		this.owm = owm;
	}
	public String getTimecreated() {
		return timecreated;
	}
	public void setTimecreated(String timecreated) {
		this.timecreated = timecreated;
	}

	/**
	 * The parameters come in the order owm, content, timecreated, userIcon, which differs from the
	 * order of the assignments below, so callers must pass content second and the icon last.
	 */
	public MessageModel(String owm, String content, String timecreated,
			String userIcon) {
		super();
		this.owm = owm;
		this.userIcon = userIcon;
		this.content = content;
		this.timecreated = timecreated;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	
}

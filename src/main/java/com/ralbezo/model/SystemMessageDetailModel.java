/*
 * A read-only holder for one message: its text and a time string shown as is.
 */
package com.ralbezo.model;

/**
 * One system or reward message (dwzapi/news_list); timedate is display text.
 */
public class SystemMessageDetailModel {
	private String content;
	private String timedate;
	
	public String getContent() {
		return content;
	}
	public String getTimedate() {
		return timedate;
	}
	
}

/*
 * A read-only holder for one question in the lists, with the asker's details, the question text
 * and attached file paths.
 */
package com.ralbezo.model;

import java.util.ArrayList;

/**
 * One row of the question lists (dwzapi/index). timecreated is Unix seconds as a string.
 * qtfiles starts empty, so a row without the key shows no images instead of crashing.
 */
public class QuestionModel {
	private String question_id;
	private String qttype;
	private String status;
	private String name;
	private String userIcon;
	private String sex;
	private String region_name;
	private String brand_name;
	private String content;
	/**
	 * Holds seconds as text, so callers must parse it to a number before working out how long ago
	 * it was.
	 */
	private String timecreated;
	/**
	 * Each entry is one file path string; the list keeps the order in which the reply gave the
	 * files.
	 */
	private ArrayList<String> qtfiles = new ArrayList<String>();
	
	public String getQuestion_id() {
		return question_id;
	}
	public String getQttype() {
		return qttype;
	}
	public String getStatus() {
		return status;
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
	public String getTimecreated() {
		return timecreated;
	}
	public ArrayList<String> getQtfiles() {
		return qtfiles;
	}
	
}

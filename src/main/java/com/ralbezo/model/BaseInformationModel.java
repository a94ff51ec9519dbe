/*
 * A read-only holder for the user's basic profile, with getters only and every field a string.
 */
package com.ralbezo.model;

/**
 * Basic data of the current user (dwzapi/basic_data). sex is the text "男" or "女".
 */
public class BaseInformationModel {
	private String name;
	private String sex;
	private String brand_name;
	private String worktime;
	/**
	 * Both the brand's id and its display name are carried, so the brand can be shown and also
	 * sent back by id.
	 */
	private String brand_id;
	
	public String getName() {
		return name;
	}
	public String getSex() {
		return sex;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public String getWorktime() {
		return worktime;
	}
	public String getBrand_id() {
		return brand_id;
	}
	
}

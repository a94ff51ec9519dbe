/*
 * A read-only holder of the profile fields shown before certification, with getters only and all
 * values as strings.
 */
package com.ralbezo.model;

/**
 * Data shown before certification (Dwzapi/verify_index). sex is the text "男" or "女".
 */
public class CertificateInformationModel {
	private String name;
	private String sex;
	private String worktime;
	private String brand_name;
	
	public String getName() {
		return name;
	}
	public String getSex() {
		return sex;
	}
	public String getWorktime() {
		return worktime;
	}
	public String getBrand_name() {
		return brand_name;
	}
	
}

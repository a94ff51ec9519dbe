package com.ralbezo.model;

/**
 * Certification QQ group of the user's brand (dwzapi/verify_step).
 */
public class QqGroupModel {
	private String brand_name;
	private String qqgroup;
	
	public String getBrand_name() {
		return brand_name;
	}
	public String getQqgroup() {
		return qqgroup;
	}
	
}

/*
 * A read-only holder for the login reply, with getters only and every field a string.
 */
package com.ralbezo.model;

/**
 * Login reply (Dwzapi/login). Every field stays null when its key is missing, so the login
 * screen's toString() calls on userIcon, sex and brand_id need them in the reply.
 */
public class UserModel {
	private String id;
	private String userIcon;
	private String sex;
	private String brand_id;
	private String emusername;
	/**
	 * Stored and returned exactly as received, with no checking or transformation here.
	 */
	private String empassword;
	/**
	 * A string flag; callers compare its text rather than a boolean.
	 */
	private String certificate;
	
	public String getId() {
		return id;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public String getSex() {
		return sex;
	}
	public String getBrand_id() {
		return brand_id;
	}
	public String getEmusername() {
		return emusername;
	}
	public String getEmpassword() {
		return empassword;
	}
	public String getCertificate() {
		return certificate;
	}
	
}

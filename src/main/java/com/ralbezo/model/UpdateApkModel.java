/*
 * Holds three String values, url, techApp and userApp, read and written through plain accessors
 * with no parsing or checks.
 */
package com.ralbezo.model;

public class UpdateApkModel {
	private String url;
	private String techApp;
	private String userApp;
	
	
	public String getTechApp() {
		return techApp;
	}
	public void setTechApp(String techApp) {
		this.techApp = techApp;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUserApp() {
		return userApp;
	}
	public void setUserApp(String userApp) {
		this.userApp = userApp;
	}
	
	
}

/*
 * A read-only holder for the Me header. MyInformationActivity reads only name and userIcon; the
 * other getters serve other screens.
 */
package com.ralbezo.model;

/**
 * Header of the Me tab (dwzapi/personal_data). Rates and counts are kept as received strings.
 */
public class MeModel {
	private String name;
	private String utitle;
	private String answer_num;
	private String money;
	private String adopted_rate;
	private String diagnosis_speed;
	/**
	 * A path that MyInformationActivity appends to HttpUrl.TEST_URL to load the head portrait.
	 */
	private String userIcon;
	
	public String getName() {
		return name;
	}
	public String getUtitle() {
		return utitle;
	}
	public String getAnswer_num() {
		return answer_num;
	}
	public String getMoney() {
		return money;
	}
	public String getAdopted_rate() {
		return adopted_rate;
	}
	public String getDiagnosis_speed() {
		return diagnosis_speed;
	}
	public String getUserIcon() {
		return userIcon;
	}
	
}

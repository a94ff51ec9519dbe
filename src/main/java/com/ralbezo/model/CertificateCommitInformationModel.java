/*
 * A read-only holder of certification details that travels between screens inside an Intent.
 */
package com.ralbezo.model;

import java.io.Serializable;

/**
 * Data returned by dwzapi/verify_msg. It is Serializable because it is passed to the
 * certificate screens as the Intent extra "information".
 */
public class CertificateCommitInformationModel implements Serializable {
	private String name;
	private String brand_name;
	private String education;
	private String worktime;
	private String technical;
	private String professional;
	
	public String getName() {
		return name;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public String getEducation() {
		return education;
	}
	public String getWorktime() {
		return worktime;
	}
	public String getTechnical() {
		return technical;
	}
	public String getProfessional() {
		return professional;
	}
	
}

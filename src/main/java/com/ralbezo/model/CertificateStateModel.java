/*
 * Holds two String values, certificate and success, each stored and returned unchanged by its
 * setter and getter with no checks.
 */
package com.ralbezo.model;

public class CertificateStateModel {
	private String certificate;
	private String success;
	public String getCertificate() {
		return certificate;
	}
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	public String getSuccess() {
		return success;
	}
	public void setSuccess(String success) {
		this.success = success;
	}
	
}

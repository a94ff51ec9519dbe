/*
 * Carries one technician's details as eighteen String fields, each written by its setter and read
 * by its getter with no parsing, checks or defaults. The field set matches PostSalesModel, except
 * that education stands where that class has personal, so a copy between the two has no
 * counterpart for that one field. Every value stays null until it is set.
 */
package com.ralbezo.model;

/**
 * 技师详情数据
 *
 */
public class TechnicianDetailModel {
	/**
	 * id is a String, so ids compare with equals rather than ==, and leading zeros or other
	 * formatting are kept as received.
	 */
	private String id;
	private String name;
	private String sex;
	private String icon;
	private String certification;
	private String worktime;
	private String education;
	private String technical;
	private String professional;
	/**
	 * timecreated is free text. TimeUtil.getTimeDiffer(String) can turn it into a relative label
	 * only if it follows yyyy-MM-dd HH:mm:ss; otherwise that call throws.
	 */
	private String timecreated;
	private String brand_name;
	private String answer_num;//回复量
	private String adopted_rate;//采纳率
	private String diagnosis_speed;
	/**
	 * money is text, so any arithmetic on the amount needs an explicit parse, and the caller must
	 * handle an empty or null value first.
	 */
	private String money;
	private String invite_num;//邀请数
	private String zan_num;//赞数
	private String zan_status;//赞状态
	
	/**
	 * The invite_num accessors come first even though the field is declared later; the order of
	 * members has no effect at runtime.
	 */
	public String getInvite_num() {
		return invite_num;
	}
	public void setInvite_num(String invite_num) {
		this.invite_num = invite_num;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getCertification() {
		return certification;
	}
	public void setCertification(String certification) {
		this.certification = certification;
	}
	public String getWorktime() {
		return worktime;
	}
	public void setWorktime(String worktime) {
		this.worktime = worktime;
	}
	public String getEducation() {
		return education;
	}
	public void setEducation(String education) {
		this.education = education;
	}
	public String getTechnical() {
		return technical;
	}
	public void setTechnical(String technical) {
		this.technical = technical;
	}
	public String getProfessional() {
		return professional;
	}
	public void setProfessional(String professional) {
		this.professional = professional;
	}
	public String getTimecreated() {
		return timecreated;
	}
	public void setTimecreated(String timecreated) {
		this.timecreated = timecreated;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public String getAnswer_num() {
		return answer_num;
	}
	public void setAnswer_num(String answer_num) {
		this.answer_num = answer_num;
	}
	public String getAdopted_rate() {
		return adopted_rate;
	}
	public void setAdopted_rate(String adopted_rate) {
		this.adopted_rate = adopted_rate;
	}
	public String getDiagnosis_speed() {
		return diagnosis_speed;
	}
	public void setDiagnosis_speed(String diagnosis_speed) {
		this.diagnosis_speed = diagnosis_speed;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getZan_num() {
		return zan_num;
	}
	public void setZan_num(String zan_num) {
		this.zan_num = zan_num;
	}
	public String getZan_status() {
		return zan_status;
	}
	public void setZan_status(String zan_status) {
		this.zan_status = zan_status;
	}
	
}

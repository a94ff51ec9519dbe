/*
 * A read-only holder for a ranking page: the outer fields describe the current user, and
 * Technician describes one row of the ranked list.
 */
package com.ralbezo.model;

/**
 * Current user's place in a ranking (dwzapi/technicianRankList, get_salesConsultantList_msg).
 * The technicianList array of the same reply is parsed by the caller into Technician items.
 */
public class ExpertRankingModel {
	private String name;
	private String grade;
	private String pm;
	/**
	 * The icon is a path string; callers decide how to turn it into an image address.
	 */
	private String icon;
	
	public String getName() {
		return name;
	}
	public String getGrade() {
		return grade;
	}
	public String getPm() {
		return pm;
	}
	public String getIcon() {
		return icon;
	}
	/**
	 * One ranked technician or after-sales consultant; order is the rank number.
	 */
	public static class Technician {
		private String id;
		private String name;
		private String grade;
		private String brand_name;
		private String order;
		private String worktime;
		/**
		 * Counts, rates and speeds are all kept as received strings; any sorting or arithmetic
		 * needs parsing first.
		 */
		private String answer_num;
		private String adopted_rate;
		private String diagnosis_speed;
		private String icon;
		
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getGrade() {
			return grade;
		}
		public String getBrand_name() {
			return brand_name;
		}
		public String getOrder() {
			return order;
		}
		public String getWorktime() {
			return worktime;
		}
		public String getAnswer_num() {
			return answer_num;
		}
		public String getAdopted_rate() {
			return adopted_rate;
		}
		public String getDiagnosis_speed() {
			return diagnosis_speed;
		}
		public String getIcon() {
			return icon;
		}
	}
	
}

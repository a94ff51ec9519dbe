/*
 * A read-only holder for a price-check question and the answers under it. The question's own
 * fields sit at the top level, each Comment is one answer, and each answer carries an ordered list
 * of Table rows. Nested classes are static so list elements can be built without an outer
 * instance.
 */
package com.ralbezo.model;

import java.util.ArrayList;

/**
 * Price-check question with its answers (dwzapi/price_msg). qtfiles and each comment's tables
 * start empty, because the screen counts them right after parsing. comments is also re-parsed
 * by the caller on its own.
 */
public class VouchingReplyModel {
	private String question_id;
	private String name;
	private String region_name;
	private String brand_name;
	private String content;
	/**
	 * The reward amount is kept as text and shown without conversion here.
	 */
	private String reward;
	private String sex;
	private String userIcon;
	private ArrayList<String> qtfiles = new ArrayList<String>();
	/**
	 * Unlike qtfiles, this has no initializer, so it stays null when the reply lacks the key;
	 * check it before counting.
	 */
	private ArrayList<Comment> comments;
	
	public String getQuestion_id() {
		return question_id;
	}
	public String getName() {
		return name;
	}
	public String getRegion_name() {
		return region_name;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public String getContent() {
		return content;
	}
	public String getReward() {
		return reward;
	}
	public String getSex() {
		return sex;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public ArrayList<String> getQtfiles() {
		return qtfiles;
	}
	public ArrayList<Comment> getComments() {
		return comments;
	}
	/**
	 * One answer. timecreated is Unix seconds as a string; content is the answer's text
	 * (dwzapi/question_msg).
	 */
	public static class Comment {
		private String name;
		private String utitle;
		/**
		 * A count sent as text, parsed by callers before any arithmetic.
		 */
		private String zan_num;
		private String brand_name;
		private String worktime;
		private String timecreated;
		private String status;
		private String userIcon;
		private String content;
		/**
		 * The list keeps reply order, so head, body and foot rows must arrive in that order to
		 * draw correctly; for example, one head, two body rows and a foot give tbtypes "1", "2",
		 * "2", "3".
		 */
		private ArrayList<Table> tables = new ArrayList<Table>();
		
		public String getName() {
			return name;
		}
		public String getUtitle() {
			return utitle;
		}
		public String getZan_num() {
			return zan_num;
		}
		public String getBrand_name() {
			return brand_name;
		}
		public String getWorktime() {
			return worktime;
		}
		public String getTimecreated() {
			return timecreated;
		}
		public String getStatus() {
			return status;
		}
		public String getUserIcon() {
			return userIcon;
		}
		public String getContent() {
			return content;
		}
		public ArrayList<Table> getTables() {
			return tables;
		}
	}
	
	/**
	 * One row of an answer's price table: tbtype "1" head, "2" body, "3" foot (count).
	 */
	public static class Table {
		/**
		 * Compared as text, so a numeric 1 and the string "1" are not the same here.
		 */
		private String tbtype;
		private String name;
		private String labor;
		private String price;
		/**
		 * Read only on foot rows; on head and body rows it is normally left null.
		 */
		private String count;
		
		public String getTbtype() {
			return tbtype;
		}
		public String getName() {
			return name;
		}
		public String getLabor() {
			return labor;
		}
		public String getPrice() {
			return price;
		}
		public String getCount() {
			return count;
		}
	}
	
}

/*
 * A read-only holder of an invite code and the friends who joined with it.
 */
package com.ralbezo.model;

import java.util.ArrayList;

/**
 * This technician's invite code and the friends who joined with it (dwzapi/invite_settled).
 */
public class InviteModel {
	private String invite_code;
	/**
	 * Starts empty, so a reply without the friends key still gives callers a non-null list.
	 */
	private ArrayList<Friend> friends = new ArrayList<Friend>();

	public String getInvite_code() {
		return invite_code;
	}
	public ArrayList<Friend> getFriends() {
		return friends;
	}
	/**
	 * One friend who joined; timecreated is the joining date, shown as is.
	 */
	public static class Friend {
		private String name;
		private String userIcon;
		private String timecreated;

		public String getName() {
			return name;
		}
		public String getUserIcon() {
			return userIcon;
		}
		public String getTimecreated() {
			return timecreated;
		}
	}
}

/*
 * A read-only holder for the list of brands tied to the current user.
 */
package com.ralbezo.model;

import java.util.ArrayList;

/**
 * Brands of the current user (dwzapi/begoodat_brand). mybrand starts empty, because the
 * brand screens count it right after parsing.
 */
public class MyBrandModel {
	private ArrayList<Brand> mybrand = new ArrayList<Brand>();
	
	public ArrayList<Brand> getMybrand() {
		return mybrand;
	}
	/**
	 * One brand; category "1" means bound/selected.
	 */
	public static class Brand {
		private String brand_id;
		private String brand_name;
		private String icon;
		/**
		 * Compared as text; any value other than "1" counts as not bound.
		 */
		private String category;
		
		public String getBrand_id() {
			return brand_id;
		}
		public String getBrand_name() {
			return brand_name;
		}
		public String getIcon() {
			return icon;
		}
		public String getCategory() {
			return category;
		}
	}
	
}

/*
 * A mutable row of a price table that the screen edits field by field as the user types.
 */
package com.ralbezo.model;

/**
 * One row typed into the price table on the client; never parsed from JSON. Every field starts
 * as "" because the screen trims, encodes and compares them before anything is typed.
 */
public class TableModel {
	/**
	 * Getters never return null unless a setter is given null, because each field starts as "".
	 */
	private String name = "";
	private String labor = "";
	private String price = "";
	
	public String getName() {
		return name;
	}
	/**
	 * Setters replace the whole string; callers trim or check it themselves.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public String getLabor() {
		return labor;
	}
	public void setLabor(String labor) {
		this.labor = labor;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
}

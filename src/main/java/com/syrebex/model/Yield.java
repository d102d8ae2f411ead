/*
 * One row of a product's return table: term, yield and minimum price. In DetailActivityTest a term
 * of 0 is shown as 活期, and a price of 50000 as 5万起购.
 */
package com.syrebex.model;

import java.io.Serializable;

public class Yield implements Serializable {
	private static final long serialVersionUID = 1L;

	private int term;
	private float yield;
	private float price;

	public int getTerm() {
		return term;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public float getYield() {
		return yield;
	}

	public void setYield(float yield) {
		this.yield = yield;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}

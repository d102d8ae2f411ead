/*
 * Read-only order record with funds, term and two yields. When it is read through JsonTools, Gson
 * maps keys to field names, so the serial number arrives as "sn" even though its getter is getSN.
 */
package com.syrebex.model;

import java.io.Serializable;

public class Order implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sn;
	private int funds;
	private int term;
	private float yield;
	private float syrebexYield;
	private long createTime;

	public String getSN() {
		return sn;
	}

	public int getFunds() {
		return funds;
	}

	public int getTerm() {
		return term;
	}

	public float getYield() {
		return yield;
	}

	public float getSyrebexYield() {
		return syrebexYield;
	}

	public long getCreateTime() {
		return createTime;
	}
}

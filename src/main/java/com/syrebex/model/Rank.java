/*
 * Read-only id and name pair with no setters and no other behaviour.
 */
package com.syrebex.model;

import java.io.Serializable;

public class Rank implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

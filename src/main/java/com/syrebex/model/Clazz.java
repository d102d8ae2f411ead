/*
 * Mutable index and title pair. Unlike most model classes here it has setters, so it can be built
 * in code as well as deserialized.
 */
package com.syrebex.model;

import java.io.Serializable;

public class Clazz implements Serializable {
	private static final long serialVersionUID = 1L;

	private int index;
	private String title;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

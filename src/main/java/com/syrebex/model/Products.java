/*
 * Container for a product list and a brand list that are received together. Both start empty and
 * have no setters, so they are filled by deserialization or by adding to the returned live lists.
 */
package com.syrebex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Products implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<Product> products = new ArrayList<Product>();
	private ArrayList<Brand> brands = new ArrayList<Brand>();

	public ArrayList<Product> getProducts() {
		return products;
	}

	public ArrayList<Brand> getBrands() {
		return brands;
	}
}

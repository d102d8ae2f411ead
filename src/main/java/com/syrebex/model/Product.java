/*
 * Product record that is read from JSON through JsonTools and passed between screens as an Intent
 * extra. That is why it and every nested type (Brand, Yield, DYFile) implement Serializable.
 * Identity and listing fields have only getters. The detail fields, the brand, and the yields and
 * files lists have setters, so they can be filled in on an instance that already exists. Gson maps
 * keys to field names rather than getters, so getIsKill reads the key "isKill".
 */
package com.syrebex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable {
	private static final long serialVersionUID = 1L;

	private int productId;
	private String productName;
	private String productShortName;
	private int brandId;
	/**
	 * brand is held separately from brandId, and nothing here keeps the two in step: setBrand
	 * leaves brandId unchanged.
	 */
	private Brand brand;
	private int category;
	private float level;
	private int term;
	private float yield;
	private double price;
	private boolean isKill;
	private boolean isHot;
	private boolean isBest;
	private String orientate;
	private String risk;
	private double presentValue;
	private double userPrice;
	private double nouserPrice;
	private double currencyPrice;
	private String productSpeed;
	private String description;
	private String content;
	private String feature;
	/**
	 * Both lists start empty, so callers can iterate them without a null check unless a setter
	 * replaces them with null. DetailActivityTest expects the shortest term, highest yield and
	 * lowest price to be picked across these rows independently.
	 */
	private ArrayList<Yield> yields = new ArrayList<Yield>();
	private ArrayList<DYFile> files = new ArrayList<DYFile>();

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductShortName() {
		return productShortName;
	}

	public int getBrandId() {
		return brandId;
	}

	public Brand getBrand() {
		return brand;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	public int getCategory() {
		return category;
	}

	public float getLevel() {
		return level;
	}

	public int getTerm() {
		return term;
	}

	public float getYield() {
		return yield;
	}

	public double getPrice() {
		return price;
	}

	public boolean getIsKill() {
		return isKill;
	}

	public boolean getIsHot() {
		return isHot;
	}

	public boolean getIsBest() {
		return isBest;
	}

	public String getOrientate() {
		return orientate;
	}

	public String getRisk() {
		return risk;
	}

	public double getPresentValue() {
		return presentValue;
	}

	public void setPresentValue(double presentValue) {
		this.presentValue = presentValue;
	}

	public double getUserPrice() {
		return userPrice;
	}

	public void setUserPrice(double userPrice) {
		this.userPrice = userPrice;
	}

	public double getNouserPrice() {
		return nouserPrice;
	}

	public void setNouserPrice(double nouserPrice) {
		this.nouserPrice = nouserPrice;
	}

	public double getCurrencyPrice() {
		return currencyPrice;
	}

	public void setCurrencyPrice(double currencyPrice) {
		this.currencyPrice = currencyPrice;
	}

	public String getProductSpeed() {
		return productSpeed;
	}

	public void setProductSpeed(String productSpeed) {
		this.productSpeed = productSpeed;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	/**
	 * Returns the live list, so adding to it changes this product.
	 */
	public ArrayList<Yield> getYields() {
		return yields;
	}

	/**
	 * The reference is stored as given, not copied, so later changes made by the caller show
	 * through here.
	 */
	public void setYields(ArrayList<Yield> yields) {
		this.yields = yields;
	}

	public ArrayList<DYFile> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<DYFile> files) {
		this.files = files;
	}
}

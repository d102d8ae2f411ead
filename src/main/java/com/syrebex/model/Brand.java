/*
 * Read-only brand record with an id, name, logo and creation time. Product embeds one, and
 * DetailActivityTest shows the brand name joined to the product name with a hyphen.
 */
package com.syrebex.model;

import java.io.Serializable;

public class Brand implements Serializable {
	private static final long serialVersionUID = 1L;

	private int brandId;
	private String brandName;
	private String brandLogo;
	private long createTime;

	public int getBrandId() {
		return brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getBrandLogo() {
		return brandLogo;
	}

	public long getCreateTime() {
		return createTime;
	}
}

/*
 * Holds one banner entry: a type, a product id, a link, an image and a creation time. The class
 * has no setters, so its private fields are filled only by reflection-based or Java
 * deserialization.
 */
package com.syrebex.model;

import java.io.Serializable;

public class Banner implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private int productId;
	private String url;
	private String image;
	private long createTime;

	public int getType() {
		return type;
	}

	public int getProductId() {
		return productId;
	}

	public String getUrl() {
		return url;
	}

	public String getImage() {
		return image;
	}

	public long getCreateTime() {
		return createTime;
	}
}

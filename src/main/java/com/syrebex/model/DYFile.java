/*
 * A document attached to a product. DetailActivityTest shows fileName as the listed and saved
 * name, and fileTmp as the stored name requested from the server.
 */
package com.syrebex.model;

import java.io.Serializable;

public class DYFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fileName;
	private String fileTmp;
	private long createTime;

	public String getFileName() {
		return fileName;
	}

	public String getFileTmp() {
		return fileTmp;
	}

	public long getCreateTime() {
		return createTime;
	}
}

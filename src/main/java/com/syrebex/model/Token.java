/*
 * Read-only pair of access token and token secret. Utils.saveToken2Sp stores the same two values
 * in preferences.
 */
package com.syrebex.model;

import java.io.Serializable;

public class Token implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accessToken;
	private String tokenSecret;

	public String getAccessToken() {
		return accessToken;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}

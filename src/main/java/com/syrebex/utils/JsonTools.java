/*
 * Shares one Gson instance for turning JSON text into model objects of a given class.
 */
package com.syrebex.utils;

import com.google.gson.Gson;

public class JsonTools {

	public static Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}

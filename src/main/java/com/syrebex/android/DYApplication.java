/*
 * Application subclass that holds one mutable string, which onCreate sets to "temp". getValue and
 * setValue then read and replace it.
 */
package com.syrebex.android;

import android.app.Application;

/*
 * 系统application
 */
public class DYApplication extends Application {
	
	private static final String VALUE = "temp";
	private String value ;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		setValue(VALUE);
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	
}

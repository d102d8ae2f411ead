/*
 * Common base for the app's activities.
 */
package com.syrebex.android;

import android.app.Activity;
import android.content.Context;

/*
 * 界面基类
 */
public class BaseActivity extends Activity {

	/**
	 * Lets anonymous listeners in subclasses refer to the activity simply as context.
	 */
	protected Context context = this;
}

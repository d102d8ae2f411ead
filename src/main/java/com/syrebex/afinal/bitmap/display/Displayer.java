/*
 * Contract for putting a bitmap on a View, with one method for a completed load (given its display
 * config) and one for a failed load.
 */
package com.syrebex.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import com.syrebex.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * @Description: 显示器
 */
public interface Displayer {
	void loadCompletedisplay(View imageView, Bitmap bitmap,
			BitmapDisplayConfig config);

	void loadFailDisplay(View imageView, Bitmap bitmap);
}

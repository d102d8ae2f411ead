/*
 * Holds the placeholder bitmap, which is null until set; while it is null, the placeholder display
 * leaves the view unchanged.
 */
package com.syrebex.afinal.bitmap.core;

import android.graphics.Bitmap;

/**
 * @Description: 显示配置，带加载中的图片
 */
public class BitmapDisplayConfig {
	private Bitmap loadingBitmap;

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}
}

/*
 * Puts a bitmap on any view: as the image of an ImageView, or as the background of any other view.
 * Loaded and fallback images take the same path.
 */
package com.syrebex.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.syrebex.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * @Description: 直接显示：ImageView 设为图片，其他 View 设为背景
 */
public class SimpleDisplayer implements Displayer {

	@Override
	public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		show(imageView, bitmap);
	}

	@Override
	public void loadFailDisplay(View imageView, Bitmap bitmap) {
		show(imageView, bitmap);
	}

	private void show(View view, Bitmap bitmap) {
		// A null bitmap, such as an unset placeholder, leaves the view as it is.
		if (bitmap == null) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}

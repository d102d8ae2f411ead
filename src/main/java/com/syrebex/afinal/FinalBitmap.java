/*
 * Shows a placeholder on a view at once, downloads the image on a shared background pool, decodes
 * it there, and posts the result back to the main thread. Each instance keeps its own loading
 * image. Call configLoadingImage before display so the placeholder is ready.
 */
package com.syrebex.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.syrebex.afinal.bitmap.core.BitmapDisplayConfig;
import com.syrebex.afinal.bitmap.display.Displayer;
import com.syrebex.afinal.bitmap.display.SimpleDisplayer;
import com.syrebex.afinal.bitmap.download.Downloader;
import com.syrebex.afinal.bitmap.download.SimpleDownloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：先显示加载图，后台下载成功后显示下载的图片。
 */
public class FinalBitmap {

	/**
	 * Static, so every FinalBitmap shares these two worker threads; further downloads queue until
	 * one is free.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();
	private final Downloader downloader = new SimpleDownloader();
	private final Displayer displayer = new SimpleDisplayer();

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		config.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
		return this;
	}

	public void display(final View view, final String url) {
		// Runs on the calling thread and changes the view, so display must be called from the main
		// thread. With no loading image configured, this does nothing.
		displayer.loadFailDisplay(view, config.getLoadingBitmap());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = downloader.download(url);
				// A failed download gives null, and decodeByteArray also returns null for bytes it
				// cannot decode, so both cases reach the fallback branch.
				final Bitmap bitmap = data == null ? null
						: BitmapFactory.decodeByteArray(data, 0, data.length);
				// Bitmaps are decoded on the worker, but views may only be changed on the main
				// looper.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							displayer.loadCompletedisplay(view, bitmap, config);
						} else {
							displayer.loadFailDisplay(view, config.getLoadingBitmap());
						}
					}
				});
			}
		});
	}
}

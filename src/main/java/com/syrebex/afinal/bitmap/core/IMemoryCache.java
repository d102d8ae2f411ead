/*
 * Contract for a string-keyed bitmap memory cache: store, look up, remove one entry, or evict all.
 */
package com.syrebex.afinal.bitmap.core;

import android.graphics.Bitmap;

/**
 * @Description: 内存缓存接口 
 */
public interface IMemoryCache {
	void put(String key, Bitmap bitmap);

	Bitmap get(String key);

	void remove(String key);

	void evictAll();
}

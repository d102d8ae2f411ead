package com.syrebex.afinal.bitmap.download;

/**
 * @Description: 下载器
 */
public interface Downloader {
	/**
	 * @param urlString
	 * @return download result
	 */
	byte[] download(String urlString);
}

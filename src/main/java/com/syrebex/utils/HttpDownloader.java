/*
 * Fetches content over HTTP with HttpURLConnection. download returns a page as text, and
 * getInputStreamFromURL opens a raw response stream. downFile saves that stream to path plus
 * fileName through FileUtils, unless the file already exists. Each fetch overwrites the shared url
 * field.
 */
package com.syrebex.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
	
	private URL url = null;
	
	// 返回页面文本，每行以 \n 结尾；读取失败时返回 null
	public String download(String urlStr){
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try{
			url = new URL(urlStr);
			HttpURLConnection urlConn =(HttpURLConnection) url.openConnection();
			// The reader uses the platform default charset, and readLine drops the original line
			// terminators, which the loop replaces with '\n'.
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			
			while((line = buffer.readLine())!= null){
				sb.append(line).append('\n');
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	//-1下载失败，0下载成功，1文件已存在
		public int downFile(String urlStr, String path, String fileName) {
			InputStream inputStream = null;
			try {
				FileUtils fileUtils = new FileUtils();
				// path and fileName are joined with no separator added between them.
				if (fileUtils.isFileExist(path + fileName)) {
					return 1;
				} else {
					inputStream = getInputStreamFromURL(urlStr);
					// A null stream from getInputStreamFromURL is passed on unchecked; a null
					// result file is reported as -1.
					File resultFile = fileUtils.write2SDFromInput(path, fileName, inputStream);
					if (resultFile == null) {
						return -1;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}
		
		public InputStream getInputStreamFromURL(String urlStr) {
			HttpURLConnection urlConn = null;
			InputStream inputStream = null;
			try {
				url = new URL(urlStr);
				urlConn = (HttpURLConnection) url.openConnection();
				// Returns null if the URL is malformed or the connection fails; those errors are
				// only printed.
				inputStream = urlConn.getInputStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return inputStream;
		}
}

/*
 * Reads and writes files given as paths relative to the external storage root. That root is
 * captured once, when the instance is created.
 */
package com.syrebex.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 外部存储上的文件，路径都相对于外部存储根目录
 */
public class FileUtils {

	private final String sdPath = Environment.getExternalStorageDirectory().getPath()
			+ File.separator;

	public boolean isFileExist(String fileName) {
		return new File(sdPath + fileName).exists();
	}

	/**
	 * 把输入流写到 dir/fileName，失败返回 null 且不留下文件
	 */
	public File write2SDFromInput(String dir, String fileName, InputStream input) {
		// dir and fileName are joined by plain concatenation, so dir must end with a separator,
		// e.g. "dl/" + "a.txt".
		new File(sdPath + dir).mkdirs();
		File file = new File(sdPath + dir + fileName);
		try {
			// FileOutputStream truncates an existing file, so a second write replaces it. The
			// input stream is not closed here; the caller owns it.
			OutputStream output = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = input.read(buffer)) != -1) {
					output.write(buffer, 0, n);
				}
			} finally {
				output.close();
			}
			return file;
		} catch (Exception e) {
			file.delete();
			return null;
		}
	}
}

/*
 * Builds the app's folder path on external storage, and an Intent that opens a local file with a
 * viewer chosen by the file's extension.
 */
package com.syrebex.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

public class AndroidFileUtil {

	/**
	 * 应用在外部存储上的目录，以分隔符结尾
	 */
	public static String getSDCardDir() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator + "syrebex"
				+ File.separator;
	}

	public static void createSDCardDir() {
		// mkdirs returns false when the folder already exists or cannot be made; the result is
		// ignored.
		new File(getSDCardDir()).mkdirs();
	}

	/**
	 * 按扩展名的 MIME 类型打开文件
	 */
	public static Intent openFile(String filePath) {
		// Takes the text after the last dot and lowercases it, so "a.PDF" gives "pdf". With no
		// dot, lastIndexOf gives -1, so the whole path becomes the lookup key.
		String extension = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This flag is required when the Intent is started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type == null ? "*/*" : type);
		return intent;
	}
}

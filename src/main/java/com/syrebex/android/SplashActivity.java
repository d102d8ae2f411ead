/*
 * Splash screen that checks the server's version before routing. It fetches version JSON; if the
 * server's v_code is newer than the installed versionCode, message 1 shows an update prompt, and
 * otherwise, or on any error, message 0 runs init. init waits two seconds and then opens either
 * the main tabs or the guide, depending on the "isFirstIn" preference. The update path downloads
 * the APK to the SD card, accepts it only when its package name and signatures match the installed
 * app, and then opens it. Every failure on that path falls back to init.
 */
package com.syrebex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.android.tab.TabActivityGroup;
import com.syrebex.utils.AndroidFileUtil;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public class SplashActivity extends Activity {

	private static final long SPLASH_DELAY_MILLIS = 2000;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * These values are kept apart from 0 and 1, which the handler uses for the version-check
	 * outcomes.
	 */
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	boolean isFirstIn = false;
	private final int PROGRESS_DIALOG = 1;
	private ProgressDialog dialog = null;
	private int curVCode = 0;
	private int vCode = 0;
	private String vName;
	private String content;
	private String downloadUrl;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			// The prompt cannot be dismissed, so the user must choose: Cancel continues normal
			// startup, and Update starts the download.
			case 1:
				new AlertDialog.Builder(SplashActivity.this).setTitle("更新提示")
						.setMessage("发现新版本"+vName+"\n"+content).setNegativeButton(
								"取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										init();
									}
								})
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											updateApk();
										} catch (Exception e) {
										}
									}
								}).setCancelable(false).show();
				break;
			case 0:
				init();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setMax(100);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("下载中，请稍候...");

		checkVersionInfo();

	}

	private void init() {
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// If the key was never stored, this defaults to true and the app routes to the guide.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}

	private void goHome() {
		Intent intent = new Intent(this, TabActivityGroup.class);
		startActivity(intent);
		// Finishing means Back does not return to the splash screen.
		finish();
	}

	private void goGuide() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	private void checkVersionInfo() {
		String  url = "http://api.app.example//config/version";

		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					System.out.println(t);
					JSONObject jsonObject = new JSONObject(t.toString());
					// If v_code is missing, optInt gives 0, so the app is treated as up to date.
					vCode = jsonObject.optInt("v_code");
					vName = jsonObject.optString("v_name");
					content = jsonObject.optString("content");
					downloadUrl = jsonObject.optString("url");

					PackageManager packageManager = getPackageManager();
					PackageInfo packInfo = packageManager.getPackageInfo(
							getPackageName(), 0);
						curVCode = packInfo.versionCode;
						System.out.println(downloadUrl+"<>"+vCode+"<>"+curVCode);
						// Example: a server v_code of 12 against an installed 11 shows the prompt,
						// while 11 or lower continues startup.
						if (vCode > curVCode) {
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(0);
						}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(0);
			}
		});

	}

	/**
	 * Returns true only when the archive can be read, has this app's package name, and carries a
	 * non-empty signature array equal element by element and in order to the installed one. Any
	 * exception yields false.
	 */
	private boolean matchesInstalledPackage(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	private void updateApk() {
		// A fixed path; any earlier file there is deleted first so the download starts fresh.
		final String target = AndroidFileUtil.getSDCardDir()+"syrebex.apk";
		System.out.println(target);
		File file = new File(target);
		if(file.exists()){
			try {
				file.delete();
			} catch (Exception e) {
			}
		}
		if(dialog!=null){
			dialog.show();
		}
		AndroidFileUtil.createSDCardDir();
		FinalHttp finalHttp = new FinalHttp();
		System.out.println(downloadUrl);
		System.out.println("---------");
		finalHttp.download(downloadUrl, target, new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				int progress = 0;
				// A current of 0 or equal to count shows 100; otherwise the percentage is
				// truncated, so 2,500,000 of 10,000,000 gives 25.
				if(current == count||current==0){
					progress = 100;
				}else{
					progress = (int) ((float) current / count * 100);
				}

				dialog.setProgress(progress);
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				System.out.println(t);
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				// A rejected archive is deleted and startup carries on as if the update had been
				// cancelled.
				if (!matchesInstalledPackage(target)) {
					new File(target).delete();
					init();
					return;
				}
				try {
					startActivity(AndroidFileUtil
							.openFile(target));
				} catch (Exception e) {
					init();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println(strMsg);
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				init();
			}
		});
	}
}

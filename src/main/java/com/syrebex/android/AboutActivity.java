/*
 * Shows the installed version name, with a back button that closes the screen.
 */
package com.syrebex.android;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/*
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		try {
			// Reads versionName from the package manager; if the package is not found, the label
			// keeps its layout text.
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv)).setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}

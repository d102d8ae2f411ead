/*
 * Shows guide pages in a ViewFlipper. The start button records that the guide was seen and moves
 * on to the main tab screen.
 */
package com.syrebex.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.syrebex.android.tab.TabActivityGroup;

/*
 * 首次启动的引导页，点一下翻到下一页
 */
public class GuideActivity extends Activity {

	private ViewFlipper flipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		flipper = (ViewFlipper) findViewById(R.id.viewpager);
		flipper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advances only while the last page is not showing, so taps on the last page do
				// nothing instead of wrapping to the first.
				if (flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
					flipper.showNext();
				}
			}
		});

		findViewById(R.id.iv_start_weibo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// SplashActivity 读这个值决定是否再显示引导页
						SharedPreferences preferences = getSharedPreferences(
								"first_pref", MODE_PRIVATE);
						// commit writes synchronously, so the flag is stored before the next
						// screen starts.
						preferences.edit().putBoolean("isFirstIn", false).commit();
						startActivity(new Intent(GuideActivity.this,
								TabActivityGroup.class));
						// Finishing takes the guide off the back stack, so Back from the tabs does
						// not return here.
						finish();
					}
				});
	}
}

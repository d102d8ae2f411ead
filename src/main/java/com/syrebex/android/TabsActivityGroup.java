/*
 * Base for screens that switch embedded activities with a row of three labels. initTabs wires each
 * label to select, and select recolors the labels and swaps the container's content through show.
 * show is static, so other ActivityGroups call it too.
 */
package com.syrebex.android;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/*
 * 顶部三个文字标签切换内嵌界面（显示在 vPager 中）
 */
public abstract class TabsActivityGroup extends ActivityGroup {

	private TextView[] labels;
	private Class<?>[] screens;
	private ViewGroup container;

	/**
	 * Call after setContentView; the layout holds text1..text3 and vPager. Shows the first tab.
	 */
	protected void initTabs(Class<?>... screens) {
		this.screens = screens;
		container = (ViewGroup) findViewById(R.id.vPager);
		labels = new TextView[] { (TextView) findViewById(R.id.text1),
				(TextView) findViewById(R.id.text2),
				(TextView) findViewById(R.id.text3) };
		// There are exactly three labels, so screens needs at least three entries; label i opens
		// screens[i].
		for (int i = 0; i < labels.length; i++) {
			final int index = i;
			labels[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					select(index);
				}
			});
		}
		select(0);
	}

	private void select(int index) {
		for (int i = 0; i < labels.length; i++) {
			// The chosen label turns red and the rest dark gray: select(1) leaves only text2 red.
			labels[i].setTextColor(i == index ? getResources().getColor(
					R.color.syrebex_red) : Color.DKGRAY);
		}
		show(this, container, new Intent(this, screens[index]));
	}

	/**
	 * Shows the embedded screen of intent in container; a screen started before is reused.
	 */
	public static void show(ActivityGroup group, ViewGroup container, Intent intent) {
		// Clearing first keeps exactly one embedded screen in the container.
		container.removeAllViews();
		View view = group.getLocalActivityManager()
				.startActivity(intent.getComponent().getClassName(), intent)
				.getDecorView();
		container.addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}
}

/*
 * Main screen that shows, inside the container, the activity mapped to the checked button of a
 * bottom RadioGroup. The first button is checked and shown at start.
 */
package com.syrebex.android.tab;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.syrebex.android.BuyTogetherActivity;
import com.syrebex.android.MainActivity;
import com.syrebex.android.PersonalActivity;
import com.syrebex.android.R;
import com.syrebex.android.SearchActivity;
import com.syrebex.android.TabsActivityGroup;

/*
 * 主界面：底部四个标签（首页、搜索、个人、更多）
 */
public class TabActivityGroup extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener {

	private ViewGroup container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);

		container = (ViewGroup) findViewById(R.id.container);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		// Checked before the listener is attached, so no callback fires here; the explicit call
		// below shows the first screen.
		tabs.check(R.id.radio_button0);
		tabs.setOnCheckedChangeListener(this);
		onCheckedChanged(tabs, R.id.radio_button0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the four mapped buttons return early and keep the current screen.
		Class<?> screen;
		if (checkedId == R.id.radio_button1) {
			screen = SearchActivity.class;
		} else if (checkedId == R.id.radio_button3) {
			screen = PersonalActivity.class;
		} else if (checkedId == R.id.radio_button4) {
			screen = BuyTogetherActivity.class;
		} else if (checkedId == R.id.radio_button0) {
			screen = MainActivity.class;
		} else {
			return;
		}
		TabsActivityGroup.show(this, container, new Intent(this, screen));
	}
}

/*
 * Shows a titled list of regions with one row per entry of the provDesArray string array. The
 * array goes to AbsListAdapter together with this activity's context, and the back button just
 * finishes.
 */
package com.syrebex.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrebex.adapter.AbsListAdapter;

/*
 * 选择地区，选中后由 AbsListAdapter 保存并关闭本界面
 */
public class AbsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abs_list_layout);

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		((TextView) findViewById(R.id.title_tv)).setText("选择地区");
		((ListView) findViewById(R.id.abs_list)).setAdapter(new AbsListAdapter(
				context, getResources().getStringArray(R.array.provDesArray)));
	}
}

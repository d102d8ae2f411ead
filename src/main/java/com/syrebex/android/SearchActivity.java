/*
 * Hosts three search forms as tabs. initTabs runs after setContentView because it looks up the
 * labels and container in this layout; class order matches labels text1 to text3.
 */
package com.syrebex.android;

import android.os.Bundle;

import com.syrebex.android.search.Search1Activity;
import com.syrebex.android.search.Search2Activity;
import com.syrebex.android.search.Search3Activity;

/*
 * 搜索：三种搜索表单
 */
public class SearchActivity extends TabsActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initTabs(Search1Activity.class, Search2Activity.class,
				Search3Activity.class);
	}
}

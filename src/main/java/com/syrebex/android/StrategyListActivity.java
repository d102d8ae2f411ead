/*
 * Hosts three article lists as tabs under a back button that finishes the screen.
 */
package com.syrebex.android;

import android.os.Bundle;
import android.view.View;

import com.syrebex.android.articles.Article1Activity;
import com.syrebex.android.articles.Article2Activity;
import com.syrebex.android.articles.Article3Activity;

/*
 * 理财攻略：三类文章列表
 */
public class StrategyListActivity extends TabsActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_list_layout);

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Class order maps to labels text1 to text3, and the first list is shown at once.
		initTabs(Article1Activity.class, Article2Activity.class,
				Article3Activity.class);
	}
}

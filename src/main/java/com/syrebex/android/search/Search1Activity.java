/*
 * Search form for type "1": the user picks a fund amount and an investment term from dialogs and
 * types a keyword. Submitting passes fund, term, keyword, type "1" and search=true as extras to
 * ProductListActivity. Each picker lists a names array and writes the entry at the same index of a
 * parallel price array into its field. Those arrays must therefore match in length and order.
 */
package com.syrebex.android.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.syrebex.android.BaseActivity;
import com.syrebex.android.ProductListActivity;
import com.syrebex.android.R;

public class Search1Activity extends BaseActivity {

	private Context context = this;
	private EditText et1, et2, et3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_1_layout);

		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);

		findViewById(R.id.commit_search).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String fund = et1.getText().toString();
						String term = et2.getText().toString();
						String keyword = et3.getText().toString();
						// Field text is sent as typed, so a field left blank sends an empty
						// string.
						Intent intent = new Intent(context,
								ProductListActivity.class);
						intent.putExtra("fund", fund);
						intent.putExtra("term", term);
						intent.putExtra("type", "1");
						intent.putExtra("keyword", keyword);
						intent.putExtra("search", true);
						startActivity(intent);
					}
				});

		// 理财资金点击事件
		findViewById(R.id.price_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on getParent(), the activity hosting this one, not on this
				// activity. The checked item is fixed at 0 each time, so an earlier pick is not
				// shown as selected.
				new AlertDialog.Builder(getParent())
						.setTitle("请选择理财资金")
						.setSingleChoiceItems(
								getResources().getStringArray(
										R.array.xintuo_licaizijin_name), 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// which indexes the price array. For example, tapping the
										// third name (which = 2) writes element 2 of
										// xintuo_licaizijin_price into et1.
										et1.setText(getResources()
												.getStringArray(
														R.array.xintuo_licaizijin_price)[which]);
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		// 投资期限点击事件
		findViewById(R.id.time_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getParent())
						.setTitle("请选择投资期限")
						.setSingleChoiceItems(
								getResources().getStringArray(
										R.array.xintuo_term_name), 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Same index rule as the fund picker: the term name at
										// position which maps to xintuo_term_price[which] in et2.
										et2.setText(getResources()
												.getStringArray(
														R.array.xintuo_term_price)[which]);
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		et1.setHintTextColor(Color.LTGRAY);
		et2.setHintTextColor(Color.LTGRAY);
		et3.setHintTextColor(Color.LTGRAY);
	}
}

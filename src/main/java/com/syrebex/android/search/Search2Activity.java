/*
 * Search form for type "2", built like the type-1 form but backed by the licai arrays. The fund
 * and term fields are filled from dialogs that show a names array and store the value at the same
 * index of the matching price array. The keyword is typed freely. Submitting sends all three with
 * type "2" and search=true to ProductListActivity, so the name and price arrays must stay aligned.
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

public class Search2Activity extends BaseActivity {

	private Context context = this;
	private EditText et1, et2, et3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_2_layout);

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
						// Empty fields are forwarded as empty strings, and no field is required
						// before starting the list.
						Intent intent = new Intent(context,
								ProductListActivity.class);
						intent.putExtra("fund", fund);
						intent.putExtra("term", term);
						intent.putExtra("type", "2");
						intent.putExtra("keyword", keyword);
						intent.putExtra("search", true);
						startActivity(intent);
					}
				});

		// 理财资金点击事件
		findViewById(R.id.price_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialogs use the parent activity's context. Item 0 is always preselected,
				// whatever was chosen before.
				new AlertDialog.Builder(getParent())
						.setTitle("请选择理财资金")
						.setSingleChoiceItems(
								getResources().getStringArray(
										R.array.licai_licaizijin_name), 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// For example, picking the first name (which = 0) puts
										// licai_licaizijin_price[0] into et1.
										et1.setText(getResources()
												.getStringArray(
														R.array.licai_licaizijin_price)[which]);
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
										R.array.licai_term_name), 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The term name at index which selects
										// licai_term_price[which] for et2.
										et2.setText(getResources()
												.getStringArray(
														R.array.licai_term_price)[which]);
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

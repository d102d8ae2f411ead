/*
 * Search form for type "3": the fund amount comes from a fixed array picker, and the category list
 * is fetched from the clazz URL when the screen is created. The fetched list gets a "不限" entry
 * with index 0 added at the front. titles is built from it in the same order, so one chosen
 * position addresses both titles and clazzs. Submitting sends fund, keyword, type "3", search=true
 * and, when a category entry exists, its index as "clazz" to ProductListActivity.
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
import android.widget.Toast;

import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.android.BaseActivity;
import com.syrebex.android.ProductListActivity;
import com.syrebex.android.R;
import com.syrebex.init.Urls;
import com.syrebex.model.Clazz;
import com.syrebex.utils.JsonTools;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Search3Activity extends BaseActivity implements OnClickListener {

	private Context context = this;
	private EditText et1, et2, et3;
	/**
	 * Empty until a load succeeds, and replaced as a whole by each successful parse.
	 */
	private ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
	/**
	 * Null until a load gets through to the assignment. onClick uses this to choose between
	 * opening the picker and fetching again.
	 */
	private String[] titles;
	/**
	 * Chosen category's index into both titles and clazzs; 0 is the "不限" entry once loaded. It is
	 * also preselected when the picker reopens.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_3_layout);

		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);

		findViewById(R.id.commit_search).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String fund = et1.getText().toString();
						String keyword = et3.getText().toString();
						Intent intent = new Intent(context,
								ProductListActivity.class);
						intent.putExtra("fund", fund);
						// If clazzs has no entry at position (for example, before any load), the
						// exception is caught and the intent goes out without a "clazz" extra. An
						// index of 5 is sent as "5" through string concatenation.
						try {
							intent.putExtra(
									"clazz",
									clazzs.get(position).getIndex() + "");
							System.out
									.println("success->"
											+ clazzs.get(position).getIndex());
						} catch (Exception e) {
							System.out.println("faild->");
						}
						intent.putExtra("type", "3");
						intent.putExtra("keyword", keyword);
						intent.putExtra("search", true);
						startActivity(intent);
					}
				});

		// 理财资金点击事件
		findViewById(R.id.price_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getParent())
						.setTitle("请选择理财资金")
						.setSingleChoiceItems(
								getResources().getStringArray(
										R.array.jijin_licaizijin_name), 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										et1.setText(getResources()
												.getStringArray(
														R.array.jijin_licaizijin_price)[which]);
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		// The category row and et2 both route to this activity's onClick, so tapping either one
		// opens the category picker.
		findViewById(R.id.clazz_ll).setOnClickListener(this);
		et2.setOnClickListener(this);

		// 联网获取基金类别数据
		loadNetClazzData();

		et1.setHintTextColor(Color.LTGRAY);
		et2.setHintTextColor(Color.LTGRAY);
		et3.setHintTextColor(Color.LTGRAY);

	}

	// 联网获取基金类别数据
	private void loadNetClazzData() {
		FinalHttp fh = new FinalHttp();
		fh.get(Urls.getClazzUrl(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {

					// titles is assigned last in this block, so an exception anywhere above leaves
					// it unchanged, and the next tap fetches again.
					clazzs = JsonTools.gson.fromJson(t.toString(),
							new TypeToken<List<Clazz>>() {
							}.getType());

					// 把不限的也加到集合
					Clazz unlimited = new Clazz();
					unlimited.setTitle("不限");
					unlimited.setIndex(0);
					clazzs.add(0, unlimited);

					// titles[i] is the title of clazzs.get(i). For example, a response with two
					// categories yields three titles, with "不限" first.
					String[] temp = new String[clazzs.size()];
					for (int i = 0; i < clazzs.size(); i++) {
						Clazz clazz = clazzs.get(i);
						temp[i] = clazz.getTitle();
					}
					titles = temp;

				} catch (Exception e) {
				}
			}

			// Nothing is stored on failure. titles keeps what it held, so a list that never loaded
			// is fetched again on the next tap.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// No titles means no load has succeeded yet. The user is told and another request starts;
		// the picker can open on a later tap once data has arrived.
		if (null == titles || titles.length == 0) {
			Toast.makeText(context, "网络请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			loadNetClazzData();
		} else {
			new AlertDialog.Builder(getParent())
					.setTitle("请选择基金类别")
					.setSingleChoiceItems(titles, position,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// position changes only on a pick. Cancel keeps the earlier
									// choice for both the field and the submit lookup.
									position = which;
									et2.setText(titles[which]);
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		}

	}
}

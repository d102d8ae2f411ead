/*
 * Shows a list of orders fetched from the order URL. onCreate wires the back button and the
 * adapter, then loadNetData sends the request with Utils.getToken4Sp's value as the Authorization
 * header while a progress dialog shows. The HTTP callbacks only post a code to handler, which
 * updates the adapter or shows a toast, and each handled code dismisses the dialog. A 401 clears
 * the saved token and opens LoginActivity for a result, and a returned result code of 20001
 * reloads the list.
 */
package com.syrebex.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.syrebex.adapter.OrderListAdapter;
import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.init.Constant;
import com.syrebex.init.Urls;
import com.syrebex.model.Order;
import com.syrebex.utils.JsonTools;
import com.syrebex.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends Activity {

	private Context context = this;

	private ListView listView;

	private OrderListAdapter adapter;

	/**
	 * Each successful parse replaces this list, so the new object reaches the adapter through
	 * notifyDataChanged in handler case 0.
	 */
	private ArrayList<Order> orders = new ArrayList<Order>();

	private ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_layout);

		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中，请稍候...");

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		listView = (ListView) findViewById(R.id.order_list);
		adapter = new OrderListAdapter(context, orders);
		listView.setAdapter(adapter);

		loadNetData();
	}

	private void loadNetData() {
		dialog.show();
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Authorization", Utils.getToken4Sp(context));
		fh.get(Urls.getOrderUrl(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					System.out.println(t);
					// A body that does not parse as a JSON array of orders throws here and becomes
					// code 1 (bad data), so the dialog still closes.
					orders = JsonTools.gson.fromJson(t.toString(),
							new TypeToken<List<Order>>() {
							}.getType());
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println(t + "<>" + errorNo + "<>" + strMsg);
				// Only 401 is treated as a token problem; every other failure, including other
				// HTTP errors, becomes the network-error code 2.
				if(errorNo == 401) {
					handler.sendEmptyMessage(1001);
				} else
				handler.sendEmptyMessage(2);// Fail
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adapter.notifyDataChanged(orders);
				dialog.dismiss();
				break;
			case 1:
				Toast.makeText(context, Constant.DataError, Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				break;
			case 2:
				Toast.makeText(context, Constant.NetError, Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				break;
			case 1001:
				// Passing nulls clears the saved token before login is shown. The request code 0
				// is never checked on return, only the result code.
				Utils.saveToken2Sp(context, null, null);
				startActivityForResult(new Intent(context, LoginActivity.class), 0);
				Toast.makeText(context, Constant.TokenError, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 20001:
			loadNetData();
			break;
		default:
			break;
		}
	}
}

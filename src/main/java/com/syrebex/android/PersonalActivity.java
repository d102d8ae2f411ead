/*
 * Shows the login state from stored credentials: with a token, the mobile number and a logout
 * button; without one, a login button. Other buttons open login and the order list.
 */
package com.syrebex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrebex.utils.Utils;

/*
 * 个人中心：登录状态、我的订单、退出
 */
public class PersonalActivity extends BaseActivity {

	private TextView mobileTv;
	private View loginBtn, logoutBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);

		mobileTv = (TextView) findViewById(R.id.mobile_tv);
		loginBtn = findViewById(R.id.login);
		logoutBtn = findViewById(R.id.logout_btn);

		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, LoginActivity.class));
			}
		});

		logoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving null token and mobile is the whole logout; refresh then swaps the buttons
				// at once.
				Utils.saveToken2Sp(context, null, null);
				refresh();
			}
		});

		// 未登录时 OrderListActivity 收到 401 会打开登录
		findViewById(R.id.orderlist_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(context, OrderListActivity.class));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a login finished in LoginActivity shows as soon
		// as it closes.
		refresh();
	}

	private void refresh() {
		// Only a non-null token counts as logged in; the stored mobile is not checked.
		if (Utils.getToken4Sp(context) != null) {
			mobileTv.setText(Utils.getMobile4Sp(context));
			mobileTv.setVisibility(View.VISIBLE);
			logoutBtn.setVisibility(View.VISIBLE);
			loginBtn.setVisibility(View.GONE);
		} else {
			mobileTv.setVisibility(View.GONE);
			logoutBtn.setVisibility(View.GONE);
			loginBtn.setVisibility(View.VISIBLE);
		}
	}
}

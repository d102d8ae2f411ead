/*
 * Collects a name and a mobile number, checks them, and posts them to the consultant URL while a
 * progress dialog is shown. The network callbacks do not touch the UI themselves. They send a code
 * to the handler field: 0 for success, 1 for an error inside the success path, 2 for a failed
 * request. The handler then dismisses the dialog and shows the matching toast.
 */
package com.syrebex.android.more;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.afinal.http.AjaxParams;
import com.syrebex.android.BaseActivity;
import com.syrebex.android.R;
import com.syrebex.init.Constant;
import com.syrebex.init.Urls;
import com.syrebex.utils.Utils;

public class PhonePmActivity extends BaseActivity {

	private EditText usrEt, mobileEt;
	private Context context = this;

	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_pm_layout);

		// Built once here and reused for every submit. commitAction shows it, and every handler
		// case dismisses it.
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中，请稍候...");

		usrEt = (EditText) findViewById(R.id.usr_name);
		mobileEt = (EditText) findViewById(R.id.usr_mobile);

		// 返回按钮
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 提交按钮
		findViewById(R.id.commit_phone_pm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						commitAction();
					}
				});

	}

	// 提交点击事件
	private void commitAction() {
		// The name is rejected only when it is empty, so a name of spaces passes. The mobile
		// format is judged by Utils.isMobileNumber. No request is built until both checks pass.
		String name = usrEt.getText().toString();
		String mobile = mobileEt.getText().toString();
		if (null == name || name.equals("")) {
			Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMobileNumber(mobile)) {
			Toast.makeText(context, Constant.MobileNumberError,
					Toast.LENGTH_SHORT).show();
		} else {

			AjaxParams params = new AjaxParams();
			params.put("name", name);
			params.put("mobile", mobile);

			// 显示加载框
			dialog.show();

			// 联网操作
			FinalHttp fh = new FinalHttp();
			System.out.println(params);
			System.out.println(Urls.getConsultantUrl());
			fh.post(Urls.getConsultantUrl(), params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// Code 0 is the normal result. If sending it throws, code 1 is sent instead.
					try {
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					handler.sendEmptyMessage(2);
				}
			});
		}
	}

	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper.
	 * That lets handleMessage show toasts and dismiss the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 成功
			case 0:
				// Only success closes the screen, after a long toast. Codes 1 and 2 leave the form
				// filled in so the user can submit again.
				Toast.makeText(context,
						"感谢您的咨询，我们的产品顾问将在10分钟内联系您，请耐心等候", Toast.LENGTH_LONG)
						.show();
				finish();
				dialog.dismiss();
				break;
			// 数据解析错误
			case 1:
				dialog.dismiss();
				Toast.makeText(context, Constant.DataError, Toast.LENGTH_SHORT)
						.show();
				break;
			// 联网失败
			case 2:
				dialog.dismiss();
				Toast.makeText(context, Constant.NetError, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

}

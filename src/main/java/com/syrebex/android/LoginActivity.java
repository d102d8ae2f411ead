/*
 * Collects a mobile number, checks its format with Utils.isMobileNumber, then asks the server
 * whether that number already has an account. Depending on the answer it opens PwdActivity or
 * PwdSetActivity, passing the number as the "mobile" extra. The network callbacks report back by
 * posting codes 0, 1 or 2 to the handler, which dismisses the progress dialog and, for 1 and 2,
 * shows a data or network error toast. Each instance registers itself in the static loginActs
 * list, so loginActsClose can finish every open login screen in one call.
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
import android.widget.EditText;
import android.widget.Toast;

import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.init.Constant;
import com.syrebex.init.Urls;
import com.syrebex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/*
 * 登录
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Each instance adds itself to loginActs in onCreate and removes itself in onDestroy;
	 * loginActsClose finishes the entries and empties the list.
	 */
	private Context context = LoginActivity.this;
	/**
	 * Created in onCreate and shown by loginAction; each of handler codes 0, 1 and 2 dismisses it.
	 */
	private ProgressDialog dialog = null;
	private EditText usrEt = null;

	/**
	 * The list holds strong references, so an activity stays reachable here until onDestroy
	 * removes it or loginActsClose clears the list.
	 */
	public static ArrayList<Activity> loginActs = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		loginActs.add(this);

		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中，请稍候...");

		usrEt = (EditText) findViewById(R.id.usr_et);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginAction();
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		loginActs.remove(this);
		super.onDestroy();
	}

	private void loginAction() {
		// An invalid number only shows a toast: no request is sent and the dialog is never shown.
		if (!Utils.isMobileNumber(usrEt.getText().toString())) {
			Toast.makeText(context, Constant.MobileNumberError, Toast.LENGTH_SHORT).show();
		} else {
			dialog.show();
			FinalHttp fh = new FinalHttp();
			// Read into a final local so the anonymous callback can put the same validated text
			// into the next screen's intent.
			final String usr = usrEt.getText().toString();

			fh.get(Urls.getUserMobileIsExist(usr),
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							System.out.println(t);
							try {
								JSONObject jo = new JSONObject(t.toString());
								// optBoolean yields false when "exist" is missing or not a
								// boolean, so such a reply also leads to PwdSetActivity.
								if (jo.optBoolean("exist")) {
									startActivity(new Intent(context,
											PwdActivity.class)
											.putExtra("mobile", usr));
								}else {
									startActivity(new Intent(context,
											PwdSetActivity.class)
											.putExtra("mobile", usr));
								}
								// Reached after the next screen is started. A reply that is not a
								// JSON object makes the constructor throw, which ends up as code 1
								// instead.
								handler.sendEmptyMessage(0);
							} catch (Exception e) {
								handler.sendEmptyMessage(1);
							}

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							System.out.println(t + "<>" + errorNo + "<>"
									+ strMsg);
							System.out.println("t.getLocalizedMessage()->"
									+ t.getLocalizedMessage());
							System.out.println("t.getMessage()"
									+ t.getMessage());

							// Any transport failure ends as code 2, the network error toast.
							handler.sendEmptyMessage(2);
						}

					});

		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity,
	 * which is where handleMessage runs.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				break;
			case 1:
				dialog.dismiss();
				Toast.makeText(context, Constant.DataError, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.dismiss();
				Toast.makeText(context, Constant.NetError, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Finishes every registered login screen, ignoring exceptions from any single one, then
	 * empties the list. Called on a successful login, so each screen reports result 20001
	 * (OrderListActivity reloads on it).
	 */
	public static void loginActsClose() {
		for (Activity act : loginActs) {
			if (act != null) {
				try {
					act.setResult(20001);
					act.finish();
				} catch (Exception ex) {
				}
			}
		}
		loginActs.clear();
	}
}

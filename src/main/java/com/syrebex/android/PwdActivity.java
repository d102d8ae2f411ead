/*
 * Second login step: takes the mobile number from the intent and the typed password, posts a
 * signed login request and, on success, stores the returned token and the mobile number before
 * calling LoginActivity.loginActsClose. Results from the callback go to handler, which dismisses
 * the progress dialog and shows a toast for each kind of failure.
 */
package com.syrebex.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.afinal.http.AjaxParams;
import com.syrebex.init.Constant;
import com.syrebex.init.Urls;
import com.syrebex.model.Token;
import com.syrebex.utils.Authenticate;
import com.syrebex.utils.JsonTools;
import com.syrebex.utils.Utils;

import java.util.Date;

public class PwdActivity extends BaseActivity{

	private Context context= this;
	private ProgressDialog dialog=null;
	private EditText pwdEt=null;
	private String mobile="";
	
	//加载数据
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				// Code 0 is sent only after the token and mobile are saved, so closing the login
				// activities leaves the stored credentials in place.
				LoginActivity.loginActsClose();
				break;
			case 1:
				dialog.dismiss();
				Toast.makeText(context, Constant.DataError, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.dismiss();
				Toast.makeText(context, Constant.NetError, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				dialog.dismiss();
				Toast.makeText(context, Constant.PwdDataError, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_layout);
		// Joining loginActs lets loginActsClose reach this screen as well.
		LoginActivity.loginActs.add(this);
		dialog=new ProgressDialog(this);
		dialog.setMessage("加载中，请稍候...");
		mobile = getIntent().getStringExtra("mobile");
		pwdEt = (EditText)findViewById(R.id.pwd_et);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loginAction();
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void loginAction() {
		// An empty password stops here with a toast and sends no request.
		if(pwdEt.getText().toString()!= null && !pwdEt.getText().toString().equals("")){
			
			dialog.show();
			FinalHttp fh = new FinalHttp();
			String pwd = pwdEt.getText().toString();
			// Seconds since the epoch, truncated to int. The same ts is sent in the request and
			// used to build sign, so both must come from this one value.
			Integer ts = (int) (new Date().getTime()/1000);
			String sign = Authenticate.encryptPassword(ts,pwd);
			AjaxParams params = new AjaxParams();
			// The password itself is not sent; only mobile, ts and the sign derived from ts and
			// the password.
			params.put("mobile", mobile);
			params.put("ts", String.valueOf(ts));
			params.put("sign", sign);
			fh.post(Urls.getLoginUrl(), params,new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						Token token=JsonTools.fromJson(t.toString(), Token.class);
						Utils.saveToken2Sp(context,token.getAccessToken(),token.getTokenSecret());
						Utils.saveMobile2Sp(context,mobile);
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					System.out.println(t+"<>"+errorNo+"<>"+strMsg);
					System.out.println("t.getLocalizedMessage()->"+t.getLocalizedMessage());
					System.out.println("t.getMessage()"+t.getMessage());
					// A 401 is shown as a wrong-password message (code 3); every other failure is
					// shown as a network error (code 2).
					if(errorNo==401){
						handler.sendEmptyMessage(3);
					}else{
						handler.sendEmptyMessage(2);
					}
				}
			});
		}else{
			Toast.makeText(context, Constant.PwdError, Toast.LENGTH_SHORT).show();
		}
	}
}

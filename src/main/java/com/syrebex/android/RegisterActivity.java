/*
 * Second step of sign-up: on entry it asks the server to SMS a verification code to the mobile
 * number passed in the Intent, then registers with that mobile, the typed code and a password
 * encrypted using the code. A successful registration triggers an automatic login whose token and
 * mobile are saved before the login screens are closed. Network callbacks never touch views; they
 * post message codes to `handler`, which runs on the main thread and owns the progress dialog, the
 * toasts and the resend countdown. The countdown state (`second`, `timer`) is shared between the
 * handler and RemindTask, and onDestroy cancels the timer.
 */
package com.syrebex.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.afinal.http.AjaxParams;
import com.syrebex.init.Constant;
import com.syrebex.init.Urls;
import com.syrebex.model.Token;
import com.syrebex.utils.Authenticate;
import com.syrebex.utils.JsonTools;
import com.syrebex.utils.MD5Util;
import com.syrebex.utils.Utils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity{
	private Context context = this;
	private ProgressDialog dialog = null;
	private Button registerBtn = null;
	private Button codeBtn = null;
	private EditText  codeEt = null;
	private String mobileString = "";
	private String pwdString = "";
	private TextView sendContentView;
	private CheckBox cb;
	Timer timer;

	/**
	 * Message codes: 50 starts auto-login, 51 is one countdown tick, 0 to 3 are request outcomes,
	 * and 97 to 99 are validation toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 50:
				loginAction();
				break;
			// One tick: the first 51 comes from a successful code request and creates a one-second
			// timer that keeps posting 51. With `second` at 60 the button shows 60 and drops to
			// 59; once it has shown 0, `second` is -1, and the next tick re-enables the button.
			case 51:
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				if(second<0){
					if(timer!=null){
						timer.cancel();
						timer = null;
					}
					codeBtn.setBackgroundResource(R.drawable.red_resend_code_action);	
					codeBtn.setClickable(true);
					codeBtn.setText("重新获取验证码");	
					// Reset here so the next successful code request counts down from 60 again.
					second =60;
					break;
				}
				if(timer==null){
					timer = new Timer();
					timer.schedule(new RemindTask(), 1000, 1000);
				}
				codeBtn.setBackgroundResource(R.drawable.gray_resend_btn);	
				codeBtn.setClickable(false);
				codeBtn.setText(second+"秒后重新获取");	
				second --;
				break;
			case 0:
				Toast.makeText(context, Constant.RegisterSuccess, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			case 1:
				dialog.dismiss();
				Toast.makeText(context, Constant.DataError, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.dismiss();
				Toast.makeText(context, "校验失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				dialog.dismiss();
				// This activity was added to LoginActivity.loginActs in onCreate, so it is
				// included in this call.
				LoginActivity.loginActsClose();
				break;
			case 97:
				Toast.makeText(context, Constant.CodeError, Toast.LENGTH_SHORT).show();
				break;
			case 98:
				Toast.makeText(context, Constant.PwdError, Toast.LENGTH_SHORT).show();
				break;
			case 99:
				Toast.makeText(context, "请先阅读并同意《多盈服务协议》", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		
		// Makes this screen reachable by LoginActivity.loginActsClose, which is called after
		// auto-login succeeds.
		LoginActivity.loginActs.add(this);

		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中，请稍候...");
		mobileString = getIntent().getStringExtra("mobile");
		pwdString = getIntent().getStringExtra("pwd");
		// A missing extra becomes an empty string, so encryptPassword and the MD5 calls in
		// loginAction get a non-null value.
		if (pwdString == null) {
			pwdString = "";
		}
		
		sendContentView = (TextView)findViewById(R.id.mobile_tv);
		codeEt= (EditText)findViewById(R.id.code_et);
		registerBtn = (Button) findViewById(R.id.register_btn);
		codeBtn = (Button) findViewById(R.id.code_btn);
		cb  = (CheckBox)findViewById(R.id.cb);
		
		sendContentView.setText("已向"+mobileString+"发送短信，请再输入框中填写验证码完成注册");
		
		// 注册
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerAction();
			}
		});

		codeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codeAction();
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
		});
		
		// Requests the first code at once, so the countdown starts without a tap.
		codeAction();
	}

	/**
	 * Shows the dialog, which is dismissed either by the first 51 tick or by message 2 on failure.
	 * The response body is only printed, so any HTTP success starts the countdown.
	 */
	private void codeAction() {
		dialog.show();
		// 请求http 获得code
		AjaxParams params = new AjaxParams();
		params.put("mobile", mobileString);
		FinalHttp fh = new FinalHttp();
		fh.post(Urls.getCodeUrl(), params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println(t);
				try {
					handler.sendEmptyMessage(51);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println(t+"<>"+errorNo+"<>"+strMsg);
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * An empty code is rejected before parsing. The numeric code then keys encryptPassword over
	 * the stored password, and the agreement checkbox must be ticked before the request is sent.
	 */
	private void registerAction() {
		// 取得mobile code 进行校验
		String code = codeEt.getText().toString();
		if (code == null || code.equals("")) {
			Toast.makeText(context, Constant.CodeError,
					Toast.LENGTH_SHORT).show();
			return;
		}

		String pwdStr = Authenticate.encryptPassword(Integer.parseInt(code),pwdString);

		// 进行非空校验
		if (code == null || code.equals("")) {
			handler.sendEmptyMessage(97);

		} else {
			if(!cb.isChecked()){
				handler.sendEmptyMessage(99);
			}else{
				// 处理注册
				AjaxParams params = new AjaxParams();
				params.put("mobile", mobileString);
				params.put("pass", pwdStr);
				params.put("code", code);
				dialog.show();
				FinalHttp fh = new FinalHttp();
				fh.post(Urls.getRegisterUrl(), params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							// Both messages go to the same main-thread queue in this order, so the
							// success toast and dialog dismissal run before loginAction.
							handler.sendEmptyMessage(0);
							// 自动登录
							handler.sendEmptyMessage(50);
						} catch (Exception e) {
							handler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						System.out.println(t+"<>"+errorNo+"<>"+strMsg);
						handler.sendEmptyMessage(2);
					}
				});
			}
		}
	}
	/**
	 * Logs in without sending the password: sign is MD5(MD5(password) + "-" + ts) with '='
	 * removed, and ts is in whole seconds. For example, 123456789 ms gives ts 123456, so the
	 * hashed text is the password digest followed by "-123456".
	 */
	private void loginAction() {
		FinalHttp fh = new FinalHttp();
		String pwdStr = MD5Util.getMD5String(pwdString);
		long ts = new Date().getTime() / 1000l;
		String sign = MD5Util.getMD5String((pwdStr + "-" + ts).getBytes()).replace("=", "");
		// 请求登陆
		AjaxParams params = new AjaxParams();
		params.put("mobile", mobileString);
		params.put("ts", String.valueOf(ts));
		params.put("sign", sign);
		fh.post(Urls.getLoginUrl(), params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					// Any parse or save failure, including a null token, falls to message 1.
					Token token = JsonTools.fromJson(t.toString(), Token.class);
					// 保存信息
					Utils.saveToken2Sp(context, token.getAccessToken(), token
							.getTokenSecret());
					Utils.saveMobile2Sp(context, mobileString);
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println(t+"<>"+errorNo+"<>"+strMsg);
				handler.sendEmptyMessage(2);
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Stops RemindTask from posting ticks after the activity is gone.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	/**
	 * Seconds left before the code can be requested again; read and decremented only in handler
	 * case 51.
	 */
	int second = 60;
	
	/**
	 * Runs on the Timer's own thread, so it only posts 51 and leaves the view changes to the
	 * handler.
	 */
	class RemindTask extends TimerTask {

		public void run() {
			handler.sendEmptyMessage(51);
		}
	}
}

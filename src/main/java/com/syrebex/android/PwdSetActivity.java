/*
 * First registration step: checks the two typed passwords and, if both are filled, equal and at
 * least 6 characters, opens RegisterActivity with the mobile number and the password as extras. It
 * joins LoginActivity.loginActs, the list PwdActivity adds to before calling loginActsClose.
 */
package com.syrebex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrebex.init.Constant;

public class PwdSetActivity extends BaseActivity {

	private Context context = this;
	private EditText pwdEt1 = null;
	private EditText pwdEt2 = null;
	private TextView mobileTv=null;
	private String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_set_layout);
		LoginActivity.loginActs.add(this);
		pwdEt1 = (EditText) findViewById(R.id.pwd_et1);
		pwdEt2 = (EditText) findViewById(R.id.pwd_et2);
		mobileTv = (TextView)findViewById(R.id.mobile);
		mobile = getIntent().getStringExtra("mobile");
		mobileTv.setText(mobile);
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

	// 注册
	private void loginAction() {
		if (pwdEt1.getText().toString() != null && !pwdEt1.getText().toString().equals("") 
				&&pwdEt2.getText().toString() != null && !pwdEt2.getText().toString().equals("")) {
			//两次密码框的密码要一致
			if(!pwdEt1.getText().toString().equals(pwdEt2.getText().toString())){
				Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				return ;
			}
			//长度限制
			if(pwdEt1.getText().toString().length()<6){
				Toast.makeText(context, "密码长度为6～12位", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			
			startActivity(new Intent(context, RegisterActivity.class).putExtra(
					"mobile", mobile).putExtra(
					"pwd", pwdEt1.getText().toString()));

		} else {
			Toast.makeText(context, Constant.PwdError, Toast.LENGTH_SHORT)
			.show();
		}
	}
}

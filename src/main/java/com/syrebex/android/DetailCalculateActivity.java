/*
 * Estimates earnings for an amount and a number of days that the user enters, using the first
 * yield tier of the product passed in the intent. The result is shown with two decimals.
 */
package com.syrebex.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrebex.model.Product;
import com.syrebex.model.Yield;

public class DetailCalculateActivity extends Activity {
	private Context context = this;
	private EditText et1;
	private EditText et2;
	private Button btn1;
	private TextView tv1;
	//参数产品model
	private Product product;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_calculate_layout);
		
		initView();
		
		try {
			product = (Product) getIntent().getSerializableExtra("product");
		} catch (Exception e) {
			
		}
		
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both fields must be non-empty. Text that does not parse leaves price or days at
				// 0, so the result shows 0.00 rather than an error.
				if (et1.getText().toString() != null
						&& et2.getText().toString() != null
						&& !et1.getText().toString().equals("")
						&& !et2.getText().toString().equals("")) {
					float price = 0;
					int days = 0;
					try {
						price = Float.parseFloat(et1.getText().toString());
						days = Integer.parseInt(et2.getText().toString());
					} catch (Exception e) {
						
					}
					
					// Only the first tier is used, and a term of 0 is treated as 12 months in the
					// divisor.
					if (product != null) {
						if (product.getYields().size() > 0) {
							Yield yield = product.getYields().get(0);
							float productEarnings = calculateEarnings(price, days, 
									yield.getYield(), yield.getTerm() == 0 ? 12 : yield.getTerm());
							tv1.setText(String.format("%.2f", productEarnings));
						}
					}
				} else {
					Toast.makeText(context, "请输入完整数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		tv1 = (TextView) findViewById(R.id.tv1);
		btn1 = (Button) findViewById(R.id.btn1);
	}
	
	/**
	 * 计算收益金额
	 * 投资期限 * 投资金额 * 收益 / 100 / (绑定期限 * 30)
	 * @param price：投资金额
	 * @param days：投资期限
	 * @param rate ：投资收益
	 * @param term ：绑定期限
	 */
	private float calculateEarnings(float price, int days, float rate, int term) {
		// Pro-rates the rate over term*30 days. Price 10000, days 90, rate 6, term 3 gives
		// 90*10000*6/100/90 = 600.
		return days * price * rate / 100 / (term * 30);
	}
	
}

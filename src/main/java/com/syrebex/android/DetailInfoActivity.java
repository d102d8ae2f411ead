/*
 * Lists every yield tier of the product passed in the intent as one text row each in the v_ll
 * layout, giving term, minimum purchase and rate.
 */
package com.syrebex.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrebex.model.Product;
import com.syrebex.model.Yield;
import com.syrebex.utils.Utils;

public class DetailInfoActivity extends Activity {
	private Context context = this;
	private LinearLayout layout = null;
	private Product product;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_info_layout);
		initView();

		try {
			product = (Product) getIntent().getSerializableExtra("product");
		} catch (Exception e) {
			
		}
		
		
		findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Any exception, including a null product or yields list, stops the loop and leaves
		// whatever rows were already added.
		try {
			for (Yield yield : product.getYields()) {
				if (yield != null) {
					TextView textView = new TextView(context);
					String priceString = "";
					double price = yield.getPrice();
					// Like the detail screen, 10000 and above is shown in units of ten thousand:
					// 50000 becomes 5.0 passed to dealPriceString.
					if (price >= 10000) {//以万为单位
						String tempPrice = Utils.dealPriceString(String.valueOf(price / 10000));
						priceString = tempPrice + "万起购";
					} else {//以元为单位
						String tempPrice = Utils.dealPriceString(String.valueOf(price));
						priceString = tempPrice + "元起购";
					}
					// A term of 0 is labelled as demand deposit instead of a month count.
					if (yield.getTerm() == 0) {
						textView.setText("活期，" + priceString + "，" + yield.getYield() + "％");	
					} else {
						textView.setText(yield.getTerm() + "个月，" + priceString + "，" 
								+ yield.getYield() + "％");
					}
					
					textView.setTextColor(Color.DKGRAY);
					textView.setTextSize(16);
					
					textView.setPadding(20, 10, 20, 10);
					layout.addView(textView);
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		layout = (LinearLayout) findViewById(R.id.v_ll);
	}
	
}

/*
 * Reservation form for the Product passed as the "product" extra. One radio button is built per
 * Yield, and the one with the lowest minimum price starts checked. Each radio click or amount edit
 * runs checkIsClickable, resetResultTv and resetResultTv2 in that order, which updates
 * radioPosition, the order button state and the two result texts. The amount field is in units of
 * 10,000, so it is multiplied by 10000 wherever it is compared with a yield price or sent.
 * orderAction validates, posts fund, rate and productId with the stored token, then reports
 * through handler codes 0, 1, 2, 99 and 1001.
 */
package com.syrebex.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.afinal.http.AjaxParams;
import com.syrebex.init.Constant;
import com.syrebex.init.Urls;
import com.syrebex.model.Product;
import com.syrebex.model.Yield;
import com.syrebex.utils.Utils;

import java.util.ArrayList;

/*
 * 产品预约
 */
public class OrderActivity extends BaseActivity {

	private Context context = OrderActivity.this;
	private ProgressDialog dialog = null;
	private Product product;
	private Button orderBtn = null;
	private EditText priceEt = null;
	private TextView resultTv = null;
	private TextView result2Tv = null;
	/**
	 * Built in the same order as product.getYields(), so one index (radioPosition) addresses both
	 * lists.
	 */
	private ArrayList<RadioButton> radioList = new ArrayList<>();

	private RadioGroup rateRg = null;
	/**
	 * Updated only in checkIsClickable. Until the first radio click or amount edit it stays 0,
	 * even when the default-checked radio is a later item.
	 */
	int radioPosition = 0;
	/**
	 * Set high so the first yield's price is never above it; the loop lowers it as cheaper yields
	 * appear.
	 */
	double minPrice = 100000000000000d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout);

		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中，请稍候...");

		product = (Product) getIntent().getSerializableExtra("product");

		orderBtn = (Button) findViewById(R.id.order_btn);
		priceEt = (EditText) findViewById(R.id.price_et);
		resultTv = (TextView) findViewById(R.id.result_tv);
		result2Tv = (TextView) findViewById(R.id.result_tv2);
		rateRg = (RadioGroup) findViewById(R.id.rate_rg);

		if (product == null) {
			product = new Product();
		}

		if (product.getYields().size() > 0) {

			try {
				for (int i = 0; i < product.getYields().size(); i++) {

					RadioButton radio = new RadioButton(context);
					radio.setButtonDrawable(getResources().getDrawable(
							R.drawable.cb_action));
					Yield yield = product.getYields().get(i);
					String priceString = "";
					double price = yield.getPrice();
					// Example: 50000 is divided to 5.0 and formatted with the "万起购" suffix; 5000
					// is formatted as is with the "元起购" suffix.
					if (price >= 10000) {
						priceString = Utils.dealPriceString(String
								.valueOf(price / 10000.0))
								+ "万起购";
					} else {
						priceString = Utils.dealPriceString(String
								.valueOf(price)) + "元起购";
					}
					// A term of 0 gets the demand-style label; any other term is shown as a number
					// of months.
					if (yield.getTerm() == 0) {
						radio.setText("活期，" + priceString + "，"
								+ yield.getYield() + "％");
					} else {
						radio.setText("满" + yield.getTerm() + "个月，"
								+ priceString + "，收益率：" + yield.getYield()
								+ "％");
					}

					radio.setTextColor(getResources().getColor(
							R.color.syrebex_red));
					radio.setTextSize(15);
					radio.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							checkIsClickable();
							resetResultTv();
							resetResultTv2();
						}
					});

					rateRg.addView(radio);
					rateRg.setTag(i);
					// 默认选中起购金额最低的一项
					if (price <= minPrice) {
						minPrice = price;
						radio.setChecked(true);
					}
					radioList.add(radio);
				}
			} catch (Exception e) {
			}
		}

		// The chosen entry from the price array, at the same index as the name list, is written
		// into priceEt. This fires the text watcher and so re-runs the checks.
		findViewById(R.id.price_ll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(OrderActivity.this)
						.setTitle("请选择理财资金")
						.setSingleChoiceItems(
								getResources().getStringArray(
										R.array.xintuo_licaizijin_name), 0,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										priceEt.setText(getResources()
												.getStringArray(
														R.array.xintuo_licaizijin_price)[which]);
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		orderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				orderAction();
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		priceEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkIsClickable();
				resetResultTv();
				resetResultTv2();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The button stays disabled until checkIsClickable finds an amount at or above the
		// selected yield's minimum.
		orderBtn.setClickable(false);
		orderBtn.setBackgroundResource(R.drawable.gray_btn);

	}

	private void orderAction() {

		Yield yield = null;
		// With no yields, a fresh Yield is used so the price check and the "rate" parameter still
		// have an object to read.
		if (product.getYields().size() > 0) {
			yield = product.getYields().get(radioPosition);
		}
		if (yield == null) {
			yield = new Yield();
		}
		final String price = priceEt.getText().toString();
		try {
			// A non-numeric amount makes parseFloat throw, which is caught and also ends as code
			// 99. Example: "0.5" * 10000 = 5000, which fails against a 10000 minimum.
			if (price == null || price.equals("")
					|| Float.parseFloat(price) * 10000 < yield.getPrice()) {
				handler.sendEmptyMessage(99);
				return;
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(99);
			return;
		}

		AjaxParams params = new AjaxParams();
		int fund = 0;
		try {
			// fund is sent in the same unit as the yield price. For example, "5" becomes "50000"
			// and "1.5" becomes "15000".
			fund = (int) Math.round(Double.parseDouble(price) * 10000);
		} catch (Exception e) {

		}
		params.put("fund", String.valueOf(fund));
		params.put("rate", String.valueOf(yield.getYield()));
		params.put("productId", String.valueOf(product.getProductId()));
		System.out.println(params);

		dialog.show();
		FinalHttp fh = new FinalHttp();
		// The stored token goes in the Authorization header; a 401 reply leads to code 1001.
		fh.addHeader("Authorization", Utils.getToken4Sp(context));
		System.out.println(params);
		fh.post(Urls.getOrderUrl(), params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					handler.sendEmptyMessage(0);

					// The activity finishes right after queuing code 0, so the success toast is
					// still shown while the screen closes.
					finish();

				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println(t + "<>" + errorNo + "<>" + strMsg);
				// 401 is mapped to 1001, which clears the token and opens the login screen; every
				// other failure is code 2.
				if (errorNo == 401) {
					handler.sendEmptyMessage(1001);
				} else {
					handler.sendEmptyMessage(2);
				}
			}

		});

	}

	private void checkIsClickable() {

		Yield yield;
		try {
			// Takes the first checked radio. If none is checked, radioPosition keeps its previous
			// value.
			for (int i = 0; i < radioList.size(); i++) {
				RadioButton button = radioList.get(i);
				if (button.isChecked()) {
					radioPosition = i;
					break;
				}
			}

			yield = product.getYields().get(radioPosition);
			// Example: amount "1" gives 10000 against a 50000 minimum, so the button is disabled.
			// An empty or unparsable amount throws and leaves the button state unchanged.
			if (Float.parseFloat(priceEt.getText().toString()) * 10000 < yield
					.getPrice()) {
				orderBtn.setClickable(false);
				orderBtn.setBackgroundResource(R.drawable.gray_btn);
				return;
			} else {
				orderBtn.setClickable(true);
				orderBtn.setBackgroundResource(R.drawable.red_long_action);
			}
		} catch (Exception e) {
		}
	}

	private void resetResultTv() {
		double result = 0;
		try {
			Yield yield = product.getYields().get(radioPosition);
			// Treats userPrice as a percentage of the fund. Example: 1.5 with amount "2" gives 1.5
			// * 20000 / 100 = 300. Any exception leaves 0, which is then shown.
			result = product.getUserPrice()
					* Float.parseFloat(priceEt.getText().toString()) * 10000 / 100;
			System.out.println(product.getUserPrice());
		} catch (Exception e) {

		}
		resultTv.setText(Utils.dealPriceString(String.valueOf(result)) + "元");

	}

	private void resetResultTv2() {
		double result = 0;
		try {
			Yield yield = product.getYields().get(radioPosition);
			// Same formula using currencyPrice; unlike resetResultTv, the result is shown without
			// the "元" suffix.
			result = product.getCurrencyPrice()
					* Float.parseFloat(priceEt.getText().toString()) * 10000 / 100;
			System.out.println(product.getCurrencyPrice());
		} catch (Exception e) {

		}
		result2Tv.setText(Utils.dealPriceString(String.valueOf(result)));
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, Constant.OrderSuccess, Toast.LENGTH_SHORT).show();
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
			// The dialog is not dismissed here because code 99 is only sent before dialog.show()
			// in orderAction.
			case 99:
				Toast.makeText(context, Constant.PriceError, Toast.LENGTH_SHORT).show();
				break;
			case 1001:
				// Clears the stored token before opening LoginActivity, so the next attempt needs
				// a fresh login.
				Utils.saveToken2Sp(context, null, null);

				startActivity(new Intent(context, LoginActivity.class));

				Toast.makeText(context, Constant.TokenError, Toast.LENGTH_SHORT).show();

				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
}

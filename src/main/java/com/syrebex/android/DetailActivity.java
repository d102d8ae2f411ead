/*
 * Shows one product's detail screen: the Product passed in the intent is drawn at once only in the
 * sense that a loading dialog appears, then a network fetch merges fresh fields into that same
 * object before the views are filled. The fetch callback reports its outcome to the handler with a
 * code (0 loaded, 1 bad data, 2 network or missing product), and the handler fills the screen or
 * shows an error, always dismissing the dialog. The merged product is then handed to each
 * sub-screen (features, content, documents, calculator, yield list, ordering) when its button is
 * tapped. The sub-screens therefore see the fetched fields only if they are opened after the load
 * has finished.
 */
package com.syrebex.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrebex.afinal.FinalBitmap;
import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.android.more.PhonePmActivity;
import com.syrebex.init.Constant;
import com.syrebex.init.Urls;
import com.syrebex.model.Brand;
import com.syrebex.model.Product;
import com.syrebex.model.Yield;
import com.syrebex.utils.JsonTools;
import com.syrebex.utils.Utils;

public class DetailActivity extends BaseActivity {
	private Context context = this;
	private RatingBar ratingBar;
	private TextView nameTv;
	private TextView numTv1p;
	private TextView numTv2p;
	private ImageView iconImg;
	private TextView desTv1;
	private TextView desTv2;
	private TextView desTv3;
	private TextView textView1;
	private TextView textView2;
	private LinearLayout szLl1;
	private LinearLayout szLl2;
	private TextView szTv1;
	private TextView szTv2;
	private TextView szTv3;
	private TextView mDes;
	private LinearLayout calLl;
	private FinalBitmap fb;
	/**
	 * Shown in onCreate before the fetch starts, and dismissed by every handled message code, so
	 * each outcome of getNetData closes it.
	 */
	private ProgressDialog dialog = null;
	// 传参产品model
	private Product product;

	/**
	 * Receives result codes from getNetData: 0 after the product fields were merged, 1 when the
	 * response could not be parsed, 2 on request failure or a missing product.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setData();
				dialog.dismiss();
				break;
			case 1:
				dialog.dismiss();
				Toast.makeText(context, Constant.DataError, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				dialog.dismiss();
				Toast.makeText(context, Constant.NetError, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.ic_launcher);

		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中，请稍候...");
		dialog.show();

		// If the extra is missing or of another type, product stays null and getNetData reports
		// code 2.
		try {
			product = (Product) getIntent().getSerializableExtra("product");
		} catch (Exception e) {

		}

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailActivity.this.finish();
			}
		});

		// 获取网络数据
		getNetData();

		// 初始化控件
		numTv1p = (TextView) findViewById(R.id.tv_num1);
		numTv2p = (TextView) findViewById(R.id.tv_num2);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		mDes = (TextView) findViewById(R.id.m_des);
		nameTv = (TextView) findViewById(R.id.name_tv);
		iconImg = (ImageView) findViewById(R.id.icon_img);
		ratingBar = (RatingBar) findViewById(R.id.room_ratingbar);
		desTv1 = (TextView) findViewById(R.id.tv_1);
		desTv2 = (TextView) findViewById(R.id.tv_2);
		desTv3 = (TextView) findViewById(R.id.tv_3);
		calLl = (LinearLayout) findViewById(R.id.cal_ll);

		szLl1 = (LinearLayout) findViewById(R.id.des_ll1);
		szLl2 = (LinearLayout) findViewById(R.id.des_ll2);
		szTv1 = (TextView) findViewById(R.id.des_tv1);
		szTv2 = (TextView) findViewById(R.id.des_tv2);
		szTv3 = (TextView) findViewById(R.id.des_tv3);

		findViewById(R.id.book_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A stored token counts as logged in. Without one the user goes to login, and the
				// product is not carried along.
				if (Utils.getToken4Sp(context) != null) {
					startActivity(new Intent(context, OrderActivity.class)
							.putExtra("product", product));
				} else {
					startActivity(new Intent(context, LoginActivity.class));
				}
			}
		});

		findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context, DetailTraitActivity.class)
						.putExtra("product", product));
			}
		});

		findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context, DetailProductActivity.class)
						.putExtra("product", product));
			}
		});

		findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context, DocListActivity.class)
						.putExtra("product", product));

			}
		});
		calLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context,
						DetailCalculateActivity.class).putExtra("product",product));
			}
		});
		findViewById(R.id.info_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context, DetailInfoActivity.class)
						.putExtra("product", product));
			}
		});

		// Item order matters: the dialog's index 0 dials, 1 opens the advisor screen, and 2
		// (cancel) falls through to the default branch and only dismisses.
		final String[] datas = new String[] { "拨打云帆客服电话", "电话咨询产品顾问", "取消" };
		findViewById(R.id.phone_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(context)
						.setTitle("请选择")
						.setItems(datas, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								switch (which) {
								case 0:
									intent.setAction(Intent.ACTION_CALL);
									intent.setData(Uri.parse("tel:"
											+ "4000000000"));
									startActivity(intent);
									break;
								case 1:
									intent.setClass(context,
											PhonePmActivity.class);
									startActivity(intent);
									break;

								default:
									break;
								}
								dialog.dismiss();
							}
						}).show();
			}
		});

	}

	/**
	 * 设置数据
	 */
	private void setData() {
		// With no product nothing is filled and the layout keeps its defaults.
		if (product != null) {
			Brand brand = product.getBrand();
			if (brand != null) {
				nameTv.setText(product.getBrand().getBrandName() + "-"
						+ product.getProductName());
				ratingBar.setRating(product.getLevel());
				fb.display(
						iconImg,
						Urls.getIconUrl(brand.getBrandLogo(),
								brand.getCreateTime()));
			} else {
				nameTv.setText(product.getProductName());
			}
			// Summarises all yield tiers into one best case: the shortest term, the highest yield
			// and the lowest minimum price, each taken independently. For tiers (3, 5.0, 50000)
			// and (6, 6.2, 10000) this gives term 3, yield 6.2 and price 10000. A fresh Yield is
			// seeded from the first tier, so the tier objects themselves are not changed.
			if (product.getYields().size() > 0) {
				Yield firstYield = product.getYields().get(0);
				Yield yield = new Yield();
				yield.setTerm(firstYield.getTerm());
				yield.setYield(firstYield.getYield());
				yield.setPrice(firstYield.getPrice());
				try {
					// 取最短期限、最高收益、最低起购金额
					for (Yield tempYield : product.getYields()) {
						if (tempYield != null) {
							if (yield.getTerm() > tempYield.getTerm()) {
								yield.setTerm(tempYield.getTerm());
							}
							if (yield.getYield() < tempYield.getYield()) {
								yield.setYield(tempYield.getYield());
							}
							if (yield.getPrice() > tempYield.getPrice()) {
								yield.setPrice(tempYield.getPrice());
							}
						}
					}
				} catch (Exception e) {

				}

				// A term of 0 is shown as the demand-deposit label and hides the unit text beside
				// the number.
				if (yield.getTerm() == 0) {
					numTv1p.setText("活期");
					mDes.setVisibility(View.GONE);
				} else {
					numTv1p.setText(String.valueOf(yield.getTerm()));
					mDes.setVisibility(View.VISIBLE);
				}
				String yieldStr = String.valueOf(yield.getYield());
				numTv2p.setText(yieldStr);

				try {
					float price = yield.getPrice();
					// Prices from 10000 up are shown in units of ten thousand. The gift amount
					// still uses the full price: currencyPrice 0.5 and price 10000 display as 1
					// (after dealPriceString) and give (int)(0.5*10000/100) = 50.
					if (price >= 10000) {// 万为单位
						String tempPrice = Utils
								.dealPriceString(String.valueOf(price / 10000));
						desTv3.setText(tempPrice + "万起购");
						szTv2.setText("云帆币：每满"
								+ tempPrice
								+ "万，赠"
								+ (int) (product.getCurrencyPrice() * price / 100));
					} else { // 元为单位
						String tempPrice = Utils
								.dealPriceString(String.valueOf(price)); // 处理nn.00格式
						desTv3.setText(tempPrice + "元起购");
						szTv2.setText("云帆币：每满"
								+ tempPrice
								+ "元，赠"
								+ (int) (product.getCurrencyPrice() * price / 100));
					}
				} catch (Exception e) {

				}
			}
			szTv1.setText("云帆增值：" + product.getUserPrice() + "%;");
			szTv3.setText(product.getProductSpeed());
			// The second description row is hidden when the speed text is null or empty.
			if (product.getProductSpeed() == null || szTv3.getText().toString().equals("")) {
				szLl2.setVisibility(View.GONE);
			}
			try {
				String orientate = product.getOrientate();
				desTv2.setText(orientate);
				String risk = product.getRisk();
				desTv1.setText(risk + "风险");
			} catch (Exception e) {
			}

			// Runs after the yield block, so for categories 6 and 7 the labels and the first
			// number are overwritten with present value. Categories 6 and 7 also replace the
			// orientation text set above.
			if (product.getCategory() == 6 || product.getCategory() == 7) {
				textView1.setText("单位净值");
				textView2.setText("最近一年收益");
				numTv1p.setText(String.valueOf(product.getPresentValue()));
			}
			if (product.getCategory() == 6) {
				desTv2.setText("阳光私募");
			}
			if (product.getCategory() == 7) {
				desTv2.setText("基金");
			}
			// Sets the unit shown next to the term. mDes may still be hidden if the summarised
			// term was 0.
			if (product.getCategory() == 4 || product.getCategory() == 12) {
				mDes.setText("天");
			}

		}
	}

	/**
	 * 获取详情网络数据
	 */
	private void getNetData() {
		// Without a product there is no id to request, so this goes straight to the network-error
		// path.
		if (product == null) {
			handler.sendEmptyMessage(2);
		} else {
			FinalHttp fh = new FinalHttp();
			System.out.println(Urls.getProductUrl(product.getProductId()));
			fh.get(Urls.getProductUrl(product.getProductId()),
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);

							System.out.println(t);
							try {
								// Only the listed fields are copied from the response into the
								// existing product; identity fields such as id, name, brand and
								// level keep their intent values. A parse failure anywhere here
								// sends code 1 instead of 0.
								Product temp = JsonTools.fromJson(t
										.toString(), Product.class);

								product.setProductSpeed(temp.getProductSpeed());

								
								product.setUserPrice(temp.getUserPrice());
								product.setNouserPrice(temp.getNouserPrice());
								product.setCurrencyPrice(temp.getCurrencyPrice());

								product.setDescription(temp.getDescription());
								product.setContent(temp.getContent());
								product.setYields(temp.getYields()); // 收益率,期限
								product.setFiles(temp.getFiles());
								product.setPresentValue(temp.getPresentValue());
								product.setFeature(temp.getFeature());
								handler.sendEmptyMessage(0);
							} catch (Exception e) {
								handler.sendEmptyMessage(1);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							handler.sendEmptyMessage(2);
						}
					});
		}
	}
}

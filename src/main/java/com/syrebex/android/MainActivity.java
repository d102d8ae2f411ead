/*
 * Home screen: it wires eight tiles to list screens and runs a banner carousel. bannerArray starts
 * with two empty Banner placeholders, then loadBannerData requests the banner list. On success the
 * parsed list replaces bannerArray and message 0 is posted; on failure message 0 is posted too, so
 * the placeholders are used. The handler builds one clickable ImageView per banner and hands the
 * views and banners to myPager.start. onRestart and onStop start and stop the pager's timer.
 */
package com.syrebex.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.custom.MyImgScroll;
import com.syrebex.init.Urls;
import com.syrebex.model.Banner;
import com.syrebex.model.Product;
import com.syrebex.utils.JsonTools;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	Context context = MainActivity.this;

	MyImgScroll myPager;
	LinearLayout ovalLayout;

	/**
	 * Replaced wholesale when the server reply parses; the click listeners read it by index when
	 * clicked, not when they are built.
	 */
	private ArrayList<Banner> bannerArray;// 数据源
	private ArrayList<ImageView> listViews;// 显示的组件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		myPager = (MyImgScroll) this.findViewById(R.id.myvp);
		ovalLayout = (LinearLayout) this.findViewById(R.id.vb);
		bannerArray = new ArrayList<Banner>();
		// 数据加载前的占位
		bannerArray.add(new Banner());
		bannerArray.add(new Banner());

		bindListener();
		loadBannerData();

	}

	private void bindListener() {
		// Each tile passes "cate" and "type" as strings: tabs 1 to 3 use type "1", tabs 4 and 5
		// use type "2", tabs 6 and 7 use type "3". Tab 8 opens StrategyListActivity with no
		// extras.
		findViewById(R.id.tab1_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ProductListActivity.class)
						.putExtra("cate", "1").putExtra("type", "1"));
			}
		});
		findViewById(R.id.tab2_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ProductListActivity.class)
						.putExtra("cate", "2").putExtra("type", "1"));
			}
		});
		findViewById(R.id.tab3_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ProductListActivity.class)
						.putExtra("cate", "3").putExtra("type", "1"));
			}
		});
		findViewById(R.id.tab4_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ProductListActivity.class)
						.putExtra("cate", "12").putExtra("type", "2"));
			}
		});
		findViewById(R.id.tab5_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ProductListActivity.class)
						.putExtra("cate", "4").putExtra("type", "2"));
			}
		});
		findViewById(R.id.tab6_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ProductListActivity.class)
						.putExtra("cate", "6").putExtra("type", "3"));
			}
		});
		findViewById(R.id.tab7_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ProductListActivity.class)
						.putExtra("cate", "7").putExtra("type", "3"));
			}
		});
		findViewById(R.id.tab8_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, StrategyListActivity.class));
			}
		});
	}

	@Override
	protected void onRestart() {
		// Pairs with stopTimer in onStop so the carousel does not scroll while the screen is not
		// visible.
		myPager.startTimer();
		System.out.println("onRestart");
		super.onRestart();
	}

	@Override
	protected void onStop() {
		myPager.stopTimer();
		super.onStop();
	}

	private void loadBannerData() {

		FinalHttp fh = new FinalHttp();
		fh.get(Urls.getBannerUrl(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					// The anonymous TypeToken subclass carries the generic List<Banner> type so
					// Gson can build Banner elements. If parsing throws, the catch below posts
					// nothing, so the carousel is not built.
					bannerArray = JsonTools.gson.fromJson(t.toString(),
							new TypeToken<List<Banner>>() {
							}.getType());
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed request still posts 0, so the carousel is built from the two
				// placeholder banners.
				handler.sendEmptyMessage(0);
			}

		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// msg.what is not checked. Every message rebuilds the view list from whatever
			// bannerArray holds at that moment.
			listViews = new ArrayList<ImageView>();
			for (int index = 0; index < bannerArray.size(); index++) {
				// A final copy of the loop index lets each listener look up its own banner.
				final int position = index;
				ImageView img = new ImageView(context);

				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Banner banner = bannerArray.get(position);
						// Type 1 opens DetailActivity with a Product holding only the banner's
						// productId. Type 2 opens the banner URL through ACTION_VIEW. Any other
						// type does nothing on click.
						if (banner.getType() == 1) {
							System.out.println(banner.getProductId());
							Product product = new Product();
							product.setProductId(banner.getProductId());
							context.startActivity(new Intent(context,
									DetailActivity.class).putExtra("product",
									product));
						} else if (banner.getType() == 2) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(banner.getUrl())));
						}

					}
				});

				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				listViews.add(img);// 添加到动态数组中
			}

			// 4 * 1000 = 4000 ms between pages. The last four arguments supply the indicator
			// layout, its view id, and the two dot drawables.
			myPager.start(MainActivity.this, listViews, bannerArray, 4 * 1000,
					ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v,
					R.drawable.white_dot2, R.drawable.dark_dot2);
		}
	};
}

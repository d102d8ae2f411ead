/*
 * Shows a product list fetched in pages of 20 from one of three sources: recommended, all
 * (optionally narrowed by a rank picked from a popup), or search results built from the launching
 * Intent's extras. The sort headers, the two top buttons, pull-to-refresh, load-more and a changed
 * provPosition each reset or advance curPage and then call loadNetData or reloadNetData. Their
 * callbacks parse the reply, replace or extend productList and post a code to handler, which
 * refreshes the adapter and stops the list indicators. The popup's rank list loads once in
 * onCreate and reaches its adapter through handler code 3.
 */
package com.syrebex.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrebex.adapter.ProductListAdapter;
import com.syrebex.adapter.RankListAdapter;
import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.custom.XListView;
import com.syrebex.init.Constant;
import com.syrebex.init.Urls;
import com.syrebex.model.Brand;
import com.syrebex.model.Product;
import com.syrebex.model.Products;
import com.syrebex.model.Rank;
import com.syrebex.utils.JsonTools;
import com.syrebex.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProductListActivity extends Activity implements
		XListView.IXListViewListener {

	private Context context = this;

	private ProductListAdapter adapter;

	private RankListAdapter rankAdapter;

	private XListView listView;

	private ArrayList<Product> productList = new ArrayList<Product>();

	private ListView popList;

	private Button leftBtn, rightBtn;

	private LinearLayout provLl, titleLl;

	private TextView provTv, titleTv;

	private RelativeLayout fRl0, fRl1, fRl2, fRl3;

	private ImageView fImg0, fImg1, fImg2, fImg3;

	private String type, clazz, keyword;

	// data
	private String term, fund, cate;
	private ProgressDialog dialog = null;

	/**
	 * Sort code sent with each request; null means unsorted. The three sort headers set it and
	 * both top buttons clear it.
	 */
	private String order = null;

	/**
	 * Index into provArray and provDesArray, as returned by Utils.getAbs4Sp; onResume reloads when
	 * that value has changed.
	 */
	private int provPosition = 0;

	private PopupWindow popupWindow;

	enum ArrowState {
		NORMAL, UP, DOWN
	};

	/**
	 * Each header keeps its own state, so returning to a header continues its cycle: NORMAL goes
	 * to DOWN, DOWN to UP and UP back to DOWN. Nothing sets a state back to NORMAL.
	 */
	private ArrowState arrow1 = ArrowState.NORMAL, arrow2 = ArrowState.NORMAL,
			arrow3 = ArrowState.NORMAL;

	enum TypeState {
		ALL, RECOMMEND, SEARCH
	}

	/**
	 * Zero-based page index; 0 means a reply replaces productList, and any higher value means it
	 * is appended.
	 */
	private int curPage = 0;

	/**
	 * The rank id of the list shown when reloadNetData loaded it, else null. Further pages come
	 * from the same request.
	 */
	private Integer filter = null;

	/**
	 * A search extra switches this to SEARCH in onCreate; afterwards only the two top buttons
	 * change it.
	 */
	private TypeState curType = TypeState.RECOMMEND;

	private ArrayList<Rank> ranks = new ArrayList<Rank>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list_layout);

		term = getIntent().getStringExtra("term");
		fund = getIntent().getStringExtra("fund");
		cate = getIntent().getStringExtra("cate");
		type = getIntent().getStringExtra("type");
		keyword = getIntent().getStringExtra("keyword");
		clazz = getIntent().getStringExtra("clazz");
		provPosition = Utils.getAbs4Sp(context);

		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中，请稍候...");

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		titleLl = (LinearLayout) findViewById(R.id.title_ll);
		titleTv = (TextView) findViewById(R.id.title_tv);
		provLl = (LinearLayout) findViewById(R.id.prov_ll);
		provTv = (TextView) findViewById(R.id.prov_tv);
		fRl0 = (RelativeLayout) findViewById(R.id.f_rl0);
		fRl1 = (RelativeLayout) findViewById(R.id.f_rl1);
		fRl2 = (RelativeLayout) findViewById(R.id.f_rl2);
		fRl3 = (RelativeLayout) findViewById(R.id.f_rl3);
		fImg0 = (ImageView) findViewById(R.id.f_img0);
		fImg1 = (ImageView) findViewById(R.id.f_img1);
		fImg2 = (ImageView) findViewById(R.id.f_img2);
		fImg3 = (ImageView) findViewById(R.id.f_img3);

		// Search mode hides the title row, the rank header fRl0 and provLl, and shows titleTv
		// instead.
		boolean isSearch = getIntent().getBooleanExtra("search", false);
		if (isSearch) {
			curType = TypeState.SEARCH;
			titleLl.setVisibility(View.GONE);
			fRl0.setVisibility(View.GONE);
			provLl.setVisibility(View.GONE);
			titleTv.setVisibility(View.VISIBLE);
		}

		fRl0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The header arrow flips while the popup is open. No dismiss listener is set, so
				// timerRunnable polls every 100 ms and flips it back once the popup has closed.
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(fRl0, 0, 0);
					fImg0.setImageResource(R.drawable.a_arrow2);
					handler.postDelayed(timerRunnable, 100l);
				}
			}
		});

		fRl1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Greys the other two arrows but keeps their states, then restarts from page 0
				// with the new sort code.
				fImg2.setImageResource(R.drawable.arrow_gray_down);
				fImg3.setImageResource(R.drawable.arrow_gray_down);
				if (arrow1 == ArrowState.NORMAL) {// 正常
					order = "Ld";
					arrow1 = ArrowState.DOWN;
					fImg1.setImageResource(R.drawable.arrow_red_down);
				} else if (arrow1 == ArrowState.DOWN) {// 降序
					order = "La";
					arrow1 = ArrowState.UP;
					fImg1.setImageResource(R.drawable.arrow_red_up);
				} else {// 升序
					order = "Ld";
					arrow1 = ArrowState.DOWN;
					fImg1.setImageResource(R.drawable.arrow_red_down);
				}
				initPage();
				loadNetData();
			}
		});

		fRl2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				fImg1.setImageResource(R.drawable.arrow_gray_down);
				fImg3.setImageResource(R.drawable.arrow_gray_down);
				if (arrow2 == ArrowState.NORMAL) {
					order = "Yd";
					arrow2 = ArrowState.DOWN;
					fImg2.setImageResource(R.drawable.arrow_red_down);
				} else if (arrow2 == ArrowState.DOWN) {
					order = "Ya";
					arrow2 = ArrowState.UP;
					fImg2.setImageResource(R.drawable.arrow_red_up);
				} else {
					order = "Yd";
					arrow2 = ArrowState.DOWN;
					fImg2.setImageResource(R.drawable.arrow_red_down);
				}
				initPage();
				loadNetData();
			}
		});

		fRl3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				fImg2.setImageResource(R.drawable.arrow_gray_down);
				fImg1.setImageResource(R.drawable.arrow_gray_down);
				if (arrow3 == ArrowState.NORMAL) {
					order = "Fd";
					arrow3 = ArrowState.DOWN;
					fImg3.setImageResource(R.drawable.arrow_red_down);
				} else if (arrow3 == ArrowState.DOWN) {
					order = "Fa";
					arrow3 = ArrowState.UP;
					fImg3.setImageResource(R.drawable.arrow_red_up);
				} else {
					order = "Fd";
					arrow3 = ArrowState.DOWN;
					fImg3.setImageResource(R.drawable.arrow_red_down);
				}
				initPage();
				loadNetData();
			}
		});

		provLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(context, AbsActivity.class);
				startActivity(it);
			}
		});

		leftBtn = (Button) findViewById(R.id.top_left_btn);
		rightBtn = (Button) findViewById(R.id.top_right_btn);

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				order = null;
				curType = TypeState.RECOMMEND;
				leftBtn.setBackgroundResource(R.drawable.top_left_2);
				rightBtn.setBackgroundResource(R.drawable.top_right);
				initPage();
				loadNetData();
				initFImg();
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only switches when not already in ALL mode, while the left button reloads on
				// every click. ALL mode starts unsorted with filter 0, the same default popHandler
				// uses when no id is sent.
				if (curType != TypeState.ALL) {
					order = null;
					curType = TypeState.ALL;
					leftBtn.setBackgroundResource(R.drawable.top_left);
					rightBtn.setBackgroundResource(R.drawable.top_right_2);
					initPage();
					reloadNetData(0);
					initFImg();
				}
			}
		});
		leftBtn.setBackgroundResource(R.drawable.top_left_2);
		rightBtn.setBackgroundResource(R.drawable.top_right);

		listView = (XListView) findViewById(R.id.product_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new ProductListAdapter(context, productList);
		listView.setAdapter(adapter);
		// Must run before loadNetRankData, because handler code 3 uses rankAdapter and the fRl0
		// click uses popupWindow, and both are created here.
		initControls();
		loadNetData();
		loadNetRankData();
	}

	private void loadNetData() {
		// A fresh first page drops any rank filter, so later load-more calls go back through this
		// method instead of reloadNetData.
		if (curPage == 0) {
			filter = null;
		}
		dialog.show();
		FinalHttp fh = new FinalHttp();
		String url = null;
		// ALL mode here always sends rank "0"; a picked rank is requested through reloadNetData
		// instead.
		if (curType == TypeState.ALL) {
			url = Urls.getProductsUrl(curPage, "20", term, fund, cate,
					getResources().getStringArray(R.array.provArray)[provPosition],
					"0", type, keyword, order);
		} else if (curType == TypeState.RECOMMEND) {
			url = Urls.getProductsRecommendationUrl(curPage, "20", term, fund,
					cate,
					getResources().getStringArray(R.array.provArray)[provPosition], order);
		} else {
			// Search sends clazz, type and keyword but neither cate nor the provArray entry.
			url = Urls.getSearchUrl(curPage, "20", term, fund, order, clazz,
					type, keyword);
		}

		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					Products products = JsonTools
							.fromJson(t.toString(), Products.class);
					// Page 0 swaps in a new list object, which the adapter only receives through
					// notifyDataChanged in handler case 0.
					if (curPage == 0) {
						productList = dealProducts(products);
					} else {
						productList.addAll(dealProducts(products));
					}
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				handler.sendEmptyMessage(2);// Fail
			}
		});
	}

	/**
	 * A failure here posts nothing, so the popup keeps the ranks it already has, which start as an
	 * empty list.
	 */
	private void loadNetRankData() {
		FinalHttp fh = new FinalHttp();
		String url = Urls.getRankUrl(cate);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					ranks = JsonTools.gson.fromJson(t.toString(),
							new TypeToken<List<Rank>>() {
							}.getType());
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Codes: 0 loaded, 1 bad data, 2 network error, 3 ranks loaded. onLoad runs for 0–2 so the
	 * pull-refresh and load-more indicators always stop. A page that failed is asked for again by
	 * the next load-more.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For example, a failed load-more of page 3 leaves curPage at 2, so the next load-more
			// asks for 3 again. Code 3 never changes curPage.
			if ((msg.what == 1 || msg.what == 2) && curPage > 0) {
				curPage--;
			}
			switch (msg.what) {
			case 0:
				adapter.notifyDataChanged(productList);
				onLoad();
				dialog.dismiss();
				break;
			case 1:
				dialog.dismiss();
				onLoad();
				Toast.makeText(context, Constant.DataError, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				dialog.dismiss();
				onLoad();
				Toast.makeText(context, Constant.NetError, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				rankAdapter.notifyDataChanged(ranks);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Joins each product to its brand by brand id. Brands go into a map first, where a later
	 * duplicate id overwrites an earlier one, and then each product gets map.get of its id, which
	 * is null when no brand matches. For example, brands {3} and a product with brand id 5 give
	 * that product a null brand. Product order is kept.
	 */
	private ArrayList<Product> dealProducts(Products products) {
		HashMap<Integer, Brand> map = new HashMap<Integer, Brand>();
		for (int i = 0; i < products.getBrands().size(); i++) {
			Brand brand = products.getBrands().get(i);
			map.put(brand.getBrandId(), brand);
		}
		ArrayList<Product> list = new ArrayList<Product>();
		for (int i = 0; i < products.getProducts().size(); i++) {
			Product product = products.getProducts().get(i);
			product.setBrand(map.get(product.getBrandId()));
			list.add(product);
		}
		return list;
	}

	private void initControls() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.pop_layout, null);

		rankAdapter = new RankListAdapter(context, ranks, popHandler);
		popList = (ListView) v.findViewById(R.id.pop_list);
		popList.setAdapter(rankAdapter);

		// Focusable with a background drawable so an outside touch closes the popup, which
		// timerRunnable then notices.
		popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
	}

	/**
	 * Receives the rank picked in the popup as the int "id" in the message bundle (0 when absent),
	 * restarts from page 0 with that rank and closes the popup.
	 */
	Handler popHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initPage();
			reloadNetData(msg.getData().getInt("id", 0));
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			super.handleMessage(msg);
		}
	};

	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			if (!popupWindow.isShowing()) {
				fImg0.setImageResource(R.drawable.a_arrow);
				// Stops polling; the postDelayed in the else branch is the only thing that keeps
				// this runnable going.
				handler.removeCallbacks(timerRunnable);
			} else {
				handler.postDelayed(this, 100l);
			}
			System.out.println("aaa");
		}
	};

	/**
	 * Stores the rank first so that onLoadMore keeps fetching this rank's pages; the parameter
	 * shadows the field, hence this.filter. The URL uses cate, the rank and order, but not term,
	 * fund, the provArray entry or the search extras.
	 */
	private void reloadNetData(int filter) {
		this.filter = filter;
		dialog.show();
		FinalHttp fh = new FinalHttp();
		String url = Urls.getAllpUrl(curPage, "20", cate, filter + "", order);
		System.out.println(url);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					Products products = JsonTools
							.fromJson(t.toString(), Products.class);
					if (curPage == 0) {
						productList = dealProducts(products);
					} else {
						productList.addAll(dealProducts(products));
					}
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				handler.sendEmptyMessage(2);// Fail
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Returning from AbsActivity (opened by provLl) with a different stored position
			// reloads from page 0 through loadNetData. The label and the grey arrows are refreshed
			// on every resume.
			if (Utils.getAbs4Sp(context) != provPosition) {
				provPosition = Utils.getAbs4Sp(context);
				initPage();
				loadNetData();
			}
			provTv.setText(getResources().getStringArray(R.array.provDesArray)[provPosition]);
			initFImg();
		} catch (Exception e) {
		}
	};

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Passes the current time in seconds, not milliseconds, to Utils.transferLongToDate.
		String time = Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss",
				new Date().getTime() / 1000);
		listView.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// ALL mode refreshes with rank 0 even when a rank was picked earlier. The other two modes
		// share loadNetData, which picks the URL from curType.
		initPage();
		if (curType == TypeState.ALL) {
			reloadNetData(0);
		} else if (curType == TypeState.RECOMMEND) {
			loadNetData();
		} else {
			loadNetData();
		}
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request. A list loaded by rank fetches further pages
		// through reloadNetData with that rank, the others through loadNetData.
		curPage++;
		if (filter != null) {
			reloadNetData(filter);
		} else if (curType == TypeState.RECOMMEND) {
			loadNetData();
		} else {
			loadNetData();
		}
	}

	private void initPage() {
		curPage = 0;
	}

	/**
	 * Greys the three sort arrows without touching arrow1 to arrow3 or order.
	 */
	private void initFImg() {
		fImg1.setImageResource(R.drawable.arrow_gray_down);
		fImg2.setImageResource(R.drawable.arrow_gray_down);
		fImg3.setImageResource(R.drawable.arrow_gray_down);
	}

}

/*
 * Shows a paged keyword search result list. onCreate reads the search filters from the launching
 * intent, wires the pull list to this activity and requests page 0. Each request goes through
 * loadNetData, whose callback parses the reply, joins brands onto products with dealProducts and
 * posts a status code to handler. The handler updates the adapter, stops the list's indicators and
 * closes the progress dialog. onRefresh resets curPage to 0 so the next reply replaces
 * productList, while onLoadMore advances curPage so the reply is appended.
 */
package com.syrebex.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syrebex.adapter.ProductListAdapter;
import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.custom.XListView;
import com.syrebex.init.Constant;
import com.syrebex.init.Urls;
import com.syrebex.model.Brand;
import com.syrebex.model.Product;
import com.syrebex.model.Products;
import com.syrebex.utils.JsonTools;
import com.syrebex.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 关键字搜索列表页
 */
public class ProductSearchActivity extends Activity implements XListView.IXListViewListener {

	enum ArrowState {
		NORMAL, UP, DOWN
	}

	private Context context = this;
	private ProductListAdapter adapter;
	private XListView listView;
	/**
	 * Rows shown by the adapter; replaced by a page-0 reply and appended to for later pages.
	 */
	private ArrayList<Product> productList = new ArrayList<Product>();
	private ProgressDialog dialog = null;
	private RelativeLayout fRl1, fRl2, fRl3;
	private ImageView fImg1, fImg2, fImg3;
	private ArrowState arrow1 = ArrowState.NORMAL;
	private ArrowState arrow2 = ArrowState.NORMAL;
	private ArrowState arrow3 = ArrowState.NORMAL;
	private int curPage = 0;
	private String keyword,term,fund,clazz;
	private String type;
	//加载数据
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Codes posted by loadNetData: 0 for a parsed reply, 1 for a reply that failed to
			// parse, 2 for a network failure; each case closes the dialog and the list's loading
			// indicators.
			switch (msg.what) {
			case 0:
				// After a page-0 reply productList is a new list object, so it is passed to the
				// adapter again rather than relying on the one given in onCreate.
				adapter.notifyDataChanged(productList);
				onLoad();
				dialog.dismiss();
				break;
			case 1:
				dialog.dismiss();
				onLoad();
				Toast.makeText(context, Constant.DataError, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.dismiss();
				onLoad();
				Toast.makeText(context, Constant.NetError, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list_search_layout);
		term = getIntent().getStringExtra("term");
		fund = getIntent().getStringExtra("fund");
		type = getIntent().getStringExtra("type");
		keyword = getIntent().getStringExtra("keyword");
		clazz =  getIntent().getStringExtra("clazz");
		
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中，请稍候...");
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		listView = (XListView) findViewById(R.id.product_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new ProductListAdapter(context, productList);
		listView.setAdapter(adapter);
		loadNetData();
		
	}

	/**
	 * 加载网络数据
	 */
	private void loadNetData() {
		// Shown for every request, including refresh and load-more; handler dismisses it on each
		// outcome.
		dialog.show();
		FinalHttp fh = new FinalHttp();
		String url= Urls.getSearchUrl(curPage, "20", term, fund, null, clazz, type, keyword);
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					// Any exception from parsing or from dealProducts ends in the catch and
					// reports code 1.
					Products products = JsonTools.fromJson(t.toString(), Products.class);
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
				handler.sendEmptyMessage(2);
			}
		});

	}

	//处理课程相关数据, 列表形成
	private ArrayList<Product> dealProducts(Products products) {
		// Brands are indexed by id, and a duplicated id keeps the last one. With brands 3 and 7, a
		// product with brand id 7 gets brand 7, and one with brand id 5 gets null.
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

	/**
	 * 停止刷新和拉取
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Milliseconds divided by 1000, so the formatter receives seconds.
		listView.setRefreshTime(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", new Date().getTime() / 1000));

	}

	@Override
	public void onRefresh() {//下拉刷新
		initPage();
		loadNetData();
	}

	@Override
	public void onLoadMore() {//加载更多
		// Advancing before the load asks for the next page, for example page 0 to page 1, and the
		// reply is then appended.
		curPage = curPage + 1;
		loadNetData();
	}

	/**
	 * 刷新时初始化页数
	 */
	private void initPage() {
		curPage = 0;
	}

}

package com.syrebex.android.articles;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syrebex.adapter.StrategyListAdapter;
import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.android.R;
import com.syrebex.custom.XListView;
import com.syrebex.init.Constant;
import com.syrebex.init.Urls;
import com.syrebex.model.Strategy;
import com.syrebex.utils.JsonTools;
import com.syrebex.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Paged Strategy list requested with list argument 1; XListView calls back here for
 * pull-to-refresh and load-more.
 */
public class Article1Activity extends Activity implements XListView.IXListViewListener {
	private Context context = this;
	private ArrayList<Strategy> strategies = new ArrayList<>();
	private StrategyListAdapter adapter;
	private XListView listView;
	/**
	 * Zero-based page index sent with every request; 0 makes the result replace the list, any
	 * other value appends.
	 */
	private int curPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article1_list_layout);
		// Must exist before the loadNetData call at the end of onCreate, which shows it at once.
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中，请稍候...");
		listView = (XListView) findViewById(R.id.strategy_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new StrategyListAdapter(context, strategies);
		listView.setAdapter(adapter);
		loadNetData();
	}

	private ProgressDialog dialog = null;

	private void loadNetData() {
		dialog.show();
		FinalHttp fh = new FinalHttp();
		// curPage is read again in onSuccess, so its value when the response arrives decides
		// replace or append.
		fh.get(Urls.getStrategyListUrl(1, curPage, 20), new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					// If parsing throws, strategies keeps its previous contents and message 1 is
					// sent.
					ArrayList<Strategy> tempArray = JsonTools.gson.fromJson(t.toString(),
							new TypeToken<List<Strategy>>() {
							}.getType());
					if (curPage == 0) {
						// Swaps in a new list object instead of clearing, so case 0 passes the
						// current list to the adapter.
						strategies = tempArray;
					} else {
						strategies.addAll(tempArray);
					}
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println(t + "<>" + errorNo + "<>" + strMsg);
				System.out.println("t.getLocalizedMessage()->" + t.getLocalizedMessage());
				System.out.println("t.getMessage()" + t.getMessage());
				if (errorNo == 401) {
					handler.sendEmptyMessage(1001);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	// 0: data loaded, 1: bad data, 2: network error, 1001: HTTP 401
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops both list indicators on every outcome, errors included.
			onLoad();
			// A page that failed is asked for again by the next load-more.
			if (msg.what != 0 && curPage > 0) {
				curPage--;
			}
			switch (msg.what) {
			case 0:
				adapter.notifyDataChanged(strategies);
				dialog.dismiss();
				break;
			case 1:
				Toast.makeText(context, Constant.DataError, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			case 2:
				Toast.makeText(context, Constant.NetError, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			case 1001:
				Toast.makeText(context, Constant.NetError, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			}
		}

	};

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Milliseconds are cut to whole seconds, e.g. 12345 becomes 12.
		listView.setRefreshTime(Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", new Date().getTime() / 1000L));
	}

	@Override
	public void onRefresh() {
		initPage();
		loadNetData();
	}

	@Override
	public void onLoadMore() {
		curPage++;
		loadNetData();
	}

	private void initPage() {
		curPage = 0;
	}
}

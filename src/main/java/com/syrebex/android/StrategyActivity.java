/*
 * Shows one article. It reads articleId from the Intent (default 0), fetches JSON from
 * Urls.getStrategyUrl and parses it into a Strategy. On the main thread it then builds an HTML
 * page from the header asset, the title, the formatted update time, the content and the footer
 * asset, and loads it into the WebView. Callbacks post 0 to render, 1 on a parse failure and 2 on
 * a network failure, and each case dismisses the dialog shown by loadNetData.
 */
package com.syrebex.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.syrebex.afinal.FinalHttp;
import com.syrebex.afinal.http.AjaxCallBack;
import com.syrebex.init.Constant;
import com.syrebex.init.Urls;
import com.syrebex.model.Strategy;
import com.syrebex.utils.JsonTools;
import com.syrebex.utils.Utils;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class StrategyActivity extends Activity {
	private Context context = this;
	private Strategy strategy;
	private int articleId = 0;
	private WebView webview;
	private ProgressDialog dialog = null;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setSuccessData();
				dialog.dismiss();
				break;
			case 1:
				Toast.makeText(context, Constant.DataError, Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				break;
			case 2:
				Toast.makeText(context, Constant.NetError, Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				break;
			case 1001:
				Toast.makeText(context, Constant.NetError, Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.strategy_layout);

		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中，请稍候...");

		articleId = getIntent().getIntExtra("articleId", 0);

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 构造Webview
		webview = (WebView) findViewById(R.id.webview);
		// The settings are applied before loadNetData, so they are in place when the page is
		// loaded.
		setSettings();
		// 读取网络数据
		loadNetData();
	}

	private void loadNetData() {
		dialog.show();
		FinalHttp fh = new FinalHttp();
		fh.get(Urls.getStrategyUrl(articleId), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					strategy = JsonTools.fromJson(t.toString(), Strategy.class);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println(t + "<>" + errorNo + "<>" + strMsg);
				System.out.println("t.getLocalizedMessage()->"
						+ t.getLocalizedMessage());
				System.out.println("t.getMessage()" + t.getMessage());
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * title2 begins with </h1>, so the page expects note_header.html to end inside an open h1. Any
	 * exception is swallowed, leaving the WebView blank, although the caller still dismisses the
	 * dialog.
	 */
	private void setSuccessData() {
		try {
			String title2 = "</h1><div class=\"aside\"> <span>创建时间：";
			String title3 = "</span> </div><hr/><div class=\"article\">";
			String note = assetsRead("note_header.html") + strategy.getTitle()
					+ title2
					+ Utils.transferLongToDate("yyyy-MM-dd HH:mm", strategy.getUpdateTime())
					+ title3 + strategy.getContent()
					+ assetsRead("note_footer.html");
			
			webview.loadDataWithBaseURL(null, note, "text/html", "utf-8", null);
		} catch (Exception e) {
		}
	}

	private void setSettings() {
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webview.setWebViewClient(new WebViewClient());
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setSupportMultipleWindows(true);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
	}

	/**
	 * Reads the whole asset in one read sized by available() and decodes it as UTF-8. On any error
	 * it returns an empty string, so that part of the page is simply missing.
	 */
	private String assetsRead(String fileName) {
		String ret = "";
		try {
			InputStream is = getResources().getAssets().open(fileName);
			int len = is.available();
			byte[] buffer = new byte[len];
			is.read(buffer);
			ret = EncodingUtils.getString(buffer, "utf-8");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}

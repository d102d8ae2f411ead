/*
 * Renders the product's content field as HTML in a WebView under a fixed title. The field is
 * filled by the detail screen's fetch, so it reflects that merge.
 */
package com.syrebex.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syrebex.model.Product;

public class DetailProductActivity extends Activity {
	private WebView webview;
	private TextView titleView;
	// 参数产品model
	private Product product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_product_layout);
		webview = (WebView) findViewById(R.id.webview);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText("产品详细信息");
		setSettings();
		try {
			product = (Product) getIntent().getSerializableExtra("product");
			// A null base URL and explicit text/html with utf-8 make the string render as inline
			// HTML. A null product is caught, leaving the view blank.
			webview.loadDataWithBaseURL(null, product.getContent(), "text/html", "utf-8", null);
		} catch (Exception e) {
		}
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * webview相关设置
	 */
	private void setSettings() {
		// Turns on JavaScript, script-opened windows, zoom and multiple windows. The plain
		// WebViewClient keeps link navigation inside this view.
		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		webview.setWebViewClient(new WebViewClient());
		set.setSupportZoom(true);
		set.setSupportMultipleWindows(true);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
	}

}

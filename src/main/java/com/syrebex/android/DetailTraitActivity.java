/*
 * Shows the product's feature HTML in the same WebView layout as the content screen, with a
 * different title. The feature field comes from the detail screen's fetch merge.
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

public class DetailTraitActivity extends Activity {
	private WebView webview;
	private TextView titleView;
	
	//参数产品model
	private Product product;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_product_layout);
		webview = (WebView) findViewById(R.id.webview);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText("产品特点");

		setSettings();
		// If the extra is absent, the exception is swallowed and the page stays empty.
		try {
			product = (Product) getIntent().getSerializableExtra("product");
			webview.loadDataWithBaseURL(null, product.getFeature(),
					"text/html", "utf-8", null);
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
		// Same settings as the content screen. The WebViewClient keeps navigation inside the
		// WebView instead of handing it to a browser.
		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		webview.setWebViewClient(new WebViewClient());
		set.setSupportZoom(true);
		set.setSupportMultipleWindows(true);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
	}
	
}

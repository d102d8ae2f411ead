/*
 * Shows the document files of the product passed in the intent in a list, with rows built by
 * DocListAdapter.
 */
package com.syrebex.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrebex.adapter.DocListAdapter;
import com.syrebex.model.DYFile;
import com.syrebex.model.Product;

import java.util.ArrayList;

public class DocListActivity extends Activity {
	private ListView listView;
	private DocListAdapter adapter;
	/**
	 * This empty list is replaced by the product's own list in onCreate, so the adapter receives
	 * that list.
	 */
	private ArrayList<DYFile> files = new ArrayList<DYFile>();
	private Context context = this;
	
	// 参数产品model
	private Product product;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_list_layout);
		
		try {
			product = (Product) getIntent().getSerializableExtra("product");
		} catch (Exception e) {
			
		}
		
		// Reads the files that the detail screen's fetch copied into the product; this depends on
		// the extra having been read above.
		files = product.getFiles();
		System.out.println(files);
		System.out.println(files.size());
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.doc_list);
		adapter = new DocListAdapter(context, files);
		listView.setAdapter(adapter);
	}
}

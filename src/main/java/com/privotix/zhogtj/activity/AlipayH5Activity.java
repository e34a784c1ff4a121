/*
 * Shows the webview layout, ties its ProgressWebView to this activity and then loads the page
 * whose address arrives in the intent.
 */
package com.privotix.zhogtj.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lorrefen.utils.view.ProgressWebView;
import com.privotix.zhogtj.R;

/**
 * Alipay's web checkout: loads the "url" extra.
 */
public class AlipayH5Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ProgressWebView webView = (ProgressWebView) findViewById(R.id.webView);
		webView.setActivity(this);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}

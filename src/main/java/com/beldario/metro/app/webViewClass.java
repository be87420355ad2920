/*
 * Loads the url extra into its WebView with a plain WebViewClient, so followed links load inside
 * the view rather than in another app; btn_back finishes the activity.
 */
package com.beldario.metro.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page at the "url" extra; the back button closes it. */
public class webViewClass extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		WebView web = (WebView) findViewById(R.id.webView1);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

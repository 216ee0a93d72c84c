/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript enabled, and keeps
 * the wait layout visible until loading progress reaches 100. Links followed inside the page load
 * in the same WebView because shouldOverrideUrlLoading returns false, and each one adds one to
 * forwardCount.
 */
package com.cyvevia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class WebViewActivity extends Activity {
	LinearLayout waitLayout;
	int forwardCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		waitLayout = (LinearLayout) findViewById(R.id.WaitLayout);
		
		Bundle extras = getIntent().getExtras();
		String url = extras.getString("url");
		
		WebView web = (WebView) findViewById(R.id.webView);
		
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(url);
		
		web.setWebViewClient(new WebViewClient() { 
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				forwardCount++;
				return false; 
			} 
		});
		
		web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) { 
				if(progress >= 100) { 
					waitLayout.setVisibility(View.GONE);
				}
			}
		});
	}
}

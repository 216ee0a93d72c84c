/*
 * Shows a mobile Twitter page in a WebView, with a wait layout visible until loading reports full
 * progress. Links open inside the same WebView, and the Back key steps back through its history
 * before leaving the activity.
 */
package com.cyvevia;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class TwitterWebViewActivity extends Activity
{
	WebView web;
	LinearLayout waitLayout;
	/**
	 * Counts the navigations passed to shouldOverrideUrlLoading. Nothing in this class reads it.
	 */
	int forwardCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_web_view);

		waitLayout = (LinearLayout) findViewById(R.id.WaitLayout);
		web = (WebView) findViewById(R.id.webView);

		web.getSettings().setUserAgentString("disneyland-insdide-out");
		web.loadUrl("https://mobile.twitter.com/resortguide");

		web.setWebViewClient(new WebViewClient()
		{
			// Returning false lets the WebView load the URL itself instead of passing it to
			// another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				forwardCount++;
				return false;
			}
		});

		web.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress)
			{
				// Later page loads also reach 100, and setting GONE again on a view that is
				// already hidden has no visible effect.
				if (progress >= 100)
					waitLayout.setVisibility(View.GONE);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first steps through the WebView history. Only when there is nothing to go back to
		// does the default handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack())
		{
			web.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}

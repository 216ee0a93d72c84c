/*
 * Loads a web page in a WebView with JavaScript enabled. A wait indicator stays visible until
 * loading reaches 100 percent. Links open inside the WebView, each one adding to forwardCount, and
 * the Back key steps through the page history.
 */
package com.cyvevia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class MptWebViewActivity extends Activity
{
	WebView web;
	LinearLayout waitLayout;
	
	int forwardCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_web_view);
		
		waitLayout = (LinearLayout)findViewById(R.id.WaitLayout);
		
		web = (WebView) findViewById(R.id.webView);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// TODO: Move to dynamic URL
		web.loadUrl("http://agency.example/");
		
		web.setWebViewClient(new WebViewClient() {
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
				forwardCount++;
		    	// Returning false lets the WebView load the link itself instead of handing it to
		    	// another app.
		    	return false;
		    }
		});
		
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				if (progress >= 100)
				{
					waitLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Goes back only while page history exists. Otherwise the default Back handling closes the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
        	web.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}

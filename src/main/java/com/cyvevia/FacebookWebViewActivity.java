/*
 * Shows a single fixed page in a WebView and hides the wait layout once loading reaches 100
 * percent. The back key steps through the WebView's history before falling back to normal activity
 * handling.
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

public class FacebookWebViewActivity extends Activity {

	WebView web;
    LinearLayout waitLayout;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_web_view);

		waitLayout = (LinearLayout)findViewById(R.id.WaitLayout);
        
        web = (WebView) findViewById(R.id.webView);
        web.loadUrl("https://m.facebook.com/examplepage?v=wall");
        
        web.getSettings().setJavaScriptEnabled(true);
        
        web.setWebViewClient(new WebViewClient() {
        	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every followed link inside this WebView instead of handing
				// it to another app.
				return false;
			}   
		});
        
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				
				// Progress is reported for each page load; the wait layout is hidden at the first
				// completed load and nothing makes it visible again.
				if(progress >= 100) {
		              waitLayout.setVisibility(View.GONE);
		        }
			}
		});
    }
    
    /*
     * if the user presses the back key, 
     * it captures it here and tells the WebView to go back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (this.web.canGoBack() == true)
            {
                this.web.goBack();
                result = true;
            }
            else
            {
                // With no history left, the default handling runs, which closes the activity.
                result = super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
}

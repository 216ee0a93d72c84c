package com.cyvevia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

/**                                                                                
 * AboutActivity is the Activity that has information about the application and the
 * developers.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	/**                                                                              
	 * Override onCreate from Activity, setting up the layout, the click listeners
	 * and the like-button web view.
	 *                                                                               
	 * @param savedInstanceState The savedInstanceState bundle variable passed from the
	 * Android system, for restoring from last Activity state.                        
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set the content view to the local layout file.
		setContentView(R.layout.about);

		// Grab our local variables from the layout file.
		Button submitButton = (Button) findViewById(R.id.SubmitFeedbackButton);
		// findViewById returns null when the id is absent from the about layout, so each
		// setOnClickListener call assumes that id exists there.
		submitButton.setOnClickListener(this);
		Button faqButton = (Button) findViewById(R.id.FaqButton);
		faqButton.setOnClickListener(this);
		ImageButton dioButton = (ImageButton) findViewById(R.id.DioImageButton);
		dioButton.setOnClickListener(this);
		ImageButton cyveviaButton = (ImageButton) findViewById(R.id.cyveviaImageButton);
		cyveviaButton.setOnClickListener(this);
		
		// The like button is a transparent web view that is hidden when it fails to load.
		final WebView fbLikeWebView = (WebView)this.findViewById(R.id.fbLikeWebView);
		// Scripts in the loaded page run only while this setting is enabled.
		fbLikeWebView.getSettings().setJavaScriptEnabled(true); 
		fbLikeWebView.loadUrl("file:///android_asset/facebook_like.html");
		// A transparent background lets the layout behind the view show through.
		fbLikeWebView.setBackgroundColor(Color.TRANSPARENT);
		// Any load error removes the like view with GONE rather than INVISIBLE, so it also gives
		// up its space in the layout. The handler covers only errors reported after this client is
		// set.
		fbLikeWebView.setWebViewClient(new WebViewClient()
        {
        	@Override
        	public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) 
        	{
        		fbLikeWebView.setVisibility(View.GONE);
        	}
        });  
	}

	/**                                                                              
	 * Override onClick from OnClickListener, for handling the results of on-screen link clicks. 
	 *                                                                               
	 * @param arg0 The view that has been clicked.  
	 */
	@Override
	public void onClick(View arg0) {

		// Only the four views registered in onCreate route here, and an id matching no branch does
		// nothing.
		if (arg0.getId() == R.id.SubmitFeedbackButton) {

			// Create a new Intent, that launches the FeedbackActivity so that
			// the user can provide us with information for the server.
			Intent selectedIntent = new Intent(this, FeedbackActivity.class);
			startActivity(selectedIntent);
		} else if (arg0.getId() == R.id.DioImageButton) {

			// Create a new intent to launch the park guide site in
			// the phone's web browser.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://parkguide.example"));
			// If no installed app handles the VIEW action, startActivity throws
			// ActivityNotFoundException, which this method does not catch.
			startActivity(browserIntent);
		} else if (arg0.getId() == R.id.cyveviaImageButton) {

			// Create a new intent to launch the developer's page in
			// the phone's web browser.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://devstudio.example"));
			startActivity(browserIntent);
		} else if (arg0.getId() == R.id.FaqButton) {

			// Create a new intent to launch the FAQ page in
			// the phone's web browser.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://parkguide.example/mobile/frequently-asked-questions/"));
			startActivity(browserIntent);
		}
	}
}

/*
 * Lets the user pick a rating and enter a name and comments, then posts them along with the
 * attraction fields received as extras. The picker layout is inflated into a placeholder and
 * wrapped in RatingsPickerView, whose Rating field gates submission. Pressing submit hides the
 * button and shows a progress bar. DataSubmitted then returns RESULT_OK and closes the screen, or
 * ErrorOccured restores the button and shows a toast.
 */
package com.cyvevia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.AttractionRating;
import com.cyvevia.data.DIOPreferences;

import java.util.List;

public class AttractionSubmitRatingActivity extends Activity implements AsyncDataListener<List<AttractionRating>, List<AttractionRating>>, View.OnClickListener {
	
	int attractionId;
	String attractionName;
	
	String imageFullUrl;
	String siteUrl;
	String subTitle;
	
	RatingsPickerView ratingsPickerView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.submit_rating);

        LinearLayout ratingLayout = (LinearLayout)this.findViewById(R.id.RatingPickerLinearLayout); 
	    LayoutInflater li = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.ratings_picker_view, null);
		ratingLayout.addView(v);
		
		// The wrapper's Rating field is read at submit time to validate and send the chosen value.
		this.ratingsPickerView = new RatingsPickerView((LinearLayout)v);

		Button submitButton = (Button)this.findViewById(R.id.SubmitRatingButton);			
		submitButton.setOnClickListener(this);

	    Bundle extras = getIntent().getExtras(); 
	    Context c = getApplicationContext();
	    
	    attractionId = extras.getInt("AttractionId");
	    attractionName = extras.getString("AttractionName");
	    
	    imageFullUrl = extras.getString("ImageFullUrl");
	    siteUrl = extras.getString("SiteUrl");
	    subTitle = extras.getString("SubTitle");
	    
	    //Prefill the saved Facebook user name, if there is one
	    String name = DIOPreferences.restoreString("fb_name", c);
	    // A null or empty saved name leaves the name field as the layout defines it.
	    if ((name != null) && (name.length() > 0))
	    {
	    	EditText nameText = (EditText)this.findViewById(R.id.NameEditText);			
		    nameText.setText(name);
	    }
	    
	}


	public void onClick(View view)
	{
		// A Rating of 0 means no value was picked. Name and comments may be empty strings and are
		// sent as they are.
		if (ratingsPickerView.Rating == 0)
		{
			Context context = getApplicationContext();
			CharSequence text = "Please select a rating.  Name and comments are optional.";
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, text, duration);
			toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 20);
			toast.show();
		}
		else {
			//Hide the submit button, and show the progress bar while we are accessing the server.
			Button submitButton = (Button)this.findViewById(R.id.SubmitRatingButton);			
			// Hiding the button prevents a second post while the first is still in flight.
			submitButton.setVisibility(View.GONE);
			
			ProgressBar progressBar = (ProgressBar)this.findViewById(R.id.ProgressBar);
			progressBar.setVisibility(View.VISIBLE);
						
			EditText displayNameEditText = (EditText)this.findViewById(R.id.NameEditText);
			EditText commentsEditText = (EditText)this.findViewById(R.id.CommentsEditText);
			
			String displayName = displayNameEditText.getText().toString();
			String comments = commentsEditText.getText().toString();
			
			
			//Now we can send the rating for this point of interest
	    	AttractionRating rating = new AttractionRating();
			rating.addEventListener(this);
			// The attraction name, image, site and subtitle travel with the rating, taken straight
			// from the extras.
			rating.PostRating(this, attractionId, ratingsPickerView.Rating, displayName, comments, attractionName, imageFullUrl, siteUrl, subTitle);
	    	
		}
		

	}
	
	/**
	 * Left empty because this screen only posts.
	 */
	public void DataReceived(AsyncDataEvent<List<AttractionRating>> e)
	{

	}
	
	public void DataSubmitted(AsyncDataEvent<List<AttractionRating>> e)
	{
		//The rating was submitted - close this activity so we don't see the circular thing spinning forever.
		setResult(RESULT_OK);
		finish();
		
	}
	
	/**
	 * Restores the submit button so the user can retry with the same entered values.
	 */
	public void ErrorOccured()
	{
		//Show the submit button, and hide the progress bar because an error probably occured.
		Button submitButton = (Button)this.findViewById(R.id.SubmitRatingButton);			
		submitButton.setVisibility(View.VISIBLE);
		
		ProgressBar progressBar = (ProgressBar)this.findViewById(R.id.ProgressBar);
		progressBar.setVisibility(View.GONE);
		
			
		Context context = getApplicationContext();
		CharSequence text = "There was a problem while submitting your rating and comment.  Your data connection probably isn't very good right now.  Please try again later.";
		int duration = Toast.LENGTH_LONG;
		
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 20);
		toast.show();
	}
	
}

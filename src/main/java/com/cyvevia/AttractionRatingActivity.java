/*
 * Shows the ratings for one attraction. onCreate reads the attraction's id, name and link fields
 * from intent extras, adds a header with a submit button, and asks an AttractionRating to fetch
 * ratings. DataReceived then hides the wait layout and binds the list. Each row has thumbs up/down
 * buttons that post a vote and mark that row as rated. The submit button opens
 * AttractionSubmitRatingActivity with the same extras, and an OK result refetches the ratings and
 * passes OK back to this activity's caller.
 */
package com.cyvevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.AttractionRating;
import com.cyvevia.data.ThumbsUp;

import java.util.List;

public class AttractionRatingActivity extends Activity implements AsyncDataListener<List<AttractionRating>, List<AttractionRating>>, View.OnClickListener{

	private int attractionId;
	String attractionName;
	/**
	 * The same service object serves the first fetch and every refetch after a submission, with
	 * this activity as its listener.
	 */
	AttractionRating rating;
	ListView listView;
	LinearLayout waitLayout;
	
	/**
	 * These extras are not shown here; they are kept only to be forwarded to the submit screen.
	 */
	String imageFullUrl;
	String siteUrl;
	String subTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.ratings_list);
	    
	    waitLayout = (LinearLayout)this.findViewById(R.id.WaitLayout);
	    
	    Bundle extras = getIntent().getExtras(); 
	    
	    attractionId = extras.getInt("AttractionId");
	    attractionName = extras.getString("AttractionName");
	    
	    imageFullUrl = extras.getString("ImageFullUrl");
	    siteUrl = extras.getString("SiteUrl");
	    subTitle = extras.getString("SubTitle");
	    
	    
	    listView = (ListView)this.findViewById(R.id.RatingsListView);
	    
	    //Add the header view
	    LayoutInflater li = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.ratings_list_header, null);
		// The header has to be added before setAdapter runs in updateListView, so it is attached
		// here, ahead of the asynchronous fetch.
		listView.addHeaderView(v);

		//Wire up the submit button
		Button submitButton = (Button)v.findViewById(R.id.SubmitRatingButton);
		submitButton.setOnClickListener(this);

		//Start the remoting to get the current ratings for this point of interest
    	rating = new AttractionRating();
    	rating.addEventListener(this);
    	// The fetch is asynchronous; results arrive in DataReceived, and until then the wait
    	// layout stays shown.
    	rating.GetRatings(this.attractionId);
	}

	/**
	 * A new adapter is built for each result, so a refetch rebuilds every row from the new list.
	 */
	private void updateListView(List<AttractionRating> ratingList)
	{
		//Show the received ratings
		ItemsAdapter adapter = new ItemsAdapter(this, this, R.layout.ratings_list_row , ratingList);
		listView.setAdapter(adapter);
	}

	
	
	/**
	 * Binds rating rows and handles their vote buttons. The voted state is kept on each item's
	 * HasBeenRated, not on the view, so it survives row recycling.
	 */
	private class ItemsAdapter extends ArrayAdapter<AttractionRating> implements View.OnClickListener {

		private List<AttractionRating> items;
		private Activity activity;

		public ItemsAdapter(Context context, Activity activity, int textViewResourceId, List<AttractionRating> items) {
			super(context, textViewResourceId, items);
			this.activity = activity;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			View ratingsView;
			// A fresh row gets the ratings sub-view injected and tagged 1, so a recycled row can
			// find the same sub-view again with findViewWithTag(1).
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)AttractionRatingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.ratings_list_row, null);
				
				LayoutInflater li = (LayoutInflater)AttractionRatingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ratingsView = li.inflate(R.layout.ratings_view, null);
				
				//Inject the linear layout into the list row
				LinearLayout ratingsLayout = (LinearLayout)v.findViewById(R.id.RatingLinearLayout);
				ratingsLayout.addView(ratingsView);
				
				ratingsView.setTag(1);
				
			} else
			{
				LinearLayout ratingsLayout = (LinearLayout)v.findViewById(R.id.RatingLinearLayout);
				ratingsView = ratingsLayout.findViewWithTag(1); 
			}
			
			
			
			
			AttractionRating item = items.get(position);
			if (item != null) {
				//rating
				RatingViewController.SetRatings(ratingsView, item.Rating);
	
				//user by line
				TextView userTv = (TextView)v.findViewById(R.id.UserTextView);
				userTv.setText(item.ByLine);
				
				//user comments
				TextView reviewTv = (TextView)v.findViewById(R.id.ReviewTextView);
				reviewTv.setText(item.Comments);
				
				
				//Wire the up/down vote buttons to add thumbs up +/- data
				ImageButton thumbsUpButton = (ImageButton)v.findViewById(R.id.RateUpImageButton);
				thumbsUpButton.setOnClickListener(this);
				// The tag carries the row's item, so onClick knows which comment the vote is for.
				thumbsUpButton.setTag(item);
				ImageButton thumbsDownButton = (ImageButton)v.findViewById(R.id.RateDownImageButton);			
				thumbsDownButton.setOnClickListener(this);
				thumbsDownButton.setTag(item);
				
				// Visibility is set in both branches because a recycled row may still hold the
				// other state.
				if (item.HasBeenRated)
				{
					//This comment has been rated already - hide the buttons, and show the Thank you Saved message
					thumbsUpButton.setVisibility(View.GONE);
					thumbsDownButton.setVisibility(View.GONE);
	
					TextView savedTextView = (TextView)v.findViewById(R.id.SavedTextView);
					savedTextView.setVisibility(View.VISIBLE);
				}
				else
				{
					thumbsUpButton.setVisibility(View.VISIBLE);
					thumbsDownButton.setVisibility(View.VISIBLE);
	
					TextView savedTextView = (TextView)v.findViewById(R.id.SavedTextView);
					savedTextView.setVisibility(View.GONE);
				}
				
			}
			return v;
		}
		
		/**
		 * Assumes both vote buttons and SavedTextView share the clicked button's parent. It hides
		 * the buttons, posts the vote for the item's CommentId, and then sets HasBeenRated so
		 * getView keeps the buttons hidden after scrolling.
		 */
		@Override
		public void onClick(View v) {
			//If the up or down button is clicked
			
			//First thing - hide buttons
			View parentView = (View)v.getParent();
			
			ImageButton thumbsUpButton = (ImageButton)parentView.findViewById(R.id.RateUpImageButton);
			thumbsUpButton.setVisibility(View.GONE);
			ImageButton thumbsDownButton = (ImageButton)parentView.findViewById(R.id.RateDownImageButton);
			thumbsDownButton.setVisibility(View.GONE);
			
			//Get the tag associated with this ImageButton
			AttractionRating rating = (AttractionRating)v.getTag();
			
			if (v.getId() == R.id.RateUpImageButton)
			{
				ThumbsUp.PostThumbsUp(this.getContext(), rating.CommentId);
			}
			else if (v.getId() == R.id.RateDownImageButton)
			{
				ThumbsUp.PostThumbsDown(this.getContext(), rating.CommentId);
			}
			
			rating.HasBeenRated = true;

			TextView savedTextView = (TextView)parentView.findViewById(R.id.SavedTextView);
			savedTextView.setVisibility(View.VISIBLE);
			
		}
		
	}

	
	
	/**
	 * Left empty because this screen only fetches and never submits.
	 */
	public void DataSubmitted(AsyncDataEvent<List<AttractionRating>> e) {
		
	}
	
	public void DataReceived(AsyncDataEvent<List<AttractionRating>> e) {
		//Hide the wait image
		waitLayout.setVisibility(View.GONE);
		updateListView(e.Data);
	}
	
	/**
	 * Left empty, so after a failed fetch the wait layout stays visible.
	 */
	public void ErrorOccured() {
		
	}

	/**
	 * Only the header's submit button is registered with this listener.
	 */
	public void onClick(View v) {

		Intent intent = new Intent(AttractionRatingActivity.this, AttractionSubmitRatingActivity.class);
		intent.putExtra("AttractionId", attractionId); 
		intent.putExtra("AttractionName", attractionName );
		intent.putExtra("ImageFullUrl", imageFullUrl);
		intent.putExtra("SiteUrl", siteUrl);
		intent.putExtra("SubTitle", subTitle);
		
		//Request a result so the ratings can be refreshed after a submission
		startActivityForResult(intent, 1);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		// Only request code 1 is ever started here, so resultCode alone decides whether to
		// refetch.
		if (resultCode == RESULT_OK) {
			//A rating was submitted - refresh the data.
			
			waitLayout.setVisibility(View.VISIBLE);
			// The listener is already attached, so DataReceived swaps in a new adapter when the
			// data returns.
			rating.GetRatings(this.attractionId);
			
			//Pass the result on to the calling activity
			setResult(RESULT_OK);
		} 
	}

}

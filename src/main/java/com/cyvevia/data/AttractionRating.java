/*
 * Fetches and posts guest ratings for one attraction. GetRatings requests the list, and
 * dataReceived turns each array element into a new AttractionRating with a by-line before
 * delivering the list. PostRating first tries a Facebook feed post and then submits the rating to
 * the REST service. OnAsyncDataSubmitted fires only after both the REST submit (dataSubmitted) and
 * the Facebook request (PostListener.onComplete) have finished. Two flags shared with the inner
 * listener track this. When no Facebook post is made, the Facebook flag is set up front so the
 * REST submit alone completes the call.
 */
package com.cyvevia.data;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.cyvevia.BaseRequestListener;
import com.cyvevia.SessionStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttractionRating extends AsyncDataBase<List<AttractionRating>,List<AttractionRating>>
{
	public int AttractionId;
	public int CommentId;
	public double Rating;
	public String Comments;
	public String DeviceUid;
	public String Installuid;
	public String UserUid;
	public String DisplayName;
	public String ByLine;
	public Date DateSubmitted;
	public String DateSubmittedAsString;
	public boolean HasBeenRated;
	public boolean SubmitToFacebook;

	public void GetRatings(int attractionId)
	{
		// For example, attractionId 7 requests REST_URL + "/AttractionRating/7".
		String url = Constants.REST_URL + "/AttractionRating/" + String.valueOf(attractionId);
		
		getDataAsync(url);
	}
	
	protected void dataReceived(JSONArray json)
	{
		List<AttractionRating> ratings = new ArrayList<AttractionRating>();
		
		try 
		{	
			// A JSONException on any element ends the loop, but the ratings parsed before it are
			// still delivered below.
			for(int i =0; i < json.length(); i++)
			{
				AttractionRating md = new AttractionRating();
				md.AttractionId = json.getJSONObject(i).getInt("AttractionId");
				md.CommentId = json.getJSONObject(i).getInt("CommentId");
				md.Rating = json.getJSONObject(i).getDouble("Rating");
				md.Comments = json.getJSONObject(i).getString("Comments");
				md.DisplayName = json.getJSONObject(i).getString("DisplayName");
				
				// convert string to date
				String dateSubmitted = json.getJSONObject(i).getString("DateSubmitted");
				md.DateSubmitted = JsonClient.deserializeDate(dateSubmitted);
				// The by-line reads "<DisplayName> on MM-dd-yyyy", with the date formatted in the
				// device's default time zone.
				String dateString = (String)DateFormat.format("MM-dd-yyyy", md.DateSubmitted);
				
				md.ByLine = md.DisplayName + " on " + dateString;
								
				ratings.add(md);					
			}
						
		} 
			catch (JSONException e) 
			{ 
				e.printStackTrace();
		}
		
		this.OnAsyncDataReceived(ratings);
	}
	
	public void PostRating(Context context, int attractionId, int rating, String displayName, String comment, String itemTitle, String imageFullUrl, String link, String description)
	{
		String url = Constants.REST_URL + "/AttractionRating/";

		Facebook facebook = new Facebook(Constants.FB_APP_ID);
		// The Facebook request is queued before the REST submit starts. Its result decides the
		// SubmittedToFacebook value sent below.
		boolean submittedToFacebook = PostToFacebook(context, itemTitle, imageFullUrl, link, description, comment);
		
		// With no Facebook request, PostListener never runs. Without this line, dataSubmitted
		// would never see both flags set and would never fire OnAsyncDataSubmitted.
		if(!submittedToFacebook)
			isFacebookFinished = true;
		
		JSONObject postJson =  new JSONObject();
			
		Uids u = new Uids(context);
		
		try 
		{
			postJson.put("AttractionId", attractionId);
			postJson.put("Rating", rating);
			postJson.put("Comments", comment);
			// The plain encrypted ids are used here because they travel in the JSON body. The GET
			// URLs in this package use the URL-encoded variants instead.
			postJson.put("DeviceUidEncrypted", u.deviceUidEncrypted);
			postJson.put("InstallUidEncrypted", u.installUidEncrypted);
			postJson.put("UserUidEncrypted", u.userUidEncrypted);
			postJson.put("DisplayName", displayName);
			postJson.put("SubmittedToFacebook", submittedToFacebook);
			
		} 
			catch (JSONException e) 
			{  
				e.printStackTrace();
		}
		
		// save the their name for when we refresh
		DIOPreferences.saveString("fb_name", displayName, context);
			
		submitDataAsync(url, postJson);
		
	}
		
	/**
	 * These flags are shared by dataSubmitted and PostListener.onComplete. Whichever of the two
	 * finishes second fires OnAsyncDataSubmitted.
	 */
	private boolean isMainPostFinished = false;
	private boolean isFacebookFinished = false;
	
	/**
	 * Called when the REST submit completes. It notifies listeners only if the Facebook side is
	 * already done; otherwise PostListener does so.
	 */
	protected void dataSubmitted() 
	{
	     isMainPostFinished = true;
	     	
	     if(isFacebookFinished)
		       this.OnAsyncDataSubmitted(null);		 
	}

	/**
	 * Forwards the error to listeners and leaves both completion flags unchanged.
	 */
	protected void errorOccured()
	{
		this.OnAsyncDataError();
	}
	
	/**
	 * Returns false without posting when there is no stored session or the "fb_ratings"
	 * preference is off. A true result means the request was queued, not that it succeeded.
	 */
	public boolean PostToFacebook(Context context, String itemTitle, String imageFullUrl, String link, String description, String comments)
	{
		boolean didPost = false;
		
		Facebook facebook = new Facebook(Constants.FB_APP_ID);

		boolean facebookSessionValid = SessionStore.restore(facebook, context);
	
		if(!facebookSessionValid)
			return false;
	
		// check to see if posting to USER WALL is turned on first
    	boolean fbServicesEnabled = DIOPreferences.restoreBool("fb_ratings", context);
    	
		if(!fbServicesEnabled)
    		return false;
		
		String message = comments;

		Bundle params = new Bundle();
		
		params.putString("message", message);
		params.putString("picture", imageFullUrl);
		params.putString("link", link);
		params.putString("name", itemTitle);			// attraction name
		params.putString("description", description);
		
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
		
		// "me/feed" posts to the signed-in user's own feed. PostListener marks the Facebook side
		// finished when the request completes.
		asyncRunner.request("me/feed", params, "POST", new PostListener(), null);
	
		didPost = true;
	
		return didPost;
	}
	
	/**
	 * Declared as an inner class so onComplete can set the outer instance's isFacebookFinished and
	 * read isMainPostFinished.
	 */
	public class PostListener extends BaseRequestListener  
	{	   
	    @Override   
	    public void onComplete(final String response, final Object state)  
	    {   
	    	isFacebookFinished = true;
	    	
		    if(isMainPostFinished)
		       OnAsyncDataSubmitted(null);

	    }   
	} 
}

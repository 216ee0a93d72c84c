/*
 * Uploads bitmaps to the avatar and forum-photo endpoints, passing the encrypted, URL-encoded
 * device, install and user ids from Uids in the query string. PostFacebookAvatar first downloads
 * an image on a background AsyncTask, and the result comes back through dataReceived, which posts
 * it as the user avatar. The server's string reply and any error are relayed to the listeners of
 * the base class.
 */
package com.cyvevia.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;

public class PhotoAsyncUploader extends AsyncDataUploader<String>{

	/**
	 * Kept by PostFacebookAvatar because the upload happens later, in dataReceived, which needs a
	 * context to build Uids.
	 */
	Context _context;
	
	public void PostUserAvatar(Context c, Bitmap photo)
	{	
		String url = Constants.REST_URL + "/User/Avatar/"; 

		Uids uids = new Uids(c);

		url += "?deviceUid="     + uids.deviceUidEncryptedUrlEncoded; 
		url += "&installUid="     + uids.installUidEncryptedUrlEncoded;
		url += "&userUid="     + uids.userUidEncryptedUrlEncoded;
		
		submitDataAsync(photo, url);		
	}

	public void PostForumTopicPhoto(Context c, Bitmap photo, int forumPostId)
	{	
		String url = Constants.REST_URL + "/Forum/Topics/Photo/"; 

		Uids uids = new Uids(c);

		url += "?deviceUid="     + uids.deviceUidEncryptedUrlEncoded; 
		url += "&installUid="     + uids.installUidEncryptedUrlEncoded;
		url += "&userUid="     + uids.userUidEncryptedUrlEncoded;
		url += "&forumPostId="     + String.valueOf(forumPostId);
		
		submitDataAsync(photo, url);
	}
	
	public void PostFacebookAvatar(Context c, String imageUrl)
	{
		_context = c;
		RetrieveFacebookAvatarTask task = new RetrieveFacebookAvatarTask();
        task.execute(imageUrl);	
	}
	
	/**
	 * A failed download hands no bitmap: nothing is uploaded and listeners get the error.
	 */
	public void dataReceived(Bitmap data)
	{
		if (data == null)
			errorOccured();
		else
			PostUserAvatar(_context, data);
	}
	
	@Override
	protected void dataSubmitted(String data) {
		OnAsyncDataSubmitted(data);
	}
	
	@Override
	protected void errorOccured() {
		OnAsyncDataError();
	}
	
	private class RetrieveFacebookAvatarTask extends AsyncTask<String, Void, Bitmap> {
				
		@Override
		protected Bitmap doInBackground(String... urls) {
		    URL facebookImageUrl;
		    // Stays null if opening the stream throws, and decodeStream can also return null for
		    // data it cannot decode.
		    Bitmap facebookImage = null;
			try {
				facebookImageUrl = new URL(urls[0]);
			    facebookImage = BitmapFactory.decodeStream(facebookImageUrl.openConnection().getInputStream()); 
			} catch (IOException e) {e.printStackTrace();}
		    
			return facebookImage;
		}
		
		@Override
		protected void onPostExecute(Bitmap data) {
			// Runs on the UI thread once the download ends, so the upload is started from there.
			dataReceived(data);
		}
	}

}

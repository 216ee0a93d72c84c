/*
 * Creates a new topic in one forum, with an optional photo, through asynchronous requests that
 * report back to small listener classes. onCreate reads the forum id and starts a reputation
 * fetch, and the reply decides whether the photo button opens the picker. A picked photo is
 * decoded into _photo and shown on that button. Submit checks the text, swaps the button for a
 * progress bar and posts the topic. On success the activity either finishes or uploads the photo
 * against the new first post's id, and each error path brings the submit button back.
 */
package com.cyvevia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.ForumTopicPost;
import com.cyvevia.data.PhotoAsyncUploader;
import com.cyvevia.data.UserReputation;
import com.cyvevia.data.rest.RestForumTopicPostRequest;
import com.cyvevia.data.rest.RestForumTopicResponse;
import com.cyvevia.data.rest.RestUserReputationResponse;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ForumNewTopicActivity extends Activity implements View.OnClickListener    
{
	/**
	 * Read once from the "forumId" extra in onCreate; getInt yields 0 if the key is absent, and
	 * every topic post goes to this id.
	 */
	int _forumId;
	/**
	 * Null means no photo was chosen, so a successful topic post finishes without starting an
	 * upload.
	 */
	Bitmap _photo;
	String siteUrl;
	String subTitle;
	String imageFullUrl;
	private UploadPhotoConsumer _uploadPhotoConsumer;
	/**
	 * Written by ReputationConsumer when its reply arrives; both start at 0 and gate the add-photo
	 * button in onClick.
	 */
	int _currentReputation, _reputationRequiredForPhoto;
	/**
	 * Both are assigned only in the submit branch of onClick, before any request starts, so the
	 * consumers' error handlers and displayTopicPostMessage can rely on them being set.
	 */
	Button _submitButton;
	ProgressBar _progress;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_new_topic);
        
        Bundle extras = getIntent().getExtras();
        _forumId = extras.getInt("forumId");
        
        Button submitButton = (Button) findViewById(R.id.SubmitForumTopicButton);
        submitButton.setOnClickListener(this);
    	ImageButton addImage = (ImageButton)findViewById(R.id.imageButtonAddPhoto);
    	addImage.setOnClickListener(this);
    	
    	_uploadPhotoConsumer = new UploadPhotoConsumer();
		ReputationConsumer consumer = new ReputationConsumer();
		// The fetch runs in the background; until a reply with data arrives, the photo check
		// compares 0 with 0 and passes.
		consumer.GetReputation(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled picker returns here too; _photo and the button image keep whatever they held
    	// before.
    	if (resultCode != RESULT_OK)
			return;
		Bundle bundle = data.getExtras();
		// The picker is expected to put the chosen image's Uri under "photoUri"; without it no
		// bitmap is loaded.
		if(bundle.containsKey("photoUri") == false)
		{
			displayToast("We were unable to access the photo that you selected.  " +
					"Please contact us via the feedback section of the app.");
			return;
		}

		Uri photoUri = (Uri)bundle.getParcelable("photoUri");

		try
		{
			// Decodes the full image into memory; if either exception below is thrown, the earlier
			// _photo and its preview stay in place.
			_photo = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
		}
		catch(FileNotFoundException ex)
		{
			ex.printStackTrace();
			displayToast("Unfortunately we were unable to use the photo you selected.  Please try another one.");
			return;
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			displayToast("Unfortunately we were unable to use the photo you selected.  Please try another one.");
			return;
		}

		ImageButton btn = (ImageButton)findViewById(R.id.imageButtonAddPhoto);
		btn.setImageBitmap(null);
		btn.setImageBitmap(_photo);
    }
    
    public void onClick(View v) 
    {
    	if(v.getId() == R.id.SubmitForumTopicButton)
    	{
    		EditText topicTxtView = (EditText) findViewById(R.id.TopicEditText);
        	EditText postTxtView = (EditText) findViewById(R.id.PostEditText);
        	String topic = topicTxtView.getText().toString();
        	String post = postTxtView.getText().toString();
        	// Trimming rejects text that is only whitespace, e.g. a topic of "   " gets the toast
        	// and nothing is sent.
        	if(topic == null || post == null || topic.trim().equals("") || post.trim().equals(""))
        	{
        		displayToast("Please provide both a topic description and content for your post");
        		return;
        	}

    		_submitButton = (Button)findViewById(R.id.SubmitForumTopicButton);
    		// Hiding the button stops a second submit while the post is in flight; the consumer's
    		// ErrorOccured or an error status shows it again and hides the progress bar.
    		_submitButton.setVisibility(View.GONE);
    		// The progress bar takes the button's place; both are switched back only on an error
    		// path, since success ends the activity.
    		_progress = (ProgressBar) findViewById(R.id.ProgressBar);
    		_progress.setVisibility(View.VISIBLE);
    		ForumNewTopicConsumer consumer = new ForumNewTopicConsumer(); 
    		consumer.Post(this, _forumId, topic, post);
    	}
    	else if(v.getId() == R.id.imageButtonAddPhoto)
    	{
    		// Example: with reputation 40 and 50 required, 40 < 50 so only the toast shows; with
    		// 50 and 50 the picker opens.
    		if(_currentReputation < _reputationRequiredForPhoto)
        	{
        		displayToast("You need " + String.valueOf(_reputationRequiredForPhoto) + " reputation before you can post a photo.");
        	}
        	else
        	{
        		try
        		{
        			Intent intent = new Intent(this, PhotoSelectorActivity.class);
        			// Request code 1 is the only one this activity starts, so onActivityResult
        			// does not check requestCode.
        			startActivityForResult(intent, 1);
        		}
        		catch (ActivityNotFoundException anfe) 
        		{
        			// Launch failures are only logged; the user sees no message.
        			String errorMessage = "No camera: " + anfe;
        			Log.e("2", errorMessage);
        		}
        		catch (Exception e) 
        		{
        			String errorMessage = "Cannot make photo: " + e;
        			Log.e("2", errorMessage);
        		}
        	}
    	}
    }
    
    public void displayTopicPostMessage(RestForumTopicResponse forumResponse)
    {
    	// Any status other than Successful, a failed request's missing status too, counts as an
    	// error: the submit button comes back so the user can try again.
    	if(forumResponse.Status != RestForumTopicResponse.PostStatus.Successful)
    	{
    		String message = "We encountered an problem while submitting your topic.";
    		displayToast(message);
    		_submitButton.setVisibility(View.VISIBLE);
    		_progress.setVisibility(View.GONE);
    	}
    	else if(forumResponse.Status == RestForumTopicResponse.PostStatus.Successful)
    	{
    		// The photo is sent as a second request because it needs the id of the first post that
    		// the server just created.
    		if(_photo != null)
    			_uploadPhotoConsumer.PostPhoto(this, _photo, forumResponse.FirstForumPostId);
    		else 
    		{
    			String message = "Your new topic was created successfully.";
    			displayToast(message);
    			finish();
    		}
    	}
    }
    
    public void displayPhotoPostMessage(String imageUrl)
    {
		String message = "Photo uploaded successfully.";
		displayToast(message);
		finish();
    }
    
    private void displayToast(String text)
    {
    	Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }
    
    public static class ReputationConsumer implements AsyncDataListener<RestUserReputationResponse, RestUserReputationResponse>
    {
    	private ForumNewTopicActivity activity;
    	/**
    	 * Keeps the activity so the later callback can write its reputation fields directly.
    	 */
    	public void GetReputation(ForumNewTopicActivity activity)
    	{
    		this.activity = activity;
    		UserReputation reputation = new UserReputation();
    		reputation.addEventListener(this);
    		reputation.GetReputation(activity.getApplicationContext());
    	}

    	@Override
    	public void DataReceived(AsyncDataEvent<RestUserReputationResponse> dataEvent) 
    	{
    		// A reply without data leaves both fields as they were, which is 0 at first.
    		if(dataEvent.Data != null)
    		{
    			activity._currentReputation = dataEvent.Data.Reputation;
    			activity._reputationRequiredForPhoto = dataEvent.Data.ReputationRequiredToPostPhoto;
    		}
    	}

    	@Override
    	public void DataSubmitted(AsyncDataEvent<RestUserReputationResponse> dataEvent) 
    	{
    	}

    	@Override
    	public void ErrorOccured() 
    	{
    	}
    }
    
    public static class UploadPhotoConsumer implements AsyncDataListener<String, String>
    {
    	private ForumNewTopicActivity activity;
    	/**
    	 * Reached only after the topic post succeeded, with forumPostId taken from that response.
    	 */
    	public void PostPhoto(ForumNewTopicActivity activity, Bitmap photo, int forumPostId)
    	{
    		this.activity = activity;
    		PhotoAsyncUploader uploader = new PhotoAsyncUploader();
    		uploader.addEventListener(this);
    		uploader.PostForumTopicPhoto(activity.getApplicationContext(), photo, forumPostId);
    	}

    	@Override
    	public void DataReceived(AsyncDataEvent<String> dataEvent) 
    	{
    	}

    	@Override
    	public void DataSubmitted(AsyncDataEvent<String> dataEvent) 
    	{
    		// Data holds the uploader's result string, which displayPhotoPostMessage receives but
    		// does not show.
    		activity.displayPhotoPostMessage(dataEvent.Data);
    		activity.finish();
    	}

    	@Override
    	public void ErrorOccured() 
    	{
    		// The topic itself was already created at this point; only the photo upload failed.
    		activity._submitButton.setVisibility(View.VISIBLE);
    		activity._progress.setVisibility(View.GONE);
    		activity.displayToast("We had a problem while uploading your photo, probably due to poor " +
    				"data service.");
    	}
    }
    
    public static class ForumNewTopicConsumer implements AsyncDataListener<RestForumTopicPostRequest, RestForumTopicResponse>
    {
    	private ForumNewTopicActivity activity;
    	public void Post(ForumNewTopicActivity activity, int forumId, String name, String post)
    	{
    		this.activity = activity;
    		ForumTopicPost topicPost = new ForumTopicPost();
    		topicPost.addEventListener(this);
    		// The request runs asynchronously; its outcome arrives in DataSubmitted on success or
    		// ErrorOccured on failure, not as a return value.
    		topicPost.Post(activity.getApplicationContext(), forumId, name, post);
    	}

    	@Override
    	public void DataReceived(AsyncDataEvent<RestForumTopicPostRequest> dataEvent) 
    	{
    	}

    	@Override
    	public void DataSubmitted(AsyncDataEvent<RestForumTopicResponse> dataEvent) 
    	{
    		// Data is passed on unchecked; displayTopicPostMessage reads its Status.
    		activity.displayTopicPostMessage(dataEvent.Data);
    	}

    	@Override
    	public void ErrorOccured() 
    	{
    		// Restores the state from before submit so the user can send the same text again.
    		activity._submitButton.setVisibility(Button.VISIBLE);
    		activity._progress.setVisibility(View.GONE);
    		activity.displayToast("We had a problem submitting your forum topic, probably due to poor " +
    				"data service.");
    	}
    }
}

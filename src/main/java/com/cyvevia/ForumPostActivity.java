/*
 * Shows the posts of one forum topic and lets the user reply to the topic, or flag or delete a
 * post. onCreate reads the topic id, title and locked flag from the launching intent, picks which
 * bottom bar to show, and asks ForumPost for the posts. The posts arrive in DataReceived on this
 * activity and are bound through ItemsAdapter. Replies, flags and deletes each go through a small
 * static consumer that registers as listener on a request object, keeps this activity, and calls
 * its display methods when the server answers. A successful reply, or a post removed by a flag or
 * a delete, reloads the list through UpdateForumPostData.
 */
package com.cyvevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.ForumPost;
import com.cyvevia.data.ForumPostDelete;
import com.cyvevia.data.ForumPostPost;
import com.cyvevia.data.ForumPostReport;
import com.cyvevia.data.User;
import com.cyvevia.data.rest.RestForumPostDeletePostRequest;
import com.cyvevia.data.rest.RestForumPostDeleteResponse;
import com.cyvevia.data.rest.RestForumPostPostRequest;
import com.cyvevia.data.rest.RestForumPostReportPostRequest;
import com.cyvevia.data.rest.RestForumPostReportResponse;
import com.cyvevia.data.rest.RestForumPostResponse;

import java.util.ArrayList;
import java.util.List;

public class ForumPostActivity extends Activity implements AsyncDataListener<ArrayList<RestForumPostResponse>, ArrayList<RestForumPostResponse>>, View.OnClickListener {
	/**
	 * Topic id from the intent; sent with every fetch of posts and with every reply.
	 */
	private int _forumTopicId;
	/**
	 * Topic title, shown only above the first row of the list by ItemsAdapter.getView.
	 */
	private String _forumTopic = "";
	/**
	 * Locked flag from the intent; when true, setupReplyButtonDisplay shows the locked notice and
	 * hides both the reply bar and the login bar.
	 */
	private boolean _isTopicLocked;
	private Button _postButton;
	private Button _loginButton;
	private EditText _postEditText;
	/**
	 * Progress area shown while a reply is being sent; DataReceived, ErrorOccured and the
	 * consumers' error callbacks hide it.
	 */
	private LinearLayout _waitLayout;
	/**
	 * One downloader shared by all rows for both avatars and post photos.
	 */
	private final ImageDownloader imageDownloader = new ImageDownloader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_post);

		// The topic list's click listener puts forumTopicId, forumTopic and isTopicLocked before
		// starting this screen, and all three are read here.
		Bundle extras = getIntent().getExtras(); 
		_forumTopicId = extras.getInt("forumTopicId");
		_forumTopic = extras.getString("forumTopic");
		_isTopicLocked = extras.getBoolean("isTopicLocked");
		_waitLayout = (LinearLayout) findViewById(R.id.WaitLayout);
		_postButton = (Button)findViewById(R.id.buttonPost); 
		_postButton.setOnClickListener(this); 
		
		_loginButton = (Button)findViewById(R.id.buttonLogin); 
		_loginButton.setOnClickListener(this); 

		_postEditText = (EditText)findViewById(R.id.editTextPost);

		// Sets the bars before the first fetch; onResume repeats this so that a return from the
		// login screen shows the reply bar.
		setupReplyButtonDisplay();
		
		// Starts the asynchronous fetch; the posts arrive later in DataReceived.
		UpdateForumPostData();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	setupReplyButtonDisplay();
    }
    
    /**
     * Exactly one of three bars is visible. The locked notice wins over everything, then the login
     * prompt when no user is logged in, otherwise the reply bar. Because the lock check comes
     * first, a logged-in user still gets no reply bar on a locked topic.
     */
    private void setupReplyButtonDisplay()
    {
    	LinearLayout postLinearLayout = (LinearLayout)findViewById(R.id.postLinearLayout);
    	LinearLayout lockedTopicLinearLayout = (LinearLayout)findViewById(R.id.lockedTopicLinearLayout);
    	LinearLayout loginLinearLayout = (LinearLayout)findViewById(R.id.loginLinearLayout);
    	
    	if (_isTopicLocked)
    	{
    		lockedTopicLinearLayout.setVisibility(View.VISIBLE);
    		postLinearLayout.setVisibility(View.GONE);
    		loginLinearLayout.setVisibility(View.GONE);
    	}
    	else if (!User.IsUserLoggedIn(getApplicationContext()))
    	{
    		lockedTopicLinearLayout.setVisibility(View.GONE);
    		postLinearLayout.setVisibility(View.GONE);
    		loginLinearLayout.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		lockedTopicLinearLayout.setVisibility(View.GONE);
    		postLinearLayout.setVisibility(View.VISIBLE);
    		loginLinearLayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Each call creates a new ForumPost request with this activity as listener, so every reload
     * delivers a fresh list to DataReceived, which sets a new adapter.
     */
    public void UpdateForumPostData() {
		ForumPost posts = new ForumPost();
		posts.addEventListener(this);
		posts.GetForumPosts(getApplicationContext(), _forumTopicId);
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonPost) {
			// An empty box only shows a toast and sends nothing; text made only of spaces is not
			// equal to the empty string and is sent.
			if (_postEditText.getText().toString().equals(""))
			{
				displayToast("Please enter in a reply to post to this topic.");
			}
			else
			{
				// The wait area takes the post button's place until the consumer reports back.
				// DataSubmitted brings the button back and the reload that follows hides the wait
				// area, while ErrorOccured restores both at once.
				_waitLayout.setVisibility(View.VISIBLE);
				_postButton.setVisibility(View.GONE);
				
				// A new consumer per tap holds this activity for its callbacks.
				ForumPostConsumer postConsumer = new ForumPostConsumer();
				postConsumer.Post(this, _forumTopicId, _postEditText.getText().toString());
			}
		}
		else if (v.getId() == R.id.buttonLogin) {
			// Passes showLogin=1 to the settings screen; when the user comes back, onResume
			// re-runs setupReplyButtonDisplay.
			Intent intent = new Intent(this, SocialSettingsActivity.class);
			intent.putExtra("showLogin", 1);
			this.startActivity(intent);
		}
	}

    /**
     * A null or empty result ends the screen through displayNoDataWarning, so a topic with no
     * posts closes right after loading. Otherwise a new adapter replaces the previous one on every
     * reload.
     */
    private void updateListView(List<RestForumPostResponse> topicList) {
    	if (topicList == null || topicList.size() == 0) {
    		displayNoDataWarning();
    		return;
    	}
    	
        ListView lv = (ListView) findViewById(R.id.ForumPostListView);
        ItemsAdapter adapter = new ItemsAdapter(this, this, R.layout.forum_post_row, topicList);
        lv.setAdapter(adapter);
    }
    
    /**
     * Holder stored as the tag of each inflated row; getView fills in only image.
     */
    public static class ViewHolder {
        public TextView text;
        public ImageView image;
    }
    
    /**
     * Shows a centred long toast, then finishes the activity and returns to the previous screen.
     */
    private void displayNoDataWarning() {
        Context context = getApplicationContext();
        CharSequence text = "Oops, it looks like you may not have a good data connection.";
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();     
        finish();
	}
    
    /**
     * Maps the reply status to a toast. Only a successful post clears the text box and hides the
     * soft keyboard; on Error or Locked the typed reply stays so the user can try again. A status
     * outside these three gives an empty toast.
     */
    private void displayForumPostMessage(RestForumPostResponse forumPostResponse) {
        String text = "";

        if (forumPostResponse.Status == RestForumPostResponse.PostStatus.Error) {
        	text = "We encountered an problem while sending your response.";
        }
        else if (forumPostResponse.Status == RestForumPostResponse.PostStatus.Locked) {
        	text = "The topic you're trying to post to is unfortunately locked.";
        }
        else if (forumPostResponse.Status == RestForumPostResponse.PostStatus.Successful) {
        	text = "Your post was submitted successfully.";
        	//TODO:  Find less hacky ways to do this
        	_postEditText.setText("");
            InputMethodManager imm = (InputMethodManager)getSystemService(
                      Context.INPUT_METHOD_SERVICE);
            // The keyboard is closed through the edit box's window token, the window the user was
            // typing in.
            imm.hideSoftInputFromWindow(_postEditText.getWindowToken(), 0);
        }    
        
        displayToast(text);
    }
	
    /**
     * Shared helper for reply toasts; unlike displayNoDataWarning it leaves the activity open.
     */
    private void displayToast(String text)
    {
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    /**
     * Maps the flag result to a toast. When flagging took the post or the whole topic offline, the
     * list is reloaded so the removed content disappears; a plain Success leaves the list as it
     * is.
     */
    private void displayForumReportMessage(RestForumPostReportResponse forumReportResponse) {
        Context context = getApplicationContext();
        CharSequence text = "";
        
        if (forumReportResponse.Status == RestForumPostReportResponse.ReportStatus.Error) {
        	text = "We encountered an problem while flagging the selected post.";
        }
        else if (forumReportResponse.Status == RestForumPostReportResponse.ReportStatus.PostRemoved) {
        	text = "This post has been flagged and temporarily taken offline until we get a chance to review it";
        	UpdateForumPostData();
        }
        else if (forumReportResponse.Status == RestForumPostReportResponse.ReportStatus.TopicRemoved) {
        	text = "This topic has been flagged and temporarily taken offline until we get a chance to review it.";
        	UpdateForumPostData();
        }
        else if (forumReportResponse.Status == RestForumPostReportResponse.ReportStatus.Success) {
        	text = "Post reported.  Please note a few people must flag a post before it is automatically removed.  But don't worry we've been notified and will review it.";
        }
        
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();      
    }	
    
    /**
     * Maps the delete result to a toast. Deleting a single post reloads the list, while removing
     * the topic skips the reload and closes the screen after the toast, because nothing is left to
     * show.
     */
    private void displayForumDeleteMessage(RestForumPostDeleteResponse forumDeleteResponse) {
        Context context = getApplicationContext();
        CharSequence text = "";
        
        if (forumDeleteResponse.Status == RestForumPostDeleteResponse.ReportStatus.Error) {
        	text = "We encountered an problem while deleting your post.";
        }
        else if (forumDeleteResponse.Status == RestForumPostDeleteResponse.ReportStatus.PostRemoved) {
        	text = "Your post has been deleted.";
        	UpdateForumPostData();
        }
        else if (forumDeleteResponse.Status == RestForumPostDeleteResponse.ReportStatus.TopicRemoved) {
        	text = "Your thread and all related posts have been deleted.";
        }
        
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();      
        
        // The toast is already shown and uses the application context, so its message stays on
        // screen after finish closes this activity.
        if (forumDeleteResponse.Status == RestForumPostDeleteResponse.ReportStatus.TopicRemoved)
        {
        	//Thread has been removed so navigate back to forum list
        	finish();
        }
    }    
    
    @Override
    public void DataReceived(AsyncDataEvent<ArrayList<RestForumPostResponse>> event) {
		_waitLayout.setVisibility(View.GONE);
        updateListView(event.Data);
    }

	@Override
	public void DataSubmitted(AsyncDataEvent<ArrayList<RestForumPostResponse>> event) {
		//TODO:  Handle this data submitted
	}
    
    @Override
    public void ErrorOccured() {
    	// TODO Error handling
		_waitLayout.setVisibility(View.GONE);
    }
    
    /**
     * Binds one post per row and is also the click listener for each row's flag and delete
     * buttons. The post is read back from the button's tag, so getView must set the tag before a
     * click can be handled.
     */
    private class ItemsAdapter extends ArrayAdapter<RestForumPostResponse> implements View.OnClickListener {
        private List<RestForumPostResponse> items;
        private ForumPostActivity activity;

        public ItemsAdapter(Context context, ForumPostActivity forumActivity, int textViewResourceId, List<RestForumPostResponse> items) {
                super(context, textViewResourceId, items);
                this.activity = forumActivity;
                this.items = items;
        }

		@Override
		public void onClick(View v) {
			// The tag is the RestForumPostResponse that getView bound to this row.
			RestForumPostResponse post = (RestForumPostResponse) v.getTag();
			String question = "";
			
			if (v.getId() == R.id.flagImageButton) {
				question = "Please only flag posts that are offensive or violate the Terms of Serivce.  We will review this post for its content.  Are you sure you want to Flag this post?";
			}
			else if (v.getId() == R.id.deleteImageButton) {
				question = "Are you sure you want to delete your Post?  If this is the first post in a thread it will delete posts of everyone who has responded as well.";
			}
			
			// In both dialogs No does nothing. Yes starts the request through a new consumer bound
			// to the activity, whose callback then shows the result.
			if (v.getId() == R.id.flagImageButton) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
				builder.setTitle("Flag Post");
				builder.setIcon(R.drawable.flag_post);
				builder.setMessage(question);
			
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				  		ForumReportConsumer report = new ForumReportConsumer();
				 		report.Report(activity, post.ForumPostId);
				   }
				});
				
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				   }
				});
					
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			else if (v.getId() == R.id.deleteImageButton) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
				builder.setTitle("Delete Post");
				builder.setIcon(R.drawable.delete_post);
				builder.setMessage(question);
			
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				  		ForumDeleteConsumer delete = new ForumDeleteConsumer();
				 		delete.Delete(activity, post.ForumPostId);
				   }
				});
				
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				   }
				});
					
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                
                if (v == null) {
                	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.forum_post_row, null);
                    
                    ViewHolder holder = new ViewHolder();
                    holder.image = (ImageView) v.findViewById(R.id.imageView); 
                    v.setTag(holder);
                }
                else
                {
                	ViewHolder holder = (ViewHolder) v.getTag();
                }
                
                RestForumPostResponse it = items.get(position);
                if (it != null) {
                	TextView topicTv = (TextView) v.findViewById(R.id.textViewTopic);
                	
                	// Only the first row carries the topic title, so the list reads as the title
                	// followed by its posts; other rows hide it, which also clears a recycled row
                	// that once was row 0.
                	if (position == 0)
                	{
                		topicTv.setVisibility(View.VISIBLE);
                		topicTv.setText(_forumTopic);
                	}
                	else
                	{
                		topicTv.setVisibility(View.GONE);
                	}

                    TextView headlineTv = (TextView) v.findViewById(R.id.textViewHeadline);
                    headlineTv.setText(it.CreatedByDisplayName);

                    TextView summaryTv = (TextView) v.findViewById(R.id.textViewSummary);
                    summaryTv.setText(it.Post);
                    // The link colour is set before addLinks, so web addresses, email addresses,
                    // phone numbers and map addresses found in the post all show in white.
                    summaryTv.setLinkTextColor(Color.WHITE);
                    Linkify.addLinks(summaryTv, Linkify.ALL);
                    
                    TextView dateTv = (TextView) v.findViewById(R.id.textViewDate);
                    // The date is formatted in the device's default locale.
                    dateTv.setText(it.CreatedDateTime.toLocaleString());
                    
                    TextView reputationTv = (TextView) v.findViewById(R.id.textViewReputation);
                    reputationTv.setText(String.valueOf(it.CreatedByUserReputation));

                    ImageView iv = (ImageView) v.findViewById(R.id.imageView); 
	                // The avatar is downloaded from FullAvatarUrl only when AvatarUrl holds a real
	                // value; the literal text "null" counts as empty. Otherwise the bundled
	                // placeholder is set, which also replaces an avatar left in a recycled row.
	                if (it.AvatarUrl != null && !it.AvatarUrl.equals("") && !it.AvatarUrl.equals("null")) {
	                	imageDownloader.download(it.FullAvatarUrl, iv);
		            }
		            else {
		            	iv.setImageResource(R.drawable.forum_post_header_photo);
		            }
	                
                    ImageView postIv = (ImageView) v.findViewById(R.id.postImageView);
                    // The post photo likewise appears only with a usable FirstPhotoUrl; when it is
                    // hidden its bitmap is cleared so a recycled row does not keep an earlier
                    // photo.
                    if (it.FirstPhotoUrl != null && !it.FirstPhotoUrl.equals("") && !it.FirstPhotoUrl.equals("null")) {
                    	postIv.setVisibility(View.VISIBLE);
                    	imageDownloader.download(it.FullFirstPhotoUrl, postIv);
	                }
	                else {
	                	postIv.setVisibility(View.GONE);
	                	postIv.setImageBitmap(null);
	                }
	                
	                // Every row can be flagged; the tag ties the button to this row's post for
	                // onClick.
	                ImageButton flagButton = (ImageButton)v.findViewById(R.id.flagImageButton); 
	                flagButton.setOnClickListener(this);
	                flagButton.setTag(it);
	                
	                ImageButton deleteButton = (ImageButton)v.findViewById(R.id.deleteImageButton); 
	                // The delete button is shown only when the post's CanDelete flag is set.
	                if (it.CanDelete) {
	                	deleteButton.setVisibility(View.VISIBLE);
	                    deleteButton.setOnClickListener(this);
	                    deleteButton.setTag(it);
	                }
	                else
	                {
	                	deleteButton.setVisibility(View.GONE);
	                }
	                
	                
                }
                return v;
        }
    }
    
    /**
     * Sends a reply to one topic and updates the activity when the server answers. Post must run
     * before any callback, because it stores the activity that the callbacks use.
     */
    public static class ForumPostConsumer implements AsyncDataListener<RestForumPostPostRequest, RestForumPostResponse>
    {
    	private ForumPostActivity activity;
    	
    	public void Post(ForumPostActivity activity, int forumTopicId, String post) {
    		this.activity = activity;
    		ForumPostPost postPost = new ForumPostPost();
    		postPost.addEventListener(this);
    		postPost.Post(activity.getApplicationContext(), forumTopicId, post);
    	}
    	
		@Override
		public void DataReceived(AsyncDataEvent<RestForumPostPostRequest> event) {
			//TODO:  Potentially handle sending something soon to user
		}

		@Override
		public void DataSubmitted(AsyncDataEvent<RestForumPostResponse> event) {
			activity._postButton.setVisibility(View.VISIBLE);
			activity.displayForumPostMessage(event.Data);
			activity.UpdateForumPostData();
		}

		@Override
		public void ErrorOccured() {
			activity._waitLayout.setVisibility(View.GONE);
			activity._postButton.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Flags one post; the answer goes to displayForumReportMessage, which decides whether the list
     * must be reloaded.
     */
    public static class ForumReportConsumer implements AsyncDataListener<RestForumPostReportPostRequest, RestForumPostReportResponse>
    {
    	private ForumPostActivity activity;
    	
    	public void Report(ForumPostActivity activity, int forumPostId) {
    		this.activity = activity;
    		ForumPostReport postReport = new ForumPostReport();
    		postReport.addEventListener(this);
    		postReport.Report(activity.getApplicationContext(), forumPostId);
    	}
    	
		@Override
		public void DataReceived(AsyncDataEvent<RestForumPostReportPostRequest> event) {
			//TODO:  Potentially handle sending something soon to user
		}

		@Override
		public void DataSubmitted(AsyncDataEvent<RestForumPostReportResponse> event) {
			activity.displayForumReportMessage(event.Data);
		}

		@Override
		public void ErrorOccured() {
			activity._waitLayout.setVisibility(View.GONE);
		}
    }    
    
    /**
     * Deletes one post; displayForumDeleteMessage then reloads the list or closes the screen,
     * depending on whether only the post or the whole topic was removed.
     */
    public static class ForumDeleteConsumer implements AsyncDataListener<RestForumPostDeletePostRequest, RestForumPostDeleteResponse>
    {
    	private ForumPostActivity activity;
    	
    	public void Delete(ForumPostActivity activity, int forumPostId) {
    		this.activity = activity;
    		ForumPostDelete postDelete = new ForumPostDelete();
    		postDelete.addEventListener(this);
    		postDelete.Delete(activity.getApplicationContext(), forumPostId);
    	}
    	
		@Override
		public void DataReceived(AsyncDataEvent<RestForumPostDeletePostRequest> event) {
			//TODO:  Potentially handle sending something soon to user
		}

		@Override
		public void DataSubmitted(AsyncDataEvent<RestForumPostDeleteResponse> event) {
			activity.displayForumDeleteMessage(event.Data);
		}

		@Override
		public void ErrorOccured() {
			activity._waitLayout.setVisibility(View.GONE);
		}
    }         
}

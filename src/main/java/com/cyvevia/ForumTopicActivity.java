/*
 * Lists the topics of one forum below a header image and opens a topic's posts when a row is
 * tapped. onCreate reads the forum id and header image name, adds the header row and wires the
 * new-topic and login buttons. onResume re-checks those buttons and asks ForumTopic for the
 * topics, which arrive in DataReceived and are bound through ItemsAdapter. Each reload builds a
 * new adapter but tries to keep the user's scroll position. Tapping a row marks the topic read and
 * starts ForumPostActivity with the topic's id, name and locked flag.
 */
package com.cyvevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.ForumTopic;
import com.cyvevia.data.User;
import com.cyvevia.data.rest.RestForumResponse;
import com.cyvevia.data.rest.RestForumTopicResponse;

import java.util.ArrayList;
import java.util.List;

public class ForumTopicActivity extends Activity implements AsyncDataListener<ArrayList<RestForumTopicResponse>, ArrayList<RestForumTopicResponse>>, View.OnClickListener {
	/**
	 * Forum id from the intent; it decides which buttons show and is sent with every fetch and
	 * with a new topic.
	 */
	private int _forumId;
	/**
	 * Last list received; null makes updateListView close the screen.
	 */
	private List<RestForumTopicResponse> _topicList;
	ItemsAdapter _adapter;
	LinearLayout waitLayout;
	private Button _newTopicButton;
	private Button _loginButton;
	/**
	 * First visible position before the latest reload; positions count the header row.
	 */
	int _previousFirstVisiblePosition = 0;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_topic);
        
		Bundle extras = getIntent().getExtras(); 
		_forumId = extras.getInt("forumId");
		String forumHeaderImage = extras.getString("forumHeaderImage");
		
		waitLayout = (LinearLayout) findViewById(R.id.WaitLayout);
		ListView lv = (ListView) findViewById(R.id.ForumTopicListView);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.forum_topic_header, null);
        ImageView iv = (ImageView)v.findViewById(R.id.HeaderImageView); 
        // RestForumResponse maps the header image name from the extras to a drawable.
        iv.setImageResource(RestForumResponse.getHeaderDrawableId(forumHeaderImage));
		// Header is not selectable, so item clicks always hit a topic
		lv.addHeaderView(v,null,false);

		_newTopicButton = (Button)findViewById(R.id.buttonNewTopic); 
		_newTopicButton.setOnClickListener(this); 
		
		_loginButton = (Button)findViewById(R.id.buttonLogin); 
		_loginButton.setOnClickListener(this); 
		
		// Buttons are set here and again in onResume, so returning from the login or new-topic
		// screen shows the right one.
		setButtonVisibility();
    }
  
    @Override
    public void onResume() {
    	super.onResume();
    	
    	setButtonVisibility();
        // Topics are fetched on every resume rather than in onCreate, so a topic just created on
        // the new-topic screen appears when the user comes back.
        updateData();
    }
    
    private void setButtonVisibility()
    {
	    // Forum ids of 5000 or more hide both buttons whatever the login state: id 5000 shows
	    // neither, while id 12 shows New Topic to a logged-in user and Login to anyone else.
	    if (_forumId >= 5000)
	    {
    		// Area is special area and won't allow new topics to be posted    		
	    	_newTopicButton.setVisibility(View.GONE);
	    	_loginButton.setVisibility(View.GONE);  
	    }
	    else if (User.IsUserLoggedIn(getApplicationContext()))
		{
			_newTopicButton.setVisibility(View.VISIBLE);
   	    	_loginButton.setVisibility(View.GONE);
		}
		else
		{
			_newTopicButton.setVisibility(View.GONE);
			_loginButton.setVisibility(View.VISIBLE);
		}
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonNewTopic) {
			Intent intent = new Intent(this, ForumNewTopicActivity.class);
			intent.putExtra("forumId", _forumId);
			this.startActivity(intent); 
		}
		else if (v.getId() == R.id.buttonLogin) {
			Intent intent = new Intent(this, SocialSettingsActivity.class);
			intent.putExtra("showLogin", 1);
			this.startActivity(intent);
		}
	}

	private void updateData()
	{
		ForumTopic forumTopic = new ForumTopic();
		forumTopic.addEventListener(this);
		forumTopic.GetForumTopics(getApplicationContext(), _forumId);
	}

    /**
     * Only null ends the screen; an empty list still gets an adapter and shows just the header.
     */
    private void updateListView() {
    	if (_topicList == null) {
    		displayNoDataWarning();
    		return;
    	}

    	ListView lv = (ListView) findViewById(R.id.ForumTopicListView);
		// The position is read before the new adapter is set, so it reflects what the user was
		// looking at.
		_previousFirstVisiblePosition = lv.getFirstVisiblePosition();
		
		if (_adapter != null)
		{
			_adapter.clear();
		}
    	
        _adapter = new ItemsAdapter(this, this, R.layout.forum_topic_row, _topicList);
        lv.setAdapter(_adapter);
        
        lv.setOnItemClickListener(clickListener);
        
        // The position is restored only if it still exists. With 10 topics plus the header,
        // lv.getCount() is 11, so a saved position of 11 or more is skipped.
        if (_previousFirstVisiblePosition < lv.getCount()) {
            lv.setSelection(_previousFirstVisiblePosition);
        }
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
    
    @Override
    public void DataReceived(AsyncDataEvent<ArrayList<RestForumTopicResponse>> event) {
           waitLayout.setVisibility(View.GONE);
           _topicList = event.Data;
           updateListView();
    }
    
    @Override
    public void DataSubmitted(AsyncDataEvent<ArrayList<RestForumTopicResponse>> event) {
    	//TODO:  Implement
    }
    
    @Override
    public void ErrorOccured() {
           // TODO Error handling
           waitLayout.setVisibility(View.GONE);
    }
    
    /**
     * Binds each topic's name and last post text to a row, plus an indicator button that shows a
     * pin for sticky topics or a new marker for unread ones.
     */
    private class ItemsAdapter extends ArrayAdapter<RestForumTopicResponse> {
           private List<RestForumTopicResponse> items;
           private Activity activity;

           public ItemsAdapter(Context context, Activity forumActivity, int textViewResourceId, List<RestForumTopicResponse> items) {
                   super(context, textViewResourceId, items);
                   this.activity = forumActivity;
                   this.items = items;
           }
           
           @Override
           public View getView(int position, View convertView, ViewGroup parent) {
                   View v = convertView;
                   
                   if (v == null) {
                           LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                           v = vi.inflate(R.layout.forum_topic_row, null);
                           ViewHolder holder = new ViewHolder();
                           holder.image = (ImageView) v.findViewById(R.id.imageView);
                           v.setTag(holder);
                   }
                   else
                   {
                           ViewHolder holder = (ViewHolder) v.getTag();
                   }
                   
                   final RestForumTopicResponse finalItem = items.get(position);
     
                   if (finalItem != null) {
                           TextView headlineTv = (TextView) v.findViewById(R.id.textViewHeadline);
                           headlineTv.setText(finalItem.Name);  
                           
                           TextView summaryTv = (TextView) v.findViewById(R.id.textViewSummary);
                           summaryTv.setText(finalItem.LastPostTopicText);  
                           
                           final ImageButton iv = (ImageButton) v.findViewById(R.id.IndicatorImageButton); 
                           
                           // Keeping the button unfocusable lets its row still receive item clicks
                           // from the ListView.
                           iv.setFocusable(false);
                           
                           // Sticky wins over new: an unread sticky topic shows the pin, and its
                           // button does nothing when tapped.
                           if (finalItem.IsSticky) {
                        	   iv.setOnClickListener(null);	// a recycled row may hold a new topic's listener
                        	   iv.setVisibility(View.VISIBLE);
                        	   iv.setImageResource(R.drawable.pushpin);
                           } else if (finalItem.getIsNew(getContext())) {
                        	   iv.setVisibility(View.VISIBLE);
                        	   iv.setImageResource(R.drawable.forum_topic_new);
                        	   // Tapping the new marker marks only this topic read and hides the
                        	   // marker, without opening the topic.
                        	   iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
		                			if (v.getId() == R.id.IndicatorImageButton) {
	                       	    		finalItem.setMarkRead(getApplicationContext());
	                       	    		iv.setVisibility(View.INVISIBLE);
	                       	    	}
								}
                        	   });
                           } else {
                        	   // INVISIBLE keeps the button's space, so rows stay aligned whether
                        	   // or not an indicator shows.
                        	   iv.setVisibility(View.INVISIBLE);
                           }
                   }
                   return v;
           }
    }
    
    public static class ViewHolder {
           public TextView text;
           public ImageView image;
    }
    
    /**
     * position counts the header row, and getItemAtPosition resolves it through the list's
     * header-aware adapter, so the tapped topic is returned. The topic is marked read before
     * ForumPostActivity starts with the three extras its onCreate reads.
     */
    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
           public void onItemClick(AdapterView<?> parent, View view,
                           int position, long id) {
           	RestForumTopicResponse item = (RestForumTopicResponse) parent.getItemAtPosition(position);
           	item.setMarkRead(parent.getContext());
           	
           	Intent intent = new Intent(ForumTopicActivity.this, ForumPostActivity.class);
           	intent.putExtra("forumTopicId", item.ForumTopicId);
           	intent.putExtra("forumTopic", item.Name);
           	intent.putExtra("isTopicLocked", item.IsLocked);
           	ForumTopicActivity.this.startActivity(intent);
           }
    };
}

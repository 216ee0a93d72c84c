/*
 * Lists forums grouped into sections, loading the groups asynchronously through ForumGroup on
 * create and again on every resume. DataReceived hides the wait layout and rebuilds the sectioned
 * adapter, with one header per group and an ItemsAdapter of that group's forums. Clicking a forum
 * records the click through DIOPreferences and opens ForumTopicActivity. When the user returns,
 * onResume reloads the data, so each row's new-posts marker is computed again.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.DIOPreferences;
import com.cyvevia.data.ForumGroup;
import com.cyvevia.data.rest.RestForumGroupResponse;
import com.cyvevia.data.rest.RestForumResponse;

import java.util.ArrayList;
import java.util.List;

public class ForumActivity extends Activity implements AsyncDataListener<ArrayList<RestForumGroupResponse>, ArrayList<RestForumGroupResponse>> {
    
	LinearLayout waitLayout;
	List<RestForumGroupResponse> _forumGroups;
	
	/**
	 * Header views are reused when convertView is given, so only the caption text is set on each
	 * call.
	 */
	SectionedAdapter adapter = new SectionedAdapter(){
		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent){
				LinearLayout result = (LinearLayout) convertView;
				if (convertView==null) {
					result=(LinearLayout)getLayoutInflater().inflate(R.layout.generic_list_header, null);
				}

				TextView tv = (TextView) result.findViewById(R.id.TextViewSectionHeader);
				tv.setText(caption);
				
				return(result);
		}
	};

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener(){
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    		// The cast assumes the sectioned adapter returns the forum itself for a clicked row.
    		RestForumResponse item = (RestForumResponse) parent.getItemAtPosition(position);
    		
    		// When a user has clicked this forum topic, update the clicked date.
    		DIOPreferences.UpdateDate(getApplicationContext(), item.getForumKey());

    		Intent intent = new Intent(ForumActivity.this, ForumTopicActivity.class);
    		// The topic screen receives the forum id and header image as extras.
    		intent.putExtra("forumId", item.ForumId);
    		intent.putExtra("forumHeaderImage", item.ForumHeaderImage);
    		startActivity(intent);
    	}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.forum);
        
		waitLayout = (LinearLayout)findViewById(R.id.WaitLayout);
		
		updateData();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// onResume also runs right after onCreate, so a load starts on every return to the screen
		// as well as at first display; each result rebuilds the whole list.
		updateData();
	}
	
	public void updateData(){
		// A new ForumGroup is made for each call, so overlapping loads each deliver their own
		// DataReceived.
		ForumGroup forumGroup = new ForumGroup();
		forumGroup.addEventListener(this);
		forumGroup.GetForums(getApplicationContext());
	}
		
	private void updateListView(List<RestForumGroupResponse> forumGroups){

        // Null or empty data leaves the current list as it was.
        if (forumGroups != null && forumGroups.size() != 0) {

			ListView lv = (ListView)findViewById(R.id.ForumListView);

			// Clearing first keeps repeated loads from appending duplicate sections.
			adapter.clearAdapter();
	        
	        for(RestForumGroupResponse forumGroup: forumGroups){
	        	adapter.addSection(forumGroup.Name, 
	        			new ItemsAdapter(getApplicationContext(), forumGroup.Forums));				
	        }
			lv.setAdapter(adapter);
		    // handle item selection
	        lv.setOnItemClickListener(clickListener);
        }
	
	}
	
    private void displayNoDataWarning() {
    	
    	Context context = getApplicationContext();
    	CharSequence text = "Oops, it looks like you may not have a good data connection.";
    	int duration = Toast.LENGTH_LONG;

    	Toast toast = Toast.makeText(context, text, duration);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    	
    	// The toast uses the application context, so it stays visible after finish() closes this
    	// screen.
    	this.finish();
	}
    
	public static class ViewHolder {
	    public TextView text;
	    public ImageView image;
	}	
	
	/**
	 * Adapts one group's forum list; positions map directly to list indices and also serve as item
	 * ids.
	 */
	private class ItemsAdapter extends BaseAdapter {

		private List<RestForumResponse> items;
	 
		public ItemsAdapter(Context context, List<RestForumResponse> forums) {
		    items = forums;
		}
		
		public int getCount() {
		    return items.size();
		}

		public Object getItem(int position) {
		    return items.get(position);
		}

		public long getItemId(int position) {
		    return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		    View v = convertView;
		    
		    // A row is inflated only when no recycled view is given. Texts, icon and marker are
		    // set on every call, so recycled rows show the current forum.
		    if (v == null) {
		        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        v = vi.inflate(R.layout.forum_row, null);
		        ViewHolder v_holder = new ViewHolder();
		        
		        ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
		        
		        v_holder.image = imageView;

		        v.setTag(v_holder);
		    } else {
		        ViewHolder tag = (ViewHolder) v.getTag();
		    }
		    
            RestForumResponse it = items.get(position);
            
            if (it != null) {
                
            	TextView headlineTv = (TextView) v.findViewById(R.id.textViewHeadline);
                headlineTv.setText(it.Name);
                
                TextView summaryTv = (TextView) v.findViewById(R.id.textViewSummary);
                summaryTv.setText(it.Description);

			    ImageView iv = (ImageView) v.findViewById(R.id.imageView);
			    if (iv != null) {
			    	iv.setImageResource(it.getThumbnailDrawableId());
			    }
			    
			    // Show/Hide new forum posts using this image view
                ImageView newForumPosts = (ImageView) v.findViewById(R.id.NewForumPostNotificationImageView);
                // Rows for forums with new posts show the notification image and the others hide
                // it; both branches are needed because rows are recycled.
                if (it.getHasNewsPosts(getApplicationContext())){
                	newForumPosts.setVisibility(android.view.View.VISIBLE);
                }
                else {
                	newForumPosts.setVisibility(android.view.View.GONE);
                }
			}

		    return v;
		}
	}
	
	public void DataReceived(AsyncDataEvent<ArrayList<RestForumGroupResponse>> event){
		waitLayout.setVisibility(View.GONE);

		_forumGroups = event.Data;
		
		updateListView(_forumGroups);
	}
	
	public void DataSubmitted(AsyncDataEvent<ArrayList<RestForumGroupResponse>> event){
		
	}
	
    public void ErrorOccured(){
    	// On error the wait layout is hidden and the list keeps whatever it showed before.
    	waitLayout.setVisibility(View.GONE);
    }
}

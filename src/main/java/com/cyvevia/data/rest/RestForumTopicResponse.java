/*
 * Parses one forum topic from JSON and tracks whether the user has read it. All fields are read in
 * a single try block, so the first JSONException, such as a missing Name, Post,
 * ThreadStartedByDisplayName or LastPostByDisplayName key, ends parsing and leaves later fields,
 * including LastPostTopicText and Status, unset. getIsNew and setMarkRead share one per-topic
 * DIOPreferences key.
 */
package com.cyvevia.data.rest;

import android.content.Context;

import com.cyvevia.data.DIOPreferences;
import com.cyvevia.data.JsonClient;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RestForumTopicResponse {
	
	public int ForumTopicId;
	public int ForumId;
	public String Name;
	public String Post;
	public Date ThreadStartedDateTime;
	public String ThreadStartedByDisplayName;
	public Date LastPostDateTime;
	public Date LastUpdated;
	public String LastPostByDisplayName;
	public boolean IsSticky;
	public boolean IsLocked;
	public int FirstForumPostId;
	public String LastPostTopicText;
	public PostStatus Status;
	
	public enum PostStatus {
		Successful(0),
		Error(1);
		
		private int status;
		
		PostStatus(int status) {
			this.status = status;
		}
		
		public int getPostStatus() {
			return this.status;
		}
		
		public static PostStatus fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return Successful;
	        case 1:
	            return Error;
	        }
	        return null;
	    }
	}
	
	public RestForumTopicResponse(JSONObject data) {
		
		try {
			if (!data.isNull("ForumTopicId")) {
				this.ForumTopicId = data.getInt("ForumTopicId");
			}
			
			if (!data.isNull("ForumId")) {
				this.ForumId = data.getInt("ForumId");
			}
			
			this.Name = data.getString("Name");
			this.Post = data.getString("Post");
			
			if (!data.isNull("ThreadStartedDateTime")) {
				this.ThreadStartedDateTime = JsonClient.deserializeDate(data.getString("ThreadStartedDateTime"));
			}
			
			this.ThreadStartedByDisplayName = data.getString("ThreadStartedByDisplayName");
			
			if (!data.isNull("LastPostDateTime")) {
				this.LastPostDateTime = JsonClient.deserializeDate(data.getString("LastPostDateTime"));
			}
			
			if (!data.isNull("LastUpdated")) {
				this.LastUpdated = JsonClient.deserializeDate(data.getString("LastUpdated"));
			}
			
			this.LastPostByDisplayName = data.getString("LastPostByDisplayName");
			
			if (!data.isNull("IsSticky")) {
				this.IsSticky = data.getBoolean("IsSticky");
			}
			
			if (!data.isNull("IsLocked")) {
				this.IsLocked = data.getBoolean("IsLocked");
			}
			
			if (!data.isNull("FirstForumPostId")) {
				this.FirstForumPostId = data.getInt("FirstForumPostId");
			}
			
			// Set only when LastPostDateTime exists; for example "Latest post by Sam on <date>".
			String latestPostString = "Latest post";

			if (this.LastPostByDisplayName != null) {
				latestPostString += " by " + this.LastPostByDisplayName;
			}
			
			if (this.LastPostDateTime != null) {
				// toLocaleString formats with the device's default locale and time zone, so this
				// text differs between devices.
				this.LastPostTopicText = latestPostString + " on " + this.LastPostDateTime.toLocaleString();
			}
			
			if (!data.isNull("Status")) {
				// Only 0 and 1 map to a constant; any other code leaves Status null.
				this.Status = PostStatus.fromInteger(data.getInt("Status"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String getForumTopicPreferencesKey() {
		// For example, ForumTopicId 42 gives "forumtopic-42". The prefix differs from
		// RestForumResponse's "forum-", so topic and forum entries in DIOPreferences don't
		// collide.
		return "forumtopic-" + this.ForumTopicId;
	}
	
	public boolean getIsNew(Context context) {
		String prefKey = this.getForumTopicPreferencesKey();
		return DIOPreferences.IsDateNewerThanSaved(context, prefKey, LastPostDateTime);
	}
	
	/**
	 * Saves a date under this topic's key through DIOPreferences.UpdateDate; getIsNew later
	 * compares LastPostDateTime against that saved value.
	 */
	public void setMarkRead(Context context) {
		String prefKey = this.getForumTopicPreferencesKey();
		DIOPreferences.UpdateDate(context, prefKey);
	}
	
}

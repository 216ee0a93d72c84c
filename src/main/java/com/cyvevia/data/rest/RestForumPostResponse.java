/*
 * Parses one forum post from JSON. The constructor reads the fields in order inside a single try
 * block, so the first JSONException stops parsing and leaves every later field at its default.
 * Relative avatar and photo paths become absolute URLs by prefixing Constants.STORAGE_URL, and the
 * integer Status is mapped through PostStatus.
 */
package com.cyvevia.data.rest;

import com.cyvevia.data.Constants;
import com.cyvevia.data.JsonClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestForumPostResponse {
	
	public int ForumPostId;
	public int ForumTopicId;
	public String Post;
	public Date CreatedDateTime;
	public String CreatedByDisplayName;
	public int CreatedByUserId;
	public int CreatedByUserReputation;
	public String AvatarUrl;
	public String FullAvatarUrl;
	public List<String> PhotoUrls;
	public String FirstPhotoUrl;
	public String FullFirstPhotoUrl;
	public PostStatus Status;
	public boolean CanDelete;
	
	public enum PostStatus {
		Successful(0),
		Error(1),
		Locked(2);

		private int status;

		PostStatus(int status) {
			this.status = status;
		}

		public int getPostStatus() {
			return this.status;
		}

		public static PostStatus fromInteger(int x) {
			switch (x) {
			case 0:
				return Successful;
			case 1:
				return Error;
			case 2:
				return Locked;
			}
			return null;
		}
	}
	
	public RestForumPostResponse(JSONObject data) {
		try {
			if (!data.isNull("ForumPostId")) {
				this.ForumPostId = data.getInt("ForumPostId");
			}
			
			if (!data.isNull("ForumTopicId")) {
				this.ForumTopicId = data.getInt("ForumTopicId");
			}
			
			// Post, CreatedByDisplayName and AvatarUrl have no isNull guard, so a missing key
			// throws here and ends parsing early.
			this.Post = data.getString("Post");
				
			if (!data.isNull("CreatedDateTime")) {
				CreatedDateTime = JsonClient.deserializeDate(data.getString("CreatedDateTime"));
			}
			
			this.CreatedByDisplayName = data.getString("CreatedByDisplayName");
			
			if (!data.isNull("CreatedByUserId")) {
				this.CreatedByUserId = data.getInt("CreatedByUserId");
			}
			
			if (!data.isNull("CreatedByUserReputation")) {
				this.CreatedByUserReputation = data.getInt("CreatedByUserReputation");
			}
			
			this.AvatarUrl = data.getString("AvatarUrl");

			// The relative avatar path is made absolute by prefixing STORAGE_URL; an empty path
			// or a JSON null leaves FullAvatarUrl null.
			if (this.AvatarUrl != null && !"".equals(this.AvatarUrl) && !data.isNull("AvatarUrl")) {
				this.FullAvatarUrl = Constants.STORAGE_URL + this.AvatarUrl;
			}
			
			if (!data.isNull("PhotoUrls")) {
				this.PhotoUrls = ParsePhotoUrls(data.getJSONArray("PhotoUrls"));
				
				// Only the first photo gets an absolute URL; an empty array leaves both
				// FirstPhotoUrl and FullFirstPhotoUrl null.
				if (this.PhotoUrls.size() > 0) {
					this.FirstPhotoUrl = this.PhotoUrls.get(0);
					this.FullFirstPhotoUrl = Constants.STORAGE_URL + this.FirstPhotoUrl;
				}
			}
			
			if (!data.isNull("Status")) {
				// Codes outside 0 to 2 give a null Status.
				this.Status = PostStatus.fromInteger(data.getInt("Status"));
			}
			
			if (!data.isNull("CanDelete")) {
				this.CanDelete = data.getBoolean("CanDelete");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private List<String> ParsePhotoUrls(JSONArray jsonArray) {
		ArrayList<String> photos = new ArrayList<String>();
		// An element that can't be read as a string is logged and skipped, and the remaining URLs
		// keep their order.
		for (int i=0; i<jsonArray.length(); ++i) {
			try {
				photos.add(jsonArray.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return photos;
	}
}

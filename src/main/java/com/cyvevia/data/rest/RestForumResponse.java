/*
 * Holds one forum parsed from JSON, plus helpers for showing it. The constructor guards the
 * optional keys with isNull and lets a JSONException escape for the required ones. The thumbnail
 * and header file names are matched against fixed names to pick bundled drawables, while
 * getImageBitmap instead downloads ForumThumbnailImage as a URL. getForumKey ties the forum to a
 * saved date in DIOPreferences, which getHasNewsPosts uses for unread tracking.
 */
package com.cyvevia.data.rest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cyvevia.R;
import com.cyvevia.data.DIOPreferences;
import com.cyvevia.data.JsonClient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RestForumResponse {

	public int ForumId;
	public String Name;
	public String Description;
	public Date MostRecentPostDateTime;
	public String MostRecentPostByDisplayName;
	public int ThreadCount;
	public int PostCount;
	public Date LastUpdated;
	public String ForumHeaderImage;
	public String ForumThumbnailImage;

	/**
	 * This constructor throws instead of swallowing a JSONException, so ParseForums in
	 * RestForumGroupResponse can skip the whole forum.
	 */
	public RestForumResponse(JSONObject data) throws JSONException {

		// When ForumId is missing or null it stays 0, which later gives the key "forum-0".
		if (!data.isNull("ForumId")) {
			this.ForumId = data.getInt("ForumId");
		}

		// A missing Name, Description, ForumHeaderImage or ForumThumbnailImage key throws. The
		// guarded keys fall back to 0 or null instead.
		this.Name = data.getString("Name");
		this.Description = data.getString("Description");

		if (!data.isNull("MostRecentPostDateTime")) {
			this.MostRecentPostDateTime = JsonClient
					.deserializeDate(data.getString("MostRecentPostDateTime"));
		}

		if (!data.isNull("MostRecentPostByDisplayName")) {
			this.MostRecentPostByDisplayName = data
					.getString("MostRecentPostByDisplayName");
		}

		if (!data.isNull("ThreadCount")) {
			this.ThreadCount = data.getInt("ThreadCount");
		}

		if (!data.isNull("PostCount")) {
			this.PostCount = data.getInt("PostCount");
		}

		if (!data.isNull("LastUpdated")) {
			this.LastUpdated = JsonClient.deserializeDate(data
					.getString("LastUpdated"));
		}

		this.ForumHeaderImage = data.getString("ForumHeaderImage");
		this.ForumThumbnailImage = data.getString("ForumThumbnailImage");
	}
	
	/**
	 * Opens a connection to ForumThumbnailImage and decodes the stream into a Bitmap. It returns
	 * null if the URL is malformed or the read fails (MalformedURLException is an IOException), or
	 * if decodeStream cannot decode the data. Because it blocks on the network, Android requires
	 * it to run off the main thread.
	 */
	public Bitmap getImageBitmap() {
		Bitmap bm = null;
        try {
            URL aURL = new URL(ForumThumbnailImage);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            Log.e("DIO", "Error getting bitmap", e);
        }
        return bm;
	}
	
	/**
	 * Matches the thumbnail file name exactly and case-sensitively against the bundled drawables.
	 * Any other name returns 0, which is not a valid resource id, so the result tells callers that
	 * no image matched. ForumThumbnailImage must be non-null.
	 */
	public int getThumbnailDrawableId() {
		int imageId = 0;
		
		if (this.ForumThumbnailImage.equals("forumThumbnailDisneyland.png")) {
			imageId = R.drawable.forum_thumbnail_disneyland;
		} else if (this.ForumThumbnailImage.equals("forumThumbnailDca.png")) {
			imageId = R.drawable.forum_thumbnail_dca;
		} else if (this.ForumThumbnailImage.equals("forumThumbnailDtd.png")) {
			imageId = R.drawable.forum_thumbnail_dtd;
		} else if (this.ForumThumbnailImage.equals("forumThumbnailDisneyHotels.png")) {
			imageId = R.drawable.forum_thumbnail_disney_hotels;
		} else if (this.ForumThumbnailImage.equals("forumThumbnailAreaHotels.png")) {
			imageId = R.drawable.forum_thumbnail_area_hotels;
		} else if (this.ForumThumbnailImage.equals("forumThumbnailCarthayLounge.png")) {
			imageId = R.drawable.forum_thumbnail_carthay_lounge;
		} else if (this.ForumThumbnailImage.equals("forumThumbnailGuestRelations.png")) {
			imageId = R.drawable.forum_thumbnail_guest_relations;
		} else if (this.ForumThumbnailImage.equals("forumThumbnailDiningAtDisney.png")) {
			imageId = R.drawable.forum_thumbnail_dining_at_disney;
		} else if (this.ForumThumbnailImage.equals("forumThumbnailTheGamesOfDio.png")) {
			imageId = R.drawable.forum_thumbnail_the_games_of_dio;
		} else if (this.ForumThumbnailImage.equals("forumThumbnailVacationPlanning.png")) {
			imageId = R.drawable.forum_thumbnail_vacation_planning;
		} else if (this.ForumThumbnailImage.equals("forumThumbnailThreadsWithNoReplies.png")) {
			imageId = R.drawable.forum_thumbnail_theads_with_no_replies;
		} else if (this.ForumThumbnailImage.equals("forumThumbnailMyThreads.png")) {
			imageId = R.drawable.forum_thumbnail_my_threads;
		} else if (this.ForumThumbnailImage.equals("forumThumbnailGeneric.png")) {
			imageId = R.drawable.forum_thumbnail_generic;
		}
		
		return imageId;
	}
	
	/**
	 * Builds the DIOPreferences key for this forum; for example, ForumId 7 gives "forum-7".
	 */
	public String getForumKey() {
		return "forum-" + String.valueOf(this.ForumId);
	}
	
	/**
	 * Compares MostRecentPostDateTime with the date saved under getForumKey. How a null date or a
	 * missing saved date is handled is decided by DIOPreferences.IsDateNewerThanSaved.
	 */
	public boolean getHasNewsPosts(Context context) {
		return DIOPreferences.IsDateNewerThanSaved(context, getForumKey(), MostRecentPostDateTime);
	}
	
	/**
	 * Static header counterpart that takes the file name as an argument, so it works without an
	 * instance. Unmatched names return 0, and a null argument throws.
	 */
	public static int getHeaderDrawableId(String forumHeaderImage) {
		int imageId = 0;
		
		if (forumHeaderImage.equals("forumHeaderDisneyland.png")) {
			imageId = R.drawable.forum_header_disneyland;
		} else if (forumHeaderImage.equals("forumHeaderDca.png")) {
			imageId = R.drawable.forum_header_dca;
		} else if (forumHeaderImage.equals("forumHeaderDtd.png")) {
			imageId = R.drawable.forum_header_dtd;
		} else if (forumHeaderImage.equals("forumHeaderDisneyHotels.png")) {
			imageId = R.drawable.forum_header_disney_hotels;
		} else if (forumHeaderImage.equals("forumHeaderAreaHotels.png")) {
			imageId = R.drawable.forum_header_area_hotels;
		} else if (forumHeaderImage.equals("forumHeaderCarthayLounge.png")) {
			imageId = R.drawable.forum_header_carthay_lounge;
		} else if (forumHeaderImage.equals("forumHeaderGuestRelations.png")) {
			imageId = R.drawable.forum_header_guest_relations;
		} else if (forumHeaderImage.equals("forumHeaderDiningAtDisney.png")) {
			imageId = R.drawable.forum_header_dining_at_disney;
		} else if (forumHeaderImage.equals("forumHeaderTheGamesOfDio.png")) {
			imageId = R.drawable.forum_header_the_games_of_dio;
		} else if (forumHeaderImage.equals("forumHeaderVacationPlanning.png")) {
			imageId = R.drawable.forum_header_vacation_planning;
		} else if (forumHeaderImage.equals("forumHeaderThreadsWithNoReplies.png")) {
			imageId = R.drawable.forum_header_theads_with_no_replies;
		} else if (forumHeaderImage.equals("forumHeaderMyThreads.png")) {
			imageId = R.drawable.forum_header_my_threads;
		} else if (forumHeaderImage.equals("forumHeaderGeneric.png")) {
			imageId = R.drawable.forum_header_generic;
		}
		
		return imageId;
	}
}

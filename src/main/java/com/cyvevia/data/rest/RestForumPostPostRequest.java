package com.cyvevia.data.rest;

import android.content.Context;

import com.cyvevia.data.Uids;

import org.json.JSONException;
import org.json.JSONObject;

public class RestForumPostPostRequest {
	
	public int ForumTopicId;
	public String Post;
	public String DeviceUidEncrypted;
	public String InstallUidEncrypted;
	public String UserUidEncrypted;

	/**
	 * Returns a properly formatted JSONObject for this POST request so it may be passed as the body of an HTTP POST request
	 * 
	 * @param forumTopicId
	 * @param post
	 * @return
	 */
	public static JSONObject getJsonObject(Context context, int forumTopicId, String post) {
		// On a JSONException the partly filled object is still returned and sent as is, never
		// null.
		JSONObject json = new JSONObject();
		
		// The body carries the encrypted uids, not the URL-encoded forms used in query strings.
		Uids uids = new Uids(context);
		
		try {
			json.put("ForumTopicId", forumTopicId);
			json.put("Post", post);
			json.put("DeviceUidEncrypted", uids.deviceUidEncrypted);
			json.put("InstallUidEncrypted", uids.installUidEncrypted);
			json.put("UserUidEncrypted", uids.userUidEncrypted);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
}

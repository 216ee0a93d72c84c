package com.cyvevia.data.rest;

import android.content.Context;

import com.cyvevia.data.Uids;

import org.json.JSONException;
import org.json.JSONObject;

public class RestForumTopicPostRequest {
	
	public int ForumId;
	public String Post;
	public String Name;
	public String DeviceUidEncrypted;
	public String InstallUidEncrypted;
	public String UserUidEncrypted;

	/**
	 * Returns a properly formatted JSONObject for this POST request so it may be passed as the body of an HTTP POST request
	 * 
	 * @param forumId
	 * @param name
	 * @param post
	 * @return
	 */
	public static JSONObject getJsonObject(Context context, int forumId, String name, String post) {
		// On a JSONException the keys put so far are kept and the object is still returned and
		// sent, never null.
		JSONObject json = new JSONObject();
		
		// The body uses the encrypted uids, not the URL-encoded ones used in GET query strings.
		Uids uids = new Uids(context);
		
		try {
			json.put("ForumId", forumId);
			json.put("Name", name);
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

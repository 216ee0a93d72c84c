package com.cyvevia.data.rest;

import android.content.Context;

import com.cyvevia.data.Uids;

import org.json.JSONException;
import org.json.JSONObject;

public class RestForumPostDeletePostRequest {
	
	public int ForumPostId;
	public String DeviceUidEncrypted;
	public String InstallUidEncrypted;
	public String UserUidEncrypted;

	/**
	 * Returns a properly formatted JSONObject for this POST request so it may 
	 * be passed as the body of an HTTP POST request
	 * 
	 * @param forumPostId
	 * @return
	 */
	public static JSONObject getJsonObject(Context context, int forumPostId) {
		// On a JSONException the keys put so far are kept and the object is still returned, never
		// null.
		JSONObject json = new JSONObject();
		
		// Uids is built per call from the context; the body uses the encrypted forms, not the
		// URL-encoded ones.
		Uids uids = new Uids(context);
		
		try {
			json.put("ForumPostId", forumPostId);
			json.put("DeviceUidEncrypted", uids.deviceUidEncrypted);
			json.put("InstallUidEncrypted", uids.installUidEncrypted);
			json.put("UserUidEncrypted", uids.userUidEncrypted);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
}

package com.cyvevia.data.rest;

import android.content.Context;

import com.cyvevia.data.Uids;

import org.json.JSONException;
import org.json.JSONObject;

public class RestForumPostReportPostRequest {
	
	public int ForumPostId;
	public String DeviceUidEncrypted;
	public String InstallUidEncrypted;
	public String UserUidEncrypted;

	/**
	 * Returns a properly formatted JSONObject for this POST request so it may be passed as the body of an HTTP POST request
	 * 
	 * @param forumPostId
	 * @return
	 */
	public static JSONObject getJsonObject(Context context, int forumPostId) {
		// On a JSONException the partly filled object is still returned, never null.
		JSONObject json = new JSONObject();
		
		// The body carries the encrypted uids, not their URL-encoded forms.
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

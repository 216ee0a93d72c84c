/*
 * Posts a thumbs-up or thumbs-down vote on a comment as a JSON body, where the encrypted ids go in
 * as-is, not URL-encoded, since they are not part of the URL.
 */
package com.cyvevia.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbsUp {

	public static void PostThumbsUp(Context c, int commentId)
	{
		PostThumbs(c, commentId, true);
	}
	
	public static void PostThumbsDown(Context c, int commentId)
	{
		PostThumbs(c, commentId, false);
	}
	
	private static void PostThumbs(Context c, int commentId, boolean thumbs)
	{
		final String url = Constants.REST_URL + "/AttractionRating/ThumbsUp/"; 

		JSONObject json = new JSONObject();
		Uids uids = new Uids(c);
		
		// If a put throws, the partly filled object is still posted below.
		try {
			json.put("CommentId", commentId);
			json.put("DeviceUidEncrypted", uids.deviceUidEncrypted);
			json.put("InstallUidEncrypted", uids.installUidEncrypted);
			json.put("UserUidEncrypted", uids.userUidEncrypted);
			json.put("IsThumbsUp", thumbs); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JsonClient.PostJSONObject(json, url);
	}
	
}

/*
 * Fetches the posts of one forum topic as a list of RestForumPostResponse objects. GetForumPosts
 * builds a GET URL from the encoded device, install and user uids plus the topic id and starts the
 * request with getDataAsync. The overridden dataReceived then turns the returned JSON array into
 * the list and passes it to OnAsyncDataReceived.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestForumPostResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ForumPost extends AsyncDataBase<ArrayList<RestForumPostResponse>,ArrayList<RestForumPostResponse>> {
	
	public void GetForumPosts(Context context, int forumTopicId)
	{
		Uids uids = new Uids(context);
		String deviceUid = uids.deviceUidEncryptedUrlEncoded;
		String installUid = uids.installUidEncryptedUrlEncoded;
		String userUid = uids.userUidEncryptedUrlEncoded;
		String serviceUrl = Constants.REST_URL + "/Forum/Posts/?deviceUid=" + deviceUid + "&installUid=" + installUid + "&userUid=" + userUid +"&forumTopicId=" + forumTopicId;
		this.getDataAsync(serviceUrl);
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void dataReceived(JSONArray json)
	{
		//Parse the JSON object
		ArrayList<RestForumPostResponse> forumPostList = new ArrayList<RestForumPostResponse>();
    	try {
	    	// If a JSONException is thrown for any element, the loop stops and the list delivered
	    	// below holds only the posts parsed before it; an empty array delivers an empty list.
	    	for (int i = 0; i < json.length(); i++) {
	    		RestForumPostResponse forumPost = new RestForumPostResponse(json.getJSONObject(i));
	    		forumPostList.add(forumPost);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//Return the result to the calling activity
		OnAsyncDataReceived(forumPostList);
	}
}

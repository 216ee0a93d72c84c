/*
 * Fetches the topics of one forum as a list of RestForumTopicResponse objects. GetForumTopics
 * builds a GET URL from the encoded device, install and user uids plus the forum id and starts the
 * request with getDataAsync. The overridden dataReceived then turns the returned JSON array into
 * the list and passes it to OnAsyncDataReceived.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestForumTopicResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ForumTopic extends AsyncDataBase<ArrayList<RestForumTopicResponse>,ArrayList<RestForumTopicResponse>> {
	
	public void GetForumTopics(Context context, int forumId)
	{
		Uids uids = new Uids(context);
		String deviceUid = uids.deviceUidEncryptedUrlEncoded;
		String installUid = uids.installUidEncryptedUrlEncoded;
		String userUid = uids.userUidEncryptedUrlEncoded;
		String serviceUrl = Constants.REST_URL + "/Forum/Topics/?deviceUid=" + deviceUid + "&installUid=" + installUid + "&userUid=" + userUid +"&forumId=" + forumId;
		this.getDataAsync(serviceUrl);
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void dataReceived(JSONArray json)
	{
		//Parse the JSON object
		ArrayList<RestForumTopicResponse> forumTopicList = new ArrayList<RestForumTopicResponse>();
    	try {
	    	// If a JSONException is thrown for any element, the loop stops and the list delivered
	    	// below holds only the topics parsed before it; an empty array delivers an empty list.
	    	for (int i = 0; i < json.length(); i++) {
	    		RestForumTopicResponse forumTopic = new RestForumTopicResponse(json.getJSONObject(i));
	    		forumTopicList.add(forumTopic);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//Return the result to the calling activity
		OnAsyncDataReceived(forumTopicList);
	}
}

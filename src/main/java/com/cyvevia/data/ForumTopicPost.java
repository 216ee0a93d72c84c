/*
 * Creates a new topic in a forum. Post builds a JSON body from the context, forum id, topic name
 * and first post text and submits it to Forum/Topics. The overridden dataSubmitted wraps the
 * server's reply in a RestForumTopicResponse for OnAsyncDataSubmitted.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestForumTopicPostRequest;
import com.cyvevia.data.rest.RestForumTopicResponse;

import org.json.JSONObject;

public class ForumTopicPost extends AsyncDataBase<RestForumTopicPostRequest,RestForumTopicResponse> {
	
	public void Post(Context context, int forumId, String name, String post)
	{
		String serviceUrl = Constants.REST_URL + "/Forum/Topics";
		JSONObject json = RestForumTopicPostRequest.getJsonObject(context, forumId, name, post);
    	this.submitDataAsync(serviceUrl, json);
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void dataSubmitted(JSONObject json)
	{
		//Parse the JSON object
		RestForumTopicResponse postResponse = new RestForumTopicResponse(json);
		
		//Return the result to the calling activity
		OnAsyncDataSubmitted(postResponse);
	}
}

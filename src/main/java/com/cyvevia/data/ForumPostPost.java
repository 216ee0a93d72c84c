/*
 * Adds a new post to a forum topic. Post builds a JSON body from the context, topic id and text
 * and submits it to Forum/Posts, the same path ForumPost reads with a query string. The overridden
 * dataSubmitted wraps the reply in a RestForumPostResponse for OnAsyncDataSubmitted.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestForumPostPostRequest;
import com.cyvevia.data.rest.RestForumPostResponse;

import org.json.JSONObject;

public class ForumPostPost extends AsyncDataBase<RestForumPostPostRequest,RestForumPostResponse> {
	
	public void Post(Context context, int forumTopicId, String post)
	{
		String serviceUrl = Constants.REST_URL + "/Forum/Posts";
		JSONObject json = RestForumPostPostRequest.getJsonObject(context, forumTopicId, post);
    	this.submitDataAsync(serviceUrl, json);
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void dataSubmitted(JSONObject json)
	{
		//Parse the JSON object
		RestForumPostResponse postResponse = new RestForumPostResponse(json);
		
		//Return the result to the calling activity
		OnAsyncDataSubmitted(postResponse);
	}
}

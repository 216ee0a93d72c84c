/*
 * Asks the server to delete one forum post. Delete builds a JSON body from the context and the
 * post id and submits it to the Forum/Delete endpoint with submitDataAsync. The overridden
 * dataSubmitted wraps the JSON reply in a RestForumPostDeleteResponse and passes it to
 * OnAsyncDataSubmitted.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestForumPostDeletePostRequest;
import com.cyvevia.data.rest.RestForumPostDeleteResponse;

import org.json.JSONObject;

public class ForumPostDelete extends AsyncDataBase<RestForumPostDeletePostRequest,RestForumPostDeleteResponse> {
	
	public void Delete(Context context, int forumPostId)
	{
		String serviceUrl = Constants.REST_URL + "/Forum/Delete";
		JSONObject json = RestForumPostDeletePostRequest.getJsonObject(context, forumPostId);
    	this.submitDataAsync(serviceUrl, json);
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void dataSubmitted(JSONObject json)
	{
		//Parse the JSON object
		RestForumPostDeleteResponse postResponse = new RestForumPostDeleteResponse(json);
		
		//Return the result to the calling activity
		OnAsyncDataSubmitted(postResponse);
	}
}

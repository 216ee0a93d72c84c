/*
 * Reports one forum post to the server. Report builds a JSON body from the context and the post id
 * and submits it to the Forum/Report endpoint with submitDataAsync. The overridden dataSubmitted
 * wraps the JSON reply in a RestForumPostReportResponse and passes it to OnAsyncDataSubmitted.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestForumPostReportPostRequest;
import com.cyvevia.data.rest.RestForumPostReportResponse;

import org.json.JSONObject;

public class ForumPostReport extends AsyncDataBase<RestForumPostReportPostRequest,RestForumPostReportResponse> {
	
	public void Report(Context context, int forumPostId)
	{
		String serviceUrl = Constants.REST_URL + "/Forum/Report";
		JSONObject json = RestForumPostReportPostRequest.getJsonObject(context, forumPostId);
    	this.submitDataAsync(serviceUrl, json);
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void dataSubmitted(JSONObject json)
	{
		//Parse the JSON object
		RestForumPostReportResponse postResponse = new RestForumPostReportResponse(json);
		
		//Return the result to the calling activity
		OnAsyncDataSubmitted(postResponse);
	}
}

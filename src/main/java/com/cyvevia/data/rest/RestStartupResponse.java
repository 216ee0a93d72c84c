/*
 * Parses the startup reply into the last-update dates for news and discussion. Each date stays
 * null when its key is absent or null, and a JSONException from reading either key propagates to
 * the caller.
 */
package com.cyvevia.data.rest;

import com.cyvevia.data.JsonClient;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RestStartupResponse {
	
	public Date NewsLastUpdated;
	public Date DiscussionLastUpdated;
	
	public RestStartupResponse(JSONObject data) throws JSONException {

		if (!data.isNull("NewsLastUpdated")) {
			this.NewsLastUpdated = JsonClient.deserializeDate(data.getString("NewsLastUpdated"));
		}

		if (!data.isNull("DiscussionLastUpdated")) {
			this.DiscussionLastUpdated = JsonClient.deserializeDate(data.getString("DiscussionLastUpdated"));
		}
	}
	
}

/*
 * Parses a named group of forums from JSON. Name is read first, and Forums is filled by
 * ParseForums only when the key is present and not null; otherwise Forums stays null.
 */
package com.cyvevia.data.rest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestForumGroupResponse {
	public String Name;
	public List<RestForumResponse> Forums;
	
	public RestForumGroupResponse(JSONObject data) {
		try {
			this.Name = data.getString("Name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (!data.isNull("Forums")) {
			try {
				this.Forums = ParseForums(data.getJSONArray("Forums"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private List<RestForumResponse> ParseForums(JSONArray jsonArray) {
		
		ArrayList<RestForumResponse> forums = new ArrayList<RestForumResponse>();
		
		// An element whose RestForumResponse constructor throws is logged and skipped, so the list
		// can be shorter than the array.
		for (int i=0; i<jsonArray.length(); ++i) {
			try {
				RestForumResponse forum = new RestForumResponse(jsonArray.getJSONObject(i));
				
				forums.add(forum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return forums;
	}
}

/*
 * Fetches the forum group list, identifying the device, install and user by their encrypted ids,
 * and wraps each JSON element in a RestForumGroupResponse.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestForumGroupResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ForumGroup extends AsyncDataBase<ArrayList<RestForumGroupResponse>, ArrayList<RestForumGroupResponse>> {

	public void GetForums(Context context) {

		Uids uids = new Uids(context);

		// The URL-encoded forms are used because the ids travel as query parameters.
		String deviceUidEncrypted = uids.deviceUidEncryptedUrlEncoded;
		String installUidEncrypted = uids.installUidEncryptedUrlEncoded;
		String userUidEncrypted = uids.userUidEncryptedUrlEncoded;	
	
		String serviceUrl = Constants.REST_URL + "/Forum/VA/?deviceUid=" + deviceUidEncrypted + "&installUid=" + installUidEncrypted + "&userUid=" + userUidEncrypted + "&version=3" ;
		
		this.getDataAsync(serviceUrl);
	}

	@Override
	protected void dataReceived(JSONArray data) {
		ArrayList<RestForumGroupResponse> forumGroupList = new ArrayList<RestForumGroupResponse>();

		try {
			for (int i = 0; i < data.length(); i++) {
			
				RestForumGroupResponse tmpGroup = new RestForumGroupResponse(data.getJSONObject(i));				
				forumGroupList.add(tmpGroup);

			}

		} catch (JSONException e) {
			// A parse error ends the loop, and the groups added before it are still delivered.
			e.printStackTrace();
		}

		OnAsyncDataReceived(forumGroupList);

	}
}

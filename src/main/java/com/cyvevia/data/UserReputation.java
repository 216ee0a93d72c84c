/*
 * Fetches the current user's reputation from the REST service. GetReputation builds a GET URL from
 * the three encrypted, URL-encoded ids in Uids and hands it to the base class's getDataAsync. The
 * JSON reply arrives in dataReceived, which parses it into a RestUserReputationResponse and passes
 * it on through OnAsyncDataReceived.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestUserReputationResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UserReputation extends AsyncJSONObjectBase<RestUserReputationResponse, RestUserReputationResponse> {
	
	public void GetReputation(Context context) {
		
		Uids uids = new Uids(context);
		
		String deviceUidUrlEncrypted = uids.deviceUidEncryptedUrlEncoded;
		String installUidUrlEncrypted = uids.installUidEncryptedUrlEncoded;
		String userUidUrlEncrypted = uids.userUidEncryptedUrlEncoded;
		
		// The URL-encoded variants are needed because the ids go into a query string, whereas the
		// POST request bodies in this package use the plain encrypted ids.
		super.getDataAsync(Constants.REST_URL + "/User/Reputation/?deviceUid=" + deviceUidUrlEncrypted + "&installUid=" + installUidUrlEncrypted + "&userUid=" + userUidUrlEncrypted);
	}
	
	@Override
	protected void dataReceived (JSONObject data) {
        RestUserReputationResponse reputation = null;

        try {
               reputation = new RestUserReputationResponse(data);
        } catch (JSONException e) {
               e.printStackTrace();
        }

        // If parsing fails, reputation stays null and listeners receive null instead of a partial
        // response.
        this.OnAsyncDataReceived(reputation);
	}
	
}

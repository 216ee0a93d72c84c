/*
 * Requests startup data from the REST service, passing the encrypted, URL-encoded device, install
 * and user ids in the query string, and delivers the parsed RestStartupResponse to listeners.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestStartupResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Startup extends AsyncJSONObjectBase<RestStartupResponse, RestStartupResponse>{

	public void GetStartup(Context context)
	{
		final Uids uids = new Uids(context);
		
		final String deviceUid  = uids.deviceUidEncryptedUrlEncoded; 
		final String installUid = uids.installUidEncryptedUrlEncoded;
		final String userUid    = uids.userUidEncryptedUrlEncoded;
		
		String startupUrl = Constants.REST_URL;
		startupUrl += "/Startup/";
		startupUrl += "?deviceUid="     + deviceUid; 
		startupUrl += "&installUid="     + installUid;
		startupUrl += "&userUid="     + userUid;
		
		getDataAsync(startupUrl); 
	}

	@Override
	protected void dataReceived(JSONObject data) {
		// Stays null when the JSON cannot be parsed, so listeners receive null rather than an
		// error callback.
		RestStartupResponse startup = null;
		try {
			startup = new RestStartupResponse(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		OnAsyncDataReceived(startup);
	}
	
}

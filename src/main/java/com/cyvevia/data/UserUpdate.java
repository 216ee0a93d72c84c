/*
 * Sends the user's new display name by posting the body from RestUserPostRequest.getJsonObject to
 * the SSL endpoint; dataSubmitted ignores the reply and signals completion with null.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestUserPostRequest;

import org.json.JSONObject;

public class UserUpdate extends AsyncJSONObjectBase<RestUserPostRequest, RestUserPostRequest> {

	public void Update(Context context, String displayName) {
		String url = Constants.REST_URL_SSL + "/User/Update";
		
		super.submitDataAsync(url, RestUserPostRequest.getJsonObject(context, displayName));
	}
	
	@Override
	protected void dataSubmitted(JSONObject responseData) {
		this.OnAsyncDataSubmitted(null);
	}
}

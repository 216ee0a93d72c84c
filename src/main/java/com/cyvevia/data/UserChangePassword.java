/*
 * Posts a password change, built as JSON by the request class, to the REST_URL_SSL base and
 * delivers the parsed response to listeners.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestUserChangePasswordPostRequest;
import com.cyvevia.data.rest.RestUserChangePasswordResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChangePassword extends AsyncJSONObjectBase<RestUserChangePasswordPostRequest, RestUserChangePasswordResponse>{

	public void ChangePassword(Context context, String username, String oldPassword, String newPassword)
	{
		final String url = Constants.REST_URL_SSL + "/User/ChangePassword"; 
		submitDataAsync(url, RestUserChangePasswordPostRequest.getJsonObject(context, username, oldPassword, newPassword));
	}
	
	@Override
	protected void dataSubmitted(JSONObject responseData) {
		// Stays null if the reply cannot be parsed, so listeners get null instead of an error.
		RestUserChangePasswordResponse response = null;
		try {
			response = new RestUserChangePasswordResponse(responseData);
		} catch (JSONException e) {e.printStackTrace();}
		OnAsyncDataSubmitted(response);
	}
	
}

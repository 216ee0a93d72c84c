/*
 * Posts a password-reset request for a username to the REST_URL_SSL base and hands the parsed
 * reset response to listeners.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestUserResetPasswordPostRequest;
import com.cyvevia.data.rest.RestUserResetPasswordResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UserForgotPassword extends AsyncJSONObjectBase<RestUserResetPasswordPostRequest, RestUserResetPasswordResponse>{

	public void ResetPassword(Context context, String username)
	{
		final String url = Constants.REST_URL_SSL + "/User/ResetPassword"; 
		submitDataAsync(url, RestUserResetPasswordPostRequest.getJsonObject(context, username));
	}
	
	@Override
	protected void dataSubmitted(JSONObject responseData) {
		// Remains null when the reply fails to parse, and listeners then receive null, not an
		// error.
		RestUserResetPasswordResponse response = null;
		try {
			response = new RestUserResetPasswordResponse(responseData);
		} catch (JSONException e) {e.printStackTrace();}
		OnAsyncDataSubmitted(response);
	}
	
}

/*
 * Posts a display name to the CreateFacebook endpoint on the REST_URL_SSL base.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestUserCreateFacebookPostRequest;

import org.json.JSONObject;

public class UserCreateFacebook extends AsyncJSONObjectBase<RestUserCreateFacebookPostRequest, RestUserCreateFacebookPostRequest>{

	public void CreateFacebook(Context context, String displayName)
	{
		final String url = Constants.REST_URL_SSL + "/User/CreateFacebook"; 
		submitDataAsync(url, RestUserCreateFacebookPostRequest.getJsonObject(context, displayName));
	}
	
	@Override
	protected void dataSubmitted(JSONObject responseData) {
		// The reply body is ignored, and listeners only learn that the submission finished, with
		// null.
		OnAsyncDataSubmitted(null);
	}
	
}

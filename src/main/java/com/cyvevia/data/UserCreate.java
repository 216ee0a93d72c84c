/*
 * Posts a new account to the REST_URL_SSL base, then parses the returned private user, stores it
 * through saveUserDefaults and passes it to listeners.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestUserCreatePostRequest;
import com.cyvevia.data.rest.RestUserPrivateResponse;

import org.json.JSONObject;

public class UserCreate extends AsyncJSONObjectBase<RestUserCreatePostRequest, RestUserPrivateResponse>{

	/**
	 * Set by CreateUser and read in dataSubmitted, so CreateUser must run before a reply arrives.
	 */
	private Context _context;
	
	public void CreateUser(Context context, String username, String password, String displayName)
	{
		_context = context;
		final String url = Constants.REST_URL_SSL + "/User/Create"; 
		submitDataAsync(url, RestUserCreatePostRequest.getJsonObject(context, username, password, displayName));
	}
	
	@Override
	protected void dataSubmitted(JSONObject responseData) {
		RestUserPrivateResponse user = RestUserPrivateResponse.ParseJsonData(responseData);
		RestUserPrivateResponse.saveUserDefaults(_context, user);
		OnAsyncDataSubmitted(user);
	}
	
	
	
}

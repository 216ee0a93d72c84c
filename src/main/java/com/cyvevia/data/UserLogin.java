/*
 * Logs in by posting username and password to the REST_URL_SSL base, and on reply the private user
 * record is parsed, saved as defaults and delivered to listeners.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestUserLoginPostRequest;
import com.cyvevia.data.rest.RestUserPrivateResponse;

import org.json.JSONObject;

public class UserLogin extends AsyncJSONObjectBase<RestUserLoginPostRequest, RestUserPrivateResponse>{

	private Context _context;
	
	public void Login(Context context, String username, String password)
	{
		_context = context;
		
		final String url = Constants.REST_URL_SSL + "/User/Login"; 
		submitDataAsync(url, RestUserLoginPostRequest.getJsonObject(context, username, password));
	}
	
	@Override
	protected void dataSubmitted(JSONObject responseData) {
		RestUserPrivateResponse user = RestUserPrivateResponse.ParseJsonData(responseData);
		// Uses the context kept by Login, so Login must run before the reply, and saving happens
		// before listeners are called.
		RestUserPrivateResponse.saveUserDefaults(_context, user);
		OnAsyncDataSubmitted(user);
	}
	
}

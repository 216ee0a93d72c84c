/*
 * Fetches the private user record with the encrypted ids from Uids and delivers it parsed, while
 * static helpers read login state from preferences and store the user uid.
 */
package com.cyvevia.data;

import android.content.Context;

import com.cyvevia.data.rest.RestUserPrivateResponse;

import org.json.JSONObject;

public class User extends AsyncJSONObjectBase<RestUserPrivateResponse, RestUserPrivateResponse>{

	public void GetUser(Context context)
	{
		final Uids uids = new Uids(context);
		
		final String deviceUid  = uids.deviceUidEncryptedUrlEncoded; 
		final String installUid = uids.installUidEncryptedUrlEncoded;
		final String userUid    = uids.userUidEncryptedUrlEncoded;
		
		String url = Constants.REST_URL;
		url += "/User/P/";
		url += "?deviceUid="     + deviceUid; 
		url += "&installUid="     + installUid;
		url += "&userUid="     + userUid;
		
		getDataAsync(url); 
	}

	@Override
	protected void dataReceived(JSONObject data) {
		// Parsing is left to ParseJsonData, and its result goes to listeners unchanged.
		RestUserPrivateResponse user = RestUserPrivateResponse.ParseJsonData(data);
		
		OnAsyncDataReceived(user);
	}
	
	public static boolean IsDioLoggedIn(Context c){
		String dioUid = DIOPreferences.restoreString("dio_uid", c);
		// A uid that is null, empty or only whitespace counts as not logged in.
		return (dioUid != null && !dioUid.trim().equals(""));
	}
	
	public static String dioUsername(Context c){
		return DIOPreferences.restoreString("username", c);
	}
	
	public static boolean IsUserLoggedIn(Context c)
	{
		final String userUid = DIOPreferences.restoreString("user_uid", c);
		return (userUid != null && !userUid.trim().equals(""));
	}
	
	public static void SaveUserUid(Context context, String userUid)
	{		
		// The user uid is only stored while no dio_uid is set, and otherwise the call does
		// nothing.
		if (!IsDioLoggedIn(context))
			DIOPreferences.saveString("user_uid", userUid, context);
	}
	
}

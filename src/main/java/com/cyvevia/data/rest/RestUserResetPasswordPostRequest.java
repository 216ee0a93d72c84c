/*
 * Builds the JSON body for a password-reset request from the three encrypted identifiers held by a
 * new Uids instance and the supplied username.
 */
package com.cyvevia.data.rest;

import android.content.Context;

import com.cyvevia.data.Uids;

import org.json.JSONException;
import org.json.JSONObject;

public class RestUserResetPasswordPostRequest {
	public String DeviceUidEncrypted;
	public String InstallUidEncrypted;
	public String UserUidEncrypted;
	public String Username;
	
	public static JSONObject getJsonObject(Context context, String username) {
		JSONObject jsonObj = new JSONObject();
		Uids uids = new Uids(context);

		try {
			jsonObj.put("DeviceUidEncrypted", uids.deviceUidEncrypted);
			jsonObj.put("InstallUidEncrypted", uids.installUidEncrypted);
			jsonObj.put("UserUidEncrypted", uids.userUidEncrypted);
			jsonObj.put("Username", username);
		} catch (JSONException e) {
			// Failures are only logged, so the returned object may lack later keys such as
			// Username.
			e.printStackTrace();
		}

		return jsonObj;
	}

}

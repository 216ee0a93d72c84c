/*
 * Builds the JSON body for creating an account: three encrypted identifiers from a new Uids
 * instance plus username, password and display name.
 */
package com.cyvevia.data.rest;

import android.content.Context;

import com.cyvevia.data.Uids;

import org.json.JSONException;
import org.json.JSONObject;

public class RestUserCreatePostRequest {
	public static JSONObject getJsonObject(Context context, String username, String password, String displayName) {
		JSONObject jsonObj = new JSONObject();
		Uids uids = new Uids(context);

		try {
			jsonObj.put("DeviceUidEncrypted", uids.deviceUidEncrypted);
			jsonObj.put("InstallUidEncrypted", uids.installUidEncrypted);
			jsonObj.put("UserUidEncrypted", uids.userUidEncrypted);
			jsonObj.put("Username", username);
			jsonObj.put("Password", password);
			jsonObj.put("DisplayName", displayName);
		} catch (JSONException e) {
			// On a JSONException the partly filled object is still returned after logging, and
			// null arguments leave their keys out.
			e.printStackTrace();
		}

		return jsonObj;
	}
}

/*
 * Builds a user request body carrying three encrypted identifiers from a new Uids instance and a
 * display name.
 */
package com.cyvevia.data.rest;

import android.content.Context;

import com.cyvevia.data.Uids;

import org.json.JSONException;
import org.json.JSONObject;

public class RestUserPostRequest {
	
	public static JSONObject getJsonObject(Context context, String displayName) {
		JSONObject jsonObj = new JSONObject();
		Uids uids = new Uids(context);

		try {
			jsonObj.put("DeviceUidEncrypted", uids.deviceUidEncrypted);
			jsonObj.put("InstallUidEncrypted", uids.installUidEncrypted);
			jsonObj.put("UserUidEncrypted", uids.userUidEncrypted);
			jsonObj.put("DisplayName", displayName);
		} catch (JSONException e) {
			// Exceptions are logged, not thrown, so callers get a JSONObject back rather than
			// null.
			e.printStackTrace();
		}

		return jsonObj;
	}


}

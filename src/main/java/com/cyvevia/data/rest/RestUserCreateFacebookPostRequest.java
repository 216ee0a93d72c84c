/*
 * Builds the JSON body for creating a Facebook-linked user, copying five encrypted identifiers
 * from a new Uids instance plus the supplied display name.
 */
package com.cyvevia.data.rest;

import android.content.Context;

import com.cyvevia.data.Uids;

import org.json.JSONException;
import org.json.JSONObject;

public class RestUserCreateFacebookPostRequest {
	public String DeviceUidEncrypted;
	public String InstallUidEncrypted;
	public String UserUidEncrypted;
	public String FacebookUidEncrypted;
	public String DioUidEncrypted;
	public String DisplayName;
	
	public static JSONObject getJsonObject(Context context, String displayName) {
		JSONObject jsonObj = new JSONObject();
		Uids uids = new Uids(context);

		try {
			jsonObj.put("DeviceUidEncrypted", uids.deviceUidEncrypted);
			jsonObj.put("InstallUidEncrypted", uids.installUidEncrypted);
			jsonObj.put("UserUidEncrypted", uids.userUidEncrypted);
			jsonObj.put("FacebookUidEncrypted", uids.facebookUidEncrypted);
			jsonObj.put("DioUidEncrypted", uids.dioUidEncrypted);
			jsonObj.put("DisplayName", displayName);
		} catch (JSONException e) {
			// A put failure is only logged, and the object is still returned with whatever keys
			// were added before it; a null argument leaves its key out.
			e.printStackTrace();
		}

		return jsonObj;
	}
	
}

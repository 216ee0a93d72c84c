/*
 * A static builder whose keys name the fields of the password change body. It reads the three
 * encrypted ids from a new Uids for the given context and sends nothing itself.
 */
package com.cyvevia.data.rest;

import android.content.Context;

import com.cyvevia.data.Uids;

import org.json.JSONException;
import org.json.JSONObject;

public class RestUserChangePasswordPostRequest {
	/**
	 * Password change body with the three encrypted ids, the username, the current password and
	 * the new one. Put failures are only logged, so the object is returned even if incomplete.
	 */
	public static JSONObject getJsonObject(Context context, String username, String password, String newPassword) {
		JSONObject jsonObj = new JSONObject();
		Uids uids = new Uids(context);

		try {
			jsonObj.put("DeviceUidEncrypted", uids.deviceUidEncrypted);
			jsonObj.put("InstallUidEncrypted", uids.installUidEncrypted);
			jsonObj.put("UserUidEncrypted", uids.userUidEncrypted);
			// These go in as given; JSONObject.put with a null value removes the key rather than
			// storing a null.
			jsonObj.put("Username", username);
			jsonObj.put("Password", password);
			jsonObj.put("NewPassword", newPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj;
	}
}

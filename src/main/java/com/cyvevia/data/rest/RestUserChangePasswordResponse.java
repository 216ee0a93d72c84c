/*
 * Reads a change-password reply: Success stays false when absent or JSON null, while a missing
 * Error key makes the constructor throw JSONException.
 */
package com.cyvevia.data.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class RestUserChangePasswordResponse {
	public boolean Success;
	public String Error;

	public RestUserChangePasswordResponse (JSONObject json) throws JSONException {
		// handle booleans safely
		if (!json.isNull("Success")) {
			this.Success = json.getBoolean("Success");
		}
		this.Error = json.getString("Error");
	}

}

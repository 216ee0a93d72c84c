// Stand-in for the Facebook Android SDK (sign-in service), with only the members the app calls.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/**
	 * Parses a response; an answer holding an "error" object throws it as a FacebookError.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// Only an "error" object becomes a FacebookError here, unlike the SDK's parseJson, which
		// also maps bare true or false answers and error_code or error_msg fields.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}

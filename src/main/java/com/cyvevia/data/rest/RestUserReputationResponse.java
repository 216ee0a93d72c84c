/*
 * Reads the user's reputation and the reputation needed to post a photo; each stays 0 when its key
 * is absent or JSON null, while a non-numeric value makes the constructor throw.
 */
package com.cyvevia.data.rest;

import org.json.JSONException;
import org.json.JSONObject;

public class RestUserReputationResponse {
	public int Reputation;
	public int ReputationRequiredToPostPhoto;

	public RestUserReputationResponse (JSONObject json) throws JSONException {
		// handle integers safely
		if (!json.isNull("Reputation")) {
			this.Reputation = json.getInt("Reputation");
		}
		
		// handle integers safely
		if (!json.isNull("ReputationRequiredToPostPhoto")) {
			this.ReputationRequiredToPostPhoto = json.getInt("ReputationRequiredToPostPhoto");
		}
		

	}


}

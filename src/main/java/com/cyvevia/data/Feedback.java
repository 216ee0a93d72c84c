/*
 * Sends user feedback to the REST service with a device description prepended, and relays the
 * submit result or error to listeners.
 */
package com.cyvevia.data;

import android.content.Context;
import android.os.Build;

import com.cyvevia.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends AsyncDataBase<Feedback, Feedback> {

	public void SendFeedback(Context context, String emailAddress, String comments) {
		String serviceUrl = Constants.REST_URL + "/Feedback/";

		// Each device line ends in CRLF, and the SDK line is followed by two blank lines before
		// the user's text.
		String os = "Brand: " + Build.BRAND.toString() + "\r\n";
		os += "Manuf: " + Build.MANUFACTURER.toString() + "\r\n";
		os += "Model: " + Build.MODEL.toString() + "\r\n";
		os += "Prod: " + Build.PRODUCT.toString() + "\r\n";
		os += "SDK: " + String.valueOf(Build.VERSION.SDK_INT) + "\r\n\r\n\r\n";
		
		String allComments = os + comments;
		
		JSONObject jsonObject = new JSONObject();
		Uids uids = new Uids(context);
		try {
			jsonObject.put("EmailAddress", emailAddress);
			jsonObject.put("Comments", allComments);
			jsonObject.put("VersionString", "Android " + Utils.getVersionName(context, Feedback.class));
			// Unlike the wait-time post, the ids are sent unencrypted under their plain names.
			jsonObject.put("DeviceUid", uids.deviceUid);
			jsonObject.put("InstallUid", uids.installUid);
			jsonObject.put("UserUid", uids.userUid);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.submitDataAsync(serviceUrl, jsonObject);
	}

	@Override
	protected void dataSubmitted() {
		OnAsyncDataSubmitted(null);
	}

	@Override
	protected void errorOccured() {
		OnAsyncDataError();
	}

}

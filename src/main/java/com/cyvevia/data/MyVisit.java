/*
 * Lists the user's past visits and records a new check-in. GetMyVisits queries
 * MyItinerary/MyVisits with the encoded uids, and dataReceived fills AttractionId, AttractionName,
 * Date and ApplyToReputation for each element before delivering the list. Save posts this
 * instance's attraction id, coordinates, accuracy and distance with the uids to
 * MyItinerary/CheckIn, and dataSubmitted reports completion with a null result. getDateFormatted
 * renders a loaded visit's Date for display.
 */
package com.cyvevia.data;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVisit extends AsyncDataBase<ArrayList<MyVisit>,ArrayList<MyVisit>> {
	
	public int AttractionId;
	public int MyVisitId;
	public String AttractionName;
	public String AttractionDescription;
	public String AttractionUrl;
	public String ImageFullUrl;
	public Date Date;
	/**
	 * Latitude, Longitude, Accuracy and DistanceAway are not filled by dataReceived; the caller
	 * sets them before Save sends them.
	 */
	public double Latitude;
	public double Longitude;
	public double Accuracy;
	public String DeviceUidEncrypted;
	public String InstallUidEncrypted;
	public String UserUidEncrypted;
	public double DistanceAway;
	/**
	 * Read per visit from the server; Save does not send it.
	 */
	public boolean ApplyToReputation;
	public String getDateFormatted()
	{
		// The pattern gives abbreviated weekday, full month name, two-digit day, four-digit year
		// and 12-hour time with an AM/PM marker; the cast is needed because format returns a
		// CharSequence.
		return (String) DateFormat.format("E, MMMM dd, yyyy h:mm aa", this.Date);
	}
	
	public void GetMyVisits(Context context)
	{
		Uids uids = new Uids(context);
		String deviceUid = uids.deviceUidEncryptedUrlEncoded;
		String installUid = uids.installUidEncryptedUrlEncoded;
		String userUid = uids.userUidEncryptedUrlEncoded;
		String serviceUrl = Constants.REST_URL + "/MyItinerary/MyVisits?deviceUid=" + deviceUid + "&installUid=" + installUid + "&userUid=" + userUid;
    	this.getDataAsync(serviceUrl);
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void dataReceived(JSONArray json)
	{
		//Parse the JSON object
		ArrayList<MyVisit> myVisitList = new ArrayList<MyVisit>();
    	try {
	    	// A JSONException stops the loop, so the delivered list keeps only the visits parsed
	    	// before the failing element.
	    	for (int i = 0; i < json.length(); i++) {
	    		MyVisit visit = new MyVisit();
	    		visit.AttractionId = json.getJSONObject(i).getInt("AttractionId");
	    		visit.AttractionName = json.getJSONObject(i).getString("AttractionName");
	    		// The date text is converted by JsonClient.deserializeDate.
	    		visit.Date = JsonClient.deserializeDate(json.getJSONObject(i).getString("Date"));
	    		visit.ApplyToReputation = json.getJSONObject(i).getBoolean("ApplyToReputation");
	    		myVisitList.add(visit);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		//Return the result to the calling activity
		OnAsyncDataReceived(myVisitList);
	}
	
	public void Save(Context context)
	{
		String serviceUrl = Constants.REST_URL + "/MyItinerary/CheckIn";
		JSONObject json = new JSONObject();
    	Uids uids = new Uids(context);
    	// On a JSONException the partly filled object is still submitted below.
    	try {
    		json.put("AttractionId", this.AttractionId);
    		json.put("DeviceUidEncrypted", uids.deviceUidEncrypted);
    		json.put("InstallUidEncrypted", uids.installUidEncrypted);
    		json.put("UserUidEncrypted", uids.userUidEncrypted);
    		json.put("Latitude", this.Latitude);
    		json.put("Longitude", this.Longitude);
    		json.put("Accuracy", this.Accuracy);
    		json.put("DistanceAway", this.DistanceAway);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	this.submitDataAsync(serviceUrl, json);
    }
	
	/**
	 * Any reply body is ignored; listeners always receive null.
	 */
	@Override
	protected void dataSubmitted()
	{
		//Return the result to the calling activity
		OnAsyncDataSubmitted(null);
	}
}

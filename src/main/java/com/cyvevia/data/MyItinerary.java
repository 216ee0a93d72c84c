/*
 * Reads, reorders, saves and deletes the user's itinerary of attractions. GetMyItinerary fetches
 * the list with the encoded uids, and dataReceived fills only AttractionId, AttractionName and
 * HasVisited, leaving other fields at their defaults (MyItineraryId is 0). move reorders a list
 * locally, Save with a list posts the whole list as one JSON array, Save with only a context posts
 * this single entry, and Delete posts this entry's ids. Every submission reports back through the
 * no-argument dataSubmitted with a null result, and failures reach OnAsyncDataError.
 */
package com.cyvevia.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyItinerary extends AsyncDataBase<ArrayList<MyItinerary>,ArrayList<MyItinerary>> {
	
	public int AttractionId;
	public int MyItineraryId;
	public String AttractionName;
	public String AttractionDescription;
	public String AttractionUrl;
	public String ImageFullUrl;
	public int UserId;
	public boolean HasVisited;
	public int Priority;
	public int Order;
	public Date LastUpdated;
	public String DeviceUidEncrypted;
	public String InstallUidEncrypted;
	public String UserUidEncrypted;
	
	public void GetMyItinerary(Context context)
	{
		Uids uids = new Uids(context);
		String deviceUid = uids.deviceUidEncryptedUrlEncoded;
		String installUid = uids.installUidEncryptedUrlEncoded;
		String userUid = uids.userUidEncryptedUrlEncoded;
		String serviceUrl = Constants.REST_URL + "/MyItinerary/?deviceUid=" + deviceUid + "&installUid=" + installUid + "&userUid=" + userUid;
		this.getDataAsync(serviceUrl);
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void dataReceived(JSONArray json)
	{
		//Parse the JSON object
		ArrayList<MyItinerary> itineraryList = new ArrayList<MyItinerary>();
    	try {
	    	// A JSONException stops the loop, so the delivered list keeps only the entries parsed
	    	// before the failing element.
	    	for (int i = 0; i < json.length(); i++) {
	    		MyItinerary itinerary = new MyItinerary();
	    		itinerary.AttractionId = json.getJSONObject(i).getInt("AttractionId");
	    		itinerary.AttractionName = json.getJSONObject(i).getString("AttractionName");
	    		itinerary.HasVisited = json.getJSONObject(i).getBoolean("HasVisited");
	    		itineraryList.add(itinerary);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		//Return the result to the calling activity
		OnAsyncDataReceived(itineraryList);
	}
	
	/**
	 * Removing first shifts later items down, so newPosition indexes the shortened list; for
	 * [A,B,C,D], move(0,2) gives [B,C,A,D]. An index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public static void move(int oldPosition, int newPosition, ArrayList<MyItinerary> myItinerary)
	{
		MyItinerary item = myItinerary.get(oldPosition);
        myItinerary.remove(oldPosition);
        myItinerary.add(newPosition, item);
	}
	
	public void Save(ArrayList<MyItinerary> myItinerary, Context context)
	{
		String serviceUrl = Constants.REST_URL + "/MyItinerary/";
		JSONArray jsonArray = new JSONArray();
		
        // The array keeps the list's order, so an order changed with move is reflected in what is
        // sent.
        for(MyItinerary mi : myItinerary)
        {
        	JSONObject json = new JSONObject();
	    	Uids uids = new Uids(context);
	    	// A JSONException drops only this entry from the array; the remaining entries are
	    	// still sent.
	    	try {
	    		json.put("AttractionId", mi.AttractionId);
	    		json.put("HasVisited", mi.HasVisited);
	    		// Request bodies use the deviceUidEncrypted fields, while the query strings use
	    		// the UrlEncoded ones.
	    		json.put("DeviceUidEncrypted", uids.deviceUidEncrypted);
	    		json.put("InstallUidEncrypted", uids.installUidEncrypted);
	    		json.put("UserUidEncrypted", uids.userUidEncrypted);
	    		// DisplayName is always sent as an empty string.
	    		json.put("DisplayName", "");
	    		json.put("MyItineraryId", mi.MyItineraryId);
	    		jsonArray.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        // The whole list goes out in one request through submitArrayAsync rather than one per
        // entry.
        this.submitArrayAsync(serviceUrl, jsonArray);
    }
	
	public void Save(Context context)
	{
		String serviceUrl = Constants.REST_URL + "/MyItinerary/Single";
		JSONObject json = new JSONObject();
    	Uids uids = new Uids(context);
    	// On a JSONException the partly filled object is still submitted below.
    	try {
    		json.put("AttractionId", this.AttractionId);
    		json.put("HasVisited", this.HasVisited);
    		json.put("DeviceUidEncrypted", uids.deviceUidEncrypted);
    		json.put("InstallUidEncrypted", uids.installUidEncrypted);
    		json.put("UserUidEncrypted", uids.userUidEncrypted);
    		json.put("DisplayName", "");
    		json.put("MyItineraryId", this.MyItineraryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	this.submitDataAsync(serviceUrl, json);
    }
	
	public void Delete(Context context)
	{
		String serviceUrl = Constants.REST_URL + "/MyItinerary/Delete";
		JSONObject json = new JSONObject();
    	Uids uids = new Uids(context);
    	// Unlike Save, no HasVisited or DisplayName is sent; only the ids identify the entry.
    	try {
    		json.put("AttractionId", this.AttractionId);
    		json.put("DeviceUidEncrypted", uids.deviceUidEncrypted);
    		json.put("InstallUidEncrypted", uids.installUidEncrypted);
    		json.put("UserUidEncrypted", uids.userUidEncrypted);
    		json.put("MyItineraryId", this.MyItineraryId);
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
	
	/**
	 * Failures are forwarded unchanged to the error listener.
	 */
	@Override
	protected void errorOccured()
	{
		OnAsyncDataError();
	}
}

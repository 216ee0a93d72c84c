/*
 * Fetches map markers for one location type and turns each into a Google Maps OverlayItem.
 * GetLocations queries Locations/ListV2 with resort fixed at 4, park and land at 0, and the
 * encoded uids. dataReceived builds one MapLocation per array element with its attraction id,
 * name, coordinate text and visited flag and passes the list to OnAsyncDataReceived.
 * ConvertToOverlayItem is then called on a result to produce its positioned, styled marker.
 */
package com.cyvevia.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.cyvevia.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MapLocation extends AsyncDataBase<List<MapLocation>,List<MapLocation>> {
	
	public int AttractionId;
	public String AttractionName;
	/**
	 * Latitude and Longitude stay as the text received and are parsed only in
	 * ConvertToOverlayItem.
	 */
	public String Latitude;
	public String Longitude;
	public boolean HasVisited;
	
	public void GetLocations(int locationTypeId, Context context)
	{
		Uids uids = new Uids(context);
		String deviceUid = uids.deviceUidEncryptedUrlEncoded;
		String installUid = uids.installUidEncryptedUrlEncoded;
		String userUid = uids.userUidEncryptedUrlEncoded;
		String serviceUrl = Constants.REST_URL + "/Locations/ListV2?resort=4&park=0&land=0&type=" + Integer.valueOf(locationTypeId).toString() + "&deviceUid=" + deviceUid + "&installUid=" + installUid + "&userUid=" + userUid;
    	this.getDataAsync(serviceUrl);
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void dataReceived(JSONArray json)
	{
		//Parse the JSON object
		List<MapLocation> locationList = new ArrayList<MapLocation>();
    	try {
	    	// A JSONException stops the loop, so the delivered list keeps only the locations
	    	// parsed before the failing element.
	    	for (int i = 0; i < json.length(); i++) {
	    		MapLocation location = new MapLocation();
	    		location.AttractionId = json.getJSONObject(i).getInt("AttractionId");
	    		location.AttractionName = json.getJSONObject(i).getString("AttractionName");
	    		location.Latitude = json.getJSONObject(i).getString("Latitude");
	    		location.Longitude = json.getJSONObject(i).getString("Longitude");
	    		location.HasVisited = json.getJSONObject(i).getBoolean("HasVisited");
	    		locationList.add(location);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		//Return the result to the calling activity
		OnAsyncDataReceived(locationList);
	}
	
	public OverlayItem ConvertToOverlayItem(Context c)
	{
		// Text that is not a number makes Double.parseDouble throw NumberFormatException here.
		Double lat = Double.parseDouble(this.Latitude);
		Double lng = Double.parseDouble(this.Longitude);
		// GeoPoint takes integer microdegrees, so the degrees are scaled by a million and
		// truncated; a latitude of 28.5 becomes 28500000.
		GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		// The attraction name is the item title and the snippet is left empty.
		OverlayItem overlayitem = new OverlayItem(point, this.AttractionName, "");
		Drawable marker;
		// Visited places show the checkbox drawable, all others the marker drawable.
		if(this.HasVisited)
			marker = c.getResources().getDrawable(R.drawable.checkbox);
		else 
			marker = c.getResources().getDrawable(R.drawable.marker);
		// Centering the bounds on the point makes the image sit over the coordinate; a 40 by 30
		// drawable gets bounds -20, -15, 20, 15.
		marker.setBounds(
    			marker.getIntrinsicWidth() / -2,
    		    marker.getIntrinsicHeight() / -2,
    		    marker.getIntrinsicWidth() / 2,
    		    marker.getIntrinsicHeight() / 2);
		overlayitem.setMarker(marker);
		return overlayitem;
	}
}

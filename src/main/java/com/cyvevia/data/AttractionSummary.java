/*
 * Holds the summary fields that summary and detail records share, fetches them for one id, and
 * tracks distance from the user. getAttractionSummary builds a SummaryV2 URL and starts the async
 * fetch. dataReceived parses the reply and passes this object, cast to T, to listeners.
 * UpdateDistanceAway derives distance values from PhysicalLocations through DistanceAway and
 * stores them for the UpdateableDistance getters. Subclasses override parseJsonData and call it
 * through super.
 */
package com.cyvevia.data;

import android.content.Context;
import android.location.Location;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttractionSummary<T,K> extends AsyncJSONObjectBase<T,K> implements UpdateableDistance
{
	public int AttractionId;
	public String Name;
	public String SubTitle;
	public String DistanceAway;
	public String DistanceAwayAsShortHtmlString;
	public double MetersAway;
	public String SiteUrl;
	public String ImageFullUrl;
	public int Type;
	public List<PhysicalLocation> PhysicalLocations;
	
	@Override 
	public double getMetersAway() { return MetersAway; }
	
	@Override
	public String getDistanceAwayAsShortHtmlString() { return DistanceAwayAsShortHtmlString; }

	/**
	 * Only set and read through the UpdateableDistance accessors. UpdateDistanceAway takes its
	 * location as an argument rather than reading this field.
	 */
	private Location mUserCurrentLocation;
	
	@Override
	public void setUserCurrentLocation(Location userCurrentLocation) { mUserCurrentLocation = userCurrentLocation; }

	@Override
	public Location getUserCurrentLocation() { return mUserCurrentLocation; }
	

	public void getAttractionSummary(int id, Context applicationContext)
	{
		Uids u = new Uids(applicationContext);
		String encryptedDeviceUid = u.deviceUidEncryptedUrlEncoded;
		String encryptedInstallUid = u.installUidEncryptedUrlEncoded;
		String encryptedUserUid = u.userUidEncryptedUrlEncoded;
				
		String url = Constants.REST_URL + "/Attractions/SummaryV2?id=" + Integer.valueOf(id).toString() + "&deviceUid=" + encryptedDeviceUid + "&installUid=" + encryptedInstallUid + "&userUid=" + encryptedUserUid;
		
		getDataAsync(url);
	}
	
	/**
	 * Call after a reply is parsed; until then PhysicalLocations is null.
	 */
	public void UpdateDistanceAway(Location userCurrentLocation)
	{
		DistanceAway da = new DistanceAway(PhysicalLocations, userCurrentLocation);
		
		this.MetersAway = da.MetersAway;
		this.DistanceAway = da.DistanceAway;
		this.DistanceAwayAsShortHtmlString = da.DistanceAwayAsShortHtmlString;
	}
	
	protected void dataReceived(JSONObject json) 
	{
		parseJsonData(json);
		
		// This cast is unchecked and holds only when T is this object's own type, as it is for
		// AttractionDetail.
		this.OnAsyncDataReceived((T) this);
	}
	
	protected void parseJsonData(JSONObject result) 
	{
				
		try 
		{ 
			this.AttractionId = result.getInt("AttractionId");
			this.Name = result.getString("Name");
			this.SubTitle = result.getString("SubTitle");

			// An absent or null ImageFullUrl becomes "", so callers get an empty string rather
			// than null.
			if(!result.isNull("ImageFullUrl"))
				this.ImageFullUrl = result.getString("ImageFullUrl");
			else
				this.ImageFullUrl = "";
			
			if(this.ImageFullUrl == null)
				this.ImageFullUrl = "";
			
			// A missing SiteUrl falls back to Constants.HOME_URL.
			if(!result.isNull("SiteUrl"))
				this.SiteUrl = result.getString("SiteUrl");
			else
				this.SiteUrl = Constants.HOME_URL;
			
			
			this.Type = result.getInt("Type");
			
			// Required: a missing PhysicalLocations array throws, and PhysicalLocations keeps its
			// previous value.
			JSONArray physLocations = result.getJSONArray("PhysicalLocations");
			this.PhysicalLocations = PhysicalLocation.ParsePhysicalLocations(physLocations);
						
		} 
			catch (JSONException e) 
			{ 
				e.printStackTrace();
			}
	}
}

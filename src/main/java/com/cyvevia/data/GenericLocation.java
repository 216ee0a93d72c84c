/*
 * Loads groups of attractions from the Attractions/List endpoint and keeps their distance data
 * current. Each GetGenericLocations overload builds the query with resort fixed at 4, using park 9
 * and land 0 where the caller gives none. dataReceived turns every array element into a new
 * GenericLocation with its id, description and parsed Attraction list, so the instance that made
 * the request acts only as the loader. The static helpers then work over such a result list: one
 * refreshes each attraction's distance and stored user location, the other sorts the attractions
 * inside each group with DistanceComparator.
 */
package com.cyvevia.data;

import android.location.Location;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class GenericLocation extends AsyncDataBase<List<GenericLocation>,List<GenericLocation>> {
	
	/**
	 * Holds the last list this loader delivered from dataReceived.
	 */
	private List<GenericLocation> genericLocations;
	
	public int GenericLocationId;
	public String Description;
	/**
	 * Set only on instances built in dataReceived; on the loader itself it stays null.
	 */
	public List<Attraction> Attractions;
	
	public void GetGenericLocations(int locationType, int sort)
	{
		// For locationType 3 and sort 1 the query ends in resort=4&park=9&land=0&type=3&sort=1.
		this.getDataAsync(Constants.REST_URL + "/Attractions/List?resort=4&park=9&land=0&type=" + Integer.valueOf(locationType).toString() + "&sort=" + Integer.valueOf(sort).toString());
	}
	
	public void GetGenericLocations(int locationType, int sort, int park)
	{
		// Same as above but with the caller's park; for park 5 the query ends in
		// park=5&land=0&type=3&sort=1.
		this.getDataAsync(Constants.REST_URL + "/Attractions/List?resort=4&park=" + Integer.valueOf(park).toString() +"&land=0&type=" + Integer.valueOf(locationType).toString() + "&sort=" + Integer.valueOf(sort).toString());
	}
	
	public void GetGenericLocations(int locationType, int sort, int park, int land)
	{
		String serviceUrl = Constants.REST_URL + "/Attractions/List?resort=4&park=" + Integer.valueOf(park).toString() +"&land=" + Integer.valueOf(land).toString() + "&type=" + Integer.valueOf(locationType).toString() + "&sort=" + Integer.valueOf(sort).toString();
    	this.getDataAsync(serviceUrl);
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void dataReceived(JSONArray json)
	{
		//Parse the JSON object
		List<GenericLocation> genericLocationList = new Vector<GenericLocation>();
		try {
	    	// A JSONException stops the loop, so the delivered list keeps only the groups parsed
	    	// before the failing element.
	    	for (int i = 0; i < json.length(); i++) {
	    		GenericLocation gl = new GenericLocation();
	    		gl.GenericLocationId = json.getJSONObject(i).getInt("Id");
	    		gl.Description = json.getJSONObject(i).getString("Description");
	    		// Each group's own Attractions array is parsed along with the group id just read.
	    		gl.Attractions = Attraction.ParseAttractions(json.getJSONObject(i).getJSONArray("Attractions"), gl.GenericLocationId);
	    		genericLocationList.add(gl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		//Return the result to the calling activity
		genericLocations = genericLocationList;
		OnAsyncDataReceived(genericLocationList);
	}
	
	/**
	 * Works on this group's Attractions, which must have been filled by dataReceived.
	 */
	private void UpdateDistanceAway(Location userCurrentLocation)
	{
		for(Attraction a : this.Attractions)
        {
        	a.UpdateDistanceAway(userCurrentLocation);
        	a.setUserCurrentLocation(userCurrentLocation);
        }
	}
	
	/**
	 * Each group delegates to its private instance method, so every element must be a group that
	 * came from dataReceived.
	 */
	public static void UpdateDistanceAway(List<GenericLocation> genericLocations, Location userCurrentLocation)
	{
		for(GenericLocation gl : genericLocations)
        {
        	gl.UpdateDistanceAway(userCurrentLocation);
        }
	}
	
	public static void sortByDistanceAway(List<GenericLocation> genericLocations)
	{
		for(GenericLocation gl : genericLocations)
        {
        	// Sorting is in place and per group; the order of the groups themselves is not
        	// changed.
        	Collections.sort(gl.Attractions, new DistanceComparator());
        }
	}
}

/*
 * Holds one attraction parsed from JSON together with its distance from the user, exposed through
 * UpdateableDistance. ParseAttractions builds one Attraction per array element. UpdateDistanceAway
 * stores the values a DistanceAway computes from PhysicalLocations and a given location, and the
 * getters return those stored values.
 */
package com.cyvevia.data;

import android.location.Location;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attraction implements UpdateableDistance {
	private Location mUserCurrentLocation;

	@Override
	public void setUserCurrentLocation(Location currentLocation) {
		mUserCurrentLocation = currentLocation;	
	}
	
	@Override
	public Location getUserCurrentLocation() {
		return mUserCurrentLocation;	
	}

	@Override
	public double getMetersAway() {
		// Returns 0 until UpdateDistanceAway has run, since the field starts at its default value.
		return MetersAway;
	}
	
	@Override
	public String getDistanceAwayAsShortHtmlString() {
		return DistanceAway;
	}
	
	public int ParentGenericLocationId;
	public int AttractionId;
	public String Description;
	public int Type;
	public List<PhysicalLocation> PhysicalLocations;
	public double MetersAway;
	public String DistanceAway;
	public String DistanceAwayWithBearing;
	
	public static List<Attraction> ParseAttractions(JSONArray jsonArray, int genericLocationId)
	{
		Vector<Attraction> items = new Vector<Attraction>();
        // Each element yields exactly one item, and items keep the array's order.
        for (int i=0; i < jsonArray.length(); i++)
        {
            JSONObject o = jsonArray.optJSONObject(i);
            if (o == null) o = new JSONObject();	// not an object: parsed like one with no keys
            Attraction item = new Attraction();

            // Keys are read in order, and a missing or mistyped key skips the rest, so the item
            // keeps only what was set before it. For example, an element without "Type" keeps its
            // Id and Description, but Type stays 0 and PhysicalLocations stays null, and the item
            // is still added.
            try {
            	item.ParentGenericLocationId = genericLocationId;
				item.AttractionId = o.getInt("Id");
				item.Description = o.getString("Description");
				item.Type = o.getInt("Type");
				
				item.PhysicalLocations = PhysicalLocation.ParsePhysicalLocations(o.getJSONArray("PhysicalLocations"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			items.add(item);
        }

		return items;
		
	}

	@Override
	public void UpdateDistanceAway(Location location) {
		DistanceAway distanceAway = new DistanceAway(PhysicalLocations, location);
		this.MetersAway = distanceAway.MetersAway;
		this.DistanceAway = distanceAway.DistanceAway;
		this.DistanceAwayWithBearing = distanceAway.DistanceAwayWithBearing;
	}
}

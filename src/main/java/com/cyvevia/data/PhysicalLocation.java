/*
 * Holds a latitude and longitude as strings parsed from JSON, picks the entry nearest a given
 * location, and turns a point into a map overlay marker for an attraction.
 */
package com.cyvevia.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.cyvevia.R;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalLocation {

	public String latitude;
	public String longitude;
	
	public static List<PhysicalLocation> ParsePhysicalLocations(JSONArray entities)
	{
		Vector<PhysicalLocation> listings = new Vector<PhysicalLocation>();
		for (int i=0; i<entities.length(); i++)
		{
			JSONObject o = entities.optJSONObject(i);
			PhysicalLocation item = new PhysicalLocation();
			
			// Every array entry adds one item, and a missing Latitude or Longitude key leaves that
			// field null while the item is still added.
			try {
				item.latitude = o.getString("Latitude");
				item.longitude = o.getString("Longitude");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			listings.add(item);
		}
		
		return listings;
	}
	
	public static Location GetClosestLocation(List<PhysicalLocation> physicalLocations, Location location)
	{
		Location closestLocation = null;
		if (physicalLocations != null)
		{
			// Linear scan: the first entry seeds the result and a later one replaces it only when
			// strictly closer, so ties keep the earlier entry, and an empty list returns null.
			for (PhysicalLocation pl : physicalLocations)
			{
				Location currentLocation = new Location("com.cyvevia.diomobile");
				currentLocation.setLatitude(Float.valueOf(pl.latitude).floatValue());
				currentLocation.setLongitude(Float.valueOf(pl.longitude).floatValue());
				
				if (closestLocation == null)
				{
					closestLocation = currentLocation;
				} else
				{
					if (location.distanceTo(currentLocation) < location.distanceTo(closestLocation))
					{
						closestLocation = currentLocation; 
					}
				}
			}
				
			return closestLocation;	
		} 
		
		return null;
	}
	
	public OverlayItem ConvertToOverlayItem(Context context, AttractionDetail attractionDetail)
	{
		  Double lat = Double.parseDouble(this.latitude);
		  Double lon = Double.parseDouble(this.longitude); 
		  
		  // Degrees become integer microdegrees, truncated toward zero, so 45.1234567 gives
		  // 45123456.
		  GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		  
		  OverlayItem overlayitem = new OverlayItem(point, attractionDetail.Name, "");
		  
		  Drawable marker; 
		  // Visited attractions get the checkbox drawable instead of the plain marker.
		  if (attractionDetail.HasVisited)
		  {
			  marker = context.getResources().getDrawable(R.drawable.checkbox);
		  } else
		  {
			  marker = context.getResources().getDrawable(R.drawable.marker);
		  }
		  
		  // Centers the drawable on the point: a 32-pixel-wide marker spans -16 to 16, and a
		  // 33-pixel one also spans -16 to 16 because of integer division.
		  marker.setBounds(marker.getIntrinsicWidth() / -2,
		                   marker.getIntrinsicHeight() / -2,
		                   marker.getIntrinsicWidth() / 2,
		                   marker.getIntrinsicHeight() / 2);
		         
		  overlayitem.setMarker(marker);
		  
		  return overlayitem;
	}
	
}

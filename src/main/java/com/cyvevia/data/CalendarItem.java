/*
 * Converts a JSON array of calendar item objects into a Vector of CalendarItem, one per element,
 * in order.
 */
package com.cyvevia.data;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarItem {

	public int calendarItemId;
	public String description;
	public String detailDescription;
	public String location;
	public String attractionId;	
	
	public static Vector<CalendarItem> ParseCalendarItems(JSONArray jArray) {
		
		Vector<CalendarItem> items = new Vector<CalendarItem>();		
		
		for( int i=0; i < jArray.length();i++)
		{
			JSONObject  oneObj = jArray.optJSONObject(i);

			CalendarItem temp = new CalendarItem();

			try {
				// A missing key throws JSONException after the earlier fields are set, and the
				// partly filled item is still added. AttractionId is read as a string, not an int.
				temp.calendarItemId = oneObj.getInt("Id");
				temp.description = oneObj.getString("Description");
				temp.detailDescription = oneObj.getString("DetailDescription");
				temp.location = oneObj.getString("Location");
				temp.attractionId = oneObj.getString("AttractionId");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			items.add(temp);
		}
		return items;
	}
	
}

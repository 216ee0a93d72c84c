/*
 * Turns a JSON array into DnnGroupItem objects, in order.
 */
package com.cyvevia.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnnGroupItem {

	public int ItemId;
	public String Description;	
	
	public static ArrayList<DnnGroupItem> ParseDnnGroupItems(JSONArray jArray) {
		
		ArrayList<DnnGroupItem> groupItems = new ArrayList<DnnGroupItem>();		
		
		for( int i=0; i < jArray.length();i++)
		{
			JSONObject  oneObj = jArray.optJSONObject(i);

			DnnGroupItem temp = new DnnGroupItem();

			try {
				// A missing key is logged, and the item is still added with whatever fields were
				// read before it.
				temp.ItemId = oneObj.getInt("Id");
				temp.Description = oneObj.getString("Description");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			groupItems.add(temp);
		}
		return groupItems;
	}	
}

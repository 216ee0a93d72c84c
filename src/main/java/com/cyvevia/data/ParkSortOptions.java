/*
 * Fetches park sort options from the REST service and hands them to async listeners as a list of
 * string maps, each with "Id" and "Description" keys.
 */
package com.cyvevia.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ParkSortOptions extends AsyncDataBase<ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>>{

	public int sortId;
	public String sortDescription;
	
	public void GetParkSortOptions()
	{
		String url = Constants.REST_URL;
		url += "/Attractions/ParkOptions?resort=4";
		getDataAsync(url); 
	}
	
	@Override
	protected void dataReceived(JSONArray data) {
		ArrayList<HashMap<String, String>> sortList = new ArrayList<HashMap<String, String>>();
		
		try {
			for(int i = 0; i < data.length(); i++)
			{
				// Each JSON entry becomes one map, and the numeric Id is stored as its decimal
				// string, so an Id of 7 is kept as "7".
				ParkSortOptions pso = new ParkSortOptions();
				pso.sortId = (data.getJSONObject(i).getInt("Id"));
				pso.sortDescription = (data.getJSONObject(i).getString("Description"));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Id", Integer.toString(pso.sortId));
				map.put("Description", pso.sortDescription);
				sortList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Also runs after a parse error, so listeners get the entries read before the failing one,
		// or an empty list.
		OnAsyncDataReceived(sortList);
	}

}

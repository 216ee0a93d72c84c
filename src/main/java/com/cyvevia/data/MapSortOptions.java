/*
 * Fetches the sort options from Locations/SortOptionsV2 and delivers them as a list of string
 * maps, each holding the keys "Id" and "Description". GetLocationTypeOptions starts the request
 * and dataReceived builds one map per array element before passing the list to
 * OnAsyncDataReceived.
 */
package com.cyvevia.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MapSortOptions extends AsyncDataBase<ArrayList<HashMap<String, String>>,ArrayList<HashMap<String, String>>> {
	
	public int sortId;
	public String sortDescription;
	
	public void GetLocationTypeOptions()
	{
		this.getDataAsync(Constants.REST_URL + "/Locations/SortOptionsV2");
    }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void dataReceived(JSONArray json)
	{
		//Parse the JSON object
		ArrayList<HashMap<String, String>> sortList = new ArrayList<HashMap<String, String>>();
    	try {
	    	for (int i = 0; i < json.length(); i++) {
	    		// The temporary instance only holds the two values while the map is built; the
	    		// loader's own sortId and sortDescription are never set.
	    		MapSortOptions mso = new MapSortOptions();
	    		mso.sortId = json.getJSONObject(i).getInt("Id");
	    		mso.sortDescription = json.getJSONObject(i).getString("Description");
	    		
	    		HashMap<String, String> map = new HashMap<String, String>();
	    		// Every map value is a String, so the id is stored as decimal text; 3 becomes "3".
	    		map.put("Id", Integer.toString(mso.sortId));
	    		map.put("Description", mso.sortDescription);
	    		
	    		sortList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		//Return the result to the calling activity
		OnAsyncDataReceived(sortList);
	}
}

/*
 * Fetches the sort options for one attraction type, given by typeId in the query, and delivers
 * them to listeners as a list of maps keyed "Id" and "Description".
 */
package com.cyvevia.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class TypeSortOptions extends AsyncDataBase<ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>>{

	public int sortId;
	public String sortDescription;
	
	public void GetTypeSortOptions(int typeId)
	{
		String url = Constants.REST_URL;
		url += "/Attractions/SortOptions?type=" + typeId;
		getDataAsync(url); 
	}
	
	@Override
	protected void dataReceived(JSONArray data) {
		ArrayList<HashMap<String, String>> sortList = new ArrayList<HashMap<String, String>>();
		
		try {
			for(int i = 0; i < data.length(); i++)
			{
				TypeSortOptions tso = new TypeSortOptions();
				// The integer Id is stored as its decimal string, so an Id of 3 is kept as "3".
				tso.sortId = (data.getJSONObject(i).getInt("Id"));
				tso.sortDescription = (data.getJSONObject(i).getString("Description"));
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Id", Integer.toString(tso.sortId));
				map.put("Description", tso.sortDescription);
				sortList.add(map);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Also reached after a parse error, delivering whatever entries came before the bad one.
		OnAsyncDataReceived(sortList);
	}

}

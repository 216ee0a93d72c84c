/*
 * Requests the resort guide from the REST service and turns its JSON array into DnnGroup objects,
 * each with an id, a description and an item list parsed by DnnGroupItem.
 */
package com.cyvevia.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DnnGroup extends AsyncDataBase<List<DnnGroup>, List<DnnGroup>> {

	public int GroupId;	
	public String Description;
	public ArrayList<DnnGroupItem> GroupItems;

	
	public void GetDnnGroups() {

		String serviceUrl = Constants.REST_URL + "/ResortGuide";
		this.getDataAsync(serviceUrl);
	}

	@Override
	protected void dataReceived(JSONArray data) {

		ArrayList<DnnGroup> groupList = new ArrayList<DnnGroup>();

		try {
			for (int i = 0; i < data.length(); i++) {
			
				DnnGroup tmpGroup = new DnnGroup();				
				tmpGroup.GroupId = data.getJSONObject(i).getInt("Id");
				tmpGroup.Description = data.getJSONObject(i).getString("Description");

				JSONArray jGroupItems = data.getJSONObject(i).getJSONArray("Items");
				
				tmpGroup.GroupItems = DnnGroupItem.ParseDnnGroupItems(jGroupItems);	
				
				groupList.add(tmpGroup);

			}

		} catch (JSONException e) {
			// A parse error ends the loop, and the groups built before it are still delivered.
			e.printStackTrace();
		}

		OnAsyncDataReceived(groupList);

	}
}

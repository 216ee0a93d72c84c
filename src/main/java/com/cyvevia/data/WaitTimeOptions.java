/*
 * Builds the entries for a wait-time picker, each a map with "Id" and "Description" keys, in
 * display order: a placeholder whose Id is NO_SELECTION, then Closed (-1), No Wait (0) and
 * five-minute steps.
 */
package com.cyvevia.data;

import java.util.ArrayList;
import java.util.HashMap;

public class WaitTimeOptions {
	public int waitTimeOptionId;
	public String waitTimeDescription;
	public static String NO_SELECTION = "-999";
	
	public static ArrayList<HashMap<String, String>> GetWaitTimeOptions() {
		
		ArrayList<HashMap<String, String>> waitTimeList = new ArrayList<HashMap<String, String>>();
		
		// Select
		HashMap<String, String> makeSelectionMap = new HashMap<String, String>();
		makeSelectionMap.put("Id", NO_SELECTION);
		makeSelectionMap.put("Description", "Select an Updated Wait Time");
		waitTimeList.add(makeSelectionMap);
		
		// Closed
		HashMap<String, String> closedMap = new HashMap<String, String>();
		closedMap.put("Id", "-1");
		closedMap.put("Description", "Closed");
		waitTimeList.add(closedMap);

		// No wait
		HashMap<String, String> noWaitMap = new HashMap<String, String>();
		noWaitMap.put("Id", "0");
		noWaitMap.put("Description", "No Wait");
		waitTimeList.add(noWaitMap);
		
		// The loop runs i from 1 to 35, giving Ids 5 through 175; for example, i=3 yields Id "15"
		// with "15 minutes". The list ends with 38 entries.
		for (int i=1; i<36; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Id", Integer.toString(i*5));
			map.put("Description", Integer.toString(i*5) + " minutes");
			
			waitTimeList.add(map);
		}
		
		return waitTimeList;
	}
}

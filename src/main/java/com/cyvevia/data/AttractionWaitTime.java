/*
 * Fetches current wait times for all attractions in one request and formats each one as an HTML
 * snippet for display. GetWaitTimes starts the async fetch. dataReceived builds one
 * AttractionWaitTime per array element, wraps its text in markup chosen by WaitTimeRounded, and
 * delivers the list through OnAsyncDataReceived.
 */
package com.cyvevia.data;

import android.text.format.DateFormat;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class AttractionWaitTime extends AsyncDataBase<List<AttractionWaitTime>,List<AttractionWaitTime>> 
{
	public int AttractionId;
	public String AttractionName;
	public int WaitTimeInMinutes;
	public String WaitTimeAsString;
	public int WaitTimeRounded;
	public String DeviceUid;
	public String Installuid;
	public String UserUid;
	public String DisplayName;
	public Date DateSubmitted;
	public String DateSubmittedAsString;
	
	public double latitude;
	public double longitude;
	public double accuracy;
	public double distanceAway;

	public void GetWaitTimes() 
	{
		String url = Constants.REST_URL + "/AttractionWaitTime/";
		
		getDataAsync(url);
	}
	
	protected void dataReceived(JSONArray json) 
	{
		List<AttractionWaitTime> wts = new Vector<AttractionWaitTime>();

		try 
		{	
			// A JSONException on any element ends the loop; the entries parsed before it are still
			// delivered.
			for(int i = 0; i < json.length(); i++)
			{
				AttractionWaitTime awt = new AttractionWaitTime();
				awt.AttractionId = json.getJSONObject(i).getInt("AttractionId");
				awt.WaitTimeInMinutes = json.getJSONObject(i).getInt("WaitTimeInMinutes");
				awt.WaitTimeAsString = json.getJSONObject(i).getString("WaitTimeAsString");
				awt.WaitTimeRounded = json.getJSONObject(i).getInt("WaitTimeRounded");
							
				String dateSubmitted = json.getJSONObject(i).getString("DateSubmitted");
				
				// An empty DateSubmitted skips date parsing, so DateSubmitted and
				// DateSubmittedAsString stay unset.
				if(!dateSubmitted.equals(""))
				{
					awt.DateSubmitted = JsonClient.deserializeDate(dateSubmitted);
					// "h:mm:ss a" gives a 12-hour time with an AM/PM marker and no date.
					awt.DateSubmittedAsString = (String)DateFormat.format("h:mm:ss a", awt.DateSubmitted);
				}
				
				// Positive values and -1 get big bold text with the submit time below it. Zero
				// gets plain bold, and -2 replaces the time with "wait time". Any other negative
				// value keeps the server string unchanged. For example, 15 with "15 min" and a
				// time of 2:05:00 PM gives "<b><big>15 min</big></b><br><small>2:05:00
				// PM</small>".
				if(awt.WaitTimeRounded > 0)
					awt.WaitTimeAsString = "<b><big>" + awt.WaitTimeAsString + "</big></b><br><small>" + awt.DateSubmittedAsString + "</small>";
				else if(awt.WaitTimeRounded == 0)
					awt.WaitTimeAsString = "<b>" + awt.WaitTimeAsString + "</b><br><small>" + awt.DateSubmittedAsString + "</small>";
				else if(awt.WaitTimeRounded == -1)
					awt.WaitTimeAsString = "<b><big>" + awt.WaitTimeAsString + "</big></b><br><small>" + awt.DateSubmittedAsString + "</small>";
				else if(awt.WaitTimeRounded == -2)
					awt.WaitTimeAsString = "<b><big>" + awt.WaitTimeAsString + "</big></b><br><small>wait time</small>";
				
				awt.DisplayName = json.getJSONObject(i).getString("DisplayName");
				
				wts.add(awt);					
			}
								
		} 
			catch (JSONException e) 
			{ 
				e.printStackTrace();
			}
		
		this.OnAsyncDataReceived(wts);
	}
}

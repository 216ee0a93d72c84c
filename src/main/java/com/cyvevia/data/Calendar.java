/*
 * Fetches calendar entries for one day and turns the JSON array into Calendar objects, each
 * holding items parsed by CalendarItem. GetCalendar stores the requested date on the instance and
 * dataReceived reuses it, so both must run on the same object.
 */
package com.cyvevia.data;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class Calendar extends AsyncDataBase<List<Calendar>, List<Calendar>> {

	public int calendarId;
	public String description;
	public List<CalendarItem> items;

	public void GetCalendar(int month, int day, int year) {
		_month = month;
		_day = day;
		_year = year;

		// The month is zero-based like java.util.Calendar, so 1 is added for the URL: month 11,
		// day 3 yields "12-3-" then the year.
		String monthNum = String.valueOf(_month + 1);
		String dayNum = String.valueOf(_day);
		String yearNum = String.valueOf(_year);

		String currentDateAsString = monthNum + "-" + dayNum + "-" + yearNum;

		String 	serviceUrl = Constants.REST_URL + "/Calendar/" + currentDateAsString;

		this.getDataAsync(serviceUrl);
	}

	int _month;
	int _day;
	int _year;

	@Override
	protected void dataReceived(JSONArray data) {

		List<Calendar> calendarList = new Vector<Calendar>();

		try {
			for (int i = 0; i < data.length(); i++) {
				Calendar c = new Calendar();
				c.calendarId = data.getJSONObject(i).getInt("Id");

				// The first entry's description is replaced by the requested date, written out as
				// weekday, month name, day and year; the rest keep the server's Description.
				if (i == 0) {

					java.util.Calendar cal = java.util.Calendar.getInstance();
					cal.set(_year, _month, _day);

					SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
					c.description = sdf.format(cal.getTime());
				} else {
					c.description = data.getJSONObject(i).getString("Description");

				}
				c.items = CalendarItem.ParseCalendarItems(data.getJSONObject(i).getJSONArray("Items"));
				calendarList.add(c);

			}

		} catch (JSONException e) {
			// A parse error ends the loop, and the entries built so far are still delivered.
			e.printStackTrace();
		}

		OnAsyncDataReceived(calendarList);

	}

}

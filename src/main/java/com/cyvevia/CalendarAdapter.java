/*
 * Adapter for one section of calendar rows. It binds each CalendarItem's description, optional
 * location, disclosure icon and detail text into a calendar_row view, reusing recycled views.
 */
package com.cyvevia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevia.data.CalendarItem;

import java.util.List;

public class CalendarAdapter extends BaseAdapter {
	private List<CalendarItem> calendarList;
	private Context context;
	
	public CalendarAdapter(Context context, List<CalendarItem> calendarItemList) {
		this.calendarList = calendarItemList;
		this.context = context;
	}

	public int getCount() {
		return calendarList.size();
	}

	public CalendarItem getItem(int position) {
		return calendarList.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable if the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CalendarItem currentItem = calendarList.get(position);
		
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_row, null);
		}

		//Set the description
		TextView descriptionTextView = (TextView)v.findViewById(R.id.description);
		descriptionTextView.setText(currentItem.description);
		
		
		//Set the location
		if ((currentItem.location != null) && !currentItem.location.equals("null")) {
			TextView locationTextView = (TextView)v.findViewById(R.id.LocationTextView);
			locationTextView.setText(currentItem.location);
			locationTextView.setVisibility(View.VISIBLE);
		} else {
			TextView locationTextView = (TextView)v.findViewById(R.id.LocationTextView);
			locationTextView.setVisibility(View.GONE);
		}
		
		
		
		// The icon is shown only for items with an attraction id, which are the items
		// CalendarActivity opens on click. INVISIBLE keeps the icon's space so the row layout
		// stays aligned.
		if ((currentItem.attractionId != null) && !currentItem.attractionId.equals("null")) {
			ImageView disclosureIv = (ImageView)v.findViewById(R.id.DisclosureImageView);
			disclosureIv.setVisibility(View.VISIBLE);
		} else {
			ImageView disclosureIv = (ImageView)v.findViewById(R.id.DisclosureImageView);
			disclosureIv.setVisibility(View.INVISIBLE);
		}
		
		//Set the details
		TextView hoursTextView = (TextView)v.findViewById(R.id.hours);
		
		//Strip carriage returns so the text displays properly.
		hoursTextView.setText(currentItem.detailDescription.replace("\r", ""));

		return v;
	}

}

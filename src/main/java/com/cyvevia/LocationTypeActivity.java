/*
 * Lets the user choose a location type from a spinner and returns that choice to the calling
 * activity. onCreate wires the filter button and asks LocationTypeConsumer to load the options in
 * the background. When the data arrives, it is stored in locationTypeOptions and
 * UpdateLocationTypeOptions fills the spinner. The spinner's selection listener then records the
 * chosen Id, which onClick returns.
 */
package com.cyvevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.MapSortOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationTypeActivity extends Activity implements View.OnClickListener 
{
	/**
	 * Stays null until the spinner reports a selection. It then holds that option's "Id" value.
	 */
	public String selectedLocationTypeId;
	/**
	 * Each map needs a "Description" key, shown in the spinner, and an "Id" key, returned as the
	 * result.
	 */
	public ArrayList<HashMap<String, String>> locationTypeOptions = null;
	private LocationTypeConsumer locationTypeConsumer = new LocationTypeConsumer();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_type_spinner);
		Button filterButton = (Button)findViewById(R.id.FilterButton);
		filterButton.setOnClickListener(this);
		
		locationTypeConsumer.GetLocationTypeOptions(this);
	}
	
	public void UpdateLocationTypeOptions()
	{
		Spinner spinner = (Spinner) findViewById(R.id.LocationTypeSpinner);
		SimpleAdapter adapter = new SimpleAdapter(this, 
                this.locationTypeOptions,
                android.R.layout.simple_spinner_item,
                new String[] {"Description"},
                new int[] {android.R.id.text1});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Copies the text straight into the TextView and returns true, so SimpleAdapter does no
		// default binding of its own.
		SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {
	        @Override
	        public boolean setViewValue(View view, Object data, String textRepresentation) {
	                TextView tv = (TextView) view;
	                tv.setText(textRepresentation);
	                return true;
	        }
		};
		adapter.setViewBinder(viewBinder);
		spinner.setAdapter(adapter);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				@SuppressWarnings("unchecked")
				Map<String, String> data = (Map<String, String>)parent.getItemAtPosition(position);
				LocationTypeActivity.this.selectedLocationTypeId = data.get("Id");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				
			} 
		});
	}
	
	@Override
	public void onClick(View v) 
	{
		Intent resultIntent = new Intent();
		
		// A tap before any option is selected closes the screen without calling setResult, so the
		// caller gets the default RESULT_CANCELED.
		if (selectedLocationTypeId == null)
		{
			finish();
			return;
		}
		
		resultIntent.putExtra("LocationTypeId", selectedLocationTypeId);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	
    public static class LocationTypeConsumer implements AsyncDataListener<ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>>
	{
		/**
		 * Set by GetLocationTypeOptions, which must run before DataReceived can use it.
		 */
		private LocationTypeActivity activity;
		
		public void GetLocationTypeOptions(LocationTypeActivity activity)
		{
			this.activity = activity;
			MapSortOptions mso = new MapSortOptions();
			mso.addEventListener(this);
			mso.GetLocationTypeOptions();
		}

		@Override
		public void DataReceived(AsyncDataEvent<ArrayList<HashMap<String, String>>> event) 
		{
			activity.locationTypeOptions = event.Data;
			activity.UpdateLocationTypeOptions();
		}

		@Override
		public void DataSubmitted(AsyncDataEvent<ArrayList<HashMap<String, String>>> event) 
		{
			// We are getting, no need to publish
		}
		
		@Override
		public void ErrorOccured() 
		{
		}
	}
}

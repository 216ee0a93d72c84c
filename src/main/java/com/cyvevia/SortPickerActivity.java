/*
 * Lets the user choose a park and a sort option from two spinners, then returns both ids to the
 * caller. onCreate starts two separate asynchronous loads through the nested consumer classes.
 * Each consumer stores its list on the activity and rebuilds the matching spinner, whose selection
 * listener records the chosen row's "Id". The Sort button returns SortId and ParkId with
 * RESULT_OK, or simply finishes when either id is missing. The two loads can finish in either
 * order, because each one touches only its own list, spinner and id field.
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
import com.cyvevia.data.ParkSortOptions;
import com.cyvevia.data.TypeSortOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SortPickerActivity extends Activity implements View.OnClickListener
{
	/**
	 * Each consumer holds a reference back to this activity, which it receives in its Get call.
	 */
	private ParkSortConsumer parkSortConsumer = new ParkSortConsumer();
	
	private TypeSortConsumer typeSortConsumer = new TypeSortConsumer();
	
	
	/**
	 * Set by the type spinner's selection listener, and null until that fires.
	 */
	public String selectedSortId;

	/**
	 * Set by the park spinner's selection listener, and null until that fires.
	 */
	public String selectedParkId;
	
	/**
	 * Each map must have a "Description" key for the display text and an "Id" key for the value
	 * the selection listener reads.
	 */
	public ArrayList<HashMap<String,String>> parkSortOptions = null;
	
	public ArrayList<HashMap<String,String>> typeSortOptions = null;
	
	
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_picker);

		Button sortButton = (Button)findViewById(R.id.SortButton);
		sortButton.setOnClickListener(this);
		
		Bundle extras = getIntent().getExtras();
		
		// The location type is read from the intent extras under the key named by the
		// GenericLocationType string resource. getInt gives 0 when that key is absent.
		int type = extras.getInt(getApplicationContext().getString(R.string.GenericLocationType));
		
		parkSortConsumer.GetParkSort(this);
		typeSortConsumer.GetTypeSort(this, type);
	}
	
	public void UpdateParkSortOptions()
	{
		Spinner spinner = (Spinner)findViewById(R.id.ParkSpinner);
		
		// SimpleAdapter copies the "Description" value of each row into the text1 view of the
		// spinner item layout.
		SimpleAdapter adapter = new SimpleAdapter (this, parkSortOptions, android.R.layout.simple_spinner_item, new String[] {"Description"}, new int[] {android.R.id.text1});
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    // Returning true tells SimpleAdapter the binder has set the view itself, so the default
	    // binding is skipped.
	    SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {
	        public boolean setViewValue(View view, Object data, String textRepresentation) {
	            TextView tv = (TextView) view;
	            tv.setText(textRepresentation);
	            return true;
	        }
	    };
	    adapter.setViewBinder(viewBinder);
	    
	    spinner.setAdapter(adapter);
	    
	    // A Spinner normally reports its first item as selected once it is laid out. Because of
	    // that, selectedParkId usually holds the first option's id even if the user never touches
	    // the spinner.
	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {
	    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	    	{
	    		Map<String,String> data = (Map<String,String>)parent.getItemAtPosition(position);
	    		selectedParkId = data.get("Id");
	    	}
	    	
	    	public void onNothingSelected(AdapterView<?> arg0) 
	    	{
	    	}
	    });
	}
	
	/**
	 * Same as UpdateParkSortOptions, but for the type spinner, typeSortOptions and selectedSortId.
	 */
	public void UpdateTypeSortOptions()
	{
		Spinner spinner = (Spinner)findViewById(R.id.TypeSpinner);
		
		SimpleAdapter adapter = new SimpleAdapter (this, typeSortOptions, android.R.layout.simple_spinner_item, new String[] {"Description"}, new int[] {android.R.id.text1});
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {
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
	    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	    	{
	    		Map<String,String> data = (Map<String,String>)parent.getItemAtPosition(position);
	    		// This is the value onClick checks, together with selectedParkId, before it sends
	    		// a result.
	    		selectedSortId = data.get("Id");
	    	}
	    	
	    	public void onNothingSelected(AdapterView<?> arg0) 
	    	{
	    	}
	    });
	}

	
	public void onClick(View v)
	{
		Intent resultIntent = new Intent();
		
		// If either id is missing, the activity finishes without calling setResult, so the caller
		// gets the default RESULT_CANCELED.
		if (this.selectedSortId == null || this.selectedParkId == null)
		{
			finish();
			return;
		}
		
		resultIntent.putExtra("SortId", selectedSortId);
		resultIntent.putExtra("ParkId", selectedParkId);
		
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * As a static nested class it holds no hidden reference to the activity; the activity is
	 * passed in through GetParkSort and kept until the data arrives.
	 */
	public static class ParkSortConsumer implements AsyncDataListener<ArrayList<HashMap<String,String>>,ArrayList<HashMap<String,String>>>
	{
		private SortPickerActivity activity;
		
		public void GetParkSort(SortPickerActivity activity)
		{
			this.activity = activity;
			
			ParkSortOptions pso = new ParkSortOptions();
			pso.addEventListener(this);
			
			pso.GetParkSortOptions();
		}
		
		public void DataReceived(AsyncDataEvent<ArrayList<HashMap<String,String>>> data)
		{
			// The list is assigned before Update is called, because Update builds its adapter from
			// this field.
			activity.parkSortOptions = data.Data;
			activity.UpdateParkSortOptions();
		}
		
		public void DataSubmitted(AsyncDataEvent<ArrayList<HashMap<String,String>>> data)
		{
		}
		
		/**
		 * Errors are ignored. A failed load leaves the park spinner with no adapter and
		 * selectedParkId null, so tapping Sort just finishes the activity.
		 */
		public void ErrorOccured()
		{
		}
	}
	
	
	
	/**
	 * Works the same way as ParkSortConsumer, but passes the location type id to the request and
	 * fills the type spinner.
	 */
	public static class TypeSortConsumer implements AsyncDataListener<ArrayList<HashMap<String,String>>,ArrayList<HashMap<String,String>>>
	{
		private SortPickerActivity activity;
		
		public void GetTypeSort(SortPickerActivity activity, int typeId)
		{
			this.activity = activity;
			
			TypeSortOptions tso = new TypeSortOptions();
			tso.addEventListener(this);
			
			tso.GetTypeSortOptions(typeId);
		}
		
		public void DataReceived(AsyncDataEvent<ArrayList<HashMap<String,String>>> data)
		{
			activity.typeSortOptions = data.Data;
			activity.UpdateTypeSortOptions();
		}
		
		public void DataSubmitted(AsyncDataEvent<ArrayList<HashMap<String,String>>> data)
		{
		}
		
		public void ErrorOccured()
		{
		}
	}
}

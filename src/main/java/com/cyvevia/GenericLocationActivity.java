package com.cyvevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.Attraction;
import com.cyvevia.data.AttractionWaitTime;
import com.cyvevia.data.Constants;
import com.cyvevia.data.DIOPreferences;
import com.cyvevia.data.GenericLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows locations as list sections, one per GenericLocation with its attractions beneath. Data
 * arrives asynchronously, and distances are updated from location fixes while the screen is in the
 * foreground.
 */
public class GenericLocationActivity extends Activity implements View.OnClickListener
{
	private GenericLocationConsumer genericLocationConsumer = new GenericLocationConsumer();
	private AttractionWaitTimeConsumer attractionWaitTimeConsumer = new AttractionWaitTimeConsumer();
	private int type;
	private int sortId;
	public LinearLayout waitLayout;
	public List<GenericLocation> genericLocations = null;
	public List<AttractionWaitTime> waitTimes = new ArrayList<AttractionWaitTime>();
	public Context context;
	private boolean paused = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_location);
		
		waitLayout = (LinearLayout)findViewById(R.id.WaitLayout);
		
		//Determine what type of activity is loading
		Bundle extras = getIntent().getExtras();
		context = getApplicationContext();
		type = extras.getInt(context.getString(R.string.GenericLocationType));
		int sort = extras.getInt(context.getString(R.string.GenericLocationSort));

		// Is this a spot were a single GL is displayed (i.e. Rides & Attractions)
		boolean singleLand = extras.getBoolean("SingleLand");
		
		Button sortButton = (Button)findViewById(R.id.SortButton);
		// The all-lands view has no sort choices. The button is hidden but keeps its place in the
		// layout.
		if(type == Constants.GL_TYPE_ALL_LANDS)
		{
			sortButton.setVisibility(View.INVISIBLE); 
		}
		else
		{
			sortButton.setOnClickListener(this);
		}
		
		// If so, use different call to AsyncPackage
		if(singleLand)
		{
			int parkId = extras.getInt("ParkId");
			int landId = extras.getInt("LandId");
			genericLocationConsumer.GetGenericLocations(this, type, sort, parkId, landId);
		}
		else
		{
			genericLocationConsumer.GetGenericLocations(this, type, sort);
		}
		
		displaySortNotice();
	}
	
	@Override
	public void onPause()
	{
	    super.onPause();
	    
	    // onResume starts updates again once data has arrived.
	    paused = true;
	    stopUpdatingLocation();
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    paused = false;
	    if (genericLocations != null)
	    	startUpdatingLocation();
	}
	
	private void displaySortNotice()
	{
		// Shown once per install, because the flag is saved right after the dialog is shown.
		boolean noticeAlreadyDisplayed = DIOPreferences.restoreBool("SortNoticeDisplayed", GenericLocationActivity.this);
		if(!noticeAlreadyDisplayed)
		{
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setMessage("You can click the SORT button in the top right of the screen to bring up info for California Adventure, Downtown Disney and the Resort Hotels.")
			.setCancelable(false)
			.setPositiveButton("OK", null);
        	AlertDialog alert = alt_bld.create();
        	alert.setTitle("Don't Forget!");
        	alert.setIcon(R.drawable.icon);
        	alert.show();
        	DIOPreferences.saveBool("SortNoticeDisplayed", true, GenericLocationActivity.this);
		}
	}
	
	private void startUpdatingLocation()
	{
		//Kick off Location again
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
  		// Both providers share one listener, each at most about every 10 s (10000 ms), with no
  		// minimum distance.
  		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, locationListener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, locationListener);
	}
	
	private void stopUpdatingLocation()
	{
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
  		locationManager.removeUpdates(locationListener);
	}
	
	private void refreshListView()
	{
		adapter.notifyDataSetChanged();
	}
	
	private void updateListView()
	{
		updateListView(true);
	}

	private void updateListView(boolean updateLocation)
	{
		//If first time, setup location; data that arrives while paused waits for onResume
		if (updateLocation && !paused)
		{
			startUpdatingLocation();
		}
		
		// Null means no data has arrived yet. An empty list shows the warning and leaves the
		// current rows in place.
		if (genericLocations != null)
		{
			if (genericLocations.size() != 0)
			{
				//Are we missing the wait times, get them. This is a one way trip.
				if (waitTimes.size() == 0)
				{
					attractionWaitTimeConsumer.GetAttractionWaitTimes(this);
				}
				
				adapter.clearAdapter();
				
				for (GenericLocation gl : genericLocations)
				{
					adapter.addSection(gl.Description, new GenericLocationAdapter(this, gl.Attractions, waitTimes));
				}
				
				ListView lv = (ListView) findViewById(R.id.GenericLocationListView);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(clickListener);
			}
			else
			{
				displayNoDataWarning();
			}
		}
	}

	private void displayNoDataWarning() {
		Context context = getApplicationContext();
		CharSequence text = "Oops, it looks like either the sort option you selected has no data or you may not have a good data connection.";
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void adWhirlGeneric()
	{
	}

	/**
	 * Sections are cleared and re-added from genericLocations on every rebuild. A recycled header
	 * view is reused; otherwise one is inflated.
	 */
	SectionedAdapter adapter = new SectionedAdapter()
	{
    	@Override
    	protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent)
        {
    		LinearLayout result = (LinearLayout)convertView;
    		if (convertView == null)
    			result = (LinearLayout)getLayoutInflater().inflate(R.layout.generic_list_header, null);
    		TextView tv = (TextView)result.findViewById(R.id.TextViewSectionHeader);
    		tv.setText(caption);
    		return result;
        }
    };
    
	/**
	 * Fixes with accuracy of 500 m or worse are ignored. A fix better than 100 m is applied and
	 * then stops updates, so nearby sorting needs startUpdatingLocation again to refresh.
	 */
	LocationListener locationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
        	// Filter out anything beyond 500 meters of accuracy/resolution
        	if (location.getAccuracy() < 500)
        	{
        		if (genericLocations != null)
        		{
        			GenericLocation.UpdateDistanceAway(genericLocations, location);
        			
        			// Re-sort the list only when sorting by nearby
        			if(sortByNearby(sortId))
        			{
        				GenericLocation.sortByDistanceAway(genericLocations);
                        
                        updateListView(false);
        			}
        			else
        			{
        				// The order is unchanged, so only the rows are redrawn with the new
        				// distances.
        				refreshListView();
        			}
    			}
				
        		//However, If we have an amazing fix, then lets turn off updates
        		if (location.getAccuracy() < 100)
        		{
        			stopUpdatingLocation();
        		}
        	}
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };
    
    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener()
    {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			Attraction item = (Attraction)parent.getItemAtPosition(position);
			
			// Type 0 is a main attraction, anything else is a land
			if (item.Type == 0)
			{
				Intent intent = new Intent(GenericLocationActivity.this, AttractionDetailActivity.class);
				intent.putExtra("AttractionId", item.AttractionId);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(GenericLocationActivity.this, GenericLocationActivity.class);
				intent.putExtra(context.getString(R.string.GenericLocationType), Constants.LauncherAll);
				intent.putExtra(context.getString(R.string.GenericLocationSort), Constants.AllbyLand);
				intent.putExtra("ParkId", item.ParentGenericLocationId);
				intent.putExtra("LandId", item.AttractionId);
				intent.putExtra("SingleLand", true);
				startActivity(intent);
			}
		}
    };
	
	@Override
	public void onClick(View v) 
	{
		Context c = getApplicationContext();
		Intent intent = new Intent(this, SortPickerActivity.class);
		intent.putExtra(c.getString(R.string.GenericLocationType), type);
		// Request code 1 is not checked on return, so any OK result is treated as a sort choice.
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK)
		{
			// The wait indicator stays visible until DataReceived hides it.
			waitLayout.setVisibility(View.VISIBLE);
			// SortId and ParkId must come back as numeric strings, or parseInt throws.
			String sortIdAsString = intent.getStringExtra("SortId");
			String parkIdAsString = intent.getStringExtra("ParkId");
			sortId = Integer.parseInt(sortIdAsString);
			int parkId = Integer.parseInt(parkIdAsString);
			genericLocationConsumer.GetGenericLocations(this, type, sortId, parkId);
			
			// Start updating location if we're sorting by nearby
			if (sortByNearby(sortId))
			{
				startUpdatingLocation();
			}
		}
	}
	
	private boolean sortByNearby(int sortId)
	{
		return (type == Constants.LauncherAttractions && sortId == Constants.AttractionsSortByNearby) ||
				(type == Constants.LauncherRestaurants && sortId == Constants.RestaurantsByNearby) ||
				(type == Constants.LauncherShops && sortId == Constants.ShopsByNearby) ||
				(type == Constants.LauncherRestrooms && sortId == Constants.RestroomsByNearby) ||
				(type == Constants.LauncherNearby);
	}
	
	/**
	 * Static. Results go to the activity passed in the most recent call. An error hides the wait
	 * indicator and shows the no-data warning.
	 */
	public static class GenericLocationConsumer implements AsyncDataListener<List<GenericLocation>, List<GenericLocation>>
	{
		private GenericLocationActivity activity;
		
		/**
		 * Method to pass along the parent activity and needed call data to the async
		 * method of the GenericLocation provider
		 * @param activity
		 * @param type
		 * @param sort
		 */
		public void GetGenericLocations(GenericLocationActivity activity, int type, int sort)
		{
			this.activity = activity;
			GenericLocation gl = new GenericLocation();
			gl.addEventListener(this);
			gl.GetGenericLocations(type, sort);
		}
		
		/**
		 * Method to pass along the parent activity and needed call data to the async
		 * method of the GenericLocation provider
		 * @param activity
		 * @param type
		 * @param sort
		 * @param park
		 */
		public void GetGenericLocations(GenericLocationActivity activity, int type, int sort, int park)
		{
			this.activity = activity;
			GenericLocation gl = new GenericLocation();
			gl.addEventListener(this);
			gl.GetGenericLocations(type, sort, park);
		}
		
		/**
		 * Method to pass along the parent activity and needed call data to the async
		 * method of the GenericLocation provider
		 * @param activity
		 * @param type
		 * @param sort
		 * @param park
		 * @param land
		 */
		public void GetGenericLocations(GenericLocationActivity activity, int type, int sort, int park, int land)
		{
			this.activity = activity;
			GenericLocation gl = new GenericLocation();
			gl.addEventListener(this);
			gl.GetGenericLocations(type, sort, park, land);
		}

		@Override
		public void DataReceived(AsyncDataEvent<List<GenericLocation>> event)
		{	
			activity.waitLayout.setVisibility(View.GONE);
			activity.genericLocations = event.Data;
			// Also starts location updates through the one-argument overload, unless paused.
			activity.updateListView();
		}

		@Override
		public void DataSubmitted(AsyncDataEvent<List<GenericLocation>> event)
		{
			// We are getting, no need to publish
		}

		@Override
		public void ErrorOccured()
		{
			activity.waitLayout.setVisibility(View.GONE);
			activity.displayNoDataWarning();
		}
	}
	
	/**
	 * Copies results into activity.waitTimes in place rather than replacing the reference, because
	 * the section adapters hold that same list.
	 */
	public static class AttractionWaitTimeConsumer implements AsyncDataListener<List<AttractionWaitTime>, List<AttractionWaitTime>>
	{
		private GenericLocationActivity activity;
		
		/**
		 * Method to pass along the parent activity to the async
		 * method of the AttractionWaitTime provider
		 * @param activity
		 */
		public void GetAttractionWaitTimes(GenericLocationActivity activity)
		{
			this.activity = activity;
			AttractionWaitTime awt = new AttractionWaitTime();
			awt.addEventListener(this);
			awt.GetWaitTimes();
		}
		
		@Override
		public void DataReceived(AsyncDataEvent<List<AttractionWaitTime>> event) 
		{	
			List<AttractionWaitTime> newWaitTimes = event.Data;
			activity.waitTimes.clear();
			activity.waitTimes.addAll(newWaitTimes);
			activity.refreshListView();
		}

		@Override
		public void DataSubmitted(AsyncDataEvent<List<AttractionWaitTime>> event) 
		{
			// We are getting, no need to publish
		}
		
		@Override
		public void ErrorOccured() 
		{
		}
	}
}

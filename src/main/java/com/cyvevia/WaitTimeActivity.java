/*
 * Lets the user report a wait time for one attraction: it shows the attraction name and current
 * wait from the launching intent's extras, fills a spinner with wait time options, and tracks the
 * device location so the distance line can refresh. Network and GPS fixes feed one listener, which
 * records the latest usable fix and updates the shared UpdateableDistance object. Tapping submit
 * checks that an option was chosen and that a nonzero fix exists. It then hands the attraction id,
 * option id, fix, distance and check-in flag to an AttractionWaitTimeSingle, with this activity
 * registered as its listener. A successful submit closes the activity with RESULT_OK; an error
 * hides the progress bar and shows a toast.
 */
package com.cyvevia;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.AttractionWaitTimeSingle;
import com.cyvevia.data.PhysicalLocation;
import com.cyvevia.data.SharedData;
import com.cyvevia.data.UpdateableDistance;
import com.cyvevia.data.WaitTimeOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WaitTimeActivity extends Activity implements AsyncDataListener<AttractionWaitTimeSingle,AttractionWaitTimeSingle>, View.OnClickListener {
	
	/**
	 * Id string of the spinner option last picked; onClick compares it with
	 * WaitTimeOptions.NO_SELECTION and then parses it with Integer.valueOf.
	 */
	String selectedWaitTime = "-1";
	int attractionId = 0;
	String attractionName = "";
	String waitTimeString = "--";
	
	private List<PhysicalLocation> mPhysicalLocations;
	/**
	 * Shared object taken from SharedData in onCreate; when it is null the distance line is never
	 * refreshed and 0 meters is submitted.
	 */
	private UpdateableDistance mUpdateableDistanceData;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.submit_wait_time);
        
        Button submitButton = (Button) findViewById(R.id.SubmitWaitTimeButton);
        submitButton.setOnClickListener(this);

        // The launching intent is expected to supply AttractionId, AttractionName and
        // WaitTimeString as extras.
        Bundle extras = getIntent().getExtras();
		// Read before startUpdatingLocation below because the location listener uses this field.
		mUpdateableDistanceData = SharedData.UpdateableDistanceData;
        attractionId = extras.getInt("AttractionId");
        attractionName = extras.getString("AttractionName");
        waitTimeString = extras.getString("WaitTimeString");
	   
        TextView attractionNameTextView = (TextView) findViewById(R.id.AttractionNameTextView);
        attractionNameTextView.setText(attractionName);

        TextView waitTimeTextView = (TextView) findViewById(R.id.WaitTimeTextView);
        // The wait time string is HTML markup, so it is parsed rather than set as plain text.
        waitTimeTextView.setText(Html.fromHtml(waitTimeString));

		// Updates run from here and from each onResume until onPause, or until a fix better than
		// 100 m arrives.
		startUpdatingLocation();
		UpdateWaitTimeOptions();
	}
	
	@Override
    public void onPause() {
    	super.onPause();
    	// Stops fixes from reaching the listener while the activity is not in the foreground;
    	// onResume registers it again.
    	stopUpdatingLocation();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		startUpdatingLocation();
	}
	
	/**
	 * Latest fix with accuracy under 1000 m; it stays null until one arrives, and onClick refuses
	 * to submit while it is null.
	 */
	Location currentLocation;
	
	// Here's the code for the LocationListener
	LocationListener locationListener = new LocationListener() {
		  public void onLocationChanged(Location location) {
		   
		    // Here you have the current location.  
			// Fixes better than 1000m update the distance away; once accuracy is
			// under 100m, location updates are stopped.
			if (location.getAccuracy() < 1000)
			{
				currentLocation = location;
				if (mUpdateableDistanceData != null)
				{
					// The distance is recomputed from the new fix before its short HTML form is
					// read for display, and only then is the fix stored on the shared object.
					mUpdateableDistanceData.UpdateDistanceAway(currentLocation);
					TextView distanceTextView = (TextView) findViewById(R.id.DistanceAwayTextView);
					distanceTextView.setText(Html.fromHtml(mUpdateableDistanceData.getDistanceAwayAsShortHtmlString()));
					mUpdateableDistanceData.setUserCurrentLocation(location);
				}
				
				if (location.getAccuracy() < 100)
					stopUpdatingLocation();
			}
		  }

		// Provider status, enable and disable changes are ignored; only new fixes matter here.
		public void onStatusChanged(String provider, int status, Bundle extras) {
		   
		  }

		  public void onProviderEnabled(String provider) {
		   
		  }

		public void onProviderDisabled(String provider) {
		   
		  }
	};
   
	/**
	 * Registers the same listener with both the network and GPS providers, with zero minimum time
	 * and distance, so every fix from either one is delivered.
	 */
	private void startUpdatingLocation()
	{
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}
   
	private void stopUpdatingLocation()
	{
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// A single removeUpdates call detaches the listener from both providers.
		lm.removeUpdates(locationListener);
    }
    

 	/**
 	 * Binds the rows from WaitTimeOptions.GetWaitTimeOptions to the spinner, showing each row's
 	 * "Description" value and storing its "Id" value when a row is picked.
 	 */
 	@SuppressWarnings("unchecked")
	public void UpdateWaitTimeOptions()
	{
 		ArrayList<HashMap<String, String>> waitTimeOptions = WaitTimeOptions.GetWaitTimeOptions();

    	Spinner s = (Spinner) findViewById(R.id.WaitTimeSpinner);
    	SimpleAdapter adapter = new SimpleAdapter(this, waitTimeOptions, android.R.layout.simple_spinner_item, new String[] {"Description" }, new int[] { android.R.id.text1});
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	// The binder sets the text itself and returns true, so SimpleAdapter does no binding of
    	// its own for the view.
    	ViewBinder viewBinder = new ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                TextView textView = ((TextView) view);
            	
                textView.setText(textRepresentation);
                return true;
            }
        };
        adapter.setViewBinder(viewBinder);
        
        s.setAdapter(adapter);
        
    	s.setOnItemSelectedListener(new OnItemSelectedListener() {

    	     @Override
    	     public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    	          // Remember the Id of the selected wait time option
    	           Map<String, String> data = (Map) parent.getItemAtPosition(pos);
    	           
    	           selectedWaitTime = data.get("Id");
    	      }

    	      @Override
    	      public void onNothingSelected(AdapterView<?> arg0) {
    	      }
    	   });
       
		
		
	}
	
	private void displayNoSelectionWarning()
	{
		CharSequence text = "Please select a wait time or tap the Back button to cancel.";

		Context context = getBaseContext();
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Shown while currentLocation is null or has a zero coordinate, that is, before the listener
	 * has accepted a fix under 1000 m.
	 */
	private void displayNoGpsWarning()
	{
		CharSequence text = "Cannot submit wait time without GPS coordinates.  Please wait for distance away to update from --.";

		Context context = getBaseContext();
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Checks run in order: an option must be chosen, then a fix with nonzero latitude and
	 * longitude must exist. Example: a fix at latitude 28.4 and longitude 0 brings up the GPS
	 * warning, because either coordinate equal to 0 counts as having no fix.
	 */
	public void onClick(View v){
    	if (selectedWaitTime == WaitTimeOptions.NO_SELECTION)
    	{
    		displayNoSelectionWarning();
    	}
    	else if (currentLocation == null || currentLocation.getLatitude() == 0 || currentLocation.getLongitude() == 0)
    	{
    		displayNoGpsWarning();
    	}
		else
    	{
			// Hiding the tapped button and showing the progress bar keeps a second tap from
			// posting the same report while the request runs.
			v.setVisibility(View.GONE);
    		
			ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.ProgressBar);
			progressBar.setVisibility(View.VISIBLE);
			CheckBox checkinBox = (CheckBox) findViewById(R.id.CheckInCheckBox);
			
    		AttractionWaitTimeSingle waitTime = new AttractionWaitTimeSingle();
    		// Registering before posting ensures that DataSubmitted or ErrorOccured reaches this
    		// activity.
    		waitTime.addEventListener(this);
    		// The selected Id must be a numeric string. The distance sent is the latest one
    		// computed by the location listener, or 0 without distance data.
    		waitTime.PostWaitTime(this, this.attractionId, Integer.valueOf(selectedWaitTime), currentLocation, mUpdateableDistanceData != null ? mUpdateableDistanceData.getMetersAway() : 0, checkinBox.isChecked());
    	}
    }

	/**
	 * This screen only submits data, so received-data events are ignored.
	 */
	public void DataReceived(AsyncDataEvent<AttractionWaitTimeSingle> data) {
		
	}
	public void DataSubmitted(AsyncDataEvent<AttractionWaitTimeSingle> data) {
		// Tells the calling activity that the report went through before this screen closes.
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public void ErrorOccured() {
		// Show error
		
		ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.ProgressBar);
		// Hides the progress bar, then shows the toast at the top of the screen, 20 px down.
		progressBar.setVisibility(View.GONE);
		
		CharSequence text = "There was a problem while submitting your wait time.  Your data connection probably isn't very good right now.  Please try again later.";
	
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;
	
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 20);
		toast.show();
	}

}

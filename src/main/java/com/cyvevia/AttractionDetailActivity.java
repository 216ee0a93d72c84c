/*
 * Shows the details of one attraction. The id comes from the starting intent, and the detail
 * object loads it asynchronously and calls back into DataReceived. Each load rebuilds the details
 * tab (a sectioned list, header, ratings, info bars and key information) and the markers on the
 * map tab, then starts a separate wait-time fetch. Network and GPS location updates keep the
 * displayed distance current and supply coordinates for check-ins and wait-time submissions. Three
 * nested consumer classes handle wait times, itinerary add/remove and check-ins, each writing back
 * into this activity's views. Results from the wait-time and ratings screens trigger refreshes.
 */
package com.cyvevia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.AttractionDetail;
import com.cyvevia.data.AttractionKeyInformation;
import com.cyvevia.data.AttractionWaitTimeSingle;
import com.cyvevia.data.MyItinerary;
import com.cyvevia.data.MyVisit;
import com.cyvevia.data.PhysicalLocation;
import com.cyvevia.data.SharedData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Listens for its own AttractionDetail loads and handles clicks on the three action views that
 * UpdateView wires up.
 */
public class AttractionDetailActivity extends MapActivity 
implements AsyncDataListener<AttractionDetail, AttractionDetail>, View.OnClickListener{
	/**
	 * Set in onCreate; UpdateView uses it to center the map on the loaded markers.
	 */
	MapController _mapController;
	ImageDownloader downloader = new ImageDownloader();
	AttractionDetailMapOverlay itemizedOverlay;
	/**
	 * Inflated once in onCreate and placed inside the list header; every UpdateView redraws it
	 * through RatingViewController.SetRatings.
	 */
	View ratingsView;
	int attractionId;
	/**
	 * Created in onCreate to start the first load, then replaced by event.Data on each
	 * DataReceived.
	 */
	AttractionDetail attractionDetail;
	/**
	 * Set by AttractionWaitTimeConsumer; null until the first wait-time response, which
	 * updateWaitTime and submitWaitTime both check.
	 */
	AttractionWaitTimeSingle waitTime;
	/**
	 * Hidden by AttractionWaitTimeConsumer when a wait time arrives and shown again before a
	 * reload triggered by the ratings screen.
	 */
	public LinearLayout waitLayout;
	/**
	 * The three consumers are single instances reused for every request; each stores the activity
	 * passed to its latest call.
	 */
	private AttractionWaitTimeConsumer attractionWaitTimeConsumer = new AttractionWaitTimeConsumer();
	private MyItineraryConsumer myItineraryConsumer = new MyItineraryConsumer();
	private MyVisitConsumer myVisitConsumer = new MyVisitConsumer();
	/**
	 * Holds the last fix accurate to under 1000 m; while null, check-ins and wait-time submissions
	 * send zero coordinates.
	 */
	Location currentLocation = null;
	/**
	 * Because isEnabled returns false for every position, no row can be selected and the list is
	 * display only.
	 */
	SectionedAdapter adapter = new SectionedAdapter() {
        protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                    LinearLayout result=(LinearLayout)convertView;

                    // A recycled header row is reused as is; only a new one is inflated, and its
                    // caption is always reset below.
                    if (convertView==null) {
                              result=(LinearLayout)getLayoutInflater().inflate(R.layout.attraction_detail_header, null);
                    }

                    TextView tv=(TextView)result.findViewById(R.id.AttractionDetailHeaderTextView);
                    tv.setText(caption);

                    return(result);
          }
		
		public boolean areAllItemsSelectable()
		{
			return false;
		}
		
		public boolean isEnabled(int position)
		{
			return false;
		}
	};
	
	/**
	 * Turns off the compass and location tracking and stops location updates while the activity is
	 * not in front.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		MapView mapView = (MapView)findViewById( R.id.mapview );
		List<Overlay> mapOverlays = mapView.getOverlays();
		Iterator<Overlay> iter = mapOverlays.iterator();
		while (iter.hasNext()) {
			
				Overlay overlay = iter.next();
				// The exact class comparison means a subclass of MyLocationOverlay would not be
				// matched here.
				if (overlay.getClass() == MyLocationOverlay.class)
				{
					MyLocationOverlay myLocationOverlay = (MyLocationOverlay)overlay;
					myLocationOverlay.disableCompass();
					myLocationOverlay.disableMyLocation();
				}
		}
		stopUpdatingLocation();
	}
	
	/**
	 * Mirrors onPause; on devices where onCreate added no location overlay, only the location
	 * updates are restarted.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		for (Overlay overlay : ((MapView)findViewById( R.id.mapview )).getOverlays())
		{
			if (overlay.getClass() == MyLocationOverlay.class)
			{
				((MyLocationOverlay)overlay).enableCompass();
				((MyLocationOverlay)overlay).enableMyLocation();
			}
		}
		// Also restarts updates that the listener stopped after a fix better than 100 m.
		startUpdatingLocation();
	}
	
	/**
	 * Builds the tabs and the map before starting the load, so itemizedOverlay exists by the time
	 * DataReceived calls UpdateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.attraction_detail);

		TabHost tabs=(TabHost)findViewById(R.id.tabhost);
		
		tabs.setup();

		// Tab 1 holds the details list and tab 2 holds the map.
		TabHost.TabSpec spec=tabs.newTabSpec("tag1");

		spec.setContent(R.id.tab1);
		spec.setIndicator("Details", getResources().getDrawable(R.drawable.attraction_details_selector));
		tabs.addTab(spec);

		spec=tabs.newTabSpec("tag2");
		spec.setContent(R.id.tab2);
		spec.setIndicator("Map", getResources().getDrawable(R.drawable.attraction_map_selector));
		tabs.addTab(spec);
		
		MapView mapView = (MapView)findViewById( R.id.mapview );
    	mapView.setBuiltInZoomControls( true );
    	_mapController = mapView.getController();
    	
    	// Default map center
    	GeoPoint gp = new GeoPoint( 33812094, -117918955 );
    	// GeoPoint takes microdegrees, so 33812094 means 33.812094 degrees; UpdateView recenters
    	// once markers are loaded.
    	_mapController.setCenter( gp );
		_mapController.setZoom(18);
		mapView.setSatellite( true );
		mapView.displayZoomControls( true );

		if( Build.VERSION.SDK_INT != Build.VERSION_CODES.ECLAIR_MR1 )	// No location overlay on API level 7 devices
		{
    		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(this, mapView);
    		mapView.getOverlays().add(myLocationOverlay);
    		myLocationOverlay.enableCompass();
    		myLocationOverlay.enableMyLocation();
		}

		// The marker overlay is added after the location overlay, so MapView draws its markers on
		// top.
		Drawable drawable = this.getResources().getDrawable(R.drawable.marker);
		itemizedOverlay = new AttractionDetailMapOverlay(drawable, mapView);
		mapView.getOverlays().add(itemizedOverlay);
		
		waitLayout = (LinearLayout)findViewById(R.id.WaitLayout);
		
		// Get Attraction Id from incoming intent
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Bundle.getInt yields 0 when the "AttractionId" extra is absent.
		attractionId = extras.getInt("AttractionId");
		
		// Start loading the attraction details
		attractionDetail = new AttractionDetail();
		// The listener is registered before the request so the result is routed to DataReceived.
		attractionDetail.addEventListener(this);
		attractionDetail.GetAttractionDetail(attractionId, getApplicationContext());	

		ListView lv = (ListView)findViewById(R.id.DetailsListView);
		
		// The header is added before updateListView ever calls setAdapter, which older ListView
		// versions require.
		View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.attraction_detail_header_view, null);
		lv.addHeaderView(v);
		
		ratingsView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ratings_view, null);		
		ratingsView.setTag("RatingsView");
		
		RelativeLayout ratingsLayout = (RelativeLayout)v.findViewById(R.id.ratingsLayout);
		ratingsLayout.addView(ratingsView);
		
		// A second request from onResume with the same listener replaces the registration rather
		// than adding another.
		startUpdatingLocation();
	}
	
	/**
	 * Reloads through the current detail object, so the result arrives in DataReceived. Called by
	 * MyItineraryConsumer after an add or remove.
	 */
	private void refreshAttractionDetail()
	{
		attractionDetail.GetAttractionDetail(attractionId, getApplicationContext());	
	}
	
	/**
	 * Both providers feed one listener with no time or distance threshold; whichever fix arrives
	 * is judged on accuracy alone.
	 */
	private void startUpdatingLocation()
	{
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);		
	}
	
	/**
	 * One removeUpdates call covers both providers because they share the listener.
	 */
	private void stopUpdatingLocation()
	{
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(locationListener);
	}
	
	
	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) 
		{
			// Accuracy is in meters. A 1500 m fix is ignored; a 300 m fix is stored and the
			// distance refreshed while updates continue; a 50 m fix is stored and then stops
			// updates.
			if(location.getAccuracy() < 1000)	// If accuracy is not within 1 km, ignore
			{
				currentLocation = location;

				if(attractionDetail != null)
				{
					attractionDetail.UpdateDistanceAway(currentLocation);
					
					// Only non-attractions show distance in WaitTimeTextView; for attractions that
					// view holds the wait time set by updateWaitTime.
					if(attractionDetail.Type != AttractionDetail.TYPE_ATTRACTION)
					{
						TextView distanceTextView = (TextView)findViewById(R.id.WaitTimeTextView);
						distanceTextView.setText(attractionDetail.DistanceAway);
					}
				}
				
				// Once stopped, updates resume only through onResume.
				if(location.getAccuracy() < 100)	// We have a great accuracy lets stop accepting updates
					stopUpdatingLocation();
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {}
		public void onProviderEnabled(String provider) {}
		public void onProviderDisabled(String provider) {}
	};	
	
	@Override
	public void DataReceived(AsyncDataEvent<AttractionDetail> event) {
		attractionDetail = event.Data;
		// The same object is exposed through SharedData.UpdateableDistanceData.
		SharedData.UpdateableDistanceData = event.Data;
		
		// A wait-time fetch starts on every detail load, including reloads after itinerary
		// changes, ratings and submissions.
		attractionWaitTimeConsumer.GetAttractionWaitTime(this, attractionDetail);		
		
		// DataReceived swaps in event.Data as the current detail, so the listener is registered on
		// that object too; later refreshes (refreshAttractionDetail, onActivityResult,
		// DataSubmitted) call GetAttractionDetail on it and need their results routed back here.
		// event.Data is usually the same object, so the listener is removed first to stay single.
		attractionDetail.removeEventListener(this);
		attractionDetail.addEventListener(this);
		UpdateView(event.Data);
	}	
	
	/**
	 * Handles check-ins for non-attraction entries. Being static, it reaches the activity only
	 * through _activity, which checkIn must set before DataSubmitted runs.
	 */
	public static class MyVisitConsumer implements AsyncDataListener<ArrayList<MyVisit>, ArrayList<MyVisit>>
	{
		private AttractionDetailActivity _activity;
		
		public void checkIn(AttractionDetailActivity activity, AttractionDetail attractionDetail, Location currentLocation)
		{
			_activity = activity;
			MyVisit visit = new MyVisit();
			// Registered before Save so the save result reaches DataSubmitted.
			visit.addEventListener(this);
			
			// Hiding the row and clearing its click listener stops a second tap from starting
			// another save while one is in flight.
			LinearLayout submitWaitTime = (LinearLayout)activity.findViewById(R.id.SubmitWaitTimeLinearLayout);
			submitWaitTime.setVisibility(View.GONE);
			submitWaitTime.setOnClickListener(null);	// Disable the check-in button
			
			ProgressBar progressBar = (ProgressBar)activity.findViewById(R.id.CheckInProgressBar);
			progressBar.setVisibility(View.VISIBLE);
			
			// Without a usable fix, the visit is saved with zero latitude, longitude and accuracy.
			if(currentLocation != null)
			{
				visit.Latitude = currentLocation.getLatitude();
				visit.Longitude = currentLocation.getLongitude();
				visit.Accuracy = currentLocation.getAccuracy();
			}
			else
			{
				visit.Latitude = 0;
				visit.Longitude = 0;
				visit.Accuracy =0;				
			}
			
			visit.DistanceAway = attractionDetail.MetersAway;
			visit.AttractionId = attractionDetail.AttractionId;
			visit.Save(activity.getApplicationContext());							
		}
		
		public void DataReceived(AsyncDataEvent<ArrayList<MyVisit>> event) {}
		
		/**
		 * Shows the row again but does not restore its click listener, so after a successful
		 * check-in it stays inert with the "Checked In" label.
		 */
		public void DataSubmitted(AsyncDataEvent<ArrayList<MyVisit>> event) 
		{
			LinearLayout submitWaitTime = (LinearLayout)_activity.findViewById(R.id.SubmitWaitTimeLinearLayout);
			submitWaitTime.setVisibility(View.VISIBLE);
			
			ProgressBar progressBar = (ProgressBar)_activity.findViewById(R.id.CheckInProgressBar);
			progressBar.setVisibility(View.GONE);
			
			TextView checkInTextView = (TextView)_activity.findViewById(R.id.SubmitWaitTimeTextView);
			checkInTextView.setText("Checked In");
		}
		
		public void ErrorOccured() {}
	}
	
	/**
	 * Toggles whether the attraction is on the itinerary, using IsOnItinerary to choose between
	 * Delete and Save, then reloads the detail so the button label flips.
	 */
	public static class MyItineraryConsumer implements AsyncDataListener<ArrayList<MyItinerary>, ArrayList<MyItinerary>>
	{
		private AttractionDetailActivity _activity;

		public void UpdateItinerary(AttractionDetailActivity activity, AttractionDetail detail)
		{
			_activity = activity;
			
			// The button is swapped for a progress bar until the submission returns.
			Button itineraryButton = (Button)_activity.findViewById(R.id.ItineraryButton);
			itineraryButton.setVisibility(View.GONE);
			
			ProgressBar itineraryProgressBar = (ProgressBar)_activity.findViewById(R.id.ItineraryProgressBar);
			itineraryProgressBar.setVisibility(View.VISIBLE);
			
			MyItinerary newItinerary = new MyItinerary();
			newItinerary.addEventListener(this);
			newItinerary.AttractionId = detail.AttractionId;
			
			if(detail.IsOnItinerary)		// Delete it
			{
				newItinerary.Delete(activity.getApplicationContext());
			}				
			else // Add it
			{
				newItinerary.Save(activity.getApplicationContext());
			}
		}
		
		public void DataReceived(AsyncDataEvent<ArrayList<MyItinerary>> event) {}
		
		/**
		 * The reload starts first. The button stays INVISIBLE until the resulting DataReceived
		 * runs UpdateView, which makes it VISIBLE with the updated label.
		 */
		public void DataSubmitted(AsyncDataEvent<ArrayList<MyItinerary>> event) {
			_activity.refreshAttractionDetail();
			
			Button itineraryButton = (Button)_activity.findViewById(R.id.ItineraryButton);
			itineraryButton.setVisibility(View.INVISIBLE);	// INVISIBLE keeps the button size, but hides it thereby centering the progress bar
			
			ProgressBar itineraryProgressBar = (ProgressBar)_activity.findViewById(R.id.ItineraryProgressBar);
			itineraryProgressBar.setVisibility(View.GONE);	
		}
		
		public void ErrorOccured() {}
	}
	
	/**
	 * Fetches the current wait time for one attraction id, stores it on the activity and has the
	 * activity display it.
	 */
	public static class AttractionWaitTimeConsumer implements AsyncDataListener<AttractionWaitTimeSingle, AttractionWaitTimeSingle>
	{
		private AttractionDetailActivity activity;
		public void GetAttractionWaitTime(AttractionDetailActivity activity, AttractionDetail attractionDetail)
		{
			this.activity = activity;
			// Each call uses a new AttractionWaitTimeSingle, and the stored activity reference is
			// overwritten each time.
			AttractionWaitTimeSingle waitTime = new AttractionWaitTimeSingle();
			waitTime.addEventListener(this);
			waitTime.GetWaitTime(attractionDetail.AttractionId);
		}
		@Override
		public void DataReceived(AsyncDataEvent<AttractionWaitTimeSingle> event) {
			
			// waitLayout is hidden before the value is stored and shown.
			this.activity.waitLayout.setVisibility(View.GONE);
			
			activity.waitTime = event.Data;
			activity.updateWaitTime();		
		}
	
		@Override
		public void DataSubmitted(AsyncDataEvent<AttractionWaitTimeSingle> event) {
		}

		@Override
		public void ErrorOccured() {
		}
	}
	
	/**
	 * Rebuilds every view from the loaded detail. DataReceived passes the object just stored in
	 * attractionDetail, so detail and the field refer to the same instance.
	 */
	private void UpdateView(AttractionDetail detail)
	{
		updateListView();
		// Recomputes the distance first when a fix already exists, so the distance text set below
		// is current.
		if(currentLocation != null)
			attractionDetail.UpdateDistanceAway(currentLocation);
		
		LinearLayout submitWaitTime = (LinearLayout)findViewById(R.id.SubmitWaitTimeLinearLayout);
		// Click handlers are attached only here, so taps before the first load do nothing.
		submitWaitTime.setOnClickListener(this);
		
		LinearLayout viewRatings = (LinearLayout)findViewById(R.id.ViewRatingsLinearLayout);
		viewRatings.setOnClickListener(this);
		
		Button itineraryButton = (Button)findViewById(R.id.ItineraryButton);
		itineraryButton.setOnClickListener(this);
		itineraryButton.setVisibility(View.VISIBLE);
		// The label reflects IsOnItinerary, the same flag UpdateItinerary uses to choose between
		// Delete and Save.
		if(detail.IsOnItinerary) {
			itineraryButton.setText("Remove from my Itinerary");
		}
		else {
			itineraryButton.setText("Add to my Itinerary");
		}
		
		TextView nameTextView = (TextView)findViewById(R.id.NameTextView);
		nameTextView.setText(detail.Name);
		
		TextView subtitleTextView = (TextView)findViewById(R.id.SubtitleTextView);
		subtitleTextView.setText(detail.SubTitle);
		
		ImageView attractionImage = (ImageView)findViewById(R.id.AttractionImageView);
		downloader.download(detail.ImageFullUrl, attractionImage);			    
		   
		TextView guestRatingCountTextView = (TextView)findViewById(R.id.GuestRatingCountTextView);
		// A null or zero count leaves whatever text the view already had.
		if(detail.GuestRatingCount != null && detail.GuestRatingCount > 0)
		{
			guestRatingCountTextView.setText("(" + Utils.format(detail.GuestRatingCount.doubleValue()) + ") ratings submitted");
		}
		
		RatingViewController.SetRatings(ratingsView, detail.GuestRating);

		setupInfoBars(detail);
		setupKeyInformation(detail);

		// Non-attractions use the submit row for check-in and show distance; attractions keep it
		// for wait-time submission.
		if(detail.Type != AttractionDetail.TYPE_ATTRACTION)
		{
			TextView submitTextView = (TextView)findViewById(R.id.SubmitWaitTimeTextView);
			// An entry that is already checked in gets its row disabled, so onClick never reaches
			// checkIn.
			if(detail.IsCheckedIn)
			{
				LinearLayout checkInLayout = (LinearLayout)findViewById(R.id.SubmitWaitTimeLinearLayout);
				checkInLayout.setOnClickListener(null);	// Disable the check-in button
				submitTextView.setText("Checked In");
			}
			else
			{
				submitTextView.setText("Check-In Here");
			}
			
			TextView distanceTextView = (TextView)findViewById(R.id.WaitTimeTextView);
			distanceTextView.setText(attractionDetail.DistanceAway);			
		}
		
		// Clearing first keeps reloads from duplicating markers. Because the map is recentered
		// after each add, the last pass centers on all the locations, and showBalloon(0) opens the
		// first marker's balloon.
		itemizedOverlay.clearItems();
		if(attractionDetail.PhysicalLocations != null)
		{
			for(PhysicalLocation pl : attractionDetail.PhysicalLocations)
			{
				itemizedOverlay.addOverlay(pl.ConvertToOverlayItem(getApplicationContext(), attractionDetail));

				_mapController.setCenter(itemizedOverlay.getCenter());
				itemizedOverlay.showBalloon(0);
			}
		}
		itemizedOverlay.Refresh();
	}
	
	/**
	 * Attractions show age groups, restaurants show meal types, and any other type shows neither
	 * bar.
	 */
	private void setupInfoBars(AttractionDetail detail)
	{
		LinearLayout ageGroupsLayout = (LinearLayout)findViewById(R.id.AgeGroupsLinearLayout);
		LinearLayout mealsLayout = (LinearLayout)findViewById(R.id.MealsLinearLayout);

		if(detail.Type == AttractionDetail.TYPE_ATTRACTION)
		{
			ageGroupsLayout.setVisibility(View.VISIBLE);
			mealsLayout.setVisibility(View.GONE);
			setupAgeGroupInfoBar(detail);
		}
		else if(detail.Type == AttractionDetail.TYPE_RESTAURANT)
		{
			ageGroupsLayout.setVisibility(View.GONE);
			mealsLayout.setVisibility(View.VISIBLE);
			setupMealsInfoBar(detail);
		}
		else	// Hide both info bars
		{
			ageGroupsLayout.setVisibility(View.GONE);
			mealsLayout.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Only true flags change an image; a false flag leaves the view's current image in place.
	 */
	private void setupAgeGroupInfoBar(AttractionDetail detail)
	{
		ImageView preSchoolImageView = (ImageView)findViewById(R.id.PreschoolImageView);
		ImageView kidsImageView = (ImageView)findViewById(R.id.KidsImageView);
		ImageView preTeenImageView = (ImageView)findViewById(R.id.PreteensImageView);
		ImageView teenImageView = (ImageView)findViewById(R.id.TeensImageView);
		ImageView adultImageView = (ImageView)findViewById(R.id.AdultsImageView);

		Bitmap bitmap;
		
		if(detail.IsPreschool)
		{
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ag_preschool_on);
			preSchoolImageView.setImageBitmap(bitmap);
		}
		
		if(detail.IsKids)
		{
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ag_kids_on);
			kidsImageView.setImageBitmap(bitmap);
		}
		
		if(detail.IsPreteens)
		{
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ag_preteen_on);
			preTeenImageView.setImageBitmap(bitmap);
		}
		
		if(detail.IsTeens)
		{
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ag_teen_on);
			teenImageView.setImageBitmap(bitmap);
		}
		
		if(detail.IsAdults)
		{
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ag_adult_on);
			adultImageView.setImageBitmap(bitmap);
		}
	}
	/**
	 * As with age groups, only true flags switch an icon to its "on" image.
	 */
	private void setupMealsInfoBar(AttractionDetail detail)
	{
		ImageView breakfastImageView = (ImageView)findViewById(R.id.BreakfastImageView);
		ImageView lunchImageView = (ImageView)findViewById(R.id.LunchImageView);
		ImageView dinnerImageView = (ImageView)findViewById(R.id.DinnerImageView);
		ImageView snacksImageView = (ImageView)findViewById(R.id.SnacksImageView);

		Bitmap bitmap;
		
		if(detail.IsBreakfast)
		{
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ms_breakfast_on);
			breakfastImageView.setImageBitmap(bitmap);
		}
		
		if(detail.IsLunch)
		{
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ms_lunch_on);
			lunchImageView.setImageBitmap(bitmap);
		}
		
		if(detail.IsDinner)
		{
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ms_dinner_on);
			dinnerImageView.setImageBitmap(bitmap);
		}
		
		if(detail.IsSnacks)
		{
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ms_snacks_on);
			snacksImageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Does nothing when the list is null or empty, leaving the layout's visibility as it was.
	 */
	private void setupKeyInformation(AttractionDetail detail)
	{
		if(detail.KeyInformation == null || detail.KeyInformation.size() == 0)
			return;
		
		LinearLayout keyInformationLayout = (LinearLayout)findViewById(R.id.KeyInformationLinearLayout);
		TextView keyInformationTextView = (TextView)findViewById(R.id.KeyInformationTextView);
		
		// Show the first entry that has not expired yet
		for(AttractionKeyInformation keyInfo : detail.KeyInformation)
		{
		    // An entry is still valid while now is at or before GoodUntil. For example, with
		    // entries expiring yesterday and tomorrow, the second one is shown; if every entry has
		    // expired, nothing changes.
		    Calendar rightNow = Calendar.getInstance();
		    Calendar expirationDate = Calendar.getInstance();
		    expirationDate.setTime(keyInfo.GoodUntil);
			
		    if(rightNow.compareTo(expirationDate) <= 0)
		    {
				keyInformationLayout.setVisibility(View.VISIBLE);
				keyInformationTextView.setText(keyInfo.Description);
				
				break;
		    }
		}
	}
	
	/**
	 * Clearing first keeps a reload from appending sections to the previous ones.
	 */
	private void updateListView()
	{
		adapter.clearAdapter();
		
		if(attractionDetail == null || attractionDetail.SectionNames == null || attractionDetail.SectionNames.size() == 0 || attractionDetail.RowKeys == null || attractionDetail.RowKeys.size() == 0)
			return;
		
		// Section i takes its rows from RowKeys.get(i), so the two lists are parallel by index.
		for(int i = 0; i < attractionDetail.SectionNames.size(); i++)
		{
			try
			{
				adapter.addSection(attractionDetail.SectionNames.get(i), new AttractionDetailAdapter(this, attractionDetail.RowKeys.get(i), attractionDetail));
			}
			catch(NullPointerException ne)
			{
				
			}
		}
		
		ListView lv = (ListView)findViewById(R.id.DetailsListView);
		lv.setAdapter(adapter);
	}	
	
	/**
	 * Runs when a wait time arrives. It only writes the text for attractions, and only once both
	 * the detail and a wait-time string are present.
	 */
	public void updateWaitTime()
	{
		if(attractionDetail == null)
			return;
		
		if (attractionDetail.Type == AttractionDetail.TYPE_ATTRACTION)
		{
			TextView waitTimeTextView = (TextView)findViewById(R.id.WaitTimeTextView);
			
			if(this.waitTime != null && this.waitTime.WaitTimeAsString != null)
			{
				// The wait-time string is parsed with Html.fromHtml, so any markup in it is
				// rendered as styled text.
				waitTimeTextView.setText(Html.fromHtml(this.waitTime.WaitTimeAsString));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The same row submits a wait time for attractions and checks in for every other type.
		if(v.getId() == R.id.SubmitWaitTimeLinearLayout)
		{
			if(attractionDetail.Type == AttractionDetail.TYPE_ATTRACTION)
				submitWaitTime();
			else
				myVisitConsumer.checkIn(this, attractionDetail, currentLocation);
		}
		else if(v.getId() == R.id.ViewRatingsLinearLayout)
		{
			Intent intent = new Intent(AttractionDetailActivity.this, AttractionRatingActivity.class);
			intent.putExtra("AttractionId", attractionDetail.AttractionId);
			intent.putExtra("AttractionName", attractionDetail.Name);
			intent.putExtra("ImageFullUrl", attractionDetail.ImageFullUrl);
			intent.putExtra("SiteUrl", attractionDetail.SiteUrl);
			intent.putExtra("SubTitle", attractionDetail.SubTitle);
			
			// Request code 2 is handled in onActivityResult as a return from the ratings screen.
			startActivityForResult(intent, 2);
		}
		else if(v.getId() == R.id.ItineraryButton)
		{
			myItineraryConsumer.UpdateItinerary(this, attractionDetail);
		}
	}
	
	/**
	 * Sends the fix, the detail fields and the current wait-time text to WaitTimeActivity under
	 * request code 1.
	 */
	private void submitWaitTime()
	{
		Intent intent = new Intent(AttractionDetailActivity.this, WaitTimeActivity.class);

		if(currentLocation != null)
		{
			intent.putExtra("Latitude", currentLocation.getLatitude());
			intent.putExtra("Longitude", currentLocation.getLongitude());
			intent.putExtra("Accuracy", currentLocation.getAccuracy());
		}
		else
		{
			intent.putExtra("Latitude", 0);
			intent.putExtra("Longitude", 0);
			intent.putExtra("Accuracy", 0);
		}
		
		intent.putExtra("DistanceAway", attractionDetail.DistanceAway);
		intent.putExtra("AttractionId", attractionDetail.AttractionId);
		intent.putExtra("AttractionName", attractionDetail.Name);
		// The wait time may not have arrived yet
		intent.putExtra("WaitTimeString", waitTime != null ? waitTime.WaitTimeAsString : null);
		intent.putExtra("ImageFullUrl", attractionDetail.ImageFullUrl);
		intent.putExtra("SiteUrl", attractionDetail.SiteUrl);
		intent.putExtra("SubTitle", attractionDetail.SubTitle);
		
		startActivityForResult(intent, 1);		
	}
	
	private void checkIn()
	{
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Code 1 with RESULT_OK only refetches the wait time.
	    if(requestCode == 1)	// Wait time was submitted, lets refresh
	    {
		    if(resultCode == RESULT_OK)
		    {
		    	attractionWaitTimeConsumer.GetAttractionWaitTime(this, attractionDetail);
		    }
	    }
	    else if(requestCode == 2)	// Coming back from Ratings view, there is a chance that the Guest rating count was updated, lets refresh
	    {
	    	// Code 2 with RESULT_OK reloads the whole detail; its DataReceived then refetches the
	    	// wait time as well.
	    	if(resultCode == RESULT_OK)
	    	{
	    		waitLayout.setVisibility(View.VISIBLE);
	    		attractionDetail.GetAttractionDetail(attractionId, getApplicationContext());
	    	}
	    }
	}

	@Override
	public void ErrorOccured() {
	}

	/**
	 * After a submission through the detail object, the detail is reloaded and the result arrives
	 * in DataReceived.
	 */
	@Override
	public void DataSubmitted(AsyncDataEvent<AttractionDetail> event) {
		attractionDetail.GetAttractionDetail(attractionId, getApplicationContext());
	}

	/**
	 * MapActivity requires this method; it returns false because no route is drawn on the map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}

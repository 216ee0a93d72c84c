/*
 * Shows a satellite map with a pushpin for each location fetched asynchronously from MapLocation,
 * filtered by a location type id. onCreate starts the first fetch with type 0. DataReceived
 * replaces every pin in SitesOverlay and keeps the received list in mapLocations, whose order
 * matches the overlay's item indices so that a balloon tap can find its location. The filter
 * button opens LocationTypeActivity to pick a new id, and returning from that screen or from an
 * attraction's detail screen starts another fetch. A my-location overlay, when present, is enabled
 * in onResume and disabled in onPause.
 */
package com.cyvevia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.DIOPreferences;
import com.cyvevia.data.MapLocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DioMapActivity extends MapActivity implements AsyncDataListener<List<MapLocation>, List<MapLocation>>, View.OnClickListener{

	SitesOverlay itemizedOverlay;
	Drawable drawable;
	MapView mapView;
	List<Overlay> mapOverlays;
	MapLocation locations;
	LinearLayout waitLayout;
	LinearLayout linearLayout;
	List<MapLocation> mapLocations;
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	/**
	 * Location type id sent with every fetch; it is 0 on the first load and is later replaced by
	 * the id returned from the filter screen.
	 */
	int mLocationTypeId = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        
        waitLayout = (LinearLayout) findViewById(R.id.WaitLayout);
        
        MapView mapView = (MapView) findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);
        
        MapController mapCont = mapView.getController();
        // The center and zoom are set only once here; later data loads add pins without moving the
        // view.
        GeoPoint gp = new GeoPoint(33812094,-117918955);
        mapCont.setCenter(gp);
        mapCont.setZoom(18);
        mapView.setSatellite(true);
        mapView.displayZoomControls (true);
        
        
        // The my-location overlay is added only when the SDK level is not ECLAIR_MR1. onPause and
        // onResume find it by exact class, so on that level they have nothing to toggle.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ECLAIR_MR1){
        MyLocationOverlay myLocationOverlay = new MyLocationOverlay(this, mapView);
        mapView.getOverlays().add(myLocationOverlay);
        
        myLocationOverlay.enableCompass();
        myLocationOverlay.enableMyLocation();
        }
        
        mapOverlays = mapView.getOverlays();
        drawable = this.getResources().getDrawable(R.drawable.marker);

        // This overlay is added after the my-location overlay, so the pins are drawn above it.
        itemizedOverlay = new SitesOverlay(drawable, mapView);
        
        mapOverlays.add(itemizedOverlay);
		locations = new MapLocation();
		locations.addEventListener(this);
		// Starts the first fetch; results arrive later in DataReceived, and the wait layout stays
		// visible until then.
		locations.GetLocations(mLocationTypeId, getApplicationContext());
		
		Button filterButton = (Button)findViewById(R.id.FilterButton);
    	filterButton.setOnClickListener(this);
		
		// Handle displaying the alert box
        displayFilterNotice();		
    }
    
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    @Override
    public void onPause(){
    	super.onPause();

        MapView mapView = (MapView) findViewById(R.id.mapview);
        
        List<Overlay> mapOverlays = mapView.getOverlays();
        Iterator<Overlay> iter = mapOverlays.iterator();
        while(iter.hasNext()){
        	Overlay overlay = iter.next();
        	
        	if (overlay.getClass() == MyLocationOverlay.class){
        		MyLocationOverlay myLocationOverlay = (MyLocationOverlay)overlay;
        		myLocationOverlay.disableCompass();
        		myLocationOverlay.disableMyLocation();
        	}
        }
        
    }
    
    @Override
    public void onResume(){
    	super.onResume();
        for (Overlay overlay : ((MapView) findViewById(R.id.mapview)).getOverlays()){
        	if (overlay.getClass() == MyLocationOverlay.class){
        		((MyLocationOverlay)overlay).enableCompass();
        		((MyLocationOverlay)overlay).enableMyLocation();
        	}
        }
    }
    
	/**
	 * Displays an alert box to notify users that they can click the Filter button to display other pushpins initially hidden.
	 */
	private void displayFilterNotice() {
		
		// The notice appears at most once, because the flag is saved as soon as the dialog is
		// shown, not when OK is pressed.
		boolean noticeAlreadyDisplayed = DIOPreferences.restoreBool("FilterNoticeDisplayed", this);
		
		if (!noticeAlreadyDisplayed) {
			
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld
				.setMessage("You can click the FILTER button in the top right of the screen to display pushpins for dining, shopping, entertainment and even the restrooms.")
				.setCancelable(false)
				.setPositiveButton("OK", null);
			
			AlertDialog alert = alt_bld.create();
			alert.setTitle("Don't Forget!");
			alert.setIcon(R.drawable.icon);		
			alert.show();
			
			DIOPreferences.saveBool("FilterNoticeDisplayed", true, this);
		}
	}  
    
		@Override
		public void DataReceived(AsyncDataEvent<List<MapLocation>> event) {
			
			// Null or empty data still falls through: the wait layout is hidden and the old pins
			// are cleared, so the map ends up empty alongside the toast.
			if (event.Data == null || event.Data.size() == 0)
				displayNoDataWarning();
	
			waitLayout.setVisibility(View.GONE);
			
			// Pins are added below in the same order as this list, so overlay index i and
			// mapLocations.get(i) name the same location; onBalloonTap relies on that.
			mapLocations = event.Data;
			
			itemizedOverlay.clearItems();
			
			if (event.Data != null) {
				for (MapLocation l : event.Data)
				{
					itemizedOverlay.addOverlay(l.ConvertToOverlayItem(getApplicationContext()));
				}
			}

			itemizedOverlay.Refresh();
			
		}	
		
	    /**
	     * Centered long toast shown when a fetch returns no locations.
	     */
	    private void displayNoDataWarning() {
	    	
	    	Context context = getApplicationContext();
	    	CharSequence text = "Oops, it looks like you may not have a good data connection.";
	    	int duration = Toast.LENGTH_LONG;
	
	    	Toast toast = Toast.makeText(context, text, duration);
	    	toast.setGravity(Gravity.CENTER, 0, 0);
	    	toast.show();
		}
	    
		@Override
		public void DataSubmitted(AsyncDataEvent<List<MapLocation>> event) {
			
		}

		@Override
		public void ErrorOccured() {
			
		}
		 
	
		@Override
		public void onClick(View v) {
			// The filter result comes back in onActivityResult under request code 1.
			Intent intent = new Intent(this, LocationTypeActivity.class);
	        startActivityForResult(intent, 1);
		}
		
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data){    
		    super.onActivityResult(requestCode, resultCode, data);    
		         
		    // Request 1 is the filter screen, which returns the type id as a string; a non-numeric
		    // value makes parseInt throw NumberFormatException.
		    if (resultCode == RESULT_OK && requestCode == 1)
		    {
		    	String locationTypeAsString = data.getStringExtra("LocationTypeId");
		    	mLocationTypeId = Integer.parseInt(locationTypeAsString);
				waitLayout.setVisibility(View.VISIBLE);
				locations.GetLocations(mLocationTypeId, getApplicationContext());

		    }
		    else if (requestCode == 2) {
				waitLayout.setVisibility(View.VISIBLE);
				locations.GetLocations(mLocationTypeId, getApplicationContext());
			}
		 }
		
	    /**
	     * Holds the pins in its own list. Every change to that list must be followed by populate()
	     * so the base overlay re-reads size() and createItem().
	     */
	    private class SitesOverlay extends BalloonItemizedOverlay<OverlayItem>
	    {
	    	private List<OverlayItem> items = new ArrayList<OverlayItem>();
	        private Drawable marker = null;
	        private MapView mapView;  
	        private Context context;
	        
	        public SitesOverlay(Drawable defaultMarker, MapView mapView)   
	        {     
	            super(boundCenter(defaultMarker), mapView);     
	            // populate() runs on the still-empty list so the overlay is in a valid state
	            // before any data arrives.
	            populate();     
	            this.mapView = mapView;     
	            context = mapView.getContext();   
	        }      
	        
	        public void Refresh()  
	        {   
	        	mapView.requestLayout();
	        	mapView.invalidate();
	        	
	        }
	        
	        public void clearItems(){
	        	// The balloon and the focused index are reset before the list is emptied, so that
	        	// neither points at a removed item.
	        	super.hideBalloon();
	        	setLastFocusedIndex(-1);
	
	        	items.clear();
	        	populate();
	            
	        	mapView.requestLayout();
	        }
	        
	        public void addOverlay(OverlayItem overlay)  
	        {     
	            items.add(overlay);     
	            setLastFocusedIndex(-1);     
	            populate();   
	        }  
	        
	        @Override   
	        protected OverlayItem createItem(int i)   
	        {     
	        	return items.size() >= i ? items.get(i) : null;
	        }  
	
	        @Override
	        protected boolean onBalloonTap(int index){
	        	// The tap index is the overlay item index, mapped to a location through the shared
	        	// order set in DataReceived. An AttractionId of 0 opens nothing, but the tap is
	        	// still reported as handled.
	        	MapLocation location = mapLocations.get(index);
	        	
	        	if (location.AttractionId != 0){
		        	int attractionId = location.AttractionId;
		            
					Intent intent = new Intent(DioMapActivity.this, AttractionDetailActivity.class);
					intent.putExtra("AttractionId",attractionId);
	
					startActivityForResult(intent, 2);
	        	}
	        	return true;
	        }
	        
	        @Override   
	        public int size()   
	        {     
	            return (items.size());   
	        }  
	    }

    
}

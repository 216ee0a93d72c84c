/*
 * Shows the app's home screen as a grid of image tiles, where each tile is identified by its
 * drawable resource id and a click opens the matching activity. Both onCreate and onResume call
 * refreshData, which builds the grid at once and starts a Startup request. When that request
 * answers, StartupConsumer stores the news and discussion last-updated dates and rebuilds the
 * adapter. This lets the news and discussions tiles switch to their "new" artwork according to
 * DIOPreferences. Opening either of those tiles records a viewing date through DIOPreferences
 * first. The adapter's ids and the branches in processClick must therefore use the same drawable
 * ids.
 */
package com.cyvevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.Constants;
import com.cyvevia.data.DIOPreferences;
import com.cyvevia.data.Startup;
import com.cyvevia.data.rest.RestStartupResponse;

import java.util.ArrayList;
import java.util.Date;

public class DIOActivity extends Activity {
	boolean customTitleSupported;
	GridView _gridview;
	/**
	 * Both dates stay null until the first Startup response arrives, and they are passed unchanged
	 * to the DIOPreferences checks.
	 */
	Date _newsLastUpdated = null;
	Date _discussionsLastUpdated = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);

        refreshData();
        
    }

    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    		// Each adapter item is a boxed drawable id, so the clicked tile's identity is that
    		// resource id.
    		Integer drawableId = (Integer)parent.getItemAtPosition(position);

    		processClick(drawableId);
    		
    	}
    };

    @Override
    public void onResume() {
    	super.onResume();
    	refreshData();
    }
    
    /**
     * The grid is built straight away from the current dates (null on first launch), so it appears
     * without waiting for the network. The asynchronous answer later calls refreshGridView with
     * fresh dates. Because onCreate and onResume both call this method, the first start sends two
     * Startup requests.
     */
    public void refreshData() {
    	StartupConsumer startupConsumer = new StartupConsumer();
        startupConsumer.GetStartup(this);
    	
        _gridview = (GridView) findViewById(R.id.gridView);
        _gridview.setAdapter(new ImageAdapter(this));
        _gridview.setOnItemClickListener(clickListener);
    }
    
    /**
     * Relies on _gridview having been set by refreshData. Setting a new adapter reruns the
     * ImageAdapter constructor, and with it both newness checks.
     */
    public void refreshGridView() {
        _gridview.setAdapter(new ImageAdapter(this));
    }
    
    /**
     * Declared as an inner class, not a static one, so its constructor can read the activity's
     * dates and call getApplicationContext.
     */
    public class ImageAdapter extends BaseAdapter {
        /**
         * The order in which ids are added is the order of tiles in the grid, 20 in all. Position
         * 1 is a news variant and position 2 a discussions variant.
         */
        private ArrayList<Integer> mThumbIds = new ArrayList<Integer>();
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;

            mThumbIds.add(R.drawable.hours_and_schedule);
            
            // Only one of the two news drawables is added. processClick accepts either one, so
            // both open the same screen.
            if (DIOPreferences.IsNewsNewer(getApplicationContext(), _newsLastUpdated))
            	mThumbIds.add(R.drawable.news_with_new_icon);
            else
            	mThumbIds.add(R.drawable.news);
            
            if (DIOPreferences.AreDiscussionsNewer(getApplicationContext(), _discussionsLastUpdated))
                mThumbIds.add(R.drawable.discussions_with_new_icon);
                else
                	mThumbIds.add(R.drawable.discussions);
            
            mThumbIds.add(R.drawable.attractions);
            mThumbIds.add(R.drawable.dining);
            mThumbIds.add(R.drawable.shops);
            mThumbIds.add(R.drawable.restrooms);
            mThumbIds.add(R.drawable.guest_services);
            mThumbIds.add(R.drawable.map);
            mThumbIds.add(R.drawable.facebook_launcher);
            mThumbIds.add(R.drawable.twitter_launcher);
            
            mThumbIds.add(R.drawable.resort_guide);
            mThumbIds.add(R.drawable.all_locations);
            
            mThumbIds.add(R.drawable.nearby);
            mThumbIds.add(R.drawable.wait_times);
            mThumbIds.add(R.drawable.entertainment);
            mThumbIds.add(R.drawable.my_itinerary);
            
            mThumbIds.add(R.drawable.mpt);
            
            mThumbIds.add(R.drawable.me_my_settings);
            mThumbIds.add(R.drawable.about_and_feedback);
        }

        @Override
        public int getCount() {
            return mThumbIds.size();
        }

        @Override
        public Object getItem(int position) {
            return mThumbIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The drawable id doubles as the row id.
            return mThumbIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Sizes are given in density-independent units and scaled to pixels with truncation.
            // At density 1.5, for example, a tile is 144 by 123 px and the corner radius below is
            // 15 px.
            int height = 82;
            int width = 96;
            int padding = 5;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            
            float density = metrics.density;
    
            height = (int)(height * density);
            width = (int)(width * density);
            padding = (int)(padding * density);
            
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                // A recycled view keeps its layout params and scale type, so only the bitmap and
                // tag are reset below.
                imageView = (ImageView) convertView;
            }

            // The resource is decoded and rounded again on every getView call, including for
            // recycled views.
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mThumbIds.get(position));
            bitmap = Utils.getRoundedCornerBitmap(bitmap, (int)(10*density));
            
            imageView.setImageBitmap(bitmap);
            imageView.setTag(mThumbIds.get(position));
            
            return imageView;
            
        }
    }
    
    /**
     * Each location-style tile opens GenericLocationActivity with its own type constant, sort 0
     * and SingleLand false. The other tiles open their own activity without extras. An id that
     * matches no branch leaves selectedIntent null, so nothing starts.
     */
    public void processClick(Integer drawableId)
    {
		Intent selectedIntent = null;
		Context c = getApplicationContext();
		if(drawableId == R.drawable.hours_and_schedule) {
			selectedIntent = new Intent(this, CalendarActivity.class);
		}
		else if (drawableId == R.drawable.all_locations) {
			selectedIntent = new Intent(this, GenericLocationActivity.class);
			// The type and sort extra keys are read from string resources, while "SingleLand" is a
			// literal key.
			selectedIntent.putExtra(c.getString(R.string.GenericLocationType), Constants.GL_TYPE_ALL_LANDS);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationSort), 0);
			selectedIntent.putExtra("SingleLand",false);
		}
		else if (drawableId == R.drawable.attractions) {
			selectedIntent = new Intent(this, GenericLocationActivity.class);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationType), Constants.LauncherAttractions);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationSort), 0);
			selectedIntent.putExtra("SingleLand",false);
		}
		else if (drawableId == R.drawable.dining) {
			selectedIntent = new Intent(this, GenericLocationActivity.class);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationType), Constants.LauncherRestaurants);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationSort), 0);
			selectedIntent.putExtra("SingleLand",false);
		}
		else if (drawableId == R.drawable.shops) {
			selectedIntent = new Intent(this, GenericLocationActivity.class);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationType), Constants.LauncherShops);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationSort), 0);
			selectedIntent.putExtra("SingleLand",false);
		}
		else if (drawableId == R.drawable.entertainment) {
			selectedIntent = new Intent(this, GenericLocationActivity.class);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationType), Constants.LauncherEntertainment);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationSort), 0);
			selectedIntent.putExtra("SingleLand",false);
		}
		else if (drawableId == R.drawable.restrooms) {
			selectedIntent = new Intent(this, GenericLocationActivity.class);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationType), Constants.LauncherRestrooms);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationSort), 0);
			selectedIntent.putExtra("SingleLand",false);
		}
		else if (drawableId == R.drawable.guest_services) {
			selectedIntent = new Intent(this, GenericLocationActivity.class);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationType), Constants.LauncherInfo);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationSort), 0);
			selectedIntent.putExtra("SingleLand",false);
		}
		else if (drawableId == R.drawable.nearby) {
			selectedIntent = new Intent(this, GenericLocationActivity.class);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationType), Constants.LauncherNearby);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationSort), 0);
			selectedIntent.putExtra("SingleLand",false);
		}
		else if (drawableId == R.drawable.wait_times) {
			selectedIntent = new Intent(this, GenericLocationActivity.class);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationType), Constants.LauncherWaitTimes);
			selectedIntent.putExtra(c.getString(R.string.GenericLocationSort), 0);
			selectedIntent.putExtra("SingleLand",false);
		}
		else if (drawableId == R.drawable.resort_guide) {
			selectedIntent = new Intent(this, ResortGuideActivity.class);
		}
		else if (drawableId == R.drawable.map) {
			selectedIntent = new Intent(this, DioMapActivity.class);
		}
		else if (drawableId == R.drawable.news ||
				drawableId == R.drawable.news_with_new_icon) {
			selectedIntent = new Intent(this, NewsActivity.class);
			// The date is recorded before the activity starts, so the onResume rebuild on return
			// reads the updated stored date.
			DIOPreferences.UpdateNewsDate(getApplicationContext());
		}
		else if (drawableId == R.drawable.me_my_settings) {
			selectedIntent = new Intent(this, SocialSettingsActivity.class);
		}
		else if (drawableId == R.drawable.about_and_feedback) {
			selectedIntent = new Intent(this, AboutActivity.class);
		}
		else if (drawableId == R.drawable.my_itinerary) {
			selectedIntent = new Intent(this, MyItineraryActivity.class);
		}
		else if (drawableId == R.drawable.facebook_launcher) {
			selectedIntent = new Intent(this, FacebookWebViewActivity.class);
		}
		else if (drawableId == R.drawable.twitter_launcher) {
			selectedIntent = new Intent(this, TwitterWebViewActivity.class);
		}
		else if (drawableId == R.drawable.mpt) {
			selectedIntent = new Intent(this, MptWebViewActivity.class);
		}
		else if (drawableId == R.drawable.discussions ||
				drawableId == R.drawable.discussions_with_new_icon) {
			// Works the same way as the news branch, with the discussion date recorded through
			// DIOPreferences.
			selectedIntent = new Intent(this, ForumActivity.class);
			DIOPreferences.UpdateDiscussionDate(getApplicationContext());
		}
		
		if (selectedIntent != null)
		{
			// An OutOfMemoryError while starting the activity is turned into a toast rather than
			// ending the app.
			try {
			   startActivity(selectedIntent);
			} catch(OutOfMemoryError e) {
				displayOutOfMemoryWarning();
			}
		}
    }
    
    private void displayOutOfMemoryWarning() {
    	Context context = getApplicationContext();
    	if (context != null)
    	{
	    	CharSequence text = "Eek.  It looks like your phone might be running a little low on memory.  Try closing a few Apps and trying again.";
	        int duration = Toast.LENGTH_LONG;
	
	        Toast toast = Toast.makeText(context, text, duration);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
    	}
    }
    
    public void adWhirlGeneric() {
    }
    
	/**
	 * Only DataReceived does any work. On an error the grid keeps the icons it was last built
	 * with.
	 */
	static public class StartupConsumer implements AsyncDataListener<RestStartupResponse, RestStartupResponse>
	{
		
		private DIOActivity activity;
		
		public void GetStartup(DIOActivity activity)
		{
			this.activity = activity;
			Startup startup = new Startup();
            startup.addEventListener(this);
            startup.GetStartup(activity.getApplicationContext());
		}
		
	    @Override
	    public void DataSubmitted(AsyncDataEvent<RestStartupResponse> args) {
	    }
	    
	    @Override
	    public void DataReceived(AsyncDataEvent<RestStartupResponse> args) {
	    	// A response without data is ignored, so the stored dates and the grid are left
	    	// unchanged.
	    	if (args.Data != null)
	    	{
		    	activity._discussionsLastUpdated = args.Data.DiscussionLastUpdated;
		    	activity._newsLastUpdated = args.Data.NewsLastUpdated;
		    	activity.refreshGridView();
	    	}
	    }
		
		@Override
	    public void ErrorOccured() {
		}
	}
}

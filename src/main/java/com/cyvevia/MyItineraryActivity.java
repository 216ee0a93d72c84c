/*
 * Shows the user's itinerary as a reorderable list with a header row, loading it through
 * MyItinerary and getting results in DataReceived, DataSubmitted and ErrorOccured. The loaded list
 * is held in _myItinerary, and the same list backs the adapter. Drag-and-drop, the remove
 * listener, the context menu and the visited button all edit that list in place and then refresh
 * the list view. Because the header occupies list position 0, every handler that gets a ListView
 * position subtracts 1 to reach the data index, while the adapter's getView already receives data
 * indexes. Edits stay local until the Save button sends the whole list through MyItinerary.Save.
 */
package com.cyvevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.DIOPreferences;
import com.cyvevia.data.MyItinerary;

import java.util.ArrayList;
import java.util.List;

/**
 * my itinerary activity
 */
public class MyItineraryActivity extends ListActivity implements
		AsyncDataListener<ArrayList<MyItinerary>, ArrayList<MyItinerary>>,
		View.OnCreateContextMenuListener, View.OnClickListener {
	/** Private data structures */
	private ArrayList<MyItinerary> _myItinerary;
	/**
	 * Data index (list position minus the header) of the row whose context menu was opened last;
	 * onContextItemSelected reads it, so it only holds a meaningful value after
	 * onCreateContextMenu has run for a non-header row.
	 */
	private int mSelectedPosition;
	
	/**
	 * Shown while the itinerary loads and hidden again in DataReceived.
	 */
	LinearLayout waitLayout;
	
	private final ImageDownloader imageDownloader = new ImageDownloader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_itinerary);
		
		//Find the wait layout
        waitLayout = (LinearLayout) this.findViewById(R.id.WaitLayout);

        //Add a header to the list view.
        ListView itineraryList = getListView();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.my_itinerary_header, null);
        // The header becomes list position 0, so every data row shifts down by one. The ListView
        // wraps the adapter, so ItemsAdapter.getView still sees positions starting at 0, while the
        // click, drop, remove and context-menu callbacks see positions starting at 1.
        itineraryList.addHeaderView(v);

		// The list view from the layout is cast to TouchInterceptor, which reports drops and
		// removals to the two listeners defined below.
		itineraryList.setOnCreateContextMenuListener(this);
        ((TouchInterceptor) itineraryList).setDropListener(mDropListener);
        ((TouchInterceptor) itineraryList).setRemoveListener(mRemoveListener);
        itineraryList.setDivider(null);
        itineraryList.setSelector(R.drawable.list_selector_background); 
        
        Button saveButton = (Button) this.findViewById(R.id.SaveButton);
        // Save submits the current list, including any reordering, removals and visited changes
        // made on this screen; see onClick.
        saveButton.setOnClickListener(this);
        
		//Load the my itinerary.
		loadMyItinerary();
	}

	/**
	 * Loads the my itinerary list asynchronously; the result arrives in DataReceived.
	 */
	private void loadMyItinerary() {
		//Show wait layout
        waitLayout.setVisibility(View.VISIBLE);
        

		// A new MyItinerary is created for each load, with this activity as its listener, so the
		// result comes back through DataReceived; the wait layout stays visible until then.
		MyItinerary itinerary = new MyItinerary();
		itinerary.addEventListener(this);
		itinerary.GetMyItinerary(getApplicationContext());
	}
	
	/**
	 * Displays a notice.
	 */
	private void displayNotice() {
		//Check preferences to see if they've seen it.
		boolean noticeAlreadyDisplayed = DIOPreferences.restoreBool("ItineraryNoticeDisplayed", this);
		
		// The flag is saved right after the dialog is shown, so the help dialog appears once per
		// stored preference rather than once per load.
		if (!noticeAlreadyDisplayed) {
	        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	        alt_bld.setMessage("Use the handles on the left to rearrange your itinerary.  Tap the box on the right to check-in and note that you visited a location.  Tap and hold for more options.")
	               .setCancelable(false).setPositiveButton("OK",null);
	        AlertDialog alert = alt_bld.create();
	        alert.setTitle("How to use");
	        alert.setIcon(R.drawable.icon);
	        alert.show();
	        
	        DIOPreferences.saveBool("ItineraryNoticeDisplayed", true, this);
		}
	}

	/**
	 * Updates the list view with the loaded itinerary.
	 * 
	 * @param itineraryList the itinerary items to show
	 */
	private void updateListView(List<MyItinerary> itineraryList) {

		// An empty result still gets an adapter after the warning, which leaves only the header
		// row in the list.
		if (itineraryList == null || itineraryList.size() == 0)
			displayNoDataWarning();

		// The list is passed by reference, so later edits to _myItinerary made through the
		// listeners below appear here after notifyDataSetChanged. The news_row resource given to
		// ArrayAdapter is only used by its default getView, which ItemsAdapter replaces.
		ItemsAdapter adapter = new ItemsAdapter(this, this, R.layout.news_row,
				itineraryList);
		adapter.activity = this;
		setListAdapter(adapter);
	}

	/**
	 * Displays a warning.
	 */
	private void displayNoDataWarning() {
		//Show a simple dialog to let our users know their itinerary is empty.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage("It looks like you don't have anything in your itinerary.  Be sure to log into Facebook to access any itinerary you may have created on our web site, or build your itinerary by selecting the Add to My Itinerary option for a give location.")
               .setCancelable(false).setPositiveButton("OK",null);
        AlertDialog alert = alt_bld.create();
        alert.setTitle("How to use");
        alert.setIcon(R.drawable.icon);
        alert.show();
	}

	/** General methods */
	@Override
	public void DataReceived(AsyncDataEvent<ArrayList<MyItinerary>> event) {
		// Replaces any previously loaded list; each reload after returning from a detail screen
		// also lands here.
		_myItinerary = event.Data;
		
		waitLayout.setVisibility(View.GONE);
		updateListView(_myItinerary);
		
		// The empty case already showed the no-data dialog in updateListView, so the usage notice
		// is only considered when there are items.
		if (_myItinerary != null && _myItinerary.size() > 0)
			displayNotice();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the header, and row n maps to _myItinerary index n - 1. For example,
		// tapping position 3 opens item 2.
		if (position != 0) {
			MyItinerary item = _myItinerary.get(position - 1);
			
			Intent intent = new Intent(this,
					AttractionDetailActivity.class);
			
			//Add extras to the intent
			intent.putExtra("AttractionId", item.AttractionId);
			
			//Switch to the attraction detail.  We'll be expecting a result.
	        startActivityForResult(intent, 1);
		}
	}

	/** Activity result methods */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result from the detail screen triggers a full reload, which replaces the in-memory
		// list, including any reordering or visited changes that were not saved.
		super.onActivityResult(requestCode, resultCode, data);
		
		//Reload the itinerary
		loadMyItinerary();
	}

	/** Private classes */
	private class ItemsAdapter extends ArrayAdapter<MyItinerary> implements View.OnClickListener {

		private Activity activity;
		private List<MyItinerary> items;

		public ItemsAdapter(Context context, Activity parentActivity,
				int textViewResourceId, List<MyItinerary> items) {
			super(context, textViewResourceId, items);
			this.activity = parentActivity;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.my_itinerary_row, null);
			}

			ImageButton visitedButton = (ImageButton) v.findViewById(R.id.VisitedImageButton);
			
			// The button is made non-focusable so the row itself still receives list item clicks.
			// Its tag is rewritten on every call because a recycled row can now stand for a
			// different position.
			visitedButton.setFocusable(false);
			visitedButton.setOnClickListener(this);
			// The tag is the data index, since the header is not counted in adapter positions;
			// onClick reads it back without subtracting 1.
			visitedButton.setTag(Integer.valueOf(position));
			
			MyItinerary it = items.get(position);
			if (it != null) {
				// Populate the text
				TextView headlineTv = (TextView) v.findViewById(R.id.textViewHeadline);
				
				headlineTv.setText(String.valueOf(it.AttractionName));
				
				// A checkbox image marks a visited item, and a grey square marks one not yet
				// visited.
				if (it.HasVisited) {
					visitedButton.setImageResource(R.drawable.checkbox);
				}
				else {
					visitedButton.setImageResource(R.drawable.bullet_square_grey);
				}
			}
			return v;
		}

		@Override
		public void onClick(View v) {
			ImageButton visitedButton = (ImageButton) v;
			Integer tag = (Integer) visitedButton.getTag();
			
			// Flips the visited flag of the tapped item, then redraws the rows so its icon
			// changes.
			if (_myItinerary.get(tag).HasVisited)
				_myItinerary.get(tag).HasVisited = false;
			else
				_myItinerary.get(tag).HasVisited = true;
			
			((ItemsAdapter)MyItineraryActivity.this.getListAdapter()).notifyDataSetChanged();
	        getListView().invalidateViews();
		}
	}

	/** Private classes */
	public static class ViewHolder {
		public TextView text;
		public ImageView image;
	}
	
	private TouchInterceptor.DropListener mDropListener = 
        new TouchInterceptor.DropListener() {
        public void drop(int from, int to) {
        	// A drop onto the header (position 0) is treated as a drop onto the first data row.
        	// For example, dragging position 3 onto the header gives to = 1, then from = 2 and to
        	// = 0, so item 2 moves to the top.
        	if (to == 0) to = 1;
        	
        	//Adjust from and to for the header.
       		from = from - 1;
       		to = to - 1;
           
        	// MyItinerary.move reorders the shared list using data indexes; the adapter then
        	// redraws from that same list.
        	MyItinerary.move(from, to, _myItinerary);
            ((ItemsAdapter)MyItineraryActivity.this.getListAdapter()).notifyDataSetChanged();
            MyItineraryActivity.this.getListView().invalidateViews();
        }
    };
    
    private TouchInterceptor.RemoveListener mRemoveListener =
        new TouchInterceptor.RemoveListener() {
        public void remove(int which) {
        	// A removal at the header position is ignored; otherwise position n removes data index
        	// n - 1.
        	if (which != 0) {
	            _myItinerary.remove(which - 1);
	            ((ItemsAdapter)MyItineraryActivity.this.getListAdapter()).notifyDataSetChanged();
	            MyItineraryActivity.this.getListView().invalidateViews();
        	}
        }
    };
    
    /**
     * Menu item ids; VISITED_ID and CANCEL_ID follow REMOVE_ID as 1 and 2.
     */
    private static final int REMOVE_ID = 0;
    private static final int VISITED_ID = REMOVE_ID + 1;
    private static final int CANCEL_ID = VISITED_ID + 1;
    
    /**
     * Creates a context menu
     */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// No menu is built for the header row, so long-pressing it shows nothing and
		// mSelectedPosition keeps its previous value.
		if (mi.position != 0) {
			// The order arguments (0 for the visited item, 1 here, 2 for Cancel) put the visited
			// toggle first and Cancel last.
			menu.add(0, REMOVE_ID, 1, "Remove from My Itinerary");
			
			mSelectedPosition = mi.position - 1;
			
			// The label follows the current flag, so the item always offers the opposite state.
			if (_myItinerary.get(mSelectedPosition).HasVisited)
				menu.add(0, VISITED_ID, 0, "I Haven't Visited Yet");
			else
				menu.add(0, VISITED_ID, 0, "I Visited This Location!");
			
			menu.add(0, CANCEL_ID, 2, "Cancel");
			
			menu.setHeaderTitle(_myItinerary.get(mSelectedPosition).AttractionName);
		}
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case REMOVE_ID:
				// mSelectedPosition is already a data index, set when the menu was built, so no
				// header adjustment is needed here.
				int position = mSelectedPosition;
				
				_myItinerary.remove(position);
				
				((ItemsAdapter)MyItineraryActivity.this.getListAdapter()).notifyDataSetChanged();
				MyItineraryActivity.this.getListView().invalidateViews();
				break;
			case CANCEL_ID:
				break;
			case VISITED_ID:
				// Inverts the flag of the row chosen when the menu was built.
				_myItinerary.get(mSelectedPosition).HasVisited = !_myItinerary.get(mSelectedPosition).HasVisited;
				
				((ItemsAdapter)MyItineraryActivity.this.getListAdapter()).notifyDataSetChanged();
				MyItineraryActivity.this.getListView().invalidateViews();
				break;
			// Ids that do not belong to this menu go to the default handling, and its return value
			// is passed on.
			default:
				return super.onContextItemSelected(item);
		}
		
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
    	//Show just the progress bar.
    	Button saveButton = (Button) this.findViewById(R.id.SaveButton);
    	// The Save button stays hidden until DataSubmitted or ErrorOccured, so a second save cannot
    	// start while one is running.
    	saveButton.setVisibility(View.GONE);
    	
    	ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.ProgressBar);
    	progressBar.setVisibility(View.VISIBLE);
		
    	// The progress bar replaces the Save button while the whole _myItinerary list is
    	// submitted. The outcome arrives in DataSubmitted or ErrorOccured, and both restore the
    	// button.
    	MyItinerary mi = new MyItinerary();
    	mi.addEventListener(this);
    	mi.Save(_myItinerary, this.getApplicationContext());
	}

	@Override
	public void DataSubmitted(AsyncDataEvent<ArrayList<MyItinerary>> event) {
		// Undoes the onClick UI changes by showing the Save button and hiding the progress bar,
		// then confirms with a centred long toast.
		Button saveButton = (Button) this.findViewById(R.id.SaveButton);
		saveButton.setVisibility(View.VISIBLE);
    	
    	ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.ProgressBar);
    	progressBar.setVisibility(View.GONE);
    	
    	Context context = getApplicationContext();
        CharSequence text = "Your itinerary has been saved.";
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}

	/* (non-Javadoc)
	 * @see com.cyvevia.data.AsyncDataListener#ErrorOccured()
	 */
	@Override
	public void ErrorOccured() {
    	// Only a failed save reaches this callback; a failed load arrives as an empty list. The Save
    	// button comes back so the user can try again.
		Button saveButton = (Button) this.findViewById(R.id.SaveButton);
		saveButton.setVisibility(View.VISIBLE);
    	
    	// Same restore steps as DataSubmitted; only the toast text differs.
    	ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.ProgressBar);
    	progressBar.setVisibility(View.GONE);
    	
    	Context context = getApplicationContext();
        CharSequence text = "Aw snap. There was a problem saving your itinerary.";
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
}

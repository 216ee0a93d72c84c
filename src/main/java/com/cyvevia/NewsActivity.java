/*
 * Loads news summaries asynchronously through NewsSummary and shows them in a list, each row with
 * a headline, a summary and a downloaded image. onCreate starts the load with this activity as the
 * listener. DataReceived hides the wait layout and builds the adapter. An empty or null result, or
 * ErrorOccured, shows a toast and closes the screen. Tapping a row opens WebViewActivity with a
 * URL built from the item's NewsId.
 */
package com.cyvevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.NewsSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * News activity
 */
public class NewsActivity extends Activity implements
		AsyncDataListener<ArrayList<NewsSummary>, ArrayList<NewsSummary>> {
	/**
	 * Visible from the layout until a result or an error arrives.
	 */
	LinearLayout waitLayout;
	
	/**
	 * Shared by all rows of the adapter; each getView call passes it the row's image URL and
	 * ImageView.
	 */
	private final ImageDownloader imageDownloader = new ImageDownloader();

	/**
	 * getItemAtPosition returns the adapter's NewsSummary directly; this list has no header, so
	 * positions need no adjustment.
	 */
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            NewsSummary item = (NewsSummary) parent.getItemAtPosition(position);            

            Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
            // The URL is a fixed news-content address with the item's NewsId appended as the
            // newsId query parameter.
            intent.putExtra("url","http://parkguide.example/api/NewsContent.aspx?newsId="+((Integer)item.NewsId).toString());
    		startActivity(intent);
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		
		//Find the wait layout
        waitLayout = (LinearLayout) this.findViewById(R.id.WaitLayout);
		
		// The result comes back through DataReceived or ErrorOccured on this activity.
		NewsSummary news = new NewsSummary();
		news.addEventListener(this);
		news.GetNews();
	}

	/**
	 * Updates the list view with the loaded news.
	 * 
	 * @param newsList the news items to show
	 */
	private void updateListView(List<NewsSummary> newsList) {

		// Returns early, so no adapter or click listener is set; displayNoDataWarning finishes the
		// activity anyway.
		if (newsList == null || newsList.size() == 0)
		{
			displayNoDataWarning();
			return;
		}

		ListView lv = (ListView) this.findViewById(R.id.NewsListView);
		ItemsAdapter adapter = new ItemsAdapter(this, this, R.layout.news_row,
				newsList);
		lv.setAdapter(adapter);
		// The click listener is attached only after data has arrived.
		lv.setOnItemClickListener(clickListener);
	}

	/**
	 * Displays a warning.
	 */
	private void displayNoDataWarning() {
		// Uses the application context so the toast is not tied to this activity, which finish()
		// closes right after.
		Context context = getApplicationContext();
        CharSequence text = "Oops, it looks like you may not have a good data connection.";
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        
        finish();
	}

	/** General methods */
	@Override
	public void DataReceived(AsyncDataEvent<ArrayList<NewsSummary>> event) {
		waitLayout.setVisibility(View.GONE);
		updateListView(event.Data);
	}

	/**
	 * This screen only loads data, so there is nothing to handle here.
	 */
	@Override
	public void DataSubmitted(AsyncDataEvent<ArrayList<NewsSummary>> event) {
		
	}

	/**
	 * A failed load gets the same warning as an empty one, and the screen closes.
	 */
	@Override
	public void ErrorOccured() {
		waitLayout.setVisibility(View.GONE);
		displayNoDataWarning();
	}

	/** Private classes */
	private class ItemsAdapter extends ArrayAdapter<NewsSummary> {

		private Activity activity;
		private List<NewsSummary> items;

		public ItemsAdapter(Context context, Activity parentActivity,
				int textViewResourceId, List<NewsSummary> items) {
			super(context, textViewResourceId, items);
			this.activity = parentActivity;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder is attached to each newly inflated row as its tag and read back when a
			// row is reused.
			ViewHolder holder;
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.news_row, null);

				holder = new ViewHolder();
				holder.image = (ImageView) v.findViewById(R.id.imageView);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			// items is the same list passed to the ArrayAdapter constructor, so positions index it
			// directly.
			NewsSummary it = items.get(position);
			if (it != null) {
				// Populate the text
				TextView headlineTv = (TextView) v
						.findViewById(R.id.textViewHeadline);
				headlineTv.setText(it.Headline);
				
				TextView summaryTv = (TextView) v
						.findViewById(R.id.textViewSummary);
				summaryTv.setText(it.Summary);

				ImageView iv = (ImageView) v.findViewById(R.id.imageView);
				// Set image
				if (iv != null) {
					imageDownloader.download(it.ImageFullUrl, iv);
				}
			}
			return v;
		}
	}

	/** Private classes */
	public static class ViewHolder {
		public TextView text;
		public ImageView image;
	}
}

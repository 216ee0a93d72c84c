/*
 * Shows a sectioned list of groups that are loaded asynchronously. onCreate starts the load with
 * this activity as the listener. DataReceived hides the wait layout and builds one section per
 * group, titled with the group's Description. Tapping an item opens WebViewActivity on a content
 * URL built from the item's id. A null, empty or failed load shows a toast and closes the
 * activity.
 */
package com.cyvevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.DnnGroup;
import com.cyvevia.data.DnnGroupItem;

import java.util.List;

public class ResortGuideActivity extends Activity implements AsyncDataListener<List<DnnGroup>,List<DnnGroup>>
{
	LinearLayout waitLayout;
	
	/**
	 * Only the header views are customised here; the rows inside each section come from
	 * ResortGuideAdapter. A recycled convertView is reused when one is passed in, and the header
	 * layout is inflated only when it is null.
	 */
	SectionedAdapter adapter = new SectionedAdapter()
	{
		@Override
		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) 
		{
			LinearLayout result=(LinearLayout)convertView;
			
			if (convertView == null) 
			{
				result = (LinearLayout) getLayoutInflater().inflate(R.layout.generic_list_header, null);
			}
			
			TextView tv = (TextView)result.findViewById(R.id.TextViewSectionHeader);
			tv.setText(caption);
			
			return(result);
			}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resort_guide);
		
		waitLayout = (LinearLayout)findViewById(R.id.WaitLayout);
		
		DnnGroup dnnGroup = new DnnGroup();
		// The listener is added before the request starts, so no result can arrive while nobody is
		// listening.
		dnnGroup.addEventListener(this);
		dnnGroup.GetDnnGroups();
	}
	
	private void updateListView(List<DnnGroup> dnnGroupList)
	{
		if (dnnGroupList == null || dnnGroupList.size() == 0)
		{
			displayNoDataWarning();
			return;
		}
		
		// The adapter is cleared first, so a second delivery replaces the sections instead of
		// adding to them.
		adapter.clearAdapter();
		
		for (DnnGroup dnnGroup : dnnGroupList)
		{
			adapter.addSection(dnnGroup.Description, new ResortGuideAdapter(ResortGuideActivity.this, dnnGroup.GroupItems));
		}
   	   
		ListView lv = (ListView) this.findViewById(R.id.ResortGuideListView);
	   lv.setAdapter(adapter);
	   lv.setOnItemClickListener(clickListener);
	}

	/**
	 * Shows a long toast in the centre of the screen, then finishes the activity. The application
	 * context is used because the activity ends straight after show().
	 */
	private void displayNoDataWarning()
	{			
		Context context = getApplicationContext();
		CharSequence text = "Oops, it looks like you may not have a good data connection.";
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		finish();
	}

	@Override
	public void DataReceived(AsyncDataEvent<List<DnnGroup>> event) 
	{
		waitLayout.setVisibility(View.GONE);	
		updateListView(event.Data);
	}
	
	@Override
	public void DataSubmitted(AsyncDataEvent<List<DnnGroup>> event) 
	{
	}
	
	@Override
	public void ErrorOccured()
	{
		waitLayout.setVisibility(View.GONE);
		displayNoDataWarning();
	}
	
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{				
			// The position counts across the whole sectioned adapter, and getItemAtPosition
			// resolves it to the tapped DnnGroupItem. Its ItemId becomes the tabId query value, so
			// an ItemId of 42 ends the URL with tabId=42.
			DnnGroupItem item = (DnnGroupItem) parent.getItemAtPosition(position);
			
			Intent intent = new Intent(ResortGuideActivity.this,WebViewActivity.class);
			intent.putExtra("url", "http://resortguide.example/api/DnnContent.aspx?tabId=" + Integer.valueOf(item.ItemId).toString());
			startActivity(intent);		
   		}
	};
}

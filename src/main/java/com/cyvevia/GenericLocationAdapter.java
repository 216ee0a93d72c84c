/*
 * Shows a list of Attraction rows, each with its description, its distance-and-bearing text and,
 * if one applies, a tappable wait-time panel. getView binds each row and looks up a matching wait
 * time. setupWaitTimeClickHandler then wires the panel so a tap opens a QuickAction popup. One
 * popup item confirms the shown wait by posting it. The other stores the attraction in SharedData
 * and opens WaitTimeActivity. Both lists are kept by reference, so changes the caller makes to
 * them show up on the next redraw.
 */
package com.cyvevia;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevia.data.Attraction;
import com.cyvevia.data.AttractionWaitTime;
import com.cyvevia.data.AttractionWaitTimeSingle;
import com.cyvevia.data.SharedData;
import com.cyvevia.ui.ActionItem;
import com.cyvevia.ui.QuickAction;

import java.util.List;

public class GenericLocationAdapter extends BaseAdapter
{
	/**
	 * The count, the items and the rows all index straight into this list, so a position must be
	 * below its size.
	 */
	private List<Attraction> attractionList;
	/**
	 * May be null, which getView checks for. GenericLocationActivity passes its own list, then
	 * clears and refills it in place when new wait times arrive.
	 */
	private List<AttractionWaitTime> waitTimes;
	/**
	 * Holds the popup from the most recent panel tap. The action items' listeners dismiss whatever
	 * popup is stored here at the time.
	 */
	private QuickAction mQuickAction;
	private Context context;

	public GenericLocationAdapter(Context context, List<Attraction> attractionList, List<AttractionWaitTime> waitTimes)
	{
		this.attractionList = attractionList;
		this.waitTimes = waitTimes;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return attractionList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return attractionList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, not AttractionIds.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Attraction currentItem = attractionList.get(position);
		
		View v = convertView;

		// A recycled row keeps old text and visibility. Every field, including the wait panel in
		// both branches below, is set again so no value from a previous row remains.
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.generic_location_row, null);
		}

		TextView descriptionTextView = (TextView) v.findViewById(R.id.GenericLocationDescription);
		descriptionTextView.setText(currentItem.Description);

		TextView distanceTextView = (TextView) v.findViewById(R.id.GenericLocationDistanceAway);
		//TODO: This probably should be done using an event and not pumped along this way
		distanceTextView.setText(currentItem.DistanceAwayWithBearing);
		
		//Next hookup wait times if we have them
		String waitTimeString = null;
		int waitTimeRounded = 0;
		
		final LinearLayout waitTimeView = (LinearLayout) v.findViewById(R.id.WaitTimeLinearLayout);		
		TextView waitTimeTextView = (TextView) v.findViewById(R.id.WaitTimeTextView);
		
		// Only main attractions (type 0) have wait times
		if (waitTimes != null)
		{
			// A linear scan where the first match wins. For example, an attraction with id 12 and
			// Type 0 takes the entry whose AttractionId is 12. Any Type other than 0 never
			// matches, so its panel stays hidden.
			for (AttractionWaitTime waitTime : waitTimes)
			{
	        	if (waitTime.AttractionId == currentItem.AttractionId && currentItem.Type == 0 )
	        	{
	        		waitTimeString = waitTime.WaitTimeAsString;
	        		waitTimeRounded = waitTime.WaitTimeRounded;
	        		break;
	        	}
			}
		}

        if (waitTimeString != null)
        {
            waitTimeView.setVisibility(View.VISIBLE);
        	
    		waitTimeTextView.setText(Html.fromHtml(waitTimeString));
    		setupWaitTimeClickHandler(v, waitTimeView, currentItem, waitTimeRounded, waitTimeString);
        }
        else
        {
        	// INVISIBLE still keeps the panel's space in the layout, unlike GONE.
        	waitTimeView.setVisibility(View.INVISIBLE);
        }
		
		return v;
	}
	
	/**
	 * Builds both action items each time a row is bound, but creates the popup only when the panel
	 * is tapped.
	 */
	public void setupWaitTimeClickHandler(final View view, LinearLayout waitTimeView, final Attraction currentItem, final int waitTimeRounded, final String waitTimeString)
	{
		final ActionItem accurateItem = new ActionItem();
		accurateItem.setTitle("Wait is accurate");
		accurateItem.setIcon(view.getResources().getDrawable(R.drawable.rate_up));
		
		accurateItem.setOnClickListener(new View.OnClickListener() 
		{@Override
			public void onClick(View v) 
			{
				AttractionWaitTimeSingle waitTime = new AttractionWaitTimeSingle();
				// Posts the rounded wait currently shown, together with the user's location and
				// the meters away stored on the attraction.
				waitTime.PostWaitTime(context, currentItem.AttractionId, waitTimeRounded, currentItem.getUserCurrentLocation(), currentItem.MetersAway, false);
				mQuickAction.dismiss();
			}			
		});
		
		//Generate the action item for submitting a new wait time
		final ActionItem submitItem = new ActionItem();
		submitItem.setTitle("Submit new wait");
		submitItem.setIcon(view.getResources().getDrawable(R.drawable.rate_down));
		// Using a singleton instance is just the easiest way to send the current item to the next activity at this point. Probably re-work.
		
		submitItem.setOnClickListener(new View.OnClickListener() 
		{@Override
			public void onClick(View v) 
			{
				// Point our SharedData repository to this current item so that it available to the activity
				SharedData.UpdateableDistanceData = currentItem;
				submitWaitTime(currentItem, waitTimeRounded, waitTimeString);
				mQuickAction.dismiss();
			}
		});
		
		// Each tap creates a new popup anchored to the tapped panel, so it shows the two items
		// built for this row.
		waitTimeView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(final View v) 
			{
				// Create wait time quick action and assign our variables.
				mQuickAction 	= new QuickAction(v);
				mQuickAction.addActionItem(accurateItem);
			    mQuickAction.addActionItem(submitItem);
				mQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
				
			    mQuickAction.show();
							
			}
		});
	}
	
	private void submitWaitTime(Attraction currentItem, int waitTimeRounded, String waitTimeString)
	{
		Intent intent = new Intent(context, WaitTimeActivity.class);
		intent.putExtra("AttractionId", currentItem.AttractionId);
		intent.putExtra("AttractionName", currentItem.Description);
		intent.putExtra("WaitTimeString", waitTimeString);
		context.startActivity(intent);
	}
}

package com.cyvevia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevia.data.AsyncDataEvent;
import com.cyvevia.data.AsyncDataListener;
import com.cyvevia.data.Calendar;
import com.cyvevia.data.CalendarItem;

import java.util.List;

/**
 * Shows calendar sections for a chosen date, starting with today. Tapping an item linked to an
 * attraction opens its detail screen.
 */
public class CalendarActivity extends Activity implements AsyncDataListener<List<Calendar>, List<Calendar>>  {
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Reset on every button press, so at most one date per dialog opening triggers a fetch.
	 */
	private boolean hasDateFiredAlready = false;

	Calendar calendar;
	LinearLayout waitLayout;

	static final int DATE_DIALOG_ID = 0;

	private Button mPickDate;
	
	/**
	 * A single adapter is reused for every fetch; updateListView clears its sections before adding
	 * new ones.
	 */
	SectionedAdapter adapter = new SectionedAdapter(){
        protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
            LinearLayout result=(LinearLayout)convertView;

            if (convertView==null) {
              result=(LinearLayout)getLayoutInflater().inflate(R.layout.generic_list_header, null);
            }

            TextView tv=(TextView)result.findViewById(R.id.TextViewSectionHeader);
            tv.setText(caption);

            return(result);
          }
      };

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.calendar);
	    
		waitLayout = (LinearLayout)this.findViewById(R.id.WaitLayout);

		// capture our View elements
        mPickDate = (Button) findViewById(R.id.DateButton);
        
        // get the current date
        final java.util.Calendar c = java.util.Calendar.getInstance();
        mYear = c.get(java.util.Calendar.YEAR);
        // MONTH is zero-based (March is 2), the same convention as DatePickerDialog's monthOfYear,
        // so both pass to GetCalendar unchanged.
        mMonth = c.get(java.util.Calendar.MONTH);
        mDay = c.get(java.util.Calendar.DAY_OF_MONTH);

	    //Service class that gets the calendar for the current date
    	calendar = new Calendar();
    	calendar.addEventListener(this);
    	// Argument order is month, day, year.
    	calendar.GetCalendar(mMonth, mDay, mYear);

        // add a click listener to the button
        mPickDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	hasDateFiredAlready = false;
                showDialog(DATE_DIALOG_ID);
            }
        });

	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            // A managed dialog is created once for this id and then reused by showDialog, so these
            // fields only seed its first opening.
            return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        }
        return null;
    }
 
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener = 
    	new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
            	
            	if (!hasDateFiredAlready)
            	{
            		//Sometimes this event fires twice.  So ignore it if it has already fired once.
            		hasDateFiredAlready = true;
            		
	            	mYear = year;
	                mMonth = monthOfYear;
	                mDay = dayOfMonth;
	                
	                //Show the wait image
	                waitLayout.setVisibility(View.VISIBLE);
	                
	                //Fetch the calendar for the chosen date
	            	calendar.GetCalendar(mMonth, mDay, mYear);
            	}
            	
            }
        };
     	
	private void updateListView(List<Calendar> calendarList)
	{
		//Remove all current sections from the adapter
		adapter.clearAdapter();
		
		//Iterate through each section and add it to the list view
		for(Calendar calendar : calendarList)
		{
			// Each Calendar becomes one section, with its description as the header caption.
			adapter.addSection(calendar.description, new CalendarAdapter(CalendarActivity.this, calendar.items));
		}

        ListView lv = (ListView)findViewById(R.id.CalendarListView);
        
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(clickListener);		
		
	}
		
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//See if the item clicked is actually a calendar item
				if (parent.getItemAtPosition(position).getClass() == CalendarItem.class)
				{
					CalendarItem item = (CalendarItem)parent.getItemAtPosition(position);
					if ((item.attractionId != null) && !item.attractionId.equals("null"))
					{
						// parseInt throws NumberFormatException if the id is not a plain integer.
						int attractionId = Integer.parseInt(item.attractionId);

						Intent intent = new Intent(CalendarActivity.this, AttractionDetailActivity.class);
						intent.putExtra("AttractionId", attractionId); 
						startActivity(intent);
					}
				}
				
			}
		};
		
	/**
	 * The whole list is rebuilt on each delivery, both at start-up and after a date change.
	 */
	public void DataReceived(AsyncDataEvent<List<Calendar>> e)
	{
		//Hide the wait image
		waitLayout.setVisibility(View.GONE);
		updateListView(e.Data);
	}
	
	public void DataSubmitted(AsyncDataEvent<List<Calendar>> e)
	{
		
	}
	
	public void ErrorOccured()
	{
		waitLayout.setVisibility(View.GONE);
	}
    
}
